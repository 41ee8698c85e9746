/*
 * Models the Destroy operation's response batch item, whose payload carries the unique identifier
 * of the destroyed object unless the result status is 1. isSet encodes that rule, and both
 * directions follow it. Saving writes the base fields and, only for other statuses, a response
 * payload with the identifier. Loading clears state, reads identifier children from the payload
 * the base class locates, and finally records an error through parsingError if the rule is not
 * met.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

// This class represents a KMIP Destroy response batch item
public class TElKMIPDestroyResponse extends TElKMIPResponseBatchItem
{
    @Override
    protected void clear()
    {
        super.clear();
        FUniqueIdentifier = "";
    }

    @Override
    public boolean isSet()
    {
        // With result status 1 no unique identifier is required
        return super.isSet() && (FResultStatus == 1 || (FUniqueIdentifier != null && FUniqueIdentifier.length() != 0));
    }
    protected String FUniqueIdentifier;

// Creates an object and set it to default values
public TElKMIPDestroyResponse()
{
	super();
}

// Creates a Destroy response with the given result status and unique identifier
public TElKMIPDestroyResponse(int resultStatus, String uniqueIdentifier, byte[] uniqueId)
{
	super(20, resultStatus, uniqueId); // 20 = Destroy operation
	FUniqueIdentifier = uniqueIdentifier;
}

/**
 * Leaves the identifier null, so unless it is set later, isSet holds only for result status 1.
 */
public TElKMIPDestroyResponse(int operation, int resultStatus, byte[] uniqueId)
{
	super(operation, resultStatus, uniqueId);
}

////////////////////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////////////////////

// Persists this object data to the KMIP node
@Override
public void saveToNode(TElKMIPNode node)
{
    int respIndex;

    if (!isSet())
        throw new EElKMIPError("Invalid Batch Item");

    super.saveToNode(node);
    // For any status other than 1, isSet has already guaranteed a non-empty identifier, so the
    // payload never carries an empty or null value.
    if (FResultStatus != 1)
    {
        respIndex = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
        // 7 = text string item type
        node.getChildNode(respIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER),
            7, FUniqueIdentifier));
    }
}

// Loads this object data from the KMIP node
@Override
public void loadFromNode(TElKMIPNode node, boolean strict) 
{
	int i, seen, idx;

    if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
    {
        int[] loadResult = {FLoadResult};
        String[] loadErrorMessage = {FLoadErrorMessage};
        SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, loadResult, loadErrorMessage);
        FLoadResult = loadResult[0];
        FLoadErrorMessage = loadErrorMessage[0];
	}else
	{
        clear();
        idx = baseLoadFromNode(node, true );
        // Unlike the request, a missing payload is not reported here: with status 1 a payload-less
        // item loads cleanly, otherwise the isSet check below catches it.
        if (idx > -1)
        {
            seen = 0;
            // The bound count-1+1 equals the child count, so every payload child is visited.
            for (i=0; i< node.getChildNode(idx).getChildNodesCount()-1+ 1; i++)
            {
                if (!SBBufferUtils.compareContent(node.getChildNode(idx).getChildNode(i).getTagName(),
                    SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
                    {
                        int[] loadResult = {FLoadResult};
                        String[] loadErrorMessage = {FLoadErrorMessage};
                        SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, loadResult, loadErrorMessage);
                        FLoadResult = loadResult[0];
                        FLoadErrorMessage = loadErrorMessage[0];
                    	// Unknown children are reported and skipped without touching the
                    	// identifier.
                    	continue;
                    }
                // A repeated identifier records a duplicate error, yet the assignment below still
                // runs, so the last value wins.
                if (seen == 0)
                    seen = 1;
                else
                {
                    int[] loadResult = {FLoadResult};
                    String[] loadErrorMessage = {FLoadErrorMessage};
                    SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadErrorMessage);
                    FLoadResult = loadResult[0];
                    FLoadErrorMessage = loadErrorMessage[0];
                }
                FUniqueIdentifier = node.getChildNode(idx).getChildNode(i).getValueAsString();
            }
        }
        // Runs even after earlier errors, so several problems can accumulate through parsingError
        // in one load.
        if (!isSet())
        {
            int[] loadResult = {FLoadResult};
            String[] loadErrorMessage = {FLoadErrorMessage};
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, loadResult, loadErrorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = loadErrorMessage[0];
        }
    }
}

// Assigns the object data from the KMIPDestroyResponse parameter
@Override
public void assign(TElKMIPResponseBatchItem value)
{
    // The type check comes before super.assign, so a mismatched argument changes nothing here.
    if (!( value instanceof TElKMIPDestroyResponse))
        throw new EElKMIPError("Invalid type cast");

    super.assign(value);

    FUniqueIdentifier = ((TElKMIPDestroyResponse)value).getUniqueIdentifier();
}

public String getUniqueIdentifier() {
	return FUniqueIdentifier;
}
public void setUniqueIdentifier(String aValue) {
	FUniqueIdentifier = aValue;
}



}
