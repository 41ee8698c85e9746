/*
 * Keeps an owned list of TElSSLCertURL entries and a chain type for an extension whose type is
 * fixed at 2. add creates an empty entry and returns its index for the caller to fill in, while
 * remove, clear and Destroy free the entries, so the list owns every item in it. getExtensionData
 * returns an empty array and setExtensionData only passes the bytes to the base class, so entries
 * come from add and assign. Under TLS 1.3 it reports tedUnknown and an empty set of dispositions.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EConvertError;
import obnorix.Base.SBUtils;

public class TElClientCertURLsSSLExtension extends TElCustomSSLExtension
{
  static
  {
    fpc_init_typed_consts_helper();
  }

  public void Destroy()
  {
    clear();
    // freeAndNil works on a one-element holder, and the field takes back whatever the holder holds
    // afterwards.
    Object[] _temp_FURLs = {FURLs};
    SBUtils.freeAndNil(_temp_FURLs);
    FURLs = (ArrayList) _temp_FURLs[0];
    super.Destroy();
  }


  public final TElSSLCertURL getURL(int Index)
  {
    TElSSLCertURL result = null;
    result = (TElSSLCertURL) FURLs.getItem(Index);
    return result;
  }


  public final int getCount()
  {
    int result = 0;
    result = FURLs.getCount();
    return result;
  }


  public int getExtensionType()
  {
    int result = 0;
    result = 2;
    return result;
  }


  /**
   * The type is fixed at 2, so any value passed to this setter is ignored.
   */
  public void setExtensionType(int Value)
  {
    // No implementation
  }


  public void setExtensionData(byte[] Value)
  {
    super.setExtensionData(Value);
  }


  public byte[] getExtensionData()
  {
    byte[] result = new byte[0];
    result = SBUtils.emptyArray();
    return result;
  }


  public void clear()
  {
    int I = 0;
    super.clear();
    // Each entry is freed before the list is emptied, because FURLs.clear on its own drops the
    // references without calling Free.
    int stop4 = FURLs.getCount() - 1;
    if (stop4 >= 0)
    {
      I = -1;
      do
      {
      	I++;
        ((TElSSLCertURL)FURLs.getItem(I)).Free();
      }
      while (stop4 > I);
    }
    FURLs.clear();
  }


  public final int add()
  {
    int result = 0;
    // Returns the index of a new, empty entry, which the caller fills in through getURL.
    result = FURLs.add_2(new TElSSLCertURL());
    return result;
  }


  public final void remove(int Index)
  {
    ((TElSSLCertURL)FURLs.getItem(Index)).Free();
    // The entry is freed first and then its slot is removed, so every later index shifts down by
    // one.
    FURLs.removeAt(Index);
  }


  public void assign(TElCustomSSLExtension ASrc)
    throws EConvertError
  {
    int I = 0;
    int AIdx = 0;
    if (!(ASrc instanceof TElClientCertURLsSSLExtension))
      throw new EConvertError("Invalid object type");
    super.assign(ASrc);
    FChainType = ((TElClientCertURLsSSLExtension)ASrc).FChainType;
    // Entries from ASrc are appended after any entries already present, because the list is not
    // cleared first.
    int stop5 = ((TElClientCertURLsSSLExtension)ASrc).getCount() - 1;
    if (stop5 >= 0)
    {
      I = -1;
      do
      {
        I++;
        AIdx = add();
        // Each field is copied into a fresh entry, so the two extensions never hold the same
        // TElSSLCertURL object.
        getURL(AIdx).FURL = ((TElClientCertURLsSSLExtension)ASrc).getURL(I).FURL;
        getURL(AIdx).setHash(((TElClientCertURLsSSLExtension)ASrc).getURL(I).getHash());
        getURL(AIdx).FPrivateKey = ((TElClientCertURLsSSLExtension)ASrc).getURL(I).FPrivateKey;
      }
      while (stop5 > I);
    }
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
    result = TSBSSLExtensionDisposition.tedUnknown;
    return result;
  }


  protected EnumSet getTLS13SupportedDispositions()
  {
    EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
    system.fpc_enumset_copy(EnumSet.noneOf(TSBSSLExtensionDisposition.class), result);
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


  public TSBCertChainType getChainType()
  {
    TSBCertChainType result = TSBCertChainType.cctIndividualCerts;
    result = FChainType;
    return result;
  }


  public void setChainType(TSBCertChainType value)
  {
    FChainType = value;
  }

  public TElClientCertURLsSSLExtension()
  {
    FURLs = new ArrayList();
    // New instances start with the individual-certificates chain type.
    FChainType = TSBCertChainType.cctIndividualCerts;
  }

  ArrayList  FURLs;
  TSBCertChainType FChainType;

  public static void fpc_init_typed_consts_helper()
  {
    //Do Nothing
}

}
