/*
 * Represents a response batch item whose payload is a single integer length, and converts it to
 * and from a KMIP node tree. The item counts as set when the result status is 1 or the length is
 * positive. saveToNode writes the base fields and, unless the status is 1, a payload holding the
 * length. loadFromNode follows the same tag check, clear, base load and child scan as the other
 * batch items, but reads the value as an integer.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPRNGSeedResponse extends TElKMIPResponseBatchItem {
	/**
	 * An int copied by value, so assign and the setter share no state between items.
	 */
	protected int FDataLength;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public TElKMIPRNGSeedResponse(int resultStatus, int dataLength, byte[] uniqueBatchItemID) {
		super(38, resultStatus, uniqueBatchItemID);
		FDataLength = dataLength;
	}
	
	protected void clear() {
		super.clear();
		FDataLength = 0;
	}
	
	public boolean isSet() {
		if (super.isSet()) {
			// A zero or negative length makes the item unset unless the status is 1. For example,
			// status 0 with length 0 fails, while status 1 with length 0 passes.
			return FResultStatus == 1 || FDataLength > 0;
		} else {
			return false;
		}
	}
	
	public void saveToNode(TElKMIPNode node) {
		if (!isSet()) {
			throw new EElKMIPError("Invalid Batch Item");
		}
		super.saveToNode(node);
		int i = 0;
		TElKMIPNode n = null;
		TElKMIPNode n1 = null;
		// With status 1 no payload is written, so the length is dropped from the output.
		if (FResultStatus != 1) {
			n1 = new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD));
			i = node.addChildNode(n1);
			n = node.getChildNode(i);
			// The length is written as an integer node of type 2, with null as the final
			// constructor argument.
			n1 = new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA_LENGTH), 2, FDataLength, null);
			n.addChildNode(n1);
		}
	}
	
	public void loadFromNode(TElKMIPNode node, boolean strict) {
		int i = 0;
		TElKMIPNode n1 = null;
		int p = 0;
		int k = 0;
		boolean dataFound = false;
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
			int[] _li0 = new int[1]; _li0[0] = FLoadResult; String[] _ls1a = new String[1]; system.fpc_initialize_array_unicodestring(_ls1a, 0); _ls1a[0] = FLoadErrorMessage; SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, _li0, _ls1a); FLoadResult = _li0[0]; FLoadErrorMessage = _ls1a[0]; 
		}
		else {
			clear();
			// p is the payload index, or -1 if there is none. In that case FDataLength stays 0
			// from clear, and isSet decides.
			p = baseLoadFromNode(node, true);
			if (p > -1) {
				n1 = node.getChildNode(p);
				k = n1.getChildNodesCount() - 1;
				if (k >= 0) {
					dataFound = false;
					i = -1;
					do {
						i += 1;
						// DATA_LENGTH is the only tag accepted; any other child is reported but
						// does not stop the scan.
						if (!SBBufferUtils.compareContent(n1.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DATA_LENGTH)) {
							int[] _li0 = new int[1]; _li0[0] = FLoadResult; String[] _ls1a = new String[1]; system.fpc_initialize_array_unicodestring(_ls1a, 0); _ls1a[0] = FLoadErrorMessage; SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, _li0, _ls1a); FLoadResult = _li0[0]; FLoadErrorMessage = _ls1a[0]; 
						}
						else {
							if (!dataFound) {
								dataFound = true;
							}
							else {
								int[] _li0 = new int[1]; _li0[0] = FLoadResult; String[] _ls1a = new String[1]; system.fpc_initialize_array_unicodestring(_ls1a, 0); _ls1a[0] = FLoadErrorMessage; SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, _li0, _ls1a); FLoadResult = _li0[0]; FLoadErrorMessage = _ls1a[0]; 
							}
							// A duplicate still overwrites the value, so the last DATA_LENGTH
							// child wins.
							FDataLength = n1.getChildNode(i).getValueAsInteger();
						}
					} while (!(k <= i));
				}
			}
			if (!isSet()) {
				int[] _li0 = new int[1]; _li0[0] = FLoadResult; String[] _ls1a = new String[1]; system.fpc_initialize_array_unicodestring(_ls1a, 0); _ls1a[0] = FLoadErrorMessage; SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, _li0, _ls1a); FLoadResult = _li0[0]; FLoadErrorMessage = _ls1a[0]; 
			}
		}
	}
	
	public void assign(TElKMIPResponseBatchItem item) {
		if (!(item instanceof TElKMIPRNGSeedResponse)) {
			throw new EElKMIPError("Invalid type cast");
		}
		super.assign(item);
		FDataLength = ((TElKMIPRNGSeedResponse) item).getDataLength();
	}
	
	public TElKMIPRNGSeedResponse() {}
	
	public static void fpc_init_typed_consts_helper() {}
	
	public int getDataLength() {
		return FDataLength;
	}
	
	/**
	 * No range check is done here. The value is only tested by isSet when saving or loading.
	 */
	public void setDataLength(int dataLength) {
		FDataLength = dataLength;
	}
}
