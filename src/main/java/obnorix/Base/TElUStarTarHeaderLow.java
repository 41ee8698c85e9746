/*
 * Holds five header byte arrays with no prefix field. fpcInitializeRec sets each to an empty
 * array, and fpcDeepCopy assigns each reference to the destination, so afterwards both records
 * share the same arrays.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TElUStarTarHeaderLow extends org.freepascal.rtl.FpcBaseRecordType
{
	public byte[] Magic, UName, GName, DevMajor, DevMinor;
	
	public static void fpc_init_typed_consts_helper() {};
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public final void fpcDeepCopy(org.freepascal.rtl.FpcBaseRecordType _dst)
	{
		TElUStarTarHeaderLow dst = (TElUStarTarHeaderLow)_dst;
		dst.Magic = Magic;
		dst.UName = UName;
		dst.GName = GName;
		dst.DevMajor = DevMajor;
		dst.DevMinor = DevMinor;
	}
	
	public final void fpcInitializeRec()
	{
		Magic = new byte[0];
		UName = new byte[0];
		GName = new byte[0];
		DevMajor = new byte[0];
		DevMinor = new byte[0];
	}
}
