/*
 * Keeps the distinct scanned codes in LiveData so that observers see changes. add appends only
 * unseen codes and posts a ScanEvent through Utilities for each one, while the remove methods take
 * codes out by index or by substring. inititalize and add use setValue, which must run on the main
 * thread, whereas both remove methods use postValue.
 */
package com.bratanex.plugins.scanner;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

public class ScannerResults {
    private final MutableLiveData<ArrayList<String>> codes = new MutableLiveData<>();
    private final Utilities utilities = new Utilities();

    public void inititalize() {
        codes.setValue(new ArrayList<>());
    }

    public ArrayList<String> getCodes() {
        // Never returns null: before inititalize or any add, it returns a new empty list that is
        // not stored.
        ArrayList<String> codes = get().getValue();
        if (codes == null) {
            codes = new ArrayList<>();
        }
        return codes;
    }

    public void add(ArrayList<String> newCodes) {
        ArrayList<String> currentCodes = codes.getValue();
        if (currentCodes == null) {
            currentCodes = new ArrayList<>();
            Log.e("Scann", String.valueOf(currentCodes));
        }
        // add only new codes
        for (int i = 0; i < newCodes.size(); i++) {
            String newCode = newCodes.get(i);
            if (!currentCodes.contains(newCode)) {
                currentCodes.add(newCode);
                utilities.notifyScanSuccess(newCode);
            }
        }
        codes.setValue(currentCodes);
    }


    public void Remove(int pos) {
        Log.e("ScannerResult", "pos: " + pos);

        // Throws if pos is out of range or if no list was ever stored.
        ArrayList<String> codeDatas = codes.getValue();
        codeDatas.remove(pos);
        codes.postValue(codeDatas);
    }


    /**
     * Removes the first code containing al as a substring; if none matches, nothing is removed.
     * pos is only logged.
     */
    public void Removes(int pos,String al) {
        ArrayList<String> codeDatas = codes.getValue();
        int index=-1;
        for (int p = 0; p < codeDatas.size(); p++) {
            if (codeDatas.get(p).contains(al)) {
                index=p;
               break;
            }
        }
        if (index >= 0)
            codeDatas.remove(index);
        codes.postValue(codeDatas);
        Log.e("ScannerResult", "pos: " + pos + "  "+codeDatas);
    }


    public LiveData<ArrayList<String>> get() {
        return codes;
    }


}
