/*
 * Holds a certificate object's attributes in plain fields. loadProperties fills them through the
 * inherited read*Attribute calls, which take one-element arrays or a mutable TSBBoolean as out
 * parameters. It maps the type attribute first, resets the shared byte fields and the URL to
 * empty, and then reads only the attributes that match the type's ordinal. Byte-array setters
 * store cloneArray results, while getters return the stored fields. Destroy releases the byte
 * arrays before handing over to the base class.
 */
package obnorix.PKI;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBoolean;

public class TElPKCS11ManagerCertificateObject extends TElPKCS11ManagerObject
{
  protected byte[] FACAttrTypes;
  protected byte[] FACIssuer;
  protected byte[] FACOwner;
  protected TElPKCS11CertificateCategory FCategory;
  protected TElPKCS11CertificateType FCertificateType;
  protected byte[] FIssuer;
  protected byte[] FSerialNumber;
  protected byte[] FSubject;
  protected String FURL;
  protected Date FValidFrom;
  protected Date FValidTo;
  protected byte[] FValue;
  /**
   * Created up front so that readBoolAttribute and setTrusted can copy into it.
   */
  protected TSBBoolean FTrusted = new TSBBoolean();
 
  static {
    // Runs the empty helper when the class loads.
    fpc_init_typed_consts_helper();
  }
  
  protected void loadProperties()
  {
    // Loads the base properties before this class's own.
    super.loadProperties();
    long[] temp = new long[1];
    readIntAttribute(128L, 0L, temp);
    long certTypeValue = temp[0];
    // Only 0, 1, 2 and 2147483648 map to a type. Any other value, negative ones included, leaves
    // FCertificateType as it was before the call.
    if (certTypeValue >= 0L) {
      if (certTypeValue == 0L) {
        this.FCertificateType = TElPKCS11CertificateType.pctX509;
      } else if (certTypeValue == 1L) {
        this.FCertificateType = TElPKCS11CertificateType.pctAttribute;
      } else if (certTypeValue == 2L) {
        this.FCertificateType = TElPKCS11CertificateType.pctWTLS;
      } else if (certTypeValue == 2147483648L) {
        this.FCertificateType = TElPKCS11CertificateType.pctVendorDefined;
      }
    }
    long[] temp1 = new long[1];
    readIntAttribute(128L, 0L, temp1);
    // Converts the int value to a category with fpcValueOf.
    this.FCategory = TElPKCS11CertificateCategory.fpcValueOf((int)temp1[0]);
    
    // Fills FTrusted in place, defaulting to false.
    readBoolAttribute(134L, false, this.FTrusted);
    Date[] temp2 = new Date[1];
    readDateAttribute(272L, temp2);
    this.FValidFrom = temp2[0];
    Date[] temp3 = new Date[1];
    readDateAttribute(273L, temp3);
    this.FValidTo = temp3[0];
    
    // Reset before the type-specific reads, so that fields this type does not read end up empty
    // rather than holding values from an earlier load.
    this.FSubject = SBUtils.emptyArray();
    this.FIssuer = SBUtils.emptyArray();
    this.FSubject = SBUtils.emptyArray();
    this.FValue = SBUtils.emptyArray();
    this.FSerialNumber = SBUtils.emptyArray();
    this.FURL = "";
    
    // Ordinals 0 and 1 take FSubject, FIssuer, FValue and FURL from attributes 257, 129, 17 and
    // 137.
    if ((this.FCertificateType.fpcOrdinal() == 0) || (this.FCertificateType.fpcOrdinal() == 1))
    {
      // Each read fills slot 0 of a fresh holder, and that slot is then copied to the field.
      byte[][] temp4 = new byte[1][];
      system.fpc_initialize_array_dynarr(temp4, 0);
      readBinaryAttribute(257L, temp4);
      this.FSubject = temp4[0];
      byte[][] temp5 = new byte[1][];
      system.fpc_initialize_array_dynarr(temp5, 0);
      readBinaryAttribute(129L, temp5);
      this.FIssuer = temp5[0];
      byte[][] temp6 = new byte[1][];
      system.fpc_initialize_array_dynarr(temp6, 0);
      readBinaryAttribute(17L, temp6);
      this.FValue = temp6[0];
      String[] temp7 = new String[1];
      system.fpc_initialize_array_unicodestring(temp7, 0);
      readStringAttribute(137L, "", temp7);
      this.FURL = temp7[0];
    }
    
    // Ordinals 0 and 2 take FValue from attribute 130.
    if ((this.FCertificateType.fpcOrdinal() == 0) || (this.FCertificateType.fpcOrdinal() == 2))
    {
      byte[][] temp8 = new byte[1][];
      system.fpc_initialize_array_dynarr(temp8, 0);
      readBinaryAttribute(130L, temp8);
      this.FValue = temp8[0];
    }
    // Only ordinal 2 fills FACOwner, FACIssuer and FACAttrTypes.
    if (this.FCertificateType.fpcOrdinal() == 2)
    {
      byte[][] temp9 = new byte[1][];
      system.fpc_initialize_array_dynarr(temp9, 0);
      readBinaryAttribute(132L, temp9);
      this.FACOwner = temp9[0];
      byte[][] temp10 = new byte[1][];
      system.fpc_initialize_array_dynarr(temp10, 0);
      readBinaryAttribute(131L, temp10);
      this.FACIssuer = temp10[0];
      byte[][] temp11 = new byte[1][];
      system.fpc_initialize_array_dynarr(temp11, 0);
      readBinaryAttribute(133L, temp11);
      this.FACAttrTypes = temp11[0];
    }
  }
  
  public void Destroy()
  {
    // Each of the seven arrays is wrapped in a one-element holder so that releaseArrays can
    // replace the references, which are then written back to their fields.
    byte[][] temp = new byte[1][];
    system.fpc_initialize_array_dynarr(temp, 0);
    temp[0] = this.FACAttrTypes;
    byte[][] temp1 = new byte[1][];
    system.fpc_initialize_array_dynarr(temp1, 0);
    temp1[0] = this.FACIssuer;
    byte[][] temp2 = new byte[1][];
    system.fpc_initialize_array_dynarr(temp2, 0);
    temp2[0] = this.FACOwner;
    byte[][] temp3 = new byte[1][];
    system.fpc_initialize_array_dynarr(temp3, 0);
    temp3[0] = this.FIssuer;
    byte[][] temp4 = new byte[1][];
    system.fpc_initialize_array_dynarr(temp4, 0);
    temp4[0] = this.FSerialNumber;
    byte[][] temp5 = new byte[1][];
    system.fpc_initialize_array_dynarr(temp5, 0);
    temp5[0] = this.FSubject;
    byte[][] temp6 = new byte[1][];
    system.fpc_initialize_array_dynarr(temp6, 0);
    temp6[0] = this.FValue;
    SBUtils.releaseArrays(temp,temp1,temp2,temp3,temp4,temp5,temp6);
    this.FACAttrTypes = temp[0];
    this.FACIssuer = temp1[0];
    this.FACOwner = temp2[0];
    this.FIssuer = temp3[0];
    this.FSerialNumber = temp4[0];
    this.FSubject = temp5[0];
    this.FValue = temp6[0];
    // FURL and the two dates are not part of the release, and the base Destroy runs last.
    super.Destroy();
  }
  
  /**
   * Byte-array setters store what cloneArray returns, whereas the getters below return the field
   * itself, so changing a returned array changes this object.
   */
  public final void setACAttrTypes(byte[] FACAttrTypes_) {
    this.FACAttrTypes = SBBufferUtils.cloneArray(FACAttrTypes_);
  }
  
  public final void setACIssuer(byte[] FACIssuer_) {
    this.FACIssuer = SBBufferUtils.cloneArray(FACIssuer_);
  }
  
  public final void setACOwner(byte[] FACOwner_) {
    this.FACOwner = SBBufferUtils.cloneArray(FACOwner_);
  }
  
  public final void setIssuer(byte[] FIssuer_) {
    this.FIssuer = SBBufferUtils.cloneArray(FIssuer_);
  }
  
  public final void setSerialNumber(byte[] FSerialNumber_) {
    this.FSerialNumber = SBBufferUtils.cloneArray(FSerialNumber_);
  }
  
  public final void setSubject(byte[] FSubject_) {
    this.FSubject = SBBufferUtils.cloneArray(FSubject_);
  }
  
  public final void setValue(byte[] FValue_) {
    this.FValue = SBBufferUtils.cloneArray(FValue_);
  }
  
  public TElPKCS11ManagerCertificateObject()
  {
    super();
  }
  
  public TElPKCS11ManagerCertificateObject(TElPKCS11Manager manager)
  {
    super(manager);
  }
  
  public byte[] getACAttrTypes()
  {
    return this.FACAttrTypes;
  }
  
  public byte[] getACIssuer()
  {
    return this.FACIssuer;
  }
  
  public byte[] getACOwner()
  {
    return this.FACOwner;
  }
  
  public TElPKCS11CertificateCategory getCategory()
  {
    return this.FCategory;
  }
  
  public TElPKCS11CertificateType getCertificateType()
  {
    return this.FCertificateType;
  }
  
  public byte[] getIssuer()
  {
    return this.FIssuer;
  }
  
  public byte[] getSerialNumber()
  {
    return this.FSerialNumber;
  }
  
  public byte[] getSubject()
  {
    return this.FSubject;
  }
  
  public TSBBoolean getTrusted()
  {
    // Returns a new TSBBoolean filled from FTrusted with fpcDeepCopy, not FTrusted itself.
    TSBBoolean temp = new TSBBoolean();
    this.FTrusted.fpcDeepCopy(temp);
    return temp;
  }
  
  public String getURL()
  {
    return this.FURL;
  }
  
  public Date getValidFrom()
  {
    return this.FValidFrom;
  }
  
  public Date getValidTo()
  {
    return this.FValidTo;
  }
  
  public byte[] getValue()
  {
    return this.FValue;
  }
  
  public void setCategory(TElPKCS11CertificateCategory Value)
  {
    this.FCategory = Value;
  }
  
  public void setCertificateType(TElPKCS11CertificateType Value)
  {
    this.FCertificateType = Value;
  }
  
  public void setTrusted(TSBBoolean Value)
  {
    // Copies into the existing FTrusted instead of keeping Value; a null Value throws
    // NullPointerException.
    Value.fpcDeepCopy(this.FTrusted);
  }
  
  public void setURL(String Value)
  {
    this.FURL = Value;
  }
  
  public void setValidFrom(Date Value)
  {
    // Stores the Date reference as given, unlike the byte-array setters.
    this.FValidFrom = Value;
  }
  
  public void setValidTo(Date Value)
  {
    this.FValidTo = Value;
  }
  
/**
 * Empty; it is called from the static block when the class loads.
 */
public static void fpc_init_typed_consts_helper()
{
}
}
