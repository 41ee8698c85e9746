package obnorix.Cloud;

import java.util.Date;
import org.freepascal.rtl.TObject;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;

public class TElWinAzureDataStorage extends obnorix.Cloud.TElCustomDataStorage {
    protected java.lang.String FAccountName;
    protected String FSecMetadataID = "eldosdefsecinfo";
    protected TElHTTPSClient FHTTPClient;

    @Override
    protected TElCustomDataStorageObject		dsAcquireObject(TObject Parameters) 
    {
        TElWinAzureDataStorageObject Obj;
        byte[][] SecMetadata;
        String[] ContentType;
        String[] ContentEncoding;
        String[] ContentLanguage;
        String[] ContentMD5;
        String[] ETag;
        String[] LeaseState;
        String[] LeaseStatus;
        int Ind;
        long[] SequenceNumber;
        long[] Size;
        long[] AllocatedSize;
        Date[] LastModified;
        TSBBoolean Locked = new TSBBoolean();
        // Single-element arrays act as out-parameters for getObjectInfo; each starts empty so a
        // value the call never sets reads as "" or 0.
        SecMetadata = new byte[][]{SBUtils.emptyArray()};
        TSBBoolean.assign(false).fpcDeepCopy(Locked);
        TElStringList tmpMetaData = new TElStringList();
        
        dsStartOperation(TSBDataStorageOperation.dsoReadInfo);
        // Rejects a missing or foreign parameter object after dsoReadInfo has been started, so the
        // operation is left unfinished when this throws.
        if ((Parameters == null) || (!(Parameters instanceof TElWinAzureBaseParams))) {
            throw new EElWinAzureDataStorageError((int)129030, "Bad parameters");
        }
        
        Obj = new TElWinAzureDataStorageObject(this, ((TElWinAzureBaseParams)(Parameters)).getContainerName(), ((TElWinAzureBaseParams)(Parameters)).getName());
        try {
            ContentType = new String[]{""};
            ContentEncoding = new String[]{""};
            ContentLanguage = new String[]{""};
            ContentMD5 = new String[]{""};
            ETag = new String[]{""};
            SequenceNumber = new long[]{0L};
            LastModified = new Date[]{null};
            Size = new long[]{0L};
            AllocatedSize = new long[]{0L};
            LeaseState = new String[]{""};
            LeaseStatus = new String[]{""};
            getObjectInfo(((TElWinAzureBaseParams)(Parameters)).getContainerName(), ((TElWinAzureBaseParams)(Parameters)).getName(), ((TElWinAzureBaseParams)(Parameters)).getSharedAccessSignature(), ((TElWinAzureBaseParams)(Parameters)).getHeaders(), tmpMetaData, 
                ContentType, 
                ContentEncoding
                , ContentLanguage
                , ContentMD5
                , ETag
                , SequenceNumber
                , LastModified
                , Size
                , AllocatedSize
                , Locked
                , LeaseState
                , LeaseStatus
                , SecMetadata);
            ((TElWinAzureDataStorageObject)(Obj)).FContentType = ContentType[0];
            ((TElWinAzureDataStorageObject)(Obj)).FContentEncoding = ContentEncoding[0];
            ((TElWinAzureDataStorageObject)(Obj)).FContentLanguage = ContentLanguage[0];
            ((TElWinAzureDataStorageObject)(Obj)).FContentMD5 = ContentMD5[0];
            ((TElWinAzureDataStorageObject)(Obj)).FETag = ETag[0];
            ((TElWinAzureDataStorageObject)(Obj)).FSequenceNumber = SequenceNumber[0];
            ((TElWinAzureDataStorageObject)(Obj)).FLastModified = LastModified[0];
            ((TElWinAzureDataStorageObject)(Obj)).FMetadata.assign(tmpMetaData);
            ((TElWinAzureDataStorageObject)(Obj)).FSize = Size[0];
            ((TElWinAzureDataStorageObject)(Obj)).FAllocatedSize = AllocatedSize[0];
            ((TElWinAzureDataStorageObject)(Obj)).FLocked = TSBBoolean.assign(Locked);
            ((TElWinAzureDataStorageObject)(Obj)).FPlainSecMetadata = SBBufferUtils.cloneArray(SecMetadata[0]);
            // A non-empty secure metadata block marks the object as secured; otherwise a user
            // metadata entry starting with FSecMetadataID has the same effect.
            if ((SecMetadata[0] != null ? SecMetadata[0].length : 0) > 0) {
                ((TElWinAzureDataStorageObject)(Obj)).FSecured = true;
            }
            else {
                // Checking existence of data of the current lib
                for (Ind = 0; Ind <= (int)(tmpMetaData.getCount()- 1); Ind++) {
                    if (SBStrUtils.stringStartsWith(tmpMetaData.getString(Ind), FSecMetadataID)) {
                        ((TElWinAzureDataStorageObject)(Obj)).FSecured = true;
                        // One matching entry is enough, so the scan stops at the first hit.
                        break;
                    }
                }
            }
        }
        catch(Exception __exception__) {
            // The handler decides whether the exception propagates; when it returns false the
            // error is swallowed and Obj is returned with whatever fields were filled before the
            // failure.
            if (SBBaseClasses.defaultExceptionHandler(__exception__, this.getInternalObjectID())) {
                throw __exception__;
            }
        }
        finally{
            // tmpMetaData is freed on every path; its contents were already copied into FMetadata
            // by assign, so Obj does not depend on it.
            Object[] os = {tmpMetaData};
            SBUtils.freeAndNil(os);
        }
        
        dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);
        
        // Debug output is written only when a dumper exists and its level is above the lowest
        // ordinal.
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSAcquireObject", "Result Name: " + ((TElWinAzureDataStorageObject)(Obj)).getName());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSAcquireObject", "Result Secured: " + SBUtils.sbBoolToStr(((TElWinAzureDataStorageObject)(Obj)).getSecured()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSAcquireObject", "Result RawSize: " + SBStrUtils.intToStr(((TElWinAzureDataStorageObject)(Obj)).getRawSize()));
        }
        return Obj;
    }
    
    @Override
    protected void 								dsReleaseObject(TElCustomDataStorageObject[] Obj, TObject Parameters) 
    {
        // A null Obj[0] also fails this check, so releasing an already released slot throws
        // instead of silently passing.
        if ((!(Obj[0] instanceof TElWinAzureDataStorageObject))) {
            throw new EElWinAzureDataStorageError((int)129030, "Bad parameters");
        }
        
        Object[] os = {Obj[0]};
        SBUtils.freeAndNil(os);
        // Writing back the freed reference lets the caller's slot see the cleared value.
        Obj[0] = (TElCustomDataStorageObject)(os[0]);
    }
    
    @Override
    protected void 								dsDeleteObject(TElCustomDataStorageObject[] Obj, TObject Parameters) 
    {
        String ContainerName;
        String BlobName;
        TElStringList Headers = null;
        int Result;
        String SAS;
        
        dsStartOperation(TSBDataStorageOperation.dsoDelete);
        //parameters
        if ((!(Parameters instanceof TElWinAzureBaseParams))) {
            if ((!(Obj[0] instanceof TElWinAzureDataStorageObject))) {
                throw new EElWinAzureDataStorageError((int)129030, "Bad parameters");
            }
            
            ContainerName = ((TElWinAzureDataStorageObject)(Obj[0])).getContainerName();
            BlobName = ((TElWinAzureDataStorageObject)(Obj[0])).getName();
            SAS = "";
        }
        else {
            ContainerName = ((TElWinAzureBaseParams)(Parameters)).getContainerName();
            BlobName = ((TElWinAzureBaseParams)(Parameters)).getName();
            Headers = ((TElWinAzureBaseParams)(Parameters)).getHeaders();
            SAS = ((TElWinAzureBaseParams)(Parameters)).getSharedAccessSignature();
        }
        
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSDeleteObject", "ContainerName: " + ContainerName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSDeleteObject", "BlobName: " + BlobName);
            // the signature is a credential, so only its presence is logged
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSDeleteObject", "SAS: " + ((SAS == null || SAS.length() == 0) ? "" : "***"));
        }
        
        // making the HTTP request object
        prepareHTTPRequest("DELETE", FAccountName, ContainerName, BlobName, null, "", "", 0, Headers, SAS, "", null);
        
        String httpPrefix = getHTTPPrefix();
        try {
            Result = FHTTPClient.delete(httpPrefix + getResourceURL(true, FAccountName, ContainerName, BlobName, null, SAS, false));
        }
        finally {
            finalizeHTTPRequest();
        }
        
        // Only 202 Accepted counts as success; any other code throws before dsoDelete is finished
        // and before Obj is freed, so the caller still owns it.
        if (Result != 202) {
            throw new EElWinAzureDataStorageError((int)129029, Result, "HTTP request failed with code %d, message is %s", Result, FHTTPClient.getServerReasonPhrase());
        }
        dsFinishOperation(TSBDataStorageOperation.dsoDelete);
        
        // Obj may be null when the blob was named by parameters alone; the object is freed only
        // after a successful delete.
        if (Obj[0] != null) {
            Object[] os = {Obj[0]};
            SBUtils.freeAndNil(os);
            Obj[0] = (TElCustomDataStorageObject)(os[0]);
        }
    }
    
    @Override
    protected void 				   				 		dsList(TObject Parameters, TElDataStorageObjectList ObjectList) 
    {
        int MaxKeys;
        boolean IncludeSnapshots;
        boolean IncludeMetadata;
        boolean IncludeUncommittedBlobs;
        TElStringList Prefixes = null;
        TElStringList Headers = null;
        String Prefix;
        String Delimiter;
        String Marker;
        String SAS = "";
        boolean ListAll;
        dsStartOperation(TSBDataStorageOperation.dsoList);
        TElStringList Containers = new TElStringList();
        try {
            // With parameters only the one named container is listed; without them every container
            // is listed with no prefix, no limit (MaxKeys -1) and ListAll set.
            if (Parameters != null) {
                if (!(Parameters instanceof TElWinAzureObjectListParams)) {
                    throw new EElWinAzureDataStorageError((int)129030, "Bad parameters");
                }
                
                Containers.add(((TElWinAzureObjectListParams)(Parameters)).getContainerName());
                Prefix = ((TElWinAzureObjectListParams)(Parameters)).getPrefix();
                Delimiter = ((TElWinAzureObjectListParams)(Parameters)).getDelimiter();
                MaxKeys = ((TElWinAzureObjectListParams)(Parameters)).getMaxKeys();
                IncludeSnapshots = ((TElWinAzureObjectListParams)(Parameters)).getIncludeSnapshots();
                IncludeMetadata = ((TElWinAzureObjectListParams)(Parameters)).getIncludeMetadata();
                IncludeUncommittedBlobs = ((TElWinAzureObjectListParams)(Parameters)).getIncludeUncommittedBlobs();
                Prefixes = ((TElWinAzureObjectListParams)(Parameters)).getPrefixes();
                SAS = ((TElWinAzureObjectListParams)(Parameters)).getSharedAccessSignature();
                Headers = ((TElWinAzureObjectListParams)(Parameters)).getHeaders();
                // FListAll and FLastMarker come straight from the parameter object, so a repeated
                // call resumes from the marker stored by the previous call.
                ListAll = ((TElWinAzureObjectListParams)(Parameters)).FListAll;
                Marker = ((TElWinAzureObjectListParams)(Parameters)).FLastMarker;
            }
            else {
                listContainers(Containers, null);
                Marker = "";
                Prefix = "";
                Delimiter = "";
                MaxKeys = -1;
                IncludeSnapshots = false;
                IncludeMetadata = false;
                IncludeUncommittedBlobs = false;
                ListAll = true;
            }
            
            // keys still allowed for the next container when MaxKeys is positive
            int Remaining = MaxKeys;
            for (int Ind = 0, stop_Ind = Containers.getCount(); Ind < stop_Ind; Ind++) {
                // The marker is passed by reference so the continuation from one container feeds
                // the next one and can be saved back.
                String[] MarkerRef = new String[]{Marker};
                internalList(Containers.getString(Ind), SAS, ObjectList, Prefixes, Headers, Prefix, Delimiter, Remaining, IncludeSnapshots, IncludeMetadata
                        , IncludeUncommittedBlobs, ListAll, 
                        MarkerRef);
                Marker = MarkerRef[0];
                // Storing the marker after each container lets a later call resume even if the
                // loop stops early on the key limit.
                if (Parameters instanceof TElWinAzureObjectListParams) {
                    ((TElWinAzureObjectListParams) Parameters).FLastMarker = Marker;
                }
                // The limit applies to the whole ObjectList, not to each container; for example
                // MaxKeys 100 with 60 objects already listed leaves 40 for the next container, and
                // 0 or less ends the loop. Objects already in ObjectList before the call count
                // against the limit too.
                if (MaxKeys > 0) {
                    Remaining = MaxKeys - ObjectList.getCount();
                    if (Remaining <= 0) {
                        break;
                    }
                }
            }
        } finally {
            // Containers is freed even when listing throws, but dsoList is then never finished.
            Object[] os = {Containers};
            SBUtils.freeAndNil(os);
        }
        
        dsFinishOperation(TSBDataStorageOperation.dsoList);
    }
    
}
