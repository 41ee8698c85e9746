/*
 * Holds a body part id and content info for a full PKI request. It converts them to and from an
 * ASN.1 SEQUENCE of an INTEGER and a nested SEQUENCE, handing the nested tag straight to
 * TElContentInfo rather than going through bytes.
 */
package obnorix.PKI;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TSBBaseObject;

/// <summary>
///   Stores tagged content info within a full PKI request.
/// </summary>
public class TElTaggedContentInfo extends TSBBaseObject
{
    int FBodyPartId;
    /**
     * Destroy frees whatever object is held here, including one given through setContentInfo.
     */
    TElContentInfo FContentInfo;
    public TElTaggedContentInfo()
    {
        super();
        FBodyPartId = 0;
        FContentInfo = new TElContentInfo();
    }

    @Override
    public void Destroy()
    {
        Object[] tempVar = {FContentInfo};
        SBUtils.freeAndNil(tempVar);
        FContentInfo = (TElContentInfo)tempVar[0];
        super.Destroy();
    }

    public final void loadFromTag(TElASN1ConstrainedTag tag)
    {
        TElASN1SimpleTag bodyPartId;
        TElASN1ConstrainedTag ci;
        // Requires exactly an INTEGER (2) and a constrained SEQUENCE (48); any other shape raises
        // EElCertificateRequestError before any field changes.
        if (!(tag.getIsConstrained()) || (tag.getCount() != 2) || !(tag.getField(0).checkType((byte)2, false))
                || !(tag.getField(1).checkType((byte)48, true)))
            throw new EElCertificateRequestError("Invalid full PKI request data");

        bodyPartId = (TElASN1SimpleTag)tag.getField(0);
        FBodyPartId = SBASN1Tree.asn1ReadInteger(bodyPartId);
        ci = (TElASN1ConstrainedTag)tag.getField(1);
        FContentInfo.loadFromTag(ci);
    }

    public final void saveToTag(TElASN1ConstrainedTag tag)
    {
        TElASN1ConstrainedTag ci;
        tag.setTagId((byte)48);
        SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag)(tag.getField(tag.addField(false))), FBodyPartId);
        // The constrained child is added empty and then filled by TElContentInfo, the mirror of
        // what loadFromTag reads.
        ci = (TElASN1ConstrainedTag)(tag.getField(tag.addField(true)));
        FContentInfo.saveToTag(ci);
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public int getBodyPartId()
    {
        return FBodyPartId;
    }

    public void setBodyPartId(int value)
    {
        FBodyPartId = value;
    }

    public TElContentInfo getContentInfo()
    {
        return FContentInfo;
    }

    public void setContentInfo(TElContentInfo value)
    {
        FContentInfo = value;
    }

}
