/*
 * Runs ML Kit barcode detection on camera frames and drives a chain of bottom popups in which the
 * user builds, reorders and sends a list of scanned items. Frames enter through processImageProxy,
 * or through processImage and processLatestImage for NV21 buffers, and setUpListener hands each
 * result list to onSuccess, which forwards the decoded strings to the shared ScannerResults. Item
 * JSON returned for those strings comes back through MainBarCode, whose static flags checkBarCode,
 * checkMaxFirst and checkBarCodeReturn choose between opening a list popup, appending to it or
 * offering a selection popup. Almost all popup state (lists, adapters, bound views, flags, plates)
 * is static, so each popup method rebinds it and later steps read whatever the last popup set.
 * Confirming leads to itemNewOrdered, whose send button posts the codes and plates as a
 * CloseScannerEvent on EventBus.
 */
package com.bratanex.plugins.scanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.ImageProxy;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratanex.plugins.scanner.Adapter.ItemCheckAdapter;
import com.bratanex.plugins.scanner.Adapter.ItemListAdapter;
import com.bratanex.plugins.scanner.Adapter.ItemSelectAdapter;
import com.bratanex.plugins.scanner.Adapter.ReorderAdapter;
import com.bratanex.plugins.scanner.Class.RecyclerTouchListener;
import com.bratanex.plugins.scanner.Model.CheckStarusModel;
import com.bratanex.plugins.scanner.Model.ItemCheckerModel;
import com.bratanex.plugins.scanner.Model.ItemCheckerSecondModel;
import com.bratanex.plugins.scanner.Model.ItemListModel;
import com.bratanex.plugins.scanner.Model.ItemSelectModel;
import com.getcapacitor.JSArray;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import com.google.android.odml.image.ByteBufferMlImageBuilder;
import com.google.android.odml.image.MediaMlImageBuilder;
import com.google.android.odml.image.MlImage;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance members handle detection and frame statistics; static members hold the popup flow, so a
 * new instance resets that shared state in its constructor and any popup opened earlier keeps
 * reading the same fields.
 */
public class ScannerProcessor {
   private static final String  LOG_TAG = "ScannerProcessor";
    /**
     * Set by each constructor; it is only checked for null before itemChecker runs.
     */
    public static JSONArray itemsAsArrays;
    JSONObject itemsAsObjet;
    /**
     * Fires every second on the Timer's own thread to publish the frame count; stop() cancels it.
     */
    private final Timer fpsTimer = new Timer();
    /**
     * Count of successful detections since the last reset; setUpListener divides the latency
     * totals by it only after incrementing it, so the divisor is at least 1.
     */
    private int numRuns = 0;
    private long totalFrameMs = 0;
    private long maxFrameMs = 0;
    private long minFrameMs = Long.MAX_VALUE;
    private long totalDetectorMs = 0;
    private long maxDetectorMs = 0;
    private long minDetectorMs = Long.MAX_VALUE;
    /**
     * Success and failure listeners are registered with this executor, which is built on the
     * main-thread executor so that view work in them runs on the UI thread; stop() shuts it down.
     */
    private ScopedExecutor executor;

    /**
     * Set only by stop(); processImageProxy then closes incoming frames at once and
     * processLatestImage starts no new detection.
     */
    private boolean isShutdown;


    /**
     * latestImage and its metadata hold a buffered frame waiting for detection, processingImage
     * and its metadata the frame now being detected; processLatestImage moves the pair across and
     * nulls the waiting pair so a buffer is handed on once.
     */
    private ByteBuffer latestImage;
    private FrameMetadata latestImageMetaData;
    private ByteBuffer processingImage;
    private FrameMetadata processingMetaData;
    private final ActivityManager activityManager;
    private BarcodeScanner barcodeScanner;
    /**
     * Overwritten with each barcode as onSuccess walks the result list, so after a pass it holds
     * the last one.
     */
    Barcode barcode;

    /**
     * Assigned by every constructor; each static popup builder inflates its layout with it, so an
     * instance must be constructed before any of them runs.
     */
    public static Context context;
    /**
     * The current list popup, replaced by itemNewBarCode, itemNewBarCodeReturn and
     * itemNewBarCodeTwo and dismissed by MainBarCode; the selection, ordered, reorder and plate
     * popups use local windows instead.
     */
    public static PopupWindow popupWindow;
    public static RecyclerView recyler_view_list, CheckItem_Recycler, itemSelectedRecyclerview;
    public static ItemListAdapter adapter;
    public static String strTextTarga, strTextRim;
    private String contextNum, docDate, docNum;
    public static RelativeLayout relative_esita;
    public static TextView companyName, companyId, list_count_number, incrementDataCheck, manualTextPara;
    public static RelativeLayout confirm_btn;
    public static LinearLayout trip_header;
    /**
     * isDeletePopupItem is written by the delete handler of itemNewBarCodeTwo and passed on to
     * itemNewOrdered.
     */
    public static Boolean oneTimeScan = true, isDeletePopupItem = true;
    /**
     * Item count shown in list_count_number as "(n)"; every add or delete recomputes it from
     * itemListModelList.
     */
    public static int size = 0;

    /**
     * itemListModelList is the working list of chosen items and is reassigned to new lists in
     * several methods, so code must read the field again after those calls rather than keep an old
     * reference; itemListModelConfirmList is the list the reorder popup and simpleCallback
     * rearrange.
     */
    public static List<ItemListModel> itemListModelConfirmList = new ArrayList<>(), itemListModelList = new ArrayList<>();

    public static List<ItemSelectModel> itemSelectModelList = new ArrayList<>();
    /**
     * Receives the same ItemListModel objects that are added to itemListModelList; itemNewBarCode
     * starts it afresh.
     */
    public static List<ItemListModel> itemListModelDuplicateList = new ArrayList<>();

    /**
     * Scratch objects that are reassigned for every parsed item, so the value left in them is
     * simply the last one built.
     */
    public static ItemListModel itemListModel = new ItemListModel();
    public static ItemSelectModel itemSelectModel = new ItemSelectModel();

    /**
     * While true, setUpListener still runs detection and clears the overlay but skips onSuccess,
     * so nothing reaches scannerResults; confirming a list sets it and going back, emptying the
     * list or stop() clears it.
     */
    public static Boolean suspendScan = false;
    ItemCheckerModel itemCheckerModel = new ItemCheckerModel();
    /**
     * Filled by itemChecker, one entry per parsable element of the array passed to the
     * constructor.
     */
    public static List<ItemCheckerModel> itemCheckerModelList = new ArrayList<>();
    public static ItemCheckAdapter itemCheckAdapter;

    public static ItemSelectAdapter itemSelectAdapter;

    /**
     * Only re-created empty by the constructor.
     */
    public static ArrayList<ItemCheckerSecondModel> itemCheckerModelListSecondNew = new ArrayList<>();

    /**
     * Holds one CheckStarusModel per checker item, created with false and the item's index.
     */
    public static ArrayList<CheckStarusModel> checkStarusModelList = new ArrayList<>();
    /**
     * checkBarCode true means no list popup is open, so the next single result opens one;
     * checkMaxFirst true means no selection popup has been shown since the last reset;
     * checkBarCodeReturn, set by PopDismissTrans, makes the next MainBarCode rebuild the list
     * popup.
     */
    public static Boolean checkBarCode = true,checkMaxFirst = true,checkBarCodeReturn = false;
    /**
     * The context, docDate and docNum last read by PopupItemUpdate.
     */
    public  static String StrContextNum = "",StrdocDate = "",StrdocNum="";
    /**
     * onlyOneTimeScan gates scannerResults.add in onSuccess; tripPopupPresented goes true when a
     * list is confirmed and false when the list empties or the back arrow returns to it.
     */
    public static Boolean onlyOneTimeScan =true,tripPopupPresented=false;
    /**
     * The fps timer copies the first value into framesPerSecond each second and zeroes it;
     * setUpListener increments it per successful frame.
     */
    private int frameProcessedInOneSecondInterval = 0;
    private int framesPerSecond = 0;
    /**
     * Holds the keys "tractor" and "trailer"; the constructor resets both to empty strings,
     * platePanel edits them and both send buttons attach the object under "plates".
     */
    private static JSONObject plates = new JSONObject();
    /**
     * Taken from Scanner.get() at construction; static so the popups' delete handlers can remove
     * the matching entries.
     */
    static ScannerResults scannerResults;

    /**
     * Order matters: the static context and scannerResults are set before itemChecker runs,
     * because itemChecker inflates with the context.
     */
    public ScannerProcessor(Context context, JSONArray itemsAsArray, JSONObject itemsAsObjet) {

        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        executor = new ScopedExecutor(TaskExecutors.MAIN_THREAD);
        // Delay 0 and period 1000 publish the previous second's count right away and then once a
        // second; with 24 frames counted in a second, framesPerSecond becomes 24 and the counter
        // restarts at 0.
        fpsTimer.scheduleAtFixedRate(
                new TimerTask() {
                    @Override
                    public void run() {
                        framesPerSecond = frameProcessedInOneSecondInterval;
                        frameProcessedInOneSecondInterval = 0;
                    }
                },
                /* delay= */ 0,
                /* period= */ 1000);
        ScannerProcessor.context = context;
        ScannerProcessor.itemsAsArrays = itemsAsArray;
        this.itemsAsObjet = itemsAsObjet;
        scannerResults =  Scanner.get().getScannerResults();

        Log.e("itemsAsArray", "itemsAsArray....." + itemsAsArray);


        // itemChecker shows the checker popup at once, so passing a null array skips that popup
        // entirely.
        if (ScannerProcessor.itemsAsArrays != null) {
            itemChecker(itemsAsArray);
        }
        // Resetting the shared lists and flags returns the flow to its start: with checkBarCode
        // and checkMaxFirst true, a first single result in MainBarCode goes to itemNewBarCode and
        // opens a fresh list.
        ScannerProcessor.itemCheckerModelListSecondNew = new ArrayList<>();
        ScannerProcessor.itemListModelList = new ArrayList<>();

        ScannerProcessor.checkBarCode = true;
        ScannerProcessor.checkBarCodeReturn = false;
        ScannerProcessor.checkMaxFirst = true;
        ScannerProcessor.tripPopupPresented = false;
        ScannerProcessor.onlyOneTimeScan = true;
        // JSONObject.put with a non-null key and a String value does not throw; the catch only
        // satisfies the checked exception.
        try {
            plates.put("tractor", "");
            plates.put("trailer", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // getClient() without options gives a scanner for every format ML Kit supports.
        barcodeScanner = BarcodeScanning.getClient();


    }

    /**
     * processImage re-enters this method from its success listener, so buffered frames are
     * detected one after another and a frame waiting in latestImage is picked up when the previous
     * detection succeeds; after a failure nothing re-enters from here.
     */
    private synchronized void processLatestImage(final GraphicOverlay graphicOverlay) {
        processingImage = latestImage;
        processingMetaData = latestImageMetaData;
        latestImage = null;
        latestImageMetaData = null;
        // A missing buffer or metadata, or a stopped processor, ends the chain without starting a
        // detection.
        if (processingImage != null && processingMetaData != null && !isShutdown) {
            processImage(processingImage, processingMetaData, graphicOverlay);
        }
    }

    /**
     * isMlImageEnabled returns false here, so the InputImage branch runs; the buffer must be NV21
     * with the width, height and rotation given in the metadata.
     */
    private void processImage(ByteBuffer data, final FrameMetadata frameMetadata, final GraphicOverlay graphicOverlay) {
        if (isMlImageEnabled(graphicOverlay.getContext())) {
            MlImage image =
                    new ByteBufferMlImageBuilder(
                            data,
                            frameMetadata.getWidth(),
                            frameMetadata.getHeight(),
                            MlImage.IMAGE_FORMAT_NV21)
                            .setRotation(frameMetadata.getRotation())
                            .build();

            requestDetectInImage(
                    image,
                    graphicOverlay,
                    /* originalCameraImage= */ null)
                    .addOnSuccessListener(executor, results -> processLatestImage(graphicOverlay));

            // Begin critical section: do not throw before closing, or the image will leak.
            image.close();

        } else {
            // InputImage.fromByteBuffer reads the buffer as NV21 using the width, height and
            // rotation from the metadata.
            InputImage image =
                    InputImage.fromByteBuffer(
                            data,
                            frameMetadata.getWidth(),
                            frameMetadata.getHeight(),
                            frameMetadata.getRotation(),
                            InputImage.IMAGE_FORMAT_NV21);

            requestDetectInImage(
                    image,
                    graphicOverlay,
                    /* originalCameraImage= */ null)
                    .addOnSuccessListener(executor, results -> processLatestImage(graphicOverlay));

        }
    }


    /**
     * Entry point for CameraX frames; each ImageProxy must be closed exactly once, which happens
     * either here on shutdown or in the completion listener.
     */
    public void processImageProxy(ImageProxy image, GraphicOverlay graphicOverlay) {
        if (isShutdown) {
            image.close();
            return;
        }

        if (isMlImageEnabled(graphicOverlay.getContext())) {
            MlImage mlImage =
                    new MediaMlImageBuilder(image.getImage())
                            .setRotation(image.getImageInfo().getRotationDegrees())
                            .build();
            requestDetectInImage(
                    mlImage,
                    graphicOverlay,
                    /* originalCameraImage= */ null)

                    // When the image is from CameraX analysis use case, must call image.close() on
                    // received
                    // images when finished using them. Otherwise, new images may not be received or
                    // the camera
                    // may stall.
                    .addOnCompleteListener(results -> image.close());
            return;
        }

        // The lint suppression covers getImage(), which is an opt-in CameraX API; the rotation
        // from ImageInfo lets ML Kit read barcodes whatever the device orientation.
        @SuppressLint("UnsafeOptInUsageError")
        InputImage inputImage =
                InputImage.fromMediaImage(
                        image.getImage(), image.getImageInfo().getRotationDegrees());

        // addOnCompleteListener fires on success and on failure, so the proxy is released either
        // way and the camera keeps delivering frames.
        requestDetectInImage(
                inputImage,
                graphicOverlay,
                /* originalCameraImage= */ null)
                .addOnCompleteListener(results -> image.close());

    }

    /**
     * Both overloads pair a detection task with the shared result handling in setUpListener.
     */
    private Task<List<Barcode>> requestDetectInImage(
            final InputImage image,
            final GraphicOverlay graphicOverlay,
            @Nullable final Bitmap originalCameraImage) {
        return setUpListener(
                detectInImage(image), graphicOverlay, originalCameraImage);
    }


    /**
     * With the MlImage detectInImage below, this overload always yields a failed task, which
     * reaches the failure listener.
     */
    private Task<List<Barcode>> requestDetectInImage(
            final MlImage image,
            final GraphicOverlay graphicOverlay,
            @Nullable final Bitmap originalCameraImage) {
        return setUpListener(
                detectInImage(image), graphicOverlay, originalCameraImage);
    }

    /**
     * Returns the same task with listeners added, so callers can chain more listeners such as the
     * image release or processLatestImage.
     */
    private Task<List<Barcode>> setUpListener(
            Task<List<Barcode>> task,
            final GraphicOverlay graphicOverlay,
            @Nullable final Bitmap originalCameraImage) {

        return task.addOnSuccessListener(
                executor,
                results -> {

                    // The statistics window restarts after 500 runs: resetLatencyStats sets
                    // numRuns to 0 and the increment below makes it 1, so numRuns stays between 1
                    // and 500.
                    if (numRuns >= 500) {
                        resetLatencyStats();
                    }

                    numRuns++;
                    frameProcessedInOneSecondInterval++;

                    // The interval counter was just zeroed by the fps timer, so a value of 1 marks
                    // the first frame of a new second.
                    if (frameProcessedInOneSecondInterval == 1) {
                        // Log the latency stats for the first frame of each one-second interval.

                        Log.d(LOG_TAG, "Num of Runs: " + numRuns);
                        Log.d(
                                LOG_TAG,
                                "Frame latency: max="
                                        + maxFrameMs
                                        + ", min="
                                        + minFrameMs
                                        + ", avg="
                                        + totalFrameMs / numRuns);
                        Log.d(
                                LOG_TAG,
                                "Detector latency: max="
                                        + maxDetectorMs
                                        + ", min="
                                        + minDetectorMs
                                        + ", avg="
                                        + totalDetectorMs / numRuns);
                        // availMem is in bytes and dividing by 1048576 gives whole mebibytes, for
                        // example 2147483648 bytes becomes 2048.
                        MemoryInfo mi = new MemoryInfo();
                        activityManager.getMemoryInfo(mi);
                        long availableMegs = mi.availMem / 1048576L;

                    }

                    // Every caller here passes a null originalCameraImage, so the overlay is only
                    // cleared and no camera image graphic is added.
                    graphicOverlay.clear();
                    if (originalCameraImage != null) {
                        graphicOverlay.add(new CameraImageGraphic(graphicOverlay, originalCameraImage));
                    }


                    // Detection keeps running while the popups are open; only the hand-off to
                    // onSuccess is skipped.
                    if (!suspendScan) {
                        ScannerProcessor.this.onSuccess(results);
                    }
                    graphicOverlay.postInvalidate();
                }
        ).addOnFailureListener(
                executor,
                e -> {
                    // Failures clear the overlay like successes do, then log and go to onFailure;
                    // the MlImage path always ends here.
                    graphicOverlay.clear();
                    graphicOverlay.postInvalidate();
                    String error = "Failed to process. Error: " + e.getLocalizedMessage();
                    Log.d(
                            LOG_TAG,
                            error);
                    e.printStackTrace();
                    ScannerProcessor.this.onFailure(e);
                }
        );
    }

    /**
     * Stops the frame flow, cancels the fps timer and closes the ML Kit scanner; suspendScan is
     * static, so it is cleared for the next instance.
     */
    public void stop() {
        executor.shutdown();
        isShutdown = true;
        resetLatencyStats();
        fpsTimer.cancel();
        barcodeScanner.close();
        suspendScan = false;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns ML Kit's asynchronous task; its result list can be empty when a frame contains no
     * barcode.
     */
    protected Task<List<Barcode>> detectInImage(InputImage image) {
        return barcodeScanner.process(image);
    }

    /**
     * Returns an already-failed task with INVALID_ARGUMENT, so MlImage input is never scanned.
     */
    protected Task<List<Barcode>> detectInImage(MlImage image) {
        return Tasks.forException(
                new MlKitException(
                        "MlImage is currently not demonstrated for this feature",
                        MlKitException.INVALID_ARGUMENT));
    }

    /**
     * Builds one string per barcode that has a display value, with each group separator character
     * replaced by the six-character text "<0x1D>": "AB" + 0x1D + "CD" becomes "AB<0x1D>CD".
     * Barcodes with a null display value are dropped, and an empty result list adds nothing.
     */
    protected void onSuccess(@NonNull List<Barcode> results) {
        if (!results.isEmpty()) {
            ArrayList<String> codes = new ArrayList<>();
            for (int i = 0; i < results.size(); ++i) {
                barcode = results.get(i);
                String codeValue = barcode.getDisplayValue();
                Log.e("BottomTab", "okkkkss " + codeValue + "  " + results.size());

                if (codeValue != null) {
                    // Replace the group separator character (0x1D) with a readable marker
                    StringBuilder sb = new StringBuilder();

                    for (int j = 0; j < codeValue.length(); ++j) {
                        // Character.toChars(29)[0] is the char 0x1D; every other char is copied
                        // unchanged.
                        if (Character.toChars(29)[0] == codeValue.charAt(j)) {
                            sb.append("<0x1D>");
                            Log.e("BottomTab", "okkkk " + codeValue);
                        } else {
                            sb.append(codeValue.charAt(j));
                        }
                    }
                    codes.add(sb.toString());
                }

            }
            // Only the whole batch is gated: when onlyOneTimeScan is false the codes are
            // discarded, and when it is true a batch is added even if every display value was null
            // and codes is empty.
            if(  ScannerProcessor.onlyOneTimeScan) {

            scannerResults.add(codes);
            }
        }
    }

    /**
     * Only logs; detection failures do not change any popup state.
     */
    protected void onFailure(@NonNull Exception e) {
        Log.e("checkScan", "Barcode detection failed " + e);
    }


    /**
     * Routes the item list returned for a scan. Trace: with checkBarCode and checkMaxFirst true,
     * one item opens itemNewBarCode and sets checkBarCode false; a later single item then goes to
     * PopupItemUpdate and is appended, while several items close the list popup and open the
     * selection popup.
     */
    public static void MainBarCode(@NonNull JSArray scannerItems) {

        if (checkBarCode) {

            // One item starts a list directly; several items need the user to pick one in the
            // selection popup.
            if (scannerItems.length() == 1) {
                ScannerProcessor.checkBarCode = false;

                // A false checkMaxFirst means a selection popup was shown earlier, so the list
                // popup it led to is closed before a new one replaces popupWindow.
                if (!checkMaxFirst) {
                    popupWindow.dismiss();
                }
                ScannerProcessor.itemNewBarCode(scannerItems, checkMaxFirst, itemListModelList);
                Log.e("ItemSelect", "listSize  " + scannerItems.length());
            } else {
                if (checkMaxFirst) {
                    ScannerProcessor.itemSelectPopup(scannerItems);
                    // The list is emptied after the selection popup opens, so the item picked
                    // there starts a new list when its click adds to itemListModelList.
                    ScannerProcessor.itemListModelList = new ArrayList<>();
                } else {
                    ScannerProcessor.itemSelectPopup(scannerItems);
                    popupWindow.dismiss();
                }
                Log.e("ItemSelect", "itemSelectPopup......  " + scannerItems.length()+"   "+checkMaxFirst);
                ScannerProcessor.checkMaxFirst = false;
                Log.e("ItemSelect", "itemSelectPopup New......  " + scannerItems.length()+"   "+checkMaxFirst);
            }
        } else {
            // After a send or the plate panel's close, the list popup is rebuilt with the new
            // items. When only one item arrives, PopupItemUpdate below then sees it as the last
            // entry and does not add it twice.
            if (checkBarCodeReturn) {
                ScannerProcessor.checkBarCodeReturn = false;
                ScannerProcessor.itemNewBarCodeReturn(scannerItems);
            }

            // checkBarCode is already false here; the assignment keeps the appending route for the
            // next result.
            if (scannerItems.length() == 1) {

                ScannerProcessor.checkBarCode = false;
                ScannerProcessor.PopupItemUpdate(scannerItems);
                Log.e("ItemSelect", "   PopupItemUpdate  " + scannerItems.length());
            } else {
                // The list popup is closed before the selection popup, which has its own local
                // window.
                popupWindow.dismiss();
                ScannerProcessor.itemSelectPopup(scannerItems);
                Log.e("ItemSelect", "  itemSelectPopup  " + scannerItems.length());
            }
        }
        Log.e("DeleteList", "  print " + ScannerProcessor.checkBarCode);
    }


    /**
     * The parameter itemListModelList shadows the static list, so the visibility check below uses
     * the list as it was at call time, while new items go into ScannerProcessor.itemListModelList.
     * When checkMaxFirst is true that static list is replaced with an empty one first.
     */
    public static void itemNewBarCode(@NonNull JSArray jsonArray, Boolean checkMaxFirst, @NonNull List<ItemListModel> itemListModelList) {

        View view = LayoutInflater.from(context).inflate(R.layout.recycler_list_popup, null);
        recyler_view_list = view.findViewById(R.id.recyler_view_list);
        confirm_btn = view.findViewById(R.id.confirm_btn);
        trip_header = view.findViewById(R.id.trip_header);
        relative_esita = view.findViewById(R.id.relative_esita);
        list_count_number = view.findViewById(R.id.list_count_number);
        manualTextPara = view.findViewById(R.id.manualTextPara);
        Log.e("ItemSelect", "Size...  " + itemListModelList.size());
        // A single new item joining a non-empty list shows the trip header and the confirm button;
        // otherwise the outcome row and the manual text are shown.
        if (jsonArray.length() == 1 && itemListModelList.size() > 0) {
            Log.e("ItemSelect", "Size...  " + itemListModelList.size());
            relative_esita.setVisibility(View.GONE);
            manualTextPara.setVisibility(View.GONE);
            confirm_btn.setVisibility(View.VISIBLE);
            trip_header.setVisibility(View.VISIBLE);

        } else {
            relative_esita.setVisibility(View.VISIBLE);
            manualTextPara.setVisibility(View.VISIBLE);
            confirm_btn.setVisibility(View.VISIBLE);
            trip_header.setVisibility(View.GONE);
        }

        // The outcome row only posts an InitOutcomeEvent on EventBus; whoever subscribes to it
        // decides what happens next.
        relative_esita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("clickEsita","click 488");
                EventBus.getDefault().post(new InitOutcomeEvent());

            }
        });

        // On a first scan the earlier visibility choice is overridden from the size of jsonArray
        // alone.
        if (checkMaxFirst) {
            ScannerProcessor.itemListModelList = new ArrayList<>();
            if (jsonArray.length() == 1) {
                relative_esita.setVisibility(View.VISIBLE);
                manualTextPara.setVisibility(View.VISIBLE);
                trip_header.setVisibility(View.GONE);
            } else {
                trip_header.setVisibility(View.VISIBLE);
            }

        }
        // The duplicate list starts over with each new list popup.
        itemListModelDuplicateList = new ArrayList<>();

        // If reading the display throws, displayHeight stays 0 and the popup is created with
        // height 0.
        int displayWidth = 0;
        int displayHeight = 0;
        try {
            WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            displayWidth = display.getWidth();  // deprecated
            displayHeight = display.getHeight();  // deprecated
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Height is about a third of the screen and truncated: 2400 px / 2.8 gives 857 px. Passing
        // false makes the popup non-focusable.
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, (int) (displayHeight / 2.8), false);
        popupWindow.setAnimationStyle(R.style.popup_window_animation);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 40, 0);

        recyler_view_list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // Each element needs code, info.context, info.docDate and info.docNum; if any is missing,
        // the JSONException skips and logs that element and the rest are still added.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                itemListModel = new ItemListModel();
                String code = jsonObject.getString("code");

                JSONObject info = jsonObject.getJSONObject("info");
                // The local String context shadows the static Context only inside this try block;
                // the adapter below uses the static one.
                String context = info.getString("context");
                String docDate = info.getString("docDate");
                String docNum = info.getString("docNum");
                itemListModel.setDocDate(docDate);
                itemListModel.setContextNumber(context);
                itemListModel.setDocNumber(docNum);
                itemListModel.setCode(code);
                ScannerProcessor.itemListModelList.add(itemListModel);
                itemListModelDuplicateList.add(itemListModel);

                Log.e("ScannersNew", " jsonArray.length()NewSSSS " + code+"  "+context+" "+docDate+" "+docNum);

            } catch (JSONException e) {
                Log.e("ScannersNew", " jsonArray.length()Exp " + e.toString());

            }

        }
        // The label shows the count in parentheses, for example three items give "(3)".
        size = ScannerProcessor.itemListModelList.size();
        list_count_number.setText("(" + String.valueOf(size) + ")");
        adapter = new ItemListAdapter(ScannerProcessor.itemListModelList, context);
        recyler_view_list.setAdapter(adapter);

        // The item is removed from the list and scannerResults at the same index, which keeps the
        // two aligned by position; PopDismiss closes the popup and resets the flags once the list
        // is empty.
        adapter.setOnItemClickListener(new ItemListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ScannerProcessor.itemListModelList.remove(position);
                scannerResults.Remove(position);
                PopDismiss(ScannerProcessor.itemListModelList, popupWindow);
                size = ScannerProcessor.itemListModelList.size();
                list_count_number.setText("(" + String.valueOf(size) + ")");
            }
        });

        // Confirming suspends scanning and opens the ordered view with the current list;
        // onlyOneTimeScan false keeps later frames out of scannerResults.
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                suspendScan = true;
                tripPopupPresented = true;
                ScannerProcessor.itemNewOrdered(ScannerProcessor.itemListModelList, isDeletePopupItem);
                onlyOneTimeScan = false;

            }
        });

    }




    /**
     * Appends the scanned items to the open list popup; an item whose code is the code of the last
     * list entry is not added again. Needs a non-empty list and views bound by an earlier popup, or
     * get() and the view calls fail.
     */
    public static void PopupItemUpdate(JSArray jsonArray) {
        Log.e("DeleteList", "  print True   " + jsonArray);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                itemListModel = new ItemListModel();
                String code = jsonObject.getString("code");

                JSONObject info = jsonObject.getJSONObject("info");
                StrContextNum = info.getString("context");
                StrdocDate = info.getString("docDate");
                StrdocNum = info.getString("docNum");

                // The comparison is only against the last entry: with a list of A and B, scanning
                // A again appends it and the list becomes A, B, A.
                int lastIndex = itemListModelList.size() - 1;
                String lastCode = itemListModelList.get(lastIndex).getCode();

                relative_esita.setVisibility(View.GONE);
                trip_header.setVisibility(View.VISIBLE);
                manualTextPara.setVisibility(View.GONE);

                // Header visibility is switched above whether or not the item is new; a new item
                // also replaces the adapter and re-registers the delete handler.
                if(!code.equals(lastCode)) {
                    itemListModel = new ItemListModel();
                    itemListModel.setDocDate(StrdocDate);
                    itemListModel.setContextNumber(StrContextNum);
                    itemListModel.setDocNumber(StrdocNum);
                    itemListModel.setCode(code);
                    itemListModelList.add(itemListModel);
                    itemListModelDuplicateList.add(itemListModel);
                    size = itemListModelList.size();
                    list_count_number.setText("(" + String.valueOf(size) + ")");
                    adapter = new ItemListAdapter(itemListModelList, context);
                    recyler_view_list.setAdapter(adapter);

                    relative_esita.setVisibility(View.GONE);
                    manualTextPara.setVisibility(View.GONE);
                    trip_header.setVisibility(View.VISIBLE);
                    // This delete handler also removes the same object from the duplicate list
                    // through List.remove(Object).
                    adapter.setOnItemClickListener(new ItemListAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            ItemListModel removedItem = itemListModelList.remove(position);
                            itemListModelDuplicateList.remove(removedItem);
                            size = itemListModelList.size();
                            scannerResults.Remove(position);
                            list_count_number.setText("(" + String.valueOf(size) + ")");
                            PopDismiss(itemListModelList, popupWindow);
                        }
                    });
                }
            } catch (JSONException e) {
            }
        }

        // size keeps its earlier value when nothing was appended, so the scroll then targets the
        // last entry counted before.
        recyler_view_list.smoothScrollToPosition((size - 1));


    }

    /**
     * Rebuilds the list popup and appends the new items to the static list without clearing it;
     * the visibility choice uses the size of the list before they are added.
     */
    public static void itemNewBarCodeReturn(@NonNull JSArray jsonArray) {

        View view = LayoutInflater.from(context).inflate(R.layout.recycler_list_popup, null);
        recyler_view_list = view.findViewById(R.id.recyler_view_list);
        confirm_btn = view.findViewById(R.id.confirm_btn);
        list_count_number = view.findViewById(R.id.list_count_number);
        relative_esita = view.findViewById(R.id.relative_esita);
        trip_header = view.findViewById(R.id.trip_header);
        manualTextPara = view.findViewById(R.id.manualTextPara);


        // Example: with one item already in the list, the outcome row is shown even though the
        // list has two entries after the loop.
        if (itemListModelList.size() == 1) {
            relative_esita.setVisibility(View.VISIBLE);
            manualTextPara.setVisibility(View.VISIBLE);
            trip_header.setVisibility(View.GONE);
        } else {
            trip_header.setVisibility(View.VISIBLE);
        }

        relative_esita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("clickEsita","click 655");
                EventBus.getDefault().post(new InitOutcomeEvent());

            }
        });
        int displayWidth = 0;
        int displayHeight = 0;
        try {
            WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            displayWidth = display.getWidth();  // deprecated
            displayHeight = display.getHeight();  // deprecated
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same geometry as the other list popups: full width, about a third of the screen height,
        // anchored at the bottom.
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, (int) (displayHeight / 2.8), false);
        popupWindow.setAnimationStyle(R.style.popup_window_animation);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 40, 0);

        recyler_view_list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // Elements missing any required field are skipped without logging.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                itemListModel = new ItemListModel();
                String code = jsonObject.getString("code");

                JSONObject info = jsonObject.getJSONObject("info");
                String context = info.getString("context");
                String docDate = info.getString("docDate");
                String docNum = info.getString("docNum");
                itemListModel.setDocDate(docDate);
                itemListModel.setContextNumber(context);
                itemListModel.setDocNumber(docNum);
                itemListModel.setCode(code);
                itemListModelList.add(itemListModel);
                itemListModelDuplicateList.add(itemListModel);

            } catch (JSONException e) {
            }

        }
        size = itemListModelList.size();
        list_count_number.setText("(" + String.valueOf(size) + ")");
        adapter = new ItemListAdapter(itemListModelList, context);
        recyler_view_list.setAdapter(adapter);
        recyler_view_list.smoothScrollToPosition((size - 1));

        // Removes by position from both the list and scannerResults, then closes and resets
        // through PopDismiss when the list empties.
        adapter.setOnItemClickListener(new ItemListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                itemListModelList.remove(position);
                scannerResults.Remove(position);
                size = itemListModelList.size();
                list_count_number.setText("(" + String.valueOf(size) + ")");
                PopDismiss(itemListModelList, popupWindow);
            }
        });

        // Matches the confirm handler of itemNewBarCode: scanning is suspended and the ordered
        // view opens with the static list.
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                onlyOneTimeScan = false;
                suspendScan = true;
                tripPopupPresented = true;

                itemNewOrdered(itemListModelList, isDeletePopupItem);

            }
        });

    }


    /**
     * Reopens the list popup from a given list; it is reached from a selection pick and from the
     * ordered and cancelled-reorder views. backCheck only changes the value written to
     * isDeletePopupItem when an item is deleted.
     */
    private static void itemNewBarCodeTwo(@NonNull List<ItemListModel> itemListModelListDuplicate, Boolean backCheck) {

        View view = LayoutInflater.from(context).inflate(R.layout.recycler_list_popup, null);
        recyler_view_list = view.findViewById(R.id.recyler_view_list);
        confirm_btn = view.findViewById(R.id.confirm_btn);

        trip_header = view.findViewById(R.id.trip_header);
        list_count_number = view.findViewById(R.id.list_count_number);
        relative_esita = view.findViewById(R.id.relative_esita);
        manualTextPara = view.findViewById(R.id.manualTextPara);


        // The visibility choice is made from the list passed in, before it is copied.
        if (itemListModelListDuplicate.size() == 1) {
            relative_esita.setVisibility(View.VISIBLE);
            manualTextPara.setVisibility(View.VISIBLE);
            trip_header.setVisibility(View.GONE);

        } else {
            trip_header.setVisibility(View.VISIBLE);

        }

        relative_esita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("clickEsita","click 757");
                EventBus.getDefault().post(new InitOutcomeEvent());

            }
        });
        // The static list becomes a copy, so deletes here leave the caller's list unchanged.
        ScannerProcessor.itemListModelList = new ArrayList<>(itemListModelListDuplicate);

        for (int i = 0; i < itemListModelList.size(); i++) {
            Log.e("ScannerResult", " context2 " + itemListModelList.get(i).getContextNumber());
        }
        // size is cleared here and recomputed once the adapter is set.
        size = 0;
        int displayWidth = 0;
        int displayHeight = 0;
        try {
            WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            displayWidth = display.getWidth();  // deprecated
            displayHeight = display.getHeight();  // deprecated
        } catch (Exception e) {
            e.printStackTrace();
        }
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, (int) (displayHeight / 2.8), false);
        popupWindow.setAnimationStyle(R.style.popup_window_animation);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 40, 0);
        popupWindow.setTouchable(false);

        recyler_view_list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        Log.e("Annulla", backCheck + "  " + itemListModelListDuplicate.size() );
        // Both branches build the same adapter over the static list; only the log text differs.
        if (backCheck) {

            Log.e("Annulla", " true " + itemListModelListDuplicate.size());

            adapter = new ItemListAdapter(itemListModelList, context);
            recyler_view_list.setAdapter(adapter);
        } else {
            Log.e("Annulla", " false " + itemListModelList.size());
            adapter = new ItemListAdapter(itemListModelList, context);
            recyler_view_list.setAdapter(adapter);

        }

        size = itemListModelList.size();

        list_count_number.setText("(" + String.valueOf(size) + ")");


        // Removal goes through Removes with both the position and the code, unlike the handlers
        // that pass only the position.
        adapter.setOnItemClickListener(new ItemListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (backCheck) {
                    isDeletePopupItem = false;
                    String removeItem=itemListModelList.get(position).getCode();
                    scannerResults.Removes(position,removeItem);
                    itemListModelList.remove(position);
                    size = itemListModelList.size();
                    list_count_number.setText("(" + String.valueOf(size) + ")");
                    Log.e("ListSize", "  size1Newdis " + itemListModelList.size() );
                    PopDismiss(itemListModelList, popupWindow);

                } else {
                    isDeletePopupItem = true;
                    String removeItem=itemListModelList.get(position).getCode();
                    scannerResults.Removes(position,removeItem);
                    itemListModelList.remove(position);
                    size = itemListModelList.size();
                    list_count_number.setText("(" + String.valueOf(size) + ")");
                    Log.e("ListSize", "  size2Newdis " + itemListModelList.size()+"  "+itemListModelListDuplicate.size());
                    PopDismiss(itemListModelList, popupWindow);

                }
            }
        });

        // Both branches open the ordered view with the current static list and the
        // isDeletePopupItem value left by the last delete.
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                onlyOneTimeScan = false;
                suspendScan = true;
                tripPopupPresented = true;

                if (backCheck) {
                    itemNewOrdered(itemListModelList, isDeletePopupItem);
                } else {
                    itemNewOrdered(itemListModelList, isDeletePopupItem);
                    popupWindow.dismiss();
                }

            }
        });


    }

    /**
     * An empty list returns every flag to its starting state and closes the popup, so the next
     * single scan opens a fresh list; a non-empty list leaves the popup shown.
     */
    public static void PopDismiss(List<ItemListModel> itemList, PopupWindow popupWindow) {
        if (itemList.size() == 0) {
            Log.e("ListSize", "   true  ");
            checkBarCode = true;
            onlyOneTimeScan =true;
            popupWindow.dismiss();
            checkMaxFirst = true;
            tripPopupPresented = false;
            suspendScan = false;
        } else {
            popupWindow.isShowing();
        }
    }

    /**
     * Closes the given popup and sets checkBarCodeReturn, so the next MainBarCode call rebuilds
     * the list popup through itemNewBarCodeReturn; the list argument is not read.
     */
    public static void PopDismissTrans(List<ItemListModel> itemList, PopupWindow popupWindow) {
        checkBarCodeReturn = true;
        popupWindow.dismiss();
    }


    /**
     * Shows the chosen items in a tall popup that works on its own copy, so deletes here leave the
     * static list untouched. Its buttons open the plate panel, the reorder view, the list popup or
     * send the result; isDelete is only passed on to itemReorder.
     */
    public static void itemNewOrdered(@NonNull List<ItemListModel> itemListModelListDuplicate, Boolean isDelete) {
        View view = LayoutInflater.from(context).inflate(R.layout.recyler_ltemorderlist, null);
        RecyclerView ordersRecycler = view.findViewById(R.id.recyler_view_list2);
        ImageView backArrow = view.findViewById(R.id.back_arrow_dismiss);
        RelativeLayout licencePlateBtn = view.findViewById(R.id.licence_plate_btn);
        RelativeLayout sendDismissBtn = view.findViewById(R.id.sendDismissBtn);
        TextView orderListBtn = view.findViewById(R.id.orderListBtn);

        // The copy is shared by every handler below, so a delete here is also seen by a later
        // reorder, back or send.
        List<ItemListModel> itemListModelListNew = new ArrayList<>(itemListModelListDuplicate);
        Log.e("ScannerResult", " context2 " + itemListModelListNew.size());

        for (int i = 0; i < itemListModelListNew.size(); i++) {
            Log.e("ScannerResult", " context2 " + itemListModelListNew.get(i).getContextNumber());
        }

        int displayWidth = 0;
        int displayHeight = 0;
        try {
            WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            displayWidth = display.getWidth();  // deprecated
            displayHeight = display.getHeight();  // deprecated
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Height is most of the screen: 2400 px / 1.14 gives 2105 px after truncation.
        PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, (int) (displayHeight / 1.14), false);
        popupWindow.setAnimationStyle(R.style.popup_window_animation);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 40, 0);
        Drawable background = popupWindow.getBackground();
        ordersRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        ItemListAdapter adapter = new ItemListAdapter(itemListModelListNew, context);
        ordersRecycler.setAdapter(adapter);

        // The plate panel opens on top of this view and leaves it open.
        licencePlateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScannerProcessor.platePanel();
                onlyOneTimeScan =false;

            }
        });

        // Moving to the reorder view closes this popup; the reorder view hands its result back
        // through a new ordered view.
        orderListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                ScannerProcessor.itemReorder(itemListModelListNew, isDelete);
                onlyOneTimeScan =false;

            }
        });

        // itemNewBarCodeTwo runs first because it rebinds the static views; the visibility calls
        // below then act on the new list popup's views.
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScannerProcessor.itemNewBarCodeTwo(itemListModelListNew, false);
                tripPopupPresented  =false;

                // More than one item shows the trip header; one or none shows the outcome row and
                // the manual text.
                if (itemListModelListNew.size() > 1) {
                    trip_header.setVisibility(View.VISIBLE);
                } else {
                    relative_esita.setVisibility(View.VISIBLE);
                    manualTextPara.setVisibility(View.VISIBLE);
                    trip_header.setVisibility(View.GONE);


                }

                onlyOneTimeScan = true;
                suspendScan = false;
                popupWindow.dismiss();
            }
        });

        // Removes the entry from the copy and from scannerResults by position and code; once the
        // copy is empty, PopDismiss closes this popup and resets the flags.
        adapter.setOnItemClickListener(new ItemListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                String removeItem=itemListModelListNew.get(position).getCode();
                scannerResults.Removes(position,removeItem);
                itemListModelListNew.remove(position);
                PopDismiss(itemListModelListNew, popupWindow);

                Log.e("DeleteList", "deleted  item Successfully.." + itemListModelList);
            }
        });

        // PopDismissTrans closes this popup and sets checkBarCodeReturn before the result is
        // built.
        sendDismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onlyOneTimeScan = true;
                PopDismissTrans(itemListModelListNew, popupWindow);
                // The result is a JSON string: for items A and B with empty plates it is
                // {"codes":["A","B"],"plates":{"tractor":"","trailer":""}}.
                JSONObject res =new JSONObject();
                JSONArray codes =new JSONArray();
                for (int i=0;i<itemListModelListNew.size();i++){
                    codes.put(itemListModelListNew.get(i).getCode());
                }
                try {
                    res.put("codes",codes);
                    res.put("plates",plates);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The event carries Activity.RESULT_OK and the JSON string.
                EventBus.getDefault().post(new CloseScannerEvent(Activity.RESULT_OK,res.toString()));
            }
        });

    }

    /**
     * Ordered view reached by cancelling a reorder; unlike itemNewOrdered it replaces the static
     * list with a copy of the list from before the reorder and its handlers work on that static
     * list. isDelete is only logged.
     */
    public static void itemNewOrderedAnnulla(@NonNull List<ItemListModel> itemListModelListDuplicate, Boolean isDelete) {
        View view = LayoutInflater.from(context).inflate(R.layout.recyler_ltemorderlist, null);
        RecyclerView ordersRecycler = view.findViewById(R.id.recyler_view_list2);
        ImageView backArrow = view.findViewById(R.id.back_arrow_dismiss);
        RelativeLayout licencePlateBtn = view.findViewById(R.id.licence_plate_btn);
        RelativeLayout sendDismissBtn = view.findViewById(R.id.sendDismissBtn);
        TextView orderListBtn = view.findViewById(R.id.orderListBtn);



        // The copy makes the list from before the reorder the working list again.
        itemListModelList = new ArrayList<>(itemListModelListDuplicate);


        Log.e("Annulla", " sizes " + itemListModelList.size() + " " + isDelete);

        int displayWidth = 0;
        int displayHeight = 0;
        try {
            WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            displayWidth = display.getWidth();  // deprecated
            displayHeight = display.getHeight();  // deprecated
        } catch (Exception e) {
            e.printStackTrace();
        }
        PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, (int) (displayHeight / 1.14), false);
        popupWindow.setAnimationStyle(R.style.popup_window_animation);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 40, 0);
        Drawable background = popupWindow.getBackground();
        ordersRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        ItemListAdapter adapter = new ItemListAdapter(itemListModelList, context);
        ordersRecycler.setAdapter(adapter);
        // Scanning stays suspended while this view is shown; only the back arrow lifts it.
        ScannerProcessor.suspendScan = true;
        licencePlateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScannerProcessor.platePanel();
            }
        });

        orderListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                onlyOneTimeScan =false;
                ScannerProcessor.itemReorder(itemListModelList, false);


            }
        });

        // Going back re-enables scanning and reopens the list popup with backCheck true, then
        // shows the outcome row when only one item remains.
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onlyOneTimeScan =true;
                ScannerProcessor.suspendScan = false;

                ScannerProcessor.itemNewBarCodeTwo(itemListModelList, true);
                popupWindow.dismiss();
                if (itemListModelList.size() == 1) {
                    relative_esita.setVisibility(View.VISIBLE);
                    manualTextPara.setVisibility(View.VISIBLE);
                    trip_header.setVisibility(View.GONE);


                }

            }
        });

        // Unlike itemNewOrdered, this delete passes only the position to scannerResults.
        adapter.setOnItemClickListener(new ItemListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                itemListModelList.remove(position);
                scannerResults.Remove(position);
                PopDismiss(itemListModelList, popupWindow);

                Log.e("DeleteList", "deleted  item Successfully.." + itemListModelList);
            }
        });

        // Same result format as in itemNewOrdered, built from the static list.
        sendDismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onlyOneTimeScan = true;
                PopDismissTrans(itemListModelList, popupWindow);
                JSONObject res =new JSONObject();
                JSONArray codes =new JSONArray();
                for (int i=0;i<itemListModelList.size();i++){
                    codes.put(itemListModelList.get(i).getCode());
                }
                try {
                    res.put("codes",codes);
                    res.put("plates",plates);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new CloseScannerEvent(Activity.RESULT_OK,res.toString()));
            }
        });

    }



    /**
     * Opens a drag-to-reorder popup. Cancel reopens the ordered view with a snapshot taken before
     * any drag; confirm reopens it with the rearranged itemListModelConfirmList and the static
     * isDeletePopupItem, not the isDelete argument.
     */
    private static void itemReorder(@NonNull List<ItemListModel> itemListModelLists, Boolean isDelete) {

        View view = LayoutInflater.from(context).inflate(R.layout.reoder_recylerview_list_popup, null);
        RecyclerView reorderRecycler = view.findViewById(R.id.recyler_view_reorder_list);
        RelativeLayout cancelReorderBtn = view.findViewById(R.id.cancel_reorder_btn);
        RelativeLayout confirmBtn = view.findViewById(R.id.confirm_btn);

        // The cancel snapshot is a separate copy, so swaps made in the confirm list do not reach
        // it.
        List<ItemListModel> itemListModelCancellList = new ArrayList<>(itemListModelLists);
        itemListModelConfirmList = new ArrayList<>(itemListModelLists);


        int displayWidth = 0;
        int displayHeight = 0;
        try {
            WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            displayWidth = display.getWidth();  // deprecated
            displayHeight = display.getHeight();  // deprecated
        } catch (Exception e) {
            e.printStackTrace();
        }
        PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, (int) (displayHeight / 1.14), false);
        popupWindow.setAnimationStyle(R.style.popup_window_animation);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 40, 0);
        Drawable background = popupWindow.getBackground();
        reorderRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The adapter and simpleCallback both work on itemListModelConfirmList, which must
        // therefore be assigned before the helper is attached.
        reorderRecycler.setAdapter(new ReorderAdapter(context, itemListModelConfirmList));
        reorderRecycler.setHasFixedSize(true);
        // The shared static callback is attached to each new reorder list.
        new ItemTouchHelper(simpleCallback).attachToRecyclerView(reorderRecycler);
        Log.e("PopupThree", " sizes   " + isDelete);


        // Cancelling discards the drag order and restores the snapshot through
        // itemNewOrderedAnnulla.
        cancelReorderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                for (int i = 0; i < itemListModelCancellList.size(); i++) {
                    Log.e("Third", " context1 " + itemListModelCancellList.get(i).getContextNumber());
                }
                itemNewOrderedAnnulla(itemListModelCancellList, isDelete);
            }
        });

        // Confirming opens a new ordered view with the list in its dragged order.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                for (int i = 0; i < itemListModelConfirmList.size(); i++) {
                    Log.e("ScannerResult", " context2 " + itemListModelConfirmList.get(i).getContextNumber());
                }
                itemNewOrdered(itemListModelConfirmList, isDeletePopupItem);


            }
        });


    }

    /**
     * Dragging works in all four directions and swiping is disabled by the 0 flags. A drag calls
     * onMove once per step: moving A from position 0 to 2 in A, B, C swaps 0 with 1, then 1 with
     * 2, giving B, C, A. Each step also restyles the dragged row.
     */
    static ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, 0) {
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            Collections.swap(itemListModelConfirmList, fromPosition, toPosition);
            RelativeLayout borderlayout = viewHolder.itemView.findViewById(R.id.borderlayout);
            RelativeLayout circleLayout = viewHolder.itemView.findViewById(R.id.circleLayout);
            borderlayout.setBackgroundResource(R.color.dark_white2);
            circleLayout.setBackgroundResource(R.drawable.circle_number);
            Log.e("isMoving", fromPosition + "kkkkkkkss" + toPosition);
            // Notifies the adapter after each swap so the rows on screen follow the list.
            recyclerView.getAdapter().notifyItemMoved(fromPosition, toPosition);
            return false;
        }

        // Never called, because no swipe directions are enabled.
        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

        }


    };


    /**
     * Lets the user enter the tractor and trailer plates into the static plates object; confirm
     * saves both trimmed values, while close leaves plates unchanged and sets checkBarCodeReturn
     * through PopDismissTrans.
     */
    private static void platePanel() {

        View view = LayoutInflater.from(context).inflate(R.layout.plate_pannel_layout, null);
        ImageView closeImg = view.findViewById(R.id.close_app_img);
        EditText editTextTarga = view.findViewById(R.id.text_targa);
        EditText editTextRim = view.findViewById(R.id.text_targa_rim);
        RelativeLayout confirm_plates = view.findViewById(R.id.confirm);

        // The constructor stores both keys, so getString finds them; it throws only if a key were
        // absent.
        try {
            editTextTarga.setText(plates.getString("tractor"));
            editTextRim.setText(plates.getString("trailer"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Confirm is enabled only when the tractor field is non-blank after trimming: "  " keeps
        // it disabled, while the trailer may stay empty.
        confirm_plates.setEnabled(!editTextTarga.getText().toString().trim().isEmpty());

        // Losing focus hides the soft keyboard for that field.
        editTextTarga.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        // The enabled state is re-evaluated on each edit, using the same trim rule as above.
        editTextTarga.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                strTextTarga = editTextTarga.getText().toString().trim();

                confirm_plates.setEnabled(!strTextTarga.isEmpty());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        int displayWidth = 0;
        int displayHeight = 0;
        try {
            WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            displayWidth = display.getWidth();  // deprecated
            displayHeight = display.getHeight();  // deprecated
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This popup is focusable, unlike the list popups, so its text fields can receive keyboard
        // input.
        final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, (int) (displayHeight / 1.14), true);
        popupWindow.setAnimationStyle(R.style.popup_window_animation);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 40, 0);
        popupWindow.setTouchable(true);

        // PopDismissTrans already dismisses this panel and sets checkBarCodeReturn; the second
        // dismiss runs on a window that is no longer shown.
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onlyOneTimeScan = true;
                PopDismissTrans(itemListModelList, popupWindow);
                popupWindow.dismiss();
            }
        });


        // The trailer value is saved even when empty; the tractor value is non-blank because
        // confirm is enabled only then.
        confirm_plates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                strTextTarga = editTextTarga.getText().toString().trim();
                strTextRim = editTextRim.getText().toString().trim();
                try {
                    plates.put("tractor",strTextTarga);
                    plates.put("trailer",strTextRim);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }


    /**
     * Shows the candidates for a scan so the user can pick one; the pick is appended to the static
     * list and the list popup is reopened through itemNewBarCodeTwo with backCheck true. The
     * window is local, so dismissing the static popupWindow does not close it.
     */
    private static void itemSelectPopup(@NonNull JSArray jsonArray) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_selected_recylerview, null);
        itemSelectedRecyclerview = view.findViewById(R.id.itemSelectedRecyclerview);

        // The adapter is created over this list before the loop below fills it.
        itemSelectModelList = new ArrayList<>();

        int displayWidth = 0;
        int displayHeight = 0;
        try {
            WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            displayWidth = display.getWidth();  // deprecated
            displayHeight = display.getHeight();  // deprecated
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same geometry as the list popups.
        PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, (int) (displayHeight / 2.8), false);
        popupWindow.setAnimationStyle(R.style.popup_window_animation);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 40, 0);

        itemSelectedRecyclerview.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        itemSelectAdapter = new ItemSelectAdapter(itemSelectModelList, context);
        itemSelectedRecyclerview.setAdapter(itemSelectAdapter);

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                itemSelectModel = new ItemSelectModel();
                String code = jsonObject.getString("code");
                JSONObject info = jsonObject.getJSONObject("info");
                String context = info.getString("context");
                String docDate = info.getString("docDate");
                String docNum = info.getString("docNum");
                // Each candidate also needs data.decodeResult.companyName; an element missing any
                // field is skipped without logging.
                JSONObject decodeResult = jsonObject.getJSONObject("data").getJSONObject("decodeResult");
                String company_name_id = decodeResult.getString("companyName");
                itemSelectModel.setContextNumber(context);
                itemSelectModel.setDocDate(docDate);
                itemSelectModel.setDocNumber(docNum);
                itemSelectModel.setCode(code);
                itemSelectModel.setCompanyName(company_name_id);
                itemSelectModelList.add(itemSelectModel);


            } catch (JSONException e) {
            }

        }

        // The touch listener reports the tapped position, which indexes itemSelectModelList.
        itemSelectedRecyclerview.addOnItemTouchListener(new RecyclerTouchListener(context, itemSelectedRecyclerview, new RecyclerTouchListener.ClickListener() {

            @Override
            public void onClick(View view, final int position) {
                Log.e("Zoom", " PlaceOrderActivity: " + position);
                itemListModel = new ItemListModel();
                String docDate = itemSelectModelList.get(position).getDocDate();
                String contextNum = itemSelectModelList.get(position).getContextNumber();
                String docNum = itemSelectModelList.get(position).getDocNumber();
                String code = itemSelectModelList.get(position).getCode();
                String companyNameId = itemSelectModelList.get(position).getCompanyName();
                itemListModel.setContextNumber(contextNum);
                itemListModel.setDocDate(docDate);
                itemListModel.setDocNumber(docNum);
                itemListModel.setCode(code);
                itemListModel.setCompanyName(companyNameId);
                // The picked item joins the current static list, which MainBarCode may have
                // emptied just before, so a first pick starts a list of one.
                itemListModelList.add(itemListModel);
                popupWindow.dismiss();
                itemNewBarCodeTwo(itemListModelList, true);

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }



    /**
     * Puts the counters back to their starting values; each minimum starts at Long.MAX_VALUE so
     * any measured value would replace it.
     */
    private void resetLatencyStats() {
        numRuns = 0;
        totalFrameMs = 0;
        maxFrameMs = 0;
        minFrameMs = Long.MAX_VALUE;
        totalDetectorMs = 0;
        maxDetectorMs = 0;
        minDetectorMs = Long.MAX_VALUE;
    }

    /**
     * Always false here, which sends both frame paths through InputImage; as a protected method a
     * subclass can override it.
     */
    protected boolean isMlImageEnabled(Context context) {
        return false;
    }

    /**
     * Shows the expected items passed to the constructor in a checker popup and prepares a status
     * entry for each one. contextNum, docDate and docNum are overwritten per element, so they hold
     * the last parsed values.
     */
    private  void itemChecker(JSONArray jsonArray){
        View view = LayoutInflater.from(context).inflate(R.layout.item_check_recyclerview, null);
        CheckItem_Recycler = view.findViewById(R.id.CheckItem_Recycler);
        incrementDataCheck = view.findViewById(R.id.incrementDataCheck);
        TextView listSizeData = view.findViewById(R.id.listSizeData);


        itemCheckerModelList = new ArrayList<>();
        checkStarusModelList = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                itemCheckerModel = new ItemCheckerModel();
                String code = jsonObject.getString("code");
                JSONObject info = jsonObject.getJSONObject("info");
                contextNum = info.getString("context");
                docDate = info.getString("docDate");
                docNum = info.getString("docNum");
                itemCheckerModel.setContextNumber(contextNum);
                itemCheckerModel.setDocNumber(docNum);
                itemCheckerModel.setDocDate(docDate);
                itemCheckerModel.setCode(code);
                itemCheckerModelList.add(itemCheckerModel);
                // The count label takes index + 1 of the last element that parsed: with three
                // elements where the second fails, it shows "3" although two were added.
                listSizeData.setText(String.valueOf(i+1));


                Log.e("ScannersNew", " jsonArray.length()NewSSSS " + code+"  "+contextNum+" "+docDate+" "+docNum);


            } catch (JSONException e) {
                Log.e("ScannersNew", " jsonArray.length()Exp " + e.toString());

            }

        }

        int displayWidth = 0;
        int displayHeight = 0;
        try {
            WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            displayWidth = display.getWidth();
            displayHeight = display.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The window reference is local, so this popup is never dismissed from within the class.
        final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, (int) (displayHeight / 2.8), false);
        popupWindow.setAnimationStyle(R.style.popup_window_animation);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 40, 0);

        CheckItem_Recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        itemCheckAdapter = new ItemCheckAdapter(itemCheckerModelList, context);
        CheckItem_Recycler.setAdapter(itemCheckAdapter);
        CheckItem_Recycler.setHasFixedSize(true);

        // Status entries follow the parsed items, so index i matches position i in
        // itemCheckerModelList.
        for (int i=0;i<itemCheckerModelList.size();i++){
            checkStarusModelList.add(new CheckStarusModel(false,i));
        }


    }

}
