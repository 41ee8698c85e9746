package obnorix;

import app.signing.CrlWrapper;
import app.signing.XmlSecurityException;

import java.io.InputStream;

/**
 * Represents a certificate revocation list.
 */
public class CRL implements Cloneable {
	/**
	 * Every getter reads this native object; it is set by each constructor and never replaced.
	 */
	private CrlWrapper nativeCrl = null;

	/**
	 * Creates a CRL from a byte array.
	 * @param data A byte array containing a CRL.
	 * @param offset The starting index in the byte[] to load the CRL.
	 * @param count The number of bytes to read from data.
	 * @throws ObnoRixException
	 */
	public CRL(byte[] data, int offset, int count) throws ObnoRixException {
		super();
		try {
			// The bytes are copied first, so later changes to the caller's array do not affect the
			// CRL; null is passed through unchanged.
			nativeCrl = new CrlWrapper(data == null ? null : data.clone(), offset, count);
		} catch (final XmlSecurityException e) {
			// Parser failures reach callers as ObnoRixException, never as the native
			// exception type.
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Creates a new local CRL from a file at the specified path.
	 * @param path The path to the local file containing the CRL.
	 * @throws ObnoRixException
	 */
	public CRL(String path) throws ObnoRixException {
		super();
		try {
			// Loading errors from the file are rethrown as ObnoRixException.
			nativeCrl = new CrlWrapper(path);
		} catch (final XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Creates a new local CRL from an InputStream.
	 * @param stream An InputStream containing the CRL bytes.
	 * @throws ObnoRixException
	 */
	public CRL(InputStream stream) throws ObnoRixException {
		super();
		try {
			// Reading from the stream can fail the same way and is wrapped the same way.
			nativeCrl = new CrlWrapper(stream);
		} catch (final XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Creates a new CRL instance.
	 */
	public CRL() {
		super();
		// An empty CRL whose fields keep the native defaults.
		nativeCrl = new CrlWrapper();
	}

	/**
	 * Wraps an existing CrlWrapper into a new CRL instance.
	 * @param nativeRules a CrlWrapper instance to wrap
	 */
	CRL(CrlWrapper nativeRules) {
		super();
		// Shares the given native object without copying.
		this.nativeCrl = nativeRules;
	}

	/**
	 * Gets the binary representation of the CRL.
	 */
	public byte[] getBytes() {
		return nativeCrl.toBytes();
	}

	/**
	 * A unique identifier of the issuing CA or the CA's certificate (if present).
	 */
	public byte[] getCAKeyID() {
		return nativeCrl.getAuthorityKeyId();
	}

	public void setCAKeyID(byte[] value) throws ObnoRixException {
		try {
			// The key ID is copied before it is stored, so the caller may reuse its array; null
			// passes through.
			nativeCrl.setAuthorityKeyId(value == null ? null : value.clone());
		} catch (final XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Number of entries recorded in the CRL.
	 */
	public int getEntryCount() {
		return nativeCrl.getRevokedCount();
	}

	/**
	 * The issuer of the CRL.
	 */
	public String getIssuer() {
		return nativeCrl.getIssuerName();
	}

	/**
	 * The RDN of the CRL issuer.
	 */
	public String getIssuerRDN() {
		return nativeCrl.getIssuerDn();
	}

	/**
	 * The location the CRL was obtained from.
	 */
	public String getLocation() {
		return nativeCrl.getSource();
	}

	/**
	 * The date of the next CRL update.
	 */
	public String getNextUpdate() {
		return nativeCrl.getNextUpdate();
	}

	/**
	 * The signature algorithm of the CRL.
	 */
	public String getSigAlgorithm() {
		return nativeCrl.getSignatureAlgorithmName();
	}

	/**
	 * Returns the part of the CRL that is signed.
	 */
	public byte[] getTBS() {
		// The signed portion, as distinct from getBytes, which returns the whole encoded CRL.
		return nativeCrl.getTbs();
	}

	/**
	 * The CRL was issued at this date.
	 */
	public String getThisUpdate() {
		return nativeCrl.getThisUpdate();
	}

	/**
	 *
	 * Creates a copy of the current CRL object.
	 * @return a copy of this CRL instance
	 * @throws CloneNotSupportedException
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// A deep copy: the new CRL owns a cloned native object.
		return new CRL((CrlWrapper) nativeCrl.clone());
	}

	/**
	 * Package access to the shared native object, without copying.
	 */
	CrlWrapper getNativeCrl() {
		return nativeCrl;
	}
}
