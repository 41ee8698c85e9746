/*
 * Reads and writes the attributes of one key object, addressed by FModule, the session handle and
 * FHandle, through TElPKCS11Utils. When FUseCachedProperties is set, each getter returns the
 * snapshot that readProperties stored in the FProp fields; otherwise it queries the token live.
 * The cached values are only meaningful after readProperties has run. Setters write to the token,
 * except for the date setters in compatible mode, and none of them updates the snapshot. When
 * FCompatibleMode is set, the date attributes are never read or written and a zero date is used
 * instead.
 */
package obnorix.PKI;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElKeyMaterial;

public class TElPKCS11KeyObject extends TElPKCS11Object
{
  /**
   * Built lazily by getKeyMaterial through createKeyMaterial, and set back to null in Destroy.
   */
  protected TElKeyMaterial FKeyMaterial;
  protected int FKeyType;
  /**
   * The FProp fields form the snapshot that readProperties fills and that the getters return when
   * FUseCachedProperties is set.
   */
  protected boolean FPropDerive;
  protected Date FPropEndDate;
  protected byte[] FPropKeyID;
  /**
   * Holds attribute 256 after convertPKCS11KeyTypeToSBBKeyType has mapped it, while
   * FPropPKCS11KeyType holds the raw value of the same attribute.
   */
  protected int FPropKeyType;
  protected boolean FPropLocal;
  protected int FPropPKCS11KeyType;
  protected Date FPropStartDate;
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  public void Destroy()
  {
    this.FKeyMaterial = null;
    // releaseArray takes a one-element holder so it can replace the reference, and the result is
    // copied back into FPropKeyID.
    byte[][] tempVis2 = new byte[1][]; 
    system.fpc_initialize_array_dynarr(tempVis2, 0);
    tempVis2[0] = this.FPropKeyID;
    SBUtils.releaseArray(tempVis2);
    this.FPropKeyID = tempVis2[0];
    // The base Destroy runs only after this class's own fields are released.
    super.Destroy();
  }
  
  protected void load()
  {
    super.load();
  }
  
  protected void init()
  {
    // Marks the object type as unknown and sets the fixed class value shown; the base init is not
    // called.
    this.FObjectType = TSBPKCS11ObjectType.otUnknown;
    this.FObjectClass = 4294967295L;
  }
  
  /**
   * Left empty here, so FKeyMaterial stays null unless an override assigns it.
   */
  protected void createKeyMaterial()
  {
    
  }
  
  public final TElKeyMaterial getKeyMaterial()
  {
    TElKeyMaterial result = null;
    // While FKeyMaterial stays null, every call tries createKeyMaterial again and then returns
    // null.
    if (null == this.FKeyMaterial) {
      createKeyMaterial();
    }
    result = this.FKeyMaterial;
    return result;
  }
  
  public final int getKeyType()
  {
    int result = 0;
    if (!this.FUseCachedProperties) {
      // Reads attribute 256 as an unsigned long with default 0, narrows it to int and maps it
      // through convertPKCS11KeyTypeToSBBKeyType.
      result = TElPKCS11Utils.convertPKCS11KeyTypeToSBBKeyType(TElPKCS11Utils.class, (int) TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, this.FModule, FSession.getHandle(), this.FHandle, 256L, 0L));
    } else {
      result = this.FPropKeyType;
    }
    return result;
  }
  
  public final long getPKCS11KeyType()
  {
    long result = 0L;
    // Adding to the initial 0 just yields the selected value. The live branch returns the full
    // long, and the cached branch widens the int stored by readProperties.
    result += ((!this.FUseCachedProperties) ? TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, this.FModule, FSession.getHandle(), this.FHandle, 256L, 0L) : this.FPropPKCS11KeyType);
    return result;
  }
  
  public final byte[] getKeyID()
  {
    byte[] result = SBUtils.emptyArray();
    // A live read passes an empty array as the default for attribute 258. Cached mode returns the
    // stored FPropKeyID reference itself.
    result = ((!this.FUseCachedProperties) ? TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, this.FModule, FSession.getHandle(), this.FHandle, 258L, SBUtils.emptyArray()) : this.FPropKeyID);
    return result;
  }
  
  public final void setKeyID(byte[] FPropKeyID_)
  {
    // Writes straight to the token and leaves FPropKeyID alone, so cached reads show the old ID
    // until readProperties runs again.
    TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, this.FModule, FSession.getHandle(), this.FHandle, 258L, FPropKeyID_);
  }
  
  public final Date getStartDate()
  {
    Date result = null;
    // Three cases apply. Cached mode returns FPropStartDate. A live read outside compatible mode
    // reads attribute 272 with dateTimeFromOADate(0.0) as the default. A live read in compatible
    // mode returns that zero date without any token call.
    result = ((!this.FUseCachedProperties) ? !this.FCompatibleMode ? TElPKCS11Utils.getDateAttribute(TElPKCS11Utils.class, this.FModule, FSession.getHandle(), this.FHandle, 272L, SBDateUtils.dateTimeFromOADate(0.0D)) : SBDateUtils.dateTimeFromOADate(0.0D) : this.FPropStartDate);
    return result;
  }
  
  public final void setStartDate(Date FPropStartDate_)
  {
    // In compatible mode the call does nothing, without any error.
    if (!this.FCompatibleMode) {
      TElPKCS11Utils.setDateAttribute(TElPKCS11Utils.class, this.FModule, FSession.getHandle(), this.FHandle, 272L, FPropStartDate_);
    }
  }
  
  public final Date getEndDate()
  {
    Date result = null;
    // Makes the same three-way choice as getStartDate, using attribute 273 and FPropEndDate.
    result = ((!this.FUseCachedProperties) ? !this.FCompatibleMode ? TElPKCS11Utils.getDateAttribute(TElPKCS11Utils.class, this.FModule, FSession.getHandle(), this.FHandle, 273L, SBDateUtils.dateTimeFromOADate(0.0D)) : SBDateUtils.dateTimeFromOADate(0.0D) : this.FPropEndDate);
    return result;
  }
  
  public final void setEndDate(Date FPropEndDate_)
  {
    if (!this.FCompatibleMode) {
      TElPKCS11Utils.setDateAttribute(TElPKCS11Utils.class, this.FModule, FSession.getHandle(), this.FHandle, 273L, FPropEndDate_);
    }
  }
  
  public final boolean getDerive()
  {
    boolean result = false;
    // A live read of attribute 268 defaults to false, and cached mode returns FPropDerive.
    result = ((!this.FUseCachedProperties) ? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, this.FModule, FSession.getHandle(), this.FHandle, 268L, false) : this.FPropDerive);
    return result;
  }
  
  public final void setDerive(boolean FPropDerive_)
  {
    TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, this.FModule, FSession.getHandle(), this.FHandle, 268L, FPropDerive_);
  }
  
  public final boolean getLocal()
  {
    boolean result = false;
    // Attribute 355 is only read in this class; there is no matching setter.
    result = ((!this.FUseCachedProperties) ? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, this.FModule, FSession.getHandle(), this.FHandle, 355L, false) : this.FPropLocal);
    return result;
  }
  
  public void readProperties()
  {
    // Lets the base class fill its own snapshot first.
    super.readProperties();
    // Attribute 256 feeds two fields: it is converted here and stored raw on the next line.
    this.FPropKeyType = TElPKCS11Utils.convertPKCS11KeyTypeToSBBKeyType(TElPKCS11Utils.class, (int) TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, this.FModule, FSession.getHandle(), this.FHandle, 256L, 0L));
    this.FPropPKCS11KeyType = (int) TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, this.FModule, FSession.getHandle(), this.FHandle, 256L, 0L);
    this.FPropKeyID = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, this.FModule, FSession.getHandle(), this.FHandle, 258L, SBUtils.emptyArray());
    // Compatible mode skips the token and stores the zero date, which matches what the live
    // getters return in that mode.
    if (!this.FCompatibleMode) {
      this.FPropStartDate = TElPKCS11Utils.getDateAttribute(TElPKCS11Utils.class, this.FModule, FSession.getHandle(), this.FHandle, 272L, SBDateUtils.dateTimeFromOADate(0.0D));
      this.FPropEndDate = TElPKCS11Utils.getDateAttribute(TElPKCS11Utils.class, this.FModule, FSession.getHandle(), this.FHandle, 273L, SBDateUtils.dateTimeFromOADate(0.0D));
    }
    else
    {
      this.FPropStartDate = SBDateUtils.dateTimeFromOADate(0.0D);
      this.FPropEndDate = SBDateUtils.dateTimeFromOADate(0.0D);
    }
    this.FPropDerive = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, this.FModule, FSession.getHandle(), this.FHandle, 268L, false);
    this.FPropLocal = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, this.FModule, FSession.getHandle(), this.FHandle, 355L, false);
  }
  
  public TElPKCS11KeyObject() {
    super();
  }
  
  public TElPKCS11KeyObject(TElPKCS11Module module, TElPKCS11SessionInfo session, TElPKCS11SlotInfo slot, long elhandle, boolean smartcardobject, TElCustomCryptoProvider crypto) {
    super(module, session, slot, elhandle, smartcardobject, crypto);
  }
  
  /**
   * A typed wrapper that calls a bound no-argument class method and casts its result to
   * TElPKCS11KeyObject.
   */
  private static final class CreateNoArgsProcVar
    extends FpcBaseProcVarType
  { 
    public final TElPKCS11KeyObject invoke()
    {
      return (TElPKCS11KeyObject)invokeObjectFunc(new Object[0]);
    }
    
    
    public CreateNoArgsProcVar() {
      super();
    }
    
    public CreateNoArgsProcVar(Object obj, String name, Class[] params) {
      super(obj,name,params);
    }
    
    public CreateNoArgsProcVar(TMethod m) {
      super(m);
    }
  }
  
  public static TElPKCS11KeyObject create(Class<? extends TElPKCS11Object> self)
  {
    CreateNoArgsProcVar pv = new CreateNoArgsProcVar();
    // A blank proc var receives a deep copy of one bound to self, the name
    // create__fpcvirtualclassmethod__ and a Class parameter. The method that runs is therefore
    // chosen by a string name, so renaming that method or changing its parameters breaks this call
    // at run time rather than at compile time.
    new CreateNoArgsProcVar(self,"create__fpcvirtualclassmethod__",new Class[] { Class.class }).fpcDeepCopy(pv);
    return pv.invoke();
  }
  
  private static final class CreateArgsProcVar
    extends FpcBaseProcVarType
  { 
    public final TElPKCS11KeyObject invoke(TElPKCS11Module module, TElPKCS11SessionInfo session, TElPKCS11SlotInfo slot, long elhandle, boolean smartcardobject, TElCustomCryptoProvider crypto)
    {
      return (TElPKCS11KeyObject)invokeObjectFunc(new Object[] { module, session, slot, elhandle, smartcardobject, crypto });
    }
    
    
    public CreateArgsProcVar() {
      super();
    }
    
    public CreateArgsProcVar(Object obj, String name, Class[] params) {
      super(obj,name,params);
    }
    
    public CreateArgsProcVar(TMethod m) {
      super(m);
    }
  }
  
  public static TElPKCS11KeyObject create(Class<? extends TElPKCS11Object> self,TElPKCS11Module module, TElPKCS11SessionInfo session, TElPKCS11SlotInfo slot, long elhandle, boolean smartcardobject, TElCustomCryptoProvider crypto)
  {
    CreateArgsProcVar pv = new CreateArgsProcVar();
    // Uses the same name-based dispatch as the no-argument create. Long.TYPE and Boolean.TYPE
    // match the primitive long and boolean parameters.
    new CreateArgsProcVar(self,"create__fpcvirtualclassmethod__",new Class[] { Class.class, TElPKCS11Module.class, TElPKCS11SessionInfo.class, TElPKCS11SlotInfo.class, Long.TYPE, Boolean.TYPE, TElCustomCryptoProvider.class }).fpcDeepCopy(pv);
    return pv.invoke(module,session,slot,elhandle,smartcardobject,crypto);
  }
  
  /**
   * The target of the name-based dispatch; self is ignored and a plain instance is returned.
   */
  public static TElPKCS11KeyObject create__fpcvirtualclassmethod__(Class<? extends TElPKCS11Object> self)
  {
    return new TElPKCS11KeyObject();
  }
  
  public static TElPKCS11KeyObject create__fpcvirtualclassmethod__(Class<? extends TElPKCS11Object> self,TElPKCS11Module module, TElPKCS11SessionInfo session, TElPKCS11SlotInfo slot, long elhandle, boolean smartcardobject, TElCustomCryptoProvider crypto)
  {
    return new TElPKCS11KeyObject(module,session,slot,elhandle,smartcardobject,crypto);
  }
  
 protected Class  getClassType()
 {
  return  TElPKCS11KeyObject.class;
 };

static
  {
    // Runs the empty helper once, when the class loads.
    fpc_init_typed_consts_helper();
  }
}
