/*
 * Models a SAML ManageNameIDResponse; it inherits everything from the status-response base and
 * only sets its element name.
 */
package obnorix.SAMLCommon;

public class TElSAMLManageNameIDResponseElement extends TElSAMLStatusResponseType {

	@Override
	public void Destroy() {
	    super.Destroy();
	}

	public TElSAMLManageNameIDResponseElement() {
	    super();
	    this.FElementName = "ManageNameIDResponse";
	}
	
	public static void fpc_init_typed_consts_helper() {
		
	}
	
	static {
		TElSAMLManageNameIDResponseElement.fpc_init_typed_consts_helper();
	}

}
