/*
 * Orders XML attribute nodes for sorting. When two attributes share a prefix, their local names
 * decide. Otherwise an "xmlns" prefix sorts first, and the namespace URIs decide, with local names
 * breaking a tie.
 */
package obnorix.XML;

import java.util.Comparator;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;

class TAttCmp extends TObject implements Comparator {
	@Override
	public final int compare(Object v1, Object v2) {
		int result = 0;
		String pr1 = "";
		String pr2 = "";
		TElXMLDOMNode att1 = null;
		TElXMLDOMNode att2 = null;
		// Both arguments are cast to TElXMLDOMAttr, so passing any other kind of object throws
		// ClassCastException.
		att1 = ((TElXMLDOMAttr) (v1));
		att2 = ((TElXMLDOMAttr) (v2));
		pr1 = att1.getPrefix();
		pr2 = att2.getPrefix();
		if (system.fpc_unicodestr_compare_equal(pr1, pr2) == 0) {
		} else if (system.fpc_unicodestr_compare_equal(pr1, "xmlns") == 0) {
			result = -1;
		} else if (system.fpc_unicodestr_compare_equal(pr2, "xmlns") == 0) {
			result = 1;
		} else {
			result = att1.getNamespaceURI().compareTo(att2.getNamespaceURI());
		}
		{
			String[] t = new String[1];
			int i;
			for (i = 0; i < 1; i++) {
				system.fpc_initialize_array_unicodestring(t, 0);
			}
			t[0] = pr1;
			SBUtils.releaseString(t);
			pr1 = t[0];
		}
		{
			String[] t = new String[1];
			int i;
			for (i = 0; i < 1; i++) {
				system.fpc_initialize_array_unicodestring(t, 0);
			}
			t[0] = pr2;
			SBUtils.releaseString(t);
			pr2 = t[0];
		}
		// Local names are compared only when the earlier checks tie. For example, two unprefixed
		// attributes "b" and "a" give a positive result.
		if (result == 0) {
			result = att1.getLocalName().compareTo(att2.getLocalName());
		}
		return result;
	}

	public TAttCmp() {
	}

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
