/*
 * Runs a camera barcode scanner screen: CameraX preview and image-analysis use cases are bound to
 * this activity's lifecycle once `CameraXViewModel` supplies a `ProcessCameraProvider`, and each
 * analysis frame goes to a static `ScannerProcessor`. The intent's `mode` extra picks the plain
 * scan flow or the "itemsChecker" flow, in which a JSON list of items is ticked off as codes
 * match. Scans or manual entries end the screen by posting a `CloseScannerEvent` on EventBus;
 * `onCloseScannerEvent` turns it into the activity result and finishes. A manual-code popup pauses
 * scanning through static flags on `ScannerProcessor`, and both flows share that class's static
 * lists and views.
 */
package com.bratanex.plugins.scanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.ViewPumpAppCompatDelegate;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bratanex.plugins.scanner.Adapter.ItemCheckAdapter;
import com.bratanex.plugins.scanner.Model.ItemCheckerSecondModel;

import dev.b3nedikt.restring.Restring;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ScannerActivity extends AppCompatActivity {
    private static final String LOG_TAG = "ScannerActivity";
    /**
     * Set to the newest instance in each `onCreate`. `matchManualCode` uses it for the toast, the
     * layout manager and the adapter.
     */
    public static Context context;
    /**
     * Fixed to the back camera, so the front-camera flip test in the analyzer is false unless this
     * value changes.
     */
    private int lensFacing = CameraSelector.LENS_FACING_BACK;
    private CameraSelector cameraSelector;
    /**
     * Read from the intent extras. "itemsChecker" enables item matching, "back" closes at once,
     * and any other value runs a plain scan.
     */
    private String mode = "";
    /**
     * Updated on every text change in the manual popup and read when confirm is tapped.
     */
    String strManualCode = "";
    private ProcessCameraProvider cameraProvider;
    private Preview previewUseCase;
    private ImageAnalysis analysisUseCase;
    /**
     * Static so `OnStopSession` can reach it. Each analysis bind stops it and replaces it.
     */
    public static ScannerProcessor processor;
    /**
     * Set true on each analysis bind and cleared after the first frame gives the overlay its
     * source size, so the overlay is sized once per bind.
     */
    private boolean needUpdateGraphicOverlayImageSourceInfo;

    private PreviewView previewView;
    private GraphicOverlay graphicOverlay;
    /**
     * Reset to null in each `onCreate`, filled only in "itemsChecker" mode, then passed to the
     * `ScannerProcessor` constructor.
     */
    public static JSONArray itemsAsArray = null;
    /**
     * Passed to `ScannerProcessor` as it stands; it is not assigned in this class.
     */
    public static JSONObject itemsAsObjet = null;
    private AppCompatDelegate appCompatDelegate = null;
    private final Utilities utilities = new Utilities();

    @Override
    public AppCompatDelegate getDelegate() {
        if (appCompatDelegate == null) {
            appCompatDelegate = new ViewPumpAppCompatDelegate(super.getDelegate(), this, Restring::wrapContext);
        }
        return appCompatDelegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreate");
        context = this;
        // Cleared so items from an earlier session never reach a new processor in plain-scan mode.
        itemsAsArray = null;

        // The activity expects to be started with extras carrying at least "mode".
        final Bundle params = getIntent().getExtras();
        mode = params.getString("mode");
        Log.d(LOG_TAG, "ScannerActivity params - mode: " + mode);
        Log.e("itemsAsArray","itemsAsArray itemsChecker.....  Mo "+mode);

        if(Objects.equals(mode, "itemsChecker")){
            String items = params.getString("items");
            Log.d(LOG_TAG, "ScannerActivity params - items: " + items);
            try {
                // On malformed JSON the stack trace is printed and `itemsAsArray` stays null.
                itemsAsArray = new JSONArray(items);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("itemsAsArray","itemsAsArray itemsChecker....."+itemsAsArray+"  Mo "+mode);
        }

        // `finish()` only schedules the close and does not return from `onCreate`, so the layout
        // and camera setup below still run for this instance.
        if(Objects.equals(mode, "back")){
            setResult(Activity.RESULT_CANCELED);
            ScannerProcessor.onlyOneTimeScan = true;
            finish();
        }

        cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
        // `requireNonNull` throws if the theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();

        setContentView(R.layout.scanner_activity);

        previewView = findViewById(R.id.preview_view);
        if (previewView == null) {
            Log.d(LOG_TAG, "previewView is null");
        }
        graphicOverlay = findViewById(R.id.graphic_overlay);
        if (graphicOverlay == null) {
            Log.d(LOG_TAG, "graphicOverlay is null");
        }

        Scanner.get().initScannerResults();

        // `AndroidViewModelFactory` gives `CameraXViewModel` the Application. The view model is
        // scoped to this activity and outlives configuration changes.
        ViewModelProvider viewModelProvider = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()));


        // Each time the LiveData delivers a provider, every use case is rebound against it.
        viewModelProvider.get(CameraXViewModel.class).getProcessCameraProvider().observe(this, provider -> {
            cameraProvider = provider;
            bindAllCameraUseCases();
        });

LinearLayoutCompat back_button = findViewById(R.id.back_button);
// In "itemsChecker" mode each status entry is unchecked and given its index as position before the
// items are posted; `onCloseScannerEvent` then finishes. In other modes the list is cleared and
// the activity cancels directly.
back_button.setOnClickListener(view -> {
   if(Objects.equals(mode, "itemsChecker")){
       for (int i = 0; i < ScannerProcessor.itemCheckerModelList.size(); i++) {
           ScannerProcessor.checkStarusModelList.get(i).setCheck(false);
           ScannerProcessor.checkStarusModelList.get(i).setPos(i);
       }


    JSONObject msg = new JSONObject();
    try {
        msg.put("items",ScannerProcessor.itemsAsArrays);
    } catch (JSONException e) {
        e.printStackTrace();
    }
       // This path reports success with the items as data.
       EventBus.getDefault().post(new CloseScannerEvent(Activity.RESULT_OK, msg.toString()));

   }else{
       for (int pos = 0; pos < ScannerProcessor.checkStarusModelList.size(); pos++) {
           ScannerProcessor.checkStarusModelList.get(pos).setCheck(false);
           ScannerProcessor.checkStarusModelList.get(pos).setPos(pos);
       }
       // A new empty list replaces the old one, so the next session starts with no status entries.
       ScannerProcessor.checkStarusModelList = new ArrayList<>();
       setResult(Activity.RESULT_CANCELED);
       ScannerProcessor.onlyOneTimeScan = true;
       finish();
   }
});


        /* On API 35 and later, move the header a little down */
        LinearLayout header_layout = findViewById(R.id.header);
        ViewGroup.LayoutParams layoutParams = header_layout.getLayoutParams();
        // The 90 is in pixels, because `setPadding` and `LayoutParams.height` take pixels. The
        // height grows by the same amount as the top padding, so a 56 px header becomes 146 px and
        // still has 56 px below the padding.
        if(Build.VERSION.SDK_INT >= 35) {
            layoutParams.height += 90;
            header_layout.setPadding(0, 90, 0, 0);
        }

        header_layout.setLayoutParams(layoutParams);

        LinearLayoutCompat manual_input_button = findViewById(R.id.manual_input_button);
        manual_input_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scanning stays paused while the popup is open. The popup's close and confirm
                // handlers set `onlyOneTimeScan` back to true and may resume scanning.
                ScannerProcessor.onlyOneTimeScan = false;
                ScannerProcessor.suspendScan = true;
                manualcodePopup();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in `onStart` and unregistered in `onStop`, so a `CloseScannerEvent` reaches
        // this activity only while it is started.
        EventBus.getDefault().register(this);;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Left empty, so the system back action does nothing. The screen is left through `back_button`
     * or a `CloseScannerEvent`.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("test_sam", "     onResume().....");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (processor != null) {
            Log.e("test_sam", "     onPause().....");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static field still holds the stopped processor after the activity is gone.
        if (processor != null) {
            processor.stop();
            Log.e("test_sam", "     onDestroy().....");
        }
    }

    private void bindAllCameraUseCases() {
        if (cameraProvider != null) {
            // Unbind all use cases before re-binding any of them.
            cameraProvider.unbindAll();
            bindPreviewUseCase();
            bindAnalysisUseCase();
        }
    }

    private void bindPreviewUseCase() {
        if (cameraProvider == null) {
            return;
        }
        if (previewUseCase != null) {
            cameraProvider.unbind(previewUseCase);
        }

        // A fresh `Preview` is built on each bind. The surface provider is set before
        // `bindToLifecycle` so that frames have a view to render into.
        previewUseCase = new Preview.Builder().build();
        previewUseCase.setSurfaceProvider(previewView.getSurfaceProvider());
        cameraProvider.bindToLifecycle(this, cameraSelector, previewUseCase);
    }

    /**
     * Relies on `processor` having been created by `bindAnalysisUseCase`.
     */
    public static void OnStopSession() {
        Log.e("test_sam", "calling method successfully.....");
        processor.stop();
    }

    /**
     * Only logs; it creates or starts nothing.
     */
    public static void onStartSession(){
        try {
            Log.e("test_sam", "calling method on start under try block successfully.....");
        } catch (Exception e) {
            Log.e("Scanners", "Can not create image processor", e);
            return;
        }
    }

    private void bindAnalysisUseCase() {
        if (cameraProvider == null) {
            return;
        }
        if (analysisUseCase != null) {
            cameraProvider.unbind(analysisUseCase);
        }
        // The old processor is stopped before it is replaced, so only one processor handles
        // frames.
        if (processor != null) {
            processor.stop();
            Log.e("test_sam", "     processor.....");
        }
        try {
            // If construction throws, the method returns before the analyzer is set, so only the
            // preview stays bound.
            processor = new ScannerProcessor(this,itemsAsArray,itemsAsObjet);
        } catch (Exception e) {
            Log.e("Scanners", "Can not create image processor", e);
            return;
        }

        analysisUseCase = new ImageAnalysis.Builder().build();

        needUpdateGraphicOverlayImageSourceInfo = true;
        // The analyzer runs on the main executor, so the overlay and any views the processor
        // touches are updated on the UI thread.
        analysisUseCase.setAnalyzer(
                ContextCompat.getMainExecutor(this),
                imageProxy -> {
                    if (needUpdateGraphicOverlayImageSourceInfo) {
                        boolean isImageFlipped = lensFacing == CameraSelector.LENS_FACING_FRONT;
                        int rotationDegrees = imageProxy.getImageInfo().getRotationDegrees();
                        // The overlay gets dimensions matching the displayed orientation. A
                        // 640x480 buffer with rotation 90 is passed as 480x640.
                        if (rotationDegrees == 0 || rotationDegrees == 180) {
                            graphicOverlay.setImageSourceInfo(
                                    imageProxy.getWidth(), imageProxy.getHeight(), isImageFlipped);
                        } else {
                            graphicOverlay.setImageSourceInfo(
                                    imageProxy.getHeight(), imageProxy.getWidth(), isImageFlipped);
                        }
                        needUpdateGraphicOverlayImageSourceInfo = false;
                    }
                    try {
                        // An exception is logged for that frame only, and analysis continues with
                        // the next frame.
                        processor.processImageProxy(imageProxy, graphicOverlay);
                    } catch (Exception e) {
                        Log.e("LOG_TAG", "Failed to process image. Error: " + e.getLocalizedMessage());
                    }
                });

        cameraProvider.bindToLifecycle(/* lifecycleOwner= */ this, cameraSelector, analysisUseCase);
    }

    @Subscribe
    public void onCloseScannerEvent(final CloseScannerEvent event) {
        Log.d(LOG_TAG, "CloseScannerEvent: " + event.result);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("mode", mode);
        bundle.putString("data", event.data);
        intent.putExtras(bundle);
        setResult(event.result, intent);
        finish();
    }

    private void manualcodePopup(){
        final LayoutInflater inflater = getLayoutInflater();
        @SuppressLint({"InflateParams", "LocalSuppress"}) View popupView = inflater.inflate(R.layout.manualcode_layout, null);
        ImageView  close = popupView.findViewById(R.id.close_app_img);
        final RelativeLayout  confirm = popupView.findViewById(R.id.confirm);
        // Stays disabled until the text watcher sees non-empty input.
        confirm.setEnabled(false);
        final EditText edit_manual_code = popupView.findViewById(R.id.edit_manual_code);


        edit_manual_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    // Hides the soft keyboard as soon as the field loses focus.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
         edit_manual_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.e("checkManualCode", "   addTextChangedListener");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                strManualCode = edit_manual_code.getText().toString();

                if(!strManualCode.isEmpty()){
                    confirm.setEnabled(true);
                } else {
                    confirm.setEnabled(false);
                }

                Log.e("checkManualCode", "   onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("checkManualCode", "  afterTextChanged");
            }
        });

        int width = 0;
        int height = 0;
        try {
            WindowManager w = (WindowManager) popupView.getContext().getSystemService(Context.WINDOW_SERVICE);
             width = w.getDefaultDisplay().getWidth();
             // The popup height is the display height divided by 1.14 and truncated, so a 2280 px
             // display gives 2000. If anything throws, `height` stays 0.
             height = (int) (w.getDefaultDisplay().getHeight() / 1.14);


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Passing true as the focusable flag lets the `EditText` inside the popup receive keyboard
        // input.
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,  height , true);
        popupWindow.setAnimationStyle(R.style.popup_window_animation);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 40, 0);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Scanning resumes only if the processor is not showing its trip popup, so closing
                // this popup does not unpause scanning under that popup.
                ScannerProcessor.onlyOneTimeScan= true;
                Log.e("AAAAAAAAAA", ScannerProcessor.tripPopupPresented.toString() );
                if(!ScannerProcessor.tripPopupPresented)
                ScannerProcessor.suspendScan = false;
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                popupWindow.dismiss();
                // In checker mode the code is matched against the item list. Otherwise it is
                // handed to `notifyScanSuccess` in place of a camera result.
                if(Objects.equals(mode, "itemsChecker")){
                    matchManualCode(strManualCode);
                }else{
                    utilities.notifyScanSuccess(strManualCode);
                }
                ScannerProcessor.onlyOneTimeScan= true;
                Log.e("AAAAAAAAAA", ScannerProcessor.tripPopupPresented.toString() );

                if(!ScannerProcessor.tripPopupPresented)
                ScannerProcessor.suspendScan = false;
            }
        });
    }

    /**
     * Walks `itemsAsArrays` and stops at the first item whose code list holds `code` exactly. That
     * item's status entry at the same index is checked, and the item gets "checked": true. It then
     * counts the checked entries to refresh the counter and list, and closes once every entry is
     * checked. The status list must run parallel to `itemsAsArrays`.
     */
    public void matchManualCode(String code){
        try {

            if (ScannerProcessor.itemsAsArrays != null && ScannerProcessor.itemsAsArrays.length() > 0) {
                Boolean matchCodeSuccessfull = false;
                String matchedCode = "";
                for (int i = 0; i < ScannerProcessor.itemsAsArrays.length(); i++) {
                    JSONObject item = ScannerProcessor.itemsAsArrays.getJSONObject(i);
                    // A missing "info", "code" or "context" raises `JSONException`, which ends the
                    // whole method in the catch below.
                    JSONObject info = item.getJSONObject("info");
                    String codeStr = item.getString("code");
                    // An item may list several codes separated by "|"
                    List<String> codeArray = Arrays.asList(codeStr.split("\\|"));
                    if (codeArray.contains(code)) {
                        matchCodeSuccessfull = true;
                        ScannerProcessor.checkStarusModelList.get(i).setCheck(true);
                        String context = info.getString("context");
                        // The value is discarded; this call only throws when "docNum" is missing.
                        info.getString("docNum");
                        matchedCode = codeStr;

                        Log.e("ScannerResult", "cc  " + context + "  " + codeStr );
                        item.put("checked",matchCodeSuccessfull);
                        break;
                    }
                }
                if(matchCodeSuccessfull){
                    int checkedCount = 0;
                    // Counts every checked entry, including entries checked earlier. For each one
                    // it appends a model carrying the code just matched and rebuilds the adapter.
                    // With 2 of 3 checked the counter shows "2" and nothing closes.
                    for (int i = 0; i<ScannerProcessor.checkStarusModelList.size(); i++){
                        Log.e("ScannerResult","Size Status  "+checkedCount+ "  "+i+"  "+ScannerProcessor.checkStarusModelList.get(i).getCheck());
                        if(ScannerProcessor.checkStarusModelList.get(i).getCheck()){
                            ItemCheckerSecondModel itemCheckerSecondModel = new ItemCheckerSecondModel();
                            itemCheckerSecondModel.setCode(matchedCode);
                            ScannerProcessor.itemCheckerModelListSecondNew.add(itemCheckerSecondModel);
                            checkedCount = checkedCount+1;
                            Log.e("ScannerResult", "eventCodeSSS  "+ScannerProcessor.itemCheckerModelList.size()+"  "+ScannerProcessor.itemCheckerModelListSecondNew.size());

                            ScannerProcessor.incrementDataCheck.setText(""+checkedCount);

                            // `context` here is the static activity field, because the local
                            // String `context` exists only inside the match block above.
                            ScannerProcessor.CheckItem_Recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                            ScannerProcessor.itemCheckAdapter = new ItemCheckAdapter(ScannerProcessor.itemCheckerModelList, context, ScannerProcessor.itemCheckerModelListSecondNew, false);
                            ScannerProcessor.CheckItem_Recycler.setAdapter(ScannerProcessor.itemCheckAdapter);
                        }
                    }
                    Log.e("ScannerResult", "eventCodeSSS  "+ScannerProcessor.itemCheckerModelListSecondNew.size());
                    // every item checked: close the checker with the items, as a scan does
                    if (checkedCount == ScannerProcessor.checkStarusModelList.size()) {
                        JSONObject itemsObject = new JSONObject();
                        itemsObject.put("items", ScannerProcessor.itemsAsArrays);
                        // The status list is emptied before posting, so a later session starts
                        // with no leftover checks.
                        ScannerProcessor.checkStarusModelList = new ArrayList<>();
                        EventBus.getDefault().post(new CloseScannerEvent(Activity.RESULT_OK, itemsObject.toString()));
                    }
                }else{
                    // No item matched, so only a toast is shown and no status changes.
                    Toast.makeText(context, "Enter code is not valid......",Toast.LENGTH_SHORT).show();
                }
                // When `itemsAsArrays` is null or empty, the method does nothing at all, not even
                // the toast.
                Log.e("itemsAsArrays","eventExp  "+ScannerProcessor.itemsAsArrays.length());
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("scannerEvent", "eventExp  "+e.toString());
        }
    }
}
