/*
 * Holds the request payload built from the object-type, unique-identifier, derivation-method,
 * derivation-parameters and template-attribute tags, and moves it to and from a TElKMIPNode tree.
 * The setters check the two integer codes against fixed ranges, and isSet decides whether the item
 * is complete enough to write. saveToNode refuses an incomplete item and writes the payload fields
 * in a fixed order. loadFromNode accepts the fields in any order, reports duplicates, unknown tags
 * and bad values through SBKMIPCommon.parsingError, and finishes with the same isSet check. The
 * item owns its string list and two nested objects: clear empties them in place and Destroy
 * releases them.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;

public class TElKMIPDeriveKeyRequest extends TElKMIPRequestBatchItem
{
	/**
	 * Stays 0 until set, and isSet treats 0 as missing; setObjectType only accepts 1..9, while
	 * loadFromNode stores whatever it reads and only reports values outside that range.
	 */
	protected int FObjectType;
	/**
	 * Same rules as FObjectType with the range 1..7; the value 1 also makes isSet require an
	 * iteration count and a non-empty salt in the derivation parameters.
	 */
	protected int FDerivationMethod;
	/**
	 * Ordered list in which duplicates are allowed; saveToNode writes one element per entry, and
	 * isSet needs at least one.
	 */
	protected TElStringList FUniqueIdentifiers;
	/**
	 * Owned by the item: clear empties it in place, Destroy releases it, and it must report isSet
	 * for the item to be complete.
	 */
	protected TElKMIPDerivationParameters FDerivationParameters;
	protected TElKMIPTemplateAttribute FTemplateAttribute;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Shared by getUniqueIdentifier and getUniqueIdentifierAt; an index equal to or past the count
	 * throws EElKMIPError before the list is read, so with two identifiers index 2 throws.
	 */
	protected final String getUniqueIdentifiers(int index)
	{
		String Result;
		if (FUniqueIdentifiers.getCount() <= index)
			throw new EElKMIPError("List index out of bounds");
		Result = FUniqueIdentifiers.getString(index);
		return Result;
	}
	
	public int getDerivationMethod()
	{
		return FDerivationMethod;
	}
	
	public TElKMIPDerivationParameters getDerivationParameters()
	{
		return FDerivationParameters;
	}
	
	public int getObjectType()
	{
		return FObjectType;
	}
	
	public TElKMIPTemplateAttribute getTemplateAttribute()
	{
		return FTemplateAttribute;
	}
	
	public final String getUniqueIdentifier(int index)
	{
		return getUniqueIdentifiers(index);
	}
	
	public final int getUniqueIdentifiersCount()
	{
		return FUniqueIdentifiers.getCount();
	}
	
	/**
	 * Starts with both codes at 0 and empty owned objects, so the item fails isSet until the
	 * object type, the derivation method, at least one identifier and both nested objects are
	 * filled. The fixed 5 goes to the base constructor in the position the batchItemType
	 * constructor fills from its parameter.
	 */
	public TElKMIPDeriveKeyRequest(byte [] data)
	{
		super(5, data);
		FObjectType = 0;
		FDerivationMethod = 0;
		FUniqueIdentifiers = new TElStringList();
		FDerivationParameters = new TElKMIPDerivationParameters();
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	
	}
	
	/**
	 * Goes through the validating setters, so an object type outside 1..9 or a derivation method
	 * outside 1..7 makes the constructor throw EElKMIPError.
	 */
	public TElKMIPDeriveKeyRequest(int objectType, int derivationMethod, byte [] data)
	{
		
		this(data);
		setObjectType(objectType);
		setDerivationMethod(derivationMethod);
	
	}
	
	/**
	 * Frees the template attribute, derivation parameters and identifier list in the reverse of
	 * their creation order, then the base part. Each field goes in a one-element array so
	 * freeAndNil can replace the reference, and the field is then read back from that slot.
	 */
	@Override
	public void Destroy()
	{
		Object[] tempVar = new Object[1];
		tempVar[0] = FTemplateAttribute;
		SBUtils.freeAndNil(tempVar);
		FTemplateAttribute = (TElKMIPTemplateAttribute)tempVar[0];
		Object[] tempVar2 = new Object[1];
		tempVar2[0] = FDerivationParameters;
		SBUtils.freeAndNil(tempVar2);
		FDerivationParameters = (TElKMIPDerivationParameters)tempVar2[0];
		Object[] tempVar3 = new Object[1];
		tempVar3[0] = FUniqueIdentifiers;
		SBUtils.freeAndNil(tempVar3);
		FUniqueIdentifiers = (TElStringList)tempVar3[0];
		super.Destroy();
	}
	
	/**
	 * Returns to the state the data constructor produces but keeps the owned objects and clears
	 * them rather than creating new ones; loadFromNode calls this first so an earlier load leaves
	 * nothing behind.
	 */
	@Override
	protected void clear()
	{
		super.clear();
		FObjectType = 0;
		FDerivationMethod = 0;
		clearUniqueIdentifiers();
		FDerivationParameters.clear();
		FTemplateAttribute.clear();
	}
	
	@Override
	public boolean isSet()
	{
		boolean result;
		// Every part must hold: the base check, both codes above 0, at least one identifier, and
		// isSet on both nested objects.
		result = super.isSet() && FObjectType > 0 && 
			FUniqueIdentifiers.getCount() > 0 && 
			FDerivationMethod > 0 && FDerivationParameters.isSet() && 
			FTemplateAttribute.isSet();
		// Derivation method 1 adds two conditions: the iteration count must be flagged as set and
		// the salt must have at least one byte. A null salt counts as length 0, so method 1
		// without a salt gives false.
		if (result && FDerivationMethod == 1)
		{
			byte[] salt = FDerivationParameters.getSalt();
			result = FDerivationParameters.getIsSetIterationCount() && (salt != null ? salt.length : 0) > 0;
		}
	
		return result;
	}
	
	@Override
	public void saveToNode(TElKMIPNode node)
	{
		// The check comes before anything is added, so an incomplete item throws EElKMIPError
		// without this method writing to node.
		if (!isSet())
		{
		    throw new EElKMIPError("Invalid Batch Item");
		}
	
		// The base part goes first, then one request-payload child that holds the object type,
		// each identifier, the derivation method, the parameters and the template attribute, in
		// that order.
		super.saveToNode(node);
	
		// addChildNode returns the new child's index, and that index is used to reach the payload
		// for every later write.
		int reqPayload = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
		node.getChildNode(reqPayload).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE), 5, FObjectType, null));
		for (int ForEndVar = FUniqueIdentifiers.getCount() - 1, i = 0; i <= ForEndVar; i++)
			node.getChildNode(reqPayload).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifiers.getString(i)));
		node.getChildNode(reqPayload).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DERIVATION_METHOD), 5, FDerivationMethod, null));
		// addChildNode(null) appends a child and returns its index; the parameters object then
		// writes itself into the child fetched at that index.
		FDerivationParameters.saveToNode(node.getChildNode(reqPayload).getChildNode(node.getChildNode(reqPayload).addChildNode(null)));
		// Written with TSBKMIPTemplateAttributeType.tatDefault, after the parameters, which keeps
		// the fixed field order.
		FTemplateAttribute.saveToNode(node.getChildNode(reqPayload).getChildNode(node.getChildNode(reqPayload).addChildNode(null)), TSBKMIPTemplateAttributeType.tatDefault);
	}
	
	/**
	 * Each problem is sent to SBKMIPCommon.parsingError with an error code, a message and strict.
	 * The one-element arrays carry FLoadResult and FLoadErrorMessage in, and the values left in
	 * them are copied back into the fields. Whether a report stops the load is up to parsingError;
	 * this method itself continues after each one.
	 */
	@Override
	public void loadFromNode(TElKMIPNode node, boolean strict)
	{
		int i;
		// A node whose tag is not a batch item is reported, and the item is left as it was,
		// without clear.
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
		    // Runs before reading so that values from setters or an earlier load do not mix with
		    // the new ones.
		    clear();
		    // baseLoadFromNode reads the common part and returns the index of the payload child; a
		    // value of -1 or below means there is none.
		    int reqPayload = baseLoadFromNode(node, true);
		    // These flags mark which single-valued fields were already seen, so that a second
		    // occurrence is reported as a duplicate.
		    boolean gotFoundObj = false;
		    boolean gotFoundDerMeth = false;
		    boolean gotFoundAttr = false;
		    boolean gotFoundDerParam = false;
		    if (reqPayload <= -1)
		    {
		        int[] tempInt3 = new int[1];
		        String[] tempString2 = new String[1];
		        system.fpc_initialize_array_unicodestring(tempString2, 0);
		        tempString2[0] = FLoadErrorMessage;
		        tempInt3[0] = FLoadResult;
		        SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, tempInt3, tempString2);
		        FLoadResult = tempInt3[0];
		        FLoadErrorMessage = tempString2[0];
		    }
		    else
		    {
		        int ForEndVar = node.getChildNode(reqPayload).getChildNodesCount() - 1;
		        for (i = 0; i <= ForEndVar; i++)
		        {
		            if (SBBufferUtils.compareContent(node.getChildNode(reqPayload).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE))
		            {
		                if (!gotFoundObj)
		                    gotFoundObj = true;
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
		                // The value is stored even when the range check below reports it, so a
		                // non-strict load can leave an out-of-range code here.
		                FObjectType = node.getChildNode(reqPayload).getChildNode(i).getValueAsInteger();
		                // Subtracting 1 and flipping the sign bit turns the signed comparison into
		                // an unsigned one, so only 1..9 pass. For 9, 8 ^ 0x80000000 = -2147483640
		                // is below the limit; 10 gives -2147483639 and is rejected; 0 gives -1 ^
		                // 0x80000000 = 2147483647 and is rejected.
		                if ((FObjectType - 1 ^ 0x80000000) >= -2147483639)
		                {
		                    int[] tempInt4 = new int[1];
		                    String[] tempString4 = new String[1];
		                    system.fpc_initialize_array_unicodestring(tempString4, 0);
		                    tempString4[0] = FLoadErrorMessage;
		                    tempInt4[0] = FLoadResult;
		                    SBKMIPCommon.parsingError(4, "Unknown Object Type", strict, tempInt4, tempString4);
		                    FLoadResult = tempInt4[0];
		                    FLoadErrorMessage = tempString4[0];
		                }
		            }
		            else
		            {
		                if (SBBufferUtils.compareContent(node.getChildNode(reqPayload).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
		                {
		                    // Identifiers are appended in document order, with no duplicate check
		                    // and no limit.
		                    addUniqueIdentifier(node.getChildNode(reqPayload).getChildNode(i).getValueAsString());
		                }
		                else
		                {
		                    if (SBBufferUtils.compareContent(node.getChildNode(reqPayload).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DERIVATION_METHOD))
		                    {
		                        if (!gotFoundDerMeth)
		                            gotFoundDerMeth = true;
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
		                        FDerivationMethod = node.getChildNode(reqPayload).getChildNode(i).getValueAsInteger();
		                        // Same unsigned check with the limit 7 above Integer.MIN_VALUE, so
		                        // only 1..7 pass; 8 gives 7 ^ 0x80000000 = -2147483641 and is
		                        // rejected.
		                        if ((FDerivationMethod - 1 ^ 0x80000000) >= -2147483641)
		                        {
		                            int[] tempInt5 = new int[1];
		                            String[] tempString6 = new String[1];
		                            system.fpc_initialize_array_unicodestring(tempString6, 0);
		                            tempString6[0] = FLoadErrorMessage;
		                            tempInt5[0] = FLoadResult;
		                            SBKMIPCommon.parsingError(4, "Unknown Derivation Method", strict, tempInt5, tempString6);
		                            FLoadResult = tempInt5[0];
		                            FLoadErrorMessage = tempString6[0];
		                        }
		                    }
		                    else
		                    {
		                        if (SBBufferUtils.compareContent(node.getChildNode(reqPayload).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DERIVATION_PARAMETERS))
		                        {
		                            if (!gotFoundDerParam)
		                                gotFoundDerParam = true;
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
		                            // A duplicate is still loaded into the same object, and any
		                            // Throwable from loading it becomes a parsing report instead
		                            // of propagating.
		                            try
		                            {
		                                FDerivationParameters.loadFromNode(node.getChildNode(reqPayload).getChildNode(i));
		                            }
		                            catch (java.lang.Throwable __Exception)
		                            {
		                                int[] tempInt6 = new int[1];
		                                String[] tempString8 = new String[1];
		                                system.fpc_initialize_array_unicodestring(tempString8, 0);
		                                tempString8[0] = FLoadErrorMessage;
		                                tempInt6[0] = FLoadResult;
		                                SBKMIPCommon.parsingError(5, "Invalid Derivation Parameters", strict, tempInt6, tempString8);
		                                FLoadResult = tempInt6[0];
		                                FLoadErrorMessage = tempString8[0];
		                            }
		                        }
		                        else
		                        {
		                            if (SBBufferUtils.compareContent(node.getChildNode(reqPayload).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE))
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
		                                // As with the parameters, a duplicate is loaded again into
		                                // the same object, and failures are caught and reported.
		                                try
		                                {
		                                    FTemplateAttribute.loadFromNode(node.getChildNode(reqPayload).getChildNode(i));
		                                }
		                                catch (java.lang.Throwable __Exception)
		                                {
		                                    int[] tempInt7 = new int[1];
		                                    String[] tempString10 = new String[1];
		                                    system.fpc_initialize_array_unicodestring(tempString10, 0);
		                                    tempString10[0] = FLoadErrorMessage;
		                                    tempInt7[0] = FLoadResult;
		                                    SBKMIPCommon.parsingError(5, "Invalid Attribute", strict, tempInt7, tempString10);
		                                    FLoadResult = tempInt7[0];
		                                    FLoadErrorMessage = tempString10[0];
		                                }
		                            }
		                            else
		                            {
		                                // Any other tag is reported as unknown, and the loop goes
		                                // on with the next child.
		                                int[] tempInt8 = new int[1];
		                                String[] tempString11 = new String[1];
		                                system.fpc_initialize_array_unicodestring(tempString11, 0);
		                                tempString11[0] = FLoadErrorMessage;
		                                tempInt8[0] = FLoadResult;
		                                SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, tempInt8, tempString11);
		                                FLoadResult = tempInt8[0];
		                                FLoadErrorMessage = tempString11[0];
		                            }
		                        }
		                    }
		                }
		            }
		        }
		    }
		    // Runs even when no payload was found, so a missing payload is reported both above and
		    // here.
		    if (!isSet())
		    {
		        int[] tempInt9 = new int[1];
		        String[] tempString12 = new String[1];
		        system.fpc_initialize_array_unicodestring(tempString12, 0);
		        tempString12[0] = FLoadErrorMessage;
		        tempInt9[0] = FLoadResult;
		        SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, tempInt9, tempString12);
		        FLoadResult = tempInt9[0];
		        FLoadErrorMessage = tempString12[0];
		    }
		}
	}
	
	@Override
	public void assign(TElKMIPRequestBatchItem item)
	{
		// The type check comes first, so a wrong item type throws before the base part or any
		// field changes.
		if (!(item instanceof TElKMIPDeriveKeyRequest))
			throw new EElKMIPError("Invalid type cast");
		super.assign(item);
		TElKMIPDeriveKeyRequest itemDK;
		itemDK = (TElKMIPDeriveKeyRequest)item;
		FObjectType = itemDK.getObjectType();
		// The list and the nested objects are filled through their own assign methods, so this
		// item keeps its own owned instances.
		FUniqueIdentifiers.assign(itemDK.FUniqueIdentifiers);
		FDerivationMethod = itemDK.getDerivationMethod();
		FDerivationParameters.assign(itemDK.getDerivationParameters());
		FTemplateAttribute.assign(itemDK.getTemplateAttribute());
	}
	
	/**
	 * Uses the same unsigned comparison as loadFromNode to accept only 1..9, but an out-of-range
	 * value throws here and FObjectType keeps its old value.
	 */
	public final void setObjectType(int value)
	{
		if ((value - 1 ^ 0x80000000) >= -2147483639)
		    throw new EElKMIPError("Unknown Object Type");
		FObjectType = value;
	}
	
	/**
	 * Accepts only 1..7 in the same way; any other value throws and FDerivationMethod keeps its
	 * old value.
	 */
	public final void setDerivationMethod(int value)
	{
		if ((value - 1 ^ 0x80000000) >= -2147483641)
		    throw new EElKMIPError("Unknown Derivation Method");
		FDerivationMethod = value;
	}
	
	/**
	 * Returns the index from TElStringList.add; the identifier is not checked for emptiness or
	 * duplicates.
	 */
	public final int addUniqueIdentifier(String uniqueIdentifier)
	{
		return FUniqueIdentifiers.add(uniqueIdentifier);
	}
	
	public final void clearUniqueIdentifiers()
	{
		FUniqueIdentifiers.clear();
	}
	
	public final String getUniqueIdentifierAt(int index)
	{
		return getUniqueIdentifiers(index);
	}
	
	/**
	 * No bounds check here, so index handling is left to TElStringList.removeAt.
	 */
	public final void removeUniqueIdentifier(int index)
	{
		FUniqueIdentifiers.removeAt(index);
	}
	
	
	/**
	 * This constructor and the next one also create the owned objects that the accessors, clear
	 * and isSet use.
	 */
	public TElKMIPDeriveKeyRequest()
	{
		FUniqueIdentifiers = new TElStringList();
		FDerivationParameters = new TElKMIPDerivationParameters();
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}
	
	public TElKMIPDeriveKeyRequest(int batchItemType, byte [] data)
	{
		super(batchItemType, data);
		FUniqueIdentifiers = new TElStringList();
		FDerivationParameters = new TElKMIPDerivationParameters();
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}
	
	/**
	 * Has an empty body, so the static initializer's call when the class loads does nothing.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
}
