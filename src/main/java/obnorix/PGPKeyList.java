/*
 * Presents a list of PgpKeyInfo objects as PGPKey objects. Each stored delegate is put in a new
 * PGPKey when read, and a PGPKey's delegate is taken back out when written. Bulk inserts store
 * clones of the incoming keys where possible, and clone builds a Vector-backed copy from cloned
 * delegates. getBackingList hands the underlying list to code in the same package.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.NamedItemList;
import app.signing.PgpKeyInfo;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class PGPKeyList extends WrapperList implements Cloneable {

    @Override
    protected Object wrap(Object item) {
        return wrap((PgpKeyInfo)item);
    }

    @Override
    protected Object unwrap(Object wrapper) {
        return unwrap((PGPKey)wrapper);
    }

    PGPKeyList(List backingList, boolean readOnly) {
        super(backingList, readOnly);
    }

    public PGPKeyList() {
        super(new NamedItemList(), false);
    }

    protected PGPKey wrap(PgpKeyInfo delegate) {
        return new PGPKey(delegate);
    }

    protected PgpKeyInfo unwrap(PGPKey wrapper) {
        return wrapper.getDelegate();
    }

    public PGPKey item(int index) {
        return (PGPKey) get(index);
    }

    @Override
    public boolean addAll(Collection collection) {
        return addAll(size(), collection);
    }

    @Override
    public boolean addAll(int index, Collection collection) {

        // A read-only list rejects the whole call before any key is read, so nothing is partly
        // inserted.
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }

        Iterator i = collection.iterator();
        int j = index;
        boolean ret = i.hasNext();    // 'true', if something was added to the collection

        while (i.hasNext()) {
            PGPKey item = (PGPKey)i.next();
            try {
                add(j, (PGPKey) (item.clone()));
            } catch (CloneNotSupportedException cnse) {
                // The key that failed to clone is inserted without cloning.
                add(j, item);
            }
            // Advancing j keeps the incoming order; an empty collection skips the loop, and the
            // method returns false.
            j++;

        }

        return ret;
    }

	@Override
	public int size() {
		return super.size();
	}

    @Override
    public Object clone() throws CloneNotSupportedException {

        Vector v = new Vector();
        for (int i = 0; i < size(); i++) {

                // Each delegate is cloned before it goes into the new Vector, and the copy keeps
                // readOnly, so cloning a read-only list gives a read-only list.
                v.add(unwrap((PGPKey)get(i)).clone());

        }

        return new PGPKeyList(v, readOnly);
    }

    /**
     * Returns the inherited backing list itself, not a copy, so changes through it show up in this
     * list.
     */
    Object getBackingList() {
        return backing;
    }
}
