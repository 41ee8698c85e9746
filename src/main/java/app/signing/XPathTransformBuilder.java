/*
 * Turns an XmlReference's filter settings into items of an XPath Filter 2.0 transform.
 * buildTransform splits the operation, expression and prefix lists on commas, pairs them by
 * position, and creates one item for each non-empty expression. addNamespaces resolves each
 * space-separated prefix against nsContext and adds only the bound ones to the item's namespace
 * map. If no item results, the whole expression string becomes a single item.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XMLSecurity.TElXMLXPathFilter2Transform;
import obnorix.XMLSecurity.TElXMLXPathFilterItem;

final class XPathTransformBuilder {
  public NameValueList nsContext;
  public XmlReference params;

  public void addNamespaces(TElXMLNamespaceMap ns, String prefixesValue)
  {
    // The target map is cleared first, so an empty or blank prefix list leaves it empty.
    ns.clear();

    String[] prefixes = SBStrUtils.stringSplit(prefixesValue, ' ', true);
    int count = (prefixes != null) ? prefixes.length : 0;
    if (count == 0)
      return;

    TElXMLNamespaceMap ctx = XadesHelper.buildNamespaceMap(nsContext);
    try {
      for (int i = 0; i < count; i++) {
        String prefix = SBStrUtils.stringTrim(prefixes[i]);
        if (!CoreUtils.isNullOrEmpty(prefix)) {
          String uri = ctx.findNamespace(prefix);
          if (!CoreUtils.isNullOrEmpty(uri))
            ns.addNamespace(prefix, uri);
        }
      }
    }
    finally {
      CoreUtils.ignore(ctx);
    }
  }

  public void buildTransform(TElXMLXPathFilter2Transform xpath)
  {
    // Collect filter descriptors from the parallel comma-separated lists
    String[] ops     = SBStrUtils.stringSplit(params.filterOperations, ',', false);
    String[] paths   = SBStrUtils.stringSplit(params.filterXPath, ',', false);
    String[] filters = SBStrUtils.stringSplit(params.filterPrefixes, ',', false); // holds namespace prefixes, not filter names

    int opsCount = (ops != null) ? ops.length : 0;
    // Only positions present in both lists are used: 3 expressions with 2 operations build at most
    // 2 items.
    int limit = (paths != null) ? paths.length : 0;
    if (limit > opsCount)
      limit = opsCount;

    for (int i = 0; i < limit; i++) {
      String xpathText = SBStrUtils.stringTrim(paths[i]);
      if (SBStrUtils.stringIsEmpty(xpathText))
        continue;

      TElXMLXPathFilterItem f_item = new TElXMLXPathFilterItem();
      xpath.add(f_item);
      f_item.setXPath(xpathText);

      // Map the operation keyword to a filter mode
      String opText = SBStrUtils.stringTrim(ops[i]);
      // Keywords match ignoring case: intersect maps to 1, subtract to 2 and union to 4. Any other
      // word leaves the item's filter as created.
      if (SBStrUtils.stringEquals(opText, "intersect", true))
        f_item.setFilter((short)1);
      else if (SBStrUtils.stringEquals(opText, "subtract", true))
        f_item.setFilter((short)2);
      else if (SBStrUtils.stringEquals(opText, "union", true))
        f_item.setFilter((short)4);

      // Namespace prefixes, when available, are stored in the same-index slot
      if (i < ((filters != null) ? filters.length : 0))
        addNamespaces(f_item.getNamespaceMap(), filters[i]);
    }

    // This is reached, for example, when filterOperations is empty and the limit is 0. The whole
    // trimmed filterXPath string, commas included, then becomes one item that uses the first
    // prefix list.
    if (xpath.getCount() == 0)
    {
      // No descriptors built from the parallel lists: fall back to the XPath expression itself
      String fallback = SBStrUtils.stringTrim(params.filterXPath);
      if (!SBStrUtils.stringIsEmpty(fallback))
      {
        TElXMLXPathFilterItem f_item = new TElXMLXPathFilterItem();
        xpath.add(f_item);
        f_item.setXPath(fallback);
        if (((filters != null) ? filters.length : 0) > 0)
          addNamespaces(f_item.getNamespaceMap(), filters[0]);
      }
    }
  }
}
