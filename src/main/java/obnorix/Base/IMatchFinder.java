/*
 * Bundles five function-typed public fields into one object. Each starts null, so all of them must
 * be assigned before a caller invokes them.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class IMatchFinder extends TObject {
	public TMf_Init_Func Init;

	public TMf_GetNumAvailableBytes_Func GetNumAvailableBytes;

	public TMf_GetPointerToCurrentPos_Func GetPointerToCurrentPos;

	public TMf_GetMatches_Func GetMatches;

	public TMf_Skip_Func Skip;

	static {
		fpc_init_typed_consts_helper();
	}

	static public void fpc_init_typed_consts_helper() {
	}

}
