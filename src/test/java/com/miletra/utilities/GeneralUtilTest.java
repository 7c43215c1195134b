/*
 * Checks GeneralUtil's version name and OpenUrl's WebViewActivity. The openUrl helper captures the
 * Intent that OpenUrl starts and builds the activity from it. The page's sizes are checked on a
 * screen of fixed width. The last test uses the WebView's client to follow a link and then closes
 * the page.
 */
package com.miletra.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w2688dp-h1512dp-mdpi")
public class GeneralUtilTest {

	private final Activity m_Activity = Robolectric.buildActivity(Activity.class).setup().get();

	private WebViewActivity openUrl(String url) {
		GeneralUtil.OpenUrl(m_Activity, url);
		Intent _started = shadowOf(m_Activity).getNextStartedActivity();
		return Robolectric.buildActivity(WebViewActivity.class, _started).setup().get();
	}

	@Test
	public void readsManifestVersionName() {
		assertEquals("1.0", GeneralUtil.GetVersionName(m_Activity));
	}

	@Test
	public void opensPageWithJavaScript() {
		WebView _view = openUrl("https://example.com/notice").findViewById(R.id.webView);
		assertEquals("https://example.com/notice", shadowOf(_view).getLastLoadedUrl());
		assertTrue(_view.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void scalesWindowWebViewAndCloseButtonByScreenWidth() {
		WebViewActivity _page = openUrl("https://example.com/notice");
		// The window and the WebView are expected to share the size 1964 × 1120.
		assertEquals(1964, _page.getWindow().getAttributes().width);
		assertEquals(1120, _page.getWindow().getAttributes().height);
		ViewGroup.LayoutParams _web = _page.findViewById(R.id.webView).getLayoutParams();
		assertEquals(1964, _web.width);
		assertEquals(1120, _web.height);
		// The close button is expected to sit at the WebView's right and bottom edges, inset by
		// its margins.
		RelativeLayout.LayoutParams _close = (RelativeLayout.LayoutParams) _page.findViewById(R.id.webView_btn_close).getLayoutParams();
		assertEquals(360, _close.width);
		assertEquals(144, _close.height);
		assertEquals(500, _close.rightMargin);
		assertEquals(20, _close.bottomMargin);
		assertEquals(R.id.webView, _close.getRules()[RelativeLayout.ALIGN_RIGHT]);
		assertEquals(R.id.webView, _close.getRules()[RelativeLayout.ALIGN_BOTTOM]);
	}

	@Test
	public void linkLoadsInSameViewAndCloseFinishes() {
		WebViewActivity _page = openUrl("https://example.com/notice");
		WebView _view = _page.findViewById(R.id.webView);
		// Every method of this proxy returns the same Uri, which is the answer getUrl needs.
		WebResourceRequest _link = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse("https://example.com/next"));
		// True means the client handled the link itself by loading it in the same WebView, as the
		// last loaded URL confirms.
		assertTrue(shadowOf(_view).getWebViewClient().shouldOverrideUrlLoading(_view, _link));
		assertEquals("https://example.com/next", shadowOf(_view).getLastLoadedUrl());

		_page.findViewById(R.id.webView_btn_close).performClick();
		assertTrue(_page.isFinishing());
	}
}
