package obnorix;

import app.signing.SshSettingsHolder;
import app.signing.XmlSecurityException;

/**
 * Wraps SshSettingsHolder terminal properties; it can only be built from inside the package.
 */
public class SSHTerm implements Cloneable {
	private SshSettingsHolder term = null;

	/**
	 * Shares the holder without copying it.
	 */
	SSHTerm(SshSettingsHolder term) {
		this.term = term;
	}

	public int getCols() {
		return term.getPrimaryInt();
	}

	public void setCols(int value) throws ObnoRixException {
		try {
			term.setPrimaryInt(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getEnvironment() {
		return term.getPrimaryString();
	}

	public void setEnvironment(String value) throws ObnoRixException {
		try {
			term.setPrimaryString(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * The returned array is not copied here.
	 */
	public byte[] getEOLChar() {
		return term.getPrimaryBytes();
	}

	/**
	 * The array is copied before it is stored, so later changes by the caller have no effect; null
	 * is passed on as null.
	 */
	public void setEOLChar(byte[] value) throws ObnoRixException {
		try {
			term.setPrimaryBytes((value != null) ? value.clone() : null);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public int getHeight() {
		return term.getQuaternaryInt();
	}

	public void setHeight(int value) throws ObnoRixException {
		try {
			term.setQuaternaryInt(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getOpcodes() {
		return term.getSecondaryString();
	}

	public void setOpcodes(String value) throws ObnoRixException {
		try {
			term.setSecondaryString(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getProtocol() {
		return term.getTertiaryString();
	}

	public void setProtocol(String value) throws ObnoRixException {
		try {
			term.setTertiaryString(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public boolean getRequestPty() {
		return term.isPrimaryBoolean();
	}

	public void setRequestPty(boolean value) throws ObnoRixException {
		try {
			term.setPrimaryBoolean(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public int getRows() {
		return term.getSecondaryInt();
	}

	/**
	 * Failures from the holder surface as ObnoRixException.
	 */
	public void setRows(int value) throws ObnoRixException {
		try {
			term.setSecondaryInt(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public int getWidth() {
		return term.getTertiaryInt();
	}

	public void setWidth(int value) throws ObnoRixException {
		try {
			term.setTertiaryInt(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Copies the holder so that the clone is independent.
	 */
	@Override
    public Object clone() throws CloneNotSupportedException {
		return new SSHTerm((SshSettingsHolder)term.clone());
	}

	/**
	 * Package-private access used by SSHTermList to unwrap items.
	 */
	SshSettingsHolder getTerm() {
		return term;
	}
}
