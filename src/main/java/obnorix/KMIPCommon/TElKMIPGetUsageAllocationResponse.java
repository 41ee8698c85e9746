/*
 * Represents a KMIP response batch item that carries one unique identifier, and converts it to and
 * from a TElKMIPNode tree. saveToNode first checks isSet, lets the base class write the shared
 * batch item fields, then adds a response payload holding the identifier unless the result status
 * is 1. loadFromNode clears the object, takes the payload child located by baseLoadFromNode and
 * reads the identifier from it. It reports problems through SBKMIPCommon.parsingError instead of
 * stopping, so the later checks still run. isSet is the rule that both saving and loading rely on.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPGetUsageAllocationResponse extends TElKMIPResponseBatchItem {

	/**
	 * Null when the object is built by the no-argument or operation-code constructor, and empty
	 * after clear; isSet treats both as no identifier.
	 */
	protected String FUniqueIdentifier;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElKMIPGetUsageAllocationResponse(int aResultStatus, String aUniqueIdentifier, byte[] aMessageID) {
		// Operation code 17 is fixed here; the other constructor lets the caller choose the
		// operation.
		super(17, aResultStatus, aMessageID);
		this.FUniqueIdentifier = aUniqueIdentifier;
	}

	@Override
	protected void clear() {
		super.clear();
		this.FUniqueIdentifier = "";
	}

	@Override
	public boolean isSet() {
		// A status of 1 needs no identifier, and any other status needs a non-empty one: status 1
		// with "" counts as set, status 2 with "" does not.
		return super.isSet() &&
				((this.FResultStatus == 1) || (this.FUniqueIdentifier != null && this.FUniqueIdentifier.length() != 0));
	}

	@Override
	public void saveToNode(final TElKMIPNode aNode) {
		if (!this.isSet())
			throw new EElKMIPError("Invalid Batch Item");
		super.saveToNode(aNode);

		// Matches isSet: the payload is written only in the case where a non-empty identifier is
		// required, so status 1 items carry no payload.
		if (this.FResultStatus != 1) {
			int vPayloadNode = aNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
			aNode.getChildNodes(vPayloadNode).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, this.FUniqueIdentifier));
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
			// Clearing first means a field absent from the node ends up empty rather than keeping
			// a value from an earlier load.
			clear();

			int vCurrChild, i;
			boolean vIdentifierLoaded;

			// The result is used as the index of the child holding the fields; -1 or below means
			// there is none, the identifier stays empty, and only the isSet check below can report
			// it.
			vCurrChild = baseLoadFromNode(aNode, true);
			if (vCurrChild > -1) {
				TElKMIPNode vBatchItem = aNode.getChildNodes(vCurrChild);
				vCurrChild = -1;
				vIdentifierLoaded = false;
				// i only counts the iterations; vCurrChild walks the children forward from 0, so
				// they are read in their order in the node.
				for (i = vBatchItem.getChildNodesCount() - 1; i >= 0; i--) {
					vCurrChild++;

					if (!SBBufferUtils.compareContent(vBatchItem.getChildNodes(vCurrChild).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
						int[] vLoadResult = {FLoadResult};
						String[] vLoadErrorMessage = new String[1];
						system.fpc_initialize_array_unicodestring(vLoadErrorMessage, 0);
						vLoadErrorMessage[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", aStrict, vLoadResult, vLoadErrorMessage);
						FLoadResult = vLoadResult[0];
						FLoadErrorMessage = vLoadErrorMessage[0];
					} else {
						// A repeated identifier is reported but still read, so the last one in the
						// node is kept.
						if (vIdentifierLoaded == false)
							vIdentifierLoaded = true;
						else {
							int[] vLoadResult = {FLoadResult};
							String[] vLoadErrorMessage = new String[1];
							system.fpc_initialize_array_unicodestring(vLoadErrorMessage, 0);
							vLoadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", aStrict, vLoadResult, vLoadErrorMessage);
							FLoadResult = vLoadResult[0];
							FLoadErrorMessage = vLoadErrorMessage[0];
						}
						FUniqueIdentifier = vBatchItem.getChildNodes(vCurrChild).getValueAsString();
					}
				}

			}

			// Catches a missing identifier when the status is not 1, whether the payload was
			// absent or simply lacked the tag.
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
		// Only another instance of this class is accepted, and any other batch item type is
		// rejected before the base class fields are touched.
		if (!(aBatchItem instanceof TElKMIPGetUsageAllocationResponse))
			throw new EElKMIPError("Invalid type cast");

		super.assign(aBatchItem);
		this.FUniqueIdentifier = (( TElKMIPGetUsageAllocationResponse )aBatchItem).getUniqueIdentifier();
	}

	public TElKMIPGetUsageAllocationResponse() {}

	public TElKMIPGetUsageAllocationResponse(int aOperation, int aResultStatus, byte[] aMessageID) {
		super(aOperation, aResultStatus, aMessageID);
	}

	public static void fpc_init_typed_consts_helper() {}

	public String getUniqueIdentifier() {
		return FUniqueIdentifier;
	}

	public void setUniqueIdentifier(String uniqueIdentifier) {
		this.FUniqueIdentifier = uniqueIdentifier;
	}
}
