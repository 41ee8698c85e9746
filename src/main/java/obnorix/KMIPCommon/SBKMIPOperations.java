/*
 * Final class declaring no members, so only its implicit constructor exists.
 */
package obnorix.KMIPCommon;

public final class SBKMIPOperations
{
}
