package obnorix.Cloud;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBStrUtils;

/**
 * The BackBlaze object listing parameter set.
 */
class TElBackBlazeObjectListParams extends TObject {
    /**
     * True when listing starts without a start file name.
     */
    protected boolean FListAll;
    /**
     * Holds the value of property BucketId.
     */
    protected String FBucketId;
    /**
     * Holds the value of property Prefix.
     */
    protected String FPrefix;
    /**
     * Holds the value of property Delimiter.
     */
    protected String FDelimiter;
    /**
     * Holds the value of property MaxFileCount.
     */
    protected int FMaxFileCount;
    /**
     * Holds the value of property StartFileName.
     */
    protected String FStartFileName;
    /**
     * Holds the value of property StartFileId.
     */
    protected String FStartFileId;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Leaves every field at its Java default (null strings, zero count, FListAll false), unlike
     * the other constructors.
     */
    public TElBackBlazeObjectListParams() {
    }

    /**
     * Starts a listing from the first file: both start markers are empty and FListAll is true.
     */
    public TElBackBlazeObjectListParams(String bucketId, String prefix, String delimiter, int maxFileCount) {
        super();
        FBucketId = bucketId;
        FPrefix = prefix;
        FDelimiter = delimiter;
        FMaxFileCount = maxFileCount;
        FStartFileName = SBStrUtils.EmptyString;
        FStartFileId = SBStrUtils.EmptyString;
        FListAll = true;
    }

    /**
     * Resumes a listing at startFileName; FListAll is false and the start file id stays empty.
     */
    public TElBackBlazeObjectListParams(String bucketId, String prefix, String delimiter, int maxFileCount, String startFileName) {
        super();
        FBucketId = bucketId;
        FPrefix = prefix;
        FDelimiter = delimiter;
        FMaxFileCount = maxFileCount;
        FStartFileName = startFileName;
        FStartFileId = SBStrUtils.EmptyString;
        FListAll = false;
    }

    /**
     * Resumes a listing at an exact name and id pair; FListAll is false.
     */
    public TElBackBlazeObjectListParams(String bucketId, String prefix, String delimiter, int maxFileCount, String startFileName, String startFileId) {
        super();
        FBucketId = bucketId;
        FPrefix = prefix;
        FDelimiter = delimiter;
        FMaxFileCount = maxFileCount;
        FStartFileName = startFileName;
        FStartFileId = startFileId;
        FListAll = false;
    }

    /**
     * The resource ID of the bucket.
     */
    public String getBucketId() {
        return FBucketId;
    }

    /**
     * The character that denotes the start of a folder in the bucket. Specify it if you want to list only the folder of interest.
     */
    public String getDelimiter() {
        return FDelimiter;
    }

    /**
     * The number of files to return in one request.
     */
    public int getMaxFileCount() {
        return FMaxFileCount;
    }

    /**
     * A prefix for the <b>fileName</b>. Only the objects with <b>fileName</b> starting with the specified <b>prefix</b> will be returned.
     */
    public String getPrefix() {
        return FPrefix;
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
