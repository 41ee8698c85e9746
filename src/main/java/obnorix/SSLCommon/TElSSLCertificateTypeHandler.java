/*
 * Abstract base for the handler of one certificate type; subclasses supply local data and key
 * material for the remote side and read the remote side's certificate data. setSSLClass keeps the
 * handler registered with at most one container at a time. FKeyIndex is a plain value that this
 * class only stores.
 */
package obnorix.SSLCommon;

import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TSBBaseObject;

public abstract class TElSSLCertificateTypeHandler extends TSBBaseObject
{
    protected IElSSLCertificateHandlerContainer FSSLClass;
    protected int FKeyIndex;
        
    protected TElSSLCertificateTypeHandler() 
    { 
        super(); 
    }

    public abstract int getDataForRemote(int algo, TSBKeyExchangeAlgorithm kea, byte[][] data, int offset);
    
    public abstract boolean validateRemoteCert(byte[] data, int offset);
    
    public abstract int getPublicKeyAlgorithm();
    
    public abstract int getPublicKeySize();
    
    public abstract void getRemoteKeyMaterial(byte[] data, int offset, int[] kmStart, int[] kmLength, 
            TElKeyMaterial[] aRes);
    
    public abstract int getKeyCount();

    public abstract TElKeyMaterial getKeyMaterial();
	
    public abstract TElSSLCertificateType getCertificateType();
	
    public final void  setSSLClass(IElSSLCertificateHandlerContainer Value)
    {
        // Setting the current container again does nothing; otherwise the handler is removed from
        // the old container before it is added to the new one, and null just detaches it.
        if (FSSLClass != Value)
        {
            if (FSSLClass != null)
            {
                FSSLClass.removeCertTypeHandler(this);
            }
            FSSLClass = Value;
            if (FSSLClass != null)
            {
                FSSLClass.addCertTypeHandler(this);
            }
        }
    }

    public IElSSLCertificateHandlerContainer getSSLClass()
    {
        return FSSLClass;
    }

    public int getKeyIndex()
    {
        return FKeyIndex;
    }

    public void setKeyIndex(int value)
    {
        FKeyIndex = value;
    }
}
