/*
 * Holds the fields of a KMIP request batch item and converts them to and from a TElKMIPNode tree.
 * The fields are a unique identifier, cryptographic parameters, data, MAC data, a correlation
 * value and init/final flags. saveToNode checks isSet and lets the base class write its part, then
 * appends a request payload node holding only the fields that are non-empty or true. loadFromNode
 * checks the batch-item tag, clears the object, lets the base class locate the payload, then reads
 * each payload child by tag, recording problems through SBKMIPCommon.parsingError into FLoadResult
 * and FLoadErrorMessage. The object owns its cryptographic-parameters instance and releases it in
 * setCryptographicParameters, clear and Destroy.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPMACVerifyRequest extends TElKMIPRequestBatchItem
{
	/**
	 * Owned by this object: it is released by the setter, clear, Destroy and a failed load, and is
	 * always filled through a fresh instance rather than a caller's reference.
	 */
	protected TElKMIPCryptographicParameters FCryptographicParameters;
	protected boolean FInitIndicator;
	protected boolean FFinalIndicator;
	protected byte[] FData;
	protected byte[] FMacData;
	protected byte[] FCorrelationValue;
	protected String FUniqueIdentifier;
	/**
	 * Getters return the stored references directly, so modifying a returned array changes this
	 * object's field.
	 */
	public byte[] getCorrelationValue() { return FCorrelationValue;}
	public TElKMIPCryptographicParameters getCryptographicParameters() { return FCryptographicParameters;}
	public byte[] getData() { return FData;}
	public boolean getFinalIndicator() { return FFinalIndicator;}
	public boolean getInitIndicator() { return FInitIndicator;}
	public byte[] getMacData() { return FMacData;}
	public String getUniqueIdentifier() { return FUniqueIdentifier;}
	public final void setCorrelationValue(byte[] Value)
	{
		FCorrelationValue = SBBufferUtils.cloneArray(Value);
	}

	/**
	 * Releases any current parameters through a one-element holder so freeAndNil can write its
	 * result back into the field. A non-null Value is then copied into a new instance by assign,
	 * so the caller keeps its own object; passing null only releases.
	 */
	public final void setCryptographicParameters(TElKMIPCryptographicParameters Value)
	{
		if (FCryptographicParameters != null)
		{
			Object[] Holder = {FCryptographicParameters};
			SBUtils.freeAndNil(Holder);
			FCryptographicParameters = (TElKMIPCryptographicParameters)Holder[0];
		}
		if (Value != null)
		{
			FCryptographicParameters = new TElKMIPCryptographicParameters();
			FCryptographicParameters.assign(Value);
		}
	}

	public final void setData(byte[] Value)
	{
		FData = SBBufferUtils.cloneArray(Value);
	}

	public void setFinalIndicator(boolean Value){ FFinalIndicator = Value;}

	public void setInitIndicator(boolean Value){ FInitIndicator = Value;}

	public final void setMacData(byte[] Value)
	{
		FMacData = SBBufferUtils.cloneArray(Value);
	}

	public void setUniqueIdentifier(String Value){ FUniqueIdentifier = Value;}

	public TElKMIPMACVerifyRequest()
	{
		super();
	}

	/**
	 * Leaves the payload fields at their Java defaults (null arrays and identifier, false flags)
	 * until they are set or loaded; the null checks in saveToNode accept those nulls.
	 */
	public TElKMIPMACVerifyRequest(int Operation, byte[] BatchItemEncoding)
	{
		super(Operation, BatchItemEncoding);
	}

	/**
	 * Passes the operation code 36 to the base class and starts with empty arrays and no
	 * parameters, so only the identifier is populated.
	 */
	public TElKMIPMACVerifyRequest(String UID, byte[] BatchItemEncoding)
	{
		super(36, BatchItemEncoding);
		FCryptographicParameters = null;
		FInitIndicator = false;
		FFinalIndicator = false;
		FData = SBUtils.emptyArray();
		FMacData = SBUtils.emptyArray();
		FCorrelationValue = SBUtils.emptyArray();
		FUniqueIdentifier = UID;
	}

	@Override
	public void Destroy()
	{
		// The owned parameters are released before the base class tears down the rest of the item.
		if (FCryptographicParameters != null)
		{
			Object[] Holder = {FCryptographicParameters};
			SBUtils.freeAndNil(Holder);
			FCryptographicParameters = (TElKMIPCryptographicParameters)Holder[0];
		}
		super.Destroy();
	}

	@Override
	protected void clear()
	{
		// Called by loadFromNode before reading, so values from setters or an earlier load do not
		// leak into the new result; base state is reset first.
		super.clear();
		FUniqueIdentifier = "";
		FInitIndicator = false;
		FFinalIndicator = false;
		FData = SBUtils.emptyArray();
		FMacData = SBUtils.emptyArray();
		FCorrelationValue = SBUtils.emptyArray();
		if (FCryptographicParameters != null)
		{
			Object[] Holder = {FCryptographicParameters};
			SBUtils.freeAndNil(Holder);
			FCryptographicParameters = (TElKMIPCryptographicParameters)Holder[0];
		}
	}

	@Override
	public boolean isSet()
	{
		return super.isSet();
	}

	@Override
	public void saveToNode(TElKMIPNode ANode)
	{
		// REQ_NX is the index of the request payload node inside ANode; every field below is
		// appended to that payload node, not to ANode.
		int REQ_NX;
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");
		// Base content is written first, so the payload node follows it among ANode's children.
		super.saveToNode(ANode);
		REQ_NX = ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
		// A null or empty identifier is omitted, as are empty arrays and false flags below.
		// Because clear also resets flags to false, a false flag and an absent one load back the
		// same way.
		if ((FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) != 0)
			(ANode.getChildNode(REQ_NX)).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
		if (FCryptographicParameters != null)
			FCryptographicParameters.saveToNode((ANode.getChildNode(REQ_NX)).getChildNode((ANode.getChildNode(REQ_NX)).addChildNode(null)), false);
		if (((FData != null) ? FData.length : 0) > 0)
			(ANode.getChildNode(REQ_NX)).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8, FData));
		if (((FMacData != null) ? FMacData.length : 0) > 0)
			(ANode.getChildNode(REQ_NX)).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_MAC_DATA), 8, FMacData));
		if (((FCorrelationValue != null) ? FCorrelationValue.length : 0) > 0)
			(ANode.getChildNode(REQ_NX)).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8, FCorrelationValue));
		if (FInitIndicator)
			(ANode.getChildNode(REQ_NX)).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR), FInitIndicator));
		if (FFinalIndicator)
			(ANode.getChildNode(REQ_NX)).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR), FFinalIndicator));
	}

	@Override
	public void loadFromNode(TElKMIPNode ANode, boolean AStrict)
	{
		boolean UID_F;
		boolean CP_F;
		boolean DT_F;
		boolean MD_F;
		boolean CV_F;
		boolean II_F;
		boolean FI_F;
		int REQ_N;
		int REQ_L;
		int i;
		String[] LocalTempString_1;
		LocalTempString_1 = new String[1];
		// parsingError reports through one-element arrays used as out-parameters, with AStrict
		// forwarded; after each call they are copied back into FLoadResult and FLoadErrorMessage.
		LocalTempString_1[0] = FLoadErrorMessage;
		int[] LocalTempInt_1;
		LocalTempInt_1 = new int[1];
		LocalTempInt_1[0] = FLoadResult;
		// On a wrong tag only the error is recorded; clear is not called, so the object keeps its
		// previous contents.
		if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", AStrict, LocalTempInt_1, LocalTempString_1);
			FLoadResult = LocalTempInt_1[0];
			FLoadErrorMessage = LocalTempString_1[0];
		}
		else
		{
			// One seen-flag per field detects repeats. On a repeat the error is recorded but the
			// later value still replaces the earlier one.
			UID_F = false;
			CP_F = false;
			DT_F = false;
			MD_F = false;
			CV_F = false;
			II_F = false;
			FI_F = false;
			clear();
			// baseLoadFromNode returns the index of the payload child; a negative value is treated
			// as an invalid batch item.
			REQ_N = baseLoadFromNode(ANode, true);
			// clear() and baseLoadFromNode() may change the load state
			LocalTempInt_1[0] = FLoadResult;
			LocalTempString_1[0] = FLoadErrorMessage;
			if (REQ_N <= -1)
			{
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", AStrict, LocalTempInt_1, LocalTempString_1);
				FLoadResult = LocalTempInt_1[0];
				FLoadErrorMessage = LocalTempString_1[0];
			}
			else
			{
				// REQ_L is the last child index and the do-while pre-increments from -1, so with 3
				// children REQ_L is 2 and i visits 0, 1, 2. The REQ_L >= 0 guard skips the loop
				// for an empty payload.
				REQ_L = ANode.getChildNode(REQ_N).getChildNodesCount() - 1;
				if (REQ_L >= 0)
				{
					i = -1;
					do
					{
						++i;
						if (SBBufferUtils.compareContent(ANode.getChildNode(REQ_N).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
						{
							if (UID_F)
							{
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, LocalTempInt_1, LocalTempString_1);
								FLoadResult = LocalTempInt_1[0];
								FLoadErrorMessage = LocalTempString_1[0];
							}
							else
								UID_F = true;
							FUniqueIdentifier = ANode.getChildNode(REQ_N).getChildNode(i).getValueAsString();
						}
						else if (SBBufferUtils.compareContent(ANode.getChildNode(REQ_N).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS))
						{
							if (CP_F)
							{
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, LocalTempInt_1, LocalTempString_1);
								FLoadResult = LocalTempInt_1[0];
								FLoadErrorMessage = LocalTempString_1[0];
							}
							else
								CP_F = true;
							// The parameters are loaded non-strictly into a new instance. Any
							// throwable from that load discards the partial instance and is
							// recorded as an error instead of propagating.
							FCryptographicParameters = new TElKMIPCryptographicParameters();
							try
							{
								FCryptographicParameters.loadFromNode(ANode.getChildNode(REQ_N).getChildNode(i), false);
							}
							catch (Throwable E)
							{
								Object[] Holder = {FCryptographicParameters};
								SBUtils.freeAndNil(Holder);
								FCryptographicParameters = (TElKMIPCryptographicParameters)Holder[0];
								SBKMIPCommon.parsingError(5, "Invalid Cryptographic Parameters", AStrict, LocalTempInt_1, LocalTempString_1);
								FLoadResult = LocalTempInt_1[0];
								FLoadErrorMessage = LocalTempString_1[0];
							}
						}
						else if (SBBufferUtils.compareContent(ANode.getChildNode(REQ_N).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DATA))
						{
							if (DT_F)
							{
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, LocalTempInt_1, LocalTempString_1);
								FLoadResult = LocalTempInt_1[0];
								FLoadErrorMessage = LocalTempString_1[0];
							}
							else
								DT_F = true;
							FData = ANode.getChildNode(REQ_N).getChildNode(i).getValueAsByteArray();
						}
						else if (SBBufferUtils.compareContent(ANode.getChildNode(REQ_N).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_MAC_DATA))
						{
							if (MD_F)
							{
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, LocalTempInt_1, LocalTempString_1);
								FLoadResult = LocalTempInt_1[0];
								FLoadErrorMessage = LocalTempString_1[0];
							}
							else
								MD_F = true;
							FMacData = ANode.getChildNode(REQ_N).getChildNode(i).getValueAsByteArray();
						}
						else if (SBBufferUtils.compareContent(ANode.getChildNode(REQ_N).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE))
						{
							if (CV_F)
							{
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, LocalTempInt_1, LocalTempString_1);
								FLoadResult = LocalTempInt_1[0];
								FLoadErrorMessage = LocalTempString_1[0];
							}
							else
								CV_F = true;
							FCorrelationValue = ANode.getChildNode(REQ_N).getChildNode(i).getValueAsByteArray();
						}
						else if (SBBufferUtils.compareContent(ANode.getChildNode(REQ_N).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR))
						{
							if (II_F)
							{
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, LocalTempInt_1, LocalTempString_1);
								FLoadResult = LocalTempInt_1[0];
								FLoadErrorMessage = LocalTempString_1[0];
							}
							else
								II_F = true;
							FInitIndicator = ANode.getChildNode(REQ_N).getChildNode(i).getValueAsBoolean();
						}
						else if (SBBufferUtils.compareContent(ANode.getChildNode(REQ_N).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR))
						{
							if (FI_F)
							{
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, LocalTempInt_1, LocalTempString_1);
								FLoadResult = LocalTempInt_1[0];
								FLoadErrorMessage = LocalTempString_1[0];
							}
							else
								FI_F = true;
							FFinalIndicator = ANode.getChildNode(REQ_N).getChildNode(i).getValueAsBoolean();
						}
						else
						{
							// Unknown tags are recorded and skipped; the loop continues with the
							// next child.
							SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", AStrict, LocalTempInt_1, LocalTempString_1);
							FLoadResult = LocalTempInt_1[0];
							FLoadErrorMessage = LocalTempString_1[0];
						}
					}
					while (REQ_L > i);
				}
			}
			// Runs after every payload outcome, including a negative REQ_N, so an item that fails
			// isSet gets a further error entry.
			if (!isSet())
			{
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", AStrict, LocalTempInt_1, LocalTempString_1);
				FLoadResult = LocalTempInt_1[0];
				FLoadErrorMessage = LocalTempString_1[0];
			}
		}
	}

	@Override
	public void assign(TElKMIPRequestBatchItem Source)
	{
		// Other batch-item types are rejected with EElKMIPError before any state changes.
		if (!(Source instanceof TElKMIPMACVerifyRequest))
			throw new EElKMIPError("Invalid type cast");
		super.assign(Source);
		FUniqueIdentifier = ((TElKMIPMACVerifyRequest)Source).getUniqueIdentifier();
		// Arrays and parameters go through the setters so that this object gets its own parameters
		// instance. The identifier and flags are plain assignments.
		setData(((TElKMIPMACVerifyRequest)Source).getData());
		setMacData(((TElKMIPMACVerifyRequest)Source).getMacData());
		setCorrelationValue(((TElKMIPMACVerifyRequest)Source).getCorrelationValue());
		FInitIndicator = ((TElKMIPMACVerifyRequest)Source).getInitIndicator();
		FFinalIndicator = ((TElKMIPMACVerifyRequest)Source).getFinalIndicator();
		setCryptographicParameters(((TElKMIPMACVerifyRequest)Source).getCryptographicParameters());
	}
	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {}
}
