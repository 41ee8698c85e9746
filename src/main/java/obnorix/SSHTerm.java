/*
 * Wraps one SshSettingsHolder as terminal settings: columns, rows, width, height, environment,
 * opcodes, protocol, end-of-line bytes and pty request. Setters rethrow XmlSecurityException as
 * ObnoRixException. Only the package constructor exists, so instances come from this package, as
 * in SSHTermList wrapping its backing elements, and they share the holder with that list.
 * setEOLChar copies its array before handing it on.
 */
package obnorix;

import app.signing.SshSettingsHolder;
import app.signing.XmlSecurityException;

public class SSHTerm implements Cloneable {
	/**
	 * Set only by the package constructor; every accessor dereferences it.
	 */
	private SshSettingsHolder term = null;

	/**
	 * Shares the given holder without copying it.
	 */
	SSHTerm(SshSettingsHolder term) {
		this.term = term;
	}

	public int getCols() {
		return term.getCols();
	}

	public void setCols(int value) throws ObnoRixException {
		try {
			term.setCols(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getEnvironment() {
		return term.getEnvironment();
	}

	public void setEnvironment(String value) throws ObnoRixException {
		try {
			term.setEnvironment(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public byte[] getEOLChar() {
		// Returns the holder's array with no copy made here, unlike setEOLChar.
		return term.getEOLChar();
	}

	public void setEOLChar(byte[] value) throws ObnoRixException {
		try {
			// Cloning keeps later changes to the caller's array from reaching the holder; null is
			// passed as null.
			term.setEOLChar((value != null) ? value.clone() : null);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public int getHeight() {
		return term.getHeight();
	}

	public void setHeight(int value) throws ObnoRixException {
		try {
			term.setHeight(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getOpcodes() {
		return term.getOpcodes();
	}

	public void setOpcodes(String value) throws ObnoRixException {
		try {
			term.setOpcodes(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getProtocol() {
		return term.getProtocol();
	}

	public void setProtocol(String value) throws ObnoRixException {
		try {
			term.setProtocol(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public boolean getRequestPty() {
		return term.isRequestPty();
	}

	public void setRequestPty(boolean value) throws ObnoRixException {
		try {
			term.setRequestPty(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public int getRows() {
		return term.getRows();
	}

	/**
	 * Failures from the holder surface as ObnoRixException.
	 */
	public void setRows(int value) throws ObnoRixException {
		try {
			term.setRows(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public int getWidth() {
		return term.getWidth();
	}

	public void setWidth(int value) throws ObnoRixException {
		try {
			term.setWidth(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	@Override
    public Object clone() throws CloneNotSupportedException {
		// The new SSHTerm wraps the result of SshSettingsHolder.clone, so copy depth is set there.
		return new SSHTerm((SshSettingsHolder)term.clone());
	}

	/**
	 * Returns the holder itself; SSHTermList unwraps elements through it.
	 */
	SshSettingsHolder getTerm() {
		return term;
	}
}
