/*
 * Holds one key block (format type, compression type, algorithm, length, an optional key value and
 * optional key wrapping data) and converts it to and from a tree of KMIP nodes. Both saveToNode
 * and loadFromNode end up checking isSet, so a block without a valid format type can be neither
 * written nor loaded. The key value and the wrapping data belong to the block: the setters and
 * assign build the block's own instances and copy into them, while clear, the setters and Destroy
 * release the previous ones through SBUtils.freeAndNil. The enumerated fields are range-checked by
 * their setters, and loadFromNode stores values through the same setters.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElKMIPKeyBlock extends TSBBaseObject
{
    /**
     * Must be 1 through 21 when set through setKeyFormatType; 0 means unset, and isSet is then
     * false.
     */
    protected int FKeyFormatType;
    /**
     * 0 means absent and is not written; otherwise 1 through 4.
     */
    protected int FKeyCompressionType;
    /**
     * Belongs to this block and may be null, which isSet accepts.
     */
    protected TElKMIPKeyValue FKeyValue = null;
    /**
     * 0 means absent; otherwise 1 through 27.
     */
    protected int FCryptographicAlgorithm;
    /**
     * Not range-checked; it is written only when positive.
     */
    protected int FCryptographicLength;
    /**
     * Belongs to this block; null means no wrapping data child is written.
     */
    protected TElKMIPKeyWrappingData FKeyWrappingData = null;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Releases the key value and wrapping data and zeroes all numbers, giving the same unset state
     * the constructor starts from; loadFromNode and assign call it first, so earlier contents
     * never survive a load.
     */
    protected final void clear()
    {
        Object keyValue = this.FKeyValue;
        if (keyValue != null)
        {
            // freeAndNil takes a one-element array holder, and the field is then reloaded from
            // that slot, so whatever the call leaves there becomes the field's new value.
            Object[] keyValueHolder = new Object[] { keyValue };
            SBUtils.freeAndNil(keyValueHolder);
            this.FKeyValue = (TElKMIPKeyValue)keyValueHolder[0];
        }
        Object wrappingData = this.FKeyWrappingData;
        if (wrappingData != null)
        {
            Object[] wrappingDataHolder = new Object[] { wrappingData };
            SBUtils.freeAndNil(wrappingDataHolder);
            this.FKeyWrappingData = (TElKMIPKeyWrappingData)wrappingDataHolder[0];
        }
        this.FKeyFormatType = 0;
        this.FKeyCompressionType = 0;
        this.FCryptographicAlgorithm = 0;
        this.FCryptographicLength = 0;
    }

    /**
     * For example, format 1 with no key value counts as set, and so does format 1 with a key value
     * whose own isSet is true, but format 0 never does.
     */
    public final boolean isSet()
    {
        return ((this.FKeyFormatType > 0) && ((this.FKeyValue == null) || ((this.FKeyValue != null) && this.FKeyValue.isSet())));
    }

    public final void saveToNode(TElKMIPNode node)
    {
        // The check runs before the node is touched, so an invalid block leaves the node
        // unchanged.
        if (!isSet())
            throw new EElKMIPError("Invalid Key Block");

        // Children are appended in a fixed order: format type, compression, key value, algorithm,
        // length, wrapping data.
        node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_BLOCK));
        node.setTagType(1);
        node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_FORMAT_TYPE), 5, FKeyFormatType, null));
        // Optional numbers are written only when positive, so 0 stands for absent.
        if (FKeyCompressionType > 0)
            node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_COMPRESSION_TYPE), 5, FKeyCompressionType, null));
        if (FKeyValue != null)
            FKeyValue.saveToNode(node.getChildNode(node.addChildNode(null)));
        if (FCryptographicAlgorithm > 0)
            node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM), 5, FCryptographicAlgorithm, null));
        // Length is written with tag type 2, while the other numeric fields use 5.
        if (FCryptographicLength > 0)
            node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_LENGTH), 2, FCryptographicLength, null));
        if (FKeyWrappingData != null)
            FKeyWrappingData.saveToNode(node.getChildNode(node.addChildNode(null)));
    }

    /**
     * Parses a key block node in two phases: scalar children and wrapping data are read during the
     * loop, and a structured key value is parsed after it, once the format type is known. On any
     * failure an exception is thrown, and the block has already been cleared.
     */
    public final void loadFromNode(TElKMIPNode node)
    {
        int x;
        int i;
        int intValue;
        TElKMIPKeyValueFactory kvFactory;
        
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_BLOCK))
            throw new EElKMIPError("Wrong Tag Name");

        clear();
        // index of a structured key value child, parsed after the format type is known
        x = -1;
        for (i = 0; i <= node.getChildNodesCount() - 1; i++)
        {
            if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_FORMAT_TYPE))
            {
                intValue = node.getChildNode(i).getValueAsInteger();
                // The unsigned trick accepts only 1 through 21: for 5, 4 ^ 0x80000000 is
                // -2147483644, below the bound; for 22 the result equals the bound; for 0, -1 ^
                // 0x80000000 is 2147483647, so 0 and negatives are rejected.
                if (((intValue - 1) ^ 0x80000000) >= -2147483627)
                    throw new EElKMIPError("Unknown Key Format Type");
                else
                    setKeyFormatType(intValue);
            }
            else if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_COMPRESSION_TYPE))
            {
                intValue = node.getChildNode(i).getValueAsInteger();
                // Same check with bound 4: only 1 through 4 pass.
                if (((intValue - 1) ^ 0x80000000) >= -2147483644)
                    throw new EElKMIPError("Unknown Key Compression Type");
                else
                    setKeyCompressionType(intValue);
            }
            else if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE))
            {
                // A key value with tag type 8 is turned into a TElKMIPWrappedKeyValue straight
                // from its bytes; any other key value is structured and is only remembered by
                // index. If several structured key values appear, only the last index is kept.
                if (node.getChildNode(i).getTagType() == 8)
                    FKeyValue = new TElKMIPWrappedKeyValue(node.getChildNode(i).getValueAsByteArray());
                else
                    x = i;
            }
            else if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM))
            {
                intValue = node.getChildNode(i).getValueAsInteger();
                // Same check with bound 27: only 1 through 27 pass.
                if (((intValue - 1) ^ 0x80000000) >= -2147483621)
                    throw new EElKMIPError("Unknown Cryptographic Algorithm");
                else
                    setCryptographicAlgorithm(intValue);
            }
            else if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_LENGTH))
                setCryptographicLength(node.getChildNode(i).getValueAsInteger());
            else if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_WRAPPING_DATA))
            {
                FKeyWrappingData = new TElKMIPKeyWrappingData();
                FKeyWrappingData.loadFromNode(node.getChildNode(i));
            }
        }
        // Without a format type the remembered key value is skipped; the final isSet check then
        // fails anyway because the format type is still 0.
        if ((x > -1) && (FKeyFormatType > 0))
        {
            kvFactory = new TElKMIPKeyValueFactory();
            try
            {
                // The factory chooses the concrete key value class from the format type and the
                // node, and the new instance then parses that same node.
                FKeyValue = kvFactory.createInstance(FKeyFormatType, node.getChildNode(x));
                FKeyValue.loadFromNode(node.getChildNode(x));
            }
            catch (Exception e)
            {
                // Logging happens only when a dumper is installed and its level ordinal is not 0;
                // the error, a heading and the whole key block node are dumped, then the original
                // exception is rethrown.
                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPCommon", "SBKMIPCommon", "TElKMIPKeyBlock", "LoadFromNode", e.getMessage());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPCommon", "SBKMIPCommon", "TElKMIPKeyBlock", "LoadFromNode", "Node with an error:");
                    SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPCommon", "SBKMIPCommon", "TElKMIPKeyBlock", "LoadFromNode", node);
                }
                throw e;
            }
            finally
            {
                // The factory is released whether parsing succeeded or failed.
                Object[] factoryHolder = new Object[] { kvFactory };
                SBUtils.freeAndNil(factoryHolder);
                kvFactory = (TElKMIPKeyValueFactory)factoryHolder[0];
            }
        }

        // For example, a node with format type 3 and no key value passes, while a structured key
        // value whose isSet is false makes the block fail here.
        if (!isSet())
            throw new EElKMIPError("Invalid Key Block");
    }

    /**
     * The numbers are copied straight into the fields, skipping the setters' range checks; key
     * value and wrapping data go through the setters, so this block gets its own instances. Block
     * must not be null.
     */
    public final void assign(TElKMIPKeyBlock Block)
    {
        clear();
        FKeyFormatType = Block.getKeyFormatType();
        FKeyCompressionType = Block.getKeyCompressionType();
        FCryptographicAlgorithm = Block.getCryptographicAlgorithm();
        FCryptographicLength = Block.getCryptographicLength();
        setKeyValue(Block.getKeyValue());
        setKeyWrappingData(Block.getKeyWrappingData());
    }

    public final void setKeyFormatType(int value)
    {
        // Same unsigned range check as in loadFromNode: 1 through 21 pass, and anything else
        // throws with the field unchanged.
        if (((value - 1) ^ 0x80000000) >= -2147483627)
            throw new EElKMIPError("Unknown Key Format Type");
        else
            FKeyFormatType = value;
    }

    /**
     * Releases the current key value, then for a non-null argument builds a new instance and
     * copies into it; null simply leaves the block without a key value.
     */
    public final void setKeyValue(TElKMIPKeyValue value)
    {
        Object keyValue = this.FKeyValue;
        if (this.FKeyValue != null)
        {
            Object[] keyValueHolder = new Object[] { keyValue };
            SBUtils.freeAndNil(keyValueHolder);
            this.FKeyValue = (TElKMIPKeyValue)keyValueHolder[0];
        }
        if (value != null)
        {
            TElKMIPKeyValueFactory factory = new TElKMIPKeyValueFactory();
            try
            {
                // createInstance(value) chooses a class matching the given value and assign copies
                // its contents, so the caller's object stays with the caller.
                FKeyValue = factory.createInstance(value);
                FKeyValue.assign(value);
            }
            catch (Exception e)
            {
                // Failures are logged in the same way as in loadFromNode, with the offending key
                // value dumped, and then rethrown.
                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPCommon", "SBKMIPCommon", "TElKMIPKeyBlock", "SetKeyValue", e.getMessage());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPCommon", "SBKMIPCommon", "TElKMIPKeyBlock", "SetKeyValue", "Key value with an error:");
                    SBKMIPCommon.dumperKMIPKeyValue(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPCommon", "SBKMIPCommon", "TElKMIPKeyBlock", "SetKeyValue", value);
                }
                throw e;
            }
            finally
            {
                Object[] factoryHolder = new Object[] { factory };
                SBUtils.freeAndNil(factoryHolder);
                factory = (TElKMIPKeyValueFactory)factoryHolder[0];
            }
        }
    }

    public final void setKeyCompressionType(int value)
    {
        // 1 through 4 pass; for example 4 gives 3 ^ 0x80000000 = -2147483645, below the bound
        // -2147483644.
        if (((value - 1) ^ 0x80000000) >= -2147483644)
            throw new EElKMIPError("Unknown Key Compression Type");
        else
            FKeyCompressionType = value;
    }

    public final void setCryptographicAlgorithm(int value)
    {
        // 1 through 27 pass; 28 gives exactly the bound -2147483621 and throws.
        if (((value - 1) ^ 0x80000000) >= -2147483621)
            throw new EElKMIPError("Unknown Cryptographic Algorithm");
        else
            FCryptographicAlgorithm = value;
    }

    public final void setCryptographicLength(int value)
    {
        // No validation; zero or negative values are kept but saveToNode leaves them out.
        FCryptographicLength = value;
    }

    /**
     * Releases the current wrapping data and, for a non-null argument, copies it into a fresh
     * TElKMIPKeyWrappingData; null just removes it.
     */
    public final void setKeyWrappingData(TElKMIPKeyWrappingData value)
    {
        Object wrappingData = this.FKeyWrappingData;
        if (this.FKeyWrappingData != null)
        {
            Object[] wrappingDataHolder = new Object[] { wrappingData };
            SBUtils.freeAndNil(wrappingDataHolder);
            this.FKeyWrappingData = (TElKMIPKeyWrappingData)wrappingDataHolder[0];
        }
        if (value != null)
        {
            FKeyWrappingData = new TElKMIPKeyWrappingData();
            FKeyWrappingData.assign(value);
        }
    }

    public TElKMIPKeyBlock()
    {
        super();
        // Starts from the unset state, so isSet is false until a format type is set.
        this.clear();
    }

    /**
     * Releases the key value and wrapping data this block holds before the base teardown.
     */
    public void Destroy()
    {
        Object keyValue = this.FKeyValue;
        if (FKeyValue != null)
        {
            Object[] keyValueHolder = new Object[] { keyValue };
            SBUtils.freeAndNil(keyValueHolder);
            this.FKeyValue = (TElKMIPKeyValue)keyValueHolder[0];
        }
        Object wrappingData = this.FKeyWrappingData;
        if (FKeyWrappingData != null)
        {
            Object[] wrappingDataHolder = new Object[] { wrappingData };
            SBUtils.freeAndNil(wrappingDataHolder);
            this.FKeyWrappingData = (TElKMIPKeyWrappingData)wrappingDataHolder[0];
        }
        super.Destroy();
    }

    public TElKMIPKeyBlock(int keyFormatType)
    {
        this();
        // An out-of-range format type makes construction throw.
        setKeyFormatType(keyFormatType);
    }

    /**
     * Has an empty body, so the static initializer that calls it does nothing.
     */
    public static void fpc_init_typed_consts_helper()
    {}

    // <editor-fold defaultstate="collapsed" desc="Property accessors">
    public int getCryptographicAlgorithm() {
        return FCryptographicAlgorithm;
    }

    public int getCryptographicLength() {
        return FCryptographicLength;
    }

    public int getKeyCompressionType() {
        return FKeyCompressionType;
    }

    public int getKeyFormatType() {
        return FKeyFormatType;
    }

    public TElKMIPKeyValue getKeyValue() {
        // Returns the held instance itself, not a copy, so changes made through it affect this
        // block.
        return FKeyValue;
    }

    public TElKMIPKeyWrappingData getKeyWrappingData() {
        // Returns the held instance itself, not a copy.
        return FKeyWrappingData;
    }
    // </editor-fold>
}
