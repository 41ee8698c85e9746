package obnorix;

import java.util.EventObject;

/**
 * Only obnorix code constructs it; it is delivered through chainValidationProgress.
 */
public class PdfsignerChainValidationProgressEvent extends EventObject {
  public String eventKind;
  public String certRDN;
  public String CACertRDN;
  public int action;

  PdfsignerChainValidationProgressEvent(Object source) {
    super(source);
  }
}
