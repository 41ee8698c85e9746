/*
 * Hashes ZIP entry data as it streams through, passing every block on unchanged, and stores the
 * digest in an attached TElASiCEntryHashInfo. The call order is setHashInfo, then
 * initializeProcessing, any number of processBlock calls, and finally finalizeProcessing.
 */
package obnorix.ASiC;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.ZIP.TElZipProcessingUnit;

public class TElASiCHashingUnit extends TElZipProcessingUnit 
{
  static { fpc_init_typed_consts_helper(); }
  
  protected TElHashFunction FHashFunction;
  protected TElASiCEntryHashInfo FHashInfo;
    
  public TElASiCHashingUnit()
  {
    super();

    FHashFunction = null;
    FHashInfo = null;
  }

  public void Destroy()
  {
    // The field is null if finalizeProcessing already ran or processing never started.
    if (FHashFunction != null)
    {
      Object[] hashFunctionRef = {FHashFunction};
      SBUtils.freeAndNil(hashFunctionRef);
      FHashFunction = (TElHashFunction) hashFunctionRef[0];
    }

    super.Destroy();
  }
  
  public void initializeProcessing()
  {
    // Needs setHashInfo first, since the algorithm comes from the hash info.
    FHashFunction = new TElHashFunction(FHashInfo.getHashAlgorithm(), (TElCustomCryptoProvider)null);
  }

  public void processBlock( byte[] block, int offset, int[] blockSize)
  {
    // hash the block, then pass it on unchanged
    FHashFunction.update(block, offset, blockSize[0]);
    doOutputData(block, offset, blockSize[0]);
  }

  public void finalizeProcessing()
  {
    // finish produces the digest; the function is then freed, so a new run needs
    // initializeProcessing again.
    FHashInfo.setHash(FHashFunction.finish());
    Object[] hashFunctionRef = {FHashFunction};
    SBUtils.freeAndNil(hashFunctionRef);
    FHashFunction = (TElHashFunction) hashFunctionRef[0];
  }

    public TElASiCEntryHashInfo getHashInfo() { return FHashInfo; }

    public void setHashInfo(TElASiCEntryHashInfo value) { FHashInfo = value; }

    public static void fpc_init_typed_consts_helper() {}
}
