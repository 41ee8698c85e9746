/*
 * Signs SOAP messages by wrapping an XML signature in a SOAP-SEC:Signature element placed in the
 * envelope header, carrying actor, mustUnderstand and id attributes. Each public sign overload
 * builds that wrapper with createSOAPSignatureElement, hands it to the base sign as the top
 * element, and detaches it again if signing throws. The initiateAsyncSign overloads run one of
 * those sign calls between beginAsyncOperation and endAsyncOperation and return the state the end
 * call produces. Actor, ID and MustUnderstand are kept in fields until FCalculated is true; after
 * that they read and write the wrapper element's attributes. Loading and reference resolution also
 * work from the wrapper, searching it first and then the whole envelope for referenced ids.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.DC.TElDCParameters;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSOAPSignatureHandler extends TElXMLSOAPBaseSignatureHandler
{

	/**
	 * Reflective call holder used by create; invoke passes no arguments and casts whatever the
	 * named method returns to this handler type.
	 */
	private final static class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar(){}
		public CreateProcVar(Object instance, String methodName, Class[] pars){ super(instance, methodName, pars); }
		public CreateProcVar(TMethod tMethod){ super(tMethod); }
		public TElXMLSOAPSignatureHandler invoke(){ return (TElXMLSOAPSignatureHandler) super.invokeObjectFunc(new Object[] {  }); }
	}


	/**
	 * Actor and ID start empty, so createSOAPSignatureElement writes no actor or id attribute
	 * unless a setter supplies a non-empty value first.
	 */
	protected String FActor = SBXMLDefs.EmptyXMLString;
	protected String FID = SBXMLDefs.EmptyXMLString;
	/**
	 * Defaults to "1", so a fresh handler always marks its wrapper with mustUnderstand="1" unless
	 * the value is set to empty before signing.
	 */
	protected String FMustUnderstand = "1";

	/**
	 * Runs the typed-constant helper once at class load; the helper body is empty.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElXMLSOAPSignatureHandler(TSBBaseObject aOwner)
	{
		super(aOwner);
	}

	public TElXMLSOAPSignatureHandler()
	{
	}

	@Override
	public void Destroy()
	{
		// releaseString takes a one-element array so it can replace the reference; the array's
		// content is copied back into the field afterwards, and the same round trip is repeated
		// for FID before the base class is destroyed last.
		String[] tempVar_FActor = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar_FActor, 0);
		tempVar_FActor[0] = FActor;
		SBUtils.releaseString(tempVar_FActor);
		FActor = tempVar_FActor[0];
		String[] tempVar_FID = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar_FID, 0);
		tempVar_FID[0] = FID;
		SBUtils.releaseString(tempVar_FID);
		FID = tempVar_FID[0];
		super.Destroy();
	}

	/**
	 * Builds the SOAP-SEC:Signature wrapper that the sign overloads pass to the base class as the
	 * top element. It is appended to the header before signing, so a caller that fails later must
	 * remove it. With the defaults (FActor "", FMustUnderstand "1", FID "") only
	 * mustUnderstand="1" is written.
	 */
	protected final TElXMLDOMElement createSOAPSignatureElement()
	{
		TElXMLDOMElement result = null;

		// Without an attached message and envelope there is no header to place the wrapper in, so
		// this fails before anything is created.
		if ((FSOAPMessage == null) || (FSOAPMessage.getEnvelope() == null))
			throw new EElXMLSOAPSecurityError(729602, "The signature handler is not attached to the envelope");
		
		// A message with no header gets one here so the wrapper always has a parent to be appended
		// to.
		if (FSOAPMessage.getEnvelope().getHeader() == null)
			FSOAPMessage.getEnvelope().createHeader();

		// Created through the envelope's owner document so the wrapper belongs to the same DOM as
		// the header it is added to.
		result = FSOAPMessage.getEnvelope().getXMLElement().getOwnerDocument().createElementNS("http://schemas.xmlsoap.org/soap/security/2000-12", "SOAP-SEC:Signature");
		
		FSOAPMessage.getEnvelope().getHeader().getXMLElement().appendChild(result);
		
		// Null and empty are treated alike: no attribute is written. Actor and mustUnderstand use
		// the envelope's namespace URI, matching what the getters and setters read and write
		// later.
		if ((FActor == null ? 0 : FActor.length()) > 0)
			result.setAttributeNS(FSOAPMessage.getEnvelope().getNamespaceURI(), "actor", FActor);
		
		if ((FMustUnderstand == null ? 0 : FMustUnderstand.length()) > 0)
			result.setAttributeNS(FSOAPMessage.getEnvelope().getNamespaceURI(), "mustUnderstand", FMustUnderstand);
		// The id attribute is written without a namespace, which is why getID and setID need only
		// FXMLElement and not the envelope.
		if ((FID == null ? 0 : FID.length()) > 0)
			result.setAttribute("id", FID);
		return result;
	}

	/**
	 * Every reference built by the base class gets an extra TElXMLC14NTransform, created with
	 * argument 1, appended to the end of its transform chain.
	 */
	@Override
	protected TElXMLReference createStandardReference()
	{
		TElXMLReference result = super.createStandardReference();
		result.getTransformChain().add(new TElXMLC14NTransform((short)1));
		return result;
	}

	/**
	 * Before FCalculated is true this returns the stored field; afterwards it reads the attribute
	 * from the wrapper element. It throws 729611 if the element, the message or its envelope is
	 * missing, because the attribute's namespace comes from the envelope.
	 */
	public final String getActor()
	{
		String result = "";

		if (!FCalculated)
			result = FActor;
		else
		{
			if ((FXMLElement == null) || (FSOAPMessage == null) || (FSOAPMessage.getEnvelope() == null))
				throw new EElXMLSOAPSecurityError(729611, "Failed to modify signature element");
			
			result = FXMLElement.getAttributeNS(FSOAPMessage.getEnvelope().getNamespaceURI(), "actor");
		}
		return result;
	}

	/**
	 * Same split as getActor, but reading the un-namespaced id attribute needs only FXMLElement.
	 */
	public final String getID()
	{
		String result = "";

		if (!FCalculated)
			result = FID;
		else
		{
			if (FXMLElement == null)
				throw new EElXMLSOAPSecurityError(729611, "Failed to modify signature element");
			
			result = FXMLElement.getAttribute("id");
		}
		return result;
	}

	/**
	 * Same split as getActor; after signing, the attribute's current value is returned, which may
	 * differ from the field.
	 */
	public final String getMustUnderstand()
	{
		String result = "";

		if (!FCalculated)
			result = FMustUnderstand;
		else
		{
			if ((FXMLElement == null) || (FSOAPMessage == null) || (FSOAPMessage.getEnvelope() == null))
				throw new EElXMLSOAPSecurityError(729611, "Failed to modify signature element");
			
			result = FXMLElement.getAttributeNS(FSOAPMessage.getEnvelope().getNamespaceURI(), "mustUnderstand");
		}
		return result;
	}

	/**
	 * Element ids for standard references are read through the SOAP-SEC helper rather than the
	 * base class's own id scheme.
	 */
	@Override
	protected String getStandardElementId(TElXMLDOMElement elem)
	{
		return SBXMLSOAPCore.soapSecGetElementId(elem);
	}

	/**
	 * Starts an async sign with no certificate, includeCert and includeChain false and
	 * includeProps 0.
	 */
	public final TElDCAsyncState initiateAsyncSign()
	{
		return this.initiateAsyncSign((TElX509Certificate)null, false, false, (short)0);
	}

	public final TElDCAsyncState initiateAsyncSign(TElX509Certificate cert)
	{
		return this.initiateAsyncSign(cert, true);
	}

	/**
	 * Shared defaults of the shorter overloads: includeChain true and includeProps 8.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElX509Certificate cert, boolean includeCert)
	{
		return this.initiateAsyncSign(cert, includeCert, true, (short)8);
	}

	/**
	 * Pattern shared by every async overload here: enter the async operation, run the matching
	 * synchronous sign, then finish.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElX509Certificate cert, boolean includeCert, boolean includeChain, short includeProps)
	{
		TElDCAsyncState result = null;
		// A null parameter set and an empty buffer are passed when the caller gives neither.
		this.beginAsyncOperation(null, SBUtils.emptyArray());
		try
		{
			this.sign(cert, includeCert, includeChain, includeProps);
		}
		catch (java.lang.Throwable __exTmp23)
		{
			// endAsyncOperation is called on the failure path too, so each beginAsyncOperation is
			// paired with an end call before the exception propagates.
			this.endAsyncOperation();
			throw __exTmp23;
		}
		// The state handed back to the caller is whatever endAsyncOperation returns after a sign
		// that did not throw.
		result = this.endAsyncOperation();
		return result;
	}

	public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage certStorage)
	{
		return this.initiateAsyncSign(certStorage, true);
	}

	public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage certStorage, boolean includeCert)
	{
		return this.initiateAsyncSign(certStorage, includeCert, true, (short)8);
	}

	public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage certStorage, boolean includeCert, boolean includeChain, short includeProps)
	{
		TElDCAsyncState result = null;
		this.beginAsyncOperation(null, SBUtils.emptyArray());
		try
		{
			this.sign(certStorage, includeCert, includeChain, includeProps);
		}
		catch (java.lang.Throwable __exTmp24)
		{
			this.endAsyncOperation();
			throw __exTmp24;
		}
		result = this.endAsyncOperation();
		return result;
	}

	public final TElDCAsyncState initiateAsyncSign(TElXMLKeyInfoData keyInfo, short keyInfoType, boolean includeObject)
	{
		TElDCAsyncState result = null;
		this.beginAsyncOperation(null, SBUtils.emptyArray());
		try
		{
			this.sign(keyInfo, keyInfoType, includeObject);
		}
		catch (java.lang.Throwable __exTmp25)
		{
			this.endAsyncOperation();
			throw __exTmp25;
		}
		result = this.endAsyncOperation();
		return result;
	}

	/**
	 * Overloads that take a top element are rejected with 729612, because this handler always
	 * supplies its own SOAP-SEC wrapper as the top element.
	 */
	@Override
	public TElDCAsyncState initiateAsyncSign(TElXMLDOMElement topElement, TElX509Certificate cert, boolean includeCert, boolean includeChain, short includeProps)
	{
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}

	@Override
	public TElDCAsyncState initiateAsyncSign(TElXMLDOMElement topElement, TElCustomCertStorage certStorage, boolean includeCert, boolean includeChain, short includeProps)
	{
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}

	@Override
	public TElDCAsyncState initiateAsyncSign(TElXMLDOMElement topElement, TElXMLKeyInfoData keyInfo, short keyInfoType, boolean includeObject)
	{
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}

	public final TElDCAsyncState initiateAsyncSign(TElDCParameters dcParams)
	{
		return this.initiateAsyncSign(dcParams, (TElX509Certificate)null, false, false, (short)0);
	}

	public final TElDCAsyncState initiateAsyncSign(TElDCParameters dcParams, TElX509Certificate cert)
	{
		return this.initiateAsyncSign(dcParams, cert, true);
	}

	public final TElDCAsyncState initiateAsyncSign(TElDCParameters dcParams, TElX509Certificate cert, boolean includeCert)
	{
		return this.initiateAsyncSign(dcParams, cert, includeCert, true, (short)8);
	}

	public final TElDCAsyncState initiateAsyncSign(TElDCParameters dcParams, TElX509Certificate cert, boolean includeCert, boolean includeChain, short includeProps)
	{
		TElDCAsyncState result = null;
		this.beginAsyncOperation(dcParams, SBUtils.emptyArray());
		try
		{
			this.sign(cert, includeCert, includeChain, includeProps);
		}
		catch (java.lang.Throwable __exTmp26)
		{
			this.endAsyncOperation();
			throw __exTmp26;
		}
		result = this.endAsyncOperation();
		return result;
	}

	public final TElDCAsyncState initiateAsyncSign(TElDCParameters dcParams, TElCustomCertStorage certStorage)
	{
		return this.initiateAsyncSign(dcParams, certStorage, true);
	}

	public final TElDCAsyncState initiateAsyncSign(TElDCParameters dcParams, TElCustomCertStorage certStorage, boolean includeCert)
	{
		return this.initiateAsyncSign(dcParams, certStorage, includeCert, true, (short)8);
	}

	public final TElDCAsyncState initiateAsyncSign(TElDCParameters dcParams, TElCustomCertStorage certStorage, boolean includeCert, boolean includeChain, short includeProps)
	{
		TElDCAsyncState result = null;
		this.beginAsyncOperation(dcParams, SBUtils.emptyArray());
		try
		{
			this.sign(certStorage, includeCert, includeChain, includeProps);
		}
		catch (java.lang.Throwable __exTmp27)
		{
			this.endAsyncOperation();
			throw __exTmp27;
		}
		result = this.endAsyncOperation();
		return result;
	}

	public final TElDCAsyncState initiateAsyncSign(TElDCParameters dcParams, TElXMLKeyInfoData keyInfo, short keyInfoType, boolean includeObject)
	{
		TElDCAsyncState result = null;
		this.beginAsyncOperation(dcParams, SBUtils.emptyArray());
		try
		{
			this.sign(keyInfo, keyInfoType, includeObject);
		}
		catch (java.lang.Throwable __exTmp28)
		{
			this.endAsyncOperation();
			throw __exTmp28;
		}
		result = this.endAsyncOperation();
		return result;
	}

	@Override
	public TElDCAsyncState initiateAsyncSign(TElDCParameters dcParams, TElXMLDOMElement topElement, TElX509Certificate cert, boolean includeCert, boolean includeChain, short includeProps)
	{
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}

	@Override
	public TElDCAsyncState initiateAsyncSign(TElDCParameters dcParams, TElXMLDOMElement topElement, TElCustomCertStorage certStorage, boolean includeCert, boolean includeChain, short includeProps)
	{
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}

	@Override
	public TElDCAsyncState initiateAsyncSign(TElDCParameters dcParams, TElXMLDOMElement topElement, TElXMLKeyInfoData keyInfo, short keyInfoType, boolean includeObject)
	{
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}

	/**
	 * The customBuffer overloads differ from the rest only in passing the caller's buffer to
	 * beginAsyncOperation in place of an empty array.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElX509Certificate cert, boolean includeCert, boolean includeChain, short includeProps, byte[] customBuffer)
	{
		TElDCAsyncState result = null;
		this.beginAsyncOperation(null, customBuffer);
		try
		{
			this.sign(cert, includeCert, includeChain, includeProps);
		}
		catch (java.lang.Throwable __exTmp29)
		{
			this.endAsyncOperation();
			throw __exTmp29;
		}
		result = this.endAsyncOperation();
		return result;
	}

	public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage certStorage, boolean includeCert, boolean includeChain, short includeProps, byte[] customBuffer)
	{
		TElDCAsyncState result = null;
		this.beginAsyncOperation(null, customBuffer);
		try
		{
			this.sign(certStorage, includeCert, includeChain, includeProps);
		}
		catch (java.lang.Throwable __exTmp30)
		{
			this.endAsyncOperation();
			throw __exTmp30;
		}
		result = this.endAsyncOperation();
		return result;
	}

	public final TElDCAsyncState initiateAsyncSign(TElXMLKeyInfoData keyInfo, short keyInfoType, boolean includeObject, byte[] customBuffer)
	{
		TElDCAsyncState result = null;
		this.beginAsyncOperation(null, customBuffer);
		try
		{
			this.sign(keyInfo, keyInfoType, includeObject);
		}
		catch (java.lang.Throwable __exTmp31)
		{
			this.endAsyncOperation();
			throw __exTmp31;
		}
		result = this.endAsyncOperation();
		return result;
	}

	public final TElDCAsyncState initiateAsyncSign(TElDCParameters dcParams, TElX509Certificate cert, boolean includeCert, boolean includeChain, short includeProps, byte[] customBuffer)
	{
		TElDCAsyncState result = null;
		this.beginAsyncOperation(dcParams, customBuffer);
		try
		{
			this.sign(cert, includeCert, includeChain, includeProps);
		}
		catch (java.lang.Throwable __exTmp32)
		{
			this.endAsyncOperation();
			throw __exTmp32;
		}
		result = this.endAsyncOperation();
		return result;
	}

	public final TElDCAsyncState initiateAsyncSign(TElDCParameters dcParams, TElCustomCertStorage certStorage, boolean includeCert, boolean includeChain, short includeProps, byte[] customBuffer)
	{
		TElDCAsyncState result = null;
		this.beginAsyncOperation(dcParams, customBuffer);
		try
		{
			this.sign(certStorage, includeCert, includeChain, includeProps);
		}
		catch (java.lang.Throwable __exTmp33)
		{
			this.endAsyncOperation();
			throw __exTmp33;
		}
		result = this.endAsyncOperation();
		return result;
	}

	public final TElDCAsyncState initiateAsyncSign(TElDCParameters dcParams, TElXMLKeyInfoData keyInfo, short keyInfoType, boolean includeObject, byte[] customBuffer)
	{
		TElDCAsyncState result = null;
		this.beginAsyncOperation(dcParams, customBuffer);
		try
		{
			this.sign(keyInfo, keyInfoType, includeObject);
		}
		catch (java.lang.Throwable __exTmp34)
		{
			this.endAsyncOperation();
			throw __exTmp34;
		}
		result = this.endAsyncOperation();
		return result;
	}

	/**
	 * True only for a non-null element that either is a Signature element in the SOAP-SEC
	 * namespace or has such an element as its parent. A bare signature outside a SOAP-SEC wrapper,
	 * or any element whose parent is not that wrapper, returns false.
	 */
	protected static boolean isSignatureSupported__fpcvirtualclassmethod__(Class<? extends TElXMLSOAPCustomSignatureHandler> cls, TElXMLDOMElement elem)
	{
		return ((elem != null) && (((elem.getParentNode() instanceof TElXMLDOMElement) && 
			(system.fpc_unicodestr_compare_equal(elem.getParentNode().getLocalName(), "Signature") == 0) && 
			(system.fpc_unicodestr_compare_equal(elem.getParentNode().getNamespaceURI(), "http://schemas.xmlsoap.org/soap/security/2000-12") == 0)) || 
			((system.fpc_unicodestr_compare_equal(elem.getLocalName(), "Signature") == 0) && (system.fpc_unicodestr_compare_equal(elem.getNamespaceURI(), "http://schemas.xmlsoap.org/soap/security/2000-12") == 0))));
	}

	/**
	 * Accepts either the SOAP-SEC wrapper or the inner signature, loads the inner one through the
	 * base class, and leaves FXMLElement on the parent so the attribute accessors see the wrapper.
	 * A null element throws 725003.
	 */
	@Override
	public void loadFromXML(TElXMLDOMElement elem, TElXMLSOAPMessage msg)
	{
		if (elem == null)
			throw new EElXMLSOAPSecurityError(725003, "No XML element available.");
		
		// a SOAP-SEC:Signature wrapper is given: descend to its child node
		if ((system.fpc_unicodestr_compare_equal(elem.getLocalName(), "Signature") == 0) && (system.fpc_unicodestr_compare_equal(elem.getNamespaceURI(), "http://schemas.xmlsoap.org/soap/security/2000-12") == 0))
		{
			TElXMLDOMNode curNode = elem.getFirstChild();
			// The scan stops at the first child that is an element node, is named Signature, or is
			// in the XML-DSig namespace; nodes matching none of these are skipped. If no child
			// stops it, elem stays the wrapper itself.
			while ((curNode != null) && (curNode.getNodeType() != (short)1) && 
				(system.fpc_unicodestr_compare_equal(curNode.getLocalName(), "Signature") != 0) && 
				(system.fpc_unicodestr_compare_equal(curNode.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") != 0))
				curNode = curNode.getNextSibling();
			
			if (curNode != null)
				elem = ((TElXMLDOMElement) curNode);
		}
		super.loadFromXML(elem, msg);
		// The element the base load stored is replaced by its parent element, so FXMLElement
		// points at the wrapper when given the wrapper, and also when given the inner signature
		// directly.
		if ((FXMLElement != null) && (FXMLElement.getParentNode() instanceof TElXMLDOMElement))
			FXMLElement = ((TElXMLDOMElement) FXMLElement.getParentNode());
	}

	/**
	 * Restores the same defaults as the field initializers after the base reset, so a reused
	 * handler starts with an empty actor and id and mustUnderstand "1".
	 */
	@Override
	public void reset()
	{
		super.reset();
		FActor = SBXMLDefs.EmptyXMLString;
		FID = SBXMLDefs.EmptyXMLString;
		FMustUnderstand = "1";
	}

	/**
	 * After the base pass, tries again on each reference still unresolved. References with no
	 * usable id stay unresolved.
	 */
	@Override
	protected void resolveReferences()
	{
		super.resolveReferences();
		TElXMLReferenceList refs = this.getReferences();
		if (refs != null)
		{
			String referredId = "";
			for (int i = 0, stop = refs.getCount() - 1; i <= stop; i ++)
			{
				TElXMLReference ref = refs.getReference(i);
				if (!ref.isURIResolved())
				{
					String uri = ref.getURI();
					// An empty URI counts as present only if the reference actually has one; that
					// case refers to the whole document, so the document element of the
					// signature's document is used.
					if (((uri == null ? 0 : uri.length()) == 0) && ref.getHasURI())
					{
						// URI = ""
						ref.setURINode(FXMLElement.getOwnerDocument().getDocumentElement());
					}
					else
					{
						String[] tempVar_referredId = new String[1];
						system.fpc_initialize_array_unicodestring(tempVar_referredId, 0);
						// The extracted id comes back through the one-element array; the boolean
						// says whether the URI could be read as a local reference.
						boolean tempVar_Result = SBXMLUtils.extractIdFromLocalURI(ref.getURI(), tempVar_referredId);
						referredId = tempVar_referredId[0];
						// A failed extraction or an empty id skips the lookup and leaves the
						// reference unresolved.
						if (tempVar_Result && ((referredId == null ? 0 : referredId.length()) > 0))
						{	
							// The id is looked up in the SOAP-SEC namespace starting from the
							// signature element first.
							ref.setURINode(SBXMLUtils.findElementById(FXMLElement, referredId, "http://schemas.xmlsoap.org/soap/security/2000-12"));
							// Only when the search from the signature element finds nothing is the
							// whole envelope searched.
							if (ref.getURINode() == null)
								ref.setURINode(SBXMLUtils.findElementById(FSOAPMessage.getEnvelope().getXMLElement(), referredId, "http://schemas.xmlsoap.org/soap/security/2000-12"));
						}
					}
				}
			}
			// Releases the last id held after the loop through the same one-element array round
			// trip used in Destroy.
			String[] tempVar_release = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar_release, 0);
			tempVar_release[0] = referredId;
			SBUtils.releaseString(tempVar_release);
			referredId = tempVar_release[0];
		}
	}
    /**
     * Before FCalculated is true the value is only stored and takes effect when the wrapper is
     * created; afterwards it is written straight onto the wrapper, with the same 729611 checks as
     * the getter. Setting an empty value before signing omits the attribute.
     */
    public final void setActor(String value)
	{

		if (!FCalculated)
			FActor = value;
		else
		{
			if ((FXMLElement == null) || (FSOAPMessage == null) || (FSOAPMessage.getEnvelope() == null))
				throw new EElXMLSOAPSecurityError(729611, "Failed to modify signature element");
			
			FXMLElement.setAttributeNS(FSOAPMessage.getEnvelope().getNamespaceURI(), "actor", value);
		}
	}

	/**
	 * Same split as setActor; after signing only FXMLElement is required because id carries no
	 * namespace.
	 */
	public final void setID(String value)
	{

		if (!FCalculated)
			FID = value;
		else
		{
			if (FXMLElement == null)
				throw new EElXMLSOAPSecurityError(729611, "Failed to modify signature element");
			
			FXMLElement.setAttribute("id", value);
		}
	}

	/**
	 * Same split as setActor; setMustUnderstand("") before signing drops the default "1" so no
	 * mustUnderstand attribute is written.
	 */
	public final void setMustUnderstand(String value)
	{

		if (!FCalculated)
			FMustUnderstand = value;
		else
		{
			if ((FXMLElement == null) || (FSOAPMessage == null) || (FSOAPMessage.getEnvelope() == null))
				throw new EElXMLSOAPSecurityError(729611, "Failed to modify signature element");
			
			FXMLElement.setAttributeNS(FSOAPMessage.getEnvelope().getNamespaceURI(), "mustUnderstand", value);
		}
	}

	/**
	 * Ids written for standard references go through the SOAP-SEC helper, mirroring
	 * getStandardElementId.
	 */
	@Override
	protected void setStandardElementId(TElXMLDOMElement elem, String value)
	{
		SBXMLSOAPCore.soapSecSetElementId(elem, value);
	}

	public final void sign(TElX509Certificate cert)
	{
		this.sign(cert, true);
	}

	public final void sign(TElX509Certificate cert, boolean includeCert)
	{
		this.sign(cert, includeCert, true, (short)8);
	}

	/**
	 * Wraps the base sign with a fresh SOAP-SEC wrapper in the header, built from the current
	 * actor, ID and MustUnderstand values; it throws before creating anything if no envelope is
	 * attached.
	 */
	public final void sign(TElX509Certificate cert, boolean includeCert, boolean includeChain, short includeProps)
	{
		TElXMLDOMElement element = this.createSOAPSignatureElement();
		try
		{
			super.sign(element, cert, includeCert, includeChain, includeProps);
		}
		catch (java.lang.Throwable __exTmp35)
		{
			// On any failure the wrapper is detached from the header before rethrowing, so a
			// failed sign leaves no half-built SOAP-SEC:Signature behind.
			element.getParentNode().removeChild(element);
			throw __exTmp35;
		}
	}

	public final void sign(TElCustomCertStorage certStorage)
	{
		this.sign(certStorage, true);
	}

	public final void sign(TElCustomCertStorage certStorage, boolean includeCert)
	{
		this.sign(certStorage, includeCert, true, (short)8);
	}

	public final void sign(TElCustomCertStorage certStorage, boolean includeCert, boolean includeChain, short includeProps)
	{
		TElXMLDOMElement element = this.createSOAPSignatureElement();
		try
		{
			super.sign(element, certStorage, includeCert, includeChain, includeProps);
		}
		catch (java.lang.Throwable __exTmp36)
		{
			element.getParentNode().removeChild(element);
			throw __exTmp36;
		}
	}

	public final void sign(TElXMLKeyInfoData keyInfo, short keyInfoType, boolean includeObject)
	{
		TElXMLDOMElement element = this.createSOAPSignatureElement();
		try
		{
			super.sign(element, keyInfo, keyInfoType, includeObject);
		}
		catch (java.lang.Throwable __exTmp37)
		{
			element.getParentNode().removeChild(element);
			throw __exTmp37;
		}
	}

	/**
	 * Rejected with 729612 for the same reason as the matching initiateAsyncSign overloads: the
	 * top element is always the handler's own wrapper.
	 */
	@Override
	public void sign(TElXMLDOMElement topElement, TElX509Certificate cert, boolean includeCert, boolean includeChain, short includeProps)
	{
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}

	@Override
	public void sign(TElXMLDOMElement topElement, TElCustomCertStorage certStorage, boolean includeCert, boolean includeChain, short includeProps)
	{
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}

	@Override
	public void sign(TElXMLDOMElement topElement, TElXMLKeyInfoData keyInfo, short keyInfoType, boolean includeObject)
	{
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}

	// dispatches to the virtual class method of the given class
	public static TElXMLSOAPSignatureHandler create(Class<? extends TElXMLSOAPCustomSignatureHandler> cls)
	{
		// The reflective holder names the class-method variant below, which lets the call resolve
		// against the class passed in.
		return ((new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }))).invoke();
	}

	/**
	 * Ignores cls and always builds an ownerless handler with the parameterless constructor.
	 */
	public static TElXMLSOAPSignatureHandler create__fpcvirtualclassmethod__(Class<? extends TElXMLSOAPCustomSignatureHandler> cls)
	{
		return new TElXMLSOAPSignatureHandler();
	}

	/**
	 * Empty; exists only so the static initializer has a helper to call.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}


	/**
	 * Name lookup goes through the base class's dispatcher, which is given the class passed in.
	 */
	public static String getName(Class<? extends TElXMLSOAPCustomSignatureHandler> cls)
	{
		return TElXMLSOAPBaseSignatureHandler.getName(cls);
	}

	/**
	 * Class-method body returning the handler's fixed display name.
	 */
	public static String getName__fpcvirtualclassmethod__(Class<? extends TElXMLSOAPCustomSignatureHandler> cls)
	{
		return "SOAP Signature Handler";
	}

	/**
	 * Support checks are routed through the base class's dispatcher with the class passed in; the
	 * class-method variant above holds this handler's own test.
	 */
	protected static boolean isSignatureSupported(Class<? extends TElXMLSOAPCustomSignatureHandler> cls, TElXMLDOMElement elem)
	{
		return TElXMLSOAPBaseSignatureHandler.isSignatureSupported(cls, elem);
	}

}
