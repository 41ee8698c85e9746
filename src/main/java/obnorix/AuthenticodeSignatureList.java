package obnorix;

import licensing.WrapperList;

import app.signing.AuthenticodeInfo;
import app.signing.AuthenticodeInfoList;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Represents a list of AuthenticodeSignature objects.
 */
@SuppressWarnings("unchecked")
public final class AuthenticodeSignatureList extends WrapperList implements Cloneable {

	/**
	 * Bridge used by the base list: casts a stored native element and wraps it, so a
	 * non-AuthenticodeInfo element fails here with ClassCastException.
	 */
	@Override
	protected Object wrap(Object value) {
		return fromNative((AuthenticodeInfo) value);
	}

	/**
	 * Bridge used by the base list to store an element; anything other than an
	 * AuthenticodeSignature fails with ClassCastException.
	 */
	@Override
	protected Object unwrap(Object value) {
		return toNative((AuthenticodeSignature) value);
	}

	/**
	 * Creates a list of AuthenticodeSignature objects surrounding the provided {@link java.util.List} list.
	 * @param list The {@link java.util.List} AuthenticodeInfo objects to surround.
	 * @param readOnly Pass true to create a read-only list wrapper, false to create a read-write list wrapper.
	 */
	AuthenticodeSignatureList(java.util.List list, boolean readOnly) {
		// The given list is used as the backing store, so elements are AuthenticodeInfo objects,
		// not wrappers.
		super(list, readOnly);
	}

	/**
	 * Creates a list of AuthenticodeSignature objects.
	 */
	@SuppressWarnings("unchecked")
	public AuthenticodeSignatureList() {
		// A new public list starts empty and writable.
		super(new AuthenticodeInfoList(), false);
	}

	/**
	 * Wraps a native AuthenticodeInfo object into an AuthenticodeSignature object.
	 * @param nativeAuthenticodeInfo The AuthenticodeInfo object to wrap.
	 * @return An AuthenticodeSignature object wrapping the AuthenticodeInfo object.
	 */
	protected AuthenticodeSignature fromNative(AuthenticodeInfo nativeAuthenticodeInfo) {
		// A new wrapper is made on every read, so two reads of one index give distinct wrappers
		// over the same native object.
		return new AuthenticodeSignature(nativeAuthenticodeInfo);
	}

	/**
	 * Returns a native AuthenticodeInfo object from a AuthenticodeSignature object.
	 * @param signature The AuthenticodeSignature object wrapping a native AuthenticodeInfo object.
	 * @return The native AuthenticodeInfo object.
	 */
	protected AuthenticodeInfo toNative(AuthenticodeSignature signature) {
		// Returns the wrapped native object itself, so changes made through the signature reach
		// the stored element.
		return signature.getInner();
	}

	/**
	 * Returns the AuthenticodeSignature object at specified position.
	 * @param index The position of the AuthenticodeSignature object in the list
	 * @return An AuthenticodeSignature object.
	 */
	public AuthenticodeSignature item(int index) {
		// The base get returns an element already converted by fromNative.
		return (AuthenticodeSignature) get(index);
	}

	/**
	 * Appends all of the elements in the specified collection to the end of this list, in the order that they are returned by the specified collection's iterator. The behavior of this operation is undefined if the specified collection is modified while the operation is in progress. (This implies that the behavior of this call is undefined if the specified collection is this list, and this list is nonempty.)<br>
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
	 * Inserts all of the elements in the specified collection into this list, starting at the specified position. Shifts the element currently at that position (if any) and any subsequent elements to the right (increases their indices). The new elements will appear in the list in the order that they are returned by the specified collection's iterator.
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
		// The result depends only on whether the collection had elements: an empty collection
		// gives false and leaves the list untouched.
		boolean isModified = it.hasNext();

		while (it.hasNext()) {
			Object next = it.next();
			try {
				// if cloning fails, the element itself is inserted uncloned at the same position
				add(index, (AuthenticodeSignature) ((AuthenticodeSignature) next).clone());
			} catch (final CloneNotSupportedException e) {
				add(index, next);
			}
			index++;
		}

		// Returns true whenever at least one element was taken from the collection.
		return isModified;
	}

	/**
	 * Returns the number of AuthenticodeSignature objects in the list.
	 * @return The number of AuthenticodeSignature objects in the list.
	 */
	@Override
	public int size() {
		// Counts native elements in the backing list.
		return super.size();
	}

	/**
	 *
	 * Creates a copy of the current AuthenticodeSignatureList object with cloned elements.
	 * @return a copy of this AuthenticodeSignatureList instance
	 * @throws CloneNotSupportedException
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy gets its own Vector of cloned native objects, so changes to either list's
		// elements do not reach the other.
		Vector vector = new Vector();

		for (int i = 0; i < size(); ++i) {
			vector.add(toNative((AuthenticodeSignature) get(i)).clone());
		}

		// The copy keeps this list's read-only setting.
		return new AuthenticodeSignatureList(vector, readOnly);
	}
}
