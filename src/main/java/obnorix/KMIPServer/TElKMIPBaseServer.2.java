package obnorix.KMIPServer;
import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIPCommon.EElKMIPError;
import obnorix.KMIPCommon.SBKMIPAttributes;
import obnorix.KMIPCommon.TElKMIPCertifyResponse;
import obnorix.KMIPCommon.TElKMIPDeriveKeyResponse;
import obnorix.KMIPCommon.TElKMIPMessageExtension;
import obnorix.KMIPCommon.TElKMIPRekeyKeyPairResponse;
import obnorix.KMIPCommon.TElKMIPRekeyResponse;
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPTemplateAttribute;

/**
 * Base for a KMIP server that accumulates response batch items in a single FResponseMessage. Each
 * response method adds one item, fills it, validates it, and on success records an identifier in
 * FIDPlaceholder.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject {

	protected String FIDPlaceholder;
	protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();

	/**
	 * Appends a Rekey batch item to FResponseMessage. The item is removed again and EElKMIPError
	 * thrown if it is not complete after filling.
	 */
	public final void rekey(int resultStatus, String uniqueIdentifier, TElKMIPTemplateAttribute templateAttribute, byte[] uniqueID, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {
		int batchItem;

		// All diagnostic output is skipped when no dumper is installed or its level ordinal is
		// zero, so these calls cost nothing in normal operation and never affect the response
		// being built.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", "Creating response message with information about replacement key for an existing symmetric key");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
			String[] uniqueIdentifierLine = new String[1];
			system.fpc_initialize_array_unicodestring(uniqueIdentifierLine, 0);
			uniqueIdentifierLine[0] = "";
			system.fpc_unicodestr_concat(uniqueIdentifierLine, "UniqueIdentifier: ", uniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", uniqueIdentifierLine[0]);
			// The attribute listing is emitted only for a non-null template with at least one
			// entry; an empty template prints no header.
			if (templateAttribute != null && ((templateAttribute.getCount()) > (0))) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", "Template Attributes:");
				int lastIndex = templateAttribute.getCount() - 1;
				// Indices run from zero to count minus one inclusive; with count 3 the loop dumps
				// items 0, 1 and 2.
				for (int attrIndex = 0; attrIndex <= lastIndex; attrIndex++) {
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", templateAttribute.tElKMIPAttributesList$Items$public$getter$832(attrIndex));
				}
			}
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", "UniqueID:");
			// A null uniqueID is dumped with length zero rather than dereferenced, so logging
			// never throws for an absent value.
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", uniqueID, 0, (uniqueID != null ? uniqueID.length : 0));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", "Asynchronous Correlation Value:");
			// A null correlation value is dumped with length zero, matching the handling of
			// uniqueID above.
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0));
		}
		// Adding a batch item for the Rekey operation (code 4)
		batchItem = FResponseMessage.addBatchItem(4, resultStatus);
		// The returned batchItem index is used for every access below, so the item type created
		// for code 4 must be TElKMIPRekeyResponse or the casts fail.
		FResponseMessage.tElKMIPResponseMessage$BatchItems$public$getter$108(batchItem).setUniqueID(uniqueID);
		((TElKMIPRekeyResponse) FResponseMessage.tElKMIPResponseMessage$BatchItems$public$getter$108(batchItem)).setUniqueIdentifier(uniqueIdentifier);
		// A null template leaves the item's own template attribute as created; a non-null one is
		// copied in through assign.
		if (templateAttribute != null) {
			((TElKMIPRekeyResponse) FResponseMessage.tElKMIPResponseMessage$BatchItems$public$getter$108(batchItem)).getTemplateAttribute().assign(templateAttribute);
		}
		// A null extension leaves any extension on the new item unchanged rather than clearing it.
		if (messageExtension != null) {
			FResponseMessage.tElKMIPResponseMessage$BatchItems$public$getter$108(batchItem).setMessageExtension(messageExtension);
		}
		// The correlation value is set unconditionally, so a null argument is passed through to
		// the item as is.
		FResponseMessage.tElKMIPResponseMessage$BatchItems$public$getter$108(batchItem).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
		// Checking whether the item was properly set
		if (!FResponseMessage.tElKMIPResponseMessage$BatchItems$public$getter$108(batchItem).isSet()) {
			// The half-built item is dropped before throwing so a failed call leaves
			// FResponseMessage with the same batch items it had on entry; without this a later
			// send would carry an incomplete entry.
			FResponseMessage.removeBatchItem(batchItem);
			throw new EElKMIPError("Required parameters are not specified");
		}
		// Only a zero result status updates FIDPlaceholder; a failed operation leaves the previous
		// placeholder untouched so later operations keep referring to the last successful object.
		if (resultStatus == 0) {
			// on success the identifier is kept as the ID placeholder
			FIDPlaceholder = uniqueIdentifier;
		}
	}

	/**
	 * Appends a Rekey Key Pair batch item carrying both key identifiers and both optional
	 * templates, with the same validation and rollback as rekey.
	 */
	public final void rekeyKeyPair(int resultStatus, String privateKeyUniqueIdentifier, String publicKeyUniqueIdentifier, TElKMIPTemplateAttribute privateKeyTemplateAttribute, TElKMIPTemplateAttribute publicKeyTemplateAttribute, byte[] uniqueID, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {
		int batchItem;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "Creating response message with information about replacement key pair for an existing public/private key pair");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
			String[] privateKeyLine = new String[1];
			system.fpc_initialize_array_unicodestring(privateKeyLine, 0);
			privateKeyLine[0] = "";
			system.fpc_unicodestr_concat(privateKeyLine, "PrivateKeyUniqueIdentifier: ", privateKeyUniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", privateKeyLine[0]);
			String[] publicKeyLine = new String[1];
			system.fpc_initialize_array_unicodestring(publicKeyLine, 0);
			publicKeyLine[0] = "";
			system.fpc_unicodestr_concat(publicKeyLine, "PublicKeyUniqueIdentifier: ", publicKeyUniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", publicKeyLine[0]);
			if (privateKeyTemplateAttribute != null && ((privateKeyTemplateAttribute.getCount()) > (0))) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "PrivateKey Template Attributes:");
				int lastIndex = privateKeyTemplateAttribute.getCount() - 1;
				for (int attrIndex = 0; attrIndex <= lastIndex; attrIndex++) {
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", privateKeyTemplateAttribute.tElKMIPAttributesList$Items$public$getter$832(attrIndex));
				}
			}
			if (publicKeyTemplateAttribute != null && ((publicKeyTemplateAttribute.getCount()) > (0))) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "PublicKey Template Attributes:");
				int lastIndex = publicKeyTemplateAttribute.getCount() - 1;
				for (int attrIndex = 0; attrIndex <= lastIndex; attrIndex++) {
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", publicKeyTemplateAttribute.tElKMIPAttributesList$Items$public$getter$832(attrIndex));
				}
			}
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", uniqueID, 0, (uniqueID != null ? uniqueID.length : 0));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0));
		}
		// Adding a batch item for the Rekey Key Pair operation (code 29)
		batchItem = FResponseMessage.addBatchItem(29, resultStatus);
		// The item created for code 29 is cast to TElKMIPRekeyKeyPairResponse below, so the code
		// and the cast must stay in step.
		FResponseMessage.tElKMIPResponseMessage$BatchItems$public$getter$108(batchItem).setUniqueID(uniqueID);
		((TElKMIPRekeyKeyPairResponse) FResponseMessage.tElKMIPResponseMessage$BatchItems$public$getter$108(batchItem)).setPrivateKeyUniqueIdentifier(privateKeyUniqueIdentifier);
		((TElKMIPRekeyKeyPairResponse) FResponseMessage.tElKMIPResponseMessage$BatchItems$public$getter$108(batchItem)).setPublicKeyUniqueIdentifier(publicKeyUniqueIdentifier);
		// Each template is copied independently; either may be null while the other is supplied.
		if (privateKeyTemplateAttribute != null) {
			((TElKMIPRekeyKeyPairResponse) FResponseMessage.tElKMIPResponseMessage$BatchItems$public$getter$108(batchItem)).getPrivateKeyTemplateAttribute().assign(privateKeyTemplateAttribute);
		}
		if (publicKeyTemplateAttribute != null) {
			((TElKMIPRekeyKeyPairResponse) FResponseMessage.tElKMIPResponseMessage$BatchItems$public$getter$108(batchItem)).getPublicKeyTemplateAttribute().assign(publicKeyTemplateAttribute);
		}
		if (messageExtension != null) {
			FResponseMessage.tElKMIPResponseMessage$BatchItems$public$getter$108(batchItem).setMessageExtension(messageExtension);
		}
		FResponseMessage.tElKMIPResponseMessage$BatchItems$public$getter$108(batchItem).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
		// Checking whether the item was properly set
		if (!FResponseMessage.tElKMIPResponseMessage$BatchItems$public$getter$108(batchItem).isSet()) {
			FResponseMessage.removeBatchItem(batchItem);
			throw new EElKMIPError("Required parameters are not specified");
		}
		// Only a zero result status updates FIDPlaceholder, and only the private key identifier is
		// stored; the public key identifier is reported in the response but never becomes the
		// placeholder.
		if (resultStatus == 0) {
			// on success the private key identifier is kept as the ID placeholder
			FIDPlaceholder = privateKeyUniqueIdentifier;
		}
	}

	/**
	 * Appends a Derive Key batch item, following the same fill, validate and rollback order as
	 * rekey.
	 */
	public final void deriveKey(int resultStatus, String uniqueIdentifier, TElKMIPTemplateAttribute templateAttribute, byte[] uniqueID, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {
		int batchItem;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", "Creating response message with information about derive a Symmetric Key or Secret Data object from keys or Secret Data objects");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
			String[] uniqueIdentifierLine = new String[1];
			system.fpc_initialize_array_unicodestring(uniqueIdentifierLine, 0);
			uniqueIdentifierLine[0] = "";
			system.fpc_unicodestr_concat(uniqueIdentifierLine, "UniqueIdentifier: ", uniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", uniqueIdentifierLine[0]);
			if (templateAttribute != null && ((templateAttribute.getCount()) > (0))) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", "Template Attributes:");
				int lastIndex = templateAttribute.getCount() - 1;
				for (int attrIndex = 0; attrIndex <= lastIndex; attrIndex++) {
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", templateAttribute.tElKMIPAttributesList$Items$public$getter$832(attrIndex));
				}
			}
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", uniqueID, 0, (uniqueID != null ? uniqueID.length : 0));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0));
		}
		// Adding a batch item for the Derive Key operation (code 5)
		batchItem = FResponseMessage.addBatchItem(5, resultStatus);
		// The item created for code 5 is cast to TElKMIPDeriveKeyResponse below, so the code and
		// the cast must stay in step.
		FResponseMessage.tElKMIPResponseMessage$BatchItems$public$getter$108(batchItem).setUniqueID(uniqueID);
		((TElKMIPDeriveKeyResponse) FResponseMessage.tElKMIPResponseMessage$BatchItems$public$getter$108(batchItem)).setUniqueIdentifier(uniqueIdentifier);
		if (templateAttribute != null) {
			((TElKMIPDeriveKeyResponse) FResponseMessage.tElKMIPResponseMessage$BatchItems$public$getter$108(batchItem)).getTemplateAttribute().assign(templateAttribute);
		}
		if (messageExtension != null) {
			FResponseMessage.tElKMIPResponseMessage$BatchItems$public$getter$108(batchItem).setMessageExtension(messageExtension);
		}
		FResponseMessage.tElKMIPResponseMessage$BatchItems$public$getter$108(batchItem).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
		// Checking whether the item was properly set
		if (!FResponseMessage.tElKMIPResponseMessage$BatchItems$public$getter$108(batchItem).isSet()) {
			FResponseMessage.removeBatchItem(batchItem);
			throw new EElKMIPError("Required parameters are not specified");
		}
		if (resultStatus == 0) {
			// on success the identifier is kept as the ID placeholder
			FIDPlaceholder = uniqueIdentifier;
		}
	}

	/**
	 * Appends a Certify batch item, following the same fill, validate and rollback order as rekey.
	 */
	public final void certify(int resultStatus, String uniqueIdentifier, TElKMIPTemplateAttribute templateAttribute, byte[] uniqueID, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {
		int batchItem;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", "Creating response message with information about generate a Certificate object for a public key");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
			String[] uniqueIdentifierLine = new String[1];
			system.fpc_initialize_array_unicodestring(uniqueIdentifierLine, 0);
			uniqueIdentifierLine[0] = "";
			system.fpc_unicodestr_concat(uniqueIdentifierLine, "UniqueIdentifier: ", uniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", uniqueIdentifierLine[0]);
			if (templateAttribute != null && ((templateAttribute.getCount()) > (0))) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", "Template Attributes:");
				int lastIndex = templateAttribute.getCount() - 1;
				for (int attrIndex = 0; attrIndex <= lastIndex; attrIndex++) {
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", templateAttribute.tElKMIPAttributesList$Items$public$getter$832(attrIndex));
				}
			}
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", uniqueID, 0, (uniqueID != null ? uniqueID.length : 0));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0));
		}
		// Adding a batch item for the Certify operation (code 6)
		batchItem = FResponseMessage.addBatchItem(6, resultStatus);
		// The item created for code 6 is cast to TElKMIPCertifyResponse below, so the code and the
		// cast must stay in step.
		FResponseMessage.tElKMIPResponseMessage$BatchItems$public$getter$108(batchItem).setUniqueID(uniqueID);
		((TElKMIPCertifyResponse) FResponseMessage.tElKMIPResponseMessage$BatchItems$public$getter$108(batchItem)).setUniqueIdentifier(uniqueIdentifier);
		if (templateAttribute != null) {
			((TElKMIPCertifyResponse) FResponseMessage.tElKMIPResponseMessage$BatchItems$public$getter$108(batchItem)).getTemplateAttribute().assign(templateAttribute);
		}
		if (messageExtension != null) {
			FResponseMessage.tElKMIPResponseMessage$BatchItems$public$getter$108(batchItem).setMessageExtension(messageExtension);
		}
		FResponseMessage.tElKMIPResponseMessage$BatchItems$public$getter$108(batchItem).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
		// Checking whether the item was properly set
		if (!FResponseMessage.tElKMIPResponseMessage$BatchItems$public$getter$108(batchItem).isSet()) {
			FResponseMessage.removeBatchItem(batchItem);
			throw new EElKMIPError("Required parameters are not specified");
		}
		if (resultStatus == 0) {
			// on success the identifier is kept as the ID placeholder
			FIDPlaceholder = uniqueIdentifier;
		}
	}
}
