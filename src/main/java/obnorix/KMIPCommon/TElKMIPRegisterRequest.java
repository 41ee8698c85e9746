/*
 * Models a request batch item that registers one managed object, built from an object-type number,
 * a template attribute and the object itself. The item owns FTemplateAttribute and
 * FRegisteredObject: setRegisteredObject and assign store a fresh copy made through
 * TElKMIPObjectFactory, while clear, Destroy and later setter calls free the object it holds.
 * saveToNode writes the base fields and then a request-payload child holding the object type, the
 * template attribute and the object, in that order. loadFromNode clears state and accepts those
 * children in any order, reporting duplicates, unknown tags and failed sub-loads through
 * SBKMIPCommon.parsingError. isSet requires all three parts to be present and set.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPRegisterRequest extends TElKMIPRequestBatchItem {
    /**
     * Created by every constructor and assigned nowhere else but Destroy, so the other methods use
     * it without a null check; clear empties it in place.
     */
    protected TElKMIPTemplateAttribute FTemplateAttribute;
    /**
     * The item's own copy of the object to register; null until it is set or loaded, and freed
     * before it is replaced or cleared.
     */
    protected TElKMIPObject FRegisteredObject;
    /**
     * 0 means no type; isSet needs a value above 0.
     */
    protected int FObjectType;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElKMIPRegisterRequest(byte[] protocolVersion) {
        // Operation code 3 is fixed; the object starts as null and the type as 0, so the item is
        // not set until both are supplied.
        super(3, protocolVersion);
        FTemplateAttribute = new TElKMIPTemplateAttribute();
        FRegisteredObject = null;
        FObjectType = 0;
    }

    public TElKMIPRegisterRequest(int objectType, TElKMIPObject objectToRegister, byte[] protocolVersion) {
        // Going through the setters means an out-of-range type raises an error here, and the item
        // keeps its own copy of objectToRegister rather than the passed instance.
        this(protocolVersion);
        this.setObjectType(objectType);
        this.setRegisteredObject(objectToRegister);
    }

    @Override
    public void Destroy() {
        // The registered object is freed only when present, while the template attribute, which
        // every constructor creates, is freed without a check before the base class is destroyed.
        if (FRegisteredObject != null) {
            // freeAndNil gets the reference in a one-element array so it can change it, and the
            // array slot is then copied back into the field.
            Object[] os = {FRegisteredObject};
            SBUtils.freeAndNil(os);
            FRegisteredObject = (TElKMIPObject) os[0];
        }
        Object[] os = {FTemplateAttribute};
        SBUtils.freeAndNil(os);
        FTemplateAttribute = (TElKMIPTemplateAttribute) os[0];
        super.Destroy();
    }

    @Override
    protected void clear() {
        super.clear();
        FObjectType = 0;
        if (FRegisteredObject != null) {
            Object[] os = {FRegisteredObject};
            SBUtils.freeAndNil(os);
            FRegisteredObject = (TElKMIPObject) os[0];
        }
        // Cleared in place rather than freed, so the instance made by the constructor stays in
        // use.
        FTemplateAttribute.clear();
    }

    @Override
    public boolean isSet() {
        // Example: type 2 with a set object but an unset template attribute is not set, so
        // saveToNode would raise an error for it.
        return super.isSet() && (FObjectType > 0) && (FRegisteredObject != null) && FRegisteredObject.isSet() && FTemplateAttribute.isSet();
    }

    @Override
    public void saveToNode(TElKMIPNode node) {
        if (this.isSet()) {
            int idx;
            super.saveToNode(node);
            idx = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
            // Inside the payload the order is object type, then template attribute, then object;
            // loadFromNode does not depend on that order.
            node.getChildNode(idx).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE), 5, FObjectType, null));
            // The index returned by addChildNode(null) is used to fetch the child that the
            // template attribute then writes into, with the default attribute type.
            FTemplateAttribute.saveToNode(node.getChildNode(idx).getChildNode(node.getChildNode(idx).addChildNode(null)), TSBKMIPTemplateAttributeType.tatDefault);
            FRegisteredObject.saveToNode(node.getChildNode(idx).getChildNode(node.getChildNode(idx).addChildNode(null)));
        } else {
            throw new EElKMIPError("Invalid Batch Item");
        }
    }

    @Override
    public void loadFromNode(TElKMIPNode node, boolean forceFormatErrors) {
        if (SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
            int baseIdx;
            // Clearing first frees any previously held object, so a reload cannot leave a stale
            // one behind.
            clear();
            baseIdx = this.baseLoadFromNode(node, true);
            if (baseIdx > -1) {
                int objectTypeSpecified;
                int templateAttributeSpecified;
                int objectSpecified;
                int i;
                // Only reached with a non-negative payload index.
                TElKMIPNode opNode = node.getChildNode(baseIdx);
                objectTypeSpecified = 0;
                templateAttributeSpecified = 0;
                objectSpecified = 0;
                i = 0;
                while (i <= opNode.getChildNodesCount() - 1) {
                    if (SBBufferUtils.compareContent(opNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE)) {
                        if (objectTypeSpecified != 0) {
                            // The one-element arrays let parsingError change the load result and
                            // message, which are copied back afterwards; every error report in
                            // this method repeats this.
                            int[] loadResult = {FLoadResult};
                            String[] loadErrorMessage = new String[1];
                            system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
                            loadErrorMessage[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", forceFormatErrors, loadResult, loadErrorMessage);
                            FLoadResult = loadResult[0];
                            FLoadErrorMessage = loadErrorMessage[0];
                        } else {
                            objectTypeSpecified = 1;
                        }
                        // The value is stored before the range check below, so an out-of-range
                        // value such as 12 stays in FObjectType unless parsingError stops the
                        // load; 12 becomes 11, which is not below 9, so it is reported.
                        FObjectType = opNode.getChildNode(i).getValueAsInteger();
                        // valid object types are 1..9
                        if (Integer.compareUnsigned(FObjectType - 1, 9) >= 0) {
                            int[] loadResult = {FLoadResult};
                            String[] loadErrorMessage = new String[1];
                            system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
                            loadErrorMessage[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(4, "Unknown Object Type", forceFormatErrors, loadResult, loadErrorMessage);
                            FLoadResult = loadResult[0];
                            FLoadErrorMessage = loadErrorMessage[0];
                        }
                    } else if (SBBufferUtils.compareContent(opNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE) || SBBufferUtils.compareContent(opNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SYMMETRIC_KEY) || SBBufferUtils.compareContent(opNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY) || SBBufferUtils.compareContent(opNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY) || SBBufferUtils.compareContent(opNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY) || SBBufferUtils.compareContent(opNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SECRET_DATA) || SBBufferUtils.compareContent(opNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OPAQUE_OBJECT) || SBBufferUtils.compareContent(opNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PGP_KEY)) {
                        // A child with any of the eight object tags is taken as the registered
                        // object; a second one is reported as a duplicate but is still loaded
                        // below.
                        if (objectSpecified != 0) {
                            int[] loadResult = {FLoadResult};
                            String[] loadErrorMessage = new String[1];
                            system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
                            loadErrorMessage[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", forceFormatErrors, loadResult, loadErrorMessage);
                            FLoadResult = loadResult[0];
                            FLoadErrorMessage = loadErrorMessage[0];
                        } else {
                            objectSpecified = 1;
                        }
                        // A new factory is made for each object child and freed in the finally
                        // block, whether or not loading succeeds.
                        TElKMIPObjectFactory factory = new TElKMIPObjectFactory();
                        try {
                            try {
                                // The factory builds the object from the child's tag name, and the
                                // new object then parses the child itself.
                                FRegisteredObject = factory.createInstance(opNode.getChildNode(i).getTagName());
                                FRegisteredObject.loadFromNode(opNode.getChildNode(i));
                            } catch (Throwable e) {
                                Object[] os = {FRegisteredObject};
                                SBUtils.freeAndNil(os);
                                FRegisteredObject = (TElKMIPObject) os[0];
                                int[] loadResult = {FLoadResult};
                                String[] loadErrorMessage = new String[1];
                                system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
                                loadErrorMessage[0] = FLoadErrorMessage;
                                SBKMIPCommon.parsingError(5, "Invalid Object", forceFormatErrors, loadResult, loadErrorMessage);
                                FLoadResult = loadResult[0];
                                FLoadErrorMessage = loadErrorMessage[0];
                            }
                        } finally {
                            Object[] os = {factory};
                            SBUtils.freeAndNil(os);
                        }
                    } else if (SBBufferUtils.compareContent(opNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE)) {
                        if (templateAttributeSpecified != 0) {
                            int[] loadResult = {FLoadResult};
                            String[] loadErrorMessage = new String[1];
                            system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
                            loadErrorMessage[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", forceFormatErrors, loadResult, loadErrorMessage);
                            FLoadResult = loadResult[0];
                            FLoadErrorMessage = loadErrorMessage[0];
                        } else {
                            templateAttributeSpecified = 1;
                        }
                        try {
                            // A failure here is caught and reported as an invalid attribute, and
                            // the loop then goes on to the next child.
                            FTemplateAttribute.loadFromNode(opNode.getChildNode(i));
                        } catch (Throwable e) {
                            int[] loadResult = {FLoadResult};
                            String[] loadErrorMessage = new String[1];
                            system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
                            loadErrorMessage[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(5, "Invalid Attribute", forceFormatErrors, loadResult, loadErrorMessage);
                            FLoadResult = loadResult[0];
                            FLoadErrorMessage = loadErrorMessage[0];
                        }
                    } else {
                        // Unknown child tags are reported and skipped.
                        int[] loadResult = {FLoadResult};
                        String[] loadErrorMessage = new String[1];
                        system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
                        loadErrorMessage[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", forceFormatErrors, loadResult, loadErrorMessage);
                        FLoadResult = loadResult[0];
                        FLoadErrorMessage = loadErrorMessage[0];
                    }
                    i++;
                }
            } else {
                int[] loadResult = {FLoadResult};
                String[] loadErrorMessage = new String[1];
                system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
                loadErrorMessage[0] = FLoadErrorMessage;
                SBKMIPCommon.parsingError(5, "Invalid Batch Item", forceFormatErrors, loadResult, loadErrorMessage);
                FLoadResult = loadResult[0];
                FLoadErrorMessage = loadErrorMessage[0];
            }
            // Catches payloads that parsed without errors but lack an object type, an object or a
            // set template attribute.
            if (!this.isSet()) {
                int[] loadResult = {FLoadResult};
                String[] loadErrorMessage = new String[1];
                system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
                loadErrorMessage[0] = FLoadErrorMessage;
                SBKMIPCommon.parsingError(5, "Invalid Batch Item", forceFormatErrors, loadResult, loadErrorMessage);
                FLoadResult = loadResult[0];
                FLoadErrorMessage = loadErrorMessage[0];
            }
        } else {
            int[] loadResult = {FLoadResult};
            String[] loadErrorMessage = new String[1];
            system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
            loadErrorMessage[0] = FLoadErrorMessage;
            // Reached when the node is not a batch item; clear is not called, so earlier values
            // and the held object remain.
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", forceFormatErrors, loadResult, loadErrorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = loadErrorMessage[0];
        }
    }

    @Override
    public void assign(TElKMIPRequestBatchItem source) {
        // A null source, or one of another class, raises the error.
        if (source instanceof TElKMIPRegisterRequest) {
            super.assign(source);
            // Copied directly, without the range check in setObjectType.
            FObjectType = ((TElKMIPRegisterRequest)source).getObjectType();
            // setRegisteredObject frees the current object and stores a fresh copy, so the source
            // keeps its own object.
            this.setRegisteredObject(((TElKMIPRegisterRequest)source).getRegisteredObject());
            // Copied into the existing attribute instance rather than sharing the source's
            // instance.
            FTemplateAttribute.assign(((TElKMIPRegisterRequest)source).getTemplateAttribute());
        } else {
            throw new EElKMIPError("Invalid type cast");
        }
    }

    /**
     * Rejects values outside the range with an error before changing FObjectType; for example, 0
     * becomes -1 after the subtraction, which the unsigned comparison treats as a very large
     * value, so it fails just as 10 does.
     */
    public final void setObjectType(int value) {
        // valid object types are 1..9
        if (Integer.compareUnsigned(value - 1, 9) < 0) {
            FObjectType = value;
        } else {
            throw new EElKMIPError("Unknown Object Type");
        }
    }

    /**
     * Any held object is freed first, so passing null just leaves the item without an object.
     */
    public final void setRegisteredObject(TElKMIPObject value) {
        if (FRegisteredObject != null) {
            Object[] os = {FRegisteredObject};
            SBUtils.freeAndNil(os);
            FRegisteredObject = (TElKMIPObject) os[0];
        }
        if (value != null) {
            TElKMIPObjectFactory factory = new TElKMIPObjectFactory();
            try {
                // The factory makes a new instance from value and assign fills it, so the caller
                // still owns value and the item owns the copy.
                FRegisteredObject = factory.createInstance(value);
                FRegisteredObject.assign(value);
            } finally {
                // The factory is freed even when creation or assign fails.
                Object[] os = {factory};
                SBUtils.freeAndNil(os);
            }
        }
    }

    public TElKMIPRegisterRequest() {
        // Creates the template attribute that the other methods expect to be non-null; the object
        // stays null and the type stays 0.
        super();
        FTemplateAttribute = new TElKMIPTemplateAttribute();
    }

    public TElKMIPRegisterRequest(int operation, byte[] protVersion) {
        // Lets a caller choose the operation code; the template attribute is still created here.
        super(operation, protVersion);
        FTemplateAttribute = new TElKMIPTemplateAttribute();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public int getObjectType() {
        return FObjectType;
    }

    /**
     * Returns the held object itself, which clear, Destroy, a later load or setRegisteredObject
     * will free.
     */
    public TElKMIPObject getRegisteredObject() {
        return FRegisteredObject;
    }

    /**
     * Returns the held instance; the field is not reassigned before Destroy, so the reference
     * stays the same until then.
     */
    public TElKMIPTemplateAttribute getTemplateAttribute() {
        return FTemplateAttribute;
    }
}
