/*
 * Stores the settings for one remote signing operation: a certificate index, an ECDSA curve number
 * and curve OID, the field size in bits, a DSA Q size, an external-hash flag and a signature type.
 * The curve number and the curve OID are kept in step: setting either one looks up the other and
 * recomputes the field size from EC domain parameters.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElRemoteSigningParams extends TObject
{
  protected int FCertificateIndex;
  
  protected int FECDSACurve;
  
  protected byte[] FECDSACurveOID;
  
  protected int FECDSAFieldBits;
  
  protected int FDSAQBits;
  
  protected boolean FExternalHashCalculation;
  
  protected TSBRemoteSignatureType FSignatureType;

  public int getCertificateIndex()
  {
    return this.FCertificateIndex;
  }

  public int getDSAQBits()
  {
    return this.FDSAQBits;
  }

  public int getECDSACurve()
  {
    return this.FECDSACurve;
  }

  public byte[] getECDSACurveOID()
  {
    return this.FECDSACurveOID;
  }

  public int getECDSAFieldBits()
  {
    return this.FECDSAFieldBits;
  }

  public boolean getExternalHashCalculation()
  {
    return this.FExternalHashCalculation;
  }

  public TSBRemoteSignatureType getSignatureType()
  {
    return this.FSignatureType;
  }

  public void setCertificateIndex(int Value)
  {
    this.FCertificateIndex = Value;
  }

  public void setDSAQBits(int Value)
  {
    this.FDSAQBits = Value;
  }

  public void setECDSAFieldBits(int Value)
  {
    this.FECDSAFieldBits = Value;
  }

  public void setExternalHashCalculation(boolean Value)
  {
    this.FExternalHashCalculation = Value;
  }

  public void setSignatureType(TSBRemoteSignatureType Value)
  {
    this.FSignatureType = Value;
  }
 
  {
    // Instance initializer, run for every new object, so the curve OID starts as an empty array
    // and the signature type starts as PKCS1.
    FCertificateIndex = 0;
    FECDSACurve = 0;
    FECDSACurveOID = SBUtils.emptyArray();
    FECDSAFieldBits = 0;
    FDSAQBits = 0;
    FExternalHashCalculation = false;
    FSignatureType = TSBRemoteSignatureType.rstPKCS1;
  }

  @Override
  public void Destroy()
  {
    byte[][] ref = new byte[1][];
    ref[0] = FECDSACurveOID;
    SBUtils.releaseArray(ref);
    FECDSACurveOID = ref[0];
    super.Destroy();
  }

  
  public final void assign(TElRemoteSigningParams source)
  {
    int i = 0;
    i = source.FCertificateIndex;
    FCertificateIndex = i;
    i = source.FECDSACurve;
    FECDSACurve = i;
    // The curve OID is taken through cloneArray rather than as the source's reference.
    FECDSACurveOID = SBBufferUtils.cloneArray(source.FECDSACurveOID);
    i = source.FECDSAFieldBits;
    FECDSAFieldBits = i;
    i = source.FDSAQBits;
    FDSAQBits = i;
    FExternalHashCalculation = source.FExternalHashCalculation;
    FSignatureType = source.FSignatureType;
  }

  
  /**
   * Acts only when the curve number changes; the OID and field bits are then derived from the new
   * curve.
   */
  public final void setECDSACurve(int Value)
  {
    if (FECDSACurve != Value)
    {
      FECDSACurve = Value;
      FECDSACurveOID = SBECCommon.getOIDByCurve(Value);
      setupECDSACurveParameters();
    }
  }

  /**
   * Compares by content, so an equal OID skips the curve lookup; otherwise the curve number is
   * looked up from the stored OID.
   */
  public final void setECDSACurveOID(byte[] Value)
  {
    int i = 0;
    if (!SBBufferUtils.compareContent(FECDSACurveOID, Value))
    {
      FECDSACurveOID = SBBufferUtils.cloneArray(Value);
      i = SBECCommon.getCurveByOID(FECDSACurveOID);
      FECDSACurve = i;
      setupECDSACurveParameters();
    }
  }

 
  /**
   * The field size comes from a temporary domain-parameters object set to the current curve and
   * freed in finally.
   */
  protected final void setupECDSACurveParameters()
  {
    TElECDomainParameters ec = new TElECDomainParameters();
    try
    {
      ec.setCurve(FECDSACurve);
      FECDSAFieldBits = ec.getFieldBits();
    }
    finally
    {
      Object[] ref = new Object[1];
      ref[0] = (Object)ec;
      SBUtils.freeAndNil(ref);
      ec = (TElECDomainParameters) ref[0];
    }
  }

  public static void fpc_init_typed_consts_helper() {}

  static
  {  
     fpc_init_typed_consts_helper();  
  }
}
