/*
 * Builds and parses a KMIP response batch item that holds one unique identifier and an optional
 * template attribute. isSet gates saveToNode. When FResultStatus is 1 no identifier is needed and
 * no payload is written; otherwise a response-payload node receives the identifier and, if set,
 * the template. loadFromNode checks the batch-item tag, clears prior state, lets baseLoadFromNode
 * find the payload and reads its children, sending duplicates, failed templates and unknown tags
 * to SBKMIPCommon.parsingError. Every constructor creates the owned template, and Destroy releases
 * it.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPJoinSplitKeyResponse extends TElKMIPResponseBatchItem
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Null or empty counts as missing. clear sets it to the empty string, while the constructors
	 * that take no identifier leave it null.
	 */
	protected String FUniqueIdentifier;
	protected TElKMIPTemplateAttribute FTemplateAttribute;

	/**
	 * The template is created here, as in the other constructors; clear, isSet paths and Destroy
	 * rely on it.
	 */
	public TElKMIPJoinSplitKeyResponse(int AResultStatus, String AUniqueIdentifier, byte[] AKeyMaterialSet)
	{
		super(41, AResultStatus, AKeyMaterialSet);
        FUniqueIdentifier = AUniqueIdentifier;
        FTemplateAttribute = new TElKMIPTemplateAttribute();

	}
	
	/**
	 * Only the template is owned here; the identifier string needs no release.
	 */
	public void Destroy()
	{
		// freeAndNil takes its argument by reference, passed as a one-element array
		Object[] temp = {FTemplateAttribute};
		SBUtils.freeAndNil(temp);
		FTemplateAttribute = (TElKMIPTemplateAttribute)temp[0];
		super.Destroy();
	}

	/**
	 * Called at the start of each load, so an earlier identifier cannot carry over into a payload
	 * that lacks one.
	 */
	protected void clear()
	{
		super.clear();
        FUniqueIdentifier = "";
        FTemplateAttribute.clear();
	}

	public boolean isSet()
	{
        // With FResultStatus 1 no identifier is needed; otherwise it must be non-empty. Example:
        // status 0 with an empty identifier gives false, so saveToNode throws.
        return super.isSet() && (FResultStatus == 1 || (FUniqueIdentifier != null && FUniqueIdentifier.length() != 0));
	}

	public void saveToNode(TElKMIPNode ANode)
	{
		if (!isSet())
		{
			throw new EElKMIPError("Invalid Batch Item");
		}
		
        super.saveToNode(ANode);
        // For status 1 only the base fields are written, with no payload node at all.
        if (FResultStatus != 1)
		{
            int i = ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
            ANode.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
            if (FTemplateAttribute.isSet())
            {
                // addChildNode(null) yields the index of the child that the template then fills.
                FTemplateAttribute.saveToNode(ANode.getChildNode(i).getChildNode(ANode.getChildNode(i).addChildNode(null)), TSBKMIPTemplateAttributeType.tatDefault);
            }

		}

	}

	public void loadFromNode(TElKMIPNode ANode, boolean AStrict)
	{
		if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
            int[] res = {FLoadResult};
            String[] msg = {FLoadErrorMessage};
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", AStrict, res, msg);
            FLoadResult = res[0];
            FLoadErrorMessage = msg[0];
		}
		else
		{
            clear();
 
			int n;
			boolean uiF, tF;
            n = baseLoadFromNode(ANode, true);
			// A missing payload is not reported here. The isSet check below decides, and it passes
			// for status 1.
			if (n > -1)
			{

				TElKMIPNode iNode = ANode.getChildNode(n);
				// Each flag marks the first sighting of its field. A repeated identifier is
				// reported, yet the later value is kept.
				uiF = true;
				tF = true;
				for (int j = 0, jj = iNode.getChildNodesCount() - 1; j <= jj; j++)
				{

					if (SBBufferUtils.compareContent(iNode.getChildNode(j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
					{
						if (!uiF)
						{
                            int[] res = {FLoadResult};
                            String[] msg = {FLoadErrorMessage};
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, res, msg);
                            FLoadResult = res[0];
                            FLoadErrorMessage = msg[0];
						}
						uiF = false;

						FUniqueIdentifier = iNode.getChildNode(j).getValueAsString();
					}
					else if (SBBufferUtils.compareContent(iNode.getChildNode(j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE))

 					{
						if (!tF)
						{
                            int[] res = {FLoadResult};
                            String[] msg = {FLoadErrorMessage};
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, res, msg);
                            FLoadResult = res[0];
                            FLoadErrorMessage = msg[0];
						}
						tF = false;
						// A template that fails to load is reported as an invalid attribute, and
						// the loop goes on to the next child.
						try
						{
                            FTemplateAttribute.loadFromNode(iNode.getChildNode(j));
						}
						catch (Throwable e)
						{
                            int[] res = {FLoadResult};
                            String[] msg = {FLoadErrorMessage};
                            SBKMIPCommon.parsingError(5, "Invalid Attribute", AStrict, res, msg);
                            FLoadResult = res[0];
                            FLoadErrorMessage = msg[0];
						}
					}
					else
					{
                        // An unknown tag is reported and skipped, so values already read are kept.
                        int[] res = {FLoadResult};
                        String[] msg = {FLoadErrorMessage};
                        SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", AStrict, res, msg);
                        FLoadResult = res[0];
                        FLoadErrorMessage = msg[0];
					}

				}
			}
			if (!isSet())
			{
				int[] res = {FLoadResult};
				String[] msg = {FLoadErrorMessage};
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", AStrict, res, msg);
				FLoadResult = res[0];
				FLoadErrorMessage = msg[0];
			}
		}
	}

	public void assign(TElKMIPResponseBatchItem op)
	{
		// The type is checked before super.assign, so a wrong type leaves this object untouched.
		if (!(op instanceof TElKMIPJoinSplitKeyResponse))
		{
			throw new EElKMIPError("Invalid type cast");
		}
		super.assign(op);
        FUniqueIdentifier = ((TElKMIPJoinSplitKeyResponse)(op)).getUniqueIdentifier();
        // The owned template stays the same object and takes op's content through assign.
        FTemplateAttribute.assign(((TElKMIPJoinSplitKeyResponse)(op)).getTemplateAttribute());

	}
	
    public TElKMIPTemplateAttribute getTemplateAttribute()
    {
        return FTemplateAttribute;
    }

    public String getUniqueIdentifier()
    {
        return FUniqueIdentifier;
    }
    
    /**
     * No validation is done: null or empty is accepted, but isSet then fails unless FResultStatus
     * is 1.
     */
    public void setUniqueIdentifier(String AValue)
    {
        FUniqueIdentifier = AValue;
    }
    
    /**
     * Leaves FUniqueIdentifier null; isSet checks for null before reading its length.
     */
    public TElKMIPJoinSplitKeyResponse(int aOperation, int aResultStatus, byte[] aKeyMaterialSet)
    {
        super(aOperation, aResultStatus, aKeyMaterialSet);
        FTemplateAttribute = new TElKMIPTemplateAttribute();
    }

    
    public static void fpc_init_typed_consts_helper()
    {
        
    }
    
    /**
     * The implicit super() runs first, and only the owned template is set up here.
     */
    public TElKMIPJoinSplitKeyResponse()
    {
        FTemplateAttribute = new TElKMIPTemplateAttribute();
    }

}
