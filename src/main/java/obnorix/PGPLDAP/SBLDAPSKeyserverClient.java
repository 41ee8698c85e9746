/*
 * Error codes and message texts for the LDAP keyserver client.
 */
package obnorix.PGPLDAP;

public final class SBLDAPSKeyserverClient {
    /**
     * The other codes are offsets from this base, giving 1, 2 and 3 while it is 0; changing it
     * shifts all three, and byte limits them to 127.
     */
    public static final byte SB_LDAP_KEYSERVER_CLIENT_ERROR_BASE = 0;
    public static final byte SB_LDAP_KEYSERVER_CLIENT_NO_BASE_DN = SB_LDAP_KEYSERVER_CLIENT_ERROR_BASE + 1;
    public static final byte SB_LDAP_KEYSERVER_WRONG_SEARCH_PARAM = SB_LDAP_KEYSERVER_CLIENT_ERROR_BASE + 2;
    public static final byte SB_LDAP_KEYSERVER_NO_SEARCH_CONDITIONS = SB_LDAP_KEYSERVER_CLIENT_ERROR_BASE + 3;

    public static final String SUnknownBaseKeyspaceDN = "Can not get base keyspace DN";
    public static final String SNoSearchConditions = "Can not use search filter without conditions";
    /**
     * Contains one %s placeholder, so formatting it needs one string argument.
     */
    public static final String SWrongSearchParam = "Wrong search parameter (%s)";
}
