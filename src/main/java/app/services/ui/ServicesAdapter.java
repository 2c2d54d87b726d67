/*
 * Binds each JSON service object to a card row showing its name, description and an image that
 * Picasso loads from the upload base URL plus the object's picture path. Row taps go from
 * ServiceViewHolder through the static clickListener, which is cast to ServiceListFragment to call
 * openBooking with the row's current position. Because the listener is static, every adapter
 * instance shares the one that was set last, and ServiceListFragment clears it when its views are
 * destroyed.
 */
package app.services.ui;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelribex.keepclean.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Static, so one listener serves every adapter and holder; it is read at tap time, and null
   * means taps are ignored.
   */
  public static OnServiceClickListener clickListener;
  /**
   * Holds the same array reference the fragment passes in, so row positions match openBooking's
   * indexes.
   */
  public JSONArray services;

  public ServicesAdapter(JSONArray services) {
    this.services = services;
  }

  @Override
  public int getItemCount() {
    return services.length();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    // A missing key throws JSONException, which is only printed and leaves the row partly bound:
    // for example, a missing "description" leaves the service name set but no image requested.
    ServiceViewHolder svh = (ServiceViewHolder) viewHolder;
    try {
      JSONObject currentObj = services.getJSONObject(position);
      ((TextView) svh.itemView.findViewById(R.id.service_type)).setText((String) currentObj.get("service"));
      AppCompatImageView service_img = svh.itemView.findViewById(R.id.service_image);
      ((TextView) svh.itemView.findViewById(R.id.description)).setText((String) currentObj.get("description"));
      String baseUrl = svh.itemView.getResources().getString(R.string.uploadUrl);
      Picasso picasso = Picasso.get();
      // The picture path is appended directly, so the base URL must already end with any separator
      // it needs.
      String imageUrl = baseUrl + (String) currentObj.get("picture");
      // build the image request with placeholder and error images, resized to the card size
      RequestCreator request;
      if (imageUrl == null) {
        request = picasso.load((Uri) null);
      } else {
        if (imageUrl.trim().length() == 0) {
          // This exception is not a JSONException, so the catch below does not handle it.
          throw new IllegalArgumentException("Path must not be empty.");
        }
        Uri uri = Uri.parse(imageUrl);
        request = picasso.load(uri);
      }
      // The same drawable is used while loading and on failure, so a failed image looks like one
      // still pending.
      request.placeholder(R.drawable.none);
      request.error(R.drawable.none);
      request.resize(314, 315);
      // A null callback means nothing is notified of success or failure.
      request.into(service_img, null);
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
    // attachToRoot is false because RecyclerView adds the row to itself.
    View serviceView = layoutInflater.inflate(R.layout.services_card_row, parent, false);
    ServiceViewHolder viewHolder = new ServiceViewHolder(serviceView);
    return viewHolder;
  }

  /**
   * Declares no methods; the holder casts the listener to ServiceListFragment, so any other
   * implementer fails that cast on the first tap.
   */
  public interface OnServiceClickListener {
  }

  public static class ServiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Hides RecyclerView.ViewHolder's own itemView field with a reference to the same view.
     */
    public View itemView;

    public ServiceViewHolder(View itemView) {
      super(itemView);
      this.itemView = itemView;
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      if (ServicesAdapter.clickListener != null) {
        try {
          ((ServiceListFragment) ServicesAdapter.clickListener).openBooking(v, getAdapterPosition());
        } catch (JSONException e) {
          e. printStackTrace();
        }
      }
    }

  }

}
