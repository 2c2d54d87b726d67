/*
 * Requests a single native ad for the fixed ad unit. When the ad library delivers it, the callback
 * replaces whatever the activity's ad placeholder holds with a text view of the ad's headline. The
 * loader keeps only the context it was given. The callback walks that context's wrapper chain up
 * to its activity, so the context must be an Activity or wrap one.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.pelribex.keepclean.R;

/**
 * Loads one native ad and shows its headline in the activity's fl_adplaceholder.
 */
public class NativeAdLoader {
    // The ad network's sample native ad unit
    public static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/2247696110";
    public final Context context;

    public NativeAdLoader(Context context) {
        this.context = context;
    }

    public void loadNativeAd() {
        AdLoader adLoader = new AdLoader.Builder(context, AD_UNIT_ID)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // The placeholder belongs to the activity behind the (possibly wrapped) context
                        Context base = context;
                        while (!(base instanceof Activity)) {
                            base = ((ContextWrapper) base).getBaseContext();
                        }
                        Activity activity = (Activity) base;
                        FrameLayout placeholder = activity.findViewById(R.id.fl_adplaceholder);
                        TextView headline = new TextView(activity);
                        headline.setText(nativeAd.getHeadline());
                        // Clearing the placeholder first keeps a single headline in it when ads
                        // load more than once.
                        placeholder.removeAllViews();
                        placeholder.addView(headline);
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
