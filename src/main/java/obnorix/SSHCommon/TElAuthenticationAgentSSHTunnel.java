/*
 * Declares a tunnel subclass of TElCustomSSHTunnel that adds no members of its own.
 */
package obnorix.SSHCommon;

public class TElAuthenticationAgentSSHTunnel extends TElCustomSSHTunnel
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
