/*
 * Holds the session index issued for one service provider. TElSAMLIDPSession keeps one instance
 * per provider unique ID in FSPData and creates it the first time setSessionIndex is called for
 * that provider.
 */
package obnorix.SAMLIDP;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElSAMLSPData extends TSBBaseObject {
    String FSessionIndex = SBStrUtils.EmptyString;

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy() {
        String[] sessionIndex = {FSessionIndex};
        SBUtils.releaseString(sessionIndex);
        FSessionIndex = sessionIndex[0];
        super.Destroy();
    }

    public static void fpc_init_typed_consts_helper() {}

    public String getSessionIndex() {
        return FSessionIndex;
    }

    public void setSessionIndex(String value) {
        FSessionIndex = value;
    }
}
