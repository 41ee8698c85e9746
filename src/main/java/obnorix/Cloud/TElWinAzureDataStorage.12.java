package obnorix.Cloud;

import java.util.Date;
import org.freepascal.rtl.system;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.HTTPClient.TElHTTPSClient;

public class TElWinAzureDataStorage extends TElCustomDataStorage
{
    protected TElHTTPSClient FHTTPClient;
    protected String FAccountName;

    public final TElCustomDataStorageObject copyObject(final String srcContainerName, final String srcObjectName, final String destContainerName, final String destObjectName, final TSBWinAzureObjectAccessCondition sourceCondition, final Date sourceDate, final String sourceETag, final TSBWinAzureObjectAccessCondition destCondition, final Date destDate, final String destETag, final boolean rawCopy, final TElStringList sourceHeaders, final TElStringList destHeaders, final String metadata, final boolean incrementalCopy) {
        TElCustomDataStorageObject result = null;
        // This overload passes empty lease ids for both source and destination, so neither object
        // is addressed under a lease.
        final TElWinAzureObjectCopyParams params = new TElWinAzureObjectCopyParams(destContainerName, destObjectName, "", srcContainerName, srcObjectName, "", sourceCondition, sourceDate, sourceETag, destCondition, destDate, destETag, destHeaders, sourceHeaders, metadata, incrementalCopy);
        try {
            if (!rawCopy) {
                // dsCopyObject may put a handler it created into handlers[0]; this overload owns
                // that handler and frees it once the copy returns.
                final TElCustomDataStorageSecurityHandler[] handlers = { null };
                result = dsCopyObject(null, params, handlers, null);
                if (handlers[0] != null) {
                    final Object[] array = new Object[] { handlers[0] };
                    SBUtils.freeAndNil(array);
                }
            } else {
                // A raw copy gets an empty byte array and a fresh progress function, so only the
                // stored bytes are copied and nothing is reported to the caller.
                final byte[] ds = SBUtils.emptyArray();
                final TSBDataStorageProgressFunc progressFunc = new TSBDataStorageProgressFunc();
                result = dsRawCopyObject(null, params, ds, true, progressFunc);
            }
            return result;
        }
        finally {
            // params is always freed, even when the copy throws; the result is returned before the
            // finally block runs.
            final Object[] array = new Object[] { params };
            SBUtils.freeAndNil(array);
        }
    }

    public final TElCustomDataStorageObject copyObject(final String srcContainerName, final String srcObjectName, final String sourceLeaseId, final String destContainerName, final String destObjectName, final String destLeaseId, final TElCustomDataStorageSecurityHandler handler) {
        TElCustomDataStorageObject result = null;
        // No access conditions are applied: both conditions are msoaNone, so the current dates and
        // empty ETags are placeholders the request does not check.
        final TElWinAzureObjectCopyParams params = new TElWinAzureObjectCopyParams(destContainerName, destObjectName, destLeaseId, srcContainerName, srcObjectName, sourceLeaseId, TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", null, null);
        try {
            final TElCustomDataStorageSecurityHandler[] handlers = { null };
            result = dsCopyObject(null, params, handlers, handler);
            if (handlers[0] != null) {
                final Object[] array = new Object[] { handlers[0] };
                SBUtils.freeAndNil(array);
            }
        }
        finally {
            // params is freed even if dsCopyObject throws, but a handler in handlers[0] is freed
            // only when the copy succeeds.
            final Object[] array2 = new Object[] { params };
            SBUtils.freeAndNil(array2);
        }
        return result;
    }

    public final TElCustomDataStorageObject copyObject(final TElWinAzureDataStorageObject srcObject, final String sourceLeaseId, final String destContainerName, final String destObjectName, final String destLeaseId, final TElCustomDataStorageSecurityHandler handler) {
        TElCustomDataStorageObject result = null;
        // The source handler is only passed on when it can decrypt; otherwise dsCopyObject gets
        // null and copies the source as it is stored.
        final TElCustomDataStorageSecurityHandler srcHandler = srcObject.FHandler != null && srcObject.FHandler.canDecrypt() ? srcObject.FHandler : null;
        final TElWinAzureObjectCopyParams params = new TElWinAzureObjectCopyParams(destContainerName, destObjectName, destLeaseId, srcObject.getContainerName(), srcObject.getName(), sourceLeaseId, TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", null, null);
        TElCustomDataStorageSecurityHandler newHandler;
        try {
            // dsCopyObject may replace handlers[0]; whatever it leaves there is taken as the
            // source object's handler after the copy.
            final TElCustomDataStorageSecurityHandler[] handlers = { srcHandler };
            result = dsCopyObject(srcObject, params, handlers, handler);
            newHandler = handlers[0];
        }
        finally {
            final Object[] array2 = new Object[] { params };
            SBUtils.freeAndNil(array2);
        }
        // The copy may hand back a different handler for the source object; it replaces the old one
        if (newHandler != null && newHandler != srcObject.FHandler) {
            if (srcObject.FHandler != null) {
                final Object[] array = new Object[] { srcObject.FHandler };
                SBUtils.freeAndNil(array);
                srcObject.FHandler = (TElCustomDataStorageSecurityHandler) array[0];
            }
            srcObject.FHandler = newHandler;
        }
        return result;
    }

    public final TElCustomDataStorageObject copyObject(final String srcContainerName, final String srcObjectName, final String sourceLeaseId, final String destContainerName, final String destObjectName, final String destLeaseId, final boolean rawCopy, final TElStringList sourceHeaders) {
        TElCustomDataStorageObject result = null;
        // Same as the conditional overload, but with no access conditions and with only source
        // headers; destination headers stay null.
        final TElWinAzureObjectCopyParams params = new TElWinAzureObjectCopyParams(destContainerName, destObjectName, destLeaseId, srcContainerName, srcObjectName, sourceLeaseId, TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", null, sourceHeaders);
        try {
            if (!rawCopy) {
                final TElCustomDataStorageSecurityHandler[] handlers = { null };
                result = dsCopyObject(null, params, handlers, null);
                if (handlers[0] != null) {
                    final Object[] array = new Object[] { handlers[0] };
                    SBUtils.freeAndNil(array);
                }
            } else {
                final byte[] ds = SBUtils.emptyArray();
                final TSBDataStorageProgressFunc progressFunc = new TSBDataStorageProgressFunc();
                result = dsRawCopyObject(null, params, ds, true, progressFunc);
            }
            return result;
        }
        finally {
            final Object[] array = new Object[] { params };
            SBUtils.freeAndNil(array);
        }
    }

    public final TElCustomDataStorageObject copyObject(final String srcContainerName, final String srcObjectName, final String sourceLeaseId, final String destContainerName, final String destObjectName, final String destLeaseId, final TSBWinAzureObjectAccessCondition sourceCondition, final Date sourceDate, final String sourceETag, final TSBWinAzureObjectAccessCondition destCondition, final Date destDate, final String destETag, final boolean rawCopy, final TElStringList sourceHeaders, final TElStringList destHeaders) {
        TElCustomDataStorageObject result = null;
        // Caller-supplied conditions and ETags are passed through; metadata and incremental copy
        // are left to the params defaults.
        final TElWinAzureObjectCopyParams params = new TElWinAzureObjectCopyParams(destContainerName, destObjectName, destLeaseId, srcContainerName, srcObjectName, sourceLeaseId, sourceCondition, sourceDate, sourceETag, destCondition, destDate, destETag, destHeaders, sourceHeaders);
        try {
            if (!rawCopy) {
                final TElCustomDataStorageSecurityHandler[] handlers = { null };
                result = dsCopyObject(null, params, handlers, null);
                if (handlers[0] != null) {
                    final Object[] array = new Object[] { handlers[0] };
                    SBUtils.freeAndNil(array);
                }
            } else {
                final byte[] ds = SBUtils.emptyArray();
                final TSBDataStorageProgressFunc progressFunc = new TSBDataStorageProgressFunc();
                result = dsRawCopyObject(null, params, ds, true, progressFunc);
            }
            return result;
        }
        finally {
            final Object[] array = new Object[] { params };
            SBUtils.freeAndNil(array);
        }
    }

    public final TElCustomDataStorageObject copyObject(final String srcContainerName, final String srcObjectName, final String sourceLeaseId, final String destContainerName, final String destObjectName, final String destLeaseId, final TSBWinAzureObjectAccessCondition sourceCondition, final Date sourceDate, final String sourceETag, final TSBWinAzureObjectAccessCondition destCondition, final Date destDate, final String destETag, final boolean rawCopy, final TElStringList sourceHeaders, final TElStringList destHeaders, final String metadata, final boolean incrementalCopy) {
        TElCustomDataStorageObject result = null;
        // The full form: lease ids, conditions, headers, metadata and incremental copy are all
        // caller-supplied.
        final TElWinAzureObjectCopyParams params = new TElWinAzureObjectCopyParams(destContainerName, destObjectName, destLeaseId, srcContainerName, srcObjectName, sourceLeaseId, sourceCondition, sourceDate, sourceETag, destCondition, destDate, destETag, destHeaders, sourceHeaders, metadata, incrementalCopy);
        try {
            if (!rawCopy) {
                final TElCustomDataStorageSecurityHandler[] handlers = { null };
                result = dsCopyObject(null, params, handlers, null);
                if (handlers[0] != null) {
                    final Object[] array = new Object[] { handlers[0] };
                    SBUtils.freeAndNil(array);
                }
            } else {
                final byte[] ds = SBUtils.emptyArray();
                final TSBDataStorageProgressFunc progressFunc = new TSBDataStorageProgressFunc();
                result = dsRawCopyObject(null, params, ds, true, progressFunc);
            }
            return result;
        }
        finally {
            final Object[] array = new Object[] { params };
            SBUtils.freeAndNil(array);
        }
    }

    public final String getObjectACL(final String containerName, final String objectName) {
        return this.getObjectACL(containerName, objectName, null);
    }

    public final String getObjectACL(final TElWinAzureDataStorageObject obj) {
        return this.getObjectACL(obj.getContainerName(), obj.getName(), null);
    }

    public final String getObjectACL(final String containerName, final String objectName, final TElStringList additionalHeaders) {
        // Always throws, so every getObjectACL overload fails with error 129033.
        throw new EElWinAzureDataStorageError(129033, "Not implemented");
    }

    public final void setObjectACL(final String containerName, final String objectName, final String acl) {
        this.setObjectACL(containerName, objectName, acl, null);
    }

    public final void setObjectACL(final TElWinAzureDataStorageObject obj, final String acl) {
        this.setObjectACL(obj.getContainerName(), obj.getName(), acl, null);
    }

    public final void setObjectACL(final String containerName, final String objectName, final String acl, final TElStringList additionalHeaders) {
        // Always throws, so every setObjectACL overload fails with error 129033.
        throw new EElWinAzureDataStorageError(129033, "Not implemented");
    }

    public final String getLocalETag(final TElStream stream) {
        throw new EElWinAzureDataStorageError(129033, "Not implemented");
    }

    public final String getLocalETag(final String fileName) {
        throw new EElWinAzureDataStorageError(129033, "Not implemented");
    }

    public final String getRemoteETag(final String containerName, final String objectName) {
        throw new EElWinAzureDataStorageError(129033, "Not implemented");
    }

    public final long getObjectAllocatedSize(final String containerName, final String objectName) {
        throw new EElWinAzureDataStorageError(129033, "Not implemented");
    }

    public final void setObjectAllocatedSize(final String containerName, final String objectName, final long allocatedSize) {
        throw new EElWinAzureDataStorageError(129033, "Not implemented");
    }

    /**
     * Acquires a lease and returns the lease id the server sends in the x-ms-lease-id response
     * header.
     */
    public final String lockObject(final String containerName, final String objectName, final int leaseDuration, final String proposedLeaseId) {
        String result = null;
        // dsFinishOperation is reached only on success; if any step throws, the operation is
        // started but never finished.
        dsStartOperation(TSBDataStorageOperation.dsoLock);
        final TElStringList queryElements = new TElStringList();
        final TElStringList additionalHeaders = new TElStringList();
        try {
            queryElements.add("comp=lease");
            additionalHeaders.add("x-ms-lease-action: acquire");
            final String[] durationHeader = new String[1];
            system.fpc_initialize_array_unicodestring(durationHeader, 0);
            durationHeader[0] = "";
            // Builds a header such as "x-ms-lease-duration: 60" from leaseDuration; the value is
            // sent as given, with no range check.
            system.fpc_unicodestr_concat(durationHeader, "x-ms-lease-duration: ", SBStrUtils.intToStr(leaseDuration));
            additionalHeaders.add(durationHeader[0]);
            // The request is signed over these query elements and headers, so the same lists must
            // go into getResourceURL below or the URL will not match the signature.
            this.prepareHTTPRequest("PUT", this.FAccountName, containerName, objectName, queryElements, "", "", 0L, additionalHeaders, proposedLeaseId, "2012-02-12", null);
            final String prefix = this.getHTTPPrefix();
            int httpResult;
            try {
                final String[] url = new String[1];
                system.fpc_initialize_array_unicodestring(url, 0);
                url[0] = "";
                system.fpc_unicodestr_concat(url, prefix, this.getResourceURL(true, this.FAccountName, containerName, objectName, queryElements, proposedLeaseId, false));
                // The lease call is an empty-body PUT on the resource URL with comp=lease.
                httpResult = this.FHTTPClient.put(url[0], "");
            }
            finally {
                // The HTTP request state is released even when put throws, before the status is
                // checked.
                this.finalizeHTTPRequest();
            }
            // Both 200 and 201 count as success; any other status raises error 129029 with the
            // server's reason phrase.
            if (httpResult != 201 && httpResult != 200) {
                throw new EElWinAzureDataStorageError(129029, httpResult, "HTTP request failed with code %d, message is %s", httpResult, this.FHTTPClient.getServerReasonPhrase());
            }
            // If the response has no lease id header, the result is whatever getHeaderByName gives
            // for a missing header.
            result = this.FHTTPClient.getHeaderByName(this.FHTTPClient.getResponseHeaders(), "x-ms-lease-id");
        }
        finally {
            // Both lists are freed on every path, including a failed request.
            final Object[] queryArray = new Object[] { queryElements };
            SBUtils.freeAndNil(queryArray);
            final Object[] headersArray = new Object[] { additionalHeaders };
            SBUtils.freeAndNil(headersArray);
        }
        dsFinishOperation(TSBDataStorageOperation.dsoLock);
        return result;
    }

    /**
     * Renewal uses the same lock operation as acquire but sends the existing lease id and returns
     * nothing.
     */
    public final void renewObjectLock(final String containerName, final String objectName, final int leaseDuration, final String proposedLeaseId, final String leaseId) {
        dsStartOperation(TSBDataStorageOperation.dsoLock);
        final TElStringList queryElements = new TElStringList();
        final TElStringList additionalHeaders = new TElStringList();
        try {
            queryElements.add("comp=lease");
            additionalHeaders.add("x-ms-lease-action: renew");
            final String[] durationHeader = new String[1];
            system.fpc_initialize_array_unicodestring(durationHeader, 0);
            durationHeader[0] = "";
            system.fpc_unicodestr_concat(durationHeader, "x-ms-lease-duration: ", SBStrUtils.intToStr(leaseDuration));
            additionalHeaders.add(durationHeader[0]);
            final String[] leaseIdHeader = new String[1];
            system.fpc_initialize_array_unicodestring(leaseIdHeader, 0);
            leaseIdHeader[0] = "";
            // leaseId names the lease to renew; proposedLeaseId is passed separately to the
            // request and URL.
            system.fpc_unicodestr_concat(leaseIdHeader, "x-ms-lease-id: ", leaseId);
            additionalHeaders.add(leaseIdHeader[0]);
            this.prepareHTTPRequest("PUT", this.FAccountName, containerName, objectName, queryElements, "", "", 0L, additionalHeaders, proposedLeaseId, "2012-02-12", null);
            final String prefix = this.getHTTPPrefix();
            int httpResult;
            try {
                final String[] url = new String[1];
                system.fpc_initialize_array_unicodestring(url, 0);
                url[0] = "";
                system.fpc_unicodestr_concat(url, prefix, this.getResourceURL(true, this.FAccountName, containerName, objectName, queryElements, proposedLeaseId, false));
                httpResult = this.FHTTPClient.put(url[0], "");
            }
            finally {
                this.finalizeHTTPRequest();
            }
            // Renew accepts 200 or 201, the same as acquire.
            if (httpResult != 201 && httpResult != 200) {
                throw new EElWinAzureDataStorageError(129029, httpResult, "HTTP request failed with code %d, message is %s", httpResult, this.FHTTPClient.getServerReasonPhrase());
            }
        }
        finally {
            final Object[] queryArray = new Object[] { queryElements };
            SBUtils.freeAndNil(queryArray);
            final Object[] headersArray = new Object[] { additionalHeaders };
            SBUtils.freeAndNil(headersArray);
        }
        dsFinishOperation(TSBDataStorageOperation.dsoLock);
    }

    /**
     * Release sends the lease id and no duration header.
     */
    public final void unlockObject(final String containerName, final String objectName, final String proposedLeaseId, final String leaseId) {
        dsStartOperation(TSBDataStorageOperation.dsoUnlock);
        final TElStringList queryElements = new TElStringList();
        final TElStringList additionalHeaders = new TElStringList();
        try {
            queryElements.add("comp=lease");
            additionalHeaders.add("x-ms-lease-action: release");
            final String[] leaseIdHeader = new String[1];
            system.fpc_initialize_array_unicodestring(leaseIdHeader, 0);
            leaseIdHeader[0] = "";
            system.fpc_unicodestr_concat(leaseIdHeader, "x-ms-lease-id: ", leaseId);
            additionalHeaders.add(leaseIdHeader[0]);
            this.prepareHTTPRequest("PUT", this.FAccountName, containerName, objectName, queryElements, "", "", 0L, additionalHeaders, proposedLeaseId, "2012-02-12", null);
            final String prefix = this.getHTTPPrefix();
            int httpResult;
            try {
                final String[] url = new String[1];
                system.fpc_initialize_array_unicodestring(url, 0);
                url[0] = "";
                system.fpc_unicodestr_concat(url, prefix, this.getResourceURL(true, this.FAccountName, containerName, objectName, queryElements, proposedLeaseId, false));
                httpResult = this.FHTTPClient.put(url[0], "");
            }
            finally {
                this.finalizeHTTPRequest();
            }
            // Unlike acquire and renew, release accepts only 200; a 201 is treated as failure.
            if (httpResult != 200) {
                throw new EElWinAzureDataStorageError(129029, httpResult, "HTTP request failed with code %d, message is %s", httpResult, this.FHTTPClient.getServerReasonPhrase());
            }
        }
        finally {
            final Object[] queryArray = new Object[] { queryElements };
            SBUtils.freeAndNil(queryArray);
            final Object[] headersArray = new Object[] { additionalHeaders };
            SBUtils.freeAndNil(headersArray);
        }
        dsFinishOperation(TSBDataStorageOperation.dsoUnlock);
    }

    public final String getRemoteETag(final TElWinAzureDataStorageObject obj) {
        return this.getRemoteETag(obj.getContainerName(), obj.getName(), null);
    }

    public final String getRemoteETag(final String containerName, final String objectName, final TElStringList additionalHeaders) {
        throw new EElWinAzureDataStorageError(129033, "Not implemented");
    }

    /**
     * The container is checked once here; the returned object does not confirm it still exists
     * later.
     */
    public final TElWinAzureDataStorageContainer acquireContainer(final String containerName) {
        // A missing container raises error 129051 rather than returning null.
        if (!this.containerExists(containerName, (TElStringList) null)) {
            throw new EElWinAzureDataStorageError(129051, "Container does not exist");
        }
        // A new container object is made on every call and holds only the name; the caller owns
        // it.
        final TElWinAzureDataStorageContainer result = new TElWinAzureDataStorageContainer(this);
        result.FName = containerName;
        return result;
    }
}
