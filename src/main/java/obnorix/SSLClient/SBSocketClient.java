package obnorix.SSLClient;

/**
 * Holds no state or members; only a public no-argument constructor.
 */
public final class SBSocketClient
{
    public SBSocketClient()
    {
    }
} // end of class SBSocketClient
