package obnorix;

import licensing.WrapperList;

import app.signing.SettingsFactory;
import app.signing.SignerSettings;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Represents a collection of CAdESSignature instances.
 */
@SuppressWarnings("unchecked")
public final class CAdESSignatureList extends WrapperList implements Cloneable {

	/**
	 * Bridge used by the base list: casts a stored native element and wraps it, so a
	 * non-SignerSettings element fails with ClassCastException.
	 */
	@Override
	protected Object wrap(Object value) {
		return fromNative((SignerSettings) value);
	}

	/**
	 * Bridge used by the base list to store an element; anything other than a CAdESSignature fails
	 * with ClassCastException.
	 */
	@Override
	protected Object unwrap(Object value) {
		return toNative((CAdESSignature) value);
	}

	/**
	 * Creates a wrapper surrounding the provided {@link java.util.List} list. Pass true to the readOnly parameter to prevent any changes in the list's data.
	 * @param list The {@link java.util.List} of {@link app.signing.SignerSettings} objects to wrap.
	 * @param readOnly Pass true to create a read-only wrapper, false to create a read-write wrapper.
	 */
	@SuppressWarnings("unchecked")
	CAdESSignatureList(java.util.List list, boolean readOnly) {
		// The given list is used as the backing store, so elements are SignerSettings objects, not
		// wrappers.
		super(list, readOnly);
	}

	/**
	 * Creates a list of CAdESSignature objects.
	 */
	@SuppressWarnings("unchecked")
	public CAdESSignatureList() {
		// A new public list starts empty and writable, backed by a SettingsFactory.
		super(new SettingsFactory(), false);
	}

	/**
	 * Wraps a native SignerSettings object into a CAdESSignature object.
	 * @param nativeSignature The SignerSettings object to wrap.
	 * @return A CAdESSignature object wrapping the SignerSettings object.
	 */
	protected CAdESSignature fromNative(SignerSettings nativeSignature) {
		// A new wrapper is made on every read, sharing the stored native object.
		return new CAdESSignature(nativeSignature);
	}

	/**
	 * Returns a native SignerSettings object from a CAdESSignature object.
	 * @param caDESSignature The CAdESSignature object wrapping a native SignerSettings object.
	 * @return The native SignerSettings object.
	 */
	protected SignerSettings toNative(CAdESSignature caDESSignature) {
		// Returns the shared native object, so changes made through the wrapper reach the stored
		// element.
		return caDESSignature.getNativeSignature();
	}

	/**
	 * Returns the CAdESSignature object at specified position.
	 * @param index The position of the CAdESSignature object in the list.
	 * @return An CAdESSignature object.
	 */
	public CAdESSignature item(int index) {
		return (CAdESSignature) get(index);
	}

	/**
	 * Appends all of the elements in the specified collection to the end of this list, in the order that they are returned by the specified collection's iterator. <br>
	 * The behavior of this operation is undefined if the specified collection is modified while the operation is in progress. <br>
	 * (This implies that the behavior of this call is undefined if the specified collection is this list, and this list is nonempty.)<br>
	 * @param c the elements to be inserted into this list
	 * @return <tt>true</tt> if this list changed as a result of the call
	 * @throws NullPointerException if the specified collection is null
	 */
	@Override
	public boolean addAll(Collection c) {
		// Appending is inserting at the current end, so the read-only check and cloning of the
		// indexed overload apply here too.
		return addAll(size(), c);
	}

	/**
	 * Inserts all of the elements in the specified collection into this list, starting at the specified position. <br>
	 * Shifts the element currently at that position (if any) and any subsequent elements to the right (increases their indices). <br>
	 * The new elements will appear in the list in the order that they are returned by the specified collection's iterator.
	 * @param index index at which to insert the first element from the specified collection
	 * @param c elements to be inserted into this list
	 * @return <tt>true</tt> if this list changed as a result of the call
	 * @throws UnsupportedOperationException if the list is read-only
	 */
	@Override
	public boolean addAll(int index, Collection c) {
		// The check comes before the collection is read, so a read-only list throws even for an
		// empty collection.
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		Iterator it = c.iterator();
		// An empty collection gives false and leaves the list untouched.
		boolean isModified = it.hasNext();

		while (it.hasNext()) {
			Object element = it.next();
			try {
				// if cloning fails, the element itself is inserted uncloned at the same position
				add(index, (CAdESSignature) ((CAdESSignature) element).clone());
			} catch (final CloneNotSupportedException e) {
				add(index, element);
			}
			index++;
		}

		// Returns true whenever at least one element was taken from the collection.
		return isModified;
	}

	/**
	 * Returns the number of CAdESSignature objects in the list.
	 * @return The number of CAdESSignature objects in the list.
	 */
	@Override
	public int size() {
		return super.size();
	}

	/**
	 * Creates a copy of the current {@link CAdESSignatureList} with cloned elements
	 * @return a copy of this {@link CAdESSignatureList} instance
	 * @throws java.lang.CloneNotSupportedException
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy holds cloned native objects, so edits to either list's elements stay separate.
		Vector vector = new Vector();

		for (int i = 0; i < size(); ++i) {
			vector.add(toNative((CAdESSignature) get(i)).clone());
		}

		// The copy keeps this list's read-only setting.
		return new CAdESSignatureList(vector, readOnly);
	}
}
