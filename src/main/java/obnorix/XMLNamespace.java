/*
 * Exposes a NameValuePair as an XML namespace: the prefix is stored as the pair's name and the URI
 * as its value. Setters rethrow XmlSecurityException as ObnoRixException, and clone wraps whatever
 * the pair's clone returns.
 */
package obnorix;

import app.signing.NameValuePair;
import app.signing.XmlSecurityException;

public class XMLNamespace implements Cloneable {

	private NameValuePair delegate = null;

	public XMLNamespace() {
		delegate = new NameValuePair();
	}

	/**
	 * Package-private: wraps an existing pair without copying it, so changes go to that pair.
	 */
	XMLNamespace(NameValuePair delegate) {
		this.delegate = delegate;
	}

	public String getPrefix() {
		String value = delegate.getName();
		return value ;
	}
	/**
	 * XmlSecurityException is rethrown as ObnoRixException.
	 */
	public void setPrefix(String value) throws ObnoRixException
	{
		try { delegate.setName(value); }
		catch (XmlSecurityException ex) { throw new ObnoRixException(ex); }
	}

	public String getURI() {
		String value = delegate.getValue();
		return value ;
	}
	public void setURI(String value) throws ObnoRixException
	{
		try { delegate.setValue(value); }
		catch (XmlSecurityException ex) { throw new ObnoRixException(ex); }
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return new XMLNamespace((NameValuePair)delegate.clone());
	}

	NameValuePair getDelegate() {
		return delegate;
	}
}
