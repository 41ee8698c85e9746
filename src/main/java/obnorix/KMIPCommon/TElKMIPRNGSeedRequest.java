/*
 * Represents a request batch item that carries one non-empty byte array and converts it to and
 * from a KMIP node tree. saveToNode refuses incomplete items, writes the base fields, and adds a
 * payload holding a data child. loadFromNode clears the item, lets the base class read the common
 * fields and find the payload, then reads the data child. Problems found while loading go through
 * SBKMIPCommon.parsingError into FLoadResult and FLoadErrorMessage.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPRNGSeedRequest extends TElKMIPRequestBatchItem {
	protected byte[] FData;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Passes operation code 38 to the base and stores a clone of the array.
	 */
	public TElKMIPRNGSeedRequest(byte[] data, byte[] uniqueBatchItemID) {
		super(38, uniqueBatchItemID);
		FData = SBBufferUtils.cloneArray(data);
	}
	
	protected void clear() {
		super.clear();
		FData = SBUtils.emptyArray();
	}
	
	public boolean isSet() {
		// No result status exempts a request, so the array must hold at least one byte; a null
		// array counts as empty.
		return super.isSet() && (FData != null ? FData.length : 0) > 0;
	}
	
	public void saveToNode(TElKMIPNode node) {
		if (!isSet()) {
			throw new EElKMIPError("Invalid Batch Item");
		}
		super.saveToNode(node);
		TElKMIPNode n = new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD));
		// The node is appended and then fetched back by its returned index, and the data child is
		// added to that fetched node.
		int i = node.addChildNode(n);
		n = node.getChildNode(i);
		n.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8, FData));
	}
	
	public void loadFromNode(TElKMIPNode node, boolean strict) {
		TElKMIPNode dataNode = null;
		int i = 0;
		int n = 0;
		int p = 0;
		boolean dataFound = false;
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
			// The in/out values go through one-element arrays so parsingError can update them;
			// they are copied back at once.
			int[] _li0 = new int[1]; _li0[0] = FLoadResult; String[] _ls1a = new String[1]; system.fpc_initialize_array_unicodestring(_ls1a, 0); _ls1a[0] = FLoadErrorMessage; SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, _li0, _ls1a); FLoadResult = _li0[0]; FLoadErrorMessage = _ls1a[0]; 
		}
		else {
			// Clearing first means a failed load leaves an empty array rather than data from an
			// earlier load.
			clear();
			n = baseLoadFromNode(node, true);
			// A missing payload is reported here. Because FData is still empty after clear, the
			// isSet check below also reports it.
			if (n <= -1) {
				int[] _li0 = new int[1]; _li0[0] = FLoadResult; String[] _ls1a = new String[1]; system.fpc_initialize_array_unicodestring(_ls1a, 0); _ls1a[0] = FLoadErrorMessage; SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, _li0, _ls1a); FLoadResult = _li0[0]; FLoadErrorMessage = _ls1a[0]; 
			}
			else {
				dataNode = node.getChildNode(n);
				p = dataNode.getChildNodesCount() - 1;
				if (p >= 0) {
					dataFound = false;
					i = -1;
					// The counter starts at -1 and is incremented first, so children 0 through p
					// are each visited once.
					do {
						i += 1;
						if (!SBBufferUtils.compareContent(dataNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DATA)) {
							// An unknown child is reported, but the loop goes on to the remaining
							// children.
							int[] _li0 = new int[1]; _li0[0] = FLoadResult; String[] _ls1a = new String[1]; system.fpc_initialize_array_unicodestring(_ls1a, 0); _ls1a[0] = FLoadErrorMessage; SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, _li0, _ls1a); FLoadResult = _li0[0]; FLoadErrorMessage = _ls1a[0]; 
						}
						else {
							if (!dataFound) {
								dataFound = true;
							}
							else {
								// A duplicate is reported and still read, so the last data child
								// supplies FData.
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
	
	public void assign(TElKMIPRequestBatchItem item) {
		if (!(item instanceof TElKMIPRNGSeedRequest)) {
			throw new EElKMIPError("Invalid type cast");
		}
		super.assign(item);
		setData(((TElKMIPRNGSeedRequest) item).getData());
	}
	
	public final void setData(byte[] data) {
		FData = SBBufferUtils.cloneArray(data);
	}
	
	public TElKMIPRNGSeedRequest() {}
	
	/**
	 * Accepts any operation code and leaves FData null until setData or a load; isSet treats null
	 * as empty.
	 */
	public TElKMIPRNGSeedRequest(int operation, byte[] uniqueBatchItemID) {
		super(operation, uniqueBatchItemID);
	}
	
	public static void fpc_init_typed_consts_helper() {}
	
	public byte[] getData() {
		return FData;
	}
}
