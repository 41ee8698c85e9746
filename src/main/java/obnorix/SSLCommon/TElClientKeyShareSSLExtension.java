/*
 * Holds a list of key shares, each made of a named group and share bytes, for an extension whose
 * type is fixed at 51. setExtensionData parses a two-byte total length, then entries of a two-byte
 * group, a two-byte length and the share bytes, into TElSSLKeyShare objects. getExtensionData
 * joins each share's encodeForExtension output and prefixes the total length. FShares owns its
 * items: addShare creates them, and removeShare, clearShares and Destroy free them. It is not
 * supported in TLS 1.0, and under TLS 1.3 it goes in ClientHello.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElClientKeyShareSSLExtension extends TElCustomSSLExtension
{
  static
  {
    fpc_init_typed_consts_helper();
  }

  protected final TElSSLKeyShare getShare(int AIndex)
  {
    TElSSLKeyShare result = null;
    result = (TElSSLKeyShare) FShares.getItem(AIndex);
    return result;
  }


  public final int getCount()
  {
    int result = 0;
    result = FShares.getCount();
    return result;
  }


  public TElClientKeyShareSSLExtension()
  {
    FShares = new ArrayList();
  }


  public void Destroy()
  {
    clearShares();
    Object[] _temp_FShares = {FShares};
    SBUtils.freeAndNil(_temp_FShares);
    FShares = (ArrayList) _temp_FShares[0];
    super.Destroy();
  }


  public int getExtensionType()
  {
    int result = 0;
    result = 51;
    return result;
  }


  public void setExtensionType(int Value)
  {
  	// No implementation
  }


  public final int addShare()
  {
    int result = 0;
    result = FShares.add_2(new TElSSLKeyShare());
    return result;
  }


  public final int addShare(int ANamedGroup, byte[] AShare)
  {
    int result = 0;
    // The new share gets a copy of AShare, so later changes to the caller's buffer do not reach
    // it.
    result = FShares.add_2(new TElSSLKeyShare());
    ((TElSSLKeyShare)FShares.getItem(result)).setNamedGroup(ANamedGroup);
    ((TElSSLKeyShare)FShares.getItem(result)).setShare(SBBufferUtils.cloneArray(AShare));
    return result;
  }


  public final void removeShare(int AIndex)
  {
    // The finally block removes the slot even if Free throws, so the list never keeps a freed
    // item.
    try
    {
      ((TElSSLKeyShare)FShares.getItem(AIndex)).Free();
    }
    finally 
    {
      FShares.removeAt(AIndex);
    }
  }


  public final void clearShares()
  {
    int I = 0;
    // The finally block empties the list even if freeing one of the items fails.
    try
    {
      int stop6 = FShares.getCount() - 1;
      if (stop6 >= 0)
      {
        I = -1;
        do
        {
	  I++;
          ((TElSSLKeyShare)FShares.getItem(I)).Free();
        }
        while (stop6 > I);
      }
    }
    finally 
    {
      FShares.clear();
    }
  }


  public void assign(TElCustomSSLExtension ASrc)
    throws EConvertError
  {
    int I = 0;
    if (!(ASrc instanceof TElClientKeyShareSSLExtension))
      throw new EConvertError("Invalid object type");
    super.assign(ASrc);
    // Existing shares are cleared first, so after the copy this list holds the same groups and
    // bytes as ASrc.
    clearShares();
    int stop7 = ((TElClientKeyShareSSLExtension)ASrc).FShares.getCount() - 1;
    if (stop7 >= 0)
    {
      I = -1;
      do
      {
        I++;
        addShare(((TElClientKeyShareSSLExtension)ASrc).getShares(I).getNamedGroup(), ((TElClientKeyShareSSLExtension)
	  ASrc).getShares(I).getShare());
      }
      while (stop7 > I);
    }
  }


  public void setExtensionData(byte[] Value)
  {
    int FShareCount = 0;
    int FShareType = 0;
    int FShareLen = 0;
    byte[] FShare = new byte[0];
    super.setExtensionData(Value);
    clearShares();
    // The body is parsed only when its big-endian two-byte prefix equals the remaining length
    // exactly; a 7-byte body must start 00 05. Any other input leaves the list empty, since it was
    // cleared above, while the base class keeps the raw bytes.
    if (((Value != null ? Value.length : 0) >= 2) && ((((Value[0] & 0xFF) << 8) | (Value[1] & 0xFF)) == 
	((Value != null ? Value.length : 0) - 2)))
    {
      FShareCount = (((Value[0] & 0xFF) << 8) | (Value[1] & 0xFF));
      int s = 2;
      // FShareCount counts unread bytes, not shares. For 00 06 00 17 00 02 AA BB it starts at 6,
      // reads group 23 (4 left), then length 2 (2 left), then share AA BB (0 left), and the loop
      // ends.
      while ((FShareCount > 0) && (FShareCount >= 2))
      {
        FShareType = ((Value[s + 1] & 0xFF) | ((Value[s] & 0xFF) << 8));
        s+=2;
        FShareCount-=2;
        if (FShareCount >= 2)
        {
	  FShareLen = ((Value[s + 1] & 0xFF) | ((Value[s] & 0xFF) << 8));
	  s+=2;
	  FShareCount-=2;
	  // A share that claims more bytes than remain stops parsing. Shares read before it are kept,
	  // and the short one is dropped.
	  if (FShareLen <= FShareCount)
	  {
	    FShare = SBBufferUtils.cloneArray(Value, s, FShareLen);
	    s+=FShareLen;
	    FShareCount-=FShareLen;
	  }
	  else
          {
	    break;
	  }
        }
        else
        {
	  break;
        }
        // A share is added only after its group, length and bytes have all been read.
        addShare(FShareType, FShare);
      }
    }
  }


  public byte[] getExtensionData()
  {
    byte[] result = new byte[0];
    int AIdx = 0;
    int shareCount = 0;
    result = SBUtils.emptyArray();
    shareCount = 0;
    int stop8 = FShares.getCount() - 1;
    if (stop8 >= 0)
    {
      AIdx = -1;
      do
      {
      	AIdx++;
        result = SBBufferUtils.sbConcatArrays(result,
	  ((TElSSLKeyShare)FShares.getItem(AIdx)).encodeForExtension());
      }
      while (stop8 > AIdx);
    }
    shareCount = (result != null ? result.length : 0);
    // The prefix is the byte length of the joined entries, high byte first; 300 bytes gives 01 2C,
    // and no shares gives 00 00.
    result = SBBufferUtils.sbConcatArrays((byte) ((shareCount >>> 8) & 0xFF), (byte) (shareCount & 0xFF), result);
    return result;
  }

  public final TElSSLKeyShare getShares(int AIndex)
  {
    TElSSLKeyShare result = null;
    result = getShare(AIndex);
    return result;
  }


  public boolean getSupportedByTLS10()
  {
    boolean result = false;
    // This extension is not supported in TLS 1.0.
    result = false;
    return result;
  }


  public TSBSSLExtensionDisposition getTLS13Disposition()
  {
    TSBSSLExtensionDisposition result = TSBSSLExtensionDisposition.tedClientHello;
    result = TSBSSLExtensionDisposition.tedClientHello;
    return result;
  }


  protected EnumSet getTLS13SupportedDispositions()
  {
    EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
    system.fpc_enumset_copy(system.fpc_enumset_from_string(TSBSSLExtensionDisposition.tedClientHello, 
	"\u8400"), result);
    return result;
  }


  public boolean getSupportedByTLS13()
  {
    boolean result = false;
    result = true;
    return result;
  }


  /**
   * Under TLS 1.3 this extension is placed in ClientHello, and it is not allowed in
   * HelloRetryRequest.
   */
  protected boolean getTLS13AllowedInHelloRetryRequest()
  {
    boolean result = false;
    result = false;
    return result;
  }

  /**
   * Owned TElSSLKeyShare objects, kept in the order they were added or parsed.
   */
  protected ArrayList FShares;

  public static void fpc_init_typed_consts_helper()
  {
    //Do Nothing
}

}
