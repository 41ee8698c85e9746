/*
 * Carries the hashing inputs and result for one ZIP entry: the entry, the algorithm identifier,
 * the computed hash and an optional XML transform chain. TElASiCHashingUnit reads the algorithm
 * from this object and writes the finished hash back to it.
 */
package obnorix.ASiC;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;
import obnorix.XMLSecurity.TElXMLTransformChain;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;

public class TElASiCEntryHashInfo extends TObject
{
  static { fpc_init_typed_consts_helper(); }
  
  protected TElZipArchiveDirectoryEntry FEntry = null;
  protected byte[] FHash = SBUtils.emptyArray();
  protected int FHashAlgorithm = 28932;
  protected TElXMLTransformChain FTransformChain = null;
  
  public TElASiCEntryHashInfo()
  {
    super();
  }

  public void Destroy()
  {
    Object[] transformChainRef = {FTransformChain};
    SBUtils.freeAndNil(transformChainRef);
    FTransformChain = (TElXMLTransformChain) transformChainRef[0];
    
    super.Destroy();
  }

    public TElZipArchiveDirectoryEntry getEntry() { return FEntry; }

    /**
     * True only when a transform chain is attached, which Destroy then frees.
     */
    public final boolean getEntryTransformed() { return (FTransformChain != null); }

    public byte[] getHash() {  return FHash; }

    public int getHashAlgorithm() { return FHashAlgorithm; }

    public void setEntry( TElZipArchiveDirectoryEntry value ) { FEntry = value; }

    public void setHash( byte[] value ) { FHash = value; }

    public void setHashAlgorithm( int value ) { FHashAlgorithm = value; }

    public static void fpc_init_typed_consts_helper(){}
}
