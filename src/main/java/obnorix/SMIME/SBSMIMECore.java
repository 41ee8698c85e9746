/*
 * Shared S/MIME constants and setup for the MIME layer: numeric error codes, verification error
 * flags, digest algorithm names, header templates and message strings, plus helpers that build
 * certificate storages and register the S/MIME part handler. Both storage helpers take the
 * destination as a one-element array, create a TElMemoryCertStorage in slot 0 when it is null, and
 * then add certificates. initialize registers TElMessagePartHandlerSMime with the global handler
 * list once. It skips that step when a handler described as SMIMECAdES is already registered.
 * internalFinalize removes that registration again.
 */
package obnorix.SMIME;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.MIME.SBMIME;
import obnorix.MIME.TElMessagePartHandler;

public final class SBSMIMECore
{
    /**
     * Error codes are the base plus 1 to 8, for example 81920 + 3 = 81923 for header assembly
     * failure.
     */
    public final static int SB_SMIME_ERROR_BASE = 81920;
    public final static int SB_SMIME_ERROR_NO_SIGNING_CERTIFICATE_STORAGE = 81921;
    public final static int SB_SMIME_ERROR_NO_SIGNING_CERTIFICATE = 81922;
    public final static int SB_SMIME_ERROR_HEADER_ASSEMBLING_FAILED = 81923;
    public final static int SB_SMIME_ERROR_NO_ENCRYPTION_CERTIFICATE_STORAGE = 81924;
    public final static int SB_SMIME_ERROR_NO_ENCRYPTION_CERTIFICATE = 81925;
    public final static int SB_SMIME_ERROR_ENCRYPTION_FAILED = 81926;
    public final static int SB_SMIME_ERROR_UNKNOWN_DIGEST_ALGORITHM = 81927;
    public final static int SB_SMIME_ERROR_SIGNING_FAILED = 81928;
    /**
     * Each flag is a distinct bit, so a combined value such as 8 | 16 = 24 still shows both an
     * invalid signature and a signer certificate mismatch.
     */
    public final static int smeUnknown = 1;
    public final static int smeSignaturePartNotFound = 2;
    public final static int smeBodyPartNotFound = 4;
    public final static int smeInvalidSignature = 8;
    public final static int smeSigningCertificateMismatch = 16;
    public final static int smeEncryptingCertificateMismatch = 32;
    public final static int smeNoData = 64;
    public final static int smeInvalidMessageDigest = 128;
    public final static int smeOmittedMessageDigest = 256;
    /**
     * Lower-case digest names as written in headers such as the micalg parameter.
     */
    public final static String SMIME_STR_ALG_MD5 = "md5";
    public final static String SMIME_STR_ALG_SHA1 = "sha1";
    public final static String SMIME_STR_ALG_SHA256 = "sha256";
    public final static String SMIME_STR_ALG_SHA384 = "sha384";
    public final static String SMIME_STR_ALG_SHA512 = "sha512";
    public final static String SMIME_STR_ALG_SHA3_256 = "sha3-256";
    public final static String SMIME_STR_ALG_SHA3_384 = "sha3-384";
    public final static String SMIME_STR_ALG_SHA3_512 = "sha3-512";
    public final static String SMIME_STR_ALG_BLAKE2S_128 = "blake2s-128";
    public final static String SMIME_STR_ALG_BLAKE2S_160 = "blake2s-160";
    public final static String SMIME_STR_ALG_BLAKE2S_224 = "blake2s-224";
    public final static String SMIME_STR_ALG_BLAKE2S_256 = "blake2s-256";
    public final static String SMIME_STR_ALG_BLAKE2B_160 = "blake2b-160";
    public final static String SMIME_STR_ALG_BLAKE2B_256 = "blake2b-256";
    public final static String SMIME_STR_ALG_BLAKE2B_384 = "blake2b-384";
    public final static String SMIME_STR_ALG_BLAKE2B_512 = "blake2b-512";
    /**
     * Header templates use CRLF line ends and a tab-indented continuation line; the %s takes the
     * charset.
     */
    public final static String CSignedHeader = "Content-Type: application/pkcs7-mime; smime-type=signed-data;\r\n\tname=smime.p7m; charset=\"%s\"\r\nContent-Transfer-Encoding: base64\r\nContent-Disposition: attachment; filename=smime.p7m\r\n";
    public final static String CEnvelopedHeader = "Content-Type: application/pkcs7-mime; smime-type=enveloped-data;\r\n\tname=smime.p7m; charset=\"%s\"\r\nContent-Transfer-Encoding: base64\r\nContent-Disposition: attachment; filename=smime.p7m\r\n";
    public final static String CSignatureHeader = "Content-Type: application/pkcs7-signature; name=smime.p7s\r\nContent-Transfer-Encoding: base64\r\nContent-Disposition: attachment; filename=smime.p7s\r\n";
    /**
     * Placeholders are filled in order: charset, micalg name, then boundary.
     */
    static final String CMultipartSignedHeader = "Content-Type: multipart/signed; charset=\"%s\";\r\n\tprotocol=\"application/pkcs7-signature\"; micalg=%s;\r\n\tboundary=\"%s\"\r\n";
    public final static String SDefaultMIMEPrefix = "This is a multi-part message in MIME format";
    public final static String SSigningFailed = "Failed to sign data";
    public final static String SNoSigningCertificateStorage = "No signing certificate storage";
    public final static String SNoSigningCertificate = "No signing certificate with private key available in the storage";
    public final static String SEncryptionFailed = "Failed to encrypt data";
    public final static String SNoEncryptionCertificateStorage = "No encryption certificate storage";
    public final static String SNoEncryptionCertificate = "No encryption certificate available in the storage";
    public final static String SFailedToAssembleOriginalPartHeader = "Failed to assemble the original part header";
    public final static String SUnknownDigestAlgorithm = "Unknown digest algorithm specified: %s";
    /**
     * Format strings: %s takes text and %d takes an integer.
     */
    static final String rsNotDefinedField = "Field \"%s\" not defined.";
    static final String rsUnsupportedCryptAlgorithm = "Unsupported encryption algorithm \"%d\"";
    static final String rsNotDefinedCertStorage = "Certificate storage not specified or the storage is empty.";
    static final String rsNotFindCertForSender = "Certificate needed to sign the message was not found.";
    static final String rsSignMessageErrOutSize = "Sign message error: can not calculate destination buffer size.";
    static final String rsSignMessageErrorCode = "Sign message error code: %d";
    static final String rsDecodeNotFindCertificate = "Certificate needed to decode the message was not found.";
    static final String rsDecodeMessageErrOutSize = "Decrypt message error: can not calculate destination buffer size.";
    static final String rsDecodeMessageErrorCode = "Decrypt message error code: %d";
    static final String rsUnSignMessageErrOutSize = "Verify message error: can not calculate destination buffer size.";
    static final String rsUnSignMessageErrorCode = "Verify message error code: %d";
    static final String rsCryptMessageErrOutSize = "Encrypt message error: can not calculate destination buffer size.";
    static final String rsCryptMessageErrorCode = "Encrypt message error code: %d";
    static final String rsUnsupportedValueForPropertyName = "Value \"%s\" for %s not supported";
    /**
     * Set only after internalInitialize returns, so if registration throws, a later initialize
     * call tries again.
     */
    static boolean bIsInit;

    /**
     * destStorage is an out slot: on return, slot 0 holds the storage that received the
     * certificate.
     */
    static final void addCertificate( TElCustomCertStorage[] destStorage, TElCustomCertStorage srcStorage, int index )
    {
        // Bounds check, for example with count 3 only indexes 0 to 2 pass, and index 3 or -1
        // returns with destStorage untouched.
        if ( ( srcStorage == null ) || ( index < 0 ) || ( srcStorage.getCount() <= index ) )
            return;
        // The destination storage is created only when there is a certificate to add.
        if ( destStorage[0] == null )
            destStorage[0] = new TElMemoryCertStorage(null);
        destStorage[0].add( srcStorage.getCertificate(index), true );
    }

    /**
     * Copies every certificate of srcStorage into destStorage[0], creating that storage if needed,
     * while preferring copies that carry a private key.
     */
    static final void mergeCertStorages( TElCustomCertStorage[] destStorage, TElCustomCertStorage srcStorage, boolean takeOwnership )
    {
        // An empty or null source leaves destStorage untouched, even a null slot 0.
        if ( ( srcStorage == null ) || ( srcStorage.getCount() == 0 ) )
            return;
        if ( destStorage[0] == null )
            destStorage[0] = new TElMemoryCertStorage(null);
        int k;
        // k is the last index; the loop runs i from 0 to k inclusive, for example count 3 gives i
        // = 0, 1, 2.
        k = ( srcStorage.getCount() - 1 );
        int i = -1;
        if (k >= 0)
        {
            while (true)
            {
                i++;
                int n;
                TElX509Certificate cert = srcStorage.getCertificate( i );
                // a certificate with a private key replaces an existing copy without one
                if ( cert.getPrivateKeyExists() )
                {
                    // Removal happens before the add, so for a source certificate with a private
                    // key, an existing copy without one is dropped first.
                    n = destStorage[0].indexOf( cert );
                    if ( n >= 0 )
                        if ( !destStorage[0].getCertificate(n).getPrivateKeyExists() )
                            destStorage[0].remove( n );
                }
                // Certificates without a private key are added with no prior removal.
                destStorage[0].add( srcStorage.getCertificate( i ), true );
                if ( i == k )
                    break;
            }
        }
    }

    /**
     * Walks the registered handler classes by index from 0 to count-1; the name comparison uses
     * sameText, so "smimecades" also matches. With no handlers registered, j is -1 and the loop is
     * skipped.
     */
    static final void internalInitialize( )
    {
        int j;
        j = ( SBMIME.RegisteredMessagePartHandlers.getHandlersCount() - 1 );
        int i = -1;
        if (j >= 0)
        {
            while (true)
            {
                i++;
                // do not register when the CAdES handler is already present
                if ( SBStrUtils.sameText( TElMessagePartHandler.getDescription( SBMIME.RegisteredMessagePartHandlers.getHandlerClass( i ) ), "SMIMECAdES" ) )
                    return;
                if ( i == j )
                    break;
            }
        }
        // Reached only when no match was found.
        SBMIME.RegisteredMessagePartHandlers.addHandler( (TElMessagePartHandlerSMime.class));

    }

    /**
     * Reverses the registration done by internalInitialize; it does not change bIsInit.
     */
    static final void internalFinalize( )
    {
        SBMIME.RegisteredMessagePartHandlers.removeHandler( (TElMessagePartHandlerSMime.class));

    }

    /**
     * Guarded so repeated calls add the handler class only once.
     */
    public static final void initialize( )
    {
        if ( bIsInit )
            return;
        internalInitialize();
        bIsInit = true;
    }

}
