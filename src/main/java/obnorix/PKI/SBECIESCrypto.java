/*
 * Holds tables of supported encryption, hash and MAC algorithm identifiers for ECIES processing, a
 * symmetric block size constant and the error message texts.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

public final class SBECIESCrypto 
{
    /**
     * The table sizes are fixed here at 4, 5 and 6 entries, and the static block fills exactly
     * that many values in each.
     */
    static int[] SB_ENC_ALGORITHMS = new int[4];
    static int[] SB_HASH_ALGORITHMS = new int[5];
    static int[] SB_MAC_ALGORITHMS = new int[6];
    
    static
    {
    	system.fpc_tcon_longint_array_from_string("", SB_ENC_ALGORITHMS, 0, SB_ENC_ALGORITHMS.length);
    	system.fpc_tcon_longint_array_from_string("", SB_HASH_ALGORITHMS, 0, SB_HASH_ALGORITHMS.length);
    	system.fpc_tcon_longint_array_from_string("", SB_MAC_ALGORITHMS, 0, SB_MAC_ALGORITHMS.length);
    }

    static final short SYMMETRIC_BLOCK_SIZE = 16384;

    static final String SInvalidKeyFormat = "Invalid key format";
    static final String SInternalException = "Internal exception";
    static final String SWrongIVLength = "Wrong IV length";
    /**
     * The %d placeholders take the numeric algorithm identifier or provider error code.
     */
    static final String SUnsupportedHashAlgorithm = "Unsupported hash algorithm %d";
    static final String SUnsupportedEncAlgorithm = "Unsupported encryption algorithm %d";
    static final String SUnsupportedMACAlgorithm = "Unsupported MAC algorithm %d";
    static final String SOutputBufferTooSmall = "Output buffer too small";
    static final String SWrongMAC = "Wrong MAC value";
    static final String SCryptoAlreadyInitialized = "Symmetric crypto is already initialized";
    static final String SCryptoProviderError = "Crypto provider error %d";
    static final String SKeyMaterialIsNotSet = "Key material is not set";
}
