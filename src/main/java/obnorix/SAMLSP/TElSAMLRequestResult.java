/*
 * Pairs an XML DOM document with a SAML status response. The fields have no setters, so only the
 * two-argument constructor fills them, and the no-argument constructor leaves both null.
 */
package obnorix.SAMLSP;

import org.freepascal.rtl.TObject;

import obnorix.SAMLCommon.TElSAMLStatusResponseType;
import obnorix.XML.TElXMLDOMDocument;

public class TElSAMLRequestResult extends TObject {

  static {
    TElSAMLRequestResult.fpc_init_typed_consts_helper();
  }

  TElXMLDOMDocument FDoc;

  TElSAMLStatusResponseType FResponse;

  public TElXMLDOMDocument getDoc() {
    return FDoc;
  }

  public TElSAMLStatusResponseType getResponse() {
    return FResponse;
  }

  public TElSAMLRequestResult(TElXMLDOMDocument document, TElSAMLStatusResponseType response) {
    FDoc = document;
    FResponse = response;
  }

  public TElSAMLRequestResult() {
  }

  public static void fpc_init_typed_consts_helper() {
  }
}
