/*
 * Holds one modify-attribute response batch item and converts it to and from a KMIP node tree. The
 * payload is an identifier plus one owned attribute copy. It is required and written only when the
 * result status is not 1; with status 1 the inherited header alone makes the item complete.
 * setAttribute, assign and the main constructor store a factory-made copy of the attribute.
 * loadFromNode parses a batch-item node and records problems in FLoadResult and FLoadErrorMessage
 * through SBKMIPCommon.parsingError, and isSet gates saveToNode and is checked again at the end of
 * loading.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPModifyAttributeResponse extends TElKMIPResponseBatchItem {
    /**
     * Owned attribute copy, freed by clear, Destroy and every setAttribute call.
     */
    protected TElKMIPAttribute FAttribute;
    /**
     * Must be non-empty whenever the result status is not 1, or isSet fails.
     */
    protected String FUniqueIdentifier;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElKMIPModifyAttributeResponse(int aResultStatus, String uniqueIdentifier, TElKMIPAttribute attribute, byte[] uniqueBatchItemID) {
        // Fixes the operation code at 14 next to the given result status; the attribute argument
        // is copied, not kept.
        super(14, aResultStatus, uniqueBatchItemID);
        FUniqueIdentifier = uniqueIdentifier;
        setAttribute(attribute);
    }

    @Override
    public void Destroy() {
        if (FAttribute != null) {
            {
                // The array wrapper lets freeAndNil clear the reference; copying it back leaves
                // FAttribute null.
                Object[] a0 = {FAttribute};
                SBUtils.freeAndNil(a0);
                FAttribute = (TElKMIPAttribute) a0[0];
            }
        }
        super.Destroy();
    }

    @Override
    protected void clear() {
        super.clear();
        // Reset to an empty string; the length test in isSet treats it the same as null.
        FUniqueIdentifier = "";
        if (FAttribute != null) {
            {
                Object[] a0 = {FAttribute};
                SBUtils.freeAndNil(a0);
                FAttribute = (TElKMIPAttribute) a0[0];
            }
        }
    }

    @Override
    public boolean isSet() {
        boolean result = false;
        if (super.isSet()) {
            // With status 1 neither identifier nor attribute is needed. Status 1 with FAttribute
            // null gives true. Any other status with identifier "k1" but no attribute gives false.
            if (FResultStatus == 1) {
                result = true;
            } else {
                if ((!((FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) == 0))) {
                    if (FAttribute != null) {
                        if (FAttribute.isSet()) {
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void saveToNode(TElKMIPNode node) {
        int itemNode;
        // Fails before the header is written, so a rejected item adds nothing to the node.
        if (!isSet()) {
            throw new EElKMIPError("Invalid Batch Item");
        }
        super.saveToNode(node);
        // Mirrors isSet: with status 1 only the header is written and no payload node is created.
        if (FResultStatus != 1) {
            itemNode = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
            // Written unconditionally because isSet already required a non-empty identifier on
            // this path.
            node.getChildNode(itemNode).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
            // The attribute fills a fresh child slot of the payload node and is flagged top level
            // by true.
            FAttribute.saveToNode(node.getChildNode(itemNode).getChildNode(node.getChildNode(itemNode).addChildNode(null)), true);
        }
    }

    @Override
    public void loadFromNode(TElKMIPNode node, boolean optional) {
        int nodeCount;
        int i;
        int uniqueIdentifierCount;
        int attributeCount;
        i = -1;
        uniqueIdentifierCount = 0;
        attributeCount = 0;
        // A wrong tag is reported and the method returns before clear(), so existing fields
        // survive.
        if (!(SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))) {
            {
                // parsingError updates the load result and message through these one-element
                // arrays, which are then copied back.
                int[] a0 = {FLoadResult};
                String[] a1 = new String[1];
                system.fpc_initialize_array_unicodestring(a1, 0);
                a1[0] = FLoadErrorMessage;
                SBKMIPCommon.parsingError(5, "Wrong Tag Name", optional, a0, a1);
                FLoadResult = a0[0];
                FLoadErrorMessage = a1[0];
            }
            return;
        }
        clear();
        // Returns the payload child index, or a negative value. A negative value is not reported
        // here, and only the final isSet check can flag it; a status-1 response without a payload
        // loads without error.
        nodeCount = baseLoadFromNode(node, true);
        if (nodeCount > -1) {
            TElKMIPNode payloadNode = node.getChildNode(nodeCount);
            // Last child index, or -1 for an empty payload, which the guard uses to skip the
            // do-while; two children give 1, so i runs through 0 and 1.
            nodeCount = payloadNode.getChildNodesCount() - 1;
            if (nodeCount >= 0) {
                do {
                    i++;
                    if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
                        // A repeat is reported, but the identifier is still overwritten below, so
                        // when parsingError returns, the later value wins.
                        if (uniqueIdentifierCount == 0) {
                            uniqueIdentifierCount = 1;
                        } else {
                            {
                                int[] a0 = {FLoadResult};
                                String[] a1 = new String[1];
                                system.fpc_initialize_array_unicodestring(a1, 0);
                                a1[0] = FLoadErrorMessage;
                                SBKMIPCommon.parsingError(3, "Message contains duplicate fields", optional, a0, a1);
                                FLoadResult = a0[0];
                                FLoadErrorMessage = a1[0];
                            }
                        }
                        FUniqueIdentifier = payloadNode.getChildNode(i).getValueAsString();
                    } else if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)) {
                        if (attributeCount == 0) {
                            attributeCount = 1;
                        } else {
                            {
                                int[] a0 = {FLoadResult};
                                String[] a1 = new String[1];
                                system.fpc_initialize_array_unicodestring(a1, 0);
                                a1[0] = FLoadErrorMessage;
                                SBKMIPCommon.parsingError(3, "Message contains duplicate fields", optional, a0, a1);
                                FLoadResult = a0[0];
                                FLoadErrorMessage = a1[0];
                            }
                        }
                        {
                            TElKMIPAttributeFactory factory;
                            factory = new TElKMIPAttributeFactory();
                            try {
                                // The factory makes the instance from the attribute node, and that
                                // instance parses the same node; a second attribute child replaces
                                // this reference.
                                FAttribute = factory.createInstance(payloadNode.getChildNode(i));
                                FAttribute.loadFromNode(payloadNode.getChildNode(i));
                            } catch (Throwable __exception__) {
                                try {
                                    {
                                        Object[] a0 = {FAttribute};
                                        SBUtils.freeAndNil(a0);
                                        FAttribute = (TElKMIPAttribute) a0[0];
                                    }
                                    {
                                        int[] a0 = {FLoadResult};
                                        String[] a1 = new String[1];
                                        system.fpc_initialize_array_unicodestring(a1, 0);
                                        a1[0] = FLoadErrorMessage;
                                        SBKMIPCommon.parsingError(5, "Invalid Attribute", optional, a0, a1);
                                        FLoadResult = a0[0];
                                        FLoadErrorMessage = a1[0];
                                    }
                                } catch (Throwable __innerException__) {
                                    // Only when the error handling throws: the factory is freed
                                    // before the exception leaves the method.
                                    Object[] a0 = {factory};
                                    SBUtils.freeAndNil(a0);
                                    factory = (TElKMIPAttributeFactory) a0[0];
                                    throw __innerException__;
                                }
                            }
                            {
                                // The factory is freed here once creation and parsing have
                                // finished, with the attribute loaded or its error recorded.
                                Object[] a0 = {factory};
                                SBUtils.freeAndNil(a0);
                                factory = (TElKMIPAttributeFactory) a0[0];
                            }


                        }
                    } else {
                        {
                            int[] a0 = {FLoadResult};
                            String[] a1 = new String[1];
                            system.fpc_initialize_array_unicodestring(a1, 0);
                            a1[0] = FLoadErrorMessage;
                            // Unknown child tags are reported and otherwise ignored.
                            SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", optional, a0, a1);
                            FLoadResult = a0[0];
                            FLoadErrorMessage = a1[0];
                        }
                    }

                } while (!(nodeCount == i));
            }

        }
        // Completeness check for the whole item, which also covers a missing payload on a status
        // that requires one.
        if (!(isSet())) {
            {
                int[] a0 = {FLoadResult};
                String[] a1 = new String[1];
                system.fpc_initialize_array_unicodestring(a1, 0);
                a1[0] = FLoadErrorMessage;
                SBKMIPCommon.parsingError(5, "Invalid Batch Item", optional, a0, a1);
                FLoadResult = a0[0];
                FLoadErrorMessage = a1[0];
            }
        }

    }

    @Override
    public void assign(TElKMIPResponseBatchItem source) {
        // Type check first, so a wrong source type changes nothing.
        if (!(source instanceof TElKMIPModifyAttributeResponse)) {
            {
                throw new EElKMIPError("Invalid type cast");
            }
        }
        super.assign(source);
        FUniqueIdentifier = ((TElKMIPModifyAttributeResponse) source).getUniqueIdentifier();
        // Uses setAttribute so the response holds its own attribute copy, not the source's object.
        setAttribute(((TElKMIPModifyAttributeResponse) source).getAttribute());
    }

    /**
     * Frees the current attribute, then stores a new factory instance filled by assign from
     * newAttribute; null only clears the field.
     */
    public final void setAttribute(TElKMIPAttribute newAttribute) {

        if (FAttribute != null) {
            {
                Object[] a0 = {FAttribute};
                SBUtils.freeAndNil(a0);
                FAttribute = (TElKMIPAttribute) a0[0];
            }
        }
        if (newAttribute != null) {
            {
                TElKMIPAttributeFactory factory = new TElKMIPAttributeFactory();
                try {
                    FAttribute = factory.createInstance(newAttribute);
                    FAttribute.assign(newAttribute);
                } catch (Throwable __exception__) {

                    // On failure the factory is freed and the exception rethrown; FAttribute is
                    // then null or a partly filled instance.
                    Object[] a0 = {factory};
                    SBUtils.freeAndNil(a0);
                    factory = (TElKMIPAttributeFactory) a0[0];
                    throw __exception__;
                }
                {
                    Object[] a0 = {factory};
                    SBUtils.freeAndNil(a0);
                    factory = (TElKMIPAttributeFactory) a0[0];
                }

            }
        }

    }

    /**
     * Empty response meant for loading; the attribute is null until set or loaded.
     */
    public TElKMIPModifyAttributeResponse() {
        super();

    }

    /**
     * Takes the operation code from the caller, unlike the four-argument constructor, which fixes
     * it at 14.
     */
    public TElKMIPModifyAttributeResponse(int aOperation, int aResultStatus, byte[] uniqueBatchItemID) {
        super(aOperation, aResultStatus, uniqueBatchItemID);

    }

    public static void fpc_init_typed_consts_helper() {
    }

    // Properties

    public TElKMIPAttribute getAttribute() {
        return FAttribute;
    }

    public String getUniqueIdentifier() {
        return FUniqueIdentifier;
    }

    public void setUniqueIdentifier(String value) {
        FUniqueIdentifier = value;
    }

}
