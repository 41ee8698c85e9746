package com.bratanex.plugins.scanner;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Robolectric's WebView, keeping every script the bridge runs in the page (not only the last). */
@Implements(WebView.class)
public class ShadowRecordingWebView extends ShadowWebView {
    /**
     * Holds every script in call order. The plugin thread may add while the test reads, so reads
     * lock on scripts as the add does.
     */
    final List<String> scripts = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        synchronized (scripts) {
            scripts.add(script);
        }
        // super still runs, so Robolectric's own record of the last script stays as before.
        super.evaluateJavascript(script, callback);
    }
}
