/*
 * Pairs a certificate with a flag saying whether it is trusted, as stored by the CA certificate
 * list.
 */
package obnorix.Base;

public class TElX509CACertificateListEntry extends TSBBaseObject
{

    protected TElX509Certificate FCertificate;

    /**
     * Set by the constructor, and later raised to true directly by the list's add when a trusted
     * duplicate arrives.
     */
    protected boolean FTrusted;

    
    public TElX509Certificate getCertificate()
    {
        TElX509Certificate result;
        result = FCertificate;
        return result;
    }

    
    public boolean getTrusted()
    {
        boolean result;
        result = FTrusted;
        return result;
    }

    public TElX509CACertificateListEntry(TElX509Certificate cert, boolean isTrusted)
    {
        super();
        FCertificate = cert;
        FTrusted = isTrusted;
    }

    public TElX509CACertificateListEntry()
    {
        super();
    }

    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {
    }
}
