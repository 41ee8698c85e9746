/*
 * Models the response to a KMIP Signature Verify operation (operation code 34) and converts it to
 * and from a tree of TElKMIPNode tags. The base class handles the shared batch-item fields. This
 * class adds a response payload holding a unique identifier, a validity indicator, and optional
 * data and correlation bytes. saveToNode and loadFromNode both rely on isSet, so a response must
 * have result status 1, or a non-empty identifier and a validity indicator above zero, before it
 * is written or accepted as loaded. Load problems go through SBKMIPCommon.parsingError, which
 * receives the strict flag and the current load result and message.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPSignatureVerifyResponse extends TElKMIPResponseBatchItem
{
    protected String FUniqueIdentifier;
    /**
     * 0 means not set; setValidityIndicator accepts only 1 to 3, and loadFromNode reports anything
     * else.
     */
    protected int FValidityIndicator;
    /**
     * Optional payload bytes; a null or empty array is treated as absent and not written.
     */
    protected byte[] FData;
    protected byte[] FCorrelationValue;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Starts with an empty identifier, validity 0 and empty byte arrays, so unless resultStatus is
     * 1 the item is not set until the identifier and validity are filled in.
     */
    public TElKMIPSignatureVerifyResponse(int resultStatus, byte[] payload)
    {
        super(34 /* Signature Verify operation */, resultStatus, payload);

        FUniqueIdentifier = "";
        FValidityIndicator = 0;
        FData = SBUtils.emptyArray();
        FCorrelationValue = SBUtils.emptyArray();
    }

    /**
     * Validity goes through setValidityIndicator, so a value outside 1..3 throws here after the
     * fields were already initialised.
     */
    public TElKMIPSignatureVerifyResponse(int resultStatus, String uniqueIdentifier, int validityIndicator, byte[] payload)
    {
        this(resultStatus, payload);

        FUniqueIdentifier = uniqueIdentifier;
        setValidityIndicator(validityIndicator);
    }

    /**
     * Returns the payload fields to the same empty state the constructor gives; loadFromNode calls
     * it first so values from an earlier load do not survive.
     */
    @Override
    protected void clear()
    {
        super.clear();

        FUniqueIdentifier = "";
        FValidityIndicator = 0;
        FData = SBUtils.emptyArray();
        FCorrelationValue = SBUtils.emptyArray();
    }

    @Override
    public boolean isSet()
    {
        // Example: status 0 with identifier "k1" and validity 2 is set; the same item with
        // validity 0, or with an empty identifier, is not.
        boolean result;

        result = super.isSet();
        if (!result)
            return result;

        // failed responses (status 1) carry no payload
        result = FResultStatus == 1;
        if (!result)
            result = FUniqueIdentifier != null && FUniqueIdentifier.length() > 0 && FValidityIndicator > 0;

        return result;
    }

    @Override
    public void saveToNode(TElKMIPNode node)
    {
        if (!isSet())
            throw new EElKMIPError("Invalid Batch Item");
        super.saveToNode(node);

        // Only non-failed responses get a payload; a status-1 item is written with the base fields
        // alone.
        if (FResultStatus != 1)
        {
            // addChildNode returns the index of the new payload node, and each following child is
            // appended to the node at that index.
            int childNode = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));

            node.getChildNode(childNode).addChildNode(new TElKMIPNode(TByteArrayConst.assign(
                    SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7 /* text string */, FUniqueIdentifier));
            node.getChildNode(childNode).addChildNode(new TElKMIPNode(TByteArrayConst.assign(
                    SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDITY_INDICATOR), 5 /* enumeration */, FValidityIndicator, null));

            // A null array and a zero-length array are both skipped.
            if ((FData != null ? FData.length : 0) > 0)
            {
                node.getChildNode(childNode).addChildNode(new TElKMIPNode(TByteArrayConst.assign(
                        SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8 /* byte string */, FData));

            }
            if ((FCorrelationValue != null ? FCorrelationValue.length : 0) > 0)
            {

                node.getChildNode(childNode).addChildNode(new TElKMIPNode(TByteArrayConst.assign(
                        SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8 /* byte string */, FCorrelationValue));
            }
        }
    }

    @Override
    public void loadFromNode(TElKMIPNode node, boolean strict)
    {
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
        {
            // parsingError receives the load result and message through one-element arrays and may
            // change them, so both are copied back after the call; every error below repeats this
            // pattern.
            int[] loadResult = { this.FLoadResult };
            String[] loadErrorMessage = { this.FLoadErrorMessage };
            
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, loadResult, loadErrorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = loadErrorMessage[0];
        }
        else
        {
            // Clearing first means any field missing from the node ends up empty or 0 rather than
            // keeping an old value.
            clear();
            boolean hasUniqueIdentifier = false;
            boolean hasValidityIndicator = false;
            boolean hasData = false;
            boolean hasCorrelationValue = false;
            int i = -1;
            // baseLoadFromNode reads the shared fields and returns the index of the response
            // payload child, or -1 when there is none; in that case only the final isSet check
            // runs.
            int responsePayloadIndex = baseLoadFromNode(node, true);

            if (responsePayloadIndex > -1)
            {
                TElKMIPNode responsePayloadNode = node.getChildNode(responsePayloadIndex);
                int numResponsePayloadChildren = responsePayloadNode.getChildNodesCount();
                // i starts at -1 and is incremented at the top of the loop, so it visits indices 0
                // to count-1.
                while (numResponsePayloadChildren - 1 > i)
                {
                    i += 1;
                    if (SBBufferUtils.compareContent(responsePayloadNode.getChildNode(i).getTagName(),
                            SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
                    {

                        // A repeated tag is reported with code 3; if parsingError returns, the
                        // later value replaces the earlier one.
                        if (hasUniqueIdentifier)
                        {
                            int[] loadResult1 = { this.FLoadResult };
                            String[] loadErrorMessage1 = { this.FLoadErrorMessage };
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult1, loadErrorMessage1);
                            FLoadResult = loadResult1[0];
                            FLoadErrorMessage = loadErrorMessage1[0];
                        }

                        hasUniqueIdentifier = true;
                        FUniqueIdentifier = responsePayloadNode.getChildNode(i).getValueAsString();
                    }
                    else if (SBBufferUtils.compareContent(responsePayloadNode.getChildNode(i).getTagName(),
                            SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDITY_INDICATOR))
                    {

                        if (hasValidityIndicator)
                        {
                            int[] loadResult1 = { this.FLoadResult };
                            String[] loadErrorMessage1 = { this.FLoadErrorMessage };
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult1, loadErrorMessage1);
                            FLoadResult = loadResult1[0];
                            FLoadErrorMessage = loadErrorMessage1[0];
                        }

                        hasValidityIndicator = true;
                        FValidityIndicator = responsePayloadNode.getChildNode(i).getValueAsInteger();
                        // The out-of-range value is still stored. For example, 5 is kept and
                        // passes isSet, while 0 also fails the final check.
                        if (FValidityIndicator < 1 || FValidityIndicator > 3)  /* known values are 1..3 */
                        {
                            int[] loadResult1 = { this.FLoadResult };
                            String[] loadErrorMessage1 = { this.FLoadErrorMessage };
                            SBKMIPCommon.parsingError(4, "Unknown Validity Indicator", strict, loadResult1, loadErrorMessage1);
                            FLoadResult = loadResult1[0];
                            FLoadErrorMessage = loadErrorMessage1[0];
                        }
                    }
                    else if (SBBufferUtils.compareContent(responsePayloadNode.getChildNode(i).getTagName(),
                            SBKMIPEncodingCommon.SB_KMIP_TAG_DATA))
                    {

                        if (hasData)
                        {
                            int[] loadResult1 = { this.FLoadResult };
                            String[] loadErrorMessage1 = { this.FLoadErrorMessage };
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult1, loadErrorMessage1);
                            FLoadResult = loadResult1[0];
                            FLoadErrorMessage = loadErrorMessage1[0];
                        }

                        hasData = true;
                        FData = responsePayloadNode.getChildNode(i).getValueAsByteArray();
                    }
                    else if (SBBufferUtils.compareContent(responsePayloadNode.getChildNode(i).getTagName(),
                            SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE))
                    {

                        if (hasCorrelationValue)
                        {
                            int[] loadResult1 = { this.FLoadResult };
                            String[] loadErrorMessage1 = { this.FLoadErrorMessage };
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult1, loadErrorMessage1);
                            FLoadResult = loadResult1[0];
                            FLoadErrorMessage = loadErrorMessage1[0];
                        }

                        hasCorrelationValue = true;
                        FCorrelationValue = responsePayloadNode.getChildNode(i).getValueAsByteArray();
                    }
                    else
                    {
                        // Unrecognised tags are reported with code 2 and otherwise skipped.
                        int[] loadResult1 = { this.FLoadResult };
                        String[] loadErrorMessage1 = { this.FLoadErrorMessage };
                        SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, loadResult1, loadErrorMessage1);
                        FLoadResult = loadResult1[0];
                        FLoadErrorMessage = loadErrorMessage1[0];
                    }
                }
            }

            // Final check, code 5. For example, a status-0 payload without a Unique Identifier
            // leaves the identifier empty and fails here.
            if (!isSet())
            {
                int[] loadResult1 = { this.FLoadResult };
                String[] loadErrorMessage1 = { this.FLoadErrorMessage };
                SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, loadResult1, loadErrorMessage1);
                FLoadResult = loadResult1[0];
                FLoadErrorMessage = loadErrorMessage1[0];
            }
        }
    }

    @Override
    public void assign(TElKMIPResponseBatchItem source)
    {
        if (!(source instanceof TElKMIPSignatureVerifyResponse))
            throw new EElKMIPError("Invalid type cast");

        // The type check comes before super.assign, so a source of another type throws before
        // anything is copied.
        super.assign(source);

        FUniqueIdentifier = ((TElKMIPSignatureVerifyResponse) source).getUniqueIdentifier();
        // These go through the setters, which store the result of SBBufferUtils.cloneArray.
        setData(((TElKMIPSignatureVerifyResponse) source).getData());
        setCorrelationValue(((TElKMIPSignatureVerifyResponse) source).getCorrelationValue());
        // Read straight into the field rather than through setValidityIndicator, so a source
        // holding 0 is copied without throwing.
        FValidityIndicator = ((TElKMIPSignatureVerifyResponse) source).getValidityIndicator();
    }

    public final void setValidityIndicator(int value)
    {
        // The same 1..3 range that loadFromNode checks, but here a bad value throws instead of
        // being reported.
        if (value < 1 || value > 3) /* known values are 1..3 */
            throw new EElKMIPError("Unknown Validity Indicator");

        FValidityIndicator = value;
    }

    public final void setData(byte[] value)
    {
        FData = SBBufferUtils.cloneArray(value);
    }

    public final void setCorrelationValue(byte[] value)
    {
        FCorrelationValue = SBBufferUtils.cloneArray(value);
    }

    public TElKMIPSignatureVerifyResponse()
    {
        super();
    }

    /**
     * Passes the operation code through as given instead of fixing it to 34; the payload fields
     * are not initialised here.
     */
    public TElKMIPSignatureVerifyResponse(int operation, int resultStatus, byte[] payload)
    {
        super(operation, resultStatus, payload);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public byte[] getCorrelationValue()
    {
        return FCorrelationValue;
    }

    public byte[] getData()
    {
        return FData;
    }

    public String getUniqueIdentifier()
    {
        return FUniqueIdentifier;
    }

    public int getValidityIndicator()
    {
        return FValidityIndicator;
    }

    /**
     * No check; an empty or null identifier makes a non-failed response unset.
     */
    public void setUniqueIdentifier(String value)
    {
        FUniqueIdentifier = value;
    }

}
