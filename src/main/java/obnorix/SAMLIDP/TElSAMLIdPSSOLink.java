/*
 * Holds one identity-provider-initiated single sign-on link: a target URL, the relay state that
 * goes with it, and an integer service-provider index. Destroy releases both strings before
 * calling the base Destroy.
 */
package obnorix.SAMLIDP;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElSAMLIdPSSOLink extends TSBBaseObject {
    int FSPIndex;
    String FURL = SBStrUtils.EmptyString;
    String FRelayState = SBStrUtils.EmptyString;

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy() {
        // Uses the same one-element-array release pattern as the session class so the helper can
        // return the value to store back into each field.
        String[] url = {FURL};
        SBUtils.releaseString(url);
        FURL = url[0];
        String[] relayState = {FRelayState};
        SBUtils.releaseString(relayState);
        FRelayState = relayState[0];
        super.Destroy();
    }

    public static void fpc_init_typed_consts_helper() {}

    public String getRelayState() {
        return FRelayState;
    }

    public int getSPIndex() {
        return FSPIndex;
    }

    public String getURL() {
        return FURL;
    }

    public void setRelayState(String value) {
        FRelayState = value;
    }

    public void setSPIndex(int value) {
        FSPIndex = value;
    }

    public void setURL(String value) {
        FURL = value;
    }
}
