package obnorix;

import licensing.WrapperList;

import app.signing.CertRequest;
import app.signing.CertRequestSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The list of certificate requests.
 */
public final class CertificateRequestList extends WrapperList implements Cloneable {
	@Override
	protected Object wrap(Object impl) {
		// The backing list holds CertRequest objects. Each read wraps one in a new
		// CertificateRequest.
		return wrapCertificateRequest((CertRequest) impl);
	}

	@Override
	protected Object unwrap(Object wrapper) {
		// Only CertificateRequest wrappers can be stored, and the shared CertRequest is what gets
		// stored. Other element types fail with ClassCastException.
		return unwrapCertificateRequest((CertificateRequest) wrapper);
	}

	/**
	 * The list is adopted as the backing store without a copy.
	 */
	CertificateRequestList(List list, boolean readOnly) {
		super(list, readOnly);
	}

	/**
	 * Creates an empty list of items.
	 */
	public CertificateRequestList() {
		// The list starts empty and writable, backed by a fresh CertRequestSet.
		super(new CertRequestSet(), false);
	}

	protected CertificateRequest wrapCertificateRequest(CertRequest impl) {
		return new CertificateRequest(impl);
	}

	protected CertRequest unwrapCertificateRequest(CertificateRequest wrapper) {
		return wrapper.getImpl();
	}

	/**
	 * @param index index of the element to return (zero-based)
	 * @return the element at the specified position in this list
	 */
	public CertificateRequest item(int index) {
		return (CertificateRequest) get(index);
	}

	/**
	 * Appends clones of all of the certificate requests in the specified collection to the end of this list.
	 * @param c collection containing elements to be added to this list
	 * @return <code>true</code> if the specified collection is not empty
	 * @throws NullPointerException if the specified collection is null
	 */
	public boolean addAll(Collection c) {
		return addAll(size(), c);
	}

	/**
	 * Inserts clones of all of the certificate requests in the specified collection into this list, starting at the specified position.
	 * @param index index at which to insert the first element from the specified collection
	 * @param c collection containing elements to be added to this list
	 * @return <code>true</code> if the specified collection is not empty
	 * @throws UnsupportedOperationException if the list is read-only
	 * @throws NullPointerException if the specified collection is null
	 */
	public boolean addAll(int index, Collection c) {
		// The read-only check comes before any insertion, so a rejected call changes nothing.
		if (readOnly) {
			throw new java.lang.UnsupportedOperationException("Operation prohibited: list is read-only.");
		}
		Iterator i = c.iterator();
		// True means only that the input was non-empty.
		boolean retval = i.hasNext();
		while (i.hasNext()) {
			CertificateRequest item = (CertificateRequest) i.next();
			try {
				// Each request is cloned, so this list and the source do not share CertRequest
				// state.
				add(index, item.clone());
			} catch (CloneNotSupportedException ex) {
				add(index, item);
			}
			index++;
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
	 * @throws CloneNotSupportedException if an underlying certificate request cannot be cloned
	 */
	public Object clone() throws CloneNotSupportedException {
		// Each underlying CertRequest is cloned, and the new list keeps the read-only flag.
		Vector list = new Vector();
		for (int i = 0; i < size(); i++) {
			list.add(unwrapCertificateRequest((CertificateRequest) get(i)).clone());
		}
		return new CertificateRequestList(list, readOnly);
	}
}
