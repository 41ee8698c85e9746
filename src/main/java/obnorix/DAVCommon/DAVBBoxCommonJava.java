/*
 * Empty final class with no members or behavior.
 */
package obnorix.DAVCommon;

public final class DAVBBoxCommonJava {
}
