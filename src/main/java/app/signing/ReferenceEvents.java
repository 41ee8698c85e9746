/*
 * Joins DocumentEvents and PdfEvents; signatures that match in both, such as fireDocumentLoaded,
 * need only one implementation.
 */
package app.signing;

public interface ReferenceEvents extends DocumentEvents, PdfEvents {
}
