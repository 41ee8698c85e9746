/*
 * Holds one batch item of a KMIP response that carries an object type, a unique identifier and a
 * returned managed object, and converts it to and from a TElKMIPNode tree. saveToNode checks
 * isSet, lets the base class write the shared header, then appends a payload node unless the
 * result status is 1. loadFromNode resets the item with clear, walks the payload children, reports
 * problems through SBKMIPCommon.parsingError, and ends with an isSet check. The returned object
 * belongs to this item: it is built through TElKMIPObjectFactory in setReturnedObject and
 * loadFromNode, and released in clear, Destroy and setReturnedObject.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPGetResponse extends TElKMIPResponseBatchItem {
    /**
     * Empty string after clear and the two-argument constructor, but null after the no-argument
     * constructors; isSet and saveToNode use a null-safe length check, so both count as empty.
     */
    protected String FUniqueIdentifier;
    /**
     * Holds the factory-made instance created in setReturnedObject or loadFromNode, not the object
     * a caller passes in.
     */
    protected TElKMIPObject FReturnedObject;
    /**
     * 0 means unset; setObjectType accepts only 1 to 9, while loadFromNode stores any value it
     * reads and only reports one out of range.
     */
    protected int FObjectType;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Runs at the start of loadFromNode so fields from an earlier load cannot survive a new parse;
     * the returned object goes through a one-element holder so freeAndNil can update the
     * reference, and the field is reloaded from it.
     */
    @Override
    protected void clear() {
        super.clear();
        FObjectType = 0;
        FUniqueIdentifier = "";
        if (FReturnedObject != null) {
            Object[] holder = new Object[1];
            holder[0] = (Object) (FReturnedObject);
            obnorix.Base.SBUtils.freeAndNil(holder);
            FReturnedObject = (TElKMIPObject) (holder[0]);
        }

    }

    /**
     * Fixes the operation code at 10 and sets the payload fields to empty values, so the payload
     * part of isSet fails unless the status is 1 or the fields are filled later.
     */
    public TElKMIPGetResponse(int aResultStatus, byte[] aAsyncCorrelationValue) {
        super(10, aResultStatus, aAsyncCorrelationValue);
        FReturnedObject = null;
        FObjectType = 0;
        FUniqueIdentifier = "";
    }
    /**
     * setObjectType throws EElKMIPError for a type outside 1 to 9 before anything else is stored;
     * setReturnedObject keeps a new instance assigned from ARetrievedObject, so the caller's
     * object is not held by this item.
     */
    public TElKMIPGetResponse(int AResultStatus, int AObjectType, String AUniqueIdentifier, TElKMIPObject ARetrievedObject, byte[] AAsyncCorrelationValue) {
        this(AResultStatus, AAsyncCorrelationValue);
        setObjectType(AObjectType);
        FUniqueIdentifier = AUniqueIdentifier;
        setReturnedObject(ARetrievedObject);
    }
    /**
     * Releases the owned returned object before the base class cleans up.
     */
    @Override
    public void Destroy() {
        if (FReturnedObject != null) {
            Object[] holder = new Object[1];
            holder[0] = (Object) (FReturnedObject);
            obnorix.Base.SBUtils.freeAndNil(holder);
            FReturnedObject = (TElKMIPObject) (holder[0]);
        }

        super.Destroy();
    }

    /**
     * The base check must pass first. Status 1 is enough on its own, matching saveToNode, which
     * writes no payload for it. Any other status also needs a non-empty identifier, a type above 0
     * and a returned object whose own isSet is true. Example: status 0, identifier "k1", type 2
     * and no object gives false.
     */
    @Override
    public boolean isSet() {
        boolean Result;
        Result = super.isSet();
        if (Result) {
            Result = false;
            if (FResultStatus == 1) {
                Result = true;
            } else if (((FUniqueIdentifier == null) ? 0 : FUniqueIdentifier.length()) > 0 && FObjectType > 0 && FReturnedObject != null && FReturnedObject.isSet()) {
                Result = true;
            }
        }
        return Result;
    }

    @Override
    public void saveToNode(TElKMIPNode ANode) {
        int NewIndex;
        // Refuses to write an incomplete item, so the fields must be filled, or the status be 1,
        // before saving.
        if (!isSet()) {
            throw new EElKMIPError("Invalid Batch Item");
        }
        // The base header is written first, so the payload node becomes a later child of ANode.
        super.saveToNode(ANode);
        // For any status other than 1, a payload holds the object type and identifier; 5 and 7 are
        // the item type codes passed to TElKMIPNode for them.
        if (FResultStatus != 1) {
            NewIndex = ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
            ANode.getChildNode(NewIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE), 5, FObjectType, null));
            ANode.getChildNode(NewIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
            if (FReturnedObject != null) {
                if (FReturnedObject.isSet()) {
                    // An empty child is added to the payload and fetched by its returned index, so
                    // the object writes its own tag and content into that node.
                    FReturnedObject.saveToNode(ANode.getChildNode(NewIndex).getChildNode(ANode.getChildNode(NewIndex).addChildNode(null)));
                }
            }

        }
    }

    @Override
    public void loadFromNode(TElKMIPNode ANode, boolean AKeepStructure) {
        int rv;
        int Node;
        int NodeCount;
        boolean FoundUIID;
        boolean FoundObjType;
        boolean FoundObject;
        TElKMIPObjectFactory AObjectFactory;
        // Only a node tagged as a batch item is parsed; any other tag reports code 5 and leaves
        // the current fields untouched.
        if (SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
            clear();
            // rv is the index of the child whose children are scanned as the payload; when it is
            // negative the scan is skipped and only the final isSet check can report an error.
            rv = baseLoadFromNode(ANode, true);
            Node = -1;
            if (rv > -1) {
                NodeCount = ANode.getChildNode(rv).getChildNodesCount() - 1;
                if (NodeCount >= 0) {
                    FoundUIID = false;
                    FoundObjType = false;
                    FoundObject = false;
                    // Do-while over indices 0 to NodeCount; the double negation below means
                    // NodeCount > Node. Example: 3 children give NodeCount 2, so Node takes 0, 1
                    // and 2.
                    do {
                        Node = Node + 1;
                        if (SBBufferUtils.compareContent(ANode.getChildNode(rv).getChildNode(Node).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
                            // A repeated identifier reports code 3 but parsing goes on, and the
                            // value below still overwrites the first, so the last one wins. The
                            // one-element arrays let parsingError hand back an updated result and
                            // message, which are copied back into the fields.
                            if (FoundUIID) {
                                int[] loadResult = {FLoadResult};
                                String[] loadErrorMessage = new String[1];
                                system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
                                loadErrorMessage[0] = FLoadErrorMessage;
                                SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AKeepStructure, loadResult, loadErrorMessage);
                                FLoadResult = loadResult[0];
                                FLoadErrorMessage = loadErrorMessage[0];
                            } else {
                                FoundUIID = true;
                            }

                            FUniqueIdentifier = ANode.getChildNode(rv).getChildNode(Node).getValueAsString();
                        } else if (SBBufferUtils.compareContent(ANode.getChildNode(rv).getChildNode(Node).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE)) {
                            if (FoundObjType) {
                                int[] loadResult = {FLoadResult};
                                String[] loadErrorMessage = new String[1];
                                system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
                                loadErrorMessage[0] = FLoadErrorMessage;
                                SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AKeepStructure, loadResult, loadErrorMessage);
                                FLoadResult = loadResult[0];
                                FLoadErrorMessage = loadErrorMessage[0];
                            } else {
                                FoundObjType = true;
                            }

                            FObjectType = ANode.getChildNode(rv).getChildNode(Node).getValueAsInteger();
                            // known object types are 1..9
                            if (FObjectType < 1 || FObjectType > 9) {
                                int[] loadResult = {FLoadResult};
                                String[] loadErrorMessage = new String[1];
                                system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
                                loadErrorMessage[0] = FLoadErrorMessage;
                                SBKMIPCommon.parsingError(4, "Unknown Object Type", AKeepStructure, loadResult, loadErrorMessage);
                                FLoadResult = loadResult[0];
                                FLoadErrorMessage = loadErrorMessage[0];
                            }

                        } else if (SBBufferUtils.compareContent(ANode.getChildNode(rv).getChildNode(Node).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE) || SBBufferUtils.compareContent(ANode.getChildNode(rv).getChildNode(Node).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SYMMETRIC_KEY) || SBBufferUtils.compareContent(ANode.getChildNode(rv).getChildNode(Node).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY) || SBBufferUtils.compareContent(ANode.getChildNode(rv).getChildNode(Node).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY) || SBBufferUtils.compareContent(ANode.getChildNode(rv).getChildNode(Node).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY) || SBBufferUtils.compareContent(ANode.getChildNode(rv).getChildNode(Node).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SECRET_DATA) || SBBufferUtils.compareContent(ANode.getChildNode(rv).getChildNode(Node).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OPAQUE_OBJECT) || SBBufferUtils.compareContent(ANode.getChildNode(rv).getChildNode(Node).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PGP_KEY)) {
                            if (FoundObject) {
                                int[] loadResult = {FLoadResult};
                                String[] loadErrorMessage = new String[1];
                                system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
                                loadErrorMessage[0] = FLoadErrorMessage;
                                SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AKeepStructure, loadResult, loadErrorMessage);
                                FLoadResult = loadResult[0];
                                FLoadErrorMessage = loadErrorMessage[0];
                            } else {
                                FoundObject = true;
                            }

                            AObjectFactory = new TElKMIPObjectFactory();
                            try {
                                // If creating or loading the object throws, the partly built
                                // object is released and code 5 is reported instead of the
                                // exception escaping; the factory is released in finally on both
                                // paths.
                                FReturnedObject = AObjectFactory.createInstance(ANode.getChildNode(rv).getChildNode(Node).getTagName());
                                FReturnedObject.loadFromNode(ANode.getChildNode(rv).getChildNode(Node));
                            } catch (Throwable __EX) {
                                Object[] holder = new Object[1];
                                holder[0] = (Object) (FReturnedObject);
                                obnorix.Base.SBUtils.freeAndNil(holder);
                                FReturnedObject = (TElKMIPObject) (holder[0]);
                                int[] loadResult = {FLoadResult};
                                String[] loadErrorMessage = new String[1];
                                system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
                                loadErrorMessage[0] = FLoadErrorMessage;
                                SBKMIPCommon.parsingError(5, "Invalid Object", AKeepStructure, loadResult, loadErrorMessage);
                                FLoadResult = loadResult[0];
                                FLoadErrorMessage = loadErrorMessage[0];
                            } finally {
                                {
                                    Object[] holder = new Object[1];
                                    holder[0] = (Object) (AObjectFactory);
                                    obnorix.Base.SBUtils.freeAndNil(holder);
                                    AObjectFactory = (TElKMIPObjectFactory) (holder[0]);
                                }
                            }
                        } else {
                            // Unrecognised child tags report code 2 and are otherwise skipped.
                            int[] loadResult = {FLoadResult};
                            String[] loadErrorMessage = new String[1];
                            system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
                            loadErrorMessage[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", AKeepStructure, loadResult, loadErrorMessage);
                            FLoadResult = loadResult[0];
                            FLoadErrorMessage = loadErrorMessage[0];
                        }

                    } while (!(!(NodeCount > Node)));
                }

            }

            // Runs whether or not a payload was found, so a status other than 1 with missing
            // fields reports code 5.
            if (!isSet()) {
                int[] loadResult = {FLoadResult};
                String[] loadErrorMessage = new String[1];
                system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
                loadErrorMessage[0] = FLoadErrorMessage;
                SBKMIPCommon.parsingError(5, "Invalid Batch Item", AKeepStructure, loadResult, loadErrorMessage);
                FLoadResult = loadResult[0];
                FLoadErrorMessage = loadErrorMessage[0];
            }

        } else {
            int[] loadResult = {FLoadResult};
            String[] loadErrorMessage = new String[1];
            system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
            loadErrorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", AKeepStructure, loadResult, loadErrorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = loadErrorMessage[0];
        }

    }

    @Override
    public void assign(TElKMIPResponseBatchItem ASource) {
        TElKMIPGetResponse S;
        // Only another TElKMIPGetResponse can be copied; anything else throws before any field
        // changes.
        if (!(ASource instanceof TElKMIPGetResponse)) {
            throw new EElKMIPError("Invalid type cast");
        }
        super.assign(ASource);
        S = (TElKMIPGetResponse) ASource;
        FObjectType = S.getObjectType();
        FUniqueIdentifier = S.getUniqueIdentifier();
        // Going through setReturnedObject releases this item's current object and gives it its own
        // instance; a source with no returned object leads to none being created here.
        setReturnedObject(S.getReturnedObject());
    }

    /**
     * Throws EElKMIPError for values outside 1 to 9 and keeps the old value.
     */
    public final void setObjectType(int Value) {
        // known object types are 1..9
        if (Value < 1 || Value > 9) {
            throw new EElKMIPError("Unknown Object Type");
        } else {
            FObjectType = Value;
        }

    }

    /**
     * Releases any current object, then, for a non-null Value, builds a new instance through a
     * short-lived factory and copies Value into it with assign; the factory is released in finally
     * even if createInstance or assign throws.
     */
    public final void setReturnedObject(TElKMIPObject Value) {
        TElKMIPObjectFactory AObjectFactory;
        if (FReturnedObject != null) {
            Object[] holder = new Object[1];
            holder[0] = (Object) (FReturnedObject);
            obnorix.Base.SBUtils.freeAndNil(holder);
            FReturnedObject = (TElKMIPObject) (holder[0]);
        }

        if (Value != null) {
            AObjectFactory = new TElKMIPObjectFactory();
            try {
                FReturnedObject = AObjectFactory.createInstance(Value);
                FReturnedObject.assign(Value);
            } finally {
                {
                    Object[] holder = new Object[1];
                    holder[0] = (Object) (AObjectFactory);
                    obnorix.Base.SBUtils.freeAndNil(holder);
                    AObjectFactory = (TElKMIPObjectFactory) (holder[0]);
                }
            }
        }

    }

    /**
     * Fields keep Java defaults: null identifier, type 0 and no object.
     */
    public TElKMIPGetResponse() {
    }

    /**
     * The caller chooses the operation code; the payload fields keep Java defaults.
     */
    public TElKMIPGetResponse(int aExtOperationType, int aResultStatus, byte[] aAsyncCorrelationValue) {
        super(aExtOperationType, aResultStatus, aAsyncCorrelationValue);
    }

    /**
     * Has no body, so the static initializer's call does nothing.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    public int getObjectType() {
        return FObjectType;
    }

    public TElKMIPObject getReturnedObject() {
        return FReturnedObject;
    }

    public String getUniqueIdentifier() {
        return FUniqueIdentifier;
    }

    public void setUniqueIdentifier(String value) {
        FUniqueIdentifier = value;
    }
}
