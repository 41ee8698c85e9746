/*
 * Holds one error message for a control that is not a TElSSLServer.
 */
package obnorix.HTTPServer;

public final class SBWebSocketServer 
{
	final static String SWrongControl = "Wrong control type. Must be an instance of TElSSLServer.";
}
