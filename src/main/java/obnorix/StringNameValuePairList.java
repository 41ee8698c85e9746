/*
 * List of StringNameValuePair wrappers over a native HostEntry list, with wrap and unwrap
 * overrides converting between the two. Bulk additions insert clones, and clone copies every
 * native entry into a new list with the same read-only flag.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.HostEntry;
import app.signing.HostEntryList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class StringNameValuePairList extends WrapperList implements java.lang.Cloneable {
	@Override
	protected Object wrap(Object nativeItem) { return wrapNative((HostEntry)nativeItem); }
	@Override
	protected Object unwrap(Object item) { return unwrapNative((StringNameValuePair)item); }
	StringNameValuePairList(List nativeList, boolean readOnly) { super(nativeList, readOnly); }

        public StringNameValuePairList() { super(new HostEntryList(), false); }

	protected StringNameValuePair wrapNative(HostEntry nativeItem) { return new StringNameValuePair(nativeItem); }
	protected HostEntry unwrapNative(StringNameValuePair item){ return item.getNativePair(); }

	public StringNameValuePair item(int index) { return (StringNameValuePair) get(index); }

	@Override
	public boolean addAll(Collection items) { return addAll(size(), items); }

	/**
	 * Inserts clones at consecutive positions starting at index; for example, index 2 with three
	 * pairs fills positions 2, 3 and 4. Returns true only for a non-empty collection, and every
	 * item must be a StringNameValuePair or the cast throws.
	 */
	@Override
	public boolean addAll(int index, Collection items) {
		if (readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		Iterator i = items.iterator();
		boolean result = i.hasNext();
		int n = index;
		while (i.hasNext()) {
			int m = n++;
			Object next = i.next();
			try {
				add(m, (StringNameValuePair) ((StringNameValuePair) next).clone());
			} catch (CloneNotSupportedException e) {
				add(m, next);
			}
		}
		return result;
	}

	@Override
	public int size() { return super.size(); }

	@Override
	public Object clone() throws java.lang.CloneNotSupportedException {
		// Copies native entries rather than wrappers, so the new list shares no entries with this
		// one.
		Vector entries = new Vector();
		for (int i = 0; i < size(); i++) entries.add(unwrapNative((StringNameValuePair) get(i)).clone());
		return new StringNameValuePairList(entries, readOnly);
	}

	/**
	 * Returns the backing native list itself, not a copy.
	 */
	Object getNativeList() { return backing; }
}
