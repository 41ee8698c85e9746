/*
 * Holds two compression codes, GZip as 0 and Deflate as 1.
 */
package obnorix.KMIPServer;

public final class SBKMIPServerTransports
{
    public static final short hcaGZip = 0;
    public static final short hcaDeflate = 1;


    public SBKMIPServerTransports()
    {
        super();
    }
}
