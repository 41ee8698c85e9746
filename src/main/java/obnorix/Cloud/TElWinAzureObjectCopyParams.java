/*
 * Holds the inputs for copying one stored object to a destination container and name. The base
 * class receives the source container, the name, an optional shared access signature and one
 * metadata list. This class keeps the destination names, two separate sets of condition, date and
 * ETag values, a second metadata list, a lease ID and a wait flag. The constructors fix every
 * value, and the getters read them back; nothing here validates them. The three full constructors
 * differ only in which of the signatures, the lease ID and the wait flag they accept.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.TElStringList;

class TElWinAzureObjectCopyParams extends TElWinAzureBaseParams {

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * This constructor has no signature arguments, so it clears FSharedAccessSignature to an empty
     * string and never assigns FDestSharedAccessSignature. For objects built this way,
     * getDestSharedAccessSignature returns null, FWait is false and the lease ID is empty.
     */
    public TElWinAzureObjectCopyParams(String destContainerName, String destName, String containerName, String name,
                                       TSBWinAzureObjectAccessCondition condition, Date dateTime, String eTag,
                                       TSBWinAzureObjectAccessCondition destCondition, Date destDateTime, String destETag,
                                       TElStringList metadata, TElStringList objMetadata) {
        super(containerName, name, metadata);
        FDestContainerName = destContainerName;
        FDestName = destName;
        FCondition = condition;
        FDateTime = dateTime;
        FETag = eTag;
        FDestCondition = destCondition;
        FDestDateTime = destDateTime;
        FDestETag = destETag;
        // The metadata argument went to the base constructor, and FMetadata keeps objMetadata,
        // which is the list getMetadata returns. Both references are stored as passed.
        FMetadata = objMetadata;
        FSharedAccessSignature = "";
        FWait = false;
        FLeaseID = "";
    }

    public TElWinAzureObjectCopyParams(String destContainerName, String destName, String destSharedAccessSignature,
                                       String containerName, String name, String sharedAccessSignature,
                                       TSBWinAzureObjectAccessCondition condition, Date dateTime, String eTag,
                                       TSBWinAzureObjectAccessCondition destCondition, Date destDateTime, String destETag,
                                       TElStringList metadata, TElStringList objMetadata) {
        super(containerName, name, sharedAccessSignature, metadata);
        FDestContainerName = destContainerName;
        FDestName = destName;
        FCondition = condition;
        FDateTime = dateTime;
        FETag = eTag;
        FDestCondition = destCondition;
        FDestDateTime = destDateTime;
        FDestETag = destETag;
        FMetadata = objMetadata;
        FDestSharedAccessSignature = destSharedAccessSignature;
        FWait = false;
        FLeaseID = "";
    }

    /**
     * This is the only constructor that lets callers choose the lease ID and the wait flag. The
     * others fix them to an empty string and false.
     */
    public TElWinAzureObjectCopyParams(String destContainerName, String destName, String destSharedAccessSignature,
                                       String containerName, String name, String sharedAccessSignature,
                                       TSBWinAzureObjectAccessCondition condition, Date dateTime, String eTag,
                                       TSBWinAzureObjectAccessCondition destCondition, Date destDateTime, String destETag,
                                       TElStringList metadata, TElStringList objMetadata,
                                       String leaseID, boolean wait) {
        super(containerName, name, sharedAccessSignature, metadata);
        FDestContainerName = destContainerName;
        FDestName = destName;
        FCondition = condition;
        FDateTime = dateTime;
        FETag = eTag;
        FDestCondition = destCondition;
        FDestDateTime = destDateTime;
        FDestETag = destETag;
        FMetadata = objMetadata;
        FDestSharedAccessSignature = destSharedAccessSignature;
        FWait = wait;
        FLeaseID = leaseID;
    }

    /**
     * The no-argument constructor and the two short ones assign none of this class's fields. Its
     * strings, dates and lists therefore stay null, and FWait stays false, until something sets
     * them.
     */
    public TElWinAzureObjectCopyParams() {}

    public TElWinAzureObjectCopyParams(String containerName, String name, String sharedAccessSignature,
                                       TElStringList metadata) {
        super(containerName, name, sharedAccessSignature, metadata);
    }

    public TElWinAzureObjectCopyParams(String containerName, String name, TElStringList metadata) {
        super(containerName, name, metadata);
    }

    protected String FDestContainerName;

    protected String FDestName;

    /**
     * The unprefixed condition, date and ETag form one set, and the Dest-prefixed ones form
     * another. They are stored independently, and no code here relates one set to the other.
     */
    protected TSBWinAzureObjectAccessCondition FCondition;
    protected Date FDateTime;
    protected String FETag;
    protected TSBWinAzureObjectAccessCondition FDestCondition;
    protected Date FDestDateTime;
    protected String FDestETag;
    protected TElStringList FMetadata;
    protected String FDestSharedAccessSignature;

    protected boolean FWait;
    protected String FLeaseID;

    public static void fpc_init_typed_consts_helper() {}

    public TSBWinAzureObjectAccessCondition getCondition() { return FCondition; }

    public Date getDateTime() { return FDateTime; }

    public TSBWinAzureObjectAccessCondition getDestCondition() { return FDestCondition; }

    public Date getDestDateTime() { return FDestDateTime; }

    public String getDestContainerName() { return FDestContainerName; }

    public String getDestName() { return FDestName; }

    public String getDestETag() { return FDestETag; }

    public String getDestSharedAccessSignature() { return FDestSharedAccessSignature; }

    public String getETag() { return FETag; }

    public String getLeaseID() { return FLeaseID; }

    public TElStringList getMetadata() { return FMetadata; }

    public boolean getWait() { return FWait; }

}
