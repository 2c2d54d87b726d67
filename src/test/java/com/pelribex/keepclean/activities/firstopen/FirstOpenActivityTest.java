/*
 * Walks FirstOpenActivity's flow: a terms page whose accept button is enabled only after the
 * WebView finishes loading, then three slides, then MainActivity. Each page is a fragment found by
 * tag in the activity's fragmentManager. Moving forward adds back stack entries, but Back does not
 * leave or pop the flow, and recreate restores only the top page. click and find keep the steps
 * short by idling the main looper so that each transaction commits.
 */
package com.pelribex.keepclean.activities.firstopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelribex.keepclean.R;
import com.pelribex.keepclean.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FirstOpenActivityTest {

    @Test
    public void termsThenThreeSlidesLeadToMainActivityAndBackIsIgnored() {
        ActivityController<FirstOpenActivity> controller = Robolectric.buildActivity(FirstOpenActivity.class).setup();
        FirstOpenActivity activity = controller.get();
        // The terms page is the fragment tagged "1".
        View terms = activity.fragmentManager.findFragmentByTag("1").getView();
        WebView webView = terms.findViewById(R.id.webview);
        View accept = terms.findViewById(R.id.terms_and_conditions_next);
        assertEquals(activity.getString(R.string.policy), shadowOf(webView).getLastLoadedUrl());
        assertFalse(accept.isEnabled());

        // As the WebView host does when the page loads
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The WebViewClient callbacks are invoked by hand; the button stays disabled while the
        // page is only starting.
        client.onPageStarted(webView, shadowOf(webView).getLastLoadedUrl(), null);
        assertFalse(accept.isEnabled());
        client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertTrue(accept.isEnabled());

        click(activity, accept, "Choose Country");
        click(activity, find(activity, "Choose Country", R.id.slide1_next), "Slide 2");
        click(activity, find(activity, "Slide 2", R.id.slide2_next), "Slide 3");
        // Each forward step pushed one back stack entry.
        assertEquals(3, activity.fragmentManager.getBackStackEntryCount());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back is ignored: the entry count is unchanged and the activity is not finishing.
        assertEquals(3, activity.fragmentManager.getBackStackEntryCount());
        assertFalse(activity.isFinishing());

        // Recreated, as on a rotation: the same pages, the third slide still on top
        activity = controller.recreate().get();
        // After recreate only the top page is restored, and it is still Slide 3.
        assertEquals(1, activity.fragmentManager.getFragments().size());
        assertTrue(activity.fragmentManager.findFragmentByTag("Slide 3").isVisible());

        // The last slide's button starts MainActivity.
        find(activity, "Slide 3", R.id.slide3_next).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Finds a view by id inside the fragment with the given tag.
     */
    private static View find(FirstOpenActivity activity, String tag, int id) {
        return activity.fragmentManager.findFragmentByTag(tag).getView().findViewById(id);
    }

    /**
     * Clicks, idles so the fragment transaction commits, then asserts that the page with nextTag
     * is visible.
     */
    private static void click(FirstOpenActivity activity, View button, String nextTag) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.fragmentManager.findFragmentByTag(nextTag).isVisible());
    }
}
