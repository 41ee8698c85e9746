/*
 * Builds and parses a KMIP request batch item that carries an object type, one or more unique
 * identifiers, an optional secret data type and an optional template attribute. saveToNode checks
 * isSet, lets the base class write the common fields, then appends a request-payload node with
 * these fields in a fixed order. loadFromNode checks the batch-item tag, clears prior state, has
 * baseLoadFromNode locate the payload and walks its children. Duplicates, out-of-range values and
 * unknown tags are sent through SBKMIPCommon.parsingError into FLoadResult and FLoadErrorMessage.
 * The identifier list and the template belong to this object and are released in Destroy.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;

public class TElKMIPJoinSplitKeyRequest extends TElKMIPRequestBatchItem
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * saveToNode and assign walk this list from index 0 upward, so entries keep their insertion
	 * order.
	 */
	protected TElStringList FUniqueIdentifiers;
	protected TElKMIPTemplateAttribute FTemplateAttribute;
	/**
	 * Zero means unset. setObjectType accepts only 1 to 9, while loadFromNode may store an
	 * out-of-range value after reporting it.
	 */
	protected int FObjectType;
	/**
	 * Zero means absent and is not written. The setter accepts only 1 or 2.
	 */
	protected int FSecretDataType;

	/**
	 * setObjectType runs after the delegated constructor, so a value outside 1 to 9 throws only
	 * after the list and template already exist.
	 */
	public TElKMIPJoinSplitKeyRequest(int AObjectType, byte[] AKeyMaterialSet)
	{
		this(AKeyMaterialSet);
		
        setObjectType(AObjectType);
	}
	
	public TElKMIPJoinSplitKeyRequest(byte[] aKeyMaterialSet)
	{
		super(41, aKeyMaterialSet);
        FUniqueIdentifiers = new TElStringList();
        FTemplateAttribute = new TElKMIPTemplateAttribute();
        FObjectType = 0;
        FSecretDataType = 0;

	}
	
	/**
	 * Releases the owned template, then the identifier list, before the base teardown, and sets
	 * each field from its array slot afterward.
	 */
	public void Destroy()
	{
		// freeAndNil takes its argument by reference, passed as a one-element array
		Object[] temp = {FTemplateAttribute};
		SBUtils.freeAndNil(temp);
		FTemplateAttribute = (TElKMIPTemplateAttribute)temp[0];
		Object[] temp1 = {FUniqueIdentifiers};
		SBUtils.freeAndNil(temp1);
		FUniqueIdentifiers = (TElStringList)temp1[0];
		super.Destroy();
	}

	/**
	 * Resets to the empty state that loadFromNode starts from; the list and template objects are
	 * emptied, not replaced.
	 */
	protected void clear()
	{
		super.clear();
        FObjectType = 0;
        FSecretDataType = 0;
        FUniqueIdentifiers.clear();
        FTemplateAttribute.clear();
	}

	public boolean isSet()
	{
		// An item needs an object type above zero and at least one identifier; the secret data
		// type and template are optional. Example: object type 2 with no identifiers gives false.
		return super.isSet() && FObjectType > 0 && FUniqueIdentifiers.getCount() > 0;
	}

	public void saveToNode(TElKMIPNode ANode)
	{
		// Throws before any node is added, so ANode is left unchanged when the item is incomplete.
		if (!isSet())
		{
			throw new EElKMIPError("Invalid Batch Item");
		}
		
        super.saveToNode(ANode);
        // i is the index of the new payload child, and every later field is appended under it.
        int i = ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
        ANode.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE), 5, FObjectType, null));
        // Writes one identifier node per list entry, index 0 first, so the node order matches the
        // list.
        for (int j = 0, jj = FUniqueIdentifiers.getCount() - 1; j <= jj; j++)
		{
            ANode.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifiers.getString(j)));
		}
		// Written only when above zero, since zero marks the field as absent.
		if (FSecretDataType > 0)
		{
            ANode.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SECRET_DATA_TYPE), 5, FSecretDataType, null));
		}
		if (FTemplateAttribute.isSet())
		{
            // addChildNode(null) returns the index of a new child, which the template then fills
            // with its own content.
            FTemplateAttribute.saveToNode(ANode.getChildNode(i).getChildNode(ANode.getChildNode(i).addChildNode(null)), TSBKMIPTemplateAttributeType.tatDefault);
		}

	}

	public void loadFromNode(TElKMIPNode ANode, boolean AStrict)
	{
		// A node with another tag is reported without calling clear, so the object keeps its
		// previous content.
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
            // Clearing first keeps identifiers from an earlier load out of this one, since
            // addUniqueIdentifier appends.
            clear();
 
			int n;
			boolean otF, sdtF, tF;
            // baseLoadFromNode reads the common fields and returns the index of the payload child,
            // or a negative value when there is none.
            n = baseLoadFromNode(ANode, true);
			if (n > -1)
			{

				TElKMIPNode iNode = ANode.getChildNode(n);
				// Each flag stays true until its field is first seen. A second occurrence is
				// reported as a duplicate, but the later value still replaces the earlier one.
				otF = true;
				sdtF = true;
				tF = true;
				for (int j = 0, jj = iNode.getChildNodesCount() - 1; j <= jj; j++)
				{

					if (SBBufferUtils.compareContent(iNode.getChildNode(j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE))
					{
						if (!otF)
						{
							int[] res = {FLoadResult};
							String[] msg = {FLoadErrorMessage};
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, res, msg);
							FLoadResult = res[0];
							FLoadErrorMessage = msg[0];
						}
						otF = false;

						FObjectType = iNode.getChildNode(j).getValueAsInteger();
						// The value is kept even when out of range. For example, a stored 12 is
						// reported as unknown yet still counts as set for isSet.
						if (FObjectType < 1 || FObjectType > 9)
						{
                            int[] res = {FLoadResult};
                            String[] msg = {FLoadErrorMessage};
                            SBKMIPCommon.parsingError(4, "Unknown Object Type", AStrict, res, msg);
                            FLoadResult = res[0];
                            FLoadErrorMessage = msg[0];
						}

					}
					else if (SBBufferUtils.compareContent(iNode.getChildNode(j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))

 					{
                        // Unique identifiers may repeat, so this branch has no duplicate flag and
                        // appends each one.
                        addUniqueIdentifier(iNode.getChildNode(j).getValueAsString());
					}
					else if (SBBufferUtils.compareContent(iNode.getChildNode(j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SECRET_DATA_TYPE))

 					{
						if (!sdtF)
						{
                            int[] res = {FLoadResult};
                            String[] msg = {FLoadErrorMessage};
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, res, msg);
                            FLoadResult = res[0];
                            FLoadErrorMessage = msg[0];
						}
						sdtF = false;

						FSecretDataType = iNode.getChildNode(j).getValueAsInteger();
						// Follows the same keep-and-report rule as the object type, with a range
						// of 1 to 2.
						if (FSecretDataType < 1 || FSecretDataType > 2)
						{
                            int[] res = {FLoadResult};
                            String[] msg = {FLoadErrorMessage};
                            SBKMIPCommon.parsingError(4, "Unknown Secret Data Type", AStrict, res, msg);
                            FLoadResult = res[0];
                            FLoadErrorMessage = msg[0];
						}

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
                        // An unknown tag is reported but skipped, so fields already read stay
                        // intact.
                        int[] res = {FLoadResult};
                        String[] msg = {FLoadErrorMessage};
                        SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", AStrict, res, msg);
                        FLoadResult = res[0];
                        FLoadErrorMessage = msg[0];
					}

				}
			}
			else
			{
				// Without a payload no fields are read. The isSet check below then reports the
				// same error a second time, because clear left the object type at zero.
				int[] res = {FLoadResult};
				String[] msg = {FLoadErrorMessage};
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", AStrict, res, msg);
				FLoadResult = res[0];
				FLoadErrorMessage = msg[0];
			}
			// Runs after every path through the payload and catches a missing object type or an
			// empty identifier list.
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

	/**
	 * Identifiers are copied into this object's own list.
	 */
	public void assign(TElKMIPRequestBatchItem op)
	{
		// The type is checked before super.assign, so a wrong type leaves this object untouched.
		if (!(op instanceof TElKMIPJoinSplitKeyRequest))
		{
			throw new EElKMIPError("Invalid type cast");
		}
		super.assign(op);
        FObjectType = ((TElKMIPJoinSplitKeyRequest)(op)).getObjectType();
        FSecretDataType = ((TElKMIPJoinSplitKeyRequest)(op)).getSecretDataType();
        FTemplateAttribute.assign(((TElKMIPJoinSplitKeyRequest)(op)).getTemplateAttribute());
        // Clearing first makes the result equal to op's list rather than a union of the two lists.
        FUniqueIdentifiers.clear();
        for (int j = 0, jj = ((TElKMIPJoinSplitKeyRequest)(op)).getUniqueIdentifiersCount() - 1; j <= jj; j++)
        {
            FUniqueIdentifiers.add(((TElKMIPJoinSplitKeyRequest)(op)).getUniqueIdentifier(j));
        }
	}
	
	
	
	public int getObjectType()
	{
	    return FObjectType;
	}

	public final void setObjectType(int AValue)
	{
		// Unlike loadFromNode, this setter throws on a value outside 1 to 9 and keeps the old
		// value.
		if (AValue < 1 || AValue > 9)
		{
			throw new EElKMIPError("Unknown Object Type");
		}
        FObjectType = AValue;
	}

	protected final String getUniqueIdentifiers(int idx)
	{
		// An index equal to or beyond the count throws. With 3 entries, idx 3 fails and idx 2
		// returns the last one.
		if (FUniqueIdentifiers.getCount() <= idx)
		{
			throw new EElKMIPError("List index out of bounds");
		}
		return FUniqueIdentifiers.getString(idx);
	}

	/**
	 * Shares its lookup with getUniqueIdentifierAt; both go through the bounds-checked getter.
	 */
	public final String getUniqueIdentifier(int idx)
	{
		return getUniqueIdentifiers(idx);
	}

	public final int getUniqueIdentifiersCount()
	{
		return FUniqueIdentifiers.getCount();
	}

	public final void removeUniqueIdentifier(int idx)
	{
		// Index checking here is left to the list's removeAt.
		FUniqueIdentifiers.removeAt(idx);
	}

	public final int addUniqueIdentifier(String AValue)
	{
		// Returns the index that the list's add reports for the new entry.
		return FUniqueIdentifiers.add(AValue);
	}

	public final void clearUniqueIdentifiers()
	{
		FUniqueIdentifiers.clear();
	}

	public int getSecretDataType()
	{
		return FSecretDataType;
	}
    
    public final void setSecretDataType(int AValue)
    {
        // The valid range is 1 to 2. Zero cannot be set back through this setter, only through
        // clear.
        if (AValue < 1 || AValue > 2)
        {
            throw new EElKMIPError("Unknown Secret Data Type");
        }
        FSecretDataType = AValue;
    }


    public TElKMIPTemplateAttribute getTemplateAttribute()
    {
        // Returns the owned instance, so callers fill the template in place and Destroy still
        // releases it.
        return FTemplateAttribute;
    }

	public final String getUniqueIdentifierAt(int idx)
	{
		return getUniqueIdentifiers(idx);
	}
    
    public static void fpc_init_typed_consts_helper()
    {
        
    }
    
    /**
     * The object type and secret data type keep Java's default of zero, so the item stays unset
     * until an object type and an identifier are added.
     */
    public TElKMIPJoinSplitKeyRequest()
    {
        FUniqueIdentifiers = new TElStringList();
        FTemplateAttribute = new TElKMIPTemplateAttribute();
    }
}
