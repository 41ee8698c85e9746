/*
 * Declares an empty final class with no members or behaviour.
 */
package obnorix.PGPSSH;

public final class PGPSSHBBoxJava
{
}
