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
 * First onboarding slide. Its next button moves on to SlideTwoFragment, placed in the same
 * ViewGroup that holds its view.
 */
public class SlideOneFragment extends Fragment {

    public SlideOneFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // False keeps the inflater from attaching the layout to container; the returned view is
        // attached later.
        View view = inflater.inflate(R.layout.fragment_slide_one, container, false);

        // Setting ActionBar title and hiding its home buttons
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Without this check, the action bar calls would throw when the host has no action bar.
        // The cast above throws ClassCastException if the host is not an AppCompatActivity.
        if (actionBar != null) {
            actionBar.setTitle("Welcome");
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        // Setting custom font and color
        TextView textView = (TextView) view.findViewById(R.id.slide_one_title);
        // The two font tags give the two halves of the title different colors. The space between
        // them keeps the words apart.
        textView.setText(Html.fromHtml("<font color=#03062F>SELECT CLEANING </font> <font color=#00ACEE>SERVICE</font>"));
        // The path must match a file under assets/fonts, or createFromAsset throws.
        Typeface typeline = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/NexaBold.otf");
        textView.setTypeface(typeline);

        // Slider to next
        Button nextButton = (Button) view.findViewById(R.id.slide1_next);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment nextSlide = new SlideTwoFragment();

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The parent of getView() must be a ViewGroup or this cast throws. If that parent has no
                // ID, getId returns View.NO_ID.
                fragmentTransaction.replace(((ViewGroup) getView().getParent()).getId(), nextSlide, "Slide 2");
                fragmentTransaction.hide(SlideOneFragment.this);
                fragmentTransaction.addToBackStack("Slide 1");
                fragmentTransaction.commit();
            }
        });

        return view;
    }
}
