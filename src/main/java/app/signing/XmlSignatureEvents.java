/*
 * Adds nothing to HttpRequestListener and only gives that contract another name.
 */
package app.signing;

public interface XmlSignatureEvents extends HttpRequestListener {
}
