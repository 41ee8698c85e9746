/*
 * A client-side tunnel list that adds nothing to TElSSHTunnelList.
 */
package obnorix.SSHClient;

import obnorix.SSHCommon.TElSSHTunnelList;

public class TElSSHClientTunnelList extends TElSSHTunnelList {

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
