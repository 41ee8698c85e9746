/*
 * An empty record type with only a no-argument constructor and no fields.
 */
package obnorix.LDAP;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBLDAPSClientVars52 extends FpcBaseRecordType {

    public SBLDAPSClientVars52() {
    }

}
