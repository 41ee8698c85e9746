/*
 * An ordered, owning list of OCSP references that maps to and from a JSON array. Every element is
 * freed when it is removed, whether by delete, clear, Destroy or the start of loadFromJSON.
 * Callers that keep a reference obtained from getItemPublic must not use it after any of these.
 * Null references are never added.
 */
package obnorix.PKI;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;

public class TElJAdESOCSPReferences extends TElJAdESBaseArray {
    /* TElJAdESOCSPReferences - A base class for JSON-based OCSP references collections. */

    ArrayList FItems = new ArrayList();
    /**
     * A null reference returns -1 and leaves the list unchanged; otherwise the value from add_2 is
     * returned.
     */
    public final int add(TElJAdESOCSPReference aReference) {
        int result;
        result = -1;
        if (aReference == null) return result;
        result = FItems.add_2(aReference);

        return result;
    }

    @Override
    public void clear() {
        int I;
        TElJAdESOCSPReference tempOCSPReference;
        for (I = 0; I <= FItems.getCount() - 1; I++) {
            tempOCSPReference = (TElJAdESOCSPReference) FItems.getItem(I);
            // Each slot is set to null before its element is freed, so the list never holds a
            // freed object, and the list itself is emptied only after the loop.
            FItems.setItem(I, null);
            Object[] tempObj1 = new Object[1];
            tempObj1[0] = tempOCSPReference;
            SBUtils.freeAndNil(tempObj1);
            tempOCSPReference = (TElJAdESOCSPReference) tempObj1[0];
        }
        FItems.clear();
    }

    public final void delete(int index) {
        // Valid indexes run from 0 to count-1; with three items, index 3 or -1 throws.
        if ((index < 0) || (FItems.getCount() <= index))
            throw new EElJAdESError(738563, "Index out of bounds (%d).", index);

        // Index is within bounds of items collection (0..FItems.Count - 1).
        Object[] tempObj1 = new Object[1];
        tempObj1[0] = (TElJAdESOCSPReference) FItems.getItem(index);
        SBUtils.freeAndNil(tempObj1);
        // The element is freed before removeAt, so the list shrinks by one and later items move
        // down one index.
        tempObj1[0] = null;
        FItems.removeAt(index);
    }

    @Override
    public void Destroy() {
        clear();
        Object[] tempObj2 = new Object[1];
        tempObj2[0] = FItems;
        SBUtils.freeAndNil(tempObj2);
        FItems = (ArrayList) tempObj2[0];
        super.Destroy();
    }

    public final int getCount() {
        int result;
        result = FItems.getCount();
        return result;
    }

    final TElJAdESOCSPReference getItem(int index) {
        TElJAdESOCSPReference result;

        if ((index < 0) || (FItems.getCount() <= index))
            throw new EElJAdESError(738563, "Index out of bounds (%d).", index);

        // Index is within bounds of items collection (0..FItems.Count - 1).
        result = (TElJAdESOCSPReference) FItems.getItem(index);
        return result;
    }

    public final void insert(int index, TElJAdESOCSPReference aReference) {
        // A null reference is silently ignored, and this method itself does not check the index.
        if (aReference != null)
            FItems.insert(index, aReference);
    }

    @Override
    public boolean isEmpty() {
        return (FItems.getCount() == 0);
    }

    @Override
    public void loadFromJSON(TElJsonArray jsonArray, short stdNo) {
        // Existing items are freed before the null check, so a null array leaves the list empty
        // and then throws.
        clear();

        if (jsonArray == null)
            throw new EElJAdESError(738566, "No JSON array available.");

        int I;
        for (I = 0; I < jsonArray.getLength(); I++) {
            TElJAdESOCSPReference ref = new TElJAdESOCSPReference();
            try {
                ref.loadFromJSON(jsonArray.getObject(I), stdNo);
                FItems.add_2(ref);
            } catch (Throwable e) {
                Object[] tempObj3 = new Object[1];
                tempObj3[0] = ref;
                SBUtils.freeAndNil(tempObj3);
                ref = (TElJAdESOCSPReference) tempObj3[0];
                throw e;
            }

        }
    }

    @Override
    public TElJsonArray saveToJSON(short stdNo) {
        TElJsonArray result;
        int I;

        result = new TElJsonArray();

        // Items are saved in list order, so the JSON array matches the indexes used by
        // getItemPublic and delete.
        for (I = 0; I <= FItems.getCount() - 1; I++)
            result.append(((TElJAdESOCSPReference) FItems.getItem(I)).saveToJSON(stdNo));

        return result;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    //initialization
    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * A public entry to the package-private getItem, with the same bounds check and error.
     */
    public final TElJAdESOCSPReference getItemPublic(int index) {
        return this.getItem(index);
    }
}
