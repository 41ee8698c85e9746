package app.signing;

import org.freepascal.rtl.TObject;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderOptions;
import obnorix.Base.TElCustomExtension;
import obnorix.Base.TElECDSAAlgorithmIdentifier;
import obnorix.Base.TElRSAAlgorithmIdentifier;
import obnorix.Base.TElRSAPSSAlgorithmIdentifier;
import obnorix.PKI.TElCertificateRequest;
import obnorix.PKI.TElPKCS11CryptoProvider;
import obnorix.PKI.TElPKCS11CryptoProviderOptions;
import obnorix.PKI.TElX509CertificateEx;
import obnorix.PKI.TSBCSRRemoteSignEvent;
import obnorix.PKI.TSBCertRemoteSignEvent;

public class CertificateManager extends SecuritySettings implements TSBCSRRemoteSignEvent.Callback, TSBCertRemoteSignEvent.Callback
{
protected String tempPath;
protected Certificate2 certHolder = new Certificate2();
protected CertRequest certRequestHolder = new CertRequest();
protected FileEntry state = new FileEntry();
protected Certificate2 certificate = null;
protected Certificate2 caCertificate = null;
protected CertRequest certificateRequest = null;
protected int encAlgorithm = 0x7FFF;
protected ExternalSignPasswordListener eventHandler;
/**
 * This creates the extension if absent, with the flag values fixed as shown.
 */
protected void ensureExtension(String normOID)
{
	findOrCreateExtension(normOID, true, false, false, null);
}
/**
 * Nothing happens unless the first identifier is PSS. The second identifier is updated only in
 * that case and only if it is PSS too. Salt size is the digest length in bytes: a 256-bit digest
 * gives 256 >> 3 = 32 bytes. The MGF hash is kept equal to the main hash.
 */
protected void applyHashAlgorithm(TElAlgorithmIdentifier forSignature, TElAlgorithmIdentifier forEncryption, int defaultHashAlgorithm)
{
	boolean isPss = forSignature instanceof TElRSAPSSAlgorithmIdentifier; if (isPss) {
		TElRSAPSSAlgorithmIdentifier vAlg = isPss ? (TElRSAPSSAlgorithmIdentifier)forSignature : null;
		vAlg.setHashAlgorithm(defaultHashAlgorithm);
		vAlg.setSaltSize(SBUtils.getDigestSizeBits(defaultHashAlgorithm) >> 3);
		vAlg.setMGFHashAlgorithm(defaultHashAlgorithm);
		boolean isPssEncryption = forEncryption instanceof TElRSAPSSAlgorithmIdentifier; if (isPssEncryption) {
			TElRSAPSSAlgorithmIdentifier vAlg1 = isPssEncryption ? (TElRSAPSSAlgorithmIdentifier)forEncryption : null;
			vAlg1.setHashAlgorithm(defaultHashAlgorithm);
			vAlg1.setSaltSize(SBUtils.getDigestSizeBits(defaultHashAlgorithm) >> 3);
			vAlg1.setMGFHashAlgorithm(defaultHashAlgorithm);
		}
	}
}
public String describeCode(int code)
{
	CoreUtils.throwNotImplemented();
	return null;
}
/**
 * This throws with code 0x100002 when no certificate is attached. A null hash buffer is passed
 * with length 0.
 */
public void exportCertificate(byte[] keyPasswordHash, String password)
{
	if (certificate != null)
		CertLoader.loadKeyFromBuffer(certificate.getCertificate(), keyPasswordHash, 0, keyPasswordHash != null ? keyPasswordHash.length : 0, password);
	else
		CoreUtils.throwIntError(0x100002, "No certificate provided");
}
public void exportCertificateFile(String keyFileName, String password)
{
	if (certificate != null)
		CertLoader.loadKeyFromFile(certificate.getCertificate(), keyFileName, password);
	else
		CoreUtils.throwIntError(0x100002, "No certificate provided");
}
public FileEntry getRemoteSigning()
{
	return state;
}
/**
 * The result codes are 0 when valid, 2 when a signature or chain check fails, and 3 when a
 * non-self-signed certificate has no CA attached. An attached certificate takes precedence over a
 * request. The value 1 is reached only if the error call returns.
 */
public int validateCertificate()
{
	int result = 0;
	if (certificate != null) {
		recordEvent(0, "CertificateManager.BeforeValidate.Certificate", certificate.getCertificate());
		if (certificate.getCertificate().getSelfSigned()) {
			if (!certificate.getCertificate().validate())
				result = 2;
		}
		else {
			if (caCertificate == null)
				result = 3;
			else {
				recordEvent(0, "CertificateManager.BeforeValidate.CACertificate", caCertificate.getCertificate());
				if (!certificate.getCertificate().validateWithCA(caCertificate.getCertificate()))
					result = 2;
			}
		}
	}
	else if (certificateRequest != null) {
		recordEvent(0, "CertificateManager.BeforeValidate.CertificateRequest", certificateRequest.getRequest());
		if (!certificateRequest.getRequest().validateSignature())
			result = 2;
	}
	else {
		CoreUtils.throwIntError(0x100002, "No certificate or certificate request object attached: nothing to export");
		result = 1;
	}
	return result;
}
/**
 * A self-signed certificate needs its own private key. Any other certificate needs the CA's
 * private key and is re-signed by the CA. In both cases a preferred hash of 0x7FFF is treated as
 * unset and becomes 0x7104. The key material is preserved, so the existing key pair is kept rather
 * than regenerated.
 */
public void updateCertificate()
{
	if (certificate == null)
		CoreUtils.throwIntError(0x100002, "No certificate provided");
	if (certificate.getCertificate().getSelfSigned()) {
		if (!certificate.getCertificate().getPrivateKeyExists())
			CoreUtils.throwIntError(0x100005, "Private key not found");
		if (certificate.getCertificate().getPreferredHashAlgorithm() == 0x7FFF)
			certificate.getCertificate().setPreferredHashAlgorithm(0x7104);
		certificate.getCertificate().setPreserveKeyMaterial(true);
		recordEvent(0, "CertificateManager.BeforeUpdate.Certificate", certificate.getCertificate());
		certificate.getCertificate().generate(certificate.getCertificate().getPublicKeyAlgorithm(), 0);
	}
	else {
		if (caCertificate == null) {
			CoreUtils.throwIntError(0x100002, "No certificate provided");
			return;
		}
		if (!caCertificate.getCertificate().getPrivateKeyExists())
			CoreUtils.throwIntError(0x100005, "Private key not found");
		if (certificate.getCertificate().getPreferredHashAlgorithm() == 0x7FFF)
			certificate.getCertificate().setPreferredHashAlgorithm(0x7104);
		certificate.getCertificate().setPreserveKeyMaterial(true);
		recordEvent(0, "CertificateManager.BeforeUpdate.Certificate", certificate.getCertificate());
		recordEvent(0, "CertificateManager.BeforeUpdate.CACertificate", caCertificate.getCertificate());
		certificate.getCertificate().generate(caCertificate.getCertificate(), certificate.getCertificate().getPublicKeyAlgorithm(), 0);
	}
	recordEvent(0, "CertificateManager.AfterUpdate.Certificate", certificate.getCertificate());
}
/**
 * This silently does nothing unless the certificate key lives in a PKCS#11 provider. The PIN is
 * set on the provider options for later operations.
 */
public void setTokenPin(String value)
{
	if (certificate == null || certificate.getCertificate() == null || certificate.getCertificate().getKeyMaterial() == null)
		return;
	if (certificate.getCertificate().getKeyMaterial().getCryptoKey() == null || !(certificate.getCertificate().getKeyMaterial().getCryptoKey().getCryptoProvider() instanceof TElPKCS11CryptoProvider))
		return;
	TElCustomCryptoProvider cryptoProvider = certificate.getCertificate().getKeyMaterial().getCryptoKey().getCryptoProvider();
	TElPKCS11CryptoProvider pkcs11Provider = (cryptoProvider instanceof TElPKCS11CryptoProvider) ? (TElPKCS11CryptoProvider)cryptoProvider : null;
	TElCustomCryptoProviderOptions options = pkcs11Provider.getOptions();
	((options instanceof TElPKCS11CryptoProviderOptions) ? (TElPKCS11CryptoProviderOptions)options : null).setOperationPIN(value);
}
/**
 * A missing request is replaced by the shared holder, so repeated calls regenerate the same
 * object. An empty key algorithm name falls back to signature algorithm 8. A negative or 0x7FFF
 * table code is mapped to 0. A digest code of 0x7FFF keeps the default hash 0x7104.
 */
public void generateRequest(int reqFlags)
{
	int sigAlgID = 0;
	int keyAlgID = 0;
	int hashAlgID = 0x7104;
	TElAlgorithmIdentifier keyAlg = null;
	TElAlgorithmIdentifier sigAlg = null;
	if (certificateRequest == null)
		certificateRequest = certRequestHolder;
	if ((certificateRequest.getKeyAlgorithmName() != null&&!"".equals(certificateRequest.getKeyAlgorithmName()))) {
		int a = CryptoParamMapper.nameToTableCode(certificateRequest.getKeyAlgorithmName());
		if (a < 0 || a == 0x7FFF)
			a = 0;
		int ha = CryptoParamMapper.digestAlgorithmCode(certificateRequest.extraValue);
		if (ha != 0x7FFF)
			hashAlgID = ha;
		sigAlgID = SBConstants.getSigAlgorithmByHashAlgorithm(a, hashAlgID);
	}
	else
		sigAlgID = 8;
	keyAlgID = SBConstants.getKeyAlgorithmBySigAlgorithm(sigAlgID);
	sigAlg = TElAlgorithmIdentifier.createByAlgorithm(null, sigAlgID);
	try {
		keyAlg = TElAlgorithmIdentifier.createByAlgorithm(null, keyAlgID);
		try {
			// Configuration runs before the hash is applied, so the hash, salt and MGF values
			// written here are the ones used for generation.
			configureAlgorithms(keyAlg, sigAlg, keyAlgID);
			applyHashAlgorithm(keyAlg, sigAlg, hashAlgID);
			// Flag value 2 switches generation to remote signing, using certificate index 0 and
			// the external-hash setting taken from the state.
			if (state.getFlags() == 2) {
				certificateRequest.getRequest().getRemoteSigningParams().setCertificateIndex(0);
				certificateRequest.getRequest().getRemoteSigningParams().setExternalHashCalculation(state.isReadOnly());
			}
			recordEvent(0, "CertificateManager.BeforeGenerateCSR.CertificateRequest", certificateRequest.getRequest());
			certificateRequest.getRequest().generate(keyAlg, reqFlags, sigAlg);
			recordEvent(0, "CertificateManager.AfterGenerateCSR.CertificateRequest", certificateRequest.getRequest());
		}
		finally {
			CoreUtils.ignore(keyAlg);
		}
	}
	finally {
		CoreUtils.ignore(sigAlg);
	}
}
/**
 * A null or unrecognized template name produces the generic sample. Only "tls", "tls-client" and
 * "email" select the specialised generators, and matching is case-sensitive.
 */
public void generateSampleCertificate(String templateName, String fullName)
{
	if (certificate == null)
		certificate = certHolder;
	if (templateName == null || !((templateName.equals("tls"))))
	{
		if (templateName == null || !((templateName.equals("tls-client"))))
		{
			if (templateName == null || !((templateName.equals("email"))))
				certificate.getCertificate().generateSample(fullName);
			else
				certificate.getCertificate().generateSampleForSMIME(fullName);
		}
		else
			certificate.getCertificate().generateSampleForTLSClient(fullName);
	}
	else
		certificate.getCertificate().generateSampleForTLSServer(fullName);
}
public CertRequest getCertificateRequest()
{
	return certificateRequest;
}
/**
 * Both attached objects are cleared first, so a failed load leaves neither a certificate nor a
 * request attached. The shared holders are reused rather than replaced, and their curve and key
 * algorithm are reset before each attempt.
 */
public void loadCertificate(String fileName, String password)
{
	certificate = null;
	certificateRequest = null;
	if (!CoreUtils.isRegularFile(fileName))
		CoreUtils.throwIntError(0x100007, "The input file does not exist");
	certHolder.setCurve("");
	certHolder.setKeyAlgorithm("");
	try {
		CertLoader.loadCertificateFromFile(certHolder.getCertificate(), fileName, password);
		recordEvent(0, "CertificateManager.AfterLoad.Certificate", certHolder.getCertificate());
		certificate = certHolder;
		return;
	}
	catch (XmlSecurityException e) {
		// Only these two error codes lead to a password prompt. The user gets one retry, and a
		// second failure propagates. Any other XmlSecurityException falls through to the
		// certificate-request attempt below.
		if (e.getErrorCode() == 0x1D02 || e.getErrorCode() == 0x1F13)
		{
			String[] rvpassword = CoreUtils.singletonStringArray("");
			boolean[] rvcancel = CoreUtils.singletonBooleanArray(false);
			// With no listener the retry still runs, using an empty password, because the cancel
			// flag stays false.
			if (eventHandler != null)
				eventHandler.firePasswordNeeded(rvpassword, rvcancel);
			password = CoreUtils.unpackString(rvpassword);
			if (!CoreUtils.unpackBoolean(rvcancel)) {
				CertLoader.loadCertificateFromFile(certHolder.getCertificate(), fileName, password);
				recordEvent(0, "CertificateManager.AfterLoad.Certificate", certHolder.getCertificate());
				certificate = certHolder;
				return;
			}
			else
				CoreUtils.throwIntError(0x100006, "Cancelled by the user");
		}
	}
	catch (Exception e) {
		// not loadable as a certificate; try it as a certificate request below
	}
	// This is reached only when loading as a certificate failed without a prompt. Any failure here
	// is reported as an unrecognized format, so the caller never sees the underlying cause.
	try {
		CertLoader.loadCertRequestFromFile(certRequestHolder.getRequest(), fileName);
		recordEvent(0, "CertificateManager.AfterLoad.CertificateRequest", (certificateRequest = certRequestHolder).getRequest());
	}
	catch (Throwable e) {
		CoreUtils.throwIntError(0x1B00016, "Unrecognized object format");
	}
}
/**
 * A missing extension yields an empty array rather than null.
 */
public byte[] getExtensionValue(String extClassOID)
{
	byte[] result = null;
	TElCustomExtension cext = findExtension(extClassOID, false);
	if (cext != null)
		result = (byte[])(cext.getValue());
	else
		result = CoreUtils.emptyBytes();
	return result;
}
/**
 * The result is 0 when the extension is absent, 1 when it is critical, and 2 when it is present
 * but not critical.
 */
public int getExtensionCriticality(String extClassOID)
{
	int result = 0;
	TElCustomExtension cext = findExtension(extClassOID, false);
	if (cext != null)
	{
		if (cext.getCritical())
			result = 1;
		else
			result = 2;
	}
	return result;
}
public String getName2()
{
	return getProperties();
}
public void ignoreMessage(String value)
{
}
public Certificate2 getCaCertificate()
{
	return caCertificate;
}
public static class Codec extends SecuritySettings.Codec
{
	public static final CertificateManager.Codec instance7 = new CertificateManager.Codec();
	protected Codec(){}
}
/**
 * This is the remote-sign hook for requests. The data is passed to the listener as hex, and the
 * returned hex signature is decoded back to bytes. With no listener the result is an empty array,
 * not null.
 */
@Override
public final byte[] tsbcsrRemoteSignEventCallback(TObject Sender, byte[] data)
{
	if (eventHandler != null)
	{
		TElRSAAlgorithmIdentifier val_pkcs1 = null;
		TElRSAPSSAlgorithmIdentifier val_pss = null;
		TElECDSAAlgorithmIdentifier val_ecdsa = null;
		String hashName = "";
		int hashAlg = 0;
		TElCertificateRequest req = (Sender instanceof TElCertificateRequest) ? (TElCertificateRequest)Sender : null;
		String[] rvsignature = CoreUtils.singletonStringArray("");
		// The flag is inverted here. When the request computes the hash externally, the listener
		// receives raw input ("InputIsHash=0"); otherwise it receives a ready hash
		// ("InputIsHash=1").
		String p = (req.getRemoteSigningParams().getExternalHashCalculation()) ? "InputIsHash=0" : "InputIsHash=1";
		// PSS is tested before plain RSA, so a PSS identifier always gets Scheme=PSS and its extra
		// parameters. ECDSA gets no Scheme entry, only a hash name. Any other algorithm leaves the
		// hash name empty.
		if (req.getSignatureAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier) {
			p += ";Scheme=PSS";
			String fullPSSParams = CryptoParamMapper.requestPssParams(req);
			p = p == null ? fullPSSParams : (fullPSSParams != null ? p + (fullPSSParams) : p);
			hashAlg = ((req.getSignatureAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier) ? (TElRSAPSSAlgorithmIdentifier)req.getSignatureAlgorithmIdentifier() : val_pss).getHashAlgorithm();
			hashName = CryptoParamMapper.hashAlgorithmName(hashAlg);
		}
		else if (req.getSignatureAlgorithmIdentifier() instanceof TElRSAAlgorithmIdentifier) {
			p += ";Scheme=PKCS1";
			hashAlg = ((req.getSignatureAlgorithmIdentifier() instanceof TElRSAAlgorithmIdentifier) ? (TElRSAAlgorithmIdentifier)req.getSignatureAlgorithmIdentifier() : val_pkcs1).getHashAlgorithm();
			hashName = CryptoParamMapper.hashAlgorithmName(hashAlg);
		}
		else if (req.getSignatureAlgorithmIdentifier() instanceof TElECDSAAlgorithmIdentifier) {
			hashAlg = ((req.getSignatureAlgorithmIdentifier() instanceof TElECDSAAlgorithmIdentifier) ? (TElECDSAAlgorithmIdentifier)req.getSignatureAlgorithmIdentifier() : val_ecdsa).getHashAlgorithm();
			hashName = CryptoParamMapper.hashAlgorithmName(hashAlg);
		}
		eventHandler.fireExternalSign("", hashName, p, CoreUtils.bytesToHex(data, 0, data != null ? data.length : 0), rvsignature);
		return CoreUtils.hexToBytes(CoreUtils.unpackString(rvsignature));
	}
	return SBUtils.emptyArray();
}
/**
 * This mirrors the request callback but reads the algorithm used for certificate generation. It
 * follows the same hex in/hex out contract and returns an empty array when no listener is set.
 */
@Override
public final byte[] tsbCertRemoteSignEventCallback(TObject Sender, byte[] Data) {
	if (eventHandler != null) {
		TElRSAAlgorithmIdentifier val_pkcs1 = null;
		TElRSAPSSAlgorithmIdentifier val_pss = null;
		TElECDSAAlgorithmIdentifier val_ecdsa = null;
		String hashName = "";
		int hashAlg = 0;
		TElX509CertificateEx req = (Sender instanceof TElX509CertificateEx) ? (TElX509CertificateEx) Sender : null;
		String[] rvsignature = CoreUtils.singletonStringArray("");
		String p = (req.getRemoteSigningParams().getExternalHashCalculation()) ? "InputIsHash=0" : "InputIsHash=1";
		if (req.getGenSignatureAlgorithm() instanceof TElRSAPSSAlgorithmIdentifier) {
			p += ";Scheme=PSS";
			String fullPSSParams = CryptoParamMapper.pssParamsString(req.getGenSignatureAlgorithm());
			p = p == null ? fullPSSParams : (fullPSSParams != null ? p + (fullPSSParams) : p);
			hashAlg = ((req.getGenSignatureAlgorithm() instanceof TElRSAPSSAlgorithmIdentifier) ? (TElRSAPSSAlgorithmIdentifier) req.getGenSignatureAlgorithm() : val_pss).getHashAlgorithm();
			hashName = CryptoParamMapper.hashAlgorithmName(hashAlg);
		} else if (req.getGenSignatureAlgorithm() instanceof TElRSAAlgorithmIdentifier) {
			p += ";Scheme=PKCS1";
			hashAlg = ((req.getGenSignatureAlgorithm() instanceof TElRSAAlgorithmIdentifier) ? (TElRSAAlgorithmIdentifier) req.getGenSignatureAlgorithm() : val_pkcs1).getHashAlgorithm();
			hashName = CryptoParamMapper.hashAlgorithmName(hashAlg);
		} else if (req.getGenSignatureAlgorithm() instanceof TElECDSAAlgorithmIdentifier) {
			hashAlg = ((req.getGenSignatureAlgorithm() instanceof TElECDSAAlgorithmIdentifier) ? (TElECDSAAlgorithmIdentifier) req.getGenSignatureAlgorithm() : val_ecdsa).getHashAlgorithm();
			hashName = CryptoParamMapper.hashAlgorithmName(hashAlg);
		}
		eventHandler.fireExternalSign("", hashName, p, CoreUtils.bytesToHex(Data, 0, Data != null ? Data.length : 0), rvsignature);
		return CoreUtils.hexToBytes(CoreUtils.unpackString(rvsignature));
	}
	return SBUtils.emptyArray();
}
public void setName1(String value)
{
	CoreUtils.throwNotImplemented();
}
// Package-level entry points that hand over to the event and algorithm helpers.
final void forwardEvent(int kind, String eventName, Object subject) {
	recordEvent(kind, eventName, subject);
}
final void relayEvent(int kind, String eventName, Object subject) {
	recordEvent(kind, eventName, subject);
}
final void passEvent(int kind, String eventName, Object subject) {
	recordEvent(kind, eventName, subject);
}
final void routeEvent(int kind, String eventName, Object subject) {
	recordEvent(kind, eventName, subject);
}
final void dispatchEvent(int kind, String eventName, Object subject) {
	recordEvent(kind, eventName, subject);
}
final void deliverEvent(int kind, String eventName, Object subject) {
	recordEvent(kind, eventName, subject);
}
final void sendEvent(int kind, String eventName, Object subject) {
	recordEvent(kind, eventName, subject);
}
final void postEvent(int kind, String eventName, Object subject) {
	recordEvent(kind, eventName, subject);
}
final void emitEvent(int kind, String eventName, Object subject) {
	recordEvent(kind, eventName, subject);
}
final void reportEvent(int kind, String eventName, Object subject) {
	recordEvent(kind, eventName, subject);
}
final void forwardConfigureAlgorithms(TElAlgorithmIdentifier forSignature, TElAlgorithmIdentifier forEncryption, int defaultHashAlgorithm) {
	configureAlgorithms(forSignature, forEncryption, defaultHashAlgorithm);
}
final void forwardApplyHashAlgorithm(TElAlgorithmIdentifier forSignature, TElAlgorithmIdentifier forEncryption, int defaultHashAlgorithm) {
	applyHashAlgorithm(forSignature, forEncryption, defaultHashAlgorithm);
}
final void relayConfigureAlgorithms(TElAlgorithmIdentifier forSignature, TElAlgorithmIdentifier forEncryption, int defaultHashAlgorithm) {
	configureAlgorithms(forSignature, forEncryption, defaultHashAlgorithm);
}
final void relayApplyHashAlgorithm(TElAlgorithmIdentifier forSignature, TElAlgorithmIdentifier forEncryption, int defaultHashAlgorithm) {
	applyHashAlgorithm(forSignature, forEncryption, defaultHashAlgorithm);
}
}
