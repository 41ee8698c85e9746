/*
 * Holds the key-wrap initialization vectors, the error message texts and the numeric error codes
 * for XML encryption. It also registers two decryption transform classes with SBXMLTransform when
 * the class loads. Loading runs the static block, which fills both 8-byte IV arrays and then calls
 * initialize. initialize checks the Initialized flag, so registration happens only once, and
 * internalFinalize removes the same two classes.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

public final class SBXMLEnc {
    /**
     * Both arrays are allocated with 8 bytes here and filled in the static block. Being static,
     * every user in the package reads the same array instance.
     */
    static byte[] KeyWrap_TripleDES_IV = new byte[8];
    static byte[] KeyWrap_AES_IV = new byte[8];
    static final String SXMLNotSupportedAlgorithm = "Unsupported algorithm";
    static final String SXMLInvalidKeyData = "Invalid key data.";
    static final String SXMLEncryptedDataNotLoaded = "EncryptedData not loaded";
    static final String SXMLCannotEncryptAttribute = "Cann't encrypt attribute.";
    static final String SXMLBadEncryptedData = "The encrypted data is corrupted or Key is incorrect.";
    static final String SXMLBadEncryptedWrappedKey = "The encrypted data in Key Wrap is corrupted or Key Encryption Key (KEK) is incorrect.";
    static final String SXMLIncorrectKeyWrapMethod = "The Key Wrap method is incorrect for the current Key Encryption Key (KEK).";
    static final String SXMLNotSupportedHashAlgorithm = "Unsupported hash algorithm";
    static final String SXMLNoKeyDataAvailable = "No key data available.";
    static final String SXMLNoKEKDataAvailable = "No Key Encryption Key (KEK) data available.";
    static final String SXMLInvalidKEKData = "Invalid Key Encryption Key (KEK) data.";
    static final String SXMLNotSupportedKEKAlgorithm = "Unsupported Key Encryption Key (KEK) algorithm";
    static final String SXMLBadEncryptionMethod = "The encryption method is incorrect.";
    static final String SXMLBadKeyWrapMethod = "The Key Wrap method is incorrect.";
    static final String SXMLBadTripleDESEncryptedWrappedKeyLength = "The length of the data in Encrypted Wrapped Key is either 32, 40 or 48 bytes.";
    static final String SXMLBadAESEncryptedWrappedKeyLength = "The length of the encrypted data in Key Wrap must be 16, 24, 32 and etc. bytes.";
    static final String SXMLBadTripleDESWrappedKeyLength = "The length of the data in Wrapped Key is either 16, 24 or 32 bytes.";
    static final String SXMLBadAESWrappedKeyLength = "The length of the data in Key Wrap must be 8, 16, 24 and etc. bytes.";
    static final String SXMLBadAESKeyLength = "The length of AES key is either 128, 192 or 256 bits.";
    static final String SXMLBadCamelliaKeyLength = "The length of Camellia key is either 128, 192 or 256 bits.";
    /**
     * These format strings contain a %x placeholder, so the error code argument is shown in
     * hexadecimal.
     */
    static final String SFXMLDecryptTransformFailed = "Decryption transform failed. Error code: 0x%x";
    static final String SFXMLBinDecryptTransformFailed = "Binary decryption transform failed. Error code: 0x%x";
    static final String SXMLInvalidDecryptionTransformResult = "Decryption transform returned binary data";
    static final String SXMLNoCipherValue = "CipherValue is missing";
    static final String SXMLBinaryEncBadContentMode = "xedtContent mode not allowed for Binary encryption";
    static final String SXMLBinaryEncBadElementMode = "xedtElement mode not allowed for Binary encryption";
    static final String SXMLNodeEncBadExternalMode = "xedtExternal mode not allowed for Node encryption";
    static final String SXMLNodeListEncBadExternalMode = "xedtExternal mode not allowed for Node list encryption";
    static final String SXMLNodeListEncBadElementMode = "xedtElement mode not allowed for Node list encryption";
    /**
     * Guards initialize so the two transform classes are registered only once per class load.
     */
    static boolean Initialized;
    /**
     * 0 means success, and the failure codes lie between 34049 and 34303, with
     * SB_XML_ENC_ERROR_UNKNOWN at the top of that range. The codes are not contiguous, so compare
     * against the named constants, not a numeric range.
     */
    public static final int SB_XML_ENC_ERROR_OK = 0;
    public static final int SB_XML_ENC_ERROR_NO_ENCRYPTEDDATA = 34049;
    public static final int SB_XML_ENC_ERROR_BAD_DECRYPTED_DATA = 34050;
    public static final int SB_XML_ENC_ERROR_UNSUPPORTED_HASH_ALGORITHM = 34053;
    public static final int SB_XML_ENC_ERROR_BAD_KEYSIZE = 34054;
    public static final int SB_XML_ENC_ERROR_BAD_KEY_LENGTH = 34055;
    public static final int SB_XML_ENC_ERROR_NO_DOCUMENT = 34056;
    public static final int SB_XML_ENC_ERROR_INVALID_KEY = 34096;
    public static final int SB_XML_ENC_ERROR_NO_KEY_DATA = 34098;
    public static final int SB_XML_ENC_ERROR_INVALID_KEY_DATA = 34099;
    public static final int SB_XML_ENC_ERROR_INVALID_KEK = 34128;
    public static final int SB_XML_ENC_ERROR_KEK_NO_KEY_DATA = 34130;
    public static final int SB_XML_ENC_ERROR_KEK_INVALID_KEY_DATA = 34131;
    public static final int SB_XML_ENC_ERROR_UNKNOWN = 34303;

    /**
     * Adds both decryption transform classes to the SBXMLTransform registry. It is reached through
     * initialize, which lets it run only once.
     */
    static final void internalInitialize() {
        SBXMLTransform.registerTransformClass(TElXMLDecryptionTransform.class);
        SBXMLTransform.registerTransformClass(TElXMLBinaryDecryptionTransform.class);
    }

    /**
     * Unregisters the same two classes that internalInitialize added. Initialized is not cleared,
     * so a later initialize call would not register them again.
     */
    static final void internalFinalize() {
        SBXMLTransform.unregisterTransformClass(TElXMLDecryptionTransform.class);
        SBXMLTransform.unregisterTransformClass(TElXMLBinaryDecryptionTransform.class);
    }

    /**
     * Sets the flag before registering, so repeated calls do nothing.
     */
    public static final void initialize() {
        if (!Initialized) {
            Initialized = true;
            internalInitialize();
        }
    }

    private static final void unitFinalize() {
        internalFinalize();
    }

    static {
        // Copies 8 bytes from the string constant into each IV array, starting at offset 0. Each
        // array was sized to 8 above, so the copy fills it exactly.
        system.fpc_tcon_byte_array_from_string("\u4add\ua22c\u79e8\u2105", KeyWrap_TripleDES_IV, 0, 8);
        system.fpc_tcon_byte_array_from_string("\ua6a6\ua6a6\ua6a6\ua6a6", KeyWrap_AES_IV, 0, 8);
        // Cleared before the call, so the registration step in initialize runs when the class
        // loads.
        Initialized = false;
        initialize();
    }
}
