/*
 * Signs SOAP messages by placing an XML signature inside a WS-Security header, and extends
 * verification to follow WSS token references and Id attributes. The certificate and storage sign
 * overloads make sure a security header exists, can add a binary security token with a
 * SecurityTokenReference pointing to it, and then call the base sign with the header element as
 * the signature's parent. The pending token reference stays in a field until doBeforeSign moves it
 * into the signature's KeyInfo, and reset frees it if signing never reached that step. Each
 * initiateAsyncSign overload runs one of the same sign calls between beginAsyncOperation and
 * endAsyncOperation. During verification, loadCertificates and resolveReferences add lookups in
 * the utility and secext namespaces on top of the base logic.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.DC.TElDCParameters;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNodeSet;

/**
 * Adds WSS placement, token handling and Id lookup to the base SOAP signature handler; instances
 * come from the constructors or from the create class method.
 */
public class TElXMLWSSSignatureHandler extends TElXMLSOAPBaseSignatureHandler
{
	/**
	 * Security header block that receives the signature. It is filled lazily by
	 * ensureSecurityHeader or set explicitly through setSecurityHeader; reset only drops this
	 * reference and does not free the header obtained from the SOAP message.
	 */
	protected TElXMLWSSESecurity FSecurityHeader;
	/**
	 * Token reference built by the certificate and storage sign overloads and not yet placed in
	 * the signature's KeyInfo. doBeforeSign moves it there and sets this field to null; while it
	 * is still non-null, reset frees it.
	 */
	protected TElXMLWSSESecurityTokenReference FSecurityTokenReference;

	static
	{
		// The helper's body is empty, so loading the class runs no further setup.
		fpc_init_typed_consts_helper();
	}

	/**
	 * Starts from the base standard reference and appends a canonicalization transform created
	 * with mode 3, so references built through this method, including the one to a binary security
	 * token, get that transform.
	 */
	protected TElXMLReference createStandardReference()
	{
		TElXMLReference result;
		result = super.createStandardReference();
		result.getTransformChain().add(new TElXMLC14NTransform((short)3));
		return result;
	}

	/**
	 * Runs before the base signing step: a pending SecurityTokenReference from sign is appended to
	 * the signature's KeyInfo, and the field is then cleared so reset no longer frees it. With no
	 * pending reference nothing is added and only the base step runs.
	 */
	protected void doBeforeSign(TElXMLSigner Signer)
	{
		if (FSecurityTokenReference != null)
		{
			Signer.getSignature().getKeyInfo().add(FSecurityTokenReference);
			FSecurityTokenReference = null;
		}

		super.doBeforeSign(Signer);
	}

	/**
	 * The canonicalization method is set to value 3 before the base preparation, which therefore
	 * runs with that setting already in place.
	 */
	protected void doPrepareSignature(TElXMLSigner Signer)
	{
		Signer.setCanonicalizationMethod((short)3);
		super.doPrepareSignature(Signer);
	}

	/**
	 * Precondition for the sign overloads that actually sign: the handler must be attached to a
	 * SOAP message that has an envelope, otherwise error 729602 is thrown. A header is created
	 * only when none is cached, so a header from an earlier call or from setSecurityHeader is
	 * reused.
	 */
	protected final void ensureSecurityHeader()
	{
		if ((FSOAPMessage == null) || (FSOAPMessage.getEnvelope() == null))
			throw new EElXMLSOAPSecurityError(729602, "The signature handler is not attached to the envelope");
		if (FSecurityHeader == null)
		{
			// addSecurityHeader returns the index of the new block, which is then used to fetch
			// and cache it.
			int HeaderIndex = FSOAPMessage.addSecurityHeader();
			FSecurityHeader = FSOAPMessage.getSecurityHeader(HeaderIndex);
		}

	}

	/**
	 * Element Ids for standard references are read through the WSS utility helper rather than a
	 * plain Id attribute.
	 */
	protected String getStandardElementId(TElXMLDOMElement Element)
	{
		return SBXMLWSSCore.wsuGetElementId(Element);
	}

	/**
	 * Delegates with a null certificate, wecNone and an empty Id; this chain of overloads ends in
	 * the four-argument certificate version.
	 */
	public final TElDCAsyncState initiateAsyncSign()
	{
		return initiateAsyncSign((TElX509Certificate) null, TSBXMLWSSEmbedCertificate.wecNone, "");
	}

	/**
	 * A single certificate defaults to wecInBinarySecurityToken; the next overload fills in
	 * wttX509v3 and an empty Id, which sign later replaces by a generated one.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElX509Certificate Certificate)
	{
		return initiateAsyncSign(Certificate, TSBXMLWSSEmbedCertificate.wecInBinarySecurityToken);
	}

	public final TElDCAsyncState initiateAsyncSign(TElX509Certificate Certificate, TSBXMLWSSEmbedCertificate EmbedCertificate)
	{
		return initiateAsyncSign(Certificate, EmbedCertificate, TSBXMLWSSETokenType.wttX509v3, "");
	}

	public final TElDCAsyncState initiateAsyncSign(TElX509Certificate Certificate, TSBXMLWSSEmbedCertificate EmbedCertificate, String Id)
	{
		return initiateAsyncSign(Certificate, EmbedCertificate, TSBXMLWSSETokenType.wttX509v3, Id);
	}

	/**
	 * Runs the synchronous sign inside an async operation with empty state. If sign throws,
	 * endAsyncOperation is still called before rethrowing, so each beginAsyncOperation is paired
	 * with an end even on failure; on success its return value is the state handed back to the
	 * caller.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElX509Certificate Certificate, TSBXMLWSSEmbedCertificate EmbedCertificate, TSBXMLWSSETokenType TokenType, String Id)
	{
		byte[] emptyArray = SBUtils.emptyArray();
		beginAsyncOperation(null, emptyArray);
		try
		{
			sign(Certificate, EmbedCertificate, TokenType, Id);
		}
		catch (Throwable e)
		{
			endAsyncOperation();
			throw e;
		}

		return endAsyncOperation();
	}

	/**
	 * Storage overloads default to wecInBinarySecurityToken and, further down the chain, to
	 * wttPKCS7 instead of wttX509v3.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage Storage)
	{
		return initiateAsyncSign(Storage, TSBXMLWSSEmbedCertificate.wecInBinarySecurityToken);
	}

	public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage Storage, TSBXMLWSSEmbedCertificate EmbedCertificate)
	{
		return initiateAsyncSign(Storage, EmbedCertificate, TSBXMLWSSETokenType.wttPKCS7, "");
	}

	public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage Storage, TSBXMLWSSEmbedCertificate EmbedCertificate, String Id)
	{
		return initiateAsyncSign(Storage, EmbedCertificate, TSBXMLWSSETokenType.wttPKCS7, Id);
	}

	/**
	 * Same begin, sign, end pattern as the certificate version, with the storage passed to the
	 * storage sign overload.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage Storage, TSBXMLWSSEmbedCertificate EmbedCertificate, TSBXMLWSSETokenType TokenType, String Id)
	{
		byte[] emptyArray = SBUtils.emptyArray();
		beginAsyncOperation(null, emptyArray);
		try
		{
			sign(Storage, EmbedCertificate, TokenType, Id);
		}
		catch (Throwable e)
		{
			endAsyncOperation();
			throw e;
		}

		return endAsyncOperation();
	}

	/**
	 * Key-data variant: sign adds no token or token reference, it only ensures the header and
	 * signs into it.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElXMLKeyInfoData KeyData, short KeyDataType, boolean KeyInfoFullCert)
	{
		byte[] emptyArray = SBUtils.emptyArray();
		beginAsyncOperation(null, emptyArray);
		try
		{
			sign(KeyData, KeyDataType, KeyInfoFullCert);
		}
		catch (Throwable e)
		{
			endAsyncOperation();
			throw e;
		}

		return endAsyncOperation();
	}

	/**
	 * Overloads that take a caller-supplied Signature element always throw error 729612, since
	 * this handler places the signature in the security header itself.
	 */
	public TElDCAsyncState initiateAsyncSign(TElXMLDOMElement Signature, TElX509Certificate Certificate, boolean WriteCertificate, boolean IncludeCompleteChain, short KeyInfoRetrievalMethodType)
	{
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}

	public TElDCAsyncState initiateAsyncSign(TElXMLDOMElement Signature, TElXMLKeyInfoData KeyData, short KeyDataType, boolean KeyInfoFullCert)
	{
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}

	public TElDCAsyncState initiateAsyncSign(TElXMLDOMElement Signature, TElCustomCertStorage Storage, boolean ChooseBestSigningCertificate, boolean IncludeKeyInfo, short KeyInfoRetrievalMethodType)
	{
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}

	/**
	 * Params overloads follow the same defaulting chain as those without Params; the only
	 * difference is that the DC parameters are passed to beginAsyncOperation.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters Params)
	{
		return initiateAsyncSign(Params, (TElX509Certificate) null, TSBXMLWSSEmbedCertificate.wecNone, "");
	}

	public final TElDCAsyncState initiateAsyncSign(TElDCParameters Params, TElX509Certificate Certificate)
	{
		return initiateAsyncSign(Params, Certificate, TSBXMLWSSEmbedCertificate.wecInBinarySecurityToken);
	}

	public final TElDCAsyncState initiateAsyncSign(TElDCParameters Params, TElX509Certificate Certificate, TSBXMLWSSEmbedCertificate EmbedCertificate)
	{
		return initiateAsyncSign(Params, Certificate, EmbedCertificate, TSBXMLWSSETokenType.wttX509v3, "");
	}

	public final TElDCAsyncState initiateAsyncSign(TElDCParameters Params, TElX509Certificate Certificate, TSBXMLWSSEmbedCertificate EmbedCertificate, String Id)
	{
		return initiateAsyncSign(Params, Certificate, EmbedCertificate, TSBXMLWSSETokenType.wttX509v3, Id);
	}

	/**
	 * Same pairing of beginAsyncOperation and endAsyncOperation as without Params, with Params
	 * given to the begin call.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters Params, TElX509Certificate Certificate, TSBXMLWSSEmbedCertificate EmbedCertificate, TSBXMLWSSETokenType TokenType, String Id)
	{
		byte[] emptyArray = SBUtils.emptyArray();
		beginAsyncOperation(Params, emptyArray);
		try
		{
			sign(Certificate, EmbedCertificate, TokenType, Id);
		}
		catch (Throwable e)
		{
			endAsyncOperation();
			throw e;
		}

		return endAsyncOperation();
	}

	public final TElDCAsyncState initiateAsyncSign(TElDCParameters Params, TElCustomCertStorage Storage)
	{
		return initiateAsyncSign(Params, Storage, TSBXMLWSSEmbedCertificate.wecInBinarySecurityToken);
	}

	public final TElDCAsyncState initiateAsyncSign(TElDCParameters Params, TElCustomCertStorage Storage, TSBXMLWSSEmbedCertificate EmbedCertificate)
	{
		return initiateAsyncSign(Params, Storage, EmbedCertificate, TSBXMLWSSETokenType.wttPKCS7, "");
	}

	public final TElDCAsyncState initiateAsyncSign(TElDCParameters Params, TElCustomCertStorage Storage, TSBXMLWSSEmbedCertificate EmbedCertificate, String Id)
	{
		return initiateAsyncSign(Params, Storage, EmbedCertificate, TSBXMLWSSETokenType.wttPKCS7, Id);
	}

	/**
	 * Storage sign wrapped in an async operation that carries Params; endAsyncOperation runs on
	 * both the success and the failure path.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters Params, TElCustomCertStorage Storage, TSBXMLWSSEmbedCertificate EmbedCertificate, TSBXMLWSSETokenType TokenType, String Id)
	{
		byte[] emptyArray = SBUtils.emptyArray();
		beginAsyncOperation(Params, emptyArray);
		try
		{
			sign(Storage, EmbedCertificate, TokenType, Id);
		}
		catch (Throwable e)
		{
			endAsyncOperation();
			throw e;
		}

		return endAsyncOperation();
	}

	/**
	 * Key-data sign wrapped in an async operation that carries Params.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters Params, TElXMLKeyInfoData KeyData, short KeyDataType, boolean KeyInfoFullCert)
	{
		byte[] emptyArray = SBUtils.emptyArray();
		beginAsyncOperation(Params, emptyArray);
		try
		{
			sign(KeyData, KeyDataType, KeyInfoFullCert);
		}
		catch (Throwable e)
		{
			endAsyncOperation();
			throw e;
		}

		return endAsyncOperation();
	}

	/**
	 * Like the other overloads that take a Signature element, these throw error 729612 whatever
	 * Params holds.
	 */
	public TElDCAsyncState initiateAsyncSign(TElDCParameters Params, TElXMLDOMElement Signature, TElX509Certificate Certificate, boolean WriteCertificate, boolean IncludeCompleteChain, short KeyInfoRetrievalMethodType)
	{
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}

	public TElDCAsyncState initiateAsyncSign(TElDCParameters Params, TElXMLDOMElement Signature, TElXMLKeyInfoData KeyData, short KeyDataType, boolean KeyInfoFullCert)
	{
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}

	public TElDCAsyncState initiateAsyncSign(TElDCParameters Params, TElXMLDOMElement Signature, TElCustomCertStorage Storage, boolean ChooseBestSigningCertificate, boolean IncludeKeyInfo, short KeyInfoRetrievalMethodType)
	{
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}

	/**
	 * Variant with explicit state bytes, which are passed to beginAsyncOperation in place of the
	 * empty array used by the shorter overloads.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElX509Certificate Certificate, TSBXMLWSSEmbedCertificate EmbedCertificate, TSBXMLWSSETokenType TokenType, String Id,
	byte[] State)
	{
		beginAsyncOperation(null, State);
		try
		{
			sign(Certificate, EmbedCertificate, TokenType, Id);
		}
		catch (Throwable e)
		{
			endAsyncOperation();
			throw e;
		}

		return endAsyncOperation();
	}

	/**
	 * Storage version with explicit state bytes; the error path still ends the async operation
	 * before rethrowing.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage Storage, TSBXMLWSSEmbedCertificate EmbedCertificate, TSBXMLWSSETokenType TokenType, String Id, byte[] State)
	{
		beginAsyncOperation(null, State);
		try
		{
			sign(Storage, EmbedCertificate, TokenType, Id);
		}
		catch (Throwable e)
		{
			endAsyncOperation();
			throw e;
		}

		return endAsyncOperation();
	}

	/**
	 * Key-data version with explicit state bytes.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElXMLKeyInfoData KeyData, short KeyDataType, boolean KeyInfoFullCert, byte[] State)
	{
		beginAsyncOperation(null, State);
		try
		{
			sign(KeyData, KeyDataType, KeyInfoFullCert);
		}
		catch (Throwable e)
		{
			endAsyncOperation();
			throw e;
		}

		return endAsyncOperation();
	}

	/**
	 * Certificate version with both Params and explicit state bytes passed to beginAsyncOperation.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters Params, TElX509Certificate Certificate, TSBXMLWSSEmbedCertificate EmbedCertificate, TSBXMLWSSETokenType TokenType, String Id,
	byte[] State)
	{
		beginAsyncOperation(Params, State);
		try
		{
			sign(Certificate, EmbedCertificate, TokenType, Id);
		}
		catch (Throwable e)
		{
			endAsyncOperation();
			throw e;
		}

		return endAsyncOperation();
	}

	/**
	 * Storage version with both Params and explicit state bytes.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters Params, TElCustomCertStorage Storage, TSBXMLWSSEmbedCertificate EmbedCertificate, TSBXMLWSSETokenType TokenType, String Id, byte[] State)
	{
		beginAsyncOperation(Params, State);
		try
		{
			sign(Storage, EmbedCertificate, TokenType, Id);
		}
		catch (Throwable e)
		{
			endAsyncOperation();
			throw e;
		}

		return endAsyncOperation();
	}

	/**
	 * Key-data version with both Params and explicit state bytes.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters Params, TElXMLKeyInfoData KeyData, short KeyDataType, boolean KeyInfoFullCert, byte[] State)
	{
		beginAsyncOperation(Params, State);
		try
		{
			sign(KeyData, KeyDataType, KeyInfoFullCert);
		}
		catch (Throwable e)
		{
			endAsyncOperation();
			throw e;
		}

		return endAsyncOperation();
	}

	/**
	 * Accepts an element only when it is non-null and its direct parent has local name Security in
	 * the WSS secext namespace; both name and namespace must match exactly. Example: a Signature
	 * whose parent is a Security element in another namespace, or a Signature with no parent,
	 * gives false.
	 */
	protected static boolean isSignatureSupported__fpcvirtualclassmethod__(Class<? extends TElXMLSOAPCustomSignatureHandler> fpcvcParent, TElXMLDOMElement Element)
	{
		boolean result;
		result = (Element != null) && (Element.getParentNode() != null) && (system.fpc_unicodestr_compare_equal(Element.getParentNode().getLocalName(), "Security") == 0) &&
				(system.fpc_unicodestr_compare_equal(Element.getParentNode().getNamespaceURI(), "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd") == 0);
		return result;
	}

	/**
	 * Helper of loadCertificates that receives its frame to reach the handler. For reference type
	 * 1 the local Id is taken from the URI and searched across the owner document, first as a
	 * utility-namespace Id, then as any Id. For reference type 3 each child element of the
	 * embedded node is returned. Any other type, a URI that cannot be parsed or an empty Id gives
	 * an empty set, which the caller frees.
	 */
	public static final TElXMLNodeSet $loadCertificates$438$getReferencedElements($SBXMLSOAPSecurity$$_fpc_nestedvars$100 parentFrame, TElXMLWSSESecurityTokenReference SecurityTokenReference)
	{
		TElXMLNodeSet result = null;
		result = new TElXMLNodeSet(false);
		if (SecurityTokenReference.getReferenceType() == 1)
		{
			String URI = SecurityTokenReference.getReference().getURI();
			String[] Id_ref = new String[1];
			system.fpc_initialize_array_unicodestring(Id_ref, 0);
			boolean FollowsStrTransform = SBXMLUtils.extractIdFromLocalURI(URI, Id_ref);
			String Id = Id_ref[0];
			// Both a successful extraction and a non-empty Id are required; an extracted empty Id
			// skips the lookup and leaves the set empty.
			if (FollowsStrTransform && ((Id == null)?0:Id.length()) > 0)
			{
				// the wsu:Id attribute is tried first, then any Id attribute
				TElXMLDOMElement Element = SBXMLUtils.findElementById(parentFrame.$self.FXMLElement.getOwnerDocument().getDocumentElement(), Id, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd");
				if (Element == null)
					Element = SBXMLUtils.findElementById(parentFrame.$self.FXMLElement.getOwnerDocument().getDocumentElement(), Id);
				if (Element != null)
					result.add(Element);
				// Hands the extracted Id to releaseString once the lookup no longer needs it.
				String[] Id_release = new String[1];
				system.fpc_initialize_array_unicodestring(Id_release, 0);
				Id_release[0] = Id;
				SBUtils.releaseString(Id_release);
			}
		}
		else if (SecurityTokenReference.getReferenceType() == 3)
		{
			if (SecurityTokenReference.getEmbeddedNode() != null)
			{
				for (TElXMLDOMNode node = SecurityTokenReference.getEmbeddedNode().getFirstChild(); node != null; node = node.getNextSibling())
				{
					// Only nodes of type 1, element nodes in DOM numbering, are kept, so text and
					// comments between them are skipped; the caller later casts each node to an
					// element.
					if (node.getNodeType() == 1)
						result.add(node);
				}
			}
		}

		return result;
	}

	/**
	 * Scans every security header of the message and every token in each for a token whose XML
	 * element is the same object as BinaryToken, compared by identity rather than by content.
	 * Returns the first match, or null when no token owns that element.
	 */
	public static final TElXMLWSSEBaseToken $loadCertificates$438$searchForSecurityToken($SBXMLSOAPSecurity$$_fpc_nestedvars$100 parentFrame, TElXMLDOMElement BinaryToken)
	{
		TElXMLWSSEBaseToken result = null;
		TElXMLWSSESecurity Sec;
		int lastHeader = parentFrame.$self.FSOAPMessage.getSecurityHeaderCount() - 1;
		int firstHeader = 0;

		// The do-while loops need this guard: they start at first-1 and stop only when the index
		// equals last, so with a count of zero (last is -1) they would call getSecurityHeader(0)
		// and never meet the stop condition.
		if (lastHeader >= firstHeader)
		{
			int i = firstHeader - 1;
			do
			{
				++i;
				Sec = parentFrame.$self.FSOAPMessage.getSecurityHeader(i);
				int lastToken = Sec.getTokenCount() - 1;
				int firstToken = 0;

				// Same guard for the token loop, so a header without tokens is skipped.
				if (lastToken >= firstToken)
				{
					int y = firstToken - 1;
					do
					{
						++y;
						if (Sec.getToken(y).getXMLElement() == BinaryToken)
						{
							result = Sec.getToken(y);
							return result;
						}

					}
					while (!(lastToken == y));
				}

			}
			while (!(lastHeader == i));
		}

		return result;
	}

	/**
	 * After the base collects certificates, each KeyInfo item that is a wsse
	 * SecurityTokenReference element is parsed into a temporary object. Reference type 2 extracts
	 * certificates straight from the key identifier; other types are resolved to elements, each
	 * element is matched to a token in the security headers, and binary security tokens add their
	 * certificates. All certificates go to FCertificates.
	 */
	@Override
	protected void loadCertificates()
	{
		// The frame object carries this handler to the static nested helpers below.
		$SBXMLSOAPSecurity$$_fpc_nestedvars$100 nestedVars = new $SBXMLSOAPSecurity$$_fpc_nestedvars$100();
		nestedVars.$self = this;
		super.loadCertificates();
		int lastItem = nestedVars.$self.FVerifier.getSignature().getKeyInfo().getCount() - 1;
		int firstItem = 0;

		if (lastItem >= firstItem)
		{
			int i = firstItem - 1;
			do
			{
				++i;
				if (nestedVars.$self.FVerifier.getSignature().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoNode)
				{
					TElXMLKeyInfoNode KeyInfoNode = (TElXMLKeyInfoNode) nestedVars.$self.FVerifier.getSignature().getKeyInfo().getItem(i);
					// Only DOM elements named SecurityTokenReference in the secext namespace are
					// handled here; other key info nodes are left as the base loaded them.
					if ((KeyInfoNode.getValue() instanceof TElXMLDOMElement) && (system.fpc_unicodestr_compare_equal(KeyInfoNode.getValue().getLocalName(), "SecurityTokenReference") == 0) &&
							(system.fpc_unicodestr_compare_equal(KeyInfoNode.getValue().getNamespaceURI(), "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd") == 0))
					{
						// Temporary reference object, freed in the finally block below whether or
						// not loading and extraction succeed.
						TElXMLWSSESecurityTokenReference SecurityTokenReference = new TElXMLWSSESecurityTokenReference(true);
						try
						{
							SecurityTokenReference.loadFromXML(KeyInfoNode.getValue());
							if (SecurityTokenReference.getReferenceType() == 2)
								SecurityTokenReference.getKeyIdentifier().extractCertificates(nestedVars.$self.FCertificates);
							else
							{
								TElXMLNodeSet ReferencedElements = $loadCertificates$438$getReferencedElements(nestedVars, SecurityTokenReference);
								try
								{
									int lastElement = ReferencedElements.getCount() - 1;
									int firstElement = 0;

									if (lastElement >= firstElement)
									{
										int y = firstElement - 1;
										do
										{
											++y;
											// An element that is no token in any security header
											// yields null and is skipped by the instanceof check,
											// as are tokens of other kinds.
											TElXMLWSSEBaseToken BinaryToken = $loadCertificates$438$searchForSecurityToken(nestedVars, (TElXMLDOMElement) ReferencedElements.getNode(y));
											if (BinaryToken instanceof TElXMLWSSEBinarySecurityToken)
												((TElXMLWSSEBinarySecurityToken) BinaryToken).extractCertificates(nestedVars.$self.FCertificates);
										}
										while (!(lastElement == y));
									}

								}
								finally
								{
									// freeAndNil works on a one-element holder array, and the
									// local is read back from the holder after the call.
									Object[] elementsHolder = new Object[]{ReferencedElements};
									SBUtils.freeAndNil(elementsHolder);
									ReferencedElements = (TElXMLNodeSet) elementsHolder[0];
								}

							}

						}
						finally
						{
							Object[] referenceHolder = new Object[]{SecurityTokenReference};
							SBUtils.freeAndNil(referenceHolder);
							SecurityTokenReference = (TElXMLWSSESecurityTokenReference) referenceHolder[0];
						}

					}

				}

			}
			while (!(lastItem == i));
		}

	}

	/**
	 * Clears handler state after the base reset: the security header is only forgotten, while a
	 * token reference that doBeforeSign never consumed is freed. A later sign then adds a new
	 * security header unless setSecurityHeader is called first.
	 */
	public void reset()
	{
		super.reset();
		FSecurityHeader = null;
		Object[] referenceHolder = new Object[]{FSecurityTokenReference};
		SBUtils.freeAndNil(referenceHolder);
		FSecurityTokenReference = (TElXMLWSSESecurityTokenReference) referenceHolder[0];
	}

	/**
	 * Always throws error 729612; the handler chooses the signature element's place itself.
	 */
	public void sign(TElXMLDOMElement Signature, TElX509Certificate Certificate, boolean WriteCertificate, boolean IncludeCompleteChain, short KeyInfoRetrievalMethodType)
	{
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}

	/**
	 * Handles references the base resolution left unresolved. A reference whose URI is non-empty,
	 * or that has no URI, is looked up by the Id taken from its URI; one with an empty URI present
	 * is bound to the document element. Lookups try the utility-namespace Id in the handler's
	 * element, then in the whole envelope, then the secext-namespace Id in the same two places,
	 * stopping at the first hit; if none hits, the reference stays unresolved.
	 */
	@Override
	protected void resolveReferences()
	{
		super.resolveReferences();
		TElXMLReferenceList ReferenceList = getReferences();
		// No reference list means nothing to resolve, so the method returns before touching
		// FSOAPMessage.
		if (ReferenceList == null)
			return;
		int lastReference = ReferenceList.getCount() - 1;
		int firstReference = 0;
		String Id = "";

		if (lastReference >= firstReference)
		{
			int i = firstReference - 1;
			do
			{
				++i;
				TElXMLReference reference = ReferenceList.getReference(i);
				if (!reference.isURIResolved())
				{
					// Example: a URI of "#ts-1" takes the Id branch, while a URI of "" with HasURI
					// true takes the else branch and resolves to the document element.
					if (((reference.getURI() == null)?0:reference.getURI().length()) != 0 || !reference.getHasURI())
					{
						String[] Id_ref = new String[1];
						system.fpc_initialize_array_unicodestring(Id_ref, 0);
						boolean FollowsStrTransform;
						FollowsStrTransform = SBXMLUtils.extractIdFromLocalURI(reference.getURI(), Id_ref);
						Id = Id_ref[0];

						// A URI that extractIdFromLocalURI rejects, or one that yields an empty
						// Id, leaves the URI node unset.
						if (FollowsStrTransform && ((Id == null)?0:Id.length()) > 0)
						{
							// wsu:Id is searched first, wsse:Id afterwards, each within the handler element and then the whole envelope
							reference.setURINode(SBXMLUtils.findElementById(FXMLElement, Id, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd"));
							if (reference.getURINode() == null)
								reference.setURINode(SBXMLUtils.findElementById(FSOAPMessage.getEnvelope().getXMLElement(), Id, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd"));
							if (reference.getURINode() == null)
							{
								reference.setURINode(SBXMLUtils.findElementById(FXMLElement, Id, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd"));
								if (reference.getURINode() == null)
									reference.setURINode(SBXMLUtils.findElementById(FSOAPMessage.getEnvelope().getXMLElement(), Id, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd"));
							}

						}

					}
					else
						// an empty URI refers to the whole document
						reference.setURINode(FXMLElement.getOwnerDocument().getDocumentElement());
				}

			}
			while (!(lastReference == i));
		}

		// Releases the Id variable once, after the loop, using the value from the last iteration
		// that extracted one.
		String[] Id_release = new String[1];
		system.fpc_initialize_array_unicodestring(Id_release, 0);
		Id_release[0] = Id;
		SBUtils.releaseString(Id_release);
	}

	/**
	 * Lets the caller pick an existing security header before signing, which ensureSecurityHeader
	 * then reuses. Once the signature is calculated the header can no longer change, and error
	 * 729613 is thrown.
	 */
	public final void setSecurityHeader(TElXMLWSSESecurity Value)
	{
		if (getIsCalculated())
			throw new EElXMLSOAPSecurityError(729613, "Failed to change security header block for calculated signature");
		FSecurityHeader = Value;
	}

	/**
	 * Writes element Ids through the WSS utility helper, matching how getStandardElementId reads
	 * them.
	 */
	protected void setStandardElementId(TElXMLDOMElement Element, String Value)
	{
		SBXMLWSSCore.wsuSetElementId(Element, Value);
	}

	/**
	 * Single-certificate sign defaults to wecInBinarySecurityToken, token type wttX509v3 and an Id
	 * generated later.
	 */
	public final void sign(TElX509Certificate Certificate)
	{
		sign(Certificate, TSBXMLWSSEmbedCertificate.wecInBinarySecurityToken);
	}

	public final void sign(TElX509Certificate Certificate, TSBXMLWSSEmbedCertificate EmbedCertificate)
	{
		sign(Certificate, EmbedCertificate, TSBXMLWSSETokenType.wttX509v3, "");
	}

	public final void sign(TElX509Certificate Certificate, TSBXMLWSSEmbedCertificate EmbedCertificate, String Id)
	{
		sign(Certificate, EmbedCertificate, TSBXMLWSSETokenType.wttX509v3, Id);
	}

	/**
	 * Embedding ordinals 1, 2 and 3 set up a token reference to a binary security token, reusing
	 * an element that already carries the given utility-namespace Id or else creating a new token
	 * in the header. Ordinal 2 also signs that token through an extra reference. Ordinals 0 and 3
	 * ask the base sign to write the certificate. Example: ordinal 3 with an empty Id creates
	 * token "id-<n>", stores a reference to "#id-<n>" and also writes the certificate.
	 */
	public final void sign(TElX509Certificate Certificate, TSBXMLWSSEmbedCertificate EmbedCertificate, TSBXMLWSSETokenType TokenType, String Id)
	{
		// Must come first: the token is added to FSecurityHeader, and the base call uses that
		// header's element as the signature parent.
		ensureSecurityHeader();
		if ((EmbedCertificate.fpcOrdinal() == 1) || (EmbedCertificate.fpcOrdinal() == 3) ||
				(EmbedCertificate.fpcOrdinal() == 2))
		{
			TElXMLDOMElement ReferencedNode = null;
			// A given Id is first looked up in the envelope; if an element with that
			// utility-namespace Id exists, it is referenced and no new token is created.
			if (((Id == null)?0:Id.length()) > 0)
				ReferencedNode = SBXMLUtils.findElementById(FSOAPMessage.getEnvelope().getXMLElement(), Id, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd");
			if (ReferencedNode == null)
			{
				// Only an empty Id is replaced; a non-empty Id that matched no element becomes the
				// new token's Id.
				if (((Id == null)?0:Id.length()) == 0)
				{
					// no Id given: generate one for the new token
					String[] Id_ref = new String[1];
					system.fpc_initialize_array_unicodestring(Id_ref, 0);
					Id_ref[0] = Id;
					// The random number is masked to its low 32 bits and formatted in decimal, so
					// for a draw of 123456 the Id becomes "id-123456".
					system.fpc_unicodestr_concat(Id_ref, "id-", SBStrUtils.intToStr(SBRandom.sbRndGenerate(2147483647) & 4294967295L));
					Id = Id_ref[0];
				}
				// The token is added to the header before its certificate and Id are set, and its
				// element becomes the node the references point at.
				TElXMLWSSEBinarySecurityToken Token = new TElXMLWSSEBinarySecurityToken();
				FSecurityHeader.addToken(Token);
				ReferencedNode = Token.getXMLElement();
				Token.setCertificate(Certificate, TokenType);
				Token.setID(Id);
			}
			// Only ordinal 2 adds a signed reference to the token; its URI is "#" + Id and its URI
			// node is set directly to the referenced element.
			if (EmbedCertificate.fpcOrdinal() == 2)
			{
				TElXMLReference reference = createStandardReference();
				FReferences.add(reference);
				String[] URI_ref = new String[1];
				system.fpc_initialize_array_unicodestring(URI_ref, 0);
				URI_ref[0] = "";
				system.fpc_unicodestr_concat(URI_ref, "#", Id);
				reference.setURI(URI_ref[0]);
				reference.setURINode(ReferencedNode);
			}

			// The token reference is only stored here; doBeforeSign places it in KeyInfo during
			// signing. Its URI is "#" + Id, for example "#id-123456", and its value type is
			// derived from TokenType.
			FSecurityTokenReference = new TElXMLWSSESecurityTokenReference(true);
			FSecurityTokenReference.setReferenceType((short)1);
			TElXMLWSSEReference tokenReference = FSecurityTokenReference.getReference();
			tokenReference.setURI("" + "#" + Id);
			FSecurityTokenReference.getReference().setValueType(SBXMLWSSCore.wsseTokenTypeToURI(TokenType));

		}

		// EmbedCert becomes the WriteCertificate argument of the base sign, so ordinal 3 both
		// references the token and writes the certificate, while ordinals 1 and 2 use the token
		// reference alone.
		boolean EmbedCert = (EmbedCertificate.fpcOrdinal() == 0) || (EmbedCertificate.fpcOrdinal() == 3);

		// The signature is placed in the security header element, with the complete-chain flag
		// true and retrieval method type 8.
		super.sign(FSecurityHeader.getXMLElement(), Certificate, EmbedCert, true, (short)8);
	}

	/**
	 * Storage sign defaults to wecInBinarySecurityToken, and the next overloads to wttPKCS7 with
	 * an empty Id.
	 */
	public final void sign(TElCustomCertStorage Storage)
	{
		sign(Storage, TSBXMLWSSEmbedCertificate.wecInBinarySecurityToken);
	}

	public final void sign(TElCustomCertStorage Storage, TSBXMLWSSEmbedCertificate EmbedCertificate)
	{
		sign(Storage, EmbedCertificate, TSBXMLWSSETokenType.wttPKCS7, "");
	}

	public final void sign(TElCustomCertStorage Storage, TSBXMLWSSEmbedCertificate EmbedCertificate, String Id)
	{
		sign(Storage, EmbedCertificate, TSBXMLWSSETokenType.wttPKCS7, Id);
	}

	/**
	 * Same steps as the single-certificate version, except that a new token is filled from the
	 * whole storage with setCertificates and the base call receives the storage with the same
	 * EmbedCert flag.
	 */
	public final void sign(TElCustomCertStorage Storage, TSBXMLWSSEmbedCertificate EmbedCertificate, TSBXMLWSSETokenType TokenType, String Id)
	{
		ensureSecurityHeader();
		if ((EmbedCertificate.fpcOrdinal() == 1) || (EmbedCertificate.fpcOrdinal() == 3) ||
				(EmbedCertificate.fpcOrdinal() == 2))
		{
			TElXMLDOMElement ReferencedNode = null;
			if (((Id == null)?0:Id.length()) > 0)
				ReferencedNode = SBXMLUtils.findElementById(FSOAPMessage.getEnvelope().getXMLElement(), Id, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd");
			if (ReferencedNode == null)
			{
				if (((Id == null)?0:Id.length()) == 0)
				{
					// no Id given: generate one for the new token
					String[] Id_ref = new String[1];
					system.fpc_initialize_array_unicodestring(Id_ref, 0);
					Id_ref[0] = Id;
					// Generated Id follows the same "id-" plus masked random number form as in the
					// certificate version.
					system.fpc_unicodestr_concat(Id_ref, "id-", SBStrUtils.intToStr(SBRandom.sbRndGenerate(2147483647) & 4294967295L));
					Id = Id_ref[0];
				}
				TElXMLWSSEBinarySecurityToken Token = new TElXMLWSSEBinarySecurityToken();
				FSecurityHeader.addToken(Token);
				ReferencedNode = Token.getXMLElement();
				Token.setCertificates(Storage, TokenType);
				Token.setID(Id);
			}
			// As in the certificate version, only ordinal 2 adds a signed reference to the token
			// element.
			if (EmbedCertificate.fpcOrdinal() == 2)
			{
				TElXMLReference reference = createStandardReference();
				FReferences.add(reference);
				String[] URI_ref = new String[1];
				system.fpc_initialize_array_unicodestring(URI_ref, 0);
				URI_ref[0] = "";
				system.fpc_unicodestr_concat(URI_ref, "#", Id);
				reference.setURI(URI_ref[0]);
				reference.setURINode(ReferencedNode);
			}

			// Stored for doBeforeSign, with URI "#" + Id and a value type derived from TokenType.
			FSecurityTokenReference = new TElXMLWSSESecurityTokenReference(true);
			FSecurityTokenReference.setReferenceType((short)1);
			TElXMLWSSEReference tokenReference = FSecurityTokenReference.getReference();
			tokenReference.setURI("" + "#" + Id);
			FSecurityTokenReference.getReference().setValueType(SBXMLWSSCore.wsseTokenTypeToURI(TokenType));

		}

		// True only for ordinals 0 and 3, matching the certificate version.
		boolean EmbedCert = (EmbedCertificate.fpcOrdinal() == 0) || (EmbedCertificate.fpcOrdinal() == 3);

		super.sign(FSecurityHeader.getXMLElement(), Storage, EmbedCert, true, (short)8);
	}

	/**
	 * Key-data signing adds no token or token reference; it only ensures the header and uses its
	 * element as the signature parent.
	 */
	public final void sign(TElXMLKeyInfoData KeyData, short KeyDataType, boolean KeyInfoFullCert)
	{
		ensureSecurityHeader();
		super.sign(FSecurityHeader.getXMLElement(), KeyData, KeyDataType, KeyInfoFullCert);
	}

	/**
	 * Always throws error 729612, like the other overloads that take a Signature element.
	 */
	public void sign(TElXMLDOMElement Signature, TElXMLKeyInfoData KeyData, short KeyDataType, boolean KeyInfoFullCert)
	{
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}

	public void sign(TElXMLDOMElement Signature, TElCustomCertStorage Storage, boolean ChooseBestSigningCertificate, boolean IncludeKeyInfo, short KeyInfoRetrievalMethodType)
	{
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}

	/**
	 * Both fields start null; the security header is created on the first sign unless
	 * setSecurityHeader supplies one.
	 */
	public TElXMLWSSSignatureHandler()
	{
		super();
	}

	public TElXMLWSSSignatureHandler(TSBBaseObject Owner)
	{
		super(Owner);
	}

	/**
	 * Class-level virtual dispatch: builds a proc var for the method named
	 * create__fpcvirtualclassmethod__ on the given class and returns the result of invoking it.
	 */
	public static TElXMLWSSSignatureHandler create(Class<? extends TElXMLSOAPCustomSignatureHandler> fpcvcParent)
	{
		return new TElXMLWSSSignatureHandler.VirtualCreateProcVar(fpcvcParent, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class}).invoke();
	}

	/**
	 * Class method body for this type: returns a new handler with no owner.
	 */
	public static TElXMLWSSSignatureHandler create__fpcvirtualclassmethod__(Class<? extends TElXMLSOAPCustomSignatureHandler> fpcvcParent)
	{
		return new TElXMLWSSSignatureHandler();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Passes the class argument on to the base getName.
	 */
	public static String getName(Class<? extends TElXMLSOAPCustomSignatureHandler> fpcvcParent)
	{
		return TElXMLSOAPBaseSignatureHandler.getName(fpcvcParent);
	}

	/**
	 * Display name reported for this handler kind.
	 */
	public static String getName__fpcvirtualclassmethod__(Class<? extends TElXMLSOAPCustomSignatureHandler> fpcvcParent)
	{
		return "WSS Signature Handler";
	}

	/**
	 * Passes the class and element on to the base isSignatureSupported.
	 */
	protected static boolean isSignatureSupported(Class<? extends TElXMLSOAPCustomSignatureHandler> fpcvcParent, TElXMLDOMElement Signature)
	{
		return TElXMLSOAPBaseSignatureHandler.isSignatureSupported(fpcvcParent, Signature);
	}

	/**
	 * Proc var used by create to call a class method by name and cast its result.
	 */
	private static final class VirtualCreateProcVar extends FpcBaseProcVarType
	{
		public VirtualCreateProcVar()
		{
		}

		public VirtualCreateProcVar(Object aobject, String amethod, Class<?>[] aarguments)
		{
			super(aobject, amethod, aarguments);
		}

		public VirtualCreateProcVar(TMethod value)
		{
			super(value);
		}

		/**
		 * Invokes the bound method with an empty argument array and casts the returned object to
		 * this handler type.
		 */
		public final TElXMLWSSSignatureHandler invoke()
		{
			return (TElXMLWSSSignatureHandler) invokeObjectFunc(new Object[0]);
		}

	}

	/**
	 * Returns the header set by ensureSecurityHeader or setSecurityHeader, or null before either
	 * has run and after reset.
	 */
	public TElXMLWSSESecurity getSecurityHeader()
	{
		return FSecurityHeader;
	}

}
