/*
 * Final class with no members, so it has only the implicit public constructor.
 */
package obnorix.MIME;

@SuppressWarnings("unused")
public final class MIMEBBoxJava {
}
