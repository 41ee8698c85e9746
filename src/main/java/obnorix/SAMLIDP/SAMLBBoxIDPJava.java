/*
 * Declares an empty final class with no fields or methods.
 */
package obnorix.SAMLIDP;

public final class SAMLBBoxIDPJava {
}
