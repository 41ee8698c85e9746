/*
 * Declares an empty final class with no members.
 */
package obnorix.XML;

public final class XMLBBoxJava {
}
