/*
 * Bridge object exposed to page JavaScript: call forwards the page's string to the plugin
 * callback, posted to the UI thread because JavascriptInterface methods run on a WebView
 * background thread.
 */
package com.wm.webview;

import android.webkit.JavascriptInterface;

import com.unity3d.player.UnityPlayer;

class AndroidWebviewJavaScriptInterface {

    private AndroidWebviewPluginCallback callbackToUnity;

    public AndroidWebviewJavaScriptInterface(AndroidWebviewPluginCallback callback) {
        callbackToUnity = callback;
    }

    @JavascriptInterface
    public void call(final String message) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callbackToUnity != null)
                    callbackToUnity.CallFromJS(message);
            }
        });
    }
}
