/*
 * Models a request batch item that holds an optional unique identifier and an optional list of
 * attribute names, and converts it to and from a KMIP node tree. saveToNode writes the common
 * fields through the base class, then a request payload that holds only the parts that are
 * present. loadFromNode clears the item and reads the common fields with baseLoadFromNode. It then
 * walks the payload's children, storing the identifier and appending each name. isSet adds no
 * check of its own, so validity depends on the base-class state alone.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;

public class TElKMIPGetAttributesRequest extends TElKMIPRequestBatchItem {
    protected String FUniqueIdentifier;
    /**
     * Owned by this item: each constructor creates it, Destroy releases it, and clear empties it
     * in place.
     */
    protected TElStringList FAttributeNames;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElKMIPGetAttributesRequest(String AUniqueIdentifier, byte[] AAsyncronousCorrelationValue) {
        // The operation passed to the base class is fixed at 11 here, while the two-argument
        // constructor below takes it from the caller.
        super(11, AAsyncronousCorrelationValue);
        {
            FUniqueIdentifier = AUniqueIdentifier;
            FAttributeNames = new TElStringList();

        }
    }

    @Override
    public void Destroy() {
        {
            // freeAndNil receives the list in a one-element array so it can replace the reference;
            // the field is then read back from that slot.
            Object[] p = {FAttributeNames};
            SBUtils.freeAndNil(p);
            FAttributeNames = (TElStringList)p[0];

        }
        // inherited:
        super.Destroy();
    }

    @Override
    protected void clear() {
        {
            super.clear();
            // The list is emptied through clearAttributeNames, which ends in the same
            // FAttributeNames.clear() call.
            FUniqueIdentifier = "";
            clearAttributeNames();

        }
    }

    @Override
    public boolean isSet() {
        {
            // No field of this class is checked, so an item with neither identifier nor names
            // passes as long as the base fields do.
            return super.isSet();
        }
    }

    @Override
    public void saveToNode(TElKMIPNode ANode) {
        // Validation comes before super.saveToNode, so ANode is untouched when the item is
        // incomplete.
        if (!isSet())
            throw new EElKMIPError("Invalid Batch Item");

        // inherited:
        super.saveToNode(ANode);
        {
            int payloadInd;
            int i;

            // The payload node is always added, even when no identifier or name follows it, which
            // yields an empty payload.
            payloadInd = ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
            // unique identifier: (optional)
            if (FUniqueIdentifier != null && FUniqueIdentifier.length() != 0)
                ANode.getChildNode(payloadInd).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
            // attribute names (optional):
            int lastIndex = FAttributeNames.getCount() - 1;
            // With no names, lastIndex is -1 and the loop is skipped; otherwise one node is
            // appended per name in list order, e.g. three names give i = 0, 1, 2.
            if (lastIndex >= 0) {
                i = -1;
                do {
                    i++;
                    ANode.getChildNode(payloadInd).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_NAME), 7, FAttributeNames.getString(i)));
                } while (!(i == lastIndex));
            }
        }
    }

    @Override
    public void loadFromNode(TElKMIPNode ANode, boolean AStrict) {
        // For a node that is not a batch item, only the error is recorded and the item's fields
        // stay as they were.
        if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
            // load result and error message are passed by reference as one-element arrays
            int[] loadResult = {FLoadResult};
            String[] loadErrorMessage = {FLoadErrorMessage};
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", AStrict, loadResult, loadErrorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = loadErrorMessage[0];
        } else {
            // Clearing before parsing keeps values from an earlier load out of the result, since
            // names are appended.
            clear();
            {
                int baseInd;
                int uuidRead;
                // The returned value is used as the payload child's index; anything at or below -1
                // takes the error branch further down.
                baseInd = baseLoadFromNode(ANode, true);
                uuidRead = 0;
                if (baseInd > -1) {
                    // unique identifier: (optional)
                    TElKMIPNode payloadNode = ANode.getChildNode(baseInd);
                    for (int i = 0, stop = payloadNode.getChildNodesCount() - 1; i <= stop; i++)
                        if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
                            // A repeated identifier is reported as a duplicate, yet the loop
                            // continues and the later value replaces the earlier one.
                            if (uuidRead == 0)
                                uuidRead = 1;
                            else {
                                int[] loadResult = {FLoadResult};
                                String[] loadErrorMessage = {FLoadErrorMessage};
                                SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, loadResult, loadErrorMessage);
                                FLoadResult = loadResult[0];
                                FLoadErrorMessage = loadErrorMessage[0];
                            }
                            FUniqueIdentifier = payloadNode.getChildNode(i).getValueAsString();
                        } else if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_NAME))
                            addAttributeName(payloadNode.getChildNode(i).getValueAsString());
                        else {
                            int[] loadResult = {FLoadResult};
                            String[] loadErrorMessage = {FLoadErrorMessage};
                            SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", AStrict, loadResult, loadErrorMessage);
                            FLoadResult = loadResult[0];
                            FLoadErrorMessage = loadErrorMessage[0];
                        }
                } else {
                    // A missing payload is reported directly here, and the isSet check below can
                    // add a second report for the same node.
                    int[] loadResult = {FLoadResult};
                    String[] loadErrorMessage = {FLoadErrorMessage};
                    SBKMIPCommon.parsingError(5, "Invalid Batch Item", AStrict, loadResult, loadErrorMessage);
                    FLoadResult = loadResult[0];
                    FLoadErrorMessage = loadErrorMessage[0];
                }

                // Because isSet depends only on the base class, this fires only when the
                // base-class state left by baseLoadFromNode is incomplete.
                if (!isSet()) {
                    int[] loadResult = {FLoadResult};
                    String[] loadErrorMessage = {FLoadErrorMessage};
                    SBKMIPCommon.parsingError(5, "Invalid Batch Item", AStrict, loadResult, loadErrorMessage);
                    FLoadResult = loadResult[0];
                    FLoadErrorMessage = loadErrorMessage[0];
                }
            }
        }
    }

    @Override
    public void assign(TElKMIPRequestBatchItem ASource) {
        // The type is checked before super.assign, so a wrong source type changes nothing.
        if (!(ASource instanceof TElKMIPGetAttributesRequest))
            throw new EElKMIPError("Invalid type cast");
        {

            // inherited:
            super.assign(ASource);
            FUniqueIdentifier = ((TElKMIPGetAttributesRequest)ASource).getUniqueIdentifier();
            FAttributeNames.assign((((TElKMIPGetAttributesRequest)ASource)).FAttributeNames);

        }
    }

    protected final String getAttributeNames(int Index)
            {
        // Any index equal to or above the count raises EElKMIPError before the list is read.
        if (FAttributeNames.getCount() <= Index)
            throw new EElKMIPError("List index out of bounds");
        return FAttributeNames.getString(Index);
    }

    public final String getAttributeName(int Index)
            {
        return getAttributeNames(Index);
    }

    public final int getAttributeNamesCount()
             {
        return FAttributeNames.getCount();
    }

    public final void removeAttributeName(int Index) {
        FAttributeNames.removeAt(Index);
    }

    /**
     * Returns the index that the list's add gives back for the new name; loadFromNode uses this
     * method to collect names from the payload.
     */
    public final int addAttributeName(String Value)
            {
        return FAttributeNames.add(Value);
    }

    public final void clearAttributeNames() {
        FAttributeNames.clear();
    }

    /**
     * FUniqueIdentifier is left null, and saveToNode then omits the identifier node.
     */
    public TElKMIPGetAttributesRequest() {
        FAttributeNames = new TElStringList();
    }

    /**
     * Creates FAttributeNames, as the other constructors do.
     */
    public TElKMIPGetAttributesRequest(int AOperation, byte[] AAsyncronousCorrelationValue) {
        super(AOperation, AAsyncronousCorrelationValue);
        FAttributeNames = new TElStringList();
    }

    /**
     * The body is empty; it is called from the static block when the class is initialized.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    public String getUniqueIdentifier() {
        return FUniqueIdentifier;
    }

    public void setUniqueIdentifier(String AValue) {
        FUniqueIdentifier = AValue;
    }

    public final String getAttributeNameItem(int AIndex)
            {
        return getAttributeNames(AIndex);
    }

}
