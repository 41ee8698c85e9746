/*
 * Bridges a Capacitor web app to a native camera scanner. Plugin methods start ScannerActivity
 * either in a plain "scanner" mode or in an "itemsChecker" mode that carries an item list, and the
 * activity callbacks turn the returned "data" JSON into the call's result. Scanned codes arrive
 * asynchronously as EventBus events. Each one is forwarded to web listeners as "onScannerResults"
 * and matched against the shared item list in ScannerProcessor's static fields, which ticks items,
 * refreshes the on-screen list and plays a success or error sound. When every item is ticked, a
 * CloseScannerEvent carries the items back. load must run first, and handleOnDestroy unregisters.
 */
package com.bratanex.plugins.scanner;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratanex.plugins.scanner.Adapter.ItemCheckAdapter;
import com.bratanex.plugins.scanner.Model.ItemCheckerSecondModel;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

import dev.b3nedikt.restring.Restring;
import dev.b3nedikt.reword.RewordInterceptor;
import dev.b3nedikt.viewpump.ViewPump;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@CapacitorPlugin(
    name = "Scanner",
    permissions = {
        @Permission(strings = { Manifest.permission.CAMERA }, alias = "camera"),
    }
)
public class ScannerPlugin extends Plugin {
    private static final String LOG_TAG = "ScannerPlugin";
    // Only echo uses this helper.
    private Scanner implementation = new Scanner();


    // Both players are created in load from raw resources, so every method that plays a sound
    // relies on load having already run.
    private MediaPlayer scanSuccessSound;
    private MediaPlayer scanErrorSound;

    // Records which opener asked for camera permission, so cameraPermissionCallback can reopen the
    // same mode. Any value other than "scanner", including the initial empty string, routes to
    // openItemsChecker.
    private String scannerMode = "";


    @Override
    public void load() {
        // Registering lets the @Subscribe methods below receive ScanEvent and InitOutcomeEvent
        // posts; handleOnDestroy undoes it.
        EventBus.getDefault().register(this);
        scanSuccessSound = MediaPlayer.create(getContext(), R.raw.beep);
        scanErrorSound = MediaPlayer.create(getContext(), R.raw.beep_err);
    }

    @PluginMethod
    public void echo(PluginCall call) {
        String value = call.getString("value");

        JSObject ret = new JSObject();
        ret.put("value", implementation.echo(value));
        call.resolve(ret);
    }

    @PluginMethod
    public void openScanner(PluginCall call) {
        Log.d(LOG_TAG, "*** openScanner ***");
        // Clears any pause left by showConfirmAssignBordereau, so a newly opened scanner accepts
        // codes again.
        ScannerProcessor.suspendScan = false;

        // labels goes straight to refreshLocale, which iterates its keys, so this call must supply
        // a labels object.
        refreshLocale(call.getObject("labels"));

        // Set before the permission check so that, if a prompt is shown, the callback knows to
        // come back to this method.
        scannerMode = "scanner";

        if (getPermissionState("camera") != PermissionState.GRANTED) {
            // The same call is kept and handed to cameraPermissionCallback once the user answers;
            // nothing is resolved yet.
            requestPermissionForAlias("camera", call, "cameraPermissionCallback");
        } else {
            try {
                Intent scannerActivityIntent = new Intent(getActivity(), ScannerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("mode", "scanner");
                scannerActivityIntent.putExtras(bundle);

                // The call stays open until ScannerActivity finishes, and scannerActivityResult,
                // named here, then resolves it.
                startActivityForResult(call, scannerActivityIntent, "scannerActivityResult");
            } catch (Exception e) {
                e.printStackTrace();
                String msg = e.getMessage();
                Log.e(LOG_TAG, "openScanner: error - " + msg);
                call.reject(msg);
            }
        }
    }

    @PermissionCallback
    private void cameraPermissionCallback(PluginCall call) {
        // Re-reads the state instead of trusting the prompt. On grant, the original opener runs
        // again with the same call, passes its own permission check and launches the activity.
        if (getPermissionState("camera") == PermissionState.GRANTED) {
            if (Objects.equals(scannerMode, "scanner")) {
                openScanner(call);
            } else {
                openItemsChecker(call);
            }
        } else {
            call.reject("Permission is required to take a picture");
        }
    }

    @ActivityCallback
    private void scannerActivityResult(PluginCall call, ActivityResult result) {
        // A null call means there is no saved call to answer, so the result is dropped.
        if (call == null) {
            return;
        }

        try {
            int resultCode = result.getResultCode();
            Intent callingIntent = result.getData();

            JSObject ret = new JSObject();
            // success mirrors RESULT_OK. On cancel, the result carries only success false, with no
            // codes or plates.
            ret.put("success", resultCode == Activity.RESULT_OK);

            JSONObject dataObject = null;
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the returned intent's extras must hold the "data" string; a missing
                // intent or missing extras throws here, and the outer catch rejects the call.
                Bundle extras = callingIntent.getExtras();
                String callingMode = extras.getString("mode");
                String data = extras.getString("data");

                // Malformed JSON is only printed: dataObject stays null and the call resolves with
                // success true but no codes or plates.
                try {
                    dataObject = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (dataObject != null) {
                    // Once parsing succeeds, both keys are required, because getJSONArray and
                    // getJSONObject throw if either is missing, which rejects the whole call.
                    ret.put("codes", dataObject.getJSONArray("codes"));
                    ret.put("plates", dataObject.getJSONObject("plates"));
                }
            }

            call.resolve(ret);
        } catch (Exception e) {
            e.printStackTrace();
            String msg = e.getMessage();
            Log.e(LOG_TAG, "scannerActivityResult: error - " + msg);
            call.reject(msg);
        }
    }

    // Handles each ScanEvent, such as those posted by Utilities.notifyScanSuccess. It first widens
    // the code to a full item code, reports it to the web side and then, when an item list is
    // loaded, ticks the matching item and updates the checker views. With plain @Subscribe,
    // EventBus runs this on whichever thread posted the event.
    @Subscribe
    public void onScanEvent(ScanEvent scanEvent) {
        Log.d(LOG_TAG, "ScanEvent: " + scanEvent.code);
        String tempCode = scanEvent.code;
        JSONArray codes = new JSONArray();
        JSObject ret = new JSObject();
        try {
            // An item code may join several alternatives with "|". If the scanned code equals any
            // of them, tempCode becomes the whole joined string: for example, scanning 222 against
            // item code "111|222" yields "111|222". With several matches the last item wins,
            // because the loop never breaks.
            if(ScannerProcessor.itemsAsArrays != null && ScannerProcessor.itemsAsArrays.length() > 0) {
                for (int i = 0; i < ScannerProcessor.itemsAsArrays.length(); i++) {
                    JSONObject itemObjects = ScannerProcessor.itemsAsArrays.getJSONObject(i);
                    String thisCode = itemObjects.getString("code");
                    List<String> allUpcCodes = Arrays.asList(thisCode.split("\\|"));
                    if(allUpcCodes.contains(tempCode)){
                        tempCode = thisCode;
                    }
                }
            }
        }
        catch (Exception e){}
        // Any exception while widening the code is swallowed, and tempCode keeps whatever value it
        // had reached; the code is reported either way.
        codes.put(tempCode);
        ret.put("codes", codes);

        // Web listeners hear every scan, matched or not, before any item checking below.
        notifyListeners("onScannerResults", ret);
        Log.e("ScannerResult", "Can not create image processor" + codes + "  cc  " + tempCode);


        //////////////////////////////// BARCODE SECOND IMPLEMENTATION //////////////////////////////////////////////
        try {
            if(ScannerProcessor.itemsAsArrays != null && ScannerProcessor.itemsAsArrays.length() > 0) {


                Boolean IsAvailable = false;
                Boolean Status = false;

                // Only the first item whose full code equals tempCode is marked. Its "checked"
                // flag is written into the shared JSON, which is what goes back once all items are
                // done.
                for (int j = 0; j < ScannerProcessor.itemsAsArrays.length(); j++) {
                    JSONObject itemObject = ScannerProcessor.itemsAsArrays.getJSONObject(j);
                    String itemCode = itemObject.getString("code");
                    if (itemCode.equals(tempCode)) {
                        IsAvailable = true;
                        itemObject.put("checked", IsAvailable);
                        break;
                    }

                }

                if (IsAvailable) {
                    scanSuccessSound.start();
                    // Finds the same item's index again so the status entry at that index gets its
                    // check flag. This relies on checkStarusModelList being in the same order as
                    // itemsAsArrays.
                    for (int k = 0; k < ScannerProcessor.itemsAsArrays.length(); k++) {
                        JSONObject itemObject = ScannerProcessor.itemsAsArrays.getJSONObject(k);
                        // Every item up to the match must have an "info" object, or getJSONObject
                        // throws and the catch below ends handling for this scan.
                        JSONObject obInfo = itemObject.getJSONObject("info");
                        String itemCode = itemObject.getString("code");
                        if (itemCode.equals(tempCode)) {
                            Status = true;
                            Log.e("ScannerResult", "Size Status  " + k + "  " + "");
                            ScannerProcessor.checkStarusModelList.get(k).setCheck(true);
                            break;
                        }
                    }

                    int checkedCount = 0;

                    // Every checked entry adds a row and rebuilds the adapter, so the list grows
                    // by the number of checked items on each scan, not by one. checkedCount ends as
                    // the count of checked items.
                    for (int i = 0; i < ScannerProcessor.checkStarusModelList.size(); i++) {
                        Log.e("ScannerResult", "Size Status  " + checkedCount + "  " + i + "  " + ScannerProcessor.checkStarusModelList.get(i).getCheck());
                        if (ScannerProcessor.checkStarusModelList.get(i).getCheck()) {
                            ItemCheckerSecondModel itemCheckerModel = new ItemCheckerSecondModel();
                            itemCheckerModel.setCode(tempCode);
                            ScannerProcessor.itemCheckerModelListSecondNew.add(itemCheckerModel);
                            checkedCount = checkedCount + 1;
                            ScannerProcessor.incrementDataCheck.setText("" + checkedCount);
                            ScannerProcessor.CheckItem_Recycler.setLayoutManager(new LinearLayoutManager(ScannerProcessor.context, RecyclerView.VERTICAL, false));
                            ScannerProcessor.itemCheckAdapter = new ItemCheckAdapter(ScannerProcessor.itemCheckerModelList, ScannerProcessor.context, ScannerProcessor.itemCheckerModelListSecondNew, false);
                            ScannerProcessor.CheckItem_Recycler.setAdapter(ScannerProcessor.itemCheckAdapter);
                            // Scrolls to the last row given by ScannerProcessor.size, clamped to
                            // 0: a size of 5 scrolls to 4, and a size of 1 or 0 scrolls to 0.
                            ScannerProcessor.CheckItem_Recycler.smoothScrollToPosition(ScannerProcessor.size - 1 > 0 ? ScannerProcessor.size - 1 : 0);

                        }
                    }


                    // every item checked: reset the states and close the scanner with the items
                    if (checkedCount == ScannerProcessor.checkStarusModelList.size()) {

                        // Clears the check flags and renumbers positions before the list is
                        // dropped. The loop bound comes from itemCheckerModelList, so it relies on
                        // that list being no longer than checkStarusModelList.
                        for (int comp = 0; comp < ScannerProcessor.itemCheckerModelList.size(); comp++) {
                            ScannerProcessor.checkStarusModelList.get(comp).setCheck(false);
                            ScannerProcessor.checkStarusModelList.get(comp).setPos(comp);
                        }

                        JSONObject itemsObject = new JSONObject();
                        try {
                            itemsObject.put("items", ScannerProcessor.itemsAsArrays);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The status list is replaced, and then CloseScannerEvent carries
                        // {"items": [...]} with each item's checked flag, the same "items" shape
                        // that itemsCheckerActivityResult reads.
                        ScannerProcessor.checkStarusModelList = new ArrayList<>();
                        EventBus.getDefault().post(new CloseScannerEvent(Activity.RESULT_OK, itemsObject.toString()));
                    }


                } else {
                    // No item equals tempCode, so only the error sound plays and nothing is
                    // ticked.
                    scanErrorSound.start();
                }


                Log.e("itemsAsArrays", "eventExp  " + ScannerProcessor.itemsAsArrays.length());
            }

        } catch (JSONException e) {
            // A JSON error from a missing key stops the remaining steps for this scan; the
            // plain-code notification above has already gone out.
            e.printStackTrace();
            Log.e("scannerEvent", "eventExp  " + e.toString());

        }
        catch (Exception e) {
            // Any other exception also ends handling for this scan with only a log.
            Log.e("scannerEvent", "eventExp  " + e.toString());
        }
        Log.e("ScannerResult", "Can not create image processor" + codes);
        Log.e("ScannerResult", "event" + ret);
    }

    //////////////////////////////// BARCODE SECOND IMPLEMENTATION END //////////////////////////////////////////////


    @ActivityCallback
    private void itemsCheckerActivityResult(PluginCall call, ActivityResult result) {
        // Follows the same flow as scannerActivityResult but expects "items" in the returned data;
        // a null call ends here with nothing resolved.
        if (call == null) {
            return;
        }

        try {
            int resultCode = result.getResultCode();
            Intent callingIntent = result.getData();

            JSObject ret = new JSObject();
            ret.put("success", resultCode == Activity.RESULT_OK);

            JSONObject dataObject = null;
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = callingIntent.getExtras();
                String callingMode = extras.getString("mode");
                String data = extras.getString("data");

                try {
                    dataObject = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (dataObject != null) {
                    // getJSONArray throws if "items" is absent, which rejects the call, whereas
                    // malformed JSON above only leaves success true without items.
                    ret.put("items", dataObject.getJSONArray("items"));
                }
            }

            call.resolve(ret);
        } catch (Exception e) {
            e.printStackTrace();
            String msg = e.getMessage();
            Log.e(LOG_TAG, "itemsCheckerActivityResult: error - " + msg);
            call.reject(msg);
        }
    }

    @Subscribe
    public void onInitOutcomeEvent(InitOutcomeEvent initOutcomeEvent) {
        // Tells the web side the scanner finished initializing; the payload is always just success
        // true.
        Log.d(LOG_TAG, "InitOutcomeEvent");
        JSObject ret = new JSObject();
        ret.put("success", true);
        notifyListeners("onInitOutcome", ret);
    }


    @Override
    protected void handleOnDestroy() {
        // Pairs with the register call in load, so the bus stops delivering events to this plugin.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void handleOnStart() {
    }

    @Override
    public void handleOnStop() {
    }

    @PluginMethod
    public void closeScanner(PluginCall call) {
        // A missing or false success closes with RESULT_CANCELED; only an explicit true gives
        // RESULT_OK. An empty data string is sent either way, and the call resolves right after
        // posting, without waiting for the scanner to close.
        Boolean success = call.getBoolean("success");
        int res = Boolean.TRUE.equals(success) ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        EventBus.getDefault().post(new CloseScannerEvent(res,""));
        call.resolve();
        Log.e("CloseScanner", "close......." + success);
    }

    @PluginMethod
    public void showScannerItems(PluginCall call) {
        // scannerItems must be present. A non-empty array plays the success sound and goes to
        // ScannerProcessor.MainBarCode, while an empty one plays the error sound. The call always
        // resolves, even if MainBarCode throws.
        JSArray scannerItems = call.getArray("scannerItems");

        if (scannerItems.length() > 0) {
            scanSuccessSound.start();
            Log.e("ScannerResult", "showScannerItems First: " + scannerItems.toString());
            try {
                ScannerProcessor.MainBarCode(scannerItems);
            } catch (Exception e) {
                Log.e("ScannerResult", "showScannerItems First: " + e.toString());
            }
        } else {
            scanErrorSound.start();
        }

        call.resolve();
    }

    @PluginMethod
    public void openItemsChecker(PluginCall call) {
        // Clears any scan pause, as openScanner does.
        ScannerProcessor.suspendScan = false;

        refreshLocale(call.getObject("labels"));

        // Recorded so that a permission prompt returns here through cameraPermissionCallback.
        scannerMode = "itemsChecker";

        if (getPermissionState("camera") != PermissionState.GRANTED) {
            requestPermissionForAlias("camera", call, "cameraPermissionCallback");
        } else {
            try {
                // items must be present, since a null array throws inside the try and rejects the
                // call. It travels to the activity as a JSON string under "items".
                JSArray items = call.getArray("items");
                Log.d(LOG_TAG, "openItemsChecker: " + items.toString());

                Intent scannerActivityIntent = new Intent(getActivity(), ScannerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("mode", "itemsChecker");
                bundle.putString("items", items.toString());
                scannerActivityIntent.putExtras(bundle);

                startActivityForResult(call, scannerActivityIntent, "itemsCheckerActivityResult");
            } catch (Exception e) {
                e.printStackTrace();
                String msg = e.getMessage();
                Log.e(LOG_TAG, "openItemsChecker: error - " + msg);
                call.reject(msg);
            }
        }
    }


    @PluginMethod
    public void showConfirmAssignBordereau(PluginCall call) {
        // Shows a confirmation dialog and pauses scanning until the user answers. Confirm resumes
        // scanning and forwards scanResult as "onAssignBordereau" without dismissing the dialog,
        // while cancel resumes scanning and dismisses it. This method does not resolve the call.
        Log.d(LOG_TAG, "showConfirmAssignBordereau CALLED");

        JSObject scanResult = call.getObject("scanResult");


        JSObject labels = call.getObject("labels");
        // Unlike in the openers, labels is optional here.
        if(labels != null) {
            refreshLocale(labels);
        }


        // The dialog is built on ScannerProcessor.context rather than the plugin's activity, so
        // that context must already be set.
        final Dialog deleteDialog = new Dialog(ScannerProcessor.context);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(R.layout.confirm_assign_bordereau);

        LinearLayout cancelBtn = deleteDialog.findViewById(R.id.noDialogLogout);
        LinearLayout confirmBtn = deleteDialog.findViewById(R.id.yesDialogLogout);

        deleteDialog.show();
        // Stretches the dialog to full width while keeping its height to its content.
        deleteDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Pauses scanning while the dialog is open; both buttons clear the flag again.
        ScannerProcessor.suspendScan = true;

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScannerProcessor.suspendScan = false;
                notifyListeners("onAssignBordereau", scanResult);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScannerProcessor.suspendScan = false;
                deleteDialog.dismiss();
            }
        });
    }


    private void refreshLocale(JSONObject labels) {
        // Copies every label into Restring under its current locale, so views inflated afterwards
        // show the web app's texts. Restring and ViewPump are initialized again on each call.
        Restring.init(getContext());
        ViewPump.init(RewordInterceptor.INSTANCE);

        HashMap<String, String> mapLabels = new HashMap<String, String>();
        Iterator<String> keys = labels.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                // Values must be strings, because the JSONException catch does not cover the cast.
                mapLabels.put(key, (String) labels.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Locale locale = Restring.getLocale();
        Restring.putStrings(locale, mapLabels);
    }
}
