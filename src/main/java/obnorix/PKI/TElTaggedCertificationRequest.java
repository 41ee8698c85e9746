/*
 * Holds a body part id and a certification request for a full PKI request, and converts them to
 * and from a two-field ASN.1 tag. Loading reads the INTEGER id and re-encodes the SEQUENCE field
 * into bytes that TElCertificateRequest parses. Saving encodes the request into bytes and parses
 * them into a child tag. The request object is freed in Destroy.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBInteger;

/// <summary>
///   Stores a tagged certification request within a full PKI request.
/// </summary>
public class TElTaggedCertificationRequest extends TSBBaseObject
{
    int FBodyPartId;
    /**
     * Destroy frees whatever object is held here, including one given through
     * setCertificationRequest.
     */
    TElCertificateRequest FCertificationRequest;
    public TElTaggedCertificationRequest()
    {
        super();
        FBodyPartId = 0;
        FCertificationRequest = new TElCertificateRequest();
    }

    @Override
    public void Destroy()
    {
        Object[] tempVar = {FCertificationRequest};
        SBUtils.freeAndNil(tempVar);
        FCertificationRequest = (TElCertificateRequest)tempVar[0];
        super.Destroy();
    }

    protected final void loadFromTag(TElASN1ConstrainedTag tag)
    {
        byte[] buffer = new byte[0];
        // Only the two child fields are checked, an INTEGER (2) and a constrained SEQUENCE (48).
        // The outer tag's own id is not tested, so the -96 id written by saveToTag does not block
        // loading.
        if (!(tag.getIsConstrained()) || (tag.getCount() != 2) || !(tag.getField(0).checkType((byte)2, false))
                || !(tag.getField(1).checkType((byte)48, true)))
            throw new EElCertificateRequestError("Invalid full PKI request data");

        try
        {
            FBodyPartId = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)tag.getField(0));

            //for gathering the buffer
            TElASN1ConstrainedTag tmptag = (TElASN1ConstrainedTag)tag.getField(1);
            buffer = new byte[0];
            byte[][] tempVar = new byte[1][];
            system.fpc_initialize_array_dynarr(tempVar,0);
            tempVar[0] = buffer;
            int[] tempVar2 = new int[]{0};
            // The first pass, with an empty buffer and size 0, yields the length used to allocate
            // the buffer. The second pass fills it, and the result is cut to the size that pass
            // reports.
            tmptag.saveToBuffer(tempVar,0,tempVar2);
            buffer = tempVar[0];
            int len = tempVar2[0];

            buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte [len], false, true);
            tempVar = new byte[1][];
            system.fpc_initialize_array_dynarr(tempVar,0);
            tempVar[0] = buffer;
            tempVar2 = new int[]{len};
            tmptag.saveToBuffer(tempVar,0,tempVar2);
            buffer = tempVar[0];
            buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte [tempVar2[0]], false, true);
            //end for gathering the buffer

            FCertificationRequest.loadFromBuffer(buffer);
        }
        finally
        {
            // Releases the working buffer whether or not parsing the request succeeded.
            byte[][] tempVar = new byte[1][];
            system.fpc_initialize_array_dynarr(tempVar,0);
            tempVar[0] = buffer;
            SBUtils.releaseArray(tempVar);
            buffer = tempVar[0];
        }
    }

    protected final void saveToTag(TElASN1ConstrainedTag tag)
    {
        TElASN1CustomTag cr;
        byte[] buffer;
        TSBInteger len = new TSBInteger();
        // The byte -96 is 0xA0, the ASN.1 context-specific constructed tag [0]; the attribute and
        // content info classes use SEQUENCE (48) for their outer tag instead.
        tag.setTagId((byte)-96);
        SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag)(tag.getField(tag.addField(false))), FBodyPartId);
        buffer = new byte[0];
        TSBInteger.assign(0).fpcDeepCopy(len);
        // Same two-pass sizing as on load: len starts at 0, the first call reports the size needed
        // and the buffer is grown to it, and after the second call the buffer is cut to the final
        // len.
        FCertificationRequest.saveToBuffer(buffer, len);
        buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte [TSBInteger.assign(len)], false, true);
        FCertificationRequest.saveToBuffer(buffer, len);
        buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte [TSBInteger.assign(len)], false, true);
        try
        {
            cr = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
            // The child parses the complete encoded request, header included, so it is told not to
            // add its own header; a parse failure raises EElCertificateRequestError.
            cr.setWriteHeader(false);
            if (!(cr.loadFromBuffer(buffer, 0, ((buffer != null) ? buffer.length : 0))))
                throw new EElCertificateRequestError("Wrong parameters set");
        }
        finally
        {
            byte[][] tempVar = new byte[1][];
            system.fpc_initialize_array_dynarr(tempVar,0);
            tempVar[0] = buffer;
            SBUtils.releaseArray(tempVar);
            buffer = tempVar[0];
        }
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public final int getBodyPartId()
    {
        return FBodyPartId;
    }

    public final void setBodyPartId(int value)
    {
        FBodyPartId = value;
    }

    public final TElCertificateRequest getCertificationRequest()
    {
        return FCertificationRequest;
    }

    public final void setCertificationRequest(TElCertificateRequest value)
    {
        FCertificationRequest = value;
    }

}
