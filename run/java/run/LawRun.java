/*
 * Opens the law page screen from the game screen with a server URL and drives its web view through
 * Robolectric's shadow: load, page finished, an error title, refresh, Back with history and close.
 * After each step it prints which views are shown. It also opens the page with no URL, and again
 * on a 1080x2160 display to check the notch spacer, then restores the display size.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.bradedex.demand.TheLawWebview;
import com.bradedex.privacy.agreement.R;
import com.teltevo.x7sy.XQActivity;

import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowWebView;

/** The law/privacy page: drives it from the running app and prints what happened. */
class LawRun {
    static void run(AppStart.Env env) {
        String url = env.server.url() + "/html/privacy.html";
        TheLawWebview law = open(env, url);
        WebView web = law.findViewById(R.id.LawWebView);
        ShadowWebView sw = shadowOf(web);
        env.print("law", "loaded " + sw.getLastLoadedUrl() + ", spinner " + shown(law, R.id.WebViewLoading)
                + ", notch spacer " + shown(law, R.id.LawWebView_PhoneBangHeight));
        // The client callbacks are invoked by hand because the shadow web view loads no real page.
        sw.getWebViewClient().onPageFinished(web, url);
        env.print("law", "page finished: spinner " + shown(law, R.id.WebViewLoading));
        // Sends the title 网页无法打开 through the chrome client. The tip's visibility and the last
        // loadData content show how the page reacts to it.
        sw.getWebChromeClient().onReceivedTitle(web, "网页无法打开");
        env.print("law", "title 网页无法打开: no-network tip " + shown(law, R.id.noNetWorkTipLy)
                + ", loaded data " + sw.getLastLoadData().data);
        law.findViewById(R.id.refreshBtn).performClick();
        env.print("law", "refresh: tip " + shown(law, R.id.noNetWorkTipLy) + ", spinner "
                + shown(law, R.id.WebViewLoading) + ", loaded " + sw.getLastLoadedUrl());
        // Marks the web view as having history, so the Back key reaches goBack, which the shadow
        // counts.
        sw.setCanGoBack(true);
        law.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        env.print("law", "Back with page history: goBack calls " + sw.getGoBackInvocations());
        law.findViewById(R.id.WebViewClose).performClick();
        env.print("law", "close: finishing " + law.isFinishing());
        env.print("law", "no URL: finishing " + open(env, null).isFinishing());

        // Saves the real display size first so it can be restored for the runs that follow.
        Point was = new Point();
        ShadowDisplay.getDefaultDisplay().getRealSize(was);
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setRealWidth(1080);
        display.setRealHeight(2160);
        law = open(env, url);
        env.print("law", "1080x2160 screen: notch spacer " + shown(law, R.id.LawWebView_PhoneBangHeight));
        law.findViewById(R.id.WebViewClose).performClick();
        display.setRealWidth(was.x);
        display.setRealHeight(was.y);
    }

    /** Opens the page from the game screen, as another screen of the app would. */
    private static TheLawWebview open(AppStart.Env env, String url) {
        // Starts from the latest game screen. The page returned is the latest law page, which is
        // the one follow just opened.
        Activity from = env.screen(XQActivity.class);
        from.startActivity(new Intent(from, TheLawWebview.class).putExtra("WebViewUrl", url));
        env.follow();
        return env.screen(TheLawWebview.class);
    }

    /**
     * Maps VISIBLE to shown, GONE to gone and anything else (INVISIBLE) to hidden.
     */
    private static String shown(Activity a, int id) {
        int v = a.findViewById(id).getVisibility();
        return v == View.VISIBLE ? "shown" : v == View.GONE ? "gone" : "hidden";
    }
}
