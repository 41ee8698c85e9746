/*
 * Holds the content of an extension as a TElPKCS7Attributes list, and the OID is fixed to the
 * constant that getOID copies from SBX509Ext. setValue decodes the extension bytes into attribute
 * ids, each with its list of encoded values. The list is created in the constructor, emptied by
 * clear and by each setValue, and freed in Destroy.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElSubjectDirectoryAttributesExtension extends TElCustomExtension
{
    /**
     * Owned by this object, and must not be null, because clear and setValue use it without a
     * check.
     */
    TElPKCS7Attributes FAttributes;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public TElPKCS7Attributes getAttributes()
    {
        return FAttributes;
    }

    @Override
    public void Destroy()
    {
        {
            Object[] stmp1 = new Object[]{FAttributes};
            SBUtils.freeAndNil(stmp1);
            FAttributes = (TElPKCS7Attributes)stmp1[0];
        }
        super.Destroy();
    }

    @Override
    protected void clear()
    {
        super.clear();
        // Only the entries are removed; the list object itself is kept for reuse.
        FAttributes.setCount(0);
    }

    @Override
    public byte[] getOID()
    {
        // Returns a copy, so a caller that changes the bytes does not change the shared constant.
        return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_SUBJECT_DIRECTORY_ATTRIBUTES);
    }

    /**
     * Left empty because the OID is fixed, so any value passed here is ignored.
     */
    @Override
    public void setOID(byte[] oid)
    {
    }

    /**
     * Decodes value after passing it to the base class. If the input does not parse, or its single
     * top-level element is not a constructed type 48 tag, the list stays empty and no error is
     * raised. Inner elements that do not match the expected shape are skipped one by one.
     */
    @Override
    public void setValue(byte[] value)
    {
        TElASN1ConstrainedTag tg;
        TElASN1ConstrainedTag seq;
        TElASN1ConstrainedTag attr;
        TElASN1ConstrainedTag vtg;
        byte[] buf = new byte[0];
        byte[][] bufRef;
        int[] lenRef;
        int l;
        int stmp1;
        int stmp2;
        super.setValue(value);
        // Cleared before parsing so that a failed parse leaves no attributes from an earlier
        // value.
        FAttributes.setCount(0);
        tg = TElASN1ConstrainedTag.createInstance();
        try
        {
            if ((tg.loadFromBuffer(value) && (tg.getCount() == 1)) && tg.getField(0).checkType((byte)48, true))
            {
                seq = (TElASN1ConstrainedTag)tg.getField(0);
                stmp1 = 0;
                stmp2 = seq.getCount() - 1;
                if ((stmp1 <= stmp2) && (stmp2 >= 0))
                {
                    for (int i = stmp1;;i++)
                    {
                        if (seq.getField(i).checkType((byte)48, true))
                        {
                            attr = (TElASN1ConstrainedTag)seq.getField(i);
                            // An attribute needs exactly two fields: a primitive type 6 tag whose
                            // content becomes the attribute id, and a constructed type 49 tag that
                            // holds its values.
                            if ((attr.getCount() == 2) && attr.getField(0).checkType((byte)6, false)
                                    && attr.getField(1).checkType((byte)49, true))
                            {
                                FAttributes.setCount(FAttributes.getCount() + 1);
                                // The new attribute is at index Count-1, and its values are added
                                // at that same index.
                                FAttributes.setAttribute(FAttributes.getCount() - 1, ((TElASN1SimpleTag)attr.getField(0)).getContent());
                                vtg = (TElASN1ConstrainedTag)attr.getField(1);
                                for (int stmp3 = 0,
                                          stmp4 = vtg.getCount() - 1;
                                          (stmp3 <= stmp4) && (stmp4 >= 0);
                                          stmp3++)
                                {
                                    // first call only queries the encoded size
                                    bufRef = new byte[][]{ buf };
                                    lenRef = new int[]{0};
                                    vtg.getField(stmp3).saveToBuffer(bufRef, lenRef);
                                    l = lenRef[0];
                                    // Sizes the buffer to the reported length so that the second
                                    // call can write into it.
                                    buf = (byte[])system.fpc_setlength_dynarr_generic(bufRef[0], new byte[l], false, true);
                                    bufRef = new byte[][]{ buf };
                                    lenRef = new int[]{l};
                                    vtg.getField(stmp3).saveToBuffer(bufRef, lenRef);
                                    // Cuts the buffer to the length actually written. Each value
                                    // is stored as the bytes saveToBuffer produced for that
                                    // element.
                                    buf = (byte[])system.fpc_setlength_dynarr_generic(bufRef[0], new byte[lenRef[0]], false, true);
                                    FAttributes.getValue(FAttributes.getCount() - 1).add(buf);
                                }
                            }
                        }
                        if (!(i < stmp2))
                            break;
                    }
                }
            }
        }
        finally
        {
            {
                // The parsed tag tree is freed whether or not parsing succeeded.
                Object[] stmp5 = new Object[]{tg};
                SBUtils.freeAndNil(stmp5);
                tg = (TElASN1ConstrainedTag)stmp5[0];
            }
        }
    }

    public TElSubjectDirectoryAttributesExtension()
    {
        FAttributes = new TElPKCS7Attributes();
    }
}
