// Stand-in for Crosswalk's XWalkView (no registry here serves it): it opens pages from the assets,
// reporting to the resource client after load() returns, as the real view does, and runs no scripts.
package org.xwalk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class XWalkView extends FrameLayout {

    public final Map<String, Object> javascriptInterfaces = new HashMap<>();
    public XWalkResourceClient resourceClient;
    private String url;

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addJavascriptInterface(Object object, String name) {
        javascriptInterfaces.put(name, object);
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    public void clearCache(boolean includeDiskFiles) {
    }

    public String getUrl() {
        return url;
    }

    public void load(String url, String content) {
        if (url.startsWith("javascript:")) {
            return; // the real view runs it in the current page, whose URL stays
        }
        this.url = url;
        post(() -> {
            resourceClient.onLoadStarted(this, url);
            try {
                getContext().getAssets().open(url.replace("file:///android_asset/", "")).close();
            } catch (Exception e) {
                resourceClient.onReceivedLoadError(this, WebViewClient.ERROR_FILE_NOT_FOUND, e.toString(), url);
                return;
            }
            resourceClient.onLoadFinished(this, url);
        });
    }

    public void reload(int mode) {
        load(url, null);
    }
}
