package obnorix;

import app.signing.SignedPartInfo;

/**
 * Application-specific type representing an individual signed part of a document.
 */
public class OfficeSignedPart implements Cloneable {
  /**
   * The signature is valid.
   */
  public static final int svtValid = 0;
  /**
   * The signature's validation status is unknown.
   */
  public static final int svtUnknown = 1;
  /**
   * The signature validation has failed because the signature is corrupted.
   */
  public static final int svtCorrupted = 2;
  /**
   * The signing certificate could not be found.
   */
  public static final int svtSignerNotFound = 3;
  /**
   * Another problem occurred during the validation so that the true signature
   * validation status is unknown.
   */
  public static final int svtFailure = 4;

  /**
   * All accessors read from this delegate, and the wrapper has no setters.
   */
  private SignedPartInfo delegate = null;

  /**
   * Initializes a new instance of the OfficeSignedPart class.
   */
  public OfficeSignedPart() {
    delegate = new SignedPartInfo();

  }

  /**
   * This constructor shares the given delegate rather than copying it.
   */
  OfficeSignedPart(SignedPartInfo delegate) {
    this.delegate = delegate;
  }

  /**
   * The Content-Type value for the signed part.
   * @return The Content-Type value for the signed part
   */
  public String getContentType()
  {
    return delegate.getContentType();
  }
  /**
   * Contains the hash algorithm name used for part hashing.
   * @return Contains the hash algorithm name used for part hashing
   */
  public String getHashAlgorithm()
  {
    // The hash algorithm name comes from the delegate's digestAlgorithm property.
    return delegate.getDigestAlgorithm();
  }
  /**
   * Returns True if the signed part is a part-relationship part.
   * @return True if the signed part is a part-relationship part
   */
  public boolean getIsRelationshipPart()
  {
    return delegate.isRelationshipPart();
  }
  /**
   * Package-relative path to the signed part.
   * @return Package-relative path to the signed part
   */
  public String getPath()
  {
    return delegate.getPath();
  }
  /**
   * The index of the signature covering this part.
   * @return The index of the signature covering this part
   */
  public int getSignatureIndex()
  {
    // The signature index is read from the delegate's kind property.
    return delegate.getKind();
  }
  /**
   * Contains the signature's validation status.
   * @return The signature's validation status
   */
  public int getValidationResult()
  {
    // The validation result is read from the delegate's order property. It is compared against the
    // svt constants, where 0 means valid.
    return delegate.getOrder();
  }

  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    // The copy wraps a cloned delegate, so it is independent of this part.
    return new OfficeSignedPart((SignedPartInfo) delegate.clone());
  }

  /**
   * This accessor is package-private, for use by the list's unwrap method.
   */
  SignedPartInfo getDelegate()
  {
    return delegate;
  }
}
