/*
 * Wraps one OcspCertStatus and exposes its certificate status, revocation date, revocation reason
 * and serial number as properties. Getters return the delegate's values directly, and setters
 * forward to it, rethrowing its XmlSecurityException as ObnoRixException.
 */
package obnorix;

import app.signing.OcspCertStatus;
import app.signing.XmlSecurityException;

public class CRLEntryInfo implements Cloneable {
	/**
	 * The only state: every accessor goes through it, and the list classes take it back out
	 * through getDelegate.
	 */
	private OcspCertStatus delegate;

	/**
	 * Keeps the given object itself, not a copy, so edits through this wrapper reach anyone else
	 * holding that delegate.
	 */
	CRLEntryInfo(OcspCertStatus delegate) {
		this.delegate = delegate;
	}

	/**
	 * Codes to compare with getCertStatus; setCertStatus passes any int to the delegate without
	 * checking it against these.
	 */
	public static final int csUnknown = 0;
	public static final int csGood = 1;
	public static final int csRevoked = 2;

	public int getCertStatus() {
		return delegate.getStatus();
	}

	/**
	 * Delegate XmlSecurityException is rethrown as ObnoRixException so callers see one
	 * exception type.
	 */
	public void setCertStatus(int value) throws ObnoRixException {
		try {
			delegate.setStatus(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getRevocationDate() {
		return delegate.getRevocationDate();
	}

	public void setRevocationDate(String value)
			throws ObnoRixException {
		try {
			delegate.setRevocationDate(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public int getRevocationReason() {
		return delegate.getRevocationReason();
	}

	public void setRevocationReason(int value)
			throws ObnoRixException {
		try {
			delegate.setRevocationReason(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public byte[] getSerialNumber() {
		return delegate.getSerialNumber();
	}

	public void setSerialNumber(byte[] value)
			throws ObnoRixException {
		try {
			// The caller's array is cloned first, so changing it afterwards leaves the stored
			// serial untouched; null is passed on as null.
			delegate.setSerialNumber(value != null ? value.clone() : null);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Wraps a clone of the delegate, where super.clone would leave both wrappers sharing one
		// delegate.
		return new CRLEntryInfo((OcspCertStatus) delegate.clone());
	}

	OcspCertStatus getDelegate() {
		return delegate;
	}
}
