/*
 * Mutable name/value pair backed by one HostEntry, whose key, value, comment and index are exposed
 * as name, value, category and format. Setters wrap the entry's XmlSecurityException in
 * ObnoRixException, and clone deep-copies the entry.
 */
package obnorix;

import app.signing.HostEntry;
import app.signing.XmlSecurityException;

public class StringNameValuePair implements Cloneable {
	private HostEntry nativePair = null;

	// Public constructors

	public StringNameValuePair(String nam, String val) {
		nativePair = new HostEntry(nam, val);
	}

	public StringNameValuePair() {
		nativePair = new HostEntry();
	}

	// Internal constructor

	StringNameValuePair(HostEntry nativePair) {
		// Shares the given entry rather than copying it, so changes made through this wrapper
		// reach that same entry, as when a list wraps its stored items.
		this.nativePair = nativePair;
	}

	public String getCategory() {
		return nativePair.getComment();
	}

	public void setCategory(String category) throws ObnoRixException {
		try {
			nativePair.setComment(category);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public int getFormat() {
		return nativePair.getIndex();
	}

	public void setFormat(int format) throws ObnoRixException {
		try {
			nativePair.setIndex(format);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public String getName() {
		return nativePair.getKey();
	}

	public void setName(String name) throws ObnoRixException {
		try {
			nativePair.setKey(name);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public String getValue() {
		return nativePair.getValue();
	}

	public void setValue(String value) throws ObnoRixException {
		try {
			nativePair.setValue(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy wraps a cloned entry, so editing it leaves the original untouched.
		return new StringNameValuePair((HostEntry)nativePair.clone());
	}

	/**
	 * Returns the live entry, which the list's unwrapNative uses to store this pair's data.
	 */
	HostEntry getNativePair() {
		return nativePair;
	}
}
