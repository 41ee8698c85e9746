/*
 * An empty final class that declares the type with no members.
 */
package obnorix.Base;

public final class csShiftJIS
{
}
