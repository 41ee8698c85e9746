/*
 * Tracks one signed package part for a signature handler: its path, its digest method and digest
 * value, and the XML reference it was read from. For signing, calculateDigest opens the part's
 * stream from the handler's package, binds that stream to a reference, digests it and keeps the
 * result, and createReference builds a reference whose URI is relative to the package root. For
 * checking, loadFromReference stores a parsed reference and its expected digest, and validate then
 * recomputes the digest over the current part and records whether it matches, differs or the part
 * is absent. Both setters refuse changes once the handler reports the signature as calculated.
 */
package obnorix.Office;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.XMLSecurity.TElXMLReference;

public class TElOpenOfficeSignedEntry extends TObject
{
  static 
  {
    fpc_init_typed_consts_helper();
  }
  protected TElOpenOfficeCustomSignatureHandler FHandler;
  protected short FDigestMethod;
  protected byte[] FDigestValue;
  protected String FPath;
  protected TElXMLReference FReference;
  protected TSBOpenOfficeEntryValidationStatus FValidationStatus;
  
  protected final void calculateDigest(TElXMLReference reference)
  {
    if (FHandler == null)
      throw new EElOfficeSecurityError(733487, "The signed part is not attached to a signature handler");

    // The part path is converted from URI to IRI form before the package lookup.
    TElStream s = FHandler.getPackage().getStream(SBOfficeXMLCore.convertPartURIToIRI(getPath()), true);
    if (s == null)
      throw new EElOfficeSecurityError(733489, "Package entry not found (%s)", getPath());

    // The reference digests the bound stream instead of resolving its URI itself.
    reference.setURIStream(s);
    try
    {
      reference.updateDigestValue(FHandler.getCryptoProviderManager(), null);
      FDigestValue = reference.getDigestValue();
    }
    finally
    {
      // Runs even when digesting throws, so the reference never keeps the stream and the package
      // stream is always closed.
      reference.setURIStream(null);
      FHandler.getPackage().closeStream(s);
    }
  }

  public TElOpenOfficeSignedEntry(TElOpenOfficeCustomSignatureHandler AHandler)
  {
    super();
    FHandler = AHandler;
    FDigestMethod = 1;
    FDigestValue = new byte[0];
    FPath = "";
    FReference = null;
    FValidationStatus = TSBOpenOfficeEntryValidationStatus.oevsUnknown;
  }

  public TElOpenOfficeSignedEntry(TElOpenOfficeCustomSignatureHandler AHandler, String APath)
  {
    super();
    FHandler = AHandler;
    FDigestMethod = 1;
    FDigestValue = new byte[0];
    FPath = APath;
    FReference = null;
    FValidationStatus = TSBOpenOfficeEntryValidationStatus.oevsUnknown;
  }

  public TElOpenOfficeSignedEntry()
  {
  }

  @Override
  public void Destroy()
  {
    // The release helpers take a one-element holder and may replace its element, so each field is
    // passed in a holder and then read back.
    byte[][] digestHolder = new byte[1][];
    system.fpc_initialize_array_dynarr(digestHolder, 0);
    digestHolder[0] = FDigestValue;
    SBUtils.releaseArray(digestHolder);
    FDigestValue = digestHolder[0];
    String[] pathHolder = new String[1];
    system.fpc_initialize_array_unicodestring(pathHolder, 0);
    pathHolder[0] = FPath;
    SBUtils.releaseString(pathHolder);
    FPath = pathHolder[0];
    FHandler = null;
    FReference = null;
    super.Destroy();
  }

  protected final TElXMLReference createReference()
  {
    TElXMLReference result = new TElXMLReference();
    // Normalizes the path first, then makes it relative to "/" so the reference URI is relative to
    // the package root.
    String uri = SBOfficeXMLCore.normalizePartURI(FPath);
    uri = SBOfficeXMLCore.getRelativePartURI(uri, "/");
    result.setURI(uri);
    result.setDigestMethod(FDigestMethod);
    // Copies the stored digest, which stays empty until it is set, loaded or calculated.
    result.setDigestValue(FDigestValue);
    return result;
  }

  protected final void loadFromReference(TElXMLReference reference, String APath)
  {
    // validate recomputes over this reference, so this call must come before validate.
    FReference = reference;
    FPath = APath;
    FDigestMethod = reference.getDigestMethod();
    // Keeps the digest read from the signature as the expected value that validate compares
    // against.
    FDigestValue = reference.getDigestValue();
  }

  public final void setDigestMethod(short Value)
  {
    // An entry with no handler can always be changed.
    if ((FHandler != null) && (FHandler.getIsCalculated()))
      throw new EElOfficeSecurityError(733464, "Cannot modify signature properties (signature already calculated)");
    FDigestMethod = Value;
  }

  public final void setDigestValue(byte[] Value)
  {
    if ((FHandler != null) && (FHandler.getIsCalculated()))
      throw new EElOfficeSecurityError(733464, "Cannot modify signature properties (signature already calculated)");
    // Stores a clone, so later changes to the caller's array do not alter the entry.
    FDigestValue = SBBufferUtils.cloneArray(Value);
  }

  protected final TSBOpenOfficeEntryValidationStatus validate()
  {
    if(FHandler == null)
      throw new EElOfficeSecurityError(733487, "The signed part is not attached to a signature handler");

    //get entry stream
    TElStream s = FHandler.getPackage().getStream(SBOfficeXMLCore.convertPartURIToIRI(getPath()), true);
    if(s != null)
    {
      FReference.setURIStream(s);
      try
      {
        FReference.updateDigestValue(FHandler.getCryptoProviderManager(), null);
        // Valid only when the recomputed digest equals the expected one byte for byte; any
        // difference gives an invalid-digest status.
        FValidationStatus = (SBBufferUtils.compareMem(FDigestValue, FReference.getDigestValue())) ? TSBOpenOfficeEntryValidationStatus.oevsValid : TSBOpenOfficeEntryValidationStatus.oevsInvalidDigest;
      }
      finally
      {
        FReference.setURIStream(null);
        FHandler.getPackage().closeStream(s);
      }
    }
    else
      FValidationStatus = TSBOpenOfficeEntryValidationStatus.oevsEntryIsMissing;
    return FValidationStatus;
  }

  public short getDigestMethod()
  {
    return FDigestMethod;
  }

  public byte[] getDigestValue()
  {
    return FDigestValue;
  }

  public String getPath()
  {
    return FPath;
  }

  public TSBOpenOfficeEntryValidationStatus getValidationStatus()
  {
    return FValidationStatus;
  }
  
  public static void fpc_init_typed_consts_helper()
  {
    //INITIALIZATION
    //Do nothing
  }  
}
