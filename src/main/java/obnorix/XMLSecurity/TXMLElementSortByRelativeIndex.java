/*
 * Orders XML DOM elements by their relative index so that they can be sorted with the standard
 * Comparator machinery.
 */
package obnorix.XMLSecurity;

import java.util.Comparator;

import org.freepascal.rtl.TObject;

import obnorix.XML.TElXMLDOMElement;

class TXMLElementSortByRelativeIndex extends TObject
  implements Comparator
{
  static
  {
    fpc_init_typed_consts_helper();
  }

  public final int compare(Object a, Object b)
  {
    // The arguments are read in swapped order, so the subtraction below becomes a minus b, which
    // gives ascending order.
    TElXMLDOMElement Element1 = (TElXMLDOMElement)b;
    TElXMLDOMElement Element2 = (TElXMLDOMElement)a;

    // For example, a with index 3 and b with index 5 gives -2, so a sorts first; equal indexes
    // give 0.
    int val = Element2.getRelativeIndex() - Element1.getRelativeIndex();

    return val;
  }

  public TXMLElementSortByRelativeIndex()
  {
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
}
