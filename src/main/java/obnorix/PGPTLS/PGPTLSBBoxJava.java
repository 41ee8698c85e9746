/*
 * Declares an empty final class that cannot be subclassed and has no members.
 */
package obnorix.PGPTLS;

public final class PGPTLSBBoxJava {
}
