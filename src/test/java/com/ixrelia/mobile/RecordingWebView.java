package com.ixrelia.mobile;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Robolectric's WebView keeps only the last URL; this one keeps every URL loaded, so that a test
 * sees each call the app injects into the site. Registered in robolectric.properties; SiteDriver
 * clears it at each launch.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

    static final List<String> loaded = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        loaded.add(url);
        super.loadUrl(url, headers);
    }
}
