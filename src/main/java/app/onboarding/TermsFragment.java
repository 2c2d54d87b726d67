package app.onboarding;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelribex.keepclean.R;
import app.helpers.LoadingDialog;

/**
 * Terms screen: shows the policy page in a WebView and moves on to SlideOneFragment once accepted.
 * TermsWebViewClient reads loadingDialog and acceptButton directly, so both must be assigned
 * before the client is attached.
 */
public class TermsFragment extends Fragment {
    public LoadingDialog loadingDialog;
    public Button acceptButton;

    public TermsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms_and_conditions, container, false);

        // Getting ActionBar
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // loading instance...
        Context context = view.getContext();
        // This must be created before the WebView client is attached, because the client shows and
        // dismisses this dialog on every page start and finish.
        loadingDialog = new LoadingDialog(context);

        if(actionBar != null) {
            // Setting title
            actionBar.setTitle("Accept Terms & Conditions");

            // Hidden actionBar back button
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        // Initiallizing webview
        WebView webView = (WebView) view.findViewById(R.id.webview);

        // Getting Buttons
        acceptButton = (Button) view.findViewById(R.id.terms_and_conditions_next);

        // Getting Policy url
        String url = getResources().getString(R.string.policy);

        // Use url in the WebView
        webView.getSettings().setJavaScriptEnabled(true);
        // The URL comes from R.string.policy, the same resource AboutFragment opens in a browser.
        webView.loadUrl(url);

        // One-element arrays act as flags that TermsWebViewClient can change; a local boolean
        // could not be changed from there. The flags start as loading true and redirect false.
        final boolean[] loading = { true };
        final boolean[] redirect = {false};

        webView.setWebViewClient(new TermsWebViewClient(this, loading, redirect));

        // Setting custom font and color
        TextView textView = (TextView) view.findViewById(R.id.page_terms_conditions);
        textView.setText(Html.fromHtml("<font color=#03062F>OUR TERMS AND </font> <font color=#00ACEE>CONDITIONS</font>"));
        Typeface typeline = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/NexaBold.otf");
        textView.setTypeface(typeline);

        // setting on click listener, to index...
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment myFragment = new SlideOneFragment();

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The parent of getView() must be a ViewGroup with an ID; it becomes the container for
                // SlideOneFragment.
                fragmentTransaction.replace(((ViewGroup) getView().getParent()).getId(), myFragment, "Choose Country");
                fragmentTransaction.hide(TermsFragment.this);
                fragmentTransaction.addToBackStack("Terms and Conditions");
                fragmentTransaction.commit();
            }
        });

        return view;
    }

    /**
     * This relies on loadingDialog having been assigned in onCreateView; if onCreateView has not run, the field is still
     * null.
     */
    @Override
    public void onPause() {
        super.onPause();

        // dismissing loading dialog
        loadingDialog.dismiss();
    }
}
