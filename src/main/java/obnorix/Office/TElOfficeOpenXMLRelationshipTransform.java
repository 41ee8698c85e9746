/*
 * Implements the OOXML relationship transform: it holds a list of relationship IDs and a list of
 * relationship types, and when applied to a Relationships element it keeps only the relationships
 * matching either list, sorts them by ID and serialises the result. The two lists are filled by
 * addSourceId and addSourceType, by loadFromXML from RelationshipReference and
 * RelationshipsGroupReference children, and are written back by saveToXML. Each transformData
 * overload calls clearData and then passes nodes through transformNode, storing the output and a
 * reference node in the inherited fields. The byte overload first parses the data into a temporary
 * document and frees that document afterwards.
 */
package obnorix.Office;

import java.util.EnumSet;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.XML.EElXMLTransformError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;
import obnorix.XMLSecurity.TransformProperty;
import obnorix.XMLSecurity.SBXMLTransform;
import obnorix.XMLSecurity.TElXMLTransform;

public class TElOfficeOpenXMLRelationshipTransform extends TElXMLTransform {
	/**
	 * Relationship IDs whose relationships survive transformNode; when filled through addSourceId
	 * the list holds no duplicates and no empty entries.
	 */
	TElStringList FSourceIds;
	/**
	 * Relationship types whose relationships survive transformNode, filled under the same rules by
	 * addSourceType.
	 */
	TElStringList FSourceTypes;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Returns the index of sourceId in FSourceIds and appends it only when it is absent; null or
	 * empty input adds nothing and returns -1. For example, adding "rId1" to an empty list returns
	 * 0, and adding it again also returns 0 without creating a second entry.
	 */
	public final int addSourceId(String sourceId) {
		int ret = - 1;
		if ((sourceId == null ? 0 : sourceId.length()) > 0) {
			ret = FSourceIds.indexOf(sourceId);
			if (ret < 0) ret = FSourceIds.add(sourceId); 
		} else ret = - 1;
		return ret;
	}

	/**
	 * Same contract as addSourceId, applied to relationship types in FSourceTypes.
	 */
	public final int addSourceType(String sourceType) {
		int ret = - 1;
		if ((sourceType == null ? 0 : sourceType.length()) > 0) {
			ret = FSourceTypes.indexOf(sourceType);
			if (ret < 0) ret = FSourceTypes.add(sourceType); 
		} else ret = - 1;
		return ret;
	}

	/**
	 * Also empties both filter lists, so after clear the transform keeps no relationships until
	 * IDs or types are added again.
	 */
	public void clear() {
		super.clear();
		FSourceIds.clear();
		FSourceTypes.clear();
	}

	/**
	 * Builds a new instance with the same algorithm URI and copies every string of both lists in
	 * order into its own lists, so later adds on either object do not affect the other.
	 */
	protected TElXMLTransform clone_2() {
		TElXMLTransform ret = null;
		ret = new TElOfficeOpenXMLRelationshipTransform();
		ret.setTransformAlgorithmURI(FTransformAlgorithmURI);
		for (int i = 0, stop = FSourceIds.getCount() - 1; i <= stop; i++) {
			((TElOfficeOpenXMLRelationshipTransform) ret).FSourceIds.add(FSourceIds.getString(i));
		}
		for (int i = 0, stop = FSourceTypes.getCount() - 1; i <= stop; i++) {
			((TElOfficeOpenXMLRelationshipTransform) ret).FSourceTypes.add(FSourceTypes.getString(i));
		}
		return ret;
	}

	public TElOfficeOpenXMLRelationshipTransform() {
	
		// Marks the transform as C14N-commutative only; the two lists must exist before any add,
		// clone or load call.
		system.fpc_enumset_copy(EnumSet.of(TransformProperty.tpC14NCommutative), FTransformProperties);
		FSourceIds = new TElStringList();
		FSourceTypes = new TElStringList();
	}

	/**
	 * Frees the type list and then the ID list before the base class is destroyed; the one-element
	 * arrays let freeAndNil write null back into each field.
	 */
	public void Destroy() {
		Object[] Obj = {FSourceTypes};
		SBUtils.freeAndNil(Obj);
		FSourceTypes = (TElStringList)(Obj[0]);
		Object[] Obj1 = {FSourceIds};
		SBUtils.freeAndNil(Obj1);
		FSourceIds = (TElStringList)(Obj1[0]);
		super.Destroy();
	}

	/**
	 * The class-level default URI is the default version of the OOXML relationship transform
	 * identifier.
	 */
	public static String getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> aClass) {
		return SBOfficeXMLCore.ooxmlTransformRelationship.getDefaultVersion();
	}

	/**
	 * A URI is accepted only when the OOXML relationship transform identifier's isEqual check
	 * matches it.
	 */
	public static boolean isTransformAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> aClass, String URI) {
		return SBOfficeXMLCore.ooxmlTransformRelationship.isEqual(URI);
	}

	/**
	 * Transforms the parsed document's root element with no explicit reference, so the root's
	 * parent becomes the reference node, and returns that overload's result. The finally block
	 * frees the temporary document even when parsing or transforming fails.
	 */
	public short transformData(byte[] data) {
		short ret = 0;
		short result = 0;
		clearData();
		try {		
			TElXMLDOMDocument Doc = null;
			try {
				Doc = SBXMLTransform.loadDocumentFromData(data);
				result = transformData(Doc.getDocumentElement(), null);
			}
			finally {
				
				Object[] Obj = {Doc};
				SBUtils.freeAndNil(Obj);
				Doc = (TElXMLDOMDocument)(Obj[0]);
				
			}
		}
		catch (Exception E) {
			// When the default handler declines the exception, it is replaced by an
			// EElXMLTransformError that names this transform and carries the original message;
			// otherwise the original exception is rethrown.
			if (!SBBaseClasses.defaultExceptionHandler(E,"")) {
				throw new EElXMLTransformError(725514, "Cann't apply {0} transform to binary data. ({1})", "OOXML Relationship", E.getMessage());
			}
			else throw E;
		}
		ret = result;
		return ret;
	}

	/**
	 * Reads the base transform settings first, then feeds the SourceId and SourceType attributes
	 * of the direct children through addSourceId and addSourceType, so empty attributes and
	 * duplicates are dropped.
	 */
	public void loadFromXML(TElXMLDOMElement Element) {
		super.loadFromXML(Element);
		TElXMLDOMNode Item = Element.getFirstChild();
		while (!(Item == null)) {
			if (Item.getNodeType() == 1 && system.fpc_unicodestr_compare_equal(Item.getLocalName(), "RelationshipReference") == 0 && system.fpc_unicodestr_compare_equal(Item.getNamespaceURI(), "http://schemas.openxmlformats.org/package/2006/digital-signature") == 0) {
				addSourceId(((TElXMLDOMElement) Item).getAttribStrings("SourceId"));
			}
			else if (Item.getNodeType() == 1 && system.fpc_unicodestr_compare_equal(Item.getLocalName(), "RelationshipsGroupReference") == 0 && system.fpc_unicodestr_compare_equal(Item.getNamespaceURI(), "http://schemas.openxmlformats.org/package/2006/digital-signature") == 0) {
				addSourceType(((TElXMLDOMElement) Item).getAttribStrings("SourceType"));
			}
			else if (Item.getNodeType() == 8 || Item.getNodeType() == 3); else {
				throw new EElOfficeXMLParseError(734210, "Invalid XML element");
			}
			Item = Item.getNextSibling();
		}
	}

	/**
	 * Adds one RelationshipReference per stored ID, then one RelationshipsGroupReference per
	 * stored type, each in list order, to the element written by the base class, which is the
	 * layout loadFromXML reads back.
	 */
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter formatter) {
		TElXMLDOMElement ret = null;
		TElXMLDOMElement Item = null;
		ret = super.saveToXML(Document, formatter);
		for (int i = 0, stop = FSourceIds.getCount() - 1; i <= stop; i++) {
			Item = Document.createElementNS("http://schemas.openxmlformats.org/package/2006/digital-signature", "RelationshipReference");
			Item.setAttribStrings("SourceId", getSourceId(i));
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,formatter,ret, Item);
		}
		for (int i = 0, stop = FSourceTypes.getCount() - 1; i <= stop; i++) {
			Item = Document.createElementNS("http://schemas.openxmlformats.org/package/2006/digital-signature", "RelationshipsGroupReference");
			Item.setAttribStrings("SourceType", getSourceType(i));
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,formatter,ret, Item);
		}
		return ret;
	}

	/**
	 * Gathers the non-null results of transformNode as children of a scratch element named " " in
	 * the first node's document, and that element backs FTransformedNodes. FReferenceNodes is
	 * sized to the input count; for each transformed node it takes the matching references entry,
	 * or the node's parent when references is null or empty. Nothing is assigned at indexes whose
	 * transform returned null.
	 */
	public short transformData(TElXMLDOMNodeList Nodes, TElXMLDOMNode[] references) {
		short ret = 0;
		clearData();
		if ((Nodes != null) && (Nodes.getLength() > 0)) {
			TElXMLDOMElement keyInfoNode = Nodes.getItem(0).getOwnerDocument().createElement(" ");
			FTransformedNodes = new TElXMLDOMNodeList(keyInfoNode, true);
			FReferenceNodes = (TElXMLDOMNode[]) system.fpc_setlength_dynarr_generic(FReferenceNodes, new TElXMLDOMNode[Nodes.getLength()], false,true);
			for (int i = 0, stop = Nodes.getLength() - 1; i <= stop; i++) {
				TElXMLDOMNode node = transformNode(Nodes.getItem(i));
				if (node != null) {
					keyInfoNode.appendChild(node);
					if ((references != null ? references.length : 0) <= 0) FReferenceNodes[i] = Nodes.getItem(i).getParentNode(); else FReferenceNodes[i] = references[i];
				}
			}
		}
		ret = 4;
		return ret;
	}

	/**
	 * Stores the single transformed node in FTransformedNode; the reference defaults to the node's
	 * parent when none is given. A null node leaves both fields as clearData left them.
	 */
	public short transformData(TElXMLDOMNode Node, TElXMLDOMNode reference) {
		short ret = 0;
		clearData();
		if (Node != null) {
			FTransformedNode = transformNode(Node);
			if (reference == null) FReferenceNode = Node.getParentNode(); else FReferenceNode = reference;
		}
		ret = 2;
		return ret;
	}

	/**
	 * Loads the element as a Relationships list and marks every relationship whose type is in the
	 * type list or whose ID is in the ID list. It deletes the unmarked ones, sorts the rest by ID
	 * and serialises them into the node's document; non-element input returns null. For example,
	 * with types {T} and IDs {rId3}, relationships rId1:T, rId2:U and rId3:V give rId1 and rId3.
	 */
	public final TElXMLDOMNode transformNode(TElXMLDOMNode Node) {
		TElXMLDOMNode ret = null;
		TElOfficeOpenXMLRelationships relationships = null;
		boolean[] skip = new boolean[0];
		String value = "";
		if (Node instanceof TElXMLDOMElement) 
		{
			relationships = new TElOfficeOpenXMLRelationships();
			try  {
				relationships.loadFromXML(((TElXMLDOMElement) Node));
				// skip[j] set to true means relationship j is kept; a match on either type or ID
				// is enough, and the !skip test only avoids marking an entry again.
				skip = (boolean[]) system.fpc_setlength_dynarr_generic(skip, new boolean[relationships.getCount()], false,true);
				
				value = "";
				for (int i = 0, stop = getSourceTypeCount() - 1; i <= stop; i++) {
					value = getSourceType(i);
					for (int j = 0, stop1 = relationships.getCount() - 1; j <= stop1; j++) {
						if (!skip[j] && system.fpc_unicodestr_compare_equal(relationships.getRelationship(j).getRelationshipType(), value) == 0) skip[j] = true;
					}
				}
				for (int i = 0, stop = getSourceIdCount() - 1; i <= stop; i++) {
					value = getSourceId(i);
					for (int j = 0, stop1 = relationships.getCount() - 1; j <= stop1; j++) {
						if (!skip[j] && system.fpc_unicodestr_compare_equal(relationships.getRelationship(j).getID(), value) == 0) skip[j] = true;
					}
				}
				
				// Deletes from the end backwards so that the indexes still to be visited stay
				// aligned with skip.
				for (int i = relationships.getCount() - 1; i >= 0; i--) {
					if (!skip[i]) relationships.delete(i);
				}
				relationships.sortRelationshipsById();
				ret = relationships.saveToXML(Node.getOwnerDocument());
			}
			catch (Exception E) {
				// Exceptions claimed by the default handler are rethrown; any other exception is
				// absorbed, and the method then returns null.
				if (SBBaseClasses.defaultExceptionHandler(E, "")) throw E;
			}
			{
				
				// After the try/catch, the temporary relationship list is freed and the scratch
				// array and string are released.
				Object[] Obj = {relationships};
				SBUtils.freeAndNil(Obj);
				relationships = (TElOfficeOpenXMLRelationships)(Obj[0]);
				
				boolean[][] Ref = new boolean[1][];
				system.fpc_initialize_array_dynarr(Ref, 0);
				Ref[0] = skip;
				SBUtils.releaseArray(Ref);
				skip = Ref[0];
				String[] Ref1 = new String[1];
				system.fpc_initialize_array_unicodestring(Ref1, 0);
				Ref1[0] = value;
				SBUtils.releaseString(Ref1);
				value = Ref1[0];
				
			}
		}
		return ret;
	}

	public final String getSourceId(int num) {
		return FSourceIds.getString(num);
	}

	public final int getSourceIdCount() {
		return FSourceIds.getCount();
	}

	public final String getSourceType(int num) {
		return FSourceTypes.getString(num);
	}

	public final int getSourceTypeCount() {
		return FSourceTypes.getCount();
	}

	public final void deleteSourceId(int num) {
		FSourceIds.removeAt(num);
	}

	public final void deleteSourceType(int num) {
		FSourceTypes.removeAt(num);
	}


	public static TElOfficeOpenXMLRelationshipTransform create(Class<? extends TElXMLTransform> aClass) {
		// Dispatches to the class's own create__fpcvirtualclassmethod__ (virtual constructor)
		VirtualClassMethodProcVar method = new VirtualClassMethodProcVar();
		// The lookup targets the static method of that name on aClass that takes a Class argument;
		// it is copied into method, whose invoke casts the result to this class.
		VirtualClassMethodProcVar lookup = new VirtualClassMethodProcVar(aClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
		lookup.fpcDeepCopy(method);
		return method.invoke();
	}

	public static TElOfficeOpenXMLRelationshipTransform create__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> aClass) {
		return new TElOfficeOpenXMLRelationshipTransform();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * These static entry points hand the given class on to the base-class implementations.
	 */
	public static String getDefaultTransformAlgorithmURI(Class<? extends TElXMLTransform> aClass) {
		return TElXMLTransform.getDefaultTransformAlgorithmURI(aClass);
	}

	public static boolean isTransformAlgorithmSupported(Class<? extends TElXMLTransform> aClass, String URI) {
		return TElXMLTransform.isTransformAlgorithmSupported(aClass,URI);
	}

	/**
	 * Typed wrapper over the procedure-variable base, so create can call a looked-up class method
	 * and receive this transform type back.
	 */
	private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType {
		public VirtualClassMethodProcVar() {
		}

		public VirtualClassMethodProcVar(Object target, String methodName, Class[] paramTypes) {
			super(target, methodName, paramTypes);
		}

		public VirtualClassMethodProcVar(TMethod method) {
			super(method);
		}

		public final TElOfficeOpenXMLRelationshipTransform invoke() {
			return (TElOfficeOpenXMLRelationshipTransform) invokeObjectFunc(new Object[0]);
		}
	}

}
