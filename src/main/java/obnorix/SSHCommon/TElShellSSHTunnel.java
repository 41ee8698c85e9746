/*
 * Shell-session tunnel type that adds nothing to its interactive-tunnel base.
 */
package obnorix.SSHCommon;

public class TElShellSSHTunnel extends TElInteractiveSSHTunnel
{
	static
{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}

}
