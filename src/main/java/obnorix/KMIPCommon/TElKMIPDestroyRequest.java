/*
 * Models the Destroy operation's request batch item as a KMIP node tree that carries one optional
 * unique identifier. saveToNode lets the base class write the common batch-item fields, then
 * appends a request payload that holds the identifier when it is non-empty. loadFromNode works in
 * reverse: it clears state, locates the payload through baseLoadFromNode and reads the identifier
 * children from it. Every problem found while loading is routed through SBKMIPCommon.parsingError
 * into FLoadResult and FLoadErrorMessage. assign copies the identifier after the base fields.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

// This class represents a KMIP Destroy request batch item
public class TElKMIPDestroyRequest extends TElKMIPRequestBatchItem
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
        return super.isSet();
    }
    protected String FUniqueIdentifier;

// Creates an object and set it to default values
public TElKMIPDestroyRequest()
{
	super();
}

// Creates an object for the given operation and batch item identifier
public TElKMIPDestroyRequest(int operation, byte[] uniqueId)
{
	super(operation, uniqueId);
}

// Creates a Destroy request for the given unique identifier
public TElKMIPDestroyRequest(String uniqueIdentifier, byte[] uniqueId)
{
	super(20, uniqueId); // 20 = Destroy operation
	FUniqueIdentifier = uniqueIdentifier;
}


////////////////////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////////////////////

// Persists this object data to the KMIP node
@Override
public void saveToNode(TElKMIPNode node)
{
    int payloadIdx;

    // Checked before anything is written, so an invalid item never leaves the node partly filled.
    if (!isSet())
        throw new EElKMIPError("Invalid Batch Item");

    super.saveToNode(node);
    // The payload container is added even when the identifier is empty, so a saved request always
    // has a request payload child.
    payloadIdx = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
    if (FUniqueIdentifier != null && FUniqueIdentifier.length() != 0)
    {
        // 7 = text string item type
        node.getChildNode(payloadIdx).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER),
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
        // The one-element arrays let parsingError hand back an updated result code and message,
        // which are then copied into the fields; what strict changes is decided inside
        // parsingError.
        int[] loadResult = {FLoadResult};
        String[] loadErrorMessage = {FLoadErrorMessage};
        SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, loadResult, loadErrorMessage);
        FLoadResult = loadResult[0];
        FLoadErrorMessage = loadErrorMessage[0];
	}else
	{
        clear();
        // idx is the position of the payload child inside node, and the code treats -1 as meaning
        // no payload was found.
        idx = baseLoadFromNode(node, true );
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
                    	// Unknown children are reported and then skipped, so they can never
                    	// overwrite the identifier.
                    	continue;
                    }
                // seen marks the first identifier. A second one records a duplicate error but
                // still falls through to the assignment, so the last one wins: children "a" then
                // "b" leave "b".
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
        else
        {
            int[] loadResult = {FLoadResult};
            String[] loadErrorMessage = {FLoadErrorMessage};
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, loadResult, loadErrorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = loadErrorMessage[0];
        }
        // Runs even after earlier errors, so one load can report several problems, each
        // parsingError call starting from the result already stored.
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

// Assigns the object data from the KMIPDestroyRequest parameter
@Override
public void assign(TElKMIPRequestBatchItem value)
{
    // Any other batch item subtype is rejected before the base fields are copied, so a failed
    // assign leaves this object unchanged.
    if (!( value instanceof TElKMIPDestroyRequest))
        throw new EElKMIPError("Invalid type cast");

    super.assign(value);

    FUniqueIdentifier = ((TElKMIPDestroyRequest)value).getUniqueIdentifier();
}

public String getUniqueIdentifier() {
	return FUniqueIdentifier;
}
public void setUniqueIdentifier(String aValue) {
	FUniqueIdentifier = aValue;
}



}
