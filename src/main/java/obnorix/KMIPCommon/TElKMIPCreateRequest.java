/*
 * Models a batch item request that names an object type and carries a template attribute. isSet
 * requires the base fields, a positive object type, and a template holding at least one
 * cryptographic algorithm attribute and one cryptographic usage mask attribute. Without all of
 * these the request cannot be saved and is reported when loaded. saveToNode writes the base
 * fields, then a payload with the object type and, when set, the template. loadFromNode reverses
 * this, clearing first and reporting problems through parsingError. Every constructor creates the
 * template attribute, and Destroy frees it.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCreateRequest extends TElKMIPRequestBatchItem
{
	static 
	{
		fpc_init_typed_consts_helper();
	}

	protected TElKMIPTemplateAttribute FTemplateAttribute;
	/**
	 * 0 means unset and makes isSet false; setObjectType accepts only 1 to 9, but loadFromNode can
	 * store other values.
	 */
	protected int FObjectType;

	public TElKMIPTemplateAttribute getTemplateAttribute()
	{
		return FTemplateAttribute;
	}

	public int getObjectType()
	{
		return FObjectType;
	}

	public final void setObjectType(int value)
	{
		// valid object types are 1..9
		if (!(value > 0 && value <= 9))
		{
			throw new EElKMIPError("Unknown Object Type");
		}
		FObjectType = value;
	}

	@Override
	public boolean isSet()
	{
		boolean result = false;
		boolean bAlgorithmSpecified = false;
		boolean bUsageMaskSpecified = false;
		boolean baseSet = super.isSet();
		result = baseSet;
		if (!result)
		{
			return result;
		}
		// Only positivity is checked here, not the upper bound of 9.
		result = FObjectType > 0;
		if (!result)
		{
			return result;
		}

		int i = 0;
		// The whole template is scanned without stopping early, so both flags are found wherever
		// the two attributes sit. An empty template gives count -1, skips the loop and leaves the
		// request unset.
		int count = FTemplateAttribute.getCount() - 1;
		while (!(count < i))
		{
			if (FTemplateAttribute.getItem(i) instanceof TElKMIPCryptographicAlgorithmAttribute)
			{
				bAlgorithmSpecified = true;
			}
			if (FTemplateAttribute.getItem(i) instanceof TElKMIPCryptographicUsageMaskAttribute)
			{
				bUsageMaskSpecified = true;
			}
			i++;
		}
		// Example: a template holding only an algorithm attribute yields false, so saveToNode
		// would throw.
		result = bAlgorithmSpecified && bUsageMaskSpecified;
		return result;
	}

	@Override
	protected void clear()
	{
		super.clear();
		FObjectType = 0;
		// The template attribute is created by every constructor.
		FTemplateAttribute.clear();
	}

	@Override
	public void assign(TElKMIPRequestBatchItem item)
	{
		TElKMIPCreateRequest tempRequest;
		// A wrong-type item throws before super.assign, leaving this request untouched.
		if (!(item instanceof TElKMIPCreateRequest))
		{
			throw new EElKMIPError("Invalid type cast");
		}
		super.assign(item);
		tempRequest = (TElKMIPCreateRequest)item;
		FObjectType = tempRequest.getObjectType();
		// Copies into this request's own template object instead of taking over the source's
		// reference.
		FTemplateAttribute.assign(tempRequest.getTemplateAttribute());
	}

	@Override
	public void saveToNode(TElKMIPNode node)
	{
		int tempIndex = 0;
		// Checked before super.saveToNode, so an incomplete request adds nothing to the node.
		if (!isSet())
		{
			throw new EElKMIPError("Invalid Batch Item");
		}
		super.saveToNode(node);

		tempIndex = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
		// The object type is always written first in the payload, with type code 5; the template
		// follows only when its own isSet holds.
		node.getChildNode(tempIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE), 5, FObjectType, null));

		if (FTemplateAttribute.isSet())
		{
			FTemplateAttribute.saveToNode(node.getChildNode(tempIndex).getChildNode(node.getChildNode(tempIndex).addChildNode(null)), TSBKMIPTemplateAttributeType.tatDefault);
		}

	}

	@Override
	public void loadFromNode(TElKMIPNode node, boolean strict)
	{
		int index2 = 0;
		int count = 0;
		boolean isObjectTypeAdded = false;
		boolean isTemplateAttributeAdded = false;

		// A wrong tag is reported without calling clear, so earlier contents survive.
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
			clear();
			// The index selects the payload child to scan; -1 leads to the else branch below.
			index2 = baseLoadFromNode(node, true);

			if (index2 > -1)
			{
				count = node.getChildNode(index2).getChildNodesCount() - 1;
				if (count >= 0)
				{
					// i is incremented from -1 before each use, so the loop covers indexes 0
					// through count and is skipped entirely for an empty payload.
					int i = -1;
					do
					{
						i = i + 1;
						if (SBBufferUtils.compareContent(node.getChildNode(index2).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE))
						{
							if (!isObjectTypeAdded)
							{
								isObjectTypeAdded = true;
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
							// The value is stored before the range check, so an out-of-range type
							// such as 12 stays in the field after error 4 is reported. A duplicate
							// tag still overwrites, so the last occurrence wins.
							FObjectType = node.getChildNode(index2).getChildNode(i).getValueAsInteger();
							if (!(FObjectType > 0 && FObjectType <= 9))
							{
								int[] loadResult = {FLoadResult};
								String[] errorMessage = new String[1];
								system.fpc_initialize_array_unicodestring(errorMessage, 0);
								errorMessage[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(4, "Unknown Object Type", strict, loadResult, errorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = errorMessage[0];
							}
						}
						else if (SBBufferUtils.compareContent(node.getChildNode(index2).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE))
						{
							if (!isTemplateAttributeAdded)
							{
								isTemplateAttributeAdded = true;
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
								// A failing template load becomes error 5, and scanning continues
								// with the next child.
								FTemplateAttribute.loadFromNode(node.getChildNode(index2).getChildNode(i));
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
			else
			{
				// A missing payload is reported here. If parsingError returns, the isSet check
				// below reports again, because clear left the object type at 0.
				int[] loadResult = {FLoadResult};
				String[] errorMessage = new String[1];
				system.fpc_initialize_array_unicodestring(errorMessage, 0);
				errorMessage[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, loadResult, errorMessage);
				FLoadResult = loadResult[0];
				FLoadErrorMessage = errorMessage[0];
			}
			// Runs after every branch; for instance, a payload whose template lacks the usage mask
			// attribute is reported here.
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

	public TElKMIPCreateRequest()
	{
		super();
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	public TElKMIPCreateRequest(int ObjectType, int Algorithm, int UsageMask, byte[] MessageID)
	{
		// Chaining to the MessageID constructor creates the template before the two add calls. An
		// out-of-range ObjectType throws from setObjectType before any attribute is added.
		this(MessageID);
		setObjectType(ObjectType);
		FTemplateAttribute.addCryptographicAlgorithm(Algorithm);
		FTemplateAttribute.addCryptographicUsageMask(UsageMask);
	}

	public TElKMIPCreateRequest(int Operation, byte[] MessageID)
	{
		// Unlike the other constructors, this one lets the caller choose the operation code, and
		// it leaves the object type at 0.
		super(Operation, MessageID);
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	public TElKMIPCreateRequest(byte[] MessageID)
	{
		// Operation code 1 is passed to the base class; the template attribute is created here as
		// in the other constructors.
		super(1, MessageID);
		FTemplateAttribute = new TElKMIPTemplateAttribute();
		FObjectType = 0;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		Object[] tmpobj;
		// freeAndNil gets the reference in a one-element array, and the field is read back from
		// that array before the base class is destroyed.
		tmpobj = new Object[] {FTemplateAttribute};
		SBUtils.freeAndNil(tmpobj);
		FTemplateAttribute = (TElKMIPTemplateAttribute) tmpobj[0];
		super.Destroy();
	}

}
