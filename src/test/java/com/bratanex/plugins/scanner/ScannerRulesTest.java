/*
 * Drives the scanner plugin through a Robolectric ScannerPage, the way the web page would: page
 * calls such as openScanner, showScannerItems and closeScanner, simulated barcodes, taps and typed
 * text. Answers come back through listeners or as the answer to a call. Each test opens its own
 * page, and tearDown closes it. The tests cover duplicate suppression within a session, scans held
 * back by the confirm dialog, manual entry, deduplication of the item list, the licence-plate step
 * and what a finished trip resolves with.
 */
package com.bratanex.plugins.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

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

import java.util.ArrayList;
import java.util.Arrays;

/** The rules the scanner's jobs rest on, seen from the page. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {ShadowRecordingWebView.class, MainActivityTest.ShadowServiceWorkerController.class})
public class ScannerRulesTest {
    // Set by each test that opens a page; it stays null in tests that never do, which tearDown
    // checks.
    private ScannerPage page;

    @After
    public void tearDown() {
        if (page != null) {
            page.close();
        }
    }

    // Creates the page, asks it to open the scanner with the shared labels and starts the
    // activity; the answer to this openScanner call is not read here.
    private ScannerActivity openScanner() throws Exception {
        page = new ScannerPage(true);
        page.call("openScanner", new JSONObject().put("labels", ScannerPluginTest.labels()));
        return page.startScanner();
    }

    // First code in an answer's data.codes array; org.json throws JSONException if any part of
    // that path is missing.
    private static String code(JSONObject answer) throws Exception {
        return answer.getJSONObject("data").getJSONArray("codes").getString(0);
    }

    @Test
    public void theLabelsOfTheCallReplaceTheScannersTexts() throws Exception {
        ScannerActivity scanner = openScanner();
        LinearLayoutCompat manualInput = scanner.findViewById(R.id.manual_input_button);
        // Expected to be the manual-input label supplied by ScannerPluginTest.labels, not the
        // app's own text.
        assertEquals("Codice manuale", ((TextView) manualInput.getChildAt(0)).getText().toString());
    }

    @Test
    public void aCodeIsReportedOnceASession() throws Exception {
        openScanner();
        String results = page.listen("onScannerResults");
        page.showBarcode("PKG-1", BarcodeFormat.QR_CODE);
        // The same code twice in one session reaches the page only once, so three scans give two
        // answers, the second being PKG-2.
        page.showBarcode("PKG-1", BarcodeFormat.QR_CODE);
        page.showBarcode("PKG-2", BarcodeFormat.QR_CODE);
        assertEquals(2, page.answers(results).size());
        assertEquals("PKG-2", code(page.answers(results).get(1)));
    }

    @Test
    public void scansWaitWhileTheConfirmDialogIsOpen() throws Exception {
        openScanner();
        String results = page.listen("onScannerResults");
        // While this dialog is open, a scan must not be reported at all.
        page.call("showConfirmAssignBordereau", new JSONObject().put("scanResult", new JSONObject()));
        page.showBarcode("PKG-1", BarcodeFormat.QR_CODE);
        assertTrue(page.answers(results).isEmpty());

        // Closing the dialog with its noDialogLogout button and settling the page lets the same
        // code through; it was never reported before, so it does not count as a duplicate.
        ShadowDialog.getLatestDialog().findViewById(R.id.noDialogLogout).performClick();
        page.settle();
        page.showBarcode("PKG-1", BarcodeFormat.QR_CODE);
        assertEquals("PKG-1", code(page.answers(results).get(0)));
    }

    @Test
    public void aCodeTypedByHandIsReportedAsAScan() throws Exception {
        openScanner();
        String results = page.listen("onScannerResults");
        page.tap(page.shown(R.id.manual_input_button));
        // Confirm starts disabled while the field is empty, and a tap on it then reports nothing.
        assertFalse(page.shown(R.id.confirm).isEnabled());
        page.tap(page.shown(R.id.confirm));
        assertTrue(page.answers(results).isEmpty());
        EditText field = (EditText) page.shown(R.id.edit_manual_code);
        field.setText("HAND-7");
        assertTrue(page.shown(R.id.confirm).isEnabled());
        // Clearing the field disables confirm again, so its state follows the current text.
        field.setText("");
        assertFalse(page.shown(R.id.confirm).isEnabled());
        field.setText("HAND-7");
        page.tap(page.shown(R.id.confirm));
        assertEquals("HAND-7", code(page.answers(results).get(0)));
    }

    @Test
    public void removingATextNoCodeHoldsKeepsTheCodes() {
        // Uses ScannerResults alone, with no page: removing a code it does not hold, both before
        // and after codes are added, leaves the list unchanged.
        ScannerResults results = new ScannerResults();
        results.inititalize();
        results.Removes(0, "PKG-9");
        results.add(new ArrayList<>(Arrays.asList("PKG-1", "PKG-2")));
        results.Removes(0, "PKG-9");
        assertEquals(Arrays.asList("PKG-1", "PKG-2"), results.getCodes());
    }

    @Test
    public void anItemShownAgainIsListedOnce() throws Exception {
        openScanner();
        JSONObject items = new JSONObject().put("scannerItems", new JSONArray().put(ScannerPluginTest.item("PKG-1", "CTX-1")));
        page.call("showScannerItems", items);
        // Showing the same item twice keeps one entry, so the shared count view reads (1).
        page.call("showScannerItems", items);
        assertEquals("(1)", ScannerProcessor.list_count_number.getText().toString());
    }

    @Test
    public void aSessionAfterATripPopupReportsTypedAndScannedCodes() throws Exception {
        ScannerActivity first = openScanner();
        page.call("showScannerItems", new JSONObject().put("scannerItems", new JSONArray().put(ScannerPluginTest.item("PKG-1", "CTX-1"))));
        // Ends the first session: confirm the items, close the scanner and hand back the first
        // activity's result before the next openScanner.
        page.tap(page.shown(R.id.confirm_btn));
        page.call("closeScanner", new JSONObject());
        page.returnResult(first);

        page.call("openScanner", new JSONObject().put("labels", ScannerPluginTest.labels()));
        // The second session must report both a scanned and a typed code, in that order.
        page.startScanner();
        String results = page.listen("onScannerResults");
        page.showBarcode("PKG-9", BarcodeFormat.QR_CODE);
        page.tap(page.shown(R.id.manual_input_button));
        ((EditText) page.shown(R.id.edit_manual_code)).setText("HAND-8");
        page.tap(page.shown(R.id.confirm));
        assertEquals("PKG-9", code(page.answers(results).get(0)));
        assertEquals("HAND-8", code(page.answers(results).get(1)));
    }

    @Test
    public void finishingTheTripResolvesWithCodesAndPlates() throws Exception {
        page = new ScannerPage(true);
        String open = page.call("openScanner", new JSONObject().put("labels", ScannerPluginTest.labels()));
        ScannerActivity scanner = page.startScanner();
        JSONArray items = new JSONArray().put(ScannerPluginTest.item("PKG-1", "CTX-1"));
        page.call("showScannerItems", new JSONObject().put("scannerItems", items));

        // Confirm the items, open the plate step, type only the tractor plate, confirm and send;
        // the trailer plate is then expected as an empty string.
        page.tap(page.shown(R.id.confirm_btn));
        page.tap(page.shown(R.id.licence_plate_btn));
        page.type(page.shown(R.id.text_targa), "AB123CD");
        page.tap(page.shown(R.id.confirm));
        page.tap(page.shown(R.id.sendDismissBtn));

        // The answer to the openScanner call is read only after the activity's result is handed
        // back to the page.
        page.returnResult(scanner);
        JSONObject data = page.answer(open).getJSONObject("data");
        assertTrue(data.getBoolean("success"));
        assertEquals("PKG-1", data.getJSONArray("codes").getString(0));
        assertEquals("AB123CD", data.getJSONObject("plates").getString("tractor"));
        assertEquals("", data.getJSONObject("plates").getString("trailer"));
    }

    @Test
    public void thePlatesConfirmWaitsForATractorPlate() throws Exception {
        openScanner();
        page.call("showScannerItems", new JSONObject().put("scannerItems", new JSONArray().put(ScannerPluginTest.item("PKG-1", "CTX-1"))));
        page.tap(page.shown(R.id.confirm_btn));
        page.tap(page.shown(R.id.licence_plate_btn));
        // Confirm stays disabled until a tractor plate has been typed.
        assertFalse(page.shown(R.id.confirm).isEnabled());
        page.type(page.shown(R.id.text_targa), "AB123CD");
        assertTrue(page.shown(R.id.confirm).isEnabled());
    }

    @Test
    public void aLineRemovedAfterTheSortIsCancelledIsNotSent() throws Exception {
        page = new ScannerPage(true);
        String open = page.call("openScanner", new JSONObject().put("labels", ScannerPluginTest.labels()));
        ScannerActivity scanner = page.startScanner();
        // Each code is scanned and then shown as an item, giving two list lines.
        for (int i = 1; i <= 2; i++) {
            page.showBarcode("PKG-" + i, BarcodeFormat.QR_CODE);
            page.call("showScannerItems", new JSONObject().put("scannerItems", new JSONArray().put(ScannerPluginTest.item("PKG-" + i, "CTX-" + i))));
        }
        page.tap(page.shown(R.id.confirm_btn));
        // Opens and cancels the sort twice before a line is removed.
        for (int i = 0; i < 2; i++) {
            page.tap(page.shown(R.id.orderListBtn));
            page.tap(page.shown(R.id.cancel_reorder_btn));
        }
        View remove = page.shown(R.id.delete_list_item);
        // Posted to the view's own queue and then settled, rather than tapped through the page.
        remove.post(remove::performClick); // a row's button, inside the list
        page.settle();
        // Confirms the removal; the removed line is PKG-1's, since only PKG-2 is expected to be
        // sent.
        page.tap(page.shown(R.id.yesDialogLogout));
        page.tap(page.shown(R.id.sendDismissBtn));

        page.returnResult(scanner);
        assertEquals("[\"PKG-2\"]", page.answer(open).getJSONObject("data").getJSONArray("codes").toString());
    }
}
