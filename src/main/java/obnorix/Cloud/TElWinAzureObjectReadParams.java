/*
 * Carries the request values and the object properties for reading one object. A condition with
 * its date and ETag, a sequence number and an object metadata list come in through the
 * constructors. Content type, encoding, language, MD5 and ETag are the only fields with setters,
 * so they can be filled after construction. The full constructors start those five at empty
 * strings, and the base class holds the container, the name, an optional signature and its own
 * metadata list.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.TElStringList;

class TElWinAzureObjectReadParams extends TElWinAzureBaseParams {

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * As in the copy params, metadata goes to the base class and objMetadata becomes FMetadata,
     * which is the list getMetadata returns.
     */
    public TElWinAzureObjectReadParams(String containerName, String name, TSBWinAzureObjectAccessCondition condition,
                                       Date dateTime, String eTag, long seqNum, TElStringList metadata,
                                       TElStringList objMetadata) {
        super(containerName, name, metadata);
        FCondition = condition;
        FDateTime = dateTime;
        FETag = eTag;
        // seqNum is stored unchecked as a long, and nothing here gives it a default.
        FSeqNum = seqNum;
        FMetadata = objMetadata;
        FObjContentType = "";
        FObjContentEncoding = "";
        FObjContentLanguage = "";
        FObjContentMD5 = "";
        FObjETag = "";
    }

    public TElWinAzureObjectReadParams(String containerName, String name, String sharedAccessSignature,
                                       TSBWinAzureObjectAccessCondition condition, Date dateTime, String eTag,
                                       long seqNum, TElStringList metadata, TElStringList objMetadata) {
        super(containerName, name, sharedAccessSignature, metadata);
        FCondition = condition;
        FDateTime = dateTime;
        FETag = eTag;
        FSeqNum = seqNum;
        FMetadata = objMetadata;
        FObjContentType = "";
        FObjContentEncoding = "";
        FObjContentLanguage = "";
        FObjContentMD5 = "";
        FObjETag = "";
    }

    /**
     * The short constructors skip the empty-string setup, so the five Obj getters return null
     * until their setters are called.
     */
    public TElWinAzureObjectReadParams() {}

    public TElWinAzureObjectReadParams(String containerName, String name, String sharedAccessSignature,
                                       TElStringList metadata) {
        super(containerName, name, sharedAccessSignature, metadata);
    }

    public TElWinAzureObjectReadParams(String containerName, String name, TElStringList metadata) {
        super(containerName, name, metadata);
    }

    protected TSBWinAzureObjectAccessCondition FCondition;
    protected Date FDateTime;
    protected String FETag;
    protected long FSeqNum;
    protected TElStringList FMetadata;

    protected String FObjContentType;
    protected String FObjContentEncoding;
    protected String FObjContentLanguage;
    protected String FObjContentMD5;
    protected String FObjETag;

    public static void fpc_init_typed_consts_helper() {}

    public String getETag() { return FETag; }

    public TSBWinAzureObjectAccessCondition getCondition() { return FCondition; }

    public Date getDateTime() { return FDateTime; }

    public long getSeqNum() { return FSeqNum; }

    public TElStringList getMetadata() { return FMetadata; }

    public String getObjContentType() { return FObjContentType; }

    public void setObjContentType(String value) { FObjContentType = value; }

    public String getObjContentEncoding() { return FObjContentEncoding; }

    public void setObjContentEncoding(String value) { FObjContentEncoding = value; }

    public String getObjContentLanguage() { return FObjContentLanguage; }

    public void setObjContentLanguage(String value) { FObjContentLanguage = value; }

    public String getObjContentMD5() { return FObjContentMD5; }

    public void setObjContentMD5(String value) { FObjContentMD5 = value; }

    public String getObjETag() { return FObjETag; }

    public void setObjETag(String value) { FObjETag = value; }

}
