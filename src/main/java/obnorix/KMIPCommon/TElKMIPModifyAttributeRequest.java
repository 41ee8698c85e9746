/*
 * Holds one modify-attribute request batch item and converts it to and from a KMIP node tree. The
 * item carries an optional unique identifier and one owned copy of an attribute. The constructor,
 * setAttribute and assign each store a factory-made copy of the attribute. loadFromNode fills the
 * same fields from a parsed batch-item node and records problems in FLoadResult and
 * FLoadErrorMessage through SBKMIPCommon.parsingError. saveToNode writes the inherited header and
 * then a request payload node. isSet gates saving and is checked again at the end of loading, and
 * the attribute is freed by clear, Destroy and before every replacement.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPModifyAttributeRequest extends TElKMIPRequestBatchItem {
    /**
     * Owned attribute copy, null until one is set or loaded; the item can be saved only when it is
     * non-null and reports isSet.
     */
    protected TElKMIPAttribute FAttribute;
    /**
     * Optional; when null or empty it is left out of the saved payload.
     */
    protected String FUniqueIdentifier;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Passes 14 as the operation code to the base class; the attribute argument is copied, so the
     * caller keeps its own instance and must release it.
     */
    public TElKMIPModifyAttributeRequest(String uniqueIdentifier, TElKMIPAttribute attribute, byte[] uniqueBatchItemID) {
        super(14, uniqueBatchItemID);
        FUniqueIdentifier = uniqueIdentifier;
        setAttribute(attribute);
    }

    @Override
    public void Destroy() {
        if (FAttribute != null) {
            {
                // freeAndNil gets the reference inside a one-element array so it can clear it;
                // copying a0[0] back leaves FAttribute null.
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
        // Reset to an empty string rather than null; saveToNode's length test treats both as
        // absent.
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

        // The identifier is not checked here because it is optional; only the inherited fields and
        // a set attribute are required.
        if (!(super.isSet())) {
            return false;
        }
        if ((FAttribute == null) || (!(FAttribute.isSet()))) {
            return false;
        }

        return true;
    }

    @Override
    public void saveToNode(TElKMIPNode node) {
        int itemNode;
        // Validation runs before anything is added, so an incomplete item leaves the node
        // untouched.
        if (!isSet()) {
            throw new EElKMIPError("Invalid Batch Item");
        }
        super.saveToNode(node);
        // addChildNode returns the index of the new child, which getChildNode uses below to reach
        // the payload node.
        itemNode = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
        if ((FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) != 0) {
            node.getChildNode(itemNode).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
        }
        // Adding a null child returns a fresh slot index; the attribute writes itself into that
        // child, with true marking it as a top-level attribute.
        FAttribute.saveToNode(node.getChildNode(itemNode).getChildNode(node.getChildNode(itemNode).addChildNode(null)), true);
    }

    @Override
    public void loadFromNode(TElKMIPNode node, boolean optional) {
        int nodeCount;
        int i;
        int uniqueIdentifierCount;
        int attributeCount;
        // Starts one before the first child because the loop increments before reading.
        i = -1;
        uniqueIdentifierCount = 0;
        attributeCount = 0;
        // A wrong tag is reported and the method returns before clear(), so the current fields
        // stay as they were.
        if (!(SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))) {
            {
                // The one-element arrays let parsingError update the load result and message,
                // which are copied back to the fields afterwards.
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
        // baseLoadFromNode reads the inherited header fields and returns the index of the payload
        // child, or a negative value when none is usable.
        nodeCount = baseLoadFromNode(node, true);
        if (nodeCount <= -1) {
            {
                int[] a0 = {FLoadResult};
                String[] a1 = new String[1];
                system.fpc_initialize_array_unicodestring(a1, 0);
                a1[0] = FLoadErrorMessage;
                SBKMIPCommon.parsingError(5, "Invalid Batch Item", optional, a0, a1);
                FLoadResult = a0[0];
                FLoadErrorMessage = a1[0];
            }
        } else {
            TElKMIPNode payloadNode = node.getChildNode(nodeCount);
            // Becomes the last child index. With no children it is -1 and the guard skips the
            // do-while, which would otherwise read child 0. With three children it is 2, and i
            // runs through 0, 1 and 2 before the loop ends.
            nodeCount = payloadNode.getChildNodesCount() - 1;
            if (nodeCount >= 0) {
                do {
                    i++;
                    if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
                        // The counter only detects a repeat; the repeated identifier is still read
                        // below, so when parsingError returns, the last occurrence wins.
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
                                // The factory builds the instance from the attribute node, and the
                                // new object then parses that same node; a second attribute child
                                // replaces this reference.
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
                                    // Reached only when the error handling itself throws; the
                                    // factory is released before the exception propagates.
                                    Object[] a0 = {factory};
                                    SBUtils.freeAndNil(a0);
                                    factory = (TElKMIPAttributeFactory) a0[0];
                                    throw __innerException__;
                                }
                            }
                            {
                                // The factory is released here after creation and parsing, whether
                                // the attribute loaded or its error was recorded.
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
                            // Children with any other tag are reported and otherwise skipped.
                            SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", optional, a0, a1);
                            FLoadResult = a0[0];
                            FLoadErrorMessage = a1[0];
                        }
                    }

                } while (!(nodeCount == i));
            }

        }
        // Final completeness check; it also runs after a failed header read, so that case can be
        // reported a second time.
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
    public void assign(TElKMIPRequestBatchItem source) {
        // The type check comes first, so a mismatched source leaves this object unchanged.
        if (!(source instanceof TElKMIPModifyAttributeRequest)) {
            {
                throw new EElKMIPError("Invalid type cast");
            }
        }
        super.assign(source);
        FUniqueIdentifier = ((TElKMIPModifyAttributeRequest) source).getUniqueIdentifier();
        // Goes through setAttribute, so this object gets its own copy instead of sharing the
        // source's attribute.
        setAttribute(((TElKMIPModifyAttributeRequest) source).getAttribute());
    }

    /**
     * Frees the current attribute, then stores a new factory instance filled by assign from
     * newAttribute; passing null only clears the field.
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

                    // If creation or copying throws, the factory is freed and the exception
                    // rethrown; FAttribute may then hold a partly filled instance or stay null.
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
     * Empty item meant for loading; the attribute stays null until setAttribute or loadFromNode
     * runs.
     */
    public TElKMIPModifyAttributeRequest() {
        super();

    }

    /**
     * Leaves the operation code to the caller, unlike the three-argument constructor, which fixes
     * it at 14.
     */
    public TElKMIPModifyAttributeRequest(int aOperation, byte[] uniqueBatchItemID) {
        super(aOperation, uniqueBatchItemID);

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
