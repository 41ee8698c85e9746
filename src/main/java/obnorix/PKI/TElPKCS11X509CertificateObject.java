/*
 * Exposes one certificate object on a token, reached through FModule, the session handle and
 * FHandle, as byte arrays, a URL string and a security-domain enum. Each getter either queries the
 * token on every call or, when FUseCachedProperties is set, returns a field that readProperties
 * filled in one pass, so readProperties must run before cached reads carry data. FCompatibleMode
 * turns off the URL, key-hash and security-domain attributes on both paths, which then yield empty
 * values. Setters write to the token only, Destroy releases the cached buffers before the
 * superclass, and the static create methods build instances through a class-reference dispatch.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;

public class TElPKCS11X509CertificateObject extends TElPKCS11CertificateObject
{
  /**
   * Fields from here to FPropValue are the cached copies filled by readProperties and returned by
   * the getters only while FUseCachedProperties is true; each buffer holds whatever the attribute
   * read returned, with an empty array passed in as the fallback.
   */
  protected byte[] FPropIssuer;
  protected byte[] FPropIssuerPublicKeyHash;
  protected byte[] FPropKeyID;
  /**
   * Holds msdUnspecified after readProperties whenever compatible mode is on or the token reports
   * a value outside 1 to 3.
   */
  protected TSBPKCS11MIDPSecurityDomain FPropMIDPSecurityDomain;
  protected byte[] FPropSerialNumber;
  protected byte[] FPropSubject;
  protected byte[] FPropSubjectPublicKeyHash;
  /**
   * Set to an empty string in compatible mode and again by Destroy.
   */
  protected String FPropURL;
  protected byte[] FPropValue;
  
  
  /**
   * Frees the cached buffers in one call: each field is placed in a one-element array so
   * SBUtils.releaseArrays can act on it through the reference, and whatever it leaves in each slot
   * is copied back to the field. The superclass Destroy runs last, after this object's own fields
   * are handled.
   */
  public void Destroy() {
    byte[][] subjectRef = new byte[1][];
    
    // The holder is prepared before the field is stored in it; the same two-step pattern repeats
    // for every buffer below.
    system.fpc_initialize_array_dynarr(subjectRef,0);
    subjectRef[0] = FPropSubject;
    byte[][] keyIdRef = new byte[1][];
    
    system.fpc_initialize_array_dynarr(keyIdRef,0);
    keyIdRef[0] = FPropKeyID;
    byte[][] issuerRef = new byte[1][];
    
    system.fpc_initialize_array_dynarr(issuerRef,0);
    issuerRef[0] = FPropIssuer;
    byte[][] serialNumberRef = new byte[1][];
    
    system.fpc_initialize_array_dynarr(serialNumberRef,0);
    serialNumberRef[0] = FPropSerialNumber;
    byte[][] valueRef = new byte[1][];
    
    system.fpc_initialize_array_dynarr(valueRef,0);
    valueRef[0] = FPropValue;
    byte[][] subjectPublicKeyHashRef = new byte[1][];
    
    system.fpc_initialize_array_dynarr(subjectPublicKeyHashRef,0);
    subjectPublicKeyHashRef[0] = FPropSubjectPublicKeyHash;
    byte[][] issuerPublicKeyHashRef = new byte[1][];
    
    system.fpc_initialize_array_dynarr(issuerPublicKeyHashRef,0);
    issuerPublicKeyHashRef[0] = FPropIssuerPublicKeyHash;
    SBUtils.releaseArrays(subjectRef,keyIdRef,issuerRef,serialNumberRef,valueRef,subjectPublicKeyHashRef,
                          issuerPublicKeyHashRef);
    // Write-back step: without it the fields would keep their old references regardless of what
    // releaseArrays put in the holders.
    FPropSubject = subjectRef[0];
    FPropKeyID = keyIdRef[0];
    FPropIssuer = issuerRef[0];
    FPropSerialNumber = serialNumberRef[0];
    FPropValue = valueRef[0];
    FPropSubjectPublicKeyHash = subjectPublicKeyHashRef[0];
    FPropIssuerPublicKeyHash = issuerPublicKeyHashRef[0];
    // The URL is a plain string, so it is reset here instead of going through releaseArrays.
    FPropURL = "";
    super.Destroy();
  }
  
  
  /**
   * Sets the type and class values this subclass reports for itself; no attribute is read here.
   */
  protected void init() {
    FObjectType = TSBPKCS11ObjectType.otX509Certificate;
    FObjectClass = 1;
  }
  
  
  /**
   * Delegates wholly to the superclass load.
   */
  protected void load() {
    super.load();
  }
  
  
  /**
   * With caching off, reads attribute 257 live from the token through the module, the current
   * session handle and FHandle, with an empty array as the fallback; with caching on, returns
   * FPropSubject as last set by readProperties.
   */
  public final byte[] getSubject() {
    return !FUseCachedProperties ? (TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class,
                                                                          FModule,FSession.getHandle(),
                                                                          FHandle,257,SBUtils.emptyArray())) : FPropSubject;
  }
  
  
  /**
   * Same live-or-cached choice as getSubject, for attribute 258; setKeyID writes the same code.
   */
  public final byte[] getKeyID() {
    return !FUseCachedProperties ? (TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class,
                                                                          FModule,FSession.getHandle(),
                                                                          FHandle,258,SBUtils.emptyArray())) : FPropKeyID;
  }
  
  
  /**
   * Writes straight to the token object and leaves FPropKeyID alone, so in cached mode getKeyID
   * keeps returning the older value until readProperties runs again.
   */
  public final void setKeyID(byte[] keyId) {
    TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule,FSession.getHandle(),
                                          FHandle,258,keyId);
  }
  
  
  /**
   * Attribute 129 is read here, written by setIssuer and cached by readProperties into
   * FPropIssuer.
   */
  public final byte[] getIssuer() {
    return !FUseCachedProperties ? (TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class,
                                                                          FModule,FSession.getHandle(),
                                                                          FHandle,129,SBUtils.emptyArray())) : FPropIssuer;
  }
  
  
  /**
   * Like setKeyID, only the token is updated; the cached issuer stays as it was.
   */
  public final void setIssuer(byte[] issuer) {
    TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule,FSession.getHandle(),
                                          FHandle,129,issuer);
  }
  
  
  /**
   * Attribute 130, with the same live-or-cached rule as the other buffer getters.
   */
  public final byte[] getSerialNumber() {
    return !FUseCachedProperties ? (TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class,
                                                                          FModule,FSession.getHandle(),
                                                                          FHandle,130,SBUtils.emptyArray())) : FPropSerialNumber;
  }
  
  
  /**
   * Token-only write; FPropSerialNumber is not refreshed.
   */
  public final void setSerialNumber(byte[] serialNumber) {
    TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule,FSession.getHandle(),
                                          FHandle,130,serialNumber);
  }
  
  
  /**
   * Protected reader for attribute 17, the buffer returned publicly through getValue; cached mode
   * returns FPropValue.
   */
  protected final byte[] getCertValue() {
    SBUtils.emptyArray();
    return !FUseCachedProperties ? (TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class,
                                                                          FModule,FSession.getHandle(),
                                                                          FHandle,17,SBUtils.emptyArray())) : FPropValue;
  }
  
  
  /**
   * Two switches decide the result: caching on returns FPropURL; caching off with FCompatibleMode
   * set returns an empty string without touching the token; otherwise attribute 137 is read and
   * its bytes decoded from UTF-8.
   */
  public final String getURL() {
    return !FUseCachedProperties ? (!FCompatibleMode ? (SBStrUtils.utf8ToStr(TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class,
                                                                                                                    FModule,
                                                                                                                    FSession.getHandle(),
                                                                                                                    FHandle,
                                                                                                                    137,
                                                                                                                    SBUtils.emptyArray()))) : ("")) : FPropURL;
  }
  
  
  /**
   * Compatible mode yields an empty array instead of querying attribute 138; the cached branch is
   * checked first and returns whatever readProperties stored, which is also empty in that mode.
   */
  public final byte[] getSubjectPublicKeyHash() {
    return !FUseCachedProperties ? (!FCompatibleMode ? (TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class,
                                                                                              FModule,
                                                                                              FSession.getHandle(),
                                                                                              FHandle,
                                                                                              138,
                                                                                              SBUtils.emptyArray())) : SBUtils.emptyArray()) : FPropSubjectPublicKeyHash;
  }
  
  
  /**
   * Mirror of getSubjectPublicKeyHash for attribute 139 and FPropIssuerPublicKeyHash.
   */
  public final byte[] getIssuerPublicKeyHash() {
    return !FUseCachedProperties ? (!FCompatibleMode ? (TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class,
                                                                                              FModule,
                                                                                              FSession.getHandle(),
                                                                                              FHandle,
                                                                                              139,
                                                                                              SBUtils.emptyArray())) : SBUtils.emptyArray()) : FPropIssuerPublicKeyHash;
  }
  
  
  /**
   * Starts from msdUnspecified and replaces it only when caching and compatible mode are both off
   * and the token reports 1, 2 or 3; cached mode returns FPropMIDPSecurityDomain instead.
   */
  public final TSBPKCS11MIDPSecurityDomain getMIDPSecurityDomain() {
    TSBPKCS11MIDPSecurityDomain result = TSBPKCS11MIDPSecurityDomain.msdUnspecified;
    if (!FUseCachedProperties) {
      if (!FCompatibleMode) {
        // The attribute comes back as a long with 0 as the fallback and is cast to int before the
        // mapping.
        int secDomain = (int)TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class,
                                                              FModule,FSession.getHandle(),
                                                              FHandle,136,0);
        // 1 = manufacturer, 2 = operator, 3 = third party, anything else unspecified
        if (secDomain >= 1) {
          // Decrement chain: caseVar is compared with 1 after zero, one and two decrements, so 2
          // reaches msdOperator after one step and 3 reaches msdThirdParty after two; 4 or more
          // falls through, leaving msdUnspecified.
          int caseVar = secDomain;
          if (caseVar == 1) {
            result = TSBPKCS11MIDPSecurityDomain.msdManufacturer;
          }
          else {
            caseVar--;
            if (caseVar == 1) {
              result = TSBPKCS11MIDPSecurityDomain.msdOperator;
            }
            else {
              caseVar--;
              if (caseVar == 1) {
                result = TSBPKCS11MIDPSecurityDomain.msdThirdParty;
              }
            }
          }
        }
      }
    }
    else {
      result = FPropMIDPSecurityDomain;
    }
    return result;
  }
  
  
  /**
   * Fills every cached field in one pass, after the superclass reads its own; the attribute codes
   * match those the live getters use, so each cached getter returns what its live form would have
   * returned at the moment of this call.
   */
  public void readProperties() {
    super.readProperties();
    FPropSubject = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class,
                                                         FModule,FSession.getHandle(),
                                                         FHandle,257,SBUtils.emptyArray());
    FPropKeyID = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class,
                                                       FModule,FSession.getHandle(),
                                                       FHandle,258,SBUtils.emptyArray());
    FPropIssuer = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class,
                                                        FModule,FSession.getHandle(),
                                                        FHandle,129,SBUtils.emptyArray());
    FPropSerialNumber = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class,
                                                              FModule,
                                                              FSession.getHandle(),
                                                              FHandle,130,
                                                              SBUtils.emptyArray());
    FPropValue = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class,
                                                       FModule,FSession.getHandle(),
                                                       FHandle,17,SBUtils.emptyArray());
    // The URL, both key hashes and the security domain are read only outside compatible mode;
    // otherwise they get the same empty defaults the live getters produce in that mode.
    if (!FCompatibleMode) {
      FPropURL = SBStrUtils.utf8ToStr(TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class,
                                                                            FModule,
                                                                            FSession.getHandle(),
                                                                            FHandle,137,
                                                                            SBUtils.emptyArray()));
      FPropSubjectPublicKeyHash = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class,
                                                                        FModule,
                                                                        FSession.getHandle(),
                                                                        FHandle,
                                                                        138,
                                                                        SBUtils.emptyArray());
      FPropIssuerPublicKeyHash = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class,
                                                                       FModule,
                                                                       FSession.getHandle(),
                                                                       FHandle,
                                                                       139,
                                                                       SBUtils.emptyArray());
      // Same cast and decrement mapping as getMIDPSecurityDomain, except every branch assigns
      // explicitly, so a value left by an earlier call is always overwritten.
      int secDomain = (int)TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, 
                                                            FModule,FSession.getHandle(),
                                                            FHandle,
                                                            136,
                                                            0);
      if (secDomain >= 1) {
        int caseVar = secDomain;
        if (caseVar == 1) {
          FPropMIDPSecurityDomain = TSBPKCS11MIDPSecurityDomain.msdManufacturer;
        }
        else {
          caseVar--;
          if (caseVar == 1) {
            FPropMIDPSecurityDomain = TSBPKCS11MIDPSecurityDomain.msdOperator;
          }
          else {
            caseVar--;
            if (caseVar == 1) {
              FPropMIDPSecurityDomain = TSBPKCS11MIDPSecurityDomain.msdThirdParty;
            }
            else {
              FPropMIDPSecurityDomain = TSBPKCS11MIDPSecurityDomain.msdUnspecified;
            }
          }
        }
      }
      else {
        FPropMIDPSecurityDomain = TSBPKCS11MIDPSecurityDomain.msdUnspecified;
      }
    }
    else {
      FPropURL = "";
      FPropSubjectPublicKeyHash = SBUtils.emptyArray();
      FPropIssuerPublicKeyHash = SBUtils.emptyArray();
      FPropMIDPSecurityDomain = TSBPKCS11MIDPSecurityDomain.msdUnspecified;
    }
  }
  
  
  /**
   * Sets no module, session or handle, all of which the attribute getters and readProperties use.
   */
  public TElPKCS11X509CertificateObject() {
  }
  
  
  /**
   * Hands all arguments, including the caching flag, to the superclass constructor.
   */
  public TElPKCS11X509CertificateObject(TElPKCS11Module module, TElPKCS11SessionInfo session,
                                        TElPKCS11SlotInfo slot, long handle, boolean useCachedProperties,
                                        TElCustomCryptoProvider provider) {
    super(module, session, slot, handle, useCachedProperties, provider);
  }
  
  /**
   * Typed procedure-variable wrapper whose invoke casts the result of a no-argument object
   * function to this class.
   */
  private static final class VirtualClassCreate extends FpcBaseProcVarType
  {
    public VirtualClassCreate() {
    }
    
    public VirtualClassCreate(Object _selfArg, String _procName, Class[] _procArgs) {
      super(_selfArg, _procName, _procArgs);
    }
    
    public VirtualClassCreate(TMethod _selfArg) {
      super(_selfArg);
    }
    
    public final TElPKCS11X509CertificateObject invoke() {
       return (TElPKCS11X509CertificateObject) invokeObjectFunc(new Object[] {});
    }
  }
  
  // Dispatches to create__fpcvirtualclassmethod__ of the given class
  public static TElPKCS11X509CertificateObject create(Class<? extends TElPKCS11Object> cls) {
    // The untyped source bound by name on cls is deep-copied into this typed holder so its invoke
    // can cast the result; the instance comes from whatever class cls names rather than a fixed
    // constructor.
    VirtualClassCreate _res = new VirtualClassCreate();
    FpcBaseProcVarType _src = new VirtualClassCreate(cls,"create__fpcvirtualclassmethod__",new Class[] {Class.class});
    _src.fpcDeepCopy(_res);
    return _res.invoke();
  }
  
  /**
   * Six-argument counterpart of VirtualClassCreate, passing module, session, slot, handle, caching
   * flag and provider through invokeObjectFunc in that order.
   */
  private static final class VirtualClassCreateWithArgs extends FpcBaseProcVarType
  {
    public VirtualClassCreateWithArgs() {
    }
    
    public VirtualClassCreateWithArgs(Object _selfArg, String _procName, Class[] _procArgs) {
      super(_selfArg, _procName, _procArgs);
    }
    
    public VirtualClassCreateWithArgs(TMethod _selfArg) {
      super(_selfArg);
    }
    
    public final TElPKCS11X509CertificateObject invoke(TElPKCS11Module _arg1, TElPKCS11SessionInfo _arg2, TElPKCS11SlotInfo _arg3, long _arg4, boolean _arg5, TElCustomCryptoProvider _arg6) {
       return (TElPKCS11X509CertificateObject) invokeObjectFunc(new Object[] {_arg1,_arg2,_arg3,_arg4,_arg5,_arg6});
    }
  }
  
  // Dispatches to create__fpcvirtualclassmethod__ of the given class
  public static TElPKCS11X509CertificateObject create(Class<? extends TElPKCS11Object> cls, TElPKCS11Module _arg1, TElPKCS11SessionInfo _arg2, TElPKCS11SlotInfo _arg3, long _arg4, boolean _arg5, TElCustomCryptoProvider _arg6) {
    VirtualClassCreateWithArgs _res = new VirtualClassCreateWithArgs();
    // The type list given with the name picks which overload is bound; it mirrors the
    // seven-parameter create__fpcvirtualclassmethod__, primitives included.
    FpcBaseProcVarType _src = new VirtualClassCreateWithArgs(cls,"create__fpcvirtualclassmethod__",new Class[] {Class.class,TElPKCS11Module.class,TElPKCS11SessionInfo.class,TElPKCS11SlotInfo.class,long.class,boolean.class,TElCustomCryptoProvider.class});
    _src.fpcDeepCopy(_res);
    return _res.invoke(_arg1,_arg2,_arg3,_arg4,_arg5,_arg6);
  }
  
  /**
   * Target of the dispatch; ignores cls and returns a bare instance from the no-argument
   * constructor.
   */
  public static TElPKCS11X509CertificateObject create__fpcvirtualclassmethod__(Class<? extends TElPKCS11Object> cls) {
    return new TElPKCS11X509CertificateObject();
  }
  
  
  /**
   * Ignores cls and forwards the six remaining arguments to the full constructor.
   */
  public static TElPKCS11X509CertificateObject create__fpcvirtualclassmethod__(Class<? extends TElPKCS11Object> cls,
                                                              TElPKCS11Module module, TElPKCS11SessionInfo session,
                                                              TElPKCS11SlotInfo slot, long handle,
                                                              boolean useCachedProperties, TElCustomCryptoProvider provider) {
    return new TElPKCS11X509CertificateObject(module,session,slot,handle,useCachedProperties, provider);
  }
  
  /**
   * Reports this class as the runtime type.
   */
  protected Class getClassType() {
    return TElPKCS11X509CertificateObject.class;
  }
  
  /**
   * Has an empty body; the static block below calls it once when the class is initialized.
   */
  public static void fpc_init_typed_consts_helper() {
  }
  
  
  /**
   * Public access to the protected getCertValue, with the same cached-or-live behavior.
   */
  public final byte[] getValue() {
    return getCertValue();
  }
  static {
    fpc_init_typed_consts_helper();
  }
}
