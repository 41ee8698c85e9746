/*
 * Declares the final class SBSCWin, which has no members.
 */
package obnorix.Base;

public final class SBSCWin {

}
