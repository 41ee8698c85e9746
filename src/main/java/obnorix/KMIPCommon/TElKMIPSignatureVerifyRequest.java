/*
 * Holds the fields of a KMIP signature-verify batch item and converts them to and from a
 * TElKMIPNode tree. saveToNode lets the base class write the common batch-item part, then appends
 * a request-payload child that holds only the fields that are set. loadFromNode checks the tag,
 * clears the object, lets baseLoadFromNode find the payload, and then walks the payload's children
 * by tag. Parse problems go through SBKMIPCommon.parsingError, which gets FLoadResult and
 * FLoadErrorMessage in one-element arrays and writes any change back. This object owns its
 * cryptographic parameters instance, and clear, the setter and Destroy each free the old one
 * before dropping it.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

//
/// A request message from a client to a server to verify a signature.
//
public class TElKMIPSignatureVerifyRequest extends TElKMIPRequestBatchItem
{
	/**
	 * Owned here and freed by clear, setCryptographicParameters and Destroy; null means no
	 * parameters element is written.
	 */
	protected TElKMIPCryptographicParameters FCryptographicParameters;
	/**
	 * Written to the payload only when true, so false and absent serialize the same way; the same
	 * holds for FFinalIndicator.
	 */
	protected boolean FInitIndicator;
	protected boolean FFinalIndicator;
	/**
	 * saveToNode skips this and the next two byte fields when they are null or zero length.
	 */
	protected byte[] FData;
	protected byte[] FSignatureData;
	protected byte[] FCorrelationValue;
	/**
	 * Left out of the payload when null or empty.
	 */
	protected String FUniqueIdentifier;

	/**
	 * Resets the fields to their defaults. The parameters object is released through freeAndNil,
	 * which takes a one-element array so it can replace the reference, and the result is copied
	 * back into the field.
	 */
	protected void clear()
	{
		super.clear();
		FUniqueIdentifier = "";
		FInitIndicator = false;
		FFinalIndicator = false;
		FData = SBUtils.emptyArray();
		FSignatureData = SBUtils.emptyArray();
		FCorrelationValue = SBUtils.emptyArray();
		if (FCryptographicParameters != null)
		{
			Object[] paramsRef = { FCryptographicParameters };
			SBUtils.freeAndNil(paramsRef);
			FCryptographicParameters = (TElKMIPCryptographicParameters) paramsRef[0];
		}
	}

	/**
	 * Adds no checks of its own, so saveToNode and loadFromNode accept exactly what the base class
	 * accepts.
	 */
	public boolean isSet()
	{
		return super.isSet();
	}

	/**
	 * Refuses to write when isSet fails, then writes the base fields before it adds and fills the
	 * payload node.
	 */
	public void saveToNode(TElKMIPNode node)
	{
		int i;

		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");

		super.saveToNode(node);

		// i is the index of the new payload child. Every later field is added under it in a fixed
		// order: identifier, parameters, data, signature, correlation value, init, final.
		i = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));

		if (((FUniqueIdentifier == null) ? 0 : FUniqueIdentifier.length()) != 0)
			node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));

		if (FCryptographicParameters != null)
		{
			// An empty child is added first, and its index is returned by addChildNode(null). The
			// parameters then write themselves into that slot, with false as the second argument.
			FCryptographicParameters.saveToNode(node.getChildNode(i).getChildNode(node.getChildNode(i).addChildNode(null)), false);
		}

		// The length test treats null and an empty array alike, so neither one produces a Data
		// element.
		if ((FData != null ? FData.length : 0) > 0)
			node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8, FData));

		if ((FSignatureData != null ? FSignatureData.length : 0) > 0)
			node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SIGNATURE_DATA), 8, FSignatureData));

		if ((FCorrelationValue != null ? FCorrelationValue.length : 0) > 0)
			node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8, FCorrelationValue));

		if (FInitIndicator)
			node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR), FInitIndicator));

		if (FFinalIndicator)
			node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR), FFinalIndicator));
	}

	/**
	 * Every parsingError call gets strict, so that flag controls how each problem below is
	 * reported.
	 */
	public void loadFromNode(TElKMIPNode node, boolean strict)
	{
		int payloadIndex, lastIndex;
		int i, i_ub, i_lb;
		boolean unique_identifier_loaded;
		boolean cryptographic_parameters_loaded;
		boolean data_loaded;
		boolean signature_data_loaded;
		boolean correlation_value_loaded;
		boolean init_indicator_loaded;
		boolean final_indicator_loaded;

		// A wrong tag returns before clear(), so the field values already in this object are kept.
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			int[] loadResult = { FLoadResult };
			String[] errorMessage = { FLoadErrorMessage };
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, loadResult, errorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = errorMessage[0];
			return;
		}

		// Clearing first means fields missing from the payload end at their defaults instead of
		// keeping values from an earlier load.
		clear();

		// baseLoadFromNode reads the common part and returns the payload child's index; any
		// negative value is treated as not found.
		payloadIndex = baseLoadFromNode(node, true);

		if (payloadIndex <= -1)
		{
			int[] loadResult = { FLoadResult };
			String[] errorMessage = { FLoadErrorMessage };
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, loadResult, errorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = errorMessage[0];
		}
		else
		{
			// Example: a payload with three children gives lastIndex 2, so the loop visits indexes
			// 0, 1 and 2. An empty payload gives -1, and the loop is skipped.
			lastIndex = node.getChildNode(payloadIndex).getChildNodesCount() - 1;

			// One flag per known tag, so a repeated field can be reported.
			unique_identifier_loaded = false;
			cryptographic_parameters_loaded = false;
			data_loaded = false;
			signature_data_loaded = false;
			correlation_value_loaded = false;
			init_indicator_loaded = false;
			final_indicator_loaded = false;

			if (lastIndex >= 0)
			{
				i_lb = 0;
				i_ub = lastIndex;
				for (i = i_lb; i <= i_ub; i++)
				{
					if (SBBufferUtils.compareContent(node.getChildNode(payloadIndex).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
					{
						// A repeated tag reports code 3 but still reaches the assignment below, so
						// the last occurrence wins; the other known tags follow the same pattern.
						if (unique_identifier_loaded)
						{
							int[] loadResult = { FLoadResult };
							String[] errorMessage = { FLoadErrorMessage };
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, errorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = errorMessage[0];
						}
						else
							unique_identifier_loaded = true;
						FUniqueIdentifier = node.getChildNode(payloadIndex).getChildNode(i).getValueAsString();
					}
					else if (SBBufferUtils.compareContent(node.getChildNode(payloadIndex).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS))
					{
						if (cryptographic_parameters_loaded)
						{
							int[] loadResult = { FLoadResult };
							String[] errorMessage = { FLoadErrorMessage };
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, errorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = errorMessage[0];
						}
						else
							cryptographic_parameters_loaded = true;
						// A new instance is created for each occurrence and parsed with strict set
						// to false. If that parsing throws, the instance is freed, the field is
						// left null, and code 5 is reported instead.
						FCryptographicParameters = new TElKMIPCryptographicParameters();
						try
						{
							FCryptographicParameters.loadFromNode(node.getChildNode(payloadIndex).getChildNode(i), false);
						}
						catch (Throwable E)
						{
							Object[] paramsRef = { FCryptographicParameters };
							SBUtils.freeAndNil(paramsRef);
							FCryptographicParameters = (TElKMIPCryptographicParameters) paramsRef[0];
							int[] loadResult = { FLoadResult };
							String[] errorMessage = { FLoadErrorMessage };
							SBKMIPCommon.parsingError(5, "Invalid Cryptographic Parameters", strict, loadResult, errorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = errorMessage[0];
						}
					}
					else if (SBBufferUtils.compareContent(node.getChildNode(payloadIndex).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DATA))
					{
						if (data_loaded)
						{
							int[] loadResult = { FLoadResult };
							String[] errorMessage = { FLoadErrorMessage };
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, errorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = errorMessage[0];
						}
						else
							data_loaded = true;
						FData = node.getChildNode(payloadIndex).getChildNode(i).getValueAsByteArray();
					}
					else if (SBBufferUtils.compareContent(node.getChildNode(payloadIndex).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SIGNATURE_DATA))
					{
						if (signature_data_loaded)
						{
							int[] loadResult = { FLoadResult };
							String[] errorMessage = { FLoadErrorMessage };
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, errorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = errorMessage[0];
						}
						else
							signature_data_loaded = true;
						FSignatureData = node.getChildNode(payloadIndex).getChildNode(i).getValueAsByteArray();
					}
					else if (SBBufferUtils.compareContent(node.getChildNode(payloadIndex).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE))
					{
						if (correlation_value_loaded)
						{
							int[] loadResult = { FLoadResult };
							String[] errorMessage = { FLoadErrorMessage };
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, errorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = errorMessage[0];
						}
						else
							correlation_value_loaded = true;
						FCorrelationValue = node.getChildNode(payloadIndex).getChildNode(i).getValueAsByteArray();
					}
					else if (SBBufferUtils.compareContent(node.getChildNode(payloadIndex).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR))
					{
						if (init_indicator_loaded)
						{
							int[] loadResult = { FLoadResult };
							String[] errorMessage = { FLoadErrorMessage };
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, errorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = errorMessage[0];
						}
						else
							init_indicator_loaded = true;
						FInitIndicator = node.getChildNode(payloadIndex).getChildNode(i).getValueAsBoolean();
					}
					else if (SBBufferUtils.compareContent(node.getChildNode(payloadIndex).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR))
					{
						if (final_indicator_loaded)
						{
							int[] loadResult = { FLoadResult };
							String[] errorMessage = { FLoadErrorMessage };
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, errorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = errorMessage[0];
						}
						else
							final_indicator_loaded = true;
						FFinalIndicator = node.getChildNode(payloadIndex).getChildNode(i).getValueAsBoolean();
					}
					else
					{
						int[] loadResult = { FLoadResult };
						String[] errorMessage = { FLoadErrorMessage };
						SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, loadResult, errorMessage);
						FLoadResult = loadResult[0];
						FLoadErrorMessage = errorMessage[0];
					}
				}
			}
		}

		// Runs on every path after the tag check, including after a failed payload lookup, so one
		// load can report code 5 twice.
		if (!isSet())
		{
			int[] loadResult = { FLoadResult };
			String[] errorMessage = { FLoadErrorMessage };
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, loadResult, errorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = errorMessage[0];
		}
	}

	/**
	 * Accepts only another TElKMIPSignatureVerifyRequest and throws for any other subtype. Byte
	 * fields go through the setters and so through cloneArray. The parameters are copied into a
	 * new instance by setCryptographicParameters.
	 */
	public void assign(TElKMIPRequestBatchItem value)
	{
		if (!(value instanceof TElKMIPSignatureVerifyRequest))
			throw new EElKMIPError("Invalid type cast");

		super.assign(value);
		FUniqueIdentifier = ((TElKMIPSignatureVerifyRequest)value).getUniqueIdentifier();
		setData(((TElKMIPSignatureVerifyRequest)value).getData());
		setSignatureData(((TElKMIPSignatureVerifyRequest)value).getSignatureData());
		setCorrelationValue(((TElKMIPSignatureVerifyRequest)value).getCorrelationValue());
		FInitIndicator = ((TElKMIPSignatureVerifyRequest)value).getInitIndicator();
		FFinalIndicator = ((TElKMIPSignatureVerifyRequest)value).getFinalIndicator();
		setCryptographicParameters(((TElKMIPSignatureVerifyRequest)value).getCryptographicParameters());
	}

	/**
	 * Sets item type 34 and the given payload tag. It starts with empty byte arrays, no
	 * parameters, false indicators and the given identifier.
	 */
	public TElKMIPSignatureVerifyRequest(String aUniqueIdentifier, byte[] aRequestPayloadTag)
	{
		super(34, aRequestPayloadTag);
		FCryptographicParameters = null;
		FInitIndicator = false;
		FFinalIndicator = false;
		FData = SBUtils.emptyArray();
		FSignatureData = SBUtils.emptyArray();
		FCorrelationValue = SBUtils.emptyArray();
		FUniqueIdentifier = aUniqueIdentifier;
	}

	/**
	 * Frees any current instance, then builds a new one filled by assign from value, so value
	 * stays with the caller. A null value only clears the field.
	 */
	public final void setCryptographicParameters(TElKMIPCryptographicParameters value)
	{
		if (FCryptographicParameters != null)
		{
			Object[] paramsRef = { FCryptographicParameters };
			SBUtils.freeAndNil(paramsRef);
			FCryptographicParameters = (TElKMIPCryptographicParameters) paramsRef[0];
		}

		if (value != null)
		{
			FCryptographicParameters = new TElKMIPCryptographicParameters();
			FCryptographicParameters.assign(value);
		}
	}

	/**
	 * Stores the result of cloneArray rather than value itself, as do the two setters below.
	 */
	public final void setData(byte[] value)
	{
		FData = SBBufferUtils.cloneArray(value);
	}

	public final void setSignatureData(byte[] value)
	{
		FSignatureData = SBBufferUtils.cloneArray(value);
	}

	public final void setCorrelationValue(byte[] value)
	{
		FCorrelationValue = SBBufferUtils.cloneArray(value);
	}

	/**
	 * Sets no payload fields, so the byte fields and identifier start as null. saveToNode's null
	 * checks handle that, and clear replaces them with empty arrays.
	 */
	public TElKMIPSignatureVerifyRequest()
	{
	}

	/**
	 * Sets only what the base class takes and leaves the payload fields as the Java defaults.
	 */
	public TElKMIPSignatureVerifyRequest(int aItemType, byte[] aRequestPayloadTag)
	{
		super(aItemType, aRequestPayloadTag);
	}

	/**
	 * Releases the owned parameters before the base class's own cleanup runs.
	 */
	public void Destroy()
	{
		if (FCryptographicParameters != null)
		{
			Object[] paramsRef = { FCryptographicParameters };
			SBUtils.freeAndNil(paramsRef);
			FCryptographicParameters = (TElKMIPCryptographicParameters) paramsRef[0];
		}

		super.Destroy();
	}

	/**
	 * Empty method, called once from the static initializer at the end of the class.
	 */
	public static void fpc_init_typed_consts_helper() { }
  	
	/**
	 * Returns the stored array itself, so a caller that changes it changes this request; getData
	 * and getSignatureData behave the same way.
	 */
	public byte[] getCorrelationValue()
	{
		return FCorrelationValue;
	}

	/**
	 * Returns the owned instance, which clear, setCryptographicParameters and Destroy will free.
	 */
	public TElKMIPCryptographicParameters getCryptographicParameters()
	{
		return FCryptographicParameters;
	}

	public byte[] getData()
	{
		return FData;
	}

	public boolean getFinalIndicator()
	{
		return FFinalIndicator;
	}

	public boolean getInitIndicator()
	{
		return FInitIndicator;
	}

	public byte[] getSignatureData()
	{
		return FSignatureData;
	}

	public String getUniqueIdentifier()
	{
		return FUniqueIdentifier;
	}

	/**
	 * Only true is written by saveToNode; false leaves the element out.
	 */
	public void setFinalIndicator(boolean aValue)
	{
		FFinalIndicator = aValue;
	}

	public void setInitIndicator(boolean aValue)
	{
		FInitIndicator = aValue;
	}

	/**
	 * Stored as given; a null or empty identifier is left out by saveToNode.
	 */
	public void setUniqueIdentifier(String aValue)
	{
		FUniqueIdentifier = aValue;
	}

	static
	{
		// Runs once when the class is initialized.
		fpc_init_typed_consts_helper();
	}

}
