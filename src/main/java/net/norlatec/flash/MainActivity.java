/*
 * Shows a local HTML page full-screen in a WebView and gives its script a bridge object named
 * "android" to switch the camera torch and to end the app. The camera is opened once in onCreate,
 * shared by the bridge's torch methods, and released in onDestroy. The Back key never closes the
 * activity directly: it calls the page's exit(), and the page answers through the bridge with
 * either the exit dialog or an immediate finish. The exit dialog offers store links, sharing, OK
 * to finish, and Cancel.
 */
package net.norlatec.flash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends Activity {
    int backKeyUse = 0;
    protected String sdrUrl;
    private WebView webView;
    private Camera mCamera;
    private Camera.Parameters mParams;

    @Override
    @SuppressLint("SetJavascriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera is opened before the page loads, so it already exists when the page first
        // calls the torch methods; it stays held until onDestroy.
        mCamera = Camera.open();
        setContentView(R.layout.main);
        findViews();
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());

        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setAllowFileAccess(true);
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/www/flash.html");
        // Page script reaches the inner bridge class under this name, e.g. android.fon() turns the
        // torch on and android.backout() shows the exit dialog.
        webView.addJavascriptInterface(new JavaScriptExtention(), "android");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCamera.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for Back marks the key as handled, so the default back action never runs
        // and the page alone decides whether the app closes.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The page's exit() calls back into the app via the JS bridge
                webView.loadUrl("javascript:exit();");
                break;
            default:
                // Every other key goes to the default handling, and its result is returned.
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    public void exit() {

        CharSequence[] appNames = {"Electric Signboard Pro", "All World Flags", "Perfect Translations", "Global Currency Converter", "Drum Machine"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit?");
        // Passing -1 preselects no entry. Picking an entry starts its store page at once, and the
        // dialog is not dismissed by that click.
        builder.setSingleChoiceItems(appNames, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // These indices must stay in the same order as appNames. Index 2, for example,
                // is the third entry.
                if (which == 0) {
                    openStorePage("net.norlatec.led");
                } else if (which == 1) {
                    openStorePage("net.norlatec.flag");
                } else if (which == 2) {
                    openStorePage("net.norlatec.ytrans");
                } else if (which == 3) {
                    openStorePage("net.norlatec.sycurrency");
                } else if (which == 4) {
                    openStorePage("net.norlatec.drum2");
                }
            }
        });
        // OK is the only button that ends the activity. Share opens a chooser, and Cancel only
        // closes the dialog, leaving the page running.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        });
        builder.setNeutralButton("Share", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                share();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    public void openStorePage(String packageName) {
        // The market: scheme hands the package id to whichever installed app handles store links.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    public void share() {
        // The text is built from the app's label and its own package id, so a label X gives "'X'
        // PlayStore Download", a newline, then the details link for this package.
        String strShare = "'" + getText(R.string.app_name) + "' PlayStore Download\nhttps://play.google.com/store/apps/details?id=" + this.getPackageName();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_EMAIL, "");
        intent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, strShare);

        // Wrapping the intent in a chooser shows the app picker on every share, titled "Share "
        // plus the label.
        startActivity(Intent.createChooser(intent, "Share " + getText(R.string.app_name)));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void findViews() {
        webView = findViewById(R.id.webview);
    }

    public final class JavaScriptExtention {
        JavaScriptExtention() {}

        @JavascriptInterface
        public void backout() {
            exit();
        }

        @JavascriptInterface
        public void backout2() {
            // Unlike backout, this ends the activity without showing the dialog.
            finish();
        }

        @JavascriptInterface
        public void fon() {
            mCamera.startPreview();
            Camera.Parameters params = mCamera.getParameters();
            // getFlashMode is null on a camera without flash support. In that case the parameters
            // are written back unchanged and no torch lights.
            if (params.getFlashMode() != null) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            mCamera.setParameters(params);
        }

        @JavascriptInterface
        public void foff() {
            // This mirrors fon and differs only in the mode written. The preview is started here
            // as well and is not stopped afterwards.
            mCamera.startPreview();
            Camera.Parameters params = mCamera.getParameters();
            if (params.getFlashMode() != null) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            mCamera.setParameters(params);
        }
    }
}
