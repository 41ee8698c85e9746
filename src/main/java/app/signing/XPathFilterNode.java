/*
 * Holds one XPath filter's type code, flags and expression, plus namespace settings, on top of the
 * ClaimedRoleHolder state. Config properties that XadesHelper recognizes as object properties go
 * to the namespaces holder; reads come from objectList instead when it is set. Other properties go
 * to the superclass. The filter type is kept as an internal short code and converted in both
 * directions through XadesHelper.
 */
package app.signing;

import obnorix.XMLSecurity.TElXMLObjectList;

public class XPathFilterNode extends ClaimedRoleHolder {
  protected short filterType = (short)4;
  protected short flags = 0;
  protected String xpath = "";
  protected XmlSignatureObjects namespaces = new XmlSignatureObjects();
  protected TElXMLObjectList objectList = null;

  @Override
  public void reset()
  {
    super.reset();
    // Reset restores the same defaults that the field initializers set, including filter code 4.
    filterType = (short)4;
    flags = 0;
    xpath = "";
    namespaces.reset();
    objectList = null;
  }

  public void setFilterType(int value)
  {
    filterType = XadesHelper.toSignatureMethodCode(value);
  }

  @Override
  public void copyFrom(Item value)
  {
    if (!(value instanceof XPathFilterNode))
      CoreUtils.throwInvalidObjectType();
    // Only the type, flags and expression are copied; namespaces and objectList stay as they are
    // on this node.
    filterType = ((XPathFilterNode)value).filterType;
    flags = ((XPathFilterNode)value).flags;
    xpath = ((XPathFilterNode)value).xpath;
    super.copyFrom(value);
  }

  @Override
  protected void setConfigProperty(String name, String value)
  {
    if (XadesHelper.isObjectProperty(name))
      namespaces.setConfigProperty(name, value);
    else
      super.setConfigProperty(name, value);
  }

  @Override
  protected boolean isKnownProperty(String name)
  {
    if (super.isKnownProperty(name))
      return true;
    return XadesHelper.isObjectProperty(name);
  }

  @Override
  public Item newInstance() {
    return new XPathFilterNode();
  }

  @Override
  protected String getConfigProperty(String name)
  {
    String result = "";
    if (!XadesHelper.isObjectProperty(name))
      result = super.getConfigProperty(name);
    else {
      if (objectList != null)
        result = XadesHelper.getObjectProperty(objectList, name);
      else
        result = namespaces.getConfigProperty(name);
    }

    return result;
  }

  public int getFilterType()
  {
    return XadesHelper.toSignatureCode(filterType);
  }

  public void setXPath(String value)
  {
    xpath = value;
  }

  public String getXPath()
  {
    return xpath;
  }
}
