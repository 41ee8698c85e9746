/*
 * Declares an empty final class that has no members or behavior.
 */
package obnorix.PKI;

public final class PKIBBoxJava {}
