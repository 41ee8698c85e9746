/*
 * Holds what is needed to write one object: content type, encoding, language, an optional MD5, a
 * metadata list, an initial size and a lease ID. The base class holds the container, the name, an
 * optional signature and a second list. The constructors fix all values, and the getters only read
 * them back. Which constructor is used decides whether a lease ID or an MD5 is present.
 */
package obnorix.Cloud;

import obnorix.Base.TElStringList;

class TElWinAzureObjectWriteParams extends TElWinAzureBaseParams {

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * This is the only constructor that takes a lease ID, and it has no signature argument. The
     * two signed constructors fix the lease ID to an empty string instead.
     */
    public TElWinAzureObjectWriteParams(String containerName, String name, String contentType,
                                        String contentEncoding, String contentLanguage,
                                        TElStringList metadata, TElStringList objMetadata,
                                        long initialSize, String leaseID)  {
        // Here objMetadata goes to the base class and metadata becomes FMetadata, the opposite of
        // the read and copy params. As a result, getMetadata returns the metadata argument.
        super(containerName, name, objMetadata);

        FContentType = contentType;
        FContentEncoding = contentEncoding;
        FContentLanguage = contentLanguage;
        // Only the constructor with a contentMD5 argument stores a hash. The other full
        // constructors store an empty string.
        FContentMD5 = "";
        FMetadata = metadata;
        // initialSize is stored as given, with no sign or range check.
        FInitialSize = initialSize;
        FLeaseID = leaseID;
    }

    public TElWinAzureObjectWriteParams(String containerName, String name,
                                        String sharedAccessSignature, String contentType, String contentEncoding,
                                        String contentLanguage, TElStringList metadata, TElStringList objMetadata,
                                        long initialSize) {
        super(containerName, name, sharedAccessSignature, objMetadata);

        FContentType = contentType;
        FContentEncoding = contentEncoding;
        FContentLanguage = contentLanguage;
        FContentMD5 = "";
        FMetadata = metadata;
        FInitialSize = initialSize;
        FLeaseID = "";
    }

    public TElWinAzureObjectWriteParams(String containerName, String name, String sharedAccessSignature,
                                        String contentType, String contentEncoding, String contentLanguage,
                                        String contentMD5, TElStringList metadata, TElStringList objMetadata,
                                        long initialSize) {
        super(containerName, name, sharedAccessSignature, objMetadata);

        FContentType = contentType;
        FContentEncoding = contentEncoding;
        FContentLanguage = contentLanguage;
        FContentMD5 = contentMD5;
        FMetadata = metadata;
        FInitialSize = initialSize;
        FLeaseID = "";
    }

    /**
     * These constructors leave the content fields, the list and the lease ID null, and
     * FInitialSize at zero.
     */
    public TElWinAzureObjectWriteParams() {}

    public TElWinAzureObjectWriteParams(String containerName, String name, String sharedAccessSignature,
                                        TElStringList metadata) {
        super(containerName, name, sharedAccessSignature, metadata);
    }

    public TElWinAzureObjectWriteParams(String containerName, String name, TElStringList metadata) {
        super(containerName, name, metadata);
    }

    protected String FContentType;
    protected String FContentEncoding;
    protected String FContentLanguage;
    protected String FContentMD5;
    protected TElStringList FMetadata;
    protected long FInitialSize;
    protected String FLeaseID;

    public static void fpc_init_typed_consts_helper() {}

    public String getContentType() { return FContentType; }

    public String getContentEncoding() { return FContentEncoding; }

    public String getContentLanguage() { return FContentLanguage; }

    public String getContentMD5() { return FContentMD5; }

    public TElStringList getMetadata() { return FMetadata; }

    public long getInitialSize() { return FInitialSize; }

    public String getLeaseID() { return FLeaseID; }

}
