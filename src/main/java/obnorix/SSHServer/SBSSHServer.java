package obnorix.SSHServer;

/**
 * Unit-level settings of the SSH server, shared by every TElSSHServer in the process: the
 * Diffie-Hellman group exchange (RFC 4419) bounds that a server accepts from a client's request,
 * and the index of a fixed group to offer instead (-1: none, a group is chosen by size).
 */
public final class SBSSHServer
{
  public static int G_CustomDHGroupIndex = -1;

  public static int G_MinDHGroupSize = 1024;

  public static int G_MaxDHGroupSize = 8192;
}
