/*
 * An empty record type with just a no-argument constructor and no fields.
 */
package obnorix.LDAP;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBLDAPCertRetrieverVars7 extends FpcBaseRecordType {

    public SBLDAPCertRetrieverVars7() {
    }

}
