/*
 * Presents a List of CertIdentity entries as XMLKeyInfoItem objects, wrapping through
 * WrapperList's wrap hook and unwrapping through its unwrap hook. Bulk inserts clone each incoming
 * item first. clone copies the underlying identities into a new list with the same read-only
 * setting.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.CertIdentity;
import app.signing.X509IdentityList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class XMLKeyInfoItemList extends WrapperList implements Cloneable {
	/**
	 * The cast picks the typed overload; without it this method would call itself endlessly.
	 */
	@Override
	protected Object wrap(Object item) {
		return wrap((CertIdentity)item);
	}

	@Override
	protected Object unwrap(Object item) {
		return unwrap((XMLKeyInfoItem)item);
	}

	XMLKeyInfoItemList(List delegate, boolean readOnly) {
		super(delegate, readOnly);
	}

	/**
	 * A writable list backed by a new X509IdentityList.
	 */
	public XMLKeyInfoItemList() {
		super(new X509IdentityList(), false);
	}

	protected XMLKeyInfoItem wrap(CertIdentity item) {
		return new XMLKeyInfoItem(item);
	}

	protected CertIdentity unwrap(XMLKeyInfoItem item) {
		return item.getDelegate();
	}

	public XMLKeyInfoItem item(int index) {
		return (XMLKeyInfoItem) get(index);
	}

	@Override
	public boolean addAll(Collection c) {
		return addAll(this.size(), c);
	}

	@Override
	public boolean addAll(int index, Collection c) {
		if (readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		boolean result = false;
		int currentIndex = index;
		Iterator iter = c.iterator();

		// Returns true for any non-empty c, false for an empty one, which inserts nothing.
		// Inserting [x, y] at 0 puts x at 0 and y at 1, because currentIndex advances after each
		// add.
		if (iter.hasNext()) result = true;
		while (iter.hasNext()) {
			Object next = iter.next();
			try {
				// A failed clone adds the caller's object itself; a non-XMLKeyInfoItem element
				// throws ClassCastException after earlier ones were inserted.
				add(currentIndex, (XMLKeyInfoItem) ((XMLKeyInfoItem) next).clone());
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
			// Clones each CertIdentity, not the wrapper, because the new list holds raw
			// identities.
			list.add(unwrap((XMLKeyInfoItem)this.get(i)).clone());
		}

		return new XMLKeyInfoItemList(list, this.readOnly);
	}

}
