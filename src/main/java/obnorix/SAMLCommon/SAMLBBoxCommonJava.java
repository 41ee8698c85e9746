/*
 * Empty final class with no members, so it holds no state or behaviour.
 */
package obnorix.SAMLCommon;

public final class SAMLBBoxCommonJava {
}
