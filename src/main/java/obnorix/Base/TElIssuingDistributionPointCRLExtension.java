/*
 * Encodes and decodes the DER value of a CRL extension whose OID is fixed to
 * SB_OID_EXT_ISSUINGDISTRIBUTIONPOINT. The value holds a distribution point name list, four
 * booleans and a reason-flag mask. setValue parses a SEQUENCE whose optional context-specific
 * fields [0] to [5] must appear in that order, and getValue rebuilds the same SEQUENCE from the
 * fields. Reason flags are kept as an internal mask and translated to and from the bit string bits
 * on each pass. Each method builds a temporary ASN.1 tag tree and frees it in a finally block.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

/**
*  Issuing distribution point CRL extension.
**/
public class TElIssuingDistributionPointCRLExtension extends TElCustomExtension
{
    static { fpc_init_typed_consts_helper(); }
    /**
     * Created in the constructor and freed in Destroy; clear, setValue and getValue all use it
     * without a null check, so it must stay non-null between those points.
     */
    protected TElGeneralNames FDistributionPoint;
    /**
     * Internal reason mask, not the raw bit string bits; setValue and getValue translate between
     * the two.
     */
    protected int FReasonFlags;
    protected boolean FOnlyContainsUserCerts;
    protected boolean FOnlyContainsCACerts;
    protected boolean FOnlyContainsAttributeCerts;
    protected boolean FIndirectCRL;
    /**
     * Decides whether getValue emits the [3] field at all, so a zero mask is still written while
     * this is true; setValue sets it whenever that field is present.
     */
    protected boolean FReasonFlagsIncluded;
    @Override
    public void Destroy()
    {
        // freeAndNil works on a one-element array so it can replace the reference; the field is
        // copied back from the array afterwards.
        Object[] a0 = {FDistributionPoint};
        SBUtils.freeAndNil(a0);
        FDistributionPoint = (TElGeneralNames)a0[0];
        super.Destroy();
    }

    @Override
    protected void clear()
    {
        // Resets every field to its constructed state, keeping the same TElGeneralNames instance
        // but emptying it.
        FDistributionPoint.clear();
        FReasonFlags = 0;
        FOnlyContainsUserCerts = false;
        FOnlyContainsCACerts = false;
        FOnlyContainsAttributeCerts = false;
        FIndirectCRL = false;
        FReasonFlagsIncluded = false;
    }

    @Override
    public byte[] getOID()
    {
        return TByteArrayConst.assign(SBCRL.SB_OID_EXT_ISSUINGDISTRIBUTIONPOINT);
    }

    /**
     * The OID is fixed by getOID, so a value passed here is discarded.
     */
    @Override
    public void setOID(byte[] oid)
    {
    }
    @Override
    public void setValue(byte[] value)
    {
        // The base class receives the raw value first; parsing below only updates fields whose
        // tags are found, and clear is not called, so fields absent from the input keep their
        // current values.
        super.setValue(value);
        TElASN1ConstrainedTag mainTag = TElASN1ConstrainedTag.createInstance();
        try
        {
            // Returns without changing any field when the buffer does not parse or its first
            // element is not constructed.
            if (!mainTag.loadFromBuffer(value) || mainTag.getCount() < 1 || !mainTag.getField(0).getIsConstrained())
                return;
            TElASN1ConstrainedTag tag = (TElASN1ConstrainedTag)(mainTag.getField(0));
            // cnt indexes the next expected field, and each check looks only at that position, so
            // fields must arrive in [0]..[5] order. For example, a SEQUENCE holding only [2] and
            // [4] matches [2] at index 0, then [4] at index 1.
            int cnt = 0;
            if (tag.getCount() > cnt && tag.getField(cnt).checkType((byte)0xA0, true))
            {
                // The counter moves past [0] even when its inner choice is not [0], so the other
                // name form is skipped rather than blocking later fields.
                cnt++;
                TElASN1ConstrainedTag distPointTag = (TElASN1ConstrainedTag)(tag.getField(0));
                if (distPointTag.getCount() > 0 && distPointTag.getField(0).checkType((byte)0xA0, true))
                {
                    TElASN1ConstrainedTag distNameTag = (TElASN1ConstrainedTag)(distPointTag.getField(0));
                    FDistributionPoint.loadFromTag(distNameTag, false);
                }
            }
            if (tag.getCount() > cnt && tag.getField(cnt).checkType((byte)0x81, false))
            {
                FOnlyContainsUserCerts = SBASN1Tree.asn1ReadBoolean((TElASN1SimpleTag)tag.getField(cnt));
                cnt++;
            }
            if (tag.getCount() > cnt && tag.getField(cnt).checkType((byte)0x82, false))
            {
                FOnlyContainsCACerts = SBASN1Tree.asn1ReadBoolean((TElASN1SimpleTag)tag.getField(cnt));
                cnt++;
            }
            if (tag.getCount() > cnt && tag.getField(cnt).checkType((byte)0x83, false))
            {
                FReasonFlagsIncluded = true;
                byte[] content = ((TElASN1SimpleTag)tag.getField(cnt)).getContent();
                // content[0] is the bit string's unused-bits octet; the first data octet forms the
                // low byte and the second the high byte. For example, content {0x07, 0x60} gives
                // flags 0x60, while null or one-byte content gives 0.
                int flags = content != null && content.length > 2 ? ((content[1] & 0xFF) | ((content[2] & 0xFF) << 8)) & 0xFFFF : 
                    content != null && content.length == 2 ? (content[1] & 0xFF) : 0;
                // releaseArray takes the array by reference through this wrapper; flags was
                // already extracted, so content is not read again.
                byte[][] contentRef = new byte[1][];
                system.fpc_initialize_array_dynarr(contentRef, 0);
                contentRef[0] = content;
                SBUtils.releaseArray(contentRef);
                content = contentRef[0];
                // Translate the bit string bits into reason flag values
                int FReasonFlagsTmp = 0;
                if ((flags & 0x400) == 0x400)
                    FReasonFlagsTmp = FReasonFlagsTmp | 0x400;
                if ((flags & 0x200) == 0x200)
                    FReasonFlagsTmp = FReasonFlagsTmp | 0x200;
                if ((flags & 0x100) == 0x100)
                    FReasonFlagsTmp = FReasonFlagsTmp | 0x100;
                if ((flags & 0x80) == 0x80)
                    FReasonFlagsTmp = FReasonFlagsTmp | 0x80;
                // From here the lower bits are mirrored: 0x40 becomes 0x2, 0x20 becomes 0x4, down
                // to 0x2 becoming 0x40, while 0x400..0x80 keep their values. With flags 0x60 the
                // mask comes out as 0x2 | 0x4 = 0x6.
                if ((flags & 0x40) == 0x40)
                    FReasonFlagsTmp = FReasonFlagsTmp | 0x2;
                if ((flags & 0x20) == 0x20)
                    FReasonFlagsTmp = FReasonFlagsTmp | 0x4;
                if ((flags & 0x10) == 0x10)
                    FReasonFlagsTmp = FReasonFlagsTmp | 0x8;
                if ((flags & 0x8) == 0x8)
                    FReasonFlagsTmp = FReasonFlagsTmp | 0x10;
                if ((flags & 0x4) == 0x4)
                    FReasonFlagsTmp = FReasonFlagsTmp | 0x20;
                if ((flags & 0x2) == 0x2)
                    FReasonFlagsTmp = FReasonFlagsTmp | 0x40;                
                FReasonFlags=FReasonFlagsTmp;
                cnt++;
            }
            if (tag.getCount() > cnt && tag.getField(cnt).checkType((byte)0x84, false))
            {
                FIndirectCRL = SBASN1Tree.asn1ReadBoolean((TElASN1SimpleTag)tag.getField(cnt));
                cnt++;
            }
            // As the last field, [5] does not advance cnt, and any element after it is ignored.
            if (tag.getCount() > cnt && tag.getField(cnt).checkType((byte)0x85, false))
            {
                FOnlyContainsAttributeCerts = SBASN1Tree.asn1ReadBoolean((TElASN1SimpleTag)tag.getField(cnt));
            }
        }
        finally
        {
            Object[] a1 = {mainTag};
            SBUtils.freeAndNil(a1);
            mainTag = (TElASN1ConstrainedTag)a1[0];
        }
    }

    @Override
    public byte[] getValue()
    {
        byte[] result = new byte[0];
        TElASN1ConstrainedTag mainTag = TElASN1ConstrainedTag.createInstance();
        try
        {
            // 0x30 is the universal SEQUENCE tag; fields are appended below in [0]..[5] order,
            // which setValue depends on when reading them back.
            mainTag.setTagId((byte)0x30);
            // An empty name list leaves [0] out entirely.
            if (FDistributionPoint.getCount() > 0)
            {
                TElASN1ConstrainedTag distPointTag = (TElASN1ConstrainedTag)(mainTag.getField(mainTag.addField(true)));
                distPointTag.setTagId((byte)0xA0);
                TElASN1ConstrainedTag distNameTag = (TElASN1ConstrainedTag)(distPointTag.getField(distPointTag.addField(true)));                
                FDistributionPoint.saveToTag(distNameTag);
                // The id is set after saveToTag, so the inner element ends up as the [0] name
                // choice whatever id the save left on it.
                distNameTag.setTagId((byte)0xA0);
            }
            // Booleans are written only when true; false ones are left out of the encoding.
            if (FOnlyContainsUserCerts)
            {
                TElASN1SimpleTag boolTag = (TElASN1SimpleTag)(mainTag.getField(mainTag.addField(false)));
                SBASN1Tree.asn1WriteBoolean(boolTag, true);
                boolTag.setTagId((byte)0x81);
            }
            if (FOnlyContainsCACerts)
            {
                TElASN1SimpleTag boolTag = (TElASN1SimpleTag)(mainTag.getField(mainTag.addField(false)));
                SBASN1Tree.asn1WriteBoolean(boolTag, true);
                boolTag.setTagId((byte)0x82);
            }
            if (FReasonFlagsIncluded)
            {
                TElASN1SimpleTag reasonFlagsTag = (TElASN1SimpleTag)(mainTag.getField(mainTag.addField(false)));
                int flags = FReasonFlags;
                // Translate the reason flag values into bit string bits
                int bn = 0;
                if ((flags & 0x400) == 0x400)
                    bn = bn | 0x400;
                if ((flags & 0x200) == 0x200)
                    bn = bn | 0x200;
                if ((flags & 0x100) == 0x100)
                    bn = bn | 0x100;
                if ((flags & 0x80) == 0x80)
                    bn = bn | 0x80;
                // 0x1 is kept as 0x1 here, and bits 0x2..0x40 are mirrored back to 0x40..0x2,
                // reversing setValue. For example, a mask of 0x6 gives bn 0x40 | 0x20 = 0x60.
                if ((flags & 0x1) == 0x1)
                    bn = bn | 0x1;
                if ((flags & 0x2) == 0x2)
                    bn = bn | 0x40;
                if ((flags & 0x4) == 0x4)
                    bn = bn | 0x20;
                if ((flags & 0x8) == 0x8)
                    bn = bn | 0x10;
                if ((flags & 0x10) == 0x10)
                    bn = bn | 0x8;
                if ((flags & 0x20) == 0x20)
                    bn = bn | 0x4;
                if ((flags & 0x40) == 0x40)
                    bn = bn | 0x2;
                // One content byte when bn fits in 8 bits, otherwise the low byte first, as setValue
                // reads it, so the second octet carries the 0x800..0x100 range.
                byte[] bitString = bn <= 0xFF ? SBASN1.writeBitString(SBBufferUtils.getByteArrayFromByte((byte)bn)) :
                    SBASN1.writeBitString(SBBufferUtils.getByteArrayFromWordLE((short)bn));
                // The first byte of the encoded bit string is its tag octet, which is replaced by
                // 0x83 so the field carries implicit tag [3]. Header writing is turned off so the
                // tag stores these bytes exactly as they are.
                bitString[0] = (byte)0x83;
                reasonFlagsTag.setWriteHeader(false);
                reasonFlagsTag.setContent(bitString);
                // The local array is released through a by-reference wrapper once setContent has
                // been given the bytes.
                byte[][] bitStringRef = new byte[1][];
                system.fpc_initialize_array_dynarr(bitStringRef, 0);
                bitStringRef[0] = bitString;
                SBUtils.releaseArray(bitStringRef);
            }
            if (FIndirectCRL)
            {
                TElASN1SimpleTag boolTag = (TElASN1SimpleTag)(mainTag.getField(mainTag.addField(false)));
                SBASN1Tree.asn1WriteBoolean(boolTag, true);
                boolTag.setTagId((byte)0x84);
            }
            if (FOnlyContainsAttributeCerts)
            {
                TElASN1SimpleTag boolTag = (TElASN1SimpleTag)(mainTag.getField(mainTag.addField(false)));
                SBASN1Tree.asn1WriteBoolean(boolTag, true);
                boolTag.setTagId((byte)0x85);
            }

            // First pass obtains the required size, second pass writes the data
            byte[][] resultRef = new byte[1][];
            system.fpc_initialize_array_dynarr(resultRef, 0);
            resultRef[0] = result;
            int[] encodedSize = {0}; 
            mainTag.saveToBuffer(resultRef, encodedSize);
            // The first call receives an empty buffer and fills encodedSize; the array is then
            // sized to that value, filled by the second call, and trimmed to the size that call
            // reports.
            result = (byte[])system.fpc_setlength_dynarr_generic(resultRef[0], 
                    new byte[encodedSize[0]], false, true);
            resultRef = new byte[1][];
            system.fpc_initialize_array_dynarr(resultRef, 0);
            resultRef[0] = result;
            mainTag.saveToBuffer(resultRef, encodedSize);
            result = (byte[])system.fpc_setlength_dynarr_generic(resultRef[0], 
                    new byte[encodedSize[0]], false, true); 
            return result;
        }
        finally
        {
            Object[] a0 = {mainTag};
            SBUtils.freeAndNil(a0);
            mainTag = (TElASN1ConstrainedTag)a0[0];
        }
    }

    /**
     * Empty; it runs from the static initializer and sets up nothing for this class.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Creates the name list that the other methods use without null checks; reason flags start out
     * excluded from the encoding.
     */
    public TElIssuingDistributionPointCRLExtension()
    {
        super();
        FDistributionPoint = new TElGeneralNames();
        FReasonFlagsIncluded = false;
    }

    /**
     * Returns the field itself, so callers change the extension's names through this object rather
     * than a copy.
     */
    public TElGeneralNames getDistributionPoint()
    {
        return FDistributionPoint;
    }

    public boolean getIndirectCRL()
    {
        return FIndirectCRL;
    }

    public void setIndirectCRL(boolean value)
    {
        FIndirectCRL = value;
    }

    public boolean getOnlyContainsAttributeCerts()
    {
        return FOnlyContainsAttributeCerts;
    }

    public void setOnlyContainsAttributeCerts(boolean value)
    {
        FOnlyContainsAttributeCerts = value;
    }

    public boolean getOnlyContainsCACerts()
    {
        return FOnlyContainsCACerts;
    }

    public void setOnlyContainsCACerts(boolean value)
    {
        FOnlyContainsCACerts = value;
    }

    public boolean getOnlyContainsUserCerts()
    {
        return FOnlyContainsUserCerts;
    }

    public void setOnlyContainsUserCerts(boolean value)
    {
        FOnlyContainsUserCerts = value;
    }

    /**
     * Returns the internal mask, not the bit string bits; a decoded bit string 0x60, for example,
     * reads back here as 0x6.
     */
    public int getOnlySomeReasons()
    {
        return FReasonFlags;
    }

    /**
     * Changing the mask has no effect on getValue unless setReasonFlagsIncluded(true) is also
     * called.
     */
    public void setOnlySomeReasons(int value)
    {
        FReasonFlags = value;
    }

    public boolean getReasonFlagsIncluded()
    {
        return FReasonFlagsIncluded;
    }

    public void setReasonFlagsIncluded(boolean value)
    {
        FReasonFlagsIncluded = value;
    }

}
