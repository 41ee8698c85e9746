/*
 * Defines three public byte codes, 0, 1 and 2, named for the SSL2, SSL3 and TLS13 versions.
 */
package obnorix.SSLServer;

public final class SBSessionPool
{
    public static final byte SB_SP_VERSION_SSL2 = 0;
    public static final byte SB_SP_VERSION_SSL3 = 1;
    public static final byte SB_SP_VERSION_TLS13 = 2;
}
