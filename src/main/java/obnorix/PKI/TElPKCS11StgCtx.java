/*
 * Holds one certificate or key found on a PKCS#11 token together with the slot, session, object
 * handles and label or ID needed to reach it again. It owns Cert and Key and frees them in
 * Destroy, but only drops its links to the slot, session and object wrappers. setCertStorageName
 * tags the certificate with a text key built from token, slot, module and consumer identity.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TMessageDigest160;

public class TElPKCS11StgCtx extends TObject
{
   protected TSBPKCS11StgCtxType FCtxType = TSBPKCS11StgCtxType.sctCertificate;
   /**
    * Must be set before setCertStorageName runs on a context with a certificate, since its serial,
    * ID and module are read there.
    */
   protected TElPKCS11SlotInfo SlotInfo;
   protected TElPKCS11SessionInfo Session;
   protected TElPKCS11CertificateObject FCertObject;
   protected TElPKCS11PrivateKeyObject FKeyObject;
   protected TElX509Certificate Cert = null;
   protected TElKeyMaterial Key = null;
   protected long PrivKeyHandle = 0;
   protected long Handle = 0;
   protected long PubKeyHandle = 0;
   protected long KeyType;
   protected String Hash;
   protected String FObjectLabel = "";
   protected byte[] FID = SBUtils.emptyArray();

    public void Destroy()
    {

      Object[] tempObject = new Object[1];
      tempObject[0] = Cert;
      SBUtils.freeAndNil(tempObject);
      Cert = (TElX509Certificate) tempObject[0];

      tempObject[0] = Key;
      SBUtils.freeAndNil(tempObject);
      Key = (TElKeyMaterial) tempObject[0];
      // These references are only cleared, not freed.
      SlotInfo = null;
      Session = null;
      FCertObject = null;
      FKeyObject = null;
      super.Destroy();
    }
    
    /**
     * With a certificate present, builds a CRLF-separated name made of "PKCS#11", the token
     * serial, the certificate's SHA-1 hash, the slot ID, the module ID and the consumer ID; slot
     * ID 1 gives a name whose fourth line is "1".
     */
    public final void setCertStorageName() 
    {
      String s1, s;
      byte[] dgst = new byte[0];
      TMessageDigest160 dgst160;
      if (Cert != null)
      {
        s1 = "";
        s1 = "PKCS#11\r\n" + SlotInfo.getTokenSerial() + "\r\n";
        dgst160 = new TMessageDigest160();
        Cert.getHashSHA1().fpcDeepCopy(dgst160);
        
        dgst = SBBufferUtils.digestToByteArray160(dgst160); 	
        s = SBBufferUtils.binaryToString(dgst);	
        
        s1 += s;
        // The hash string is also kept in Hash.
        Hash = s;
        s1 += "\r\n" + SBStrUtils.intToStr(SlotInfo.getSlotID());
        s1 += "\r\n" + SBBufferUtils.binaryToString(SlotInfo.getModule().getUniqueID());
        s1 += "\r\n" + SBBufferUtils.binaryToString(Session.getConsumer().getUniqueID());
        s1 += "\r\n";
        Cert.setStorageName(s1);
      }
      
      // Runs on both paths; with no certificate it releases the empty starting array.
      byte[][] dgstArray = new byte[1][];
      dgstArray[0] = dgst;
      SBUtils.releaseArray(dgstArray);
      dgst = dgstArray[0];
    }

    public static void fpc_init_typed_consts_helper() {
    }
    static {
      fpc_init_typed_consts_helper();
    }
}
