/*
 * Models a SAML LogoutResponse: all behaviour comes from the status-response base, and the
 * constructor only sets the element name.
 */
package obnorix.SAMLCommon;

public class TElSAMLLogoutResponseElement extends TElSAMLStatusResponseType {

    @Override
    public void Destroy() {
  	  super.Destroy();
    }

    public TElSAMLLogoutResponseElement() {
      super();
      this.FElementName = "LogoutResponse";
    }

    public static void fpc_init_typed_consts_helper() {

    }

	static {
	    TElSAMLLogoutResponseElement.fpc_init_typed_consts_helper();
	}	
}
