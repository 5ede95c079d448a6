/*
 * Package-private helpers for the web screen tests. open builds and sets up an activity from an
 * intent, or from a URL and title wrapped in a JsJump under the extra "jump", and then idles the
 * main looper. web reaches the shadow of the screen's SystemWebView, found by the id
 * include_content. url, js and bridge read from that shadow the last loaded URL, the last
 * evaluated script and the registered JSInteractive.
 */
package com.ft.lhb.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ft.lhb.R;
import com.ft.lhb.TestSupport;
import com.ft.lhb.app.common.JSInteractive;
import com.ft.lhb.app.common.entity.JsJump;
import com.ft.lhb.view.webview.SystemWebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/** Opens web screens, reaches their WebView and bridge, logs a user in. */
final class Web {
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setClass changes the given intent in place, so the caller's intent is pointed at cls.
        T a = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
        // Idles so work posted during setup, such as the first page load, has run before the
        // caller checks.
        idle();
        return a;
    }

    static <T extends Activity> T open(Class<T> cls, String url, String title) {
        JsJump jump = new JsJump();
        jump.setAction(url);
        jump.setParams(title);
        // The title travels in the JsJump's params and the URL in its action.
        return open(cls, new Intent().putExtra("jump", jump));
    }

    static ShadowWebView web(Activity a) {
        // Every web screen must hold a SystemWebView with id include_content; otherwise this cast
        // or lookup fails.
        return shadowOf((SystemWebView) a.findViewById(R.id.include_content));
    }

    static String url(Activity a) {
        return web(a).getLastLoadedUrl();
    }

    static String js(Activity a) {
        return web(a).getLastEvaluatedJavascript();
    }

    static JSInteractive bridge(Activity a) {
        // The bridge is the object registered under SystemWebView.JS_INTERFACE_NAME, cast back to
        // JSInteractive.
        return (JSInteractive) web(a).getJavascriptInterface(SystemWebView.JS_INTERFACE_NAME);
    }

    static void login() throws Exception {
        TestSupport.login("secret1");
    }

    static String next(Activity a) {
        // Consumes the next started activity and gives its full class name. It throws
        // NullPointerException if none was started.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static void idle() {
        // Runs the tasks queued on the main looper, where bridge calls post their work.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
