/*
 * Models the request batch item for rekeying a key pair, carrying a private key identifier, an
 * offset and three template attributes saved as common, private and public. saveToNode appends a
 * request payload child after the base fields and writes each part only when it has a value.
 * loadFromNode parses that payload back by matching each child's tag, and it reports wrong tags,
 * duplicates, unknown children and attribute parse failures through SBKMIPCommon.parsingError. The
 * three template attribute objects are created by every constructor, reused by clear(),
 * loadFromNode and assign, and released in Destroy. isSet() adds no checks of its own, so
 * completeness rests on the base class.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPRekeyKeyPairRequest extends TElKMIPRequestBatchItem 
{

	/**
	 * Optional: null after the no-argument and operation constructors and empty after clear();
	 * saveToNode omits it in both cases.
	 */
	protected String FPrivateKeyUniqueIdentifier;
	/**
	 * Written only when greater than zero, so 0 and negative values never reach the node; for
	 * example, after setOffSet(-5) no offset child is emitted and a reload yields 0.
	 */
	protected int FOffSet;
	/**
	 * Saved with tatCommon, while the private and public attributes below use tatPrivate and
	 * tatPublic; all three are owned objects reused across loads.
	 */
	protected TElKMIPTemplateAttribute FCommonTemplateAttribute;
	protected TElKMIPTemplateAttribute FPrivateKeyTemplateAttribute;
	protected TElKMIPTemplateAttribute FPublicKeyTemplateAttribute;

	public TElKMIPRekeyKeyPairRequest(String APrivateKeyUniqueIdentifier, byte[] APayload)
	{
		// This constructor fixes the operation code at 29; the two-argument constructor below lets
		// the caller choose it.
		super(29, APayload);
		FPrivateKeyUniqueIdentifier = APrivateKeyUniqueIdentifier;
		FOffSet = 0;
		FCommonTemplateAttribute = new TElKMIPTemplateAttribute();
		FPrivateKeyTemplateAttribute = new TElKMIPTemplateAttribute();
		FPublicKeyTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	@Override
	public void Destroy()
	{
		// Each attribute is wrapped in its own one-element array so freeAndNil can replace the
		// reference, and the slot is copied back; all three are handled before super.Destroy().
		Object[] tempVar = new Object[] { FCommonTemplateAttribute };
		SBUtils.freeAndNil(tempVar);
		FCommonTemplateAttribute = (TElKMIPTemplateAttribute) tempVar[0];
		Object[] tempVar1 = new Object[] { FPrivateKeyTemplateAttribute };
		SBUtils.freeAndNil(tempVar1);
		FPrivateKeyTemplateAttribute = (TElKMIPTemplateAttribute) tempVar1[0];
		Object[] tempVar2 = new Object[] { FPublicKeyTemplateAttribute };
		SBUtils.freeAndNil(tempVar2);
		FPublicKeyTemplateAttribute = (TElKMIPTemplateAttribute) tempVar2[0];
		super.Destroy();
	}

	@Override
	protected void clear()
	{
		super.clear();
		FPrivateKeyUniqueIdentifier = "";
		FOffSet = 0;
		FCommonTemplateAttribute.clear();
		FPrivateKeyTemplateAttribute.clear();
		FPublicKeyTemplateAttribute.clear();
	}

	@Override
	public boolean isSet()
	{
		// Delegates entirely, so an item with no identifier, offset or attributes still counts as
		// set and can be saved with an empty payload.
		return super.isSet();
	}

	@Override
	public void saveToNode(TElKMIPNode Node)
	{
		if (!isSet())
		{
			throw new EElKMIPError("Invalid Batch Item");
		}

		super.saveToNode(Node);
		// The payload node is always added, even when every optional part below is skipped, so the
		// output always has a request payload child.
		int lPayloadNode = Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
		// A null identifier counts as length 0 and is skipped like an empty one.
		if ((FPrivateKeyUniqueIdentifier == null ? 0 : FPrivateKeyUniqueIdentifier.length()) != 0)
		{
			Node.getChildNode(lPayloadNode).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER), 7, FPrivateKeyUniqueIdentifier));
		}

		if (FOffSet > 0)
		{
			Node.getChildNode(lPayloadNode).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_OFFSET), 10, FOffSet, null));
		}

		// Children are appended in a fixed order: identifier, offset, then the common, private and
		// public attributes. Each attribute gets a fresh empty child from addChildNode(null), and
		// the returned index is used to fetch that child for filling.
		if (FCommonTemplateAttribute.isSet())
		{
			FCommonTemplateAttribute.saveToNode(Node.getChildNode(lPayloadNode).getChildNode(Node.getChildNode(lPayloadNode).addChildNode(null)), TSBKMIPTemplateAttributeType.tatCommon);
		}

		if (FPrivateKeyTemplateAttribute.isSet())
		{
			FPrivateKeyTemplateAttribute.saveToNode(Node.getChildNode(lPayloadNode).getChildNode(Node.getChildNode(lPayloadNode).addChildNode(null)), TSBKMIPTemplateAttributeType.tatPrivate);
		}

		if (FPublicKeyTemplateAttribute.isSet())
		{
			FPublicKeyTemplateAttribute.saveToNode(Node.getChildNode(lPayloadNode).getChildNode(Node.getChildNode(lPayloadNode).addChildNode(null)), TSBKMIPTemplateAttributeType.tatPublic);
		}

	}

	@Override
	public void loadFromNode(TElKMIPNode Node, boolean RaiseErrors)
	{
		// A wrong tag is reported before clear(), so in that case the fields keep their earlier
		// values.
		if (!SBBufferUtils.compareContent(Node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			int[] lLoadResult = { FLoadResult };
			String[] lLoadErrorMessage = { FLoadErrorMessage };
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", RaiseErrors, lLoadResult, lLoadErrorMessage);
			FLoadResult = lLoadResult[0];
			FLoadErrorMessage = lLoadErrorMessage[0];
		}
		else
		{

			// Clearing first resets the identifier, the offset and all three attributes, so none
			// of them carries over from a previous load.
			clear();
			int lPayLoadNode = baseLoadFromNode(Node, true);
			boolean lPrivateKeyUniqueIdentifierFound = false;
			boolean lOffsetFound = false;
			boolean lCommonTemplateAttributeFound = false;
			boolean lPrivateKeyTemplateAttributeFound = false;
			boolean lPublicKeyTemplateAttributeFound = false;
			// Unlike the register response, a missing payload is reported here directly; if
			// parsingError returns, the isSet() check at the end still runs.
			if (lPayLoadNode <= -1)
			{
				int[] lLoadResult = { FLoadResult };
				String[] lLoadErrorMessage = { FLoadErrorMessage };
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", RaiseErrors, lLoadResult, lLoadErrorMessage);
				FLoadResult = lLoadResult[0];
				FLoadErrorMessage = lLoadErrorMessage[0];
			}
			else
			{

				// Each payload child is tested against the five known tags in turn. A child that
				// matches none is reported as unknown, and if parsingError returns, the scan goes
				// on to the next child.
				for (int i = 0, stop = Node.getChildNode(lPayLoadNode).getChildNodesCount() - 1; i <= stop; i++)
				{

					if (SBBufferUtils.compareContent(Node.getChildNode(lPayLoadNode).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER))
					{
						if (lPrivateKeyUniqueIdentifierFound)
						{
							int[] lLoadResult = { FLoadResult };
							String[] lLoadErrorMessage = { FLoadErrorMessage };
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", RaiseErrors, lLoadResult, lLoadErrorMessage);
							FLoadResult = lLoadResult[0];
							FLoadErrorMessage = lLoadErrorMessage[0];
						}
						else
						{
							lPrivateKeyUniqueIdentifierFound = true;
						}

						// Assigned even for a duplicate, so the last matching child wins if
						// parsingError returns.
						FPrivateKeyUniqueIdentifier = Node.getChildNode(lPayLoadNode).getChildNode(i).getValueAsString();
					}
					else
					{
						if (SBBufferUtils.compareContent(Node.getChildNode(lPayLoadNode).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OFFSET))
						{
							if (lOffsetFound)
							{
								int[] lLoadResult = { FLoadResult };
								String[] lLoadErrorMessage = { FLoadErrorMessage };
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", RaiseErrors, lLoadResult, lLoadErrorMessage);
								FLoadResult = lLoadResult[0];
								FLoadErrorMessage = lLoadErrorMessage[0];
							}
							else
							{
								lOffsetFound = true;
							}

							// Read as an integer without a range check, so a loaded zero or
							// negative offset is kept here but would be dropped again by
							// saveToNode.
							FOffSet = Node.getChildNode(lPayLoadNode).getChildNode(i).getValueAsInteger();
						}
						else
						{
							if (SBBufferUtils.compareContent(Node.getChildNode(lPayLoadNode).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE))
							{
								if (lCommonTemplateAttributeFound)
								{
									int[] lLoadResult = { FLoadResult };
									String[] lLoadErrorMessage = { FLoadErrorMessage };
									SBKMIPCommon.parsingError(3, "Message contains duplicate fields", RaiseErrors, lLoadResult, lLoadErrorMessage);
									FLoadResult = lLoadResult[0];
									FLoadErrorMessage = lLoadErrorMessage[0];
								}
								else
								{
									lCommonTemplateAttributeFound = true;
								}

								// Wrapping the parse turns any Throwable into a parsingError call,
								// so RaiseErrors decides between raising and recording. A second
								// common attribute is loaded into the same object after the
								// duplicate is reported.
								try
								{
									FCommonTemplateAttribute.loadFromNode(Node.getChildNode(lPayLoadNode).getChildNode(i));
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
								if (SBBufferUtils.compareContent(Node.getChildNode(lPayLoadNode).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE))
								{
									if (lPrivateKeyTemplateAttributeFound)
									{
										int[] lLoadResult = { FLoadResult };
										String[] lLoadErrorMessage = { FLoadErrorMessage };
										SBKMIPCommon.parsingError(3, "Message contains duplicate fields", RaiseErrors, lLoadResult, lLoadErrorMessage);
										FLoadResult = lLoadResult[0];
										FLoadErrorMessage = lLoadErrorMessage[0];
									}
									else
									{
										lPrivateKeyTemplateAttributeFound = true;
									}

									try
									{
										FPrivateKeyTemplateAttribute.loadFromNode(Node.getChildNode(lPayLoadNode).getChildNode(i));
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
									if (SBBufferUtils.compareContent(Node.getChildNode(lPayLoadNode).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE))
									{
										if (lPublicKeyTemplateAttributeFound)
										{
											int[] lLoadResult = { FLoadResult };
											String[] lLoadErrorMessage = { FLoadErrorMessage };
											SBKMIPCommon.parsingError(3, "Message contains duplicate fields", RaiseErrors, lLoadResult, lLoadErrorMessage);
											FLoadResult = lLoadResult[0];
											FLoadErrorMessage = lLoadErrorMessage[0];
										}
										else
										{
											lPublicKeyTemplateAttributeFound = true;
										}

										try
										{
											FPublicKeyTemplateAttribute.loadFromNode(Node.getChildNode(lPayLoadNode).getChildNode(i));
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

					}

				}

			}

			// Because isSet() only checks the base class, this catches base-level gaps rather than
			// missing payload fields.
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
	public void assign(TElKMIPRequestBatchItem ASource)
	{
		// The type check comes before any copying, so a mismatched source throws with this item
		// unchanged.
		if (!(ASource instanceof TElKMIPRekeyKeyPairRequest))
		{
			throw new EElKMIPError("Invalid type cast");
		}

		super.assign(ASource);
		FPrivateKeyUniqueIdentifier = ((TElKMIPRekeyKeyPairRequest)ASource).getPrivateKeyUniqueIdentifier();
		FOffSet = ((TElKMIPRekeyKeyPairRequest)ASource).getOffSet();
		// The three attribute objects stay owned by this item and are assigned from the source's,
		// rather than being replaced by the source's references.
		FCommonTemplateAttribute.assign(((TElKMIPRekeyKeyPairRequest)ASource).getCommonTemplateAttribute());
		FPrivateKeyTemplateAttribute.assign(((TElKMIPRekeyKeyPairRequest)ASource).getPrivateKeyTemplateAttribute());
		FPublicKeyTemplateAttribute.assign(((TElKMIPRekeyKeyPairRequest)ASource).getPublicKeyTemplateAttribute());
	}

	public TElKMIPRekeyKeyPairRequest()
	{
		super();
		FCommonTemplateAttribute = new TElKMIPTemplateAttribute();
		FPrivateKeyTemplateAttribute = new TElKMIPTemplateAttribute();
		FPublicKeyTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	public TElKMIPRekeyKeyPairRequest(int AOperation, byte[] APayload)
	{
		super(AOperation, APayload);
		FCommonTemplateAttribute = new TElKMIPTemplateAttribute();
		FPrivateKeyTemplateAttribute = new TElKMIPTemplateAttribute();
		FPublicKeyTemplateAttribute = new TElKMIPTemplateAttribute();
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
	 * The attribute getters return the owned objects themselves, so edits made through them change
	 * what saveToNode writes.
	 */
	public TElKMIPTemplateAttribute getCommonTemplateAttribute() {
		return FCommonTemplateAttribute;
	}


	public int getOffSet() {
		return FOffSet;
	}

	public void setOffSet(int Value) {
		FOffSet = Value;
	}

	public TElKMIPTemplateAttribute getPrivateKeyTemplateAttribute() {
		return FPrivateKeyTemplateAttribute;
	}


	public String getPrivateKeyUniqueIdentifier() {
		return FPrivateKeyUniqueIdentifier;
	}

	public void setPrivateKeyUniqueIdentifier(String Value) {
		FPrivateKeyUniqueIdentifier = Value;
	}

	public TElKMIPTemplateAttribute getPublicKeyTemplateAttribute() {
		return FPublicKeyTemplateAttribute;
	}


}
