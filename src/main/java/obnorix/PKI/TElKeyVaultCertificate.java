/*
 * Holds one certificate entry parsed from a JSON object. loadData first lets the base class read
 * its part, then base64-decodes "cer" into bytes, reads the "x5t" thumbprint and walks the
 * optional "policy" object. loadPolicy hands "key_props" to loadKeyProps and "x509_props" to
 * loadX509Props, which passes its "key_usage" array to loadKeyUsage. Every getter except
 * getThumbprint calls checkLoaded before returning its field. clear resets these fields after the
 * base class clears its own.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;

public class TElKeyVaultCertificate extends TElKeyVaultObject  {
  /**
   * Certificate bytes decoded from the "cer" string; stays empty until a load supplies a non-empty
   * value.
   */
  protected byte[] FCer;
  protected int FKeyBits;
  protected String FKeyCurve;
  protected boolean FKeyExportable;
  protected TSBKeyVaultKeyType FKeyType;
  /**
   * Bit mask built by loadKeyUsage, one bit per recognised usage name, from 1 for cRLSign up to
   * 256 for nonRepudiation.
   */
  protected int FKeyUsage;
  protected String FKid;
  protected String FSid;
  protected String FThumbprint;

  static {
     fpc_init_typed_consts_helper();
  }

  /**
   * The owner constructor gives every field a defined empty or zero value, so getters return empty
   * data rather than null before any load.
   */
  public TElKeyVaultCertificate(TElKeyVaultObjects owner) {
     super(owner);
     this.FCer = SBUtils.emptyArray();
     this.FKeyBits = 0;
     this.FKeyCurve = SBStrUtils.EmptyString;
     this.FKeyExportable = false;
     this.FKeyType = TSBKeyVaultKeyType.vaultKeyUnknown;
     this.FKeyUsage = 0;
     this.FKid = SBStrUtils.EmptyString;
     this.FSid = SBStrUtils.EmptyString;
     this.FThumbprint = SBStrUtils.EmptyString;
  }
  
  public void Destroy() {
     super.Destroy();
  }
  
  /**
   * FCer, FKeyCurve, FKid, FSid and FThumbprint are released through one-element arrays, because
   * the release helpers take their argument by reference and the field is then reassigned from the
   * array slot.
   */
  protected void clear() {
     super.clear();
     this.FKeyBits = 0;
     this.FKeyExportable = false;
     this.FKeyType = TSBKeyVaultKeyType.vaultKeyUnknown;
     this.FKeyUsage = 0;
     byte[][] cerRef = new byte[1][];
     system.fpc_initialize_array_dynarr(cerRef, 0);
    cerRef[0] = this.FCer;
     SBUtils.releaseArray(cerRef);
    FCer = cerRef[0];
     String[] curveRef = new String[1];
     system.fpc_initialize_array_unicodestring(curveRef, 0);
    curveRef[0] = this.FKeyCurve;
     SBUtils.releaseString(curveRef);
    FKeyCurve = curveRef[0];
     String[] kidRef = new String[1];
     system.fpc_initialize_array_unicodestring(kidRef, 0);
    kidRef[0] = this.FKid;
     SBUtils.releaseString(kidRef);
    FKid = kidRef[0];
     String[] sidRef = new String[1];
     system.fpc_initialize_array_unicodestring(sidRef, 0);
    sidRef[0] = this.FSid;
     SBUtils.releaseString(sidRef);
    FSid = sidRef[0];
     String[] thumbprintRef = new String[1];
     system.fpc_initialize_array_unicodestring(thumbprintRef, 0);
    thumbprintRef[0] = this.FThumbprint;
     SBUtils.releaseString(thumbprintRef);
    FThumbprint = thumbprintRef[0];
  }
  
  /**
   * Returns the stored array itself, so a caller that changes its bytes changes this object's
   * data.
   */
  public final byte[] getCer() {
     byte[] result = SBUtils.emptyArray();
    checkLoaded();
    result = this.FCer;
    return result;
  }
  
  /**
   * Reads "id", passing EmptyString as the fallback argument.
   */
  protected String getId(TElJsonObject source) {
     String result = SBStrUtils.EmptyString;
    result = source.getStringValue("id", SBStrUtils.EmptyString);
    return result;
  }
  
  public final int getKeyBits() {
     int result = 0;
    checkLoaded();
    result = this.FKeyBits;
    return result;
  }
  
  public final String getKeyCurve() {
     String result = SBStrUtils.EmptyString;
    checkLoaded();
    result = this.FKeyCurve;
    return result;
  }
  
  public final boolean getKeyExportable() {
     boolean result = false;
    checkLoaded();
    result = this.FKeyExportable;
    return result;
  }
  
  public final TSBKeyVaultKeyType getKeyType() {
     TSBKeyVaultKeyType result = TSBKeyVaultKeyType.vaultKeyUnknown;
    checkLoaded();
    result = this.FKeyType;
    return result;
  }
  
  public final int getKeyUsage() {
     int result = 0;
    checkLoaded();
    result = this.FKeyUsage;
    return result;
  }
  
  /**
   * A missing or empty "cer" leaves FCer unchanged, and a missing "x5t" keeps the current
   * thumbprint, so a partial response does not wipe earlier data.
   */
  protected void loadData(TElJsonObject source) {
     String value = SBStrUtils.EmptyString;
    super.loadData(source);
    value = source.getStringValue("cer", SBStrUtils.EmptyString);
    if (!SBStrUtils.stringIsEmpty(value)) {
      FCer = SBEncoding.base64DecodeArray(value);
    }

     // Only releases the local string and does not affect any field.
     String[] valueRef = new String[1];
     system.fpc_initialize_array_unicodestring(valueRef, 0);
    valueRef[0] = value;
     SBUtils.releaseString(valueRef);
    value = valueRef[0];
    FThumbprint = source.getStringValue("x5t", FThumbprint);
    // getObjectIfExists may yield null here, and loadPolicy returns at once in that case.
    loadPolicy(source.getObjectIfExists("policy"));
  }
  
  /**
   * Each property falls back to its current value when absent. A missing "kty" keeps FKeyType.
   * "rsa" or "RSA" gives vaultKeyRSA, "ec" gives vaultKeyEC, and any other non-empty text, such as
   * "oct", resets it to vaultKeyUnknown.
   */
  protected final void loadKeyProps(TElJsonObject source) {
     String value = SBStrUtils.EmptyString;
    if (source == null) {
      return;
    }
    FKeyCurve = source.getStringValue("crv", FKeyCurve);
    FKeyExportable = source.getBooleanValue("exportable", FKeyExportable);
    FKeyBits = (int)source.getIntegerValue("key_size", FKeyBits);
    value = source.getStringValue("kty", SBStrUtils.EmptyString);
    if (!SBStrUtils.stringIsEmpty(value)) {
      if (SBStrUtils.stringEqualsIgnoreCase(value, "RSA")) {
        FKeyType = TSBKeyVaultKeyType.vaultKeyRSA;
      }
      else
       if (SBStrUtils.stringEqualsIgnoreCase(value, "EC")) {
        FKeyType = TSBKeyVaultKeyType.vaultKeyEC;
      }
      else {
        FKeyType = TSBKeyVaultKeyType.vaultKeyUnknown;
      }

    }

  }
  
  /**
   * A null array leaves FKeyUsage as it was. Otherwise the mask is rebuilt from zero, names are
   * matched without regard to case, and unknown names are skipped. For example,
   * ["digitalSignature","keyEncipherment"] gives 8 | 128 = 136, and a repeated name changes
   * nothing because of the OR.
   */
  protected final void loadKeyUsage(TElJsonArray source) {
     int ki = 0;
     String u = SBStrUtils.EmptyString;
    if (source == null) {
      return;
    }
    FKeyUsage = 0;
    // stop is length minus one, so an empty array runs no iterations and leaves the mask at 0.
    for (int stop = (source.getLength() - 1), ki_ = 0; ki_ <= stop; ki_++) {
      ki = ki_;
      u = source.getStringValue(ki, SBStrUtils.EmptyString);
      if (SBStrUtils.stringEqualsIgnoreCase(u, "cRLSign")) {
        FKeyUsage |= 1;
      }
      else
       if (SBStrUtils.stringEqualsIgnoreCase(u, "dataEncipherment")) {
        FKeyUsage |= 2;
      }
      else
       if (SBStrUtils.stringEqualsIgnoreCase(u, "decipherOnly")) {
        FKeyUsage |= 4;
      }
      else
       if (SBStrUtils.stringEqualsIgnoreCase(u, "digitalSignature")) {
        FKeyUsage |= 8;
      }
      else
       if (SBStrUtils.stringEqualsIgnoreCase(u, "encipherOnly")) {
        FKeyUsage |= 16;
      }
      else
       if (SBStrUtils.stringEqualsIgnoreCase(u, "keyAgreement")) {
        FKeyUsage |= 32;
      }
      else
       if (SBStrUtils.stringEqualsIgnoreCase(u, "keyCertSign")) {
        FKeyUsage |= 64;
      }
      else
       if (SBStrUtils.stringEqualsIgnoreCase(u, "keyEncipherment")) {
        FKeyUsage |= 128;
      }
      else
       if (SBStrUtils.stringEqualsIgnoreCase(u, "nonRepudiation")) {
        FKeyUsage |= 256;
      }

    }

  }
  
  /**
   * A policy without "key_props" or "x509_props" simply skips that part, since both loaders return
   * on null.
   */
  protected final void loadPolicy(TElJsonObject source) {
    if (source == null) {
      return;
    }
    loadKeyProps(source.getObjectIfExists("key_props"));
    loadX509Props(source.getObjectIfExists("x509_props"));
  }
  
  protected final void loadX509Props(TElJsonObject source) {
    if (source == null) {
      return;
    }
    loadKeyUsage(source.getArrayIfExists("key_usage"));
  }
  
  /**
   * The fields have no initializers, so this constructor leaves FCer and the strings null instead
   * of empty.
   */
  public TElKeyVaultCertificate() {
  }
  
  /**
   * Builds a CreateProcVar naming create__fpcvirtualclassmethod__ on selfclass and invokes it with
   * owner, so the object comes from that class method.
   */
  public static TElKeyVaultCertificate create(Class<? extends TElKeyVaultObject> selfclass, TElKeyVaultObjects owner) {
    CreateProcVar pv = new CreateProcVar(selfclass, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, TElKeyVaultObjects.class });
    return pv.invoke(owner);
  }
  
  private final static class CreateProcVar extends FpcBaseProcVarType {
    public TElKeyVaultCertificate invoke(TElKeyVaultObjects owner) {
      return (TElKeyVaultCertificate)invokeObjectFunc(new Object[]{ owner });
    }
    
    public CreateProcVar() {
    }
    
    public CreateProcVar(Object target, String methodName, Class[] paramTypes) {
    super(target, methodName, paramTypes);
    }
    
    public CreateProcVar(TMethod method) {
      super(method);
    }
    
  }
  
  /**
   * Ignores selfclass and always constructs a TElKeyVaultCertificate with the given owner.
   */
  public static TElKeyVaultCertificate create__fpcvirtualclassmethod__(Class<? extends TElKeyVaultObject> selfclass, TElKeyVaultObjects owner) {
    return new TElKeyVaultCertificate(owner);
  }
  
  public static void fpc_init_typed_consts_helper() {
  }
  
  /**
   * Unlike the other getters, this one skips checkLoaded and returns whatever thumbprint is
   * stored.
   */
  public String getThumbprint() {
    return FThumbprint;
  }
  
}
