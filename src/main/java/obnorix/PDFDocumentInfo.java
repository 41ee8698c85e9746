package obnorix;

import app.signing.PdfEncryption;

/**
*  PDFDocumentInfo stores high-level information about a PDF document.
*/
public class PDFDocumentInfo implements Cloneable {

  /**
   * All getters read through to this native object.
   */
  private PdfEncryption nativeInfo = null;

  /**
   * Encryption type codes.
   */
  public static final int petNone = 0;

  public static final int petPassword = 1;

  public static final int petCertificate = 2;

  /**
    * The name of the standard algorithm used for encryption.
    */
  public String getEncryptionAlgorithm() {
    return nativeInfo.getAlgorithmName();
  }

  /**
    * Defines whether the document is password protected.
    */
  public int getEncryptionType() {
    return nativeInfo.getHandlerType();
  }

  /**
    * Defines whether metadata is currently encrypted.
    */
  public boolean getMetadataEncrypted() {
    return nativeInfo.isEncryptMetadata();
  }

  /**
    * The permissions are defined based on the PDF standard.
    */
  public int getPermissions() {
    return nativeInfo.getPermissions();
  }

  /**
    * Creates a copy of the PDFDocumentInfo class instance.
    */
  public Object clone() throws CloneNotSupportedException {
    // Clones the native object, so the copy shares no state with this instance.
    return new PDFDocumentInfo((PdfEncryption) nativeInfo.clone());
  }

  /**
    * Creates a new instance of PDFDocumentInfo.
    */
  public PDFDocumentInfo() {
    nativeInfo = new PdfEncryption();
  }

  /**
   * Wraps the given native object without copying it, so changes made through either side are
   * visible to both.
   */
  PDFDocumentInfo(PdfEncryption nativeInfo) {
    this.nativeInfo = nativeInfo;
  }

  PdfEncryption getNativeInfo() {
    return nativeInfo;
  }
}
