/*
 * Holds a one-byte yes/no flag for a PGP signature subpacket and converts it to and from a
 * one-byte body. loadFromBuffer reads the flag and saveToBuffer writes it. saveToBuffer first acts
 * as a size query: when the caller's buffer is empty or too short, it only reports the size it
 * needs. assign and assignTo copy the flag between instances of this class. create builds
 * instances through a reflective binding to the class-level factory below.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElPGPPrimaryUserIDSignatureSubpacket extends TElPGPSignatureSubpacket {
   /**
    * The flag itself; it is written as 0 for false and 1 for true.
    */
   boolean FPrimary;
   
   
   public TElPGPPrimaryUserIDSignatureSubpacket() {
      super();
   }
   
   /**
    * The base copy runs before the type check, so whatever it does has already happened by the
    * time an src of another type raises the exception.
    */
   public void assign(TObject src) {
      super.assign(src);
      if (!(src instanceof TElPGPPrimaryUserIDSignatureSubpacket)) {
         throw new EElPGPInvalidTypeCastException("Invalid type cast");
      }
      FPrimary = ((TElPGPPrimaryUserIDSignatureSubpacket)src).FPrimary;
   }
   
   public void assignTo(TObject dest) {
      if (dest instanceof TElPGPPrimaryUserIDSignatureSubpacket) {
         ((TElPGPPrimaryUserIDSignatureSubpacket)dest).assign(this);
      }
      else {
         throw new EElPGPInvalidTypeCastException("Invalid type cast");
      }
   }
   
   public void setPrimary(boolean value) {
      FPrimary = value;
   }
   
   public boolean getPrimary() {
      return FPrimary;
   }
   
   /**
    * The body must be exactly one byte long. Any non-zero value reads as true, so 0x02 gives
    * FPrimary = true, just as 0x01 does.
    */
   protected void loadFromBuffer(byte [] buffer, int size) {
      if (size != 1) {
         throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
      }
      if ((buffer[0] & 255) == 0) {
         FPrimary = false;
      }
      else {
         FPrimary = true;
      }
   }
   
   protected void saveToBuffer(byte [][] buffer, int [] size) {
      {
         {
            if ((buffer  [0] != null ? buffer  [0].length : 0) == 0) {
               // Buffer is too small - we need 1 byte
               size [0] = 1;
               return;
            }
         }
      }
      // This is reached only with a non-empty array, but the capacity the caller declares in
      // size[0] still decides whether the byte is written.
      if (size[0] < 1) {
         // Buffer is too small - we need 1 byte
         size [0] = 1;
         return;
      }
      // Only 0 and 1 are ever written, so a body loaded as 0x02 is saved back as 0x01.
      if (!FPrimary) {
         buffer [0] [0] = 0;
      }
      else {
         buffer [0] [0] = 1;
      }
      // We have saved exactly one byte
      size [0] = 1;
   }
   
   byte getPacketType() {
      return (byte)25;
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
    public final TElPGPPrimaryUserIDSignatureSubpacket invoke()
    {
      return (TElPGPPrimaryUserIDSignatureSubpacket)invokeObjectFunc(new Object[0]);
    }
  }
  public static TElPGPPrimaryUserIDSignatureSubpacket create(java.lang.Class<? extends TElPGPSignatureSubpacket> o)
  {
    FpcBaseProcVarType v;
    CreateProcVar p;
    // binds to the virtual class constructor of the given class and calls it
    p = new CreateProcVar();
    v = new CreateProcVar(o, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class});
    // Copying the binding into p lets the typed invoke call it with no arguments. The result is
    // cast to this class.
    v.fpcDeepCopy(p);
    return p.invoke();
  }
  /**
   * cls is ignored; the result is always a new instance of this class.
   */
  public static TElPGPPrimaryUserIDSignatureSubpacket create__fpcvirtualclassmethod__(java.lang.Class<? extends TElPGPSignatureSubpacket> cls)
  {
    return new TElPGPPrimaryUserIDSignatureSubpacket();
  }
  public static void fpc_init_typed_consts_helper()
  {
  }
  static {
    fpc_init_typed_consts_helper();
  }
}
