package obnorix.XMLSecurity;

public class TElXMLCRLRef extends TElXMLAdESElement {
}
