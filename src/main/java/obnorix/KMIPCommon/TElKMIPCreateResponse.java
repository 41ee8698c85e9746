/*
 * Represents a create-operation response batch item that writes itself to and reads itself from a
 * tree of KMIP nodes, carrying an object type, a unique identifier and an optional template
 * attribute. saveToNode, loadFromNode and assign each defer to the base class first for the shared
 * batch-item fields, then handle the payload. isSet is the validity gate: saveToNode refuses to
 * write without it, and loadFromNode reports an error when the loaded item fails it. Load errors
 * go through SBKMIPCommon.parsingError, which updates FLoadResult and FLoadErrorMessage through
 * one-element holder arrays.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCreateResponse extends TElKMIPResponseBatchItem
{
	protected String FUniqueIdentifier;
	
	protected TElKMIPTemplateAttribute FTemplateAttribute;
	

	protected int FObjectType;
	

    @Override
    protected void clear()
    {
        super.clear();

		FObjectType = 0;
		FUniqueIdentifier = "";
		FTemplateAttribute.clear();
    }

	@Override
	public boolean isSet()
	{
		// Base validity is required first; then the item is valid either when FResultStatus is 1,
		// or when it has a positive object type and a non-empty identifier. For example, status 1
		// with an empty identifier is valid, while another status with type 2 and an empty
		// identifier is not.
		boolean Result = false;
		Result = super.isSet();
		if (!Result)
			return Result;

		if ((FResultStatus == 1) || ((FObjectType > 0) && (FUniqueIdentifier != null) && (FUniqueIdentifier.length() > 0)))
			Result = true;
		else
			Result = false;

		return Result;
	}


	@Override
	public void saveToNode(TElKMIPNode node)
	{
		TElKMIPNode payload;
    	if (!isSet()) {
    		throw new EElKMIPError("Invalid Batch Item");
    	}

		// The base class writes the shared batch-item fields before any payload is added, so the
		// payload follows them among the node's children.
		super.saveToNode(node);

        // When FResultStatus is 1, no payload is written at all, which matches isSet accepting
        // that status without a type or identifier.
        if (FResultStatus != 1)
        {
            int idx = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
			// ObjectType is required
			payload = node.getChildNode(idx);
			payload.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE), 5, FObjectType, null));

			payload.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));

			// save template attribute
			if (FTemplateAttribute.isSet())
				FTemplateAttribute.saveToNode(node.getChildNode(idx).getChildNode(node.getChildNode(idx).addChildNode(null)), TSBKMIPTemplateAttributeType.tatDefault);
        }

	}

	@Override
	public void loadFromNode(TElKMIPNode node, boolean RaiseOnError)
	{
		boolean UIDFound, ObjectTypeFound, TemplateAttrFound;
		TElKMIPNode payload;
		int payloadIndex;
		int i;
		// holders for the values that parsingError may update
		int[] loadResult = new int[1];
		// parsingError reads and updates these values through arrays, so each call copies the
		// fields in and copies the results back out.
		String[] loadErrorMessage = new String[1];

		
		// A wrong tag returns before clear(), so the item keeps whatever state it held before this
		// call.
		if(!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM ))
		{
			loadResult[0] = FLoadResult;
			loadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5,"Wrong Tag Name",RaiseOnError, loadResult, loadErrorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadErrorMessage[0];
		    return;
		}

		clear();

		// baseLoadFromNode reads the shared fields and returns the payload's child index, or a
		// negative value when there is no payload; in that case the three fields stay cleared.
		payloadIndex = baseLoadFromNode(node, true);


		ObjectTypeFound = false;
		UIDFound = false;
		TemplateAttrFound = false;

		if (payloadIndex > -1)
		{
			payload = node.getChildNode(payloadIndex);
			
			// processing payload
			for(i = 0; i <= payload.getChildNodesCount() - 1; i++)
			if (SBBufferUtils.compareContent(payload.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE))
			{
				// On a duplicate the error is reported, but the later value still overwrites the
				// earlier one.
				if (ObjectTypeFound)
				{
					loadResult[0] = FLoadResult;
					loadErrorMessage[0] = FLoadErrorMessage;
					SBKMIPCommon.parsingError(3, "Message contains duplicate fields", RaiseOnError, loadResult, loadErrorMessage);
					FLoadResult = loadResult[0];
					FLoadErrorMessage = loadErrorMessage[0];
				}
				else
					ObjectTypeFound = true;
				FObjectType = payload.getChildNode(i).getValueAsInteger();
				// valid object types are 1..9
				if (Integer.compareUnsigned(FObjectType - 1, 9) >= 0)
				{
					loadResult[0] = FLoadResult;
					loadErrorMessage[0] = FLoadErrorMessage;
					SBKMIPCommon.parsingError(4, "Unknown Object Type", RaiseOnError, loadResult, loadErrorMessage);
					FLoadResult = loadResult[0];
					FLoadErrorMessage = loadErrorMessage[0];
				}
			}
			else if (SBBufferUtils.compareContent(payload.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
			{
				if (UIDFound)
				{
					loadResult[0] = FLoadResult;
					loadErrorMessage[0] = FLoadErrorMessage;
					SBKMIPCommon.parsingError(3, "Message contains duplicate fields", RaiseOnError, loadResult, loadErrorMessage);
					FLoadResult = loadResult[0];
					FLoadErrorMessage = loadErrorMessage[0];
				}
				else
					UIDFound = true;
				FUniqueIdentifier = payload.getChildNode(i).getValueAsString();
			}
			else if (SBBufferUtils.compareContent(payload.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE))
			{
				if (TemplateAttrFound)
				{
					loadResult[0] = FLoadResult;
					loadErrorMessage[0] = FLoadErrorMessage;
					SBKMIPCommon.parsingError(3, "Message contains duplicate fields", RaiseOnError, loadResult, loadErrorMessage);
					FLoadResult = loadResult[0];
					FLoadErrorMessage = loadErrorMessage[0];
				}
				else
					TemplateAttrFound = true;
				// Any throwable from the attribute parser is turned into a parsing error, so it
				// reaches the caller only if parsingError raises it.
				try {
					FTemplateAttribute.loadFromNode(payload.getChildNode(i));
				} catch (Throwable e) {
					loadResult[0] = FLoadResult;
					loadErrorMessage[0] = FLoadErrorMessage;
					SBKMIPCommon.parsingError(5, "Invalid Attribute", RaiseOnError, loadResult, loadErrorMessage);
					FLoadResult = loadResult[0];
					FLoadErrorMessage = loadErrorMessage[0];
				}
					
			}
			else
			{
				loadResult[0] = FLoadResult;
				loadErrorMessage[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", RaiseOnError, loadResult, loadErrorMessage);
				FLoadResult = loadResult[0];
				FLoadErrorMessage = loadErrorMessage[0];
			}

		}

		// The final check catches payloads that parsed cleanly but lack a required field, for
		// example a missing identifier when the status is not 1.
		if (!isSet())
		{
			loadResult[0] = FLoadResult;
			loadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", RaiseOnError, loadResult, loadErrorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadErrorMessage[0];
		}

	}

	@Override
	public void assign(TElKMIPResponseBatchItem Source)
	{
		TElKMIPCreateResponse src;
		// Only another create response can be copied; the check runs before super.assign, so a
		// wrong type leaves this item unchanged.
		if (!(Source instanceof TElKMIPCreateResponse))
			throw new EElKMIPError("Invalid type cast");

		super.assign(Source);
		src = (TElKMIPCreateResponse)(Source);
		FObjectType = src.getObjectType();
		FUniqueIdentifier = src.getUniqueIdentifier();
		// The template attribute is copied into this item's own instance; the reference is not
		// shared.
		FTemplateAttribute.assign(src.getTemplateAttribute());

	}

	public int getObjectType()
    {
        return FObjectType;
    }

    /**
     * Uses the same unsigned range check as loadFromNode, but throws instead of recording an
     * error.
     */
    public final void setObjectType(int Value)
    {
        // valid object types are 1..9
        if (Integer.compareUnsigned(Value - 1, 9) >= 0)
            throw new EElKMIPError("Unknown Object Type");
        FObjectType = Value;
    }

    public TElKMIPTemplateAttribute getTemplateAttribute()
    {
        return FTemplateAttribute;
    }

	public String getUniqueIdentifier()
    {
        return FUniqueIdentifier;
    }

    public void setUniqueIdentifier(String Value)
    {
        FUniqueIdentifier = Value;
    }

    /**
     * This constructor and the three-argument one also create FTemplateAttribute, which clear,
     * saveToNode, assign and loadFromNode use.
     */
    public TElKMIPCreateResponse()
    {
        FTemplateAttribute = new TElKMIPTemplateAttribute();
    }

    public TElKMIPCreateResponse(int AResultStatus, byte[] ABatchItemID)
    {
        super(1, AResultStatus, ABatchItemID);

        FTemplateAttribute = new TElKMIPTemplateAttribute();
        FObjectType = 0;
        FUniqueIdentifier = "";
    }

    public TElKMIPCreateResponse(int AResultStatus, int AObjectType, String  AUniqueIdentifier, byte[] ABatchItemID)
    {
        this(AResultStatus, ABatchItemID);

        // Going through setObjectType means an out-of-range type throws while the object is being
        // built.
        setObjectType(AObjectType);
        FUniqueIdentifier = AUniqueIdentifier;
    }

    public TElKMIPCreateResponse(int AOperation, int AResultStatus, byte[] ABatchItemID)
    {
        super(AOperation, AResultStatus, ABatchItemID);
        FTemplateAttribute = new TElKMIPTemplateAttribute();
    }

    @Override
    public void Destroy()
    {
        // The holder array lets freeAndNil replace the reference, and the field is then read back
        // from it.
        Object[] templateAttributeHolder = {FTemplateAttribute};
        SBUtils.freeAndNil(templateAttributeHolder);
        FTemplateAttribute = (TElKMIPTemplateAttribute) templateAttributeHolder[0];
		super.Destroy();
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
