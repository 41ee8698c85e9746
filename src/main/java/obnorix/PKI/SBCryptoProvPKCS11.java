/*
 * Holds process-wide PKCS#11 crypto objects and byte helpers. These are a lazily created
 * TElPKCS11CryptoProvider registered as a global object, a lazily created EC parameters directory,
 * routines that strip leading zero bytes, and four algorithm and key-property byte constants. The
 * static block fills the constants through internalInitialize() when the class loads, and
 * internalFinalize() resets them from null arrays.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCryptoProvider;

public final class SBCryptoProvPKCS11 
{
    /**
     * Created by the first pkcs11CryptoProvider() call and kept from then on; it is read once
     * outside the global lock and again inside it.
     */
    static TElCustomCryptoProvider G_PKCS11CryptoProv;
    static TElPKCS11ECParamsDirectory G_PKCS11ECParamsDirectory;
    
    // values are filled in by internalInitialize()
    public static TByteArrayConst SB_ALGSCHEME_PKCS1 = new TByteArrayConst();
    public static TByteArrayConst SB_ALGSCHEME_OAEP = new TByteArrayConst();
    public static TByteArrayConst SB_ALGSCHEME_PSS = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_RSA_KEYFORMAT_PKCS1 = new TByteArrayConst();
    
    static final String SSessionNotFound = "PKCS#11 session not found";
    static final String SModuleNotFound = "PKCS#11 module not found";
    static final String SProviderRequiresElevatedPermissions = "TElPKCS11CryptoProvider requires elevated permissions";
    
    /**
     * Creates the directory on the first call; unlike pkcs11CryptoProvider(), it takes no lock.
     */
    static final TElPKCS11ECParamsDirectory pkcs11ECParamsDirectory()
    {
        TElPKCS11ECParamsDirectory result;

        if (G_PKCS11ECParamsDirectory == null)
        	G_PKCS11ECParamsDirectory = new TElPKCS11ECParamsDirectory();
        
        result = G_PKCS11ECParamsDirectory;
        return result;
    }

    /**
     * Returns a copy of data[0..sz) without its leading zero bytes, and sz must not exceed
     * data.length. Example: {0,0,5,7} with sz 4 stops at i = 2 and gives {5,7}; an all-zero input
     * gives length sz - i = 0.
     */
    static final byte[] truncateZeros(byte[] data, int sz)
    {
        byte[] result;
        int i;

        for (i = 0; i<= sz - 1; i++)
        {
            if ((data[i]&0xFF) != 0)
                break;
        }

        result = SBBufferUtils.cloneArray(data, i, sz-i);
        return result;
    }

    /**
     * Works like truncateZeros over the whole array, treats null as empty and never returns an
     * empty result: {0,0,1} gives {1}, while {0,0} or null gives the single byte {0}.
     */
    static final byte[] trimParam(byte[] param)
    {
        byte[] result;
        int i;

        for (i = 0; i<= ((param!=null)?param.length:0) - 1; i++)
        {
            if (((param[i])&0xFF) != 0)
                break;
        }

        result = SBStrUtils.copy(param, i, ((param!=null)?param.length:0)-i);
        // An empty result is grown to one byte and set to zero, so callers always receive at least
        // one byte.
        if (((result!=null)?result.length:0) == 0)
        {
        	result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[1], false, true);
            result[(result!=null) ? 0 : -1] = 0x0;
        }
        return result;
    }

    public static final TElCustomCryptoProvider pkcs11CryptoProvider()
    {
        TElCustomCryptoProvider result;

        // The first check skips the global lock once the provider exists; the second check inside
        // the lock stops two threads that both saw null from creating two providers.
        if (G_PKCS11CryptoProv == null)
        {
        	SBUtils.acquireGlobalLock();
            try
            {
                if (G_PKCS11CryptoProv == null)
                {
                	G_PKCS11CryptoProv = new TElPKCS11CryptoProvider();
                	SBUtils.registerGlobalObject(G_PKCS11CryptoProv, 110, null);
                }
            }
            finally
            {
            	SBUtils.releaseGlobalLock();
            }
        }
        result = G_PKCS11CryptoProv;
        return result;
    }

    /**
     * Writes into the existing TByteArrayConst objects through fpcDeepCopy instead of reassigning
     * the fields, so the public fields keep referring to the same objects.
     */
    static final void internalInitialize()
    {
    	TByteArrayConst.assign(SBUtils.bytesOfString("")).fpcDeepCopy(SB_ALGSCHEME_PKCS1);

    	TByteArrayConst.assign(SBUtils.bytesOfString("")).fpcDeepCopy(SB_ALGSCHEME_OAEP);

    	TByteArrayConst.assign(SBUtils.bytesOfString("")).fpcDeepCopy(SB_ALGSCHEME_PSS);

    	TByteArrayConst.assign(SBUtils.bytesOfString("")).fpcDeepCopy(SB_KEYPROP_RSA_KEYFORMAT_PKCS1);

    }

    /**
     * Resets each constant from a null array through the same in-place copy.
     */
    static final void internalFinalize()
    {
    	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_ALGSCHEME_PKCS1);

    	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_ALGSCHEME_OAEP);

    	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_ALGSCHEME_PSS);

    	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_RSA_KEYFORMAT_PKCS1);
    }

    /**
     * Runs when the class loads, so the constants are filled before any static member is used.
     */
    static
    {
        internalInitialize();
    }


	private static final void SBCRYPTOPROVPKCS11_$$_finalize_implicit() 
	{    	
	}

}
