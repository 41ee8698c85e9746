/*
 * Declares HTTPBBoxSrvJava, a final class with no declared fields or methods.
 */
package obnorix.HTTPServer;

public final class HTTPBBoxSrvJava {
}
