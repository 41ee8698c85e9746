/*
 * Represents the request batch item of a KMIP revoke operation: an optional unique identifier, a
 * required revocation reason and an optional compromise occurrence date. After the base class
 * writes the batch-item header, saveToNode serializes these fields under a request payload child,
 * and loadFromNode parses such a payload back. Load problems go through SBKMIPCommon.parsingError
 * together with the doNotRaiseException flag, and the outcome is kept in FLoadResult and
 * FLoadErrorMessage. isSet gates both directions: it needs a set base item and a set reason, and
 * for reason codes 2 and 3 it also needs the date flag. The flag, not the Date field, decides
 * whether a date counts as present.
 */
package obnorix.KMIPCommon;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPRevokeRequest extends TElKMIPRequestBatchItem
{
    protected Date FCompromiseOccurrenceDate;
    protected String FUniqueIdentifier;
    protected TElKMIPRevocationReason FRevocationReason;
    protected boolean FIsSetCompromiseOccurrenceDate;
    public TElKMIPRevokeRequest(byte[] uniqueBatchIDBuffer) {
        // Operation code 19 is passed to the base batch item; the constructor taking an int
        // operation lets the caller choose this code instead.
        super(19, uniqueBatchIDBuffer);
        FRevocationReason = new TElKMIPRevocationReason();
        FUniqueIdentifier = "";
        FIsSetCompromiseOccurrenceDate = false;
    }
    public TElKMIPRevokeRequest(int reasonCode, String message, String uniqueIdentifier, byte[] uniqueBatchIDBuffer) {
        this(uniqueBatchIDBuffer);
        // A reason code outside 1..7 makes setReasonCode throw, so construction fails.
        FRevocationReason.setReasonCode(reasonCode);
        FRevocationReason.setMessage(message);
        FUniqueIdentifier = uniqueIdentifier;
    }
    public void Destroy() {
        Object[] __temp_obj__ = new Object[] { FRevocationReason };
        SBUtils.freeAndNil(__temp_obj__);
        FRevocationReason = (TElKMIPRevocationReason)__temp_obj__[0];
        super.Destroy();
    }

    protected void clear() {
        super.clear();
        FUniqueIdentifier = "";
        // Only the flag is cleared and the old Date stays in the field; isSet and saveToNode look
        // only at the flag.
        FIsSetCompromiseOccurrenceDate = false;
        FRevocationReason.clear();
    }

    public boolean isSet()
    {
        boolean result;
        // The test below subtracts 2 from the code, XORs the result with the sign bit and compares
        // it with 0x80000002, which is an unsigned check that code-2 is below 2. Code 2 gives
        // 0x80000000 (true), code 3 gives 0x80000001 (true), code 4 gives 0x80000002 (false), and
        // code 1 gives 0x7FFFFFFF (false).
        result = (super.isSet()) && (FRevocationReason.isSet());
        // Reason codes 2 and 3 require a compromise occurrence date
        if ((result) && ((FRevocationReason.getReasonCode() - 2 ^ 0x80000000) < -2147483646))
            result = FIsSetCompromiseOccurrenceDate;
        return result;
    }

    public void saveToNode(TElKMIPNode node)
    {
        int i0;
        if (!isSet())
            throw new EElKMIPError("Invalid Batch Item");
        super.saveToNode(node);
        // The payload node is appended first and its index i0 is kept, so the fields go inside it
        // in the order identifier, reason, date.
        i0 = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
        // A null or empty identifier is left out of the payload.
        if ((FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) != 0)
            node.getChildNode(i0).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
        // A blank child is created inside the payload and filled by the reason with isAttribute
        // false, which gives it the revocation-reason tag.
        FRevocationReason.saveToNode(node.getChildNode(i0).getChildNode(node.getChildNode(i0).addChildNode(null)), false);
        // The date is written whenever the flag is set, even for reason codes that do not require
        // it.
        if (FIsSetCompromiseOccurrenceDate)
            node.getChildNode(i0).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_COMPROMISE_OCCURRENCE_DATE), FCompromiseOccurrenceDate));
    }

    public void loadFromNode(TElKMIPNode node, boolean doNotRaiseException)
    {
        int i1, i2;
        TElKMIPNode batchItem;
        boolean fulfilledUniqueIdentifier, fulfilledRevocationReason, fulfilledCompromiseOccurrenceDate;
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
        {
            // FLoadResult and FLoadErrorMessage are wrapped in one-element arrays so parsingError
            // can update them, and are copied back after the call; each error report below uses
            // the same pattern.
            int[] loadResult = {FLoadResult};
            String[] errorMessage = new String[1];
            system.fpc_initialize_array_unicodestring(errorMessage, 0);
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", doNotRaiseException, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
            // A wrong outer tag ends parsing before clear runs, so the previous contents stay in
            // place.
            return;
        }
        clear();
        // baseLoadFromNode returns the index of the child that holds the payload fields, or a
        // negative value.
        i2 = baseLoadFromNode(node, true);
        // No return follows this report, so control also reaches the final isSet check; the reason
        // was cleared, so that check fails too.
        if (i2 <= -1)
        {
            int[] loadResult = {FLoadResult};
            String[] errorMessage = new String[1];
            system.fpc_initialize_array_unicodestring(errorMessage, 0);
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", doNotRaiseException, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
        }
        else
        {
            batchItem = node.getChildNode(i2);
            fulfilledUniqueIdentifier = false;
            fulfilledRevocationReason = false;
            fulfilledCompromiseOccurrenceDate = false;
            i1 = -1;
            // Children are visited by index from 0 to count-1, and the do-while runs only when at
            // least one child exists.
            i2 = batchItem.getChildNodesCount() - 1;
            if (i2 >= 0)
            {
                do
                {
                    i1 = i1 + 1;
                    // Each child is matched against the three known tags; any other tag is
                    // reported as an unknown field, and the loop goes on with the next child.
                    if (!SBBufferUtils.compareContent(batchItem.getChildNode(i1).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
                    {
                        if (!SBBufferUtils.compareContent(batchItem.getChildNode(i1).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_REVOCATION_REASON))
                        {
                            if (!SBBufferUtils.compareContent(batchItem.getChildNode(i1).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_COMPROMISE_OCCURRENCE_DATE))
                            {
                                int[] loadResult = {FLoadResult};
                                String[] errorMessage = new String[1];
                                system.fpc_initialize_array_unicodestring(errorMessage, 0);
                                errorMessage[0] = FLoadErrorMessage;
                                SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", doNotRaiseException, loadResult, errorMessage);
                                FLoadResult = loadResult[0];
                                FLoadErrorMessage = errorMessage[0];
                            }
                            else
                            {
                                // A second date is reported as a duplicate but is still applied
                                // below, so the last one read wins.
                                if (!fulfilledCompromiseOccurrenceDate)
                                    fulfilledCompromiseOccurrenceDate = true;
                                else
                                {
                                    int[] loadResult = {FLoadResult};
                                    String[] errorMessage = new String[1];
                                    system.fpc_initialize_array_unicodestring(errorMessage, 0);
                                    errorMessage[0] = FLoadErrorMessage;
                                    SBKMIPCommon.parsingError(3, "Message contains duplicate fields", doNotRaiseException, loadResult, errorMessage);
                                    FLoadResult = loadResult[0];
                                    FLoadErrorMessage = errorMessage[0];
                                }
                                // setCompromiseOccurrenceDate also raises the flag that isSet
                                // needs for codes 2 and 3.
                                setCompromiseOccurrenceDate(batchItem.getChildNode(i1).getValueAsDateTime());
                            }
                        }
                        else
                        {
                            if (!fulfilledRevocationReason)
                                fulfilledRevocationReason = true;
                            else
                            {
                                int[] loadResult = {FLoadResult};
                                String[] errorMessage = new String[1];
                                system.fpc_initialize_array_unicodestring(errorMessage, 0);
                                errorMessage[0] = FLoadErrorMessage;
                                SBKMIPCommon.parsingError(3, "Message contains duplicate fields", doNotRaiseException, loadResult, errorMessage);
                                FLoadResult = loadResult[0];
                                FLoadErrorMessage = errorMessage[0];
                            }
                            try
                            {
                                // Exceptions from the reason parser, such as an out-of-range code,
                                // a missing code or a wrong tag, are turned into a parsing error
                                // instead of propagating.
                                FRevocationReason.loadFromNode(batchItem.getChildNode(i1), false);
                            }
                            catch (Throwable e)
                            {
                                int[] loadResult = {FLoadResult};
                                String[] errorMessage = new String[1];
                                system.fpc_initialize_array_unicodestring(errorMessage, 0);
                                errorMessage[0] = FLoadErrorMessage;
                                SBKMIPCommon.parsingError(5, "Invalid Revocation Reason", doNotRaiseException, loadResult, errorMessage);
                                FLoadResult = loadResult[0];
                                FLoadErrorMessage = errorMessage[0];
                            }
                        }
                    }
                    else
                    {
                        if (!fulfilledUniqueIdentifier)
                            fulfilledUniqueIdentifier = true;
                        else
                        {
                            int[] loadResult = {FLoadResult};
                            String[] errorMessage = new String[1];
                            system.fpc_initialize_array_unicodestring(errorMessage, 0);
                            errorMessage[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", doNotRaiseException, loadResult, errorMessage);
                            FLoadResult = loadResult[0];
                            FLoadErrorMessage = errorMessage[0];
                        }
                        // As with the other fields, a repeated identifier overwrites the earlier
                        // one after the duplicate is reported.
                        FUniqueIdentifier = batchItem.getChildNode(i1).getValueAsString();
                    }
                } while (i2 != i1);
            }
        }
        // This final check catches a missing reason, a missing date for codes 2 or 3, or a failed
        // base load.
        if (!isSet())
        {
            int[] loadResult = {FLoadResult};
            String[] errorMessage = new String[1];
            system.fpc_initialize_array_unicodestring(errorMessage, 0);
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", doNotRaiseException, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
        }
    }

    public void assign(TElKMIPRequestBatchItem source)
    {
        // The type check guarantees that the casts below succeed. The reason is copied field by
        // field into this object's own instance, while the Date reference itself is shared with
        // the source.
        if (!(source instanceof TElKMIPRevokeRequest))
            throw new EElKMIPError("Invalid type cast");
        super.assign(source);
        String tempS = ((TElKMIPRevokeRequest)source).getUniqueIdentifier();
        FUniqueIdentifier = tempS;
        FRevocationReason.assign(((TElKMIPRevokeRequest)source).getRevocationReason());
        FCompromiseOccurrenceDate = ((TElKMIPRevokeRequest)source).getCompromiseOccurrenceDate();
        FIsSetCompromiseOccurrenceDate = ((TElKMIPRevokeRequest)source).getIsSetCompromiseOccurrenceDate();
    }

    /**
     * This constructor and the next leave FUniqueIdentifier null and the date flag false;
     * saveToNode treats a null identifier the same as an empty one.
     */
    public TElKMIPRevokeRequest()
    {
        super();
        FRevocationReason = new TElKMIPRevocationReason();
    }

    public TElKMIPRevokeRequest(int operation, byte[] uniqueBatchIDBuffer)
    {
        super(operation, uniqueBatchIDBuffer);
        FRevocationReason = new TElKMIPRevocationReason();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public Date getCompromiseOccurrenceDate() {
        return FCompromiseOccurrenceDate;
    }

    public boolean getIsSetCompromiseOccurrenceDate() {
        return FIsSetCompromiseOccurrenceDate;
    }

    public TElKMIPRevocationReason getRevocationReason() {
        return FRevocationReason;
    }

    public String getUniqueIdentifier() {
        return FUniqueIdentifier;
    }

    /**
     * Any value, including null, marks the date as present for isSet and saveToNode.
     */
    public final void setCompromiseOccurrenceDate(Date value) {
        FIsSetCompromiseOccurrenceDate = true;
        FCompromiseOccurrenceDate = value;
    }

    public void setUniqueIdentifier(String value) {
        FUniqueIdentifier = value;
    }
    static {
        fpc_init_typed_consts_helper();
    }
}
