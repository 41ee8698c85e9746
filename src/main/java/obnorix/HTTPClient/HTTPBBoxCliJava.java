/*
 * A final class with no fields, methods or declared constructors.
 */
package obnorix.HTTPClient;

public final class HTTPBBoxCliJava  {
}
