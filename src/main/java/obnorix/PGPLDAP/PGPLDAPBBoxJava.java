/*
 * Empty final class that declares no fields or methods.
 */
package obnorix.PGPLDAP;

public final class PGPLDAPBBoxJava {
}
