package obnorix.Cloud;

import java.util.Date;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBString;
import obnorix.HTTPClient.TElHTTPSClient;

public class TElAWSS3DataStorage extends TElCustomDataStorage {
    protected TElHTTPSClient FHTTPClient;
    protected boolean FUseVersion4Signatures;
    protected String FSecMetadataID;

    public final TElAWSS3DataStorageObject createObject(String bucketName, String key1) throws ClassNotFoundException {
        return createObject(bucketName, key1, "", "", null, null, null);
    }

    public final TElAWSS3DataStorageObject createObject(TElAWSS3DataStorageBucket bucket, String key1) throws ClassNotFoundException {
        return createObject(bucket.getName(), key1, "", "", null, null, null);
    }

    public final TElAWSS3DataStorageObject createObject(String bucketName, String key1, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        return createObject(bucketName, key1, "", "", null, null, handler);
    }

    public final TElAWSS3DataStorageObject createObject(TElAWSS3DataStorageBucket bucket, String key1, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        return createObject(bucket.getName(), key1, "", "", null, null, handler);
    }

    public final TElAWSS3DataStorageObject createObject(String bucketName, String key1, String contentType, String contentDisposition, TElStringList headers, TElStringList metadata, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        return createObject(bucketName, key1, contentType, contentDisposition, "", headers, metadata, handler);
    }

    public final TElAWSS3DataStorageObject createObject(String bucketName, String key1, String contentType, String contentDisposition, String contentLanguage, TElStringList headers, TElStringList metadata, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        return createObject(bucketName, key1, contentType, contentDisposition, "", contentLanguage, headers, metadata, handler);
    }

    public final TElAWSS3DataStorageObject createObject(String bucketName, String key1, String contentType, String contentDisposition, String contentEncoding, String contentLanguage, TElStringList headers, TElStringList metadata, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        TElAWSS3DataStorageObject result;
        // With overwriting disabled, an existing key is refused before anything is written; this
        // costs an extra existence request, and with overwriting enabled the existing object is
        // replaced by an empty one.
        if (!FOverwrite && objectExists(bucketName, key1))
            throw new EElAWSS3DataStorageError(129032, "Object already exists");
        // The object is created by writing an empty memory stream, so the new object always has
        // zero bytes of content; the stream is freed even if the write or acquire fails.
        TElMemoryStream stream = new TElMemoryStream();
        try {
            writeObject(bucketName, key1, stream, contentType, contentDisposition, contentEncoding, contentLanguage, headers, metadata, handler);
            // The object is only acquired after the write succeeds, so a failed write never hands
            // back an object for a key that was not stored.
            result = acquireObject(bucketName, key1);
        } finally {
            Object[] _stream = new Object[]{(Object)stream};
            SBUtils.freeAndNil(_stream);
            stream = (TElMemoryStream)_stream[0];
        }
        return result;
    }

    public final void deleteObject(String bucketName, String key) {
        deleteObject(bucketName, key, null);
    }

    /**
     * The remote object is deleted first and the local object is released afterwards; if the
     * delete throws, the object is not released and remains usable by the caller.
     */
    public final void deleteObject(TElAWSS3DataStorageObject object) {
        deleteObject(object.getBucketName(), object.getKey(), null);
        releaseObject(object);
    }

    public final void deleteObject(String bucketName, String key, TElStringList headers) {
        TElCustomDataStorageObject[] deletedObjects;
        // A one-element holder receives the objects reported as deleted by dsDeleteObject; it is
        // not read again here.
        deletedObjects = new TElCustomDataStorageObject[]{null};
        TElAWSS3BaseParams objParams = new TElAWSS3BaseParams(bucketName, key, headers);
        try {
            dsDeleteObject(deletedObjects, objParams);
        } finally {
            Object[] _objParams = new Object[]{(Object)objParams};
            SBUtils.freeAndNil(_objParams);
            objParams = (TElAWSS3BaseParams)_objParams[0];
        }
    }

    public final boolean objectExists(String bucketName, String key) {
        return objectExists(bucketName, key, null);
    }

    public final boolean objectExists(TElAWSS3DataStorageObject object) {
        return objectExists(object.getBucketName(), object.getKey(), null);
    }

    public final boolean objectExists(String bucketName, String key, TElStringList headers) {
        boolean result;
        String url;
        String encodedKey = encodeKey(key);
        TElStringList headUp = new TElStringList();
        try {
            result = true;
            // Caller headers are copied into a local list so the Range header added below never
            // ends up in the caller's list; a null or empty list just adds nothing.
            if (headers != null) {
                int i = 0;
                int lastIndex = headers.getCount() - 1;
                if (lastIndex >= 0)
                while (true) {
                    headUp.add(headers.getString(i));
                    if (i >= lastIndex)
                        break;
                    i++;
                }
            }
            // Without HEAD requests, a GET for the first byte only stands in for the existence check
            if ((getOptions() & SBAWSDataStorage.awsoptUseHeadRequests) != SBAWSDataStorage.awsoptUseHeadRequests) {
                // The one-byte range keeps the GET from downloading the whole object when HEAD
                // requests are turned off; for an empty object the server answers 416 rather than
                // 206.
                headUp.add("Range: ".concat("bytes=0-0"));
                prepareHTTPRequest("GET", bucketName, encodedKey, "", "", "", getEmptyDataV4SigHash(), headUp, FUseVersion4Signatures, null);
            } else 
            prepareHTTPRequest("HEAD", bucketName, encodedKey, "", "", "", getEmptyDataV4SigHash(), headUp, FUseVersion4Signatures, null);
        } finally {
            // The header list is freed as soon as the request is prepared, before the request is
            // sent, so preparation must not depend on it afterwards.
            Object[] _headUp = new Object[]{(Object)headUp};
            SBUtils.freeAndNil(_headUp);
            headUp = (TElStringList)_headUp[0];
        }
        // The option flag is tested a second time here, so the verb sent must match the verb that
        // was signed in prepareHTTPRequest; changing one branch without the other breaks the
        // signature.
        url = getHTTPPrefix();
        int lastStatusCode;
        try {
            if ((getOptions() & SBAWSDataStorage.awsoptUseHeadRequests) != SBAWSDataStorage.awsoptUseHeadRequests)
                lastStatusCode = FHTTPClient.get(composeResourceURL(url, bucketName, encodedKey, ""));
            else 
            lastStatusCode = FHTTPClient.head(composeResourceURL(url, bucketName, encodedKey, ""));
        } finally {
            // finalizeHTTPRequest runs even when get or head throws, so per-request state set up
            // by prepareHTTPRequest is always cleared.
            finalizeHTTPRequest();
        }
        // A 206 means the one-byte range GET succeeded, and 416 is what a ranged GET returns for
        // an existing but empty object, so both count as the object existing just like a plain
        // 200.
        if (lastStatusCode == 200 || lastStatusCode == 206 || lastStatusCode == 416)
            //416 = Requested Range Not Satisfiable
            return result;
        // Any status other than the success codes and 404 is raised as a server error, so only a
        // 404 produces false; authorisation failures and server faults never read as "absent".
        if (lastStatusCode != 404)
            raiseServerError(lastStatusCode);
        result = false;
        return result;
    }

    public final void refreshObject(TElAWSS3DataStorageObject object) {
        refreshObject(object, null);
    }

    /**
     * Copies the server's current properties into the object; values not returned by getObjectInfo
     * keep the empty defaults set below.
     */
    public final void refreshObject(TElAWSS3DataStorageObject object, TElStringList headers) {
        byte[] secMetadata = SBUtils.emptyArray();
        TElStringList plainMetadata = new TElStringList();
        try {
            String[] contentTypeIn = new String[]{""};
            String[] contentDispositionIn = new String[]{""};
            String[] contentEncodingIn = new String[]{""};
            String[] eTagIn = new String[]{""};
            Date[] lastModifiedIn = new Date[]{null};
            long[] szIn = new long[]{0};
            // secMetadata starts as an empty array, so if getObjectInfo leaves the holder
            // unchanged the object gets empty plain security metadata rather than null.
            byte[][] secMetaIn = new byte[][]{secMetadata};
            getObjectInfo(
                object.getBucketName(), object.getKey(), headers, /* out */ plainMetadata, /* out */ contentTypeIn
            , /* out */ contentDispositionIn, /* out */ contentEncodingIn, /* out */ eTagIn, /* out */ lastModifiedIn, /* out */ szIn
            , /* out */ secMetaIn);
            String contentType = contentTypeIn[0];
            String contentDisposition = contentDispositionIn[0];
            String eTag = eTagIn[0];
            String contentEncoding = contentEncodingIn[0];
            Date lastModified = lastModifiedIn[0];
            long size = szIn[0];
            secMetadata = secMetaIn[0];
            object.FContentType = contentType;
            object.FContentDisposition = contentDisposition;
            object.FContentEncoding = contentEncoding;
            object.FETag = eTag;
            object.FLastModified = lastModified;
            object.FMetadata.assign(plainMetadata);
            object.FSize = size;
            // The object gets its own copy of the security metadata, so later changes to the
            // returned buffer do not reach the object.
            object.FPlainSecMetadata = SBBufferUtils.cloneArray(secMetadata);
            // FSecured is only ever set to true here, never cleared, so an object already marked
            // secured stays secured after a refresh.
            if ((secMetadata != null ? secMetadata.length : 0) > 0)
                object.FSecured = true;
            // A metadata entry carrying the security metadata ID also marks the object as secured
            int i = 0;
            int lastIndex = plainMetadata.getCount() - 1;
            if (lastIndex >= 0)
            while (true) {
                // The search stops at the first entry that starts with FSecMetadataID; an empty
                // metadata list skips the loop.
                if (SBStrUtils.stringStartsWith(plainMetadata.getString(i),FSecMetadataID)) {
                    object.FSecured = true;
                    break;
                }
                if (i >= lastIndex)
                    break;
                i++;
            }
        } finally {
            Object[] _plainMetadata = new Object[]{(Object)plainMetadata};
            SBUtils.freeAndNil(_plainMetadata);
            plainMetadata = (TElStringList)_plainMetadata[0];
        }
    }

    public final void writeObject(String bucketName, String key, TElStream stream, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        writeObject(bucketName, key, stream, "", "", null, null, handler);
    }

    public final void writeObject(TElAWSS3DataStorageObject object, TElStream stream, String contentType, String contentDisposition, TElStringList headers, TElStringList metadata, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        String[] etag = new String[]{""};
        writeObject(object.getBucketName(), object.getKey(), stream, contentType, contentDisposition, "", "", headers, metadata, handler, /* out */ etag);
        object.FETag = etag[0];
    }

    public final void writeObject(TElAWSS3DataStorageObject object, TElStream stream, String contentType, String contentDisposition, String contentLanguage, TElStringList headers, TElStringList metadata, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        String[] etag = new String[]{""};
        writeObject(object.getBucketName(), object.getKey(), stream, contentType, contentDisposition, "", contentLanguage, headers, metadata, handler, /* out */ etag);
        object.FETag = etag[0];
    }

    public final void writeObject(String bucketName, String key, TElStream stream, String contentType, String contentDisposition, TElStringList headers, TElStringList metadata, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        writeObject(bucketName, key, stream, contentType, contentDisposition, "", "", headers, metadata, handler);
    }

    public final void writeObject(String bucketName, String key, TElStream stream, String contentType, String contentDisposition, String contentLanguage, TElStringList headers, TElStringList metadata, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        String[] etag = new String[]{""};
        writeObject(bucketName, key, stream, contentType, contentDisposition, "", contentLanguage, headers, metadata, handler, /* out */ etag);
    }

    public final void writeObject(String bucketName, String key, TElStream stream, String contentType, String contentDisposition, String contentEncoding, String contentLanguage, TElStringList headers, TElStringList metadata, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        String[] etag = new String[]{""};
        writeObject(bucketName, key, stream, contentType, contentDisposition, contentEncoding, contentLanguage, headers, metadata, handler, /* out */ etag);
    }

    public final void writeObject(String bucketName, String key, TElStream stream, String contentType, String contentDisposition, String contentEncoding, String contentLanguage, TElStringList headers, TElStringList metadata, TElCustomDataStorageSecurityHandler handler, String[] etag) throws ClassNotFoundException {
        // Keys are normalised to start with "/", so "a/b" and "/a/b" address the same object.
        String objKey = key;
        String localKey;
        // validateKeyName runs before charAt(0), which would throw on an empty key; the key check
        // has to stay first.
        validateKeyName(key);
        if (key.charAt(0) != '/') {
            localKey = "/".concat(key);
            objKey = localKey;
        }
        TElAWSS3ObjectWriteParams objParams = new TElAWSS3ObjectWriteParams(bucketName, objKey, contentType, contentDisposition, contentEncoding, contentLanguage, headers, metadata);
        try {
            // The write starts at offset 0 with no object attached, and the new ETag is read from
            // the params only after a successful write.
            dsWriteObject(stream, 0, null, objParams, handler);
            etag[0] = objParams.getNewETag();
        } finally {
            Object[] _objParams = new Object[]{(Object)objParams};
            SBUtils.freeAndNil(_objParams);
            objParams = (TElAWSS3ObjectWriteParams)_objParams[0];
        }
    }

    /**
     * Same leading-slash normalisation as the bucket/key variant, but the ETag goes straight into
     * the object instead of an out holder.
     */
    public final void writeObject(TElAWSS3DataStorageObject object, TElStream stream, String contentType, String contentDisposition, String contentEncoding, String contentLanguage, TElStringList headers, TElStringList metadata, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        String localKey;
        String objKey;
        objKey = object.getKey();
        validateKeyName(objKey);
        if (objKey.charAt(0) != '/') {
            localKey = "/".concat(objKey);
            objKey = localKey;
        }
        TElAWSS3ObjectWriteParams objParams = new TElAWSS3ObjectWriteParams(object.getBucketName(), objKey, contentType, contentDisposition, contentEncoding, contentLanguage, headers, metadata);
        try {
            dsWriteObject(stream, 0, null, objParams, handler);
            object.FETag = objParams.getNewETag();
        } finally {
            Object[] _objParams = new Object[]{(Object)objParams};
            SBUtils.freeAndNil(_objParams);
            objParams = (TElAWSS3ObjectWriteParams)_objParams[0];
        }
    }

    public final void readObject(String bucketName, String key, TElStream stream) throws ClassNotFoundException {
        TSBString contentType = new TSBString();
        TSBString contentDisposition = new TSBString();
        TSBString objETag = new TSBString();
        // With awsrNone the condition date and ETag are unused placeholders; the out values are
        // discarded.
        readObject(bucketName, key, stream, TSBAWSS3ReadObjectCondition.awsrNone, new Date(), "", null, null, /* out */ contentType, /* out */ contentDisposition, /* out */ objETag);
    }

    public final void readObject(String bucketName, String key, TElStream stream, TSBAWSS3ReadObjectCondition cond, Date value, String eTag) throws ClassNotFoundException {
        TSBString contentType = new TSBString();
        TSBString contentDisposition = new TSBString();
        TSBString objETag = new TSBString();
        readObject(bucketName, key, stream, cond, value, eTag, null, null, /* out */ contentType, /* out */ contentDisposition, /* out */ objETag);
    }

    public final void readObject(TElAWSS3DataStorageObject object, TElStream stream, TSBAWSS3ReadObjectCondition cond, Date value, String eTag) throws ClassNotFoundException {
        TSBString contentType = new TSBString();
        TSBString contentDisposition = new TSBString();
        TSBString objETag = new TSBString();
        readObject(object, stream, cond, value, eTag, null, null, /* out */ contentType, /* out */ contentDisposition, /* out */ objETag);
    }

    public final void readObject(String bucketName, String key, TElStream stream, TSBAWSS3ReadObjectCondition cond, Date value, String eTag, TElStringList metadata, TElStringList headers, TSBString contentType, TSBString contentDisposition, TSBString objETag) throws ClassNotFoundException {
        TSBString contentEncoding = new TSBString();
        readObject(bucketName, key, stream, cond, value, eTag, metadata, headers, /* out */ contentType, /* out */ contentDisposition, /* out */ contentEncoding, /* out */ objETag);
    }

    /**
     * Without a target object there is nowhere to keep a security handler returned by the read, so
     * it is freed right away.
     */
    public final void readObject(String bucketName, String key, TElStream stream, TSBAWSS3ReadObjectCondition cond, Date value, String eTag, TElStringList metadata, TElStringList headers, TSBString contentType, TSBString contentDisposition, TSBString contentEncoding, TSBString objETag) throws ClassNotFoundException {
        TElAWSS3ObjectReadParams objParams;
        objParams = new TElAWSS3ObjectReadParams(bucketName, key, cond, value, eTag, headers, metadata);
        try {
            TElCustomDataStorageSecurityHandler[] handlers = new TElCustomDataStorageSecurityHandler[]{null};
            dsReadObject(stream, null, objParams, /* out */ handlers);
            TElCustomDataStorageSecurityHandler returnedHandler = handlers[0];
            if (returnedHandler != null) {
                Object[] _handlers = new Object[]{(Object)returnedHandler};
                SBUtils.freeAndNil(_handlers);
                returnedHandler = (TElCustomDataStorageSecurityHandler)_handlers[0];
            }
            // The results are deep-copied into the caller's holders before the params object,
            // which owns the source strings, is freed.
            TSBString.assign(objParams.getObjContentType()).fpcDeepCopy(contentType);
            TSBString.assign(objParams.getObjContentDisposition()).fpcDeepCopy(contentDisposition);
            TSBString.assign(objParams.getObjContentEncoding()).fpcDeepCopy(contentEncoding);
            TSBString.assign(objParams.getObjETag()).fpcDeepCopy(objETag);
        } finally {
            Object[] _objParams = new Object[]{(Object)objParams};
            SBUtils.freeAndNil(_objParams);
            objParams = (TElAWSS3ObjectReadParams)_objParams[0];
        }
    }

    public final void readObject(TElAWSS3DataStorageObject object, TElStream stream, TSBAWSS3ReadObjectCondition cond, Date value, String eTag, TElStringList metadata, TElStringList headers, TSBString contentType, TSBString contentDisposition, TSBString objETag) throws ClassNotFoundException {
        TSBString contentEncoding = new TSBString();
        readObject(object, stream, cond, value, eTag, metadata, headers, /* out */ contentType, /* out */ contentDisposition, /* out */ contentEncoding, /* out */ objETag);
    }

    public final void readObject(TElAWSS3DataStorageObject object, TElStream stream, TSBAWSS3ReadObjectCondition cond, Date value, String eTag, TElStringList metadata, TElStringList headers, TSBString contentType, TSBString contentDisposition, TSBString contentEncoding, TSBString objETag) throws ClassNotFoundException {
        TElCustomDataStorageSecurityHandler handler;
        // The object's current handler is passed in so the read can reuse it instead of creating a
        // new one.
        handler = object.FHandler == null ? null : object.FHandler;
        TElAWSS3ObjectReadParams objParams = new TElAWSS3ObjectReadParams(object.getBucketName(), object.getKey(), cond, value, eTag, headers, metadata);
        try {
            TElCustomDataStorageSecurityHandler[] handlers = new TElCustomDataStorageSecurityHandler[]{handler};
            dsReadObject(stream, object, objParams, /* out */ handlers);
            TElCustomDataStorageSecurityHandler returnedHandler = handlers[0];
            // A new handler replaces the object's old one, and the old one is freed first; when
            // the same handler comes back it is kept and nothing is freed.
            if (returnedHandler != null && returnedHandler != object.FHandler) {
                if (object.FHandler != null) {
                    Object[] _object_FHandler = new Object[]{(Object)object.FHandler};
                    SBUtils.freeAndNil(_object_FHandler);
                    object.FHandler = (TElCustomDataStorageSecurityHandler)_object_FHandler[0];
                }
                object.FHandler = returnedHandler;
            }
            TSBString.assign(objParams.getObjContentType()).fpcDeepCopy(contentType);
            TSBString.assign(objParams.getObjContentDisposition()).fpcDeepCopy(contentDisposition);
            TSBString.assign(objParams.getObjContentEncoding()).fpcDeepCopy(contentEncoding);
            TSBString.assign(objParams.getObjETag()).fpcDeepCopy(objETag);
        } finally {
            Object[] _objParams = new Object[]{(Object)objParams};
            SBUtils.freeAndNil(_objParams);
            objParams = (TElAWSS3ObjectReadParams)_objParams[0];
        }
    }

    /**
     * Reads a block of blockSize bytes starting at blockOffset; position is an in/out value that
     * dsReadBlock updates.
     */
    public final void readBlock(String bucketName, String key, TElStream stream, long blockSize, long blockOffset, TSBLong position) {
        TSBString contentType = new TSBString();
        TSBString contentDisposition = new TSBString();
        TSBString objETag = new TSBString();
        readBlock(bucketName, key, stream, blockSize, blockOffset, position, TSBAWSS3ReadObjectCondition.awsrNone, new Date(), "", null, null, /* out */ contentType, /* out */ contentDisposition, /* out */ objETag);
    }

    public final void readBlock(String bucketName, String key, TElStream stream, long blockSize, long blockOffset, TSBLong position, TSBAWSS3ReadObjectCondition cond, Date value, String eTag) {
        TSBString contentType = new TSBString();
        TSBString contentDisposition = new TSBString();
        TSBString objETag = new TSBString();
        readBlock(bucketName, key, stream, blockSize, blockOffset, position, cond, value, eTag, null, null, /* out */ contentType, /* out */ contentDisposition, /* out */ objETag);
    }

    public final void readBlock(TElAWSS3DataStorageObject object, TElStream stream, long blockSize, long blockOffset, TSBLong position, TSBAWSS3ReadObjectCondition cond, Date value, String eTag) {
        TSBString contentType = new TSBString();
        TSBString contentDisposition = new TSBString();
        TSBString objETag = new TSBString();
        readBlock(object, stream, blockSize, blockOffset, position, cond, value, eTag, null, null, /* out */ contentType, /* out */ contentDisposition, /* out */ objETag);
    }

    public final void readBlock(String bucketName, String key, TElStream stream, long blockSize, long blockOffset, TSBLong position, TSBAWSS3ReadObjectCondition cond, Date value, String eTag, TElStringList metadata, TElStringList headers, TSBString contentType, TSBString contentDisposition, TSBString objETag) {
        TSBString contentEncoding = new TSBString();
        readBlock(bucketName, key, stream, blockSize, blockOffset, position, cond, value, eTag, metadata, headers, /* out */ contentType, /* out */ contentDisposition, /* out */ contentEncoding, /* out */ objETag);
    }

    public final void readBlock(String bucketName, String key, TElStream stream, long blockSize, long blockOffset, TSBLong position, TSBAWSS3ReadObjectCondition cond, Date value, String eTag, TElStringList metadata, TElStringList headers, TSBString contentType, TSBString contentDisposition, TSBString contentEncoding, TSBString objETag) {
        TElAWSS3ObjectReadParams objParams;
        objParams = new TElAWSS3ObjectReadParams(bucketName, key, cond, value, eTag, headers, metadata);
        try {
            // position is copied into a one-element array for dsReadBlock and written back
            // afterwards, so the caller sees where the read stopped.
            long[] positions = new long[]{position.value};
            TElCustomDataStorageSecurityHandler[] handlers = new TElCustomDataStorageSecurityHandler[]{null};
            dsReadBlock(blockSize, blockOffset, stream, /* out */ positions, null, objParams, /* out */ handlers);
            position.value = positions[0];
            TElCustomDataStorageSecurityHandler returnedHandler = handlers[0];
            // With no object to own it, a returned security handler is freed right after the read,
            // just as in readObject.
            if (returnedHandler != null) {
                Object[] _handlers = new Object[]{(Object)returnedHandler};
                SBUtils.freeAndNil(_handlers);
                returnedHandler = (TElCustomDataStorageSecurityHandler)_handlers[0];
            }
            TSBString.assign(objParams.getObjContentType()).fpcDeepCopy(contentType);
            TSBString.assign(objParams.getObjContentDisposition()).fpcDeepCopy(contentDisposition);
            TSBString.assign(objParams.getObjContentEncoding()).fpcDeepCopy(contentEncoding);
            TSBString.assign(objParams.getObjETag()).fpcDeepCopy(objETag);
        } finally {
            Object[] _objParams = new Object[]{(Object)objParams};
            SBUtils.freeAndNil(_objParams);
            objParams = (TElAWSS3ObjectReadParams)_objParams[0];
        }
    }

    public final void readBlock(TElAWSS3DataStorageObject object, TElStream stream, long blockSize, long blockOffset, TSBLong position, TSBAWSS3ReadObjectCondition cond, Date value, String eTag, TElStringList metadata, TElStringList headers, TSBString contentType, TSBString contentDisposition, TSBString objETag) {
        TSBString contentEncoding = new TSBString();
        readBlock(object, stream, blockSize, blockOffset, position, cond, value, eTag, metadata, headers, /* out */ contentType, /* out */ contentDisposition, /* out */ contentEncoding, /* out */ objETag);
    }

    public final void readBlock(TElAWSS3DataStorageObject object, TElStream stream, long blockSize, long blockOffset, TSBLong position, TSBAWSS3ReadObjectCondition cond, Date value, String eTag, TElStringList metadata, TElStringList headers, TSBString contentType, TSBString contentDisposition, TSBString contentEncoding, TSBString objETag) {
        TElCustomDataStorageSecurityHandler handler;
        handler = object.FHandler == null ? null : object.FHandler;
        TElAWSS3ObjectReadParams objParams = new TElAWSS3ObjectReadParams(object.getBucketName(), object.getKey(), cond, value, eTag, headers, metadata);
        try {
            long[] positions = new long[]{position.value};
            TElCustomDataStorageSecurityHandler[] handlers = new TElCustomDataStorageSecurityHandler[]{handler};
            dsReadBlock(blockSize, blockOffset, stream, /* out */ positions, object, objParams, /* out */ handlers);
            position.value = positions[0];
            TElCustomDataStorageSecurityHandler returnedHandler = handlers[0];
            // Handler ownership follows readObject: a different returned handler replaces the
            // object's handler after the old one is freed, and an identical one is left alone.
            if (returnedHandler != null && returnedHandler != object.FHandler) {
                if (object.FHandler != null) {
                    Object[] _object_FHandler = new Object[]{(Object)object.FHandler};
                    SBUtils.freeAndNil(_object_FHandler);
                    object.FHandler = (TElCustomDataStorageSecurityHandler)_object_FHandler[0];
                }
                object.FHandler = returnedHandler;
            }
            TSBString.assign(objParams.getObjContentType()).fpcDeepCopy(contentType);
            TSBString.assign(objParams.getObjContentDisposition()).fpcDeepCopy(contentDisposition);
            TSBString.assign(objParams.getObjContentEncoding()).fpcDeepCopy(contentEncoding);
            TSBString.assign(objParams.getObjETag()).fpcDeepCopy(objETag);
        } finally {
            Object[] _objParams = new Object[]{(Object)objParams};
            SBUtils.freeAndNil(_objParams);
            objParams = (TElAWSS3ObjectReadParams)_objParams[0];
        }
    }
}
