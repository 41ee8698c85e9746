/*
 * Holds the result of a KMIP response batch item for operation 9: a unique identifier, a usage
 * limits count, a cryptographic usage mask and a lease time, on top of the base batch item fields.
 * saveToNode writes the base fields and then, unless the result status is 1, a response payload
 * node whose children carry these values. loadFromNode goes the other way. It checks the batch
 * item tag, clears the fields and loads the base part. It then walks the payload children by tag,
 * reporting unknown and repeated tags through SBKMIPCommon.parsingError. Both directions rely on
 * isSet to decide whether the item is complete.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCheckResponse extends TElKMIPResponseBatchItem 
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	protected String FUniqueIdentifier;

	/**
	 * Written to the payload only when greater than zero, like the mask and lease time below, so
	 * zero and negative values are dropped on save.
	 */
	protected long FUsageLimitsCount;

	protected int FCryptographicUsageMask;

	protected int FLeaseTime;

	/**
	 * Resets to an empty identifier and zero counts, which is the state loadFromNode starts from
	 * before reading any payload fields.
	 */
	protected void clear()
	{
		super.clear();
		FUniqueIdentifier = "";
		FUsageLimitsCount  = 0L;
		FCryptographicUsageMask  = 0;
		FLeaseTime  = 0;
	}

	public boolean isSet()
	{
		boolean result = false;
		if (super.isSet())
		{
			// A null identifier counts as length 0. With status 1 no identifier is needed. With
			// any other status, for example 0, an empty identifier makes the item unset.
			if ((this.FResultStatus == 1) || ((this.FUniqueIdentifier == null) ? 0 : this.FUniqueIdentifier.length()) > 0)
				result = true;
		}
		return result;
	}

	public void saveToNode(TElKMIPNode node)
	{
		if (!this.isSet())
			throw new EElKMIPError("Invalid Batch Item");
		super.saveToNode(node);
		int t = 0;
		// With status 1 no payload is written at all, which matches isSet accepting an empty
		// identifier in that case.
		if (this.FResultStatus != 1)
		{
			// t is the index addChildNode returns for the new payload node, and every field below
			// is appended under that node.
			t = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
			node.getChildNode(t).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, this.FUniqueIdentifier));
			if (this.FUsageLimitsCount > 0)
				node.getChildNode(t).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_USAGE_LIMITS_COUNT), 3, this.FUsageLimitsCount));
			if (this.FCryptographicUsageMask > 0)
				node.getChildNode(t).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK), 2, this.FCryptographicUsageMask, null));
			if (this.FLeaseTime > 0)
				node.getChildNode(t).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_LEASE_TIME), 10, this.FLeaseTime, null));
		}
	}

	public void loadFromNode(TElKMIPNode node, boolean raise)
	{
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			// The single-element arrays act as out-parameters for parsingError; whatever they hold
			// after the call is copied back into the fields.
			int[] loadResult = { this.FLoadResult };
			String[] loadErrorMessage = { this.FLoadErrorMessage };
			{
				SBKMIPCommon.parsingError(5, "Wrong Tag Name", raise, loadResult, loadErrorMessage);
			}
			this.FLoadResult = loadResult[0];
			this.FLoadErrorMessage = loadErrorMessage[0];
		}
		else
		{
			// Clearing first keeps values from an earlier load from surviving when the new payload
			// lacks those tags.
			this.clear();
			// The result is used as the index of the payload child; a value of -1 or less skips
			// the loop and leaves every field cleared.
			int baseIdx = this.baseLoadFromNode(node, true);
			int attrsCount = 0;
			int childIdx = -1;
			boolean uniqueIdRead = false;
			boolean usageLimitsRead = false;
			boolean usageMaskRead = false;
			boolean leaseTimeRead = false;
			if (baseIdx > -1)
			{
				TElKMIPNode payload_node = node.getChildNode(baseIdx);
				// Holds the last child index, so the do-while visits indices 0 to attrsCount.
				// Three children give 2, so childIdx runs 0, 1, 2. An empty payload gives -1 and
				// the loop is skipped.
				attrsCount = payload_node.getChildNodesCount() - 1;
				if (attrsCount >= 0)
				{
					do
					{
						childIdx++;
						// Tags are tried in the order unique identifier, usage limits count,
						// cryptographic usage mask, lease time; anything else falls through to the
						// unknown-field report.
						if (!SBBufferUtils.compareContent(payload_node.getChildNode(childIdx).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
						{
							if (!SBBufferUtils.compareContent(payload_node.getChildNode(childIdx).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_USAGE_LIMITS_COUNT))
							{
								if (!SBBufferUtils.compareContent(payload_node.getChildNode(childIdx).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK))
								{
									if (!SBBufferUtils.compareContent(payload_node.getChildNode(childIdx).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_LEASE_TIME))
									{
										int[] loadResult = { this.FLoadResult };
										String[] loadErrorMessage = { this.FLoadErrorMessage };
										{
											// Unknown tags are reported with code 2; if
											// parsingError returns, the loop carries on with the
											// next child.
											SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", raise, loadResult, loadErrorMessage);
										}
										this.FLoadResult = loadResult[0];
										this.FLoadErrorMessage = loadErrorMessage[0];
									}
									else
									{
										// The flag only detects repeats: a duplicate is reported
										// with code 3, yet its value is still read below, so the
										// last occurrence wins if parsing continues.
										if (!leaseTimeRead)
										{
											leaseTimeRead = true;
										}
										else
										{
											int[] loadResult = { this.FLoadResult };
											String[] loadErrorMessage = { this.FLoadErrorMessage };
											{
												SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raise, loadResult, loadErrorMessage);
											}
											this.FLoadResult = loadResult[0];
											this.FLoadErrorMessage = loadErrorMessage[0];
										}
										this.FLeaseTime = payload_node.getChildNode(childIdx).getValueAsInteger();
									}
								}
								else
								{
									if (!usageMaskRead)
									{
										usageMaskRead = true;
									}
									else
									{
										int[] loadResult = { this.FLoadResult };
										String[] loadErrorMessage = { this.FLoadErrorMessage };
										{
											SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raise, loadResult, loadErrorMessage);
										}
										this.FLoadResult = loadResult[0];
										this.FLoadErrorMessage = loadErrorMessage[0];
									}
									this.FCryptographicUsageMask = payload_node.getChildNode(childIdx).getValueAsInteger();
								}
							}
							else
							{
								if (!usageLimitsRead)
								{
									usageLimitsRead = true;
								}
								else
								{
									int[] loadResult = { this.FLoadResult };
									String[] loadErrorMessage = { this.FLoadErrorMessage };
									{
										SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raise, loadResult, loadErrorMessage);
									}
									this.FLoadResult = loadResult[0];
									this.FLoadErrorMessage = loadErrorMessage[0];
								}
								// Read as a 64-bit value to match the long field, while the mask
								// and lease time are read as int.
								this.FUsageLimitsCount = payload_node.getChildNode(childIdx).getValueAsInt64();
							}
						}
						else
						{
							if (!uniqueIdRead)
							{
								uniqueIdRead = true;
							}
							else
							{
								int[] loadResult = { this.FLoadResult };
								String[] loadErrorMessage = { this.FLoadErrorMessage };
								{
									SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raise, loadResult, loadErrorMessage);
								}
								this.FLoadResult = loadResult[0];
								this.FLoadErrorMessage = loadErrorMessage[0];
							}
							this.FUniqueIdentifier = payload_node.getChildNode(childIdx).getValueAsString();
						}
					}
					while (!(attrsCount <= childIdx));
				}
			}
			// Final check after all children: a payload without an identifier, unless the status
			// is 1, is reported as an invalid batch item with code 5.
			if (!this.isSet())
			{
				int[] loadResult = { this.FLoadResult };
				String[] loadErrorMessage = { this.FLoadErrorMessage };
				{
					SBKMIPCommon.parsingError(5, "Invalid Batch Item", raise, loadResult, loadErrorMessage);
				}
				this.FLoadResult = loadResult[0];
				this.FLoadErrorMessage = loadErrorMessage[0];
			}
		}
	}

	public void assign(TElKMIPResponseBatchItem batchItem)
	{
		// Only another instance of this class is accepted; the base fields are copied first, then
		// the four payload values through the setters.
		if (!(batchItem instanceof TElKMIPCheckResponse))
			throw new EElKMIPError("Invalid type cast");
		super.assign(batchItem);
		this.setUniqueIdentifier(((TElKMIPCheckResponse)batchItem).getUniqueIdentifier());
		this.setUsageLimitsCount(((TElKMIPCheckResponse)batchItem).getUsageLimitsCount());
		this.setCryptographicUsageMask(((TElKMIPCheckResponse)batchItem).getCryptographicUsageMask());
		this.setLeaseTime(((TElKMIPCheckResponse)batchItem).getLeaseTime());
	}

	/**
	 * Passes operation 9 to the base. clear() runs before the identifier is stored, so the
	 * identifier given here is what remains.
	 */
	public TElKMIPCheckResponse(int batchItemId, String uniqueIdentifier, byte[] extensionData)	{
		super(9, batchItemId, extensionData);
		this.clear();
		this.FUsageLimitsCount  = 0L;
		this.FCryptographicUsageMask  = 0;
		this.FLeaseTime  = 0;
		this.FUniqueIdentifier = uniqueIdentifier;
	}
	
	
	/**
	 * Leaves the identifier null and the counts zero; isSet treats the null identifier as empty.
	 */
	public TElKMIPCheckResponse() {}
	
	/**
	 * Accepts any operation code and does not call clear(), so the fields keep Java defaults.
	 */
	public TElKMIPCheckResponse(int operation, int batchItemId, byte[] extensionData) 
	{
		super(operation, batchItemId, extensionData);	
	}
	
	public int getCryptographicUsageMask() {
		return FCryptographicUsageMask;
	}

	public int getLeaseTime() {
		return FLeaseTime;
	}
	public String getUniqueIdentifier() {
		return FUniqueIdentifier;
	}
	public long getUsageLimitsCount() {
		return FUsageLimitsCount;
	}
	public void setCryptographicUsageMask(int cryptographicUsageMask) {
		FCryptographicUsageMask = cryptographicUsageMask;
	}
	public void setLeaseTime(int leaseTime) {
		FLeaseTime = leaseTime;
	}
	public void setUniqueIdentifier(String uniqueIdentifier) {
		FUniqueIdentifier = uniqueIdentifier;
	}
	public void setUsageLimitsCount(long usageLimitsCount) {
		FUsageLimitsCount = usageLimitsCount;
	}
}
