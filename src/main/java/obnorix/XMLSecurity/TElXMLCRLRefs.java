package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;

public class TElXMLCRLRefs extends TObject {
}
