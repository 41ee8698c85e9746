/*
 * Declares an empty final class with no fields or methods.
 */
package obnorix.SSLCommon;

public final class SSLBBoxCommonJava {}
