/*
 * Shows the list of bookable services fetched from the server and opens BookingActivity for the
 * one tapped. onCreateView restores the address from the arguments, then loadServices either
 * reuses the cached services array or checks the network and fetches it asynchronously through
 * ApiRequestTask. The fetch callback replaces the array and installs a ServicesAdapter, whose
 * static click listener is this fragment, so row taps come back to openBooking with an index into
 * the same array. Error and retry states reload and then restart the host activity; onDestroyView
 * clears the shared listener.
 */
package app.services.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.DatabaseHelper;
import app.net.ApiRequestTask;
import app.net.NetworkUtils;

import androidx.fragment.app.Fragment;

import com.pelribex.keepclean.R;
import com.pelribex.keepclean.activities.main.booking.BookingActivity;

import statelayout.StateLayoutHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceListFragment extends Fragment implements ServicesAdapter.OnServiceClickListener {

  /**
   * Used when Android recreates the page; the address then comes only from the arguments read in
   * onCreateView.
   */
  public ServiceListFragment() {
  }

  /**
   * Starts empty, so the first load always goes to the network; the fetch result replaces it as a
   * whole.
   */
  public JSONArray services = new JSONArray();
  /**
   * Passed unchanged to BookingActivity with every booking.
   */
  public String address;
  public View errorLayout;
  public RecyclerView.LayoutManager layoutManager;
  public RecyclerView recyclerView;
  public ServicesAdapter adapter;
  public static final int defaultPosition = 0;
  public DatabaseHelper databaseHelper;
  public StateLayoutHelper stateView;

  public ServiceListFragment(String addr) {
    this.address = addr;
    // Kept in the arguments too, for the page that Android rebuilds with the empty constructor.
    Bundle args = new Bundle();
    args.putString("address", addr);
    setArguments(args);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_serviceslist, container, false);
    if (getArguments() != null) {
      address = getArguments().getString("address");
    }
    errorLayout = view.findViewById(R.id.layout_error);
    recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
    databaseHelper = new DatabaseHelper(view.getContext());
    databaseHelper.getUserId();
    stateView = new StateLayoutHelper(getActivity(), view);

    loadServices(view);
    return view;
  }

  /**
   * Swaps the list area for the error layout. An exception from the state helper is only printed,
   * so the retry button is still wired up.
   */
  public final void showRetryButton(View view) {
    errorLayout.setVisibility(View.VISIBLE);
    try {
      stateView.showStateLayout(view.findViewById(R.id.pullToRefresh), errorLayout);
    } catch (Exception e) {
      e.printStackTrace();
    }

    ((Button) view.findViewById(R.id.btn_try_again)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Reloads, then finishes the host activity and passes its own intent to startActivity. Zero
        // transitions on both sides suppress the animations.
        loadServices(v);
        Activity activity = getActivity();
        if (activity != null) {
          activity.finish();
          activity.overridePendingTransition(0, 0);
          startActivity(activity.getIntent());
          activity.overridePendingTransition(0, 0);
        }
      }
    });
  }

  /**
   * The whole error layout becomes the tap target here, with the same reload-and-restart behaviour
   * as the retry button.
   */
  public final void showGenericError(View view) {
    errorLayout.setVisibility(View.VISIBLE);
    try {
      stateView.showState("Sorry",
          "Something is wrong, Tap to retry!",
          R.drawable.ic_adb_black_24dp, view.findViewById(R.id.pullToRefresh), errorLayout);
    } catch (Exception e) {
      e.printStackTrace();
    }

    errorLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        loadServices(v);
        Activity activity = getActivity();
        if (activity != null) {
          activity.finish();
          activity.overridePendingTransition(0, 0);
          startActivity(activity.getIntent());
          activity.overridePendingTransition(0, 0);
        }
      }
    });
  }

  /**
   * Chooses among four paths: a non-empty cached array is shown at once; no network or a weak
   * connection shows a toast and the retry button; a strong connection starts a fetch. The tail
   * below runs on every path, so on a first load with a strong connection the adapter set there is
   * still null and the list stays empty until the callback installs one.
   */
  public final void loadServices(View view) {


    if (services.length() != 0) {
      adapter = new ServicesAdapter(services);
      adapter.clickListener = this;

    } else if (NetworkUtils.isNetworkAvailable(view.getContext())) {
      if (NetworkUtils.isConnectionStrong(view.getContext())) {
          if (services.length() == 0) {
            // The list is shown when the answer arrives, so the load does not wait for it.
            fetchServices(new ApiRequestTask.OnResultListener() {
              @Override
              public void onResult(JSONArray result) {
            // Keeping the result in the field lets openBooking index the same array the adapter
            // displays.
            services = result;
            System.out.println("TAG" + services);
            // An empty result, which is also what fetchServices gives for a null response, is
            // shown as the generic error rather than an empty list.
            if (services.length() == 0) {
              Toast.makeText(view.getContext(), "In case issue persists, please contact support for assistance", Toast.LENGTH_LONG).show();
              showGenericError(view);
            } else {
              // Example: a response of 5 services gives an adapter with 5 rows, replacing the null
              // adapter set by the tail of loadServices.
              adapter = new ServicesAdapter(services);
              adapter.clickListener = ServiceListFragment.this;
              recyclerView.setAdapter(adapter);
            }
              }
            });
          } else {
            adapter = new ServicesAdapter(services);
            adapter.clickListener = this;
          }
      } else {
        Toast.makeText(view.getContext(), "Slow Connection!", Toast.LENGTH_SHORT).show();
        showRetryButton(view);
      }
    } else {
      Toast.makeText(view.getContext(), "No internet connection!", Toast.LENGTH_SHORT).show();
      showRetryButton(view);
    }
    // A new layout manager is attached on each call, including reloads from the error screens.
    layoutManager = new LinearLayoutManager(view.getContext());
    recyclerView.setNestedScrollingEnabled(true);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setHasFixedSize(true);
    recyclerView.setAdapter(adapter);

  }

  /**
   * position is the row index from the adapter, so it must be within services; a non-object entry
   * at that index makes getJSONObject throw JSONException.
   */
  public void openBooking(View v, int position) throws JSONException {
    JSONObject serviceObj = services.getJSONObject(position);
    Intent intent = new Intent(v.getContext(), BookingActivity.class);
    // Only the service name is passed on, as a string, together with the address this page was
    // built with.
    intent.putExtra("service", serviceObj.get("service").toString());
    intent.putExtra("address", address);
    v.getContext().startActivity(intent);

  }

  /**
   * A null response yields an empty array. Entries that are not objects are kept as entries that
   * are not objects, so the count matches the response, and the adapter rejects those rows one by
   * one.
   * The listener gets the array on the main thread.
   */
  public final void fetchServices(final ApiRequestTask.OnResultListener listener) {

    // Filled inside the callback, so it is complete only when the listener is called.
    final JSONArray jsonArray = new JSONArray();
    ApiRequestTask apiRequestTask = new ApiRequestTask(getContext());
    // The endpoint comes from a string resource, with "services" set as the request type.
    apiRequestTask.url = getResources().getString(R.string.sender);
    apiRequestTask.type = "services";
    apiRequestTask.resultListener = new ApiRequestTask.OnResultListener() {
      @Override
      public void onResult(JSONArray response) {
    if (response != null) {
      for (int i = 0; i < response.length(); i++) {
        JSONObject item = response.optJSONObject(i);
        jsonArray.put(item);
      }
    }
    // Called on every completion, with an empty array when the response was null.
    listener.onResult(jsonArray);
      }
    };
    // Starts the request and returns at once; results arrive only through the listener above.
    apiRequestTask.execute();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The adapters' shared listener must not keep this page once its views are gone.
    if (ServicesAdapter.clickListener == this) {
      ServicesAdapter.clickListener = null;
    }
  }
}
