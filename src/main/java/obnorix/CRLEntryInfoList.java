/*
 * Presents a list of OcspCertStatus entries as CRLEntryInfo objects. The Object-typed wrap and
 * unwrap overrides cast and forward to typed versions, which build a wrapper around a native entry
 * or take the native back out. Bulk inserts add clones rather than the caller's objects. clone
 * builds a Vector of cloned natives that keeps the same read-only flag.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.OcspCertStatus;
import app.signing.OcspStatusList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class CRLEntryInfoList extends WrapperList implements Cloneable {
	@Override
	protected Object wrap(Object delegate) {
		return wrap((OcspCertStatus) delegate);
	}

	@Override
	protected Object unwrap(Object wrapper) {
		return unwrap((CRLEntryInfo) wrapper);
	}

	CRLEntryInfoList(List backing, boolean readOnly) {
		super(backing, readOnly);
	}

	public CRLEntryInfoList() {
		// A new OcspStatusList backs the list, and the list starts writable.
		super(new OcspStatusList(), false);
	}

	protected CRLEntryInfo wrap(OcspCertStatus native_) {
		return new CRLEntryInfo(native_);
	}

	protected OcspCertStatus unwrap(CRLEntryInfo wrapper) {
		return wrapper.getDelegate();
	}

	public CRLEntryInfo item(int index) {
		return (CRLEntryInfo) get(index);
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
		// Set before the loop: true if c has any element, false for an empty c, which adds
		// nothing.
		boolean ret = i.hasNext();
		while (i.hasNext()) {
			Object next = i.next();
			try {
				// A non-CRLEntryInfo element throws ClassCastException and ends the loop, and the
				// elements before it stay added.
				add(index, ((CRLEntryInfo) ((CRLEntryInfo) next)
						.clone()));
			} catch (CloneNotSupportedException cns) {
				// Reached only if clone fails; the failed element is added uncloned.
				add(index, next);
			}
			// Keeps c's order: inserting a and b at index 2 puts a at 2 and b at 3.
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
			temp.add(unwrap((CRLEntryInfo) get(i)).clone());
		return new CRLEntryInfoList(temp, readOnly);
	}

	Object getBacking() {
		return backing;
	}
}
