/*
 * Holds an RSA public key as a modulus and a public exponent, both required, and converts it to
 * and from a TElKMIPNode tree in the same layout as the private key value class. saveToNode writes
 * a key value node whose key material child holds the modulus and then the public exponent,
 * followed by any set attributes. loadFromNode clears the object, reads those two tags back and
 * throws EElKMIPError if either is missing or empty.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPTransparentRSAPublicKeyValue extends TElKMIPBasePlaintextKeyValue {
    public static void fpc_init_typed_consts_helper() {
    }

    protected byte[] FModulus;
    protected byte[] FPublicExponent;

    final public void setModulus(byte[] Value) {
        FModulus = SBBufferUtils.cloneArray(Value);
    }

    final public void setPublicExponent(byte[] Value) {
        FPublicExponent = SBBufferUtils.cloneArray(Value);
    }

    public byte[] getModulus() {
        return FModulus;
    }

    public byte[] getPublicExponent() {
        return FPublicExponent;
    }

    protected void clear() {
        super.clear();
        FModulus = SBUtils.emptyArray();
        FPublicExponent = SBUtils.emptyArray();
    }

    /**
     * Both parts must be non-empty. Null counts as length 0, so a modulus with a null exponent
     * gives false.
     */
    public boolean isSet() {
        return ((FModulus != null ? FModulus.length : 0) > 0) && ((FPublicExponent != null ? FPublicExponent.length : 0) > 0);
    }

    public void saveToNode(TElKMIPNode Node) {
        int tmpChildNodeIndex;

        if (!isSet()) {
            throw new EElKMIPError("Invalid Key Value");
        }
        Node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE));
        Node.setTagType(1);
        tmpChildNodeIndex = Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_MATERIAL)));
        // Both entries are written without further checks because isSet has already required them
        // to be non-empty.
        Node.getChildNode(tmpChildNodeIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_MODULUS), (byte) 4, FModulus));
        Node.getChildNode(tmpChildNodeIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_EXPONENT), (byte) 4, FPublicExponent));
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

        tmpKeyMaterialNode = Node.getChildNode(loadAttributesFromNode(Node));
        // Tags other than the two parts are ignored, and a repeated tag overwrites the earlier
        // value.
        for (int stop = tmpKeyMaterialNode.getChildNodesCount() - 1, i = 0; i <= stop; i++) {
            if (SBBufferUtils.compareContent(tmpKeyMaterialNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_MODULUS)) {
                FModulus = SBBufferUtils.cloneArray(tmpKeyMaterialNode.getChildNode(i).getValueAsByteArray());
            }
            if (SBBufferUtils.compareContent(tmpKeyMaterialNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_EXPONENT)) {
                FPublicExponent = SBBufferUtils.cloneArray(tmpKeyMaterialNode.getChildNode(i).getValueAsByteArray());
            }
        }

        // Throwing here leaves whatever was read in place, such as a modulus without an exponent.
        if (!isSet()) {
            throw new EElKMIPError("Invalid Key Value");
        }
    }

    /**
     * Any other type, or null, raises EElKMIPError before the attributes or key parts are touched.
     */
    public void assign(TElKMIPKeyValue Source) {
        if (!(Source instanceof TElKMIPTransparentRSAPublicKeyValue)) {
            throw new EElKMIPError("Invalid type cast");
        }
        (FAttributes).assign(((TElKMIPTransparentRSAPublicKeyValue) (Source)).FAttributes);
        setModulus(((TElKMIPTransparentRSAPublicKeyValue) (Source)).getModulus());
        setPublicExponent(((TElKMIPTransparentRSAPublicKeyValue) (Source)).getPublicExponent());
    }

    /**
     * Sets both parts directly without calling clear() or validating them. isSet is only checked
     * later, by saveToNode.
     */
    public TElKMIPTransparentRSAPublicKeyValue(byte[] SModulus, byte[] SPublicExponent) {
        super();
        FModulus = SBBufferUtils.cloneArray(SModulus);
        FPublicExponent = SBBufferUtils.cloneArray(SPublicExponent);
    }

    public TElKMIPTransparentRSAPublicKeyValue() {

    }

    static {
        fpc_init_typed_consts_helper();
    }
}
