/*
 * An empty record type with only a public no-argument constructor and no data.
 */
package obnorix.LDAP;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBLDAPCRLVars6 extends FpcBaseRecordType {

    public SBLDAPCRLVars6() {
    }

}
