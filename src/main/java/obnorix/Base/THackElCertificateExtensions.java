/*
 * Subclasses TElCertificateExtensions without adding state or behaviour.
 */
package obnorix.Base;

class THackElCertificateExtensions extends TElCertificateExtensions {
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public THackElCertificateExtensions() {
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
}
