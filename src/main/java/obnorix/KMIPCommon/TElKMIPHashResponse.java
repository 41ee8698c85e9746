/*
 * Models a KMIP hash response batch item carrying output data and a correlation value, both
 * optional, and converts it to and from a TElKMIPNode tree. saveToNode checks isSet, lets the base
 * class write the shared fields and, unless the result status is 1, adds a response payload with
 * whichever byte fields are non-empty. loadFromNode clears the object, gets the payload child from
 * baseLoadFromNode and reads its data and correlation value children. It reports wrong tags and
 * unknown or duplicate fields through SBKMIPCommon.parsingError.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPHashResponse extends TElKMIPResponseBatchItem {

	protected byte[] FData;
	protected byte[] FCorrelationValue;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElKMIPHashResponse(int aResultStatus, byte[] aMessageID) {
		// Operation code 39 is fixed here, and both byte fields start empty instead of null.
		super(39, aResultStatus, aMessageID);

		this.FData = SBUtils.emptyArray();
		this.FCorrelationValue = SBUtils.emptyArray();
	}

	@Override
	protected void clear() {
		super.clear();

		this.FData = SBUtils.emptyArray();
		this.FCorrelationValue = SBUtils.emptyArray();
	}

	@Override
	public boolean isSet() {
		// Neither byte field is required, so whether the item is set depends on the base class
		// alone.
		return super.isSet();
	}

	@Override
	public void saveToNode(final TElKMIPNode aNode) {
		if (!this.isSet())
			throw new EElKMIPError("Invalid Batch Item");

		super.saveToNode(aNode);

		if (this.FResultStatus != 1) {
			// When the status is not 1 a payload node is always added, even if both byte fields
			// are empty and the payload ends up with no children.
			int vPayloadNode = aNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));

			// The null check covers instances from the no-argument and operation-code
			// constructors, which leave the arrays null.
			if ((this.FData != null ? this.FData.length : 0) > 0)
				aNode.getChildNodes(vPayloadNode).addChildNode(
						new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8, FData));

			if ((FCorrelationValue != null ? FCorrelationValue.length : 0) > 0)
				aNode.getChildNodes(vPayloadNode).addChildNode(
						new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8, FCorrelationValue));
		}
	}

	@Override
	public void loadFromNode(final TElKMIPNode aNode, boolean aStrict) {
		// parsingError updates the load result and error message through one-element arrays
		if (!SBBufferUtils.compareContent(aNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
			int[] vLoadResult = {FLoadResult};
			String[] vLoadErrorMessage = new String[1];
			system.fpc_initialize_array_unicodestring(vLoadErrorMessage, 0);
			vLoadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", aStrict, vLoadResult, vLoadErrorMessage);
			FLoadResult = vLoadResult[0];
			FLoadErrorMessage = vLoadErrorMessage[0];
		} else {
			clear();

			int vCurrChild, i;
			boolean vDataLoaded, vCorelationValueLoaded;

			vCurrChild = baseLoadFromNode(aNode, true);
			// With no payload child, both fields keep the empty arrays set by clear; because isSet
			// ignores them, the item can still load as valid.
			if (vCurrChild > -1) {
				TElKMIPNode vBatchItem = aNode.getChildNodes(vCurrChild);
				vCurrChild = -1;
				vDataLoaded = false;
				vCorelationValueLoaded = false;

				// i only counts the iterations, while vCurrChild walks the children forward from
				// 0.
				for (i = vBatchItem.getChildNodesCount() - 1; i >= 0; i--) {
					vCurrChild++;

					if (SBBufferUtils.compareContent(vBatchItem.getChildNodes(vCurrChild).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DATA)) {
						// A duplicate is reported but still read, so the last occurrence in the
						// node wins.
						if (vDataLoaded == false)
							vDataLoaded = true;
						else {
							int[] vLoadResult = {FLoadResult};
							String[] vLoadErrorMessage = new String[1];
							system.fpc_initialize_array_unicodestring(vLoadErrorMessage, 0);
							vLoadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", aStrict, vLoadResult, vLoadErrorMessage);
							FLoadResult = vLoadResult[0];
							FLoadErrorMessage = vLoadErrorMessage[0];
						}

						FData = vBatchItem.getChildNodes(vCurrChild).getValueAsByteArray();
					} else if (SBBufferUtils.compareContent(vBatchItem.getChildNodes(vCurrChild).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE)) {
						if (vCorelationValueLoaded == false)
							vCorelationValueLoaded = true;
						else {
							int[] vLoadResult = {FLoadResult};
							String[] vLoadErrorMessage = new String[1];
							system.fpc_initialize_array_unicodestring(vLoadErrorMessage, 0);
							vLoadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", aStrict, vLoadResult, vLoadErrorMessage);
							FLoadResult = vLoadResult[0];
							FLoadErrorMessage = vLoadErrorMessage[0];
						}

						FCorrelationValue = vBatchItem.getChildNodes(vCurrChild).getValueAsByteArray();
					} else {
						int[] vLoadResult = {FLoadResult};
						String[] vLoadErrorMessage = new String[1];
						system.fpc_initialize_array_unicodestring(vLoadErrorMessage, 0);
						vLoadErrorMessage[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", aStrict, vLoadResult, vLoadErrorMessage);
						FLoadResult = vLoadResult[0];
						FLoadErrorMessage = vLoadErrorMessage[0];
					}
				}
			}

			if (!isSet()) {
				int[] vLoadResult = {FLoadResult};
				String[] vLoadErrorMessage = new String[1];
				system.fpc_initialize_array_unicodestring(vLoadErrorMessage, 0);
				vLoadErrorMessage[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", aStrict, vLoadResult, vLoadErrorMessage);
				FLoadResult = vLoadResult[0];
				FLoadErrorMessage = vLoadErrorMessage[0];
			}
		}

	}

	@Override
	public void assign(final TElKMIPResponseBatchItem aBatchItem) {
		// Any other batch item type is rejected before the base class copies anything.
		if (!(aBatchItem instanceof TElKMIPHashResponse))
			throw new EElKMIPError("Invalid type cast");

		super.assign(aBatchItem);

		// The byte fields go through the setters, which store the result of
		// SBBufferUtils.cloneArray instead of the source object's arrays.
		this.setData(((TElKMIPHashResponse)aBatchItem).getData());
		this.setCorrelationValue(((TElKMIPHashResponse)aBatchItem).getCorrelationValue());
	}

	public final void setData(byte[] aData) {
		FData = SBBufferUtils.cloneArray(aData);
	}

	public final void setCorrelationValue(byte[] aCorrelationValue) {
		FCorrelationValue = SBBufferUtils.cloneArray(aCorrelationValue);
	}

	public TElKMIPHashResponse() {}

	public TElKMIPHashResponse(int aOperation, int aResultStatus, byte[] aMessageID) {
		super(aOperation, aResultStatus, aMessageID);
	}

	public static void fpc_init_typed_consts_helper() {}

	public byte[] getCorrelationValue() {
		return FCorrelationValue;
	}

	public byte[] getData() {
		return FData;
	}
}
