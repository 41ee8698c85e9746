/*
 * A Comparator that orders TElSSHCipherSortHelper objects by their FPriority field.
 */
package obnorix.SSHCommon;

import java.util.Comparator;

import org.freepascal.rtl.TObject;

class TSSHCipherSortFuncClass extends TObject implements Comparator
{
	// orders helpers by descending priority
	@Override
	public final int compare(Object Param1, Object Param2)
	{
		TElSSHCipherSortHelper helper1 = (TElSSHCipherSortHelper) Param1;
		TElSSHCipherSortHelper helper2 = (TElSSHCipherSortHelper) Param2;
		// Example: priorities 5 and 2 give 2 - 5 = -3, so the helper with priority 5 sorts first.
		return helper2.FPriority - helper1.FPriority;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TSSHCipherSortFuncClass()
	{
	}
}
