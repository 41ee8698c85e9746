/*
 * Describes one XAdES signature inside an ASiC container: its signing certificate and chain,
 * signature method, hash algorithm, validity, and the data-object references it covers. The entry
 * owns and frees the references list, and also the verifier and XAdES processor when they exist.
 * getXAdESProcessor creates the processor lazily as a signer. setSigningCertificate triggers that
 * creation, so the signer's certificate storage follows the signing certificate.
 */
package obnorix.ASiC;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.XMLSecurity.SBXMLSec;
import obnorix.XMLSecurity.TElXAdESProcessor;
import obnorix.XMLSecurity.TElXAdESSigner;
import obnorix.XMLSecurity.TElXMLVerifier;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;

public class TElASiCXAdESSignatureEntry extends TObject
{
  /**
   * Owns its TElASiCDataObjectReference items; clearReferences frees them, and Destroy calls it
   * before freeing the list.
   */
  protected ArrayList FReferences; //TElASiCDataObjectReference
  protected TElX509Certificate FSigningCertificate;
  protected TElCustomCertStorage FSigningCertificateChain;
  protected short FSignatureMethod;
  protected int FHashAlgorithm;
  protected TSBASiCSignatureValidity FValidity;
  protected TElXMLVerifier FVerifier;
  /**
   * Null until getXAdESProcessor or setSigningCertificate is first called; after that it is
   * reused, not rebuilt.
   */
  protected TElXAdESProcessor FXAdESProcessor;
  
  public TElASiCXAdESSignatureEntry()
  {
  	super();
  	FReferences = new ArrayList();
  	FSigningCertificate = null;
  	FSigningCertificateChain = null;
  	// Defaults used when the setters are never called; 0x7101 matches the value
  	// TElASiCXAdESSignature passes when it chooses a signature method.
  	FSignatureMethod = 2;
  	FHashAlgorithm = 0x7101;
  	FValidity = TSBASiCSignatureValidity.asvUnknown;
  	FVerifier = null;
  	FXAdESProcessor = null;
  }
  
  // Destroy = destructor
  @Override
  public void Destroy()
  {
  	clearReferences();
  	
  	Object[] t0 = new Object[] { FReferences };
    SBUtils.freeAndNil(t0);
    FReferences = (ArrayList) t0[0];
    
    if (FVerifier != null) {
		Object[] t1 = new Object[] { FVerifier };
        SBUtils.freeAndNil(t1);
        FVerifier = (TElXMLVerifier) t1[0];
	}
    
    if (FXAdESProcessor != null) {
		Object[] t1 = new Object[] { FXAdESProcessor };
        SBUtils.freeAndNil(t1);
        FXAdESProcessor = (TElXAdESProcessor) t1[0];
	}
    
    super.Destroy();
  }
  
  
  public final int addReference(TElZipArchiveDirectoryEntry entry)
  {
  	int result = 0;
  	TElASiCDataObjectReference tmp = null;
  	
  	tmp = new TElASiCDataObjectReference();
  	tmp.setEntry(entry);
  	// Each reference copies the hash algorithm current when it is added, so a later
  	// setHashAlgorithm does not change references already in the list.
  	tmp.setHashAlgorithm(getHashAlgorithm());
  	
  	result = FReferences.add_2(tmp);
  	
  	return result;
  }
  
  protected final void clearReferences()
  {
  int i = 0;
  int stop = 0;

  	stop = FReferences.getCount() - 1;
  	if (stop >= 0)
  	{
  		for (i = 0; i <= stop; i++)
  		{
  			((TElASiCDataObjectReference)FReferences.getItem(i)).Free();
  		}
  	}
  	FReferences.clear();
  }
  
  public final int getReferenceCount()
  {
  int result = 0;
  	
    result = FReferences.getCount();
  	
  	return result;
  }
  
  public final TElASiCDataObjectReference getReferences(int index) 
  {
  TElASiCDataObjectReference result = null;
  	
    // Returns null, not an exception, for an index below 0 or at or past getReferenceCount.
    if ((index < 0) || (FReferences.getCount() <= index)) 
    {
      result = null;
    }
    else
    {
      result = (TElASiCDataObjectReference)(FReferences.getItem(index));
    }
  	
  	return result;
  }
  
  public final TElXAdESProcessor getXAdESProcessor() 
  {
  TElXAdESProcessor result = null;
  
    // The first call builds and configures a signer. Its signing time is taken at this moment, and
    // all three digest methods are fixed from the hash algorithm current now, so a later
    // setHashAlgorithm leaves them unchanged.
    if (FXAdESProcessor == null) 
    {
      FXAdESProcessor = new TElXAdESSigner(null);
      result = FXAdESProcessor;
      
      ((TElXAdESSigner)result).setXAdESVersion((short)3);
      ((TElXAdESSigner)result).setXAdESForm((short)3);
      ((TElXAdESSigner)result).setSigningTime(SBDateUtils.utcNow());
      ((TElXAdESSigner)result).setSigningCertificates(new TElMemoryCertStorage(null));
      ((TElXAdESSigner)result).setOwnSigningCertificates(true);
      ((TElXAdESSigner)result).setSigningCertificatesDigestMethod(SBXMLSec.hashAlgorithmToDigestMethod(getHashAlgorithm()));
      ((TElXAdESSigner)result).setSignedPropertiesReferenceDigestMethod(((TElXAdESSigner)result).getSigningCertificatesDigestMethod());
      ((TElXAdESSigner)result).setValidationDataRefsDigestMethod(((TElXAdESSigner)result).getSigningCertificatesDigestMethod());
    }
    else
    {
      result = FXAdESProcessor;
    }
  	
  	return result;
  }

  public final void setSigningCertificate(TElX509Certificate value) 
  {
    // Assigning the same reference again does nothing, so the signer's storage is not touched.
    if (FSigningCertificate != value) 
    {
      
      // getXAdESProcessor is called partly for its side effect of creating the signer if needed.
      // The signer's certificate storage is then emptied and given only the new certificate.
      if ((getXAdESProcessor() instanceof TElXAdESSigner)) 
      {
        ((TElXAdESSigner)FXAdESProcessor).getSigningCertificates().clear();
        ((TElXAdESSigner)FXAdESProcessor).getSigningCertificates().add(value, false);
      }
      
      FSigningCertificate = value;
    }
  }
  
  
  static public void fpc_init_typed_consts_helper() {
  }
  
  static {
	fpc_init_typed_consts_helper();
  }

	public int getHashAlgorithm() {
		return FHashAlgorithm;
	}

	public void setHashAlgorithm(int hashAlgorithm) {
		FHashAlgorithm = hashAlgorithm;
	}

	public short getSignatureMethod() {
		return FSignatureMethod;
	}

	public void setSignatureMethod(short signatureMethod) {
		FSignatureMethod = signatureMethod;
	}

	public TElX509Certificate getSigningCertificate() {
		return FSigningCertificate;
	}



	public TElCustomCertStorage getSigningCertificateChain() {
		return FSigningCertificateChain;
	}

	public void setSigningCertificateChain(
			TElCustomCertStorage signingCertificateChain) {
		FSigningCertificateChain = signingCertificateChain;
	}

	public TSBASiCSignatureValidity getValidity() {
		return FValidity;
	}

	public void setValidity(TSBASiCSignatureValidity validity) {
		FValidity = validity;
	}

	public TElXMLVerifier getVerifier() {
		return FVerifier;
	}

}
