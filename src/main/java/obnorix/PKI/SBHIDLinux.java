/*
 * Declares a public final class whose body declares no members.
 */
package obnorix.PKI;

public final class SBHIDLinux {
}
