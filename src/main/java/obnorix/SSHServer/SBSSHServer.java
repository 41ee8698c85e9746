package obnorix.SSHServer;

/**
 * Unit-level settings of the SSH server for the Diffie-Hellman group exchange (RFC 4419): the
 * bounds of a client's request and a fixed group index (-1: none). Only the component's settings
 * (SftpServerBridge) keep them; TElSSHServer has no group exchange and does not read them.
 */
public final class SBSSHServer
{
  public static int G_CustomDHGroupIndex = -1;

  public static int G_MinDHGroupSize = 1024;

  public static int G_MaxDHGroupSize = 8192;
}
