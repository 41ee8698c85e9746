package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBObject;
import obnorix.DC.TElDCParameters;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * A handler that signs a set of references inside a SOAP message and validates loaded signatures.
 * Before sign, references and the key name can be edited. After sign or loadFromXML, both come
 * from the verifier and editing throws.
 */
public class TElXMLSOAPBaseSignatureHandler extends TElXMLSOAPCustomSignatureHandler
{
	public final int addReference(TElXMLDOMElement element)
	{
		return internalAddReference(element, "", false);
	}
	
	public final int addReference(TElXMLDOMElement element, boolean generateId)
	{
		return internalAddReference(element, "", generateId);
	}
	
	public final int addReference(TElXMLDOMElement element, String uri)
	{
		return internalAddReference(element, uri, false);
	}
	
	public final int addReference(TElXMLCustomElement element)
	{
		if (element == null)
			throw new EElXMLSOAPSecurityError(725003, "No XML element available.");
		return internalAddReference(element.getXMLElement(), "", false);
	}
	
	public final int addReference(TElXMLCustomElement element, boolean generateId)
	{
		if (element == null)
			throw new EElXMLSOAPSecurityError(725003, "No XML element available.");
		return internalAddReference(element.getXMLElement(), "", generateId);
	}
	
	public final int addReference(TElXMLCustomElement element, String uri)
	{
		if (element == null)
			throw new EElXMLSOAPSecurityError(725003, "No XML element available.");
		return internalAddReference(element.getXMLElement(), uri, false);
	}
	
	public final int addReference(TElStream stream, String uri)
	{
		if (getIsCalculated())
			throw new EElXMLSOAPSecurityError(729603, "Cannot sign (signature already calculated)");
		
		TElXMLReference reference;
		reference = new TElXMLReference();
		// The digest method is copied now, so changing ReferencesDigestMethod later does not
		// affect this reference. The uri is used exactly as given.
		reference.setDigestMethod(FReferencesDigestMethod);
		reference.setURI(uri);
		reference.setURIStream(stream);
	
		return getReferences().add(reference);
	}
	
	/**
	 * Completes the signature operation initiated by a prior InitiateAsyncSign call.
	 * 
	 * Description:
	 * 
	 * Use CompleteAsyncSign to finalize the signing operation initiated by a prior InitiateAsyncSign call.
	 * 
	 * @param state An object containing the initial signing operation information returned by the InitiateAsyncSign method.
	 * @see TElDCAsyncState
	 */
	@Override
	public void completeAsyncSign(TElDCAsyncState state)
	{
		// This needs the Signature element from a prior initiateAsyncSign, still inside its
		// document. The completed signature is reloaded and replaces the handler's state.
		if ((FXMLElement == null) || (FXMLElement.getOwnerDocument() == null))
			throw new EElXMLSOAPSecurityError(729605, "Cannot complete async sign (no signature)");
		
		TElXMLSigner signer;
		signer = new TElXMLSigner(null);
		try
		{
			signer.setCryptoProviderManager(getCryptoProviderManager());
			// The whole owner document is passed, not just the Signature element.
			signer.completeAsyncSign(FXMLElement.getOwnerDocument(), state);
			loadFromXML(FXMLElement, FSOAPMessage);
		}
		finally
		{
			Object[] objects = {signer};
			SBUtils.freeAndNil(objects);
		}
	}
	
	public TElXMLSOAPBaseSignatureHandler(TSBBaseObject owner)
	{
		super(owner);
	}
	
	public TElXMLSOAPBaseSignatureHandler()
	{
	}
	
	protected TElXMLReference createStandardReference()
	{
		TElXMLReference result;
		result = new TElXMLReference();
		result.setDigestMethod(FReferencesDigestMethod);
		return result;
	}
	
	/**
	 * reset must run before the storage is freed, because reset calls FCertificates.clear().
	 */
	@Override
	public void Destroy()
	{
		reset();
		Object[] objects = {FCertificates};
		SBUtils.freeAndNil(objects);
		FCertificates = (TElCustomCertStorage) objects[0];
		String[] keyName = new String[1];
		system.fpc_initialize_array_unicodestring(keyName, 0);
		keyName[0] = FKeyName;
		SBUtils.releaseString(keyName);
		FKeyName = keyName[0];
		super.Destroy();
	}
	
	/**
	 * Hooks fire only when a handler method is assigned.
	 */
	protected void doAfterSign(TElXMLSigner ProcSigner)
	{
		if (FOnAfterSign.method.code != null)
			FOnAfterSign.invoke(this, ProcSigner);
	}
	
	protected void doBeforeSign(TElXMLSigner ProcSigner)
	{
		if (FOnBeforeSign.method.code != null)
			FOnBeforeSign.invoke(this, ProcSigner);
	}
	
	protected void doPrepareSignature(TElXMLSigner ProcSigner)
	{
		if (FOnPrepareSignature.method.code != null)
			FOnPrepareSignature.invoke(this, ProcSigner);
	}
	
	public final String getKeyName()
	{
		// After sign or loadFromXML, the name comes from the loaded signature, not from
		// setKeyName.
		if (getIsCalculated() && (FVerifier != null))
			return FVerifier.getKeyName();
		return FKeyName;
	}
	
	public final TElXMLReferenceList getReferences()
	{
		// Once calculated, this returns the verifier's list, so adding to it does not feed a new
		// signature. Before that, the list is created on first use.
		if (FCalculated && (FVerifier != null))
			return FVerifier.getReferences();
	
		if (FReferences == null)
			FReferences = new TElXMLReferenceList();
		return FReferences;
	}
	
	protected String getStandardElementId(TElXMLDOMElement element)
	{
		return SBXMLUtils.getElementId(element);
	}
	
	protected final void beginAsyncOperation(TElDCParameters asyncPars, byte[] asyncData)
	{
		// asyncData is cloned, so later changes by the caller have no effect. The previous state
		// is cleared so the returned state always belongs to this run.
		FAsyncMode = true;
		FAsyncPars = asyncPars;
		FAsyncState = null;
		FAsyncData = SBBufferUtils.cloneArray(asyncData);
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElXMLDOMElement element)
	{
		// No certificate is given, which sign accepts only in async mode. Both key flags are false
		// and dataParams is 0.
		return initiateAsyncSign(element, (TElX509Certificate)null, false, false, (short)0);
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElXMLDOMElement element, TElX509Certificate certificate)
	{
		return initiateAsyncSign(element, certificate, true);
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElXMLDOMElement element, TElX509Certificate certificate, boolean includeKey)
	{
		// Same defaults as the matching sign overload: includeKeyValue true, dataParams 8.
		return initiateAsyncSign(element, certificate, includeKey, true, (short)8);
	}
	
	public TElDCAsyncState initiateAsyncSign(TElXMLDOMElement element, TElX509Certificate certificate, boolean includeKey, boolean includeKeyValue, short dataParams)
	{
		// Every initiateAsyncSign overload has this shape: enter async mode, run the matching sign
		// overload, and leave async mode whether sign returns or throws. A failed call therefore
		// never leaves the handler signing asynchronously. Here the async data is empty; overloads
		// that take asyncData pass theirs on.
		beginAsyncOperation(null, SBUtils.emptyArray());
		try
		{
			sign(element, certificate, includeKey, includeKeyValue, dataParams);
		}
		catch (java.lang.Throwable e)
		{
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElXMLDOMElement element, TElCustomCertStorage storage)
	{
		return initiateAsyncSign(element, storage, true);
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElXMLDOMElement element, TElCustomCertStorage storage, boolean includeKey)
	{
		return initiateAsyncSign(element, storage, includeKey, true, (short)8);
	}
	
	public TElDCAsyncState initiateAsyncSign(TElXMLDOMElement element, TElCustomCertStorage storage, boolean includeKey, boolean includeKeyValue, short dataParams)
	{
		beginAsyncOperation(null, SBUtils.emptyArray());
		try
		{
			sign(element, storage, includeKey, includeKeyValue, dataParams);
		}
		catch (java.lang.Throwable e)
		{
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	public TElDCAsyncState initiateAsyncSign(TElXMLDOMElement element, TElXMLKeyInfoData keyData, short signatureMethod, boolean includeKey)
	{
		beginAsyncOperation(null, SBUtils.emptyArray());
		try
		{
			sign(element, keyData, signatureMethod, includeKey);
		}
		catch (java.lang.Throwable e)
		{
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters params, TElXMLDOMElement element)
	{
		return initiateAsyncSign(params, element, (TElX509Certificate)null, false, false, (short)0);
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters params, TElXMLDOMElement element, TElX509Certificate certificate)
	{
		return initiateAsyncSign(params, element, certificate, true);
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters params, TElXMLDOMElement element, TElX509Certificate certificate, boolean includeKey)
	{
		return initiateAsyncSign(params, element, certificate, includeKey, true, (short)8);
	}
	
	public TElDCAsyncState initiateAsyncSign(TElDCParameters params, TElXMLDOMElement element, TElX509Certificate certificate, boolean includeKey, boolean includeKeyValue, short dataParams)
	{
		beginAsyncOperation(params, SBUtils.emptyArray());
		try
		{
			sign(element, certificate, includeKey, includeKeyValue, dataParams);
		}
		catch (java.lang.Throwable e)
		{
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters params, TElXMLDOMElement element, TElCustomCertStorage storage)
	{
		return initiateAsyncSign(params, element, storage, true);
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters params, TElXMLDOMElement element, TElCustomCertStorage storage, boolean includeKey)
	{
		return initiateAsyncSign(params, element, storage, includeKey, true, (short)8);
	}
	
	public TElDCAsyncState initiateAsyncSign(TElDCParameters params, TElXMLDOMElement element, TElCustomCertStorage storage, boolean includeKey, boolean includeKeyValue, short dataParams)
	{
		beginAsyncOperation(params, SBUtils.emptyArray());
		try
		{
			sign(element, storage, includeKey, includeKeyValue, dataParams);
		}
		catch (java.lang.Throwable e)
		{
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	public TElDCAsyncState initiateAsyncSign(TElDCParameters params, TElXMLDOMElement element, TElXMLKeyInfoData keyData, short signatureMethod, boolean includeKey)
	{
		beginAsyncOperation(params, SBUtils.emptyArray());
		try
		{
			sign(element, keyData, signatureMethod, includeKey);
		}
		catch (java.lang.Throwable e)
		{
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElXMLDOMElement element, TElX509Certificate certificate, boolean includeKey, boolean includeKeyValue, short dataParams, byte[] asyncData)
	{
		beginAsyncOperation(null, asyncData);
		try
		{
			sign(element, certificate, includeKey, includeKeyValue, dataParams);
		}
		catch (java.lang.Throwable e)
		{
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElXMLDOMElement element, TElCustomCertStorage storage, boolean includeKey, boolean includeKeyValue, short dataParams, byte[] asyncData)
	{
		beginAsyncOperation(null, asyncData);
		try
		{
			sign(element, storage, includeKey, includeKeyValue, dataParams);
		}
		catch (java.lang.Throwable e)
		{
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElXMLDOMElement element, TElXMLKeyInfoData keyData, short signatureMethod, boolean includeKey, byte[] asyncData)
	{
		beginAsyncOperation(null, asyncData);
		try
		{
			sign(element, keyData, signatureMethod, includeKey);
		}
		catch (java.lang.Throwable e)
		{
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters asyncPars, TElXMLDOMElement element, TElX509Certificate certificate, boolean includeKey, boolean includeKeyValue, short dataParams, byte[] asyncData)
	{
		beginAsyncOperation(asyncPars, asyncData);
		try
		{
			sign(element, certificate, includeKey, includeKeyValue, dataParams);
		}
		catch (java.lang.Throwable e)
		{
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters asyncPars, TElXMLDOMElement element, TElCustomCertStorage storage, boolean includeKey, boolean includeKeyValue, short dataParams, byte[] asyncData)
	{
		beginAsyncOperation(asyncPars, asyncData);
		try
		{
			sign(element, storage, includeKey, includeKeyValue, dataParams);
		}
		catch (java.lang.Throwable e)
		{
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters asyncPars, TElXMLDOMElement element, TElXMLKeyInfoData keyData, short signatureMethod, boolean includeKey, byte[] asyncData)
	{
		beginAsyncOperation(asyncPars, asyncData);
		try
		{
			sign(element, keyData, signatureMethod, includeKey);
		}
		catch (java.lang.Throwable e)
		{
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	protected final int internalAddReference(TElXMLDOMElement element, String uri, boolean generateId)
	{
		if (getIsCalculated())
			throw new EElXMLSOAPSecurityError(729603, "Cannot sign (signature already calculated)");
	
		if (element == null)
			throw new EElXMLSOAPSecurityError(725003, "No XML element available.");
	
		String id;
		id = "";
		// An element sitting directly under the document is referenced with an empty URI and needs
		// no Id. Any other element is referenced through its Id attribute.
		if (!(element.getParentNode() instanceof TElXMLDOMDocument))
		{
			id = getStandardElementId(element);
			// An existing Id always wins. The uri argument is used only when the element has no
			// Id.
			if ((id == null ? 0 : id.length()) <= 0)
			{
				if ((uri == null ? 0 : uri.length()) <= 0)
				{
					// With no Id, no uri and generation not allowed, the element cannot be
					// referenced, so this throws.
					if (generateId)
					{
						uri = id;
						// Masking with 0xffffffffL reads the random int as unsigned, so the text
						// never carries a minus sign. A generated value of 42 gives the Id
						// "id-42".
						uri = "id-" + SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xffffffffL);
					}
					else
						throw new EElXMLSOAPSecurityError(729606, "The target element doesn't have an Id");
				}
	
				// This writes the Id attribute into the caller's document, so the tree is changed
				// even if signing fails later.
				setStandardElementId(element, uri);

				id = uri;
			}
			// This forms a same-document reference: Id "id-42" becomes URI "#id-42".
			id = "#" + id;
		}
	
		TElXMLReference reference;
		reference = createStandardReference();
		reference.setURI(id);
		reference.setURINode(element);
		return getReferences().add(reference);
	}
	
	protected final TElXMLDOMElement internalSign(TElXMLDOMElement element, TElXMLKeyInfoData keyData, short signatureMethod, boolean includeKey)
	{
		TElXMLSigner signer;
		TSBObject elObj;
		elObj = new TSBObject();
		TElXMLDOMNode tmp;
		signer = new TElXMLSigner(null);
		try
		{
			signer.setCryptoProviderManager(getCryptoProviderManager());
	
			// If the caller assigned a XAdES signer that has no qualifying properties yet, they
			// are generated here, before the references are handed to the signer.
			if (FXAdESProcessor instanceof TElXAdESSigner)
			{
				signer.setXAdESProcessor((TElXAdESSigner)FXAdESProcessor);
				if (signer.getXAdESProcessor().getQualifyingProperties() == null)
					signer.getXAdESProcessor().generate();
			}
			signer.setReferences(getReferences());
	
			signer.setSignatureType((short)4);
			signer.setCanonicalizationMethod((short)1);
			signer.setSignatureMethod(signatureMethod);
	
			signer.setIncludeKey(includeKey);
			signer.setKeyData(keyData);
			signer.setKeyName(FKeyName);
	
			// The hook order is fixed. Prepare fires before the signature value is computed,
			// before-sign fires after it is computed but before it is saved, and after-sign fires
			// once it is saved.
			doPrepareSignature(signer);
	
			// In async mode the signature value is only set up here. The final value arrives
			// through completeAsyncSign.
			if (!FAsyncMode)
				signer.generateSignature();
			else
				signer.generateSignatureAsync();
	
			doBeforeSign(signer);
	
			if (!FAsyncMode)
			{
				TSBObject.assign((Object)element).fpcDeepCopy(elObj);
				signer.save(elObj);
				tmp = (TElXMLDOMNode)elObj.value;
			}
			else
			{
				TSBObject.assign((Object)element).fpcDeepCopy(elObj);
				// The async state is stored on the handler, not returned. endAsyncOperation later
				// hands it to the caller.
				FAsyncState = signer.initiateAsyncSign(FAsyncPars, elObj, FAsyncData);
				tmp = (TElXMLDOMNode)elObj.value;
			}
			doAfterSign(signer);
			// Callers get the new Signature element, not the element passed in. sign reloads the
			// handler from it.
			return signer.getSignature().getXMLElement();
		}
		finally
		{
			// The signer is released on every path. The signature element has already been read by
			// the time this runs.
			Object[] objects = {signer};
			SBUtils.freeAndNil(objects);
		}
	}
	
	protected final TSBXMLSOAPSignatureValidationStatus internalValidate()
	{
		TSBXMLSOAPSignatureValidationStatus result;
		result = TSBXMLSOAPSignatureValidationStatus.ssvsUnknown;
		// Reference digests are checked only after the signature value verifies. The first
		// mismatch returns at once, and an empty reference list counts as valid.
		if (FVerifier.validateSignature())
		{
			result = TSBXMLSOAPSignatureValidationStatus.ssvsValid;
			for (int i= 0, _for = FVerifier.getReferences().getCount()-1; i <= _for; ++i)
			{
				if (!FVerifier.validateReference(FVerifier.getReferences().getReference(i)))
				{
					result = TSBXMLSOAPSignatureValidationStatus.ssvsInvalidReferenceDigest;
					return result;
				}
			}
		}
		else
		{
			// A failed signature check is reported as ssvsNoKey when the verifier still needs key
			// data, and as ssvsInvalidSignature otherwise.
			if (FVerifier.getKeyDataNeeded())
				result = TSBXMLSOAPSignatureValidationStatus.ssvsNoKey;
			else
				result = TSBXMLSOAPSignatureValidationStatus.ssvsInvalidSignature;
		}
		return result;
	}
	
	protected void loadCertificates()
	{
		// Certificates from every X509Data item go into FCertificates, whether a single
		// certificate or a whole storage. Other KeyInfo kinds are left for validate to try.
		for (int i= 0, _for = FVerifier.getSignature().getKeyInfo().getCount()-1; i <= _for; ++i)
		{
			if (FVerifier.getSignature().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoX509Data)
			{
				TElXMLKeyInfoX509Data x509Data;
				x509Data = ((TElXMLKeyInfoX509Data)FVerifier.getSignature().getKeyInfo().getItem(i));
				if (x509Data.getCertificate() != null)
					FCertificates.add(x509Data.getCertificate(), true);
				if (x509Data.getCertStorage() != null)
					x509Data.getCertStorage().exportTo(FCertificates);
			}
		}
	}
	
	@Override
	public void loadFromXML(TElXMLDOMElement element, TElXMLSOAPMessage soapMsg)
	{
		// reset must run first. It frees the old reference list, the verifier and an owned XAdES
		// processor, but it leaves FAsyncState untouched, so initiateAsyncSign can still return
		// the state after sign has reloaded the result through here.
		reset();
		FSOAPMessage = soapMsg;
		FXMLElement = element;
		FCalculated = true;
		FVerifier = new TElXMLVerifier(null);
		// After loading, the handler owns a fresh XAdES verifier, and the ownership flag stays
		// true. A processor assigned later through setXAdESProcessor will therefore be freed by
		// reset or Destroy.
		FOwnXAdESProcessor = true;
		FXAdESProcessor = new TElXAdESVerifier(null);
		FVerifier.setXAdESProcessor((TElXAdESVerifier)FXAdESProcessor);
	
		// Certificates and references are read from the loaded Signature, so load must come before
		// both.
		FVerifier.load(element);
		loadCertificates();
		resolveReferences();
	}
	
	@Override
	public void reset()
	{
		super.reset();
		Object[] references = {FReferences};
		SBUtils.freeAndNil(references);
		FReferences = (TElXMLReferenceList) references[0];
		Object[] verifier = {FVerifier};
		SBUtils.freeAndNil(verifier);
		FVerifier = (TElXMLVerifier) verifier[0];
		// The storage is emptied but kept. It is freed only in Destroy.
		FCertificates.clear();
		FSignerCertificate = null;
		FSignerKeyData = null;
		FAsyncMode = false;
		// A processor the handler does not own is only dropped, never freed.
		if (!FOwnXAdESProcessor)
			FXAdESProcessor = (TElXAdESProcessor)null;
		else
		{
			Object[] processor = {FXAdESProcessor};
			SBUtils.freeAndNil(processor);
			FXAdESProcessor = (TElXAdESProcessor) processor[0];
		}
	}
	
	public final void setKeyName(String value)
	{
		// Once calculated, the key name is fixed and the name read from the signature is reported
		// instead.
		if (getIsCalculated())
			throw new EElXMLSOAPSecurityError(729603, "Cannot sign (signature already calculated)");
		FKeyName = value;
	}
	
	protected void setStandardElementId(TElXMLDOMElement element, String idstr)
	{
		if (element == null)
			throw new EElXMLSOAPSecurityError(725003, "No XML element available.");
		// The attribute name is exactly "Id". Subclasses can override this and
		// getStandardElementId together to use another attribute.
		element.setAttribute("Id", idstr);
	}
	
	public final void setXAdESProcessor(TElXAdESProcessor newValue)
	{
		// Assigning the current processor again does nothing. The ownership flag is not changed
		// here, so a new processor inherits whatever the flag says.
		if (FXAdESProcessor != newValue)
		{
			if (FOwnXAdESProcessor)
			{
				Object[] processor = {FXAdESProcessor};
				SBUtils.freeAndNil(processor);
				FXAdESProcessor = (TElXAdESProcessor) processor[0];
			}
			FXAdESProcessor = newValue;
		}
	}
	
	/**
	 * Signs the element with the specified certificate.
	 * 
	 * Description:
	 * 
	 * Use Sign to immediately sign the referenced data objects specified by the References property with the specified certificate.
	 * 
	 * Sign internally calls InternalSign and LoadFromXML.
	 * 
	 * @param element Element to place the signature into.
	 * @param certificate Certificate to generate signature with.
	 * @see TElXMLSigner#generateSignature()
	 * @see #loadFromXML(TElXMLDOMElement, TElXMLSOAPMessage)
	 * @see #getReferences()
	 * @see #addReference(TElXMLDOMElement)
	 */
	public final void sign(TElXMLDOMElement element, TElX509Certificate certificate)
	{
		sign(element, certificate, true);
	}
	
	/**
	 * Signs the element with the specified certificate.
	 * 
	 * Description:
	 * 
	 * Use Sign to immediately sign the referenced data objects specified by the References property with the specified certificate.
	 * 
	 * Sign internally calls InternalSign and LoadFromXML.
	 * 
	 * @param element Element to place the signature into.
	 * @param certificate Certificate to generate signature with.
	 * @param includeKey If <b>True</b> then the signer certificate is included in the signature;
	 *            otherwise it is not included.
	 * @see #loadFromXML(TElXMLDOMElement, TElXMLSOAPMessage)
	 * @see #getReferences()
	 * @see #addReference(TElXMLDOMElement)
	 */
	public final void sign(TElXMLDOMElement element, TElX509Certificate certificate, boolean includeKey)
	{
		sign(element, certificate, includeKey, true, (short)8);
	}
	
	/**
	 * Signs the element with the specified certificate.
	 * 
	 * Description:
	 * 
	 * Use this Sign overload to specify a certificate for signing the document.
	 * 
	 * Sign internally calls InternalSign and LoadFromXML.
	 * 
	 * @param element Element to place the signature into.
	 * @param certificate Certificate that will be included in the signature.
	 * @param includeKey If <b>True</b> then the signer certificate is included in the signature;
	 *            otherwise it is not included.
	 * @param includeKeyValue If <b>True</b> then the signer's public key is included in the signature;
	 *            otherwise it is not included.
	 * @param dataParams Signer certificate parameters to be included in the signature.
	 * @see #loadFromXML(TElXMLDOMElement, TElXMLSOAPMessage)
	 * @see #getReferences()
	 * @see #addReference(TElXMLDOMElement)
	 */
	public void sign(TElXMLDOMElement element, TElX509Certificate certificate, boolean includeKey, boolean includeKeyValue, short dataParams)
	{
		// Checks run in this order: not yet calculated, attached to a SOAP message, at least one
		// reference, then a key source.
		if (getIsCalculated())
			throw new EElXMLSOAPSecurityError(729603, "Cannot sign (signature already calculated)");
	
		if (FSOAPMessage == null)
			throw new EElXMLSOAPSecurityError(729602, "The signature handler is not attached to the envelope");
	
		if (getReferences().getCount() == 0)
			throw new EElXMLSOAPSecurityError(729607, "Nothing to sign");
	
		// A null certificate is accepted only in async mode, where the signature is finished later
		// through completeAsyncSign.
		if ((certificate == null) && !FAsyncMode)
			throw new EElXMLSOAPSecurityError(729608, "No certificate");
	
		if (certificate == null)
			element = internalSign(element, null, (short)2, includeKey);
		else
		{
			TElXMLKeyInfoX509Data x509KeyData;
			x509KeyData = new TElXMLKeyInfoX509Data(false, FCryptoProviderManager, null);
			try
			{
				x509KeyData.setCertificate(certificate);
				x509KeyData.setIncludeDataParams(dataParams);
				x509KeyData.setIncludeKeyValue(includeKeyValue);
	
				// The signature method is chosen from the certificate's public key algorithm
				// together with FReferencesDigestMethod.
				element = internalSign(element, x509KeyData, SBXMLSec.chooseSignatureMethodByCertificateAlgorithm(certificate.getPublicKeyAlgorithm(), FReferencesDigestMethod, false), includeKey);
			}
			finally
			{
				Object[] objects = {x509KeyData};
				SBUtils.freeAndNil(objects);
			}
		}
	
		// Reloading puts the handler into the calculated state. From now on the references, key
		// name and verifier come from the produced signature.
		loadFromXML(element, FSOAPMessage);
	}
	
	/**
	 * Signs the element with the certificate from the provided certificate storage.
	 * 
	 * Description:
	 * 
	 * Use Sign to immediately sign the referenced data objects specified by the References property with the certificate found in the provided certificate storage.
	 * 
	 * Sign internally calls InternalSign and LoadFromXML.
	 * 
	 * @param element Element to place the signature into.
	 * @param storage Certificate storage to generate signature with.
	 * @see #loadFromXML(TElXMLDOMElement, TElXMLSOAPMessage)
	 * @see #getReferences()
	 * @see #addReference(TElXMLDOMElement)
	 */
	public final void sign(TElXMLDOMElement element, TElCustomCertStorage storage)
	{
		sign(element, storage, true);
	}
	
	/**
	 * Signs the element with the certificate from the provided certificate storage.
	 * 
	 * Description:
	 * 
	 * Use Sign to immediately sign the referenced data objects specified by the References property with the certificate found in the provided certificate storage.
	 * 
	 * Sign internally calls InternalSign and LoadFromXML.
	 * 
	 * @param element Element to place the signature into.
	 * @param storage Certificate storage to generate signature with.
	 * @param includeKey If <b>True</b> then the signer certificate is included in the signature;
	 *            otherwise it is not included.
	 * @see #loadFromXML(TElXMLDOMElement, TElXMLSOAPMessage)
	 * @see #getReferences()
	 * @see #addReference(TElXMLDOMElement)
	 */
	public final void sign(TElXMLDOMElement element, TElCustomCertStorage storage, boolean includeKey)
	{
		sign(element, storage, includeKey, true, (short)8);
	}
	
	/**
	 * Signs the element with the certificate from the provided certificate storage.
	 * 
	 * Description:
	 * 
	 * Use Sign to immediately sign the referenced data objects specified by the References property with the certificate found in the provided certificate storage.
	 * 
	 * Sign internally calls InternalSign and LoadFromXML.
	 * 
	 * @param element Element to place the signature into.
	 * @param storage Certificate storage to generate signature with.
	 * @param includeKey If <b>True</b> then the signer certificate is included in the signature;
	 *            otherwise it is not included.
	 * @see #loadFromXML(TElXMLDOMElement, TElXMLSOAPMessage)
	 * @see #getReferences()
	 * @see #addReference(TElXMLDOMElement)
	 */
	public void sign(TElXMLDOMElement element, TElCustomCertStorage storage, boolean includeKey, boolean includeKeyValue, short dataParams)
	{
		if (getIsCalculated())
			throw new EElXMLSOAPSecurityError(729603, "Cannot sign (signature already calculated)");
	
		if (FSOAPMessage == null)
			throw new EElXMLSOAPSecurityError(729602, "The signature handler is not attached to the envelope");
	
		if (getReferences().getCount() == 0)
			throw new EElXMLSOAPSecurityError(729607, "Nothing to sign");
	
		if ((storage == null) || (storage.getCount() == 0))
			throw new EElXMLSOAPSecurityError(729608, "No certificate");
	
		TElXMLKeyInfoX509Data x509Data;
		x509Data = new TElXMLKeyInfoX509Data(false, FCryptoProviderManager, null);
		try
		{
			x509Data.setCertStorage(storage);
			x509Data.setIncludeDataParams((short)8);
			x509Data.setIncludeKeyValue(includeKeyValue);
			// The signature method is chosen from the first certificate in the storage only.
			if (storage.getCount() > 0)
				loadFromXML(internalSign(element, x509Data, SBXMLSec.chooseSignatureMethodByCertificateAlgorithm(storage.getCertificate(0).getPublicKeyAlgorithm(), FReferencesDigestMethod, false), includeKey), FSOAPMessage);
			else
				throw new EElXMLSOAPSecurityError(729608, "No certificate");
		}
		finally
		{
			Object[] objects = {x509Data};
			SBUtils.freeAndNil(objects);
		}
	}
	
	/**
	 * Signs the element with the given parameters.
	 * 
	 * Description:
	 * 
	 * Sign signs the referenced data objects specified by the References property using the given key and signature algorithm parameters.
	 * 
	 * Sign internally calls InternalSign and LoadFromXML.
	 * 
	 * @param element Element to place the signature into.
	 * @param keyData Key data to generate signature with.
	 * @param signatureMethod Signature method to be used. Should match the type of data specified in the keyData
	 *            parameter.
	 * @param includeKey If <b>True</b> then the signer certificate (if available) is included in the signature;
	 *            otherwise it is not included.
	 * @see #loadFromXML(TElXMLDOMElement, TElXMLSOAPMessage)
	 * @see #getReferences()
	 * @see #addReference(TElXMLDOMElement)
	 */
	public void sign(TElXMLDOMElement element, TElXMLKeyInfoData keyData, short signatureMethod, boolean includeKey)
	{
		if (getIsCalculated())
			throw new EElXMLSOAPSecurityError(729603, "Cannot sign (signature already calculated)");
	
		if (FSOAPMessage == null)
			throw new EElXMLSOAPSecurityError(729602, "The signature handler is not attached to the envelope");
	
		if (getReferences().getCount() == 0)
			throw new EElXMLSOAPSecurityError(729607, "Nothing to sign");
	
		// signatureMethod goes to the signer unchecked, so it has to match the kind of key in
		// keyData.
		if (keyData == null)
			throw new EElXMLSOAPSecurityError(729609, "No key data");
	
		loadFromXML(internalSign(element, keyData, signatureMethod, includeKey), FSOAPMessage);
	}
	
	/**
	 * Processes the signed document, verifies signature and references.
	 * 
	 * Description:
	 * 
	 * Use this Validate overload to verify the signed XML document as it is.
	 * 
	 * The method processes the Signature element of the XML document, and verifies
	 * signature value. After that it validates each Reference element in the SignedInfo section of the element, verifying the
	 * digest of referenced objects.
	 * 
	 * @return Result of the signature validation.
	 */
	public final TSBXMLSOAPSignatureValidationStatus validate()
	{
		TSBXMLSOAPSignatureValidationStatus result;
		result = TSBXMLSOAPSignatureValidationStatus.ssvsUnknown;
		SBUtils.checkLicenseKey();
	
		if ((SBUtils.swSLicenseKeySet()) && (!(SBUtils.swSPackageIncluded(4))))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
	
	
		// Signer results from an earlier validation are cleared first, so they only ever describe
		// this run.
		FSignerCertificate = null;
		FSignerKeyData = null;
	
		if (!getIsCalculated() || (FVerifier == null))
			throw new EElXMLSOAPSecurityError(729604, "Cannot validate (signature is not calculated)");
	
		// If no key source gives a status other than ordinal 2, the last attempt's status is
		// returned. With no certificates and no other key info, it stays ssvsNoKey.
		result = TSBXMLSOAPSignatureValidationStatus.ssvsNoKey;
		TElXMLKeyInfoX509Data x509Data;
		x509Data = new TElXMLKeyInfoX509Data(false, getCryptoProviderManager(), null);
		FVerifier.setKeyData(x509Data);
		boolean foundvalidone;
		foundvalidone = false;
		try
		{
			TElX509Certificate previousValidated;
			previousValidated = (TElX509Certificate)null;
			// The first certificate of the first chain is tried before the rest. The loop below
			// skips it by identity.
			if (FCertificates.getChainCount() > 0)
			{
				previousValidated = FCertificates.getCertificate(FCertificates.getChain(0));
				x509Data.setCertificate(previousValidated);
				result = internalValidate();
				// Ordinal 2 means keep searching. Any other status, including a digest failure,
				// ends the search with that result.
				if (result.fpcOrdinal() != 2)
				{
					foundvalidone = true;
					FSignerCertificate = FVerifier.getSignerCertificate();
				}
			}
			if (!foundvalidone)
			{
				for (int i= 0, _for = FCertificates.getCount()-1; i <= _for; ++i)
				{
					if (FCertificates.getCertificate(i) != previousValidated)
					{
						x509Data.setCertificate(FCertificates.getCertificate(i));
						result = internalValidate();
						if (result.fpcOrdinal() != 2)
						{
							FSignerCertificate = FVerifier.getSignerCertificate();
							foundvalidone = true;
							break;
						}
					}
				}
			}
		}
		finally
		{
			// The temporary key data is freed and detached from the verifier even if validation
			// throws.
			Object[] objects = {x509Data};
			SBUtils.freeAndNil(objects);
			FVerifier.setKeyData((TElXMLKeyInfoData)null);
		}
		if (!foundvalidone)
		{
			// fall back to the non-X.509 key data embedded in the signature
			for (int i= 0, _for = FVerifier.getSignature().getKeyInfo().getCount()-1; i <= _for; ++i)
			{
				if (FVerifier.getSignature().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoData)
				{
					if (!(FVerifier.getSignature().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoX509Data))
					{
						// Each non-X.509 KeyInfo item from the signature itself is tried in turn
						// and detached again right after.
						FVerifier.setKeyData((TElXMLKeyInfoData)FVerifier.getSignature().getKeyInfo().getItem(i));
						result = internalValidate();
						FVerifier.setKeyData((TElXMLKeyInfoData)null);
						if (result.fpcOrdinal() != 2)
						{
							FSignerKeyData = (TElXMLKeyInfoData)FVerifier.getSignature().getKeyInfo().getItem(i);
							break;
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Processes the signed document, verifies signature and references using the given storage.
	 * 
	 * Description:
	 * 
	 * Use this Validate overload to verify the signed XML document using the given certificate storage.
	 * 
	 * The method processes the Signature element of the XML document, and verifies
	 * signature value. After that it validates each Reference element in the SignedInfo section of the element, verifying the
	 * digest of referenced objects.
	 * 
	 * @param storage The certificate storage that contains the signer certificate (if the signature being validated was produced with such a certificate).
	 * @return Result of the signature validation.
	 */
	public final TSBXMLSOAPSignatureValidationStatus validate(TElCustomCertStorage storage)
	{
		TSBXMLSOAPSignatureValidationStatus result;
		result = TSBXMLSOAPSignatureValidationStatus.ssvsUnknown;
		SBUtils.checkLicenseKey();
	
		if ((SBUtils.swSLicenseKeySet()) && (!(SBUtils.swSPackageIncluded(4))))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
	
	
		result = validate();
		// The storage is searched only when the built-in search ended with ordinal 2 or 4. Any
		// other outcome is returned unchanged.
		if ((result.fpcOrdinal() == 2) || (result.fpcOrdinal() == 4))
		{
			TElXMLKeyInfoX509Data x509Data;
			x509Data = new TElXMLKeyInfoX509Data(false, getCryptoProviderManager(), null);
			FVerifier.setKeyData(x509Data);
			try
			{
				// Each storage certificate overwrites result, so if none succeeds the caller sees
				// the last attempt's status.
				for (int i= 0, _for = storage.getCount()-1; i <= _for; ++i)
				{
					x509Data.setCertificate(storage.getCertificate(i));
					result = internalValidate();
					if (result.fpcOrdinal() != 2)
					{
						FSignerCertificate = FVerifier.getSignerCertificate();
						break;
					}
				}
			}
			finally
			{
				Object[] objects = {x509Data};
				SBUtils.freeAndNil(objects);
				FVerifier.setKeyData((TElXMLKeyInfoData)null);
			}
		}
		return result;
	}
	
	/**
	 * Processes the signed document, verifies signature and references using the given signer certificate.
	 * 
	 * Description:
	 * 
	 * Use this Validate overload to verify the signed XML document using the given signer's certificate.
	 * 
	 * The method processes the Signature element of the XML document, and verifies
	 * signature value. After that it validates each Reference element in the SignedInfo section of the element, verifying the
	 * digest of referenced objects.
	 * 
	 * @param certificate The signer certificate.
	 * @return Result of the signature validation.
	 */
	public final TSBXMLSOAPSignatureValidationStatus validate(TElX509Certificate certificate)
	{
		TSBXMLSOAPSignatureValidationStatus result;
		result = TSBXMLSOAPSignatureValidationStatus.ssvsUnknown;
		SBUtils.checkLicenseKey();
	
		if ((SBUtils.swSLicenseKeySet()) && (!(SBUtils.swSPackageIncluded(4))))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
	
	
		FSignerCertificate = null;
		FSignerKeyData = null;
	
		// The certificate is checked before the calculated state. A null certificate therefore
		// reports 729608 even on an unsigned handler.
		if (certificate == null)
			throw new EElXMLSOAPSecurityError(729608, "No certificate");
	
		if (!getIsCalculated() || (FVerifier == null))
			throw new EElXMLSOAPSecurityError(729604, "Cannot validate (signature is not calculated)");
	
		TElXMLKeyInfoX509Data x509Data;
		x509Data = new TElXMLKeyInfoX509Data(false, getCryptoProviderManager(), null);
		x509Data.setCertificate(certificate);
		FVerifier.setKeyData(x509Data);
		try
		{
			result = internalValidate();
		}
		finally
		{
			Object[] objects = {x509Data};
			SBUtils.freeAndNil(objects);
		}
		if (result.fpcOrdinal() != 2)
			FSignerCertificate = FVerifier.getSignerCertificate();
		return result;
	}
	
	/**
	 * Processes the signed document, verifies signature and references using the given signer's key data.
	 * 
	 * Description:
	 * 
	 * Use this Validate overload to verify the signed XML document using the given signer's key parameters.
	 * 
	 * The method processes the Signature element of the XML document, and verifies
	 * signature value. After that it validates each Reference element in the SignedInfo section of the element, verifying the
	 * digest of referenced objects.
	 * 
	 * @param keyData The signer's key data.
	 * @return Result of the signature validation.
	 */
	public final TSBXMLSOAPSignatureValidationStatus validate(TElXMLKeyInfoData keyData)
	{
		TSBXMLSOAPSignatureValidationStatus result;
		result = TSBXMLSOAPSignatureValidationStatus.ssvsUnknown;
		SBUtils.checkLicenseKey();
	
		if ((SBUtils.swSLicenseKeySet()) && (!(SBUtils.swSPackageIncluded(4))))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
	
	
		FSignerCertificate = null;
		FSignerKeyData = null;
		if (keyData == null)
			throw new EElXMLSOAPSecurityError(729609, "No key data");
	
		if (!getIsCalculated() || (FVerifier == null))
			throw new EElXMLSOAPSecurityError(729604, "Cannot validate (signature is not calculated)");
	
		// keyData belongs to the caller and stays set on the verifier after return. FSignerKeyData
		// points at the same object.
		FVerifier.setKeyData(keyData);
		result = internalValidate();
		if (result.fpcOrdinal() != 2)
			FSignerKeyData = keyData;
		return result;
	}
	
	public static TElXMLSOAPBaseSignatureHandler create(Class<? extends TElXMLSOAPCustomSignatureHandler> cls)
	{
		FpcBaseProcVarType classMethod;

		// create__fpcvirtualclassmethod__ is looked up on cls, so the class passed in decides
		// which handler is built. This class's own version builds a plain base handler.
		VirtualClassMethod localMethod = new VirtualClassMethod();
		((VirtualClassMethod)(classMethod = new VirtualClassMethod(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }))).fpcDeepCopy(localMethod);
		return localMethod.invoke();
	}

	public static TElXMLSOAPBaseSignatureHandler create__fpcvirtualclassmethod__(Class<? extends TElXMLSOAPCustomSignatureHandler> cls)
	{
		return new TElXMLSOAPBaseSignatureHandler();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public static String getName(Class<? extends TElXMLSOAPCustomSignatureHandler> cls)
	{
		return TElXMLSOAPCustomSignatureHandler.getName(cls);
	}

	public static String getName__fpcvirtualclassmethod__(Class<? extends TElXMLSOAPCustomSignatureHandler> cls)
	{
		// This fixed name is the handler's display name.
		return "XML-DSIG Signature Handler";
	}

	protected static boolean isSignatureSupported(Class<? extends TElXMLSOAPCustomSignatureHandler> cls, TElXMLDOMElement element)
	{
		return TElXMLSOAPCustomSignatureHandler.isSignatureSupported(cls, element);
	}

	protected static boolean isSignatureSupported__fpcvirtualclassmethod__(Class<? extends TElXMLSOAPCustomSignatureHandler> cls, TElXMLDOMElement element)
	{
		return TElXMLSOAPCustomSignatureHandler.isSignatureSupported__fpcvirtualclassmethod__(cls, element);
	}

	protected final TElDCAsyncState endAsyncOperation()
	{
		// FAsyncState and FAsyncData are kept here. The state returned is the one internalSign
		// stored, even though sign has already passed through reset by then.
		FAsyncMode = false;
		FAsyncPars = null;
		return FAsyncState;
	}

	protected void resolveReferences()
	{
	}

	/**
	 * Contains the certificates loaded from the signature.
	 */
	public TElCustomCertStorage getCertificates()
	{
		return FCertificates;
	}

	/**
	 * Fires right after the new signature element has been generated.
	 */
	public TSBXMLSOAPAfterSignEvent getOnAfterSign()
	{
		// This returns a copy, so editing it does not change the handler; use setOnAfterSign
		// instead.
		TSBXMLSOAPAfterSignEvent result = new obnorix.XMLSecurity.TSBXMLSOAPAfterSignEvent();
		FOnAfterSign.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires after the signature has been generated and before it is saved.
	 */
	public TSBXMLSOAPBeforeSignEvent getOnBeforeSign()
	{
		TSBXMLSOAPBeforeSignEvent result = new obnorix.XMLSecurity.TSBXMLSOAPBeforeSignEvent();
		FOnBeforeSign.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires right before the signature generation.
	 */
	public TSBXMLSOAPPrepareSignatureEvent getOnPrepareSignature()
	{
		TSBXMLSOAPPrepareSignatureEvent result = new obnorix.XMLSecurity.TSBXMLSOAPPrepareSignatureEvent();
		FOnPrepareSignature.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Specifies whether the handler destroys the XAdES processor (if assigned) on handler destruction.
	 * 
	 * Description:
	 * 
	 * Set ownXAdESProcessor to True to specify that the component destroys the XAdES processor passed to it using the XAdESProcessor property on component destruction.
	 * 
	 * By default OwnXAdESProcessor is set to False. In this case the application is responsible for destroying the XAdES processor.
	 */
	public boolean getOwnXAdESProcessor()
	{
		return FOwnXAdESProcessor;
	}

	/**
	 * Specifies the digest method for signature generation.
	 * 
	 * Description:
	 * 
	 * Specifies digest method for signature generation.
	 */
	public short getReferencesDigestMethod()
	{
		return FReferencesDigestMethod;
	}

	/**
	 * Contains the signer certificate.
	 * 
	 * Description:
	 * 
	 * Use SignerCertificate to represent the certificate of the signer. This property is filled with the certificate used for the latest signature validation.
	 */
	public TElX509Certificate getSignerCertificate()
	{
		return FSignerCertificate;
	}

	/**
	 * Contains the signer's key data.
	 * 
	 * Description:
	 * 
	 * Use SignerKeyData to obtain the key data used for the latest signature validation.
	 */
	public TElXMLKeyInfoData getSignerKeyData()
	{
		return FSignerKeyData;
	}

	public TElXMLVerifier getVerifier()
	{
		return FVerifier;
	}

	public TElXAdESProcessor getXAdESProcessor()
	{
		return FXAdESProcessor;
	}

	/**
	 * Fires right after the new signature element has been generated.
	 */
	public void setOnAfterSign(TSBXMLSOAPAfterSignEvent value)
	{
		// The value is copied into the field, so later changes to value are not seen.
		value.fpcDeepCopy(FOnAfterSign);
	}

	/**
	 * Fires after the signature has been generated and before it is saved.
	 */
	public void setOnBeforeSign(TSBXMLSOAPBeforeSignEvent value)
	{
		value.fpcDeepCopy(FOnBeforeSign);
	}

	/**
	 * Fires right before the signature generation.
	 */
	public void setOnPrepareSignature(TSBXMLSOAPPrepareSignatureEvent value)
	{
		value.fpcDeepCopy(FOnPrepareSignature);
	}

	/**
	 * Specifies whether the handler destroys the XAdES processor (if assigned) on handler destruction.
	 * 
	 * Description:
	 * 
	 * Set ownXAdESProcessor to True to specify that the component destroys the XAdES processor passed to it using the XAdESProcessor property on component destruction.
	 * 
	 * By default OwnXAdESProcessor is set to False. In this case the application is responsible for destroying the XAdES processor.
	 */
	public void setOwnXAdESProcessor(boolean value)
	{
		FOwnXAdESProcessor = value;
	}

	/**
	 * Specifies the digest method for signature generation.
	 * 
	 * Description:
	 * 
	 * Specifies digest method for signature generation.
	 */
	public void setReferencesDigestMethod(short value)
	{
		FReferencesDigestMethod = value;
	}

	protected byte[] FAsyncData;
	protected TElDCParameters FAsyncPars;
	protected TElDCAsyncState FAsyncState;
	protected String FKeyName;
	protected boolean FOwnXAdESProcessor;
	protected TElXMLReferenceList FReferences;
	protected TElX509Certificate FSignerCertificate;
	protected TElXMLKeyInfoData FSignerKeyData;
	protected TElXMLVerifier FVerifier;
	protected TElXAdESProcessor FXAdESProcessor;
	protected TSBXMLSOAPPrepareSignatureEvent FOnPrepareSignature = new TSBXMLSOAPPrepareSignatureEvent();
	protected TSBXMLSOAPBeforeSignEvent FOnBeforeSign = new TSBXMLSOAPBeforeSignEvent();
	protected TSBXMLSOAPAfterSignEvent FOnAfterSign = new TSBXMLSOAPAfterSignEvent();
	/**
	 * Created with the handler and only cleared by reset; it is freed in Destroy.
	 */
	protected TElCustomCertStorage FCertificates = new TElMemoryCertStorage(null);
	/**
	 * The default digest method, copied into each reference when that reference is created.
	 */
	protected short FReferencesDigestMethod = 1;
	/**
	 * True only between beginAsyncOperation and endAsyncOperation, or until reset clears it.
	 */
	protected boolean FAsyncMode = false;

	private static final class VirtualClassMethod extends FpcBaseProcVarType
	{
		public VirtualClassMethod()
		{
		}



		public VirtualClassMethod(Object object, String methodName, Class[] paramTypes)
		{
			super(object, methodName, paramTypes);
		}



		public VirtualClassMethod(TMethod address)
		{
			super(address);
		}

		public final TElXMLSOAPBaseSignatureHandler invoke()
		{
			return (TElXMLSOAPBaseSignatureHandler) (invokeObjectFunc(new Object[0]));
		}
	}

	static
	{fpc_init_typed_consts_helper();}
}
