/*
 * Holds an ordered list of relationship objects for one OOXML Relationships part and converts it
 * to and from the package relationships XML element. The list owns its entries: clear, delete and
 * Destroy free them, while add, createRelationship and loadFromXML put new ones in. add,
 * createRelationship and delete set FModified, and the modified state combines the list's own flag
 * with each entry's flag. loadFromXML and saveToXML both record the element they used in
 * FXMLElement.
 */
package obnorix.Office;

import java.util.Collections;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElOfficeOpenXMLRelationships extends TElOfficeOpenXMLElement {
	/**
	 * Entries are relationship objects kept in insertion or load order; getRelationship and delete
	 * address them by position.
	 */
	ArrayList FRelationships = new ArrayList();

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Appends the relationship and returns its index, or returns -1 for null; FModified is set in
	 * both cases.
	 */
	public final int add(TElOfficeOpenXMLRelationship relationship) {
		int ret = 0;
		int i = - 1;
		if (!(relationship == null)) {
			i = FRelationships.add_2(relationship);
		}
		else i = - 1;
		ret = i;
		
		FModified = true;
		return ret;
	}

	/**
	 * Builds a relationship with an internal target mode from the three strings and appends it
	 * through add, returning its index.
	 */
	public final int add(String id, String target, String reltype) {
		int ret = 0;
		TElOfficeOpenXMLRelationship r = new TElOfficeOpenXMLRelationship();
		r.setID(id);
		r.setTarget(target);
		r.setRelationshipType(reltype);
		r.setTargetMode(TSBOfficeOpenXMLTargetMode.tmInternal);
		ret = add(r);


		return ret;
	}

	/**
	 * Frees each entry and nulls its slot before the list is emptied, so entries fetched earlier
	 * must not be used after clear.
	 */
	public void clear() {
		super.clear();
		for (int i = 0, stop = FRelationships.getCount() - 1; i <= stop; i++) {
			((TElOfficeOpenXMLRelationship) FRelationships.getItem(i)).Free();
			FRelationships.setItem(i, null);
		}
		FRelationships.clear();
	}

	/**
	 * Like the string overload of add but with an explicit target mode, and it returns the new
	 * object instead of its index.
	 */
	public final TElOfficeOpenXMLRelationship createRelationship(String target, TSBOfficeOpenXMLTargetMode targetMode, String reltype, String id) {
		TElOfficeOpenXMLRelationship ret = null;
		TElOfficeOpenXMLRelationship e = null;
		e = new TElOfficeOpenXMLRelationship();
		e.setTarget(target);
		e.setTargetMode(targetMode);
		e.setRelationshipType(reltype);
		e.setID(id);
		FRelationships.add_2(e);
		ret = e;
		
		FModified = true;
		return ret;
	}

	/**
	 * Valid indexes run from 0 to getCount()-1. The entry is freed before it is removed, so a
	 * reference obtained earlier for that index must not be used afterwards.
	 */
	public final void delete(int idx) {
		if (idx < 0 || getCount() <= idx) {
			throw new EElOfficeXMLError(733187, "Index out of bounds (%d)", idx);
		}
		((TElOfficeOpenXMLRelationship) FRelationships.getItem(idx)).Free();
		FRelationships.removeAt(idx);
		FModified = true;
	}

	public void Destroy() {
		clear();
		Object[] Obj = {FRelationships};
		SBUtils.freeAndNil(Obj);
		FRelationships = (ArrayList)(Obj[0]);
		super.Destroy();
	}

	public final int getCount() {
		return FRelationships.getCount();
	}

	/**
	 * True if the list's own flag is set or any entry reports a change; entries are checked only
	 * when the list's own flag is clear.
	 */
	public boolean getIsModified() {
		boolean ret = false;
		boolean m = false;
		m = super.getIsModified();
		if (!m) {
			for (int i = 0, stop = FRelationships.getCount() - 1; i <= stop; i++) if (((TElOfficeOpenXMLRelationship) FRelationships.getItem(i)).getIsModified()) return true;
		}
		ret = m;
		return ret;
	}

	public final TElOfficeOpenXMLRelationship getRelationship(int idx) {
		if (idx < 0 || getCount() <= idx) {
			throw new EElOfficeXMLError(733187, "Index out of bounds (%d)", idx);
		}
		return ((TElOfficeOpenXMLRelationship) FRelationships.getItem(idx));
	}

	/**
	 * Linear search that returns the first entry with an equal ID, or null; when IDs repeat, only
	 * the first match is ever returned.
	 */
	public final TElOfficeOpenXMLRelationship getRelationshipById(String id) {
		TElOfficeOpenXMLRelationship ret = null;
		for (int i = 0, stop = FRelationships.getCount() - 1; i <= stop; i++) {
			if (system.fpc_unicodestr_compare_equal(((TElOfficeOpenXMLRelationship) FRelationships.getItem(i)).getID(), id) == 0) {
				ret = ((TElOfficeOpenXMLRelationship) FRelationships.getItem(i));
				return ret;
			}
		}

		ret = null;
		return ret;

	}

	/**
	 * First-match lookup by relationship type, returning null when no entry matches.
	 */
	public final TElOfficeOpenXMLRelationship getRelationshipByType(String type) {
		TElOfficeOpenXMLRelationship ret = null;
		for (int i = 0, stop = FRelationships.getCount() - 1; i <= stop; i++) {
			if (system.fpc_unicodestr_compare_equal(((TElOfficeOpenXMLRelationship) FRelationships.getItem(i)).getRelationshipType(), type) == 0) {
				ret = ((TElOfficeOpenXMLRelationship) FRelationships.getItem(i));
				return ret;
			}
		}

		ret = null;
		return ret;

	}

	public final void insert(int idx, TElOfficeOpenXMLRelationship relationship) {
		FRelationships.insert(idx, relationship);
	}

	/**
	 * Clears the existing entries first, then requires a Relationships element in the package
	 * relationships namespace and parses each Relationship child in that namespace; other children
	 * are ignored.
	 */
	public void loadFromXML(TElXMLDOMElement Element) {
		TElXMLDOMNode Item = null;
		clear();
		if (Element == null) {
			throw new EElOfficeXMLParseError(734211, "No XML element available");
		}
		if (!(Element instanceof TElXMLDOMElement) || system.fpc_unicodestr_compare_equal(Element.getLocalName(), "Relationships") != 0 || system.fpc_unicodestr_compare_equal(Element.getNamespaceURI(), "http://schemas.openxmlformats.org/package/2006/relationships") != 0) {
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
		}
		FXMLElement = Element;
		Item = Element.getFirstChild();
		while (!(Item == null)) {
			if (Item.getNodeType() == 1 && system.fpc_unicodestr_compare_equal(Item.getLocalName(), "Relationship") == 0 && system.fpc_unicodestr_compare_equal(Item.getNamespaceURI(), "http://schemas.openxmlformats.org/package/2006/relationships") == 0) {
				TElOfficeOpenXMLRelationship r = new TElOfficeOpenXMLRelationship();
				// A child that fails to parse is freed before the exception propagates, while
				// entries parsed before it stay in the list.
				try {
					r.loadFromXML(((TElXMLDOMElement) Item));
					FRelationships.add_2(r);
				}
				catch (Throwable e) {
					Object[] Obj = {r};
					SBUtils.freeAndNil(Obj);
					r = (TElOfficeOpenXMLRelationship)(Obj[0]);
					throw e;
				}
			}
			Item = Item.getNextSibling();
		}
	}

	/**
	 * Creates a fresh Relationships element, records it as FXMLElement and appends the entries
	 * through the formatter in list order, so sorting first gives sorted output.
	 */
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter formatter) {
		TElXMLDOMElement ret = null;
		if (Document == null) {
			throw new EElOfficeXMLError(734212, "No XML document available");
		}
		ret = Document.createElementNS("http://schemas.openxmlformats.org/package/2006/relationships", "Relationships");
		FXMLElement = ret;
		for (int i = 0, stop = getCount() - 1; i <= stop; i++) {
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,formatter,ret, getRelationship(i), Document);
		}
		return ret;
	}

	/**
	 * Clearing the flag also clears it on every entry, while setting it to true changes only the
	 * list's own flag.
	 */
	public void setIsModified(boolean Value) {
		super.setIsModified(Value);
		if (!Value) {
			for (int i = 0, stop = FRelationships.getCount() - 1; i <= stop; i++) ((TElOfficeOpenXMLRelationship) FRelationships.getItem(i)).setIsModified(false);
		}
	}

	/**
	 * Reorders the entries in place using the TRelationshipSortById comparer.
	 */
	public final void sortRelationshipsById() {
		TRelationshipSortById comparer = new TRelationshipSortById();
		Collections.sort(FRelationships, comparer);
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
