/*
 * Last onboarding slide: sets a Welcome title with home and up hidden, draws a two-colour heading
 * in a font from assets, and starts MainActivity when its button is tapped. Unlike the earlier
 * slides it runs no fragment transaction, and with no intent flags or finish call the host
 * activity stays in the task beneath MainActivity.
 */
package app.onboarding;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.pelribex.keepclean.R;
import com.pelribex.keepclean.activities.MainActivity;

public class SlideThreeFragment extends Fragment {
    public SlideThreeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slide_three, container, false);

        // Setting ActionBar title and hiding its home buttons
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // getSupportActionBar returns null when the theme provides no action bar, and the title
        // setup is then skipped.
        if (actionBar != null) {
            actionBar.setTitle("Welcome");
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        // Setting custom font and color
        TextView textView = (TextView) view.findViewById(R.id.slide_three_title);
        textView.setText(Html.fromHtml("<font color=#03062F>MANAGE YOUR </font> <font color=#00ACEE>APPOINTMENTS</font>"));
        // The font file is read from assets each time the view is created.
        Typeface typeline = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/NexaBold.otf");
        textView.setTypeface(typeline);

        // Next button
        Button backButton = (Button) view.findViewById(R.id.slide3_next);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the inflated layout, and its context launches the
                // activity.
                Intent main = new Intent(view.getContext(), MainActivity.class);
                view.getContext().startActivity(main);
            }
        });

        return view;
    }
}
