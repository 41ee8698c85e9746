/*
 * Models a KMIP hash request batch item that holds cryptographic parameters, data, a correlation
 * value and init and final indicators, and writes it to and reads it from a TElKMIPNode tree.
 * saveToNode validates with isSet, lets the base class write the shared fields, then adds a
 * request payload holding only the fields that carry a value. loadFromNode clears the object, asks
 * baseLoadFromNode for the payload child and dispatches each of its children by tag. Wrong tags,
 * unknown or duplicate fields and failed parameter loads are reported through
 * SBKMIPCommon.parsingError. The object owns its TElKMIPCryptographicParameters instance: clear
 * resets it, assign copies into it and Destroy frees it.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPHashRequest extends TElKMIPRequestBatchItem {

	/**
	 * Every constructor creates it, so clear, isSet and assign call it without a null check;
	 * loadFromNode may replace it with a new instance.
	 */
	protected TElKMIPCryptographicParameters FCryptographicParameters;
	/**
	 * Left null by the no-argument and operation-code constructors, which is why saveToNode checks
	 * for null before taking the length.
	 */
	protected byte[] FData;
	protected byte[] FCorrelationValue;
	/**
	 * Written to the node only when true; a false flag is omitted and reads back as false because
	 * clear resets it.
	 */
	protected boolean FInitIndicator;
	protected boolean FFinalIndicator;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElKMIPHashRequest(byte[] aMessageID) {
		// Operation code 39 is fixed here, and both byte fields start as empty arrays rather than
		// null.
		super(39, aMessageID);

		FCryptographicParameters = new TElKMIPCryptographicParameters();
		FData = SBUtils.emptyArray();
		FCorrelationValue = SBUtils.emptyArray();
		FInitIndicator = false;
		FFinalIndicator = false;
	}

	@Override
	public void Destroy() {
		// freeAndNil works on a one-element array, so the field is read back from the slot
		// afterwards; this happens before the base class is destroyed.
		Object[] vObjects = {FCryptographicParameters};
		SBUtils.freeAndNil(vObjects);
		FCryptographicParameters = (TElKMIPCryptographicParameters)vObjects[0];
		super.Destroy();
	}

	@Override
	protected void clear() {
		super.clear();

		FData = SBUtils.emptyArray();
		FCorrelationValue = SBUtils.emptyArray();
		FInitIndicator = false;
		FFinalIndicator = false;

		// Resets the existing parameters object in place instead of replacing it.
		FCryptographicParameters.clear();
	}

	@Override
	public boolean isSet() {
		// Only the base fields and the cryptographic parameters are required; the data,
		// correlation value and indicators are all optional.
		return super.isSet() && FCryptographicParameters.isSet();
	}

	@Override
	public void saveToNode(final TElKMIPNode aNode) {
		if (!this.isSet())
			throw new EElKMIPError("Invalid Batch Item");

		super.saveToNode(aNode);

		int vPayloadNode = aNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
		// The payload gets a new child at the index returned by addChildNode(null), and the
		// parameters write themselves into that child.
		if (FCryptographicParameters != null)
			FCryptographicParameters.saveToNode(aNode.getChildNodes(vPayloadNode).getChildNodes(aNode.getChildNodes(vPayloadNode).addChildNode(null)), false);

		// Null data and empty data are both left out, so they save the same way.
		if ((FData != null ? FData.length : 0) > 0)
			aNode.getChildNodes(vPayloadNode).addChildNode(
					new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8, FData));

		if ((FCorrelationValue != null ? FCorrelationValue.length : 0) > 0)
			aNode.getChildNodes(vPayloadNode).addChildNode(
					new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8, FCorrelationValue));

		if (FInitIndicator)
			aNode.getChildNodes(vPayloadNode).addChildNode(
					new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR), FInitIndicator));

		if (FFinalIndicator)
			aNode.getChildNodes(vPayloadNode).addChildNode(
					new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR), FFinalIndicator));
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
			boolean vParametersLoaded, vDataLoaded, vCorelationValueLoaded, vInitIndicatorLoaded, vFinalIndicatorLoaded;

			// Unlike the response classes, a missing payload is reported here at once as an
			// invalid batch item; the parameters are still in their cleared state, so the isSet
			// check below reports as well.
			vCurrChild = baseLoadFromNode(aNode, true);
			if (vCurrChild <= -1) {
				int[] vLoadResult = {FLoadResult};
				String[] vLoadErrorMessage = new String[1];
				system.fpc_initialize_array_unicodestring(vLoadErrorMessage, 0);
				vLoadErrorMessage[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", aStrict, vLoadResult, vLoadErrorMessage);
				FLoadResult = vLoadResult[0];
				FLoadErrorMessage = vLoadErrorMessage[0];
			} else {
				TElKMIPNode vBatchItem = aNode.getChildNodes(vCurrChild);
				vCurrChild = -1;
				vParametersLoaded = false;
				vDataLoaded = false;
				vCorelationValueLoaded = false;
				vInitIndicatorLoaded = false;
				vFinalIndicatorLoaded = false;
				// i only counts the iterations, while vCurrChild runs 0, 1, 2 and so on, so the
				// children are read in their order in the node.
				for (i = vBatchItem.getChildNodesCount() - 1; i >= 0; i--) {
					vCurrChild++;

					if (SBBufferUtils.compareContent(vBatchItem.getChildNodes(vCurrChild).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS)) {
						// A duplicate of any field is reported but still loaded, so a later
						// occurrence overrides an earlier one.
						if (vParametersLoaded == false)
							vParametersLoaded = true;
						else {
							int[] vLoadResult = {FLoadResult};
							String[] vLoadErrorMessage = new String[1];
							system.fpc_initialize_array_unicodestring(vLoadErrorMessage, 0);
							vLoadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", aStrict, vLoadResult, vLoadErrorMessage);
							FLoadResult = vLoadResult[0];
							FLoadErrorMessage = vLoadErrorMessage[0];
						}
						// Each occurrence is loaded into a fresh parameters object, so a later
						// occurrence does not merge with earlier values.
						FCryptographicParameters = new TElKMIPCryptographicParameters();
						try {
							// Loaded non-strictly, and any Throwable is caught so the remaining
							// children are still processed.
							FCryptographicParameters.loadFromNode(vBatchItem.getChildNodes(vCurrChild), false);
						} catch (Throwable e) {
							// After a failed load the object is freed and replaced with an empty
							// one, so isSet below reports it as not set.
							Object[] vObjects = {FCryptographicParameters};
							SBUtils.freeAndNil(vObjects);
							FCryptographicParameters = new TElKMIPCryptographicParameters();
							int[] vLoadResult = {FLoadResult};
							String[] vLoadErrorMessage = new String[1];
							system.fpc_initialize_array_unicodestring(vLoadErrorMessage, 0);
							vLoadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(5, "Invalid Cryptographic Parameters", aStrict, vLoadResult, vLoadErrorMessage);
							FLoadResult = vLoadResult[0];
							FLoadErrorMessage = vLoadErrorMessage[0];
						}
					} else if (SBBufferUtils.compareContent(vBatchItem.getChildNodes(vCurrChild).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DATA)) {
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
					} else if (SBBufferUtils.compareContent(vBatchItem.getChildNodes(vCurrChild).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR)) {
						if (vInitIndicatorLoaded == false)
							vInitIndicatorLoaded = true;
						else {
							int[] vLoadResult = {FLoadResult};
							String[] vLoadErrorMessage = new String[1];
							system.fpc_initialize_array_unicodestring(vLoadErrorMessage, 0);
							vLoadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", aStrict, vLoadResult, vLoadErrorMessage);
							FLoadResult = vLoadResult[0];
							FLoadErrorMessage = vLoadErrorMessage[0];
						}

						FInitIndicator = vBatchItem.getChildNodes(vCurrChild).getValueAsBoolean();
					} else if (SBBufferUtils.compareContent(vBatchItem.getChildNodes(vCurrChild).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR)) {
						if (vFinalIndicatorLoaded == false)
							vFinalIndicatorLoaded = true;
						else {
							int[] vLoadResult = {FLoadResult};
							String[] vLoadErrorMessage = new String[1];
							system.fpc_initialize_array_unicodestring(vLoadErrorMessage, 0);
							vLoadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", aStrict, vLoadResult, vLoadErrorMessage);
							FLoadResult = vLoadResult[0];
							FLoadErrorMessage = vLoadErrorMessage[0];
						}

						FFinalIndicator = vBatchItem.getChildNodes(vCurrChild).getValueAsBoolean();
					} else {
						// Any tag other than the five recognised ones is reported as unknown and
						// skipped.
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

			// Mainly catches a request whose parameters were missing or failed to load, since the
			// other payload fields are optional.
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
	public void assign(final TElKMIPRequestBatchItem aBatchItem) {
		if (!(aBatchItem instanceof TElKMIPHashRequest))
			throw new EElKMIPError("Invalid type cast");

		super.assign(aBatchItem);
		// The parameters are copied into this instance's own object rather than sharing the
		// source's; the byte fields go through the setters.
		FCryptographicParameters.assign(((TElKMIPHashRequest)aBatchItem).getCryptographicParameters());
		this.setData(((TElKMIPHashRequest)aBatchItem).getData());
		this.setCorrelationValue(((TElKMIPHashRequest)aBatchItem).getCorrelationValue());
		FInitIndicator = ((TElKMIPHashRequest)aBatchItem).getInitIndicator();
		FFinalIndicator = ((TElKMIPHashRequest)aBatchItem).getFinalIndicator();
	}

	/**
	 * Stores the result of SBBufferUtils.cloneArray rather than the caller's reference, whereas
	 * the getters return the stored array itself.
	 */
	public final void setData(byte[] aData) {
		FData = SBBufferUtils.cloneArray(aData);
	}

	public final void setCorrelationValue(byte[] aCorrelationValue) {
		FCorrelationValue = SBBufferUtils.cloneArray(aCorrelationValue);
	}

	/**
	 * Only the parameters object is created here; the byte fields stay null until clear, a setter
	 * or a load sets them.
	 */
	public TElKMIPHashRequest() {
		FCryptographicParameters = new TElKMIPCryptographicParameters();
	}

	public TElKMIPHashRequest(int aOperation, byte[] aMessageID) {
		super(aOperation, aMessageID);
		FCryptographicParameters = new TElKMIPCryptographicParameters();
	}

	public static void fpc_init_typed_consts_helper() {}

	public byte[] getCorrelationValue() {
		return FCorrelationValue;
	}

	public TElKMIPCryptographicParameters getCryptographicParameters() {
		return FCryptographicParameters;
	}

	public byte[] getData() {
		return FData;
	}

	public boolean getFinalIndicator() {
		return FFinalIndicator;
	}

	public boolean getInitIndicator() {
		return FInitIndicator;
	}

	public void setFinalIndicator(boolean finalIndicator) {
		this.FFinalIndicator = finalIndicator;
	}

	public void setInitIndicator(boolean initIndicator) {
		this.FInitIndicator = initIndicator;
	}
}
