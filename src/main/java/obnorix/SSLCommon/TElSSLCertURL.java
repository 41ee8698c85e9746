/*
 * Stores a certificate URL, a hash value and private key material. setHash passes its input
 * through cloneArray, while the key is kept only as a reference.
 */
package obnorix.SSLCommon;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElPublicKeyMaterial;

/**
 * Holds a certificate URL together with its hash and private key.
 */
public class TElSSLCertURL extends TObject 
{
    byte[] FHash;
    String FURL;
    TElPublicKeyMaterial FPrivateKey;
    
    public TElSSLCertURL()
    {
        super();
    }

    public final void setHash(byte[] value)
    {
        FHash = SBBufferUtils.cloneArray(value);
    }

    public /* override */ void Destroy()
    {
        FURL = "";
        byte[][] hashRef = new byte[1][];
        hashRef[0] = FHash;
        SBUtils.releaseArray(hashRef);
        FHash = hashRef[0];
        // The key reference is only dropped here; this object never frees the key itself.
        FPrivateKey = null;
        super.Destroy();
    }

    public byte[] getHash()
    {
        // Returns the stored array itself, so any change the caller makes to it reaches this
        // object.
        return FHash;
    }

    public TElPublicKeyMaterial getPrivateKey()
    {
        return FPrivateKey;
    }

    public String getURL()
    {
        return FURL;
    }

    public void setPrivateKey(TElPublicKeyMaterial value)
    {
        FPrivateKey = value;
    }

    public void setURL(String value)
    {
        FURL = value;
    }

}
