/*
 * Represents a SignatureDefinition element, which carries a spot ID, a signer name, a nested spot
 * location, an intent, a sign-by time and a signing location. loadFromXML clears the object,
 * validates the element's name and namespace, reads two attributes, and then reads up to four
 * optional children. saveToXML rebuilds the element under the namespace's default version. The
 * sign-by time is kept as text, and getSignByUTC and setSignByUTC convert it to and from Date on
 * each call. The constructor creates the spot location object, which clear resets, loadFromXML
 * fills and Destroy frees.
 */
package obnorix.Office;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TSBXMLDateTimeFormat;

public class TElOfficeXMLSignatureDefinition extends TElXMLCustomElement
{
	/**
	 * There is no setter for this field, so the instance created in the constructor is the one
	 * used throughout the object's life.
	 */
	TElOfficeXMLSpotLocation FSpotLocation;
	String FIntent;
	String FSignBy;
	String FSignerName;
	String FSigningLocation;
	String FSpotID;

	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public void clear()
	{
		super.clear();
		// The nested object is reset in place rather than replaced. A reference obtained from
		// getSpotLocation therefore still tracks later loads.
		this.FSpotLocation.clear();
		this.FIntent = SBXMLDefs.EmptyXMLString;
		this.FSignBy = SBXMLDefs.EmptyXMLString;
		this.FSignerName = SBXMLDefs.EmptyXMLString;
		this.FSigningLocation = SBXMLDefs.EmptyXMLString;
		this.FSpotID = SBXMLDefs.EmptyXMLString;
	}

	@Override
	public void Destroy()
	{
		// The spot location goes through a one-element holder so that SBUtils.freeAndNil can
		// replace the reference. The slot's contents are then written back to the field.
		TElOfficeXMLSpotLocation spotLocation = FSpotLocation;
		Object[] spotLocationRef = new Object[] {spotLocation};
		SBUtils.freeAndNil(spotLocationRef);
		spotLocation = (TElOfficeXMLSpotLocation)spotLocationRef[0];
		this.FSpotLocation = spotLocation;
		String[] intentRef = new String[1];
		system.fpc_initialize_array_unicodestring(intentRef, 0);
		intentRef[0] = this.FIntent;
		SBUtils.releaseString(intentRef);
		this.FIntent = intentRef[0];
		String[] signByRef = new String[1];
		system.fpc_initialize_array_unicodestring(signByRef, 0);
		signByRef[0] = this.FSignBy;
		SBUtils.releaseString(signByRef);
		this.FSignBy = signByRef[0];
		String[] signerNameRef = new String[1];
		system.fpc_initialize_array_unicodestring(signerNameRef, 0);
		signerNameRef[0] = this.FSignerName;
		SBUtils.releaseString(signerNameRef);
		this.FSignerName = signerNameRef[0];
		String[] signingLocationRef = new String[1];
		system.fpc_initialize_array_unicodestring(signingLocationRef, 0);
		signingLocationRef[0] = this.FSigningLocation;
		SBUtils.releaseString(signingLocationRef);
		this.FSigningLocation = signingLocationRef[0];
		String[] spotIDRef = new String[1];
		system.fpc_initialize_array_unicodestring(spotIDRef, 0);
		spotIDRef[0] = this.FSpotID;
		SBUtils.releaseString(spotIDRef);
		this.FSpotID = spotIDRef[0];
		super.Destroy();
	}

	public final Date getSignByUTC()
	{
		// The stored text is parsed on every call. Text set through setSignBy is not validated, so
		// it reaches this parse as it is.
		return SBXMLUtils.xmlStringToDateTime(FSignBy);
	}

	@Override
	public void loadFromXML(TElXMLDOMElement node)
	{
		TElXMLDOMElement child = null;
		clear();
		if (node == null)
			throw new EElOfficeXMLParseError(734211, "No XML element available");
		// The namespace is checked with oxpsSignatureDefinitionsNamespace.isEqual, not against a
		// fixed string.
		if (!(node instanceof TElXMLDOMElement) || system.fpc_unicodestr_compare_equal( node.getLocalName(), "SignatureDefinition") != 0 || !SBOfficeXMLCore.oxpsSignatureDefinitionsNamespace.isEqual( node.getNamespaceURI()))
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
		FXMLElement = node;
		FSpotID = node.getAttribStrings( "SpotID");
		FSignerName = node.getAttribStrings( "SignerName");
		// Children are looked up in the same namespace as the node itself. Any child that is
		// absent leaves the value that clear set.
		child = SBXMLUtils.findChildElement(node, "SpotLocation", node.getNamespaceURI(), "");
		// When SpotLocation is absent, the nested object keeps the cleared state that clear gave
		// it.
		if (child != null)
			FSpotLocation.loadFromXML(child);
		child = SBXMLUtils.findChildElement(node, "Intent", node.getNamespaceURI(), "");
		if (child != null)
			FIntent = SBXMLUtils.getStrictTextFromXMLElement( child);
		child = SBXMLUtils.findChildElement(node, "SignBy", node.getNamespaceURI(), "");
		if (child != null)
			FSignBy = SBXMLUtils.getStrictTextFromXMLElement( child);
		child = SBXMLUtils.findChildElement(node, "SigningLocation", node.getNamespaceURI(), "");
		if (child != null)
			FSigningLocation = SBXMLUtils.getStrictTextFromXMLElement( child);
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result = null;
		if (doc == null)
			throw new EElOfficeXMLError(734212, "No XML document available");
		// The element is always written under getDefaultVersion, whatever namespace it was read
		// from.
		result = doc.createElementNS( SBOfficeXMLCore.oxpsSignatureDefinitionsNamespace.getDefaultVersion(), "SignatureDefinition");
		FXMLElement = result;
		result.setAttribStrings( "SpotID", FSpotID);
		result.setAttribStrings( "SignerName", FSignerName);
		String pageURI = FSpotLocation.getPageURI();
		// SpotLocation is emitted only when its page URI is non-empty, and a null URI counts as
		// empty. For example, a pageURI of "" omits the child entirely.
		if ((pageURI == null ? 0 : pageURI.length()) > 0)
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FSpotLocation, doc);
		// Intent, SignBy and SigningLocation are always written, even when their text is empty.
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, doc.createElementNS( SBOfficeXMLCore.oxpsSignatureDefinitionsNamespace.getDefaultVersion(), "Intent"), FIntent, (short)0);
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, doc.createElementNS( SBOfficeXMLCore.oxpsSignatureDefinitionsNamespace.getDefaultVersion(), "SignBy"), FSignBy, (short)0);
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, doc.createElementNS( SBOfficeXMLCore.oxpsSignatureDefinitionsNamespace.getDefaultVersion(), "SigningLocation"), FSigningLocation, (short)0);
		return result;
	}

	public final void setSignByUTC(Date newValue)
	{
		// The date is stored in the xdfDateTimeWithSecondFraction format, so getSignByUTC parses
		// text in that form after this setter is used.
		FSignBy = SBXMLUtils.dateTimeToXMLString(newValue, TSBXMLDateTimeFormat.xdfDateTimeWithSecondFraction);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// getters
	public String getIntent() { return FIntent; }
	public String getSignBy() { return FSignBy; }
	public String getSignerName() { return FSignerName; }
	public String getSigningLocation() { return FSigningLocation; }
	public String getSpotID() { return FSpotID; }
	public TElOfficeXMLSpotLocation getSpotLocation() { return FSpotLocation; }

	// setters
	public void setIntent(String newValue) { FIntent = newValue; }
	public void setSignBy(String newValue) { FSignBy = newValue; }
	public void setSignerName(String newValue) { FSignerName = newValue; }
	public void setSigningLocation(String newValue) { FSigningLocation = newValue; }
	public void setSpotID(String newValue) { FSpotID = newValue; }

	public TElOfficeXMLSignatureDefinition()
	{
		super();
		this.FSpotLocation = new TElOfficeXMLSpotLocation();
		this.FIntent = SBXMLDefs.EmptyXMLString;
		this.FSignBy = SBXMLDefs.EmptyXMLString;
		this.FSignerName = SBXMLDefs.EmptyXMLString;
		this.FSigningLocation = SBXMLDefs.EmptyXMLString;
		this.FSpotID = SBXMLDefs.EmptyXMLString;
	}
}
