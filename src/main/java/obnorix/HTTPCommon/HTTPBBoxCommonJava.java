/*
 * Final class with no fields or methods.
 */
package obnorix.HTTPCommon;

public final class HTTPBBoxCommonJava {
}
