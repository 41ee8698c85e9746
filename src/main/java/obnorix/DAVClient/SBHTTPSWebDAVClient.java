/*
 * Empty final class with no fields, methods or nested types.
 */
package obnorix.DAVClient;

@SuppressWarnings({"cast", "null"})
public final class SBHTTPSWebDAVClient
{
}
