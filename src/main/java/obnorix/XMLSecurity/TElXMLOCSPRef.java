package obnorix.XMLSecurity;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElOCSPResponse;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * A XAdES OCSPRef: the OCSPIdentifier of a response and the digest of the response
 * (DigestAlgAndValue).
 */
public class TElXMLOCSPRef extends TElXMLAdESElement
{
	protected TElXMLOCSPIdentifier FOCSPIdentifier;
	protected TElXMLDigestAlgAndValue FDigestAlgAndValue;

	public TElXMLOCSPRef(short version)
	{
		super(version, "OCSPRef", false);
		FOCSPIdentifier = new TElXMLOCSPIdentifier(version);
		FDigestAlgAndValue = new TElXMLDigestAlgAndValue(version);
	}

	@Override
	public void clear()
	{
		super.clear();
		FOCSPIdentifier.clear();
		FDigestAlgAndValue.clear();
	}

	@Override
	protected TElXMLAdESElement createInstance(short version)
	{
		return new TElXMLOCSPRef(version);
	}

	@Override
	public void Destroy()
	{
		Object[] identifierRef = {FOCSPIdentifier};
		SBUtils.freeAndNil(identifierRef);
		FOCSPIdentifier = (TElXMLOCSPIdentifier) identifierRef[0];
		Object[] digestRef = {FDigestAlgAndValue};
		SBUtils.freeAndNil(digestRef);
		FDigestAlgAndValue = (TElXMLDigestAlgAndValue) digestRef[0];
		super.Destroy();
	}

	@Override
	public boolean isEmpty()
	{
		return FOCSPIdentifier.isEmpty() && FDigestAlgAndValue.isEmpty();
	}

	/**
	 * Fills the reference from response. With derEncode the digest is taken over the response
	 * DER-encoded as a full OCSPResponse, otherwise over the response as it was loaded.
	 */
	public final void setOCSPResponse(TElOCSPResponse response, boolean derEncode, short digestMethod)
	{
		// saveFull gives the full DER OCSPResponse, save the response as it was loaded.
		byte[] data = derEncode ? response.saveFull() : response.save();
		FDigestAlgAndValue.setDigestMethod(SBXMLSec.digestMethodToURI(digestMethod));
		FDigestAlgAndValue.setDigestValue(TElHashFunction.hash(TElHashFunction.class, SBXMLSec.digestMethodToHashAlgorithm(digestMethod), data));
		FOCSPIdentifier.setOCSPResponse(response);
	}

	/**
	 * A null response never matches. With a digest, the digest of the response (as loaded, or
	 * DER-encoded) must equal it; without one, the identifier decides.
	 */
	public final boolean isMatch(TElOCSPResponse response)
	{
		int hashAlgorithm;
		if (response == null)
			return false;
		// A stored digest decides alone; the identifier is consulted only when no digest is held.
		if (!FDigestAlgAndValue.isEmpty())
		{
			// The hash algorithm is recovered from the stored DigestMethod URI.
			hashAlgorithm = SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.uriToDigestMethod(FDigestAlgAndValue.getDigestMethod()));
			// Both encodings are tried because the reference does not record whether derEncode was
			// set when the digest was taken.
			return SBBufferUtils.compareContent(TElHashFunction.hash(TElHashFunction.class, hashAlgorithm, response.save()), FDigestAlgAndValue.getDigestValue())
				|| SBBufferUtils.compareContent(TElHashFunction.hash(TElHashFunction.class, hashAlgorithm, response.saveFull()), FDigestAlgAndValue.getDigestValue());
		}
		return FOCSPIdentifier.isMatch(response);
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		TElXMLDOMElement el;
		super.loadFromXML(element);
		el = SBXMLSec.findChildElementXAdES(element, "OCSPIdentifier", FNamespaceURI);
		// A missing child is skipped and that part is left untouched.
		if (el != null)
			FOCSPIdentifier.loadFromXML(el);
		el = SBXMLSec.findChildElementXAdES(element, "DigestAlgAndValue", FNamespaceURI);
		if (el != null)
			FDigestAlgAndValue.loadFromXML(el);
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result = super.saveToXML(document, formatter);
		// The identifier is always written; the digest only when it is non-empty.
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FOCSPIdentifier, document);
		if (!FDigestAlgAndValue.isEmpty())
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FDigestAlgAndValue, document);
		return result;
	}

	public TElXMLOCSPIdentifier getOCSPIdentifier()
	{
		return FOCSPIdentifier;
	}
}
