package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Validate response payload (operation 23) carrying a single validity indicator.
 */
public class TElKMIPValidateResponse extends TElKMIPResponseBatchItem
{
	protected int FValidityIndicator;
	
	protected void clear()
	{
		super.clear();
		FValidityIndicator = 0;
	}
	
	/**
	
	Call this method to verify that the value in the record is plausible.
	If false is returned, then the value must be corrected before
	the structure can be used to issue a requested KMIP operation.
	
	@returns true if the value in the object looks plausible, false otherwise.
	
	*/
	public boolean isSet()
	{
		// When FResultStatus is 1, the response is valid without an indicator. For any other
		// status, an indicator of 1 to 3 is required.
		return (super.isSet() && ((FResultStatus == 1) || (FValidityIndicator > 0)));
	}
	
	/**
	
	Call this method to save the instance data to the passed node.
	
	@param parentNode Owner node for the operation.
	
	*/
	public void saveToNode(TElKMIPNode parentNode)
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");
		super.saveToNode(parentNode);
		// The payload is written only when FResultStatus is not 1, which matches the rule in
		// isSet.
		if (FResultStatus != 1)
		{
			int i = parentNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
			// The indicator is written as an enumerated value (type code 5).
			parentNode.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDITY_INDICATOR), 5, FValidityIndicator, null));
		}
	}
	
	/**
	
	Call this method to load the instance data from the passed node.
	
	@param parentNode Owner node for the operation.
	
	*/
	public void loadFromNode(TElKMIPNode parentNode, boolean raiseErrors)
	{
		if (!SBBufferUtils.compareContent(parentNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			int[] tempVar_FLoadResult = new int[] { FLoadResult };
			String[] tempVar_FLoadErrorMessage = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar_FLoadErrorMessage, 0);
			tempVar_FLoadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", raiseErrors, tempVar_FLoadResult, tempVar_FLoadErrorMessage);
		FLoadResult = tempVar_FLoadResult[0];
		FLoadErrorMessage = tempVar_FLoadErrorMessage[0];
		}
		 else
		{
			// The state is reset only after the tag check passes.
			clear();
			// A missing payload is not reported on its own. The isSet check below catches it
			// unless the status is 1.
			int p = baseLoadFromNode(parentNode, true);
			if (p > -1)
			{
				TElKMIPNode node = parentNode.getChildNode(p);
				boolean ValidityIndicatorLoaded = false;
				for (int i = 0, stop = node.getChildNodesCount() - 1; i <= stop; i++)
				{
					if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDITY_INDICATOR))
					{
						// A repeated indicator is reported as a duplicate. When errors are only
						// recorded, the later value wins.
						if (!ValidityIndicatorLoaded)
							ValidityIndicatorLoaded = true;
						 else
						{
							int[] tempVar_FLoadResult2 = new int[] { FLoadResult };
							String[] tempVar_FLoadErrorMessage2 = new String[1];
							system.fpc_initialize_array_unicodestring(tempVar_FLoadErrorMessage2, 0);
							tempVar_FLoadErrorMessage2[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseErrors, tempVar_FLoadResult2, tempVar_FLoadErrorMessage2);
		FLoadResult = tempVar_FLoadResult2[0];
		FLoadErrorMessage = tempVar_FLoadErrorMessage2[0];
						}
						// The raw value is stored before validation, so an unknown indicator stays
						// in the field when parsingError does not throw.
						FValidityIndicator = node.getChildNode(i).getValueAsInteger();
						if ((FValidityIndicator != 1) && (FValidityIndicator != 2) && (FValidityIndicator != 3))
						{
							int[] tempVar_FLoadResult3 = new int[] { FLoadResult };
							String[] tempVar_FLoadErrorMessage3 = new String[1];
							system.fpc_initialize_array_unicodestring(tempVar_FLoadErrorMessage3, 0);
							tempVar_FLoadErrorMessage3[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(4, "Unknown Validity Indicator", raiseErrors, tempVar_FLoadResult3, tempVar_FLoadErrorMessage3);
		FLoadResult = tempVar_FLoadResult3[0];
		FLoadErrorMessage = tempVar_FLoadErrorMessage3[0];
						}
					}
					 else
					{
						int[] tempVar_FLoadResult4 = new int[] { FLoadResult };
						String[] tempVar_FLoadErrorMessage4 = new String[1];
						system.fpc_initialize_array_unicodestring(tempVar_FLoadErrorMessage4, 0);
						tempVar_FLoadErrorMessage4[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", raiseErrors, tempVar_FLoadResult4, tempVar_FLoadErrorMessage4);
		FLoadResult = tempVar_FLoadResult4[0];
		FLoadErrorMessage = tempVar_FLoadErrorMessage4[0];
					}
				}
			}
			if (!isSet())
			{
				int[] tempVar_FLoadResult5 = new int[] { FLoadResult };
				String[] tempVar_FLoadErrorMessage5 = new String[1];
				system.fpc_initialize_array_unicodestring(tempVar_FLoadErrorMessage5, 0);
				tempVar_FLoadErrorMessage5[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", raiseErrors, tempVar_FLoadResult5, tempVar_FLoadErrorMessage5);
		FLoadResult = tempVar_FLoadResult5[0];
		FLoadErrorMessage = tempVar_FLoadErrorMessage5[0];
			}
		}
	}
	
	/**
	
	Creates a copy of the given batch item instance.
	
	*/
	public void assign(TElKMIPResponseBatchItem srcItem)
	{
		// Only another validate response can be copied. Any other type throws before anything
		// changes.
		if (!(srcItem instanceof TElKMIPValidateResponse))
			throw new EElKMIPError("Invalid type cast");
		super.assign(srcItem);
		// The indicator is copied directly, without going through setValidityIndicator's range
		// check.
		FValidityIndicator = ((TElKMIPValidateResponse) (srcItem)).getValidityIndicator();
	}
	
	public TElKMIPValidateResponse(int aStatus, byte[] payload)
	{
		super(23, aStatus, payload);
		FValidityIndicator = 0;
	}
	
	/**
	 * An indicator outside 1 to 3 throws after the base item has already been built.
	 */
	public TElKMIPValidateResponse(int aStatus, int aValidityIndicator, byte[] payload)
	{
		this(aStatus, payload);
		setValidityIndicator(aValidityIndicator);
	}
	
	
	
	public int getValidityIndicator()
	{
		return FValidityIndicator;
	}

	/**
	
	Specifies the ValidityIndicator parameter.
	The Validity Indicator field gives the validity status of the certificate at the specified date.
	
	*/
	public final void setValidityIndicator(int Value)
	{
		// An invalid value throws and leaves the previous indicator unchanged.
		if ((Value != 1) && (Value != 2) && (Value != 3))
			throw new EElKMIPError("Unknown Validity Indicator");
		FValidityIndicator = Value;
	}
	
	/**
	 * This constructor leaves the operation and status to the base class defaults.
	 */
	public TElKMIPValidateResponse()
	{}
}
