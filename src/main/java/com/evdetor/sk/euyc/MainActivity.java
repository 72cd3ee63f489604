/*
 * Hosts a Crosswalk web view that starts on a bundled HTML page, exposes a JavaScript bridge named
 * "Android" and supports pull-to-refresh. The location and errorPage fields decide whether a
 * refresh reloads the current page or loads the last stored URL again after the error page
 * replaced it. hideSwipe is set on refresh and cleared when a load finishes, which stops the
 * spinner. A resource client sends load errors to the bundled page and hands sms, fb and web links
 * to other apps.
 */
package com.evdetor.sk.euyc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.marekgogol.sk.euyc.R;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class MainActivity extends ActionBarActivity implements SwipeRefreshLayout.OnRefreshListener {

    static Context context;

    public XWalkView myFrame;

    public Boolean progressBar = true;
    public Boolean errorPage = false;

    /**
     * Id to identify the location permission request.
     */
    private static final int REQUEST_LOCATION = 0;

    public String location;

    public Boolean hideSwipe = false;

    /**
     * The request is made only when the permission is missing and no rationale is due; when a
     * rationale should be shown, nothing happens at all.
     */
    private void loadPermissions(String perm,int requestCode) {
        if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
            } else {
                ActivityCompat.requestPermissions(this, new String[]{perm},requestCode);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        ((SwipeRefreshLayout) findViewById(R.id.swipe)).setOnRefreshListener(this);
        // This must run before loadWebView, because loadWebView uses myFrame, which is only
        // assigned here.
        defineMyFrame();
        loadWebView("file:///android_asset/index.html");

        loadPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION, REQUEST_LOCATION);
    }

    /**
     * After an error, location still holds the last URL given to loadWebView, since
     * loadWebViewError never changes it, so that page is tried again instead of the fallback page
     * being reloaded.
     */
    public void onRefresh() {
        if (errorPage) {
            loadWebView(location);
        } else {
            myFrame.reload(1);
        }

        hideSwipe = true;
    }

    public void defineMyFrame() {
        myFrame = findViewById(R.id.myFrame);

        myFrame.addJavascriptInterface(new JSInterface(this,myFrame), "Android");

        myFrame.setResourceClient(new ResourceClient(myFrame));
        myFrame.clearCache(true);
    }



    /**
     * Stores url as the page to retry on refresh and clears the error flag.
     */
    public void loadWebView(String url) {
        location = url;
        myFrame.load(url, null);
        errorPage = false;
    }

    /**
     * Shows url as an error page without touching location, so onRefresh can still go back to the
     * last page loaded through loadWebView.
     */
    public void loadWebViewError(String url) {
        myFrame.load(url, null);
        errorPage = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // This also runs right after onCreate. location and errorPage stay as they are.
        myFrame.load("javascript:window.location.reload()", null);
    }


    class ResourceClient extends XWalkResourceClient {


        public ResourceClient(XWalkView xwalkView) {
            super(xwalkView);
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            super.onLoadStarted(view, url);
            Log.d("loader", "Load Started:" + url);
        }

        @Override
        public void onReceivedLoadError(XWalkView view, int errorCode,
                                        String description, String failingUrl) {
            Log.e("MainActivity", "" + errorCode);
            Log.e("MainActivity", description);
            Log.e("MainActivity", failingUrl);
            // Any load error replaces the view with the bundled index page and sets errorPage.
            loadWebViewError("file:///android_asset/index.html");
        }


        @Override
        public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
            // Returning true tells the view that the URL was handled outside it; other schemes, or
            // a failed launch of a non-fb link, return false and load inside the view.
            boolean tryActionView = false;
            // Web links also open in another app, so the view itself keeps only the bundled page
            // and the other schemes.
            if (url != null && (url.startsWith("sms:") || url.startsWith("fb://")
                    || url.startsWith("http://") || url.startsWith("https://"))) {
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    tryActionView = true;
                } catch (Exception e) {
                    // No Facebook app: open the page in the browser instead
                    if (url.startsWith("fb://")) {
                        // Characters 10 through 24 of the fb link, fifteen in all, are appended to
                        // the web address as the page path.
                        String fbUrl = "https://facebook.com/" + url.substring(10, 25);
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fbUrl)));
                        tryActionView = true;
                    }
                }
            }

            return tryActionView;
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);

            //co sa bude dit, ak sa stranka nacita
            if (progressBar) {
                // Nothing here sets progressBar back to true, so it only marks that a first load
                // has finished.
                progressBar = false;
            }
            // Any finished load after a refresh stops the spinner, including the load of the
            // fallback error page.
            if (hideSwipe) {
                ((SwipeRefreshLayout) findViewById(R.id.swipe)).setRefreshing(false);
                hideSwipe = false;
            }
        }

    }


}
