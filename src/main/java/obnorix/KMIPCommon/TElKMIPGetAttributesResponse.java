/*
 * Models a response batch item that carries a unique identifier and a list of attribute objects,
 * and converts it to and from a KMIP node tree. saveToNode writes the common fields and, unless
 * the result status is 1, a response payload holding the identifier and the attributes.
 * loadFromNode clears the item and reads the common fields with baseLoadFromNode. It then rebuilds
 * each attribute node through a TElKMIPAttributeFactory. isSet gates both directions, and
 * FAttributes is created by every constructor and released in Destroy.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPGetAttributesResponse extends TElKMIPResponseBatchItem {
    protected String FUniqueIdentifier;
    /**
     * Owned by this item; getAttributes hands out this same list, so changes made through it
     * affect what saveToNode writes.
     */
    protected TElKMIPAttributesList FAttributes;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElKMIPGetAttributesResponse(int AResultStatus, String AUniqueIdentifier, byte[] AAsyncronousCorrelationValue) {
        // The operation passed to the base class is fixed at 11 here, while the three-argument
        // constructor below takes it from the caller.
        super(11, AResultStatus, AAsyncronousCorrelationValue);
        {
            FUniqueIdentifier = AUniqueIdentifier;
            FAttributes = new TElKMIPAttributesList();
        }
    }

    @Override
    public void Destroy() {
        {
            // freeAndNil receives the list in a one-element array so it can replace the reference;
            // the field is then read back from that slot.
            Object[] p = {FAttributes};
            SBUtils.freeAndNil(p);
            FAttributes = (TElKMIPAttributesList)p[0];
        }
        // inherited:
        super.Destroy();
    }

    @Override
    protected void clear() {
        {
            super.clear();
            // The identifier becomes an empty string rather than null; isSet rejects both when the
            // result status is not 1.
            FUniqueIdentifier = "";
            FAttributes.clear();
        }
    }

    @Override
    public boolean isSet() {
        {
            boolean result = false;
            if (super.isSet()) {
                // With a result status of 1 nothing more is required. Otherwise only a non-empty
                // identifier is needed and the attribute list may be empty, so "k1" with no
                // attributes passes.
                if (FResultStatus == 1)
                    result = true;
                else
                    result = FUniqueIdentifier != null && FUniqueIdentifier.length() != 0;
            }
            return result;
        }
    }

    @Override
    public void saveToNode(TElKMIPNode ANode) {
        // Validation runs before super.saveToNode, so ANode is not modified when the item is
        // incomplete.
        if (!isSet())
            throw new EElKMIPError("Invalid Batch Item");

        // inherited:
        super.saveToNode(ANode);
        if (FResultStatus != 1) {
            int payloadInd;
            // The returned index reaches the payload node for the children below. Attributes are
            // added to the payload only when FAttributes.isSet() is true, so an empty list writes
            // just the identifier.
            payloadInd = ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));

            // unique identifier:
            ANode.getChildNode(payloadInd).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));

            //attributes:
            if (FAttributes.isSet())
                FAttributes.saveToParentNode(ANode.getChildNode(payloadInd));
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
            int baseInd;
            int uuidSet;

            // Clearing first keeps attributes from an earlier load out of the list, since new ones
            // are appended.
            clear();
            // A missing payload (index below 0) is not reported here; the isSet check at the end
            // catches it through the empty identifier, unless the result status is 1.
            baseInd = baseLoadFromNode(ANode, true);
            uuidSet = 0;
            if (baseInd > -1) {
                TElKMIPNode payloadNode = ANode.getChildNode(baseInd);
                {

                    // unique identifier and attributes:
                    for (int i = 0, stop1 = payloadNode.getChildNodesCount() - 1; i <= stop1; i++)
                        if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
                            // A repeated identifier is reported as a duplicate, but the later
                            // value still replaces the earlier one.
                            if (uuidSet == 0)
                                uuidSet = 1;
                            else {
                                int[] loadResult = {FLoadResult};
                                String[] loadErrorMessage = {FLoadErrorMessage};
                                SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, loadResult, loadErrorMessage);
                                FLoadResult = loadResult[0];
                                FLoadErrorMessage = loadErrorMessage[0];
                            }

                            FUniqueIdentifier = payloadNode.getChildNode(i).getValueAsString();
                        } else if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)) {

                            // attribute:
                            TElKMIPAttributeFactory attributeFactory = new TElKMIPAttributeFactory();
                            // The instance is added before it is loaded. If createInstance throws,
                            // nothing is added; if loadFromNode throws, the half-loaded attribute
                            // stays in the list. Any Throwable from either step is reported as
                            // Invalid Attribute, and the loop moves on to the next child.
                            try {
                                int itemInd = FAttributes.add(attributeFactory.createInstance(payloadNode.getChildNode(i)));

                                FAttributes.getItem(itemInd).loadFromNode(payloadNode.getChildNode(i));
                            } catch (Throwable E) {
                                int[] loadResult = {FLoadResult};
                                String[] loadErrorMessage = {FLoadErrorMessage};
                                SBKMIPCommon.parsingError(5, "Invalid Attribute", AStrict, loadResult, loadErrorMessage);
                                FLoadResult = loadResult[0];
                                FLoadErrorMessage = loadErrorMessage[0];
                            } finally {
                                // Each attribute node gets its own factory, which is released here
                                // whether or not the attribute loaded.
                                Object[] p = {attributeFactory};
                                SBUtils.freeAndNil(p);
                                attributeFactory = (TElKMIPAttributeFactory)p[0];
                            }
                        } else {
                            int[] loadResult = {FLoadResult};
                            String[] loadErrorMessage = {FLoadErrorMessage};
                            SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", AStrict, loadResult, loadErrorMessage);
                            FLoadResult = loadResult[0];
                            FLoadErrorMessage = loadErrorMessage[0];
                        }

                }
            }
            // This runs after any earlier reports, so a payload without an identifier is flagged
            // here unless the result status is 1.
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
        // The type check precedes super.assign, so a wrong source type leaves this item unchanged.
        if (!(ASource instanceof TElKMIPGetAttributesResponse))
            throw new EElKMIPError("Invalid type cast");
        {

            // inherited:
            super.assign(ASource);
            FUniqueIdentifier = ((TElKMIPGetAttributesResponse)ASource).getUniqueIdentifier();
            // The source's list is handed to FAttributes.assign, so this item keeps its own list
            // object.
            FAttributes.assign((((TElKMIPGetAttributesResponse)ASource)).getAttributes());
        }
    }

    /**
     * FUniqueIdentifier stays null until it is set; isSet treats null like an empty identifier.
     */
    public TElKMIPGetAttributesResponse() {
        FAttributes = new TElKMIPAttributesList();
    }

    /**
     * Creates FAttributes as the other constructors do.
     */
    public TElKMIPGetAttributesResponse(int AOperation, int AResultStatus, byte[] AAsyncronousCorrelationValue) {
        super(AOperation, AResultStatus, AAsyncronousCorrelationValue);
        FAttributes = new TElKMIPAttributesList();
    }

    /**
     * The body is empty; the static block calls it when the class is initialized.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Returns the owned list itself rather than a copy, so callers edit this item's attributes in
     * place; Destroy releases it.
     */
    public TElKMIPAttributesList getAttributes() {
        return FAttributes;
    }

    public String getUniqueIdentifier() {
        return FUniqueIdentifier;
    }

    public void setUniqueIdentifier(String AValue) {
        FUniqueIdentifier = AValue;
    }

}
