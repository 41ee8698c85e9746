/*
 * Holds a KMIP Split Key object (part count, part identifier, threshold, split method, optional
 * prime field size and a key block) and converts it to and from a TElKMIPNode structure. Each of
 * the three integer fields has a companion FIsSet flag raised by its setter, so 0 can be stored as
 * a real value. The split method uses 0 for unset and accepts only 1 to 4. isSet needs all three
 * flags, a method above zero and a set key block. saveToNode refuses to write without it, and
 * loadFromNode throws without it. The key block is created with the object and released in
 * Destroy.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPSplitKeyObject extends TElKMIPObject
{
    protected int FSplitKeyParts;
    protected int FKeyPartIdentifier;
    protected int FSplitKeyThreshold;
    protected int FSplitKeyMethod;
    protected byte[] FPrimeFieldSize;
    /**
     * Reused for the object's lifetime: loadFromNode and assign fill this instance rather than
     * replacing it.
     */
    protected TElKMIPKeyBlock FKeyBlock = new obnorix.KMIPCommon.TElKMIPKeyBlock();

    /**
     * Raised only by the setters and lowered only by clear, or copied from a source in assign.
     */
    protected boolean FIsSetSplitKeyParts;
    protected boolean FIsSetKeyPartIdentifier;
    protected boolean FIsSetSplitKeyThreshold;

    static
    {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy()
    {
        // freeAndNil works on an array slot, so the field is read back from that slot afterwards.
        Object[] args = { FKeyBlock };
        SBUtils.freeAndNil(args);
        FKeyBlock = (TElKMIPKeyBlock)(args[0]);
        super.Destroy();
    }

    public final void setSplitKeyParts(int value)
    {
        FIsSetSplitKeyParts = true;
        FSplitKeyParts = value;
    }

    public final void setKeyPartIdentifier(int value)
    {
        FIsSetKeyPartIdentifier = true;
        FKeyPartIdentifier = value;
    }

    public final void setSplitKeyThreshold(int value)
    {
        FIsSetSplitKeyThreshold = true;
        FSplitKeyThreshold = value;
    }

    public final void setSplitKeyMethod(int value)
    {
        // Zero is rejected here, which keeps 0 free to mean unset for isSet.
        if (value < 1 || value > 4) /* known methods are 1..4 */
            throw new EElKMIPError("Unknown Split Key Method");

        FSplitKeyMethod = value;
    }

    public final void setPrimeFieldSize(byte[] value)
    {
        FPrimeFieldSize = SBBufferUtils.cloneArray(value);
    }

    /**
     * Resets the flags, method, prime field size and key block but leaves the three integer
     * values; the lowered flags are what make those values count as unset.
     */
    protected final void clear()
    {
        FSplitKeyMethod = 0;

        FIsSetSplitKeyParts = false;
        FIsSetKeyPartIdentifier = false;
        FIsSetSplitKeyThreshold = false;
        FPrimeFieldSize = SBUtils.emptyArray();

        FKeyBlock.clear();
    }

    @Override
    public boolean isSet()
    {
        return FIsSetSplitKeyParts && FIsSetKeyPartIdentifier && FIsSetSplitKeyThreshold
                && FSplitKeyMethod > 0 && FKeyBlock.isSet();
    }

    @Override
    public void saveToNode(TElKMIPNode node)
    {
        if (!isSet())
            throw new EElKMIPError("Invalid Object");

        node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY));
        // Type 1 marks a structure; the integer and enumeration children follow in a fixed order,
        // with the key block last.
        node.setTagType(1 /* structure */);
        node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY_PARTS),
                2 /* integer */, FSplitKeyParts, null));
        node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_PART_IDENTIFIER),
            2 /* integer */, FKeyPartIdentifier, null));

        node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY_THRESHOLD),
            2 /* integer */, FSplitKeyThreshold, null));

        node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY_METHOD),
            5 /* enumeration */, FSplitKeyMethod, null));
        // Prime field size is optional and written as a big integer only when non-empty.
        if ((FPrimeFieldSize != null ? FPrimeFieldSize.length : 0) > 0)
            node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIME_FIELD_SIZE),
                4 /* big integer */, FPrimeFieldSize));

        // addChildNode(null) returns the index of a new child, and the key block writes itself
        // into the node at that index.
        FKeyBlock.saveToNode(node.getChildNode(node.addChildNode(null)));
    }

    @Override
    public void loadFromNode(TElKMIPNode node)
    {
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY))
            throw new EElKMIPError("Wrong Tag Name");

        clear();

        int i;

        // An empty node skips the loop, and the isSet check below then throws.
        int lastIndex = node.getChildNodesCount() - 1;
        if (lastIndex >= 0)
        {
            i = -1;
            while (lastIndex > i)
            {
                i += 1;

                // Each tag is tested by its own if, not else-if; unrecognised tags are ignored,
                // and a repeated tag overwrites the earlier value.
                if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(),
                        SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY_PARTS))
                    setSplitKeyParts(node.getChildNode(i).getValueAsInteger());

                if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(),
                        SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_PART_IDENTIFIER))
                    setKeyPartIdentifier(node.getChildNode(i).getValueAsInteger());

                if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(),
                        SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY_THRESHOLD))
                    setSplitKeyThreshold(node.getChildNode(i).getValueAsInteger());

                if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(),
                        SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY_METHOD))
                {
                    int splitKeyMethod = node.getChildNode(i).getValueAsInteger();
                    // The same range is checked again in setSplitKeyMethod, and both throw the
                    // same error.
                    if (splitKeyMethod < 1 || splitKeyMethod > 4) /* known methods are 1..4 */
                        throw new EElKMIPError("Unknown Split Key Method");

                    setSplitKeyMethod(splitKeyMethod);
                }

                if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(),
                        SBKMIPEncodingCommon.SB_KMIP_TAG_PRIME_FIELD_SIZE))
                    setPrimeFieldSize(node.getChildNode(i).getValueAsByteArray());

                if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(),
                        SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_BLOCK))
                    FKeyBlock.loadFromNode(node.getChildNode(i));

            }

        }

        // Example: children with parts 3, identifier 1, threshold 2, method 1 and a key block
        // pass. Dropping the threshold leaves its flag false, and the load throws.
        if (!isSet())
            throw new EElKMIPError("Invalid Object");
    }

    @Override
    public void assign(TElKMIPObject source)
    {
        // A source of another type throws before any field changes.
        if (!(source instanceof TElKMIPSplitKeyObject))
            throw new EElKMIPError("Invalid type cast");

        // Values and flags are copied directly, not through the setters, and super.assign is not
        // called; the key block is assigned into the existing instance.
        FSplitKeyParts = ((TElKMIPSplitKeyObject)source).getSplitKeyParts();
        FKeyPartIdentifier = ((TElKMIPSplitKeyObject)source).getKeyPartIdentifier();
        FSplitKeyThreshold = ((TElKMIPSplitKeyObject)source).getSplitKeyThreshold();
        FSplitKeyMethod = ((TElKMIPSplitKeyObject)source).getSplitKeyMethod();
        FPrimeFieldSize = ((TElKMIPSplitKeyObject)source).getPrimeFieldSize();
        FKeyBlock.assign(((TElKMIPSplitKeyObject)source).getKeyBlock());
        FIsSetSplitKeyParts = ((TElKMIPSplitKeyObject)source).getIsSetSplitKeyParts();
        FIsSetKeyPartIdentifier = ((TElKMIPSplitKeyObject)source).getIsSetKeyPartIdentifier();

        FIsSetSplitKeyThreshold = ((TElKMIPSplitKeyObject)source).getIsSetSplitKeyThreshold();
    }

    public TElKMIPSplitKeyObject()
    {
        super();

        // clear lowers the flags and sets the method to 0, so a default-built object is not set.
        clear();
    }

    /**
     * Only the key format type reaches the key block; isSet also depends on FKeyBlock.isSet, which
     * this constructor does not otherwise prepare.
     */
    public TElKMIPSplitKeyObject(int splitKeyParts, int keyPartIdentifier, int splitKeyThreshold,
            int splitKeyMethod, int keyFormatType)
    {
        this();

        setSplitKeyParts(splitKeyParts);
        setKeyPartIdentifier(keyPartIdentifier);
        setSplitKeyThreshold(splitKeyThreshold);
        setSplitKeyMethod(splitKeyMethod);
        FKeyBlock.setKeyFormatType(keyFormatType);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public boolean getIsSetKeyPartIdentifier()
    {
        return FIsSetKeyPartIdentifier;
    }

    public boolean getIsSetSplitKeyParts()
    {
        return FIsSetSplitKeyParts;
    }

    public boolean getIsSetSplitKeyThreshold()
    {
        return FIsSetSplitKeyThreshold;
    }

    public TElKMIPKeyBlock getKeyBlock()
    {
        return FKeyBlock;
    }

    public int getKeyPartIdentifier()
    {
        return FKeyPartIdentifier;
    }

    public byte[] getPrimeFieldSize()
    {
        return FPrimeFieldSize;
    }

    public int getSplitKeyMethod()
    {
        return FSplitKeyMethod;
    }

    public int getSplitKeyParts()
    {
        return FSplitKeyParts;
    }

    public int getSplitKeyThreshold()
    {
        return FSplitKeyThreshold;
    }

}
