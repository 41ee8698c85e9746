package com.bratanex.plugins.scanner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import androidx.camera.lifecycle.ProcessCameraProvider;
import org.robolectric.RuntimeEnvironment;

import com.bratanex.mobileapp.MainActivity;
import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The web page's side of the app: starts MainActivity, sends plugin calls to the bridge as the
 * page's JavaScript does (androidBridge.postMessage) and reads what the bridge sends back
 * (window.Capacitor.fromNative(...)). Also plays the parts of the OS and of the camera.
 */
final class ScannerPage {
    final ActivityController<MainActivity> main;
    final Bridge bridge;
    private final MessageHandler androidBridge;
    private final ShadowRecordingWebView webView;
    /** The sound players the plugin created. */
    private final List<MediaPlayer> players = new ArrayList<>();
    private final List<ActivityController<ScannerActivity>> scanners = new ArrayList<>();
    private int nextCallbackId;

    ScannerPage(boolean cameraGranted) {
        Application app = RuntimeEnvironment.getApplication();
        if (cameraGranted) {
            // Permissions are set before MainActivity is built, so the plugin sees them from its
            // start.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        }
        // the device's WebView, whose version the bridge checks
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "131.0.6778.135";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        // the sounds are short clips the device can play
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // Registered before setup so players created during startup are recorded too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        bridge = main.get().getBridge();
        webView = Shadow.extract(bridge.getWebView());
        androidBridge = (MessageHandler) webView.getJavascriptInterface("androidBridge");
        // Lets the startup work on the plugin thread and the main thread finish.
        settle();
    }

    void close() {
        // Scanners are torn down before MainActivity, which started them.
        for (ActivityController<ScannerActivity> scanner : scanners) {
            scanner.pause().stop().destroy();
        }
        // The default EventBus outlives this page; without unregistering, it would keep delivering
        // events to this plugin instance.
        EventBus.getDefault().unregister(bridge.getPlugin("Scanner").getInstance());
        main.pause().stop().destroy();
    }

    /** A plugin call, as the page makes it; returns its callbackId. */
    String call(String method, JSONObject options) throws Exception {
        // Ids start at 1 and are unique within this page.
        String callbackId = String.valueOf(++nextCallbackId);
        JSONObject message = new JSONObject()
            .put("type", "message")
            .put("callbackId", callbackId)
            .put("pluginId", "Scanner")
            .put("methodName", method)
            .put("options", options);
        androidBridge.postMessage(message.toString());
        settle();
        return callbackId;
    }

    String listen(String eventName) throws Exception {
        return call("addListener", new JSONObject().put("eventName", eventName));
    }

    /** Every answer the page got for a callbackId (a result, or one entry per event). */
    List<JSONObject> answers(String callbackId) throws Exception {
        List<JSONObject> answers = new ArrayList<>();
        // Scripts can be recorded from another thread, so the list is read under its lock.
        synchronized (webView.scripts) {
            for (String script : webView.scripts) {
                String prefix = "window.Capacitor.fromNative(";
                if (script.startsWith(prefix)) {
                    // Strips the prefix and the closing parenthesis:
                    // "window.Capacitor.fromNative({...})" leaves "{...}".
                    JSONObject answer = new JSONObject(script.substring(prefix.length(), script.length() - 1));
                    if (callbackId.equals(answer.getString("callbackId"))) {
                        answers.add(answer);
                    }
                }
            }
        }
        return answers;
    }

    /** The one answer to a call, or null while it has none. */
    JSONObject answer(String callbackId) throws Exception {
        List<JSONObject> answers = answers(callbackId);
        // A call with a result must have been answered once; more is an error.
        if (answers.size() > 1) {
            throw new AssertionError("more than one answer: " + answers);
        }
        return answers.isEmpty() ? null : answers.get(0);
    }

    /** The OS starts the activity the plugin asked for. */
    ScannerActivity startScanner() {
        // Peek leaves the request queued so returnResult can take it later.
        ShadowActivity.IntentForResult started = shadowOf(main.get()).peekNextStartedActivityForResult();
        if (started == null) {
            throw new AssertionError("the plugin started no activity");
        }
        ActivityController<ScannerActivity> scanner = Robolectric.buildActivity(ScannerActivity.class, started.intent).setup();
        scanners.add(scanner);
        settle();
        return scanner.get();
    }

    /** The OS hands the finished scanner's result back to MainActivity. */
    void returnResult(ScannerActivity scanner) {
        if (!scanner.isFinishing()) {
            throw new AssertionError("the scanner is still open");
        }
        // This takes the request off the queue, unlike the peek in startScanner.
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        shadowOf(main.get()).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        settle();
    }

    /** The camera takes a frame that shows a barcode. */
    void showBarcode(String text, BarcodeFormat format) throws Exception {
        // Codes are 240 wide; QR codes are square, other formats 240 by 80.
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, 240, format == BarcodeFormat.QR_CODE ? 240 : 80);
        byte[] luminance = new byte[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // A set module is black (0), the rest white (255), row by row: with width 240, x 3
                // and y 2 land at 483.
                luminance[y * matrix.getWidth() + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        ProcessCameraProvider.getInstance(main.get()).get().deliverFrame(luminance, matrix.getWidth(), matrix.getHeight(), 0);
        settle();
    }

    /** The shown view with this id, in the topmost window (activity, dialog or popup) that has one. */
    View shown(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        // Goes from the last root name back, so the topmost window is searched first.
        for (int i = names.length - 1; i >= 0; i--) {
            View view = windows.getRootView(names[i]).findViewById(id);
            // Hidden views are skipped so a lower window's visible view can still be found.
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("no window shows " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
    }

    /** A finger's tap on the view (a disabled view ignores it), on the thread that runs its window. */
    void tap(View view) {
        // Down and up at the same instant at point (1, 1), posted so they run on the view's own
        // thread.
        view.post(() -> {
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        });
        settle();
    }

    /** The user types this text into the field, on the thread that runs its window. */
    void type(View field, String text) {
        field.post(() -> ((EditText) field).setText(text));
        settle();
    }

    /** Whether the plugin's sound for this raw resource is playing. */
    boolean playing(int rawId) {
        // The first player with this resource decides.
        for (MediaPlayer player : players) {
            ShadowMediaPlayer shadow = Shadow.extract(player);
            if (shadow.getSourceResId() == rawId) {
                return shadow.getState() == ShadowMediaPlayer.State.STARTED;
            }
        }
        throw new AssertionError("no player for " + rawId);
    }

    /** Lets the plugin thread finish what it was given, then the main thread. */
    void settle() {
        // Three rounds, since each thread can hand new work to the other: the plugin thread posts
        // to the main thread and back.
        for (int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(1);
            // Queued behind the plugin thread's earlier tasks, so once it runs those are done.
            bridge.execute(done::countDown);
            try {
                // After 10 seconds without the count-down, the plugin thread is treated as stuck.
                if (!done.await(10, TimeUnit.SECONDS)) {
                    throw new AssertionError("plugin thread stuck");
                }
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The user answers the permission dialog the plugin asked for. */
    void answerCameraPermission(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(main.get()).getLastRequestedPermission();
        if (request == null) {
            throw new AssertionError("the plugin asked for no permission");
        }
        Application app = RuntimeEnvironment.getApplication();
        // One result per requested permission, all granted or all denied.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            // A grant is also recorded with the app, so later permission checks agree with the
            // answer.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        // The answer goes straight to MainActivity, as the OS would deliver it.
        main.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }
}
