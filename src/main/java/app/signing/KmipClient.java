/*
 * Wraps a KMIP client that talks to a key server over HTTP. It offers key creation, certificate
 * certification and registration, key import, object listing, object destruction, and file
 * signing, verification, encryption and decryption. Each operation follows one order:
 * prepareConnection checks the endpoint and builds the encoder, authenticate starts a fresh
 * request with the user name and password, kmipClient operation calls add to that request, and
 * sendRequest encodes and posts it. The transport's response event decodes the reply and passes it
 * to kmipClient.processResponse, whose completion events are bound to this object's callbacks.
 * Those callbacks return results through shared fields such as lastError, responseIdentifiers,
 * outputData, correlationValue, state and validityStatus, which the calling method reads right
 * after sendRequest returns.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.KMIPClient.TElKMIPClient;
import obnorix.KMIPClient.TElKMIPHTTPTransport;
import obnorix.KMIPClient.TSBKMIPCertifyCompletedEvent;
import obnorix.KMIPClient.TSBKMIPCreateKeyPairCompletedEvent;
import obnorix.KMIPClient.TSBKMIPCreateObjectCompletedEvent;
import obnorix.KMIPClient.TSBKMIPDecryptCompletedEvent;
import obnorix.KMIPClient.TSBKMIPDestroyObjectCompletedEvent;
import obnorix.KMIPClient.TSBKMIPEncryptCompletedEvent;
import obnorix.KMIPClient.TSBKMIPGetAttributesCompletedEvent;
import obnorix.KMIPClient.TSBKMIPGetObjectCompletedEvent;
import obnorix.KMIPClient.TSBKMIPGetResponseEvent;
import obnorix.KMIPClient.TSBKMIPLocateCompletedEvent;
import obnorix.KMIPClient.TSBKMIPMessageFailedEvent;
import obnorix.KMIPClient.TSBKMIPRegisterObjectCompletedEvent;
import obnorix.KMIPClient.TSBKMIPSignCompletedEvent;
import obnorix.KMIPClient.TSBKMIPSignatureVerifyCompletedEvent;
import obnorix.KMIPCommon.SBKMIPCommon;
import obnorix.KMIPCommon.TElKMIPAttributesList;
import obnorix.KMIPCommon.TElKMIPCertificateObject;
import obnorix.KMIPCommon.TElKMIPCertifyResponse;
import obnorix.KMIPCommon.TElKMIPCommonAttribute;
import obnorix.KMIPCommon.TElKMIPCreateKeyPairResponse;
import obnorix.KMIPCommon.TElKMIPCreateResponse;
import obnorix.KMIPCommon.TElKMIPCryptographicAlgorithmAttribute;
import obnorix.KMIPCommon.TElKMIPCryptographicLengthAttribute;
import obnorix.KMIPCommon.TElKMIPCryptographicParameters;
import obnorix.KMIPCommon.TElKMIPCryptographicParametersAttribute;
import obnorix.KMIPCommon.TElKMIPDeactivationDateAttribute;
import obnorix.KMIPCommon.TElKMIPDecryptResponse;
import obnorix.KMIPCommon.TElKMIPDestroyResponse;
import obnorix.KMIPCommon.TElKMIPDigitalSignatureAlgorithmAttribute;
import obnorix.KMIPCommon.TElKMIPEncoder;
import obnorix.KMIPCommon.TElKMIPEncryptResponse;
import obnorix.KMIPCommon.TElKMIPGetAttributesResponse;
import obnorix.KMIPCommon.TElKMIPGetResponse;
import obnorix.KMIPCommon.TElKMIPJSONEncoder;
import obnorix.KMIPCommon.TElKMIPLinkAttribute;
import obnorix.KMIPCommon.TElKMIPLocateResponse;
import obnorix.KMIPCommon.TElKMIPMessageFailedResponse;
import obnorix.KMIPCommon.TElKMIPNode;
import obnorix.KMIPCommon.TElKMIPObject;
import obnorix.KMIPCommon.TElKMIPObjectTypeAttribute;
import obnorix.KMIPCommon.TElKMIPPasswordCredential;
import obnorix.KMIPCommon.TElKMIPPlaintextKeyValue;
import obnorix.KMIPCommon.TElKMIPPrivateKeyObject;
import obnorix.KMIPCommon.TElKMIPPublicKeyObject;
import obnorix.KMIPCommon.TElKMIPRegisterResponse;
import obnorix.KMIPCommon.TElKMIPRequestMessage;
import obnorix.KMIPCommon.TElKMIPResponseBatchItem;
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPSignResponse;
import obnorix.KMIPCommon.TElKMIPSignatureVerifyResponse;
import obnorix.KMIPCommon.TElKMIPStateAttribute;
import obnorix.KMIPCommon.TElKMIPSymmetricKeyObject;
import obnorix.KMIPCommon.TElKMIPTTLVEncoder;
import obnorix.KMIPCommon.TElKMIPTemplateAttribute;
import obnorix.KMIPCommon.TElKMIPTransparentDHPrivateKeyValue;
import obnorix.KMIPCommon.TElKMIPTransparentDHPublicKeyValue;
import obnorix.KMIPCommon.TElKMIPTransparentDSAPrivateKeyValue;
import obnorix.KMIPCommon.TElKMIPTransparentDSAPublicKeyValue;
import obnorix.KMIPCommon.TElKMIPTransparentECPrivateKeyValue;
import obnorix.KMIPCommon.TElKMIPTransparentECPublicKeyValue;
import obnorix.KMIPCommon.TElKMIPXMLEncoder;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;

/**
 * Every KMIP completion callback is implemented on this class, so all operation results land in
 * this instance's fields. Two operations interleaved on one instance would therefore overwrite
 * each other's results.
 */
public class KmipClient extends DtlsBase
     implements TSBKMIPCertifyCompletedEvent.Callback,
                TSBKMIPCreateKeyPairCompletedEvent.Callback,
                TSBKMIPCreateObjectCompletedEvent.Callback,
                TSBKMIPDecryptCompletedEvent.Callback,
                TSBKMIPDestroyObjectCompletedEvent.Callback,
                TSBKMIPEncryptCompletedEvent.Callback,
                TSBKMIPGetAttributesCompletedEvent.Callback,
                TSBKMIPGetObjectCompletedEvent.Callback,
                TSBKMIPGetResponseEvent.Callback,
                TSBKMIPLocateCompletedEvent.Callback,
                TSBKMIPMessageFailedEvent.Callback,
                TSBKMIPRegisterObjectCompletedEvent.Callback,
                TSBKMIPSignCompletedEvent.Callback,
                TSBKMIPSignatureVerifyCompletedEvent.Callback
 {
    /**
     * Built anew by every prepareConnection call from encoderType. sendRequest encodes with it and
     * the response callback decodes with it, so prepareConnection must run before any request on
     * this instance.
     */
    protected TElKMIPEncoder encoder;
    /**
     * Holds the State value seen by the last successful get-attributes response, after being reset
     * to 0 at the start of that response. destroyObject reads it.
     */
    protected int state;
    /**
     * Set by the get-attributes callback when the response carries a Deactivation Date.
     * destroyObject uses it to choose between modifying that attribute and adding it.
     */
    protected boolean hasDeactivationDate;
    /**
     * Non-null only when the owner passed to the constructor implements ExternalSignListener.
     * Every forwarding hook checks it first.
     */
    protected ExternalSignListener listener;
    protected TElKMIPHTTPTransport httpTransport;
    protected TElKMIPClient kmipClient;
    protected String host;
    protected int port;
    protected int encoderType;
    protected String userName;
    protected String password;
    /**
     * inputFileName and inputStream are alternatives, and each file operation demands exactly one
     * of them. The data and output pairs follow the same rule.
     */
    protected String inputFileName;
    protected String dataFileName;
    protected String outputFileName;
    protected InputStream inputStream;
    protected InputStream dataStream;
    protected OutputStream outputStream;
    /**
     * A private copy owned by this instance; setPinnedCertificate releases the previous copy
     * before replacing it.
     */
    protected CertificateWrapper pinnedCertificate;
    protected CertRequest pinnedCertificateRequest;
    /**
     * An empty string means the last request succeeded. sendRequest clears it, and the transport
     * failure paths and the callbacks fill it.
     */
    protected String lastError;
    /**
     * Filled by the last successful create, create-key-pair, certify, register or locate response.
     * A failed response leaves the previous contents in place, so callers check lastError before
     * reading index 0.
     */
    protected String [] responseIdentifiers;
    /**
     * Result bytes of sign, encrypt or decrypt; reset to empty before each such run.
     */
    protected byte [] outputData;
    /**
     * Sent back to the server on each chunk of a multi-request run; reset to empty before the
     * first chunk.
     */
    protected byte [] correlationValue;
    /**
     * Result of the last signature verification as mapped by the verify callback. It starts at 1
     * and is reset to 1 before each verification.
     */
    protected int validityStatus;
    /**
     * Rows appended by the get-attributes callback while fetchAttributes is listing;
     * fetchAttributes clears it at its start.
     */
    protected AuthMethodSettingList attributeList;
    /**
     * True only during fetchAttributes' batched get-attributes request; it makes the
     * get-attributes callback append rows to attributeList.
     */
    protected boolean listing;
    protected int protocolMajor;
    protected int protocolMinor;
    /**
     * maxItems and offsetItems are passed unchanged to every locate request; both default to 0.
     */
    protected int maxItems;
    protected int offsetItems;
    protected String hashAlgorithm;
    /**
     * Sent on every encrypt and decrypt request; it stays empty unless the IVCounterNonce setting
     * is applied.
     */
    protected byte [] ivCounterNonce;
    protected String blockCipherMode;
    protected int tagLength;
    protected String paddingMethod;
    /**
     * Records whether RandomIV was ever set, so randomIV is sent only after that, including an
     * explicit false.
     */
    protected boolean randomIVEnabled;
    protected boolean randomIV;
    /**
     * Looked up through KmipCodes.curve when creating keys and when parsing EC keys; a name that
     * maps to -1 is ignored.
     */
    protected String curve;
    /**
     * Chunk size in bytes for sign, encrypt and decrypt. A value of 0 or less sends the whole
     * input in one request.
     */
    protected int blockSize;
    /**
     * When non-empty, caller-supplied streams are wrapped in temp-file streams under this path
     * instead of memory streams.
     */
    protected String tempPath;
    /**
     * Binds the transport's response event and every kmipClient completion event to this object
     * before any request can be made. It then sets the defaults: localhost on port 5696, encoder
     * type 0 (TTLV), protocol 1.3, SHA1 hashing and the user name anonymous.
     */
    public KmipClient(Object owner, Object options) {
        super(owner, options);
        if (owner instanceof ExternalSignListener) 
            listener = (ExternalSignListener)(owner);
        httpTransport = new TElKMIPHTTPTransport();
        httpTransport.setOnGetResponse(new TSBKMIPGetResponseEvent(this));
        // The base class receives the transport's HTTP client here; onExtensions below reads peer
        // extensions from this same client.
        bindHttpClient(httpTransport.getHTTPClient());
        kmipClient = new TElKMIPClient();
        // A whole-message failure and each operation's completion both report into this object, so
        // every sendRequest outcome reaches lastError or the result fields.
        kmipClient.setOnMessageFailed(new TSBKMIPMessageFailedEvent(this));
        kmipClient.setOnCreateObjectCompleted(new TSBKMIPCreateObjectCompletedEvent(this));
        kmipClient.setOnCreateKeyPairCompleted(new TSBKMIPCreateKeyPairCompletedEvent(this));
        kmipClient.setOnCertifyCompleted(new TSBKMIPCertifyCompletedEvent(this));
        kmipClient.setOnRegisterObjectCompleted(new TSBKMIPRegisterObjectCompletedEvent(this));
        kmipClient.setOnLocateCompleted(new TSBKMIPLocateCompletedEvent(this));
        kmipClient.setOnGetObjectCompleted(new TSBKMIPGetObjectCompletedEvent(this));
        kmipClient.setOnGetAttributesCompleted(new TSBKMIPGetAttributesCompletedEvent(this));
        kmipClient.setOnEncryptCompleted(new TSBKMIPEncryptCompletedEvent(this));
        kmipClient.setOnDecryptCompleted(new TSBKMIPDecryptCompletedEvent(this));
        kmipClient.setOnSignCompleted(new TSBKMIPSignCompletedEvent(this));
        kmipClient.setOnSignatureVerifyCompleted(new TSBKMIPSignatureVerifyCompletedEvent(this));
        kmipClient.setOnDestroyObjectCompleted(new TSBKMIPDestroyObjectCompletedEvent(this));
        host = "localhost";
        port = 5696;
        encoderType = 0;
        userName = "anonymous";
        password = "";
        inputFileName = "";
        dataFileName = "";
        outputFileName = "";
        inputStream = null;
        dataStream = null;
        outputStream = null;
        pinnedCertificate = null;
        pinnedCertificateRequest = null;
        lastError = "";
        responseIdentifiers = null;
        outputData = SBUtils.emptyArray();
        correlationValue = SBUtils.emptyArray();
        validityStatus = 1;
        attributeList = new AuthMethodSettingList();
        listing = false;
        protocolMajor = 1;
        protocolMinor = 3;
        maxItems = 0;
        offsetItems = 0;
        hashAlgorithm = "SHA1";
        ivCounterNonce = SBUtils.emptyArray();
        blockCipherMode = "";
        tagLength = 0;
        paddingMethod = "";
        randomIVEnabled = false;
        randomIV = false;
        curve = "";
        blockSize = 0;
        tempPath = "";
        // prepareConnection uses these settings objects for proxy configuration and the TLS mode
        // check, so they must exist before any operation runs.
        this.optionStore = new AuthSettings();
        this.networkOptions = new ConnectionOptions();
        this.policy = new SslSettings();
        this.tlsState = new FileEntry();
        Registry.getInstance().initialize();
    }

    /**
     * Creates a key on the server and returns its identifier. An asymmetric algorithm name makes a
     * key pair and returns the private key identifier; otherwise a single object of code 2 is made
     * with the symmetric algorithm. For example, a name known only to the symmetric table with
     * bits 256 sends one create request carrying the algorithm, length 256, the fixed usage mask
     * and keyId as the object ID attribute. Bits of 0 or less leave out the length attribute.
     */
    public String createKey(String algorithm, int bits, String keyId) {
        // A name unknown to both algorithm tables fails before any network work.
        if (KmipCodes.asymmetricAlgorithm(algorithm) == -1 && KmipCodes.symmetricAlgorithm(algorithm) == -1) CoreUtils.throwIntError(20971523, "Unsupported key algorithm");
        // prepareConnection must come before authenticate, because it builds the encoder that
        // sendRequest and the response callback use.
        prepareConnection();
        authenticate();
        TElKMIPTemplateAttribute attrs = new TElKMIPTemplateAttribute();
        try {
            String private_key_id;
            attrs.addCryptographicUsageMask(911);
            attrs.addCommonAttribute(SBUtils.stringOfBytes(SBCryptoProv.SB_OBJPROP_ID), keyId);
            attrs.addCryptographicAlgorithm((KmipCodes.asymmetricAlgorithm(algorithm) != -1) ? KmipCodes.asymmetricAlgorithm(algorithm) : KmipCodes.symmetricAlgorithm(algorithm));
            // The Curve setting is added whenever KmipCodes maps it (not -1), whatever algorithm
            // was requested.
            int ell_curve = KmipCodes.curve(this.curve);
            if (ell_curve != -1) attrs.addCryptographicDomainParameters(0, ell_curve);
            if (bits > 0) attrs.addCryptographicLength(bits);
            if (KmipCodes.asymmetricAlgorithm(algorithm) != -1) kmipClient.createKeyPair(attrs,
    		null, null, null);
            else kmipClient.createObject(2,
    		attrs, null );
            // sendRequest does not raise server-side failures. The outcome comes back through
            // lastError and responseIdentifiers, set by the completion callback.
            sendRequest();
            // For a key pair, index 0 is the private key identifier; for a single object, it is
            // that object's identifier.
            if (CoreUtils.isNullOrEmpty(lastError)) private_key_id  = responseIdentifiers[0];
            else {
                CoreUtils.throwIntError(20971521, lastError);
                private_key_id  = null;
            }
            return private_key_id ;
        } finally {
            CoreUtils.ignore(attrs);
        }
    }

    /**
     * Parses subjectString as a distinguished name and certifies through certifyKey, using the
     * usage mask computed for no certificate. An empty privKeyId makes certifyKey create a fresh
     * key pair first.
     */
    public String requestCertificate(String privKeyId, String signatureAlgorithm, String extendedAlgorithm, int publicKeyBitness, String subjectString, String subjectId) {
        TElRelativeDistinguishedName subjectRDN = new TElRelativeDistinguishedName();
        try {
            String certificate_id = null;
            subjectRDN.loadFromDNString(subjectString, true);
             	certificate_id = certifyKey(privKeyId, signatureAlgorithm, extendedAlgorithm, publicKeyBitness,
  	  		subjectRDN.saveToBuffer(), subjectId, SBKMIPCommon.getCertificateKeyUsage(null));
            return certificate_id;
        } finally {
            CoreUtils.ignore(subjectRDN);
        }
    }

    /**
     * Returns the identifier of a certificate the server issues for a public key. With privKeyId
     * empty, it first creates a key pair from signatureAlgorithm, the Curve setting and
     * publicKeyBitness, then certifies the new public key; otherwise privKeyId itself is the
     * identifier certified. The certify request carries cumAttribute as usage mask, the algorithm,
     * an optional hashing parameter, the length and the subject bytes. If certification fails
     * after a pair was created here, both halves are destroyed before the error is raised.
     */
    protected String certifyKey(String privKeyId, String signatureAlgorithm, String extendedAlgorithm, int publicKeyBitness, byte [] subjectBytes, String subjectId, int cumAttribute) {
        // Only names in the asymmetric table pass this check.
        if (KmipCodes.asymmetricAlgorithm(signatureAlgorithm) == -1) CoreUtils.throwIntError(20971523, "Unsupported key algorithm");
        String certificate_id = null;
        String private_key_id = "";
        String public_key_id = "";
        if (CoreUtils.isNullOrEmpty(privKeyId)) {
            prepareConnection();
            authenticate();
            TElKMIPTemplateAttribute attrs = new TElKMIPTemplateAttribute();
            try {
                attrs.addCryptographicUsageMask(911);
                attrs.addCommonAttribute(SBUtils.stringOfBytes(SBCryptoProv.SB_OBJPROP_ID), subjectId);
                attrs.addCryptographicAlgorithm((KmipCodes.asymmetricAlgorithm(signatureAlgorithm) != -1) ? KmipCodes.asymmetricAlgorithm(signatureAlgorithm) : KmipCodes.symmetricAlgorithm(signatureAlgorithm));
                int ell_curve = KmipCodes.curve(this.curve);
                if (ell_curve != -1) attrs.addCryptographicDomainParameters(0, ell_curve);
                if (publicKeyBitness > 0) attrs.addCryptographicLength(publicKeyBitness);
                kmipClient.createKeyPair(attrs,
        	null, null, null);
                sendRequest();
                if (CoreUtils.isNullOrEmpty(lastError)) {
                 	  // The create-key-pair callback puts the private identifier at index 0 and
                 	  // the public one at index 1.
                 	  private_key_id = responseIdentifiers[0];
  			  public_key_id  = responseIdentifiers[1];
                }
                else {
                    CoreUtils.throwIntError(20971521, lastError);
                    public_key_id  = null; private_key_id  = null;
                }
            } finally {
                CoreUtils.ignore(attrs);
            }
        }
        else public_key_id  = privKeyId;
        // A second prepareConnection and authenticate pair starts a new request, because the
        // key-pair request has already been sent.
        prepareConnection();
        authenticate();
        TElKMIPTemplateAttribute attrs = new TElKMIPTemplateAttribute();
        try {
            attrs.addCryptographicUsageMask(cumAttribute);
            attrs.addCryptographicAlgorithm(KmipCodes.asymmetricAlgorithm(signatureAlgorithm));
            // extendedAlgorithm adds a hashing parameter only when KmipCodes knows the name. An
            // empty or unknown name leaves out the cryptographic-parameters attribute entirely.
            if (KmipCodes.hashAlgorithm(extendedAlgorithm) != -1) {
                TElKMIPCryptographicParametersAttribute cpa = new TElKMIPCryptographicParametersAttribute();
                try {
                    cpa.setHashingAlgorithm(KmipCodes.hashAlgorithm(extendedAlgorithm));
                    attrs.add(cpa);
                } finally {
                    CoreUtils.ignore(cpa);
                }
            }
            if (publicKeyBitness > 0) attrs.addCryptographicLength(publicKeyBitness);
            // The subject goes in as pre-encoded DN bytes with an empty second array.
            attrs.addX509CertificateSubject(subjectBytes, new byte  [][]{ });
            // public_key_id holds either the new pair's public key or the caller's privKeyId, as
            // set above.
            kmipClient.certify(public_key_id, attrs, null);
            sendRequest();
            if (CoreUtils.isNullOrEmpty(lastError)) certificate_id  = responseIdentifiers[0];
            else {
                // The message is saved first because destroyObject runs its own requests, and each
                // sendRequest clears lastError.
                String err = lastError;
                // Only objects created by this call are destroyed; a key supplied by the caller is
                // left alone.
                if (CoreUtils.isNullOrEmpty(privKeyId)) {
                    destroyObject(private_key_id );
                    destroyObject(public_key_id );
                }
                CoreUtils.throwIntError(20971521, err);
            }
            return certificate_id;
        } finally {
            CoreUtils.ignore(attrs);
        }
    }

    /**
     * Loads a certificate, with any private key in it, from exactly one of inputFileName or
     * inputStream. The loader detects the format and uses pfxPassword where it needs one. The
     * certificate is then registered through registerCertificate, and the certificate identifier
     * is returned.
     */
    public String importCertificate(String pfxPassword, boolean importPrivate, String keyId) {
        // Exactly one input source must be set: both empty and both set are rejected, and a named
        // file must exist.
        if (CoreUtils.isNullOrEmpty(inputFileName) && inputStream == null) CoreUtils.throwIntError(1048578, "Neither input filename nor an input stream have been provided");
        if (!CoreUtils.isNullOrEmpty(inputFileName) && inputStream != null) CoreUtils.throwIntError(1048578, "Either input filename or input stream should be specified, but not both");
        if (!CoreUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName)) CoreUtils.throwIntError(20971522, "The input file does not exist");
        int r;
        TElX509Certificate cert = new TElX509Certificate(null);
        try {
            String certificate_id = null;
            if (!CoreUtils.isNullOrEmpty(inputFileName)) r = cert.loadFromFileAuto(inputFileName, pfxPassword);
            else r = cert.loadFromStreamAuto(inputStream, pfxPassword, 0);
            // Any non-zero loader result is raised with that result as the error number.
            if (r != 0) CoreUtils.throwIntError(r, "Failed to load the certificate");
            certificate_id = registerCertificate(cert, importPrivate, keyId);
            return certificate_id;
        } finally {
            CoreUtils.ignore(cert);
        }
    }

    /**
     * Registers up to three linked objects and returns the certificate identifier. The private key
     * goes first, then the public key linked to it, then the certificate linked to the public key;
     * the last request also adds a link on the private key. Identifiers pass forward through
     * private_key_id and public_key_id, where an empty string means that object was skipped. A
     * failure at any stage destroys the objects this call already registered before raising the
     * error.
     */
    protected String registerCertificate(TElX509Certificate cert, boolean importPrivate, String keyId) {
        prepareConnection();
        String private_key_id = "";
        // getSecretKey() gates the private step. A certificate without a private key registers
        // only the public key and the certificate, even when importPrivate is true.
        if (importPrivate && cert.getKeyMaterial().getSecretKey()) {
            // DSA and DH material is sent as transparent components (p, q, g, x or p, g, x). Any
            // other material, EC included, is sent as the plaintext secret blob.
            TElKMIPObject kmip_key = new TElKMIPPrivateKeyObject();
            try {
                ((kmip_key instanceof TElKMIPPrivateKeyObject) ? (TElKMIPPrivateKeyObject)(kmip_key) : null).getKeyBlock().setCryptographicAlgorithm(SBKMIPCommon.kmipPublicKeyAlgorithm(cert.getKeyMaterial().getAlgorithm()));
                ((kmip_key instanceof TElKMIPPrivateKeyObject) ? (TElKMIPPrivateKeyObject)(kmip_key) : null).getKeyBlock().setCryptographicLength(cert.getKeyMaterial().getBits());
                if (cert.getKeyMaterial() instanceof TElDSAKeyMaterial) {
                    ((kmip_key instanceof TElKMIPPrivateKeyObject) ? (TElKMIPPrivateKeyObject)(kmip_key) : null).getKeyBlock().setKeyFormatType(8);
                    ((kmip_key instanceof TElKMIPPrivateKeyObject) ? (TElKMIPPrivateKeyObject)(kmip_key) : null).getKeyBlock().setKeyValue(new TElKMIPTransparentDSAPrivateKeyValue(((cert.getKeyMaterial() instanceof TElDSAKeyMaterial) ? (TElDSAKeyMaterial)(cert.getKeyMaterial()) : null).getP(),
                    ((cert.getKeyMaterial() instanceof TElDSAKeyMaterial) ? (TElDSAKeyMaterial)(cert.getKeyMaterial()) : null).getQ(),
                    ((cert.getKeyMaterial() instanceof TElDSAKeyMaterial) ? (TElDSAKeyMaterial)(cert.getKeyMaterial()) : null).getG(),
                    ((cert.getKeyMaterial() instanceof TElDSAKeyMaterial) ? (TElDSAKeyMaterial)(cert.getKeyMaterial()) : null).getX()));
                }
                else if (cert.getKeyMaterial() instanceof TElDHKeyMaterial) {
                    ((kmip_key instanceof TElKMIPPrivateKeyObject) ? (TElKMIPPrivateKeyObject)(kmip_key) : null).getKeyBlock().setKeyFormatType(12);
                    ((kmip_key instanceof TElKMIPPrivateKeyObject) ? (TElKMIPPrivateKeyObject)(kmip_key) : null).getKeyBlock().setKeyValue(new TElKMIPTransparentDHPrivateKeyValue(((cert.getKeyMaterial() instanceof TElDHKeyMaterial) ? (TElDHKeyMaterial)(cert.getKeyMaterial()) : null).getP(),
                    ((cert.getKeyMaterial() instanceof TElDHKeyMaterial) ? (TElDHKeyMaterial)(cert.getKeyMaterial()) : null).getG(),
                    ((cert.getKeyMaterial() instanceof TElDHKeyMaterial) ? (TElDHKeyMaterial)(cert.getKeyMaterial()) : null).getX()));
                }
                else {
                    ((kmip_key instanceof TElKMIPPrivateKeyObject) ? (TElKMIPPrivateKeyObject)(kmip_key) : null).getKeyBlock().setKeyFormatType(1);
                    ((kmip_key instanceof TElKMIPPrivateKeyObject) ? (TElKMIPPrivateKeyObject)(kmip_key) : null).getKeyBlock().setKeyValue(new TElKMIPPlaintextKeyValue(cert.getKeyMaterial().saveSecret()));
                }
                // EC material always took the plaintext branch above, so this cast yields the
                // plaintext value. Its attribute list then receives the curve parameter mapped
                // from the key's curve.
                if (cert.getKeyMaterial() instanceof TElECKeyMaterial) {
                    TElKMIPAttributesList attrs = ((((kmip_key instanceof TElKMIPPrivateKeyObject) ? (TElKMIPPrivateKeyObject)(kmip_key) : null).getKeyBlock().getKeyValue() instanceof TElKMIPPlaintextKeyValue) ? (TElKMIPPlaintextKeyValue)(((kmip_key instanceof TElKMIPPrivateKeyObject) ? (TElKMIPPrivateKeyObject)(kmip_key) : null).getKeyBlock().getKeyValue()) : null).getAttributes();
                    attrs.addCryptographicDomainParameters(0, SBKMIPCommon.kmipEllipticCurve(((cert.getKeyMaterial() instanceof TElECKeyMaterial) ? (TElECKeyMaterial)(cert.getKeyMaterial()) : null).getCurve()));
                }
                // prepareConnection ran once at the top; from here, authenticate alone starts each
                // new request and reuses the same encoder.
                authenticate();
                TElKMIPTemplateAttribute attrs = new TElKMIPTemplateAttribute();
                try {
                    attrs.addCryptographicUsageMask(911);
                    attrs.addCommonAttribute(SBUtils.stringOfBytes(SBCryptoProv.SB_OBJPROP_ID), keyId);
                    // In this class, code 4 goes with private key objects, 3 with public key
                    // objects and 1 with certificate objects.
                    kmipClient.registerObject(4,
                	kmip_key, attrs, null);
                    sendRequest();
                } finally {
                    CoreUtils.ignore(attrs);
                }
            } finally {
                CoreUtils.ignore(kmip_key);
            }
            // On success, the new private identifier is kept for linking the public key and the
            // certificate.
            if (CoreUtils.isNullOrEmpty(lastError)) private_key_id  = responseIdentifiers[0];
            else {
                CoreUtils.throwIntError(20971521, lastError);
                private_key_id  = "";
            }
        }
        String public_key_id = "";
        // The public part is registered whenever the key material reports a public key,
        // independent of importPrivate.
        if (cert.getKeyMaterial().getPublicKey()) {
            TElKMIPObject kmip_key = new TElKMIPPublicKeyObject();
            try {
                ((kmip_key instanceof TElKMIPPublicKeyObject) ? (TElKMIPPublicKeyObject)(kmip_key) : null).getKeyBlock().setCryptographicAlgorithm(SBKMIPCommon.kmipPublicKeyAlgorithm(cert.getKeyMaterial().getAlgorithm()));
                ((kmip_key instanceof TElKMIPPublicKeyObject) ? (TElKMIPPublicKeyObject)(kmip_key) : null).getKeyBlock().setCryptographicLength(cert.getKeyMaterial().getBits());
                // Public counterparts use y in place of x and have their own key format codes;
                // other material is sent as the public key blob.
                if (cert.getKeyMaterial() instanceof TElDSAKeyMaterial) {
                    ((kmip_key instanceof TElKMIPPublicKeyObject) ? (TElKMIPPublicKeyObject)(kmip_key) : null).getKeyBlock().setKeyFormatType(9);
                    ((kmip_key instanceof TElKMIPPublicKeyObject) ? (TElKMIPPublicKeyObject)(kmip_key) : null).getKeyBlock().setKeyValue(new TElKMIPTransparentDSAPublicKeyValue(((cert.getKeyMaterial() instanceof TElDSAKeyMaterial) ? (TElDSAKeyMaterial)(cert.getKeyMaterial()) : null).getP(),
                    ((cert.getKeyMaterial() instanceof TElDSAKeyMaterial) ? (TElDSAKeyMaterial)(cert.getKeyMaterial()) : null).getQ(),
                    ((cert.getKeyMaterial() instanceof TElDSAKeyMaterial) ? (TElDSAKeyMaterial)(cert.getKeyMaterial()) : null).getG(),
                    ((cert.getKeyMaterial() instanceof TElDSAKeyMaterial) ? (TElDSAKeyMaterial)(cert.getKeyMaterial()) : null).getY()));
                }
                else if (cert.getKeyMaterial() instanceof TElDHKeyMaterial) {
                    ((kmip_key instanceof TElKMIPPublicKeyObject) ? (TElKMIPPublicKeyObject)(kmip_key) : null).getKeyBlock().setKeyFormatType(13);
                    ((kmip_key instanceof TElKMIPPublicKeyObject) ? (TElKMIPPublicKeyObject)(kmip_key) : null).getKeyBlock().setKeyValue(new TElKMIPTransparentDHPublicKeyValue(((cert.getKeyMaterial() instanceof TElDHKeyMaterial) ? (TElDHKeyMaterial)(cert.getKeyMaterial()) : null).getP(),
                    ((cert.getKeyMaterial() instanceof TElDHKeyMaterial) ? (TElDHKeyMaterial)(cert.getKeyMaterial()) : null).getG(),
                    ((cert.getKeyMaterial() instanceof TElDHKeyMaterial) ? (TElDHKeyMaterial)(cert.getKeyMaterial()) : null).getY()));
                }
                else {
                    ((kmip_key instanceof TElKMIPPublicKeyObject) ? (TElKMIPPublicKeyObject)(kmip_key) : null).getKeyBlock().setKeyFormatType(1);
                    ((kmip_key instanceof TElKMIPPublicKeyObject) ? (TElKMIPPublicKeyObject)(kmip_key) : null).getKeyBlock().setKeyValue(new TElKMIPPlaintextKeyValue(cert.getKeyMaterial().savePublic()));
                }
                if (cert.getKeyMaterial() instanceof TElECKeyMaterial) {
                    TElKMIPAttributesList attrs = ((((kmip_key instanceof TElKMIPPublicKeyObject) ? (TElKMIPPublicKeyObject)(kmip_key) : null).getKeyBlock().getKeyValue() instanceof TElKMIPPlaintextKeyValue) ? (TElKMIPPlaintextKeyValue)(((kmip_key instanceof TElKMIPPublicKeyObject) ? (TElKMIPPublicKeyObject)(kmip_key) : null).getKeyBlock().getKeyValue()) : null).getAttributes();
                    attrs.addCryptographicDomainParameters(0, SBKMIPCommon.kmipEllipticCurve(((cert.getKeyMaterial() instanceof TElECKeyMaterial) ? (TElECKeyMaterial)(cert.getKeyMaterial()) : null).getCurve()));
                }
                authenticate();
                TElKMIPTemplateAttribute attrs = new TElKMIPTemplateAttribute();
                try {
                    attrs.addCryptographicUsageMask(911);
                    attrs.addCommonAttribute(SBUtils.stringOfBytes(SBCryptoProv.SB_OBJPROP_ID), keyId);
                    // The link to the private key is added only when one was registered above.
                    if (!CoreUtils.isNullOrEmpty(private_key_id)) attrs.addLink(259, private_key_id, 0);
                    kmipClient.registerObject(3,
                	kmip_key, attrs, null);
                    sendRequest();
                } finally {
                    CoreUtils.ignore(attrs);
                }
            } finally {
                CoreUtils.ignore(kmip_key);
            }
            if (CoreUtils.isNullOrEmpty(lastError)) public_key_id  = responseIdentifiers[0];
            else {
                // A failed public key registration removes the private key registered earlier in
                // this call.
                if (!CoreUtils.isNullOrEmpty(private_key_id)) destroyObject(private_key_id);
                CoreUtils.throwIntError(20971521, lastError);
            }
        }
        // The certificate request starts fresh after any key requests above.
        authenticate();
        // The buffer is sized exactly to getCertificateSize(), and that many bytes are copied from
        // the certificate binary into it.
        byte  [] cert_data = CoreUtils.resizeBytes((byte  [])null, cert.getCertificateSize());
        SBBufferUtils.sbMove(cert.getCertificateBinary(), 0, cert_data, 0, cert.getCertificateSize());
        TElKMIPObject kmip_key = new TElKMIPCertificateObject(1, cert_data);
        try {
            String certificate_id = null;
            TElKMIPTemplateAttribute attrs = new TElKMIPTemplateAttribute();
            try {
                // The usage mask here is derived from the certificate itself, unlike the fixed
                // mask used for the key objects.
                attrs.addCryptographicUsageMask(SBKMIPCommon.getCertificateKeyUsage(cert));
                attrs.addCommonAttribute(SBUtils.stringOfBytes(SBCryptoProv.SB_OBJPROP_ID), keyId);
                if (!CoreUtils.isNullOrEmpty(public_key_id)) {
                    attrs.addLink(258, public_key_id, 0);
                    // This add-attribute call joins the same request as the certificate
                    // registration, so the private key's link is set in the single round trip that
                    // follows.
                    if (!CoreUtils.isNullOrEmpty(private_key_id)) kmipClient.addAttribute(new TElKMIPLinkAttribute(258, public_key_id, 0), private_key_id, null);
                }
                kmipClient.registerObject(1,
            		kmip_key, attrs, null);
                sendRequest();
            } finally {
                CoreUtils.ignore(attrs);
            }
            if (CoreUtils.isNullOrEmpty(lastError)) certificate_id  = responseIdentifiers[0];
            else {
                // Both keys registered by this call are removed, private first, before the error
                // is raised.
                if (!CoreUtils.isNullOrEmpty(private_key_id)) destroyObject(private_key_id);
                if (!CoreUtils.isNullOrEmpty(public_key_id)) destroyObject(public_key_id);
                CoreUtils.throwIntError(20971521, lastError);
            }
            return certificate_id;
        } finally {
            CoreUtils.ignore(kmip_key);
        }
    }

    /**
     * Uses the server's result message, or the numeric result reason as text when the message is
     * empty. For example, an empty message with reason 7 gives "7".
     */
    protected String getErrorMessage(TElKMIPResponseBatchItem batchItem ) {
        String msg = batchItem.getResultMessage();
        return CoreUtils.isNullOrEmpty(msg) ? CoreUtils.intToString(batchItem.getResultReason()) : msg;
    }

    /**
     * Registers the pinned wrapper's underlying certificate, and fails first if nothing is pinned.
     */
    public String registerPinnedCertificate(boolean importPrivate, String keyId) {
        if (pinnedCertificate  == null) CoreUtils.throwIntError(1048578, "This operation requires a certificate to be pinned");
        return registerCertificate(pinnedCertificate .getCertificate(), importPrivate, keyId);
    }

    /**
     * Checks host, port and user name, points the transport at them and applies proxy settings. It
     * then replaces the encoder according to encoderType: 1 builds XML, 2 builds JSON, and any
     * other value builds TTLV. TLS on the HTTP client is enabled unless the policy's TLS mode is
     * 1, and the request content type follows the new encoder.
     */
    protected void prepareConnection() {
        if (CoreUtils.isNullOrEmpty(host)) CoreUtils.throwIntError(1048578, "No host name or address provided");
        // The port must be positive.
        if (port <= 0) CoreUtils.throwIntError(1048578, "Invalid port");
        if (CoreUtils.isNullOrEmpty(userName)) CoreUtils.throwIntError(1048578, "The user name is empty");
        httpTransport.setHost(host);
        httpTransport.setPort(port);
     	ProxyConfigurer.configureHttpProxy(httpTransport.getHTTPClient(), this.networkOptions, this.optionStore, this.policy);
        // The previous encoder is released before being replaced, so a change to encoderType takes
        // effect on the next operation.
        if (encoder != null) CoreUtils.ignore(encoder);
        switch (encoderType) {
            case 1:
                encoder = new TElKMIPXMLEncoder();
                break;
            case 2:
                encoder = new TElKMIPJSONEncoder();
                break;
            default: encoder = new TElKMIPTTLVEncoder(); break;
        }
        httpTransport.getHTTPClient().setSSLEnabled(policy.getTlsMode() != 1);
        httpTransport.getHTTPClient().getRequestParameters().setContentType(encoder.getContentType());
    }

    /**
     * Sends one locate request for the objects chosen by a single category value and leaves the
     * found identifiers in responseIdentifiers. The values map to object-type codes 1→1, 2→2, 4→3
     * and 8→4. Any other value, including 0, sends a locate with no filter. This method does not
     * call prepareConnection, so the caller must have done so.
     */
    protected void locateObjects(int objectType) {
        authenticate();
        TElKMIPAttributesList attributes = new TElKMIPAttributesList();
        try {
            switch (objectType) {
                case 1 :
                    attributes.addObjectType(1);
                    kmipClient.locate(attributes, maxItems, offsetItems, 
                    1, 0, null);
                    break;
                case 2 :
                    attributes.addObjectType(2);
                    kmipClient.locate(attributes, maxItems, offsetItems, 
                    1, 0, null);
                    break;
                case 4 :
                    attributes.addObjectType(3);
                    kmipClient.locate(attributes, maxItems, offsetItems, 
                    1, 0, null);
                    break;
                case 8 :
                    attributes.addObjectType(4);
                    kmipClient.locate(attributes, maxItems, offsetItems, 
                    1, 0, null);
                    break;
                default :
                    kmipClient.locate(null, maxItems, offsetItems, 
                    1, 0, null);
                    break;
            }
            sendRequest();
        } finally {
            CoreUtils.ignore(attributes);
        }
    }

    /**
     * Stores a private copy of certificate and releases the previous copy. Passing the instance
     * already pinned does nothing, and passing null just clears the pin.
     */
    public void setPinnedCertificate(CertificateWrapper certificate) {
        if (certificate != pinnedCertificate) {
            if (pinnedCertificate != null) try {
                CoreUtils.ignore(pinnedCertificate);
            } finally {
                pinnedCertificate = null;
            }
            if (certificate != null) {
                pinnedCertificate = new CertificateWrapper();
                pinnedCertificate.copyFrom(certificate);
            }
        }
    }

    public void setCertificateSource(CertificateWrapperList certificateList) {
        setClientCerts(certificateList);
    }

    /**
     * Follows the same ownership rule as setPinnedCertificate: a copy of the request is kept and
     * the old copy released.
     */
    public void setPinnedCertificateRequest(CertRequest request) {
        if (request != pinnedCertificateRequest) {
            if (pinnedCertificateRequest != null) try {
                CoreUtils.ignore(pinnedCertificateRequest);
            } finally {
                pinnedCertificateRequest = null;
            }
            if (request != null) {
                pinnedCertificateRequest = new CertRequest();
                pinnedCertificateRequest.copyFrom(request);
            }
        }
    }

    /**
     * The stream is kept as given. Operations read it through a wrapper at call time and fail if
     * inputFileName is also set.
     */
    public void setInputStream(InputStream stream) {
      	inputStream = stream;
    }

    public void setOutputStream(OutputStream stream) {
      	outputStream = stream;
    }

    @Override
    protected void onTLSShutdown(String host) {
        // With no listener, the event is dropped.
        if (listener != null) listener.fireTLSShutdown(host);
    }

    @Override
    protected void applySetting(String key, String value) {
        // Setting names are matched ignoring case, values are parsed by the shared ValueConverter,
        // and unknown names go to the base class. RandomIV goes through enableRandomIV so that an
        // explicit false is still sent. IVCounterNonce is stored as a copy of the parsed bytes.
        if (CoreUtils.equalsIgnoreCaseNullable(key, "MajorProtocolVersion")) protocolMajor = ValueConverter.INSTANCE.parseInt(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "MinorProtocolVersion")) protocolMinor = ValueConverter.INSTANCE.parseInt(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "MaximumItems")) maxItems = ValueConverter.INSTANCE.parseInt(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "OffsetItems")) offsetItems = ValueConverter.INSTANCE.parseInt(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "HashAlgorithm")) hashAlgorithm = ValueConverter.INSTANCE.parseString(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "IVCounterNonce")) ivCounterNonce = SBBufferUtils.cloneArray(ValueConverter.INSTANCE.parseBytes(value));
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "BlockCipherMode")) blockCipherMode = ValueConverter.INSTANCE.parseString(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "TagLength")) tagLength = ValueConverter.INSTANCE.parseInt(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "PaddingMethod")) paddingMethod = ValueConverter.INSTANCE.parseString(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "RandomIV")) enableRandomIV(ValueConverter.INSTANCE.parseBoolean(value));
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "Curve")) curve = ValueConverter.INSTANCE.parseString(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "BlockSize")) blockSize = ValueConverter.INSTANCE.parseInt(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "TempPath")) tempPath = ValueConverter.INSTANCE.parseString(value);
        else super.applySetting(key, value);
    }

    public CertificateWrapperList getCertificateSource() {
        return getChainCerts();
    }

    @Override
    protected void onTLSPSK(String host, String identity) {
    }

    @Override
    protected void onSignRequest(String keyAlgorithm, String keyFingerprint, String signAlgorithm, String keyValue, String [] resultValue) {
        // resultValue is an out-array that the listener fills; with no listener it stays as the
        // caller passed it.
        if (listener != null) listener.fireExternalSign(keyAlgorithm, keyFingerprint, signAlgorithm, keyValue, resultValue);
    }

    @Override
    protected void onHandshakeDone(String proto, String cipher, String cs, byte  [] sessionId, boolean [] resuming) {
        // The sessionId and resuming arrays are passed on to the listener unchanged, and nothing
        // is done when there is no listener.
        if (listener != null) listener.fireTLSEstablished(proto, cipher, cs, sessionId, resuming);
    }

    @Override
    protected void onNotification(String eventID, String eventParam) {
        if (listener != null) listener.fireNotification(eventID, eventParam);
    }

    @Override
    protected void onCertCheck(String subject, String sigalg, boolean [] res) {
        // res is left as given when there is no listener.
        if (listener != null) listener.fireTLSCertValidate(subject, sigalg, res);
    }

    @Override
    protected void onSessionInit(String data, boolean [] success) {
        if (listener != null) listener.fireTLSHandshake(data, success);
    }

    /**
     * Only the server-hello disposition is handled. A non-empty PSK identity hint from the peer
     * extensions is stored in authOptions and announced as a TLSExtensions.PreSharedIdentityHint
     * notification.
     */
    @Override
    protected void onExtensions(TObject sender, TSBSSLExtensionDisposition disposition) {
        if (disposition == TSBSSLExtensionDisposition.tedServerHello) {
            String id_hint = ((httpTransport.getHTTPClient().getPeerExtensions() instanceof TElServerSSLExtensions) ? (TElServerSSLExtensions)(httpTransport.getHTTPClient().getPeerExtensions()) : null).getPSKIdentityHint();
            if (!CoreUtils.isNullOrEmpty(id_hint)) {
                authOptions.setPreSharedIdentityHint(id_hint);
                if (listener != null) listener.fireNotification("TLSExtensions.PreSharedIdentityHint", id_hint);
            }
        }
    }

    /**
     * Marks RandomIV as explicitly set, even when randomIV is false, so encrypt and decrypt then
     * send the flag either way.
     */
    public void enableRandomIV(boolean randomIV) {
        randomIVEnabled = true;
        this.randomIV = randomIV;
    }

    /**
     * Uses the same names as applySetting. RandomIV reports the stored value, not whether it was
     * ever set.
     */
    @Override
    protected String readSetting(String key) {
        if (CoreUtils.equalsIgnoreCaseNullable(key, "MajorProtocolVersion")) return ValueConverter.INSTANCE.format(protocolMajor);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "MinorProtocolVersion")) return ValueConverter.INSTANCE.format(protocolMinor);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "MaximumItems")) return ValueConverter.INSTANCE.format(maxItems);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "OffsetItems")) return ValueConverter.INSTANCE.format(offsetItems);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "HashAlgorithm")) return ValueConverter.INSTANCE.format(hashAlgorithm);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "IVCounterNonce")) return ValueConverter.INSTANCE.format(ivCounterNonce);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "BlockCipherMode")) return ValueConverter.INSTANCE.format(blockCipherMode);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "TagLength")) return ValueConverter.INSTANCE.format(tagLength);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "PaddingMethod")) return ValueConverter.INSTANCE.format(paddingMethod);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "RandomIV")) return ValueConverter.INSTANCE.format(isRandomIV());
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "Curve")) return ValueConverter.INSTANCE.format(curve);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "BlockSize")) return ValueConverter.INSTANCE.format(blockSize);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "TempPath")) return ValueConverter.INSTANCE.format(tempPath);
        else return super.readSetting(key);
    }

    /**
     * Starts a new request for the configured protocol version and attaches password credentials
     * built from userName and password. The kmipClient operation calls that follow add to this
     * request, so it must come before them and after prepareConnection.
     */
    protected void authenticate() {
        kmipClient.initRequest(protocolMajor, protocolMinor, false, false, 2, false);
        TElKMIPPasswordCredential credentials = new TElKMIPPasswordCredential(userName, password);
        try {
            kmipClient.addAuthentication(credentials);
        } finally {
            CoreUtils.ignore(credentials);
        }
    }

    public void setPort(int port ) {
        this.port = port;
    }

    public void setDataStream(InputStream stream) {
      	dataStream = stream;
    }

    /**
     * Completes the request built since the last authenticate, serialises it with the current
     * encoder and posts it. Server-side results arrive through the callbacks. Transport failures
     * become lastError: a status other than 200 gives a message with the status code and the
     * stream contents, and any exception gives its message. Exceptions from building, encoding or
     * posting are not rethrown, so every caller checks lastError afterwards.
     */
    protected void sendRequest() {
        // Cleared first so that a value left by an earlier request is not taken as this request's
        // failure.
        lastError = "";
        TElKMIPNode node = new TElKMIPNode();
        try {
            TElMemoryStream stream = new TElMemoryStream();
            try {
                try {
                    TElKMIPRequestMessage message = kmipClient.completeRequest();
                    try {
                        message.saveToNode(node);
                    } finally {
                        CoreUtils.ignore(message);
                    }
                    encoder.encode(node, stream);
                    int status  = httpTransport.performRequest(stream);
                    if (status != 200) {
                        lastError = "Invalid request message (StatusCode: " + CoreUtils.intToString(status ) + "): " + SBUtils.stringOfBytes(SBStreams.streamReadAll(stream));
                    }
                } catch (Exception e) {
                    lastError = e.getMessage();
                }
            } finally {
                CoreUtils.ignore(stream);
            }
        } finally {
            CoreUtils.ignore(node);
        }
    }

    /**
     * Only 0, 1 and 2 are accepted; the matching encoder is built by the next prepareConnection.
     */
    public void setEncoderType(int encoderType ) {
        if (encoderType < 0 || encoderType > 2) CoreUtils.throwIntError(1048580, "Unsupported encoder type");
        else this.encoderType = encoderType;
    }

    public String getHost() {
      	return host;
    }

    /**
     * Certifies using values taken from the pinned certificate: its public key algorithm name,
     * preferred hash, key size, subject DN bytes and usage mask. With privKeyId empty, a new key
     * pair is created and certified. The pinned certificate itself is not registered.
     */
    public String certifyPinnedSubject(String privKeyId, String subjectId) {
        if (pinnedCertificate  == null) CoreUtils.throwIntError(1048578, "The locked certificate is not assigned");
        return certifyKey(privKeyId, HashAlgorithms.publicKeyAlgorithmName(SBConstants.normalizeAlgorithmConstant(pinnedCertificate .getCertificate().getPublicKeyAlgorithm())), pinnedCertificate .getPreferredHashAlgorithm(), pinnedCertificate .getPublicKeySize(),
    	  pinnedCertificate .getCertificate().getSubjectRDN().saveToBuffer(), subjectId, SBKMIPCommon.getCertificateKeyUsage(pinnedCertificate .getCertificate()));
    }

    /**
     * Fills attributeList with one row per object found. Each set bit of objectCategories (1, 2,
     * 4, 8) runs its own locate request and collects the identifiers. For example, 5 runs two
     * locates, for object types 1 and 3. A value of 0 or less runs one locate without a filter.
     * All collected identifiers are then queried in one batched get-attributes request for five
     * tags.
     */
    public void fetchAttributes(int objectCategories) {
        // The list is cleared before any request, so a failure part-way leaves it empty or partly
        // filled.
        attributeList.clear();
        prepareConnection();
        TElStringList item_ids = new TElStringList();
        try {
            if (objectCategories > 0) {
                if ((objectCategories & 1) != 0) {
                    locateObjects(1);
                    // A null identifier array counts as zero items. A failed locate raises at once
                    // and skips the remaining categories.
                    if (CoreUtils.isNullOrEmpty(lastError)) for (int i = 0, last = (responseIdentifiers != null ? responseIdentifiers.length : 0) - 1; i <= last; i++) item_ids.add(responseIdentifiers[i]);
                    else CoreUtils.throwIntError(20971521, lastError);
                }
                if ((objectCategories & 2) != 0) {
                    locateObjects(2);
                    if (CoreUtils.isNullOrEmpty(lastError)) for (int i = 0, last = (responseIdentifiers != null ? responseIdentifiers.length : 0) - 1; i <= last; i++) item_ids.add(responseIdentifiers[i]);
                    else CoreUtils.throwIntError(20971521, lastError);
                }
                if ((objectCategories & 4) != 0) {
                    locateObjects(4);
                    if (CoreUtils.isNullOrEmpty(lastError)) for (int i = 0, last = (responseIdentifiers != null ? responseIdentifiers.length : 0) - 1; i <= last; i++) item_ids.add(responseIdentifiers[i]);
                    else CoreUtils.throwIntError(20971521, lastError);
                }
                if ((objectCategories & 8) != 0) {
                    locateObjects(8);
                    if (CoreUtils.isNullOrEmpty(lastError)) for (int i = 0, last = (responseIdentifiers != null ? responseIdentifiers.length : 0) - 1; i <= last; i++) item_ids.add(responseIdentifiers[i]);
                    else CoreUtils.throwIntError(20971521, lastError);
                }
            }
            else {
                locateObjects(0);
                if (CoreUtils.isNullOrEmpty(lastError)) for (int i = 0, last = (responseIdentifiers != null ? responseIdentifiers.length : 0) - 1; i <= last; i++) item_ids.add(responseIdentifiers[i]);
                else CoreUtils.throwIntError(20971521, lastError);
            }
            if (item_ids.getCount() > 0) {
                // listing stays true only for this request and is reset in finally, so the
                // get-attributes request inside destroyObject never adds rows.
                listing = true;
                try {
                    String [] tags = CoreUtils.resizeStrings((String [])null, 5);
                    tags[0] = "Object Type";
                    tags[1] = "Digital Signature Algorithm";
                    tags[2] = "Cryptographic Algorithm";
                    tags[3] = "Cryptographic Length";
                    // The fifth tag is the object ID attribute name, which the callback reports as
                    // the subject column.
                    tags[4] = SBUtils.stringOfBytes(SBCryptoProv.SB_OBJPROP_ID);
                    authenticate();
                    // One getAttributes call per identifier is added to the single request started
                    // by authenticate, so one round trip serves all items.
                    for (int i = 0, last = item_ids.getCount() - 1; i <= last; i++) kmipClient.getAttributes(item_ids.getString(i), tags, null);
                    sendRequest();
                    if (!CoreUtils.isNullOrEmpty(lastError)) CoreUtils.throwIntError(20971521, lastError);
                } finally {
                    listing = false;
                }
            }
        } finally {
            CoreUtils.ignore(item_ids);
        }
    }

    public void setHost(String host ) {
      	this.host = host;
    }

    public int getPort() {
      	return port;
    }

    public void setUserName(String userName ) {
      	this.userName = userName;
    }

    public String getUserName() {
      	return userName;
    }

    public void setPassword(String password ) {
      	this.password = password;
    }

    public String getPassword() {
      	return password;
    }

    public void setInputFileName(String inputFileName ) {
      	this.inputFileName = inputFileName;
    }

    public int getEncoderType() {
      	return encoderType;
    }

    public void setDataFileName(String dataFileName ) {
      	this.dataFileName = dataFileName;
    }

    public String getInputFileName() {
      	return inputFileName;
    }

    public void setOutputFileName(String outputFileName ) {
      	this.outputFileName = outputFileName;
    }

    public String getDataFileName() {
      	return dataFileName;
    }

    /**
     * Sends the pinned certificate request's bytes for certification with an empty object
     * identifier, a usage mask derived from the request and subjectId as the object ID. It returns
     * the new certificate identifier.
     */
    public String certifyRequest(String subjectId) {
        if (pinnedCertificateRequest == null) CoreUtils.throwIntError(1048578, "This operation requires a certificate request to be pinned");
        prepareConnection();
        authenticate();
        TElKMIPTemplateAttribute attributes = new TElKMIPTemplateAttribute();
        try {
            String certificate_id = null;
            attributes.addCryptographicUsageMask(SBKMIPCommon.getCertificateRequesKeyUsage(pinnedCertificateRequest.getRequest()));
            attributes.addCommonAttribute(SBUtils.stringOfBytes(SBCryptoProv.SB_OBJPROP_ID), subjectId);
            kmipClient.certify("", 2, pinnedCertificateRequest.getRequestBytes(),
    		attributes, null);
            sendRequest();
            if (CoreUtils.isNullOrEmpty(lastError)) certificate_id  = responseIdentifiers[0];
            else CoreUtils.throwIntError(20971521, lastError);
            return certificate_id;
        } finally {
            CoreUtils.ignore(attributes);
        }
    }

    public String getOutputFileName() {
      	return outputFileName;
    }

    /**
     * Reads the whole input and tries to parse it as, in order, a symmetric key, RSA private, RSA
     * public, DSA private, DSA public, EC private and EC public key. The first parse that does not
     * throw decides the object and its type code: 2 for symmetric, 4 for private, 3 for public.
     * The result is registered with the fixed usage mask and keyId, and its identifier is
     * returned. Input that no parser accepts raises "Invalid key".
     */
    public String importKey(String keyId) {
        if (CoreUtils.isNullOrEmpty(inputFileName) && inputStream == null) CoreUtils.throwIntError(1048578, "Neither input filename nor an input stream have been provided");
        if (!CoreUtils.isNullOrEmpty(inputFileName) && inputStream != null) CoreUtils.throwIntError(1048578, "Either input filename or input stream should be specified, but not both");
        if (!CoreUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName)) CoreUtils.throwIntError(20971522, "The input file does not exist");
        prepareConnection();
        byte  [] data;
        if (CoreUtils.isNullOrEmpty(inputFileName)) {
            // With no tempPath the stream is buffered in memory; otherwise it goes through a temp
            // file under tempPath. Either way the full contents end up in data.
            TElStream stream = CoreUtils.isNullOrEmpty(tempPath) ? new TElMemoryStream(inputStream) : new TElTempFileStream(tempPath, inputStream);
            try {
                data  = SBStreams.streamReadAll(stream);
            } finally {
                stream.close();
                CoreUtils.ignore(stream);
            }
        }
        else {
            TElStream stream = StreamUtils.openStreamRead(inputFileName);
            try {
                data  = SBStreams.streamReadAll(stream);
            } finally {
                stream.close();
                CoreUtils.ignore(stream);
            }
        }
        TElKMIPObject kmip_key = null;
        int obj_type = 0;
        boolean importOk  = false;
        TElSymmetricKeyMaterial sk = new TElSymmetricKeyMaterial();
        try {
            try {
                // A null data array is passed with length 0.
                sk.load(data , 0, (data != null ? data.length : 0));
                kmip_key = new TElKMIPSymmetricKeyObject();
                ((kmip_key instanceof TElKMIPSymmetricKeyObject) ? (TElKMIPSymmetricKeyObject)(kmip_key) : null).getKeyBlock().setKeyFormatType(1);
                ((kmip_key instanceof TElKMIPSymmetricKeyObject) ? (TElKMIPSymmetricKeyObject)(kmip_key) : null).getKeyBlock().setCryptographicAlgorithm(SBKMIPCommon.kmipSymmetricKeyAlgorithm(sk.getAlgorithm()));
                ((kmip_key instanceof TElKMIPSymmetricKeyObject) ? (TElKMIPSymmetricKeyObject)(kmip_key) : null).getKeyBlock().setCryptographicLength(sk.getBits());
                ((kmip_key instanceof TElKMIPSymmetricKeyObject) ? (TElKMIPSymmetricKeyObject)(kmip_key) : null).getKeyBlock().setKeyValue(new TElKMIPPlaintextKeyValue(sk.getKey()));
                importOk  = true;
                obj_type = 2;
            } catch (Throwable e) {
                importOk  = false;
            }
        } finally {
            CoreUtils.ignore(sk);
        }
        if (!(importOk )) {
            TElRSAKeyMaterial rsak = new TElRSAKeyMaterial();
            try {
                try {
                    // RSA keys are registered with the input bytes as a plaintext value, not as
                    // transparent components.
                    rsak.loadSecret(data , 0, (data != null ? data.length : 0));
                    kmip_key = new TElKMIPPrivateKeyObject();
                    ((kmip_key instanceof TElKMIPPrivateKeyObject) ? (TElKMIPPrivateKeyObject)(kmip_key) : null).getKeyBlock().setKeyFormatType(3);
                    ((kmip_key instanceof TElKMIPPrivateKeyObject) ? (TElKMIPPrivateKeyObject)(kmip_key) : null).getKeyBlock().setCryptographicAlgorithm(SBKMIPCommon.kmipPublicKeyAlgorithm(rsak.getAlgorithm()));
                    ((kmip_key instanceof TElKMIPPrivateKeyObject) ? (TElKMIPPrivateKeyObject)(kmip_key) : null).getKeyBlock().setCryptographicLength(rsak.getBits());
                    ((kmip_key instanceof TElKMIPPrivateKeyObject) ? (TElKMIPPrivateKeyObject)(kmip_key) : null).getKeyBlock().setKeyValue(new TElKMIPPlaintextKeyValue(data));
                    importOk  = true;
                    obj_type = 4;
                } catch (Throwable e) {
                    importOk  = false;
                }
                if (!(importOk )) {
                    try {
                        rsak.loadPublic(data , 0, (data != null ? data.length : 0));
                        kmip_key = new TElKMIPPublicKeyObject();
                        ((kmip_key instanceof TElKMIPPublicKeyObject) ? (TElKMIPPublicKeyObject)(kmip_key) : null).getKeyBlock().setKeyFormatType(3);
                        ((kmip_key instanceof TElKMIPPublicKeyObject) ? (TElKMIPPublicKeyObject)(kmip_key) : null).getKeyBlock().setCryptographicAlgorithm(SBKMIPCommon.kmipPublicKeyAlgorithm(rsak.getAlgorithm()));
                        ((kmip_key instanceof TElKMIPPublicKeyObject) ? (TElKMIPPublicKeyObject)(kmip_key) : null).getKeyBlock().setCryptographicLength(rsak.getBits());
                        ((kmip_key instanceof TElKMIPPublicKeyObject) ? (TElKMIPPublicKeyObject)(kmip_key) : null).getKeyBlock().setKeyValue(new TElKMIPPlaintextKeyValue(data));
                        importOk  = true;
                        obj_type = 3;
                    } catch (Throwable e) {
                        importOk  = false;
                    }
                }
            } finally {
                CoreUtils.ignore(rsak);
            }
        }
        if (!(importOk )) {
            TElDSAKeyMaterial dsak = new TElDSAKeyMaterial();
            try {
                try {
                    dsak.loadSecret(data , 0, (data != null ? data.length : 0));
                    kmip_key = new TElKMIPPrivateKeyObject();
                    ((kmip_key instanceof TElKMIPPrivateKeyObject) ? (TElKMIPPrivateKeyObject)(kmip_key) : null).getKeyBlock().setKeyFormatType(8);
                    ((kmip_key instanceof TElKMIPPrivateKeyObject) ? (TElKMIPPrivateKeyObject)(kmip_key) : null).getKeyBlock().setCryptographicAlgorithm(SBKMIPCommon.kmipPublicKeyAlgorithm(dsak.getAlgorithm()));
                    ((kmip_key instanceof TElKMIPPrivateKeyObject) ? (TElKMIPPrivateKeyObject)(kmip_key) : null).getKeyBlock().setCryptographicLength(dsak.getBits());
                    ((kmip_key instanceof TElKMIPPrivateKeyObject) ? (TElKMIPPrivateKeyObject)(kmip_key) : null).getKeyBlock().setKeyValue(new TElKMIPTransparentDSAPrivateKeyValue(((dsak instanceof TElDSAKeyMaterial) ? dsak : null).getP(),
                            ((dsak instanceof TElDSAKeyMaterial) ? dsak : null).getQ(),
                            ((dsak instanceof TElDSAKeyMaterial) ? dsak : null).getG(),
                            ((dsak instanceof TElDSAKeyMaterial) ? dsak : null).getX()));
                    importOk  = true;
                    obj_type = 4;
                } catch (Throwable e) {
                    importOk  = false;
                }
                if (!(importOk )) {
                    try {
                        dsak.loadPublic(data , 0, (data != null ? data.length : 0));
                        kmip_key = new TElKMIPPublicKeyObject();
                        ((kmip_key instanceof TElKMIPPublicKeyObject) ? (TElKMIPPublicKeyObject)(kmip_key) : null).getKeyBlock().setKeyFormatType(9);
                        ((kmip_key instanceof TElKMIPPublicKeyObject) ? (TElKMIPPublicKeyObject)(kmip_key) : null).getKeyBlock().setCryptographicAlgorithm(SBKMIPCommon.kmipPublicKeyAlgorithm(dsak.getAlgorithm()));
                        ((kmip_key instanceof TElKMIPPublicKeyObject) ? (TElKMIPPublicKeyObject)(kmip_key) : null).getKeyBlock().setCryptographicLength(dsak.getBits());
                        ((kmip_key instanceof TElKMIPPublicKeyObject) ? (TElKMIPPublicKeyObject)(kmip_key) : null).getKeyBlock().setKeyValue(new TElKMIPTransparentDSAPublicKeyValue(((dsak instanceof TElDSAKeyMaterial) ? dsak : null).getP(),
                                ((dsak instanceof TElDSAKeyMaterial) ? dsak : null).getQ(),
                                ((dsak instanceof TElDSAKeyMaterial) ? dsak : null).getG(),
                                ((dsak instanceof TElDSAKeyMaterial) ? dsak : null).getY()));
                        importOk  = true;
                        obj_type = 3;
                    } catch (Throwable e) {
                        importOk  = false;
                    }
                }
            } finally {
                CoreUtils.ignore(dsak);
            }
        }
        if (!(importOk )) {
            TElECKeyMaterial eck = new TElECKeyMaterial();
            try {
                int ellCurve = KmipCodes.curve(this.curve);
                // The Curve setting, when KmipCodes maps it, is applied before parsing so the EC
                // key is read on that curve.
                if (ellCurve != -1) ((eck instanceof TElECKeyMaterial) ? eck : null).setCurve(SBKMIPCommon.ellipticCurveFromKMIP(ellCurve));
                try {
                    eck.loadSecret(data , 0, (data != null ? data.length : 0));
                    kmip_key = new TElKMIPPrivateKeyObject();
                    ((kmip_key instanceof TElKMIPPrivateKeyObject) ? (TElKMIPPrivateKeyObject)(kmip_key) : null).getKeyBlock().setKeyFormatType(20);
                    ((kmip_key instanceof TElKMIPPrivateKeyObject) ? (TElKMIPPrivateKeyObject)(kmip_key) : null).getKeyBlock().setCryptographicAlgorithm(SBKMIPCommon.kmipPublicKeyAlgorithm(eck.getAlgorithm()));
                    ((kmip_key instanceof TElKMIPPrivateKeyObject) ? (TElKMIPPrivateKeyObject)(kmip_key) : null).getKeyBlock().setCryptographicLength(eck.getBits());
                    ((kmip_key instanceof TElKMIPPrivateKeyObject) ? (TElKMIPPrivateKeyObject)(kmip_key) : null).getKeyBlock().setKeyValue(new TElKMIPTransparentECPrivateKeyValue(SBKMIPCommon.kmipEllipticCurve(((eck instanceof TElECKeyMaterial) ? eck : null).getCurve()), ((eck instanceof TElECKeyMaterial) ? eck : null).getD()));
                    importOk  = true;
                    obj_type = 4;
                } catch (Throwable e) {
                    importOk  = false;
                }
                if (!(importOk )) {
                    try {
                        eck.loadPublic(data , 0, (data != null ? data.length : 0));
                        kmip_key = new TElKMIPPublicKeyObject();
                        ((kmip_key instanceof TElKMIPPublicKeyObject) ? (TElKMIPPublicKeyObject)(kmip_key) : null).getKeyBlock().setKeyFormatType(21);
                        ((kmip_key instanceof TElKMIPPublicKeyObject) ? (TElKMIPPublicKeyObject)(kmip_key) : null).getKeyBlock().setCryptographicAlgorithm(SBKMIPCommon.kmipPublicKeyAlgorithm(eck.getAlgorithm()));
                        ((kmip_key instanceof TElKMIPPublicKeyObject) ? (TElKMIPPublicKeyObject)(kmip_key) : null).getKeyBlock().setCryptographicLength(eck.getBits());
                        ((kmip_key instanceof TElKMIPPublicKeyObject) ? (TElKMIPPublicKeyObject)(kmip_key) : null).getKeyBlock().setKeyValue(new TElKMIPTransparentECPublicKeyValue(SBKMIPCommon.kmipEllipticCurve(((eck instanceof TElECKeyMaterial) ? eck : null).getCurve()), ((eck instanceof TElECKeyMaterial) ? eck : null).getQ()));
                        importOk  = true;
                        obj_type = 3;
                    } catch (Throwable e) {
		    }
                }
            } finally {
                CoreUtils.ignore(eck);
            }
        }
        if (importOk ) {
            authenticate();
            TElKMIPTemplateAttribute attrs = new TElKMIPTemplateAttribute();
            try {
                attrs.addCryptographicUsageMask(911);
                attrs.addCommonAttribute(SBUtils.stringOfBytes(SBCryptoProv.SB_OBJPROP_ID), keyId);
                kmipClient.registerObject(obj_type,
        		kmip_key, attrs, null);
                sendRequest();
            } finally {
                CoreUtils.ignore(attrs);
            }
            // Index 0 holds the identifier set by the register callback.
            if (CoreUtils.isNullOrEmpty(lastError)) return responseIdentifiers[0];
            else CoreUtils.throwIntError(20971521, lastError);
        }
        else CoreUtils.throwIntError(20971524, "Invalid key");
        return null;
    }

    public InputStream getInputStream() {
      	return inputStream;
    }

    /**
     * Destroys an object in up to three requests. First it gets the State and Deactivation Date.
     * When State is 2, it sets a deactivation date one minute before now, modifying an existing
     * date or adding a missing one. It then sends the destroy. The get-attributes callback fills
     * state and hasDeactivationDate for the middle step. Each step calls prepareConnection and
     * authenticate again, and the first failure raises.
     */
    public void destroyObject(String keyId) {
        // An empty or null identifier is rejected before any request.
        if (CoreUtils.isNullOrEmpty(keyId)) CoreUtils.throwIntError(1048577, "No unique identified specified");
        prepareConnection();
        authenticate();
        String [] attrs = CoreUtils.resizeStrings((String [])null, 2);
        attrs[0] = "State";
        attrs[1] = "Deactivation Date";
        kmipClient.getAttributes(keyId, attrs, null);
        sendRequest();
        if (!CoreUtils.isNullOrEmpty(lastError)) CoreUtils.throwIntError(20971521, lastError);
        if (state == 2) {
            prepareConnection();
            authenticate();
            // The date is one minute in the past, so it has already been reached when the destroy
            // request follows.
            TElKMIPDeactivationDateAttribute da = new TElKMIPDeactivationDateAttribute(SBDateUtils.dateTimeAddMinutes(SBDateUtils.dateTimeNow(), -1));
            try {
                if (hasDeactivationDate) kmipClient.modifyAttribute(da, keyId, null);
                else kmipClient.addAttribute(da, keyId, null);
                sendRequest();
            } finally {
                CoreUtils.ignore(da);
            }
            if (!CoreUtils.isNullOrEmpty(lastError)) CoreUtils.throwIntError(20971521, lastError);
        }
        prepareConnection();
        authenticate();
        // The destroy request is sent whether or not the deactivation step ran.
        kmipClient.destroyObject(keyId, null);
        sendRequest();
        if (!CoreUtils.isNullOrEmpty(lastError)) CoreUtils.throwIntError(20971521, lastError);
    }

    public InputStream getDataStream() {
      	return dataStream;
    }

    /**
     * Signs the input with server key keyId and writes the signature to exactly one of
     * outputFileName or outputStream. With blockSize above 0, the data goes in chunks, each
     * request carrying the correlation value from the previous response along with init and final
     * flags. Otherwise one request carries everything with both flags false. Output is written
     * only when no error occurred.
     */
    public void signFile(String keyId) {
        if (CoreUtils.isNullOrEmpty(keyId)) CoreUtils.throwIntError(1048577, "No unique identified specified");
        if (CoreUtils.isNullOrEmpty(inputFileName) && inputStream == null) CoreUtils.throwIntError(1048578, "Neither input filename nor an input stream have been provided");
        if (!CoreUtils.isNullOrEmpty(inputFileName) && inputStream != null) CoreUtils.throwIntError(1048578, "Either input filename or input stream should be specified, but not both");
        if (!CoreUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName)) CoreUtils.throwIntError(20971522, "The input file does not exist");
        if (CoreUtils.isNullOrEmpty(outputFileName) && outputStream == null) CoreUtils.throwIntError(1048578, "Neither output filename nor output stream have been provided");
        if (!CoreUtils.isNullOrEmpty(outputFileName) && outputStream != null) CoreUtils.throwIntError(1048578, "Either output filename or output stream should be specified, but not both");
        byte  [] data;
        if (CoreUtils.isNullOrEmpty(inputFileName)) {
            TElStream stream = CoreUtils.isNullOrEmpty(tempPath) ? new TElMemoryStream(inputStream) : new TElTempFileStream(tempPath, inputStream);
            try {
                data  = SBStreams.streamReadAll(stream);
            } finally {
    	  	stream.close();
                CoreUtils.ignore(stream);
            }
        }
        else {
            TElStream stream = StreamUtils.openStreamRead(inputFileName);
            try {
                data  = SBStreams.streamReadAll(stream);
            } finally {
    	  	stream.close();
                CoreUtils.ignore(stream);
            }
        }
        prepareConnection();
        // Both buffers are reset so that results of an earlier run neither prefix the output nor
        // seed the correlation value.
        outputData  = SBUtils.emptyArray();
        correlationValue  = SBUtils.emptyArray();
        int data_processed  = 0;
        boolean request_ok  = true;
        do {
            // For 10 bytes and blockSize 4: chunk 1 at offset 0 is init; chunk 2 at offset 4 is
            // neither, since 4+4 is below 10; chunk 3 at offset 8 is final and holds min(4, 2)=2
            // bytes. When blockSize is at least the data length, both flags stay false and one
            // request is sent.
            boolean is_init = (blockSize > 0) && (data_processed == 0) && (blockSize < (data != null ? data.length : 0));
            boolean is_final = (blockSize > 0) && (data_processed != 0) && (data_processed + blockSize >= (data != null ? data.length : 0));
            authenticate();
            TElKMIPCryptographicParameters cp = new TElKMIPCryptographicParameters();
            try {
                int data_chunk_sz;
                try {
                    // hashAlgorithm is mapped through the digest table to the KMIP hash code for
                    // every chunk.
                    cp.setHashingAlgorithm(SBKMIPCommon.kmipHashAlgorithm(HashAlgorithms.digestAlgorithmCode(hashAlgorithm)));
                    if (blockSize > 0) {
                        // The last chunk is cut to what remains: min(blockSize, length minus
                        // processed).
                        data_chunk_sz = Math.min(blockSize, (data != null ? data.length : 0) - data_processed);
                        kmipClient.sign(keyId, cp,
                            SBBufferUtils.cloneArray(data, data_processed, data_chunk_sz),
                            correlationValue, is_init, is_final, null);
                    }
                    else {
                        // Without blockSize, the whole array is one chunk, so the loop ends after
                        // one pass. Empty input still sends one request with no data.
                        data_chunk_sz = (data != null ? data.length : 0);
                        kmipClient.sign(keyId, cp,
                            data, correlationValue, is_init, is_final, null);
                    }
                    // data_processed advances before sending, so the loop condition already counts
                    // this chunk as done.
                    data_processed += data_chunk_sz;
                    sendRequest();
                } catch (Exception e) {
                    // An exception from building the request stops the loop, with its message as
                    // the error.
                    lastError = e.getMessage();
                    request_ok  = false;
                }
            } finally {
                CoreUtils.ignore(cp);
            }
        } while (request_ok && data_processed < (data != null ? data.length : 0) && CoreUtils.isNullOrEmpty(lastError));
        // outputData holds what the last sign response carried, because that callback replaces the
        // buffer rather than appending to it.
        if (CoreUtils.isNullOrEmpty(lastError)) {
            if (!CoreUtils.isNullOrEmpty(outputFileName)) {
                TElStream stream = StreamUtils.openStreamWrite(outputFileName);
                try {
                    SBStreams.streamWrite(stream, outputData);
                } finally {
                    stream.close();
                    CoreUtils.ignore(stream);
                }
            }
            else {
                // With no output file, the caller's stream is wrapped for writing, in memory or
                // through a temp file under tempPath.
                TElStream stream = CoreUtils.isNullOrEmpty(tempPath) ? new TElMemoryStream(null, outputStream) : new TElTempFileStream(tempPath, outputStream);
                try {
                    SBStreams.streamWrite(stream, outputData);
                } finally {
                    stream.close();
                    CoreUtils.ignore(stream);
                }
            }
        }
        else CoreUtils.throwIntError(20971521, lastError);
    }

    public OutputStream getOutputStream() {
      	return outputStream;
    }

    /**
     * Asks the server to check a signature with key keyId. The bytes from the input source (read
     * into cert_body) and the bytes from the data source are both read fully and passed to
     * signatureVerify. validityStatus is reset to 1 first and then set by the callback. A request
     * failure raises an error, while a successful response with any validity indicator only
     * changes validityStatus.
     */
    public void verifySignature(String keyId) {
        if (CoreUtils.isNullOrEmpty(keyId)) CoreUtils.throwIntError(1048577, "No unique identified specified");
        if (CoreUtils.isNullOrEmpty(inputFileName) && inputStream == null) CoreUtils.throwIntError(1048578, "Neither input filename nor an input stream have been provided");
        if (!CoreUtils.isNullOrEmpty(inputFileName) && inputStream != null) CoreUtils.throwIntError(1048578, "Either input filename or input stream should be specified, but not both");
        if (!CoreUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName)) CoreUtils.throwIntError(20971522, "The input file does not exist");
        // Unlike signFile, this needs two sources, input and data, each given by exactly one of a
        // file name or a stream.
        if (CoreUtils.isNullOrEmpty(dataFileName) && dataStream == null) CoreUtils.throwIntError(1048578, "Neither data filename nor a data stream have been provided");
        if (!CoreUtils.isNullOrEmpty(dataFileName) && dataStream != null) CoreUtils.throwIntError(1048578, "Either data filename or data stream should be specified, but not both");
        if (!CoreUtils.isNullOrEmpty(dataFileName) && !SBUtils.fileExists(dataFileName)) CoreUtils.throwIntError(20971522, "Data file does not exist");
        validityStatus  = 1;
        outputData  = SBUtils.emptyArray();
        correlationValue  = SBUtils.emptyArray();
        byte  [] cert_body;
        if (CoreUtils.isNullOrEmpty(inputFileName)) {
            TElStream stream = CoreUtils.isNullOrEmpty(tempPath) ? new TElMemoryStream(inputStream) : new TElTempFileStream(tempPath, inputStream);
            try {
                cert_body  = SBStreams.streamReadAll(stream);
            } finally {
 	  	  stream.close();
                CoreUtils.ignore(stream);
            }
        }
        else {
            TElStream stream = StreamUtils.openStreamRead(inputFileName);
            try {
                cert_body  = SBStreams.streamReadAll(stream);
            } finally {
 	  	  stream.close();
                CoreUtils.ignore(stream);
            }
        }
        byte  [] data;
        if (CoreUtils.isNullOrEmpty(dataFileName)) {
            TElStream stream = CoreUtils.isNullOrEmpty(tempPath) ? new TElMemoryStream(dataStream) : new TElTempFileStream(tempPath, dataStream);
            try {
                data  = SBStreams.streamReadAll(stream);
            } finally {
 	  	  stream.close();
                CoreUtils.ignore(stream);
            }
        }
        else {
            TElStream stream = StreamUtils.openStreamRead(dataFileName);
            try {
                data  = SBStreams.streamReadAll(stream);
            } finally {
  	        stream.close();
                CoreUtils.ignore(stream);
            }
        }
        prepareConnection();
        authenticate();
        TElKMIPCryptographicParameters cp = new TElKMIPCryptographicParameters();
        try {
            cp.setHashingAlgorithm(SBKMIPCommon.kmipHashAlgorithm(HashAlgorithms.digestAlgorithmCode(hashAlgorithm)));
            // Sent as one request without chunking, whatever blockSize is: no correlation value
            // and both flags false.
            kmipClient.signatureVerify(keyId, cp, data , cert_body , null, false, false, null);
            sendRequest();
        } finally {
            CoreUtils.ignore(cp);
        }
        if (!CoreUtils.isNullOrEmpty(lastError)) CoreUtils.throwIntError(20971521, lastError);
    }

    public CertificateWrapper getPinnedCertificate() {
      	return pinnedCertificate;
    }

    /**
     * Encrypts the input with key keyId using the same chunk loop as signFile, with ivCounterNonce
     * on every request. Each chunk's response output is appended, so the written output is the
     * concatenation of all chunk results in order.
     */
    public void encryptFile(String keyId) {
        if (CoreUtils.isNullOrEmpty(keyId)) CoreUtils.throwIntError(1048577, "No unique identified specified");
        if (CoreUtils.isNullOrEmpty(inputFileName) && inputStream == null) CoreUtils.throwIntError(1048578, "Neither input filename nor an input stream have been provided");
        if (!CoreUtils.isNullOrEmpty(inputFileName) && inputStream != null) CoreUtils.throwIntError(1048578, "Either input filename or input stream should be specified, but not both");
        if (!CoreUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName)) CoreUtils.throwIntError(20971522, "The input file does not exist");
        if (CoreUtils.isNullOrEmpty(outputFileName) && outputStream == null) CoreUtils.throwIntError(1048578, "Neither output filename nor output stream have been provided");
        if (!CoreUtils.isNullOrEmpty(outputFileName) && outputStream != null) CoreUtils.throwIntError(1048578, "Either output filename or output stream should be specified, but not both");
        byte  [] data;
        if (CoreUtils.isNullOrEmpty(inputFileName)) {
            TElStream stream = CoreUtils.isNullOrEmpty(tempPath) ? new TElMemoryStream(inputStream) : new TElTempFileStream(tempPath, inputStream);
            try {
                data  = SBStreams.streamReadAll(stream);
            } finally {
    	  	  stream.close();
                CoreUtils.ignore(stream);
            }
        }
        else {
            TElStream stream = StreamUtils.openStreamRead(inputFileName);
            try {
                data  = SBStreams.streamReadAll(stream);
            } finally {
    	  	  stream.close();
                CoreUtils.ignore(stream);
            }
        }
        prepareConnection();
        // Both buffers are reset so that results of an earlier run neither prefix the ciphertext
        // nor seed the correlation value.
        outputData  = SBUtils.emptyArray();
        correlationValue  = SBUtils.emptyArray();
        int data_processed  = 0;
        int data_chunk_sz  = 0;
        boolean request_ok  = true;
        boolean is_final  = false;
        do {
            boolean is_init = (blockSize > 0) && (data_processed == 0) && (blockSize < (data != null ? data.length : 0));
            is_final = (blockSize > 0) && (data_processed != 0) && (data_processed + blockSize >= (data != null ? data.length : 0));
            authenticate();
            TElKMIPCryptographicParameters cp = new TElKMIPCryptographicParameters();
            try {
                try {
                    // Each optional parameter is sent only when set: a non-empty mode or padding
                    // name, a tag length above 0, and RandomIV once it has been enabled.
                    if (!CoreUtils.isNullOrEmpty(blockCipherMode)) cp.setBlockCipherMode(KmipCodes.blockCipherMode(blockCipherMode));
                    if (!CoreUtils.isNullOrEmpty(paddingMethod)) cp.setPaddingMethod(KmipCodes.paddingMethod(paddingMethod));
                    if (tagLength > 0) cp.setTagLength(tagLength);
                    if (randomIVEnabled) cp.setRandomIV(randomIV);
                    if (blockSize > 0) {
                        data_chunk_sz = Math.min(blockSize, (data != null ? data.length : 0) - data_processed);
                        kmipClient.encrypt(keyId, cp,
                            SBBufferUtils.cloneArray(data, data_processed, data_chunk_sz),
                            ivCounterNonce, correlationValue, is_init, is_final, null);
                    }
                    else {
                        data_chunk_sz = (data != null ? data.length : 0);
                        kmipClient.encrypt(keyId, cp,
                            data, ivCounterNonce, correlationValue, is_init, is_final, null);
                    }
                    data_processed += data_chunk_sz;
                    sendRequest();
                } catch (Exception e) {
                    lastError = e.getMessage();
                    request_ok  = false;
                }
            } finally {
                CoreUtils.ignore(cp);
            }
        } while (request_ok && data_processed < (data != null ? data.length : 0) && CoreUtils.isNullOrEmpty(lastError));
        if (CoreUtils.isNullOrEmpty(lastError)) {
            if (!CoreUtils.isNullOrEmpty(outputFileName)) {
                TElStream stream = StreamUtils.openStreamWrite(outputFileName);
                try {
                    SBStreams.streamWrite(stream, outputData);
                } finally {
    	  	  stream.close();
                    CoreUtils.ignore(stream);
                }
            }
            else {
                TElStream stream = CoreUtils.isNullOrEmpty(tempPath) ? new TElMemoryStream(null, outputStream) : new TElTempFileStream(tempPath, outputStream);
                try {
                    SBStreams.streamWrite(stream, outputData);
                } finally {
    	  	  stream.close();
                    CoreUtils.ignore(stream);
                }
            }
        }
        else CoreUtils.throwIntError(20971521, lastError);
    }

    public CertRequest getPinnedCertificateRequest() {
      	return pinnedCertificateRequest;
    }

    /**
     * Handles decryption with the same checks, chunking, optional parameters and output handling
     * as encryptFile. Each chunk's plaintext is appended by the decrypt callback.
     */
    public void decryptFile(String keyId) {
        if (CoreUtils.isNullOrEmpty(keyId)) CoreUtils.throwIntError(1048577, "No unique identified specified");
        if (CoreUtils.isNullOrEmpty(inputFileName) && inputStream == null) CoreUtils.throwIntError(1048578, "Neither input filename nor an input stream have been provided");
        if (!CoreUtils.isNullOrEmpty(inputFileName) && inputStream != null) CoreUtils.throwIntError(1048578, "Either input filename or input stream should be specified, but not both");
        if (!CoreUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName)) CoreUtils.throwIntError(20971522, "The input file does not exist");
        if (CoreUtils.isNullOrEmpty(outputFileName) && outputStream == null) CoreUtils.throwIntError(1048578, "Neither output filename nor output stream have been provided");
        if (!CoreUtils.isNullOrEmpty(outputFileName) && outputStream != null) CoreUtils.throwIntError(1048578, "Either output filename or output stream should be specified, but not both");
        byte  [] data;
        if (CoreUtils.isNullOrEmpty(inputFileName)) {
            TElStream stream = CoreUtils.isNullOrEmpty(tempPath) ? new TElMemoryStream(inputStream) : new TElTempFileStream(tempPath, inputStream);
            try {
                data  = SBStreams.streamReadAll(stream);
            } finally {
 	  	  stream.close();
                CoreUtils.ignore(stream);
            }
        }
        else {
            TElStream stream = StreamUtils.openStreamRead(inputFileName);
            try {
                data  = SBStreams.streamReadAll(stream);
            } finally {
 	  	  stream.close();
                CoreUtils.ignore(stream);
            }
        }
        prepareConnection();
        outputData  = SBUtils.emptyArray();
        correlationValue  = SBUtils.emptyArray();
        int data_processed  = 0;
        int data_chunk_sz  = 0;
        boolean request_ok  = true;
        boolean is_final  = false;
        do {
            boolean is_init = (blockSize > 0) && (data_processed == 0) && (blockSize < (data != null ? data.length : 0));
            is_final = (blockSize > 0) && (data_processed != 0) && (data_processed + blockSize >= (data != null ? data.length : 0));
            authenticate();
            TElKMIPCryptographicParameters cp = new TElKMIPCryptographicParameters();
            try {
                try {
                    if (!CoreUtils.isNullOrEmpty(blockCipherMode)) cp.setBlockCipherMode(KmipCodes.blockCipherMode(blockCipherMode));
                    if (!CoreUtils.isNullOrEmpty(paddingMethod)) cp.setPaddingMethod(KmipCodes.paddingMethod(paddingMethod));
                    if (tagLength > 0) cp.setTagLength(tagLength);
                    if (randomIVEnabled) cp.setRandomIV(randomIV);
                    if (blockSize > 0) {
                        data_chunk_sz = Math.min(blockSize, (data != null ? data.length : 0) - data_processed);
                        kmipClient.decrypt(keyId, cp,
                            SBBufferUtils.cloneArray(data, data_processed, data_chunk_sz),
                            ivCounterNonce, correlationValue, is_init, is_final, null);
                    }
                    else {
                        data_chunk_sz = (data != null ? data.length : 0);
                        kmipClient.decrypt(keyId, cp,
                            data, ivCounterNonce, correlationValue, is_init, is_final, null);
                    }
                    data_processed += data_chunk_sz;
                    sendRequest();
                } catch (Exception e) {
                    lastError = e.getMessage();
                    request_ok  = false;
                }
            } finally {
                CoreUtils.ignore(cp);
            }
        } while (request_ok && data_processed < (data != null ? data.length : 0) && CoreUtils.isNullOrEmpty(lastError));
        if (CoreUtils.isNullOrEmpty(lastError)) {
            if (!CoreUtils.isNullOrEmpty(outputFileName)) {
                TElStream stream = StreamUtils.openStreamWrite(outputFileName);
                try {
                    SBStreams.streamWrite(stream, outputData);
                } finally {
 	  	  stream.close();
                    CoreUtils.ignore(stream);
                }
            }
            else {
                TElStream stream = CoreUtils.isNullOrEmpty(tempPath) ? new TElMemoryStream(null, outputStream) : new TElTempFileStream(tempPath, outputStream);
                try {
                    SBStreams.streamWrite(stream, outputData);
                } finally {
                    stream.close();
                    CoreUtils.ignore(stream);
                }
            }
        }
        else CoreUtils.throwIntError(20971521, lastError);
    }

    public AuthMethodSettingList getAttributeList() {
      	return attributeList;
    }

    public int getValidityStatus() {
      	return validityStatus;
    }

    public boolean isRandomIV() {
      	return randomIV;
    }

    public CertificateWrapperList getPinnedCertificateSource() {
        return getSelectedCerts();
    }

    /**
     * Shared helper for parsing and formatting setting values; applySetting and readSetting use
     * its single INSTANCE.
     */
    public static class ValueConverter extends ConnectionInfoHelper {
        protected ValueConverter() {
            super();
        }
        public static final ValueConverter INSTANCE = new ValueConverter();
    }

    /**
     * On success, replaces responseIdentifiers with a one-element array holding the certificate
     * identifier; otherwise only lastError is set.
     */
    @Override
    public final void tsbkmipCertifyCompletedEventCallback(TObject sender, TElKMIPCertifyResponse response) {
        if (response.getResultStatus() == 0) {
            responseIdentifiers = CoreUtils.resizeStrings(responseIdentifiers, 1);
            responseIdentifiers[0] = response.getUniqueIdentifier();
        }
        else lastError = getErrorMessage(response);
    }

    /**
     * Index 0 gets the private key identifier and index 1 the public one; createKey and certifyKey
     * read them in that order.
     */
    @Override
    public final void tsbkmipCreateKeyPairCompletedEventCallback(TObject sender, TElKMIPCreateKeyPairResponse response) {
        if (response.getResultStatus() == 0) {
            responseIdentifiers = CoreUtils.resizeStrings(responseIdentifiers, 2);
            responseIdentifiers[0] = response.getPrivateKeyUniqueIdentifier();
            responseIdentifiers[1] = response.getPublicKeyUniqueIdentifier();
        }
        else lastError = getErrorMessage(response);
    }

    @Override
    public final void tsbkmipCreateObjectCompletedEventCallback(TObject sender, TElKMIPCreateResponse response) {
        if (response.getResultStatus() == 0) {
            responseIdentifiers = CoreUtils.resizeStrings(responseIdentifiers, 1);
            responseIdentifiers[0] = response.getUniqueIdentifier();
        }
        else lastError = getErrorMessage(response);
    }

    @Override
    public final void tsbkmipDecryptCompletedEventCallback(TObject sender, TElKMIPDecryptResponse response) {
        if (response.getResultStatus() == 0) {
            // The correlation value is copied and the output appended, so the next request in a
            // chunked run sends the value the server returned last.
            correlationValue  = SBBufferUtils.cloneArray(response.getCorrelationValue());
            outputData  = SBBufferUtils.sbConcatArrays(outputData, response.getData());
        }
        else lastError = getErrorMessage(response);
    }

    /**
     * A success changes nothing; only a failure is recorded.
     */
    @Override
    public final void tsbkmipDestroyObjectCompletedEventCallback(TObject sender, TElKMIPDestroyResponse response) {
        if (response.getResultStatus() != 0) lastError = getErrorMessage(response);
    }

    /**
     * A failed response leaves outputData and correlationValue as they were and sets lastError,
     * which stops the chunk loop.
     */
    @Override
    public final void tsbkmipEncryptCompletedEventCallback(TObject sender, TElKMIPEncryptResponse response) {
        if (response.getResultStatus() == 0) {
            correlationValue  = SBBufferUtils.cloneArray(response.getCorrelationValue());
            outputData  = SBBufferUtils.sbConcatArrays(outputData, response.getData());
        }
        else lastError = getErrorMessage(response);
    }

    /**
     * Scans the returned attributes and keeps the last value of each kind: object type, object ID
     * (as subject), algorithm, digital signature algorithm, length and state. It also notes
     * whether a Deactivation Date exists. state and hasDeactivationDate are reset first, so they
     * describe this response only. When listing, object types 1 to 4 add a row; any other type,
     * including -1 when no Object Type attribute came back, adds nothing.
     */
    @Override
    public final void tsbkmipGetAttributesCompletedEventCallback(TObject sender, TElKMIPGetAttributesResponse response) {
        if (response.getResultStatus() == 0) {
            state = 0;
            hasDeactivationDate  = false;
            int obj_type = -1;
            int alg_type = -1;
            int kmip_hash_algo = -1;
            int obj_len = 0;
            String subject = null;
            // Attributes are matched by type; a common attribute counts only when its name equals
            // the object ID attribute name.
            for (int i = 0, last = response.getAttributes().getCount() - 1; i <= last; i++) if (response.getAttributes().getItem(i) instanceof TElKMIPObjectTypeAttribute) obj_type = ((response.getAttributes().getItem(i) instanceof TElKMIPObjectTypeAttribute) ? (TElKMIPObjectTypeAttribute)(response.getAttributes().getItem(i)) : null).getValue();
            else if (response.getAttributes().getItem(i) instanceof TElKMIPCommonAttribute && SBStrUtils.stringEquals(((response.getAttributes().getItem(i) instanceof TElKMIPCommonAttribute) ? (TElKMIPCommonAttribute)(response.getAttributes().getItem(i)) : null).getName(), SBUtils.stringOfBytes(SBCryptoProv.SB_OBJPROP_ID))) subject = ((response.getAttributes().getItem(i) instanceof TElKMIPCommonAttribute) ? (TElKMIPCommonAttribute)(response.getAttributes().getItem(i)) : null).getValue();
            else if (response.getAttributes().getItem(i) instanceof TElKMIPCryptographicAlgorithmAttribute) alg_type = ((response.getAttributes().getItem(i) instanceof TElKMIPCryptographicAlgorithmAttribute) ? (TElKMIPCryptographicAlgorithmAttribute)(response.getAttributes().getItem(i)) : null).getValue();
            else if (response.getAttributes().getItem(i) instanceof TElKMIPDigitalSignatureAlgorithmAttribute) kmip_hash_algo = ((response.getAttributes().getItem(i) instanceof TElKMIPDigitalSignatureAlgorithmAttribute) ? (TElKMIPDigitalSignatureAlgorithmAttribute)(response.getAttributes().getItem(i)) : null).getValue();
            else if (response.getAttributes().getItem(i) instanceof TElKMIPCryptographicLengthAttribute) obj_len = ((response.getAttributes().getItem(i) instanceof TElKMIPCryptographicLengthAttribute) ? (TElKMIPCryptographicLengthAttribute)(response.getAttributes().getItem(i)) : null).getValue();
            else if (response.getAttributes().getItem(i) instanceof TElKMIPStateAttribute) state = ((response.getAttributes().getItem(i) instanceof TElKMIPStateAttribute) ? (TElKMIPStateAttribute)(response.getAttributes().getItem(i)) : null).getValue();
            else if (response.getAttributes().getItem(i) instanceof TElKMIPDeactivationDateAttribute) hasDeactivationDate  = true;
            if (listing) {
                switch (obj_type) {
                    case 2 :
                        attributeList.add(new AuthMethodSetting(response.getUniqueIdentifier(), KmipCodes.objectTypeName(obj_type),
      				      kmip_hash_algo, alg_type, obj_len, subject));
                        break;
                    case 1 :
                        attributeList.add(new AuthMethodSetting(response.getUniqueIdentifier(), KmipCodes.objectTypeName(obj_type),
      				      kmip_hash_algo, alg_type, obj_len, subject));
                        break;
                    case 4 :
                        attributeList.add(new AuthMethodSetting(response.getUniqueIdentifier(), KmipCodes.objectTypeName(obj_type),
      				      kmip_hash_algo, alg_type, obj_len, subject));
                        break;
                    case 3 :
                        attributeList.add(new AuthMethodSetting(response.getUniqueIdentifier(), KmipCodes.objectTypeName(obj_type),
      				      kmip_hash_algo, alg_type, obj_len, subject));
                        break;
                }
            }
        }
        else lastError = getErrorMessage(response);
    }

    @Override
    public final void tsbkmipGetObjectCompletedEventCallback(TObject sender, TElKMIPGetResponse response) {
    }

    /**
     * Rewinds the response stream and decodes it with the encoder that prepareConnection built. It
     * then passes the message to kmipClient.processResponse, whose completion events were bound to
     * this object's callbacks in the constructor.
     */
    @Override
    public final void tsbkmipGetResponseEventCallback(TObject sender, TElStream response) {
        SBStreams.setStreamPosition(response, 0L);
        TElKMIPResponseMessage msg = new TElKMIPResponseMessage();
        try {
            TElKMIPNode node = new TElKMIPNode();
            try {
                encoder.decode(response, node);
                msg.loadFromNode(node, true);
                kmipClient.processResponse(msg);
            } finally {
                CoreUtils.ignore(node);
            }
        } finally {
            CoreUtils.ignore(msg);
        }
    }

    @Override
    public final void tsbkmipLocateCompletedEventCallback(TObject sender, TElKMIPLocateResponse response) {
        if (response.getResultStatus() == 0) {
            // Resizes responseIdentifiers to the returned count and copies each identifier in
            // order. A count of 0 leaves fetchAttributes nothing to collect.
            responseIdentifiers = CoreUtils.resizeStrings(responseIdentifiers, response.getUniqueIdentifiersCount());
            for (int i = 0, last = response.getUniqueIdentifiersCount() - 1; i <= last; i++) responseIdentifiers[i] = response.getUniqueIdentifier(i);
        }
        else lastError = getErrorMessage(response);
    }

    @Override
    public final void tsbkmipMessageFailedEventCallback(TObject sender, TElKMIPMessageFailedResponse response) {
        // A failure of the whole message overwrites lastError unconditionally.
        lastError = getErrorMessage(response);
    }

    @Override
    public final void tsbkmipRegisterObjectCompletedEventCallback(TObject sender, TElKMIPRegisterResponse response) {
        if (response.getResultStatus() == 0) {
            responseIdentifiers = CoreUtils.resizeStrings(responseIdentifiers, 1);
            responseIdentifiers[0] = response.getUniqueIdentifier();
        }
        else lastError = getErrorMessage(response);
    }

    /**
     * Replaces outputData rather than appending to it, so in a chunked run only the last
     * response's signature data survives.
     */
    @Override
    public final void tsbkmipSignCompletedEventCallback(TObject sender, TElKMIPSignResponse response) {
        if (response.getResultStatus() == 0) {
            correlationValue  = SBBufferUtils.cloneArray(response.getCorrelationValue());
            outputData  = SBBufferUtils.cloneArray(response.getSignatureData());
        }
        else lastError = getErrorMessage(response);
    }

    /**
     * Maps the server's validity indicator to validityStatus: 1 gives 0, 2 gives 2, and any other
     * value gives 4. A failed response also sets 4, alongside lastError.
     */
    @Override
    public final void tsbkmipSignatureVerifyCompletedEventCallback(TObject sender, TElKMIPSignatureVerifyResponse response) {
        if (response.getResultStatus() == 0) {
            int validity_code = response.getValidityIndicator();
            if (validity_code == 1) validityStatus  = 0;
            else if (validity_code == 2) validityStatus  = 2;
            else validityStatus  = 4;
        }
        else {
            lastError = getErrorMessage(response);
            validityStatus  = 4;
        }
    }
}
