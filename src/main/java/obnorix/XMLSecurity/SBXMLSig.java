package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

public final class SBXMLSig {
    static final String SFXMLTimestampFailed = "Timestamp failed (%d).";
    static final String SXMLAsyncModeNotSupported = "Async mode is not supported for this signature method type.";
    static final String SXMLAsyncSignatureNotFound = "Pre-signed Signature element not found";
    static final String SXMLBadAsyncState = "Bad asynchronous operation state";
    static final String SXMLCertUnsupportedSignMethod = "Signature method not supported for this type of the certificate.";
    static final String SXMLDSAKeyDataExpected = "DSA key data expected.";
    static final String SXMLECDSAKeyDataExpected = "ECDSA key data expected";
    static final String SXMLGOST2001KeyDataExpected = "GOST R 34.10-2001 key data expected.";
    static final String SXMLGOST94KeyDataExpected = "GOST R 34.10-94 key data expected.";
    static final String SXMLHMACKeyDataExpected = "HMAC key data expected.";
    static final String SXMLInternalError = "Internal error";
    static final String SXMLNoCanon = "No canonicalization method used.";
    static final String SXMLNoKeyDataAvailable = "No key data available.";
    static final String SXMLNoSignatureProperties = "SignatureProperties element doesn\'t exist in QualifyingProperties.";
    static final String SXMLRSAKeyDataExpected = "RSA key data expected.";
    static final String SXMLRSAPSSParametersExpected = "RSA-PSS parameters expected";
    static final String SXMLSignatureNotLoaded = "Signature not loaded or already removed.";
    static final String SXMLTooManyQualifyingProperties = "Too many QualifyingProperties elements.";
    static final String SXMLTooManySignatureProperties = "SignatureProperties element exist in more than one QualifyingProperties.";
    static final String SXMLUnsupportedHMACMethod = "HMAC method not supported.";
    static final String SXMLUnsupportedSignMethod = "Signature method not supported.";
    static final String SXMLUnsupportedSignatureAlgorithm = "Unsupported signature algorithm.";
    static int [] HMACOutputLengthes;

    static {
        system.fpc_tcon_longint_array_from_string("\u0000\u0080\u0000\u00a0\u0000\u00e0\u0000\u0100\u0000\u0180\u0000\u0200\u0000\u00a0", HMACOutputLengthes = new int[7], 0, 7);
    }
}
