/*
 * Reads and writes an issuer given as general names, wrapped in a context-specific [0] constructed
 * tag (0xA0) whose only child is a SEQUENCE.
 */
package obnorix.Base;

public class TElACIssuer extends TSBBaseObject {
    protected TElGeneralNames FIssuerName = new TElGeneralNames();

    static {
        fpc_init_typed_consts_helper();
    }

    public TElACIssuer() {
        super();

    }

    @Override
    public void Destroy() {
        Object[] os = {FIssuerName};
        SBUtils.freeAndNil(os);
        FIssuerName = (TElGeneralNames) os[0];
        super.Destroy();
    }

    final public void loadFromTag(TElASN1ConstrainedTag tag) {
        // The outer tag must be 0xA0 and constructed, otherwise format error 37377 is raised.
        if (!tag.checkType((byte) -96, true)) {
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        }

        // load issuer.
        if (tag.getCount() != 1) {
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        }
        TElASN1ConstrainedTag tmp = (TElASN1ConstrainedTag)(tag.getField(0));
        // The single child must be a constructed SEQUENCE (0x30) before the names are loaded from
        // it.
        if (!tmp.checkType((byte) 48, true)) {
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        }
        FIssuerName.loadFromTag(tmp, false);
    }

    final public void saveToTag(TElASN1ConstrainedTag tag) {
        tag.setTagId((byte) -96);
        // addField(true) adds a constructed child, and the index it returns fetches that child so
        // FIssuerName can write into it.
        TElASN1ConstrainedTag tmp = (TElASN1ConstrainedTag)(tag.getField(tag.addField(true)));
        FIssuerName.saveToTag(tmp);
    }

    public TElGeneralNames getIssuerName() {
        return FIssuerName;
    }

    static public void fpc_init_typed_consts_helper() {
    }

}
