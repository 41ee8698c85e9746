package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMNode;

/** 
 * The XAdES support class.
 * 
 * @description 
 * TElXAdESProcessor is the base class for XAdES processing. It holds the event callbacks, a cache of
 * certificates, CRLs and OCSP responses, and utility methods for unsigned signature properties.
 *  
 */
public abstract class TElXAdESProcessor extends TSBBaseObject {

	protected TSBXAdESBeforeSaveUnsignedPropertyEvent FOnBeforeSaveUnsignedProperty = new TSBXAdESBeforeSaveUnsignedPropertyEvent();

	protected TSBXAdESBeforeCertificateValidateEvent FOnBeforeCertificateValidate = new TSBXAdESBeforeCertificateValidateEvent();
	protected TSBXAdESAfterCertificateValidateEvent FOnAfterCertificateValidate = new TSBXAdESAfterCertificateValidateEvent();

	protected TSBXAdESCertificateNeededEvent FOnCertificateNeeded = new TSBXAdESCertificateNeededEvent();

	protected TSBXAdESStoreCertificateEvent FOnStoreCertificate = new TSBXAdESStoreCertificateEvent();
	protected TSBXAdESStoreCRLEvent FOnStoreCRL = new TSBXAdESStoreCRLEvent();
	protected TSBXAdESStoreOCSPResponseEvent FOnStoreOCSPResponse = new TSBXAdESStoreOCSPResponseEvent();

	protected TSBXAdESRetrieveCertificateEvent FOnRetrieveCertificate = new TSBXAdESRetrieveCertificateEvent();
	protected TSBXAdESRetrieveCertificateV2Event FOnRetrieveCertificateV2 = new TSBXAdESRetrieveCertificateV2Event();

	protected TElX509Certificate FCachedSignerCertificate = null;
	protected TElMemoryCertStorage FCachedCertificates = new TElMemoryCertStorage(null);
	protected TElMemoryCRLStorage FCachedCRLs = new TElMemoryCRLStorage();
	protected ArrayList FCachedOCSPResponses = new ArrayList();
	protected boolean FCacheLoaded = false;

	protected TElCustomCertStorage FSigningCertificates = null;
	protected boolean FOwnSigningCertificates = false;
	protected TElXMLQualifyingProperties FQualifyingProperties = null;
	protected boolean FOwnQualifyingProperties = false;

	/**
	 * Fires OnBeforeSaveUnsignedProperty first, then creates UnsignedSignatureProperties if
	 * absent, so the handler sees the property before it enters the document.
	 */
	public final void appendUnsignedSignatureProperty(TElXMLAdESElement prop, TElXMLCustomFormatter formatter){
		doBeforeSaveUnsignedProperty(prop);
		ensureUnsignedSignatureProperties(formatter);
		TElXMLCustomElement usp = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();
		reInitFormatter(formatter, usp.getXMLElement());
		TElXMLDOMDocument doc = FQualifyingProperties.getXMLElement().getOwnerDocument();
		TElXMLDOMNode child = usp.getXMLElement().getLastChild();
		// a trailing whitespace-only text node (node type 3) keeps its place after the new property
		if (child == null || child.getNodeType() != 3 || !SBStrUtils.stringIsEmpty(SBStrUtils.stringTrim(child.getNodeValue()))) {
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, usp.getXMLElement(), 
				prop, doc);
		} else {
			TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, formatter, usp.getXMLElement(), 
				child, prop, doc);
		}
	}

	/**
	 * existingChild must be a child of UnsignedSignatureProperties, as it is the reference node
	 * for insertBefore.
	 */
	public final void insertBeforeUnsignedSignatureProperty(TElXMLAdESElement prop, TElXMLDOMNode existingChild, TElXMLCustomFormatter formatter) {
		doBeforeSaveUnsignedProperty(prop);
		ensureUnsignedSignatureProperties(formatter);
		TElXMLCustomElement usp = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();
		reInitFormatter(formatter, usp.getXMLElement());
		Class<TElXMLCustomFormatter> tmp = TElXMLCustomFormatter.class;
		TElXMLDOMDocument doc = FQualifyingProperties.getXMLElement().getOwnerDocument();
		TElXMLCustomFormatter.insertBefore(tmp, formatter, usp.getXMLElement(), existingChild, prop, doc);
	}

	public final void replaceUnsignedSignatureProperty(TElXMLAdESElement prop, TElXMLCustomFormatter formatter) {
		// Unlike append and insert, ensureUnsignedSignatureProperties is not called, so unsigned
		// properties must already exist.
		TElXMLCustomElement usp = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();
		// Replacement needs both the existing property element and its container; without them
		// there is nothing to detach.
		if (prop.getXMLElement() == null || usp.getXMLElement() == null) {
			throw new EElXMLAdESError(725006, "No XML element available.");
		}

		doBeforeSaveUnsignedProperty(prop);

		reInitFormatter(formatter, usp.getXMLElement());
		TElXMLDOMDocument doc = FQualifyingProperties.getXMLElement().getOwnerDocument();
		// The next sibling is captured before removal so the property is reinserted at its
		// original position; a null sibling means it was last and is appended.
		TElXMLDOMNode sibling = prop.getXMLElement().getNextSibling();
		usp.getXMLElement().removeChild(prop.getXMLElement());
		if (sibling == null) {
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, usp.getXMLElement(), 
				prop, doc);
		} else {
			TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, formatter, usp.getXMLElement(), 
				sibling, prop, doc);
		}
	}

	/**
	 * Each OCSP response is freed and its slot nulled before the list is cleared. Clearing also
	 * resets FCacheLoaded so the next lookup reloads the cache.
	 */
	public final void clearPKICache(){
		if (FCachedOCSPResponses != null) {
			for (int i = 0, stop = FCachedOCSPResponses.getCount() - 1; i <= stop; i++) {
				((TElOCSPResponse) FCachedOCSPResponses.getItem(i)).Free();
				FCachedOCSPResponses.setItem(i, null);
			}
		}
		// This line runs outside the null check, so FCachedOCSPResponses must not be null here;
		// after Destroy it is null.
		FCachedOCSPResponses.clear();
		FCachedCRLs.clear();
		FCachedCertificates.clear();
		FCachedSignerCertificate = null;
		FCacheLoaded = false;
	}

	public TElXAdESProcessor(TObject owner) {
	}

	public TElXAdESProcessor() {
		this(null);
	}

	// destructor TElXAdESProcessor.Destroy 
	@Override
	public void Destroy() {
		// Cached OCSP responses are freed individually first, because freeing the list alone does
		// not free its items.
		clearPKICache();
		
		Object[] responsesHolder = new Object[]{FCachedOCSPResponses};
		SBUtils.freeAndNil(responsesHolder);
		FCachedOCSPResponses = (ArrayList) responsesHolder[0];
		Object[] crlsHolder = new Object[]{FCachedCRLs};
		SBUtils.freeAndNil(crlsHolder);
		FCachedCRLs = (TElMemoryCRLStorage) crlsHolder[0];
		Object[] certificatesHolder = new Object[]{FCachedCertificates};
		SBUtils.freeAndNil(certificatesHolder);
		FCachedCertificates = (TElMemoryCertStorage) certificatesHolder[0];
		// Signing certificates and qualifying properties are freed only when owned; otherwise only
		// the reference is dropped and the owner frees them.
		if (!(FOwnSigningCertificates)){
			FSigningCertificates = null;
		}
		else{
			Object[] signingHolder = new Object[]{FSigningCertificates};
			SBUtils.freeAndNil(signingHolder);
			FSigningCertificates = (TElCustomCertStorage) signingHolder[0];
		}
		if (!(FOwnQualifyingProperties)){
			FQualifyingProperties = null;
		}
		else{
			Object[] propertiesHolder = new Object[]{FQualifyingProperties};
			SBUtils.freeAndNil(propertiesHolder);
			FQualifyingProperties = (TElXMLQualifyingProperties) propertiesHolder[0];
		}
		 
		super.Destroy();
	}

	protected final void doBeforeCertificateValidate(TElX509Certificate Certificate, TElX509CertificateValidator 
    CertificateValidator) {
		FpcBaseProcVarType tmp;
		// Each event is raised only when a handler is assigned; with none, store methods report an
		// empty status string.
		if ((tmp = FOnBeforeCertificateValidate).method.code != null){
			FOnBeforeCertificateValidate.invoke(this, Certificate, CertificateValidator);
		}
	}

	protected final void doAfterCertificateValidate(TElX509Certificate Certificate, TElX509CertificateValidator 
    CertificateValidator, TSBCertificateValidity Validity, int ValidationResult){
		FpcBaseProcVarType tmp;
		if ((tmp = FOnAfterCertificateValidate).method.code != null){
			FOnAfterCertificateValidate.invoke(this, Certificate, CertificateValidator, 
				Validity, ValidationResult);
		}
	}

	protected final void doBeforeSaveUnsignedProperty(TElXMLAdESElement elem) {
		FpcBaseProcVarType tmp;
		if ((tmp = FOnBeforeSaveUnsignedProperty).method.code != null){
			FOnBeforeSaveUnsignedProperty.invoke(this, elem);
		}
	}

	/**
	 * The cache is searched first; the event is raised only on a miss or when lookup is null.
	 * cert[0] stays null when neither source yields a certificate.
	 */
	protected final void doCertificateNeeded(TElCertificateLookup lookup, TElX509Certificate[] cert /* out */) {
		cert[0] = null;
		loadPKICache();
		if (lookup != null) {
			int idx = FCachedCertificates.findFirst(lookup);
			if (idx >= 0) {
				cert[0] = FCachedCertificates.getCertificate(idx);
				return;
			}
		}
		FpcBaseProcVarType tmp;
		if ((tmp = FOnCertificateNeeded).method.code != null){
			cert[0] = FOnCertificateNeeded.invoke(this, lookup);
			if (cert[0] != null) {
				// idx is set to the current count before add, so it points at the newly appended
				// entry.
				int idx = FCachedCertificates.indexOf(cert[0]);
				if (idx < 0) {
					idx = FCachedCertificates.getCount();
					// The caller receives the cached entry, so a certificate returned by the
					// handler is never handed back directly.
					FCachedCertificates.add(cert[0], true);
				}
				cert[0] = FCachedCertificates.getCertificate(idx);
			}
		}
	}

	protected final void doStoreCertificate(TElX509Certificate cert, String[] status /* out */) {
		// The status defaults to the empty XML string so callers can tell that no handler stored
		// the object.
		status[0] = SBXMLDefs.EmptyXMLString;
		FpcBaseProcVarType tmp;
		if ((tmp = FOnStoreCertificate).method.code != null){
			status[0] = FOnStoreCertificate.invoke(this, cert);
		}
	}

	protected final void doStoreCRL(TElAbstractCRL crl, String[] status /* out */) {
		status[0] = SBXMLDefs.EmptyXMLString;
		FpcBaseProcVarType tmp;
		if ((tmp = FOnStoreCRL).method.code != null){
			status[0] = FOnStoreCRL.invoke(this, crl);
		}
	}

	protected final void doStoreOCSPResponse(TElOCSPResponse resp, String[] status /* out */) {
		status[0] = SBXMLDefs.EmptyXMLString;
		FpcBaseProcVarType tmp;
		if ((tmp = FOnStoreOCSPResponse).method.code != null){
			status[0] = FOnStoreOCSPResponse.invoke(this, resp);
		}
	}

	/**
	 * Lookup order is cache, then OnRetrieveCertificate, then the fallback through
	 * doCertificateNeeded. The lookup object is always freed, even when a mismatch error is
	 * thrown.
	 */
	protected final void doRetrieveCertificate(String provURL, TElXMLCertID id, TElX509Certificate[] cert /* out */) {
		  TSBBoolean release = new TSBBoolean();
		 
		  cert[0] = null;
		  loadPKICache();
		  TElCertificateLookup lookup = new TElCertificateLookup(null);
		  try {
		  // Criteria 5121 combines the certificate hash with issuer RDN and serial number; the V2
		  // CertID carries no issuer/serial, so it uses a different criteria value.
		  lookup.setCriteria(5121);
		  lookup.setOptions((short) 7);
		  lookup.setCertificateHash(id.getCertDigest().getDigestValue());
		  lookup.setCertificateHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.uriToDigestMethod(id.getCertDigest().getDigestMethod())));
		  lookup.getIssuerRDN().assign(id.getIssuerSerial().getIssuerRDN());
		  lookup.setSerialNumber(id.getIssuerSerial().getSerialNumber());
		  int idx = FCachedCertificates.findFirst(lookup);
		  if (idx < 0) {
		    FpcBaseProcVarType tmp;
		    if ((tmp = FOnRetrieveCertificate).method.code != null){
		      TElXAdESRetrieveCertificateEventParams args = new TElXAdESRetrieveCertificateEventParams();
		      TElX509Certificate retrieved;
		      try {
		        args.Certificate = null;
		        args.ReleaseObj = false;
		       
		        FOnRetrieveCertificate.invoke(this, provURL, id, args);
		        retrieved = args.Certificate;
		        // ReleaseObj is copied out before args is freed in the finally block, since the
		        // release decision is needed after that point.
		        TSBBoolean.assign(args.ReleaseObj).fpcDeepCopy(release);
		      } finally {
		        Object[] argsHolder = new Object[]{args};
		        SBUtils.freeAndNil(argsHolder);
		        args = (TElXAdESRetrieveCertificateEventParams) argsHolder[0];
		      }
		      if (retrieved != null) {
		        // A handler result that fails the CertID match aborts the whole lookup with an
		        // error; it is never cached.
		        if (!id.isMatch(retrieved)) {
		          throw new EElXMLAdESError(726288, "Retrieved certificate does not match specified CertID.");
		        }
		       
		        // The certificate is cached only if not already present, and the caller gets the
		        // cache's instance at that index, not the handler's object.
		        idx = FCachedCertificates.indexOf(retrieved);
		        if (idx < 0) {
		          idx = FCachedCertificates.getCount();
		          FCachedCertificates.add(retrieved, true);
		        }
		        cert[0] = FCachedCertificates.getCertificate(idx);
		        // When the handler asks for release, the handler's object is freed; the caller
		        // keeps the cached instance taken just above.
		        if (TSBBoolean.assign(release)) {
		          Object[] retrievedHolder = new Object[]{retrieved};
		          SBUtils.freeAndNil(retrievedHolder);
		          retrieved = (TElX509Certificate) retrievedHolder[0];
		        }
		      }
		    }
		   
		    {
		      // Reached whether or not the V1 handler returned a certificate, so a found
		      // certificate is looked up again through the cache and OnCertificateNeeded, and that
		      // result replaces the one stored above.
		      TElX509Certificate[] neededHolder = new TElX509Certificate[]{cert[0]};
		      doCertificateNeeded(lookup, neededHolder);
		      cert[0] = neededHolder[0];
		    }
		  } else
		    cert[0] = FCachedCertificates.getCertificate(idx);
		  } finally {
		    Object[] lookupHolder = new Object[]{lookup};
		    SBUtils.freeAndNil(lookupHolder);
		    lookup = (TElCertificateLookup) lookupHolder[0];
		  }
		 
	}

	protected final void doRetrieveCertificateV2(String provURL, TElXMLCertIDV2 id, TElX509Certificate[] cert /* out */) {
		  TSBBoolean release = new TSBBoolean();
		 
		  cert[0] = null;
		  loadPKICache();
		  TElCertificateLookup lookup = new TElCertificateLookup(null);
		  try {
		  // Only the certificate digest is used here, so the lookup does not set issuer RDN or
		  // serial number.
		  lookup.setCriteria(4096);
		  lookup.setOptions((short) 7);
		  lookup.setCertificateHash(id.getCertDigest().getDigestValue());
		  lookup.setCertificateHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.uriToDigestMethod(id.getCertDigest().getDigestMethod())));
		  int idx = FCachedCertificates.findFirst(lookup);
		  if (idx < 0) {
		    FpcBaseProcVarType tmp;
		    if ((tmp = FOnRetrieveCertificateV2).method.code != null){
		      TElXAdESRetrieveCertificateEventParams args = new TElXAdESRetrieveCertificateEventParams();
		      TElX509Certificate retrieved;
		      try {
		        args.Certificate = null;
		        args.ReleaseObj = false;
		       
		        FOnRetrieveCertificateV2.invoke(this, provURL, id, args);
		        retrieved = args.Certificate;
		        TSBBoolean.assign(args.ReleaseObj).fpcDeepCopy(release);
		      } finally {
		        Object[] argsHolder = new Object[]{args};
		        SBUtils.freeAndNil(argsHolder);
		        args = (TElXAdESRetrieveCertificateEventParams) argsHolder[0];
		      }
		      if (retrieved != null) {
		        if (!id.isMatch(retrieved)) {
		          throw new EElXMLAdESError(726288, "Retrieved certificate does not match specified CertID.");
		        }
		       
		        idx = FCachedCertificates.indexOf(retrieved);
		        if (idx < 0) {
		          idx = FCachedCertificates.getCount();
		          FCachedCertificates.add(retrieved, true);
		        }
		        cert[0] = FCachedCertificates.getCertificate(idx);
		        // Unlike the V1 path, a retrieved certificate returns here at once and
		        // OnCertificateNeeded is never consulted.
		        if (!TSBBoolean.assign(release)) {
		          return;
		        }
		        Object[] retrievedHolder = new Object[]{retrieved};
		        SBUtils.freeAndNil(retrievedHolder);
		        retrieved = (TElX509Certificate) retrievedHolder[0];
		        return;
		      }
		    }
		   
		    {
		      TElX509Certificate[] neededHolder = new TElX509Certificate[]{cert[0]};
		      doCertificateNeeded(lookup, neededHolder);
		      cert[0] = neededHolder[0];
		    }
		  } else
		    cert[0] = FCachedCertificates.getCertificate(idx);
		  } finally {
		    Object[] lookupHolder = new Object[]{lookup};
		    SBUtils.freeAndNil(lookupHolder);
		    lookup = (TElCertificateLookup) lookupHolder[0];
		  }
		 
	}
}
