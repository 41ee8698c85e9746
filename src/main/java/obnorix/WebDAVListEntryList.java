/*
 * Presents an underlying list of ClaimInfo values as WebDAVListEntry objects: wrap and unwrap
 * convert between the two forms for WrapperList. Inserts through addAll place clones of the given
 * entries, not the entries themselves, so later changes to the caller's entries do not reach the
 * list. clone builds a separate list from clones of the underlying ClaimInfo values and keeps the
 * read-only flag.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.ClaimInfo;
import app.signing.PropertyNode;

/**
 * WebDAVListEntryList is the list of WebDAVListEntry objects.
 */
public final class WebDAVListEntryList extends WrapperList implements Cloneable {
	@Override
	protected Object wrap(Object X) {
		return wrapEntry((ClaimInfo) X);
	}


	@Override
	protected Object unwrap(Object X) {
		return unwrapEntry((WebDAVListEntry) X);
	}


	/**
	 * Wraps an existing list; clone uses this to adopt its freshly built Vector.
	 */
	WebDAVListEntryList(java.util.List list, boolean readonly) {super(list, readonly);}


	public WebDAVListEntryList() {
		super(new PropertyNode(), false);
	}


	protected WebDAVListEntry wrapEntry(ClaimInfo info) {
		return new WebDAVListEntry(info);
	}


	protected ClaimInfo unwrapEntry(WebDAVListEntry entry) {
		return entry.getEntry();
	}


	public WebDAVListEntry item(int i) {
		return (WebDAVListEntry) get(i);
	}


	@Override
	public boolean addAll(java.util.Collection b) {
		return addAll(size(), b);
	}


	/**
	 * The read-only check comes before any element is read, so a rejected call leaves the list
	 * unchanged.
	 */
	@Override
	public boolean addAll(int index, java.util.Collection b) {
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		boolean res = false;

		java.util.Iterator lst = b.iterator();
		// The result is true only for a non-empty collection; an empty one adds nothing and
		// returns false.
		if (lst.hasNext())
			res = true;

		while (lst.hasNext()) {
			// Each element goes one slot after the previous one, keeping source order: with index
			// 2 and elements a, b, a lands at 2 and b at 3.
			int newIdx = index + 1;
			Object elem = lst.next();

			try {
				// Every element must be a WebDAVListEntry; any other type throws
				// ClassCastException, which this catch does not handle.
				WebDAVListEntry nextEntry = (WebDAVListEntry) ((WebDAVListEntry) elem).clone();
				add(index, nextEntry);
				index = newIdx;
			} catch (CloneNotSupportedException e) {
				// the entry that failed to clone is added as is
				add(index, elem);
				index = newIdx;
			}
		}

		return res;
	}


	@Override
	public int size() {
		return super.size();
	}


	@Override
	public Object clone() throws CloneNotSupportedException {
		java.util.Vector vec = new java.util.Vector();
		// Clones each underlying ClaimInfo, so the copy shares no entries with this list.
		for (int i = 0; i < size(); i++)
			vec.add(unwrapEntry((WebDAVListEntry) get(i)).clone());

		WebDAVListEntryList res = new WebDAVListEntryList(vec, readOnly);
		return res;
	}
}
