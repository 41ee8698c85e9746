/*
 * Holds package-private error-message constants and has no methods. They cover generation calls
 * made outside a BeginGenerate session, invalid pointers, invalid request signatures, key and
 * algorithm errors, a missing private key and overlong keys or serials.
 */
package obnorix.PKI;

public final class SBX509Ex {
        static final String SCertIsNotBeingGenerated = "Certificate is not being generated (use BeginGenerate() method)";
        static final String SInternalError = "Internal Error. Please contact ObnoRix support for details.";
        static final String SInvalidPointer = "Invalid pointer";
        static final String SInvalidPublicKeyAlgorithm = "Invalid public key algorithm";
        static final String SInvalidRequestSignature = "Invalid request signature";
        static final String SInvalidSignatureAlgorithm = "Invalid signature algorithm";
        static final String SPrivateKeyNotFound = "Private key not found";
        static final String SPublicKeyTooLong = "Public key is too long";
        /**
         * The message states the 20-byte serial limit and names the method that overrides it.
         */
        static final String SSerialTooLong = "Serial number too long (longer than 20 bytes). Use SetLongSerialNumber method to override the check.";
        static final String SSignatureAlgorithmMismatch = "Signature algorithm mismatch";
        static final String SUnknownAlgorithm = "Unknown algorithm";


}
