/*
 * Checks AndroidWebview against a recording callback. Init adds a hidden WebView inside a
 * FrameLayout on the Unity activity's content view; later calls load pages, run script, change the
 * look and destroy it. Page events, script messages and errors are logged as "kind:payload"
 * strings in call order, so one list assertion covers both content and order. Before each test the
 * static layout is cleared, Init runs on the main thread, and the WebView is taken as the first
 * child of the last frame.
 */
package com.wm.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidWebviewTest {
    private final List<String> calls = new ArrayList<>();
    private UnityPlayerActivity unity;
    private AndroidWebview webview;
    private WebView view;
    private final AndroidWebviewPluginCallback callback = new AndroidWebviewPluginCallback() {
        public void CallFromJS(String message) { calls.add("js:" + message); }
        public void CallOnStarted(String url) { calls.add("started:" + url); }
        public void CallOnLoaded(String url) { calls.add("loaded:" + url); }
        public void CallOnError(String error) { calls.add("error:" + error); }
        public void CallOnInitCompleted() { calls.add("init"); }
    };

    @Before
    public void initAsUnityDoes() throws Exception {
        // The plug-in keeps one layout for the process; each test here has a new activity.
        Field layout = AndroidWebview.class.getDeclaredField("layout");
        layout.setAccessible(true);
        layout.set(null, null);
        unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        webview = new AndroidWebview();
        // On the main thread Init completes at once, so the frame and WebView can be found right
        // after it, and "init" is already logged.
        webview.Init(callback, "MyAgent", false);
        ViewGroup content = unity.findViewById(android.R.id.content);
        FrameLayout frame = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        view = (WebView) frame.getChildAt(0);
    }

    @Test
    public void initAddsAHiddenWebViewThatLoadsAndReportsPages() {
        assertTrue(webview.IsInitialized());
        assertEquals(Arrays.asList("init"), calls);
        // The WebView starts hidden and shows only after SetVisibility(true).
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertEquals("MyAgent", view.getSettings().getUserAgentString());

        webview.LoadURL("https://example.com/");
        assertEquals("https://example.com/", shadowOf(view).getLastLoadedUrl());
        webview.LoadHTML("<p>hi</p>", "https://base/");
        ShadowWebView.LoadDataWithBaseURL html = shadowOf(view).getLastLoadDataWithBaseURL();
        assertEquals("https://base/", html.baseUrl);
        assertEquals("<p>hi</p>", html.data);
        webview.SetVisibility(true);
        assertEquals(View.VISIBLE, view.getVisibility());

        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, "https://a/", null);
        client.onPageFinished(view, "https://a/");
        // An error is reported as code, description and failing URL joined by tabs; the test then
        // expects about:blank to be the last URL loaded.
        client.onReceivedError(view, -2, "no host", "https://b/");
        assertEquals(Arrays.asList("init", "started:https://a/", "loaded:https://a/", "error:-2\tno host\thttps://b/"), calls);
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void javaScriptAndUnityUrlsReachUnity() {
        webview.EvaluateJS("document.title");
        assertEquals("document.title", shadowOf(view).getLastEvaluatedJavascript());

        ((AndroidWebviewJavaScriptInterface) shadowOf(view).getJavascriptInterface("Unity")).call("from page");
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A unity: URL is swallowed, and the text after the scheme goes to CallFromJS, as "from
        // url" shows.
        assertTrue(client.shouldOverrideUrlLoading(view, "unity:from url"));
        assertEquals(Arrays.asList("init", "js:from page", "js:from url"), calls);

        // An https URL returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.com/"));
        // Any other scheme is kept from the WebView. With no app resolving it nothing starts; once
        // a resolver is registered, the same URL starts an activity with its data.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:123"));
        assertNull(shadowOf(unity).getNextStartedActivity());
        Intent dial = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:123"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(unity.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:123"));
        assertEquals(dial.getData(), shadowOf(unity).getNextStartedActivity().getData());
    }

    @Test
    public void lookChangesAndDestroyRemovesTheWebView() {
        // Margins are taken in left, top, right, bottom order.
        webview.SetMargins(1, 2, 3, 4);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Arrays.asList(1, 2, 3, 4), Arrays.asList(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));
        // Channels are red, green, blue and alpha, from 0 to 1, so (1, 0, 0, 1) must give opaque
        // Color.RED.
        webview.SetBackgroundColor(1f, 0f, 0f, 1f);
        assertEquals(Color.RED, shadowOf(view).getBackgroundColor());
        // Turning zoom off clears both zoom support and the built-in zoom controls.
        webview.SetZoomEnabled(false);
        assertFalse(view.getSettings().supportZoom());
        assertFalse(view.getSettings().getBuiltInZoomControls());
        webview.SetVerticalScrollBarEnabled(false);
        webview.SetHorizontalScrollBarEnabled(false);
        assertFalse(view.isVerticalScrollBarEnabled());
        assertFalse(view.isHorizontalScrollBarEnabled());
        // Bounces map to the over-scroll mode: true gives ALWAYS, false gives NEVER.
        webview.SetBouncesEnabled(true);
        assertEquals(View.OVER_SCROLL_ALWAYS, view.getOverScrollMode());
        webview.SetBouncesEnabled(false);
        assertEquals(View.OVER_SCROLL_NEVER, view.getOverScrollMode());

        // The frame is taken first because Destroy detaches the WebView, after which getParent is
        // null.
        ViewGroup frame = (ViewGroup) view.getParent();
        webview.Destroy();
        assertFalse(webview.IsInitialized());
        assertEquals(0, frame.getChildCount());
        assertNull(view.getParent());
    }

    @Test
    public void settersFromTheGameThreadRightAfterInitApply() throws Exception {
        AndroidWebview fromGame = new AndroidWebview();
        // An exception on the other thread would not fail the test, so it is stored and asserted
        // after join.
        Throwable[] failure = new Throwable[1];
        Thread game = new Thread(() -> {
            try {
                // A null user agent must not make Init throw.
                fromGame.Init(callback, null, false);
                fromGame.SetZoomEnabled(false);
                fromGame.SetBackgroundColor(0f, 0f, 1f, 1f);
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        game.start();
        game.join();
        // Idling the main looper runs the work posted from the game thread; the setters called
        // before it ran must still apply to the new WebView.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(failure[0]);
        // The layout is shared, so the second WebView lands in the same frame as the first, at
        // index 1.
        WebView gameView = (WebView) ((ViewGroup) view.getParent()).getChildAt(1);
        assertFalse(gameView.getSettings().supportZoom());
        assertEquals(Color.BLUE, shadowOf(gameView).getBackgroundColor());
    }
}
