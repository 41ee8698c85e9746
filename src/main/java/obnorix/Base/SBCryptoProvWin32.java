/*
 * Declares an empty final class with only a public no-argument constructor.
 */
package obnorix.Base;

public final class SBCryptoProvWin32
{
public SBCryptoProvWin32() {
}



}
