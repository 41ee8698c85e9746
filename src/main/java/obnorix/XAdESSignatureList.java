/*
 * Presents a List of SimpleNode entries as XAdESSignature objects, wrapping through WrapperList's
 * wrap hook and unwrapping through its unwrap hook. Bulk inserts clone each incoming signature
 * first. clone builds a new list from clones of the underlying nodes and keeps the read-only
 * setting.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.SimpleNode;
import app.signing.XadesSignatureSettingsList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class XAdESSignatureList extends WrapperList implements Cloneable {
	/**
	 * The cast selects the typed overload; without it the call would resolve to this same method
	 * and recurse without end.
	 */
	@Override
	protected Object wrap(Object item) {
		return wrap((SimpleNode)item);
	}

	@Override
	protected Object unwrap(Object item) {
		return unwrap((XAdESSignature)item);
	}

	XAdESSignatureList(List delegate, boolean readOnly) {
		super(delegate, readOnly);
	}

	/**
	 * A writable list backed by a new XadesSignatureSettingsList.
	 */
	public XAdESSignatureList() {
		super(new XadesSignatureSettingsList(), false);
	}

	protected XAdESSignature wrap(SimpleNode item) {
		return new XAdESSignature(item);
	}

	protected SimpleNode unwrap(XAdESSignature item) {
		return item.getDelegate();
	}

	public XAdESSignature item(int index) {
		return (XAdESSignature) get(index);
	}

	@Override
	public boolean addAll(Collection c) {
		// Appending is inserting at the current size.
		return addAll(this.size(), c);
	}

	@Override
	public boolean addAll(int index, Collection c) {
		if (readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		boolean result = false;
		int currentIndex = index;
		Iterator iter = c.iterator();

		// True whenever c has an element, even one that ends up added uncloned; an empty c returns
		// false and changes nothing. For [a, b] inserted at 2, a lands at 2 and b at 3.
		if (iter.hasNext()) result = true;
		while (iter.hasNext()) {
			Object next = iter.next();
			try {
				// A non-XAdESSignature element throws ClassCastException, leaving earlier elements
				// already inserted; if cloning fails, the caller's own object is added instead.
				add(currentIndex, (XAdESSignature) ((XAdESSignature) next).clone());
			}
			catch (CloneNotSupportedException ex) {
				add(currentIndex, next);
			}
			currentIndex++;
		}

		return result;
	}

	@Override
	public int size() {
		return super.size();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		List list = new Vector();
		int count = this.size();

		for (int i = 0; i < count; i++) {
			// Clones the raw node rather than the wrapper, since the new list stores nodes.
			list.add(unwrap((XAdESSignature)this.get(i)).clone());
		}

		return new XAdESSignatureList(list, this.readOnly);
	}

}
