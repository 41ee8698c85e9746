/*
 * Holds the identifier, ETag, field list and folder/trashed flags for a Box acquire request, all
 * set once by the five-argument constructor and then only read through getters. Destroy passes
 * each string field through SBUtils.releaseString before calling the base Destroy.
 */
package obnorix.Cloud;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

class TElBoxAcquireParams extends TSBBaseObject {
    protected String FID;
    protected String FETag;
    protected String FFields;
    protected boolean FFolder;
    protected boolean FTrashed;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElBoxAcquireParams(String id, String eTag, String fields, boolean folder, boolean trashed) {
        super();
        FID = id;
        FETag = eTag;
        FFields = fields;
        FFolder = folder;
        FTrashed = trashed;
    }

    /**
     * No field is set here, so every string is null and both flags are false.
     */
    public TElBoxAcquireParams() {
    }

    public String getETag() {
        return FETag;
    }

    public String getFields() {
        return FFields;
    }

    public boolean getFolder() {
        return FFolder;
    }

    public String getID() {
        return FID;
    }

    /**
     * Whether to acquire a trashed resource.
     */
    public boolean getTrashed() {
        return FTrashed;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // Each string is wrapped in a one-element array so that releaseString can replace the
        // reference, and the array's content is then stored back into the field.
        String[] phAux = new String[1];
        system.fpc_initialize_array_unicodestring(phAux, 0);
        phAux[0] = FID;
        SBUtils.releaseString(phAux);
        FID = phAux[0];
        phAux = new String[1];
        system.fpc_initialize_array_unicodestring(phAux, 0);
        phAux[0] = FETag;
        SBUtils.releaseString(phAux);
        FETag = phAux[0];
        phAux = new String[1];
        system.fpc_initialize_array_unicodestring(phAux, 0);
        phAux[0] = FFields;
        SBUtils.releaseString(phAux);
        FFields = phAux[0];
        super.Destroy();
    }

}
