/*
 * Opens the "url" extra inside a WebView with JavaScript and DOM storage on, and shows each page's
 * title in the title bar. Both the title bar's back button and the system Back step back through
 * the web history before closing the page. The WebView is destroyed before the activity is.
 */
package ralbefen.ralbefen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import tools.StatusBarUtils;

import utils.YcjUrl;

/**
 * 网页：在应用内打开"url"指定的链接，标题显示网页标题。
 */
public class WebActivity extends AppCompatActivity {
    private WebView web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        LoginActivity.initTop(findViewById(R.id.linear_top));
        final TextView text_title = (TextView) findViewById(R.id.text_title);
        YcjUrl.setTextSize(text_title, 20);
        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through onBackPressed so it walks the web history first.
                onBackPressed();
            }
        });
        web_view = (WebView) findViewById(R.id.web_view);
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.getSettings().setDomStorageEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser.
        web_view.setWebViewClient(new WebViewClient());
        web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                text_title.setText(title);
            }
        });
        String url = getIntent().getStringExtra("url");
        // A missing or empty url leaves a blank page with the title unchanged.
        if (url != null && !url.equals("")) {
            web_view.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (web_view.canGoBack()) {
            web_view.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy.
        web_view.destroy();
        super.onDestroy();
    }
}
