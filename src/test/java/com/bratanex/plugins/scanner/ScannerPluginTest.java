package com.bratanex.plugins.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bratanex.mobileapp.MainActivityTest;
import com.google.zxing.BarcodeFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Each job of the Scanner plugin, called from the page through the app's bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {ShadowRecordingWebView.class, MainActivityTest.ShadowServiceWorkerController.class})
public class ScannerPluginTest {
    // Each test builds its own page, and tearDown closes it.
    private ScannerPage page;

    @After
    public void tearDown() {
        // This stays null when a test fails before building its page, so nothing is closed then.
        if (page != null) {
            page.close();
        }
    }

    // The labels sent with every open call. theLabelsOfTheCallReplaceTheScannersTexts expects the
    // manual input button to read "Codice manuale".
    static JSONObject labels() throws Exception {
        return new JSONObject().put("insert_code_manually", "Codice manuale");
    }

    // An item as the page sends it. code may hold several codes joined by "|"; "111|222" is
    // checked by scanning "222". docNum comes from context, so "C1" gives "D-C1".
    static JSONObject item(String code, String context) throws Exception {
        return new JSONObject().put("code", code)
            .put("info", new JSONObject().put("context", context).put("docDate", "2024-05-02").put("docNum", "D-" + context));
    }

    @Test
    public void echoReturnsTheValue() throws Exception {
        page = new ScannerPage(true);
        String id = page.call("echo", new JSONObject().put("value", "ping"));
        assertEquals("ping", page.answer(id).getJSONObject("data").getString("value"));
    }

    @Test
    public void openScannerReportsScannedCodesAndClosesWithSuccess() throws Exception {
        page = new ScannerPage(true);
        String results = page.listen("onScannerResults");
        String open = page.call("openScanner", new JSONObject().put("labels", labels()));
        ScannerActivity scanner = page.startScanner();

        // A scan is reported through onScannerResults at once, while the open call is still
        // unanswered.
        page.showBarcode("PKG-0042", BarcodeFormat.CODE_128);
        assertEquals(1, page.answers(results).size());
        assertEquals("PKG-0042", page.answers(results).get(0).getJSONObject("data").getJSONArray("codes").getString(0));

        // closeScanner only finishes the scanner. The open call is answered once returnResult
        // hands the scanner's result back.
        page.call("closeScanner", new JSONObject().put("success", true));
        page.returnResult(scanner);
        JSONObject answer = page.answer(open);
        assertTrue(answer.getBoolean("success"));
        assertTrue(answer.getJSONObject("data").getBoolean("success"));
    }

    @Test
    public void closeScannerWithoutSuccessResolvesWithSuccessFalse() throws Exception {
        page = new ScannerPage(true);
        String open = page.call("openScanner", new JSONObject().put("labels", labels()));
        ScannerActivity scanner = page.startScanner();
        // Nothing answers the open call while the scanner is still up.
        assertNull(page.answer(open));

        page.call("closeScanner", new JSONObject());
        page.returnResult(scanner);
        assertFalse(page.answer(open).getJSONObject("data").getBoolean("success"));
    }

    @Test
    public void backAfterAnItemsCheckerSessionResolvesWithSuccessFalse() throws Exception {
        page = new ScannerPage(true);
        page.call("openItemsChecker", new JSONObject().put("items", new JSONArray().put(item("111", "C1"))).put("labels", labels()));
        ScannerActivity checker = page.startScanner();
        // This checks the checker's only item, so the first session ends with success. The back
        // button in the next plain session must still answer false, with nothing left over from
        // it.
        page.showBarcode("111", BarcodeFormat.QR_CODE);
        page.returnResult(checker);

        String open = page.call("openScanner", new JSONObject().put("labels", labels()));
        ScannerActivity scanner = page.startScanner();
        page.tap(page.shown(R.id.back_button));
        page.returnResult(scanner);
        assertFalse(page.answer(open).getJSONObject("data").getBoolean("success"));
    }

    @Test
    public void itemsCheckerChecksEachItemAndClosesOnTheLast() throws Exception {
        page = new ScannerPage(true);
        JSONArray items = new JSONArray().put(item("111|222", "C1")).put(item("333", "C2"));
        String open = page.call("openItemsChecker", new JSONObject().put("items", items).put("labels", labels()));
        ScannerActivity scanner = page.startScanner();

        // "222" matches the second code of "111|222" and checks the first item. With one of two
        // items checked, the scanner stays open and the counter reads "1".
        page.showBarcode("222", BarcodeFormat.QR_CODE);
        assertFalse(scanner.isFinishing());
        assertEquals("1", ScannerProcessor.incrementDataCheck.getText().toString());
        // "333" checks the last item, which finishes the scanner without any closeScanner call.
        page.showBarcode("333", BarcodeFormat.QR_CODE);

        page.returnResult(scanner);
        JSONObject data = page.answer(open).getJSONObject("data");
        assertTrue(data.getBoolean("success"));
        JSONArray checked = data.getJSONArray("items");
        // The answer keeps the code as it was sent, not the part that matched.
        assertEquals("111|222", checked.getJSONObject(0).getString("code"));
        assertTrue(checked.getJSONObject(0).getBoolean("checked"));
        assertTrue(checked.getJSONObject(1).getBoolean("checked"));
    }

    @Test
    public void itemsCheckerPlaysTheErrorSoundForAnUnknownCode() throws Exception {
        page = new ScannerPage(true);
        JSONArray items = new JSONArray().put(item("111|222", "C1")).put(item("333", "C2"));
        page.call("openItemsChecker", new JSONObject().put("items", items).put("labels", labels()));
        ScannerActivity scanner = page.startScanner();

        // "999" matches no item: only the error sound plays, the counter stays at "0", and no item
        // is checked.
        page.showBarcode("999", BarcodeFormat.QR_CODE);
        assertTrue(page.playing(R.raw.beep_err));
        assertFalse(page.playing(R.raw.beep));
        assertEquals("0", ScannerProcessor.incrementDataCheck.getText().toString());
        assertFalse(ScannerProcessor.checkStarusModelList.get(0).getCheck());
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void showScannerItemsListsTheItemsInTheOpenScanner() throws Exception {
        page = new ScannerPage(true);
        page.call("openScanner", new JSONObject().put("labels", labels()));
        page.startScanner();

        String id = page.call("showScannerItems", new JSONObject().put("scannerItems", new JSONArray().put(item("PKG-1", "CTX-1"))));
        assertTrue(page.answer(id).getBoolean("success"));
        // A list with items plays the normal beep and shows the popup with "(n)" for n items.
        assertTrue(page.playing(R.raw.beep));
        assertTrue(ScannerProcessor.popupWindow.isShowing());
        assertEquals(1, ScannerProcessor.recyler_view_list.getAdapter().getItemCount());
        assertEquals("(1)", ScannerProcessor.list_count_number.getText().toString());
    }

    @Test
    public void theLastItemCanBeDeletedAfterAPickFromSeveralItems() throws Exception {
        page = new ScannerPage(true);
        page.call("openScanner", new JSONObject().put("labels", labels()));
        page.startScanner();
        // Both items for PKG-1 carry the same company. Two items for one code show a pick list,
        // and the tap on itemSelectedRecyclerview picks one. Together with PKG-2 and PKG-3 this
        // makes three rows.
        JSONObject company = new JSONObject().put("decodeResult", new JSONObject().put("companyName", "ACME"));
        page.showBarcode("PKG-1", BarcodeFormat.CODE_128);
        page.call("showScannerItems", new JSONObject().put("scannerItems", new JSONArray()
            .put(item("PKG-1", "CTX-1").put("data", company)).put(item("PKG-1", "CTX-2").put("data", company))));
        page.tap(ScannerProcessor.itemSelectedRecyclerview);
        page.showBarcode("PKG-2", BarcodeFormat.CODE_128);
        page.call("showScannerItems", new JSONObject().put("scannerItems", new JSONArray().put(item("PKG-2", "CTX-3"))));
        page.showBarcode("PKG-3", BarcodeFormat.CODE_128);
        page.call("showScannerItems", new JSONObject().put("scannerItems", new JSONArray().put(item("PKG-3", "CTX-4"))));
        assertEquals("(3)", ScannerProcessor.list_count_number.getText().toString());

        // the list's views belong to the plugin thread, which lays them out in its own time
        RecyclerView list = ScannerProcessor.recyler_view_list;
        // This polls up to 100 times, 50 ms apart (about 5 s), until row 2 is laid out. settle
        // runs the posted work on each pass.
        list.post(() -> list.scrollToPosition(2));
        for (int wait = 0; wait < 100 && list.findViewHolderForAdapterPosition(2) == null; wait++) {
            Thread.sleep(50);
            page.settle();
        }
        // Deleting the last row and confirming the dialog brings the count from "(3)" to "(2)".
        page.tap(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.delete_list_item));
        page.tap(ShadowDialog.getLatestDialog().findViewById(R.id.yesDialogLogout));
        assertEquals("(2)", ScannerProcessor.list_count_number.getText().toString());
    }

    @Test
    public void showScannerItemsWithNoItemsPlaysTheErrorSound() throws Exception {
        page = new ScannerPage(true);
        page.call("openScanner", new JSONObject().put("labels", labels()));
        page.startScanner();

        // An empty list still answers success, but it plays the error sound instead of the beep.
        String id = page.call("showScannerItems", new JSONObject().put("scannerItems", new JSONArray()));
        assertTrue(page.answer(id).getBoolean("success"));
        assertTrue(page.playing(R.raw.beep_err));
        assertFalse(page.playing(R.raw.beep));
    }

    @Test
    public void confirmAssignBordereauFiresOnAssignBordereau() throws Exception {
        page = new ScannerPage(true);
        String assigned = page.listen("onAssignBordereau");
        page.call("openScanner", new JSONObject().put("labels", labels()));
        page.startScanner();

        JSONObject scanResult = new JSONObject().put("code", "BRD-7");
        page.call("showConfirmAssignBordereau", new JSONObject().put("scanResult", scanResult));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.yesDialogLogout).performClick();
        // settle lets the event raised by the click reach the page before the answers are read.
        page.settle();

        assertEquals("BRD-7", page.answers(assigned).get(0).getJSONObject("data").getString("code"));
    }

    @Test
    public void cancelAssignBordereauClosesTheDialog() throws Exception {
        page = new ScannerPage(true);
        String assigned = page.listen("onAssignBordereau");
        page.call("openScanner", new JSONObject().put("labels", labels()));
        page.startScanner();

        page.call("showConfirmAssignBordereau", new JSONObject().put("scanResult", new JSONObject().put("code", "BRD-7")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.noDialogLogout).performClick();
        page.settle();

        assertFalse(dialog.isShowing());
        // Answering No closes the dialog and fires no onAssignBordereau.
        assertTrue(page.answers(assigned).isEmpty());
    }

    @Test
    public void openScannerWithTheCameraDeniedRejects() throws Exception {
        // The camera is not granted up front, so the call waits for the permission answer.
        page = new ScannerPage(false);
        String open = page.call("openScanner", new JSONObject().put("labels", labels()));
        page.answerCameraPermission(false);

        JSONObject answer = page.answer(open);
        assertFalse(answer.getBoolean("success"));
        // The page receives this exact message on refusal.
        assertEquals("Permission is required to take a picture", answer.getJSONObject("error").getString("message"));
    }

    @Test
    public void openScannerOpensOnceTheCameraIsGranted() throws Exception {
        page = new ScannerPage(false);
        String open = page.call("openScanner", new JSONObject().put("labels", labels()));
        page.answerCameraPermission(true);

        // The grant opens the scanner but leaves the call open, like a normal open.
        assertNull(page.answer(open));
        ScannerActivity scanner = page.startScanner();
        assertNotNull(scanner.findViewById(R.id.preview_view));
    }

    @Test
    public void aTypedCodeForTheLastItemClosesTheItemsChecker() throws Exception {
        page = new ScannerPage(true);
        JSONArray items = new JSONArray().put(item("111|222", "C1")).put(item("333", "C2"));
        String open = page.call("openItemsChecker", new JSONObject().put("items", items).put("labels", labels()));
        ScannerActivity scanner = page.startScanner();
        page.showBarcode("222", BarcodeFormat.QR_CODE);
        // A code typed by hand counts like a scan, so it checks the last item and finishes the
        // checker.
        page.tap(page.shown(R.id.manual_input_button));
        ((EditText) page.shown(R.id.edit_manual_code)).setText("333");
        page.tap(page.shown(R.id.confirm));

        page.returnResult(scanner);
        JSONObject data = page.answer(open).getJSONObject("data");
        assertTrue(data.getBoolean("success"));
        assertTrue(data.getJSONArray("items").getJSONObject(1).getBoolean("checked"));
    }

    @Test
    public void aScanAfterTheAppRestartedBeepsOnlyInTheNewApp() throws Exception {
        ScannerPage closed = new ScannerPage(true);
        // The first app is destroyed before the second is built. A scan in the new app must beep
        // only there, never through the closed one.
        closed.main.pause().stop().destroy();

        page = new ScannerPage(true);
        page.call("openItemsChecker", new JSONObject().put("items", new JSONArray().put(item("111", "C1")).put(item("333", "C2"))).put("labels", labels()));
        page.startScanner();
        page.showBarcode("111", BarcodeFormat.QR_CODE);
        assertTrue(page.playing(R.raw.beep));
        assertFalse(closed.playing(R.raw.beep));
    }
}
