/*
 * Shows a web page whose address arrives in the "WebViewUrl" intent extra, in a full-screen
 * activity with no title bar, a close button, a loading spinner and a retry panel. onCreate syncs
 * the display metrics and applies immersive flags. It re-applies those flags whenever the system
 * bars come back, then wires up the WebView, its two clients and the buttons. The chrome client
 * watches page titles for the browser's error page and swaps in the errorHtml resource. The
 * refresh button reloads the stored url, and Back walks the WebView history before closing.
 */
package com.bradedex.demand;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bradedex.demand.agreement.config.PlatformConfig;
import com.bradedex.privacy.agreement.R;

public class TheLawWebview extends Activity {
    private ImageView WebViewClose;
    private Button refreshBtn;
    private WebView webview;
    private String url;
    private ProgressBar WebViewLoading;
    /**
     * Filled from a string resource in onCreate, before any title callback can use it.
     */
    private String errorHtml="";
    private LinearLayout noNetWorkTipLy;
    /**
     * Marks that mIsAllScreenDevice already holds a computed answer, so the display is measured
     * once per activity instance.
     */
    private volatile boolean mHasCheckAllScreen;
    private volatile boolean mIsAllScreenDevice;
    /**
     * Reads the default display's metrics and copies them into the app Resources' metrics, so
     * resource-based sizes use the current display values. It returns the fresh copy, or null for
     * a null activity; onCreate ignores the return value.
     */
    private DisplayMetrics setDisplayMetrics(Activity activity) {
        if (activity == null) {
            return null;
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Resources resources = activity.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        metrics.setTo(dm);
        return dm;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before setContentView so that layout inflation sees the updated metrics.
        setDisplayMetrics(this);
        // requestWindowFeature must come before setContentView, which is why it runs this early.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.the_law_webviewa);
        final View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
                // Re-applies the flags only when the fullscreen bit has been cleared, for example
                // after the user swipes the status bar into view.
                if ((i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(uiOptions);
                }
            }
        });
        super.onCreate(savedInstanceState);
        // On tall screens, reveals the extra spacer layout.
        if (isAllScreenDevice()) {
            RelativeLayout WebView_PhoneBangHeight = this.findViewById(R.id.LawWebView_PhoneBangHeight);
            WebView_PhoneBangHeight.setVisibility(View.VISIBLE);//设置控件显示
        }

        errorHtml=getResources().getString(R.string.jk_error_html);
        noNetWorkTipLy=findViewById(R.id.noNetWorkTipLy);
        noNetWorkTipLy.setVisibility(View.GONE);

        refreshBtn=findViewById(R.id.refreshBtn);

        webview = findViewById(R.id.LawWebView);
        WebViewClose = findViewById(R.id.WebViewClose);             // 加载关闭窗口的资源
        WebViewLoading = findViewById(R.id.WebViewLoading);         //webview加载图
        WebViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TheLawWebview.this.finish();
            }
        });

        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);                      //支持加载本地file域文件
        settings.setBuiltInZoomControls(true);  //设置显示缩放按钮

        String extraUrl = getIntent().getStringExtra("WebViewUrl");
        // The url is kept in a field so the refresh button can reload the same address later.
        url=extraUrl + "";
        // An absent or empty extra closes the activity without loading anything; the listeners
        // below are still attached.
        if (TextUtils.isEmpty(extraUrl)) {
            TheLawWebview.this.finish();
        } else {
            webview.loadUrl(url);
        }
        webview.setWebViewClient(new webViewClient());     //替换webview加载客户端
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title){
                Log.i("LogUtils_TheLawWebview", "onReceivedTitle  "+title);
                // A title containing "网页无法打开" ("web page cannot be opened") shows the retry panel
                // and replaces the page content with errorHtml.
                if (!TextUtils.isEmpty(title) && title.contains("网页无法打开")) {
                    noNetWorkTipLy.setVisibility(View.VISIBLE);
                    webview.loadData(errorHtml, "text/html", "UTF-8");
                }
            }
        });
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the retry panel and shows the spinner again; onPageFinished hides the
                // spinner once the reload completes.
                noNetWorkTipLy.setVisibility(View.GONE);
                WebViewLoading.setVisibility(View.VISIBLE);//设置控件显示
                webview.loadUrl(url);
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the WebView has history to return to; otherwise the default
        // handling closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack();//返回上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    private class webViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded inside this same WebView rather than handed to another app.
            view.loadUrl(url);
            return false;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.i("LogUtils_TheLawWebview", "Page开始  "+url);



        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i("LogUtils_TheLawWebview", "Page结束  "+url);
            WebViewLoading.setVisibility(View.INVISIBLE);//隐藏加载图

          }

    }

    /**
     * Maps the current url to a bundled asset page by substring, tested in order: "eula",
     * "childrenPrivacy", "privacy", "permission_description", then "privacy_4". A url matching
     * none of them is loaded unchanged.
     */
    private void openAssetsHtml() {
        if (url.contains("eula")) {
            url = "file:///android_asset/html/eula.html";
        } else if (url.contains("childrenPrivacy")) {
            url = "file:///android_asset/html/childrenPrivacy.html";
        } else if (url.contains("privacy")) {
            // A config value of "1" picks privacy_4.html; any other value, including null, picks
            // privacy.html.
            String isNewProtocol = PlatformConfig.getInstance().get("change_update_privacy");
            if ("1".equals(isNewProtocol)) {
                // 新隐私协议
                url = "file:///android_asset/html/privacy_4.html";
            } else {
                url = "file:///android_asset/html/privacy.html";
            }
        } else if (url.contains("permission_description")) {
            url = "file:///android_asset/html/permission_description.html";
        }
        else if (url.contains("privacy_4")) {
            url = "file:///android_asset/html/privacy_4.html";
        }


        webview.loadUrl(url);
    }

    /**
     * Uses the longer real side over the shorter, whatever the orientation. For example, 1080x2340
     * gives about 2.17, so the result is true; 1080x1920 gives about 1.78, so it is false.
     */
    public boolean isAllScreenDevice() {
        // 屏幕长宽比不小于1.97时视为全面屏，结果只计算一次
        if (mHasCheckAllScreen) {
            return mIsAllScreenDevice;
        }
        // Setting the flag before measuring means the early returns below also cache false, such
        // as on versions before Lollipop or with no window manager.
        mHasCheckAllScreen = true;
        mIsAllScreenDevice = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return mIsAllScreenDevice;
        }
        // 使用 WindowManager.getDefaultDisplay()
        WindowManager wm = (WindowManager)
                getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return mIsAllScreenDevice;
        }
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        float width = 0f, height = 0f;
        // getRealSize includes the system bar areas, so the ratio reflects the whole panel.
        display.getRealSize(point);
        if (point.x < point.y) {
            width = point.x;
            height = point.y;
        } else {
            width = point.y;
            height = point.x;
        }
        if (height / width >= 1.97f) {
            mIsAllScreenDevice = true;
            return mIsAllScreenDevice;
        }
        return mIsAllScreenDevice;
    }
}
