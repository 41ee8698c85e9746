package obnorix;

/**
 * signedData is returned to the core after the handler runs, so a handler supplies the signature
 * by setting it.
 */
public class DtlsclientExternalSignEvent extends java.util.EventObject {

  // -- Fields --
  public String operationId = null;   // An opaque string identifying the operation.
  public String hashAlgorithm = null;   // The hash algorithm.
  public String pars = null;   // The parameter payload of the operation.
  public String data = null;   // Data to sign
  public String signedData = null;   // The signed data.


  // -- Constructors --
  DtlsclientExternalSignEvent(Object source) {
    super(source);
  }


}
