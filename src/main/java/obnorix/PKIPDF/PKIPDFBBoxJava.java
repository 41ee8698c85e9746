/*
 * Declares a final class with no members, so it carries nothing.
 */
package obnorix.PKIPDF;

public final class PKIPDFBBoxJava {
}
