/*
 * Empty final class with no members, state or behaviour.
 */
package obnorix.KMIPClient;

public final class SBKMIPClient
{
}
