/*
 * Resolves a certificate that came from a PKCS#11 storage back to that storage's context object.
 * The certificate's storage name holds CRLF-terminated text fields. extractData parses them, and
 * getContextByCertificate then uses the results in turn: the module ID selects an entry in the
 * global module list, the slot number and token serial select a slot, the storage ID selects a
 * cert-storage consumer, and the certificate hash selects an entry in the owning storage's context
 * list. The string constants are the error messages for this storage code.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.EElCertStorageError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElX509Certificate;

public final class SBPKCS11CertStorage  {
	static final String SIndexOutOfBounds = "Index out of bounds";
	static final String SAlgorithmDoesNotSupportEncryption = "Certificate algorithm (%d) does not support encryption";
	static final String SInternalError = "Internal error";
	static final String SNoPKCS11ProviderSpecified = "No PKCS#11 provider DLL has been specified";
	static final String SOnlyOneSessionAllowed = "Only one session allowed";
	static final String SAlgorithmDoesNotSupportSigning = "Certificate algorithm (%d) does not support signing";
	static final String SPKCS11ProviderNotOpened = "PKCS#11 storage is not opened";
	static final String SObjectNotFound = "Object not found";
	static final String SUnsupportedCertificateType = "Unsupported certificate type";
	static final String SUnsupportedKeyType = "Unsupported key type";
	static final String SPKCS11SessionDoesNotBelongToStorage = "The provided PKCS11 session was created by a different storage component";
	static final String SComponentRequiresElevatedPermissions = "The component requires elevated permissions";
	static final String SNotPKCS11Certificate = "Not a PKCS#11 certificate";


  // splits the CRLF-separated storage name into slot token, cert hash, slot number, module id and storage id
  public static final boolean extractData
(
PKCS11CertStorageVars202 nestedVars 
, String strAllData  
, String[] strSlotToken  
, long[] lSlotNo  
, String[] strCertHash  
, byte[][] bModuleID  
, byte[][] bID  
)
{ 
 // Stays false until the fifth field is converted; any missing CRLF leaves it false, with the
 // outputs filled only up to the last field read.
 boolean result = false;  
	int nPos = 0;
      		// Positions are used 1-based: the text before a CRLF at position nPos is taken as
      		// nPos-1 characters from position 1, and nPos+2 skips past the CRLF itself.
      		nPos = SBStrUtils.stringIndexOf(strAllData, "\r\n");

	if (nPos >= 1)
	  {
	    // Text before the first CRLF is dropped unread, so parsing really starts at the second
	    // field.
	    strAllData = SBStrUtils.stringSubstring(strAllData, nPos + 2, strAllData == null ? 0 : strAllData.length()); 

	    nPos = SBStrUtils.stringIndexOf(strAllData, "\r\n");
	    if (nPos >= 1)
	      {
		strSlotToken[0] = SBStrUtils.stringSubstring(strAllData, 1, nPos - 1); 
		strAllData = SBStrUtils.stringSubstring(strAllData, nPos + 2, strAllData == null ? 0 : strAllData.length()); 


		nPos = SBStrUtils.stringIndexOf(strAllData, "\r\n");
		if (nPos >= 1)
		  {
		    strCertHash[0] = SBStrUtils.stringSubstring(strAllData, 1, nPos - 1); 
		    strAllData = SBStrUtils.stringSubstring(strAllData, nPos + 2, strAllData == null ? 0 : strAllData.length()); 

		    nPos = SBStrUtils.stringIndexOf(strAllData, "\r\n");
		    if (nPos >= 1)
		      {
			try { 
			// The slot field is parsed as an integer. On failure the exception goes to
			// defaultExceptionHandler, which either has it rethrown (when it returns true) or lets
			// the method return false.
			lSlotNo[0] = (long)SBStrUtils.strToInt(SBStrUtils.stringSubstring(strAllData, 1, nPos - 1));
			} catch (Exception e) { 
				if (SBBaseClasses.defaultExceptionHandler(e, "")) 
					throw e;
				return result;
			} 
			strAllData = SBStrUtils.stringSubstring(strAllData, nPos + 2, strAllData == null ? 0 : strAllData.length()); 

			nPos = SBStrUtils.stringIndexOf(strAllData, "\r\n");
			if (nPos >= 1)
			  {
			    try { 
				// Two characters make one byte, so a 16-character field sizes the buffer to 8
				// bytes; an odd count rounds down.
				int[] nLen = new int[]{ (nPos - 1) >>> 1 };
				bModuleID[0] = (byte[]) system.fpc_setlength_dynarr_generic(bModuleID[0], new byte[nLen[0]], false, true);
				SBBufferUtils.stringToBinary(
				 SBStrUtils.stringSubstring(strAllData, 1, nPos - 1), 
				 bModuleID[0]
				 , nLen
				);
				// stringToBinary reports the byte count it produced through nLen, and the array is
				// cut to that length.
				bModuleID[0] = (byte[]) system.fpc_setlength_dynarr_generic(bModuleID[0], new byte[nLen[0]], false, true);
			    } catch (Exception e2) { 
				if (SBBaseClasses.defaultExceptionHandler(e2, "")) 
					throw e2;
				return result;
			    } 

			    strAllData = SBStrUtils.stringSubstring(strAllData, nPos + 2, strAllData == null ? 0 : strAllData.length()); 

			    nPos = SBStrUtils.stringIndexOf(strAllData, "\r\n");
			    // The storage ID must also end with a CRLF; without it the method returns false
			    // even though the earlier outputs were set.
			    if (nPos >= 1)
			      {
				try { 
				    int[] nLen = new int[]{ (nPos - 1) >>> 1 };
				    bID[0] = (byte[]) system.fpc_setlength_dynarr_generic(bID[0], new byte[nLen[0]], false, true);
				    SBBufferUtils.stringToBinary(
				     SBStrUtils.stringSubstring(strAllData, 1, nPos - 1), 
				     bID[0]
				     , nLen
				    );
				    bID[0] = (byte[]) system.fpc_setlength_dynarr_generic(bID[0], new byte[nLen[0]], false, true);
				    result = true;
				} catch (Exception e3) { 
					if (SBBaseClasses.defaultExceptionHandler(e3, "")) 
						throw e3;
					return result;
				} 

			      }
			   }
			}
		   }
		}
	    }
	return result;
   }



  
  /**
   * Returns the matching storage context, or null when no module, slot, storage or hash entry
   * matches. Throws EElCertStorageError when the certificate is not marked as PKCS#11 or its
   * storage name cannot be parsed.
   */
  public static final TElPKCS11StgCtx getContextByCertificate(TElX509Certificate cert)  {
	int nModuleIndex,
	nSlotIndex,
	i;
	byte[] bModuleId = new byte[0],
	bCertStorageId = new byte[0];
	long lSlotNo;
	TElPKCS11Module pModule;
	TElPKCS11SlotInfo pSlot;
	TElPKCS11CertStorage pCertStorage;
	String strSlotToken,
	strHash,
	strCertHash;
	
	TElPKCS11StgCtx result = null;
        PKCS11CertStorageVars202 nestedVars = new PKCS11CertStorageVars202(); 

	
	pCertStorage = null;

	// 2 marks a certificate that belongs to a PKCS#11 storage
	if (cert.getBelongsTo() != 2)
	  throw new EElCertStorageError(SNotPKCS11Certificate);
	else
	  {
		strHash = cert.getStorageName();
		//find our certificate
		String[] slotTokenRef = new String[]{ "" };
		long[] slotNoRef = new long[]{ 0L };
		String[] certHashRef = new String[]{ "" };
		byte[][] moduleIdRef = new byte[][]{ bModuleId };
		byte[][] certStorageIdRef = new byte[][]{ bCertStorageId };
		boolean extracted = extractData(nestedVars, 
		  strHash
		  , slotTokenRef
		  , slotNoRef
		  , certHashRef
		  , moduleIdRef
		  , certStorageIdRef
		 );
		strSlotToken = slotTokenRef[0];
		lSlotNo = slotNoRef[0];
		strCertHash = certHashRef[0];
		bModuleId = moduleIdRef[0];
		bCertStorageId = certStorageIdRef[0];
		if (!extracted)
		  throw new EElCertStorageError(SNotPKCS11Certificate);
		
		nModuleIndex = -1;
		// Linear search in which the first module whose unique ID bytes equal the parsed module ID
		// wins.
		for (i = 0; i<=(SBPKCS11Base.ModuleList.getModuleCount() - 1); i++)
		  if (SBBufferUtils.compareMem(bModuleId, SBPKCS11Base.ModuleList.getModule(i).getUniqueID()))
		    {
		      nModuleIndex = i;
		      break;
		    }
		
		if (nModuleIndex != -1)
		  {
		    pModule = SBPKCS11Base.ModuleList.getModule(nModuleIndex);
		    nSlotIndex = -1;
		    
		    // A slot must match both the numeric slot ID and the token serial, so a different
		    // token sitting in the same slot is not accepted.
		    for (i = 0; i<=(pModule.getSlotCount() - 1); i++)
		      if (pModule.getSlot(i).getSlotID() == lSlotNo)
		       if (system.fpc_unicodestr_compare_equal(pModule.getSlot(i).getTokenSerial(), strSlotToken)==0)
			{
			  nSlotIndex = i;
			  break;
			}
		
		    if (nSlotIndex != -1)
		      {
			pSlot = pModule.getSlot(nSlotIndex);
			int i2 = -1;
			// Only consumers of type TElPKCS11ConsumerCertStorage are examined; their owning
			// storage is matched by its unique ID.
			for (i = 0; i<=(pSlot.getConsumerCount() - 1); i++)
			  if (pSlot.getConsumer(i) instanceof TElPKCS11ConsumerCertStorage)
			    {			      
				TElPKCS11ConsumerCertStorage pcs =
				 ((TElPKCS11ConsumerCertStorage) pSlot.getConsumer(i));
				pCertStorage = pcs.FOwner;
			      if (SBBufferUtils.compareMem(bCertStorageId, pCertStorage.getUniqueID()))
				{
				  i2 = i;
				  break;
				}
			    }


				if (i2 != -1)
				  { 
				    if (pSlot.getConsumer(i2) instanceof TElPKCS11ConsumerCertStorage)
				      {
					pCertStorage = ((TElPKCS11ConsumerCertStorage) pSlot.getConsumer(i2)).FOwner;

					i2 = -1;
					// The owning storage's contexts are searched by certificate hash; if none
					// matches, null is returned.
					for (i = 0; i<=(pCertStorage.FCtxList.getCount() - 1); i++)
					  if (system.fpc_unicodestr_compare_equal(((TElPKCS11StgCtx) pCertStorage.FCtxList.getItem(i)).Hash, strCertHash)==0)
					    {
					      i2 = i;
					      break;
					    }	
					if (i2 == -1)
					  return result;
				      }

				    if (pCertStorage!=null)
				      result = ((TElPKCS11StgCtx) pCertStorage.FCtxList.getItem(i2));

				}
					  
		      }				
		  }
	  }
	return result;
 }

  



	
}
