/*
 * An empty record type that split creates and passes to inArray, which never reads it.
 */
package obnorix.LDAP;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBLDAPSClientVars183 extends FpcBaseRecordType {

    public SBLDAPSClientVars183() {
    }

}
