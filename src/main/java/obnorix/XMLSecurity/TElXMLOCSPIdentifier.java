package obnorix.XMLSecurity;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRDN;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * The OCSPIdentifier of a XAdES OCSPRef: the responder (by name, or from v1.2.2 on by the SHA-1
 * hash of its key), the time the response was produced and an optional URI attribute.
 */
public class TElXMLOCSPIdentifier extends TElXMLAdESElement
{
	protected TElRelativeDistinguishedName FResponderName;
	protected byte[] FResponderKeyHash;
	protected Date FProducedAt;
	protected String FURI;

	public TElXMLOCSPIdentifier(short version)
	{
		super(version, "OCSPIdentifier", false);
		FResponderName = new TElRelativeDistinguishedName();
		FResponderKeyHash = new byte[0];
		FProducedAt = null;
		FURI = SBXMLDefs.EmptyXMLString;
	}

	@Override
	public void clear()
	{
		super.clear();
		FResponderName.clear();
		FResponderKeyHash = new byte[0];
		FProducedAt = null;
		FURI = SBXMLDefs.EmptyXMLString;
	}

	@Override
	protected TElXMLAdESElement createInstance(short version)
	{
		return new TElXMLOCSPIdentifier(version);
	}

	@Override
	public void Destroy()
	{
		Object[] rdnRef = {FResponderName};
		SBUtils.freeAndNil(rdnRef);
		FResponderName = (TElRelativeDistinguishedName) rdnRef[0];
		super.Destroy();
	}

	@Override
	public boolean isEmpty()
	{
		// Empty only when name, key hash, time and URI are all empty; a null hash or URI counts as
		// empty.
		return (FResponderName.getCount() == 0) && ((FResponderKeyHash != null ? FResponderKeyHash.length : 0) == 0) && (FProducedAt == null) && ((FURI == null ? 0 : FURI.length()) == 0);
	}

	/**
	 * Takes the producedAt time and the responder of response: its name, or the key hash when the
	 * responder is identified by key only (which v1.1.1 cannot express).
	 */
	public final void setOCSPResponse(TElOCSPResponse response)
	{
		FProducedAt = response.getProducedAt();
		FResponderName.assign(response.getResponderID().getName());
		// The key hash is kept only when the name is empty and the version is not 1; otherwise it
		// is emptied so a hash from an earlier response cannot take over in isMatch.
		if ((FResponderName.getCount() == 0) && (FVersion != 1))
			FResponderKeyHash = SBBufferUtils.cloneArray(response.getResponderID().getSHA1KeyHash());
		else
			FResponderKeyHash = new byte[0];
	}

	/**
	 * The producedAt time must be equal, and the responder must match by name or by key hash
	 * (whichever this identifier holds).
	 */
	public final boolean isMatch(TElOCSPResponse response)
	{
		// A missing time on either side never matches.
		if ((FProducedAt == null) || (response.getProducedAt() == null) || (FProducedAt.compareTo(response.getProducedAt()) != 0))
			return false;
		// A stored key hash decides alone; the name is compared only when no hash is held.
		if ((FResponderKeyHash != null ? FResponderKeyHash.length : 0) > 0)
			return SBBufferUtils.compareContent(FResponderKeyHash, response.getResponderID().getSHA1KeyHash());
		return SBRDN.nonstrictCompareRDNAsStrings(FResponderName, response.getResponderID().getName());
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		TElXMLDOMElement el;
		TElXMLDOMElement sub;
		super.loadFromXML(element);
		FURI = element.getAttribStrings("URI");
		el = SBXMLSec.findChildElementXAdES(element, "ResponderID", FNamespaceURI);
		if (el != null)
		{
			// v1.1.1 holds the responder name as the text of ResponderID; later versions hold a
			// ByName or a ByKey child.
			if (FVersion == 1)
				SBXMLSec.extractRDN(SBXMLUtils.getStrictTextFromXMLElement(el), FResponderName);
			else
			{
				sub = SBXMLSec.findChildElementXAdES(el, "ByName", FNamespaceURI);
				if (sub != null)
					SBXMLSec.extractRDN(SBXMLUtils.getStrictTextFromXMLElement(sub), FResponderName);
				// Both children are read when present; if ByKey is there, isMatch then goes by the
				// key hash.
				sub = SBXMLSec.findChildElementXAdES(el, "ByKey", FNamespaceURI);
				if (sub != null)
					FResponderKeyHash = SBXMLUtils.convertFromBase64String(SBXMLUtils.getTextFromXMLElement(sub));
			}
		}
		el = SBXMLSec.findChildElementXAdES(element, "ProducedAt", FNamespaceURI);
		if (el != null)
			FProducedAt = SBXMLUtils.xmlStringToDateTime(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(el)));
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement responder;
		TElXMLDOMElement result = super.saveToXML(document, formatter);
		// The URI attribute is written only when it is non-empty.
		if ((FURI == null ? 0 : FURI.length()) > 0)
			result.setAttribStrings("URI", FURI);
		responder = document.createElementNS(FNamespaceURI, "ResponderID");
		// Version 1 writes the name as the text of ResponderID itself, with no child.
		if (FVersion == 1)
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, responder, SBXMLSec.formatRDN(FResponderName), (short) 0);
		else
		{
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, result);
			// ByKey is written when a hash is held, otherwise ByName, even for an empty name.
			if ((FResponderKeyHash != null ? FResponderKeyHash.length : 0) > 0)
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, responder, document.createElementNS(FNamespaceURI, "ByKey"), SBXMLUtils.convertToBase64String(FResponderKeyHash), (short) 1);
			else
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, responder, document.createElementNS(FNamespaceURI, "ByName"), SBXMLSec.formatRDN(FResponderName), (short) 0);
			TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, responder);
		}
		// ProducedAt is always written.
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, document.createElementNS(FNamespaceURI, "ProducedAt"), SBXMLUtils.dateTimeToXMLString(FProducedAt), (short) 0);
		return result;
	}

	public String getURI()
	{
		return FURI;
	}

	public void setURI(String value)
	{
		FURI = value;
	}
}
