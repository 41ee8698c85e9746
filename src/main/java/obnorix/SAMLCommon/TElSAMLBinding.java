/*
 * Converts between SAML binding URNs and short bit codes, and gives bindings two protected hooks
 * that log XML data and pass it on to user event handlers. The save and load methods, and getName,
 * throw "Not implemented" in this class. The event properties are copied in both directions, so
 * the stored handlers change only through the setters.
 */
package obnorix.SAMLCommon;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.XML.TElXMLDOMDocument;

public class TElSAMLBinding extends TSBBaseObject
{
  protected TSBSAMLBindingXMLPreparedEvent FOnXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();
  protected TSBSAMLBindingXMLReceivedEvent FOnXMLReceived = new TSBSAMLBindingXMLReceivedEvent();

  static
  {
    fpc_init_typed_consts_helper();
  }

  public void Destroy()
  {
    super.Destroy();
  }

  /**
   * Matching is by exact string. The 2.0 and 1.1 forms map to the same code, for example a 1.1
   * PAOS URN gives 4. HTTP-Artifact is recognised only in its 2.0 form, and any unmatched value,
   * including a 1.1 Artifact URN, gives 1.
   */
  public static short strToBinding(String value)
  {
    short retVal;
    if (SBStrUtils.stringEquals(value, "urn:oasis:names:tc:SAML:2.0:bindings:SOAP") || SBStrUtils.stringEquals(value, "urn:oasis:names:tc:SAML:1.1:bindings:SOAP"))
      retVal = 2;
    else
      if (SBStrUtils.stringEquals(value, "urn:oasis:names:tc:SAML:2.0:bindings:PAOS") || SBStrUtils.stringEquals(value, "urn:oasis:names:tc:SAML:1.1:bindings:PAOS"))
        retVal = 4;
      else
        if (SBStrUtils.stringEquals(value, "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect") || SBStrUtils.stringEquals(value, "urn:oasis:names:tc:SAML:1.1:bindings:HTTP-Redirect"))
          retVal = 8;
        else
          if (SBStrUtils.stringEquals(value, "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST") || SBStrUtils.stringEquals(value, "urn:oasis:names:tc:SAML:1.1:bindings:HTTP-POST"))
            retVal = 16;
          else
            if (SBStrUtils.stringEquals(value, "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Artifact"))
              retVal = 32;
            else
              retVal = 1;
    return retVal;
  }

  /**
   * Each recognised code maps back to its 2.0 URN, so a 1.1 URN that goes through strToBinding and
   * then bindingToStr comes back in its 2.0 form. Code 1 and any code not listed, such as 3 (2 and
   * 1 combined), give an empty string.
   */
  public static String bindingToStr(short binding)
  {
    String retVal;
    int caseVal;
    caseVal = binding;
    switch(caseVal)
    {
      case 2:
        retVal = "urn:oasis:names:tc:SAML:2.0:bindings:SOAP";
        break;
      case 4:
        retVal = "urn:oasis:names:tc:SAML:2.0:bindings:PAOS";
        break;
      case 32:
        retVal = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Artifact";
        break;
      case 8:
        retVal = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect";
        break;
      case 16:
        retVal = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST";
        break;
      case 1:
        retVal = SBStrUtils.EmptyString;
        break;
      default:
        retVal = "";
    }
    return retVal;
  }

  /**
   * Writes the data to the debug dump first, then calls the prepared-XML handler only if one has
   * been assigned.
   */
  protected final void doXMLPrepared(boolean isRequest, String relayState, TSBString data)
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLBinding", "DoXMLPrepared", TSBString.assign(TSBString.plus("XML: ", data)));
    if (FOnXMLPrepared.method.code != null)
      FOnXMLPrepared.invoke(this, isRequest, relayState, data);
  }

  /**
   * Works like doXMLPrepared but has no relay state, and calls the received-XML handler.
   */
  protected final void doXMLReceived(boolean isRequest, TSBString data)
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLBinding", "DoXMLReceived", TSBString.assign(TSBString.plus("XML: ", data)));
    if (FOnXMLReceived.method.code != null)
      FOnXMLReceived.invoke(this, isRequest, data);
  }

  public String getName()
  {
    throw new EElSAMLError("Not implemented");
  }

  public String saveRequest(TElXMLDOMDocument requestDoc)
  {
    throw new EElSAMLError("Not implemented");
  }

  public String saveResponse(TElXMLDOMDocument responseDoc)
  {
    throw new EElSAMLError("Not implemented");
  }

  public String saveArtifact(byte[] artifact)
  {
    throw new EElSAMLError("Not implemented");
  }

  public String loadRequest(String from)
  {
    throw new EElSAMLError("Not implemented");
  }

  public String loadResponse(String from)
  {
    throw new EElSAMLError("Not implemented");
  }

  public byte[] loadArtifact(String from)
  {
    throw new EElSAMLError("Not implemented");
  }

  /**
   * Returns a deep copy, so changing the returned event object leaves the stored handler as it
   * was.
   */
  public TSBSAMLBindingXMLPreparedEvent getOnXMLPrepared()
  {
    TSBSAMLBindingXMLPreparedEvent v = new TSBSAMLBindingXMLPreparedEvent();
    FOnXMLPrepared.fpcDeepCopy(v);
    return v;
  }

  public TSBSAMLBindingXMLReceivedEvent getOnXMLReceived()
  {
    TSBSAMLBindingXMLReceivedEvent v = new TSBSAMLBindingXMLReceivedEvent();
    FOnXMLReceived.fpcDeepCopy(v);
    return v;
  }

  /**
   * Value is dereferenced, so it must not be null. Its contents are copied into the existing field
   * rather than being stored by reference.
   */
  public void setOnXMLPrepared(TSBSAMLBindingXMLPreparedEvent Value)
  {
    Value.fpcDeepCopy(FOnXMLPrepared);
  }

  public void setOnXMLReceived(TSBSAMLBindingXMLReceivedEvent Value)
  {
    Value.fpcDeepCopy(FOnXMLReceived);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
