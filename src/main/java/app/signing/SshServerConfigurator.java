/*
 * Copies settings objects onto SSH server instances. applyServerOptions applies a predefined
 * configuration, then the settings' own configure step, then the window sizes.
 * applyConnectionSettings sets socket options and replaces the server's stored keys with those
 * from a key list.
 */
package app.signing;

import obnorix.SSHServer.TElSSHServer;
import obnorix.SSHServer.TElSimpleSSHServer;

public class SshServerConfigurator {
	public static void applyServerOptions(TElSSHServer server, SshClientSettings settings) {
		// A null server or null settings turns the call into a no-op.
		if ((server == null) || (settings == null))
			return;

		server.configure(settings.getPredefinedConfiguration());
		settings.configure(server);

		// The window sizes are set after both configure calls, so these values win over any those
		// calls set.
		server.setDefaultWindowSize(settings.getDefaultWindowSize());
		server.setMinWindowSize(settings.getMinWindowSize());

	}

	public static void applyConnectionSettings(TElSimpleSSHServer simpleServer, ConnectionOptions settings, SshKeyList keyList) {

		simpleServer.setSocketTimeout(settings.getTimeout());
		simpleServer.setUseIPv6(settings.isUseIPv6());
		simpleServer.setIncomingSpeedLimit(settings.getIncomingSpeedLimit());
		simpleServer.setOutgoingSpeedLimit(settings.getOutgoingSpeedLimit());

		if ((keyList != null) && (simpleServer.getKeyStorage() != null)) {
			// The storage is cleared before the keys are added, so it ends up holding exactly the
			// list's keys, in list order; a null list leaves the storage untouched.
			simpleServer.getKeyStorage().clear();
			int itemCount = keyList.count();
			for (int idx = 0; idx < itemCount; ++idx) {
				simpleServer.getKeyStorage().add(keyList.getKeyAt(idx).getKey());
			}
		}
	}
}
