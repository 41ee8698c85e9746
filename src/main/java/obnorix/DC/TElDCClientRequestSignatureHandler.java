/*
 * Base handler whose signHash and getName both throw a signing error reading "Unsupported
 * operation". The CMS, PKCS1 and PSK handlers override both methods.
 */
package obnorix.DC;

import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

public class TElDCClientRequestSignatureHandler extends TSBBaseObject {
	
		public byte[] signHash(byte[] hash, TElDCParameters params, TElStringList sigParams) {
			throw new EElDCSigningError("Unsupported operation");
		}
		
		public String getName() {
			throw new EElDCSigningError("Unsupported operation");
		}
		
		
		public static void fpc_init_typed_consts_helper() {
		}
		
		static {
			fpc_init_typed_consts_helper();
		}
}
