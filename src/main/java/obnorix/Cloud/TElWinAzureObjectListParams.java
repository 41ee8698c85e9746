/*
 * Holds the options for listing objects in a container: a prefix, a delimiter, a maximum count, a
 * prefix list and three include flags. It also keeps a continuation marker and a list-all flag,
 * while the base class holds the container, the name, an optional signature and metadata. The
 * constructors fix every value, and the getters expose the listing options. Which full constructor
 * is used decides whether listing starts fresh or resumes from a marker.
 */
package obnorix.Cloud;

import obnorix.Base.TElStringList;

class TElWinAzureObjectListParams extends TElWinAzureBaseParams {

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * With no marker argument, listing starts from an empty marker and FListAll is true; the
     * signed constructor below behaves the same way.
     */
    public TElWinAzureObjectListParams(String containerName, String name, String prefix, String delimiter,
                                       int maxKeys, TElStringList prefixes, boolean includeSnapshots,
                                       boolean includeMetadata, boolean includeUncommittedBlobs,
                                       TElStringList metadata) {
        super(containerName, name, metadata);

        FPrefix = prefix;
        // maxKeys is stored as given, with no range check, so zero or negative values reach
        // whatever reads getMaxKeys.
        FMaxKeys = maxKeys;
        FDelimiter = delimiter;
        FIncludeSnapshots = includeSnapshots;
        FIncludeMetadata = includeMetadata;
        FIncludeUncommittedBlobs = includeUncommittedBlobs;
        FPrefixes = prefixes;
        FLastMarker = "";
        FListAll = true;
    }

    public TElWinAzureObjectListParams(String containerName, String name, String sharedAccessSignature,
                                       String prefix, String delimiter, int maxKeys, TElStringList prefixes,
                                       boolean includeSnapshots, boolean includeMetadata,
                                       boolean includeUncommittedBlobs, TElStringList metadata) {
        super(containerName, name, sharedAccessSignature, metadata);

        FPrefix = prefix;
        FMaxKeys = maxKeys;
        FDelimiter = delimiter;
        FIncludeSnapshots = includeSnapshots;
        FIncludeMetadata = includeMetadata;
        FIncludeUncommittedBlobs = includeUncommittedBlobs;
        FPrefixes = prefixes;
        FLastMarker = "";
        FListAll = true;
    }

    /**
     * Passing lastMarker resumes from that marker and sets FListAll to false. This is the only
     * constructor that clears the flag.
     */
    public TElWinAzureObjectListParams(String containerName, String name, String sharedAccessSignature, String prefix,
                                       String delimiter, int maxKeys, TElStringList prefixes, boolean includeSnapshots,
                                       boolean includeMetadata, boolean includeUncommittedBlobs, TElStringList metadata,
                                       String lastMarker) {
        super(containerName, name, sharedAccessSignature, metadata);

        FPrefix = prefix;
        FMaxKeys = maxKeys;
        FDelimiter = delimiter;
        FIncludeSnapshots = includeSnapshots;
        FIncludeMetadata = includeMetadata;
        FIncludeUncommittedBlobs = includeUncommittedBlobs;
        FPrefixes = prefixes;
        FLastMarker = lastMarker;
        FListAll = false;
    }

    /**
     * These three constructors leave every list option at Java defaults: null strings and list,
     * zero maxKeys, and false for all flags including FListAll.
     */
    public TElWinAzureObjectListParams() {}

    public TElWinAzureObjectListParams(String containerName, String name, String sharedAccessSignature,
                                       TElStringList metadata) {
        super(containerName, name, sharedAccessSignature, metadata);
    }

    public TElWinAzureObjectListParams(String containerName, String name, TElStringList metadata) {
        super(containerName, name, metadata);
    }

    protected String FPrefix;
    protected int FMaxKeys;
    protected String FDelimiter;
    protected boolean FIncludeSnapshots;
    protected boolean FIncludeMetadata;
    protected boolean FIncludeUncommittedBlobs;
    protected TElStringList FPrefixes;

    protected String FLastMarker;
    protected boolean FListAll;

    public static void fpc_init_typed_consts_helper() {}

    public String getPrefix() { return FPrefix; }

    public int getMaxKeys() { return FMaxKeys; }

    public String getDelimiter() { return FDelimiter; }

    public boolean getIncludeSnapshots() { return FIncludeSnapshots; }

    public boolean getIncludeMetadata() { return FIncludeMetadata; }

    public boolean getIncludeUncommittedBlobs() { return FIncludeUncommittedBlobs; }

    public TElStringList getPrefixes() { return FPrefixes; }

}
