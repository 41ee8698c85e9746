/*
 * Declares no methods; implementing it adds only a type.
 */
package app.signing;

public interface TimestampVerificationEvents {
}
