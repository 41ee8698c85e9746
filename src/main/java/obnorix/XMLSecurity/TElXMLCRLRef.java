package obnorix.XMLSecurity;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElHashFunction;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * A XAdES CRLRef: the digest of a CRL (DigestAlgAndValue) and the optional CRLIdentifier.
 */
public class TElXMLCRLRef extends TElXMLAdESElement
{
	protected TElXMLDigestAlgAndValue FDigestAlgAndValue;
	protected TElXMLCRLIdentifier FCRLIdentifier;

	public TElXMLCRLRef(short version)
	{
		super(version, "CRLRef", false);
		FDigestAlgAndValue = new TElXMLDigestAlgAndValue(version);
		// Both children share the version of this reference.
		FCRLIdentifier = new TElXMLCRLIdentifier(version);
	}

	@Override
	public void clear()
	{
		super.clear();
		FDigestAlgAndValue.clear();
		FCRLIdentifier.clear();
	}

	@Override
	protected TElXMLAdESElement createInstance(short version)
	{
		return new TElXMLCRLRef(version);
	}

	@Override
	public void Destroy()
	{
		Object[] digestRef = {FDigestAlgAndValue};
		SBUtils.freeAndNil(digestRef);
		FDigestAlgAndValue = (TElXMLDigestAlgAndValue) digestRef[0];
		Object[] identifierRef = {FCRLIdentifier};
		SBUtils.freeAndNil(identifierRef);
		FCRLIdentifier = (TElXMLCRLIdentifier) identifierRef[0];
		super.Destroy();
	}

	@Override
	public boolean isEmpty()
	{
		return FDigestAlgAndValue.isEmpty() && FCRLIdentifier.isEmpty();
	}

	/**
	 * Fills the reference from crl: the digest of its encoding under the given XML digest method,
	 * and its identifier.
	 */
	public final void setCRL(TElAbstractCRL crl, short digestMethod)
	{
		FDigestAlgAndValue.setDigestMethod(SBXMLSec.digestMethodToURI(digestMethod));
		// The digest covers the CRL's binary encoding, using the hash algorithm that matches
		// digestMethod.
		FDigestAlgAndValue.setDigestValue(TElHashFunction.hash(TElHashFunction.class, SBXMLSec.digestMethodToHashAlgorithm(digestMethod), crl.getCRLBinary()));
		// The identifier is filled as well, so a reference made here carries both.
		FCRLIdentifier.setCRL(crl);
	}

	/**
	 * A null CRL never matches. With a digest, the digest of the CRL's encoding must equal it;
	 * without one, the identifier decides.
	 */
	public final boolean isMatch(TElAbstractCRL crl)
	{
		byte[] hash;
		if (crl == null)
			return false;
		// A digest, when present, decides alone, and the identifier is not consulted even if it
		// disagrees.
		if (!FDigestAlgAndValue.isEmpty())
		{
			// The algorithm comes from the stored URI, so references loaded from XML are checked
			// with their own algorithm.
			hash = TElHashFunction.hash(TElHashFunction.class, SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.uriToDigestMethod(FDigestAlgAndValue.getDigestMethod())), crl.getCRLBinary());
			return SBBufferUtils.compareContent(hash, FDigestAlgAndValue.getDigestValue());
		}
		// With neither a digest nor an identifier, the reference matches nothing.
		return !FCRLIdentifier.isEmpty() && FCRLIdentifier.isMatch(crl);
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		TElXMLDOMElement el;
		super.loadFromXML(element);
		el = SBXMLSec.findChildElementXAdES(element, "DigestAlgAndValue", FNamespaceURI);
		if (el != null)
			FDigestAlgAndValue.loadFromXML(el);
		el = SBXMLSec.findChildElementXAdES(element, "CRLIdentifier", FNamespaceURI);
		if (el != null)
			FCRLIdentifier.loadFromXML(el);
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result = super.saveToXML(document, formatter);
		// DigestAlgAndValue is always written, even when empty; the identifier only when it holds
		// something.
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FDigestAlgAndValue, document);
		if (!FCRLIdentifier.isEmpty())
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FCRLIdentifier, document);
		return result;
	}

	public TElXMLCRLIdentifier getCRLIdentifier()
	{
		return FCRLIdentifier;
	}
}
