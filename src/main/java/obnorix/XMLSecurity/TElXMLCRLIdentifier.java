package obnorix.XMLSecurity;

import java.util.Date;

import obnorix.Base.SBRDN;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * The CRLIdentifier of a XAdES CRLRef: the CRL issuer, its issue time (thisUpdate), the optional
 * CRL number and an optional URI attribute.
 */
public class TElXMLCRLIdentifier extends TElXMLAdESElement
{
	protected TElRelativeDistinguishedName FIssuerRDN;
	protected Date FIssueTime;
	/** -1 when the CRL carries no number. */
	protected int FNumber;
	protected String FURI;

	public TElXMLCRLIdentifier(short version)
	{
		super(version, "CRLIdentifier", false);
		FIssuerRDN = new TElRelativeDistinguishedName();
		FIssueTime = null;
		FNumber = -1;
		FURI = SBXMLDefs.EmptyXMLString;
	}

	@Override
	public void clear()
	{
		super.clear();
		FIssuerRDN.clear();
		FIssueTime = null;
		FNumber = -1;
		FURI = SBXMLDefs.EmptyXMLString;
	}

	@Override
	protected TElXMLAdESElement createInstance(short version)
	{
		return new TElXMLCRLIdentifier(version);
	}

	@Override
	public void Destroy()
	{
		Object[] rdnRef = {FIssuerRDN};
		SBUtils.freeAndNil(rdnRef);
		FIssuerRDN = (TElRelativeDistinguishedName) rdnRef[0];
		super.Destroy();
	}

	@Override
	public boolean isEmpty()
	{
		// A null URI counts as empty, the same as an empty string.
		return (FIssuerRDN.getCount() == 0) && (FIssueTime == null) && (FNumber < 0) && ((FURI == null ? 0 : FURI.length()) == 0);
	}

	/**
	 * Takes the issuer, thisUpdate and (when the CRL has the extension) the CRL number of crl.
	 */
	public final void setCRL(TElAbstractCRL crl)
	{
		FIssuerRDN.assign(crl.getIssuer());
		FIssueTime = crl.getThisUpdate();
		// When the CRL lacks the number, -1 is set so a number taken from an earlier CRL does not
		// linger.
		if ((crl.getExtensions().getIncluded() & 4) == 4)
			FNumber = crl.getExtensions().getCRLNumber().getNumber();
		else
			FNumber = -1;
	}

	/**
	 * The issuer must match; the issue time and the number are compared only when they are set.
	 */
	public final boolean isMatch(TElAbstractCRL crl)
	{
		// The issuer is always compared, and the comparison is non-strict.
		if (!SBRDN.nonstrictCompareRDNAsStrings(FIssuerRDN, crl.getIssuer()))
			return false;
		// A time missing on either side skips this check rather than failing it.
		if ((FIssueTime != null) && (crl.getThisUpdate() != null) && (FIssueTime.compareTo(crl.getThisUpdate()) != 0))
			return false;
		// The number is compared only when both this identifier and the CRL carry one.
		if ((FNumber >= 0) && ((crl.getExtensions().getIncluded() & 4) == 4) && (crl.getExtensions().getCRLNumber().getNumber() != FNumber))
			return false;
		return true;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		TElXMLDOMElement el;
		super.loadFromXML(element);
		// Absent children below leave the matching field unchanged, so values from before this
		// load stay.
		FURI = element.getAttribStrings("URI");
		el = SBXMLSec.findChildElementXAdES(element, "Issuer", FNamespaceURI);
		if (el != null)
			SBXMLSec.extractRDN(SBXMLUtils.getStrictTextFromXMLElement(el), FIssuerRDN);
		el = SBXMLSec.findChildElementXAdES(element, "IssueTime", FNamespaceURI);
		if (el != null)
			FIssueTime = SBXMLUtils.xmlStringToDateTime(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(el)));
		el = SBXMLSec.findChildElementXAdES(element, "Number", FNamespaceURI);
		// Throws NumberFormatException for non-decimal text or for numbers above 2147483647, a
		// range that CRL numbers can exceed.
		if (el != null)
			FNumber = Integer.parseInt(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(el)));
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result = super.saveToXML(document, formatter);
		// URI and Number are written only when set; Issuer and IssueTime are always written.
		if ((FURI == null ? 0 : FURI.length()) > 0)
			result.setAttribStrings("URI", FURI);
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, document.createElementNS(FNamespaceURI, "Issuer"), SBXMLSec.formatRDN(FIssuerRDN), (short) 0);
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, document.createElementNS(FNamespaceURI, "IssueTime"), SBXMLUtils.dateTimeToXMLString(FIssueTime), (short) 0);
		if (FNumber >= 0)
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, document.createElementNS(FNamespaceURI, "Number"), Integer.toString(FNumber), (short) 0);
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
