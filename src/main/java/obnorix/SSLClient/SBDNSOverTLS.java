/*
 * Lazily creates one shared DNS-over-TLS factory, registers it as a global object, and hands it to
 * the DNSSEC client pool when the pool has none; finalizeDNSOverTLS does nothing.
 */
package obnorix.SSLClient;

import obnorix.Base.SBDNSSEC;
import obnorix.Base.SBUtils;

public final class SBDNSOverTLS
{

    static TElDNSOverTLSFactory G_DNSOverTLSFactory;

    static final TElDNSOverTLSFactory dnsOverTLSFactory()
    {
        if ( G_DNSOverTLSFactory == null )
        {
            SBUtils.acquireGlobalLock();
            try
            {
                // Checked again under the global lock because another thread may have created the
                // factory between the first test and taking the lock.
                if ( G_DNSOverTLSFactory == null )
                {
                    G_DNSOverTLSFactory = new TElDNSOverTLSFactory();
                    SBUtils.registerGlobalObject(G_DNSOverTLSFactory);
                }
                
            }
            finally
            {
                SBUtils.releaseGlobalLock();
            }
        }
        return G_DNSOverTLSFactory;
    }

    public static final void initializeDNSOverTLS()
    {
        // A factory already set in the pool is kept, so repeated calls replace nothing.
        if ( SBDNSSEC.dnsClientPool().getDNSOverTLSFactory() == null )
        {
            SBDNSSEC.dnsClientPool().setDNSOverTLSFactory(dnsOverTLSFactory());
        }
        
    }

    public static final void finalizeDNSOverTLS()
    {
    }


    public SBDNSOverTLS()
    {
    }

}
