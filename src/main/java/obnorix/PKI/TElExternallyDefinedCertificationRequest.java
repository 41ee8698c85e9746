/*
 * Represents an externally defined certification request entry made of a body part id, a message
 * type OID and an arbitrary encoded message value. loadFromTag reads these from a constructed tag
 * with three children and keeps the third child re-encoded as bytes. saveToTag writes them back
 * under tag 0xA2 and inserts the stored value bytes unchanged.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElExternallyDefinedCertificationRequest extends TObject

{
    
    int FBodyPartId = 0;
    byte[] FMessageType = SBUtils.emptyArray();
    byte[] FMessageValue = SBUtils.emptyArray();

    public void Destroy() 
{
        super.Destroy();
    }

    public final void setMessageType(byte[] value)
    {

        {
            FMessageType = SBBufferUtils.cloneArray(value);
        }

    }

    public final void setMessageValue(byte[] value)
    {

        {
            FMessageValue = SBBufferUtils.cloneArray(value);
        }

    }

    protected final void loadFromTag(TElASN1ConstrainedTag tag)
    {
        // Only the shape is checked: a constructed tag with exactly three children, an INTEGER
        // (0x02) first and an OBJECT IDENTIFIER (0x06) second. The tag id is not checked, and the
        // third child may be of any type.
        if (!(tag.getIsConstrained()) || (tag.getCount() != 3) || !(tag.getField(0).checkType((byte)(0x02), false)) || !(tag.getField(1).checkType((byte)(0x06), false)))
            throw new EElCertificateRequestError("Invalid full PKI request data");
        FBodyPartId = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)(tag.getField(0)));
        // Keeps the OID content octets without tag or length; saveToTag puts them back under tag
        // 0x06.
        FMessageType = ((TElASN1SimpleTag)(tag.getField(1))).getContent();
        {
            TElASN1CustomTag valueTag;
            valueTag = tag.getField(2);
            FMessageValue = new byte[0];
            int[] sizeRef;
            {
                byte[][] valueRef;
                valueRef = new byte[1][];
                system.fpc_initialize_array_dynarr(valueRef, 0);
                valueRef[0] = FMessageValue;
                sizeRef = new int[1];
                {
                    // first pass with an empty buffer only obtains the required size
                    int[] probeSize;
                    probeSize = new int[1];
                    probeSize[0] = 0;
                    valueTag.saveToBuffer(valueRef, 0, probeSize);
                    FMessageValue = valueRef[0];
                    sizeRef[0] = probeSize[0];
                }

                // Second pass: allocates a buffer of the size just reported and encodes the value
                // tag into it; sizeRef carries that size in and the written size back out.
                FMessageValue = (byte[])system.fpc_setlength_dynarr_generic(FMessageValue, new byte[sizeRef[0]], false, true);
                valueRef[0] = FMessageValue;
                valueTag.saveToBuffer(valueRef, 0, sizeRef);
                FMessageValue = valueRef[0];
            }

            // Cuts the array to the length the second pass reported, so FMessageValue holds
            // exactly the encoded third child.
            FMessageValue = (byte[])system.fpc_setlength_dynarr_generic(FMessageValue, new byte[sizeRef[0]], false, true);
        }

    }

    protected final void saveToTag(TElASN1ConstrainedTag tag)
    {
        // 0xA2 is the context-specific constructed tag with number 2.
        tag.setTagId((byte)(0xA2));
        SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag)(tag.getField(tag.addField(false))), FBodyPartId);
        {
            TElASN1SimpleTag tmpTag0 = (TElASN1SimpleTag)(tag.getField(tag.addField(false)));
            tmpTag0.setTagId((byte)(0x06));
            tmpTag0.setContent(FMessageType);
        }

        {
            // The stored bytes are parsed into a constructed child whose own header is suppressed,
            // so the previously encoded value is emitted as it is; bytes that fail to parse make
            // the save throw.
            TElASN1CustomTag tmpTag0 = (TElASN1ConstrainedTag)(tag.getField(tag.addField(true)));
            tmpTag0.setWriteHeader(false);
            if (!(tmpTag0.loadFromBuffer(FMessageValue, 0, (FMessageValue != null) ? FMessageValue.length : 0)))
                throw new EElCertificateRequestError("Wrong parameters set");
        }

    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public final int getBodyPartId()
    {
        return FBodyPartId;
    }

    public final byte[] getMessageType()
    {
        return FMessageType;
    }

    public final byte[] getMessageValue()
    {
        return FMessageValue;
    }

    public final void setBodyPartId(int value)
    {
        FBodyPartId = value;
    }

}
