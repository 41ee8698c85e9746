/*
 * Models a public subkey: a public key that takes a subkey-style key entity, a reference to a
 * primary key, and a revocation state derived from its signatures. The constructor swaps the
 * entity made by the base class for one built with the true flag. assign copies the base state and
 * then rebuilds the lists from src's signatures. getRevoked scans those signatures for a subkey
 * revocation.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBUtils;

public class TElPGPPublicSubkey extends TElPGPCustomPublicKey {
   
   
   /**
    * The primary key this subkey refers to. It is null after construction and is cleared again in
    * Destroy.
    */
   TElPGPPublicKey FSupkey;
   
   public TElPGPPublicSubkey() {
      
      super();
      Object[] keyRef = {FKey};
      // The base constructor's entity is freed through the array holder, then replaced.
      SBUtils.freeAndNil(keyRef); FKey = (TElPGPPublicKeyEntity)keyRef[0];
      FKey = new TElPGPPublicKeyEntity(true);
      FSupkey = null;
   }
   
   public final TElPGPSecretSubkey getSecretKey() {
      TElPGPSecretSubkey result;
      // The cast throws ClassCastException if FSecretKey holds some other key type.
      result = (TElPGPSecretSubkey)FSecretKey;
      return result;
   }
   
   /**
    * The base copy runs first. Then the lists are rebuilt, so the copy keeps only src's
    * signatures; it keeps its own primary key, and src's is not copied.
    */
   public void assign(TElPGPCustomPublicKey src) {
      TElPGPPublicSubkey ssrc;
      int i;
      super.assign(src);
      if (!(src instanceof TElPGPPublicSubkey)) {
         throw new EElPGPInvalidTypeCastException("Invalid type cast");
      }
      else {
         // Clearing here drops whatever the lists held after the base copy, so the copy ends up
         // with only src's signatures, added in src's order.
         clearLists();
         ssrc = (TElPGPPublicSubkey)src;
         for (i = 0; (i <= ssrc.getSignatureCount() - 1); i++) {
            addSignature(ssrc.getSignatures(i));
         }
      }
   }
   
   public void assignTo(TElPGPCustomPublicKey dest) {
      if (dest instanceof TElPGPPublicSubkey) {
         ((TElPGPPublicSubkey)dest).assign(this);
      }
      else {
         throw new EElPGPInvalidTypeCastException("Invalid type cast");
      }
   }
   
   public void Destroy() {
      // Only the reference is dropped; the primary key object itself is not destroyed here.
      FSupkey = null;
      super.Destroy();
   }
   
   /**
    * Returns true at the first signature that reports a subkey revocation. With zero signatures,
    * the result is false.
    */
   public boolean getRevoked() {
      boolean result;
      int i;
      result = false;
      for (i = 0; (i <= getSignatureCount() - 1); i++) {
         if (getSignatures(i).isSubkeyRevocation()) {
            result = true;
            return result;
         }
      }
      return result;
   }
   
   public TElPGPPublicKey getSupkey() {
      return FSupkey;
   }
   
   public TElPGPTrust getTrust() {
      return FTrust;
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
    public final TElPGPPublicSubkey invoke()
    {
      return (TElPGPPublicSubkey)invokeObjectFunc(new Object[0]);
    }
  }
  public static TElPGPPublicSubkey create(java.lang.Class<? extends TElPGPCustomPublicKey> o)
  {
    FpcBaseProcVarType v;
    CreateProcVar p;
    // binds to the virtual class constructor of the given class and calls it
    p = new CreateProcVar();
    v = new CreateProcVar(o, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class});
    v.fpcDeepCopy(p);
    // The factory is looked up on o, so passing a subclass yields that subclass's instance.
    return p.invoke();
  }
  /**
   * cls is ignored; the result is always a new instance of this class.
   */
  public static TElPGPPublicSubkey create__fpcvirtualclassmethod__(java.lang.Class<? extends TElPGPCustomPublicKey> cls)
  {
    return new TElPGPPublicSubkey();
  }
  public static void fpc_init_typed_consts_helper()
  {
  }
  static {
    fpc_init_typed_consts_helper();
  }
}
