/*
 * Holds an EC public key as a recommended-curve code and a Q string, and converts it to and from a
 * KMIP node tree. The curve code is confined to 1..68 by setRecommendedCurve, and clear sets it to
 * 0 to mean unset. isSet needs a positive code and a non-empty Q string, and is enforced before
 * saving and after loading. saveToNode writes both values under one Key Material child;
 * loadFromNode clears state, reads them back by tag, and rejects a result that is still
 * incomplete.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPTransparentECPublicKeyValue extends TElKMIPBasePlaintextKeyValue {
    protected int FRecommendedCurve;
    protected byte[] FQString;


    /**
     * clear gives a fresh object curve 0 and an empty Q string, so isSet starts false.
     */
    public TElKMIPTransparentECPublicKeyValue()
    {
        super();
        clear();
    }

    /**
     * An invalid curve such as 0 or 69 throws here, before the Q string is stored.
     */
    public TElKMIPTransparentECPublicKeyValue(int recommendedCurve, byte[] qString)
    {
        super();
        setRecommendedCurve(recommendedCurve);
        FQString = SBBufferUtils.cloneArray(qString);
    }

    @Override
    protected void clear()
    {
        super.clear();
        FRecommendedCurve = 0;
        FQString = SBUtils.emptyArray();
    }

    @Override
    public boolean isSet()
    {
        // For example, curve 7 with a 65-byte Q string gives true, while curve 0 gives false
        // regardless of the Q string.
        if (FRecommendedCurve > 0) {
            return (FQString !=null ?FQString.length:0) > 0;
        }
        return false;
    }

    @Override
    public void saveToNode(TElKMIPNode node)
    {
        if (!isSet()) {
            throw new EElKMIPError("Invalid Key Value");
        }
        node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE));
        node.setTagType(1);
        int sotOffset = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_MATERIAL)));
        // The curve uses type code 5 and the Q string type code 8, both placed under the Key
        // Material child at the index addChildNode returned.
        node.getChildNodes(sotOffset).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RECOMMENDED_CURVE), 5, FRecommendedCurve, null));
        node.getChildNodes(sotOffset).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_Q_STRING), 8, FQString));
        if (FAttributes.isSet()) {
            FAttributes.saveToParentNode(node);
        }
    }

    @Override
    public void loadFromNode(TElKMIPNode node)
    {
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE)) {
            throw new EElKMIPError("Wrong Tag Name");
        }

        // Starting from curve 0 and an empty Q string means a missing child leaves isSet false
        // instead of keeping old data.
        clear();

        int sotOffset = loadAttributesFromNode(node);

        // Unrecognised tags are skipped and a repeated tag overwrites the earlier one. A curve
        // code outside 1..68 throws at once.
        for (int j = 0, j_high = node.getChildNodes(sotOffset).getChildNodesCount() - 1; j <= j_high; j++) {
			if (SBBufferUtils.compareContent(node.getChildNodes(sotOffset).getChildNodes(j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_RECOMMENDED_CURVE)) {
				int oc = node.getChildNodes(sotOffset).getChildNodes(j).getValueAsInteger();

				// known curve codes are 1..68
				if ((oc < 1) || (oc > 68)) {
					throw new EElKMIPError("Unknown Recommended Curve");
				}
				setRecommendedCurve(oc);
			}
			if (SBBufferUtils.compareContent(node.getChildNodes(sotOffset).getChildNodes(j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_Q_STRING)) {
				FQString = SBBufferUtils.cloneArray(node.getChildNodes(sotOffset).getChildNodes(j).getValueAsByteArray());
			}

		}
        // Rejects a node that lacks the curve or has an empty Q string.
        if (!isSet()) {
            throw new EElKMIPError("Invalid Key Value");
        }
    }

    @Override
    public void assign(TElKMIPKeyValue value)
    {
        if (!(value instanceof TElKMIPTransparentECPublicKeyValue)) {
            throw new EElKMIPError("Invalid type cast");
        }
        FAttributes.assign(((TElKMIPTransparentECPublicKeyValue)value).FAttributes);
        // Assigned directly, so the 1..68 check in setRecommendedCurve is not applied to the
        // copied code.
        FRecommendedCurve = ((TElKMIPTransparentECPublicKeyValue)value).getRecommendedCurve();
        setQString((((TElKMIPTransparentECPublicKeyValue)value).getQString()));
    }

    /**
     * A rejected value throws and leaves the stored code as it was; for example, 1 and 68 are the
     * lowest and highest codes accepted.
     */
    public final void setRecommendedCurve(int value)
    {
        // known curve codes are 1..68
        if ((value < 1) || (value > 68)) {
            throw new EElKMIPError("Unknown Recommended Curve");
        }
        FRecommendedCurve = value;
    }

    public final void setQString(byte[] value)
    {
        FQString = SBBufferUtils.cloneArray(value);
    }

    static public void fpc_init_typed_consts_helper() {

    }

    /**
     * Hands out the stored array itself rather than a cloneArray result.
     */
    public byte[] getQString() {
        return FQString;
    }

    public int getRecommendedCurve() {
        return FRecommendedCurve;
    }

    static {
        fpc_init_typed_consts_helper();
    }

}
