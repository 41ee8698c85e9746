/*
 * Models a check request batch item with an optional unique identifier, usage limits count,
 * cryptographic usage mask and lease time, and converts it to and from a KMIP node tree. isSet
 * adds no rule of its own, so any item the base class accepts can be saved. saveToNode lets the
 * base class write the common fields, then appends a request payload node. Each field is written
 * into that node only when it holds a non-empty or positive value. loadFromNode clears the item,
 * locates the payload through baseLoadFromNode and reads each recognized child by tag. It reports
 * wrong tags, a missing payload, duplicates and unknown fields through SBKMIPCommon.parsingError.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCheckRequest extends obnorix.KMIPCommon.TElKMIPRequestBatchItem
{
	protected String FUniqueIdentifier;
	/**
	 * Zero means absent: clear, the constructors and saveToNode all treat 0 as not present, and
	 * the same holds for the next two fields.
	 */
	protected long FUsageLimitsCount = 0;
	protected int FCryptographicUsageMask = 0;
	protected int FLeaseTime = 0;
	
	
	@Override
	protected void clear()
	{
		super.clear();
		// These are the values saveToNode treats as absent, so a cleared item saves only the base
		// fields and an empty payload.
		this.FUniqueIdentifier = "";
		this.FUsageLimitsCount = 0L;
		this.FCryptographicUsageMask = 0;
		this.FLeaseTime = 0;
	}

	
	@Override
	public boolean isSet()
	{
		boolean result = false;
		// Only the base class decides; none of the four payload fields is required.
		result = super.isSet();
		return result;
	}
	
	
	@Override
	public void saveToNode(obnorix.KMIPCommon.TElKMIPNode rootNode)
	{
		
		int propertyNode = 0;
		if (!isSet())
			throw new obnorix.KMIPCommon.EElKMIPError("Invalid Batch Item");
		super.saveToNode(rootNode);
		// The payload node is added even when every field is empty or zero, so it always follows
		// the base fields.
		propertyNode = rootNode.addChildNode(new obnorix.KMIPCommon.TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
		// Null and empty identifiers both have length 0 and are omitted.
		if ((FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) != 0)
			rootNode.getChildNode(propertyNode).addChildNode(new obnorix.KMIPCommon.TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
		// Only strictly positive values are written, so a negative count, mask or lease time is
		// dropped just like zero; for example, FLeaseTime = -5 produces no lease time node.
		if (FUsageLimitsCount > 0)
			rootNode.getChildNode(propertyNode).addChildNode(new obnorix.KMIPCommon.TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_USAGE_LIMITS_COUNT), 3, FUsageLimitsCount));
		if (FCryptographicUsageMask > 0)
			rootNode.getChildNode(propertyNode).addChildNode(new obnorix.KMIPCommon.TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK), 2, FCryptographicUsageMask, null));
		if (FLeaseTime > 0)
			rootNode.getChildNode(propertyNode).addChildNode(new obnorix.KMIPCommon.TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_LEASE_TIME), 10, FLeaseTime, null));
	}

	
	@Override
	public void loadFromNode(obnorix.KMIPCommon.TElKMIPNode rootNode, boolean readFromStructure)
	{
		
		obnorix.KMIPCommon.TElKMIPNode itemNode = null;
		int propertyIndex = 0;
		boolean uniqueIdentfierSet = false;
		boolean usageLimitsCountSet = false;
		boolean cryptographicUsageMaskSet = false;
		boolean leaseTimeSet = false;
		if (!SBBufferUtils.compareContent(rootNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			// parsingError passes the load result and error message back through one-element arrays
			int[] loadResult = {FLoadResult};
			String[] loadErrorMessage = {FLoadErrorMessage};
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", readFromStructure, loadResult, loadErrorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadErrorMessage[0];
		}
		else
		{
			// Clearing first means any field absent from the message reads back as empty or 0, the
			// same values saveToNode omits.
			clear();
			propertyIndex = baseLoadFromNode(rootNode, true);
			// A result of -1 from baseLoadFromNode means no payload child was found; it is
			// reported here, and the isSet check below still runs afterwards.
			if (propertyIndex <= -1)
			{
				int[] loadResult = {FLoadResult};
				String[] loadErrorMessage = {FLoadErrorMessage};
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", readFromStructure, loadResult, loadErrorMessage);
				FLoadResult = loadResult[0];
				FLoadErrorMessage = loadErrorMessage[0];
			}
			else
			{
				itemNode = rootNode.getChildNode(propertyIndex);
				propertyIndex = -1;
				// The do-while visits indices 0 through count - 1: propertyIndex starts at -1 and
				// is raised before each tag test, so with two children it checks 0 and 1 and stops
				// once count - 1 <= 1.
				if (itemNode.getChildNodesCount() - 1 >= 0)
					do 
					{
						propertyIndex++;
						//Unique Identifier
						if (SBBufferUtils.compareContent(itemNode.getChildNode(propertyIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
						{
							// Each field has its own flag, so a tag seen twice is reported as a
							// duplicate while different tags are accepted in any order.
							if (uniqueIdentfierSet != false)
							{
								int[] loadResult = {FLoadResult};
								String[] loadErrorMessage = {FLoadErrorMessage};
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", readFromStructure, loadResult, loadErrorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = loadErrorMessage[0];
							}
							else
								uniqueIdentfierSet = true;
							// Assigned after the duplicate check, so if parsingError returns, the
							// last occurrence wins.
							FUniqueIdentifier = itemNode.getChildNode(propertyIndex).getValueAsString();
						}
						else
						//Usage Limits Count
						if (SBBufferUtils.compareContent(itemNode.getChildNode(propertyIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_USAGE_LIMITS_COUNT))
						{
							if (usageLimitsCountSet != false)
							{
								int[] loadResult = {FLoadResult};
								String[] loadErrorMessage = {FLoadErrorMessage};
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", readFromStructure, loadResult, loadErrorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = loadErrorMessage[0];
							}
							else
								usageLimitsCountSet = true;
							// Read as a 64-bit value to match the long field; the mask and lease
							// time below are read as int.
							FUsageLimitsCount = itemNode.getChildNode(propertyIndex).getValueAsInt64();
						}
						else
						//Cryptographic Usage Mask
						if (SBBufferUtils.compareContent(itemNode.getChildNode(propertyIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK))
						{
							if (cryptographicUsageMaskSet != false)
							{
								int[] loadResult = {FLoadResult};
								String[] loadErrorMessage = {FLoadErrorMessage};
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", readFromStructure, loadResult, loadErrorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = loadErrorMessage[0];
							}
							else
								cryptographicUsageMaskSet = true;
							FCryptographicUsageMask = itemNode.getChildNode(propertyIndex).getValueAsInteger();
						}
						else
						//Lease Time
						if (SBBufferUtils.compareContent(itemNode.getChildNode(propertyIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_LEASE_TIME))
						{
							if (leaseTimeSet != false)
							{
								int[] loadResult = {FLoadResult};
								String[] loadErrorMessage = {FLoadErrorMessage};
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", readFromStructure, loadResult, loadErrorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = loadErrorMessage[0];
							}
							else
								leaseTimeSet = true;
							FLeaseTime = itemNode.getChildNode(propertyIndex).getValueAsInteger();
						}
						else
						{
							// Any tag not matched above is reported as unknown, and the loop then
							// carries on with the next child.
							int[] loadResult = {FLoadResult};
							String[] loadErrorMessage = {FLoadErrorMessage};
							SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", readFromStructure, loadResult, loadErrorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = loadErrorMessage[0];
						}
					}
					while (!(itemNode.getChildNodesCount() - 1 <= propertyIndex));
			}
			// Since isSet only asks the base class, this reports base fields that baseLoadFromNode
			// left incomplete.
			if (!isSet())
			{
				int[] loadResult = {FLoadResult};
				String[] loadErrorMessage = {FLoadErrorMessage};
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", readFromStructure, loadResult, loadErrorMessage);
				FLoadResult = loadResult[0];
				FLoadErrorMessage = loadErrorMessage[0];
			}
		}
	}

	
	@Override
	public void assign(obnorix.KMIPCommon.TElKMIPRequestBatchItem item)
	{
		// Only another check request can be copied; the type check precedes super.assign, so a
		// failed check leaves this item untouched.
		if (!(item instanceof obnorix.KMIPCommon.TElKMIPCheckRequest))
			throw new obnorix.KMIPCommon.EElKMIPError("Invalid type cast");
		super.assign(item);
		obnorix.KMIPCommon.TElKMIPCheckRequest itemObj = (obnorix.KMIPCommon.TElKMIPCheckRequest)item;
		this.FUniqueIdentifier = itemObj.getUniqueIdentifier();
		this.FUsageLimitsCount = itemObj.getUsageLimitsCount();
		this.FCryptographicUsageMask = itemObj.getCryptographicUsageMask();
		this.FLeaseTime = itemObj.getLeaseTime();
	}

	
	public TElKMIPCheckRequest(String aUniqueIdentifier, byte[] aBatchID)
	{
		// Fixes the operation code at 9; the three numeric fields are set to 0, so they are
		// omitted on save until changed.
		super(9, aBatchID);
		FUsageLimitsCount = 0;
		FCryptographicUsageMask = 0;
		FLeaseTime = 0;
		this.FUniqueIdentifier = aUniqueIdentifier;
	}

	/**
	 * Relies on the field initializers, which leave the numeric fields at 0; FUniqueIdentifier
	 * stays null, which saveToNode treats like empty.
	 */
	public TElKMIPCheckRequest()
	{
	}

	/**
	 * Lets the caller choose the operation code; the payload fields keep their initial values.
	 */
	public TElKMIPCheckRequest(int aOperation, byte[] aBatchID)
	{
		super(aOperation, aBatchID);
	}

	public int getCryptographicUsageMask() {
		return FCryptographicUsageMask;
	}

	/**
	 * No range check here: only a positive mask reaches the encoded payload.
	 */
	public void setCryptographicUsageMask(int value) {
		this.FCryptographicUsageMask = value;
	}

	public int getLeaseTime() {
		return FLeaseTime;
	}

	public void setLeaseTime(int value) {
		this.FLeaseTime = value;
	}

	public String getUniqueIdentifier() {
		return FUniqueIdentifier;
	}

	public void setUniqueIdentifier(String value) {
		this.FUniqueIdentifier = value;
	}

	public long getUsageLimitsCount() {
		return FUsageLimitsCount;
	}

	/**
	 * No range check here: only a positive count reaches the encoded payload.
	 */
	public void setUsageLimitsCount(long value) {
		this.FUsageLimitsCount = value;
	}

	
}
