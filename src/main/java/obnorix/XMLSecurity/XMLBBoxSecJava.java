/*
 * Declares an empty final class with no members.
 */
package obnorix.XMLSecurity;

final public class XMLBBoxSecJava
{
}
