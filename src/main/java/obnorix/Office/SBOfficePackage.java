/*
 * Declares a final class with no fields, methods or nested types.
 */
package obnorix.Office;

public final class SBOfficePackage {
}
