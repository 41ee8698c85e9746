/*
 * Holds the reply to a KMIP MAC request: a unique identifier, MAC data and a correlation value, on
 * top of the status and message kept by the batch-item base class. saveToNode writes these fields
 * into a response-payload child of a batch-item node. loadFromNode reads them back and records any
 * parse problems in FLoadResult and FLoadErrorMessage through SBKMIPCommon.parsingError. isSet
 * gates both directions, so an item whose result status is not 1 needs a non-empty identifier to
 * be saved, or to load without an "Invalid Batch Item" error. assign copies every field from
 * another MAC response.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public  class TElKMIPMACResponse extends TElKMIPResponseBatchItem
{
	protected String FUniqueIdentifier;
	protected byte[] FMACData;
	protected byte[] FCorrelationValue;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElKMIPMACResponse()
	{
		super();
	}
	
	public TElKMIPMACResponse(int aStatus, String aUniqueIdentifier, byte[] aMessage)
	{
		// 35 is the KMIP operation code for MAC
		super(35, aStatus, aMessage);
		FUniqueIdentifier = aUniqueIdentifier;
	}
	
	protected void clear()
	{
		super.clear();
		FUniqueIdentifier = "";
		FMACData = SBUtils.emptyArray();
		FCorrelationValue = SBUtils.emptyArray();
	}
	
	/**
	 * True when the base item is set and either the result status is 1 or the identifier is
	 * non-empty; a null identifier counts as length 0.
	 */
	public boolean isSet()
	{
		return super.isSet() && (FResultStatus == 1 || ( ((FUniqueIdentifier == null) ? 0 : FUniqueIdentifier.length()) > 0));
	}
	
	public void saveToNode(TElKMIPNode dataNode)
	{
		int i = 0;
		
		// Throws before anything is written, so dataNode is left untouched for an unset item.
		if (!isSet())
		{
			throw new EElKMIPError("Invalid Batch Item");
		}
		
		super.saveToNode(dataNode);
		
		// With status 1 no payload node is added. Otherwise the identifier is written even if
		// empty, while MAC data and the correlation value are left out when null or empty.
		if (FResultStatus != 1)
		{
			i = dataNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
			// item type 7 is a text string, 8 is a byte string
			dataNode.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
			if (((FMACData != null) ? FMACData.length : 0) > 0)
					dataNode.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_MAC_DATA), 8, FMACData));
			
			if (((FCorrelationValue != null) ? FCorrelationValue.length : 0) > 0)
			{
				dataNode.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8, FCorrelationValue));
			}
		}
	}
	
	public void loadFromNode(TElKMIPNode dataNode, boolean strict)
	{
		int aBaseNode = 0;
		int i = 0;
		int count = 0;
		boolean foundUID = false;
		boolean foundMAC = false;
		boolean foundCV = false;
		// One-element arrays act as out parameters for parsingError; after each call their
		// contents are copied back into the load-result fields.
		String[] leStr = new String[1];
		int[] leNum = new int[1];
		
		leStr[0] = FLoadErrorMessage;
		leNum[0] = FLoadResult;		
		
		if (!SBBufferUtils.compareContent(dataNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, leNum, leStr);
			FLoadResult = leNum[0];
			FLoadErrorMessage = leStr[0];
			return;
		}
		clear();
		
		// Re-read after clear() so the out parameters start from the fields as clear() left them.
		leStr[0] = FLoadErrorMessage;
		leNum[0] = FLoadResult;
		
		// A result above -1 is used as the index of the payload child to parse. With -1 no fields
		// are read, and only the final isSet check runs.
		aBaseNode = baseLoadFromNode(dataNode, true);
		if (aBaseNode > -1)
		{
			dataNode = dataNode.getChildNode(aBaseNode);		
			// count is the last child index. For example, 3 children give 2, and the loop visits i
			// = 0, 1, 2. With no children the loop is skipped.
			count = dataNode.getChildNodesCount() - 1;
			if (count >= 0)
			{
				foundUID = false;
				foundMAC = false;
				foundCV = false;
				
				i = -1;
				do
				{
					i++;
					if (SBBufferUtils.compareContent(dataNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
					{
						// A duplicate is reported, but the later value still overwrites the
						// earlier one.
						if (foundUID)
						{
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, leNum, leStr);
							FLoadResult = leNum[0];
							FLoadErrorMessage = leStr[0];
						}
						else
							foundUID = true;
						FUniqueIdentifier = dataNode.getChildNode(i).getValueAsString();
					}
					else if (SBBufferUtils.compareContent(dataNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_MAC_DATA))
					{
						if (foundMAC)
						{
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, leNum, leStr);
							FLoadResult = leNum[0];
							FLoadErrorMessage = leStr[0];
						}
						else
							foundMAC = true;
						FMACData = dataNode.getChildNode(i).getValueAsByteArray();
					}
					else if (SBBufferUtils.compareContent(dataNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE))
					{
						if (foundCV)
						{
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, leNum, leStr);
							FLoadResult = leNum[0];
							FLoadErrorMessage = leStr[0];
						}
						else
							foundCV = true;						
						FCorrelationValue = dataNode.getChildNode(i).getValueAsByteArray();
					}
					else
					{
						SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, leNum, leStr);
						FLoadResult = leNum[0];
						FLoadErrorMessage = leStr[0];
					}
				}
				while (!(count <= i));
			}
		}
		
		if (!isSet())
		{
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, leNum, leStr);
			FLoadResult = leNum[0];
			FLoadErrorMessage = leStr[0];
		}
	}
	
	public void assign(TElKMIPResponseBatchItem source)
	{
		// Rejects any other batch-item subclass before the base fields are copied.
		if (!(source instanceof TElKMIPMACResponse))
		{
			throw new EElKMIPError("Invalid type cast");
		}
		
		super.assign(source);
		this.FUniqueIdentifier = ((TElKMIPMACResponse)source).getUniqueIdentifier();
		// The byte arrays go through the setters, which pass them to SBBufferUtils.cloneArray; the
		// identifier string is shared directly.
		setMACData(((TElKMIPMACResponse)source).getMACData());
		setCorrelationValue(((TElKMIPMACResponse)source).getCorrelationValue());
	}
	
	public final void setMACData(byte[] newValue)
	{
		FMACData = SBBufferUtils.cloneArray(newValue);
	}
	
	public final void setCorrelationValue(byte[] newCV)
	{
		FCorrelationValue = SBBufferUtils.cloneArray(newCV);
	}
	
	public TElKMIPMACResponse(int aTag, int aStatus, byte[] aMessage)
	{
		super(aTag, aStatus, aMessage);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Returns the stored array itself, so changes the caller makes to it reach this object.
	 */
	public byte[] getCorrelationValue()
	{
		return FCorrelationValue;
	}

	public byte[] getMACData()
	{
		return FMACData;
	}

	public String getUniqueIdentifier()
	{
		return FUniqueIdentifier;
	}

	public void setUniqueIdentifier(String newValue)
	{
		FUniqueIdentifier = newValue;
	}
}
