package obnorix.XMLSecurity;

public class TElXMLOCSPRef extends TElXMLAdESElement {
}
