package obnorix.KMIPServer;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIPCommon.EElKMIPError;
import obnorix.KMIPCommon.SBKMIPAttributes;
import obnorix.KMIPCommon.TElKMIPCreateSplitKeyResponse;
import obnorix.KMIPCommon.TElKMIPHashResponse;
import obnorix.KMIPCommon.TElKMIPMessageExtension;
import obnorix.KMIPCommon.TElKMIPRNGRetrieveResponse;
import obnorix.KMIPCommon.TElKMIPRNGSeedResponse;
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPTemplateAttribute;

/**
 * Base class of the KMIP server. The members below build KMIP batch response items
 * for the RNG retrieve, RNG seed, hash and create split key operations, and dump their data.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject {

/**
 * All operations append their batch items to this single message, so successive calls build one
 * multi-item response.
 */
protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();


/**
 * Appends one RNG retrieve batch item to FResponseMessage. It throws EElKMIPError if the finished
 * item reports that it is not set.
 */
public final void rngRetrieve(int resultStatus, byte[] data, byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {
	// Dumping happens only when a dumper is installed and its level is nonzero. Data is written at
	// trace level, and the other fields at debug level. Null arrays are dumped with length 0
	// instead of being dereferenced.
	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", "Creating response message with Random Number Generator (RNG) output");
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", "Data:");
		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", data, 0, (data != null ? data.length : 0));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", "UniqueID:");
		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", uniqueId, 0, (uniqueId != null ? uniqueId.length : 0));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", "Asynchronous Correlation Value:");
		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0));
	}
	
	// The number passed to addBatchItem decides which batch item class is created. The cast to
	// TElKMIPRNGRetrieveResponse below depends on it, so changing one without the other fails with
	// a ClassCastException.
	int idx = FResponseMessage.addBatchItem(37, resultStatus);
	
	FResponseMessage.getBatchItem(idx).setUniqueID(uniqueId);
	
	((TElKMIPRNGRetrieveResponse )FResponseMessage.getBatchItem(idx)).setData(data);
	
	// The message extension is set only when one is given, so a null argument leaves the item's
	// default in place. The asynchronous correlation value, by contrast, is always assigned,
	// including null.
	if (messageExtension != null) {
		(FResponseMessage.getBatchItem(idx)).setMessageExtension(messageExtension);
	}
	
	(FResponseMessage.getBatchItem(idx)).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

	// The validity check runs only after every field has been set, so it sees the finished item.
	// If the check fails, the half-built item is removed before throwing, so the response message
	// never keeps an incomplete entry.
	if (!(FResponseMessage.getBatchItem(idx)).isSet()) {
		FResponseMessage.removeBatchItem(idx);
		throw new EElKMIPError("Required parameters are not specified");
	}

}

/**
 * Appends one RNG seed batch item carrying dataLength to FResponseMessage. It throws EElKMIPError
 * if the finished item is not set.
 */
public final void rngSeed(int resultStatus, int dataLength, byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {
	// dataLength is logged as a number rather than dumped as binary, because this operation
	// carries a count and not a byte buffer.
	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", "Creating response message with amount of seed data used");
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", "DataLength: " + SBStrUtils.intToStr(dataLength));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", "UniqueID:");
		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", uniqueId, 0, (uniqueId != null ? uniqueId.length : 0));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", "Asynchronous Correlation Value:");
		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0));
	}
	
	// This code selects the RNG seed response class that the cast below depends on.
	int idx = FResponseMessage.addBatchItem(38, resultStatus);
	
	FResponseMessage.getBatchItem(idx).setUniqueID(uniqueId);
	
	((TElKMIPRNGSeedResponse )FResponseMessage.getBatchItem(idx)).setDataLength(dataLength);
	
	if (messageExtension != null) {
		(FResponseMessage.getBatchItem(idx)).setMessageExtension(messageExtension);
	}
	
	(FResponseMessage.getBatchItem(idx)).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

	if (!(FResponseMessage.getBatchItem(idx)).isSet()) {
		FResponseMessage.removeBatchItem(idx);
		throw new EElKMIPError("Required parameters are not specified");
	}

}

/**
 * Appends one hash batch item with the data and correlation value to FResponseMessage. It throws
 * EElKMIPError if the finished item is not set.
 */
public final void hash(int resultStatus, byte[] data, byte[] correlationValue, byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {
	// Same dumping rule as in rngRetrieve. The hash data goes at trace level, and the correlation
	// value, unique ID and asynchronous correlation value go at debug level.
	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "Creating response message with result of the hash operation");
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "Data:");
		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", data, 0, (data != null ? data.length : 0));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "CorrelationValue:");
		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", correlationValue, 0, (correlationValue != null ? correlationValue.length : 0));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "UniqueID:");
		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", uniqueId, 0, (uniqueId != null ? uniqueId.length : 0));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "Asynchronous Correlation Value:");
		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0));
	}
	
	// This code selects the hash response class that both casts below depend on. Both Data and
	// CorrelationValue are set even when null, and the isSet check decides whether the result is
	// acceptable.
	int idx = FResponseMessage.addBatchItem(39, resultStatus);
	
	FResponseMessage.getBatchItem(idx).setUniqueID(uniqueId);
	
	((TElKMIPHashResponse )FResponseMessage.getBatchItem(idx)).setData(data);

	((TElKMIPHashResponse )FResponseMessage.getBatchItem(idx)).setCorrelationValue(correlationValue);
	
	if (messageExtension != null) {
		(FResponseMessage.getBatchItem(idx)).setMessageExtension(messageExtension);
	}
	
	(FResponseMessage.getBatchItem(idx)).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

	if (!(FResponseMessage.getBatchItem(idx)).isSet()) {
		FResponseMessage.removeBatchItem(idx);
		throw new EElKMIPError("Required parameters are not specified");
	}

}

/**
 * Appends one create split key batch item listing the unique identifiers and template attributes.
 * It throws EElKMIPError if the finished item is not set.
 */
public final void createSplitKey(int resultStatus, String[] uniqueIdentifiers, TElKMIPTemplateAttribute templateAttribute, byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {
	int i;

	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", "Creating response message with information about the new split key");
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));

		// A null array and an empty array both count as zero length here. The else branch runs
		// only when there is at least one element, which makes the index length - 1 valid.
		if ((uniqueIdentifiers != null ? uniqueIdentifiers.length : 0) <= 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", "UniqueIdentifiers: empty");
		else {
			String uniqueIdentifiers_str = "UniqueIdentifiers: ";
			// Every identifier except the last is appended with a trailing ", ", and the last is
			// appended separately. For three ids a, b and c this gives "UniqueIdentifiers: a, b,
			// c". The loop runs from 0 to length - 2, so with one id it is skipped.
			for (i = 0; i <= (uniqueIdentifiers != null ? uniqueIdentifiers.length : 0) - 2; i++) {
				uniqueIdentifiers_str = uniqueIdentifiers_str + uniqueIdentifiers[i] + ", ";
			}
			uniqueIdentifiers_str = uniqueIdentifiers_str + uniqueIdentifiers[(uniqueIdentifiers != null ? uniqueIdentifiers.length : 0) - 1];
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", uniqueIdentifiers_str);
		}

		// Template attributes are listed one per line. A null or empty template is skipped, and no
		// header line is written for it.
		if (templateAttribute != null && templateAttribute.getCount() > 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", "Template Attributes:");
			for (i = 0; i <= templateAttribute.getCount() - 1; i++) {
				SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", templateAttribute.getItem(i));
			}
		}

		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", "UniqueID:");
		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", uniqueId, 0, (uniqueId != null ? uniqueId.length : 0));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", "Asynchronous Correlation Value:");
		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0));
	}
	
	// This code selects the create split key response class. The casts in the loop below and in
	// the template step depend on it.
	int idx = FResponseMessage.addBatchItem(40, resultStatus);

	FResponseMessage.getBatchItem(idx).setUniqueID(uniqueId);
	
	// A null uniqueIdentifiers array adds no identifiers instead of throwing. Identifiers are
	// added in the order the array gives them.
	for (i = 0; i <= (uniqueIdentifiers != null ? uniqueIdentifiers.length : 0) - 1; i++) {
		((TElKMIPCreateSplitKeyResponse )FResponseMessage.getBatchItem(idx)).addUniqueIdentifier(uniqueIdentifiers[i]);
	}
	
	// The template attributes are copied into the item's own template through assign, and the
	// caller's object is not stored. A null template leaves the item's template as it is.
	if (templateAttribute != null) {
		((TElKMIPCreateSplitKeyResponse )FResponseMessage.getBatchItem(idx)).getTemplateAttribute().assign(templateAttribute);
	}
	
	if (messageExtension != null) {
		(FResponseMessage.getBatchItem(idx)).setMessageExtension(messageExtension);
	}
	
	(FResponseMessage.getBatchItem(idx)).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

	if (!(FResponseMessage.getBatchItem(idx)).isSet()) {
		FResponseMessage.removeBatchItem(idx);
		throw new EElKMIPError("Required parameters are not specified");
	}

}




}
