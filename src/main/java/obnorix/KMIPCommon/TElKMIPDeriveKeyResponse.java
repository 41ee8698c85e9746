/*
 * Holds a response batch item that carries one unique identifier and an optional template
 * attribute, and writes it to or reads it from a TElKMIPNode tree. isSet ties the payload to
 * FResultStatus: with status 1 no identifier is needed and saveToNode writes no payload; otherwise
 * a non-empty identifier is required and written. loadFromNode clears the item, takes the payload
 * index from baseLoadFromNode, accepts the two tags in any order, and reports duplicates, unknown
 * tags and load failures through SBKMIPCommon.parsingError before a final isSet check. The
 * template attribute is owned: clear empties it in place and Destroy releases it.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPDeriveKeyResponse extends TElKMIPResponseBatchItem
{
	/**
	 * May be null when the constructor is given null; clear sets it to the empty string, and isSet
	 * counts both as length 0.
	 */
	protected String FUniqueIdentifier;
	protected TElKMIPTemplateAttribute FTemplateAttribute;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElKMIPTemplateAttribute getTemplateAttribute()
	{
		return FTemplateAttribute;
	}
	
	public String getUniqueIdentifier()
	{
		return FUniqueIdentifier;
	}
	
	public void setUniqueIdentifier(String value)
	{
		FUniqueIdentifier = value;
	}
	
	/**
	 * Passes a fixed 5 ahead of resultStatus to the base constructor and stores the identifier as
	 * given, without checks.
	 */
	public TElKMIPDeriveKeyResponse(int resultStatus, String uniqueIdentifier, byte [] data)
	{
		super(5, resultStatus, data);
		FUniqueIdentifier = uniqueIdentifier;
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}
	
	/**
	 * Frees the owned template attribute before the base part; the one-element array lets
	 * freeAndNil replace the reference, which is then read back into the field.
	 */
	@Override
	public void Destroy()
	{
		Object[] tempVar = new Object[1];
		tempVar[0] = FTemplateAttribute;
		SBUtils.freeAndNil(tempVar);
		FTemplateAttribute = (TElKMIPTemplateAttribute)tempVar[0];
		super.Destroy();
	}
	
	/**
	 * Keeps the owned attribute object and empties it instead of creating a new one.
	 */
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
		boolean result;
		// For example, status 1 with an empty identifier passes, while any other status with
		// identifier "" or null fails.
		result = super.isSet() && (FResultStatus == 1 || (FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) > 0);
		return result;
	}
	
	@Override
	public void saveToNode(TElKMIPNode node)
	{
		if (!isSet())
		{
		    throw new EElKMIPError("Invalid Batch Item");
		}
		super.saveToNode(node);
		// A status of 1 writes only the base part. Any other status adds a response payload with
		// the identifier and, only when it reports isSet, the template attribute.
		if (FResultStatus != 1)
		{
		    int respPayload = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
		    node.getChildNode(respPayload).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
		    if (FTemplateAttribute.isSet())
		    {
		        // addChildNode(null) appends a child and returns its index, and the attribute
		        // writes itself into the child fetched at that index.
		        FTemplateAttribute.saveToNode(node.getChildNode(respPayload).getChildNode(node.getChildNode(respPayload).addChildNode(null)), TSBKMIPTemplateAttributeType.tatDefault);
		    }
		}
	}
	
	@Override
	public void loadFromNode(TElKMIPNode node, boolean strict)
	{
		int mesg;
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
		    int[] tempInt = new int[1];
		    String[] tempString = new String[1];
		    system.fpc_initialize_array_unicodestring(tempString, 0);
		    tempString[0] = FLoadErrorMessage;
		    tempInt[0] = FLoadResult;
		    SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, tempInt, tempString);
		    FLoadResult = tempInt[0];
		    FLoadErrorMessage = tempString[0];
		}
		else
		{
		    // Runs before reading so that an earlier identifier or attribute does not survive the
		    // load.
		    clear();
		    mesg = baseLoadFromNode(node, true);
		    boolean gotFoundIdentifier = false;
		    boolean gotFoundAttr = false;
		    // With no payload index (-1 or below) the loop is skipped, and only the isSet check
		    // below can report; that check passes when the status is 1.
		    if (mesg > -1)
		    {
		        for (int i = 0, ForEndVar = node.getChildNode(mesg).getChildNodesCount() - 1; i <= ForEndVar; i++)
		        {
		            if (SBBufferUtils.compareContent(node.getChildNode(mesg).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
		            {
		                if (!gotFoundIdentifier)
		                    gotFoundIdentifier = true;
		                else
		                {
		                    int[] tempIntDup = new int[1];
		                    String[] tempStringDup = new String[1];
		                    system.fpc_initialize_array_unicodestring(tempStringDup, 0);
		                    tempStringDup[0] = FLoadErrorMessage;
		                    tempIntDup[0] = FLoadResult;
		                    SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, tempIntDup, tempStringDup);
		                    FLoadResult = tempIntDup[0];
		                    FLoadErrorMessage = tempStringDup[0];
		                }
		                // A duplicate identifier is reported but still overwrites the earlier one,
		                // so the last one wins.
		                FUniqueIdentifier = node.getChildNode(mesg).getChildNode(i).getValueAsString();
		            }
		            else
		            {
		                if (SBBufferUtils.compareContent(node.getChildNode(mesg).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE))
		                {
		                    if (!gotFoundAttr)
		                        gotFoundAttr = true;
		                    else
		                    {
		                        int[] tempIntDup = new int[1];
		                        String[] tempStringDup = new String[1];
		                        system.fpc_initialize_array_unicodestring(tempStringDup, 0);
		                        tempStringDup[0] = FLoadErrorMessage;
		                        tempIntDup[0] = FLoadResult;
		                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, tempIntDup, tempStringDup);
		                        FLoadResult = tempIntDup[0];
		                        FLoadErrorMessage = tempStringDup[0];
		                    }
		                    // Any Throwable from loading the attribute becomes a parsing report,
		                    // and a duplicate attribute is loaded into the same object.
		                    try
		                    {
		                        FTemplateAttribute.loadFromNode(node.getChildNode(mesg).getChildNode(i));
		                    }
		                    catch (java.lang.Throwable __Exception)
		                    {
		                        int[] tempInt3 = new int[1];
		                        String[] tempString4 = new String[1];
		                        system.fpc_initialize_array_unicodestring(tempString4, 0);
		                        tempString4[0] = FLoadErrorMessage;
		                        tempInt3[0] = FLoadResult;
		                        SBKMIPCommon.parsingError(5, "Invalid Attribute", strict, tempInt3, tempString4);
		                        FLoadResult = tempInt3[0];
		                        FLoadErrorMessage = tempString4[0];
		                    }
		                }
		                else
		                {
		                    // Any other tag is reported as unknown, and the loop goes on with the
		                    // next child.
		                    int[] tempInt4 = new int[1];
		                    String[] tempString5 = new String[1];
		                    system.fpc_initialize_array_unicodestring(tempString5, 0);
		                    tempString5[0] = FLoadErrorMessage;
		                    tempInt4[0] = FLoadResult;
		                    SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, tempInt4, tempString5);
		                    FLoadResult = tempInt4[0];
		                    FLoadErrorMessage = tempString5[0];
		                }
		            }
		        }
		    }
		    // Catches a payload that lacked the identifier that a status other than 1 requires.
		    if (!isSet())
		    {
		        int[] tempInt5 = new int[1];
		        String[] tempString6 = new String[1];
		        system.fpc_initialize_array_unicodestring(tempString6, 0);
		        tempString6[0] = FLoadErrorMessage;
		        tempInt5[0] = FLoadResult;
		        SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, tempInt5, tempString6);
		        FLoadResult = tempInt5[0];
		        FLoadErrorMessage = tempString6[0];
		    }
		}
	}
	
	@Override
	public void assign(TElKMIPResponseBatchItem item)
	{
		// The type check comes first, so a wrong item type throws before anything changes; the
		// attribute is filled through its own assign so this item keeps its own instance.
		if (!(item instanceof TElKMIPDeriveKeyResponse))
			throw new EElKMIPError("Invalid type cast");
		super.assign(item);
		FUniqueIdentifier = ((TElKMIPDeriveKeyResponse)item).getUniqueIdentifier();
		FTemplateAttribute.assign(((TElKMIPDeriveKeyResponse)item).getTemplateAttribute());
	}
	
	/**
	 * This constructor and the next one create an empty FTemplateAttribute, as clear, Destroy and
	 * saveToNode expect it to be set.
	 */
	public TElKMIPDeriveKeyResponse()
	{
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}
	
	/**
	 * Passes resultStatus and resultReason straight to the base constructor and leaves
	 * FUniqueIdentifier null.
	 */
	public TElKMIPDeriveKeyResponse(int resultStatus, int resultReason, byte [] data)
	{
		super(resultStatus, resultReason, data);
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}
	
	/**
	 * Has an empty body, so the static initializer's call does nothing.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
}
