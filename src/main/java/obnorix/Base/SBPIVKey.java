/*
 * Declares another empty final class with no fields or methods.
 */
package obnorix.Base;

public final class SBPIVKey
{
}
