/*
 * Keeps CRLs in an in-memory list guarded by a shared reader/writer resource. Added CRLs are
 * cloned, and the storage frees every clone when it removes, clears or is destroyed. Writers (add,
 * remove, clear) take the write side themselves. indexOf takes the read side. getCRL and getCount
 * take no lock, so callers that iterate bracket them with beginRead and endRead.
 */
package obnorix.Base;

public class TElMemoryCRLStorage extends TElCustomCRLStorage {

    protected ArrayList FList;
    protected TElSharedResource FSharedResource;

    /**
     * AOwner is not used; both constructors build the same empty list and lock.
     */
    public TElMemoryCRLStorage(TSBBaseObject AOwner) {
        FList = new ArrayList();
        FSharedResource = new TElSharedResource();
    }

    public TElMemoryCRLStorage() {
        FList = new ArrayList();
        FSharedResource = new TElSharedResource();
    }

    @Override
    public void Destroy() {
        // clear runs first because it needs both the list and the lock; they are freed only after
        // that, then the base destructor runs.
        this.clear();
        Object[] listRef = {FList};
        SBUtils.freeAndNil(listRef);
        FList = (ArrayList) listRef[0];
        Object[] resourceRef = {FSharedResource};
        SBUtils.freeAndNil(resourceRef);
        FSharedResource = (TElSharedResource) resourceRef[0];
        super.Destroy();
    }

    @Override
    public int add(TElAbstractCRL elem) {
        int result;
        // A null elem is ignored and returns 0, the same value as a successful add at index 0.
        result = 0;
        if (elem == null)
            return result;
        // The stored object is a clone, so later changes to the caller's CRL do not affect the
        // storage, and the storage owns the clone.
        TElAbstractCRL elemClone = elem.clone_2();
        try {
            beginWrite();
            try {
                result = FList.add_2(elemClone);
            } finally {
                endWrite();
            }
        } catch (java.lang.Throwable e) {
            Object[] cloneRef = {elemClone};
            SBUtils.freeAndNil(cloneRef);
            elemClone = (TElAbstractCRL) cloneRef[0];
            throw e;
        }
        return result;
    }

    @Override
    public void remove(int index) {
        beginWrite();
        try {
            // The CRL object is freed before its slot is removed, both under one write lock. An
            // out-of-range index fails inside getItem.
            Object[] crlRef = {(TElAbstractCRL) FList.getItem(index)};
            SBUtils.freeAndNil(crlRef);
            TElAbstractCRL tempCRL = (TElAbstractCRL) crlRef[0];
            FList.removeAt(index);
        } finally {
            endWrite();
        }
    }

    @Override
    public void clear() {
        beginWrite();
        try {
            // Each stored clone is freed, then the list is emptied, all under a single write lock.
            for (int i = 0, le = FList.getCount() - 1; i <= le; i++) {
                Object[] crlRef = {(TElAbstractCRL) FList.getItem(i)};
                SBUtils.freeAndNil(crlRef);
                TElAbstractCRL tempCRL = (TElAbstractCRL) crlRef[0];
            }
            FList.clear();
        } finally {
            endWrite();
        }
    }

    // Removes later CRLs that are equal to an earlier one
    public final void purify() {
        int i;
        int j;
        i = 0;
        // For [A,B,A,A]: i=0, j=1 keeps B, j=2 and then j=2 again each remove an A, leaving [A,B];
        // i=1 then fails 1 > 1 and the loop stops. j stays put after a removal because the next
        // item has shifted into slot j.
        while (getCount() - 1 > i) {
            j = i + 1;
            // No lock spans the whole pass; each remove takes the write lock by itself, so
            // concurrent writers can interleave between steps.
            while (getCount() > j) {
                if (getCRL(j).equals(getCRL(i)))
                    remove(j);
                else
                    j++;
            }
            i++;
        }
    }

    @Override
    public int indexOf(TElAbstractCRL elem) {
        int result;
        result = -1;
        FSharedResource.waitToRead();
        try {
            // sameCRL is called with true, and the first match wins. Zero CRLs or no match leaves
            // the result at -1.
            for (int i = 0, ls = getCount() - 1, le = ls; i <= le; i += 1) {
                if (getCRL(i).sameCRL(elem, true)) {
                    result = i;
                    break;
                }
            }
        } finally {
            FSharedResource.done();
        }
        return result;
    }

    @Override
    public TElAbstractCRL getCRL(int Index) {
        return (TElAbstractCRL) FList.getItem(Index);
    }

    @Override
    public int getCount() {
        return FList.getCount();
    }

    @Override
    public void beginRead() {
        FSharedResource.waitToRead();
    }

    @Override
    public void endRead() {
        FSharedResource.done();
    }

    @Override
    public void beginWrite() {
        FSharedResource.waitToWrite();
    }

    @Override
    public void endWrite() {
        FSharedResource.done();
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
