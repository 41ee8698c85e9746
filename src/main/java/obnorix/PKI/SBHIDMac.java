/*
 * Declares a public final class with an empty body and no members.
 */
package obnorix.PKI;

public final class SBHIDMac {
}
