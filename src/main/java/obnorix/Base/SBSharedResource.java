/*
 * Declares an empty final class with no members.
 */
package obnorix.Base;

public final class SBSharedResource
{
}
