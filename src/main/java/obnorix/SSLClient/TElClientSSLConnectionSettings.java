/*
 * Adjusts which cipher suites and protocol versions the owning TElSSLClient will offer, keeping no
 * state of its own beyond the owner reference. Every enable and disable method walks cipher-suite
 * indexes 0 through 241 and calls setCipherSuite on the owner, picking suites through the
 * per-index security-level table in SBSSLConstants or the algorithm tables in SBSSLCommon. Each
 * method touches only the suites its condition selects, so call order matters: disableAllCiphers
 * followed by enableCiphers leaves only the chosen range switched on.
 */
package obnorix.SSLClient;

import obnorix.Base.TSBBaseObject;
import obnorix.SSLCommon.EElSSLError;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.SBSSLConstants;
import obnorix.SSLCommon.TSBDigestAlgorithm;
import obnorix.SSLCommon.TSBEncryptAlgorithm;
import obnorix.SSLCommon.TSBKeyExchangeAlgorithm;
import obnorix.SSLCommon.TSBSSLPredefinedConfiguration;
import obnorix.SSLCommon.TSBSignatureAlgorithm;

public class TElClientSSLConnectionSettings extends TSBBaseObject
{
    /**
     * Every method dereferences this owner; the public constructor rejects null, while the
     * no-argument constructor leaves it unset, so it must be assigned before any other call.
     */
    protected TElSSLClient FOwner;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public final void activatePredefinedConfiguration(TSBSSLPredefinedConfiguration predefinedConfiguration)
    {
    }

    public final void enableAllCiphers()
    {
        // Defaults to switching off the suites whose security level is 1.
        enableAllCiphers(true);
    }

    public final void enableAllCiphers(boolean disableWeakCiphers)
    {
        int cnt, imax;
        // Without the level filter, all 242 indexes are switched on.
        if( !disableWeakCiphers )
        {
            imax = 241;
            cnt = -1;
            do
            {
                cnt++;
                FOwner.setCipherSuite((short)cnt, true);
            }while(!(cnt >= imax))
            ;
        }
        else
        {
            imax = 241;
            cnt = -1;
            do
            {
                cnt++;
                // Each suite is set explicitly, so level-1 suites end up disabled even if they
                // were enabled before, and every other suite is enabled.
                FOwner.setCipherSuite((short)cnt, SBSSLConstants.SSLCipherSuiteSecurityLevels[cnt] != 1);
            }while(!(cnt >= imax))
            ;
        }
    }

    public final void disableAllCiphers()
    {
        int cnt, imax;

        imax = 241;
        cnt = -1;
        do
        {
            cnt++;
            FOwner.setCipherSuite((short)cnt, false);
        }while(!(cnt >= imax))
        ;
    }

    public final void enableCiphers(int secFrom, int secTo)
    {
        int cnt, imax;

        imax = 241;
        cnt = -1;
        do
        {
            cnt++;
            // Both bounds are inclusive and suites outside the range keep their current setting;
            // enableCiphers(2, 3), for example, turns on levels 2 and 3 and leaves level-1 suites
            // as they were.
            if( (SBSSLConstants.SSLCipherSuiteSecurityLevels[cnt] >= secFrom)  &&  (SBSSLConstants.SSLCipherSuiteSecurityLevels[cnt] <= secTo))
            {
                FOwner.setCipherSuite((short)cnt, true);
            }
        }while(!(cnt >= imax))
        ;
    }

    public final void disableCiphers(int secFrom, int secTo)
    {
        int cnt, imax;

        imax = 241;
        cnt = -1;
        do
        {
            cnt++;
            // Uses the same inclusive range test as enableCiphers, but switches the selected
            // suites off.
            if( (SBSSLConstants.SSLCipherSuiteSecurityLevels[cnt] >= secFrom)  &&  (SBSSLConstants.SSLCipherSuiteSecurityLevels[cnt] <= secTo))
            {
                FOwner.setCipherSuite((short)cnt, false);
            }
        }while(!(cnt >= imax))
        ;
    }

    public final void disableEncryptionAlgorithm(TSBEncryptAlgorithm algorithm)
    {
        int cnt, imax;

        imax = 241;
        cnt = -1;
        do
        {
            cnt++;
            // Algorithms are compared by ordinal against the per-suite encryption table entry at
            // the same index.
            if(algorithm.fpcOrdinal() == SBSSLCommon.SSLCipherSuiteEncryptionAlgorithms[cnt].fpcOrdinal())
            {
                FOwner.setCipherSuite((short)cnt, false);
            }
        }while(!(cnt >= imax))
        ;
    }

    public final void disableEncryptionAlgorithm(TSBEncryptAlgorithm algorithm, boolean invert)
    {
        // With invert set the test flips: every suite not using the algorithm is disabled, and the
        // matching suites keep their current state, since none are enabled.
        if( !invert )
        {
            disableEncryptionAlgorithm(algorithm);
        }
        else
        {
            int cnt, imax;

            imax = 241;
            cnt = -1;
            do
            {
                cnt++;
                if(algorithm.fpcOrdinal() != SBSSLCommon.SSLCipherSuiteEncryptionAlgorithms[cnt].fpcOrdinal())
                {
                    FOwner.setCipherSuite((short)cnt, false);
                }
            }while(!(cnt >= imax))
            ;
        }
    }

    public final void disableKeyExchangeAlgorithm(TSBKeyExchangeAlgorithm algorithm)
    {
        int cnt, imax;

        imax = 241;
        cnt = -1;
        do
        {
            cnt++;
            if(algorithm.fpcOrdinal() == SBSSLCommon.SSLCipherSuiteKeyExchangeAlgorithms[cnt].fpcOrdinal())
            {
                FOwner.setCipherSuite((short)cnt, false);
            }
        }while(!(cnt >= imax))
        ;
    }

    public final void disableKeyExchangeAlgorithm(TSBKeyExchangeAlgorithm algorithm, boolean invert)
    {
        // As with encryption algorithms, invert disables every suite whose key exchange differs
        // and never enables the matching ones.
        if( !invert )
        {
            disableKeyExchangeAlgorithm(algorithm);
        }
        else
        {
            int cnt, imax;

            imax = 241;
            cnt = -1;
            do
            {
                cnt++;
                if(algorithm.fpcOrdinal() != SBSSLCommon.SSLCipherSuiteKeyExchangeAlgorithms[cnt].fpcOrdinal())
                {
                    FOwner.setCipherSuite((short)cnt, false);
                }
            }while(!(cnt >= imax))
            ;
        }
    }

    public final void disableDigestAlgorithm(TSBDigestAlgorithm algorithm)
    {
        int cnt, imax;

        imax = 241;
        cnt = -1;
        do
        {
            cnt++;
            // Matches against the per-suite digest table, so every suite using that digest is
            // switched off.
            if(algorithm.fpcOrdinal() == SBSSLCommon.SSLCipherSuiteDigestAlgorithms[cnt].fpcOrdinal())
            {
                FOwner.setCipherSuite((short)cnt, false);
            }
        }while(!(cnt >= imax))
        ;
    }

    public final void disableDigestAlgorithm(TSBDigestAlgorithm algorithm, boolean invert)
    {
        // Invert disables every suite with a different digest and leaves the matching ones
        // unchanged.
        if( !invert )
        {
            disableDigestAlgorithm(algorithm);
        }
        else
        {
            int cnt, imax;

            imax = 241;
            cnt = -1;
            do
            {
                cnt++;
                if(algorithm.fpcOrdinal() != SBSSLCommon.SSLCipherSuiteDigestAlgorithms[cnt].fpcOrdinal())
                {
                    FOwner.setCipherSuite((short)cnt, false);
                }
            }while(!(cnt >= imax))
            ;
        }
    }

    public final void disableSignatureAlgorithm(TSBSignatureAlgorithm algorithm)
    {
        int cnt, imax;

        imax = 241;
        cnt = -1;
        do
        {
            cnt++;
            // Matches against the per-suite signature table by ordinal.
            if(algorithm.fpcOrdinal() == SBSSLCommon.SSLCipherSuiteSignatureAlgorithms[cnt].fpcOrdinal())
            {
                FOwner.setCipherSuite((short)cnt, false);
            }
        }while(!(cnt >= imax))
        ;
    }

    public final void disableSignatureAlgorithm(TSBSignatureAlgorithm algorithm, boolean invert)
    {
        // Invert disables every suite with a different signature algorithm and leaves the matching
        // ones unchanged.
        if( !invert )
        {
            disableSignatureAlgorithm(algorithm);
        }
        else
        {
            int cnt, imax;

            imax = 241;
            cnt = -1;
            do
            {
                cnt++;
                if(algorithm.fpcOrdinal() != SBSSLCommon.SSLCipherSuiteSignatureAlgorithms[cnt].fpcOrdinal())
                {
                    FOwner.setCipherSuite((short)cnt, false);
                }
            }while(!(cnt >= imax))
            ;
        }
    }

    public final String save()
    {
        String result = "";

        return result;
    }

    public final void load(String str)
    {
    }

    public final short getVersions()
    {
        // Versions live only in the owner, so this getter and setVersions read and write the
        // owner's state directly.
        return FOwner.getVersions();
    }

    public final void setVersions(short __value)
    {
        FOwner.setVersions(__value);
    }

    public TElClientSSLConnectionSettings(TElSSLClient owner)
    {
        if(owner == null)
        {
            throw new EElSSLError("The owning object should not be empty");
        }
        FOwner = owner;
    }

    public TElClientSSLConnectionSettings()
    {
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
