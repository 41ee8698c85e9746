/*
 * Models a digest attribute with a hashing algorithm code, an optional digest byte array and an
 * optional key format type, and converts it to and from a KMIP node tree. The setters and
 * loadFromNode reject codes outside fixed ranges. isSet demands a positive hashing algorithm, so
 * saveToNode and loadFromNode both refuse an attribute without one. Byte arrays are cloned on the
 * way in, but getDigestValue hands out the stored array itself.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPDigestAttribute extends TElKMIPAttribute
{
    static {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * The no-argument constructor runs first, so the name and flags are in place before any
     * values. A keyFormatType of 0 skips the setter, because 0 fails its 1..21 check and clear has
     * already left the field at 0.
     */
    public TElKMIPDigestAttribute(int hashingAlgorithm, byte[] digestValue, int keyFormatType, int index)
    {
        this();
        setHashingAlgorithm(hashingAlgorithm);
        if (keyFormatType != 0) {
            setKeyFormatType(keyFormatType);
        }
        // Cloned like setDigestValue does, so later changes to the caller's array do not reach the
        // attribute.
        this.FDigestValue = SBBufferUtils.cloneArray(digestValue);
        this.FIndex = index;
    }

    public TElKMIPDigestAttribute()
    {
        this.clear();
        this.FName = "Digest";
        this.FReadOnly = true;
        this.FMultiple = true;
    }

    @Override
    protected void clear()
    {
        super.clear();
        this.FHashingAlgorithm = 0;
        this.FKeyFormatType = 0;
        this.FDigestValue = SBUtils.emptyArray();
    }

    @Override
    public boolean isSet()
    {
        // The digest value and key format type are optional; only a hashing algorithm above 0,
        // plus whatever the base class requires, makes the attribute complete.
        boolean result = super.isSet() && (this.FHashingAlgorithm > 0);
        return result;
    }

    @Override
    public void saveToNode(TElKMIPNode node, boolean isInBatch)
    {
        int ChildIndex;
        if (!this.isSet()) {
            throw new EElKMIPError("Invalid Attribute");
        }
        super.saveToNode(node, isInBatch);
        // All children go under one Attribute Value node: the hashing algorithm always, the digest
        // value only when non-empty, and the key format type only when above 0, in that order.
        ChildIndex = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)));
        node.getChildNode(ChildIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_HASHING_ALGORITHM), 
                5, this.FHashingAlgorithm, null));
        if ((this.FDigestValue != null ? this.FDigestValue.length : 0) > 0) {
            node.getChildNode(ChildIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DIGEST_VALUE), 
                    8, this.FDigestValue));
        }
        if (this.FKeyFormatType > 0) {
            node.getChildNode(ChildIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_FORMAT_TYPE), 
                    5, this.FKeyFormatType, null));
        }
    }

    @Override
    public void loadFromNode(TElKMIPNode node)
    {
        int BaseLoadFromNode, lastIdx, idx;
        int val;
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)) {
            throw new EElKMIPError("Wrong Tag Name");
        }
        this.clear();
        BaseLoadFromNode = this.loadFromBaseNode(node);
        if (BaseLoadFromNode < 0) {
            throw new EElKMIPError("Invalid Attribute");
        }
        // Reads the structure at the index loadFromBaseNode returned. Tags other than the three
        // known ones are skipped, and a repeated tag overwrites the earlier value.
        lastIdx = node.getChildNode(BaseLoadFromNode).getChildNodesCount() - 1;
        if (lastIdx >= 0) {
            for (idx = 0; idx <= lastIdx; idx++) {
                if (SBBufferUtils.compareContent(node.getChildNode(BaseLoadFromNode).getChildNode(idx).getTagName(), 
                        SBKMIPEncodingCommon.SB_KMIP_TAG_HASHING_ALGORITHM)) {
                    val = node.getChildNode(BaseLoadFromNode).getChildNode(idx).getValueAsInteger();
                    // unsigned range check: only 1..13 are accepted
                    if (((val - 0x01 ^ 0x80000000) >= -2147483635)) {
                        throw new EElKMIPError("Unknown Hashing Algorithm");
                    }
                    this.setHashingAlgorithm(val);
                }
                if (SBBufferUtils.compareContent(node.getChildNode(BaseLoadFromNode).getChildNode(idx).getTagName(), 
                        SBKMIPEncodingCommon.SB_KMIP_TAG_DIGEST_VALUE)) {
                    this.setDigestValue(node.getChildNode(BaseLoadFromNode).getChildNode(idx).getValueAsByteArray());
                }
                if (SBBufferUtils.compareContent(node.getChildNode(BaseLoadFromNode).getChildNode(idx).getTagName(), 
                        SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_FORMAT_TYPE)) {
                    val = node.getChildNode(BaseLoadFromNode).getChildNode(idx).getValueAsInteger();
                    // unsigned range check: only 1..21 are accepted
                    if (((val - 0x01 ^ 0x80000000) >= -2147483627)) {
                        throw new EElKMIPError("Unknown Key Format Type");
                    }
                    this.setKeyFormatType(val);
                }
            }
        }
        // Fails when no hashing algorithm child was present, because clear left the code at 0.
        if (!this.isSet()) {
            throw new EElKMIPError("Invalid Attribute");
        }
    }

    @Override
    public void assign(TElKMIPAttribute Source)
    {
        if (!(Source instanceof TElKMIPDigestAttribute)) {
            throw new EElKMIPError("Invalid type cast");
        }
        super.assign(Source);
        // The codes are copied straight into the fields without the setters' range checks; the
        // digest is cloned through setDigestValue.
        this.FHashingAlgorithm = ((TElKMIPDigestAttribute) Source).getHashingAlgorithm();
        this.setDigestValue(((TElKMIPDigestAttribute) Source).getDigestValue());
        this.FKeyFormatType = ((TElKMIPDigestAttribute) Source).getKeyFormatType();
    }

    public final void setHashingAlgorithm(int Value)
    {
        // Subtracting 1 and flipping the sign bit makes this an unsigned test of Value-1 against
        // 13. So 0, negatives and values above 13 all throw, and the field stays unchanged.
        if (((Value - 0x01 ^ 0x80000000) >= -2147483635)) {
            throw new EElKMIPError("Unknown Hashing Algorithm");
        }
        this.FHashingAlgorithm = Value;
    }

    public final void setDigestValue(byte[] Value)
    {
        this.FDigestValue = SBBufferUtils.cloneArray(Value);
    }

    public final void setKeyFormatType(int Value)
    {
        // Same unsigned test with bound 21: Value 21 gives 20 and passes, while Value 22 gives 21
        // and throws.
        if (((Value - 0x01 ^ 0x80000000) >= -2147483627)) {
            throw new EElKMIPError("Unknown Key Format Type");
        }
        this.FKeyFormatType = Value;
    }

    /**
     * Empty, so calling it from the static block has no effect.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    protected byte[] FDigestValue;
    protected int FHashingAlgorithm;
    protected int FKeyFormatType;

    public byte[] getDigestValue() {
        // Returns the stored array, not a copy, so a caller who changes it changes the attribute.
        return FDigestValue;
    }

    public int getHashingAlgorithm() {
        return FHashingAlgorithm;
    }

    public int getKeyFormatType() {
        return FKeyFormatType;
    }


}
