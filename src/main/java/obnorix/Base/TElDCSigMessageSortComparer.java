/*
 * Orders TElDCBaseMessage objects by comparing their getID strings with SBStrUtils.compareStr.
 * Passing an argument of any other type makes the cast throw a ClassCastException.
 */
package obnorix.Base;

import java.util.Comparator;

import org.freepascal.rtl.TObject;

public class TElDCSigMessageSortComparer extends TObject implements Comparator  
{
	
	public final  int compare(Object m1, Object m2) {
		int result = 0;
		result = SBStrUtils.compareStr(((TElDCBaseMessage)(m1)).getID(), ((TElDCBaseMessage)(m2)).getID());
		return result;
	}
	
	public static   void fpc_init_typed_consts_helper() {
	}
	
	static {
		fpc_init_typed_consts_helper();
	}

}
