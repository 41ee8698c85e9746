package obnorix.XMLSecurity;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCertificateValidity;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMElement;

/**
 * 
 * This base class implements functionality common for validation processing in all XAdES standards.
 *
 */
public abstract class TElXAdESProcessor extends TSBBaseObject {
    
    protected boolean FIgnoreChainValidationErrors = false;
    protected short FXAdESVersion = 1;
    protected short FXAdESForm = 1;
    protected TElXMLSignerRole FSignerRole = null;
    protected TElXMLQualifyingProperties FQualifyingProperties = null;
    protected TSBCertificateValidity FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
    protected int FLastCertificateValidityReason = 0;
    
	public final TSBXAdESValidity addValidationDataRefs(TElX509Certificate certificate, 
        boolean addCertificates, boolean addCRLRefs, boolean addOCSPRefs, boolean addOtherCertificates, 
        boolean addOtherCRLRefs, boolean addOtherOCSPRefs, short certificateDigestMethod, boolean sigWithRevDates, TElXMLCustomFormatter formatter)
	{
			TSBXAdESValidity result;
            TElX509Certificate signerCert;
            TElMemoryCertStorage certStorage;
            TElMemoryCRLStorage crlStorage;
            ArrayList ocspStorage;
            int i;
            int tmpInt;
            
            // If none of addCertificates, addCRLRefs or addOCSPRefs is set, nothing is added and
            // the result stays xsvIncomplete.
            result = TSBXAdESValidity.xsvIncomplete;
            FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
            FLastCertificateValidityReason = 0;
            
            if (addCertificates || addCRLRefs || addOCSPRefs) 
            {
                // Refs cannot be added once the signature is already in a form above 5.
                if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 5)) 
                    throw new EElXMLAdESError(726291,
                        "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
                if ((FQualifyingProperties == null) || (FQualifyingProperties.getXMLElement() == null)) 
                    throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
                // Cached PKI data is loaded before the chain is validated.
                loadPKICache();
                // A certificate passed in takes precedence. Otherwise the signing certificate is
                // looked up, and an error is raised if none is found.
                if (certificate != null) 
                    signerCert = certificate;
                else
                {
                    signerCert = getSignerCertificate();
                    if (signerCert == null)
                        throw new EElXMLAdESError(726284, "Signing certificate not found");                       
                }
                certStorage = new TElMemoryCertStorage(null);
                // A null storage tells the validation call not to collect that kind of revocation
                // data.
                crlStorage = !addCRLRefs ? null : new TElMemoryCRLStorage();
                ocspStorage = !addOCSPRefs ? null : new ArrayList(); 
                try
                {
                    result = validateCertificateAndCollectRevocationInfo(signerCert, certStorage, crlStorage, ocspStorage);
                    // With FIgnoreChainValidationErrors set, refs are still written for a chain
                    // that failed validation. The returned result still reports the failure.
                    if ((result == TSBXAdESValidity.xsvValid) || FIgnoreChainValidationErrors) 
                    {
                        // The signer's own certificate is taken out of the collected chain, so the
                        // complete certificate refs list only the other certificates of its chain.
                        i = certStorage.indexOf(signerCert);
                        if (i >= 0) 
                            certStorage.remove(i);
                        if (addCertificates) 
                            addCompleteCertificateRefs(certStorage, certificateDigestMethod, formatter);
                        // This is called even when only certificate refs were requested. It then
                        // receives null storages.
                        addCompleteRevocationRefs(crlStorage, ocspStorage, certificateDigestMethod, sigWithRevDates, formatter);
                        // Attribute refs are only built when the version is not 1, the signer role
                        // has certified roles, and at least one of the other flags is set.
                        if ((FXAdESVersion != 1) && !FSignerRole.isEmpty() && (FSignerRole.getCertifiedRoles().getCount() > 0) && (addOtherCertificates || addOtherCRLRefs || addOtherOCSPRefs)) 
                        {
                            // The storages are reused for the certified roles. They are emptied
                            // first so the attribute refs hold only role data, not the signer's
                            // chain or revocation data.
                            certStorage.clear();
                            if (crlStorage != null) 
                                crlStorage.clear();
                            // When other CRL refs are not wanted, the CRL storage is freed and set
                            // to null, so role validation collects no CRLs. Otherwise a storage is
                            // created if the first pass had none.
                            if (!addOtherCRLRefs) 
                            {
                                Object[] crlRef = {crlStorage};
                                SBUtils.freeAndNil(crlRef);
                                crlStorage = (TElMemoryCRLStorage) crlRef[0];
                            }
                            else if (crlStorage == null) 
                                crlStorage = new TElMemoryCRLStorage();
                           
                            // The list holds TElOCSPResponse objects that must be freed here.
                            // Clearing the list alone would not release them.
                            if (ocspStorage != null) 
                            {
	        					for (tmpInt = 0; tmpInt < ocspStorage.getCount(); tmpInt++)
                                {
	        						((TElOCSPResponse)(ocspStorage.getItem(tmpInt))).Free();
	        						ocspStorage.setItem(tmpInt, null);
	        					}
                                ocspStorage.clear();
                            }
                            
                            // This mirrors the CRL handling above: a null OCSP list means no OCSP
                            // data is collected for the roles.
                            if (!addOtherOCSPRefs) 
                            {
                                Object[] ocspRef = {ocspStorage};
                                SBUtils.freeAndNil(ocspRef);
                                ocspStorage = (ArrayList) ocspRef[0];
                            }
                            else if (ocspStorage == null) 
                                ocspStorage = new ArrayList();
                            // collect validation data for the certificates of the certified roles
                            for (i = 0; i <= FSignerRole.getCertifiedRoles().getCount() - 1; i++) 
                            {
                                // The next validation call overwrites FLastCertificateValidity and
                                // its reason. Both are saved here so the signer's result can be
                                // merged back with the role result afterwards.
                                TSBCertificateValidity lastValidity = FLastCertificateValidity;
                                tmpInt = FLastCertificateValidityReason;
                                TSBXAdESValidity roleValid = validateCertificateAndCollectRevocationInfo(
                                    FSignerRole.getCertifiedRoles().getCertificate(i), certStorage, crlStorage, ocspStorage);
                                // An incomplete role result only lowers a valid overall result,
                                // and an invalid role result always makes the overall result
                                // invalid. Once the result is invalid, no later role can raise it
                                // again.
                                if (roleValid == TSBXAdESValidity.xsvIncomplete && result == TSBXAdESValidity.xsvValid)
                                    result = TSBXAdESValidity.xsvIncomplete;
                                else if (roleValid == TSBXAdESValidity.xsvInvalid)
                                    result = TSBXAdESValidity.xsvInvalid;
                                // On the first role that fails, the method returns without writing
                                // any attribute refs. Refs written for the signer remain.
                                if ((result == TSBXAdESValidity.xsvValid) || FIgnoreChainValidationErrors) 
                                {
                                    // The worst validity of the signer and the roles is kept, and
                                    // their reason bits are OR-ed together. For example, reason 1
                                    // from the signer and reason 4 from a role give 5.
                                    FLastCertificateValidity = SBXMLAdESIntf.chooseWorstCertificateValidity(FLastCertificateValidity, lastValidity);
                                    FLastCertificateValidityReason |= tmpInt;
                                    // The role certificate is taken out for the same reason as the
                                    // signer's, so the attribute certificate refs list only its
                                    // chain.
                                    int index = certStorage.indexOf(FSignerRole.getCertifiedRoles().getCertificate(i));
                                    if (index >= 0) 
                                        certStorage.remove(index);
                                }
                                else
                                    // attribute refs are not added once a role certificate fails
                                    return result;
                            }
                            if (addOtherCertificates) 
                                addAttributeCertificateRefs(certStorage, certificateDigestMethod, formatter);
                            addAttributeRevocationRefs(crlStorage, ocspStorage, certificateDigestMethod, sigWithRevDates, formatter);
                        }
                    }
                }
                finally
                {
                	// Cleanup runs on every exit, including the early return after a failed role
                	// and any thrown error. OCSP responses are freed one by one before the list
                	// itself is freed.
                	if (ocspStorage != null) 
                    {
	        			for (tmpInt = 0; tmpInt < ocspStorage.getCount(); tmpInt++)
                        {
	        				((TElOCSPResponse)(ocspStorage.getItem(tmpInt))).Free();
	        				ocspStorage.setItem(tmpInt, null);
	        			}
                        ocspStorage.clear();
                    }
                    // freeAndNil takes a one-element array so it can set the caller's variable to
                    // null. The value is read back from the array afterwards.
                    Object[] ocspRef = {ocspStorage};
                    SBUtils.freeAndNil(ocspRef);
                    ocspStorage = (ArrayList) ocspRef[0];
                    Object[] crlRef = {crlStorage};
                    SBUtils.freeAndNil(crlRef);
                    crlStorage = (TElMemoryCRLStorage) crlRef[0];
                    Object[] certRef = {certStorage};
                    SBUtils.freeAndNil(certRef);
                    certStorage = (TElMemoryCertStorage) certRef[0];
                }
            }
            return result;
	}
	
	public final void addAttrAuthoritiesCertValues(TElCustomCertStorage storage)
	{
		addAttrAuthoritiesCertValues(storage, null);
	}
	
	public final void addAttrAuthoritiesCertValues(TElCustomCertStorage storage, TElXMLCustomFormatter formatter)
	{
		TElXMLCertificateValues certValues;
        TElXMLDOMElement element;
        int i;

        // An empty or null storage returns before the form check, so it never raises an error.
        if ((storage == null) || (storage.getCount() == 0)) 
        	return;
        // Values can be added up to form 7. Higher forms raise an error.
        if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7)) 
        	throw new EElXMLAdESError(726291,
                "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        ensureUnsignedSignatureProperties(formatter);
        certValues = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttrAuthoritiesCertValues();
        for (i = 0; i <= storage.getCount() - 1; i++) 
            certValues.getEncapsulatedX509Certificates().addCertificate(storage.getCertificate(i), FXAdESVersion);
        // A new element is inserted before AttributeRevocationValues when that element exists,
        // keeping the two in that order. Otherwise the new element is appended. An element that
        // already exists is rewritten in place.
        if (certValues.getXMLElement() == null) 
        {
            element = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues().getXMLElement();
            if (element == null) 
                appendUnsignedSignatureProperty(certValues, formatter);
            else
                insertBeforeUnsignedSignatureProperty(certValues, element, formatter);
        }
        else
            replaceUnsignedSignatureProperty(certValues, formatter);
        // This reload runs after every change so the property objects match the modified XML.
        reloadUnsignedSignatureProperties();
	}
	
	public final void addCertificateValues(TElCustomCertStorage storage)
	{
		addCertificateValues(storage, null);
	}
	
	public final void addCertificateValues(TElCustomCertStorage storage, TElXMLCustomFormatter formatter)
	{
        TElXMLCertificateValues certValues;
        TElXMLDOMElement element;
        int i;

        if ((storage == null) || (storage.getCount() == 0)) return;
        if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7)) 
            throw new EElXMLAdESError(726291,
                "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        ensureUnsignedSignatureProperties(formatter);
        certValues = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCertificateValues();
        for (i = 0; i <= storage.getCount() - 1; i++) 
            certValues.getEncapsulatedX509Certificates().addCertificate(storage.getCertificate(i), FXAdESVersion);
        // A new CertificateValues element goes before the first of RevocationValues,
        // AttrAuthoritiesCertValues or AttributeRevocationValues that exists. The last two are
        // only checked for version 3 and above.
        if (certValues.getXMLElement() == null) 
        {
            element = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues().getXMLElement();
            if ((element == null) && (FXAdESVersion >= 3)) 
                element = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttrAuthoritiesCertValues().getXMLElement();
            if ((element == null) && (FXAdESVersion >= 3)) 
                element = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues().getXMLElement();
            if (element == null) 
                appendUnsignedSignatureProperty(certValues, formatter);
            else
                insertBeforeUnsignedSignatureProperty(certValues, element, formatter);
        }
        else 
            replaceUnsignedSignatureProperty(certValues, formatter);
        reloadUnsignedSignatureProperties();
	}
	
	public final void addAttributeRevocationValues(TElCustomCRLStorage crl, ArrayList ocsp)
	{
		addAttributeRevocationValues(crl, ocsp, null);
	}
	
	public final void addAttributeRevocationValues(TElCustomCRLStorage crl, ArrayList ocsp, TElXMLCustomFormatter formatter)
	{
		TElXMLRevocationValues revValues;
        int i;

        // The method returns only when both the CRL and OCSP inputs are null or empty. Either one
        // alone is enough to proceed.
        if (((crl == null) || (crl.getCount() == 0)) && ((ocsp == null) || (ocsp.getCount() == 0))) 
        	return;
        if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7)) 
        	throw new EElXMLAdESError(726291,
                "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        ensureUnsignedSignatureProperties(formatter);
        revValues =  FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues();
        if (crl != null) 
	        for (i = 0; i <= crl.getCount() - 1; i++) 
	        	revValues.getCRLValues().addCRL(crl.getCRL(i), FXAdESVersion);
        if (ocsp != null) 
	        for (i = 0; i <= ocsp.getCount() - 1; i++) 
	        	revValues.getOCSPValues().addOCSPResponse((TElOCSPResponse)(ocsp.getItem(i)), FXAdESVersion);
        // No insertion point is searched for here, so a new AttributeRevocationValues element
        // always goes at the end.
        if (revValues.getXMLElement() == null) 
	        appendUnsignedSignatureProperty(revValues, formatter);
        else
	        replaceUnsignedSignatureProperty(revValues, formatter);
        reloadUnsignedSignatureProperties();
	}
	
	public final void addRevocationValues(TElCustomCRLStorage crl, ArrayList ocsp)
	{
		addRevocationValues(crl, ocsp, null);
	}
	
	public final void addRevocationValues(TElCustomCRLStorage crl, ArrayList ocsp, TElXMLCustomFormatter formatter)
	{
        TElXMLRevocationValues revValues;
        int i;
        TElXMLDOMElement element;

        if (((crl == null) || (crl.getCount() == 0)) && ((ocsp == null) || (ocsp.getCount() == 0))) 
            return;
        if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7)) 
            throw new EElXMLAdESError(726291,
                "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        ensureUnsignedSignatureProperties(formatter);
        revValues = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues();
        if (crl != null) 
            for (i = 0; i <= crl.getCount() - 1; i++) 
                revValues.getCRLValues().addCRL(crl.getCRL(i), FXAdESVersion);
        if (ocsp != null)
            for (i = 0; i <= ocsp.getCount() - 1; i++) 
                revValues.getOCSPValues().addOCSPResponse((TElOCSPResponse)(ocsp.getItem(i)),FXAdESVersion);
        // A new RevocationValues element goes before AttrAuthoritiesCertValues or, if that is
        // absent, before AttributeRevocationValues. This applies only for version 3 and above.
        // Otherwise the element is appended.
        if (revValues.getXMLElement() == null) 
        {
        	element = null;
            if (FXAdESVersion >= 3) 
            {
                element = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttrAuthoritiesCertValues().getXMLElement();
                if (element == null) 
                    element = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues().getXMLElement();
            }
            if (element == null) 
                appendUnsignedSignatureProperty(revValues, formatter);
            else
                insertBeforeUnsignedSignatureProperty(revValues, element, formatter);
        }
        else 
            replaceUnsignedSignatureProperty(revValues, formatter);
        reloadUnsignedSignatureProperties();
	}
	
	/**
	 * This is the same as the ArrayList overload, but it reads OCSP responses from a
	 * TElOCSPResponseStorage.
	 */
	public final void addRevocationValues(TElCustomCRLStorage crl, TElOCSPResponseStorage ocsp, TElXMLCustomFormatter formatter)
	{
		TElXMLRevocationValues revValues;
        int i;
        TElXMLDOMElement element;

        if (((crl == null) || (crl.getCount() == 0)) && ((ocsp == null) || (ocsp.getCount() == 0))) 
        	return;
        if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7)) 
        	throw new EElXMLAdESError(726291,
                "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        ensureUnsignedSignatureProperties(formatter);
        revValues = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues();
        if (crl != null) 
	        for (i = 0; i <= crl.getCount() - 1; i++) 
	        	revValues.getCRLValues().addCRL(crl.getCRL(i), FXAdESVersion);
        if (ocsp != null) 
	        for (i = 0; i <= ocsp.getCount() - 1; i++) 
	        {
	        	revValues.getOCSPValues().addOCSPResponse(ocsp.getResponse(i), FXAdESVersion);
	        }
        if (revValues.getXMLElement() == null) 
        {
        	element = null;
            if (FXAdESVersion >= 3) 
            {
                element = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttrAuthoritiesCertValues().getXMLElement();
                if (element == null) 
                    element = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues().getXMLElement();
            }
            if (element == null) 
                appendUnsignedSignatureProperty(revValues, formatter);
            else
                insertBeforeUnsignedSignatureProperty(revValues, element, formatter);
        }
        else
            replaceUnsignedSignatureProperty(revValues, formatter);
        reloadUnsignedSignatureProperties();
	}
	
	public final TSBXAdESValidity addValidationDataValues()
	{
		// Uses the signing certificate found in the signature and adds every kind of value.
		return addValidationDataValues(null, true, true, true, true, true, true, true, null);
	}
	
	public final TSBXAdESValidity addValidationDataValues(TElX509Certificate certificate, TElXMLCustomFormatter formatter)
	{
		return addValidationDataValues(certificate, true, true, true, true, true, true, true, formatter);
	}
	
	public final TSBXAdESValidity addValidationDataValues(TElX509Certificate certificate, boolean crls, 
            boolean ocsps, TElXMLCustomFormatter formatter)
	{
		// The crls and ocsps flags apply both to the signer's data and to the data of the
		// certified roles.
		return addValidationDataValues(certificate, true, crls, ocsps, true, crls, ocsps, true, formatter);
	}
	
	/**
	 * Bit 1 is certificates, 2 is CRLs, 4 is OCSP, 8 is other certificates, 16 is other CRLs, 32
	 * is other OCSP, and 64 is the last flag. For example, options 5 enables only certificates and
	 * OCSP.
	 */
	public final TSBXAdESValidity addValidationDataValues(TElX509Certificate certificate, short options, 
            TElXMLCustomFormatter formatter)
	{
		// each option bit, from the lowest, maps to one boolean flag in order
		return addValidationDataValues(certificate, (options & 1) > 0, (options & 2) > 0, (options & 4) > 0, (options & 8) > 0, 
                (options & 16) > 0, (options & 32) > 0, (options & 64) > 0, formatter);
	}
}
