/*
 * Defines a single status constant, SCARD_S_SUCCESS, whose value is zero.
 */
package obnorix.PKI;

public final class SBCardCommon
{
    public static final byte SCARD_S_SUCCESS = 0;
}
