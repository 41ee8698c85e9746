/*
 * Models a KMIP Get batch item: a unique identifier, a key format type, a key compression type and
 * an optional key wrapping specification, on top of the fields kept by the base batch item.
 * saveToNode writes the base fields and then a request payload child holding only the fields that
 * are set, while loadFromNode reads them back from a batch item node. loadFromNode calls clear
 * before reading, so no value from an earlier load survives. Every problem found while loading
 * goes through SBKMIPCommon.parsingError, which gets FLoadResult and FLoadErrorMessage through
 * one-element arrays and hands back updated values. The wrapping specification is owned by this
 * object: it is freed on Destroy, clear and replacement, and the setter stores a copy of the value
 * it is given.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Request the value of objects from the key management server.
 */
public class TElKMIPGetRequest extends TElKMIPRequestBatchItem
{

    /**
     * Owned by this object and freed by Destroy, clear and setKeyWrappingSpecification; null means
     * no wrapping specification is sent.
     */
    protected TELKMPKeyWrappingSpecification FKeyWrappingSpecification;
    /**
     * Zero means not set, and saveToNode then omits it; the setter and loadFromNode accept or
     * check only the range 1 to 21.
     */
    protected int FKeyFormatType;
    /**
     * Zero means not set, and saveToNode then omits it; the setter and loadFromNode accept or
     * check only the range 1 to 4.
     */
    protected int FKeyCompressionType;
    /**
     * Null and empty are treated alike: in both cases saveToNode writes no identifier.
     */
    protected java.lang.String FUniqueIdentifier;

    /*
     * Constructs a Get batch item for the given unique identifier and initializes
     * the remaining fields to their defaults.
     */

    public TElKMIPGetRequest(java.lang.String UniqueIdentifier, byte[] BatchItemID)
    {
        // Passes operation code 10 to the base item; the other constructor lets the caller choose
        // the code.
        super(10, BatchItemID);
        FKeyWrappingSpecification = null;
        FKeyFormatType = 0;
        FKeyCompressionType = 0;
        FUniqueIdentifier = UniqueIdentifier;
    }

    /*
     * Destroys the object and all subsidiary objects assigned to its properties.
     */

    @Override
    public void Destroy()
    {
        // freeAndNil takes a one-element array so it can replace the reference; the result is
        // copied back to the field before the base object is torn down.
        if (FKeyWrappingSpecification != null) 
        {
            Object[] tmpVar0 = new  Object [] { FKeyWrappingSpecification };
            SBUtils.freeAndNil(tmpVar0);
            FKeyWrappingSpecification =  (TELKMPKeyWrappingSpecification)tmpVar0[0];
        }
        super .Destroy();
    }

    @Override
    protected void clear()
    {
        // The identifier becomes an empty string, not null, and saveToNode skips both the same
        // way.
        super.clear();
        FUniqueIdentifier = "";
        FKeyFormatType = 0;
        FKeyCompressionType = 0;
        // Freeing here keeps the owned specification from leaking when loadFromNode calls clear
        // before reading.
        if (FKeyWrappingSpecification != null) 
        {
            Object[] tmpVar0 = new  Object [] { FKeyWrappingSpecification };
            SBUtils.freeAndNil(tmpVar0);
            FKeyWrappingSpecification =  (TELKMPKeyWrappingSpecification)tmpVar0[0];
        }
    }

    /**
     * Only the base item's state decides this, so a Get with no identifier and default types still
     * counts as set.
     */
    @Override
    public boolean isSet()
    {
        return super.isSet();
    }

    /*
     * Saves the current batch item object into a KMIP Item node.
     * 
     * @param Node A KMIP node of the ByteString type. The batch item object is
     * saved in the children nodes collection of this node. 
     * 
     */

    @Override
    public void saveToNode(TElKMIPNode Node)
    {
        // Fails before anything is written, so a rejected item leaves Node unchanged.
        if (!isSet())
            throw new EElKMIPError("Invalid Batch Item");
        // The base fields go first, and the payload is appended after them as a new child whose
        // index is kept in batchIndex.
        super.saveToNode(Node);
        int batchIndex = Node.addChildNode((new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD))));
        // Saving the Unique Identifier

        if ((FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) != 0)
            Node.getChildNode(batchIndex).addChildNode((new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier)));
        // Only positive values are written, so the default of 0 leaves out the whole field rather
        // than sending 0.
        if (FKeyFormatType > 0)
            Node.getChildNode(batchIndex).addChildNode((new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_FORMAT_TYPE), 5, FKeyFormatType, null)));
        if (FKeyCompressionType > 0)
            Node.getChildNode(batchIndex).addChildNode((new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_COMPRESSION_TYPE), 5, FKeyCompressionType, null)));
        // A child is appended by calling addChildNode with null, and the node at the returned
        // index is handed to the specification to fill in.
        if ((FKeyWrappingSpecification != null) && (FKeyWrappingSpecification.isSet() ))
            FKeyWrappingSpecification.saveToNode(Node.getChildNode(batchIndex).getChildNode(Node.getChildNode(batchIndex).addChildNode((TElKMIPNode) null)));
    }

    /*
     * Loads a batch item object from a KMIP node.
     * 
     * @param Node A KMIP node of the Structure type.
     * @param Strict Whether to be strict or not.
     */

    @Override
    public void loadFromNode(TElKMIPNode Node,boolean Strict)
    {
        // Set by baseLoadFromNode to the index of the child holding the payload fields; a negative
        // value means the base part could not be read.
        int I = 0;
        // These flags detect a second occurrence of the same tag within one payload.
        boolean UniqueIdentifierFound = false;
        boolean KeyFormatTypeFound = false;
        boolean KeyCompressionTypeFound = false;
        boolean KeyWrappingSpecificationFound = false;
        // A wrong tag is reported without calling clear, so the fields keep their previous values.
        if (!SBBufferUtils.compareContent(Node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
        {
            // parsingError gets the current result and message through one-element arrays, and the
            // values it leaves are copied back to the fields.
            int[] tmpVar0 = new  int [] { FLoadResult };
            java.lang.String[] tmpVar1 = new  java.lang.String [1];
            system.fpc_initialize_array_unicodestring(tmpVar1,0);
            tmpVar1[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", Strict, tmpVar0, tmpVar1);
            FLoadResult = tmpVar0[0];
            FLoadErrorMessage = tmpVar1[0];
        }
         else 
        {
            // Resetting first means any field missing from the node ends up at its default, not at
            // a value from an earlier load.
            clear();
            I = baseLoadFromNode(Node, true);
            if (I <= -1)
            {
                int[] tmpVar0 = new  int [] { FLoadResult };
                java.lang.String[] tmpVar1 = new  java.lang.String [1];
                system.fpc_initialize_array_unicodestring(tmpVar1,0);
                tmpVar1[0] = FLoadErrorMessage;
                SBKMIPCommon.parsingError(5, "Invalid Batch Item", Strict, tmpVar0, tmpVar1);
                FLoadResult = tmpVar0[0];
                FLoadErrorMessage = tmpVar1[0];
            }
             else 
            {
                // The upper bound is read once before the loop; with no children the body never
                // runs, and J counts from 0 up to count minus 1.
                for (int tmpVar2 = Node.getChildNode(I).getChildNodesCount() - 1, J = 0; tmpVar2 >= J; J++)
                {
                    if (SBBufferUtils.compareContent(Node.getChildNode(I).getChildNode(J).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
                    {
                        // A duplicate is reported, but the assignment below still runs, so the
                        // last occurrence wins.
                        if (UniqueIdentifierFound)
                        {
                            int[] tmpVar0 = new  int [] { FLoadResult };
                            java.lang.String[] tmpVar1 = new  java.lang.String [1];
                            system.fpc_initialize_array_unicodestring(tmpVar1,0);
                            tmpVar1[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", Strict, tmpVar0, tmpVar1);
                            FLoadResult = tmpVar0[0];
                            FLoadErrorMessage = tmpVar1[0];
                        }
                         else 
                            UniqueIdentifierFound = true;
                        FUniqueIdentifier = Node.getChildNode(I).getChildNode(J).getValueAsString();
                    }
                     else 
                        if (SBBufferUtils.compareContent(Node.getChildNode(I).getChildNode(J).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_FORMAT_TYPE))
                        {
                            if (KeyFormatTypeFound)
                            {
                                int[] tmpVar0 = new  int [] { FLoadResult };
                                java.lang.String[] tmpVar1 = new  java.lang.String [1];
                                system.fpc_initialize_array_unicodestring(tmpVar1,0);
                                tmpVar1[0] = FLoadErrorMessage;
                                SBKMIPCommon.parsingError(3, "Message contains duplicate fields", Strict, tmpVar0, tmpVar1);
                                FLoadResult = tmpVar0[0];
                                FLoadErrorMessage = tmpVar1[0];
                            }
                             else 
                                KeyFormatTypeFound = true;
                            FKeyFormatType = Node.getChildNode(I).getChildNode(J).getValueAsInteger();
                            // An out-of-range value such as 0 or 22 is reported but stays stored
                            // in the field.
                            if ((FKeyFormatType > 21) || (FKeyFormatType < 1))
                            {
                                int[] tmpVar0 = new  int [] { FLoadResult };
                                java.lang.String[] tmpVar1 = new  java.lang.String [1];
                                system.fpc_initialize_array_unicodestring(tmpVar1,0);
                                tmpVar1[0] = FLoadErrorMessage;
                                SBKMIPCommon.parsingError(4, "Unknown Key Format Type", Strict, tmpVar0, tmpVar1);
                                FLoadResult = tmpVar0[0];
                                FLoadErrorMessage = tmpVar1[0];
                            }
                        }
                         else 
                            if (SBBufferUtils.compareContent(Node.getChildNode(I).getChildNode(J).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_COMPRESSION_TYPE))
                            {
                                if (KeyCompressionTypeFound)
                                {
                                    int[] tmpVar0 = new  int [] { FLoadResult };
                                    java.lang.String[] tmpVar1 = new  java.lang.String [1];
                                    system.fpc_initialize_array_unicodestring(tmpVar1,0);
                                    tmpVar1[0] = FLoadErrorMessage;
                                    SBKMIPCommon.parsingError(3, "Message contains duplicate fields", Strict, tmpVar0, tmpVar1);
                                    FLoadResult = tmpVar0[0];
                                    FLoadErrorMessage = tmpVar1[0];
                                }
                                 else 
                                    KeyCompressionTypeFound = true;
                                FKeyCompressionType = Node.getChildNode(I).getChildNode(J).getValueAsInteger();
                                // As with the format type, a value outside 1 to 4 is reported and
                                // still kept.
                                if ((FKeyCompressionType > 4) || (FKeyCompressionType < 1))
                                {
                                    int[] tmpVar0 = new  int [] { FLoadResult };
                                    java.lang.String[] tmpVar1 = new  java.lang.String [1];
                                    system.fpc_initialize_array_unicodestring(tmpVar1,0);
                                    tmpVar1[0] = FLoadErrorMessage;
                                    SBKMIPCommon.parsingError(4, "Unknown Key Compression Type", Strict, tmpVar0, tmpVar1);
                                    FLoadResult = tmpVar0[0];
                                    FLoadErrorMessage = tmpVar1[0];
                                }
                            }
                             else 
                                if (SBBufferUtils.compareContent(Node.getChildNode(I).getChildNode(J).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_WRAPPING_SPECIFICATION))
                                {
                                    if (KeyWrappingSpecificationFound)
                                    {
                                        int[] tmpVar0 = new  int [] { FLoadResult };
                                        java.lang.String[] tmpVar1 = new  java.lang.String [1];
                                        system.fpc_initialize_array_unicodestring(tmpVar1,0);
                                        tmpVar1[0] = FLoadErrorMessage;
                                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", Strict, tmpVar0, tmpVar1);
                                        FLoadResult = tmpVar0[0];
                                        FLoadErrorMessage = tmpVar1[0];
                                    }
                                     else 
                                        KeyWrappingSpecificationFound = true;
                                    // A fresh object is created for each occurrence, and the
                                    // object left behind by the last one is the one that stays in
                                    // the field.
                                    FKeyWrappingSpecification = new TELKMPKeyWrappingSpecification();
                                    try 
                                    {
                                        FKeyWrappingSpecification.loadFromNode(Node.getChildNode(I).getChildNode(J));
                                    } catch (Throwable e) {
                                        Object[] tmpVar0 = new  Object [] { FKeyWrappingSpecification };
                                        SBUtils.freeAndNil(tmpVar0);
                                        FKeyWrappingSpecification =  (TELKMPKeyWrappingSpecification)tmpVar0[0];
                                        int[] tmpVar3 = new  int [] { FLoadResult };
                                        java.lang.String[] tmpVar4 = new  java.lang.String [1];
                                        system.fpc_initialize_array_unicodestring(tmpVar4,0);
                                        tmpVar4[0] = FLoadErrorMessage;
                                        SBKMIPCommon.parsingError(5, "Invalid Key Wrapping Specification", Strict, tmpVar3, tmpVar4);
                                        FLoadResult = tmpVar3[0];
                                        FLoadErrorMessage = tmpVar4[0];
                                    }

                                }
                                 else 
                                {
                                	// An unknown tag is reported, and the loop goes on to the
                                	// remaining children.
                                	int[] tmpVar0 = new  int [] { FLoadResult };
                                    java.lang.String[] tmpVar1 = new  java.lang.String [1];
                                    system.fpc_initialize_array_unicodestring(tmpVar1,0);
                                    tmpVar1[0] = FLoadErrorMessage;
                                    SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", Strict, tmpVar0, tmpVar1);
                                    FLoadResult = tmpVar0[0];
                                    FLoadErrorMessage = tmpVar1[0];
                                }
                }
            }
            // Runs whether or not the base part loaded, so an invalid item can get this report as
            // well as the earlier one.
            if (!isSet())
            {
                int[] tmpVar0 = new  int [] { FLoadResult };
                java.lang.String[] tmpVar1 = new  java.lang.String [1];
                system.fpc_initialize_array_unicodestring(tmpVar1,0);
                tmpVar1[0] = FLoadErrorMessage;
                SBKMIPCommon.parsingError(5, "Invalid Batch Item", Strict, tmpVar0, tmpVar1);
                FLoadResult = tmpVar0[0];
                FLoadErrorMessage = tmpVar1[0];
            }
        }
    }

    @Override
    public void assign(TElKMIPRequestBatchItem Source)
    {
        // Any other subclass of the batch item is rejected before any field changes.
        if (!(Source instanceof TElKMIPGetRequest))
            throw new EElKMIPError("Invalid type cast");
        super.assign(Source);
        TElKMIPGetRequest src =  (TElKMIPGetRequest)Source;
        FUniqueIdentifier = src.getUniqueIdentifier();
        // The type values are copied straight across without the setters' range checks, so a 0
        // from the source stays 0.
        FKeyFormatType = src.getKeyFormatType();
        FKeyCompressionType = src.getKeyCompressionType();
        // Goes through the setter, so this object gets its own copy of the specification, or null
        // if the source has none.
        setKeyWrappingSpecification(src.getKeyWrappingSpecification());
    }

    /*
     * Specifies the format type the recipient should use (1 to 21).
     */

    public final void setKeyFormatType( int Value )
    {
        // Only 1 to 21 is accepted, so there is no way to set the value back to 0 here; clear
        // resets it instead.
        if ((Value > 21) || (Value < 1))
            throw new EElKMIPError("Unknown Key Format Type");
        FKeyFormatType = Value;
    }

    /*
     * Specifies the compression type the recipient should use (1 to 4).
     */

    public final void setKeyCompressionType( int Value )
    {
        // Only 1 to 4 is accepted; clear is the way back to the unset value 0.
        if ((Value > 4) || (Value < 1))
            throw new EElKMIPError("Unknown Key Compression Type");
        FKeyCompressionType = Value;
    }

    /*
     * A TElKMIPKeyWrappingSpecification object used to wrap this key before returning it.
     */

    public final void setKeyWrappingSpecification( TELKMPKeyWrappingSpecification Value )
    {
        // The old specification is freed even when Value is null, so passing null removes it.
        if (FKeyWrappingSpecification != null) 
        {
            Object[] tmpVar0 = new  Object [] { FKeyWrappingSpecification };
            SBUtils.freeAndNil(tmpVar0);
            FKeyWrappingSpecification =  (TELKMPKeyWrappingSpecification)tmpVar0[0];
        }
        if (Value != null)
        {
            // A new object is filled from Value with assign, so the caller still owns Value and
            // can change or free it without affecting this item.
            FKeyWrappingSpecification = new TELKMPKeyWrappingSpecification();
            FKeyWrappingSpecification.assign(Value);
        }
    }

    /*
     * Used to locate a specific object managed by the server.
     */

    public java.lang.String getUniqueIdentifier()
    {
        // Returns the stored reference, which may be null after the no-argument constructor or
        // empty after clear.
        return FUniqueIdentifier;
    }

    public void setUniqueIdentifier(java.lang.String Value)
    {
        // No check is made: null or empty is accepted, and saveToNode then leaves the identifier
        // out.
        FUniqueIdentifier = Value;
    }

    /*
     * Specifies the format type the recipient should use.
     */

    public int getKeyFormatType()
    {
        // Zero means the field is unset and will not be written.
        return FKeyFormatType;
    }

    /*
     * Specifies the compression type the recipient should use.
     */

    public int getKeyCompressionType()
    {
        // Zero means the field is unset and will not be written.
        return FKeyCompressionType;
    }

    /*
     * A TElKMIPKeyWrappingSpecification object used to wrap this key before returning it.
     */

    public TELKMPKeyWrappingSpecification getKeyWrappingSpecification()
    {
        // Returns the owned object itself, not a copy, so the caller must not free it and any
        // change to it affects this item.
        return FKeyWrappingSpecification;
    }

    /**
     * Leaves every field at its Java default: null identifier, zero types and no specification.
     */
    public TElKMIPGetRequest()
    {
    }

    /**
     * Runs the helper once when the class loads; the helper below has an empty body.
     */
    static
    {
        fpc_init_typed_consts_helper();
    } 

    /**
     * Same field defaults as the no-argument constructor, but with an operation code chosen by the
     * caller instead of 10.
     */
    public TElKMIPGetRequest(int Operation, byte[] BatchItemID)
    {
        super(Operation, BatchItemID);
    }

    public static void fpc_init_typed_consts_helper()
    {
        
    }

}
