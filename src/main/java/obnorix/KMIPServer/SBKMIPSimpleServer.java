/*
 * Empty final class in the KMIP server package with no members.
 */
package obnorix.KMIPServer;

public final class SBKMIPSimpleServer
{


}
