/*
 * Hosts one WebView inside a full-screen FrameLayout laid over the Unity activity and reports page
 * events back through an AndroidWebviewPluginCallback. Init must come first: it builds and
 * configures the view on the UI thread and ends by calling CallOnInitCompleted. Every later method
 * posts its work to the UI thread and does nothing while mWebView is null, which is the case
 * before Init's runnable has run and after Destroy. Pages reach Unity either by navigating to
 * unity: URLs or by calling the injected "Unity" JavaScript object.
 */
package com.wm.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

public class AndroidWebview {

    /**
     * Static, so it is created by the first Init and shared by every instance; Destroy removes
     * only the WebView and leaves this container in the activity.
     */
    private static FrameLayout layout;
    private WebView mWebView;
    private AndroidWebviewPluginCallback callbackToUnity;
    private AndroidWebviewJavaScriptInterface webviewJavaScriptInterface;
    /**
     * Created empty in Init; when non-empty, LoadURL sends these headers and
     * shouldInterceptRequest adds them to every request.
     */
    private Hashtable<String, String> mCustomHeaders;
    /**
     * The user agent in effect after Init, recorded so requests fetched by shouldInterceptRequest
     * send the same one as the WebView.
     */
    private String mWebViewUA;
    /**
     * Latest loading progress, 0 to 100, as reported by the chrome client.
     */
    private int progress = 0;

    /**
     * True from the end of Init's UI-thread work until Destroy; the page callbacks check it so no
     * event reaches Unity after the view is destroyed.
     */
    public boolean IsInitialized() {
        return mWebView != null;
    }

    /**
     * The callback is stored at once, but the view is built asynchronously, so callers should wait
     * for CallOnInitCompleted. A null or empty ua keeps the WebView's default agent, and
     * transparent only clears the view's background.
     */
    public void Init(AndroidWebviewPluginCallback callback, String ua, final boolean transparent) {
        callbackToUnity = callback;
        final Activity activity = UnityPlayer.currentActivity;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A repeated Init leaves the existing view in place, though callbackToUnity has
                // already been replaced and another layout listener is still registered below.
                if (mWebView != null)
                    return;
                mCustomHeaders = new Hashtable<>();
                final WebView webView = new WebView(activity);
                // Starts hidden; SetVisibility(true) shows it.
                webView.setVisibility(WebView.GONE);
                webView.setFocusable(true);
                webView.setFocusableInTouchMode(true);

                webView.setWebChromeClient(new WebChromeClient() {
                    // Full-screen content (such as fullscreen video) supplied by onShowCustomView,
                    // kept so onHideCustomView removes the same view.
                    View videoView;

                    // Get the loading status of WebView
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        progress = newProgress;
                    }

                    @Override
                    public void onShowCustomView(View view, CustomViewCallback callback) {
                        super.onShowCustomView(view, callback);
                        if (layout != null) {
                            videoView = view;
                            // The custom view is added on top of the WebView in the shared layout
                            // over a black background; onHideCustomView restores transparency.
                            layout.setBackgroundColor(Color.BLACK);
                            layout.addView(videoView);
                        }
                    }

                    @Override
                    public void onHideCustomView() {
                        super.onHideCustomView();
                        if (layout != null) {
                            layout.removeView(videoView);
                            layout.setBackgroundColor(Color.TRANSPARENT);
                            videoView = null;
                        }
                    }
                    
                });


                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Re-checks IsInitialized so a Destroy that already ran keeps the
                                // event from reaching Unity.
                                if (IsInitialized()) {
                                    callbackToUnity.CallOnStarted(url);
                                }
                            }
                        });

                    }

                    @Override
                    public void onPageFinished(WebView view, final String url) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (IsInitialized()) {
                                    callbackToUnity.CallOnLoaded(url);
                                }
                            }
                        });
                    }

                    @Override
                    public void onReceivedError(WebView view, final int errorCode, final String description, final String failingUrl) {
                        
                        // Replaces the failed page with a blank one before reporting the error.
                        webView.loadUrl("about:blank");
                        activity.runOnUiThread(new Runnable() {
                            @Override 
                            public void run() {
                                if (IsInitialized()) {
                                      callbackToUnity.CallOnError(errorCode + "\t" + description + "\t" + failingUrl);
                                }
                            }
                        });
                    }

                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, final WebResourceResponse errorResponse) {
                        activity.runOnUiThread(new Runnable() {
                            @Override 
                            public void run() {
                                if (IsInitialized()) {
                                    // WebView reports HTTP error statuses for any resource on the
                                    // page, not only the main document, and this message carries
                                    // neither status nor URL.
                                    callbackToUnity.CallOnError("HttpError in Webview");
                                }
                            }
                        }); 
                    }

                    // a fix for custom-headers to work on android webview
                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                        // Without custom headers the WebView loads everything itself.
                        if (mCustomHeaders == null || mCustomHeaders.isEmpty())
                            return super.shouldInterceptRequest(view, url);

                        // Fetches the resource itself with HttpURLConnection so the custom headers
                        // reach every request, not only the first document loaded by LoadURL.
                        try {
                            HttpURLConnection connection =
                                    (HttpURLConnection) new URL(url).openConnection();
                            connection.setRequestProperty("User-Agent", mWebViewUA);
                            for (Map.Entry<String, String> entry : mCustomHeaders.entrySet()) {
                                connection.setRequestProperty(entry.getKey(), entry.getValue());
                            }
                            connection.connect();
                            // Only the MIME part of the content type is kept, e.g. "text/html;
                            // charset=utf-8" becomes "text/html".
                            return new WebResourceResponse(
                                    connection.getContentType().split(";", 2)[0],
                                    connection.getContentEncoding(),
                                    connection.getInputStream());
                        } catch (Exception e) {
                            // Any failure falls back to a normal WebView load: an I/O error, an
                            // error status that makes getInputStream throw, or a missing
                            // Content-Type that makes split throw on null.
                            return super.shouldInterceptRequest(view, url);
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning false lets the WebView load http, https, file and javascript
                        // URLs itself.
                        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://") || url.startsWith("javascript:"))
                            return false;
                        else if (url.startsWith("unity:")) {
                            // Drops the six-character "unity:" prefix, so "unity:ready?x=1"
                            // reaches Unity as "ready?x=1"; this call is made directly, not posted
                            // to the UI thread.
                            final String data = url.substring(6);
                            callbackToUnity.CallFromJS(data);
                        } else {
                            // Any other scheme goes to an external app only when some activity can
                            // handle it, otherwise it is dropped; either way returning true keeps
                            // the WebView from loading it.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                                view.getContext().startActivity(intent);
                            }
                        }
                        // Return true in any other case
                        return true;
                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {
                    }
                });

                webviewJavaScriptInterface = new AndroidWebviewJavaScriptInterface(callback);
                // Pages can then call Unity.call("message"), which reaches CallFromJS through the
                // interface object.
                webView.addJavascriptInterface(webviewJavaScriptInterface, "Unity");

                WebSettings settings = webView.getSettings();
                if (ua != null && ua.length() > 0) {
                    settings.setUserAgentString(ua);
                }
                // Read back after the optional override so mWebViewUA holds the effective agent in
                // both cases.
                mWebViewUA = settings.getUserAgentString();

                settings.setSupportZoom(true);
                settings.setBuiltInZoomControls(true);
                // Pinch zoom stays available without the on-screen zoom buttons.
                settings.setDisplayZoomControls(false);
                settings.setLoadWithOverviewMode(true);
                settings.setUseWideViewPort(true);
                settings.setJavaScriptEnabled(true);
                // On API 16 and later, pages loaded from file URLs may not read other files or
                // cross-origin content.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    settings.setAllowUniversalAccessFromFileURLs(false);
                    settings.setAllowFileAccessFromFileURLs(false);
                }

                // enable SQLite
                settings.setDatabaseEnabled(true);

                // enable sessionStorage
                settings.setDomStorageEnabled(true);

                // set DB path
                settings.setDatabasePath(webView.getContext().getDir("databases", Context.MODE_PRIVATE).getPath());

                if (transparent) {
                    webView.setBackgroundColor(Color.TRANSPARENT);
                }

                // Built once and added over the activity's content at full size; later instances
                // reuse it.
                if (layout == null) {
                    layout = new FrameLayout(activity);
                    activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    layout.setFocusable(true);
                    layout.setFocusableInTouchMode(true);
                }
                // Each WebView fills the layout until SetMargins replaces these parameters.
                layout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));

                // Assigned last, so IsInitialized and the setters see the view only after it is
                // fully configured and attached.
                mWebView = webView;

                callbackToUnity.CallOnInitCompleted();
            }
        });

        // measures the visible frame on layout changes; the values are not used
        final View activityRootView = activity.getWindow().getDecorView().getRootView();
        // Registered again on every Init call and never removed.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                activityRootView.getWindowVisibleDisplayFrame(r);
                Display display = activity.getWindowManager().getDefaultDisplay();
                
                int displayHeight;
                try {
                    Point size = new Point();
                    display.getSize(size);
                    displayHeight = size.y;
                }
                // Fallback when Display.getSize is unavailable
                catch (NoSuchMethodError e) {
                    displayHeight = display.getHeight();
                }            
            
                // If the root view is 2400 pixels tall and the visible frame spans 1500,
                // heightDiff is 900.
                int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
            }
        });
 

    }

    public void SetVerticalScrollBarEnabled(final boolean enabled) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null)
                    return;
                mWebView.setVerticalScrollBarEnabled(enabled);
            }
        });
    }

    public void SetHorizontalScrollBarEnabled(final boolean enabled) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null)
                    return;
                mWebView.setHorizontalScrollBarEnabled(enabled);
            }
        });
    }

    public void SetZoomEnabled(final boolean enabled) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null)
                    return;
                WebSettings settings = mWebView.getSettings();
                settings.setSupportZoom(enabled);
                settings.setBuiltInZoomControls(enabled);
            }
        });
    }

    public void SetBouncesEnabled(final boolean enabled) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null)
                    return;
                // Controls the over-scroll effect at the edges of the content.
                mWebView.setOverScrollMode(enabled ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);
            }
        });
    }

    public void SetBackgroundColor(float r, float g, float b, float a) {
        // Each component is expected in 0 to 1 and is scaled and truncated, so r = 0.5 becomes
        // 127.
        final int color = Color.argb((int)(a * 255.0f), (int)(r * 255.0f), (int)(g * 255.0f), (int)(b * 255.0f));
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null)
                    return;
                mWebView.setBackgroundColor(color);
            }
        });
    }

    public void SetMargins(int left, int top, int right, int bottom) {
        // Built on the caller's thread and applied on the UI thread; margins are in pixels and
        // replace the full-size parameters set in Init.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
        params.setMargins(left, top, right, bottom);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null)
                    return;
                mWebView.setLayoutParams(params);
            }
        });
    }

    public void LoadURL(final String url) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null)
                    return;
                if (mCustomHeaders != null && !mCustomHeaders.isEmpty()) {
                    // The headers go with the main document here, while shouldInterceptRequest
                    // adds them to later requests.
                    mWebView.loadUrl(url, mCustomHeaders);
                } else {
                    mWebView.loadUrl(url);
                }
            }
        });
    }

    public void LoadHTML(final String html, final String baseURL) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null)
                    return;
                // baseURL sets the origin used for relative links and scripts; the history URL is
                // left null.
                mWebView.loadDataWithBaseURL(baseURL, html, "text/html", "UTF8", null);
            }
        });
    }

    public void SetVisibility(final boolean visibility) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null)
                    return;
                if (visibility) {
                    mWebView.setVisibility(WebView.VISIBLE);
                    // The container and then the WebView take focus so the page receives key and
                    // text input.
                    layout.requestFocus();
                    mWebView.requestFocus();
                } else
                    mWebView.setVisibility(WebView.GONE);
            }
        });
    }

    public void EvaluateJS(final String js) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null)
                    return;
                // API 19 and later run the script directly with no result callback; older versions
                // load it as a javascript: URL, where the encoder's "+" for spaces is turned into
                // %20, so "a b" becomes "a%20b".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    mWebView.evaluateJavascript(js, null);
                else
                    mWebView.loadUrl("javascript:" + URLEncoder.encode(js).replace("+", "%20"));
            }
        });
    }

    public void Destroy() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null)
                    return;
                // Loading stops and the view leaves the layout before it is destroyed.
                mWebView.stopLoading();
                layout.removeView(mWebView);
                mWebView.destroy();
                // Clearing the field makes later setters and any pending page callbacks do
                // nothing, and allows Init to build a new view.
                mWebView = null;
            }
        });
    }


}
