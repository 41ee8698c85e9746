/*
 * Answers whether a location can be served over HTTP. On each call it creates an internal
 * retriever that owns its own HTTPS client and checks server certificates with the given
 * validator.
 */
package obnorix.HTTPClient;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCustomCertificateRetriever;
import obnorix.Base.TElCustomCertificateRetrieverFactory;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBGeneralName;

public class TElHTTPCertificateRetrieverFactory extends TElCustomCertificateRetrieverFactory {
    @Override
    public boolean supportsLocation(TSBGeneralName _LocationType, String _Location) {
        return SBStrUtils.stringStartsWith(_Location, "http://", true) || SBStrUtils.stringStartsWith(_Location, "https://", true);
    }

    @Override
    public TElCustomCertificateRetriever getClientInstance(TObject Validator) {
        TElCustomCertificateRetriever Result;
        Result = new TElHTTPIntCertificateRetriever();
        (((TElHTTPIntCertificateRetriever) Result)).FValidator = (TElX509CertificateValidator)Validator;
        return Result;
    }

    static {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper() {
    }

}
