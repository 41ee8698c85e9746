/*
 * Holds one cache record: a metadata ID, its bytes, a flag telling whether they were ever set, and
 * the list positions of its older and newer neighbours in the usage chain, with -1 meaning none.
 */
package obnorix.Cloud;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

class TElMetadataEntry extends TSBBaseObject {

    String FMetadataID;
    byte[] FMetadata;
    boolean FMetadataSet;
    int FNewer;
    int FOlder;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * A new entry starts unlinked, with empty metadata that is not marked as set.
     */
    public TElMetadataEntry(String metadataID)
    {
        FMetadataID = metadataID;
        FMetadata = SBUtils.emptyArray();
        FMetadataSet = false;
        FNewer = -1;
        FOlder = -1;
    }

    public TElMetadataEntry() {}

    public static void fpc_init_typed_consts_helper() {}

    public boolean getIsMetadataSet() {
        return FMetadataSet;
    }

    public byte[] getMetadata() {
        return FMetadata;
    }

    public void setMetadata(byte[] value) {
        FMetadata = value;
    }

    public String getMetadataID() {
        return FMetadataID;
    }

    public void setMetadataID(String value) {
        FMetadataID = value;
    }

    public int getNewer() {
        return FNewer;
    }

    public void setNewer(int value) {
        FNewer = value;
    }

    public int getOlder() {
        return FOlder;
    }

    public void setOlder(int value) {
        FOlder = value;
    }

}
