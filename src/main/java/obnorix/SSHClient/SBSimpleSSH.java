package obnorix.SSHClient;

/**
 * Holds two package-private message strings; SFailedToOpenTunnel needs one integer argument for
 * its %d.
 */
public final class SBSimpleSSH {
    static final String SCommandExecutionTimeoutExceeded = "Command execution timeout exceeded";
    static final String SFailedToOpenTunnel = "Failed to open SSH tunnel due to error %d";
}
