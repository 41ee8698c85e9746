package obnorix.Cloud;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

// Builds the request signature for the Azure storage service, checks container and blob names
// and parses the container listing returned by the service.
public class TElWinAzureDataStorage extends TElCustomDataStorage {
static char[] alphabetBase;
static char[] alphabetEx;

/**
 * Builds the HMAC signature over the request fields in a fixed order. Every field, even an empty
 * one, ends with a line feed, so the order and count of the update calls must not change, or the
 * signature will not match the one the service computes.
 */
protected final String calculateSignature(String verb, String accountName, String container, String blobName, TElStringList queryParams, String contentMd5, String xmsVersion) {
CalculateSignatureNestedVars vars = new CalculateSignatureNestedVars();
vars.$hiddenHF = null;
TElHMACKeyMaterial HMAC_km;
vars.$self = this;
// Debug output is written only when a dumper exists and its level is not zero.
if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, vars.$self.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "CalculateSignature", "Verb: " + verb);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, vars.$self.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "CalculateSignature", "AccName: " + accountName);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, vars.$self.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "CalculateSignature", "Container: " + container);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, vars.$self.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "CalculateSignature", "BlobName: " + blobName);
		if ((queryParams != null)) {
SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, vars.$self.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "CalculateSignature", "QueryParams:");
			for (int q = 0, stop = (queryParams.getCount() - 1); q <= stop; q++) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, vars.$self.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "CalculateSignature", queryParams.getString(q));
			}
		}
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, vars.$self.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "CalculateSignature", "ContentMD5: " + contentMd5);
	}
String result = "";
HMAC_km = new TElHMACKeyMaterial(null);
try {
// The account key is stored base64-encoded, and the HMAC key is its decoded bytes.
HMAC_km.setKey(SBUtils.bytesOfString(SBEncoding.base64DecodeString(vars.$self.FAccountKey)));
vars.HF = new TElHashFunction(29443, HMAC_km);
try {
vars.HF.update(SBUtils.bytesOfString(verb));
vars.HF.update(TByteArrayConst.assign(SBConstants.LFByteArray));
hashHeader(vars, "content-encoding");
hashHeader(vars, "content-language");
if ((((SBStrUtils.compareStr(verb, "PUT") == 0) || (SBStrUtils.compareStr(verb, "POST") == 0)))) {
// API versions before 2015 hash the content length even when it is zero
boolean legacyVersion = false;
try {
// This reads the first four characters of the version as a year. For example, "2014-02-14" gives
// 2014 and is treated as legacy. A value that is not a number falls back to 2015, which counts as
// current, and any exception also leaves legacyVersion false.
if ((SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(xmsVersion, 1, 4), 2015) <= 2014)) {
legacyVersion = true;
}
}
catch (java.lang.Throwable ignore) {
}
// Current versions hash an empty content-length line when the length is zero. Legacy versions
// write "0".
if (legacyVersion || (vars.$self.FHTTPClient.getRequestParameters().getContentLength() > 0L)) {
vars.HF.update(SBUtils.bytesOfString(SBStrUtils.intToStr(vars.$self.FHTTPClient.getRequestParameters().getContentLength())));
}
}
vars.HF.update(TByteArrayConst.assign(SBConstants.LFByteArray));
hashHeader(vars, "content-md5");
vars.HF.update(SBStrUtils.strToUTF8(vars.$self.FHTTPClient.getRequestParameters().getContentType()));
vars.HF.update(TByteArrayConst.assign(SBConstants.LFByteArray));
// The second line feed leaves the field after the content type empty.
vars.HF.update(TByteArrayConst.assign(SBConstants.LFByteArray));
hashHeader(vars, "if-modified-since");
hashHeader(vars, "if-match");
hashHeader(vars, "if-none-match");
hashHeader(vars, "if-unmodified-since");
hashHeader(vars, "range");
// The canonicalized headers and resource close the string to sign, in that order.
String canonHeadersString = vars.$self.getCanonicalizedHeadersString();
vars.HF.update(SBStrUtils.strToUTF8(canonHeadersString));
String canonResourceString = vars.$self.getCanonicalizedResourceString(accountName, container, blobName, queryParams);
vars.HF.update(SBStrUtils.strToUTF8(canonResourceString));
result = SBEncoding.base64EncodeArray(vars.HF.finish(), false);
}
finally {
// freeAndNil works through a one-element array so the local reference can be set to null
// afterwards. The hash function is freed before the key material it uses.
Object[] hashHolder = {vars.HF};
SBUtils.freeAndNil(hashHolder);
vars.HF = (TElHashFunction) hashHolder[0];
}
}
finally {
Object[] keyHolder = {HMAC_km};
SBUtils.freeAndNil(keyHolder);
HMAC_km = (TElHMACKeyMaterial) keyHolder[0];
}
return result;
}

public final static boolean charPresentInArray(ValidateContainerNameNestedVars vars, char c, char[] arr) {
boolean result = false;
// A null array has no entries, so the result is false.
for (int i = 0, stop = (((arr != null) ? arr.length : 0) - 1); i <= stop; i++) {
if ((arr[i] == c)) {
return true;
}
}
return result;
}

protected final void validateContainerName(String name) {
ValidateContainerNameNestedVars vars = new ValidateContainerNameNestedVars();
if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ValidateContainerName", "Name: " + name);
	}
// A name must be 3 to 63 characters long. A null name has length 0 and is rejected here, so the
// charAt calls below never see null.
if ((((name == null) ? 0 : name.length()) < 3) || (((name == null) ? 0 : name.length()) > 63)) {
throw new EElWinAzureDataStorageError(129040, "Invalid container name");
}
// The first character must come from alphabetBase.
if (!charPresentInArray(vars, name.charAt(0), alphabetBase)) {
throw new EElWinAzureDataStorageError(129040, "Invalid container name");
}
// The last character must not come from alphabetEx.
if (charPresentInArray(vars, name.charAt((((name == null) ? 0 : name.length()) - 1)), alphabetEx)) {
throw new EElWinAzureDataStorageError(129040, "Invalid container name");
}
// Each character after the first must belong to one of the two alphabets.
for (int i = 1, stop = (((name == null) ? 0 : name.length()) - 1); i <= stop; i++) {
if (!charPresentInArray(vars, name.charAt(i), alphabetBase) && !charPresentInArray(vars, name.charAt(i), alphabetEx)) {
throw new EElWinAzureDataStorageError(129040, "Invalid container name");
}
}
// No two adjacent characters may both come from alphabetEx. The loop stops at length - 2 so that i
// + 1 stays in range.
for (int i = 1, stop = (((name == null) ? 0 : name.length()) - 2); i <= stop; i++) {
if (charPresentInArray(vars, name.charAt(i), alphabetEx) && charPresentInArray(vars, name.charAt(i + 1), alphabetEx)) {
throw new EElWinAzureDataStorageError(129040, "Invalid container name");
}
}
}

protected final void validateObjectName(String objectName) {
if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ValidateObjectName", "Name: " + objectName);
	}
// A blob name is rejected when it is null, empty or longer than 1024 characters.
if (((objectName == null) || ((((objectName == null) ? 0 : objectName.length()) < 1) || ((objectName != null) && (((objectName == null) ? 0 : objectName.length()) > 1024))))) {
throw new EElWinAzureDataStorageError(129040, "Invalid blob name");
}
}

protected final void processContainerList(TElStream stream, TElWinAzureDataStorageContainerList list, String[] nextMarker, int[] returnedCount) {
// The raw response is dumped only when the stream is not null.
if (((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && stream != null)) {
SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessContainerList", "Stream:");
	SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessContainerList", stream);
}
// The outputs are reset before parsing, so if parsing throws, the caller sees zero containers and
// an empty marker.
returnedCount[0] = 0;
nextMarker[0] = "";
TElXMLDOMDocument doc = new TElXMLDOMDocument();
try {
TElStringList es = new TElStringList();
try {
doc.loadFromStream(stream, false, (short) 4, "utf-8", false);
// The root element must be EnumerationResults. Any other root is reported as an unexpected
// message.
if ((SBStrUtils.compareStr(doc.getDocumentElement().getLocalName(), "EnumerationResults") != 0)) {
throw new EElWinAzureDataStorageError(129035, "Unexpected message");
}
else {
TElXMLDOMNode node = doc.getDocumentElement().findNode("Containers");
if ((node != null)) {
TElXMLDOMNodeList nodes = node.getChildNodes();
if ((nodes != null)) {
// Kept across containers: an entry without properties reuses the previous values
String lmod = "";
String etag = "";
for (int i = 0, stop = (nodes.getLength() - 1); i <= stop; i++) {
TElXMLDOMNode ncont = nodes.getItem(i);
// Only Container child nodes are counted. Other nodes under Containers are skipped.
if ((SBStrUtils.compareStr(ncont.getNodeName(), "Container") == 0)) {
String name = "";
String url = "";
name = SBWinAzureDataStorage.getNodeText(ncont.findNode("Name"));
url = SBWinAzureDataStorage.getNodeText(ncont.findNode("Url"));
TElXMLDOMNode props = ncont.findNode("Properties");
if ((props != null)) {
lmod = SBWinAzureDataStorage.getNodeText(props.findNode("Last-Modified"));
etag = SBWinAzureDataStorage.getNodeText(props.findNode("Etag"));
}
ncont.findNode("Metadata");
// The same empty string list is passed for every container.
list.addContainer(name, url, TElHTTPUtils.httpTimeToDateTime(lmod), etag, es);
returnedCount[0]++;
}
}
}
}
// The marker is read from the root element whether or not a Containers node was present.
nextMarker[0] = SBWinAzureDataStorage.getNodeText(doc.getDocumentElement().findNode("NextMarker"));
}
}
finally {
Object[] listHolder = {es};
SBUtils.freeAndNil(listHolder);
es = (TElStringList) listHolder[0];
}
}
finally {
Object[] docHolder = {doc};
SBUtils.freeAndNil(docHolder);
doc = (TElXMLDOMDocument) docHolder[0];
}
if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
if ((list != null)) {
SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessContainerList", "List:");
		for (int i = 0, stop = (list.getCount() - 1); i <= stop; i++) {
SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessContainerList", "Name: " + list.getContainer(i).getName());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessContainerList", "Address: " + list.getContainer(i).getAddress());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessContainerList", "LastModified: " + SBDateUtils.dateTimeToString(list.getContainer(i).getLastModified()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessContainerList", "ETag: " + list.getContainer(i).getETag());
		}
    }
	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessContainerList", "NextMarker: " + nextMarker[0]);
	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessContainerList", "ContainersReturned: " + SBStrUtils.intToStr(returnedCount[0]));
}
}

}
