/*
 * Public final class with no declared fields, methods or constructors.
 */
package obnorix.SSHClient;

public final class SSHBBoxCliJava {
}
