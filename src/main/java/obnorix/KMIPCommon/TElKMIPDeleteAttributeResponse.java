/*
 * Models a KMIP response batch item that carries a unique identifier and one attribute, writing
 * them into a response-payload child node and reading them back from a batch-item node.
 * loadFromNode clears the object and lets the base class parse the common fields and return the
 * payload's index. It then walks the payload children and reports duplicates, unknown tags and bad
 * attributes through SBKMIPCommon.parsingError. isSet gates saving and closes loading, and it
 * demands the payload only when the result status is not 1. The held attribute belongs to this
 * object and is released through SBUtils.freeAndNil when cleared, replaced or destroyed.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPDeleteAttributeResponse extends TElKMIPResponseBatchItem 
{
	static 
	{
		TElKMIPDeleteAttributeResponse.fpc_init_typed_consts_helper();
	}
	
    protected TElKMIPAttribute FAttribute;
    protected String FUniqueIdentifier;
	
	public TElKMIPDeleteAttributeResponse()
	{
	
	}
	
	/**
	 * Passes operation code 15 to the base class; the attribute goes through setAttribute, which
	 * builds a separate instance, so the caller keeps its own AAttribute.
	 */
	public TElKMIPDeleteAttributeResponse(int AResultStatus, String AUniqueIdentifier, TElKMIPAttribute AAttribute, byte[] ABatchItemID)
    {
		super(15, AResultStatus, ABatchItemID);
		
		FUniqueIdentifier = AUniqueIdentifier;
		setAttribute(AAttribute);
    }
	
	/**
	 * Lets the caller choose the operation code; identifier and attribute stay null, so this
	 * item's own fields satisfy isSet only when the result status is 1.
	 */
	public TElKMIPDeleteAttributeResponse(int AOperation, int AResultStatus, byte[] ABatchItemID)
	{
		super(AOperation, AResultStatus, ABatchItemID);
	}
    
	@Override
	public void Destroy()
	{
		if (FAttribute != null)
		{
			// The one-element array lets freeAndNil replace the reference, and the field is
			// reloaded from the slot afterwards.
			Object[] tempObject = new Object[] {FAttribute};
			SBUtils.freeAndNil(tempObject);
			FAttribute = (TElKMIPAttribute) tempObject[0];
		}
		
		super.Destroy();
	}	
	
    @Override
    protected void clear()
    {
        super.clear();
        // Reset to empty rather than null; isSet treats both as a missing identifier.
        FUniqueIdentifier = "";
        if (FAttribute != null)
        {
        	Object[] tempObject = new Object[] {FAttribute};
			SBUtils.freeAndNil(tempObject);
			FAttribute = (TElKMIPAttribute) tempObject[0];
        }
    }
    
    @Override
    public boolean isSet()
    {
    	boolean Result;
        Result = super.isSet();
        if (!Result)
        	return Result;            

    	// the payload fields are required unless the result status is 1
    	if (FResultStatus != 1)
        {
        	// Null and empty identifiers both count as missing; with status 1 neither field is
        	// checked, so an item with no payload is valid.
        	if ((FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) == 0)
        		return false;
            
            if (FAttribute == null)
            	return false;
            else
            {
                if (!FAttribute.isSet())
                	return false;
            }
        }
            
        Result = true;
        return Result;            
    }

	@Override
	public void saveToNode(TElKMIPNode ANode)
	{
        int LChildNodeIndex;
        TElKMIPNode LChildNode;
        LChildNode = null;

    	// Validating before any write means an incomplete item throws and leaves ANode untouched.
    	if (!isSet())
    		throw new EElKMIPError("Invalid Batch Item");
        
        super.saveToNode(ANode);

    	// Mirrors isSet: with status 1 only the base fields are written and no payload node is
    	// added.
    	if (FResultStatus != 1)
        {
        	LChildNodeIndex = ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
	        LChildNode = ANode.getChildNode(LChildNodeIndex);
	        // item type 7: text string
	        LChildNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
            // Adds an empty child and lets the attribute fill it; isSet has already ensured
            // FAttribute is non-null here.
            FAttribute.saveToNode(LChildNode.getChildNode(LChildNode.addChildNode(null)), true);
        }
	}
	
	@Override
	public void loadFromNode(TElKMIPNode ANode, boolean LoadItems)
	{
        int I, LChildNodeIndex;
        boolean LUniqueIdentifierFound, LAttributeFound;
        TElKMIPNode LChildNode;
    	TElKMIPAttributeFactory LAttributeFactory;

        // A wrong tag records code 5; if parsingError returns, the method stops before clear, so
        // the existing fields are kept.
        if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
        {
	    	// parsingError updates the result code and message through one-element arrays, which
	    	// are copied back into the fields; the same pattern repeats below.
	    	int[] tempVar = new int[] {FLoadResult};
	    	String[] tempVar_ = new String[] {FLoadErrorMessage};
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", LoadItems, tempVar, tempVar_);
			FLoadResult = tempVar[0];
			FLoadErrorMessage = tempVar_[0];
			return;
        }

        clear();
                
        // Returns the index of the payload child, or -1 when there is none, in which case only the
        // final isSet check decides validity.
        LChildNodeIndex = baseLoadFromNode(ANode, true);
    	if (LChildNodeIndex > -1)
        {
	        LChildNode = ANode.getChildNode(LChildNodeIndex);
	        I = LChildNode.getChildNodesCount() - 1;
            
            LUniqueIdentifierFound = false;
            LAttributeFound = false;

            for (int i = 0; i <= I; i ++)
			{

            	if (SBBufferUtils.compareContent(LChildNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
			    {
					// A duplicate is reported, but parsing goes on, so the last identifier read is
					// kept.
					if (!LUniqueIdentifierFound)
                        LUniqueIdentifierFound = true;
			        else
			        {
						int[] tempVar2 = new int[] {FLoadResult};
						String[] tempVar2_ = new String[] {FLoadErrorMessage};
						SBKMIPCommon.parsingError(3, "Message contains duplicate fields", LoadItems, tempVar2, tempVar2_);
						FLoadResult = tempVar2[0];
						FLoadErrorMessage = tempVar2_[0];
			        }
			        	
			        FUniqueIdentifier = LChildNode.getChildNode(i).getValueAsString();
			    } else if (SBBufferUtils.compareContent(LChildNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
			    {
					if (!LAttributeFound)
                        LAttributeFound = true;
			        else
			        {
						int[] tempVar3 = new int[] {FLoadResult};
						String[] tempVar3_ = new String[] {FLoadErrorMessage};
						SBKMIPCommon.parsingError(3, "Message contains duplicate fields", LoadItems, tempVar3, tempVar3_);
						FLoadResult = tempVar3[0];
						FLoadErrorMessage = tempVar3_[0];
			        }
			        	
			        // A fresh factory builds the attribute subclass that matches the node; the
			        // finally block frees the factory whether or not loading succeeds.
			        LAttributeFactory = new TElKMIPAttributeFactory();
			        
			        try
			        {
			        	FAttribute = LAttributeFactory.createInstance(LChildNode.getChildNode(i));
			        	FAttribute.loadFromNode(LChildNode.getChildNode(i));
			        }
			        catch (Throwable E)
			        {
			        	// A failed attribute is freed so that no half-loaded object is kept; the
			        	// final isSet check then flags the item when the status is not 1.
			        	Object[] tempObject = new Object[] {FAttribute};
						SBUtils.freeAndNil(tempObject);
						FAttribute = (TElKMIPAttribute) tempObject[0];
				        	
						int[] tempVar4 = new int[] {FLoadResult};
						String[] tempVar4_ = new String[] {FLoadErrorMessage};
						SBKMIPCommon.parsingError(5, "Invalid Attribute", LoadItems, tempVar4, tempVar4_);
						FLoadResult = tempVar4[0];
						FLoadErrorMessage = tempVar4_[0];
			        } finally {
						Object[] tempObject5 = new Object[] {LAttributeFactory};
						SBUtils.freeAndNil(tempObject5);
						LAttributeFactory = (TElKMIPAttributeFactory) tempObject5[0];
			        }
        		}
			    else
                {
					// Any other tag in the payload is reported with code 2 and skipped.
					int[] tempVar6 = new int[] {FLoadResult};
					String[] tempVar6_ = new String[] {FLoadErrorMessage};
					SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", LoadItems, tempVar6, tempVar6_);
					FLoadResult = tempVar6[0];
					FLoadErrorMessage = tempVar6_[0];
                }
			}
        }
        
        // Catches missing required fields; for example, status 0 with only a Unique Identifier
        // child leaves FAttribute null and gives code 5.
        if (!isSet())
        {
			int[] tempVar7 = new int[] {FLoadResult};
			String[] tempVar7_ = new String[] {FLoadErrorMessage};
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", LoadItems, tempVar7, tempVar7_);
			FLoadResult = tempVar7[0];
			FLoadErrorMessage = tempVar7_[0];
        }
	}

    @Override
    public void assign(TElKMIPResponseBatchItem ABatchItem)
    {
    	TElKMIPDeleteAttributeResponse LResponseBatchItem;

        // Only the same class is accepted; anything else throws before the base fields are
        // touched.
        if (!(ABatchItem instanceof TElKMIPDeleteAttributeResponse))
        	throw new EElKMIPError("Invalid type cast");

        super.assign(ABatchItem);

    	LResponseBatchItem = (TElKMIPDeleteAttributeResponse) ABatchItem;
        FUniqueIdentifier = LResponseBatchItem.getUniqueIdentifier();
       	// Copies the attribute through the factory instead of sharing the source item's instance.
       	setAttribute(LResponseBatchItem.getAttribute());
   
    }
 
    /**
     * Frees the held attribute first, then, for a non-null Value, creates a matching instance and
     * assigns Value into it; passing null only clears the attribute.
     */
    public final void setAttribute(TElKMIPAttribute Value)
    {
    	TElKMIPAttributeFactory LAttributeFactory;

        if (FAttribute != null)
        {
        	Object[] tempObject = new Object[] {FAttribute};
        	SBUtils.freeAndNil(tempObject);
        	FAttribute = (TElKMIPAttribute) tempObject[0];
        }
        
        if (Value != null)
        {	
        	LAttributeFactory = new TElKMIPAttributeFactory();
    	    try
    	    {
    	    	FAttribute = LAttributeFactory.createInstance(Value);
        		FAttribute.assign(Value);
    	    } finally {
    	    	Object[] tempObject2 = new Object[] {LAttributeFactory};
				SBUtils.freeAndNil(tempObject2);
				LAttributeFactory = (TElKMIPAttributeFactory) tempObject2[0];
    	    }
        }
    }
    
	public static void fpc_init_typed_consts_helper()
	{
	
	}	

    public TElKMIPAttribute getAttribute() 
    { 
    	return FAttribute; 
	}
    
    public String getUniqueIdentifier() 
    { 
    	return FUniqueIdentifier; 
	}
    
    /**
     * Stores the value as given; null or empty makes isSet fail unless the status is 1.
     */
    public void setUniqueIdentifier(String Value) 
    { 
    	FUniqueIdentifier = Value; 
    }
    
}
