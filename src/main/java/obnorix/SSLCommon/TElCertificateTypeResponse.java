/*
 * Holds a single certificate type as a one-byte extension body. setCertType encodes the ordinal
 * into a one-byte array and routes it through setExtensionData, which stores the first byte in
 * FCertType. getCertType reads it back through getExtensionData, so FCertType is the only state
 * that both paths share. The extension type is 9 unless the base class reports 19 or 20, and under
 * TLS 1.3 it belongs to the Certificate message.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import org.freepascal.rtl.system;

import obnorix.Base.EConvertError;
import obnorix.Base.SBUtils;

public class TElCertificateTypeResponse extends TElCustomSSLExtension
{
  static
  {
    fpc_init_typed_consts_helper();
  }

  public void Destroy()
  {
    clear();
    super.Destroy();
  }


  public void assign(TElCustomSSLExtension ASrc)
    throws EConvertError
  {
    if (!(ASrc instanceof TElCertificateTypeResponse))
      throw new EConvertError("Invalid object type");
    super.assign(ASrc);
    // Copying through the getter and the setter also refreshes the extension data held by the base
    // class, not just FCertType.
    setCertType(((TElCertificateTypeResponse)ASrc).getCertType());
  }


  public int getExtensionType()
  {
    int result = 0;
    int ExtType = 0;
    ExtType = super.getExtensionType();
    if (((ExtType != 19) && (ExtType != 20)) && (ExtType != 9))
      result = 9;
    else
      result = ExtType;
    return result;
  }


  public void setExtensionData(byte[] Value)
  {
    super.setExtensionData(Value);
    // A null or empty value leaves FCertType unchanged, and any bytes after the first are ignored.
    if (Value != null)
    {
      if ((Value != null ? Value.length : 0) >= 1)
        FCertType = (byte) (Value[0] & 0xFF);
    }
  }


  public byte[] getExtensionData()
  {
    byte[] result = new byte[0];
    // The body is always exactly one byte, the stored type.
    result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[1], false, true);
    result[0] = (byte) ((FCertType&0xFF) & 0xFF);
    return result;
  }


  public final void setCertType(TElSSLCertificateType Value)
  {
    byte[] FTmpData = new byte[0];
    FTmpData = (byte[]) system.fpc_setlength_dynarr_generic(FTmpData, new byte[1], false, true);
    FTmpData[0] = (byte) (Value.fpcOrdinal() & 0xFF);
    // Going through setExtensionData keeps the base class's raw data in step with FCertType.
    setExtensionData(FTmpData);
    byte[][] _temp_FTmpData = new byte[1][];
    system.fpc_initialize_array_dynarr(_temp_FTmpData, 0);
    _temp_FTmpData[0] = FTmpData;
    SBUtils.releaseArray(_temp_FTmpData);
    FTmpData = _temp_FTmpData[0];
  }


  public final TElSSLCertificateType getCertType()
  {
    TElSSLCertificateType result = TElSSLCertificateType.ctX509;
    byte[] FTmpData = new byte[0];
    FTmpData = getExtensionData();
    // getExtensionData always returns one byte, so index 0 is always present here.
    result = TElSSLCertificateType.fpcValueOf(FTmpData[0] & 0xFF);
    byte[][] _temp_FTmpData = new byte[1][];
    system.fpc_initialize_array_dynarr(_temp_FTmpData, 0);
    _temp_FTmpData[0] = FTmpData;
    SBUtils.releaseArray(_temp_FTmpData);
    FTmpData = _temp_FTmpData[0];
    return result;
  }

  public boolean getSupportedByTLS10()
  {
    boolean result = false;
    result = true;
    return result;
  }


  public TSBSSLExtensionDisposition getTLS13Disposition()
  {
    TSBSSLExtensionDisposition result = TSBSSLExtensionDisposition.tedClientHello;
    // Under TLS 1.3 this extension goes in the Certificate message, and it is not allowed in
    // HelloRetryRequest.
    result = TSBSSLExtensionDisposition.tedCertificate;
    return result;
  }


  protected EnumSet getTLS13SupportedDispositions()
  {
    EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
    system.fpc_enumset_copy(EnumSet.of(TSBSSLExtensionDisposition.tedCertificate), result);
    return result;
  }


  public boolean getSupportedByTLS13()
  {
    boolean result = false;
    result = true;
    return result;
  }


  protected boolean getTLS13AllowedInHelloRetryRequest()
  {
    boolean result = false;
    result = false;
    return result;
  }

  byte FCertType;

  public static void fpc_init_typed_consts_helper()
  {
    //Do Nothing
}

}
