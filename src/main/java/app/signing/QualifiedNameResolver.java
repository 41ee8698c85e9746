/*
 * Builds prefix:localName strings for an XML element while keeping the shared prefix-to-namespace
 * list, nsContext, consistent. getQualifiedName reads the element's prefix, namespace and local
 * name. resolvePrefix then either confirms the prefix, records a new binding, reuses a prefix
 * already bound to the namespace, or picks the first free xN prefix. Both lookups scan nsContext
 * in order and return the first match, or an empty string when nothing matches.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;

final class QualifiedNameResolver {
  public NameValueList nsContext;
  public TElXMLDOMElement element;

  public String getQualifiedName()
  {
    String prefix = SBXMLUtils.xmlStringToString(element.getPrefix());
    String uri = SBXMLUtils.xmlStringToString(element.getNamespaceURI());
    prefix = resolvePrefix(prefix, uri);
    String name = SBXMLUtils.xmlStringToString(element.getLocalName());
    // An element without a namespace gets an empty prefix from resolvePrefix, so the bare local
    // name is returned.
    if (!CoreUtils.isNullOrEmpty(prefix))
    {
      String qualifiedPrefix = prefix + ":";
      name = (name == null) ? qualifiedPrefix : qualifiedPrefix + name;
    }
    return name;
  }

  public String lookupUri(String prefix)
  {
    for (int i = 0; i < nsContext.count(); i++)
    {
      NameValuePair pair = nsContext.getPair(i);
      if (SBStrUtils.stringEquals(pair.getName(), prefix))
        return pair.getValue();
    }
    return "";
  }

  public String resolvePrefix(String prefix, String ns)
  {
    if (CoreUtils.isNullOrEmpty(ns))
      return "";

    if (!CoreUtils.isNullOrEmpty(prefix))
    {
      String s = lookupUri(prefix);
      if (SBStrUtils.stringEquals(s, ns))
        return prefix;
      // An unbound prefix is recorded for this namespace. A prefix already bound to a different
      // namespace is not reused, and the code falls through to the search by namespace.
      if (CoreUtils.isNullOrEmpty(s))
      {
        nsContext.addAndIndex(new NameValuePair(prefix, ns));
        return prefix;
      }
    }

    String result = lookupPrefix(ns);
    if (!CoreUtils.isNullOrEmpty(result))
      return result;

    // Find the first unused generated prefix "x1", "x2", ...
    int i = 1;
    // Example: if x1 and x2 are bound but x3 is not, the loop stops at 3, and x3 is bound to ns
    // and returned.
    while (true)
    {
      String s = "x" + CoreUtils.intToString(i);
      result = lookupUri(s);
      if (CoreUtils.isNullOrEmpty(result))
        break;
      i++;
    }

    nsContext.addAndIndex(new NameValuePair("x" + CoreUtils.intToString(i), ns));
    return "x" + CoreUtils.intToString(i);
  }

  public String lookupPrefix(String uri)
  {
    for (int i = 0; i < nsContext.count(); i++)
    {
      NameValuePair pair = nsContext.getPair(i);
      if (SBStrUtils.stringEquals(pair.getValue(), uri))
        return pair.getName();
    }
    return "";
  }
}
