package obnorix.Cloud;

import java.util.Date;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.HTTPClient.TElHTTPSClient;

public class TElWinAzureDataStorage extends TElCustomDataStorage {
    protected String FAccountName;
    protected TElHTTPSClient FHTTPClient;
    /**
     * This prefix is looked for at the start of each metadata entry when an object is refreshed;
     * an entry that begins with it marks the object as secured.
     */
    protected String FSecMetadataID = "eldosdefsecinfo";

    /**
     * Collects the names of every object in the container in a single call by wrapping the list
     * overload that fills a TElDataStorageObjectList. The list is used only to read names and is
     * always freed, including when the request throws.
     */
    public final String[] list(String containerName, String sharedAccessSignature, int maxResults, boolean includeSnapshots, boolean includeMetadata, boolean includeUncommittedBlobs, TElStringList headers) {
        String[] names = new String[0];
        system.fpc_initialize_array_unicodestring(names, 0);
        TElDataStorageObjectList objects = new TElDataStorageObjectList();
        String[] result;
        try {
            list(containerName, objects, sharedAccessSignature, "", maxResults, null, includeSnapshots, includeMetadata, includeUncommittedBlobs, headers);
            String[] resultNames = new String[objects.getCount()];
            system.fpc_initialize_array_unicodestring(resultNames, 0);
            // The result array gets exactly one slot for each listed object, so an empty listing
            // returns a zero-length array and never null.
            result = (String[]) system.fpc_setlength_dynarr_generic(names, resultNames, false, true);
            int last = objects.getCount() - 1;
            if (last >= 0) {
                int index = -1;
                do {
                    index++;
                    result[index] = objects.getObject(index).
                    getName();
                }
                while (!(last <= index));
            }
        }
        finally {
            {
                Object[] holder = {objects};
                SBUtils.freeAndNil(holder);
                TElDataStorageObjectList released = (TElDataStorageObjectList) (holder[0]);
            }
        }
        return result;
    }

    public final String[] list(String containerName, String prefix) {
        system.fpc_initialize_array_unicodestring(new String[0], 0);
        // A maxResults of -1 is passed on unchanged; the same value is used by listNext and is not
        // checked here.
        return list(containerName, prefix, "", -1, false, false, false, null);
    }

    /**
     * Works like the overload above, but passes the prefix on to the object-list overload.
     */
    public final String[] list(String containerName, String prefix, String sharedAccessSignature, int maxResults, boolean includeSnapshots, boolean includeMetadata, boolean includeUncommittedBlobs, TElStringList headers) {
        String[] names = new String[0];
        system.fpc_initialize_array_unicodestring(names, 0);
        TElDataStorageObjectList objects = new TElDataStorageObjectList();
        String[] result;
        try {
            list(containerName, prefix, objects, sharedAccessSignature, "", maxResults, null, includeSnapshots, includeMetadata, includeUncommittedBlobs, headers);
            String[] resultNames = new String[objects.getCount()];
            system.fpc_initialize_array_unicodestring(resultNames, 0);
            result = (String[]) system.fpc_setlength_dynarr_generic(names, resultNames, false, true);
            int last = objects.getCount() - 1;
            if (last >= 0) {
                int index = -1;
                do {
                    index++;
                    result[index] = objects.getObject(index).
                    getName();
                }
                while (!(last <= index));
            }
        }
        finally {
            {
                Object[] holder = {objects};
                SBUtils.freeAndNil(holder);
                TElDataStorageObjectList released = (TElDataStorageObjectList) (holder[0]);
            }
        }
        return result;
    }

    /**
     * The list state holds the container, filters and paging marker between calls. The caller owns
     * it and must pass it to listFinal to free it.
     */
    public final TElWinAzureDataStorageListState listInit(String containerName) {
        return new TElWinAzureDataStorageListState(containerName, "", "", "", null, false, false, false, null);
    }

    public final TElWinAzureDataStorageListState listInit(String containerName, String prefix, String delimiter, TElStringList prefixes, TElStringList headers) {
        return new TElWinAzureDataStorageListState(containerName, "", prefix, delimiter, prefixes, false, false, false, headers);
    }

    public final TElWinAzureDataStorageListState listInit(String containerName, String sharedAccessSignature, String prefix, String delimiter, TElStringList prefixes, boolean includeSnapshots, boolean includeMetadata, boolean includeUncommittedBlobs, TElStringList headers) {
        return new TElWinAzureDataStorageListState(containerName, sharedAccessSignature, prefix, delimiter, prefixes, includeSnapshots, includeMetadata, includeUncommittedBlobs, headers);
    }

    /**
     * Fetches the next page into the caller's list, using -1 as maxResults.
     */
    public final void listNext(TElWinAzureDataStorageListState state, TElDataStorageObjectList objects) {
        listNext(state, objects, -1);
    }

    public final void listNext(TElWinAzureDataStorageListState state, TElDataStorageObjectList objects, int maxResults) {
        // A state whose listing has already reached its end cannot be reused; each call after
        // completion throws error 129031 instead of issuing another request.
        if (state.completed())
        throw new EElWinAzureDataStorageError(129031, "Listing has been completed by previous calls");
        // A fresh params object is built on every call, carrying the marker saved by the previous
        // page so that the next request continues where the last one stopped.
        TElWinAzureObjectListParams params = new TElWinAzureObjectListParams(state.FContainerName, "", state.FSharedAccessSignature, state.FPrefix, state.FDelimiter, maxResults, state.FPrefixes, state.FIncludeSnapshots, state.FIncludeMetadata, state.FIncludeUncommittedBlobs, state.FHeaders, state.FLastMarker);
        try {
            dsList(params, objects);
            // The marker returned by this page is copied back into the state before params is
            // freed in the finally block; without this copy every later call would fetch the same
            // page again.
            state.FLastMarker = params.FLastMarker;
            // The executed flag is set only after dsList returns normally, so a failed request
            // leaves the state as it was and the same page can be retried.
            state.FExecuted = true;
        }
        finally {
            {
                Object[] holder = {params};
                SBUtils.freeAndNil(holder);
                TElWinAzureObjectListParams released = (TElWinAzureObjectListParams) (holder[0]);
            }
        }
    }

    public final String[] listNext(TElWinAzureDataStorageListState state) {
        system.fpc_initialize_array_unicodestring(new String[0], 0);
        return listNext(state, -1);
    }

    /**
     * Returns only the names from the next page, using a temporary object list that is freed even
     * when the request throws.
     */
    public final String[] listNext(TElWinAzureDataStorageListState state, int maxResults) {
        String[] names = new String[0];
        system.fpc_initialize_array_unicodestring(names, 0);
        TElDataStorageObjectList objects = new TElDataStorageObjectList();
        String[] result;
        try {
            listNext(state, objects, maxResults);
            String[] resultNames = new String[objects.getCount()];
            system.fpc_initialize_array_unicodestring(resultNames, 0);
            result = (String[]) system.fpc_setlength_dynarr_generic(names, resultNames, false, true);
            // Unlike the two list overloads, the copy loop is bounded by the length of the result
            // array rather than by objects.getCount(); the array was sized from that count on the
            // line above, so both bounds agree as long as the two stay in step.
            int last = (result != null ? result.length : 0) - 1;
            if (last >= 0) {
                int index = -1;
                do {
                    index++;
                    result[index] = objects.getObject(index).
                    getName();
                }
                while (!(last <= index));
            }
        }
        finally {
            {
                Object[] holder = {objects};
                SBUtils.freeAndNil(holder);
                TElDataStorageObjectList released = (TElDataStorageObjectList) (holder[0]);
            }
        }
        return result;
    }

    /**
     * Frees the state object. It must not be used again after this call, even if the listing was
     * never finished.
     */
    public final void listFinal(TElWinAzureDataStorageListState state) {
        Object[] holder = {state};
        SBUtils.freeAndNil(holder);
        TElWinAzureDataStorageListState released = (TElWinAzureDataStorageListState) (holder[0]);
    }

    /**
     * Each of the short createObject overloads fills in empty content headers, no metadata, no
     * extra headers and -1 as the timeout where these are not given.
     */
    public final TElWinAzureDataStorageObject createObject(String containerName, String objectName) throws ClassNotFoundException {
        return createObject(containerName, objectName, "", "", "", (TElStringList) null, (TElStringList) null, (TElCustomDataStorageSecurityHandler) null, -1L);
    }

    public final TElWinAzureDataStorageObject createObject(TElWinAzureDataStorageContainer container, String objectName) throws ClassNotFoundException {
        return createObject(container.getName(), objectName, "", "", "", (TElStringList) null, (TElStringList) null, (TElCustomDataStorageSecurityHandler) null, -1L);
    }

    public final TElWinAzureDataStorageObject createObject(String containerName, String objectName, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        return createObject(containerName, objectName, "", "", "", null, null, handler, -1L);
    }

    public final TElWinAzureDataStorageObject createObject(TElWinAzureDataStorageContainer container, String objectName, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        return createObject(container.getName(), objectName, "", "", "", null, null, handler, -1L);
    }

    public final TElWinAzureDataStorageObject createObject(String containerName, String objectName, long timeout) throws ClassNotFoundException {
        return createObject(containerName, objectName, "", "", "", (TElStringList) null, (TElStringList) null, (TElCustomDataStorageSecurityHandler) null, timeout);
    }

    public final TElWinAzureDataStorageObject createObject(TElWinAzureDataStorageContainer container, String objectName, long timeout) throws ClassNotFoundException {
        return createObject(container.getName(), objectName, "", "", "", (TElStringList) null, (TElStringList) null, (TElCustomDataStorageSecurityHandler) null, timeout);
    }

    public final TElWinAzureDataStorageObject createObject(String containerName, String objectName, TElCustomDataStorageSecurityHandler handler, long timeout) throws ClassNotFoundException {
        return createObject(containerName, objectName, "", "", "", null, null, handler, timeout);
    }

    public final TElWinAzureDataStorageObject createObject(TElWinAzureDataStorageContainer container, String objectName, TElCustomDataStorageSecurityHandler handler, long timeout) throws ClassNotFoundException {
        return createObject(container.getName(), objectName, "", "", "", null, null, handler, timeout);
    }

    public final TElWinAzureDataStorageObject createObject(String containerName, String objectName, String contentType, String contentEncoding, String contentLanguage, TElStringList metadata, TElStringList headers, TElCustomDataStorageSecurityHandler handler, long timeout) throws ClassNotFoundException {
        // With overwriting off, an existing object triggers error 129032 before anything is sent.
        // The check and the write are two separate requests, so an object created in between can
        // still be overwritten.
        if (!FOverwrite && objectExists(containerName, objectName))
        throw new EElWinAzureDataStorageError(129032, "Object already exists");
        // The object is created by uploading an empty memory stream, which gives a zero-length
        // object carrying the given content headers and metadata.
        TElMemoryStream stream = new TElMemoryStream();
        try {
            writeObject(containerName, objectName, stream, contentType, contentEncoding, contentLanguage, metadata, headers, handler, timeout);
            // acquireObject is called only after the write has succeeded, so a failed upload never
            // hands back an object. The stream is freed in the finally block on both paths.
            return acquireObject(containerName, objectName);
        }
        finally {
            {
                Object[] holder = {stream};
                SBUtils.freeAndNil(holder);
                TElMemoryStream released = (TElMemoryStream) (holder[0]);
            }
        }
    }

    public final TElWinAzureDataStorageObject createObject(String containerName, String objectName, String contentType, String contentEncoding, String contentLanguage, String contentMd5, TElStringList metadata, TElStringList headers, long timeout) throws ClassNotFoundException {
        if (!FOverwrite && objectExists(containerName, objectName))
        throw new EElWinAzureDataStorageError(129032, "Object already exists");
        TElMemoryStream stream = new TElMemoryStream();
        try {
            writeObject(containerName, objectName, stream, contentType, contentEncoding, contentLanguage, contentMd5, metadata, headers, timeout);
            return acquireObject(containerName, objectName);
        }
        finally {
            {
                Object[] holder = {stream};
                SBUtils.freeAndNil(holder);
                TElMemoryStream released = (TElMemoryStream) (holder[0]);
            }
        }
    }

    public final TElWinAzureDataStorageObject createObject(String containerName, String objectName, String signature) throws ClassNotFoundException {
        return createObject(containerName, objectName, "", "", "", null, null, signature, null, -1L);
    }

    public final TElWinAzureDataStorageObject createObject(String containerName, String objectName, String signature, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        return createObject(containerName, objectName, "", "", "", null, null, signature, handler, -1L);
    }

    public final TElWinAzureDataStorageObject createObject(String containerName, String objectName, long timeout, String signature) throws ClassNotFoundException {
        return createObject(containerName, objectName, "", "", "", null, null, signature, null, timeout);
    }

    public final TElWinAzureDataStorageObject createObject(String containerName, String objectName, String contentType, String contentEncoding, String contentLanguage, TElStringList metadata, TElStringList headers, String signature, TElCustomDataStorageSecurityHandler handler, long timeout) throws ClassNotFoundException {
        // This overload checks for an existing object with the signature, so the existence probe
        // is authorised the same way as the write that follows.
        if (!FOverwrite && objectExists(containerName, objectName, signature))
        throw new EElWinAzureDataStorageError(129032, "Object already exists");
        TElMemoryStream stream = new TElMemoryStream();
        try {
            writeObject(containerName, objectName, signature, stream, contentType, contentEncoding, contentLanguage, metadata, headers, handler, timeout);
            return acquireObject(containerName, objectName, signature);
        }
        finally {
            {
                Object[] holder = {stream};
                SBUtils.freeAndNil(holder);
                TElMemoryStream released = (TElMemoryStream) (holder[0]);
            }
        }
    }

    public final TElWinAzureDataStorageObject createObject(String containerName, String objectName, String contentType, String contentEncoding, String contentLanguage, String contentMd5, TElStringList metadata, TElStringList headers, String signature, long timeout) throws ClassNotFoundException {
        if (!FOverwrite && objectExists(containerName, objectName, signature))
        throw new EElWinAzureDataStorageError(129032, "Object already exists");
        TElMemoryStream stream = new TElMemoryStream();
        try {
            writeObject(containerName, objectName, signature, stream, contentType, contentEncoding, contentLanguage, contentMd5, metadata, headers, timeout);
            return acquireObject(containerName, objectName, signature);
        }
        finally {
            {
                Object[] holder = {stream};
                SBUtils.freeAndNil(holder);
                TElMemoryStream released = (TElMemoryStream) (holder[0]);
            }
        }
    }

    public final void deleteObject(String containerName, String objectName) {
        deleteObject(containerName, objectName, (TElStringList) null);
    }

    public final void deleteObject(TElWinAzureDataStorageObject object) {
        // The remote delete runs before releaseObject, so if the delete throws, the local object
        // is not released and stays usable.
        deleteObject(object.getContainerName(), object.getName(), (TElStringList) null);
        releaseObject(object);
    }

    public final void deleteObject(String containerName, String objectName, TElStringList headers) {
        TElWinAzureBaseParams params = new TElWinAzureBaseParams(containerName, objectName, headers);
        try {
            // dsDeleteObject takes its object slot as an array; here it is passed holding null and
            // its contents are not used afterwards.
            TElCustomDataStorageObject[] objects = new TElCustomDataStorageObject[]{null};
            dsDeleteObject(objects, params);
            TElCustomDataStorageObject released = objects[0];
        }
        finally {
            {
                Object[] holder = {params};
                SBUtils.freeAndNil(holder);
                TElWinAzureBaseParams released = (TElWinAzureBaseParams) (holder[0]);
            }
        }
    }

    public final void deleteObject(String containerName, String objectName, String signature) {
        deleteObject(containerName, objectName, signature, null);
    }

    public final void deleteObject(TElWinAzureDataStorageObject object, String signature) {
        // As with the unsigned overload, the object is released only after the delete has
        // succeeded.
        deleteObject(object.getContainerName(), object.getName(), signature, null);
        releaseObject(object);
    }

    public final void deleteObject(String containerName, String objectName, String signature, TElStringList headers) {
        TElWinAzureBaseParams params = new TElWinAzureBaseParams(containerName, objectName, signature, headers);
        try {
            TElCustomDataStorageObject[] objects = new TElCustomDataStorageObject[]{null};
            dsDeleteObject(objects, params);
            TElCustomDataStorageObject released = objects[0];
        }
        finally {
            {
                Object[] holder = {params};
                SBUtils.freeAndNil(holder);
                TElWinAzureBaseParams released = (TElWinAzureBaseParams) (holder[0]);
            }
        }
    }

    /**
     * All objectExists overloads end in the four-argument version; an empty signature is passed
     * when none is given.
     */
    public final boolean objectExists(String containerName, String objectName) {
        return objectExists(containerName, objectName, (TElStringList) null);
    }

    public final boolean objectExists(TElWinAzureDataStorageObject object) {
        return objectExists(object.getContainerName(), object.getName(), (TElStringList) null);
    }

    public final boolean objectExists(String containerName, String objectName, TElStringList headers) {
        return objectExists(containerName, objectName, "", headers);
    }

    public final boolean objectExists(String containerName, String objectName, String signature) {
        return objectExists(containerName, objectName, signature, null);
    }

    public final boolean objectExists(TElWinAzureDataStorageObject object, String signature) {
        return objectExists(object.getContainerName(), object.getName(), signature, null);
    }

    /**
     * Sends a HEAD request for the object and reports whether it exists. Checked exceptions from
     * the callees are rethrown without being declared.
     */
    public final boolean objectExists(String containerName, String objectName, String signature, TElStringList headers) {
        boolean result = false;
        try {
            TElStringList headerCopy = new TElStringList();
            try {
                if (headers != null) {
                    int i = 0;
                    while (i < headers.getCount()) {
                        headerCopy.add(headers.getString(i));
                        i++;
                    }
                }
                // The header list is copied so that prepareHTTPRequest works on its own list and
                // the caller's headers are left as they were; the copy is freed right after the
                // request has been prepared.
                prepareHTTPRequest("HEAD", FAccountName, containerName, objectName, null, "", "", 0L, headerCopy, signature, "", null);
            }
            finally {
                Object[] holder = {headerCopy};
                SBUtils.freeAndNil(holder);
                TElStringList released = (TElStringList) (holder[0]);
            }
            String httpPrefix = getHTTPPrefix();
            int status;
            try {
                TElHTTPSClient client = FHTTPClient;
                String[] url = new String[1];
                system.fpc_initialize_array_unicodestring(url, 0);
                url[0] = "";
                // The request URL is the HTTP prefix joined to the resource URL for this account,
                // container and object; the signature is passed in so a shared access signature
                // can travel in the query.
                system.fpc_unicodestr_concat(url, httpPrefix, getResourceURL(true, FAccountName, containerName, objectName, null, signature, false));
                status = client.head(url[0]);
            }
            finally {
                // finalizeHTTPRequest runs even when head() throws, so a failed probe does not
                // leave request state behind for the next call.
                finalizeHTTPRequest();
            }
            // Only 200 and 404 count as answers: 200 means the object exists and 404 means it does
            // not. Any other status, for example 403 for a bad signature, throws error 129029 with
            // the server's reason phrase instead of reporting false.
            switch (status) {
                case 200: 
                    result = true;
                    break;
                case 404: 
                    result = false;
                    break;
                default: 
                    throw new EElWinAzureDataStorageError(129029, status, "HTTP request failed with code %d, message is %s", status, FHTTPClient.getServerReasonPhrase());
            }
        }
        catch (Throwable e) {
            // checked exceptions of the callees pass through undeclared
            throw rethrow$(e);
        }
        return result;
    }

    public final void refreshObject(TElWinAzureDataStorageObject object) {
        refreshObject(object, (TElStringList) null);
    }

    public final void refreshObject(TElWinAzureDataStorageObject object, TElStringList headers) {
        refreshObject(object, "", headers);
    }

    public final void refreshObject(TElWinAzureDataStorageObject object, String signature) {
        refreshObject(object, signature, null);
    }

    /**
     * Reloads the object's properties and metadata from the service and overwrites the cached
     * fields on the object; earlier values for these fields are replaced.
     */
    public final void refreshObject(TElWinAzureDataStorageObject object, String signature, TElStringList headers) {
        try {
            TSBBoolean mleLocked = new TSBBoolean();
            // The lock flag starts out false and getObjectInfo overwrites it, so an object whose
            // info carries no lock state is recorded as unlocked.
            TSBBoolean.assign(false).fpcDeepCopy(mleLocked);
            byte[] secMetadata = SBUtils.emptyArray();
            TElStringList metadata = new TElStringList();
            try {
                String containerName = object.getContainerName();
                String objectName = object.getName();
                // single-element arrays receive the values written by getObjectInfo
                String[] contentType = new String[]{""};
                String[] contentEncoding = new String[]{""};
                String[] contentLanguage = new String[]{""};
                String[] contentMd5 = new String[]{""};
                String[] eTag = new String[]{""};
                long[] sequenceNumber = new long[]{0L};
                Date[] lastModified = new Date[]{null};
                long[] contentLength = new long[]{0L};
                long[] blobType = new long[]{0L};
                String[] copyStatus = new String[]{""};
                String[] leaseStatus = new String[]{""};
                // secMetadataOut starts out holding an empty array, so if getObjectInfo writes
                // nothing, plainSecMetadata is empty and that alone does not mark the object as
                // secured.
                byte[][] secMetadataOut = new byte[][]{secMetadata};
                getObjectInfo(containerName, objectName, signature, headers, metadata, contentType, contentEncoding, contentLanguage, contentMd5, eTag, sequenceNumber, lastModified, contentLength, blobType, mleLocked, copyStatus, leaseStatus, secMetadataOut);
                byte[] plainSecMetadata = secMetadataOut[0];
                object.FContentType = contentType[0];
                object.FContentEncoding = contentEncoding[0];
                object.FContentLanguage = contentLanguage[0];
                object.FContentMD5 = contentMd5[0];
                object.FETag = eTag[0];
                object.FSequenceNumber = sequenceNumber[0];
                object.FLocked = TSBBoolean.assign(mleLocked);
                object.FLastModified = lastModified[0];
                // The metadata is copied into the object's own list with assign, because the local
                // list is freed in the finally block below.
                object.FMetadata.assign(metadata);
                object.FSize = contentLength[0];
                object.FCopyStatus = copyStatus[0];
                object.FLeaseStatus = leaseStatus[0];
                // The secured metadata is cloned before it is stored, so the object does not share
                // the array that getObjectInfo returned.
                object.FPlainSecMetadata = SBBufferUtils.cloneArray(plainSecMetadata);
                // An object counts as secured if it has non-empty secured metadata or if any
                // metadata entry starts with FSecMetadataID. FSecured is only ever set to true
                // here and never cleared, so a value left by an earlier refresh survives.
                if ((plainSecMetadata != null ? plainSecMetadata.length : 0) > 0)
                object.FSecured = true;
                int i = 0;
                while (i < metadata.getCount()) {
                    // The search stops at the first entry carrying the prefix, because one match
                    // is enough to mark the object as secured.
                    if (SBStrUtils.stringStartsWith(metadata.getString(i), FSecMetadataID)) {
                        object.FSecured = true;
                        break;
                    }
                    i++;
                }
            }
            finally {
                Object[] holder = {metadata};
                SBUtils.freeAndNil(holder);
                TElStringList released = (TElStringList) (holder[0]);
            }
        }
        catch (Throwable e) {
            throw rethrow$(e);
        }
    }

    /**
     * Here -1 is passed as the start offset.
     */
    public final void writeObject(String containerName, String objectName, TElStream data, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        writeObject(containerName, objectName, data, handler, -1L);
    }

    public final void writeObject(String containerName, String objectName, TElStream data, String contentType, String contentEncoding, String contentLanguage, TElStringList metadata, TElStringList headers, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        writeObject(containerName, objectName, data, contentType, contentEncoding, contentLanguage, metadata, headers, handler, -1L);
    }

    public final void writeObject(String containerName, String objectName, TElStream data, String contentType, String contentEncoding, String contentLanguage, TElStringList metadata, TElStringList headers, TElCustomDataStorageSecurityHandler handler, String signature) throws ClassNotFoundException {
        writeObject(containerName, objectName, data, contentType, contentEncoding, contentLanguage, metadata, headers, handler, -1L, signature);
    }

    public final void writeObject(String containerName, String objectName, TElStream data, String contentType, String contentEncoding, String contentLanguage, String contentMd5, TElStringList metadata, TElStringList headers) throws ClassNotFoundException {
        writeObject(containerName, objectName, data, contentType, contentEncoding, contentLanguage, contentMd5, metadata, headers, -1L);
    }

    public final void writeObject(TElWinAzureDataStorageObject object, TElStream data, String contentType, String contentEncoding, String contentLanguage, TElStringList metadata, TElStringList headers, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        writeObject(object, data, contentType, contentEncoding, contentLanguage, metadata, headers, handler, -1L);
    }

    public final void writeObject(TElWinAzureDataStorageObject object, TElStream data, String contentType, String contentEncoding, String contentLanguage, String contentMd5, TElStringList metadata, TElStringList headers) throws ClassNotFoundException {
        writeObject(object, data, contentType, contentEncoding, contentLanguage, contentMd5, metadata, headers, -1L);
    }

    public final void writeObject(String containerName, String objectName, TElStream data, TElCustomDataStorageSecurityHandler handler, long startOffset) throws ClassNotFoundException {
        writeObject(containerName, objectName, data, "", "", "", null, null, handler, startOffset);
    }

    public final void writeObject(String containerName, String objectName, TElStream data, String contentType, String contentEncoding, String contentLanguage, TElStringList metadata, TElStringList headers, TElCustomDataStorageSecurityHandler handler, long startOffset) throws ClassNotFoundException {
        // An empty signature is passed, so this write is sent without a shared access signature.
        writeObject(containerName, objectName, data, contentType, contentEncoding, contentLanguage, metadata, headers, handler, startOffset, "");
    }
}
