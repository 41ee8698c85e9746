/*
 * Declares a final class in this package with no fields or methods.
 */
package obnorix.SSLServer;

public final class SSLBBoxSrvJava
{
}
