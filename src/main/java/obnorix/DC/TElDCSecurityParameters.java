/*
 * Groups the security settings used when signing DC requests: an optional certificate storage, a
 * caller-supplied signature handler with a built-in PKCS#1 handler as fallback, the hash algorithm
 * code, and flags for authenticated requests and certificate inclusion. Only the built-in handler
 * is created and released here. The storage and the caller's handler are kept by reference and are
 * not freed by Destroy.
 */
package obnorix.DC;

import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TSBBaseObject;

public class TElDCSecurityParameters extends TSBBaseObject
{

    protected TElMemoryCertStorage FCertStorage;
    protected TElDCClientRequestSignatureHandler FSignatureHandler;
    /**
     * Created with the object and used whenever no caller handler is set; Destroy frees it, so a
     * caller that receives it from getAppropriateSignatureHandler does not own it.
     */
    protected TElDCClientPKCS1RequestSignatureHandler FInternalSignatureHandler = new TElDCClientPKCS1RequestSignatureHandler();
    protected boolean FUseAuthenticatedRequests = false;
    /**
     * Default code 0x7104; setHashAlgorithm accepts any int without checking.
     */
    protected int FHashAlgorithm = 0x7104;
    protected boolean FIncludeCertificates = true;


    @Override
    public void Destroy()
    {
        Object[] os = {FInternalSignatureHandler};
        SBUtils.freeAndNil(os);
        FInternalSignatureHandler = (TElDCClientPKCS1RequestSignatureHandler) os[0];
        super.Destroy();
    }

    /**
     * Example: with no handler set, or after setSignatureHandler(null), this returns the internal
     * PKCS#1 handler; once a handler is set, that one is returned instead.
     */
    public final TElDCClientRequestSignatureHandler getAppropriateSignatureHandler()
    {
        TElDCClientRequestSignatureHandler result;
        result = FSignatureHandler;
	    if (result == null)
		    result = FInternalSignatureHandler;
        return result;
    }

    public TElMemoryCertStorage getCertStorage()
    {
        return FCertStorage;
    }

    public int getHashAlgorithm()
    {
        return FHashAlgorithm;
    }

    public boolean getIncludeCertificates()
    {
        return FIncludeCertificates;
    }

    public TElDCClientRequestSignatureHandler getSignatureHandler()
    {
        return FSignatureHandler;
    }

    public boolean getUseAuthenticatedRequests()
    {
        return FUseAuthenticatedRequests;
    }

    public void setCertStorage(TElMemoryCertStorage newValue)
    {
        FCertStorage = newValue;
    }

    public void setHashAlgorithm(int newValue)
    {
        FHashAlgorithm = newValue;
    }

    public void setIncludeCertificates(boolean newValue)
    {
        FIncludeCertificates = newValue;
    }

    public void setSignatureHandler(TElDCClientRequestSignatureHandler newValue)
    {
        FSignatureHandler = newValue;
    }

    public void setUseAuthenticatedRequests(boolean newValue)
    {
        FUseAuthenticatedRequests = newValue;
    }


    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
