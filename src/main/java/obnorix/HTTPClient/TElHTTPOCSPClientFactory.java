package obnorix.HTTPClient;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCustomOCSPClientFactory;
import obnorix.Base.TElOCSPClient;
import obnorix.Base.TElX509CertificateValidator;

public class TElHTTPOCSPClientFactory extends TElCustomOCSPClientFactory {
  static {
    fpc_init_typed_consts_helper();
  }

  @Override
  public boolean supportsLocation(String ALocation) {
    boolean Result;
    Result = SBStrUtils.stringStartsWith(ALocation,"http://",true) || SBStrUtils.stringStartsWith(ALocation,"https://",true);
    return Result;
  }

  @Override
  public TElOCSPClient getClientInstance(TObject ACustomObject) {
    TElOCSPClient Result;
    TElHTTPOCSPIntClient Client;
    Client = new TElHTTPOCSPIntClient();
    // The cast throws ClassCastException if ACustomObject is not a validator. A null passes
    // through and leaves the client without a validator, and then its TLS callback marks every
    // server certificate invalid.
    Client.FValidator = (TElX509CertificateValidator) ACustomObject;
    Result = Client;
    return Result;
  }

  public static void fpc_init_typed_consts_helper() {
  }

}
