/*
 * Events the WebView plugin reports to Unity: script messages, page start and finish, errors, and
 * completion of initialization.
 */
package com.wm.webview;

public interface AndroidWebviewPluginCallback {
    void CallFromJS(final String message);

    void CallOnStarted(final String url);

    void CallOnLoaded(final String url);

    void CallOnError(final String error);

    void CallOnInitCompleted();
}
