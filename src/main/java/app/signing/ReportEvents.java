/*
 * Adds nothing to ValidationEvents; implementers supply only its inherited callbacks.
 */
package app.signing;

public interface ReportEvents extends ValidationEvents {
}
