/*
 * Models the payload of a KMIP Sign response batch item: a unique identifier plus optional
 * signature data and correlation value. saveToNode first checks isSet, then lets the parent write
 * the base fields, and then adds a response payload child unless the result status is 1.
 * loadFromNode works in reverse. It checks the batch item tag, clears the fields, and lets
 * baseLoadFromNode find the payload child. It then reads each known child tag and reports
 * duplicate, unknown or missing fields through SBKMIPCommon.parsingError, which updates
 * FLoadResult and FLoadErrorMessage.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPSignResponse extends TElKMIPResponseBatchItem
{
	protected String FUniqueIdentifier;
	protected byte[] FSignatureData;
	protected byte[] FCorrelationValue;
	
	public TElKMIPSignResponse(int AResultStatus, String AUniqueIdentifier, byte[] AMessage)
	{
		// Passes a fixed first argument of 33 to the parent, where the other three-argument
		// constructor takes it from the caller; the byte fields stay unset here.
		super(33, AResultStatus, AMessage);
		FUniqueIdentifier = AUniqueIdentifier;
	}
	
	protected void clear()
	{
		super.clear();
		FUniqueIdentifier = "";
		FSignatureData = SBUtils.emptyArray();
		FCorrelationValue = SBUtils.emptyArray();
	}
	
	/**
	 * Returns false if the parent is not set. With result status 1 it returns true without looking
	 * at the identifier. Otherwise it needs a non-null, non-empty identifier, so status 0 with
	 * identifier "" gives false.
	 */
	public boolean isSet()
	{
		boolean result = false;
		
		if (!super.isSet())
			return result;
		
		result = true;
		if (FResultStatus == 1)
			return result;
		
		result = !((FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) == 0);
		
		return result;
	}
	
	public void saveToNode(TElKMIPNode ANode)
	{
		//Check data correctness
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");
		
		//Save base data
		super.saveToNode(ANode);
		
		//Save operation-specific data
		if (FResultStatus != 1)
		{
			// The payload child is added only for statuses other than 1, and isSet has then
			// already required a non-empty identifier.
			int ResponsePayloadIndex = ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
			
			//Unique Identifier
			ANode.getChildNode(ResponsePayloadIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER),7,FUniqueIdentifier));
			// Null and zero-length arrays are both left out, so the loader sees such a field as
			// absent.
			if ((FSignatureData != null ? FSignatureData.length : 0) > 0)
				ANode.getChildNode(ResponsePayloadIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SIGNATURE_DATA),8,FSignatureData));
			if ((FCorrelationValue != null ? FCorrelationValue.length : 0) > 0)
				ANode.getChildNode(ResponsePayloadIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE),8,FCorrelationValue));
		}
	}
	
	public  void loadFromNode(TElKMIPNode ANode, boolean AStrict)
	{
		if (!SBBufferUtils.compareContent(ANode.getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			// parsingError returns the result and message through one-element arrays, which are
			// read back into the fields afterwards as out parameters.
			int[] LoadResult = {FLoadResult};
			String[] LoadErrorMessage = new String[1];
			system.fpc_initialize_array_unicodestring(LoadErrorMessage, 0);
			LoadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5,"Wrong Tag Name",AStrict, LoadResult, LoadErrorMessage );
			FLoadResult = LoadResult[0];
			FLoadErrorMessage = LoadErrorMessage[0];
		}
		else
		{
			//Clean up before loading
			clear();
			
			//Load the parent
			int index = baseLoadFromNode(ANode,true);
			// An index of -1 means no payload child was found; no payload field is read, and the
			// isSet check below decides whether that is an error.
			if (index > -1)
			{
				//Load operation-specific data
				TElKMIPNode ResponsePayloadNode = ANode.getChildNode(index);
				
				boolean UniqueIdentificatorRead = false;
				boolean SignatureDataRead = false;
				boolean CorrelationValueRead = false;
				
				int i = -1;
				// Since i starts at -1 and is incremented first, a payload with 3 children visits
				// indices 0, 1 and 2.
				while (ResponsePayloadNode.getChildNodesCount() - 1 > i)
				{
					i++;
					if (SBBufferUtils.compareContent(ResponsePayloadNode.getChildNode(i).getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
					{
						// A duplicate is reported, but the value below is still assigned, so if
						// parsingError returns, the last occurrence wins.
						if (!UniqueIdentificatorRead)
							UniqueIdentificatorRead = true;
						else
						{
							int[] LoadResult = {FLoadResult};
							String[] LoadErrorMessage = new String[1];
							system.fpc_initialize_array_unicodestring(LoadErrorMessage, 0);
							LoadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3,"Message contains duplicate fields",AStrict, LoadResult, LoadErrorMessage );
							FLoadResult = LoadResult[0];
							FLoadErrorMessage = LoadErrorMessage[0];
						}
						FUniqueIdentifier = ResponsePayloadNode.getChildNode(i).getValueAsString();
					}
					else if (SBBufferUtils.compareContent(ResponsePayloadNode.getChildNode(i).getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_SIGNATURE_DATA))
					{
						if (!SignatureDataRead)
							SignatureDataRead = true;
						else
						{
							int[] LoadResult = {FLoadResult};
							String[] LoadErrorMessage = new String[1];
							system.fpc_initialize_array_unicodestring(LoadErrorMessage, 0);
							LoadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3,"Message contains duplicate fields",AStrict, LoadResult, LoadErrorMessage );
							FLoadResult = LoadResult[0];
							FLoadErrorMessage = LoadErrorMessage[0];
						}
						FSignatureData = ResponsePayloadNode.getChildNode(i).getValueAsByteArray();
					}
					else if (SBBufferUtils.compareContent(ResponsePayloadNode.getChildNode(i).getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE))
					{
						if (!CorrelationValueRead)
							CorrelationValueRead = true;
						else
						{
							int[] LoadResult = {FLoadResult};
							String[] LoadErrorMessage = new String[1];
							system.fpc_initialize_array_unicodestring(LoadErrorMessage, 0);
							LoadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3,"Message contains duplicate fields",AStrict, LoadResult, LoadErrorMessage );
							FLoadResult = LoadResult[0];
							FLoadErrorMessage = LoadErrorMessage[0];
						}
						FCorrelationValue = ResponsePayloadNode.getChildNode(i).getValueAsByteArray();
					}
					else
					{
						//Unknown field
						int[] LoadResult = {FLoadResult};
						String[] LoadErrorMessage = new String[1];
						system.fpc_initialize_array_unicodestring(LoadErrorMessage, 0);
						LoadErrorMessage[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(2,"Message contains unknown field(s)",AStrict, LoadResult, LoadErrorMessage );
						FLoadResult = LoadResult[0];
						FLoadErrorMessage = LoadErrorMessage[0];
					}
				}
			}
			
			//Now take care of the possibility of absent mandatory fields
			if (!isSet())
			{
				// This check also runs when no payload was found, so a missing identifier with a
				// status other than 1 is reported as an invalid batch item.
				int[] LoadResult = {FLoadResult};
				String[] LoadErrorMessage = new String[1];
				system.fpc_initialize_array_unicodestring(LoadErrorMessage, 0);
				LoadErrorMessage[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5,"Invalid Batch Item",AStrict, LoadResult, LoadErrorMessage );
				FLoadResult = LoadResult[0];
				FLoadErrorMessage = LoadErrorMessage[0];
			}
		}
	}
	
	public  void assign(TElKMIPResponseBatchItem ASrc)
	{
		// Only another TElKMIPSignResponse is accepted; any other batch item type raises
		// EElKMIPError before anything is changed.
		if (!(ASrc instanceof TElKMIPSignResponse))
			throw new EElKMIPError("Invalid type cast");
		
		//First, assign the parent properties
		super.assign(ASrc);
		
		TElKMIPSignResponse SrcSign = (TElKMIPSignResponse)ASrc;
		FUniqueIdentifier = SrcSign.getUniqueIdentifier();
		// The byte fields go through the setters, so they pass through SBBufferUtils.cloneArray
		// instead of taking the source's array references directly.
		setSignatureData(SrcSign.getSignatureData());
		setCorrelationValue(SrcSign.getCorrelationValue());
	}
	
	public final void  setSignatureData(byte[] value)
	{
		FSignatureData = SBBufferUtils.cloneArray(value);
	}
	
	public final void  setCorrelationValue(byte[] value)
	{
		FCorrelationValue = SBBufferUtils.cloneArray(value);
	}
	
	/**
	 * Fields keep their Java defaults of null until they are set or clear runs; isSet and
	 * saveToNode treat a null identifier or array as empty.
	 */
	public
		TElKMIPSignResponse()
	{
		
	}
	
	public TElKMIPSignResponse(int AItemID, int AResultStatus, byte[] AMessage)
	{
		super(AItemID, AResultStatus, AMessage);
	}
	
	/**
	 * A byte string comprising the signature.
	 */
	public byte[] getSignatureData()
	{
		// Returns the field reference itself, so writing into the returned array changes this
		// object's signature data.
		return FSignatureData;
	}
	
	/**
	 * The correlation value; written only when non-empty.
	 */
	public byte[] getCorrelationValue()
	{
		// Like getSignatureData, hands out the stored reference without passing it through
		// cloneArray.
		return FCorrelationValue;
	}
	
	/**
	 * A Unique Identifier of a Cryptographic Object that can be
	used in subsequent operations.
	 */
	public String getUniqueIdentifier()
	{
		return FUniqueIdentifier;
	}
	
	/**
	 * Stores the value as given, null included; isSet then treats null the same as an empty
	 * identifier.
	 */
	public void setUniqueIdentifier(String value)
	{
		FUniqueIdentifier = value;
	}
	
	public static void
		fpc_init_typed_consts_helper()
	{
		
	}
	
	static
	{
		// Runs the empty helper once when the class is loaded; it initializes nothing.
		fpc_init_typed_consts_helper();
	}
}
