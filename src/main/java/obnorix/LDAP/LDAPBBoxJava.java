/*
 * A final class with no members of its own beyond the implicit constructor.
 */
package obnorix.LDAP;

public final class LDAPBBoxJava {
}
