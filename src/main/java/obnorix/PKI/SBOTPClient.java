/*
 * Declares a final class with no members, holding no code or state.
 */
package obnorix.PKI;

public final class SBOTPClient
{
}
