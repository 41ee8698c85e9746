/*
 * Presents a list of PgpSignatureInfo objects as PGPSignature objects. Each stored delegate is put
 * in a new PGPSignature when read, and the delegate is taken back out when written. addAll inserts
 * clones of incoming signatures at consecutive positions. clone copies every delegate into a new
 * Vector-backed list with the same read-only setting.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.PgpBasicSignatureInfo;
import app.signing.PgpSignatureInfo;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class PGPSignatureList extends WrapperList implements Cloneable {

    @Override
    protected Object wrap(Object item) {
        return wrap((PgpSignatureInfo)item);
    }

    @Override
    protected Object unwrap(Object wrapper) {
        return unwrap((PGPSignature)wrapper);
    }

    PGPSignatureList(List backingList, boolean readOnly) {
        super(backingList, readOnly);
    }

    public PGPSignatureList() {
        // A list made through the public constructor is writable; the new PgpBasicSignatureInfo is
        // handed to the base as its backing List.
        super(new PgpBasicSignatureInfo(), false);
    }

    protected PGPSignature wrap(PgpSignatureInfo delegate) {
        return new PGPSignature(delegate);
    }

    protected PgpSignatureInfo unwrap(PGPSignature wrapper) {
        return wrapper.getDelegate();
    }

    public PGPSignature item(int index) {
        return (PGPSignature) get(index);
    }

    @Override
    public boolean addAll(Collection collection) {
        // Appends by inserting at the current end; size() is read once, before any item is added.
        return addAll(size(), collection);
    }

    @Override
    public boolean addAll(int index, Collection collection) {

        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }

        Iterator i = collection.iterator();
        int j = index;
        boolean ret = i.hasNext();    // 'true', if something was added to the collection

        while (i.hasNext()) {
            // An element that is not a PGPSignature raises ClassCastException here, and signatures
            // already inserted earlier in the loop stay in the list.
            PGPSignature item = (PGPSignature)i.next();
            try {
                add(j, (PGPSignature) (item.clone()));
            } catch (CloneNotSupportedException cnse) {
                // The signature that failed to clone is inserted without cloning.
                add(j, item);
            }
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
        // size() is read again on each pass, but this loop adds nothing to the list, so the bound
        // does not change.
        for (int i = 0; i < size(); i++) {

                v.add(unwrap((PGPSignature)get(i)).clone());

        }

        // The copy carries over readOnly, so cloning a read-only list gives a list that rejects
        // addAll as well.
        return new PGPSignatureList(v, readOnly);
    }
}
