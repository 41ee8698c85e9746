package obnorix;

import java.util.EventObject;

/**
 * Event object for one certificate in an OCSP request. The certificate is identified by the two
 * issuer hashes and the serial number, given as raw bytes. The handler answers through certStatus,
 * reason and the time strings. reason and revocationTime are only meaningful for a revoked status,
 * and all the answer fields start at 0 or null.
 */
public class OcspserverStatusRequestEvent extends EventObject {

  /**
   * The ID of the connection that has caused the event.
   */
  public long connectionId = 0;

  /**
   * The hash algorithm used for the issuer hashes.
   */
  public String hashAlgorithm = null;

  /**
   * Provides the algorithm-specific hash of the Distinguished Name of the issuer.
   */
  public byte[] issuerNameHash = null;

  /**
   * Provides the algorithm-specific hash of the public key of the issuer.
   */
  public byte[] issuerKeyHash = null;

  /**
   * The serial number of the certificate.
   */
  public byte[] certificateSerial = null;

  /**
   * The status of the item under question.
   */
  public int certStatus = 0;

  /**
   * Revocation reason (for revoked certificates only).
   */
  public int reason = 0;

  /**
   * Revocation time (for revoked certificates only).
   */
  public String revocationTime = null;

  /**
   * Defines the time at which the status was known to be correct.
   */
  public String thisUpdate = null;

  /**
   * Defines the time at which the status will next be known to be changed.
   */
  public String nextUpdate = null;

  /** package private constructor */
  OcspserverStatusRequestEvent(java.lang.Object source) {
    // The constructor is package-private, and EventObject rejects a null source.
    super(source);
  }
}
