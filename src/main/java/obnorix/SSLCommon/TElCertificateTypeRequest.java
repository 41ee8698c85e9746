/*
 * Keeps a list of certificate types as the body of an SSL extension, with one byte per type
 * ordinal. The byte array FCertTypes is both the model and the wire data. setExtensionData copies
 * the raw bytes straight into it and getExtensionData returns a copy, so the add, delete, check
 * and index methods edit exactly what will be encoded. The extension type is 9 unless the base
 * class already reports 19 or 20. getBaseCertType reads the first entry and falls back to ctX509.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import org.freepascal.rtl.system;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElCertificateTypeRequest extends TElCustomSSLExtension
{
  static
  {
    fpc_init_typed_consts_helper();
  }

  public TElCertificateTypeRequest()
  {
    // Starts as an empty array, though every reader below still treats a null array as length
    // zero.
    FCertTypes = new byte[0];
  }


  public final void clearCertTypes()
  {
       FCertTypes = new byte[0]; 
  }


  public void Destroy()
  {
    // The array goes through a one-element holder so releaseArray can replace the reference, and
    // the field takes back whatever the holder then holds.
    byte[][] _temp_FCertTypes = new byte[1][];
    system.fpc_initialize_array_dynarr(_temp_FCertTypes, 0);
    _temp_FCertTypes[0] = FCertTypes;
    SBUtils.releaseArray(_temp_FCertTypes);
    FCertTypes = _temp_FCertTypes[0];
    clear();
    super.Destroy();
  }


  public void assign(TElCustomSSLExtension ASrc)
    throws EConvertError
  {
    int I = 0;
    // Only another certificate-type request is accepted; any other extension raises EConvertError
    // before the base state is copied.
    if (!(ASrc instanceof TElCertificateTypeRequest))
      throw new EConvertError("Invalid object type");
    super.assign(ASrc);
    // Sizing to the source count first gives setCertType below a valid index for every entry,
    // since setCertType throws on any index at or past the length; a source with 3 types fills
    // indexes 0 to 2.
    FCertTypes = (byte[]) system.fpc_setlength_dynarr_generic(FCertTypes, new byte[((TElCertificateTypeRequest)ASrc).getCertTypesCount()], false, 
              true);
    // stop2 is the last index, so the loop runs stop2 + 1 times and is skipped for an empty
    // source.
    int stop2 = (FCertTypes != null ? FCertTypes.length : 0) - 1;
    if (stop2 >= 0)
    {
      I = -1;
      do
      {
        I++;
        setCertType(I, ((TElCertificateTypeRequest)ASrc).getCertType(I));
      }
      while (stop2 > I);
    }
  }


  public int getExtensionType()
  {
    int result = 0;
    int ExtType = 0;
    ExtType = super.getExtensionType();
    // Any base type other than 19, 20 or 9 is reported as 9; a base value of 0 gives 9, while 20
    // stays 20.
    if (((ExtType != 19) && (ExtType != 20)) && (ExtType != 9))
      result = 9;
    else
      result = ExtType;
    return result;
  }


  public void setExtensionData(byte[] Value)
  {
    super.setExtensionData(Value);
    // The raw bytes become the type list as they are, with no length prefix parsed, and a copy is
    // kept so that later changes to Value do not reach this object.
    FCertTypes = SBBufferUtils.cloneArray(Value);
  }


  public byte[] getExtensionData()
  {
    byte[] result = new byte[0];
    result = SBBufferUtils.cloneArray(FCertTypes);
    return result;
  }


  public final void addCertType(TElSSLCertificateType AType)
  {
    // A type that is already present is not added again, so the list holds no duplicates made
    // through this method.
    if (!checkCertType(AType))
    {
      // Grows by one and writes the low byte of the ordinal into the new last slot, which keeps
      // insertion order; the first type added is the one getBaseCertType returns.
      FCertTypes = (byte[]) system.fpc_setlength_dynarr_generic(FCertTypes, new byte[(FCertTypes != null ? FCertTypes.length : 0) + 1], false
         , true);
      FCertTypes[(FCertTypes != null ? FCertTypes.length : 0) - 1] = (byte) (AType.fpcOrdinal() & 0xFF);
    }
  }


  public final void delCertType(TElSSLCertificateType AType)
  {
    int I = 0;
    // Removing a type that is absent does nothing, and this check means the search below stops on
    // a match.
    if (!checkCertType(AType))
      return;
    I = 0;
    while (!(TElSSLCertificateType.fpcValueOf(FCertTypes[I] & 0xFF).fpcOrdinal() == 
	AType.fpcOrdinal()) && ((FCertTypes != null ? FCertTypes.length : 0) > I))
    {
      I++;
    }
    // Shifts each later entry left by one over the match; deleting b from [a, b, c] gives [a, c,
    // c], and the shrink below cuts it to [a, c].
    for(;;)
    {
      if (!((FCertTypes != null ? FCertTypes.length : 0) - 1 > I))
	break;
      FCertTypes[I] = (byte) (FCertTypes[I + 1] & 0xFF);
      I++;
    }
    // Drops the last slot, which after the shift holds a repeat of the entry before it.
    FCertTypes = (byte[]) system.fpc_setlength_dynarr_generic(FCertTypes, new byte[(FCertTypes != null ? FCertTypes.length : 0) - 1], false, 
              true);
  }


  public final int getCertTypesCount()
  {
    int result = 0;
    result = (FCertTypes != null ? FCertTypes.length : 0);
    return result;
  }


  public final boolean checkCertType(TElSSLCertificateType AType)
  {
    boolean result = false;
    int I = 0;
    result = false;
    int stop3 = (FCertTypes != null ? FCertTypes.length : 0) - 1;
    if (stop3 >= 0)
    {
      I = -1;
      do
      {
        I++;
        // Each stored byte is mapped through fpcValueOf and compared by ordinal, and the first
        // match returns at once.
        if (AType.fpcOrdinal() == TElSSLCertificateType.fpcValueOf(FCertTypes[I] & 0xFF)
	  .fpcOrdinal())
        {
          result = true;
          return result;
        }
      }
      while (stop3 > I);
    }
    return result;
  }


  public final TElSSLCertificateType getBaseCertType()
  {
    TElSSLCertificateType result = TElSSLCertificateType.ctX509;
    result = TElSSLCertificateType.ctX509;
    // A disabled extension or an empty list yields ctX509.
    if (getEnabled() && ((FCertTypes != null ? FCertTypes.length : 0) != 0))
      result = TElSSLCertificateType.fpcValueOf(FCertTypes[0] & 0xFF);
    return result;
  }


  public final TElSSLCertificateType getCertType(int Idx)
  {
    TElSSLCertificateType result = TElSSLCertificateType.ctX509;
    // An index equal to or past the count raises EElSSLError.
    if ((FCertTypes != null ? FCertTypes.length : 0) <= Idx)
      throw new EElSSLError("Certificate type number out of index!");
    result = TElSSLCertificateType.fpcValueOf(FCertTypes[Idx] & 0xFF);
    return result;
  }


  public final void setCertType(int Idx, TElSSLCertificateType Value)
  {
    if ((FCertTypes != null ? FCertTypes.length : 0) <= Idx)
      throw new EElSSLError("Certificate type number out of index!");
    FCertTypes[Idx] = (byte) (Value.fpcOrdinal() & 0xFF);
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
    // Under TLS 1.3 this extension is placed in ClientHello, and it is not allowed in
    // HelloRetryRequest.
    result = TSBSSLExtensionDisposition.tedClientHello;
    return result;
  }


  protected EnumSet getTLS13SupportedDispositions()
  {
    EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
    system.fpc_enumset_copy(system.fpc_enumset_from_string(TSBSSLExtensionDisposition.tedClientHello, 
	"\uA000"), result);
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

   /**
    * Ordinal bytes of the listed certificate types, kept in the order they were added or received.
    */
   byte[]  FCertTypes;

  public static void fpc_init_typed_consts_helper()
  {
    //Do Nothing
}

}
