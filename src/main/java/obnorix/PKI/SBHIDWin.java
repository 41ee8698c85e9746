/*
 * Declares a public final class; its body is empty, declaring nothing.
 */
package obnorix.PKI;

public final class SBHIDWin {
}
