/*
 * Gates the terms screen on page loads, keeping its state in two one-element arrays shared with
 * TermsFragment. onPageStarted clears loading and shows the dialog, and shouldOverrideUrlLoading
 * flags a redirect when a URL arrives mid-load. onPageFinished then either enables the accept
 * button and dismisses the dialog, or after a redirect just clears the flag so the next finish
 * completes.
 */
package app.onboarding;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TermsWebViewClient extends WebViewClient  {
    public final TermsFragment terms;
    public final boolean[] loading;
    public final boolean[] redirect;

    public TermsWebViewClient(TermsFragment terms, boolean[] loading, boolean[] redirect) {
        this.terms = terms;
        this.loading = loading;
        this.redirect = redirect;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if(!redirect[0]) {
            loading[0] = true;

            // Dismissing dialog
            terms.loadingDialog.dismiss();

            // Enabling accept button
            terms.acceptButton.setEnabled(true);
            terms.acceptButton.setClickable(true);
        }

        if(loading[0] && !redirect[0]) {
            // Disabling loading
            terms.loadingDialog.dismiss();

        } else redirect[0] = false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap facIcon) {
        loading[0] = false;

        // Showing loading
        terms.loadingDialog.show();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        if(!loading[0]) {
            redirect[0] = true;
        }

        loading[0] = false;

        view.loadUrl(url);
        // Returning true after loadUrl keeps navigation in this WebView rather than passing it to
        // another app.
        return true;
    }
}
