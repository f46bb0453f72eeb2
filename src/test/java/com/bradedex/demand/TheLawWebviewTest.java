/*
 * Robolectric tests for the law web page screen. Each test opens the screen through a started
 * intent that carries the URL. It then drives the WebView through the shadow's client callbacks
 * and checks which views show, what is loaded and whether the screen finishes.
 */
package com.bradedex.demand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.bradedex.privacy.agreement.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TheLawWebviewTest {
	static final String URL = "https://example.com/privacy.html";

	/** Opens the page as another screen of the app would: startActivity, then the started intent. */
	private static TheLawWebview open(String url) {
		// A plain activity sends the intent, so the WebViewUrl extra arrives as a launching screen
		// would send it, null and "" included.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		from.startActivity(new Intent(from, TheLawWebview.class).putExtra("WebViewUrl", url));
		Intent started = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(TheLawWebview.class, started).setup().get();
	}

	private static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void loadsPageHidesSpinnerClosesAndGoesBack() {
		TheLawWebview law = open(URL);
		WebView web = law.findViewById(R.id.LawWebView);
		ShadowWebView sw = shadowOf(web);
		// The intent's URL loads at once, with the spinner shown and the no-network tip hidden.
		assertEquals(URL, sw.getLastLoadedUrl());
		assertEquals(View.VISIBLE, shown(law, R.id.WebViewLoading));
		assertEquals(View.GONE, shown(law, R.id.noNetWorkTipLy));
		sw.getWebViewClient().onPageFinished(web, URL);
		// After the page finishes, the spinner is INVISIBLE rather than GONE, and on the default
		// display the tall-screen view stays hidden.
		assertEquals(View.INVISIBLE, shown(law, R.id.WebViewLoading));
		assertEquals(View.GONE, shown(law, R.id.LawWebView_PhoneBangHeight));

		sw.setCanGoBack(true);
		law.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, sw.getGoBackInvocations());
		// other keys are left to Android; Back without page history closes the screen
		assertFalse(law.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		sw.setCanGoBack(false);
		// Both key events go through dispatchKeyEvent; goBack stays at 1, so Back closed the
		// screen instead.
		law.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		law.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, sw.getGoBackInvocations());
		assertTrue(law.isFinishing());

		// A fresh screen is needed because the first is already finishing.
		law = open(URL);
		law.findViewById(R.id.WebViewClose).performClick();
		assertTrue(law.isFinishing());
	}

	@Test
	public void errorTitleShowsTipAndRefreshReloadsOnTallScreen() {
		// The 1080 by 2160 size is set before opening, since the tall-screen view is checked right
		// after.
		ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
		display.setRealWidth(1080);
		display.setRealHeight(2160);
		TheLawWebview law = open(URL);
		assertEquals(View.VISIBLE, shown(law, R.id.LawWebView_PhoneBangHeight));
		WebView web = law.findViewById(R.id.LawWebView);
		ShadowWebView sw = shadowOf(web);
		sw.getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/next.html");
		assertEquals("https://example.com/next.html", sw.getLastLoadedUrl());

		// This title leaves the tip hidden; the next, ending in 404, shows it and loads
		// jk_error_html as text/html.
		sw.getWebChromeClient().onReceivedTitle(web, "找不到网页");
		assertEquals(View.GONE, shown(law, R.id.noNetWorkTipLy));
		sw.getWebChromeClient().onReceivedTitle(web, "网页无法打开 - 404");
		assertEquals(View.VISIBLE, shown(law, R.id.noNetWorkTipLy));
		assertEquals(law.getString(R.string.jk_error_html), sw.getLastLoadData().data);
		assertEquals("text/html", sw.getLastLoadData().mimeType);

		// Refresh reloads the intent's URL, not the last followed link.
		law.findViewById(R.id.refreshBtn).performClick();
		assertEquals(View.GONE, shown(law, R.id.noNetWorkTipLy));
		assertEquals(View.VISIBLE, shown(law, R.id.WebViewLoading));
		assertEquals(URL, sw.getLastLoadedUrl());
	}

	@Test
	public void noUrlClosesAtOnce() {
		// A missing or empty URL finishes the screen during setup.
		assertTrue(open(null).isFinishing());
		assertTrue(open("").isFinishing());
	}
}
