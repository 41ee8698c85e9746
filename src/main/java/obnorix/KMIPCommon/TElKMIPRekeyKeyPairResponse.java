/*
 * Holds one response batch item whose payload carries a private and a public key unique identifier
 * plus a template attribute for each key, and converts it to and from a TElKMIPNode tree.
 * saveToNode refuses the item unless isSet holds, lets the base class write the common fields and,
 * for any result status but 1, appends a response payload node. loadFromNode clears the item, lets
 * baseLoadFromNode read the common fields, then scans the payload children by tag and reports each
 * problem through SBKMIPCommon.parsingError into FLoadResult and FLoadErrorMessage. Each template
 * attribute object lives from construction until Destroy.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Result status, message ID, the load-result fields and the common encode and decode steps come
 * from TElKMIPResponseBatchItem; this class adds only the payload fields.
 */
public class TElKMIPRekeyKeyPairResponse extends TElKMIPResponseBatchItem  
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * (constructor)
	 */
	public TElKMIPRekeyKeyPairResponse(int AResultStatus, String APrivateKeyUniqueIdentifier, String APublicKeyUniqueIdentifier, byte[] AMessageID)
	{
		// Every constructor creates both template attributes, since clear(), saveToNode() and
		// assign() dereference them.
		super(29, AResultStatus, AMessageID);
	
		// Identifiers are stored as given, null included; isSet counts a null identifier as empty.
		FPrivateKeyUniqueIdentifier = APrivateKeyUniqueIdentifier;
		FPublicKeyUniqueIdentifier = APublicKeyUniqueIdentifier;	
		FPrivateKeyTemplateAttribute = new TElKMIPTemplateAttribute();
		FPublicKeyTemplateAttribute = new TElKMIPTemplateAttribute();
		
	}

	/**
	 * Both identifiers stay null until they are set or loaded, so isSet holds for such an item
	 * only with result status 1.
	 */
	public TElKMIPRekeyKeyPairResponse()
	{
		FPrivateKeyTemplateAttribute = new TElKMIPTemplateAttribute();
		FPublicKeyTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	/**
	 * The caller supplies the operation code here, while the four-argument constructor fixes it.
	 */
	public TElKMIPRekeyKeyPairResponse(int AOperation, int AResultStatus, byte[] AMessageID)
	{
		super(AOperation, AResultStatus, AMessageID);
		FPrivateKeyTemplateAttribute = new TElKMIPTemplateAttribute();
		FPublicKeyTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * (destructor)
	 */
	@Override
	public void Destroy()
	{
		// freeAndNil receives each object in a one-element array, and the field is read back from
		// that array so it holds whatever freeAndNil left there; both attributes are released
		// before super.Destroy() runs.
		Object[] TmpObject = {FPrivateKeyTemplateAttribute};
		SBUtils.freeAndNil(TmpObject);
		FPrivateKeyTemplateAttribute = (TElKMIPTemplateAttribute) TmpObject[0];
		Object[] TmpObject1 = {FPublicKeyTemplateAttribute};
		SBUtils.freeAndNil(TmpObject1);
		FPublicKeyTemplateAttribute = (TElKMIPTemplateAttribute) TmpObject1[0];
		super.Destroy();
	}		

	@Override
	protected void clear()
	{
		// Identifiers become empty strings, not null, and the template attribute objects are
		// cleared in place rather than replaced, so references obtained from the getters stay tied
		// to this item.
		super.clear();
		FPrivateKeyUniqueIdentifier = "";
		FPublicKeyUniqueIdentifier = "";
		FPrivateKeyTemplateAttribute.clear();
		FPublicKeyTemplateAttribute.clear();
	}

	@Override
	public boolean isSet()
	{
		boolean result = false;
		// The base check must pass first; then status must be 1 or both identifiers non-empty,
		// because && binds tighter than ||. Example: status 0, private identifier "a", public
		// identifier "" gives false.
		if (super.isSet())
		{
			// with result status 1 no payload identifiers are required
			if ((FResultStatus == 1) || ((FPrivateKeyUniqueIdentifier != null ? FPrivateKeyUniqueIdentifier.length() : 0) != 0) && ((FPublicKeyUniqueIdentifier != null ? FPublicKeyUniqueIdentifier.length() : 0) != 0))
				result = true;
		}
		return result;
	}

	@Override
	public void saveToNode(TElKMIPNode ANode)
	{
		// Validation comes first, so an incomplete item throws before anything is written into
		// ANode.
		if (!isSet())
		{
			throw new EElKMIPError("Invalid Batch Item");
		}
		
		super.saveToNode(ANode);
	
		// With status 1 no payload node is written at all, matching the relaxed rule in isSet;
		// otherwise both identifiers are written unconditionally, since isSet has already required
		// them to be non-empty.
		if (FResultStatus != 1)
		{
			// addChildNode returns the index of the new child, and that index is used to reach the
			// payload node for each later append.
			int nlen = ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
			ANode.getChildNode(nlen).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER), 7, FPrivateKeyUniqueIdentifier));
			ANode.getChildNode(nlen).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY_UNIQUE_IDENTIFIER), 7, FPublicKeyUniqueIdentifier));
			// A template attribute is written only when it is set, into the child whose index
			// addChildNode(null) returns, tagged as private or public; when both are set the
			// private one comes first.
			if (FPrivateKeyTemplateAttribute.isSet())
				FPrivateKeyTemplateAttribute.saveToNode(ANode.getChildNode(nlen).getChildNode(ANode.getChildNode(nlen).addChildNode(null)), TSBKMIPTemplateAttributeType.tatPrivate);
			if (FPublicKeyTemplateAttribute.isSet())
				FPublicKeyTemplateAttribute.saveToNode(ANode.getChildNode(nlen).getChildNode(ANode.getChildNode(nlen).addChildNode(null)), TSBKMIPTemplateAttributeType.tatPublic);
		}
	}

	@Override
	public void loadFromNode(TElKMIPNode ANode, boolean AStrict)
	{
		// A node without the batch item tag is reported and nothing else is read; clear() is not
		// reached, so the item keeps its previous values.
		if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			// parsingError takes the load result and error message in one-element arrays, and the
			// values it leaves there are copied back into the fields; every error report below
			// repeats this pattern.
			int[] loadResult = {FLoadResult};
			String[] loadErrorMessage = {FLoadErrorMessage};
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", AStrict, loadResult, loadErrorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadErrorMessage[0];
		}
		else
		{
			// Clearing first stops fields that are absent from this node from keeping values from
			// an earlier load or assign.
			clear();
		
			// A non-negative return selects the child of ANode that holds the payload fields; with
			// -1 the scan is skipped and only the final isSet check runs.
			int firstIndex = baseLoadFromNode(ANode, true);
			int index = -1;
			if (firstIndex > -1)
			{
				ANode = ANode.getChildNode(firstIndex);
				// A negative maxindex means an empty payload; the do-while reads a child before
				// its test, so it is entered only when at least one child exists.
				int maxindex = ANode.getChildNodesCount() - 1;
				if (maxindex >= 0)
				{
					// There is one flag per field to catch repeats: a second occurrence is
					// reported as a duplicate, but its value still overwrites the first.
					boolean pukiSet = false;
					boolean prukiSet = false;
					boolean pubattSet = false;
					boolean privattSet = false;
					do
					{						
						// index starts at -1 and is raised before use, so with three children
						// maxindex is 2 and the loop visits 0, 1 and 2.
						index++;
						if (!SBBufferUtils.compareContent(ANode.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER))
						{
							if (!SBBufferUtils.compareContent(ANode.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY_UNIQUE_IDENTIFIER))
							{
								if (!SBBufferUtils.compareContent(ANode.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE))
								{
									if (!SBBufferUtils.compareContent(ANode.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE))
									{
										int[] loadResult = {FLoadResult};
										String[] loadErrorMessage = {FLoadErrorMessage};
										// An unknown tag is reported, and no field is changed for
										// it.
										SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", AStrict, loadResult, loadErrorMessage);
										FLoadResult = loadResult[0];
										FLoadErrorMessage = loadErrorMessage[0];
									}
									else
									{
										if (!pubattSet)
										{
											pubattSet = true;
										}
										else
										{
											int[] loadResult = {FLoadResult};
											String[] loadErrorMessage = {FLoadErrorMessage};
											SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, loadResult, loadErrorMessage);
											FLoadResult = loadResult[0];
											FLoadErrorMessage = loadErrorMessage[0];
										}
										// A failure inside the template attribute's own loader is
										// caught and reported as an invalid attribute instead of
										// escaping as is.
										try
										{
											FPublicKeyTemplateAttribute.loadFromNode(ANode.getChildNode(index));
										}
										catch (Throwable e)
										{
											int[] loadResult = {FLoadResult};
											String[] loadErrorMessage = {FLoadErrorMessage};
											SBKMIPCommon.parsingError(5, "Invalid Attribute", AStrict, loadResult, loadErrorMessage);
											FLoadResult = loadResult[0];
											FLoadErrorMessage = loadErrorMessage[0];
										}
									}
								}
								else
								{
									if (!privattSet)
									{
										privattSet = true;
									}
									else
									{
										int[] loadResult = {FLoadResult};
										String[] loadErrorMessage = {FLoadErrorMessage};
										SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, loadResult, loadErrorMessage);
										FLoadResult = loadResult[0];
										FLoadErrorMessage = loadErrorMessage[0];
									}
									try
									{
										FPrivateKeyTemplateAttribute.loadFromNode(ANode.getChildNode(index));
									}
									catch (Throwable e)
									{
										int[] loadResult = {FLoadResult};
										String[] loadErrorMessage = {FLoadErrorMessage};
										SBKMIPCommon.parsingError(5, "Invalid Attribute", AStrict, loadResult, loadErrorMessage);
										FLoadResult = loadResult[0];
										FLoadErrorMessage = loadErrorMessage[0];
									}
								}
							}
							else
							{
								if (!pukiSet)
								{
									pukiSet = true;
								}
								else
								{
									int[] loadResult = {FLoadResult};
									String[] loadErrorMessage = {FLoadErrorMessage};
									SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, loadResult, loadErrorMessage);
									FLoadResult = loadResult[0];
									FLoadErrorMessage = loadErrorMessage[0];
								}
								FPublicKeyUniqueIdentifier = ANode.getChildNode(index).getValueAsString();
							}
						}
						else
						{
							if (!prukiSet)
							{
								prukiSet = true;
							}
							else
							{
								int[] loadResult = {FLoadResult};
								String[] loadErrorMessage = {FLoadErrorMessage};
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, loadResult, loadErrorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = loadErrorMessage[0];
							}
							FPrivateKeyUniqueIdentifier = ANode.getChildNode(index).getValueAsString();
						}
					}
					while (!(maxindex <= index));

					}
			}
			// This final check applies the isSet rule to the loaded values, so a status other than
			// 1 without both identifiers is reported even when every tag was valid.
			if (!isSet())
			{
				int[] loadResult = {FLoadResult};
				String[] loadErrorMessage = {FLoadErrorMessage};
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", AStrict, loadResult, loadErrorMessage);
				FLoadResult = loadResult[0];
				FLoadErrorMessage = loadErrorMessage[0];
			}
		}
	}

	@Override
	public void assign(TElKMIPResponseBatchItem ASource)
	{
		// The type check runs before super.assign, so a source of the wrong type leaves this item
		// untouched.
		if (!(ASource instanceof TElKMIPRekeyKeyPairResponse))
			throw new EElKMIPError("Invalid type cast");
	
		super.assign(ASource);
		TElKMIPRekeyKeyPairResponse src = (TElKMIPRekeyKeyPairResponse) ASource;
		FPrivateKeyUniqueIdentifier = src.getPrivateKeyUniqueIdentifier();
		FPublicKeyUniqueIdentifier = src.getPublicKeyUniqueIdentifier();
		// Template attributes are copied through assign into this item's own objects, so each
		// field keeps its object.
		FPrivateKeyTemplateAttribute.assign(src.getPrivateKeyTemplateAttribute());
		FPublicKeyTemplateAttribute.assign(src.getPublicKeyTemplateAttribute());
	}

	/*
	 * Properties
	 */

	public TElKMIPTemplateAttribute getPrivateKeyTemplateAttribute() {
		// Returns the field's own object, not a copy; there is no setter, so callers change the
		// template attribute through this reference.
		return FPrivateKeyTemplateAttribute;
	}

	public String getPrivateKeyUniqueIdentifier() {
		return FPrivateKeyUniqueIdentifier;
	}

	public TElKMIPTemplateAttribute getPublicKeyTemplateAttribute() {
		return FPublicKeyTemplateAttribute;
	}

	public String getPublicKeyUniqueIdentifier() {
		return FPublicKeyUniqueIdentifier;
	}



	public void setPrivateKeyUniqueIdentifier(String AValue) {
		FPrivateKeyUniqueIdentifier = AValue;
	}

	public void setPublicKeyUniqueIdentifier(String AValue) {
		FPublicKeyUniqueIdentifier = AValue;
	}

	protected String FPrivateKeyUniqueIdentifier;
	protected String FPublicKeyUniqueIdentifier;
	protected TElKMIPTemplateAttribute FPrivateKeyTemplateAttribute;
	protected TElKMIPTemplateAttribute FPublicKeyTemplateAttribute;









}
