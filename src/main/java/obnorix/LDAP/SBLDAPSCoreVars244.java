/*
 * A record type with one public TElLDAPPartialAttribute field, which is null until assigned.
 */
package obnorix.LDAP;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBLDAPSCoreVars244 extends FpcBaseRecordType {

    public SBLDAPSCoreVars244() {
    }
    public TElLDAPPartialAttribute partialAttribute;

}
