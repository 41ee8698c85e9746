/*
 * Builds and parses the Obtain Lease request batch item, whose payload carries at most one unique
 * identifier. saveToNode writes the shared batch fields through the superclass, then a request
 * payload child, and adds the identifier to it only when the identifier is non-empty. loadFromNode
 * checks the tag, clears state, and lets baseLoadFromNode read the shared fields and find the
 * payload index; it then scans the payload's children. Each problem found while loading goes to
 * SBKMIPCommon.parsingError along with validateFields, and the method itself never returns early
 * after such a report.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPObtainLeaseRequest extends TElKMIPRequestBatchItem {

    /**
     * Empty after clear(); an empty or null value means no identifier child is written.
     */
    protected String FUniqueIdentifier;

	@Override
	protected void clear() {
    super.clear();
    FUniqueIdentifier = "";
	}
	@Override
	public boolean isSet() {
	   // Validity rests only on the base fields, so a request with no identifier still counts as
	   // set and can be saved.
	   return super.isSet();
	}
	@Override
	public void saveToNode(TElKMIPNode node) {
	    if (!isSet()) throw new EElKMIPError("Invalid Batch Item");
	    super.saveToNode(node);
	    // The payload node is added even when the identifier is empty, so saved output always has
	    // a payload child.
	    int i = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
	    if ((FUniqueIdentifier != null ? FUniqueIdentifier.length() : 0) != 0) {
				node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 
	        7, FUniqueIdentifier));
	    }
	}

	@Override
	public void loadFromNode(TElKMIPNode node, boolean validateFields) {
	    int i = 0;
	    int l = 0;
	    if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
	      // The one-element arrays let parsingError read and replace the current load result and
	      // message; both are copied back into the fields right after the call.
	      int[] loadResult = {FLoadResult};
	      String[] loadErrorMessage = new String[1];
	      system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
	      loadErrorMessage[0] = FLoadErrorMessage;
	      SBKMIPCommon.parsingError(5, "Wrong Tag Name", validateFields, loadResult, loadErrorMessage);
	      FLoadResult = loadResult[0];
	      FLoadErrorMessage = loadErrorMessage[0];
	    }
	    else {
	      // clear() runs only after the tag check passes, so a node with the wrong tag leaves the
	      // earlier field values untouched.
	      clear();
	      // A negative index means no payload was found, and the identifier then stays empty.
	      i = baseLoadFromNode(node, true);
				if (i <= -1) {
	        int[] loadResult = {FLoadResult};
	        String[] loadErrorMessage = new String[1];
	        system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
	        loadErrorMessage[0] = FLoadErrorMessage;
	  				SBKMIPCommon.parsingError(5, "Invalid Batch Item", validateFields, loadResult, loadErrorMessage);
	        FLoadResult = loadResult[0];
	        FLoadErrorMessage = loadErrorMessage[0];
	      }
	      else {
	        TElKMIPNode requestPayload = node.getChildNode(i);
					l = 0;
					boolean uniqueIdentifierFound = false;
					int batchLen = requestPayload.getChildNodesCount();
					// The guard skips the do-while for an empty payload; otherwise the loop visits
					// each child index from 0 to batchLen-1 exactly once.
					if (batchLen - 1>= 0)
						do {
				    
							if (!SBBufferUtils.compareContent(requestPayload.getChildNode(l).getTagName(), 
	              SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
	              int[] loadResult = {FLoadResult};
	              String[] loadErrorMessage = new String[1];
	              system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
	              loadErrorMessage[0] = FLoadErrorMessage;
	              SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", validateFields, loadResult, loadErrorMessage);
	              FLoadResult = loadResult[0];
	              FLoadErrorMessage = loadErrorMessage[0];
	            }
	            else {
	              // A second identifier is reported as a duplicate but still overwrites the first
	              // one below, so the last occurrence wins.
	              if (!uniqueIdentifierFound) uniqueIdentifierFound = true;
	              else {
	                int[] loadResult = {FLoadResult};
	                String[] loadErrorMessage = new String[1];
	                system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
	                loadErrorMessage[0] = FLoadErrorMessage;
	                SBKMIPCommon.parsingError(3, "Message contains duplicate fields", validateFields, loadResult, loadErrorMessage);
	                FLoadResult = loadResult[0];
	                FLoadErrorMessage = loadErrorMessage[0];
	              }
	              FUniqueIdentifier = requestPayload.getChildNode(l).getValueAsString();
	            }
						l++; 
					} while (!(l > batchLen - 1));
	      }
	      // This check runs whether or not a payload was found, so it judges the base fields after
	      // every earlier report.
	      if (!isSet()) {
	        int[] loadResult = {FLoadResult};
	        String[] loadErrorMessage = new String[1];
	        system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
	        loadErrorMessage[0] = FLoadErrorMessage;
	        SBKMIPCommon.parsingError(5, "Invalid Batch Item", validateFields, loadResult, loadErrorMessage);
	        FLoadResult = loadResult[0];
	        FLoadErrorMessage = loadErrorMessage[0];
	      }
	    }
	}

	@Override
	public void assign(TElKMIPRequestBatchItem source) {
	    if (!(source instanceof TElKMIPObtainLeaseRequest)) throw new EElKMIPError("Invalid type cast");
	    super.assign(source);
	    // The type check runs before any copying, so a source of another batch-item type fails
	    // before any field changes.
	    FUniqueIdentifier = ((TElKMIPObtainLeaseRequest)source).getUniqueIdentifier();
	}
	public TElKMIPObtainLeaseRequest () {
		super ();
	}
	public TElKMIPObtainLeaseRequest (int protocolVersionMajor, byte[] itemID) {
		super (protocolVersionMajor, itemID);
	}
	/**
	 * Stores the identifier without validation; an empty string here gives a request that saves
	 * with an empty payload.
	 */
	public TElKMIPObtainLeaseRequest (String uniqueIdentifier, byte[] itemID) {
	    super (16, itemID);
	    {
	      FUniqueIdentifier = uniqueIdentifier;
	    }

	}
	static public void fpc_init_typed_consts_helper ()
	{
}

	static
	{
	    fpc_init_typed_consts_helper();
	}

	public String getUniqueIdentifier() {
		return FUniqueIdentifier;
	}
	public void setUniqueIdentifier(String value) {
		FUniqueIdentifier = value;
	}
}
