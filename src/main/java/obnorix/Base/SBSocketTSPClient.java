/*
 * Declares an empty final class with no members in this package.
 */
package obnorix.Base;

public final class SBSocketTSPClient
{
}
