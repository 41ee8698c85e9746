/*
 * Wraps an SshKey that is built from a byte buffer, a stream, a file name or nothing, with an
 * optional password. Every property read is passed straight through to the wrapped key. Byte
 * buffers are cloned before parsing, so later edits to the caller's array do not reach the key.
 * The package constructor and getKey share the wrapped SshKey with SSHKeyList.
 */
package obnorix;

import app.signing.SshKey;
import app.signing.XmlSecurityException;

import java.io.InputStream;

/**
 * Wraps SshKey and turns its XmlSecurityException into ObnoRixException.
 */
public class SSHKey implements Cloneable {
	public static final int ckfBinary = 5;
	public static final int ckfIETF = 2;
	public static final int ckfOpenSSH = 0;
	public static final int ckfOpenSSH2 = 1;
	public static final int ckfPGP = 7;
	public static final int ckfPKCS8 = 8;
	public static final int ckfPuTTY = 3;
	public static final int ckfPuTTY3 = 9;
	public static final int ckfSSH1 = 6;
	public static final int ckfX509 = 4;
	/**
	 * Assigned in every constructor; all getters and setters go through it with no checks of their
	 * own.
	 */
	private SshKey key = null;

	public SSHKey(byte[] keyBuffer, int index, int count, String password) throws ObnoRixException {
		super();
		try {
			// index and count apply to the clone, which has the same length as the original; a
			// null buffer is passed on as null.
			key = new SshKey((keyBuffer != null) ? keyBuffer.clone() : null, index, count, password);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public SSHKey(byte[] keyBuffer, int index, int count) throws ObnoRixException {
		super();
		try {
			// Same copy rule as the password variant; only the password argument is absent.
			key = new SshKey((keyBuffer != null) ? keyBuffer.clone() : null, index, count);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public SSHKey(InputStream stream, String password) throws ObnoRixException {
		super();
		try {
			// The stream is handed over as is; this class neither reads nor closes it itself.
			key = new SshKey(stream, password);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public SSHKey(InputStream stream) throws ObnoRixException {
		super();
		try {
			key = new SshKey(stream);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public SSHKey(String fileName, String password) throws ObnoRixException {
		super();
		try {
			// The file name goes to SshKey unchanged; opening and parsing the file, and any
			// failure there, happen inside SshKey.
			key = new SshKey(fileName, password);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public SSHKey(String fileName) throws ObnoRixException {
		super();
		try {
			key = new SshKey(fileName);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public SSHKey() {
		// Builds an empty SshKey; unlike the parsing constructors it declares no ObnoRixException.
		key = new SshKey();
	}

	/**
	 * Shares the given SshKey without copying; SSHKeyList wraps its backing elements through this.
	 */
	SSHKey(SshKey key) {
		this.key = key;
	}

	public String getAlgorithm() {
		return key.getAlgorithm();
	}

	public int getBits() {
		return key.getBits();
	}

	public String getComment() {
		return key.getComment();
	}

	/**
	 * Failures from the wrapped key surface as ObnoRixException.
	 */
	public void setComment(String value) throws ObnoRixException {
		try {
			key.setComment(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getCurve() {
		return key.getCurveName();
	}

	/**
	 * The byte-array getters return whatever SshKey returns; this class adds no copy, unlike the
	 * buffer passed to the constructors.
	 */
	public byte[] getDSSG() {
		return key.getDssG();
	}

	public byte[] getDSSP() {
		return key.getDssP();
	}

	public byte[] getDSSQ() {
		return key.getDssQ();
	}

	public byte[] getDSSX() {
		return key.getDssX();
	}

	public byte[] getDSSY() {
		return key.getDssY();
	}

	public byte[] getECCD() {
		return key.getEccD();
	}

	public byte[] getECCQX() {
		return key.getEccQx();
	}

	public byte[] getECCQY() {
		return key.getEccQy();
	}

	public byte[] getEdPrivate() {
		return key.getEdPrivate();
	}

	public byte[] getEdPublic() {
		return key.getEdPublic();
	}

	public String getFingerprintMD5() {
		return key.getFingerprintMd5();
	}

	public String getFingerprintSHA1() {
		return key.getFingerprintSha1();
	}

	public String getFingerprintSHA256() {
		return key.getFingerprintSha256();
	}

	public boolean getIsExtractable() {
		return key.getIsExtractable();
	}

	public boolean getIsPrivate() {
		return key.getIsPrivate();
	}

	public boolean getIsPublic() {
		return key.getIsPublic();
	}

	public int getKDFRounds() {
		return key.getKdfRounds();
	}

	public byte[] getKDFSalt() {
		return key.getKdfSalt();
	}

	public int getKeyFormat() {
		return key.getKeyFormat();
	}

	public String getKeyProtectionAlgorithm() {
		return key.getKeyProtectionAlgorithm();
	}

	public byte[] getRSAExponent() {
		return key.getRsaPublicExponent();
	}

	public byte[] getRSAIQMP() {
		return key.getRsaIqmp();
	}

	public byte[] getRSAModulus() {
		return key.getRsaPublicModulus();
	}

	public byte[] getRSAP() {
		return key.getRsaP();
	}

	public byte[] getRSAPrivateExponent() {
		return key.getRsaPrivateExponent();
	}

	public byte[] getRSAQ() {
		return key.getRsaQ();
	}

	public String getSubject() {
		return key.getSubject();
	}

	public void setSubject(String value) throws ObnoRixException {
		try {
			// The value goes straight to the wrapped key, and a rejection comes back wrapped the
			// same way as for setComment.
			key.setSubject(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	@Override
    public Object clone() throws CloneNotSupportedException {
		// The new SSHKey wraps the result of SshKey.clone, so copy depth is set there.
		return new SSHKey((SshKey)key.clone());
	}

	/**
	 * Returns the wrapped key itself; SSHKeyList uses it to unwrap.
	 */
	SshKey getKey() {
		return key;
	}
}
