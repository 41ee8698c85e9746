package obnorix.DAVClient;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileType;
import obnorix.DAVCommon.EElWebDAVClientError;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElWebDAVACL;
import obnorix.DAVCommon.TElWebDAVPropertyInfo;
import obnorix.DAVCommon.TElWebDAVPropertyInfoList;
import obnorix.DAVCommon.TSBWebDAVDepth;
import obnorix.XML.TElXMLDOMDocument;

// WebDAV client operations: changing ACLs, listing, deleting, copying, moving and renaming
// objects, and checking whether a resource exists as a file or a directory.
public class TElWebDAVClient extends TSBBaseObject {
    protected TElHTTPSWebDAVClient FHTTPSWebDAVClient;
    protected String FBaseURL = SBStrUtils.EmptyString;
    protected String FLastListedURL = SBStrUtils.EmptyString;
    /**
     * Back-link entries are kept in listings unless this is turned off.
     */
    protected boolean FIncludeBackLinks = true;
    protected boolean FUseOptionsForExistenceCheck = false;

    public final void setAcl(String url, TElWebDAVACL acl) {
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        // Every ACE is checked before any request is sent, so one protected or inherited entry
        // rejects the whole ACL with nothing sent.
        int i = acl.getCount() - 1;
        if (i >= 0) {
            int j = -1;
            do {
                j++;
                if (acl.getACE(j).get_Protected() || acl.getACE(j).get_Inherited()) {
                    throw new EElWebDAVClientError(178440, "Protected and inherited ACEs can't be used in ACL change request");
                }
            } while (i > j);
        }
        TElStream stm = new TElMemoryStream();
        TElWebDAVError err = new TElWebDAVError();
        try {
            FHTTPSWebDAVClient.setOutputStream(stm);
            int status = FHTTPSWebDAVClient.acl(urlEncodeInt(url), acl);
            // Only a non-200 reply with a body is parsed as a WebDAV error document and raised as
            // a precondition failure.
            if ((status != 200) && (SBStreams.streamSize(stm) > 0L)) {
                TElXMLDOMDocument doc = new TElXMLDOMDocument();
                try {
                    stm.setPosition(0L);
                    doc.loadFromStream(stm);
                    err.loadFromXML(doc.getDocumentElement());
                } finally {
                    // The one-element array lets freeAndNil free the object and clear the slot;
                    // the local is then reassigned from that slot.
                    Object[] oa = {doc};
                    SBUtils.freeAndNil(oa);
                    doc = (TElXMLDOMDocument) oa[0];
                }
                throw new EElWebDAVClientError(178439, "Precondition failed: %s: %s", err.getNS(), err.getValue());
            }
        } finally {
            Object[] oa = {err};
            SBUtils.freeAndNil(oa);
            err = (TElWebDAVError) oa[0];
            oa = new Object[]{stm};
            SBUtils.freeAndNil(oa);
            stm = (TElStream) oa[0];
        }
    }

    protected final void list(String url, TElWebDAVObjectList objects, TSBWebDAVDepth depth, boolean saveLastURL) {
        if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel()).fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", "URL: " + url);
        if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel()).fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", "Depth: " + SBStrUtils.intToStr(depth.fpcOrdinal()));
        if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel()).fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", "SaveLastURL: " + SBUtils.sbBoolToStr(saveLastURL));
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        TElStream stm = new TElMemoryStream();
        TElWebDAVMultistatusResponse resp = null;
        TElWebDAVPropertyInfoList props = null;
        try {
            resp = new TElWebDAVMultistatusResponse();
            props = new TElWebDAVPropertyInfoList();
            // FLastListedURL is stored, with a trailing slash, before the PROPFIND is sent, so it
            // changes even when the listing then fails.
            if (saveLastURL) {
                FLastListedURL = SBWebDAVClient.addSlash(url);
            }
            // Requests the first ten entries of WebDAVStandardProperties, all in the DAV:
            // namespace.
            for (int i = 0; i < (int) 10; i++) {
                props.add(new TElWebDAVPropertyInfo("DAV:", SBWebDAVCommon.WebDAVStandardProperties[i], ""));
            }
            FHTTPSWebDAVClient.setOutputStream(stm);
            int status = FHTTPSWebDAVClient.propFind(urlEncodeInt(url), props, false, depth);
            if (!SBWebDAVClient.httpSuccess(status)) {
                throw new EElWebDAVClientError(178441, status, "HTTP error", status);
            }
            stm.setPosition(0L);
            resp.loadFromStream(stm);
            int i = resp.getCount() - 1;
            if (i >= 0) {
                int j = -1;
                do {
                    j++;
                    TElWebDAVStorageObject obj = new TElWebDAVStorageObject(this, url);
                    // An entry is kept only if it parses and, when FIncludeBackLinks is false, is
                    // not a back link. Rejected entries are freed here; kept ones belong to the
                    // caller's list.
                    if (obj.readFromXML(resp.getResponse(j)) && (FIncludeBackLinks || (!obj.getBackLink()))) {
                        objects.add(obj);
                    } else {
                        Object[] oa = {obj};
                        SBUtils.freeAndNil(oa);
                        obj = (TElWebDAVStorageObject) oa[0];
                    }
                } while (i > j);
            }
        } finally {
            Object[] oa = {stm};
            SBUtils.freeAndNil(oa);
            stm = (TElStream) oa[0];
            oa = new Object[]{resp};
            SBUtils.freeAndNil(oa);
            resp = (TElWebDAVMultistatusResponse) oa[0];
            oa = new Object[]{props};
            SBUtils.freeAndNil(oa);
            props = (TElWebDAVPropertyInfoList) oa[0];
        }
        // This dump runs only after a successful listing, and it lists every entry in objects,
        // including ones the caller added earlier.
        if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel()).fpcOrdinal() != 0)) {
            if (objects != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", "Objects: " + SBStrUtils.intToStr(objects.getCount()));
                int i = objects.getCount() - 1;
                if (i >= 0) {
                    int j = -1;
                    do {
                        j++;
                        if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel()).fpcOrdinal() != 0))
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", "URL: " + objects.getObject(j).getURL());
                        if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel()).fpcOrdinal() != 0))
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", "FullURL: " + objects.getObject(j).getFullURL());
                        if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel()).fpcOrdinal() != 0))
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", "DisplayName: " + objects.getObject(j).getDisplayName());
                        if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel()).fpcOrdinal() != 0))
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", "ParentURL: " + objects.getObject(j).getParentURL());
                        if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel()).fpcOrdinal() != 0))
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", "CreationDate: " + SBDateUtils.dateTimeToString(objects.getObject(j).getCreationDate()));
                    } while (i > j);
                }
            }
        }
    }

    public final void list(String url, TElWebDAVObjectList objects, TSBWebDAVDepth depth) {
        list(url, objects, depth, true);
    }

    public final void list(String url, TElWebDAVObjectList objects) {
        // The default depth is one level, and the URL is saved for the no-URL overload.
        list(url, objects, TSBWebDAVDepth.wddOne);
    }

    public final void list(TElWebDAVObjectList objects) {
        // Relists the last URL saved by list; before any saved listing, FBaseURL is used.
        if (!SBStrUtils.stringIsEmpty(FLastListedURL)) {
            list(FLastListedURL, objects);
        } else {
            list(FBaseURL, objects);
        }
    }

    public final void list(TElWebDAVStorageObject collection, TElWebDAVObjectList objects) {
        if (!collection.getCollection()) {
            throw new EElWebDAVClientError(178433, "Collection object or URL is expected as a parameter");
        }
        // A back-link entry stands for the parent, so its parent URL is listed instead of its own
        // full URL.
        if (!collection.getBackLink()) {
            list(collection.getFullURL(), objects);
        } else {
            list(collection.getParentURL(), objects);
        }
    }

    public final void deleteObject(String url, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        String ifHdr = "";
        // Without locks an empty If header is sent.
        if (locks != null) {
            ifHdr = locks.getToIfHeader();
        } else {
            ifHdr = "";
        }
        TElStream stm = new TElMemoryStream();
        try {
            FHTTPSWebDAVClient.setOutputStream(stm);
            int status = FHTTPSWebDAVClient.delete(urlEncodeInt(url), ifHdr);
            stm.setPosition(0L);
            // Per-resource failures in a 207 multistatus body are collected before the status
            // check, so the caller's errors list is filled even if an HTTP error is raised
            // afterwards. They are skipped when errors is null.
            if ((status == 207) && (errors != null)) {
                TElWebDAVMultistatusResponse resp = new TElWebDAVMultistatusResponse();
                resp.loadFromStream(stm);
                try {
                    int i = resp.getCount() - 1;
                    if (i >= 0) {
                        int j = -1;
                        do {
                            j++;
                            errors.add(new TElWebDAVErrorResponse(resp.getResponse(j)));
                        } while (i > j);
                    }
                } finally {
                    Object[] oa = {resp};
                    SBUtils.freeAndNil(oa);
                    resp = (TElWebDAVMultistatusResponse) oa[0];
                }
            }
            if (!SBWebDAVClient.httpSuccess(status)) {
                throw new EElWebDAVClientError(178441, status, "HTTP error", status);
            }
        } finally {
            Object[] oa = {stm};
            SBUtils.freeAndNil(oa);
            stm = (TElStream) oa[0];
        }
    }

    public final void deleteObject(TElWebDAVStorageObject object, TElWebDAVErrorList errors) {
        deleteObject(object.getFullURL(), object.getLocks(), errors);
    }

    public final void copyObject(String sourceURL, String destURL, boolean overwrite, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        String ifHdr = "";
        if (locks != null) {
            ifHdr = locks.getToIfHeader();
        } else {
            ifHdr = "";
        }
        // Whether the source is a collection is decided from the form of sourceURL alone, with no
        // request to the server.
        boolean collection = SBWebDAVCommon.collectionURL(sourceURL);
        TElStream stm = new TElMemoryStream();
        try {
            FHTTPSWebDAVClient.setOutputStream(stm);
            // Copies always use infinite depth, so a collection is copied with all of its members.
            int status = FHTTPSWebDAVClient.copy(urlEncodeInt(sourceURL), urlEncodeInt(destURL), TSBWebDAVDepth.wddInfinity, overwrite, collection, ifHdr);
            stm.setPosition(0L);
            if ((status == 207) && (errors != null)) {
                TElWebDAVMultistatusResponse resp = new TElWebDAVMultistatusResponse();
                resp.loadFromStream(stm);
                try {
                    int i = resp.getCount() - 1;
                    if (i >= 0) {
                        int j = -1;
                        do {
                            j++;
                            errors.add(new TElWebDAVErrorResponse(resp.getResponse(j)));
                        } while (i > j);
                    }
                } finally {
                    Object[] oa = {resp};
                    SBUtils.freeAndNil(oa);
                    resp = (TElWebDAVMultistatusResponse) oa[0];
                }
            }
            if (!SBWebDAVClient.httpSuccess(status)) {
                throw new EElWebDAVClientError(178441, status, "HTTP error", status);
            }
        } finally {
            Object[] oa = {stm};
            SBUtils.freeAndNil(oa);
            stm = (TElStream) oa[0];
        }
    }

    public final void copyObject(TElWebDAVStorageObject source, TElWebDAVStorageObject dest, boolean overwrite, TElWebDAVErrorList errors) {
        // Only the destination's locks go into the If header; the source's locks are not sent.
        copyObject(source.getFullURL(), dest.getFullURL(), overwrite, dest.getLocks(), errors);
    }

    public final void moveObject(String sourceURL, String destURL, boolean overwrite, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        String ifHdr = "";
        if (locks != null) {
            ifHdr = locks.getToIfHeader();
        } else {
            ifHdr = "";
        }
        TElStream stm = new TElMemoryStream();
        try {
            FHTTPSWebDAVClient.setOutputStream(stm);
            int status = FHTTPSWebDAVClient.move(urlEncodeInt(sourceURL), urlEncodeInt(destURL), TSBWebDAVDepth.wddInfinity, overwrite, ifHdr);
            stm.setPosition(0L);
            if ((status == 207) && (errors != null)) {
                TElWebDAVMultistatusResponse resp = new TElWebDAVMultistatusResponse();
                resp.loadFromStream(stm);
                try {
                    int i = resp.getCount() - 1;
                    if (i >= 0) {
                        int j = -1;
                        do {
                            j++;
                            errors.add(new TElWebDAVErrorResponse(resp.getResponse(j)));
                        } while (i > j);
                    }
                } finally {
                    Object[] oa = {resp};
                    SBUtils.freeAndNil(oa);
                    resp = (TElWebDAVMultistatusResponse) oa[0];
                }
            }
            if (!SBWebDAVClient.httpSuccess(status)) {
                throw new EElWebDAVClientError(178441, status, "HTTP error", status);
            }
        } finally {
            Object[] oa = {stm};
            SBUtils.freeAndNil(oa);
            stm = (TElStream) oa[0];
        }
    }

    public final void moveObject(TElWebDAVStorageObject source, TElWebDAVStorageObject dest, boolean overwrite, TElWebDAVErrorList errors) {
        // The source locks are cloned and the destination locks merged into the clone, so the If
        // header carries tokens for both ends; the clone is freed after the request.
        TElWebDAVLockList locks = (TElWebDAVLockList) source.getLocks().clone();
        locks.merge(dest.getLocks());
        try {
            moveObject(source.getFullURL(), dest.getFullURL(), overwrite, locks, errors);
        } finally {
            Object[] oa = {locks};
            SBUtils.freeAndNil(oa);
            locks = (TElWebDAVLockList) oa[0];
        }
    }

    public final void rename(String url, String newName, boolean moveResource, TElWebDAVLockList locks) {
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        if (!moveResource) {
            // Without moveResource only the displayname property changes; the resource keeps its
            // URL.
            setProperty(url, new TElWebDAVPropertyInfo("DAV:", "displayname", newName), locks);
        } else {
            try {
                // newName is appended unchanged to the parent URL, and moveObject encodes the
                // combined URL. Overwrite is false, so an existing target is not replaced.
                moveObject(url, SBWebDAVCommon.urlExtractParent(url) + newName, false, locks, null);
            } catch (EElWebDAVClientError e) {
                // An EElWebDAVClientError with error code 403 is swallowed and rename returns
                // normally; any other error is rethrown.
                if (e.getErrorCode() != 403)
                    throw e;
            }
        }
    }

    public final void rename(TElWebDAVStorageObject object, String newName, boolean moveResource) {
        rename(object.getFullURL(), newName, moveResource, object.getLocks());
    }

    public final boolean fileExists(String url) {
        int status = 0;
        TSBFileType type = TSBFileType.sftUnknown;
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        // FUseOptionsForExistenceCheck chooses OPTIONS instead of HEAD for the first probe.
        if (!FUseOptionsForExistenceCheck) {
            status = FHTTPSWebDAVClient.head(url);
        } else {
            status = FHTTPSWebDAVClient.options(url);
        }
        // getResourceType makes a second request only after a 200 status; any other status returns
        // false without it.
        if (status == 200) {
            type = getResourceType(url);
        }
        // The result is true only for status 200 and a resource type with ordinal 1.
        // directoryExists does the same check with ordinal 2.
        return ((status == 200) && (type.fpcOrdinal() == 1));
    }

    public final boolean directoryExists(String url) {
        int status = 0;
        TSBFileType type = TSBFileType.sftUnknown;
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        if (!FUseOptionsForExistenceCheck) {
            status = FHTTPSWebDAVClient.head(url);
        } else {
            status = FHTTPSWebDAVClient.options(url);
        }
        if (status == 200) {
            type = getResourceType(url);
        }
        return ((status == 200) && (type.fpcOrdinal() == 2));
    }
}
