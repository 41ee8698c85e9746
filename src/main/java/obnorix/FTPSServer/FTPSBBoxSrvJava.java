/*
 * Declares an empty final class with no members beyond Java's implicit public no-argument
 * constructor.
 */
package obnorix.FTPSServer;

public final class FTPSBBoxSrvJava
{
}
