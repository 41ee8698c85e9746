/*
 * Represents a CAdES-type ASiC signature that holds one CMS signed message and a list of entries,
 * each tied to one signature slot in that message. Adding an entry, local or remote, first adds a
 * slot to the message. It then wires the entry to that slot, stores the entry, and calls the
 * inherited updateSignature so any previously calculated contents are discarded. Destroy clears
 * the entries and message signatures before freeing the message and the list. Validation elements
 * are pulled from the CMS message, and the OCSP responses are copied one by one into the caller's
 * storage.
 */
package obnorix.ASiC;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.PKI.TElCMSSignature;
import obnorix.PKI.TElSignedCMSMessage;
import obnorix.PKI.TSBCMSRemoteSignCallback;

public class TElASiCCAdESSignature extends TElASiCSignature
{
  static { fpc_init_typed_consts_helper(); }
  
  /**
   * Owned here and freed in Destroy; each entry's FSignatureIdx is an index into this message's
   * signatures.
   */
  protected TElSignedCMSMessage FCMSMessage = new TElSignedCMSMessage();
  protected ArrayList FSignatureEntries = new ArrayList();
  
  public TElASiCCAdESSignature()
  {
    super();
    
    FSignatureType = TSBASiCSignatureType.astCAdES;
  }

  public void Destroy()
  {
    // Must run before the message is freed, because clearSignatureEntries also calls
    // clearSignatures on FCMSMessage.
    clearSignatureEntries();
    // The one-element array lets freeAndNil write the cleared reference back into the field.
    Object[] cmsMessageRef = {FCMSMessage};
    SBUtils.freeAndNil(cmsMessageRef);
    FCMSMessage = (TElSignedCMSMessage) cmsMessageRef[0];
    Object[] entriesRef = {FSignatureEntries};
    SBUtils.freeAndNil(entriesRef);
    FSignatureEntries = (ArrayList) entriesRef[0];
    super.Destroy();
  }
  
  protected final void clearSignatureEntries()
  {
    int I = -1;
    int stop;

    stop = FSignatureEntries.getCount() - 1;
    if(stop >= 0)
      do
      {
        I++;
        ((TElASiCCAdESSignatureEntry)(FSignatureEntries.getItem(I))).Free();
      }
      while(!(stop <= I));
    FSignatureEntries.clear();
    FCMSMessage.clearSignatures();
  }
  
  public final int getSignatureEntryCount()
  {
    return FSignatureEntries.getCount();
  }
  
  public final TElASiCCAdESSignatureEntry getSignatureEntries(int Index)
  {
    TElASiCCAdESSignatureEntry result;
    
    // Out-of-range indexes give null instead of an exception; with 2 entries, index 2 or -1
    // returns null.
    if((Index < 0) || (FSignatureEntries.getCount() <= Index))
      result = null;
    else
      result = (TElASiCCAdESSignatureEntry)(FSignatureEntries.getItem(Index));
    
    return result;
  }

  public final int addSignatureEntry(TElX509Certificate signCert, TElCustomCertStorage certStorage)
  {
    TElCMSSignature signature;
    TElASiCCAdESSignatureEntry signatureEntry;
    
    signatureEntry = new TElASiCCAdESSignatureEntry();
    // The slot index in the CMS message is stored on the entry, separately from the entry's
    // position in FSignatureEntries, which is what this method returns.
    signatureEntry.FSignatureIdx = FCMSMessage.addSignature();
    signature = FCMSMessage.getSignature(signatureEntry.FSignatureIdx);
    signatureEntry.setSignature(signature);
    signatureEntry.setSigningCertificate(signCert);
    signatureEntry.setSigningCertificateChain(certStorage);
    signatureEntry.setRemoteSign(false);
    // Only locally signed entries get a commitment type indication here, marked as proof of origin
    // and proof of creation.
    signatureEntry.getSignature().getCommitmentTypeIndication().setIncluded( true );
    signatureEntry.getSignature().getCommitmentTypeIndication().setProofOfOrigin( true );
    signatureEntry.getSignature().getCommitmentTypeIndication().setProofOfCreation( true );
    
    int result = FSignatureEntries.add_2(signatureEntry);
    // Resets the stored contents and removes any written signature file, so the container has to
    // calculate the signature again.
    updateSignature();
    return result;
  }

  public final int addSignatureEntry(TElX509Certificate signCert, TSBCMSRemoteSignCallback remoteSignCallback,
    TObject remoteSignParam, TElCustomCertStorage certsAndCRLs)
  {
    TSBCMSRemoteSignCallback callback;
    
    // The caller's callback is deep-copied into a fresh object, and setRemoteSignCallback then
    // copies it again into the entry's own field.
    callback = new TSBCMSRemoteSignCallback();
    remoteSignCallback.fpcDeepCopy(callback);
    
    TElASiCCAdESSignatureEntry signatureEntry = new TElASiCCAdESSignatureEntry();
    signatureEntry.FSignatureIdx = FCMSMessage.addSignature();
    signatureEntry.setSignature(FCMSMessage.getSignature(signatureEntry.FSignatureIdx));
    signatureEntry.setSigningCertificate(signCert);
    signatureEntry.setSigningCertificateChain(certsAndCRLs);
    signatureEntry.setRemoteSign(true);
    signatureEntry.setRemoteSignCallback(callback);
    signatureEntry.setRemoteSignParam(remoteSignParam);
    
    int result = FSignatureEntries.add_2(signatureEntry);
    updateSignature();
    return result;
  }
  
  public void extractAllValidationElements(TElCustomCertStorage certStorage, TElMemoryCRLStorage crlStorage, 
    TElOCSPResponseStorage ocspStorage)
  {        
    ArrayList ocspResponses;
    
    ocspResponses = new ArrayList();
    try
    {            
      // The CMS message takes a plain list for OCSP responses, so they are gathered there first
      // and then added to ocspStorage one at a time.
      getCMSMessage().extractAllValidationElements(certStorage, crlStorage, ocspResponses);
      for(int I = 0, stop = ocspResponses.getCount() - 1; I <= stop; I++)
        ocspStorage.add((TElOCSPResponse)(ocspResponses.getItem(I)));        
    }
    finally
    {
      // The temporary list is freed even if extraction or adding throws.
      Object[] responsesRef = {ocspResponses};
      SBUtils.freeAndNil(responsesRef);
    }    
  }

    public TElSignedCMSMessage getCMSMessage() { return FCMSMessage; }


    public static void fpc_init_typed_consts_helper(){}
}
