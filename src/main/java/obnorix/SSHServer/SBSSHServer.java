package obnorix.SSHServer;

/**
 * Unit-level settings of the SSH server for the Diffie-Hellman group exchange (RFC 4419): the
 * bounds (in bits) that narrow a client's min/n/max request, and a fixed group index (-1: none)
 * into TElSSHClass.DH_GEX_GROUPS (0: the 1024-bit group 2, 1: the 2048-bit group 14).
 * TElSSHServer.ssh2GexGroup reads them; SftpServerBridge sets them for every server in the process.
 */
public final class SBSSHServer
{
  /**
   * These are static, so a new value applies at the next ssh2GexGroup call of every server in the
   * process.
   */
  public static int G_CustomDHGroupIndex = -1;

  public static int G_MinDHGroupSize = 1024;

  public static int G_MaxDHGroupSize = 8192;
}
