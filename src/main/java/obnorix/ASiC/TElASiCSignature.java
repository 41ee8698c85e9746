/*
 * Base for the signature objects kept in an ASiC container. It holds the type, the serialized
 * contents, the file name and ZIP entry the contents are written to, the covering manifest and a
 * validity state. Subclasses set FSignatureType in their constructors and override
 * extractAllValidationElements. updateSignature discards the contents and the written entry, so
 * getIsCalculated reports false until new contents are set.
 */
package obnorix.ASiC;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;

public class TElASiCSignature extends TObject
{
  static { fpc_init_typed_consts_helper(); }
  
  protected TSBASiCSignatureType FSignatureType;
  protected TElZipArchiveDirectoryEntry FFileEntry = null;
  protected String FFileName = "";
  /**
   * Set by TElASiCManifest.setSignature so the signature and manifest point to each other.
   */
  protected TElASiCManifest FManifest = null;
  protected byte[] FContents = SBUtils.emptyArray();
  protected TSBASiCSignatureValidity FValidity = TSBASiCSignatureValidity.asvUnknown;
  
  public TElASiCSignature() {
    super();
  }

  public void Destroy()
  {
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
    
    super.Destroy();
  }
  
  public final boolean getIsCalculated()
  {
    // Null contents and empty contents both count as not calculated.
    return (FContents != null ? FContents.length : 0) > 0;
  }

  public final void updateSignature() 
  {
    FContents = SBUtils.emptyArray();
    if (FFileEntry != null)
    {
      // Removes the entry from its parent directory before dropping the reference, so the stale
      // signature file is no longer part of the archive.
      FFileEntry.getParent().removeEntry(FFileEntry); 
      FFileEntry = null;
    }
  }
  
  public void extractAllValidationElements(TElCustomCertStorage certStorage, TElMemoryCRLStorage crlStorage, TElOCSPResponseStorage ocspStorage)
  {
      // the base signature has no validation elements
  }

  public byte[] getContents() { return FContents; }

  public TElZipArchiveDirectoryEntry getFileEntry() { return FFileEntry; }

  public String getFileName() { return FFileName; }

  // Signature's file manifest
  public TElASiCManifest getManifest() { return FManifest; }

  public TSBASiCSignatureType getSignatureType() { return FSignatureType; }

  // Signature validity      
  public TSBASiCSignatureValidity getValidity() { return FValidity; }

  public void setContents( byte[] contents ) { FContents = contents; }

  public void setFileEntry( TElZipArchiveDirectoryEntry value ) {  FFileEntry = value; }

  public void setFileName( String fileName ) { FFileName = fileName; }

  public void setManifest(TElASiCManifest value) { FManifest = value; }

  public void setValidity( TSBASiCSignatureValidity value ) { FValidity = value; }

  public static void fpc_init_typed_consts_helper(){}
}
