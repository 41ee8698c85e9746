/*
 * Holds a symmetric key as a single byte array and converts it to and from a TElKMIPNode tree. The
 * tree is a key value node with one key material child holding the key, plus any set attributes.
 * isSet requires a non-empty key, and saveToNode and loadFromNode both throw EElKMIPError when it
 * fails.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPTransparentSymmetricKeyValue extends TElKMIPBasePlaintextKeyValue {
    public static void fpc_init_typed_consts_helper() {
    }

    protected byte[] FKey;

    final public void setKey(byte[] Value) {
        FKey = SBBufferUtils.cloneArray(Value);
    }

    protected void clear() {
        super.clear();
        FKey = SBUtils.emptyArray();
    }

    public byte[] getKey() {
        return FKey;
    }

    public boolean isSet() {
        return (FKey != null ? FKey.length : 0) > 0;
    }

    public void saveToNode(TElKMIPNode Node) {
        int tmpChildNodeIndex;

        if (!isSet()) {
            throw new EElKMIPError("Invalid Key Value");
        }
        Node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE));
        Node.setTagType(1);
        tmpChildNodeIndex = Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_MATERIAL)));
        // Unlike the RSA key values, the key entry is created with type code 8 rather than 4.
        Node.getChildNode(tmpChildNodeIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY), (byte) 8, FKey));
        if (FAttributes.isSet()) {
            (FAttributes).saveToParentNode(Node);
        }
    }

    public void loadFromNode(TElKMIPNode Node) {
        TElKMIPNode tmpKeyMaterialNode;

        if (!SBBufferUtils.compareContent(Node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE)) {
            throw new EElKMIPError("Wrong Tag Name");
        }
        clear();

        // The index returned by loadAttributesFromNode selects the key material child. Within it
        // only the key tag is read, and the last one wins if it repeats.
        tmpKeyMaterialNode = Node.getChildNode(loadAttributesFromNode(Node));
        for (int stop = tmpKeyMaterialNode.getChildNodesCount() - 1, i = 0; i <= stop; i++) {
            if (SBBufferUtils.compareContent(tmpKeyMaterialNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY)) {
                FKey = SBBufferUtils.cloneArray(tmpKeyMaterialNode.getChildNode(i).getValueAsByteArray());
            }
        }

        if (!isSet()) {
            throw new EElKMIPError("Invalid Key Value");
        }
    }

    /**
     * Raises EElKMIPError for any other type, or null, before copying attributes and the key.
     */
    public void assign(TElKMIPKeyValue Source) {
        if (!(Source instanceof TElKMIPTransparentSymmetricKeyValue)) {
            throw new EElKMIPError("Invalid type cast");
        }
        (FAttributes).assign(((TElKMIPTransparentSymmetricKeyValue) (Source)).FAttributes);
        setKey(((TElKMIPTransparentSymmetricKeyValue) (Source)).getKey());
    }

    /**
     * Stores the key without calling clear() or checking it. Validity is only tested later, by
     * saveToNode.
     */
    public TElKMIPTransparentSymmetricKeyValue(byte[] SKey) {
        super();
        FKey = SBBufferUtils.cloneArray(SKey);
    }

    public TElKMIPTransparentSymmetricKeyValue() {

    }

    static {
        fpc_init_typed_consts_helper();
    }
}
