/*
 * Holds an authentication token, an email and a dictionary of identifiers for one identity.
 * Destroy frees the dictionary and releases the token.
 */
package obnorix.SAMLIDP;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDictionary;
import obnorix.Base.TSBBaseObject;

public class TElSAMLIDRecord extends TSBBaseObject {
    String FAuthToken = SBStrUtils.EmptyString;
    String FEmail;
    /**
     * Created along with the record and freed in Destroy. There is no setter, so callers fill it
     * through getIdentifiers.
     */
    TElDictionary FIdentifiers = new TElDictionary();

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy() {
        Object[] identifiers = {FIdentifiers};
        SBUtils.freeAndNil(identifiers);
        FIdentifiers = (TElDictionary) identifiers[0];
        String[] authToken = {FAuthToken};
        SBUtils.releaseString(authToken);
        FAuthToken = authToken[0];
    }

    public static void fpc_init_typed_consts_helper() {}

    public String getAuthToken() {
        return FAuthToken;
    }

    public String getEmail() {
        return FEmail;
    }

    public TElDictionary getIdentifiers() {
        return FIdentifiers;
    }

    public void setAuthToken(String value) {
        FAuthToken = value;
    }

    public void setEmail(String value) {
        FEmail = value;
    }
}
