/*
 * Record holding a TElOfficeBinaryXMLSignatureHandler in $self, null until assigned.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseRecordType;

final class OfficeSecurityNestedVars424 extends FpcBaseRecordType {
    public TElOfficeBinaryXMLSignatureHandler $self;
    public OfficeSecurityNestedVars424() {
    }

}
