package obnorix;

import licensing.WrapperList;

import app.signing.CertificateWrapper;
import app.signing.CertificateWrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The list of certificates.
 */
public final class CertificateList extends WrapperList implements Cloneable {
	/**
	 * The backing list holds CertificateWrapper objects. Each one is wrapped in a new Certificate every
	 * time it is read.
	 */
	@Override
	protected Object wrap(Object impl) {
		return wrapCertificate((CertificateWrapper) impl);
	}

	@Override
	protected Object unwrap(Object wrapper) {
		// Only Certificate wrappers can be stored. Any other element type fails with
		// ClassCastException. What gets stored is the shared impl, not a copy.
		return unwrapCertificate((Certificate) wrapper);
	}

	/**
	 * The given list becomes the backing store without being copied. Changes to either one are
	 * visible in both.
	 */
	CertificateList(List list, boolean readOnly) {
		super(list, readOnly);
	}

	/**
	 * Creates an empty list of items.
	 */
	public CertificateList() {
		// The list starts empty and writable, backed by a fresh CertificateWrapperList.
		super(new CertificateWrapperList(), false);
	}

	protected Certificate wrapCertificate(CertificateWrapper impl) {
		return new Certificate(impl);
	}

	protected CertificateWrapper unwrapCertificate(Certificate wrapper) {
		return wrapper.getImpl();
	}

	/**
	 * @param index index of the element to return (zero-based)
	 * @return the element at the specified position in this list
	 */
	public Certificate item(int index) {
		return (Certificate) get(index);
	}

	/**
	 * Appends clones of all of the certificates in the specified collection to the end of this list.
	 * @param c collection containing elements to be added to this list
	 * @return <code>true</code> if the specified collection is not empty
	 * @throws NullPointerException if the specified collection is null
	 */
	public boolean addAll(Collection c) {
		// Appending is an insert at the current end. Both overloads therefore share one code path.
		return addAll(size(), c);
	}

	/**
	 * Inserts clones of all of the certificates in the specified collection into this list, starting at the specified position.
	 * @param index index at which to insert the first element from the specified collection
	 * @param c collection containing elements to be added to this list
	 * @return <code>true</code> if the specified collection is not empty
	 * @throws UnsupportedOperationException if the list is read-only
	 * @throws NullPointerException if the specified collection is null
	 */
	public boolean addAll(int index, Collection c) {
		// The read-only check runs before iteration, so a rejected call adds nothing.
		if (readOnly) {
			throw new java.lang.UnsupportedOperationException("Operation prohibited: list is read-only.");
		}
		Iterator i = c.iterator();
		// The result means only that the input had elements. It does not count how many were
		// added.
		boolean retval = i.hasNext();
		while (i.hasNext()) {
			Certificate cert = (Certificate) i.next();
			Object item;
			try {
				// Each certificate is cloned, so this list does not share CertificateWrapper state with
				// the source collection.
				item = cert.clone();
			} catch (CloneNotSupportedException ex) {
				item = cert;
			}
			add(index++, item);
		}
		return retval;
	}

	/**
	 * The number of elements contained in the list.
	 * @return the number of elements contained in the list
	 */
	public int size() {
		return super.size();
	}

	/**
	 * Returns a clone of the object.
	 * @return the new instance
	 * @throws CloneNotSupportedException if an underlying certificate cannot be cloned
	 */
	public Object clone() throws CloneNotSupportedException {
		// Every underlying CertificateWrapper is cloned, and the new list keeps the same read-only flag.
		Vector list = new Vector();
		for (int i = 0; i < size(); i++) {
			list.add(unwrapCertificate((Certificate) get(i)).clone());
		}
		return new CertificateList(list, readOnly);
	}

	/**
	 * This returns the live backing list.
	 */
	Object getList() {
		return backing;
	}
}
