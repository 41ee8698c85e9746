/*
 * Holds one package-private short constant, EMV_KEY_DEFAULT_SIZE, with the value 1264.
 */
package obnorix.PKI;

public final class SBCryptoProvCardEMV 
{
    static final short EMV_KEY_DEFAULT_SIZE = 1264;
}
