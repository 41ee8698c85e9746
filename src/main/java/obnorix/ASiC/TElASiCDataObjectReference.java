/*
 * Describes one data object listed in a manifest: the ZIP entry it points to, the hash algorithm,
 * the hash value and a media type. TElASiCManifest creates these in addReference and frees them
 * when its references are cleared.
 */
package obnorix.ASiC;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;

public class TElASiCDataObjectReference extends TObject
{
  static { fpc_init_typed_consts_helper(); }
  
  protected int FHashAlgorithm;
  protected byte[] FHash;
  protected boolean FHashValid;
  protected TElZipArchiveDirectoryEntry FEntry;
  protected String FMediaType;

  
  public TElASiCDataObjectReference()
  {
    super();

    FHashAlgorithm = 0;
    FHash = SBUtils.emptyArray();
    FHashValid = false;
    FEntry = null;
    FMediaType = SBStrUtils.EmptyString;
  }

  public void Destroy()
  {
    // Each field is wrapped in a one-element array so the release helpers can write the released
    // value back into it.
    byte[][] hashRef = new byte[1][];
    system.fpc_initialize_array_dynarr(hashRef, 0);
    hashRef[0] = FHash;
    SBUtils.releaseArray(hashRef);
    FHash = hashRef[0];
    String[] mediaTypeRef = new String[1];
    system.fpc_initialize_array_unicodestring(mediaTypeRef, 0);
    mediaTypeRef[0] = FMediaType;
    SBUtils.releaseString(mediaTypeRef);
    FMediaType = mediaTypeRef[0];
    // Only drops the ZIP entry reference; the entry itself is not freed here.
    setEntry(null);

    super.Destroy();
  }

    public TElZipArchiveDirectoryEntry getEntry() { return FEntry; }

    public byte[] getHash() { return FHash; }

    public int getHashAlgorithm() { return FHashAlgorithm; }

    public boolean getHashValid() { return FHashValid; }

    public String getMediaType() { return FMediaType; }

    public void setEntry(TElZipArchiveDirectoryEntry value) { FEntry = value; }

    public void setHash(byte[] value) { FHash = value; }

    public void setHashAlgorithm(int value){ FHashAlgorithm = value; }

    public void setMediaType(String value){ FMediaType = value; }

    public static void fpc_init_typed_consts_helper(){}
}
