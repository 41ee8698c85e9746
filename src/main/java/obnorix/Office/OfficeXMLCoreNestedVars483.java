/*
 * Same fields as OfficeXMLCoreNestedVars206, a document and a formatter, but a separate type; both
 * start null.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;

final class OfficeXMLCoreNestedVars483 extends FpcBaseRecordType {
    public TElXMLDOMDocument Document;
    public TElXMLCustomFormatter Formatter;
    public OfficeXMLCoreNestedVars483() {
    }

}
