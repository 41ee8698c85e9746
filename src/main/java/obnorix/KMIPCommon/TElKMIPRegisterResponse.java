/*
 * Models the reply batch item for a register operation. It holds a unique identifier and a
 * template attribute, writes them under a response payload child of a KMIP node, and reads them
 * back from a batch item node. Loading calls clear() and then baseLoadFromNode, whose returned
 * payload index drives a scan of the payload's children. Problems go through
 * SBKMIPCommon.parsingError, which updates FLoadResult and FLoadErrorMessage. Saving and loading
 * both rely on isSet(), which requires a non-empty identifier on top of the base checks.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPRegisterResponse extends TElKMIPResponseBatchItem 
{

	protected String FUniqueIdentifier;
	/**
	 * Owned by this item: each constructor creates it, clear(), loadFromNode and assign change it
	 * in place, and Destroy releases it.
	 */
	protected TElKMIPTemplateAttribute FTemplateAttribute;

	public TElKMIPRegisterResponse(int AResultStatus, String AUniqueIdentifier, byte[] APayload)
	{
		// This constructor fixes the operation code at 3; the other constructors take the
		// operation from the caller.
		super(3, AResultStatus, APayload);
		FUniqueIdentifier = AUniqueIdentifier;
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	@Override
	public void Destroy()
	{
		// The field is passed in a one-element array so freeAndNil can replace the reference, and
		// whatever it leaves in the slot is written back before the base class is torn down.
		Object[] tempVar = new Object[] { FTemplateAttribute };
		SBUtils.freeAndNil(tempVar);
		FTemplateAttribute = (TElKMIPTemplateAttribute) tempVar[0];
		super.Destroy();
	}

	@Override
	protected void clear()
	{
		super.clear();
		FUniqueIdentifier = "";
		FTemplateAttribute.clear();
	}

	@Override
	public boolean isSet()
	{
		// A null identifier counts as length 0, so an item built by the no-argument constructor is
		// not set until an identifier is supplied.
		return super.isSet() && ((FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) != 0);
	}

	@Override
	public void saveToNode(TElKMIPNode Node)
	{
		// Checked before anything is written, so an unset item leaves Node untouched when the
		// exception is thrown.
		if (!isSet())
		{
			throw new EElKMIPError("Invalid Batch Item");
		}

		super.saveToNode(Node);
		// The payload child is added only when the result status is not 1; with status 1 only the
		// base fields are written.
		if (FResultStatus != 1)
		{
			int lPayloadNode = Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
			Node.getChildNode(lPayloadNode).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
			if (FTemplateAttribute.isSet())
			{
				// addChildNode(null) appends an empty child to the payload and returns its index,
				// and that new child is fetched so the template attribute fills it.
				FTemplateAttribute.saveToNode(Node.getChildNode(lPayloadNode).getChildNode(Node.getChildNode(lPayloadNode).addChildNode(null)), TSBKMIPTemplateAttributeType.tatDefault);
			}

		}

	}

	@Override
	public void loadFromNode(TElKMIPNode Node, boolean RaiseErrors)
	{
		if (!SBBufferUtils.compareContent(Node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			// The tag check happens before clear(), so a wrong node keeps the previous field
			// values and only the load result and message change.
			int[] lLoadResult = { FLoadResult };
			String[] lLoadErrorMessage = { FLoadErrorMessage };
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", RaiseErrors, lLoadResult, lLoadErrorMessage);
			FLoadResult = lLoadResult[0];
			FLoadErrorMessage = lLoadErrorMessage[0];
		}
		else
		{

			// Resetting first keeps values from an earlier load out of this one.
			clear();
			int lPayLoadNode = baseLoadFromNode(Node, true);
			boolean lUniqueIdentifierFound = false;
			boolean lAttributeFound = false;
			// With no payload (index -1) the loop is skipped, the identifier stays empty after
			// clear(), and the isSet() check below reports the item as invalid.
			if (lPayLoadNode > -1)
			{

				for (int i = 0, stop = Node.getChildNode(lPayLoadNode).getChildNodesCount() - 1; i <= stop; i++)
				{

					if (SBBufferUtils.compareContent(Node.getChildNode(lPayLoadNode).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
					{
						if (lUniqueIdentifierFound)
						{
							int[] lLoadResult = { FLoadResult };
							String[] lLoadErrorMessage = { FLoadErrorMessage };
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", RaiseErrors, lLoadResult, lLoadErrorMessage);
							FLoadResult = lLoadResult[0];
							FLoadErrorMessage = lLoadErrorMessage[0];
						}
						else
						{
							lUniqueIdentifierFound = true;
						}

						// Runs even after a duplicate is reported, so if parsingError returns, the
						// last identifier in the payload wins.
						FUniqueIdentifier = Node.getChildNode(lPayLoadNode).getChildNode(i).getValueAsString();
					}
					else
					{
						if (SBBufferUtils.compareContent(Node.getChildNode(lPayLoadNode).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE))
						{
							if (lAttributeFound)
							{
								int[] lLoadResult = { FLoadResult };
								String[] lLoadErrorMessage = { FLoadErrorMessage };
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", RaiseErrors, lLoadResult, lLoadErrorMessage);
								FLoadResult = lLoadResult[0];
								FLoadErrorMessage = lLoadErrorMessage[0];
							}
							else
							{
								lAttributeFound = true;
							}

							// Any Throwable from the attribute parser becomes a parsingError call,
							// so RaiseErrors decides the outcome instead of the raw exception.
							try
							{
								FTemplateAttribute.loadFromNode(Node.getChildNode(lPayLoadNode).getChildNode(i));
							}
							catch (Throwable e)
							{
								int[] lLoadResult = { FLoadResult };
								String[] lLoadErrorMessage = { FLoadErrorMessage };
								SBKMIPCommon.parsingError(5, "Invalid Attribute", RaiseErrors, lLoadResult, lLoadErrorMessage);
								FLoadResult = lLoadResult[0];
								FLoadErrorMessage = lLoadErrorMessage[0];
							}

						}
						else
						{
							int[] lLoadResult = { FLoadResult };
							String[] lLoadErrorMessage = { FLoadErrorMessage };
							SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", RaiseErrors, lLoadResult, lLoadErrorMessage);
							FLoadResult = lLoadResult[0];
							FLoadErrorMessage = lLoadErrorMessage[0];
						}

					}

				}

			}

			if (!isSet())
			{
				int[] lLoadResult = { FLoadResult };
				String[] lLoadErrorMessage = { FLoadErrorMessage };
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", RaiseErrors, lLoadResult, lLoadErrorMessage);
				FLoadResult = lLoadResult[0];
				FLoadErrorMessage = lLoadErrorMessage[0];
			}

		}

	}

	@Override
	public void assign(TElKMIPResponseBatchItem ASource)
	{
		if (!(ASource instanceof TElKMIPRegisterResponse))
		{
			throw new EElKMIPError("Invalid type cast");
		}

		super.assign(ASource);
		FUniqueIdentifier = ((TElKMIPRegisterResponse)ASource).getUniqueIdentifier();
		// The existing template attribute object is kept and assigned from the source's, instead
		// of taking the source's reference.
		FTemplateAttribute.assign(((TElKMIPRegisterResponse)ASource).getTemplateAttribute());
	}

	public TElKMIPRegisterResponse()
	{
		super();
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	public TElKMIPRegisterResponse(int AOperation, int AResultStatus, byte[] APayload)
	{
		super(AOperation, AResultStatus, APayload);
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	
	/**
	 * Its body is empty; the static block below calls it once when the class is initialized.
	 */
	public static void fpc_init_typed_consts_helper()
	{
		;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Returns the owned object itself, so changes made through it change this item and what
	 * saveToNode writes.
	 */
	public TElKMIPTemplateAttribute getTemplateAttribute() {
		return FTemplateAttribute;
	}


	public String getUniqueIdentifier() {
		return FUniqueIdentifier;
	}

	public void setUniqueIdentifier(String Value) {
		FUniqueIdentifier = Value;
	}

}
