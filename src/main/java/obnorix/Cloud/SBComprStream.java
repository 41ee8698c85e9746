/*
 * Holds two error message texts for unreadable streams and non-zero offsets.
 */
package obnorix.Cloud;

public final class SBComprStream {
  static final String SStreamNotReadable = "Stream does not support reading";
  static final String SNonZeroOffsetsNotSupported = "Non-zero offsets are not supported";
  
}
