/*
 * Robolectric tests that build MainActivity through its full setup and then drive it the way its
 * bundled page would, through the JavaScript interface registered as "android" on the activity's
 * WebView. start() runs before every test, so each test gets a new activity, WebView and bridge.
 * Helpers read the private camera field by reflection, and they open the exit dialog by calling
 * backout and taking the latest dialog shown. The tests check the loaded page, the torch flash
 * modes, back-key handling, the dialog's buttons and items, the intents started and the camera
 * release.
 */
package net.norlatec.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private WebView webView;
    /**
     * The cast in start() expects the object registered as "android" to be a JavaScriptExtention;
     * any other type makes every test fail in setup with a ClassCastException.
     */
    private MainActivity.JavaScriptExtention bridge;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webview);
        bridge = (MainActivity.JavaScriptExtention) shadowOf(webView).getJavascriptInterface("android");
    }

    private Camera camera() {
        // Reads the activity's private field named mCamera by reflection, so renaming that field
        // breaks the torch and release tests at runtime rather than at compile time.
        return ReflectionHelpers.getField(activity, "mCamera");
    }

    private AlertDialog exitDialog() {
        // getLatestAlertDialog returns whatever dialog was shown most recently, so this helper
        // relies on backout showing a new dialog.
        bridge.backout();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work the click posted, so dismissal or finishing is
        // visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchLoadsThePageFromTheAssets() throws Exception {
        assertEquals("file:///android_asset/www/flash.html", shadowOf(webView).getLastLoadedUrl());
        // Opening the asset and closing it proves the page file is packaged, not only that its URL
        // was requested.
        activity.getAssets().open("www/flash.html").close();
        assertNotNull(bridge);
    }

    @Test
    public void bridgeSwitchesTheTorch() {
        bridge.fon();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        bridge.foff();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
    }

    @Test
    public void torchLeavesACameraWithoutFlashModeAlone() {
        Camera.Parameters params = camera().getParameters();
        // Removing the flash-mode key makes getFlashMode return null, as for a camera without
        // flash; fon must then leave the mode unset.
        params.remove("flash-mode");
        camera().setParameters(params);
        bridge.fon();
        assertNull(camera().getParameters().getFlashMode());
    }

    @Test
    public void backKeyRunsThePageExitAndOtherKeysDoNot() {
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("javascript:exit();", shadowOf(webView).getLastLoadedUrl());
        // False leaves other keys to default handling, and the unchanged last URL shows that no
        // script was run for them.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertEquals("javascript:exit();", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void exitDialogCancelsOrFinishes() {
        AlertDialog dialog = exitDialog();
        assertEquals("Exit?", shadowOf(dialog).getTitle());
        assertEquals(5, shadowOf(dialog).getItems().length);
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // A fresh dialog is needed because the negative click dismissed the first one.
        click(exitDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachListedAppOpensItsStorePage() {
        String[] apps = {"led", "flag", "ytrans", "sycurrency", "drum2"};
        AlertDialog dialog = exitDialog();
        // Item i must open the store page for apps[i]; for example, item 0 must lead to the id
        // ending in "led".
        for (int i = 0; i < apps.length; i++) {
            shadowOf(dialog).clickOnItem(i);
            // getNextStartedActivity removes the intent from the queue, so each pass sees only the
            // intent started by its own click.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals("market://details?id=net.norlatec." + apps[i], intent.getDataString());
        }
    }

    @Test
    public void shareOffersTheStoreAddress() {
        click(exitDialog(), DialogInterface.BUTTON_NEUTRAL);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser, and the SEND intent is carried inside it as
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Flash", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("'Flash' PlayStore Download\nhttps://play.google.com/store/apps/details?id=net.norlatec.flash",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backout2FinishesWithoutAsking() {
        bridge.backout2();
        assertTrue(activity.isFinishing());
        // Null shows that no dialog was shown at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void destroyReleasesTheCamera() {
        // The camera is read before onDestroy so the check applies to the same instance the
        // activity held.
        Camera camera = camera();
        activity.onDestroy();
        assertTrue(shadowOf(camera).isReleased());
    }
}
