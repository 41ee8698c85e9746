/*
 * Represents a response batch item whose payload is a single byte array, and converts it to and
 * from a KMIP node tree. isSet decides whether the item is complete. saveToNode writes the base
 * fields first, then a payload node holding the array. loadFromNode checks the tag, clears the
 * item, lets the base class read the common fields and locate the payload, then reads the data
 * child.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPRNGRetrieveResponse extends TElKMIPResponseBatchItem {
	protected byte[] FData;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * The array is cloned, so later changes to the caller's array do not reach this item.
	 */
	public TElKMIPRNGRetrieveResponse(int resultStatus, byte[] data, byte[] uniqueBatchItemID) {
		super(37, resultStatus, uniqueBatchItemID);
		FData = SBBufferUtils.cloneArray(data);
	}
	
	protected void clear() {
		super.clear();
		FData = SBUtils.emptyArray();
	}
	
	public boolean isSet() {
		// A null array counts as length 0. With any status other than 1, the item is set only when
		// the array holds at least one byte.
		return super.isSet() && (FResultStatus == 1 || (FData != null ? FData.length : 0) > 0);
	}
	
	public void saveToNode(TElKMIPNode node) {
		if (!isSet()) {
			throw new EElKMIPError("Invalid Batch Item");
		}
		super.saveToNode(node);
		int i = 0;
		TElKMIPNode childNode = null;
		// With status 1 no payload node is written at all, which matches isSet accepting an empty
		// array in that case.
		if (FResultStatus != 1) {
			i = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
			childNode = node.getChildNode(i);
			childNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8, FData));
		}
	}
	
	public void loadFromNode(TElKMIPNode node, boolean strict) {
		TElKMIPNode dataNode = null;
		int i = 0;
		int n = 0;
		int p = 0;
		boolean dataFound = false;
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
			// parsingError receives the load result and message in one-element arrays so it can
			// change them; the values are copied back into the fields right after the call.
			int[] _li0 = new int[1]; _li0[0] = FLoadResult; String[] _ls1a = new String[1]; system.fpc_initialize_array_unicodestring(_ls1a, 0); _ls1a[0] = FLoadErrorMessage; SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, _li0, _ls1a); FLoadResult = _li0[0]; FLoadErrorMessage = _ls1a[0]; 
		}
		else {
			// Resets the item before reading, so data from an earlier load cannot survive into
			// this one.
			clear();
			// The returned value is the index of the payload child, or -1 when there is none. In
			// that case FData stays empty and the isSet check below decides.
			n = baseLoadFromNode(node, true);
			if (n > -1) {
				dataNode = node.getChildNode(n);
				p = dataNode.getChildNodesCount() - 1;
				if (p >= 0) {
					dataFound = false;
					i = -1;
					// i starts at -1 and is incremented first, so the loop visits children 0
					// through p. An empty payload (p = -1) never enters the loop.
					do {
						i = i + 1;
						if (!SBBufferUtils.compareContent(dataNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DATA)) {
							int[] _li0 = new int[1]; _li0[0] = FLoadResult; String[] _ls1a = new String[1]; system.fpc_initialize_array_unicodestring(_ls1a, 0); _ls1a[0] = FLoadErrorMessage; SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, _li0, _ls1a); FLoadResult = _li0[0]; FLoadErrorMessage = _ls1a[0]; 
						}
						else {
							if (!dataFound) {
								dataFound = true;
							}
							else {
								// A duplicate is reported but still read, so the last one wins:
								// with children DATA A then DATA B, FData ends as B.
								int[] _li0 = new int[1]; _li0[0] = FLoadResult; String[] _ls1a = new String[1]; system.fpc_initialize_array_unicodestring(_ls1a, 0); _ls1a[0] = FLoadErrorMessage; SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, _li0, _ls1a); FLoadResult = _li0[0]; FLoadErrorMessage = _ls1a[0]; 
							}
							FData = dataNode.getChildNode(i).getValueAsByteArray();
						}
					} while (!(p <= i));
				}
			}
			if (!isSet()) {
				int[] _li0 = new int[1]; _li0[0] = FLoadResult; String[] _ls1a = new String[1]; system.fpc_initialize_array_unicodestring(_ls1a, 0); _ls1a[0] = FLoadErrorMessage; SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, _li0, _ls1a); FLoadResult = _li0[0]; FLoadErrorMessage = _ls1a[0]; 
			}
		}
	}
	
	public void assign(TElKMIPResponseBatchItem item) {
		if (!(item instanceof TElKMIPRNGRetrieveResponse)) {
			throw new EElKMIPError("Invalid type cast");
		}
		super.assign(item);
		// setData clones the source array, so the two items never share one.
		setData(((TElKMIPRNGRetrieveResponse) item).getData());
	}
	
	public final void setData(byte[] data) {
		FData = SBBufferUtils.cloneArray(data);
	}
	
	public TElKMIPRNGRetrieveResponse() {}
	
	public TElKMIPRNGRetrieveResponse(int operation, int resultStatus, byte[] uniqueBatchItemID) {
		super(operation, resultStatus, uniqueBatchItemID);
	}
	
	public static void fpc_init_typed_consts_helper() {}
	
	public byte[] getData() {
		return FData;
	}
}
