package obnorix.Cloud;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBStrUtils;

/**
 * The BackBlaze object reading parameter set.
 */
class TElBackBlazeObjectReadParams extends TObject {
    /**
     * Holds the value of property FileId.
     */
    protected String FFileId;
    /**
     * Holds the value of property BucketName.
     */
    protected String FBucketName;
    /**
     * Holds the value of property FileName.
     */
    protected String FFileName;
    /**
     * Holds the value of property ContentDisposition.
     */
    protected String FContentDisposition;
    /**
     * Holds the value of property ObjContentType.
     */
    protected String FObjContentType;
    /**
     * Holds the value of property NewFileId.
     */
    protected String FNewFileId;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Leaves every field null; the other constructors set all unused strings to the empty string
     * instead.
     */
    public TElBackBlazeObjectReadParams() {
    }

    /**
     * Addresses the file by id; bucket and file name stay empty, so exactly one way of addressing
     * is filled.
     */
    public TElBackBlazeObjectReadParams(String fileId, String contentDisposition) {
        super();
        FFileId = fileId;
        FBucketName = SBStrUtils.EmptyString;
        FFileName = SBStrUtils.EmptyString;
        FContentDisposition = contentDisposition;
        FObjContentType = SBStrUtils.EmptyString;
        FNewFileId = SBStrUtils.EmptyString;
    }

    /**
     * Addresses the file by bucket and name; the file id stays empty.
     */
    public TElBackBlazeObjectReadParams(String bucketName, String fileName, String contentDisposition) {
        super();
        FFileId = SBStrUtils.EmptyString;
        FBucketName = bucketName;
        FFileName = fileName;
        FContentDisposition = contentDisposition;
        FObjContentType = SBStrUtils.EmptyString;
        FNewFileId = SBStrUtils.EmptyString;
    }

    /**
     * Name of the bucket.
     */
    public String getBucketName() {
        return FBucketName;
    }

    /**
     * Value for the Content-Disposition header.
     */
    public String getContentDisposition() {
        return FContentDisposition;
    }

    /**
     * ID of the file in B2.
     */
    public String getFileId() {
        return FFileId;
    }

    /**
     * Name of the file.
     */
    public String getFileName() {
        return FFileName;
    }

    public String getNewFileId() {
        return FNewFileId;
    }

    /**
     * Filled in after construction; both constructors start it empty.
     */
    public void setNewFileId(String value) {
        FNewFileId = value;
    }

    /**
     * The type of content for the object.
     */
    public String getObjContentType() {
        return FObjContentType;
    }

    /**
     * Settable after construction; both constructors start it empty.
     */
    public void setObjContentType(String value) {
        FObjContentType = value;
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
