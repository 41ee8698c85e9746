/*
 * Represents a KMIP response message and converts it to and from a tree of TElKMIPNode objects.
 * saveToNode writes a response header (protocol version, time stamp, optional nonce, attestation
 * types and batch count) and then each set batch item as siblings of that header. loadFromNode
 * walks the same layout, counts each header field to catch duplicates, and checks the batch count
 * against the batch items it finds. Errors go through SBKMIPCommon.parsingError, which records a
 * code and message in FLoadResult and FLoadErrorMessage. The protocol version, time stamp,
 * attestation types and batch list are fields this class does not declare, while the nonce is
 * created and freed here.
 */
package obnorix.KMIPCommon;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBDumperDetailLevel;

public class TElKMIPResponseMessage extends TElKMIPMessage
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Created by every constructor, so it is never null before Destroy. It is written out only
     * when it reports isSet, and it is freed in Destroy.
     */
    protected TElKMIPNonce FNonce ;

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Assigns FTimeStamp directly rather than through setTimeStamp, so FIsSetTimeStamp is left as
     * it was and isSet is not affected by the time stamp given here.
     */
    public TElKMIPResponseMessage(int majorVersion, int minorVersion, Date timeStamp)
    {
        this();
        FProtocolVersion.setMajor(majorVersion);
        FProtocolVersion.setMinor(minorVersion);
        FTimeStamp = timeStamp;
    }

    /**
     * The time stamp defaults to the current time, but FIsSetTimeStamp stays unset until
     * setTimeStamp or loadFromNode sets it, so a fresh message fails isSet.
     */
    public TElKMIPResponseMessage()
    {
        FNonce = new TElKMIPNonce(null, null);
        FTimeStamp = SBDateUtils.dateTimeNow();
    }

    @Override
    public void Destroy()
    {
        // freeAndNil takes a one-element array so it can clear the reference, and reading slot 0
        // back leaves FNonce null. The nonce is freed before the base Destroy runs.
        Object[] tempVar0 = new Object[] { FNonce };
        SBUtils.freeAndNil(tempVar0);
        FNonce = (TElKMIPNonce) tempVar0[0];
        super.Destroy();
    }

    public TElKMIPNonce getNonce()
    {
        return FNonce;
    }

    public Date getTimeStamp()
    {
        return FTimeStamp;
    }

    @Override
    public void clear()
    {
        // Resets the base state first and then empties the nonce in place; the nonce object itself
        // is kept for reuse.
        super.clear();
        FNonce.clear();
    }

    @Override
    public boolean isSet()
    {
        // Requires the base state to be set and the time stamp to be set explicitly; saveToNode
        // refuses to write, and loadFromNode reports an error, when this is false.
        return super.isSet() && FIsSetTimeStamp;
    }

    /**
    * Saves to Node as specified.
    * 
    * @param node A node to save to. Cannot be null.
    */
    @Override
    public void saveToNode(TElKMIPNode node)
    {
        // ID keeps the index of the header child so later fields can be appended to it, and Batch
        // counts only the batch items actually written.
        int ID = 0;
        int I = 0;
        int Batch = 0;
        // The check runs before the node is touched, so an invalid message leaves the target node
        // unchanged.
        if (!isSet())
        {
            throw new EElKMIPError("Invalid Message");
        }

        node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_MESSAGE));
        node.setTagType(1);

        // The header's children are appended in a fixed order: protocol version, time stamp,
        // optional nonce, attestation types, and batch count last.
        ID = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_HEADER)));
        // addChildNode(null) appends an empty child and returns its index, and getChildNodes turns
        // that index into the node that the protocol version fills.
        FProtocolVersion.saveToNode(node.getChildNodes(ID).getChildNodes(node.getChildNodes(ID).addChildNode(null)));

        node.getChildNodes(ID).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_TIME_STAMP), FTimeStamp));

        if (FNonce.isSet())
        {
            // The nonce uses the same append-empty-child pattern as the protocol version, and it
            // is skipped when unset.
            FNonce.saveToNode(node.getChildNodes(ID).getChildNodes(node.getChildNodes(ID).addChildNode(null)));
        }

        // Each attestation type becomes its own child of the header, in list order.
        for (I = 0; I <= FAttestationTypes.getCount() - 1; I++)
        {
            node.getChildNodes(ID).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_TYPE),
            	5, getAttestationTypes(I), null));
        }

        // Batch items are appended to the message node itself, after the header, and items that
        // are not set are dropped silently.
        for (I = 0; I <= FBatchItems.getCount() - 1; I++)
        {
            if (getBatchItems(I).isSet())
            {
                Batch++;
                getBatchItems(I).saveToNode(node.getChildNodes(node.addChildNode(null)));
            }
        }

        // Appended after the loop because it needs the final Batch value. For example, three items
        // with the second one unset produce two batch item nodes and a batch count of 2.
        node.getChildNodes(ID).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_COUNT),
        	2, Batch, null));
    }

    /**
    * Loads from the node. If an error occurs on load and silent is false, throws EElKMIPError
    * with message
    * 
    * @param node A node to load from.
    * @param silent Selects desired behavior on errors.
    */
    @Override
    public void loadFromNode(TElKMIPNode node, boolean silent)
    {
        // The per-field counters are shared across all header nodes rather than reset for each
        // one, so a field in a second header also counts as a duplicate.
        int HeaderCount = 0;
        int ProtocolVersionCount = 0;
        int TimeStampCount = 0;
        int NonceCount = 0;
        int BatchCountFieldCount = 0;
        int I = 0;
        int J = 0;
        int BatchCount = 0;
        int ActualBatchCount = 0;
        int OperationTag = 0;
        int ResultFlag = 0;
        int ItemIndex = 0;
        int Operation = 0;
        int ItemResultStatus = 0;
        // With a wrong root tag, only error 5 is reported; no child is read and the object's
        // content is left untouched.
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_MESSAGE))
        {
            // parsingError receives one-element arrays so it can update the load result and
            // message, and copying slot 0 back stores them in the fields.
            int[] loadResult = { FLoadResult };
            String[] loadErrorMessage = { FLoadErrorMessage };
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", silent, loadResult, loadErrorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = loadErrorMessage[0];
        }
        else {
            for (I = 0; I <= node.getChildNodesCount() - 1; I++)
            {
                if (SBBufferUtils.compareContent(node.getChildNodes(I).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_HEADER))
                {
                    // After a duplicate is reported, the header is still counted and parsed if
                    // parsingError returns, so its values overwrite those read earlier.
                    if (HeaderCount > 0)
                    {
                        int[] loadResult = { FLoadResult };
                        String[] loadErrorMessage = { FLoadErrorMessage };
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", silent, loadResult, loadErrorMessage);
                        FLoadResult = loadResult[0];
                        FLoadErrorMessage = loadErrorMessage[0];
                    }

                    HeaderCount++;
                    for (J = 0; J <= node.getChildNodes(I).getChildNodesCount() - 1; J++)
                    {
                        if (SBBufferUtils.compareContent(node.getChildNodes(I).getChildNodes(J).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PROTOCOL_VERSION))
                        {
                            if (ProtocolVersionCount > 0)
                            {
                                int[] loadResult = { FLoadResult };
                                String[] loadErrorMessage = { FLoadErrorMessage };
                                SBKMIPCommon.parsingError(3, "Message contains duplicate fields", silent, loadResult, loadErrorMessage);
                                FLoadResult = loadResult[0];
                                FLoadErrorMessage = loadErrorMessage[0];
                            }

                            ProtocolVersionCount++;
                            // A protocol version that fails to load is caught, dumped when a
                            // dumper exists with a nonzero level, and then reported as error 5, so
                            // the caller sees one consistent error path.
                            try
                            {
                                FProtocolVersion.loadFromNode(node.getChildNodes(I).getChildNodes(J));
                            }
                            catch (Exception e)
                            {
                                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                                {
                                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, node.getChildNodes(I).getInternalObjectID(), "KMIPCommon", "SBKMIPMessage", "TElKMIPResponseMessage", "LoadFromNode", "Error on load ProtocolVersion: " + e.getMessage());
                                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, node.getChildNodes(I).getInternalObjectID(), "KMIPCommon", "SBKMIPMessage", "TElKMIPResponseMessage", "LoadFromNode", "Node with an error:");
                                    SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlError, node.getChildNodes(I).getInternalObjectID(), "KMIPCommon", "SBKMIPMessage", "TElKMIPResponseMessage", "LoadFromNode", node.getChildNodes(I).getChildNodes(J));
                                }

                                int[] loadResult = { FLoadResult };
                                String[] loadErrorMessage = { FLoadErrorMessage };
                                SBKMIPCommon.parsingError(5, "Invalid Protocol Version", silent, loadResult, loadErrorMessage);
                                FLoadResult = loadResult[0];
                                FLoadErrorMessage = loadErrorMessage[0];
                            }

                        }
                        else {
                            if (SBBufferUtils.compareContent(node.getChildNodes(I).getChildNodes(J).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TIME_STAMP))
                            {
                                if (TimeStampCount > 0)
                                {
                                    int[] loadResult = { FLoadResult };
                                    String[] loadErrorMessage = { FLoadErrorMessage };
                                    SBKMIPCommon.parsingError(3, "Message contains duplicate fields", silent, loadResult, loadErrorMessage);
                                    FLoadResult = loadResult[0];
                                    FLoadErrorMessage = loadErrorMessage[0];
                                }

                                TimeStampCount++;
                                // Goes through setTimeStamp so that FIsSetTimeStamp becomes true,
                                // which the final isSet check depends on.
                                setTimeStamp(node.getChildNodes(I).getChildNodes(J).getValueAsDateTime());
                            }
                            else {
                                if (SBBufferUtils.compareContent(node.getChildNodes(I).getChildNodes(J).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_NONCE))
                                {
                                    if (NonceCount > 0)
                                    {
                                        int[] loadResult = { FLoadResult };
                                        String[] loadErrorMessage = { FLoadErrorMessage };
                                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", silent, loadResult, loadErrorMessage);
                                        FLoadResult = loadResult[0];
                                        FLoadErrorMessage = loadErrorMessage[0];
                                    }

                                    NonceCount++;
                                    try
                                    {
                                        FNonce.loadFromNode(node.getChildNodes(I).getChildNodes(J));
                                    }
                                    catch (Exception tempException)
                                    {
                                        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                                        {
                                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, node.getChildNodes(I).getInternalObjectID(), "KMIPCommon", "SBKMIPMessage", "TElKMIPResponseMessage", "LoadFromNode", "Error on load Nonce: " + tempException.getMessage());
                                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, node.getChildNodes(I).getInternalObjectID(), "KMIPCommon", "SBKMIPMessage", "TElKMIPResponseMessage", "LoadFromNode", "Node with an error:");
                                            SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlError, node.getChildNodes(I).getInternalObjectID(), "KMIPCommon", "SBKMIPMessage", "TElKMIPResponseMessage", "LoadFromNode", node.getChildNodes(I).getChildNodes(J));
                                        }

                                        int[] loadResult = { FLoadResult };
                                        String[] loadErrorMessage = { FLoadErrorMessage };
                                        SBKMIPCommon.parsingError(5, "Invalid Nonce", silent, loadResult, loadErrorMessage);
                                        FLoadResult = loadResult[0];
                                        FLoadErrorMessage = loadErrorMessage[0];
                                    }

                                }
                                else {
                                    if (SBBufferUtils.compareContent(node.getChildNodes(I).getChildNodes(J).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_TYPE))
                                    {
                                        // The value is stored before it is range-checked, so an
                                        // out-of-range type stays in the list even though error 4
                                        // is reported. Repeated attestation types are all kept,
                                        // not treated as duplicates.
                                        ItemIndex = node.getChildNodes(I).getChildNodes(J).getValueAsInteger();
                                        addAttestationType(ItemIndex);
                                        // known attestation types are 1..3
                                        if ((ItemIndex < 1) || (ItemIndex > 3))
                                        {
                                            int[] loadResult = { FLoadResult };
                                            String[] loadErrorMessage = { FLoadErrorMessage };
                                            SBKMIPCommon.parsingError(4, "Unknown Attestation Type", silent, loadResult, loadErrorMessage);
                                            FLoadResult = loadResult[0];
                                            FLoadErrorMessage = loadErrorMessage[0];
                                        }

                                    }
                                    else {
                                        if (SBBufferUtils.compareContent(node.getChildNodes(I).getChildNodes(J).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_COUNT))
                                        {
                                            if (BatchCountFieldCount > 0)
                                            {
                                                int[] loadResult = { FLoadResult };
                                                String[] loadErrorMessage = { FLoadErrorMessage };
                                                SBKMIPCommon.parsingError(3, "Message contains duplicate fields", silent, loadResult, loadErrorMessage);
                                                FLoadResult = loadResult[0];
                                                FLoadErrorMessage = loadErrorMessage[0];
                                            }

                                            BatchCountFieldCount++;
                                            // Only recorded here; it is compared with the number
                                            // of batch item nodes after the whole message has been
                                            // read.
                                            BatchCount = node.getChildNodes(I).getChildNodes(J).getValueAsInteger();
                                        }
                                        else {
                                            // Any other header child is reported as error 2, and
                                            // parsing continues with the next child if
                                            // parsingError returns.
                                            int[] loadResult = { FLoadResult };
                                            String[] loadErrorMessage = { FLoadErrorMessage };
                                            SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", silent, loadResult, loadErrorMessage);
                                            FLoadResult = loadResult[0];
                                            FLoadErrorMessage = loadErrorMessage[0];
                                        }

                                    }

                                }

                            }

                        }

                    }

                }
                else {
                    if (SBBufferUtils.compareContent(node.getChildNodes(I).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
                    {
                        // The -1 values mean "not seen". The counters are reset for every batch
                        // item, while ActualBatchCount accumulates across all of them.
                        Operation = -1;
                        ItemResultStatus = -1;
                        OperationTag = 0;
                        ResultFlag = 0;
                        ActualBatchCount++;
                        // Scans the item's children only until both the operation and the result
                        // status have been seen, so a later repeat of either is not examined.
                        for (J = 0; J <= node.getChildNodes(I).getChildNodesCount() - 1; J++)
                        {
                            if (SBBufferUtils.compareContent(node.getChildNodes(I).getChildNodes(J).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OPERATION))
                            {
                                OperationTag++;
                                Operation = node.getChildNodes(I).getChildNodes(J).getValueAsInteger();
                            }

                            if (SBBufferUtils.compareContent(node.getChildNodes(I).getChildNodes(J).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_RESULT_STATUS))
                            {
                                ResultFlag++;
                                ItemResultStatus = node.getChildNodes(I).getChildNodes(J).getValueAsInteger();
                                // known result statuses are 0..3
                                if (((ItemResultStatus < 0) || (ItemResultStatus > 3)) && !silent)
                                {
                                    throw new EElKMIPError("Unknown Result Status");
                                }

                            }

                            if ((OperationTag > 0) && (ResultFlag > 0))
                            {
                                break;
                            }

                        }
                        // A missing result status is rejected, and a missing operation is accepted
                        // only when the status is 1. For example, an item holding only a status of
                        // 2 fails, while one holding only a status of 1 passes.
                        if (((ResultFlag == 0) || ((OperationTag == 0) && (ItemResultStatus != 1))) && !silent)
                        {
                            throw new EElKMIPError("Invalid Message");
                        }

                        // In silent mode, the item is still added even when the operation is -1 or
                        // the status is out of range, so it keeps an index in the list. Its body
                        // is loaded only for statuses 0 to 3.
                        ItemIndex = addBatchItem(Operation, ItemResultStatus);
                        if ((ItemResultStatus >= 0) && (ItemResultStatus <= 3))
                        {
                            getBatchItems(ItemIndex).loadFromNode(node.getChildNodes(I), silent);
                        }
                    }
                    else {
                        // Top-level children other than the header and batch items are reported as
                        // error 2.
                        int[] loadResult = { FLoadResult };
                        String[] loadErrorMessage = { FLoadErrorMessage };
                        SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", silent, loadResult, loadErrorMessage);
                        FLoadResult = loadResult[0];
                        FLoadErrorMessage = loadErrorMessage[0];
                    }

                }

            }

            // For example, a batch count of 2 with three batch item nodes fails. A missing batch
            // count field leaves BatchCount at 0 and also fails, as does a message whose time
            // stamp was never read.
            if (!isSet() || (BatchCount != ActualBatchCount) || (BatchCount == 0))
            {
                int[] loadResult = { FLoadResult };
                String[] loadErrorMessage = { FLoadErrorMessage };
                SBKMIPCommon.parsingError(5, "Invalid Message", silent, loadResult, loadErrorMessage);
                FLoadResult = loadResult[0];
                FLoadErrorMessage = loadErrorMessage[0];
            }

        }

    }

    /**
     * Clears this message first and then copies from src the protocol version, time stamp and its
     * set flag, attestation types, batch items and nonce.
     */
    public final void assign(TElKMIPResponseMessage src)
    {
        int I = 0;
        clear();
        FProtocolVersion.assign(src.getProtocolVersion());
        FTimeStamp = src.getTimeStamp();
        FIsSetTimeStamp = src.getIsSetTimeStamp();
        for (I = 0; I <= src.getAttestationTypeCount() - 1; I++)
        {
            addAttestationType(src.getAttestationType(I));
        }

        TElKMIPBatchItemFactory factory = new TElKMIPBatchItemFactory();
        try
        {
            for (I = 0; I <= src.getBatchCount() - 1; I++)
            {
                // Each item is created through addBatchItem from the source item's operation and
                // result status, and then its contents are copied from the source item.
                getBatchItems(addBatchItem(src.batchItems(I).getOperation(), src.batchItems(I).getResultStatus())).assign(src.batchItems(I));
            }

        }
        finally
        {
            Object[] tempVar0 = new Object[] { factory };
            SBUtils.freeAndNil(tempVar0);
            factory = (TElKMIPBatchItemFactory) tempVar0[0];
        }
        // The nonce is copied into the existing FNonce object, which this message keeps owning.
        FNonce.assign(src.getNonce());
    }

    /**
     * This is the path that marks the time stamp as set; writing FTimeStamp directly does not.
     */
    public final void setTimeStamp(Date value)
    {
        FIsSetTimeStamp = true;
        FTimeStamp = value;
    }

    protected final TElKMIPResponseBatchItem getBatchItems(int index)
    {
        // Returns null for an index at or past the count instead of failing. The cast relies on
        // the list holding only response batch items, as addBatchItem creates them.
        if (FBatchItems.getCount() <= index)
        {
            return null;
        }
        else {
            return (TElKMIPResponseBatchItem) FBatchItems.getItem(index);
        }

    }

    public final TElKMIPResponseBatchItem getBatchItem(int index)
    {
        return getBatchItems(index);
    }

    /**
     * Returns the list index of the new item. The factory is freed in the finally block even if
     * creating the item throws.
     */
    public final int addBatchItem(int operation, int resultStatus)
    {
        int result = 0;
        TElKMIPBatchItemFactory factory = new TElKMIPBatchItemFactory();
        try
        {
            result = FBatchItems.add_2(factory.createResponseInstance(operation, resultStatus, true));
        }
        finally
        {
            Object[] tempVar0 = new Object[] { factory };
            SBUtils.freeAndNil(tempVar0);
            factory = (TElKMIPBatchItemFactory) tempVar0[0];
        }
        return result;
    }

    /**
     * Frees the item before removing its slot, so the index must be valid. Later items shift down
     * by one index afterward.
     */
    public final void removeBatchItem(int index)
    {
        ((TElKMIPResponseBatchItem) FBatchItems.getItem(index)).Free();
        FBatchItems.removeAt(index);
    }

    /**
     * Unlike the no-argument constructor, this one does not set the time stamp to the current
     * time; FTimeStamp is left as the base constructor sets it.
     */
    public TElKMIPResponseMessage(int majorVersion, int minorVersion)
    {
        super(majorVersion, minorVersion);
        FNonce = new TElKMIPNonce(null, null);
    }

    // public accessor of the BatchItems property
    public final TElKMIPResponseBatchItem batchItems(int index)
    {
        return getBatchItems(index);
    }

}
