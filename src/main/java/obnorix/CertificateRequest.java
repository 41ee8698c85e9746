package obnorix;

import app.signing.CertRequest;
import app.signing.XmlSecurityException;

import java.io.InputStream;

/**
 * An X.509 public-key certificate request (PKCS#10).
 */
public class CertificateRequest implements Cloneable {
	/**
	 * The wrapped CertRequest. Every accessor delegates to it, and it is non-null after any
	 * constructor returns.
	 */
	private CertRequest impl = null;

	/**
	 * Creates a certificate request from a byte array in memory.
	 * @param data the byte array containing the certificate request
	 * @param offset the position in <code>data</code> where the data starts
	 * @param size the size of the data in bytes
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public CertificateRequest(byte[] data, int offset, int size) throws ObnoRixException {
		// The caller's array is copied, so later changes by the caller cannot affect the parsed
		// request. A null array passes through.
		data = (data != null) ? data.clone() : null;
		try {
			// The field is cleared before the parse. Any CertRequest failure is rethrown below as
			// ObnoRixException.
			impl = null;
			impl = new CertRequest(data, offset, size);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Loads a certificate request from a file.
	 * @param filename the path to the certificate request file
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public CertificateRequest(String filename) throws ObnoRixException {
		try {
			impl = null;
			impl = new CertRequest(filename);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Loads a certificate request from an InputStream.
	 * @param stream source InputStream
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public CertificateRequest(InputStream stream) throws ObnoRixException {
		try {
			impl = null;
			// The stream is handed to CertRequest unchanged. It is not closed here.
			impl = new CertRequest(stream);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Creates a new empty certificate request.
	 */
	public CertificateRequest() {
		impl = null;
		// This is the only constructor that cannot throw. It creates an empty request to be filled
		// through the setters.
		impl = new CertRequest();
	}

	/**
	 * This constructor adopts the given CertRequest without copying it. List wrapping and clone
	 * rely on this sharing.
	 */
	CertificateRequest(CertRequest impl) {
		this.impl = impl;
	}

	/**
	 * The certificate request bytes.
	 * @return the certificate request bytes
	 */
	public byte[] getBytes() {
		return impl.getRequestBytes();
	}

	/**
	 * The elliptic curve of the certificate request.
	 * @return the elliptic curve of the certificate request
	 */
	public String getCurve() {
		return impl.getCurveName();
	}

	/**
	 * The elliptic curve of the certificate request.
	 * @param value the elliptic curve of the certificate request
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public void setCurve(String value) throws ObnoRixException {
		try {
			impl.setCurveName(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * The hash algorithm of the certificate request.
	 * @return the hash algorithm of the certificate request
	 */
	public String getHashAlgorithm() {
		// The hash algorithm is stored through getExtraValue and setExtraValue. The getter and
		// setter must stay paired.
		return impl.getExtraValue();
	}

	/**
	 * The hash algorithm of the certificate request.
	 * @param value the hash algorithm of the certificate request
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public void setHashAlgorithm(String value) throws ObnoRixException {
		try {
			impl.setExtraValue(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * The name of the algorithm of the certificate request's key.
	 * @return the name of the algorithm of the certificate request's key
	 */
	public String getKeyAlgorithm() {
		return impl.getKeyAlgorithmName();
	}

	/**
	 * The name of the algorithm of the certificate request's key.
	 * @param value the name of the algorithm of the certificate request's key
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public void setKeyAlgorithm(String value) throws ObnoRixException {
		try {
			impl.setKeyAlgorithmName(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * The number of bits contained in the key.
	 * @return the number of bits contained in the key
	 */
	public int getKeyBits() {
		return impl.getPublicKeySize();
	}

	/**
	 * The key usage flags of the certificate request.
	 * @return the included key usage flags of the certificate request
	 */
	public int getKeyUsage() {
		// The key usage is read from getExtensionCount, while setKeyUsage writes through
		// setExtensionFlags.
		return impl.getExtensionCount();
	}

	/**
	 * The key usage flags of the certificate request.
	 * @param flags the included key usage flags of the certificate request
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public void setKeyUsage(int flags) throws ObnoRixException {
		try {
			impl.setExtensionFlags(flags);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Indicates whether the certificate request's key is valid.
	 * @return <code>true</code> if the key is valid; else <code>false</code>
	 */
	public boolean getKeyValid() {
		return impl.isKeyValid();
	}

	/**
	 * The private key of the certificate request.
	 * @return the private key of the certificate request
	 */
	public byte[] getPrivateKeyBytes() {
		return impl.getKeyBytes();
	}

	/**
	 * The public key bytes of the certificate request.
	 * @return the public key bytes of the certificate request
	 */
	public byte[] getPublicKeyBytes() {
		return impl.getPublicKeyBytes();
	}

	/**
	 * The name of the signature algorithm with which the certificate request is signed.
	 * @return the name of the signature algorithm with which the certificate request is signed
	 */
	public String getSigAlgorithm() {
		return impl.getSignatureAlgorithmName();
	}

	/**
	 * The subject of the certificate request.
	 * @return the subject of the certificate request
	 */
	public String getSubject() {
		// getSubject reads normalizeSubject, while getSubjectRDN reads getSubjectDn. The two may
		// differ.
		return impl.normalizeSubject();
	}

	/**
	 * The subject's relative distinguished name.
	 * @return the subject's relative distinguished name
	 */
	public String getSubjectRDN() {
		return impl.getSubjectDn();
	}

	/**
	 * The subject's relative distinguished name.
	 * @param value the subject's relative distinguished name
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public void setSubjectRDN(String value) throws ObnoRixException {
		try {
			impl.setSubjectDn(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Indicates whether the certificate request is valid.
	 * @return <code>true</code> if the certificate request is valid; otherwise, <code>false</code>
	 */
	public boolean getValid() {
		// This reports the result of isSignatureValid on the wrapped request.
		return impl.isSignatureValid();
	}

	/**
	 * Returns a copy of the object.
	 * @return a copy of the object
	 * @throws CloneNotSupportedException if the underlying object cannot be cloned
	 */
	public Object clone() throws CloneNotSupportedException {
		// The copy clones the CertRequest, so the copy and the original no longer share state.
		return new CertificateRequest((CertRequest) impl.clone());
	}

	/**
	 * This gives package code the live CertRequest, used by CertificateRequestList.
	 */
	CertRequest getImpl() {
		return impl;
	}
}
