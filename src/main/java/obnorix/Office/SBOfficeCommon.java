/*
 * Declares an empty final class in the Office package.
 */
package obnorix.Office;

public final class SBOfficeCommon {
}
