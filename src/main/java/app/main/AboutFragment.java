/*
 * Builds the about screen: inflates its layout, writes a fixed version label, and makes the legal
 * text open the policy address from string resources through an ACTION_VIEW intent when tapped.
 */
package app.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelribex.keepclean.R;

public class AboutFragment extends Fragment {
    public AboutFragment() {
        // Required empty public constructor
    }

    // Creating the view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Getting layout
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        TextView _version_text = (TextView) view.findViewById(R.id.app_version);
        // The label is a literal, so it changes only when this line is edited.
        _version_text.setText("1.0 - 22");

        // Policy link
        TextView policy = (TextView) view.findViewById(R.id.legal);
        // Link spans in the text become tappable, while the listener below reacts to a tap
        // anywhere on the view.
        policy.setMovementMethod(LinkMovementMethod.getInstance());

        // Adding onClickListener
        policy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // R.string.policy is the same address TermsFragment loads into its WebView.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse( getResources().getString(R.string.policy)));
                startActivity(browserIntent);
            }
        });

        return view;
    }
}
