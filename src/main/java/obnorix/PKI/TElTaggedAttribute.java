/*
 * Holds one tagged attribute of a full PKI request and converts it to and from an ASN.1 SEQUENCE.
 * The sequence holds an INTEGER body part id, an OBJECT IDENTIFIER attribute type and a SET of
 * values. loadFromTag re-encodes each SET element into bytes kept in a TElAttributeValue, and
 * saveToTag parses those bytes back into child tags. The value objects in the list belong to this
 * object and are freed in Destroy.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TSBBaseObject;

/// <summary>
///   Stores a tagged attribute within a full PKI request.
/// </summary>
public class TElTaggedAttribute extends TSBBaseObject
{
    int FBodyPartId;
    byte[] FAttrType;
    /**
     * Holds TElAttributeValue objects only; Destroy casts each item to that type and frees it
     * before freeing the list.
     */
    ArrayList FAttrValues;
    public TElTaggedAttribute()
    {
        super();
        FBodyPartId = 0;
        FAttrType = SBUtils.emptyArray();
        FAttrValues = new ArrayList();
    }

    @Override
    public void Destroy()
    {
        for (int i = 0, stop = FAttrValues.getCount() - 1; i <= stop; i++)
        {
            TElAttributeValue tmpValue = (TElAttributeValue)FAttrValues.getItem(i);
            Object[] tempVar = {tmpValue};
            SBUtils.freeAndNil(tempVar);
            tmpValue = (TElAttributeValue)tempVar[0];
        }

        Object[] tempVar = {FAttrValues};
        SBUtils.freeAndNil(tempVar);
        FAttrValues = (ArrayList)tempVar[0];
        super.Destroy();
    }

    public byte[] getAttrType()
    {
        return FAttrType;
    }

    public final void setAttrType(byte[] value)
    {
        // Stores the result of cloneArray rather than the caller's array.
        FAttrType = SBBufferUtils.cloneArray(value);
    }

    protected final void loadFromTag(TElASN1ConstrainedTag tag)
    {
        TElASN1ConstrainedTag values;
        TElAttributeValue newValue;
        TElASN1SimpleTag bodyPartId;
        // Requires a constrained tag with exactly three fields: an INTEGER (2), an OBJECT
        // IDENTIFIER (6) and a constrained SET (49). Any other shape raises
        // EElCertificateRequestError before any field changes.
        if (!(tag.getIsConstrained()) || (tag.getCount() != 3) || !(tag.getField(0).checkType((byte)2, false))
                || !(tag.getField(1).checkType((byte)6, false))
                || !(tag.getField(2).checkType((byte)49, true)))
            throw new EElCertificateRequestError("Invalid full PKI request data");

        bodyPartId = (TElASN1SimpleTag)tag.getField(0);
        FBodyPartId = SBASN1Tree.asn1ReadInteger(bodyPartId);
        FAttrType = ((TElASN1SimpleTag)(tag.getField(1))).getContent();
        values = (TElASN1ConstrainedTag)tag.getField(2);
        // Values are appended after any already held in FAttrValues; the list is not emptied
        // first.
        for (int i = 0, stop = values.getCount() - 1; i <= stop; i++)
        {
            byte[] buffer = new byte[0];
            try
            {
                byte[][] tempVar = new byte[1][];
                system.fpc_initialize_array_dynarr(tempVar,0);
                tempVar[0] = buffer;
                int[] tempVar2 = new int[]{0};
                // Two-pass encoding. The first saveToBuffer gets an empty buffer and size 0, and
                // the size it reports sets the buffer length for the second call. After that call,
                // the buffer is cut to the size it reports.
                values.getField(i).saveToBuffer(tempVar,0,tempVar2);
                buffer = tempVar[0];
                int len = tempVar2[0];
                buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte [len], false, true);
                tempVar = new byte[1][];
                system.fpc_initialize_array_dynarr(tempVar,0);
                tempVar[0] = buffer;
                tempVar2 = new int[]{len};
                values.getField(i).saveToBuffer(tempVar,0,tempVar2);
                buffer = tempVar[0];
                buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte [tempVar2[0]], false, true);
                newValue = new TElAttributeValue();
                newValue.setValue(buffer);
                FAttrValues.add_2(newValue);
            }
            finally
            {
                // Runs on every pass, also when encoding fails, so the working buffer is released
                // each iteration.
                byte[][] tempVar = new byte[1][];
                system.fpc_initialize_array_dynarr(tempVar,0);
                tempVar[0] = buffer;
                SBUtils.releaseArray(tempVar);
                buffer = tempVar[0];
            }
        }
    }

    protected final void saveToTag(TElASN1ConstrainedTag tag)
    {
        TElASN1SimpleTag attrType;
        TElASN1ConstrainedTag values;
        TElASN1ConstrainedTag attrValue;
        TElAttributeValue value;
        byte[] buffer;
        // Writes the layout loadFromTag accepts: a SEQUENCE (48) holding the INTEGER body part id,
        // the OID content and a SET (49) of values.
        tag.setTagId((byte)48);
        SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag)(tag.getField(tag.addField(false))), FBodyPartId);
        attrType = (TElASN1SimpleTag)(tag.getField(tag.addField(false)));
        attrType.setTagId((byte)6);
        attrType.setContent(FAttrType);
        values = (TElASN1ConstrainedTag)(tag.getField(tag.addField(true)));
        values.setTagId((byte)49);
        for (int i = 0, stop = FAttrValues.getCount() - 1; i <= stop; i++)
        {
            value = (TElAttributeValue)FAttrValues.getItem(i);
            attrValue = (TElASN1ConstrainedTag)(values.getField(values.addField(true)));
            // Each stored value is already complete encoded bytes, so the child is set not to
            // write a header of its own and is filled by parsing those bytes. A value that fails
            // to parse raises EElCertificateRequestError, and the fields already added stay in the
            // tag.
            attrValue.setWriteHeader(false);
            buffer = value.getValue();
            if (!(attrValue.loadFromBuffer(value.getValue(),0,((buffer != null) ? buffer.length : 0))))
                throw new EElCertificateRequestError("Wrong parameters set");

        }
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

    public ArrayList getAttrValues()
    {
        return FAttrValues;
    }

}
