/*
 * Models a batch item response that carries two unique identifiers, one for a private key and one
 * for a public key, plus an optional template attribute for each. isSet gates both directions:
 * saveToNode refuses to write an incomplete item, and loadFromNode reports a parsing error when
 * the loaded item is incomplete. Writing appends a payload child after the base fields. Reading
 * clears the object, locates the payload through baseLoadFromNode and sorts each payload child by
 * its tag. Both template attribute objects are created in every constructor and reused by clear,
 * assign and the loaders until Destroy frees them.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCreateKeyPairResponse extends TElKMIPResponseBatchItem
{
	static 
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Owned by this response from construction until Destroy; assign and loadFromNode fill it in
	 * place rather than replacing the reference.
	 */
	protected TElKMIPTemplateAttribute FPrivateKeyTemplateAttribute;
	protected TElKMIPTemplateAttribute FPublicKeyTemplateAttribute;
	/**
	 * Reset to an empty string by clear; isSet needs it non-empty whenever the result status is
	 * not 1.
	 */
	protected String FPrivateKeyUniqueIdentifier;
	protected String FPublicKeyUniqueIdentifier;

	@Override
	public boolean isSet()
	{
		boolean result = false;
		boolean baseSet = super.isSet();
		result = false;
		if (!baseSet)
		{
			return result;
		}
		// With status 1 the base check alone decides, so empty identifiers are accepted. For any
		// other status both identifiers must be non-empty, and a null identifier counts as length
		// 0.
		if (FResultStatus != 1)
		{
			String strTemp = getPrivateKeyUniqueIdentifier();
			if (((strTemp == null ? 0 : strTemp.length()) == 0))
			{
				return result;
			}
			strTemp = getPublicKeyUniqueIdentifier();
			if (((strTemp == null ? 0 : strTemp.length()) == 0))
			{
				return result;
			}
		}
		result = true;
		return result;
	}

	public TElKMIPTemplateAttribute getPrivateKeyTemplateAttribute()
	{
		return FPrivateKeyTemplateAttribute;
	}

	public TElKMIPTemplateAttribute getPublicKeyTemplateAttribute()
	{
		return FPublicKeyTemplateAttribute;
	}

	public String getPrivateKeyUniqueIdentifier()
	{
		return FPrivateKeyUniqueIdentifier;
	}

	public void setPrivateKeyUniqueIdentifier(String value)
	{
		FPrivateKeyUniqueIdentifier = value;
	}

	public String getPublicKeyUniqueIdentifier()
	{
		return FPublicKeyUniqueIdentifier;
	}

	public void setPublicKeyUniqueIdentifier(String value)
	{
		FPublicKeyUniqueIdentifier = value;
	}

	@Override
	protected void clear()
	{
		super.clear();
		// Empty strings rather than null, so after clear isSet fails for any status other than 1
		// until both identifiers are supplied.
		FPrivateKeyUniqueIdentifier = "";
		FPublicKeyUniqueIdentifier = "";
		// Every constructor creates both template attributes, so these fields are never null here.
		FPrivateKeyTemplateAttribute.clear();
		FPublicKeyTemplateAttribute.clear();
	}

	@Override
	public void assign(TElKMIPResponseBatchItem item)
	{
		TElKMIPCreateKeyPairResponse tempResponse;
		// The type check comes before super.assign, so a wrong-type item throws without changing
		// any field of this response.
		if (!(item instanceof TElKMIPCreateKeyPairResponse))
		{
			throw new EElKMIPError("Invalid type cast");
		}
		super.assign(item);
		tempResponse = (TElKMIPCreateKeyPairResponse)item;
		FPrivateKeyUniqueIdentifier = tempResponse.getPrivateKeyUniqueIdentifier();
		FPublicKeyUniqueIdentifier = tempResponse.getPublicKeyUniqueIdentifier();
		// Copies into this object's existing template attribute instances, so the two responses
		// keep separate template objects.
		FPrivateKeyTemplateAttribute.assign(tempResponse.getPrivateKeyTemplateAttribute());
		FPublicKeyTemplateAttribute.assign(tempResponse.getPublicKeyTemplateAttribute());
	}

	@Override
	public void saveToNode(TElKMIPNode node)
	{
		int tempIndex = 0;
		// Validation runs before super.saveToNode, so an incomplete item throws without adding any
		// children to the node.
		if (!isSet())
		{
			throw new EElKMIPError("Invalid Batch Item");
		}
		super.saveToNode(node);

		// The payload is written only for a status other than 1, the same case in which isSet
		// requires the identifiers; with status 1 only the base fields are emitted.
		if (FResultStatus != 1)
		{
			tempIndex = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
			// Both identifiers are written with type code 7, private first and then public;
			// loadFromNode accepts them in either order.
			node.getChildNode(tempIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER), 7, FPrivateKeyUniqueIdentifier));
			node.getChildNode(tempIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY_UNIQUE_IDENTIFIER), 7, FPublicKeyUniqueIdentifier));
			if (FPrivateKeyTemplateAttribute.isSet())
			{
				// addChildNode(null) appends a slot and returns its index, and the node at that
				// index is handed to the template attribute to fill, marked as private here and
				// public in the next block. A template that is not set is left out entirely.
				FPrivateKeyTemplateAttribute.saveToNode(node.getChildNode(tempIndex).getChildNode(node.getChildNode(tempIndex).addChildNode(null)), TSBKMIPTemplateAttributeType.tatPrivate);
			}
			if (FPublicKeyTemplateAttribute.isSet())
			{
				FPublicKeyTemplateAttribute.saveToNode(node.getChildNode(tempIndex).getChildNode(node.getChildNode(tempIndex).addChildNode(null)), TSBKMIPTemplateAttributeType.tatPublic);
			}
		}
	}

	@Override
	public void loadFromNode(TElKMIPNode node, boolean strict)
	{
		int index2 = 0;
		int count = 0;
		boolean isPrivateTemplateAdded = false;
		boolean isPublicTemplateAdded = false;
		boolean isFieldPrivateKeyUniqueIdentifier = false;
		boolean isFieldPublicKeyUniqueIdentifier = false;

		// A node with any tag other than batch item is reported as error 5 without calling clear,
		// so the previous contents of this response stay in place.
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			// parsingError updates the load result and message through one-element arrays
			int[] loadResult = {FLoadResult};
			String[] errorMessage = new String[1];
			system.fpc_initialize_array_unicodestring(errorMessage, 0);
			errorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, loadResult, errorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = errorMessage[0];
		}
		else
		{
			// Clearing first means that fields missing from the node end up empty rather than
			// keeping values from an earlier load.
			clear();
			// The returned index selects the child whose own children are scanned as payload
			// fields; -1 means there is none, and only the final isSet check runs.
			index2 = baseLoadFromNode(node, true);
			if (index2 > -1)
			{
				// count is the last child index: with 3 children count is 2 and the loop visits 0,
				// 1 and 2, while an empty payload gives -1 and skips the loop.
				count = node.getChildNode(index2).getChildNodesCount() - 1;
				if (count >= 0)
				{
					int i = -1;
					do
					{
						// i starts at -1 and is incremented first, so the do-while visits index 0
						// first and stops after index count.
						i = i + 1;
						if (SBBufferUtils.compareContent(node.getChildNode(index2).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER))
						{
							// A repeated tag is reported as error 3, but the assignment below
							// still runs, so the last occurrence wins.
							if (!isFieldPrivateKeyUniqueIdentifier)
							{
								isFieldPrivateKeyUniqueIdentifier = true;
							}
							else
							{
								int[] loadResult = {FLoadResult};
								String[] errorMessage = new String[1];
								system.fpc_initialize_array_unicodestring(errorMessage, 0);
								errorMessage[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, errorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = errorMessage[0];
							}
							FPrivateKeyUniqueIdentifier = node.getChildNode(index2).getChildNode(i).getValueAsString();
						}
						else if (SBBufferUtils.compareContent(node.getChildNode(index2).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY_UNIQUE_IDENTIFIER))
						{
							if (!isFieldPublicKeyUniqueIdentifier)
							{
								isFieldPublicKeyUniqueIdentifier = true;
							}
							else
							{
								int[] loadResult = {FLoadResult};
								String[] errorMessage = new String[1];
								system.fpc_initialize_array_unicodestring(errorMessage, 0);
								errorMessage[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, errorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = errorMessage[0];
							}
							FPublicKeyUniqueIdentifier = node.getChildNode(index2).getChildNode(i).getValueAsString();
						}
						else if (SBBufferUtils.compareContent(node.getChildNode(index2).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE))
						{
							if (!isPrivateTemplateAdded)
							{
								isPrivateTemplateAdded = true;
							}
							else
							{
								int[] loadResult = {FLoadResult};
								String[] errorMessage = new String[1];
								system.fpc_initialize_array_unicodestring(errorMessage, 0);
								errorMessage[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, errorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = errorMessage[0];
							}
							// Any Throwable from loading the template becomes error 5, and the
							// loop goes on with the next child.
							try
							{
								FPrivateKeyTemplateAttribute.loadFromNode(node.getChildNode(index2).getChildNode(i));
							}
							catch (Throwable e)
							{
								int[] loadResult = {FLoadResult};
								String[] errorMessage = new String[1];
								system.fpc_initialize_array_unicodestring(errorMessage, 0);
								errorMessage[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(5, "Invalid Attribute", strict, loadResult, errorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = errorMessage[0];
							}
						}
						else if (SBBufferUtils.compareContent(node.getChildNode(index2).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE))
						{
							if (!isPublicTemplateAdded)
							{
								isPublicTemplateAdded = true;
							}
							else
							{
								int[] loadResult = {FLoadResult};
								String[] errorMessage = new String[1];
								system.fpc_initialize_array_unicodestring(errorMessage, 0);
								errorMessage[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, errorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = errorMessage[0];
							}
							try
							{
								FPublicKeyTemplateAttribute.loadFromNode(node.getChildNode(index2).getChildNode(i));
							}
							catch (Throwable e)
							{
								int[] loadResult = {FLoadResult};
								String[] errorMessage = new String[1];
								system.fpc_initialize_array_unicodestring(errorMessage, 0);
								errorMessage[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(5, "Invalid Attribute", strict, loadResult, errorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = errorMessage[0];
							}
						}
						else
						{
							// Tags other than the four expected ones are reported as error 2 and
							// otherwise ignored.
							int[] loadResult = {FLoadResult};
							String[] errorMessage = new String[1];
							system.fpc_initialize_array_unicodestring(errorMessage, 0);
							errorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, loadResult, errorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = errorMessage[0];
						}
					}
					while (count > i);
				}
			}
			// Runs whether or not a payload was found. Because clear reset the identifiers, a
			// status other than 1 with a missing identifier is reported here as error 5.
			if (!isSet())
			{
				int[] loadResult = {FLoadResult};
				String[] errorMessage = new String[1];
				system.fpc_initialize_array_unicodestring(errorMessage, 0);
				errorMessage[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, loadResult, errorMessage);
				FLoadResult = loadResult[0];
				FLoadErrorMessage = errorMessage[0];
			}
		}
	}

	/**
	 * Leaves both identifiers unset; only the two template attribute objects are created.
	 */
	public TElKMIPCreateKeyPairResponse()
	{
		super();
		FPrivateKeyTemplateAttribute = new TElKMIPTemplateAttribute();
		FPublicKeyTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	/**
	 * Operation code 2 is passed to the base class; this constructor creates both template
	 * attribute objects.
	 */
	public TElKMIPCreateKeyPairResponse(int ResultStatus, String privateKeyUniqueIdentifier, String publicKeyUniqueIdentifier, byte[] MessageID)
	{
		super(2, ResultStatus, MessageID);
		FPrivateKeyTemplateAttribute = new TElKMIPTemplateAttribute();
		FPublicKeyTemplateAttribute = new TElKMIPTemplateAttribute();
		this.FPrivateKeyUniqueIdentifier = privateKeyUniqueIdentifier;
		this.FPublicKeyUniqueIdentifier = publicKeyUniqueIdentifier;
	}

	/**
	 * The caller chooses the operation code here, and the identifiers stay unset until their
	 * setters are called.
	 */
	public TElKMIPCreateKeyPairResponse(int Operation, int ResultStatus, byte[] MessageID)
	{
		super(Operation, ResultStatus, MessageID);
		FPrivateKeyTemplateAttribute = new TElKMIPTemplateAttribute();
		FPublicKeyTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		Object[] tmpobj;
		// freeAndNil receives each reference in a one-element array so it can replace it, and the
		// field is read back from that array; the base class is destroyed last.
		tmpobj = new Object[] {FPrivateKeyTemplateAttribute};
		SBUtils.freeAndNil(tmpobj);
		FPrivateKeyTemplateAttribute = (TElKMIPTemplateAttribute) tmpobj[0];
		tmpobj = new Object[] {FPublicKeyTemplateAttribute};
		SBUtils.freeAndNil(tmpobj);
		FPublicKeyTemplateAttribute = (TElKMIPTemplateAttribute) tmpobj[0];
		super.Destroy();
	}

}
