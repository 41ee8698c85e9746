/*
 * Declares an empty final class with no members or behavior.
 */
package obnorix.SSHCommon;

public final class SSHBBoxCommonJava  {
}
