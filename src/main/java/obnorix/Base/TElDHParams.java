/*
 * Holds three byte arrays, DHP, DHG and DHY, as a value record. fpcInitializeRec sets each to
 * empty, and fpcDeepCopy hands all three array references to another record, so both records then
 * share the same arrays.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final public class TElDHParams extends FpcBaseRecordType
{
	public byte DHP[];
	public byte DHG[];
	public byte DHY[];
	
	static {
		fpc_init_typed_consts_helper();
	}
    
	public TElDHParams() {
		
	}
	
	@Override
	public final void fpcDeepCopy(FpcBaseRecordType source) {
		TElDHParams dest = (TElDHParams) source;
		dest.DHP = DHP;
		dest.DHG = DHG;
		dest.DHY = DHY;
	}

	public final void fpcInitializeRec() {
		DHP = new byte[0];
		DHG = new byte[0];
		DHY = new byte[0];
	}
	
	public static void fpc_init_typed_consts_helper() {}

}
