/*
 * Holds two message texts, one for an unsupported function and one for a failed server-socket
 * bind.
 */
package obnorix.Base;

public final class SBTCPServer
{

final static String SUnsupportedFunction = "Unsupported";
final static String SFailedBindSocket = "Failed to bind server socket";

} // SBTCPServer
