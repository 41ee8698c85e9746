/*
 * Builds and parses the Obtain Lease response batch item, whose payload carries a unique
 * identifier, an integer lease time and a last change date. The lease time and the date each have
 * a presence flag. For any result status other than 1, isSet requires all three values, while
 * status 1 needs only the base fields; saveToNode writes a payload only in the non-1 case.
 * loadFromNode matches payload children by tag and reports unknown or repeated fields through
 * SBKMIPCommon.parsingError. It stores values through the setters, so the presence flags follow
 * what was read.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPObtainLeaseResponse extends TElKMIPResponseBatchItem {

    protected String FUniqueIdentifier;
    protected int FLeaseTime;
    protected java.util.Date FLastChangeDate;
    /**
     * Records whether FLeaseTime holds a real value, since any int, 0 included, could be a genuine
     * lease time; setLeaseTime sets the flag and clear() resets it.
     */
    protected boolean FIsSetLeaseTime;
    /**
     * Plays the same role for FLastChangeDate; clear() resets only the flag, so the flag, not the
     * field, decides presence.
     */
    protected boolean FIsSetLastChangeDate;

	@Override
	protected void clear() {
    super.clear();
    FUniqueIdentifier = "";
    FIsSetLeaseTime = false;
    FIsSetLastChangeDate = false;
	}
	@Override
	public boolean isSet() {
	  boolean result = false;
	  result = super.isSet();
	  if (result) {
	    // Example: with status 1 and no payload, the item is set once the base fields are. With
	    // any other status, a lease time of 3600 but no identifier leaves it unset.
	    if (FResultStatus != 1) {
	      result = ((FUniqueIdentifier != null ? FUniqueIdentifier.length() : 0) != 0) && 
	        FIsSetLeaseTime && FIsSetLastChangeDate;
	    }
	  }
	  return result;
	}
	@Override
	public void saveToNode(TElKMIPNode node) {
	  if (!isSet()) throw new EElKMIPError("Invalid Batch Item");
	  super.saveToNode(node);
	  if (FResultStatus != 1) {
	    // All three values are written without further checks because isSet has already required
	    // them for this status.
	    int i = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
	    node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 
	        7, FUniqueIdentifier));
	    node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_LEASE_TIME), 
	        10, FLeaseTime, null));
	    node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_LAST_CHANGE_DATE), 
	      FLastChangeDate));
	  }
	}

	@Override
	public void loadFromNode(TElKMIPNode node, boolean validateFields) {
	  int i = 0;
	  int l = 0;
	  if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
	    int[] loadResult = {FLoadResult};
	    String[] loadErrorMessage = new String[1];
	    system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
	    loadErrorMessage[0] = FLoadErrorMessage;
	    SBKMIPCommon.parsingError(5, "Wrong Tag Name", validateFields, loadResult, loadErrorMessage);
	    FLoadResult = loadResult[0];
	    FLoadErrorMessage = loadErrorMessage[0];
	  }
	  else {
	    clear();
	    i = baseLoadFromNode(node, true);
	    // When baseLoadFromNode finds no payload, the scan is skipped and the final isSet check
	    // decides alone, which can pass only for status 1.
	    if (i > -1) {
	      TElKMIPNode requestPayload = node.getChildNode(i);
	      l = 0;
	      boolean uniqueIdentifierFound = false;
	      boolean leaseTimeFound = false;
	      boolean lastChangeDateFound = false;
				int batchLen = requestPayload.getChildNodesCount();
				if (batchLen - 1>= 0)
					do {				    
	          // Tags are tested in the order identifier, lease time, last change date; a child
	          // matching none of them is reported as unknown and skipped.
	          if (!SBBufferUtils.compareContent(requestPayload.getChildNode(l).getTagName(), 
	            SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
	            if (!SBBufferUtils.compareContent(requestPayload.getChildNode(l).getTagName(), 
	            SBKMIPEncodingCommon.SB_KMIP_TAG_LEASE_TIME)) {
		            if (!SBBufferUtils.compareContent(requestPayload.getChildNode(l).getTagName(), 
		              SBKMIPEncodingCommon.SB_KMIP_TAG_LAST_CHANGE_DATE)) {
		              int[] loadResult = {FLoadResult};
		              String[] loadErrorMessage = new String[1];
		              system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
		              loadErrorMessage[0] = FLoadErrorMessage;
			            SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", validateFields, loadResult, loadErrorMessage);
		              FLoadResult = loadResult[0];
		              FLoadErrorMessage = loadErrorMessage[0];
		            }
		            else {
		              // A repeated date is reported as a duplicate, then still stored by
		              // setLastChangeDate, so the last one read is kept.
		              if (!lastChangeDateFound) lastChangeDateFound = true;
		                else {
		                  int[] loadResult = {FLoadResult};
		                  String[] loadErrorMessage = new String[1];
		                  system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
		                  loadErrorMessage[0] = FLoadErrorMessage;
		                  SBKMIPCommon.parsingError(3, "Message contains duplicate fields", validateFields, loadResult, loadErrorMessage);
		                  FLoadResult = loadResult[0];
		                  FLoadErrorMessage = loadErrorMessage[0];
		                }
		                setLastChangeDate(requestPayload.getChildNode(l).getValueAsDateTime());
		              }
	            }
	            else {
	              if (!leaseTimeFound) leaseTimeFound = true;
	              else {
	                int[] loadResult = {FLoadResult};
	                String[] loadErrorMessage = new String[1];
	                system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
	                loadErrorMessage[0] = FLoadErrorMessage;
	                SBKMIPCommon.parsingError(3, "Message contains duplicate fields", validateFields, loadResult, loadErrorMessage);
	                FLoadResult = loadResult[0];
	                FLoadErrorMessage = loadErrorMessage[0];
	              }
	              // Going through the setter marks the lease time present; a payload without this
	              // tag leaves the flag false, and isSet fails below.
	              setLeaseTime(requestPayload.getChildNode(l).getValueAsInteger());
	            }
	        }
	        else {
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
	    // Runs even after reports from the loop. Example: a status other than 1 with an identifier
	    // and a date but no lease time is reported here as an invalid batch item.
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
	public void assign(TElKMIPResponseBatchItem source) {
	    // The type check comes before super.assign, so a wrong source leaves this item unchanged.
	    if (! (source instanceof TElKMIPObtainLeaseResponse ) ) throw new EElKMIPError("Invalid type cast");
	    super.assign(source);
	    {
	      FUniqueIdentifier = ((TElKMIPObtainLeaseResponse)source).getUniqueIdentifier();
	      FLeaseTime = ((TElKMIPObtainLeaseResponse)source).getLeaseTime();
	      FLastChangeDate = ((TElKMIPObtainLeaseResponse)source).getLastChangeDate();
	      // The flags are copied as they are rather than set through the setters, so a field unset
	      // on the source stays unset here.
	      FIsSetLeaseTime = ((TElKMIPObtainLeaseResponse)source).getIsSetLeaseTime();
	      FIsSetLastChangeDate = ((TElKMIPObtainLeaseResponse)source).getIsSetLastChangeDate();
	    }

	}
	public TElKMIPObtainLeaseResponse () {
		super ();
	}
	public TElKMIPObtainLeaseResponse (int protocolVersionMajor, byte[] itemID) {
	    super (16, protocolVersionMajor, itemID);
	    {
	      // No presence flag is set here, so the setters must be called before the item counts as
	      // set for any status other than 1.
	      FUniqueIdentifier = "";
	      FIsSetLeaseTime = false;
	      FIsSetLastChangeDate = false;
	    }

	}
	public TElKMIPObtainLeaseResponse (int resultStatus, int protocolVersionMajor, byte[] itemID) {
		super (resultStatus, protocolVersionMajor, itemID);
	}
	public TElKMIPObtainLeaseResponse (int protocolVersionMajor, String uniqueIdentifier, int leaseTime, java.util.Date lastChangeDate, byte[] itemID) {
	    // Chains to the two-argument constructor, then uses the setters so both presence flags
	    // become true; the identifier is assigned directly.
	    this(protocolVersionMajor,itemID);
	    {
	      FUniqueIdentifier = uniqueIdentifier;
	      this.setLeaseTime(leaseTime);
	      this.setLastChangeDate(lastChangeDate);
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
	public int getLeaseTime() {
		return FLeaseTime;
	}
	final public void setLeaseTime(int value) {
			// Setting the flag together with the value lets isSet and saveToNode treat the lease
			// time as present.
			FIsSetLeaseTime = true;
			FLeaseTime = value;
	}
	public java.util.Date getLastChangeDate() {
		return FLastChangeDate;
	}
	final public void setLastChangeDate(java.util.Date value) {
			FIsSetLastChangeDate = true;
			FLastChangeDate = value;
	}
	public boolean getIsSetLeaseTime() {
		return FIsSetLeaseTime;
	}
	public boolean getIsSetLastChangeDate() {
		return FIsSetLastChangeDate;
	}
}
