/*
 * Record pairing a TElXMLDOMDocument with a TElXMLCustomFormatter as public fields, both null
 * until a caller assigns them.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;

final class OfficeXMLCoreNestedVars206 extends FpcBaseRecordType {
    public TElXMLDOMDocument Document;
    public TElXMLCustomFormatter Formatter;
    public OfficeXMLCoreNestedVars206() {
    }

}
