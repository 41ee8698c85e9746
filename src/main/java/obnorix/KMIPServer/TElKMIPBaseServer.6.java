package obnorix.KMIPServer;
import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIPCommon.EElKMIPError;
import obnorix.KMIPCommon.TElKMIPArchiveResponse;
import obnorix.KMIPCommon.TElKMIPDestroyResponse;
import obnorix.KMIPCommon.TElKMIPMessageExtension;
import obnorix.KMIPCommon.TElKMIPRecoverResponse;
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPRevokeResponse;
import obnorix.KMIPCommon.TElKMIPValidateResponse;

/**
 * Builds the batch items of one KMIP response message. Every public method appends one batch item
 * to FResponseMessage, so calling several of them in turn yields a multi-item batch in call order.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject {

	/**
	 * Written only by recoverObject, and only after a successful Recover.
	 */
	protected String FIDPlaceholder;

	/**
	 * Created with the server and reused across calls; each operation method adds to it rather
	 * than replacing it.
	 */
	protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();

	/**
	 * Appends a Revoke result to the response. MessageExtension is attached only when non-null, so
	 * passing null keeps any extension the item already has; UniqueID and the correlation value
	 * are set even when null. Throws EElKMIPError if the item is incomplete.
	 */
	public final void revokeObject(int ResultStatus, String UniqueIdentifier, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue) {
		String[] m = new String[1];
		// Tracing runs only when a dumper is installed and its level is above zero. The byte
		// arrays are logged with length 0 when null, so tracing never dereferences a null array.
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", "Creating response message with result for Revoke request");
			m[0] = "";
			system.fpc_unicodestr_concat(m, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", m[0]);
			m[0] = "";
			system.fpc_unicodestr_concat(m, "UniqueIdentifier: ", UniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", m[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", UniqueID, 0, UniqueID != null ? UniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", AsynchronousCorrelationValue, 0, AsynchronousCorrelationValue != null ? AsynchronousCorrelationValue.length : 0);
		}

		// 19: KMIP Revoke operation
		int index = FResponseMessage.addBatchItem(19, ResultStatus);
		(FResponseMessage.getBatchItem(index)).setUniqueID(UniqueID);
		((TElKMIPRevokeResponse)(FResponseMessage.getBatchItem(index))).setUniqueIdentifier(UniqueIdentifier);
		// A null extension is skipped, not written as null.
		if (MessageExtension != null) {
			(FResponseMessage.getBatchItem(index)).setMessageExtension(MessageExtension);
		}
		(FResponseMessage.getBatchItem(index)).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);
		// The batch item stays in the message only if isSet() accepts what was filled in;
		// otherwise it is taken out again before the error is thrown, so a rejected call leaves
		// FResponseMessage as it was before the call.
		if (!(FResponseMessage.getBatchItem(index)).isSet()) {
			FResponseMessage.removeBatchItem(index);
			throw new EElKMIPError("Required parameters are not specified");
		}
	}

	/**
	 * Same contract as revokeObject, but the appended item is a Destroy result.
	 */
	public final void destroyObject(int ResultStatus, String UniqueIdentifier, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue) {
		String[] m = new String[1];
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DestroyObject", "Creating response message with result for Destroy request");
			m[0] = "";
			system.fpc_unicodestr_concat(m, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DestroyObject", m[0]);
			m[0] = "";
			system.fpc_unicodestr_concat(m, "UniqueIdentifier: ", UniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DestroyObject", m[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DestroyObject", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DestroyObject", UniqueID, 0, UniqueID != null ? UniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DestroyObject", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DestroyObject", AsynchronousCorrelationValue, 0, AsynchronousCorrelationValue != null ? AsynchronousCorrelationValue.length : 0);
		}

		// 20: KMIP Destroy operation
		int index = FResponseMessage.addBatchItem(20, ResultStatus);
		(FResponseMessage.getBatchItem(index)).setUniqueID(UniqueID);
		((TElKMIPDestroyResponse)(FResponseMessage.getBatchItem(index))).setUniqueIdentifier(UniqueIdentifier);
		// A null extension is skipped, not written as null.
		if (MessageExtension != null) {
			(FResponseMessage.getBatchItem(index)).setMessageExtension(MessageExtension);
		}
		(FResponseMessage.getBatchItem(index)).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);
		// Removing the item before throwing keeps a half-built Destroy item out of the response.
		if (!(FResponseMessage.getBatchItem(index)).isSet()) {
			FResponseMessage.removeBatchItem(index);
			throw new EElKMIPError("Required parameters are not specified");
		}
	}

	/**
	 * Same contract as revokeObject, but the appended item is an Archive result.
	 */
	public final void archiveObject(int ResultStatus, String UniqueIdentifier, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue) {
		String[] m = new String[1];
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ArchiveObject", "Creating response message with result for Archive request");
			m[0] = "";
			system.fpc_unicodestr_concat(m, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ArchiveObject", m[0]);
			m[0] = "";
			system.fpc_unicodestr_concat(m, "UniqueIdentifier: ", UniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ArchiveObject", m[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ArchiveObject", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ArchiveObject", UniqueID, 0, UniqueID != null ? UniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ArchiveObject", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ArchiveObject", AsynchronousCorrelationValue, 0, AsynchronousCorrelationValue != null ? AsynchronousCorrelationValue.length : 0);
		}

		// 21: KMIP Archive operation
		int index = FResponseMessage.addBatchItem(21, ResultStatus);
		(FResponseMessage.getBatchItem(index)).setUniqueID(UniqueID);
		((TElKMIPArchiveResponse)(FResponseMessage.getBatchItem(index))).setUniqueIdentifier(UniqueIdentifier);
		// A null extension is skipped, not written as null.
		if (MessageExtension != null) {
			(FResponseMessage.getBatchItem(index)).setMessageExtension(MessageExtension);
		}
		(FResponseMessage.getBatchItem(index)).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);
		// Removing the item before throwing keeps a half-built Archive item out of the response.
		if (!(FResponseMessage.getBatchItem(index)).isSet()) {
			FResponseMessage.removeBatchItem(index);
			throw new EElKMIPError("Required parameters are not specified");
		}
	}

	/**
	 * Same contract as revokeObject, but the appended item is a Recover result. It also updates
	 * FIDPlaceholder when the result status is 0.
	 */
	public final void recoverObject(int ResultStatus, String UniqueIdentifier, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue) {
		String[] m = new String[1];
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RecoverObject", "Creating response message with result for Recover request");
			m[0] = "";
			system.fpc_unicodestr_concat(m, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RecoverObject", m[0]);
			m[0] = "";
			system.fpc_unicodestr_concat(m, "UniqueIdentifier: ", UniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RecoverObject", m[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RecoverObject", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RecoverObject", UniqueID, 0, UniqueID != null ? UniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RecoverObject", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RecoverObject", AsynchronousCorrelationValue, 0, AsynchronousCorrelationValue != null ? AsynchronousCorrelationValue.length : 0);
		}

		// 22: KMIP Recover operation
		int index = FResponseMessage.addBatchItem(22, ResultStatus);
		(FResponseMessage.getBatchItem(index)).setUniqueID(UniqueID);
		((TElKMIPRecoverResponse)(FResponseMessage.getBatchItem(index))).setUniqueIdentifier(UniqueIdentifier);
		// A null extension is skipped, not written as null.
		if (MessageExtension != null) {
			(FResponseMessage.getBatchItem(index)).setMessageExtension(MessageExtension);
		}
		(FResponseMessage.getBatchItem(index)).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);
		// This check runs before FIDPlaceholder is updated, so a rejected Recover never changes
		// it.
		if (!(FResponseMessage.getBatchItem(index)).isSet()) {
			FResponseMessage.removeBatchItem(index);
			throw new EElKMIPError("Required parameters are not specified");
		}
		// 0: successful result status
		if (ResultStatus == 0) {
			// Only a successful Recover (result status 0) records its UniqueIdentifier in
			// FIDPlaceholder; a failed Recover leaves the previous value in place. A call that
			// throws above never reaches this line.
			FIDPlaceholder = UniqueIdentifier;
		}
	}

	/**
	 * Appends a Validate result. It carries ValidationIndicator in place of a UniqueIdentifier;
	 * otherwise the rules match revokeObject, including the EElKMIPError when the item is
	 * incomplete.
	 */
	public final void validate(int ResultStatus, int ValidationIndicator, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue) {
		String[] m = new String[1];
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Validate", "Creating response message with result for Validate request");
			m[0] = "";
			system.fpc_unicodestr_concat(m, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Validate", m[0]);
			m[0] = "";
			system.fpc_unicodestr_concat(m, "ValidityIndicator: ", SBStrUtils.intToStr(ValidationIndicator));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Validate", m[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Validate", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Validate", UniqueID, 0, UniqueID != null ? UniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Validate", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Validate", AsynchronousCorrelationValue, 0, AsynchronousCorrelationValue != null ? AsynchronousCorrelationValue.length : 0);
		}

		// 23: KMIP Validate operation
		int index = FResponseMessage.addBatchItem(23, ResultStatus);
		(FResponseMessage.getBatchItem(index)).setUniqueID(UniqueID);
		((TElKMIPValidateResponse)(FResponseMessage.getBatchItem(index))).setValidityIndicator(ValidationIndicator);
		// A null extension is skipped, not written as null.
		if (MessageExtension != null) {
			(FResponseMessage.getBatchItem(index)).setMessageExtension(MessageExtension);
		}
		(FResponseMessage.getBatchItem(index)).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);
		// Removing the item before throwing keeps a half-built Validate item out of the response.
		if (!(FResponseMessage.getBatchItem(index)).isSet()) {
			FResponseMessage.removeBatchItem(index);
			throw new EElKMIPError("Required parameters are not specified");
		}
	}

}
