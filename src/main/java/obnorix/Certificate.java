package obnorix;

import app.signing.CertificateWrapper;
import app.signing.XmlSecurityException;

import java.io.InputStream;

/**
 * An X.509 public-key certificate.
 */
public class Certificate implements Cloneable {
	/**
	 * Not a qualified certificate.
	 */
	public static final int qstNonQualified = 0;

	/**
	 * Qualified certificate, hardware-based.
	 */
	public static final int qstQualifiedHardware = 1;

	/**
	 * Qualified certificate, software-based.
	 */
	public static final int qstQualifiedSoftware = 2;



	/**
	 * The wrapped CertificateWrapper. Every accessor below delegates to it, so a constructed Certificate
	 * always holds a non-null impl. A constructor that throws returns no object at all.
	 */
	private CertificateWrapper impl = null;

	/**
	 * Creates a certificate from a password-protected byte array in memory.
	 * @param data  the byte array containing the certificate
	 * @param offset  the position in <code>data</code> where the data starts
	 * @param size  the size of the data in bytes
	 * @param password  the password
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public Certificate(byte[] data, int offset, int size, String password) throws ObnoRixException {
		// The caller's array is copied, so later edits by the caller cannot reach the loaded
		// certificate. A null array passes through unchanged and is left to CertificateWrapper to
		// handle. Offset and size index the copy exactly as they indexed the original.
		data = (data != null) ? data.clone() : null;
		try {
			// The field is cleared before the load, so it never holds a stale value. Any load
			// failure leaves the constructor through the catch below.
			impl = null;
			impl = new CertificateWrapper(data, offset, size, password);
		} catch (XmlSecurityException ex) {
			// Callers see only ObnoRixException. The XmlSecurityException is kept as its
			// cause.
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Creates a certificate from two byte arrays in memory, using a password.
	 * @param privKey  the first byte array
	 * @param privKeyOffset  the position in <code>privKey</code> where the data starts
	 * @param privKeyLen  the size of the data in <code>privKey</code> in bytes
	 * @param certReq  the second byte array
	 * @param certReqOffset  the position in <code>certReq</code> where the data starts
	 * @param certReqLen  the size of the data in <code>certReq</code> in bytes
	 * @param password  the password
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public Certificate(byte[] privKey, int privKeyOffset, int privKeyLen, byte[] certReq, int certReqOffset, int certReqLen, String password) throws ObnoRixException {
		// Both arrays are copied independently, for the same reason as in the single-array
		// constructor. Either one may be null, and a null is passed through as is.
		privKey = (privKey != null) ? privKey.clone() : null;
		certReq = (certReq != null) ? certReq.clone() : null;
		try {
			impl = null;
			impl = new CertificateWrapper(privKey, privKeyOffset, privKeyLen, certReq, certReqOffset, certReqLen, password);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Creates a certificate from a byte array in memory.<p>
	 * @param data the byte array containing the certificate
	 * @param offset the position in <code>data</code> where the data starts
	 * @param size the size of the data in bytes
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public Certificate(byte[] data, int offset, int size) throws ObnoRixException {
		// The array is copied so caller edits after construction have no effect. Offset and size
		// are applied to the copy.
		data = (data != null) ? data.clone() : null;
		try {
			impl = null;
			impl = new CertificateWrapper(data, offset, size);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Loads a password-protected certificate from a file.
	 * @param filename name of the source file
	 * @param password the password
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public Certificate(String filename, String password) throws ObnoRixException {
		try {
			impl = null;
			// The file is read by CertificateWrapper. A missing file, an unreadable file or a wrong
			// password ends as ObnoRixException.
			impl = new CertificateWrapper(filename, password);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Loads a certificate from a file, using a password and a key.
	 * @param filename name of the source file
	 * @param password the password
	 * @param keyPEM the key
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public Certificate(String filename, String password, String keyPEM) throws ObnoRixException {
		try {
			impl = null;
			// The password and keyPEM are passed to CertificateWrapper unchanged, in its order (key file
			// first). This wrapper does not check either of them.
			impl = new CertificateWrapper(filename, keyPEM, password);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Loads a certificate from a file.
	 * @param filename name of the source file
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public Certificate(String filename) throws ObnoRixException {
		try {
			impl = null;
			impl = new CertificateWrapper(filename);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Creates a certificate from an InputStream.
	 * @param stream source InputStream
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public Certificate(InputStream stream) throws ObnoRixException {
		try {
			impl = null;
			// The stream is handed to CertificateWrapper as is. This constructor never closes it, so the
			// caller keeps ownership of the stream.
			impl = new CertificateWrapper(stream);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Creates a password-protected certificate from an InputStream.
	 * @param stream source InputStream
	 * @param password password for the certificate
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public Certificate(InputStream stream, String password) throws ObnoRixException {
		try {
			impl = null;
			impl = new CertificateWrapper(stream, password);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Creates a certificate from two streams, using a password.
	 * @param privKeyStream the first source stream
	 * @param certReqStream the second source stream
	 * @param password the password
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public Certificate(InputStream privKeyStream, InputStream certReqStream, String password) throws ObnoRixException {
		try {
			impl = null;
			// The two streams are passed in this order: private key first, then the request.
			// Swapping them changes which data CertificateWrapper reads as which.
			impl = new CertificateWrapper(privKeyStream, certReqStream, password);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Creates a new certificate from scratch.
	 */
	public Certificate() {
		impl = null;
		// This is the only public constructor that cannot throw. It builds an empty CertificateWrapper
		// to be filled through the setters.
		impl = new CertificateWrapper();
	}

	/**
	 * This constructor adopts the given CertificateWrapper without copying it. CertificateList and clone
	 * use it, so the wrapper shares state with whoever passed impl in.
	 */
	Certificate(CertificateWrapper impl) {
		this.impl = impl;
	}

	/**
	 * Returns the certificate bytes.
	 * @return the certificate bytes
	 */
	public byte[] getBytes() {
		// The result comes straight from CertificateWrapper. Unlike the inputs, it is not copied here.
		return impl.getCertificateData();
	}
	/**
	 * Indicates if the certificate is that of a CA.
	 * @return <code>true</code> if the certificate is that of a CA, else <code>false</code>
	 */
	public boolean getCA() {
		return impl.isCA();
	}

	/**
	 * Indicates if the certificate is that of a CA.
	 * @param value <code>true</code> if the certificate is that of a CA, else <code>false</code>
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public void setCA(boolean value) throws ObnoRixException {
		try {
			// Every setter follows this pattern: delegate to CertificateWrapper, then rethrow its
			// XmlSecurityException wrapped as ObnoRixException.
			impl.setCA(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * The Authority Key Identifier of the certificate, if available.
	 * @return the Authority Key Identifier of the certificate, if available
	 */
	public byte[] getCAKeyID() {
		return impl.getAuthorityKeyId();
	}

	/**
	 * The CRL distribution points of the certificate.
	 * @return the CRL distribution points of the certificate
	 */
	public String getCRLDistributionPoints() {
		return impl.getCrlDistributionPoints();
	}

	/**
	 * The CRL distribution points of the certificate.
	 * @param value the CRL distribution points of the certificate
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public void setCRLDistributionPoints(String value) throws ObnoRixException {
		try {
			impl.setCrlDistributionPoints(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * The curve name of the elliptic curve (ECC) certificate.
	 * @return the curve name of the elliptic curve (ECC) certificate
	 */
	public String getCurve() {
		return impl.resolveCurve();
	}

	/**
	 * The curve name of the elliptic curve (ECC) certificate.
	 * @param value the curve name of the elliptic curve (ECC) certificate
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public void setCurve(String value) throws ObnoRixException {
		try {
			impl.setCurve(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * The fingerprint of the certificate.
	 * @return the fingerprint of the certificate
	 */
	public byte[] getFingerprint() {
		return impl.getSha1Thumbprint();
	}

	/**
	 * A user-friendly indicator of the certificate name.
	 * @return a user-friendly indicator of the certificate name
	 */
	public String getFriendlyName() {
		// The value comes from getNoPassword on the wrapped object.
		return impl.getNoPassword();
	}

	/**
	 * The hash algorithm to be used along with signing with this certificate.
	 * @return the hash algorithm to be used along with signing with this certificate
	 */
	public String getHashAlgorithm() {
		return impl.getPreferredHashAlgorithm();
	}

	/**
	 * The hash algorithm to be used along with signing with this certificate.
	 * @param value the hash algorithm to be used along with signing with this certificate
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public void setHashAlgorithm(String value) throws ObnoRixException {
		try {
			impl.setPreferredHashAlgorithm(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * The issuer of the certificate.
	 * @return the issuer of the certificate
	 */
	public String getIssuer() {
		// getIssuer and getIssuerRDN read two different CertificateWrapper accessors, so they may return
		// different strings.
		return impl.getIssuer();
	}

	/**
	 * The issuer's relative distinguished name.
	 * @return the issuer's relative distinguished name
	 */
	public String getIssuerRDN() {
		return impl.getIssuerDn();
	}

	/**
	 * The issuer's relative distinguished name.
	 * @param value the issuer's relative distinguished name
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public void setIssuerRDN(String value) throws ObnoRixException {
		try {
			// setIssuerRDN writes through setIssuer, while getIssuerRDN reads getIssuerDn. A value
			// set here is read back through the other name.
			impl.setIssuer(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * The name of the algorithm of the certificate's key.
	 * @return the name of the algorithm of the certificate's key
	 */
	public String getKeyAlgorithm() {
		return impl.resolveKeyAlgorithm();
	}

	/**
	 * The name of the algorithm of the certificate's key.
	 * @param value the name of the algorithm of the certificate's key
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public void setKeyAlgorithm(String value) throws ObnoRixException {
		try {
			impl.setKeyAlgorithm(value);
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
	 * The fingerprint of the key.
	 * @return the fingerprint of the key
	 */
	public byte[] getKeyFingerprint() {
		return impl.getKeyHash();
	}

	/**
	 * The key usage flags of the certificate.
	 * @return a set of flags that describe key usage options for the certificate
	 */
	public int getKeyUsage() {
		return impl.getKeyUsage();
	}

	/**
	 * @param flags a set of flags that describe key usage options for the certificate
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public void setKeyUsage(int flags) throws ObnoRixException {
		try {
			// The flag bits are passed through unchanged. Any range or combination check happens
			// in CertificateWrapper.
			impl.setIncludedFlags(flags);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * @return <code>true</code> if the certificate's key is valid, else <code>false</code>
	 */
	public boolean getKeyValid() {
		return impl.isKeyValid();
	}

	/**
	 * The locations of OCSP responders to check the certificate with.
	 * @return the locations of OCSP responders to check the certificate with
	 */
	public String getOCSPLocations() {
		return impl.getOcspUrls();
	}

	/**
	 * The locations of OCSP responders to check the certificate with.
	 * @param value the locations of OCSP responders to check the certificate with
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public void setOCSPLocations(String value) throws ObnoRixException {
		try {
			// setOCSPLocations writes through setAuthorityInfoAccess, while getOCSPLocations reads
			// getOcspUrls.
			impl.setAuthorityInfoAccess(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Indicates that the certificate is not to be checked via OCSP.
	 * @return <code>true</code> if the certificate is not to be checked via OCSP
	 */
	public boolean getOCSPNoCheck() {
		// This reads the same flag that setOCSPNoCheck writes through setExtractable. The getter
		// and setter must change together.
		return impl.isExtractable();
	}

	/**
	 * Indicates that the certificate is not to be checked via OCSP.
	 * @param value <code>true</code> if the certificate is not to be checked via OCSP
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public void setOCSPNoCheck(boolean value) throws ObnoRixException {
		try {
			impl.setExtractable(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * The origin of the certificate.
	 * @return the origin of the certificate
	 */
	public int getOrigin() {
		// The origin is read from getReserved on the wrapped object.
		return impl.getReserved();
	}

	/**
	 * The policy IDs of the certificate.
	 * @return the policy IDs of the certificate
	 */
	public String getPolicyIDs() {
		return impl.getCertificatePolicies();
	}

	/**
	 * The policy IDs of the certificate.
	 * @param value the policy IDs of the certificate
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public void setPolicyIDs(String value) throws ObnoRixException {
		try {
			impl.setCertificatePolicies(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * The private key of the certificate, as a byte array, if available.
	 * @return the private key of the certificate, as a byte array, if available
	 */
	public byte[] getPrivateKeyBytes() {
		// The returned array comes directly from CertificateWrapper. It is not copied here.
		return impl.getPrivateKey();
	}

	/**
	 * <code>true</code> if the certificate contains a private key, else <code>false</code>.
	 * @return <code>true</code> if the certificate contains a private key, else <code>false</code>
	 */
	public boolean getPrivateKeyExists() {
		return impl.hasPrivateKey();
	}

	/**
	 * Indicates if the private key is extractable.
	 * @return <code>true</code> if the private key is extractable; <code>false</code> if not.
	 */
	public boolean getPrivateKeyExtractable() {
		return impl.isPrivateKeyExtractable();
	}

	/**
	 * The public key of the certificate, as a byte array.
	 * @return the public key of the certificate, as a byte array
	 */
	public byte[] getPublicKeyBytes() {
		return impl.getPublicKeyBlob();
	}

	/**
	 * The qualified statements of the certificate.
	 * @return the qualified statements of the certificate
	 */
	public int getQualifiedStatements() {
		return impl.getQcType();
	}

	/**
	 * The qualified statements of the certificate.
	 * @param value the qualified statements of the certificate
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public void setQualifiedStatements(int value) throws ObnoRixException {
		try {
			// The int is passed through unchecked. The qst constants above describe the qualified
			// values 0, 1 and 2.
			impl.setQualifiedStatements(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * <code>True</code> if the certificate is self-signed, else <code>false</code>.
	 * @return <code>true</code> if the certificate is self-signed, else <code>false</code>
	 */
	public boolean getSelfSigned() {
		return impl.isSelfSigned();
	}

	/**
	 * The certificate serial number, as a byte array.
	 * @return the certificate serial number, as a byte array
	 */
	public byte[] getSerialNumber() {
		return impl.getSerialNumber();
	}

	/**
	 * The certificate serial number, as a byte array.
	 * @param data the certificate serial number, as a byte array
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public void setSerialNumber(byte[] data) throws ObnoRixException {
		// The serial bytes are copied before they are handed over, so the caller cannot change
		// them afterwards. A null value is passed through as null.
		data = (data != null) ? data.clone() : null;
		try {
			impl.setSerialNumber(data);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * The name of the signature algorithm with which the certificate is signed.
	 * @return the name of the signature algorithm with which the certificate is signed
	 */
	public String getSigAlgorithm() {
		return impl.getSignatureAlgorithm();
	}

	/**
	 * The subject of the certificate.
	 * @return the subject of the certificate
	 */
	public String getSubject() {
		return impl.getSubject();
	}

	/**
	 * The Subject Alternative Names (alt. names) of the certificate.
	 * @return the Subject Alternative Names (alt. names) of the certificate
	 */
	public String getSubjectAlternativeName() {
		return impl.getSubjectAltNames();
	}

	/**
	 * The Subject Alternative Names (alt. names) of the certificate.
	 * @param value the Subject Alternative Names (alt. names) of the certificate
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public void setSubjectAlternativeName(String value) throws ObnoRixException {
		try {
			impl.setSubjectAltNames(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * The Subject Key Identifier of the certificate, if available.
	 * @return the Subject Key Identifier of the certificate, if available
	 */
	public byte[] getSubjectKeyID() {
		return impl.getSubjectKeyId();
	}

	/**
	 * The Subject Key Identifier of the certificate, if available.
	 * @param data the Subject Key Identifier of the certificate, if available
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public void setSubjectKeyID(byte[] data) throws ObnoRixException {
		// The key ID is copied for the same reason as the serial number. A null value is passed
		// through.
		data = (data != null) ? data.clone() : null;
		try {
			impl.setSubjectKeyId(data);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * The subject's relative distinguished name.
	 * @return the subject's relative distinguished name
	 */
	public String getSubjectRDN() {
		return impl.getSubjectDn();
	}

	/**
	 * @param value the subject's relative distinguished name
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public void setSubjectRDN(String value) throws ObnoRixException {
		try {
			// setSubjectRDN writes through setSubject, while getSubjectRDN reads getSubjectDn.
			impl.setSubject(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * The lower bound of the certificate validity time interval.
	 * @return the lower bound of the certificate validity time interval
	 */
	public String getValidFrom() {
		return impl.getNotBefore();
	}

	/**
	 * The lower bound of the certificate validity time interval.
	 * @param value the lower bound of the certificate validity time interval
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public void setValidFrom(String value) throws ObnoRixException {
		try {
			impl.setNotBefore(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * The upper bound of the certificate validity time interval.
	 * @return the upper bound of the certificate validity time interval
	 */
	public String getValidTo() {
		return impl.getNotAfter();
	}

	/**
	 * The upper bound of the certificate validity time interval.
	 * @param value the upper bound of the certificate validity time interval
	 * @throws ObnoRixException if a ObnoRixException occurs
	 */
	public void setValidTo(String value) throws ObnoRixException {
		try {
			impl.setNotAfter(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Returns a copy of the object.
	 * @return a copy of the object
	 * @throws CloneNotSupportedException if the underlying object cannot be cloned
	 */
	public Object clone() throws CloneNotSupportedException {
		// The copy is deep at the CertificateWrapper level, so edits to the copy do not affect this
		// object. The cast requires CertificateWrapper.clone to return a CertificateWrapper.
		return new Certificate((CertificateWrapper) impl.clone());
	}

	/**
	 * This gives package code the live CertificateWrapper, not a copy. Lists use it to store the
	 * underlying object.
	 */
	CertificateWrapper getImpl() {
		return impl;
	}
}
