package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;

public class TElXMLOCSPRefs extends TObject {
}
