/*
 * Models a response batch item that carries a unique identifier and a list of attribute names, and
 * converts it to and from a KMIP node tree. loadFromNode clears the item and lets baseLoadFromNode
 * read the common batch-item fields. It then walks the payload's children, storing the identifier
 * and appending each attribute name. saveToNode writes the common fields and then a response
 * payload node. isSet is the shared gate: saveToNode throws when it fails, and loadFromNode
 * reports a parsing error. FAttributeNames is created by all three constructors and released in
 * Destroy, so it exists for the whole life of the item.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;

public class TElKMIPGetAttributeListResponse extends TElKMIPResponseBatchItem {
    protected String FUniqueIdentifier;
    /**
     * Owned by this item; clear and clearAttributeNames empty it in place rather than replacing
     * it.
     */
    protected TElStringList FAttributeNames;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElKMIPGetAttributeListResponse(int AResultStatus, String AUniqueIdentifier, byte[] AAsyncronousCorrelationValue) {
        // The operation passed to the base class is fixed at 12 here, while the three-argument
        // constructor below takes it from the caller.
        super(12, AResultStatus, AAsyncronousCorrelationValue);
        {
            FUniqueIdentifier = AUniqueIdentifier;
            FAttributeNames = new TElStringList();
        }
    }

    @Override
    public void Destroy() {
        {
            // freeAndNil receives the list in a one-element array so it can replace the reference;
            // the field is then read back from that slot and holds whatever the helper left there.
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
            // The identifier becomes an empty string rather than null; isSet treats both as
            // absent.
            FUniqueIdentifier = "";
            FAttributeNames.clear();
        }
    }

    @Override
    public boolean isSet() {
        {
            boolean result = false;
            if (super.isSet()) {
                // With a result status of 1, neither identifier nor names are required, and
                // saveToNode writes no payload in that case.
                if (FResultStatus == 1)
                    result = true;
                else {
                    // Otherwise both are needed: identifier "k1" with zero names gives false, and
                    // so does one name with a null or empty identifier.
                    result = (FUniqueIdentifier != null && FUniqueIdentifier.length() > 0) && (FAttributeNames.getCount() > 0);
                    //there cannot be meaningful response with unique identifier and empty attribute names at the same time
                }
            }
            return result;
        }
    }

    @Override
    public void saveToNode(TElKMIPNode ANode) {
        // Validation runs before super.saveToNode, so nothing is appended to ANode when the item
        // is incomplete.
        if (!isSet())
            throw new EElKMIPError("Invalid Batch Item");

        // inherited:
        super.saveToNode(ANode);
        if (FResultStatus != 1) {
            int payloadInd;
            int i;

            // addChildNode returns the index of the new payload node, and that index is used to
            // reach it for every child appended below.
            payloadInd = ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));

            // unique identifier:
            ANode.getChildNode(payloadInd).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));

            // attribute names:
            int lastIndex = FAttributeNames.getCount() - 1;
            // isSet has already ensured at least one name here. The do-while then visits indices 0
            // to lastIndex: two names give i = 0, then i = 1, and the loop stops when i equals 1.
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
        // When the node is not a batch item, only the error is recorded; the item's fields keep
        // their current values.
        if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
            // load result and error message are passed by reference as one-element arrays
            int[] loadResult = {FLoadResult};
            String[] loadErrorMessage = {FLoadErrorMessage};
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", AStrict, loadResult, loadErrorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = loadErrorMessage[0];
        } else {
            int baseInd;
            int uuidRead;

            // Clearing first keeps an identifier or names from an earlier load from mixing with
            // this node's values, since names are appended rather than replaced.
            clear();
            // The code treats the result as the payload child's index and any value below 0 as no
            // payload; in that case only the isSet check below runs.
            baseInd = baseLoadFromNode(ANode, true);
            uuidRead = 0;


            if (baseInd > -1) {
                TElKMIPNode payloadNode = ANode.getChildNode(baseInd);
                // unique identifier and attribute names:
                for (int i = 0, stop = payloadNode.getChildNodesCount() - 1; i <= stop; i++)
                    if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
                        // A second identifier is reported as a duplicate, but the loop continues
                        // and the later value still overwrites FUniqueIdentifier.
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
            }

            // This runs even after earlier errors, so a payload with an identifier but no names
            // ends here as an invalid item unless the result status is 1.
            if (!isSet()) {
                int[] loadResult = {FLoadResult};
                String[] loadErrorMessage = {FLoadErrorMessage};
                SBKMIPCommon.parsingError(5, "Invalid Batch Item", AStrict, loadResult, loadErrorMessage);
                FLoadResult = loadResult[0];
                FLoadErrorMessage = loadErrorMessage[0];
            }

        }

    }

    @Override
    public void assign(TElKMIPResponseBatchItem ASource) {
        // The type check comes before super.assign, so a mismatched source leaves this item
        // unchanged.
        if (!(ASource instanceof TElKMIPGetAttributeListResponse))
            throw new EElKMIPError("Invalid type cast");
        {

            // inherited:
            super.assign(ASource);
            FUniqueIdentifier = ((TElKMIPGetAttributeListResponse)ASource).getUniqueIdentifier();
            FAttributeNames.assign((((TElKMIPGetAttributeListResponse)ASource)).FAttributeNames);
        }
    }

    protected final String getAttributeNames(int Index)
            {
        // Any index equal to or above the count raises EElKMIPError before the list is touched.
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

    public final int addAttributeName(String Value)
            {
        return FAttributeNames.add(Value);
    }

    public final void clearAttributeNames() {
        FAttributeNames.clear();
    }

    /**
     * FUniqueIdentifier stays null until it is set; isSet treats null like an empty identifier.
     */
    public TElKMIPGetAttributeListResponse() {
        FAttributeNames = new TElStringList();
    }

    /**
     * Leaves FUniqueIdentifier unset; the attribute name list is created empty.
     */
    public TElKMIPGetAttributeListResponse(int AOperation, int AResultStatus, byte[] AAsyncronousCorrelationValue) {
        super(AOperation, AResultStatus, AAsyncronousCorrelationValue);
        FAttributeNames = new TElStringList();
    }

    /**
     * The body is empty; the static block above calls it when the class is initialized.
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
