/*
 * Presents a list of SignatureWidget objects as PDFWidget objects. The typed wrap puts each stored
 * delegate in a new PDFWidget on the way out, and the typed unwrap takes the delegate back out of
 * a PDFWidget on the way in. Bulk inserts store a clone of each incoming widget wherever cloning
 * succeeds. clone builds a new Vector-backed list from cloned delegates.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.SignatureWidget;
import app.signing.SignatureWidgetBase;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class PDFWidgetList extends WrapperList implements Cloneable {

    @Override
    protected Object wrap(Object item) {
        // Casts to SignatureWidget and forwards to the typed overload, so a backing item of any
        // other type fails here with ClassCastException.
        return wrap((SignatureWidget)item);
    }

    @Override
    protected Object unwrap(Object wrapper) {
        return unwrap((PDFWidget)wrapper);
    }

    PDFWidgetList(List backingList, boolean readOnly) {
        super(backingList, readOnly);
    }

    public PDFWidgetList() {
        // A list made through the public constructor is writable and backed by a new
        // SignatureWidgetBase.
        super(new SignatureWidgetBase(), false);
    }

    protected PDFWidget wrap(SignatureWidget delegate) {
        return new PDFWidget(delegate);
    }

    protected SignatureWidget unwrap(PDFWidget wrapper) {
        return wrapper.getDelegate();
    }

    public PDFWidget item(int index) {
        return (PDFWidget) get(index);
    }

    @Override
    public boolean addAll(Collection collection) {
        return addAll(size(), collection);
    }

    @Override
    public boolean addAll(int index, Collection collection) {

        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }

        // Each item is cloned before it is inserted where cloning is supported; an item that
        // cannot be cloned is inserted as it is.
        Iterator i = collection.iterator();
        // The insert position moves up by one per item, so the incoming order is kept: with index
        // 2 and three widgets, they land at 2, 3 and 4.
        int j = index;
        boolean ret = i.hasNext();    // 'true', if something was added to the collection

        while (i.hasNext()) {
            PDFWidget item = (PDFWidget)i.next();
            try {
                add(j, (PDFWidget) (item.clone()));
            } catch (CloneNotSupportedException cnse) {
                // The item that failed to clone is inserted without cloning.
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
        for (int i = 0; i < size(); i++) {

                // Stores a clone of each delegate, not the delegate itself, and the new list keeps
                // this list's readOnly setting.
                v.add(unwrap((PDFWidget)get(i)).clone());

        }

        return new PDFWidgetList(v, readOnly);
    }
}
