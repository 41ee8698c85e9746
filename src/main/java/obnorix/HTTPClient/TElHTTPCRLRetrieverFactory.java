/*
 * Decides whether HTTP CRL retrieval applies to a location. For each request it produces a new
 * TElHTTPCRLRetriever wired to the caller's validator.
 */
package obnorix.HTTPClient;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCustomCRLRetriever;
import obnorix.Base.TElCustomCRLRetrieverFactory;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBGeneralName;

public class TElHTTPCRLRetrieverFactory extends TElCustomCRLRetrieverFactory {
    @Override
    public boolean supports(TSBGeneralName _LocationType, String _Location) {
        boolean Result;
        Result = false;
        switch ( _LocationType.fpcOrdinal() ) {
            case 4:
                Result = SBStrUtils.stringStartsWith(_Location, "http://", true) || SBStrUtils.stringStartsWith(_Location, "https://", true);
                break;
            default:
                return Result;
        }
        return Result;
    }

    @Override
    public TElCustomCRLRetriever getRetrieverInstance(TObject ValidatorObject) {
        TElCustomCRLRetriever Result;
        Result = new TElHTTPCRLRetriever();
        (((TElHTTPCRLRetriever) Result)).FValidator = (TElX509CertificateValidator)ValidatorObject;
        return Result;
    }

    static {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper() {
    }

}
