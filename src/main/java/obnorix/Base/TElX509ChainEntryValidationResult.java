/*
 * Holds the outcome of validating one certificate in a chain: the certificate, its validity,
 * reason bits, trust flag and whether processing should continue. The full constructor also
 * creates an empty validation stack list, which Destroy releases. The no-argument constructor
 * leaves every field at its Java default, so the stack stays null until something assigns it.
 * Values are set only in the constructor, since every public member just reads them.
 */
package obnorix.Base;

public class TElX509ChainEntryValidationResult
        extends TSBBaseObject {
    static {
        fpc_init_typed_consts_helper();
    }

    protected TElX509Certificate FCertificate;
    protected TSBCertificateValidity FValidity;
    protected int FReason;
    protected boolean FTrusted;
    protected boolean FDoContinue;
    protected ArrayList FValidationStack;

    public TElX509ChainEntryValidationResult(TElX509Certificate certificate, TSBCertificateValidity validity, int reason, boolean trusted, boolean doContinue) {
        super();
        FCertificate = certificate;
        FValidity = validity;
        FReason = reason;
        FTrusted = trusted;
        FDoContinue = doContinue;
        // Created only in this constructor, so an entry made with the no-argument constructor
        // returns null from getValidationStack.
        FValidationStack = new ArrayList();
    }

    public TElX509ChainEntryValidationResult() {
        super();
    }

    @Override
    public void Destroy() {
        Object[] os;
        // The list is freed through a one-element array and the field is reassigned from it; the
        // certificate is not freed here.
        os = new Object[]{FValidationStack};
        SBUtils.freeAndNil(os);
        FValidationStack = (ArrayList) os[0];
        super.Destroy();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TElX509Certificate getCertificate() {
        return FCertificate;
    }

    public boolean getDoContinue() {
        return FDoContinue;
    }

    public int getReason() {
        return FReason;
    }

    public boolean getTrusted() {
        return FTrusted;
    }

    public ArrayList getValidationStack() {
        return FValidationStack;
    }

    public TSBCertificateValidity getValidity() {
        return FValidity;
    }
}
