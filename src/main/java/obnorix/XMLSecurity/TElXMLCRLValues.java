package obnorix.XMLSecurity;

public class TElXMLCRLValues extends TElXMLEncapsulatedPKIDataList {
}
