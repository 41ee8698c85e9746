/*
 * Holds the exportable flag of a certification signature and converts it to and from the one-byte
 * body of subpacket type 4. Loading accepts only a single byte, and saving uses the size query
 * shared with other subpackets: with no buffer or a size below 1 it just reports 1.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElPGPExportableCertificationSignatureSubpacket extends TElPGPSignatureSubpacket
{
  boolean FExportable;
  
  public void assign(TObject source) {
    super.assign(source);
    // The base assign has already run; a source of another subpacket class then raises
    // EElPGPInvalidTypeCastException.
    if (!(source instanceof TElPGPExportableCertificationSignatureSubpacket)) {
      throw new EElPGPInvalidTypeCastException("Invalid type cast");
    }
    FExportable = ((TElPGPExportableCertificationSignatureSubpacket )source).FExportable;
  }
  
  public void assignTo(TObject target) {
    if (!(target instanceof TElPGPExportableCertificationSignatureSubpacket)) {
      throw new EElPGPInvalidTypeCastException("Invalid type cast");
    }
    ((TElPGPExportableCertificationSignatureSubpacket )target).assign(this);
  }
  
  protected void loadFromBuffer(byte[]  buffer, int size) {
    if (size != 1) {
      throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
    }
    // Any non-zero byte counts as exportable, so a body of 0x02 loads as true but is saved back as
    // 1.
    if ((buffer[0] & 0xff) == 0) {
      FExportable = false;
    }
    else {
      FExportable = true;
    }
  }
  
  protected void saveToBuffer(byte[][]  buffer, int[]  size) {
    // Nothing is written on the size query; the caller then supplies at least one byte and calls
    // again.
    if (((buffer[0]!=null?buffer[0].length:0) == 0) || (size[0] < 1)) {
      size[0] = 1;
      return;
    }
    if (!FExportable) {
      buffer[0][0] = 0;
    }
    else {
      buffer[0][0] = 1;
    }
    size[0] = 1;
  }
  
  public static TElPGPExportableCertificationSignatureSubpacket create(Class<? extends TElPGPSignatureSubpacket> self) {
    VirtualClassMethodType proc;
    
    TElPGPExportableCertificationSignatureSubpacket result;
    proc = new VirtualClassMethodType();
    (new VirtualClassMethodType(self, "create__fpcvirtualclassmethod__",new Class[]{ Class.class })).fpcDeepCopy(proc);
    result = proc.invoke();
    return result;
  }
  
  public static TElPGPExportableCertificationSignatureSubpacket create__fpcvirtualclassmethod__(Class<? extends TElPGPSignatureSubpacket> self) {
    TElPGPExportableCertificationSignatureSubpacket result;
    
    result = new TElPGPExportableCertificationSignatureSubpacket();
    return result;
  }
  static {
    fpc_init_typed_consts_helper();
  }
  public static void fpc_init_typed_consts_helper() {
  }
  
  public boolean getExportable() {
    return FExportable;
  }
  
  byte getPacketType() {
    return (byte)4;
  }
  
  public void setExportable(boolean value) {
    FExportable = value;
  }
  private static final class VirtualClassMethodType extends FpcBaseProcVarType {
    public VirtualClassMethodType() {}
    public VirtualClassMethodType(Object data, String methodName, Class[] parameterTypes) {
      super(data, methodName, parameterTypes);
    }
    public VirtualClassMethodType(TMethod data) {
      super(data);
    }
    public final TElPGPExportableCertificationSignatureSubpacket invoke() {
      return (TElPGPExportableCertificationSignatureSubpacket )this.invokeObjectFunc(new Object[0]);
    }
  }
}
