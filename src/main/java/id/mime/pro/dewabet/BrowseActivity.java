package id.mime.pro.dewabet;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import id.mime.pro.dewabet.storage.navigation.NavigationDataSource;
import id.mime.pro.dewabet.utils.PreferenceConnector;

/**
 * The launcher: the site in a web view inside the shell. It shows the stored CURRENT_PAGE, or the
 * home entry's page when none is stored.
 */
public class BrowseActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContext(this);
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        FrameLayout content = findViewById(R.id.layout_content);
        content.addView(webView);
        updateWebview();
    }

    /**
     * BaseActivity starts this screen with CLEAR_TOP and SINGLE_TOP, so a running instance gets
     * the new page here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        updateWebview();
    }

    @Override
    protected void logout() {
        updateSharedPref("USERNAME", null);
        CookieManager.getInstance().removeAllCookies(null);
    }

    @Override
    protected void updateWebview() {
        NavigationDataSource navigationDataSource = new NavigationDataSource(mContext);
        navigationDataSource.open();
        String home = navigationDataSource.getUrlByName("home");
        navigationDataSource.close();
        webView.loadUrl(PreferenceConnector.readString(mContext, "CURRENT_PAGE", home));
    }
}
