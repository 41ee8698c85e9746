/*
 * Wraps an SshKeyBlob and exposes its name as an OID and its key blob as a byte value. Both
 * setters turn the blob's XmlSecurityException into ObnoRixException. Cloning wraps a clone of the
 * blob rather than the same instance.
 */
package obnorix;

import app.signing.SshKeyBlob;
import app.signing.XmlSecurityException;

public class SignatureAttribute implements Cloneable {

	private SshKeyBlob delegate = null;

	public SignatureAttribute() {
		delegate = new SshKeyBlob();
	}

	SignatureAttribute(SshKeyBlob delegate) {
		this.delegate = delegate;
	}

	public String getOID() {
		return delegate.getName();
	}

	/**
	 * Wraps any XmlSecurityException from the delegate in a ObnoRixException.
	 */
	public void setOID(String value) throws ObnoRixException {
		try {
			delegate.setName(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public byte[] getValue() {
		return delegate.getKeyBlob();
	}

	public void setValue(byte[] value) throws ObnoRixException {
		try {
			// The array is cloned first, so the blob never receives the caller's own array; a null
			// value is passed through as null.
			delegate.setKeyBlob(value != null ? value.clone() : null);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return new SignatureAttribute(((SshKeyBlob)delegate.clone()));
	}

	/**
	 * Gives package code the wrapped blob itself, not a copy.
	 */
	SshKeyBlob getDelegate() {
		return delegate;
	}
}
