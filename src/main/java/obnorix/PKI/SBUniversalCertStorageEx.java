/*
 * Holds a single public message constant for an unsupported certificate algorithm.
 */
package obnorix.PKI;

public final class SBUniversalCertStorageEx {
        public static final String SUnsupportedCertAlgorithm = "Unsupported certificate algorithm";

}
