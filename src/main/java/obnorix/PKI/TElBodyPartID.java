/*
 * Holds one CMC body part ID and converts it to and from an ASN.1 INTEGER in a tag the caller
 * supplies.
 */
package obnorix.PKI;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElBodyPartID extends TElBodyPartReference {
    /**
     * Defaults to 0 with the no-argument constructor.
     */
    int FBodyPartID;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElBodyPartID() {
        super();
        FBodyPartID = 0;
    }

    public TElBodyPartID(int aBodyPartID) {
        super();
        FBodyPartID = aBodyPartID;
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    @Override
    protected void saveToTag(TElASN1CustomTag ControlTag) {
        if (!(ControlTag instanceof TElASN1SimpleTag)) throw new EElCertificateRequestError("Wrong ASN.1 tag type");
        SBASN1Tree.asn1WriteInteger(((TElASN1SimpleTag)(ControlTag)), FBodyPartID);
    }

    @Override
    protected void loadFromTag(TElASN1CustomTag ControlTag) {
        if (!(ControlTag instanceof TElASN1SimpleTag)) throw new EElCertificateRequestError("Wrong ASN.1 tag type");
        FBodyPartID = SBASN1Tree.asn1ReadInteger(((TElASN1SimpleTag)(ControlTag)));
    }

    public final int getBodyPartID() {
        return FBodyPartID;
    }

    public final void setBodyPartID(int Value) {
        FBodyPartID = Value;
    }

    public static void fpc_init_typed_consts_helper() {}
}
