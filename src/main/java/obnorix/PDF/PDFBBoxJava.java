/*
 * Declares an empty final class that has no members and cannot be subclassed.
 */
package obnorix.PDF;

public final class PDFBBoxJava
{
}
