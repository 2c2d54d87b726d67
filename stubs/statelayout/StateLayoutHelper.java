/*
 * Fills the icon, title and message views tagged in a state layout, then hides the content view
 * and makes that layout visible.
 */
package statelayout;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Small replacement (not served here; the code does not give the library's real name) of an
 * empty/error-state helper. It swaps the content for a state layout whose views carry the tags
 * "state_icon" (ImageView), "state_title" and "state_message" (TextViews).
 */
public class StateLayoutHelper {
    public final Activity activity;
    public final View view;

    public StateLayoutHelper(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * Hides the content and shows the state layout with this icon, title and message.
     */
    public void showState(String title, String message, int iconRes, View content, View stateLayout) {
        ((ImageView) stateLayout.findViewWithTag("state_icon")).setImageResource(iconRes);
        ((TextView) stateLayout.findViewWithTag("state_title")).setText(title);
        ((TextView) stateLayout.findViewWithTag("state_message")).setText(message);
        showStateLayout(content, stateLayout);
    }

    /**
     * Hides the content and shows the state layout as it is.
     */
    public void showStateLayout(View content, View stateLayout) {
        content.setVisibility(View.GONE);
        stateLayout.setVisibility(View.VISIBLE);
    }
}
