/*
 * Same shape as CRLEntryInfoList, but for CrlWrapper natives shown as CRL objects. Typed wrap and
 * unwrap convert in each direction, and bulk inserts add clones of the given CRLs. clone copies
 * each native into a Vector with the same read-only flag.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.CrlWrapper;
import app.signing.CrlList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class CRLList extends WrapperList implements Cloneable {
	@Override
	protected Object wrap(Object delegate) {
		return wrap((CrlWrapper) delegate);
	}

	@Override
	protected Object unwrap(Object wrapper) {
		return unwrap((CRL) wrapper);
	}

	CRLList(List backing, boolean readOnly) {
		super(backing, readOnly);
	}

	/**
	 * A new CrlList backs the list, and the list starts writable.
	 */
	public CRLList() {
		super(new CrlList(), false);
	}

	protected CRL wrap(CrlWrapper native_) {
		return new CRL(native_);
	}

	protected CrlWrapper unwrap(CRL wrapper) {
		return wrapper.getNativeCrl();
	}

	public CRL item(int index) {
		return (CRL) get(index);
	}

	@Override
	public boolean addAll(Collection c) {
		return addAll(size(), c);
	}

	@Override
	public boolean addAll(int index, Collection c) {
		if (readOnly) {
			throw new UnsupportedOperationException(
					"Operation prohibited: list is read-only.");
		}
		Iterator i = c.iterator();
		// True for any non-empty c, decided before anything is added; an empty c returns false.
		boolean ret = i.hasNext();
		while (i.hasNext()) {
			Object next = i.next();
			try {
				// The element must be a CRL; its clone is inserted rather than the caller's
				// object.
				add(index, ((CRL) ((CRL) next)
						.clone()));
			} catch (CloneNotSupportedException cns) {
				// Reached only if clone fails; the failed element is added uncloned.
				add(index, next);
			}
			// Advancing the index keeps c's order, e.g. two CRLs added at 0 land at 0 and 1.
			index++;
		}
		return ret;
	}

	@Override
	public int size() {
		return super.size();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		List temp = new Vector();
		for (int i = 0; i < this.size(); i++)
			temp.add(unwrap((CRL) get(i)).clone());
		return new CRLList(temp, readOnly);
	}

	Object getBacking() {
		return backing;
	}
}
