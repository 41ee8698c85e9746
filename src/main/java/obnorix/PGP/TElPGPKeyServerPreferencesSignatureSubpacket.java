/*
 * Holds the single no-modify preference of a signature subpacket, stored as bit 0x80 of its first
 * octet. loadFromBuffer rejects empty input and any nonzero trailing octet before it reads that
 * bit. saveToBuffer writes the bit and zero-fills up to FOctets octets, or only reports the needed
 * size when the caller's buffer is absent or too small. assign and assignTo copy the flag and the
 * octet count between instances.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElPGPKeyServerPreferencesSignatureSubpacket extends TElPGPSignatureSubpacket
{

  boolean FNoModify;

  /**
   * Octet count used by saveToBuffer; the instance initializer sets it to 1 and only assign
   * changes it afterwards.
   */
  int FOctets; 

  // Copies the state of another key server preferences subpacket
  public void assign(final TObject Source)
  {
    super.assign(Source);

    // Source must be of this same type, otherwise EElPGPInvalidTypeCastException is thrown.
    if (!(Source instanceof TElPGPKeyServerPreferencesSignatureSubpacket)) throw new EElPGPInvalidTypeCastException("Invalid type cast");
    final TElPGPKeyServerPreferencesSignatureSubpacket P = ((TElPGPKeyServerPreferencesSignatureSubpacket) Source);

    FNoModify = P.FNoModify;
    FOctets = P.FOctets;
  }
  public void assignTo(final TObject Dest)
  {
    // Delegates to Dest.assign(this), so the destination takes this instance's flag and octet
    // count.
    if (!(Dest instanceof TElPGPKeyServerPreferencesSignatureSubpacket)) throw new EElPGPInvalidTypeCastException("Invalid type cast");
    ((TElPGPKeyServerPreferencesSignatureSubpacket) Dest).assign(this);
  }

  @Override
  protected void loadFromBuffer(final byte[] Buffer, final int Size)
  {
    // A zero-length subpacket is rejected with EElPGPInvalidSignatureSubpacketException.
    if (Size < 1) throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");

    // all octets after the first must be zero
    for (int i = 0, stop = Size - 2; i <= stop; i++)
      if ((Buffer[1 + i] & 0xFF) != 0) throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");

    // Only bit 0x80 of the first octet is read, and other bits there are accepted and dropped.
    // Example: both 0x80 and 0x81 set FNoModify.
    if ((Buffer[0] & 0x80) != 0x80) FNoModify = false;
    else FNoModify = true;
  }

  @Override
  protected void saveToBuffer(final byte[][] Buffer, final int[] Size)
  {

    // Size[0] is the capacity on entry; when the buffer is null or empty, or smaller than FOctets,
    // only the needed size is returned and nothing is written.
    if (((Buffer[0] == null)? 0 : Buffer[0].length) == 0 || FOctets > Size[0])
    {
      Size[0] = FOctets;
      return;
    }

    // The first octet carries nothing but the no-modify bit, so it is written as either 0x80 or 0.
    if (!FNoModify) Buffer[0][0] = 0;
    else Buffer[0][0] = (byte)0x80;
    for (int i = 0, stop = FOctets - 2; i <= stop; i++)
      Buffer[0][1 + i] = 0;
    

    Size[0] = FOctets;
  }

  // Creates a new instance through the virtual class method
  public static TElPGPKeyServerPreferencesSignatureSubpacket create(Class<? extends TElPGPSignatureSubpacket> c) {
    return new CreateHolder(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).invoke();
  }

  private final static class CreateHolder extends FpcBaseProcVarType {

    public CreateHolder(Object aObject, String aMethodName, Class<?>[] aMethodArgs) {
      super(aObject, aMethodName, aMethodArgs);
    }

    CreateHolder() {
    }

    CreateHolder(final TMethod method) {
      super(method);
    }

    final TElPGPKeyServerPreferencesSignatureSubpacket invoke() {
      return (TElPGPKeyServerPreferencesSignatureSubpacket)super.invokeObjectFunc(new Object[0]);
    }

  }
  
  {
    // New instances write a single octet unless assign copies in a different count.
    FOctets = 1;
  }
  
  /**
   * Returns a fresh instance with FNoModify false.
   */
  public static TElPGPKeyServerPreferencesSignatureSubpacket create__fpcvirtualclassmethod__(Class<? extends TElPGPSignatureSubpacket> c) {
    return new TElPGPKeyServerPreferencesSignatureSubpacket();
  }

  public boolean getNoModify() {    return FNoModify;  }

  @Override
  byte getPacketType() {    return (byte) 0x17;  }

  // Set whether keyserver should refrain from modifying the user's key in any way.
  public void setNoModify(final boolean value)
  {
    FNoModify = value;
  }
  
  static {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper() {}

}
