/*
 * Holds SSL settings: a byte-array manager, a key share provider and two handshake flags. The
 * constructor sets their defaults and Destroy releases the two owned objects. The static
 * releaseArray sends arrays to the memory manager of the global environment in SBSSLCommon when
 * one exists, and to SBUtils.releaseArray otherwise.
 */
package obnorix.SSLCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayManager;
import obnorix.Base.TSBBaseObject;

public class TElSSLEnvironment extends TSBBaseObject
{
    protected boolean FEnableClientSideFFDHE;
    protected boolean FGreedyHandshakeFragmentation;
    protected TElSSLKeyShareProvider FKeyShareProvider;
    protected TElByteArrayManager FMemoryManager;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Falls back to SBUtils when there is no global environment or its memory manager is null;
     * otherwise the global environment's manager takes the array.
     */
    public static void releaseArray(Class<? extends TElSSLEnvironment> classVariable, byte[][] target)
    {
        if (SBSSLCommon.G_SSLEnvironment == null || SBSSLCommon.G_SSLEnvironment.FMemoryManager == null)
            SBUtils.releaseArray(target);
        else
            SBSSLCommon.G_SSLEnvironment.FMemoryManager.releaseArray(target);

    }

    public boolean getEnableClientSideFFDHE()
    {
        return FEnableClientSideFFDHE;
    }

    public void setEnableClientSideFFDHE(boolean value)
    {
        FEnableClientSideFFDHE = value;
    }

    public boolean getGreedyHandshakeFragmentation()
    {
        return FGreedyHandshakeFragmentation;
    }

    public void setGreedyHandshakeFragmentation(boolean value)
    {
        FGreedyHandshakeFragmentation = value;
    }

    public TElSSLKeyShareProvider getKeyShareProvider()
    {
        return FKeyShareProvider;
    }

    public TElByteArrayManager getMemoryManager()
    {
        return FMemoryManager;
    }

    /**
     * Client-side FFDHE starts off and greedy handshake fragmentation starts on; both can be
     * changed through the setters.
     */
    public TElSSLEnvironment()
    {
        super();
        FMemoryManager = new TElByteArrayManager();
        FKeyShareProvider = new TElSSLKeyShareProvider();
        FEnableClientSideFFDHE = false;
        FGreedyHandshakeFragmentation = true;
    }

    @Override
    public void Destroy()
    {
        // freeAndNil receives the reference through a one-element array
        {
            Object[] memoryManagerRef = {FMemoryManager};
            SBUtils.freeAndNil(memoryManagerRef);
            // Writes back whatever freeAndNil left in the slot; the key share provider is handled
            // the same way before base cleanup runs.
            FMemoryManager = (TElByteArrayManager)memoryManagerRef[0];
        }
        {
            Object[] keyShareProviderRef = {FKeyShareProvider};
            SBUtils.freeAndNil(keyShareProviderRef);
            FKeyShareProvider = (TElSSLKeyShareProvider)keyShareProviderRef[0];
        }
        super.Destroy();
    }


	/**
	 * Empty body; the static initializer calls it once at class load.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
}
