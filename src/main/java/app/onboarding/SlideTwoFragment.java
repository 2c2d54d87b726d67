package app.onboarding;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelribex.keepclean.R;

/**
 * Second onboarding slide. Its next button moves on to SlideThreeFragment in the same ViewGroup
 * that holds its view.
 */
public class SlideTwoFragment extends Fragment {
    public SlideTwoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // False keeps the layout from being attached to container here; the returned view is
        // attached later.
        View view = inflater.inflate(R.layout.fragment_slide_two, container, false);

        // Setting ActionBar title and hiding its home buttons
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Without this check, the calls below would throw when the host has no action bar.
        if (actionBar != null) {
            actionBar.setTitle("Welcome");
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        // Setting custom font and color
        TextView textView = (TextView) view.findViewById(R.id.slide_two_title);
        // The two font tags give the two halves of the title different colors.
        textView.setText(Html.fromHtml("<font color=#03062F>FILL IN SERVICE </font> <font color=#00ACEE>DETAILS</font>"));
        // The font file must exist under assets/fonts, or createFromAsset throws.
        Typeface typeline = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/NexaBold.otf");
        textView.setTypeface(typeline);

        // Slider to next
        Button nextButton = (Button) view.findViewById(R.id.slide2_next);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment nextSlide = new SlideThreeFragment();

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The parent of getView() must be a ViewGroup or the cast throws. A parent without an ID
                // gives View.NO_ID as the target.
                fragmentTransaction.replace(((ViewGroup) getView().getParent()).getId(), nextSlide, "Slide 3");
                fragmentTransaction.hide(SlideTwoFragment.this);
                fragmentTransaction.addToBackStack("Slide 2");
                fragmentTransaction.commit();
            }
        });

        return view;
    }
}
