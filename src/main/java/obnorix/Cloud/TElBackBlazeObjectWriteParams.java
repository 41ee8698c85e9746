package obnorix.Cloud;

import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBStrUtils;

/**
 * The BackBlaze object writing parameter set; every field except NewFileId is fixed at
 * construction.
 */
class TElBackBlazeObjectWriteParams extends TObject {
    /**
     * Holds the value of property BucketId.
     */
    protected String FBucketId;
    /**
     * Holds the value of property ObjName.
     */
    protected String FObjName;
    /**
     * Holds the value of property ContentType.
     */
    protected String FContentType;
    /**
     * Holds the value of property ContentDisposition.
     */
    protected String FContentDisposition;
    /**
     * Holds the value of property FileInfo.
     */
    protected TElBackBlazeInfo FFileInfo;
    /**
     * Holds the value of property LastModified.
     */
    protected Date FLastModified;
    /**
     * Holds the value of property NotVerifyCheckSum.
     */
    protected boolean FNotVerifyCheckSum;
    /**
     * Holds the value of property NewFileId.
     */
    protected String FNewFileId;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Leaves every field at its Java default, so NewFileId is null here rather than empty.
     */
    public TElBackBlazeObjectWriteParams() {
    }

    /**
     * fileInfo and lastModified are stored as passed, with no copy and no null check.
     */
    public TElBackBlazeObjectWriteParams(String bucketId, String objName, String contentType, String contentDisposition, TElBackBlazeInfo fileInfo, Date lastModified, boolean notVerifyCheckSum) {
        super();
        FBucketId = bucketId;
        FObjName = objName;
        FContentType = contentType;
        FContentDisposition = contentDisposition;
        FFileInfo = fileInfo;
        FLastModified = lastModified;
        FNotVerifyCheckSum = notVerifyCheckSum;
        FNewFileId = SBStrUtils.EmptyString;
    }

    public String getBucketId() {
        return FBucketId;
    }

    public String getContentDisposition() {
        return FContentDisposition;
    }

    public String getContentType() {
        return FContentType;
    }

    public TElBackBlazeInfo getFileInfo() {
        return FFileInfo;
    }

    public Date getLastModified() {
        return FLastModified;
    }

    public String getNewFileId() {
        return FNewFileId;
    }

    /**
     * The only mutable field; it starts empty and is set after construction.
     */
    public void setNewFileId(String value) {
        FNewFileId = value;
    }

    public boolean getNotVerifyCheckSum() {
        return FNotVerifyCheckSum;
    }

    public String getObjName() {
        return FObjName;
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
