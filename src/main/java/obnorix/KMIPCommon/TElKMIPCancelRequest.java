/*
 * A cancel request batch item whose only payload field is an asynchronous correlation value held
 * as bytes. Saving writes the base item, then a request payload node that holds the value. Loading
 * checks the tag, lets the base loader find the payload, and then scans the payload field by
 * field. Each load problem goes through SBKMIPCommon.parsingError, with bTrustWellFormed passed
 * along. The item counts as set only when the correlation value has at least one byte.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCancelRequest extends TElKMIPRequestBatchItem
{
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	protected byte[] FAsyncCorrelationValue;
	
	protected void clear()
	{
		super.clear();
		// The value is emptied rather than set to null, so isSet reports unset after a clear.
		FAsyncCorrelationValue = SBUtils.emptyArray();
	}
	
	public boolean isSet()
	{
		boolean result;
		// A null value and a zero-length value both count as unset.
		result = super.isSet() && ((FAsyncCorrelationValue != null ? FAsyncCorrelationValue.length : 0) > 0);
		return result;
	}
	
	public void saveToNode(TElKMIPNode rootNode)
	{
		if (!isSet())
		{
			throw new EElKMIPError("Invalid Batch Item");
		}
		super.saveToNode(rootNode);
		// addChildNode returns the index of the new payload node. That index is used to fetch the
		// node back so the correlation value can be added under it.
		TElKMIPNode childNode = 
			rootNode.getChildNode(
			rootNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD))));
		childNode.addChildNode(
			new TElKMIPNode(
			TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE), 
			8, 
			FAsyncCorrelationValue));
	}
	
	public void loadFromNode(TElKMIPNode rootNode, boolean bTrustWellFormed)
	{
		if (!SBBufferUtils.compareContent(rootNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			// The fields are wrapped in one-element arrays so parsingError can update them, and
			// they are copied back after the call. Every error report in this method uses the same
			// pattern.
			int[] fLoadResult = new int[]{this.FLoadResult};
			String[] fLoadErrorMessage = new String[1];
			org.freepascal.rtl.system.fpc_initialize_array_unicodestring(fLoadErrorMessage,0);
			fLoadErrorMessage[0] = this.FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", bTrustWellFormed, 
				fLoadResult,
				fLoadErrorMessage);
			FLoadResult = fLoadResult[0];
			FLoadErrorMessage = fLoadErrorMessage[0];
		}
		else
		{
			// Clearing first keeps values from an earlier load out of this one.
			clear();
			int payloadIdx = baseLoadFromNode(rootNode, true);
			if (payloadIdx <= -1)
			{
				int[] fLoadResult = new int[]{this.FLoadResult};
				String[] fLoadErrorMessage = new String[1];
				org.freepascal.rtl.system.fpc_initialize_array_unicodestring(fLoadErrorMessage,0);
				fLoadErrorMessage[0] = this.FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", bTrustWellFormed, 
					fLoadResult,
					fLoadErrorMessage);
				FLoadResult = fLoadResult[0];
				FLoadErrorMessage = fLoadErrorMessage[0];
			}
			else
			{
				TElKMIPNode payloadNode = rootNode.getChildNode(payloadIdx);
				boolean correlationEncountered = false;
				// Every child other than the correlation value is reported as unknown. A second
				// correlation value is reported as a duplicate. If parsingError returns, the scan
				// goes on, and the last correlation value read overwrites the earlier ones.
				for (int i = 0; i <= (payloadNode.getChildNodesCount() - 1); i++)
				{
					if (!SBBufferUtils.compareContent(
						payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE))
					{
						int[] fLoadResult = new int[]{this.FLoadResult};
						String[] fLoadErrorMessage = new String[1];
						org.freepascal.rtl.system.fpc_initialize_array_unicodestring(fLoadErrorMessage,0);
						fLoadErrorMessage[0] = this.FLoadErrorMessage;
						SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", bTrustWellFormed, 
							fLoadResult,
							fLoadErrorMessage);
						FLoadResult = fLoadResult[0];
						FLoadErrorMessage = fLoadErrorMessage[0];
					}
					else
					{
						if (!correlationEncountered)
						{
							correlationEncountered = true;
						}
						else
						{
							int[] fLoadResult = new int[]{this.FLoadResult};
							String[] fLoadErrorMessage = new String[1];
							org.freepascal.rtl.system.fpc_initialize_array_unicodestring(fLoadErrorMessage,0);
							fLoadErrorMessage[0] = this.FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", bTrustWellFormed, 
								fLoadResult,
								fLoadErrorMessage);
							FLoadResult = fLoadResult[0];
							FLoadErrorMessage = fLoadErrorMessage[0];
						}
						FAsyncCorrelationValue = payloadNode.getChildNode(i).getValueAsByteArray();
					}
				}
			}
			// This check runs after both branches. A payload with no correlation value, or with
			// only an empty one, is reported as an invalid batch item.
			if (!isSet())
			{
				int[] fLoadResult = new int[]{this.FLoadResult};
				String[] fLoadErrorMessage = new String[1];
				org.freepascal.rtl.system.fpc_initialize_array_unicodestring(fLoadErrorMessage,0);
				fLoadErrorMessage[0] = this.FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", bTrustWellFormed, 
					fLoadResult,
					fLoadErrorMessage);
				FLoadResult = fLoadResult[0];
				FLoadErrorMessage = fLoadErrorMessage[0];
			}
		}
	}
	
	public void assign(TElKMIPRequestBatchItem wSrc)
	{
		// Any source that is not a cancel request is turned away before the base fields are
		// copied.
		wSrc = (wSrc instanceof TElKMIPCancelRequest) ? wSrc : null;
		if (wSrc == null)
		{
			throw new EElKMIPError("Invalid type cast");
		}
		super.assign(wSrc);
		
		setAsyncCorrelationValue(((TElKMIPCancelRequest)wSrc).getAsyncCorrelationValue());
	}
	
	public final void setAsyncCorrelationValue(byte[] value)
	{
		FAsyncCorrelationValue = SBBufferUtils.cloneArray(value);
	}
	
	public TElKMIPCancelRequest()
	{
		super();	
	}
	
	/**
	 * Accepts any operation code, unlike the correlation-value constructor below.
	 */
	public TElKMIPCancelRequest(int operation, byte[] payload)
	{
		super(operation, payload);
	}
	
	/**
	 * Fixes the operation code at 25, the same code the factory maps to cancel requests and
	 * responses.
	 */
	public TElKMIPCancelRequest(byte[] asyncCorrelationValue, byte[] payload)
	{
		super(25, payload);
		FAsyncCorrelationValue = SBBufferUtils.cloneArray(asyncCorrelationValue);
	}
	
	public byte[] getAsyncCorrelationValue()
	{
		return FAsyncCorrelationValue;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
