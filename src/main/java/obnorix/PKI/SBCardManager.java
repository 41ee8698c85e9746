/*
 * Declares an empty final class that defines no members or behavior.
 */
package obnorix.PKI;

public final class SBCardManager
{
}
