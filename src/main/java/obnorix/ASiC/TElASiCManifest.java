/*
 * Models a manifest in an ASiC container: a list of data-object references, its serialized
 * contents, its file name or ZIP entry, and a link to the signature that covers it. addReference
 * creates each reference with the manifest's current hash algorithm. The manifest owns these
 * references and frees them in clearReferences and Destroy. setSignature keeps the signature's
 * back-pointer FManifest in step with FSignature.
 */
package obnorix.ASiC;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;

public class TElASiCManifest extends TObject
{
  static { fpc_init_typed_consts_helper(); }
  
  protected TElASiCContainer FOwner;
  /**
   * Owns its TElASiCDataObjectReference items.
   */
  protected ArrayList FReferences = new ArrayList();
  protected byte[] FContents = SBUtils.emptyArray();
  protected String FFileName = SBStrUtils.EmptyString;
  protected TElZipArchiveDirectoryEntry FFileEntry = null;
  protected TElASiCSignature FSignature = null;
  protected int FHashAlgorithm = 28929;
  
  
  public TElASiCManifest()
  {
    super();
  }
  
  public void Destroy()
  {
    clearReferences();
    
    Object[] referencesRef = {FReferences};
    SBUtils.freeAndNil(referencesRef);
    FReferences = (ArrayList) referencesRef[0];
    byte[][] contentsRef = new byte[1][];
    system.fpc_initialize_array_dynarr(contentsRef, 0);
    contentsRef[0] = FContents;
    SBUtils.releaseArray(contentsRef);
    FContents = contentsRef[0];
    String[] fileNameRef = new String[1];
    system.fpc_initialize_array_unicodestring(fileNameRef, 0);
    fileNameRef[0] = FFileName;
    SBUtils.releaseString(fileNameRef);
    FFileName = fileNameRef[0];
    FFileEntry = null;
    
    super.Destroy();
  }
  
  protected final void clearReferences() 
  { 
    int I = -1;
    int stop;
    
    // An empty list gives stop -1, so the loop is skipped; otherwise each reference from 0 to stop
    // is freed before the list is emptied.
    stop = FReferences.getCount() - 1;
    if(stop >= 0)
      do
      {
        I++;
        ((TElASiCDataObjectReference)(FReferences.getItem(I))).Free();
      }
      while(!(stop <= I));
    FReferences.clear();
  }
  
  public final int getReferenceCount() { return FReferences.getCount(); }

  public final TElASiCDataObjectReference getReferences(int Index)
  {
    TElASiCDataObjectReference result;
    
    // Returns null for any index outside 0..count-1 instead of throwing.
    if ((Index < 0) || (FReferences.getCount() <= Index))
      result = null;
    else
      result = (TElASiCDataObjectReference)(FReferences.getItem(Index));
    return result;
  }

  public final void setSignature(TElASiCSignature value)
  {
    // The old signature's back-pointer is cleared only if it still names this manifest, so a
    // signature already linked to another manifest is left alone.
    if ((FSignature != null) && (FSignature.getManifest() == this))
      FSignature.FManifest = null;
    FSignature = value;
    if (FSignature != null)
      FSignature.FManifest = this;
  }
  
  public final int addReference(TElZipArchiveDirectoryEntry entry)
  {
    // Delegates with an empty media type.
    return addReference(entry, SBStrUtils.EmptyString);
  }
  
  public final int addReference(TElZipArchiveDirectoryEntry entry, String mediaType)
  {
    TElASiCDataObjectReference reference;

    reference = new TElASiCDataObjectReference();
    reference.setEntry(entry);
    // The algorithm is copied at creation, so changing FHashAlgorithm later leaves existing
    // references unchanged.
    reference.setHashAlgorithm(FHashAlgorithm);
    reference.setMediaType(mediaType);
    
    // Returns the new reference's index in the list.
    return FReferences.add_2(reference);
  }

    public byte[] getContents() { return FContents; }

    public TElZipArchiveDirectoryEntry getFileEntry() { return FFileEntry; }

    public String getFileName() { return FFileName; }

    public int getHashAlgorithm() { return FHashAlgorithm; }

    public TElASiCSignature getSignature() { return FSignature; }

    public void setContents( byte[] value ) { FContents = value; }

    public void setFileEntry( TElZipArchiveDirectoryEntry value ) { FFileEntry = value; }

    public void setFileName( String value ) {  FFileName = value; }

    public void setHashAlgorithm( int value ) { FHashAlgorithm = value; }

    public static void fpc_init_typed_consts_helper(){}
}
