/*
 * Declares an empty final class; it holds no state or behaviour.
 */
package obnorix.FTPSClient;

public final class FTPSBBoxCliJava 
{
}
