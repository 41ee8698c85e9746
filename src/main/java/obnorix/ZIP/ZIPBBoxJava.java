/*
 * Declares an empty final class with no declared fields or methods.
 */
package obnorix.ZIP;

public final class ZIPBBoxJava {}
