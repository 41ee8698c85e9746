/*
 * Enumerates four signature modes; their ordinals follow the declaration order shown.
 */
package app.signing;

public enum CmsSignatureType {
    csaSignEnveloping,
    csaSignDetached,
    csaCountersign,
    csaAddSerialSignature
}
