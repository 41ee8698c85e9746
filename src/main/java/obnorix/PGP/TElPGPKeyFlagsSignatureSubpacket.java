/*
 * Holds the six key-usage flags of a signature subpacket and converts them to and from its first
 * octet, using bits 0x01 through 0x20. loadFromBuffer decodes those bits and records how many
 * octets it was given. saveToBuffer writes the bits back, followed by zero octets up to that
 * count. When the caller's buffer is absent or too small, saveToBuffer only reports the size it
 * needs. assign copies all flags and the octet count from another instance.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElPGPKeyFlagsSignatureSubpacket extends TElPGPSignatureSubpacket
{

  /**
   * Each flag maps to one bit of the first octet: CertifyOtherKeys 0x01, SignData 0x02,
   * EncryptData 0x04, EncryptStorage 0x08, SplitKey 0x10, GroupKey 0x20.
   */
  boolean FCertifyOtherKeys;
  boolean FSignData;
  boolean FEncryptData;
  boolean FEncryptStorage;
  boolean FSplitKey;
  boolean FGroupKey;
  
  /**
   * Number of octets saveToBuffer emits; loadFromBuffer replaces it with the loaded size, so a
   * subpacket read from 2 octets is written back as 2.
   */
  int FOctets = 1; // 1 byte by default

  // Copies the flags of another key flags subpacket
  public void assign(final TObject Source)
  {
    super.assign(Source);

    // Source must be a key flags subpacket, otherwise EElPGPInvalidTypeCastException is thrown.
    if (!(Source instanceof TElPGPKeyFlagsSignatureSubpacket)) throw new EElPGPInvalidTypeCastException("Invalid type cast");
    final TElPGPKeyFlagsSignatureSubpacket P = ((TElPGPKeyFlagsSignatureSubpacket) Source);

    FCertifyOtherKeys = P.FCertifyOtherKeys;
    FSignData = P.FSignData;
    FEncryptData = P.FEncryptData;
    FEncryptStorage = P.FEncryptStorage;
    FSplitKey = P.FSplitKey;
    FGroupKey = P.FGroupKey;
    FOctets = P.FOctets;
  }
  public void assignTo(final TObject Dest)
  {
    // Delegates to Dest.assign(this), so the destination ends up with this instance's flags and
    // octet count.
    if (!(Dest instanceof TElPGPKeyFlagsSignatureSubpacket)) throw new EElPGPInvalidTypeCastException("Invalid type cast");
    ((TElPGPKeyFlagsSignatureSubpacket) Dest).assign(this);
  }

  @Override
  protected void loadFromBuffer(final byte[] Buffer, int Size)
  {
    // Input of size zero or less leaves every flag and FOctets as they were.
    if (Size > 0)
    {
      // Only the first octet is decoded; bits above 0x20 are ignored. Example: 0x03 sets
      // CertifyOtherKeys and SignData and clears the other four flags.
      final short B = (short) (Buffer[0] & 0xFF);

      if ((B & 0x01) != 0x01) FCertifyOtherKeys = false;
      else FCertifyOtherKeys = true;
      if ((B & 0x02) != 0x02) FSignData = false;
      else FSignData = true;
      if ((B & 0x04) != 0x04) FEncryptData = false;
      else FEncryptData = true;
      if ((B & 0x08) != 0x08) FEncryptStorage = false;
      else FEncryptStorage = true;
      if ((B & 0x10) != 0x10) FSplitKey = false;
      else FSplitKey = true;
      if ((B & 0x20) != 0x20) FGroupKey = false;
      else FGroupKey = true;

      FOctets = Size;
    }
  }

  @Override
  protected void saveToBuffer(final byte[][] Buffer, final int[] Size)
  {
    // Size[0] is the capacity on entry; with a null or empty buffer, or capacity below FOctets,
    // only the needed size is reported and nothing is written, so a caller can query, allocate and
    // call again.
    if (((Buffer[0] == null)? 0 : Buffer[0].length) == 0 || FOctets > Size[0])
    {
      Size[0] = FOctets;
      return;
    }

    // Example: with only SignData and EncryptData set, B ends as 0x06.
    byte B = 0;
    if (FCertifyOtherKeys) B |= 0x01;
    if (FSignData) B |= 0x02;
    if (FEncryptData) B |= 0x04;
    if (FEncryptStorage) B |= 0x08;
    if (FSplitKey) B |= 0x10;
    if (FGroupKey) B |= 0x20;
    // With FOctets 1 the zero-fill loop below runs zero times; with 3 it clears indices 1 and 2.
    Buffer[0][0] = B;
    // the remaining octets are zero
    for (int i = 0, stop = FOctets - 2; i <= stop; i++)
      Buffer[0][1 + i] = 0;
    Size[0] = FOctets;
  }
  
  // Creates a new instance through the virtual class method
  public static TElPGPKeyFlagsSignatureSubpacket create(Class<? extends TElPGPSignatureSubpacket> c) {
    // The holder binds create__fpcvirtualclassmethod__ looked up for class c and casts what it
    // returns to this type.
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

    final TElPGPKeyFlagsSignatureSubpacket invoke() {
      return (TElPGPKeyFlagsSignatureSubpacket)super.invokeObjectFunc(new Object[0]);
    }

  }
  
  /**
   * Always returns a fresh instance with every flag false and FOctets 1.
   */
  public static TElPGPKeyFlagsSignatureSubpacket create__fpcvirtualclassmethod__(Class<? extends TElPGPSignatureSubpacket> c) {
    return new TElPGPKeyFlagsSignatureSubpacket();
  }

  public boolean getCertifyOtherKeys() {    return FCertifyOtherKeys;  }

  public boolean getEncryptData() {    return FEncryptData;  }

  public boolean getEncryptStorage() {    return FEncryptStorage;  }

  public boolean getGroupKey() {    return FGroupKey;  }

  /**
   * Type code reported for this subpacket kind.
   */
  @Override
  byte getPacketType() {    return (byte) 0x1b;  }

  public boolean getSignData() {    return FSignData;  }

  public boolean getSplitKey() {    return FSplitKey;  }

  // Sets whether this key will be used to certify other keys
  public void setCertifyOtherKeys(final boolean value)
  {
    FCertifyOtherKeys = value;
  }

  // Sets whether this key will be used for encrypting data.
  public void setEncryptData(final boolean value)
  {
    FEncryptData = value;
  }

  // Sets whether this key will be used to encrypt storage.
  public void setEncryptStorage(final boolean value)
  {
    FEncryptStorage = value;
  }

  // Sets the group key flag.
  public void setGroupKey(final boolean value)
  {
    FGroupKey = value;
  }

  // Sets whether this key will be used for signing.
  public void setSignData(final boolean value)
  {
    FSignData = value;
  }

  // Sets the split key flag.
  public void setSplitKey(final boolean value)
  {
    FSplitKey = value;
  }
  
  static {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper() {}

}
