/*
 * Same shape as OfficeSecurityNestedVars424 but a distinct type; $self starts null.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseRecordType;

final class OfficeSecurityNestedVars434 extends FpcBaseRecordType {
    public TElOfficeBinaryXMLSignatureHandler $self;
    public OfficeSecurityNestedVars434() {
    }

}
