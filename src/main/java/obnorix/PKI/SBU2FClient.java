/*
 * Declares an empty final class with no members.
 */
package obnorix.PKI;

public final class SBU2FClient  {

}
