/*
 * Holds the parts of an RSA private key as separate byte arrays and converts them to and from a
 * tree of TElKMIPNode objects. saveToNode writes a key value node with one key material child,
 * which gets an entry for each non-empty part. loadFromNode clears the object and reads the same
 * layout back. isSet is the shared validity test. Both methods throw EElKMIPError when it fails:
 * saveToNode before writing anything, loadFromNode after reading. Attributes live in the inherited
 * FAttributes and are handled alongside the key material.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPTransparentRSAPrivateKeyValue extends TElKMIPBasePlaintextKeyValue {
    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Each part is a raw byte array, and every check here treats a null array and a zero-length
     * array alike as absent.
     */
    protected byte[] FModulus;
    protected byte[] FPrivateExponent;
    protected byte[] FPublicExponent;
    protected byte[] FP;
    protected byte[] FQ;
    protected byte[] FPrimeExponentP;
    protected byte[] FPrimeExponentQ;
    protected byte[] FCRTCoefficient;

    /**
     * Each setter stores the result of SBBufferUtils.cloneArray on its argument, while the getters
     * below return the stored field itself.
     */
    final public void setModulus(byte[] Value) {
        FModulus = SBBufferUtils.cloneArray(Value);
    }

    final public void setPrivateExponent(byte[] Value) {
        FPrivateExponent = SBBufferUtils.cloneArray(Value);
    }

    final public void setPublicExponent(byte[] Value) {
        FPublicExponent = SBBufferUtils.cloneArray(Value);
    }

    final public void setP(byte[] Value) {
        FP = SBBufferUtils.cloneArray(Value);
    }

    final public void setQ(byte[] Value) {
        FQ = SBBufferUtils.cloneArray(Value);
    }

    final public void setPrimeExponentP(byte[] Value) {
        FPrimeExponentP = SBBufferUtils.cloneArray(Value);
    }

    final public void setPrimeExponentQ(byte[] Value) {
        FPrimeExponentQ = SBBufferUtils.cloneArray(Value);
    }

    final public void setCRTCoefficient(byte[] Value) {
        FCRTCoefficient = SBBufferUtils.cloneArray(Value);
    }

    /**
     * Resets every key part to SBUtils.emptyArray() after the base class reset. loadFromNode calls
     * it first so that parts missing from the input do not keep earlier values.
     */
    protected void clear() {
        super.clear();
        FModulus = SBUtils.emptyArray();
        FPrivateExponent = SBUtils.emptyArray();
        FPublicExponent = SBUtils.emptyArray();
        FP = SBUtils.emptyArray();
        FQ = SBUtils.emptyArray();
        FPrimeExponentP = SBUtils.emptyArray();
        FPrimeExponentQ = SBUtils.emptyArray();
        FCRTCoefficient = SBUtils.emptyArray();
    }

    public byte[] getModulus() {
        return FModulus;
    }

    public byte[] getPrivateExponent() {
        return FPrivateExponent;
    }

    public byte[] getPublicExponent() {
        return FPublicExponent;
    }

    public byte[] getP() {
        return FP;
    }

    public byte[] getQ() {
        return FQ;
    }

    public byte[] getPrimeExponentP() {
        return FPrimeExponentP;
    }

    public byte[] getPrimeExponentQ() {
        return FPrimeExponentQ;
    }

    public byte[] getCRTCoefficient() {
        return FCRTCoefficient;
    }

    /**
     * Null is read as length 0 throughout. For example, a modulus with P set, Q empty, and no
     * private exponent or prime exponents gives false. The public exponent and CRT coefficient
     * never affect the result.
     */
    public boolean isSet() {
        // the modulus plus either the private exponent, both primes, or both prime exponents
        return ((FModulus != null ? FModulus.length : 0) > 0) && (((FPrivateExponent != null ? FPrivateExponent.length : 0) > 0) || (((FP != null ? FP.length : 0) > 0) && ((FQ != null ? FQ.length : 0) > 0)) || (((FPrimeExponentP != null ? FPrimeExponentP.length : 0) > 0) && ((FPrimeExponentQ != null ? FPrimeExponentQ.length : 0) > 0)));
    }

    public void saveToNode(TElKMIPNode Node) {
        int tmpChildNodeIndex;

        // Validation comes first, so a failing call throws before Node is changed.
        if (!isSet()) {
            throw new EElKMIPError("Invalid Key Value");
        }
        Node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE));
        // The outer node gets tag type 1. The key material node is added as a child, and the index
        // from addChildNode is reused for every entry so they land in that child even if Node
        // already had children.
        Node.setTagType(1);
        tmpChildNodeIndex = Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_MATERIAL)));
        // The modulus needs no length check because isSet has already required it. The other parts
        // follow in a fixed order (private exponent, public exponent, P, Q, the two prime
        // exponents, CRT coefficient), and each is skipped when empty.
        Node.getChildNode(tmpChildNodeIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_MODULUS), (byte) 4, FModulus));
        if ((FPrivateExponent != null ? FPrivateExponent.length : 0) > 0) {
            Node.getChildNode(tmpChildNodeIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_EXPONENT), (byte) 4, FPrivateExponent));
        }
        if ((FPublicExponent != null ? FPublicExponent.length : 0) > 0) {
            Node.getChildNode(tmpChildNodeIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_EXPONENT), (byte) 4, FPublicExponent));
        }
        if ((FP != null ? FP.length : 0) > 0) {
            Node.getChildNode(tmpChildNodeIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_P), (byte) 4, FP));
        }
        if ((FQ != null ? FQ.length : 0) > 0) {
            Node.getChildNode(tmpChildNodeIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_Q), (byte) 4, FQ));
        }
        if ((FPrimeExponentP != null ? FPrimeExponentP.length : 0) > 0) {
            Node.getChildNode(tmpChildNodeIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIME_EXPONENT_P), (byte) 4, FPrimeExponentP));
        }
        if ((FPrimeExponentQ != null ? FPrimeExponentQ.length : 0) > 0) {
            Node.getChildNode(tmpChildNodeIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIME_EXPONENT_Q), (byte) 4, FPrimeExponentQ));
        }
        if ((FCRTCoefficient != null ? FCRTCoefficient.length : 0) > 0) {
            Node.getChildNode(tmpChildNodeIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CRT_COEFFICIENT), (byte) 4, FCRTCoefficient));
        }
        // Attributes go onto Node itself, after the key material child, and only when FAttributes
        // reports that it is set.
        if (FAttributes.isSet()) {
            (FAttributes).saveToParentNode(Node);
        }
    }

    public void loadFromNode(TElKMIPNode Node) {
        TElKMIPNode tmpKeyMaterialNode;

        // The tag name check runs before clear(), so a node with the wrong tag leaves the current
        // values untouched.
        if (!SBBufferUtils.compareContent(Node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE)) {
            throw new EElKMIPError("Wrong Tag Name");
        }
        clear();

        // The value returned by loadAttributesFromNode is used as the index of the child read as
        // key material.
        tmpKeyMaterialNode = Node.getChildNode(loadAttributesFromNode(Node));
        // Children are matched by tag name and unknown tags are ignored. If a tag appears more
        // than once, the last occurrence wins because each match overwrites the field.
        for (int stop = tmpKeyMaterialNode.getChildNodesCount() - 1, i = 0; i <= stop; i++) {
            if (SBBufferUtils.compareContent(tmpKeyMaterialNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_MODULUS)) {
                FModulus = SBBufferUtils.cloneArray(tmpKeyMaterialNode.getChildNode(i).getValueAsByteArray());
            }
            if (SBBufferUtils.compareContent(tmpKeyMaterialNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_EXPONENT)) {
                FPrivateExponent = SBBufferUtils.cloneArray(tmpKeyMaterialNode.getChildNode(i).getValueAsByteArray());
            }
            if (SBBufferUtils.compareContent(tmpKeyMaterialNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_EXPONENT)) {
                FPublicExponent = SBBufferUtils.cloneArray(tmpKeyMaterialNode.getChildNode(i).getValueAsByteArray());
            }
            if (SBBufferUtils.compareContent(tmpKeyMaterialNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_P)) {
                FP = SBBufferUtils.cloneArray(tmpKeyMaterialNode.getChildNode(i).getValueAsByteArray());
            }
            if (SBBufferUtils.compareContent(tmpKeyMaterialNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_Q)) {
                FQ = SBBufferUtils.cloneArray(tmpKeyMaterialNode.getChildNode(i).getValueAsByteArray());
            }
            if (SBBufferUtils.compareContent(tmpKeyMaterialNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PRIME_EXPONENT_P)) {
                FPrimeExponentP = SBBufferUtils.cloneArray(tmpKeyMaterialNode.getChildNode(i).getValueAsByteArray());
            }
            if (SBBufferUtils.compareContent(tmpKeyMaterialNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PRIME_EXPONENT_Q)) {
                FPrimeExponentQ = SBBufferUtils.cloneArray(tmpKeyMaterialNode.getChildNode(i).getValueAsByteArray());
            }
            if (SBBufferUtils.compareContent(tmpKeyMaterialNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CRT_COEFFICIENT)) {
                FCRTCoefficient = SBBufferUtils.cloneArray(tmpKeyMaterialNode.getChildNode(i).getValueAsByteArray());
            }
        }

        // If the parts read do not satisfy isSet, this throws, but the object keeps the cleared
        // and partly read state. For example, input with only a modulus leaves that modulus set.
        if (!isSet()) {
            throw new EElKMIPError("Invalid Key Value");
        }
    }

    /**
     * Copies attributes and all eight parts from another instance of this class. Any other type
     * raises EElKMIPError before anything changes, and so does null, since instanceof is false for
     * it. Each part here is replaced through its setter, including parts that are empty in Source.
     */
    public void assign(TElKMIPKeyValue Source) {
        if (!(Source instanceof TElKMIPTransparentRSAPrivateKeyValue)) {
            throw new EElKMIPError("Invalid type cast");
        }
        (FAttributes).assign(((TElKMIPTransparentRSAPrivateKeyValue) (Source)).FAttributes);
        setModulus(((TElKMIPTransparentRSAPrivateKeyValue) (Source)).getModulus());
        setPrivateExponent(((TElKMIPTransparentRSAPrivateKeyValue) (Source)).getPrivateExponent());
        setPublicExponent(((TElKMIPTransparentRSAPrivateKeyValue) (Source)).getPublicExponent());
        setP(((TElKMIPTransparentRSAPrivateKeyValue) (Source)).getP());
        setQ(((TElKMIPTransparentRSAPrivateKeyValue) (Source)).getQ());
        setPrimeExponentP(((TElKMIPTransparentRSAPrivateKeyValue) (Source)).getPrimeExponentP());
        setPrimeExponentQ(((TElKMIPTransparentRSAPrivateKeyValue) (Source)).getPrimeExponentQ());
        setCRTCoefficient(((TElKMIPTransparentRSAPrivateKeyValue) (Source)).getCRTCoefficient());
    }

    /**
     * Clears all parts first and then sets only the modulus. The result fails isSet until a
     * private exponent, both primes or both prime exponents are also set.
     */
    public TElKMIPTransparentRSAPrivateKeyValue(byte[] SModulus) {
        clear();
        FModulus = SBBufferUtils.cloneArray(SModulus);
    }

    public TElKMIPTransparentRSAPrivateKeyValue() {

    }

    static {
        fpc_init_typed_consts_helper();
    }
}
