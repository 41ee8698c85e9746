package obnorix.SSLClient;

/**
 * Holds no state or members; only a public no-argument constructor.
 */
public final class SBDTLSClient
{
    public SBDTLSClient()
    {
    }

    
} // end of class SBDTLSClient
