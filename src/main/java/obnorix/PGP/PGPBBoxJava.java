/*
 * Declares a final class with no members, which cannot be subclassed.
 */
package obnorix.PGP;

public final class PGPBBoxJava
{
}
