/*
 * Declares no methods, so implementing it adds a type but no duty.
 */
package app.signing;

public interface BaseEventListener {
}
