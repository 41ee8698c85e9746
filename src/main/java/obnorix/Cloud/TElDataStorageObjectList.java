/*
 * Holds data-storage objects in two owned lists: a visible one that getObject and getCount index,
 * and a hidden one. hide moves an object from the visible list to the hidden one so it drops out
 * of indexing but is still freed by clear. clear, also run by Destroy, frees the objects in both
 * lists.
 */
package obnorix.Cloud;

import obnorix.Base.TSBBaseObject;

public class TElDataStorageObjectList extends TSBBaseObject {
    @Override
    public void Destroy() {
        // Objects are freed first, while both lists still exist to reach them.
        clear();
        java.lang.Object[] lRef = { FList };
        obnorix.Base.SBUtils.freeAndNil(lRef);
        FList = (obnorix.Base.ArrayList) lRef[0];
        lRef = new java.lang.Object[] { FHiddenList };
        obnorix.Base.SBUtils.freeAndNil(lRef);
        FHiddenList = (obnorix.Base.ArrayList) lRef[0];
        super.Destroy();
    }

    protected obnorix.Base.ArrayList FList;

    protected obnorix.Base.ArrayList FHiddenList;

    public TElDataStorageObjectList() {
        FList = new obnorix.Base.ArrayList();
        FHiddenList = new obnorix.Base.ArrayList();
    }

    protected final void add(
            obnorix.Cloud.TElCustomDataStorageObject AItem) {
        // The list takes ownership; the object is later freed by clear.
        FList.add_2(AItem);
    }

    /**
     * Example: visible [a, b, c], hide(1) gives visible [a, c] and hidden [b]; the object formerly
     * at 2 is now at 1.
     */
    protected final void hide(int AIndex) {
        FHiddenList.add_2(FList.getItem(AIndex));
        FList.removeAt(AIndex);
    }

    public final void clear() {
        int Jindex;

        {
            Jindex = -1;
            int stop = FList.getCount() - 1;
            if (stop >= 0)
                do {
                    Jindex++;
                    ((obnorix.Cloud.TElCustomDataStorageObject) (FList
                            .getItem(Jindex))).Free();
                } while (stop > Jindex);
        }

        // Emptying the list right after freeing keeps freed objects out of later getObject calls.
        FList.clear();
        {
            Jindex = -1;
            int stop = FHiddenList.getCount() - 1;
            if (stop >= 0)
                do {
                    Jindex++;
                    ((obnorix.Cloud.TElCustomDataStorageObject) (FHiddenList
                            .getItem(Jindex))).Free();
                } while (stop > Jindex);
        }
  
        FHiddenList.clear();
    }

    /**
     * Only visible objects are indexed; hidden ones cannot be reached here.
     */
    public final obnorix.Cloud.TElCustomDataStorageObject getObject(
            int AIndex) {

        return ((obnorix.Cloud.TElCustomDataStorageObject) (FList
                .getItem(AIndex)));
    }

    public final int getCount() {

        return FList.getCount();
    }

    public static void fpc_init_typed_consts_helper() {

    }

    static {
        fpc_init_typed_consts_helper();
    }
}
