/*
 * Wraps a CertIdentity and maps issuer and subject names, serial number and subject key ID onto
 * it, with no state beyond the delegate. Setters rethrow XmlSecurityException as ObnoRixException.
 */
package obnorix;

import app.signing.CertIdentity;
import app.signing.XmlSecurityException;

public class XMLKeyInfoItem implements Cloneable {

	private CertIdentity delegate = null;

	public XMLKeyInfoItem() {
		delegate = new CertIdentity();
	}

	/**
	 * Package-private: wraps an existing CertIdentity without copying it, used by
	 * XMLKeyInfoItemList.wrap, so edits go to that very object.
	 */
	XMLKeyInfoItem(CertIdentity delegate) {
		this.delegate = delegate;
	}

	public String getIssuerRDN() {
		String value = delegate.getIssuerName();
		return value ;
	}
	/**
	 * XmlSecurityException is rethrown as ObnoRixException.
	 */
	public void setIssuerRDN(String value) throws ObnoRixException
	{
		try { delegate.setIssuerName(value); }
		catch (XmlSecurityException ex) { throw new ObnoRixException(ex); }
	}

	/**
	 * Returns the delegate's array with no copy made here, unlike the setter, which copies its
	 * input.
	 */
	public byte[] getSerialNumber() {
		byte[] value = delegate.getSerialNumber();
		return value ;
	}
	public void setSerialNumber(byte[] value) throws ObnoRixException
	{
		// Copies the caller's array so later changes to it cannot reach the delegate; null passes
		// through as null.
		try { delegate.setSerialNumber((value != null) ? value.clone() : null); }
		catch (XmlSecurityException ex) { throw new ObnoRixException(ex); }
	}

	public byte[] getSubjectKeyID() {
		byte[] value = delegate.getSubjectKeyId();
		return value ;
	}
	public void setSubjectKeyID(byte[] value) throws ObnoRixException
	{
		// Same copy rule as setSerialNumber.
		try { delegate.setSubjectKeyId((value != null) ? value.clone() : null); }
		catch (XmlSecurityException ex) { throw new ObnoRixException(ex); }
	}

	public String getSubjectRDN() {
		String value = delegate.getSubjectName();
		return value ;
	}
	public void setSubjectRDN(String value) throws ObnoRixException
	{
		try { delegate.setSubjectName(value); }
		catch (XmlSecurityException ex) { throw new ObnoRixException(ex); }
	}

	/**
	 * Wraps whatever the delegate's clone returns, so XMLKeyInfoItemList.addAll can insert a new
	 * wrapper instead of the caller's object.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return new XMLKeyInfoItem((CertIdentity)delegate.clone());
	}

	CertIdentity getDelegate() {
		return delegate;
	}
}
