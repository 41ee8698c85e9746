/*
 * Holds a signature expiration time as a 32-bit value and converts it to and from the 4-byte
 * big-endian body of subpacket type 3. saveToBuffer follows a size-query pattern: a call with no
 * buffer or too small a size only reports the 4 bytes needed.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElPGPExpirationTimeSignatureSubpacket extends TElPGPSignatureSubpacket
{
  /**
   * Copied bit for bit from the body; a first byte of 0x80 or more makes it negative as a Java
   * int.
   */
  int FExpirationTime;
  
  public void assign(TObject source) {
    super.assign(source);
    // Runs after the base assign and rejects any source that is not an expiration-time subpacket.
    if (!(source instanceof TElPGPExpirationTimeSignatureSubpacket)) {
      throw new EElPGPInvalidTypeCastException("Invalid type cast");
    }
    FExpirationTime = (int)(((TElPGPExpirationTimeSignatureSubpacket )source).FExpirationTime);
  }
  
  public void assignTo(TObject target) {
    if (!(target instanceof TElPGPExpirationTimeSignatureSubpacket)) {
      throw new EElPGPInvalidTypeCastException("Invalid type cast");
    }
    ((TElPGPExpirationTimeSignatureSubpacket )target).assign(this);
  }
  
  protected void loadFromBuffer(byte[]  buffer, int size) {
    // Only an exact 4-byte body is accepted; e.g. bytes 00 01 51 80 load as 0x00015180, which is
    // 86400.
    if (size != 4) {
      throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
    }
    FExpirationTime = (int)(((buffer[0] & 0xff) << (int)24) | ((buffer[1] & 0xff) << (int)16) | ((buffer[2] & 0xff) << (int)8) | (buffer[3] & 0xff));
  }
  
  protected void saveToBuffer(byte[][]  buffer, int[]  size) {
    // An empty buffer or a size below 4 writes nothing and returns size 4, so the caller can
    // allocate and call again.
    if (((buffer[0]!=null?buffer[0].length:0) == 0) || (size[0] < 4)) {
      size[0] = (int)(4);
      return;
    }
    buffer[0][0] = (byte)((FExpirationTime >>> (int)24) & 0xff);
    buffer[0][1] = (byte)((FExpirationTime >>> (int)16) & 0xff);
    buffer[0][2] = (byte)((FExpirationTime >>> (int)8) & 0xff);
    buffer[0][3] = (byte)(FExpirationTime & 0xff);
    size[0] = (int)(4);
  }
  
  public static TElPGPExpirationTimeSignatureSubpacket create(Class<? extends TElPGPSignatureSubpacket> self) {
    VirtualClassMethodType proc;
    
    TElPGPExpirationTimeSignatureSubpacket result;
    proc = new VirtualClassMethodType();
    (new VirtualClassMethodType(self, "create__fpcvirtualclassmethod__",new Class[]{ Class.class })).fpcDeepCopy(proc);
    result = (TElPGPExpirationTimeSignatureSubpacket )proc.invoke();
    return result;
  }
  
  public static TElPGPExpirationTimeSignatureSubpacket create__fpcvirtualclassmethod__(Class<? extends TElPGPSignatureSubpacket> self) {
    TElPGPExpirationTimeSignatureSubpacket result;
    
    result = new TElPGPExpirationTimeSignatureSubpacket();
    return result;
  }
  static {
    fpc_init_typed_consts_helper();
  }
  public static void fpc_init_typed_consts_helper() {
  }
  
  public int getExpirationTime() {
    return FExpirationTime;
  }
  
  byte getPacketType() {
    return (byte)3;
  }
  
  public void setExpirationTime(int value) {
    FExpirationTime = value;
  }
  private static final class VirtualClassMethodType extends FpcBaseProcVarType {
    public VirtualClassMethodType() {}
    public VirtualClassMethodType(Object data, String methodName, Class[] parameterTypes) {
      super(data, methodName, parameterTypes);
    }
    public VirtualClassMethodType(TMethod data) {
      super(data);
    }
    public final TElPGPExpirationTimeSignatureSubpacket invoke() {
      return (TElPGPExpirationTimeSignatureSubpacket )this.invokeObjectFunc(new Object[0]);
    }
  }
}
