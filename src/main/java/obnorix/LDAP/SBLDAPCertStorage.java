/*
 * Holds the error text used when the LDAPSClient property has not been set.
 */
package obnorix.LDAP;

public final class SBLDAPCertStorage {

    public static final String SLDAPSClientNotAssigned = "You must set LDAPSClient property first";

    public SBLDAPCertStorage() {
    }

}
