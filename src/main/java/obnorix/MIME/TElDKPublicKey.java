/*
 * Abstract base for the public key held by a DKIM DNS record: it keeps the availability,
 * revocation and key-type fields, while subclasses supply load, save and clone_2. create builds a
 * key for a given subclass by invoking a static method on it through a procedure-variable wrapper.
 */
package obnorix.MIME;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBString;

public abstract class TElDKPublicKey extends TSBBaseObject {
   protected boolean FAvailable = false;
   /**
    * Key type code; TElDKDNSRecord.save writes only type 0, as rsa.
    */
   protected short FKeyType;
   protected boolean FRevoked = false;

   static {
      fpc_init_typed_consts_helper();
   }

   /**
    * Copies the three base fields from key.
    */
   public void assign(TElDKPublicKey key) {
      this.FAvailable = key.FAvailable;
      this.FKeyType = key.FKeyType;
      this.FRevoked = key.FRevoked;
   }

   @Override
   public void Destroy() {
      this.clear();
      super.Destroy();
   }

   /**
    * Binds keyClass and its static create__fpcvirtualclassmethod__ into a procedure variable,
    * copies it into procVar, and returns whatever that call yields.
    */
   public static TElDKPublicKey create(Class<? extends TElDKPublicKey> keyClass) {
      VirtualClassMethodProcVar procVar = new VirtualClassMethodProcVar();
      FpcBaseProcVarType source = new VirtualClassMethodProcVar(keyClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
      source.fpcDeepCopy(procVar);
      return procVar.invoke();
   }

   public static TElDKPublicKey create__fpcvirtualclassmethod__(Class<? extends TElDKPublicKey> keyClass) {
      // The base version yields no key.
      return null;
   }

   public static void fpc_init_typed_consts_helper() {
   }

   /**
    * Leaves FKeyType unchanged; Destroy calls it before the base object is destroyed.
    */
   public void clear() {
      this.FAvailable = false;
      this.FRevoked = false;
   }

   public abstract TElDKPublicKey clone_2();

   public boolean getAvailable() {
      return this.FAvailable;
   }

   public short getKeyType() {
      return this.FKeyType;
   }

   public boolean getRevoked() {
      return this.FRevoked;
   }

   /**
    * Returns whether loading succeeded; TElDKDNSRecord.load reports false as 5.
    */
   public abstract boolean load(String data);

   /**
    * A revoked key is still marked as available.
    */
   public final void revoke() {
      this.FAvailable = true;
      this.FRevoked = true;
   }

   public abstract boolean save(TSBString result);

   /**
    * Wraps a method reference so that invoke returns its result as a TElDKPublicKey.
    */
   private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType {
      public VirtualClassMethodProcVar() {
      }

      public VirtualClassMethodProcVar(Object target, String methodName, Class[] parameterTypes) {
         super(target, methodName, parameterTypes);
      }

      public VirtualClassMethodProcVar(TMethod method) {
         super(method);
      }

      public final TElDKPublicKey invoke() {
         return (TElDKPublicKey) this.invokeObjectFunc(new Object[0]);
      }
   }
}
