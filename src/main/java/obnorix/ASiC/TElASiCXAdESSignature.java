/*
 * Holds the XAdES signature entries of an ASiC signature and owns them: entries are created by
 * addSignatureEntry, read back by index and freed by clearSignatureEntries. The one-argument
 * addSignatureEntry derives a signature method and a matching digest algorithm from the
 * certificate, then forwards to the four-argument form. That form appends the entry and then calls
 * updateSignature. extractAllValidationElements walks the same list and gathers certificates, CRLs
 * and OCSP responses into storages the caller supplies.
 */
package obnorix.ASiC;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XMLSecurity.SBXMLSec;

public class TElASiCXAdESSignature extends TElASiCSignature 
{
  /**
   * Owns TElASiCXAdESSignatureEntry objects, which Destroy frees, so callers must not free what
   * getSignatureEntries returns.
   */
  protected ArrayList FSignatureEntries;
  protected TElXMLDOMDocument FXMLDocument;
  
  public TElASiCXAdESSignature() 
  {
    super();
    FSignatureType = TSBASiCSignatureType.astXAdES;
    FSignatureEntries = new ArrayList();
    FXMLDocument = null;
  }
  
  @Override
  public void Destroy() 
  {
    // Entries are freed before the list itself, because once the list is freed they can no longer
    // be reached.
    clearSignatureEntries();
    
	// The one-element array lets the helper replace the reference, and whatever it leaves there is
	// written back to the field.
	Object[] t0 = new Object[] { FSignatureEntries };
    SBUtils.freeAndNil(t0);
    FSignatureEntries = (ArrayList) t0[0];
    
    if (FXMLDocument != null) {
		Object[] t1 = new Object[] { FXMLDocument };
        SBUtils.freeAndNil(t1);
        FXMLDocument = (TElXMLDOMDocument) t1[0];
	}
    
    super.Destroy();
  }
  
  public final int addSignatureEntry(TElX509Certificate signingCertificate, TElCustomCertStorage signingCertificateChain) 
  {
	int result = 0;
	short signatureMethod = 0;
	int digestAlgo = 0;
	
    // 0x7101 is the same value the entry constructor uses as its default hash algorithm; the
    // digest algorithm is then read off the chosen signature method so the two match.
    signatureMethod = SBASiCContainer.chooseSignatureMethod(signingCertificate, 0x7101);
    digestAlgo = SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.getDigestMethodFromSignatureMethod(signatureMethod));
    result = addSignatureEntry(signingCertificate, signingCertificateChain, signatureMethod, digestAlgo);
    
    return result;
  }
  
  public final int addSignatureEntry(
      TElX509Certificate signingCertificate, 
      TElCustomCertStorage signingCertificateChain, 
  	  short signatureMethod, 
  	  int hashAlgorithm) 
  {
  int result = 0;
  TElASiCXAdESSignatureEntry sentry = null;
  
    sentry = new TElASiCXAdESSignatureEntry();
    sentry.setSigningCertificate(signingCertificate);
    sentry.setSigningCertificateChain(signingCertificateChain);
    sentry.setSignatureMethod(signatureMethod);
    sentry.setHashAlgorithm(hashAlgorithm);
    
    // The index returned is the new entry's position; updateSignature runs after the entry is
    // already in the list.
    result = FSignatureEntries.add_2(sentry);
    updateSignature();
    
    return result;
  }
  
  public final TElASiCXAdESSignatureEntry getSignatureEntries(int index)  
  {
  TElASiCXAdESSignatureEntry result = null;
  
    // Out-of-range indexes give null rather than an exception: with three entries, index 3 or -1
    // both return null.
    if ((index < 0) || (FSignatureEntries.getCount() <= index)) 
    {
      result = null;
    }
    else
    {
      result = (TElASiCXAdESSignatureEntry)FSignatureEntries.getItem(index);
    }
    
    return result;
  }
  
  public final int getSignatureEntryCount()  
  {
    return FSignatureEntries.getCount();
  }
  
  protected final void clearSignatureEntries()  
  {
  int i = 0; 
  int stop = 0;
  	
  	stop = FSignatureEntries.getCount() - 1;
  	if (stop >= 0)
  	{
  		for (i = 0 ; i <= stop ; i++)
  		{
  			((TElASiCXAdESSignatureEntry)FSignatureEntries.getItem(i)).Free();
  		}
  	}
  	
  	FSignatureEntries.clear();
  }
  
  @Override
  public void extractAllValidationElements(TElCustomCertStorage certStorage, TElMemoryCRLStorage crlStorage, TElOCSPResponseStorage ocspStorage)
  {
  int i = 0;
  int stop = 0;

  	stop = FSignatureEntries.getCount() - 1;
  	if (stop >= 0)
  	{
  		for (i = 0; i <= stop; i++)
  		{
  		  // CRL and OCSP storages are filled only for entries that already have a XAdES processor,
  		  // while certificates also come from each entry's own signing certificate and chain.
  		  if (getSignatureEntries(i).FSigningCertificate != null)
  		  {
  		    certStorage.add(getSignatureEntries(i).FSigningCertificate, false);
  		  }
  		  
  		  if (getSignatureEntries(i).FSigningCertificateChain != null)
  		  {
  		    getSignatureEntries(i).FSigningCertificateChain.exportTo(certStorage);
  		  }
  		  
  		  if (getSignatureEntries(i).FXAdESProcessor != null)
  		  {
  		    getSignatureEntries(i).FXAdESProcessor.extractAllCertificates(certStorage);
  		    getSignatureEntries(i).FXAdESProcessor.extractAllCRLs(crlStorage);
  		    getSignatureEntries(i).FXAdESProcessor.extractAllOCSPResponses(ocspStorage);
  		  }
  		}
  	}
  }

  /**
   * Nothing in this class assigns FXMLDocument after the constructor sets it to null.
   */
  public TElXMLDOMDocument getXMLDocument()
  {
  	return FXMLDocument;
  }
  
  static public void fpc_init_typed_consts_helper() {
  }
  
  static {
	fpc_init_typed_consts_helper();
  }
  
}
