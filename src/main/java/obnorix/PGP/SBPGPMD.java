/*
 * Thin wrappers over TElHashFunction that take OpenPGP hash algorithm numbers and translate them
 * to the library's own identifiers. mdInitialize and mdFinalize bracket update calls, and mdHash
 * runs that whole sequence in one call.
 */
package obnorix.PGP;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;

final public class SBPGPMD
{ 
  public final static void
  mdInitialize(TElHashFunction[] mdContext, int mdAlgorithm)
  {
    mdContext[0] = null;
    mdContext[0] = 
            new TElHashFunction(
              SBPGPUtils.translateMDAlgorithmFromPGP(mdAlgorithm), (TElCustomCryptoProvider) null);
  }
  
  public final static byte[] 
  mdFinalize(TElHashFunction[] mdContext)
  {
    byte[] result;
    
    // The digest is read before the context is freed and its slot set to null, so the slot needs
    // another mdInitialize before reuse.
    result = mdContext[0].finish();
    Object[] contextRef = {mdContext[0]};
    SBUtils.freeAndNil(contextRef);
    mdContext[0] = (TElHashFunction) contextRef[0];

    return result;
  }
    
  public final static int
  mdGetDigestSize(int mdAlgorythm)
  {
    // Converts bits to bytes: 256 bits shifted right by 3 gives 32.
    return 
      TElHashFunction.getDigestSizeBits(TElHashFunction.class,
              SBPGPUtils.translateMDAlgorithmFromPGP(mdAlgorythm), 
              null) >>> 3;    
  }    
  
  public final static byte[]
  mdHash(int mdAlgorithm, byte[] dataToHash, int dataLength)
  {
    TElHashFunction[] mdContext = new TElHashFunction[1];

    mdInitialize(mdContext, mdAlgorithm); 
    mdContext[0].update(dataToHash, 0, dataLength);
    
    return mdFinalize(mdContext);
  }
  
  public SBPGPMD()
  {
    super();
  }    
}
