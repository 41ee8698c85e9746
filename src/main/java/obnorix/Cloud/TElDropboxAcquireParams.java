/*
 * Holds the options for a Dropbox acquire request: the file path, its identifier type and metadata
 * go to the base parameters, plus three flags for including media info, deleted entries and
 * explicit shared-member information. The flags are set once by the constructor and only read
 * afterwards through getters; the class is visible only inside its package.
 */
package obnorix.Cloud;

class TElDropboxAcquireParams extends TElDropboxBaseParams {

    /**
     * The path, its identifier type and the metadata list go unchanged to the base constructor;
     * the three flags are stored exactly as passed.
     */
    public TElDropboxAcquireParams(java.lang.String AFilePath,
            obnorix.Cloud.TSBDropboxDataStorageIdentifierType AFilePathType,
            boolean AIncludeMediaInfo, boolean AIncludeDeleted,
            boolean AIncludeHasExplicitSharedMembers,
            obnorix.Base.TElStringList AMetadata) {
        super(AFilePath, AFilePathType, AMetadata);
        FIncludeMediaInfo = AIncludeMediaInfo;
        FIncludeDeleted = AIncludeDeleted;
        FIncludeHasExplicitSharedMembers = AIncludeHasExplicitSharedMembers;
    }

    protected boolean FIncludeMediaInfo;

    protected boolean FIncludeDeleted;

    protected boolean FIncludeHasExplicitSharedMembers;

    public boolean getIncludeDeleted() {

        return FIncludeDeleted;

    }

    public boolean getIncludeHasExplicitSharedMembers() {

        return FIncludeHasExplicitSharedMembers;

    }

    public boolean getIncludeMediaInfo() {

        return FIncludeMediaInfo;

    }

    /**
     * Leaves all three flags false and does no base setup with a path.
     */
    public TElDropboxAcquireParams() {
    }

    /**
     * Only path, type and metadata are set; all three include flags stay false.
     */
    public TElDropboxAcquireParams(java.lang.String AFilePath,
            obnorix.Cloud.TSBDropboxDataStorageIdentifierType AFilePathType,
            obnorix.Base.TElStringList AMetadata) {
        super(AFilePath, AFilePathType, AMetadata);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
