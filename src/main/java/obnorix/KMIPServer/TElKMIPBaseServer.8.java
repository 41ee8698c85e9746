package obnorix.KMIPServer;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIPCommon.EElKMIPError;
import obnorix.KMIPCommon.TElKMIPCancelResponse;
import obnorix.KMIPCommon.TElKMIPDecryptResponse;
import obnorix.KMIPCommon.TElKMIPDiscoverVersionsResponse;
import obnorix.KMIPCommon.TElKMIPEncryptResponse;
import obnorix.KMIPCommon.TElKMIPMessageExtension;
import obnorix.KMIPCommon.TElKMIPProtocolVersionList;
import obnorix.KMIPCommon.TElKMIPResponseMessage;

/*
 * KMIP base server: builds the response messages for the Discover Versions,
 * Cancel, Encrypt and Decrypt operations, with debug dumping of their contents.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject
{
    /**
     * Every call below appends one batch item to this single message. Calling several of these
     * methods in a row builds a response with several batch items.
     */
    protected TElKMIPResponseMessage FResponseMessage = new obnorix.KMIPCommon.TElKMIPResponseMessage();

    /**
     * Assembles the response for DiscoverVersions request.
     * @param result_status Result status.
     * @param protocol_versions The list of KMIP versions supported by a server.
     * @param unique_id The server-generated data unique identifying this operation.
     * @param message_extension Certan data that are not part of the KMIP standard.
     * @param asynchronous_correlation_value Asynchronous correlation value.
     */
    public final void discoverVersions(int result_status, TElKMIPProtocolVersionList protocol_versions, byte[] unique_id, TElKMIPMessageExtension message_extension, byte[] asynchronous_correlation_value)
    {
        // Index of the batch item added by this call. It is used for every setter below and for
        // removing the item if it is rejected.
        int batch_index;

        // Dumping runs only when a global dumper exists and its level ordinal is nonzero. In every
        // other case no dump string is built for this call.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "Creating response message with result for Discover Versions request");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "ResultStatus: " + SBStrUtils.intToStr(result_status));
            // A null list and an empty list are both logged as "NULL". A list with two versions
            // logs two Major/Minor pairs.
            if (protocol_versions != null && protocol_versions.getCount() > 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "Protocol Versions:");
                for (int last = protocol_versions.getCount() - 1, i = 0; i <= last; i++)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "Major: " + SBStrUtils.intToStr(protocol_versions.getItem(i).getMajor()));
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "Minor: " + SBStrUtils.intToStr(protocol_versions.getItem(i).getMinor()));
                }
            }
            else
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "Protocol Versions: NULL");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "UniqueID:");
            // A null array is passed with length 0, so a missing unique ID dumps nothing instead
            // of throwing when its length is read.
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", unique_id, 0, (unique_id != null) ? unique_id.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", asynchronous_correlation_value, 0, (asynchronous_correlation_value != null) ? asynchronous_correlation_value.length : 0);
        }

        // The operation code given here decides which response class addBatchItem creates, and the
        // cast on the next-but-one line depends on it. Changing the code without changing the cast
        // makes that cast fail with a ClassCastException at run time.
        batch_index = FResponseMessage.addBatchItem(30, result_status);
        FResponseMessage.getBatchItem(batch_index).setUniqueID(unique_id);
        ((TElKMIPDiscoverVersionsResponse)FResponseMessage.getBatchItem(batch_index)).getProtocolVersions().assign(protocol_versions);

        // A null extension is skipped, so the item keeps whatever extension addBatchItem gave it.
        if (message_extension != null)
            FResponseMessage.getBatchItem(batch_index).setMessageExtension(message_extension);

        // This is set last so that isSet, just below, checks the item with all of its fields
        // filled in.
        FResponseMessage.getBatchItem(batch_index).setAsynchronousCorrelationValue(asynchronous_correlation_value);

        // Validate response
        if (FResponseMessage.getBatchItem(batch_index).isSet())
            return;

        // The half-built item is removed before throwing, so a failed call leaves FResponseMessage
        // with the same batch items it had before. Any items added by earlier successful calls
        // stay in place.
        FResponseMessage.removeBatchItem(batch_index);
        throw(new EElKMIPError("Required parameters are not specified"));
    }

    /**
     * Assembles the response for Cancel request.
     * @param result_status Result status.
     * @param asynchronous_correlation_value Asynchronous correlation value.
     * @param cancellation_result Result of the cancellation.
     * @param unique_id The server-generated data unique identifying this operation.
     * @param message_extension Certan data that are not part of the KMIP standard.
     */
    public final void cancel(int result_status, byte[] asynchronous_correlation_value, int cancellation_result, byte[] unique_id, TElKMIPMessageExtension message_extension)
    {
        // Index of the batch item added by this call. It is used for every setter below and for
        // removing the item if it is rejected.
        int batch_index;

        // Dumping runs only when a global dumper exists and its level ordinal is nonzero. In every
        // other case no dump string is built for this call.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", "Creating response message with result for Cancel request");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", "ResultStatus: " + SBStrUtils.intToStr(result_status));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", "Cancellation Result: " + SBStrUtils.intToStr(cancellation_result));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", unique_id, 0, (unique_id != null) ? unique_id.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", asynchronous_correlation_value, 0, (asynchronous_correlation_value != null) ? asynchronous_correlation_value.length : 0);
        }

        // Operation code for Cancel. The casts below to TElKMIPCancelResponse depend on
        // addBatchItem creating that class for this code.
        batch_index = FResponseMessage.addBatchItem(25, result_status);
        FResponseMessage.getBatchItem(batch_index).setUniqueID(unique_id);
        ((TElKMIPCancelResponse)FResponseMessage.getBatchItem(batch_index)).setAsynchronousCorrelationValue(asynchronous_correlation_value);
        ((TElKMIPCancelResponse)FResponseMessage.getBatchItem(batch_index)).setCancellationResult(cancellation_result);

        // A null extension is skipped, so the item keeps whatever extension addBatchItem gave it.
        if (message_extension != null)
            FResponseMessage.getBatchItem(batch_index).setMessageExtension(message_extension);

        // The asynchronous correlation value is also set through the base batch item setter after
        // the Cancel-specific setter above. Both calls receive the same array.
        FResponseMessage.getBatchItem(batch_index).setAsynchronousCorrelationValue(asynchronous_correlation_value);

        // Validate response
        if (FResponseMessage.getBatchItem(batch_index).isSet())
            return;
        
        // The item is dropped before the exception is raised, so a rejected Cancel result is never
        // left in the message being assembled.
        FResponseMessage.removeBatchItem(batch_index);
        throw(new EElKMIPError("Required parameters are not specified"));
    }

    /**
     * Assembles the response for Encrypt request.
     * @param result_status Result status.
     * @param unique_identifier The unique identifier of a cryptographic object under which the encrypted data is encoded..
     * @param data Encrypted data.
     * @param iv_counter_nonce The IV, counter, or nonce to be used.
     * @param correlation_value The correlation value.
     * @param unique_id The server-generated data unique identifying this operation.
     * @param message_extension Certan data that are not part of the KMIP standard.
     * @param asynchronous_correlation_value Asynchronous correlation value.
     */
    public final void encrypt(int result_status, String unique_identifier, byte[] data, byte[] iv_counter_nonce, byte[] correlation_value, byte[] unique_id, TElKMIPMessageExtension message_extension, byte[] asynchronous_correlation_value)
    {
        // Index of the batch item added by this call. It is used for every setter below and for
        // removing the item if it is rejected.
        int batch_index;

        // Dumping runs only when a global dumper exists and its level ordinal is nonzero. In every
        // other case no dump string is built for this call.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "Creating response message with result of encryption operation");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "ResultStatus: " + SBStrUtils.intToStr(result_status));
            // String concatenation writes a null identifier as the text "null" instead of failing.
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "UniqueIdentifier: " + unique_identifier);
            // The payload is written at trace level, not debug like the other fields, so its bytes
            // appear only when the dumper is set to the more detailed level.
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "Data:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", data, 0, (data != null) ? data.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "IV/Counter/Nonce:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", iv_counter_nonce, 0, (iv_counter_nonce != null) ? iv_counter_nonce.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "CorrelationValue:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", correlation_value, 0, (correlation_value != null) ? correlation_value.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", unique_id, 0, (unique_id != null) ? unique_id.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", asynchronous_correlation_value, 0, (asynchronous_correlation_value != null) ? asynchronous_correlation_value.length : 0);
        }

        // Operation code for Encrypt. The TElKMIPEncryptResponse casts below depend on
        // addBatchItem creating that class for this code.
        batch_index = FResponseMessage.addBatchItem(31, result_status);
        FResponseMessage.getBatchItem(batch_index).setUniqueID(unique_id);
        ((TElKMIPEncryptResponse)FResponseMessage.getBatchItem(batch_index)).setUniqueIdentifier(unique_identifier);
        ((TElKMIPEncryptResponse)FResponseMessage.getBatchItem(batch_index)).setData(data);
        ((TElKMIPEncryptResponse)FResponseMessage.getBatchItem(batch_index)).setIVCounterNonce(iv_counter_nonce);
        ((TElKMIPEncryptResponse)FResponseMessage.getBatchItem(batch_index)).setCorrelationValue(correlation_value);

        // A null extension is skipped, so the item keeps whatever extension addBatchItem gave it.
        if (message_extension != null)
            FResponseMessage.getBatchItem(batch_index).setMessageExtension(message_extension);

        // This is set last so that isSet, just below, checks the item with all of its fields
        // filled in.
        FResponseMessage.getBatchItem(batch_index).setAsynchronousCorrelationValue(asynchronous_correlation_value);

        // Validate response
        if (FResponseMessage.getBatchItem(batch_index).isSet())
            return;

        // The item is dropped before the exception is raised, so a rejected Encrypt result is
        // never left in the message being assembled.
        FResponseMessage.removeBatchItem(batch_index);
        throw(new EElKMIPError("Required parameters are not specified"));
    }

    /**
     * Assembles the response for Decrypt request.
     * @param result_status Result status.
     * @param unique_identifier The unique identifier of a cryptographic object under which the encrypted data is encoded..
     * @param data Decrypted data.
     * @param correlation_value The correlation value.
     * @param unique_id The server-generated data unique identifying this operation.
     * @param message_extension Certan data that are not part of the KMIP standard.
     * @param asynchronous_correlation_value Asynchronous correlation value.
     */
    public final void decrypt(int result_status, String unique_identifier, byte[] data, byte[] correlation_value, byte[] unique_id, TElKMIPMessageExtension message_extension, byte[] asynchronous_correlation_value)
    {
        // Index of the batch item added by this call. It is used for every setter below and for
        // removing the item if it is rejected.
        int batch_index;

        // Dumping runs only when a global dumper exists and its level ordinal is nonzero. In every
        // other case no dump string is built for this call.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", "Creating response message with result of decryption operation");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", "ResultStatus: " + SBStrUtils.intToStr(result_status));
            // String concatenation writes a null identifier as the text "null" instead of failing.
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", "UniqueIdentifier: " + unique_identifier);
            // The decrypted payload is written at trace level, not debug like the other fields, so
            // its bytes appear only when the dumper is set to the more detailed level.
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", "Data:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", data, 0, (data != null) ? data.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", "CorrelationValue:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", correlation_value, 0, (correlation_value != null) ? correlation_value.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", unique_id, 0, (unique_id != null) ? unique_id.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", asynchronous_correlation_value, 0, (asynchronous_correlation_value != null) ? asynchronous_correlation_value.length : 0);
        }

        // Operation code for Decrypt. The TElKMIPDecryptResponse casts below depend on
        // addBatchItem creating that class for this code.
        batch_index = FResponseMessage.addBatchItem(32, result_status);
        FResponseMessage.getBatchItem(batch_index).setUniqueID(unique_id);
        ((TElKMIPDecryptResponse)FResponseMessage.getBatchItem(batch_index)).setUniqueIdentifier(unique_identifier);
        ((TElKMIPDecryptResponse)FResponseMessage.getBatchItem(batch_index)).setData(data);
        ((TElKMIPDecryptResponse)FResponseMessage.getBatchItem(batch_index)).setCorrelationValue(correlation_value);

        // A null extension is skipped, so the item keeps whatever extension addBatchItem gave it.
        if (message_extension != null)
            FResponseMessage.getBatchItem(batch_index).setMessageExtension(message_extension);

        // This is set last so that isSet, just below, checks the item with all of its fields
        // filled in.
        FResponseMessage.getBatchItem(batch_index).setAsynchronousCorrelationValue(asynchronous_correlation_value);

        // Validate response
        if (FResponseMessage.getBatchItem(batch_index).isSet())
            return;

        // The item is dropped before the exception is raised, so a rejected Decrypt result is
        // never left in the message being assembled.
        FResponseMessage.removeBatchItem(batch_index);
        throw(new EElKMIPError("Required parameters are not specified"));
    }

}
