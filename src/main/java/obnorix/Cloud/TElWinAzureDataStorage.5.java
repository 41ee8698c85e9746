package obnorix.Cloud;

import java.util.Date;
import org.freepascal.rtl.TObject;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;

/*
 * Secure metadata read and write operations, which fetch and store the secure
 * metadata of a blob as a metadata entry through Azure Blob Storage HTTP requests.
 */
public class TElWinAzureDataStorage extends TElCustomDataStorage {
    // name of the blob metadata entry that holds the secure metadata
    protected String FSecMetadataID = "eldosdefsecinfo";

    protected String FAccountName;
    protected TElHTTPSClient FHTTPClient;

    /**
     * Reads the secure metadata of a blob from its metadata entry named by FSecMetadataID. Returns
     * true and stores the decoded bytes in secMetadata[0]; an empty array means the blob has no
     * such entry. Returns false if the request fails and the default exception handler does not
     * ask for a rethrow.
     */
    @Override
    protected boolean dsGetSecMetadata(TElCustomDataStorageObject obj, TObject dataStorageParams, byte[][] secMetadata) {
        try {
            boolean result;
            TSBBoolean isFolder;
            byte[] buffer;
            String azureContainer;
            String azureBlob;
            String azureSAS;
            TElStringList azureHeaders;
            TElStringList objectHeaders;
            String[] serverContainer;
            String[] serverBlob;
            String[] serverFolder;
            String[] status;
            String[] serverReason;
            String[] tag;
            long[] lastModified64;
            Date[] lastModified;
            long[] userData64;
            long[] contentLength64;
            String[] tmpContentType;
            byte[][] tmpSecMetadata;

            isFolder = new TSBBoolean();
            TSBBoolean.assign(false).fpcDeepCopy(isFolder);

            buffer = SBUtils.emptyArray();

            // This check comes before dsStartOperation, so in embedded mode no read operation is
            // started.
            if (FEmbeddedMetadataMode)
                throw new EElWinAzureDataStorageError(129027,
                        "An attempt to access external metadata objects was performed while in embedded metadata mode");

            this.dsStartOperation(TSBDataStorageOperation.dsoReadInfo);

            // A storage object takes precedence over the params. The object path sends no extra
            // headers and an empty shared access signature.
            if (obj instanceof TElWinAzureDataStorageObject) {

                azureContainer = ((TElWinAzureDataStorageObject) obj).getContainerName();
                azureBlob = ((TElWinAzureDataStorageObject) obj).getName();
                azureHeaders = null;
                azureSAS = "";

            } else if (dataStorageParams instanceof TElWinAzureBaseParams) {

                azureContainer = ((TElWinAzureBaseParams) dataStorageParams).getContainerName();
                azureBlob = ((TElWinAzureBaseParams) dataStorageParams).getName();
                azureHeaders = ((TElWinAzureBaseParams) dataStorageParams).getHeaders();
                azureSAS = ((TElWinAzureBaseParams) dataStorageParams).getSharedAccessSignature();

            } else
                throw new EElWinAzureDataStorageError(129030, "Bad parameters");

            // Debug output is written only when a dumper exists and its level ordinal is non-zero.
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSGetSecMetadata", "ContainerName: " + azureContainer);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSGetSecMetadata", "BlobName: " + azureBlob);
                // the shared access signature is a credential, so only its presence is logged
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSGetSecMetadata", "SAS: " + ((azureSAS == null || azureSAS.isEmpty()) ? "" : "***"));
            }

            // This is reset before the request, so a failed request or a missing entry leaves an
            // empty array rather than stale data.
            secMetadata[0] = SBUtils.emptyArray();
            try {
                objectHeaders = new TElStringList();
                try {
                    // prepare the out-parameters of getObjectInfo
                    serverContainer = new String[1];
                    serverContainer[0] = "";
                    serverBlob = new String[1];
                    serverBlob[0] = "";
                    serverFolder = new String[1];
                    serverFolder[0] = "";
                    status = new String[1];
                    status[0] = "";
                    serverReason = new String[1];
                    serverReason[0] = "";
                    lastModified64 = new long[1];
                    lastModified64[0] = 0;
                    lastModified = new Date[1];
                    lastModified[0] = null;
                    contentLength64 = new long[1];
                    contentLength64[0] = 0;
                    userData64 = new long[1];
                    userData64[0] = 0;

                    tag = new String[1];
                    tag[0] = "";
                    tmpContentType = new String[1];
                    tmpContentType[0] = "";
                    // The metadata bytes returned by getObjectInfo are not used here; the value is
                    // taken from objectHeaders instead.
                    tmpSecMetadata = new byte[1][];
                    tmpSecMetadata[0] = buffer;

                    // get information about the blob
                    getObjectInfo(azureContainer, azureBlob, azureSAS, azureHeaders, objectHeaders, serverContainer,
                            serverBlob, serverFolder, status, serverReason, lastModified64, lastModified,
                            contentLength64, userData64, isFolder, tag, tmpContentType,
                            tmpSecMetadata);

                    // look for the secure metadata entry among the returned name=value pairs
                    int count = objectHeaders.getCount();
                    // Lines that do not split into a name and value are skipped. Only the first
                    // entry whose name matches is decoded.
                    for (int i1 = 0; i1 <= count - 1; i1++) {
                        String key;
                        String val;
                        String origStr = objectHeaders.getString(i1);
                        String[] keyArr = new String[1];
                        keyArr[0] = "";
                        String[] valArr = new String[1];
                        valArr[0] = "";
                        boolean isPair = obnorix.Base.SBStrUtils.stringSplitPV(origStr, keyArr, valArr);
                        key = keyArr[0];
                        val = valArr[0];
                        if (isPair && SBStrUtils.compareStr(key, this.FSecMetadataID) == 0) {
                            // The stored value is Base64 text, as written by dsSetSecMetadata.
                            secMetadata[0] = SBEncoding.base64DecodeArray(val);
                            break;
                        }
                    }
                } finally {
                    // The list is freed even if getObjectInfo or decoding throws.
                    Object[] listRef = {objectHeaders};
                    SBUtils.freeAndNil(listRef);
                }

                result = true;
            } catch (java.lang.Exception ex) {
                // The handler decides whether the exception propagates; otherwise the failure is
                // reported through the false result.
                if (SBBaseClasses.defaultExceptionHandler(ex, this.getInternalObjectID())) throw ex;
                result = false;
            }

            // Reached on success and on a handled failure, so each started read operation is
            // finished on those paths.
            this.dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSGetSecMetadata", "SecMetadata:");
                byte[] metadataBytes;
                metadataBytes = secMetadata[0];
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSGetSecMetadata", metadataBytes, 0, metadataBytes != null ? metadataBytes.length : 0);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSGetSecMetadata", "Result: " + SBUtils.sbBoolToStr(result));
            }
            // Any checked throwable is wrapped by rethrow$ because the override declares none.
            return result;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    protected void dsSetSecMetadata(byte[] secMetadata, TElCustomDataStorageObject obj, TObject dataStorageParams) {
        try {
            byte[] buffer;
            String azureContainer;
            String azureBlob;
            String azureSAS;
            TElStringList objectHeaders;
            TElStringList outHeaders;
            TElStringList outHeaders2;
            String[] serverContainer;
            String[] serverBlob;
            String[] serverFolder;
            String[] status;
            String[] serverReason;
            String[] tag;
            long[] lastModified64;
            Date[] lastModified;
            long[] userData64;
            long[] contentLength64;
            String[] tmpContentType;
            TSBBoolean isFolder;
            byte[][] tmpSecMetadata;
            String cmd;
            String url;
            int retVal;

            isFolder = new TSBBoolean();
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSSetSecMetadata", "SecMetadata:");
                // The bytes are logged before any checks, so they appear even if the call then
                // fails.
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSSetSecMetadata", secMetadata, 0, secMetadata != null ? secMetadata.length : 0);
            }
            TSBBoolean.assign(false).fpcDeepCopy(isFolder);

            buffer = SBUtils.emptyArray();

            // This is checked before dsStartOperation, so no write operation is started in
            // embedded mode.
            if (FEmbeddedMetadataMode)
                throw new EElWinAzureDataStorageError(129027,
                        "An attempt to access external metadata objects was performed while in embedded metadata mode");

            this.dsStartOperation(TSBDataStorageOperation.dsoWriteInfo);

            // A storage object takes precedence over the params and uses an empty shared access
            // signature. Any headers in the params are not used for the write.
            if (obj instanceof TElWinAzureDataStorageObject) {

                azureContainer = ((TElWinAzureDataStorageObject) obj).getContainerName();
                azureBlob = ((TElWinAzureDataStorageObject) obj).getName();
                azureSAS = "";

            } else if (dataStorageParams instanceof TElWinAzureBaseParams) {

                azureContainer = ((TElWinAzureBaseParams) dataStorageParams).getContainerName();
                azureBlob = ((TElWinAzureBaseParams) dataStorageParams).getName();
                azureSAS = ((TElWinAzureBaseParams) dataStorageParams).getSharedAccessSignature();

            } else
                throw new EElWinAzureDataStorageError(129030, "Bad parameters");

            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSSetSecMetadata", "ContainerName: " + azureContainer);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSSetSecMetadata", "BlobName: " + azureBlob);
                // the shared access signature is a credential, so only its presence is logged
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSSetSecMetadata", "SAS: " + ((azureSAS == null || azureSAS.isEmpty()) ? "" : "***"));
            }
            objectHeaders = new TElStringList();
            try {
                // prepare the out-parameters of getObjectInfo
                serverContainer = new String[1];
                serverContainer[0] = "";
                serverBlob = new String[1];
                serverBlob[0] = "";
                serverFolder = new String[1];
                serverFolder[0] = "";
                status = new String[1];
                status[0] = "";
                serverReason = new String[1];
                serverReason[0] = "";
                lastModified64 = new long[1];
                lastModified64[0] = 0;
                lastModified = new Date[1];
                lastModified[0] = null;
                contentLength64 = new long[1];
                contentLength64[0] = 0;
                userData64 = new long[1];
                userData64[0] = 0;

                tag = new String[1];
                tag[0] = "";
                tmpContentType = new String[1];
                tmpContentType[0] = "";
                tmpSecMetadata = new byte[1][];
                tmpSecMetadata[0] = buffer;

                // get header of the blob
                getObjectInfo(azureContainer, azureBlob, azureSAS, null, objectHeaders, serverContainer, serverBlob,
                        serverFolder, status, serverReason, lastModified64, lastModified, contentLength64, userData64,
                        isFolder, tag, tmpContentType, tmpSecMetadata);

                outHeaders2 = new TElStringList();
                outHeaders = new TElStringList();
                try {
                    // Send the new secure metadata header; also, copy the other metadata entries of the blob.
                    outHeaders2.add("comp=metadata");
                    int count = objectHeaders.getCount();
                    for (int i2 = 0; i2 <= count - 1; i2++) {
                        String key;
                        String val;
                        String origStr = objectHeaders.getString(i2);
                        String[] keyArr = new String[1];
                        keyArr[0] = "";
                        String[] valArr = new String[1];
                        valArr[0] = "";
                        boolean isPair = obnorix.Base.SBStrUtils.stringSplitPV(origStr, keyArr, valArr);
                        key = keyArr[0];
                        val = valArr[0];
                        // The old secure metadata entry is dropped here and added once below, so
                        // the blob never carries two copies of it.
                        if (isPair && SBStrUtils.compareStr(key, FSecMetadataID) != 0) {
                            // Each kept entry is sent back under the x-ms-meta- header prefix with
                            // its value unchanged.
                            outHeaders.add("x-ms-meta-" + key + ": " + val);
                        }
                    }
                    String val2;
                    // Base64 turns arbitrary bytes into text that can be sent as a header value.
                    // An empty or null array gives whatever base64EncodeArray returns for it.
                    val2 = SBEncoding.base64EncodeArray(secMetadata, false);
                    outHeaders.add("x-ms-meta-" + FSecMetadataID + ": " + val2);
                    cmd = "PUT";

                    // The request is prepared with the same account, container, blob, query list
                    // and signature used to build the URL below.
                    prepareHTTPRequest(cmd, FAccountName, azureContainer, azureBlob, outHeaders2, "", "", 0L, outHeaders, azureSAS, "", null);
                    String httpPrefix = getHTTPPrefix();

                    try {
                        TElHTTPSClient tmp1 = FHTTPClient;
                        url = httpPrefix + getResourceURL(true, FAccountName, azureContainer, azureBlob, outHeaders2, azureSAS, false);
                        // The body is empty; all data travels in the headers.
                        retVal = tmp1.put(url, "");
                    } finally {
                        // Runs even if the put throws, so request state prepared above is always
                        // finalized.
                        finalizeHTTPRequest();
                    }
                    // Only 200 counts as success. The error carries the status code and the
                    // server's reason phrase.
                    if (retVal != 200)
                        throw new EElWinAzureDataStorageError(129029, retVal, "HTTP request failed with code %d, message is %s", new Object[]{retVal, FHTTPClient.getServerReasonPhrase()});

                } finally {
                    // Both header lists are freed whether or not the request succeeded.
                    Object[] queryRef = {outHeaders2};
                    SBUtils.freeAndNil(queryRef);
                    Object[] headersRef = {outHeaders};
                    SBUtils.freeAndNil(headersRef);
                }

            } finally {
                Object[] listRef = {objectHeaders};
                SBUtils.freeAndNil(listRef);
            }

            // This runs only on the success path; exceptions propagate without reaching it.
            this.dsFinishOperation(TSBDataStorageOperation.dsoWriteInfo);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

}
