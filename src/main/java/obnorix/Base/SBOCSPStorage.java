/*
 * Declares an empty final class with no fields or methods.
 */
package obnorix.Base;

public final class SBOCSPStorage
{
}
