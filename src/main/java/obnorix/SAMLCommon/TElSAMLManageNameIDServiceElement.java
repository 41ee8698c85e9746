/*
 * Models a ManageNameIDService metadata endpoint; it inherits all endpoint behaviour and only sets
 * its element name.
 */
package obnorix.SAMLCommon;

public class TElSAMLManageNameIDServiceElement extends TElSAMLEndpointType {

	@Override
	public void Destroy() {
	  	super.Destroy();
	}

	public TElSAMLManageNameIDServiceElement() {
	    super();
	    this.FElementName = "ManageNameIDService";
	}
	
	public static void fpc_init_typed_consts_helper() {
		
	}

	static {
		TElSAMLManageNameIDServiceElement.fpc_init_typed_consts_helper();
	}
	
}
