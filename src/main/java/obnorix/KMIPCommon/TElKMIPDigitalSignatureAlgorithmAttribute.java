/*
 * Integer attribute limited to digital signature algorithm codes 1 through 16 and to object types
 * 1 and 9. It is written as one Attribute Value node and read back from the child that
 * loadFromBaseNode locates.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPDigitalSignatureAlgorithmAttribute extends TElKMIPIntegerAttribute
{
    static {
        fpc_init_typed_consts_helper();
    }
    
    public TElKMIPDigitalSignatureAlgorithmAttribute(int val, int idx)
    {
        this();
        setValue(val);
        this.FIndex = idx;
    }

    public TElKMIPDigitalSignatureAlgorithmAttribute()
    {
        this.clear();
        this.FName = "Digital Signature Algorithm";
        this.FReadOnly = true;
        this.FMultiple = true;
    }

    @Override
    public boolean isSupportedObject(int objectType)
    {
        // Only these two object type codes return true.
        boolean result = objectType == 1 || objectType == 9;
        return result;
    }

    @Override
    public void setValue(int val)
    {
        // unsigned range check: only 1..16 are accepted
        if ((val - 0x01 ^ 0x80000000) >= -2147483632) {
            throw new EElKMIPError("Unknown Digital Signature Algorithm");
        }
        this.FValue = val;
    }

    @Override
    public void saveToNode(TElKMIPNode node, boolean isInBatch)
    {
        if (!this.isSet()) {
            throw new EElKMIPError("Invalid Attribute");
        }
        super.saveToNode(node, isInBatch);
        // Besides node type 5 and the stored value, the value node also takes the signature
        // algorithm tag as its last constructor argument.
        node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE), 
                5, this.FValue, 
                TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM)));
    }

    @Override
    public void loadFromNode(TElKMIPNode node)
    {
        int BaseLoadFromNode;
        int val;
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)) {
            throw new EElKMIPError("Wrong Tag Name");
        }
        this.clear();
        BaseLoadFromNode = this.loadFromBaseNode(node);
        if (BaseLoadFromNode < 0) {
            throw new EElKMIPError("Invalid Attribute");
        }
        // The value is read straight from the child at the returned index, then checked against
        // the same 1..16 range that setValue applies.
        val = node.getChildNode(BaseLoadFromNode).getValueAsInteger();
        if ((val - 0x01 ^ 0x80000000) >= -2147483632) {
            throw new EElKMIPError("Unknown Digital Signature Algorithm");
        }
        this.setValue(val);
        if (!this.isSet()) {
            throw new EElKMIPError("Invalid Attribute");
        }
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
