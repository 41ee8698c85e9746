/*
 * Holds a SOAP envelope, either parsed or newly built, together with the signature handlers and
 * WS-Security header wrappers found in it or added to it. loadFromXML clears all state, checks
 * that the root is an Envelope in the SOAP 1.1 or 1.2 namespace, wraps it, then extracts security
 * headers and then signatures. createEnvelope starts an empty message on a given element or
 * document instead. Three lists make up the shared state: all signature handlers, the subset this
 * object frees, and the security headers, all of which it frees. Most operations need a loaded
 * envelope with an XML element and otherwise throw error 729105.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElXMLSOAPMessage extends TSBBaseObject
{
	/**
	 * Every handler reachable through getSignatureHandler, owned or not, in the order added;
	 * loaded handlers follow the document order of the XPath result.
	 */
	ArrayList FSignatureHandlers = new ArrayList();
	/**
	 * Subset of FSignatureHandlers that clear and removeSignature free; handlers added with
	 * freeOnClear false are only dropped from the lists, never freed here.
	 */
	ArrayList FOwnSignatureHandlers = new ArrayList();
	/**
	 * Security header wrappers, each freed by clear regardless of how it was obtained.
	 */
	ArrayList FSecurityHeaders = new ArrayList();
	/**
	 * Null until a load or create succeeds; clear frees it and leaves it null.
	 */
	TElXMLSOAPEnvelope FEnvelope = null;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Creates the SOAP Header element first when it is absent, then a new WS-Security element
	 * under it, and returns the wrapper's index in FSecurityHeaders.
	 */
	public final int addSecurityHeader()
	{
		int Result;
		if ((getEnvelope() == null) || (getEnvelope().getXMLElement() == null))
		{
			throw new EElXMLSOAPError(729105, "SOAP message is not loaded");
		}
		if (getEnvelope().getHeader() == null)
		{
			getEnvelope().createHeader();
		}
		TElXMLWSSESecurity Header = new TElXMLWSSESecurity(getEnvelope().getHeader().getXMLElement());
		Result = FSecurityHeaders.add_2(Header);
		// The new security element is registered as a block of the envelope header, so the
		// header's block list and FSecurityHeaders both see it.
		Header.setHeaderBlock(getEnvelope().getHeader().loadBlockFromXML(Header.getXMLElement()));
		return Result;
	}

	/**
	 * Defaults freeOnClear to false, so the caller keeps ownership of the handler.
	 */
	public final int addSignature(TElXMLSOAPCustomSignatureHandler signatureInfo)
	{
		return addSignature(signatureInfo, false);
	}

	public final int addSignature(TElXMLSOAPCustomSignatureHandler signatureInfo, boolean freeOnClear)
	{
		int Result;
		if ((getEnvelope() == null) || (getEnvelope().getXMLElement() == null))
		{
			throw new EElXMLSOAPError(729105, "SOAP message is not loaded");
		}
		SBUtils.checkLicenseKey();
		// Throws a license error only when a key is set but does not include the required package;
		// with no key set this check passes.
		if (SBUtils.swSLicenseKeySet() && (!SBUtils.swSPackageIncluded(4)))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		// The handler is reset and linked back to this message before it is listed, so state from
		// earlier use does not carry over.
		signatureInfo.reset();
		signatureInfo.FSOAPMessage = this;
		Result = FSignatureHandlers.add_2(signatureInfo);
		if (freeOnClear)
		{
			FOwnSignatureHandlers.add_2(signatureInfo);
		}
		return Result;
	}

	public final void clear()
	{
		{
			// freeAndNil takes its target by reference, so the field is passed in a one-element
			// array and read back afterwards, leaving it null.
			Object envelopeHolder[] = new Object[]{FEnvelope};
			SBUtils.freeAndNil(envelopeHolder);
			FEnvelope = (TElXMLSOAPEnvelope)envelopeHolder[0];
		}
		// Owned handlers are freed before FSignatureHandlers is cleared; that list only holds
		// references and frees nothing itself.
		for (int i = 0, stop = FOwnSignatureHandlers.getCount() - 1; i <= stop; i++)
		{
			((TElXMLSOAPCustomSignatureHandler)(FOwnSignatureHandlers.getItem(i))).Free();
			FOwnSignatureHandlers.setItem(i, null);
		}
		FOwnSignatureHandlers.clear();
		FSignatureHandlers.clear();
		for (int i = 0, stop = FSecurityHeaders.getCount() - 1; i <= stop; i++)
		{
			((TElXMLWSSESecurity)(FSecurityHeaders.getItem(i))).Free();
			FSecurityHeaders.setItem(i, null);
		}
		FSecurityHeaders.clear();
	}

	/**
	 * Delegates to the handler; the message adds nothing to asynchronous completion.
	 */
	public final void completeAsyncSign(TElXMLSOAPCustomSignatureHandler element, TElDCAsyncState asyncState)
	{
		element.completeAsyncSign(asyncState);
	}

	public TElXMLSOAPMessage(TSBBaseObject baseObject)
	{
		super();
	}

	public TElXMLSOAPMessage()
	{
		super();
	}

	/**
	 * Picks the default prefix: SOAP-ENV for version 1 and env for any other version.
	 */
	public final void createEnvelope(TElXMLDOMElement element, short soapVersion) 
	{
		if (soapVersion == 1)
		{
			createEnvelope(element, soapVersion, "SOAP-ENV");
		}
		else
		{
			createEnvelope(element, soapVersion, "env");
		}
	}

	/**
	 * clear runs first, so a previous message is discarded even when the null check then throws;
	 * version 1 binds the prefix to the SOAP 1.1 namespace, and every other value binds it to the
	 * default SOAP 1.2 namespace.
	 */
	public final void createEnvelope(TElXMLDOMElement element, short soapVersion, String nsPrefix)
	{
		clear();
		if (element == null)
		{
			throw new EElXMLSOAPError(725003, "No XML element available.");
		}
		FEnvelope = new TElXMLSOAPEnvelope(element, soapVersion, "");
		if (soapVersion != 1)
		{
			SBXMLUtils.addPrefixes(getEnvelope().getXMLElement(), nsPrefix, SBXMLDefs.xmlSOAPEnvelopeNamespace_v1_2.getDefaultVersion());
		}
		else
		{
			SBXMLUtils.addPrefixes(getEnvelope().getXMLElement(), nsPrefix, "http://schemas.xmlsoap.org/soap/envelope/");
		}
	}

	/**
	 * Picks the default prefix: SOAP-ENV for version 1 and env for any other version.
	 */
	public final void createEnvelope(TElXMLDOMDocument document, short soapVersion) 
	{
		if (soapVersion == 1)
		{
			createEnvelope(document, soapVersion, "SOAP-ENV");
		}
		else
		{
			createEnvelope(document, soapVersion, "env");
		}
	}

	/**
	 * The document must not yet have a root element, because the envelope becomes its document
	 * element.
	 */
	public final void createEnvelope(TElXMLDOMDocument document, short soapVersion, String nsPrefix)
	{
		clear();
		if (document == null)
		{
			throw new EElXMLSOAPError(725002, "No XML document available.");
		}
		if (document.getDocumentElement() != null)
		{
			throw new EElXMLSOAPError(729099, "The XML document already contains a DocumentElement");
		}
		FEnvelope = new TElXMLSOAPEnvelope(document, soapVersion, "");
		if (soapVersion != 1)
		{
			SBXMLUtils.addPrefixes(getEnvelope().getXMLElement(), nsPrefix, SBXMLDefs.xmlSOAPEnvelopeNamespace_v1_2.getDefaultVersion());
		}
		else
		{
			SBXMLUtils.addPrefixes(getEnvelope().getXMLElement(), nsPrefix, "http://schemas.xmlsoap.org/soap/envelope/");
		}
	}

	/**
	 * clear frees the contents first, then the three lists themselves are freed, and the base
	 * destructor runs last.
	 */
	@Override
	public void Destroy()
	{
		clear();
		{
			Object signatureHandlersHolder[] = new Object[]{FSignatureHandlers};
			SBUtils.freeAndNil(signatureHandlersHolder);
			FSignatureHandlers = (ArrayList)signatureHandlersHolder[0];
		}
		{
			Object ownSignatureHandlersHolder[] = new Object[]{FOwnSignatureHandlers};
			SBUtils.freeAndNil(ownSignatureHandlersHolder);
			FOwnSignatureHandlers = (ArrayList)ownSignatureHandlersHolder[0];
		}
		{
			Object securityHeadersHolder[] = new Object[]{FSecurityHeaders};
			SBUtils.freeAndNil(securityHeadersHolder);
			FSecurityHeaders = (ArrayList)securityHeadersHolder[0];
		}
		super.Destroy();
	}

	/**
	 * Wraps each header block whose local name is Security and whose namespace is the WS-Security
	 * 1.0 secext namespace; a message without a Header element yields no entries.
	 */
	final void extractSecurityHeaders()
	{
		if ((getEnvelope() == null) || (getEnvelope().getXMLElement() == null))
		{
			throw new EElXMLSOAPError(729105, "SOAP message is not loaded");
		}
		if (getEnvelope().getHeader() == null)
		{
			return;
		}
		for (int i = 0, stop = getEnvelope().getHeader().getBlockCount() - 1; i <= stop; i++)
		{
			TElXMLDOMNode xmlNode;
			xmlNode = getEnvelope().getHeader().getBlock(i).getXMLElement();
			// only WS-Security header blocks are taken over
			if ((xmlNode == null) || (system.fpc_unicodestr_compare_equal(xmlNode.getLocalName(), "Security") != 0) || (system.fpc_unicodestr_compare_equal(xmlNode.getNamespaceURI(), "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd") != 0))
			{
				continue;
			}
			// If loading fails, the half-built wrapper is freed and the exception rethrown;
			// wrappers added for earlier blocks stay in the list.
			TElXMLWSSESecurity Header = new TElXMLWSSESecurity();
			try
			{
				Header.loadFromHeaderBlock(getEnvelope().getHeader().getBlock(i));
				FSecurityHeaders.add_2(Header);
			}
			catch (Throwable beforeFinallyException1)
			{
				Object headerHolder[] = new Object[]{Header};
				SBUtils.freeAndNil(headerHolder);
				Header = (TElXMLWSSESecurity)headerHolder[0];
				throw beforeFinallyException1;
			}
		}
	}

	/**
	 * Finds ds:Signature elements anywhere below the envelope, header and body alike; each gets a
	 * handler from the registry or a base handler, and every handler loaded here is owned and
	 * freed by this message.
	 */
	final void extractSignatures()
	{
		if ((getEnvelope() == null) || (getEnvelope().getXMLElement() == null))
		{
			throw new EElXMLSOAPError(729105, "SOAP message is not loaded");
		}
		TElXMLNamespaceMap namespaceMap = new TElXMLNamespaceMap();
		try
		{
			namespaceMap.addNamespace("ds", "http://www.w3.org/2000/09/xmldsig#");
			TElXMLNodeSet signatures = getEnvelope().getXMLElement().selectNodes("//ds:Signature", namespaceMap);
			for (int i = 0, stop = signatures.getCount() - 1; i <= stop; i++)
			{
				// The node set may contain non-element nodes, which cannot carry a signature and
				// are skipped.
				if (!(signatures.getNode(i) instanceof TElXMLDOMElement))
				{
					continue;
				}
				// A null result means no registered handler type claims this signature, so a
				// generic base handler is used.
				TElXMLSOAPCustomSignatureHandler signatureHandler = SBXMLSOAP.getSOAPSignatureHandler((TElXMLDOMElement)signatures.getNode(i));
				if (signatureHandler == null)
				{
					signatureHandler = new TElXMLSOAPBaseSignatureHandler(null);
				}
				try
				{
					signatureHandler.loadFromXML((TElXMLDOMElement)signatures.getNode(i), this);
					FSignatureHandlers.add_2(signatureHandler);
					FOwnSignatureHandlers.add_2(signatureHandler);
				}
				catch (Throwable beforeFinallyException2)
				{
					Object signatureHandlerHolder[] = new Object[]{signatureHandler};
					SBUtils.freeAndNil(signatureHandlerHolder);
					signatureHandler = (TElXMLSOAPCustomSignatureHandler)signatureHandlerHolder[0];
					throw beforeFinallyException2;
				}
			}
			{
				Object signaturesHolder[] = new Object[]{signatures};
				SBUtils.freeAndNil(signaturesHolder);
				signatures = (TElXMLNodeSet)signaturesHolder[0];
			}
		}
		finally
		{
			Object namespaceMapHolder[] = new Object[]{namespaceMap};
			SBUtils.freeAndNil(namespaceMapHolder);
			namespaceMap = (TElXMLNamespaceMap)namespaceMapHolder[0];
		}
	}

	/**
	 * True as soon as any handler is listed, including ones added but not yet calculated.
	 */
	public final boolean getIsSigned()
	{
		boolean Result;
		Result = (getSignatureHandlerCount() > 0);
		return Result;
	}

	/**
	 * Valid indices run from 0 to count minus 1; any other index throws 724995 carrying that
	 * index.
	 */
	public final TElXMLWSSESecurity getSecurityHeader(int index)
	{
		TElXMLWSSESecurity Result;
		if ((index < 0) || (FSecurityHeaders.getCount() <= index))
		{
			throw new EElXMLSOAPError(724995, "Index out of bounds (%d).", index);
		}
		Result = (TElXMLWSSESecurity)(FSecurityHeaders.getItem(index));
		return Result;
	}

	public final int getSecurityHeaderCount()
	{
		int Result;
		Result = FSecurityHeaders.getCount();
		return Result;
	}

	public final TElXMLSOAPCustomSignatureHandler getSignatureHandler(int index)
	{
		TElXMLSOAPCustomSignatureHandler Result;
		if ((index < 0) || (FSignatureHandlers.getCount() <= index))
		{
			throw new EElXMLSOAPError(724995, "Index out of bounds (%d).", index);
		}
		Result = (TElXMLSOAPCustomSignatureHandler)(FSignatureHandlers.getItem(index));
		return Result;
	}

	public final int getSignatureHandlerCount()
	{
		int Result;
		Result = FSignatureHandlers.getCount();
		return Result;
	}

	/**
	 * Needs only the envelope object, unlike most methods, which also require its XML element.
	 */
	public final short getSOAPVersion()
	{
		short Result;
		if (getEnvelope() == null)
		{
			throw new EElXMLSOAPError(729105, "SOAP message is not loaded");
		}
		Result = getEnvelope().getSOAPVersion();
		return Result;
	}

	/**
	 * A null document clears the message before throwing; a document with no root passes null on,
	 * and the element overload then throws 725003.
	 */
	public final void loadFromXML(TElXMLDOMDocument document) 
	{
		if (document == null)
		{
			clear();
			throw new EElXMLSOAPError(725002, "No XML document available.");
		}
		loadFromXML(document.getDocumentElement());
	}

	/**
	 * The version is taken from the namespace: the SOAP 1.1 envelope namespace gives 1, the SOAP
	 * 1.2 namespace gives 2, and anything else throws 725009; headers are extracted before
	 * signatures.
	 */
	public final void loadFromXML(TElXMLDOMElement element) 
	{
		clear();
		if (element == null)
		{
			throw new EElXMLSOAPError(725003, "No XML element available.");
		}
		if (system.fpc_unicodestr_compare_equal(element.getLocalName(), "Envelope") != 0)
		{
			throw new EElXMLSOAPError(725009, "Invalid XML element.");
		}
		short soapVersion = 1;
		if (system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), "http://schemas.xmlsoap.org/soap/envelope/") != 0)
		{
			if (SBXMLDefs.xmlSOAPEnvelopeNamespace_v1_2.isEqual(element.getNamespaceURI()))
			{
				soapVersion = 2;
			}
			else
			{
				throw new EElXMLSOAPError(725009, "Invalid XML element.");
			}
		}
		FEnvelope = new TElXMLSOAPEnvelope(soapVersion, element.getNamespaceURI());
		FEnvelope.loadFromXML(element);
		extractSecurityHeaders();
		extractSignatures();
	}

	/**
	 * After detaching the element from the DOM, the whole message is reloaded, so every wrapper
	 * and owned handler is freed and rebuilt, indices shift, and handlers added but not yet in the
	 * document are dropped.
	 */
	public final void removeSecurityHeader(int index) 
	{
		TElXMLCustomElement header;
		header = getSecurityHeader(index);
		if ((header.getXMLElement() != null) && (header.getXMLElement().getParentNode() != null))
		{
			header.getXMLElement().getParentNode().removeChild(header.getXMLElement());
		}
		// The envelope element is read before loadFromXML runs clear, so the reload parses the
		// same tree minus the removed header.
		loadFromXML(getEnvelope().getXMLElement());
	}

	/**
	 * The signature element is removed from the DOM only for a calculated handler; the handler is
	 * then unlisted and freed only when this message owns it.
	 */
	public final void removeSignature(int index)
	{
		TElXMLSOAPCustomSignatureHandler signatureHandler;
		signatureHandler = getSignatureHandler(index);
		if (signatureHandler.getIsCalculated())
		{
			if ((signatureHandler.getXMLElement() != null) && (signatureHandler.getXMLElement().getParentNode() != null))
			{
				signatureHandler.getXMLElement().getParentNode().removeChild(signatureHandler.getXMLElement());
			}
		}
		FSignatureHandlers.removeAt(index);
		// Looked up by reference, because a handler's position in the owned list differs from its
		// position in FSignatureHandlers.
		int ind = FOwnSignatureHandlers.indexOf(signatureHandler);
		if (ind >= 0)
		{
			FOwnSignatureHandlers.removeAt(ind);
			Object signatureHandlerHolder[] = new Object[]{signatureHandler};
			SBUtils.freeAndNil(signatureHandlerHolder);
			signatureHandler = (TElXMLSOAPCustomSignatureHandler)signatureHandlerHolder[0];
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Null until a message has been loaded or created, and again after clear.
	 */
	public TElXMLSOAPEnvelope getEnvelope()
	{
		return FEnvelope;
	}
}
