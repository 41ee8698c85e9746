/*
 * Holds one Diffie-Hellman parameter set for an SSL server. It is generated in the constructor and
 * replaced by regenerateDH, with FSharedResource's write lock taken both for regeneration and for
 * freeing the parameters. FBits records the key length of the last generation. FUseUniqueDHKeys
 * defaults to true and is only stored here.
 */
package obnorix.SSLServer;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TRC4RandomContext;
import obnorix.SSLCommon.SBSSLCommon;

public class TElSSLServerEnvironment extends TObject
{
  protected TRC4RandomContext FRC4RandomCtx = new TRC4RandomContext();
  protected TElSharedResource FSharedResource = new TElSharedResource();
  protected TElDHKeyMaterial FDHParams = new TElDHKeyMaterial();
  protected int FBits = 0;
  protected boolean FUseUniqueDHKeys;
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public TElSSLServerEnvironment()
  {
    super();
    FBits = 0;
    FUseUniqueDHKeys = true;
    // The no-argument overload uses SBSSLServer.G_SSLDHKeyLength as read at construction time.
    regenerateDH();
  }
  
  @Override
  public void Destroy()
  {
    // The parameters are freed under the write lock, and the lock itself only afterwards, since
    // the finally block still needs it.
    FSharedResource.waitToWrite();
    try
    {
      Object[] paramsRef = {FDHParams};
      SBUtils.freeAndNil(paramsRef);
      FDHParams = (TElDHKeyMaterial)paramsRef[0];
    }
    finally
    {
      FSharedResource.done();
    }
    Object[] resourceRef = {FSharedResource};
    SBUtils.freeAndNil(resourceRef);
    FSharedResource = (TElSharedResource)resourceRef[0];
    super.Destroy();
  }
  
  public final boolean regenerateDH()
  {
    return regenerateDH(SBSSLServer.G_SSLDHKeyLength);
  }
  
  public final boolean regenerateDH(int aDHKeyLength)
  {
    int group;
    
    group = -1;
    // Scans the first five entries of the FFDHE bit-size table for one equal to aDHKeyLength;
    // group stays -1 if none matches.
    for (int i = 0; i <= 4; i++)
    {
      if (SBSSLCommon.SB_TLS13_FFDHE_GROUP_BITS[i] == aDHKeyLength)
      {
        group = i; break;
      }
    }
    FSharedResource.waitToWrite();
    try
    {
      // With no match, group parameters are not preserved, so generate builds a custom group of
      // the requested size; with a match, the standard prime and generator are set first and kept.
      if (group < 0)
      {
        // generate custom dh
        FDHParams.setPreserveGroupParameters(false);
      }
      else
      {
        // use the standard FFDHE group matching the aDHKeyLength value
        FDHParams.setP(SBEncoding.base16DecodeString(SBSSLCommon.SB_TLS13_FFDHE_PRIMES[group]));
        FDHParams.setG(SBBufferUtils.getByteArrayFromByte((byte)(SBSSLCommon.SB_TLS13_FFDHE_GENERATORS[group] & 0xFF)));
        FDHParams.setPreserveGroupParameters(true);
      }
      FDHParams.generate(aDHKeyLength);
      FBits = aDHKeyLength;
    }
    finally
    {
      FSharedResource.done();
    }
    // Always returns true; an exception from generate propagates after the lock is released.
    return true;
  }
  
  
  public int getBits()
  {
    return FBits;
  }
  
  /// <summary>
  /// Tells the component whether unique DH keys should be used or not.
  /// </summary>
  
  public boolean getUseUniqueDHKeys()
  {
    return FUseUniqueDHKeys;
  }
  
  public void setUseUniqueDHKeys(boolean value)
  {
    this.FUseUniqueDHKeys = value;
  }
  
  
  public static void fpc_init_typed_consts_helper()
  {
  }
}
