/*
 * Shows a web page inside the app in a WebView, under a toolbar whose back arrow pops this
 * fragment from its BaseContainerFragment. The URL, title and subtitle come from the arguments,
 * with Const.HOST, "Simp" and "" as defaults. Pages load with JavaScript and DOM storage on. http
 * and https links stay in the view, and other schemes go to another app through ACTION_VIEW. The
 * first request carries signature and session headers built from the current user in storage, and
 * the view is built once and reused on later onCreateView calls.
 */
package id.go.garledor.simp.main.dashboard;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import id.go.garledor.simp.App;
import id.go.garledor.simp.Const;
import id.go.garledor.simp.R;
import id.go.garledor.simp.main.BaseContainerFragment;
import id.go.garledor.simp.main.BaseFragment;
import id.go.garledor.simp.utils.ContentJson;
import id.go.garledor.simp.utils.General;
import id.go.garledor.simp.utils.HttpConnection;

import java.util.HashMap;
import java.util.Map;

public class WebContent extends BaseFragment {

    String weburl;
    String webtitle;
    String websubtitle;

    WebView webView;
    /**
     * Visible while a page loads. The swipe refresh reads its visibility to tell whether a load is
     * in progress.
     */
    View loadingIndikator;
    View fragment;

    SwipeRefreshLayout vSwipeRefresh;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (fragment==null) {
            weburl = getArguments().getString("url", Const.HOST);
            webtitle = getArguments().getString("title", "Simp");
            websubtitle = getArguments().getString("subtitle", "");

            fragment = inflater.inflate(R.layout.webview,null);

            vSwipeRefresh = fragment.findViewById(R.id.swipe_refresh);
            loadingIndikator = fragment.findViewById(R.id.loadingIndikator);

            Toolbar toolbar = fragment.findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24);
            toolbar.setNavigationOnClickListener(v -> ((BaseContainerFragment) getParentFragment()).popFragment());
            General.appBarShowHideShadow(fragment.findViewById(R.id.appbarContent), true);

            // A swipe reloads only when no load is running. Its own spinner is stopped at once
            // because loadingIndikator shows the progress instead.
            vSwipeRefresh.setOnRefreshListener(() -> {
                if (loadingIndikator.getVisibility() == View.GONE)
                    webView.reload();
                vSwipeRefresh.setRefreshing(false);
            });

            ((TextView) fragment.findViewById(R.id.lbAppTitle)).setText(webtitle);
            ((TextView) fragment.findViewById(R.id.lbAppSubTitle)).setText(websubtitle);

            webView = fragment.findViewById(R.id.webview);
            webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setDomStorageEnabled(true);

            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setAllowFileAccess(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String urlLoading) {
                    // Non-http(s) schemes are handed to another app
                    if ( !urlLoading.startsWith("http:") && !urlLoading.startsWith( "https:") ){
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlLoading));
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            // no installed app takes the link: the page stays
                        }
                        return true;
                    }
                    else{
                        // http and https links load in this WebView rather than in a browser.
                        view.loadUrl(urlLoading);
                        return false;
                    }
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // Each progress step shows the indicator and 100 hides it, so it stays up
                    // until a load completes, including loads after the first.
                    loadingIndikator.setVisibility(View.VISIBLE);
                    if (progress == 100) {
                        loadingIndikator.setVisibility(View.GONE);
                    }
                }
            });

            // These headers go only with the first loadUrl below. Links followed in
            // shouldOverrideUrlLoading call loadUrl without them.
            Map headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            // Any exception, for example from a session shorter than 32 characters, is ignored.
            // The page still loads, without whichever headers had not yet been added.
            try {
                ContentJson contentJson = App.storage.getCurrentUser();
                String mUrlTime = HttpConnection.time_for_api();
                if (contentJson != null) {
                    // With a user, the signature is SHA1 of the concatenation of md5(first 8
                    // characters of the API time plus a fixed salt), md5(userid) and the first 32
                    // characters of the session. The session is also sent on its own.
                    String signature = General.SHA1(
                            General.md5(mUrlTime.substring(0, 8) + "API_SALT_PLACEHOLDER") +
                                    General.md5(contentJson.getString("userid")) +
                                    contentJson.getString("session").substring(0, 32));
                    headers.put("signature", signature);
                    headers.put("session", contentJson.getString("session"));
                } else {
                    // Without a user, only the time-and-salt part is hashed, and an empty session
                    // is sent.
                    String signature = General.SHA1(
                            General.md5(mUrlTime.substring(0, 8) + "API_SALT_PLACEHOLDER"));
                    headers.put("signature", signature);
                    headers.put("session", "");
                }
            }
            catch (Exception e) {}

            webView.loadUrl(weburl, headers);
        }
        return fragment;
    }

}
