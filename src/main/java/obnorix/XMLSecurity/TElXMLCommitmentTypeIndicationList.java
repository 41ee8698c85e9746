/*
 * Holds an ordered list of commitment type indications that it owns. add, insert and assign put
 * objects into the list, and clear, delete and Destroy call Free on them before removing them.
 * assign fills this list from clone_2 results of the source's items rather than from the items
 * themselves. Out-of-range indexes in delete and getCommitmentTypeIndication raise an
 * EElXMLAdESError with code 724995.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;

public class TElXMLCommitmentTypeIndicationList extends TObject {
    protected ArrayList FCommitmentTypeIndications = new ArrayList();

    static {
        initTypedConsts();
    }

    /**
     * A null argument is not stored and gives -1. Otherwise the result is the index that add_2
     * returns.
     */
    public final int add(TElXMLCommitmentTypeIndication commitmentTypeIndication) {
        if (commitmentTypeIndication == null) {
            return (-1);
        }

        return FCommitmentTypeIndications.add_2(commitmentTypeIndication);
    }

    /**
     * Clearing first frees every item held before. For a source of 3 items lvLast is 2, and the
     * loop runs i = 0, 1, 2.
     */
    public final void assign(TElXMLCommitmentTypeIndicationList source) {
        clear();
        int lvLast = source.getCount() - 1;
        if (lvLast >= 0) {
            int i = -1;
            do {
                i++;
                add((TElXMLCommitmentTypeIndication) ((TElXMLCommitmentTypeIndication) source.FCommitmentTypeIndications.getItem(i)).clone_2());
            } while (!(lvLast == i));
        }
    }

    public final void clear() {
        int lvLast = FCommitmentTypeIndications.getCount() - 1;
        if (lvLast >= 0) {
            int i = -1;
            do {
                i++;
                ((TElXMLCommitmentTypeIndication) FCommitmentTypeIndications.getItem(i)).Free();
                // Each item is freed and its slot set to null before the list itself is emptied.
                FCommitmentTypeIndications.setItem(i, null);
            } while (!(lvLast == i));
        }
        FCommitmentTypeIndications.clear();
    }

    public final void delete(int index) {
        // Valid indexes run from 0 to getCount()-1. With 2 items, an index of 2 or -1 throws.
        if ((index < 0) || (getCount() <= index)) {
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
        }

        ((TElXMLCommitmentTypeIndication) FCommitmentTypeIndications.getItem(index)).Free();
        FCommitmentTypeIndications.removeAt(index);
    }

    @Override
    public void Destroy() {
        {
            // clear runs first so that each item is freed while the list still exists. The list is
            // then released through a one-element array that freeAndNil can overwrite.
            clear();
            Object[] t = {FCommitmentTypeIndications};
            SBUtils.freeAndNil(t);
            FCommitmentTypeIndications = (ArrayList) t[0];

            super.Destroy();
        }
    }

    public final TElXMLCommitmentTypeIndication getCommitmentTypeIndication(int index) {
        if ((index < 0) || (getCount() <= index)) {
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
        }

        return (TElXMLCommitmentTypeIndication) (FCommitmentTypeIndications.getItem(index));
    }

    public final int getCount() {
        return FCommitmentTypeIndications.getCount();
    }

    /**
     * The item and index go straight to the list's insert. Because clear and delete free whatever
     * the list holds, the inserted object is owned from then on.
     */
    public final void insert(int index, TElXMLCommitmentTypeIndication commitmentTypeIndication) {
        FCommitmentTypeIndications.insert(index, commitmentTypeIndication);
    }

    public TElXMLCommitmentTypeIndicationList() {
    }

    public static void initTypedConsts() {
    }
}
