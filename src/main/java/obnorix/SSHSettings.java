/*
 * Holds one SshClientSettings object and exposes its configuration as get/set pairs. Getters
 * return the field directly, and the boolean getters call the wrapped is-methods. Setters pass the
 * value through with no checks of their own, so any range or format rule lives in
 * SshClientSettings. The public constructor owns a fresh settings object. The package constructor
 * and getSettings share one object with SSHSettingsList, so changes made from either side are seen
 * by both.
 */
package obnorix;

import app.signing.SshClientSettings;
import app.signing.XmlSecurityException;

/**
 * Wraps SshClientSettings; each property maps to one field, whose name may differ, and setters
 * turn XmlSecurityException into ObnoRixException.
 */
public class SSHSettings implements Cloneable {
	public static final int stpcCompatible = 1;
	public static final int stpcComprehensiveInsecure = 2;
	public static final int stpcDefault = 0;
	public static final int stpcHighlySecure = 3;
	/**
	 * Non-null after the public constructor; the package constructor stores whatever it is given,
	 * and every accessor dereferences it.
	 */
	private SshClientSettings settings = null;

	public SSHSettings() {
		super();
		settings = new SshClientSettings();
	}

	/**
	 * Shares the given settings object without copying it.
	 */
	SSHSettings(SshClientSettings settings) {
		this.settings = settings;
	}

	public boolean getAutoAdjustCiphers() {
		return settings.isAutoAdjustCiphers();
	}

	/**
	 * If the wrapped setter throws, the caller gets ObnoRixException and no further step runs
	 * here; whether the old value survives depends on SshClientSettings.
	 */
	public void setAutoAdjustCiphers(boolean value) throws ObnoRixException {
		try {
			settings.setAutoAdjustCiphers(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * BaseConfiguration is backed by the settings' predefined configuration index.
	 */
	public int getBaseConfiguration() {
		return settings.getPredefinedConfigurationIndex();
	}

	/**
	 * The int goes to setPredefinedConfigurationIndex unchanged, and any rejection comes back as
	 * ObnoRixException.
	 */
	public void setBaseConfiguration(int value) throws ObnoRixException {
		try {
			settings.setPredefinedConfigurationIndex(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getCompressionAlgorithms() {
		return settings.getCompressionAlgorithms();
	}

	/**
	 * The algorithm list string is passed as is; its syntax is defined by SshClientSettings, not
	 * here.
	 */
	public void setCompressionAlgorithms(String value) throws ObnoRixException {
		try {
			settings.setCompressionAlgorithms(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public int getCompressionLevel() {
		return settings.getCompressionLevel();
	}

	/**
	 * No range is enforced here; the level is forwarded unchanged.
	 */
	public void setCompressionLevel(int value) throws ObnoRixException {
		try {
			settings.setCompressionLevel(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public int getDefaultWindowSize() {
		return settings.getDefaultWindowSize();
	}

	public void setDefaultWindowSize(int value) throws ObnoRixException {
		try {
			settings.setDefaultWindowSize(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * EncryptionAlgorithms is backed by the settings' cipher algorithm list.
	 */
	public String getEncryptionAlgorithms() {
		return settings.getCipherAlgorithms();
	}

	/**
	 * Writes the cipher list, so getEncryptionAlgorithms then returns what SshClientSettings
	 * stored.
	 */
	public void setEncryptionAlgorithms(String value) throws ObnoRixException {
		try {
			settings.setCipherAlgorithms(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public boolean getForceCompression() {
		return settings.isForceCompression();
	}

	public void setForceCompression(boolean value) throws ObnoRixException {
		try {
			settings.setForceCompression(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getGSSAuthTypes() {
		return settings.getGSSAuthTypes();
	}

	public void setGSSAuthTypes(String value) throws ObnoRixException {
		try {
			settings.setGSSAuthTypes(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public boolean getGSSDelegateCreds() {
		return settings.isGSSDelegateCreds();
	}

	public void setGSSDelegateCreds(boolean value) throws ObnoRixException {
		try {
			settings.setGSSDelegateCreds(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getGSSHostname() {
		return settings.getGSSHostname();
	}

	public void setGSSHostname(String value) throws ObnoRixException {
		try {
			settings.setGSSHostname(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getGSSLib() {
		return settings.getGSSLib();
	}

	public void setGSSLib(String value) throws ObnoRixException {
		try {
			settings.setGSSLib(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getGSSMechanisms() {
		return settings.getGSSMechanisms();
	}

	public void setGSSMechanisms(String value) throws ObnoRixException {
		try {
			settings.setGSSMechanisms(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getGSSProtocols() {
		return settings.getGSSProtocols();
	}

	public void setGSSProtocols(String value) throws ObnoRixException {
		try {
			settings.setGSSProtocols(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * HandshakeTimeout is backed by the settings' timeoutSeconds field.
	 */
	public int getHandshakeTimeout() {
		return settings.getTimeoutSeconds();
	}

	/**
	 * Stores value into timeoutSeconds with no unit conversion in this class.
	 */
	public void setHandshakeTimeout(int value) throws ObnoRixException {
		try {
			settings.setTimeoutSeconds(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getKexAlgorithms() {
		return settings.getKexAlgorithms();
	}

	public void setKexAlgorithms(String value) throws ObnoRixException {
		try {
			settings.setKexAlgorithms(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getMacAlgorithms() {
		return settings.getMacAlgorithms();
	}

	public void setMacAlgorithms(String value) throws ObnoRixException {
		try {
			settings.setMacAlgorithms(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public int getMaxSSHPacketSize() {
		return settings.getMaxSSHPacketSize();
	}

	public void setMaxSSHPacketSize(int value) throws ObnoRixException {
		try {
			settings.setMaxSSHPacketSize(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public int getMinWindowSize() {
		return settings.getMinWindowSize();
	}

	public void setMinWindowSize(int value) throws ObnoRixException {
		try {
			settings.setMinWindowSize(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public boolean getObfuscateHandshake() {
		return settings.isObfuscateHandshake();
	}

	public void setObfuscateHandshake(boolean value) throws ObnoRixException {
		try {
			settings.setObfuscateHandshake(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getObfuscationPassword() {
		return settings.getObfuscationPassword();
	}

	/**
	 * The password string is passed through unchanged; this wrapper keeps no copy of its own.
	 */
	public void setObfuscationPassword(String value) throws ObnoRixException {
		try {
			settings.setObfuscationPassword(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getPublicKeyAlgorithms() {
		return settings.getPublicKeyAlgorithms();
	}

	public void setPublicKeyAlgorithms(String value) throws ObnoRixException {
		try {
			settings.setPublicKeyAlgorithms(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public boolean getRequestPasswordChange() {
		return settings.isRequestPasswordChange();
	}

	public void setRequestPasswordChange(boolean value) throws ObnoRixException {
		try {
			settings.setRequestPasswordChange(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getSoftwareName() {
		return settings.getSoftwareName();
	}

	public void setSoftwareName(String value) throws ObnoRixException {
		try {
			settings.setSoftwareName(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public boolean getTrustAllKeys() {
		return settings.isTrustAllKeys();
	}

	/**
	 * Only forwards the flag; this class does nothing else with it.
	 */
	public void setTrustAllKeys(boolean value) throws ObnoRixException {
		try {
			settings.setTrustAllKeys(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public boolean getUseAuthAgent() {
		return settings.isUseAuthAgent();
	}

	public void setUseAuthAgent(boolean value) throws ObnoRixException {
		try {
			settings.setUseAuthAgent(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public int getVersions() {
		return settings.getVersions();
	}

	/**
	 * Takes a single int that is stored unchanged.
	 */
	public void setVersions(int value) throws ObnoRixException {
		try {
			settings.setVersions(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	@Override
    public Object clone() throws CloneNotSupportedException {
		// The new wrapper gets the result of SshClientSettings.clone, so copy depth is set there.
		return new SSHSettings((SshClientSettings)settings.clone());
	}

	/**
	 * Returns the wrapped settings itself; SSHSettingsList unwraps elements through it.
	 */
	SshClientSettings getSettings() {
		return settings;
	}
}
