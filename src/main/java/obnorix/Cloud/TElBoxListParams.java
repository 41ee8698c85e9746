/*
 * Bundles an ID, a fields string, an offset and a limit, fixed by the constructor and read back
 * only through getters; Destroy releases the two strings before the base cleanup.
 */
package obnorix.Cloud;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

class TElBoxListParams extends TSBBaseObject {
    protected String FID;
    protected String FFields;
    protected int FOffset;
    protected int FLimit;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Stores all four values as given, with no range checks.
     */
    public TElBoxListParams(String id, String fields, int offset, int limit){
        super();
        this.FID = id;
        this.FFields = fields;
        this.FOffset = offset;
        this.FLimit = limit;
    }

    @Override
    public  void Destroy() {

        String[] idHolder = {FID};
        SBUtils.releaseString(idHolder);
        FID = idHolder[0];
        String[] fieldsHolder = {FFields};
        SBUtils.releaseString(fieldsHolder);
        FFields = fieldsHolder[0];
        super.Destroy();
    }

    /**
     * Leaves both strings null and the offset and limit at zero.
     */
    public TElBoxListParams() {}

    public static void fpc_init_typed_consts_helper() {}

    public String getFields() {
        return FFields;
    }

    public String getID() {
        return FID;
    }

    public int getLimit() {
        return FLimit;
    }

    public int getOffset() {
        return FOffset;
    }
}
