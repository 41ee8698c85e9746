/*
 * Models a packet, type 1, that carries a session key encrypted to a public key, as a version
 * byte, an 8-byte key ID, an algorithm byte and a two-part encrypted value. bodyLoaded parses the
 * raw body held in FBuffer into these fields, and beforeSave rebuilds a body in FInternalBuffer
 * from them. The parts are copied as raw bytes in both directions, so a loaded entity saves back
 * the same bytes for its parts. Accessors hand out copies of the key ID and the encrypted key
 * record.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;

public class TElPGPPublicKeyEncryptedSessionKeyEntity extends TElPGPEntity {
   
   /**
    * The default is 3; on load, only 2 and 3 are accepted.
    */
   protected byte FVersion;
   /**
    * Always an 8-byte array; setKeyID and assign fill it in place rather than replacing it.
    */
   protected byte [] FKeyID = new byte[8];
   protected int FPublicKeyAlgorithm;
   /**
    * Value0 holds the first part. Value1 holds the second part, or stays unset for algorithms 1
    * and 2.
    */
   protected TSBPGPEncryptedSymmetricKey FEncryptedKey = new TSBPGPEncryptedSymmetricKey();
   
   
   public TElPGPPublicKeyEncryptedSessionKeyEntity() {
      // This packet type matches the only type that isValidType accepts.
      FPacketType = 1;
      FVersion = 3;
   }
   
   public byte [] getKeyID() {
      byte [] result;
      // A fresh array is returned, so changing it does not touch the stored key ID.
      result = new byte[8];
      system.fpc_copy_shallow_array(FKeyID, result, -1, -1);
      return result;
   }
   
   public void setKeyID(byte [] value) {
      system.fpc_copy_shallow_array(value, FKeyID, -1, -1);
   }
   
   public int getPublicKeyAlgorithm() {
      return FPublicKeyAlgorithm;
   }
   
   public void setPublicKeyAlgorithm(int value) {
      FPublicKeyAlgorithm = value;
   }
   
   public TSBPGPEncryptedSymmetricKey getEncryptedKey() {
      TSBPGPEncryptedSymmetricKey result;
      // The caller gets a new record filled by fpcDeepCopy from the stored one, not the stored
      // record itself.
      result = new TSBPGPEncryptedSymmetricKey();
      FEncryptedKey.fpcDeepCopy(result);
      return result;
   }
   
   public void setEncryptedKey(TSBPGPEncryptedSymmetricKey value) {
      value.fpcDeepCopy(FEncryptedKey);
   }
   
   public void assign(TObject src) {
      TElPGPPublicKeyEncryptedSessionKeyEntity ssrc;
      super.assign(src);
      if (!(src instanceof TElPGPPublicKeyEncryptedSessionKeyEntity)) {
         throw new EElPGPInvalidTypeCastException("Invalid type cast");
      }
      ssrc = (TElPGPPublicKeyEncryptedSessionKeyEntity)src;
      // Both arrays are always 8 bytes long, so a fixed 8-byte move is enough.
      SBBufferUtils.sbMove(ssrc.FKeyID, 0, FKeyID, 0, 8);
      FPublicKeyAlgorithm = ssrc.FPublicKeyAlgorithm;
      FVersion = (byte)(ssrc.FVersion & 255);
      // Both parts and the raw body are cloned one by one.
      FEncryptedKey.Value0 = SBBufferUtils.cloneArray(ssrc.FEncryptedKey.Value0);
      FEncryptedKey.Value1 = SBBufferUtils.cloneArray(ssrc.FEncryptedKey.Value1);
      FBuffer = SBBufferUtils.cloneArray(ssrc.FBuffer);
   }
   
   public void assignTo(TObject dest) {
      if (dest instanceof TElPGPPublicKeyEncryptedSessionKeyEntity) {
         ((TElPGPPublicKeyEncryptedSessionKeyEntity)dest).assign(this);
      }
      else {
         throw new EElPGPInvalidTypeCastException("Invalid type cast");
      }
   }
   
   protected boolean isValidType(byte t) {
      boolean result;
      result = (t & 255) == 1;
      return result;
   }
   
   protected void bodyLoaded() {
      int bsz;
      int esz;
      // bsz counts the body bytes not yet consumed. The header checks that follow need at least 10
      // bytes: version, key ID and algorithm.
      bsz = FBuffer  != null ? FBuffer.length : 0;
      if (bsz < 1) {
         throw new EElPGPInvalidPacketException("Invalid PGP packet");
      }
      FVersion = (byte)(FBuffer[0] & 255);
      bsz--;
      switch (FVersion & 255) {
         case 2 :
         case 3 :
            break;
         default :
            throw new EElPGPInvalidPacketException("Unknown PGP packet version");
      
      }
      if (bsz < 9) {
         throw new EElPGPInvalidPacketException("Invalid PGP packet");
      }
      // Bytes 1–8 are the key ID and byte 9 is the algorithm. Algorithm-specific data starts at
      // offset 10.
      SBBufferUtils.sbMove(FBuffer, 1, FKeyID, 0, 8);
      FPublicKeyAlgorithm = FBuffer[9] & 255;
      bsz -= 9;
      switch (FPublicKeyAlgorithm) {
         case 16 :
         case 20 :
            FEncryptedKey.Value0 = (byte[])system.fpc_setlength_dynarr_generic(FEncryptedKey.Value0,
               new byte[SBPGPUtils.mpIntSize(FBuffer, 10, bsz)], false, true);
            SBBufferUtils.sbMove(FBuffer, 10, FEncryptedKey.Value0, 0,
               FEncryptedKey.Value0  != null ? FEncryptedKey.Value0.length : 0);
            // esz is where the second part starts. For example, if the first part is 34 bytes, esz
            // = 44 and bsz drops by 34.
            esz = 10 + (FEncryptedKey.Value0  != null ? FEncryptedKey.Value0.length : 0);
            bsz -= FEncryptedKey.Value0  != null ? FEncryptedKey.Value0.length : 0;
            FEncryptedKey.Value1 = (byte[])system.fpc_setlength_dynarr_generic(FEncryptedKey.Value1,
               new byte[SBPGPUtils.mpIntSize(FBuffer, esz, bsz)], false, true);
            SBBufferUtils.sbMove(FBuffer, esz, FEncryptedKey.Value1, 0,
               FEncryptedKey.Value1  != null ? FEncryptedKey.Value1.length : 0);
            break;
         // Algorithms 1 and 2 carry only one part. Value1 is left as it was.
         case 1 :
         case 2 :
            FEncryptedKey.Value0 = (byte[])system.fpc_setlength_dynarr_generic(FEncryptedKey.Value0,
               new byte[SBPGPUtils.mpIntSize(FBuffer, 10, bsz)], false, true);
            SBBufferUtils.sbMove(FBuffer, 10, FEncryptedKey.Value0, 0,
               FEncryptedKey.Value0  != null ? FEncryptedKey.Value0.length : 0);
            break;
         case 18 :
            FEncryptedKey.Value0 = (byte[])system.fpc_setlength_dynarr_generic(FEncryptedKey.Value0,
               new byte[SBPGPUtils.mpIntSize(FBuffer, 10, bsz)], false, true);
            SBBufferUtils.sbMove(FBuffer, 10, FEncryptedKey.Value0, 0,
               FEncryptedKey.Value0  != null ? FEncryptedKey.Value0.length : 0);
            esz = 10 + (FEncryptedKey.Value0  != null ? FEncryptedKey.Value0.length : 0);
            bsz -= FEncryptedKey.Value0  != null ? FEncryptedKey.Value0.length : 0;
            // the second part is prefixed by a one-byte length
            if ((bsz < 1) ||
               (bsz < (1 + (FBuffer[esz] & 255)))) {
               throw new EElPGPInvalidPacketException("Invalid PGP packet");
            }
            FEncryptedKey.Value1 = (byte[])system.fpc_setlength_dynarr_generic(FEncryptedKey.Value1,
               new byte[FBuffer[esz] & 255], false, true);
            SBBufferUtils.sbMove(FBuffer, 1 + esz, FEncryptedKey.Value1, 0,
               FEncryptedKey.Value1  != null ? FEncryptedKey.Value1.length : 0);
            break;
         // Any algorithm other than 1, 2, 16, 18 and 20 is rejected.
         default :
            throw new EElPGPInvalidPacketException("Unknown Public Key algorithm");
      
      }
   }
   
   protected void beforeSave() {
      int rsl;
      int rsz;
      int vsz;
      // The header is always written first: version, key ID and algorithm in bytes 0–9. It mirrors
      // the layout bodyLoaded reads.
      FInternalBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInternalBuffer,
                new byte[10], false, true);
      FInternalBuffer[0] = (byte)(FVersion & 255);
      SBBufferUtils.sbMove(FKeyID, 0, FInternalBuffer, 1, 8);
      FInternalBuffer[9] = (byte)(FPublicKeyAlgorithm & 255);
      switch (FPublicKeyAlgorithm) {
         case 1 :
         case 2 :
            rsz = FEncryptedKey.Value0  != null ? FEncryptedKey.Value0.length : 0;
            // The buffer is grown and the part appended raw at offset 10, with no length prefix
            // added, because the stored bytes already hold whatever bodyLoaded copied out.
            FInternalBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInternalBuffer,
                new byte[rsz + 10], false, true);
            SBBufferUtils.sbMove(
               FEncryptedKey.Value0, 0, FInternalBuffer, 10, rsz);
            break;
         case 16 :
         case 20 :
            rsz = FEncryptedKey.Value0  != null ? FEncryptedKey.Value0.length : 0;
            FInternalBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInternalBuffer,
                new byte[rsz + 10], false, true);
            SBBufferUtils.sbMove(
               FEncryptedKey.Value0, 0, FInternalBuffer, 10, rsz);
            rsl = 10 + rsz;
            vsz = FEncryptedKey.Value1  != null ? FEncryptedKey.Value1.length : 0;
            // The second part goes straight after the first at rsl. For example, a 34-byte first
            // part places it at offset 44.
            FInternalBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInternalBuffer,
                new byte[vsz + rsl], false, true);
            SBBufferUtils.sbMove(
               FEncryptedKey.Value1, 0, FInternalBuffer, rsl, vsz);
            break;
         case 18 :
            rsz = FEncryptedKey.Value0  != null ? FEncryptedKey.Value0.length : 0;
            vsz = FEncryptedKey.Value1  != null ? FEncryptedKey.Value1.length : 0;
            // The size is header, first part, one length byte, then the second part. For example,
            // 34 and 5 give 10 + 34 + 1 + 5 = 50 bytes.
            FInternalBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInternalBuffer,
                new byte[rsz + 11 + vsz], false, true);
            SBBufferUtils.sbMove(
               FEncryptedKey.Value0, 0, FInternalBuffer, 10, rsz);
            // The length byte keeps only the low 8 bits of the second part's length.
            vsz = FEncryptedKey.Value1 != null ? (FEncryptedKey.Value1.length & 255)
               : (0);
            FInternalBuffer[10 + rsz] = (byte)(vsz);
            SBBufferUtils.sbMove(
               FEncryptedKey.Value1, 0, FInternalBuffer, 11 + rsz,
               FEncryptedKey.Value1  != null ? FEncryptedKey.Value1.length : 0);
            // An algorithm outside these cases leaves just the 10-byte header.
            break;
      
      }
   }
   
   public void Destroy() {
      super.Destroy();
   }
  private static final class CreateProcVar extends FpcBaseProcVarType
  {
    public CreateProcVar()
    {
    }
    public CreateProcVar(Object target, String methodName, Class[] parameterTypes)
    {
      super(target, methodName, parameterTypes);
    }
    public CreateProcVar(TMethod method)
    {
      super(method);
    }
    public final TElPGPPublicKeyEncryptedSessionKeyEntity invoke()
    {
      return (TElPGPPublicKeyEncryptedSessionKeyEntity)invokeObjectFunc(new Object[0]);
    }
  }
  public static TElPGPPublicKeyEncryptedSessionKeyEntity create(java.lang.Class<? extends TElPGPEntity> o)
  {
    FpcBaseProcVarType v;
    CreateProcVar p;
    // binds to the virtual class constructor of the given class and calls it
    p = new CreateProcVar();
    // Looks up create__fpcvirtualclassmethod__ on o, so a subclass passed as o supplies its own
    // instance.
    v = new CreateProcVar(o, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class});
    v.fpcDeepCopy(p);
    return p.invoke();
  }
  /**
   * cls is ignored; the result is always a new instance of this class.
   */
  public static TElPGPPublicKeyEncryptedSessionKeyEntity create__fpcvirtualclassmethod__(java.lang.Class<? extends TElPGPEntity> cls)
  {
    return new TElPGPPublicKeyEncryptedSessionKeyEntity();
  }
  public static void fpc_init_typed_consts_helper()
  {
  }
  static {
    fpc_init_typed_consts_helper();
  }
}
