/*
 * Models a CompleteRevocationRefs element: an optional Id plus three owned lists of CRL
 * references, OCSP references and other references. loadFromXML reads the Id attribute and fills
 * each list from its wrapper child: CRLRefs with CRLRef, OCSPRefs with OCSPRef, and OtherRefs with
 * OtherRef. saveToXML writes the Id and emits a wrapper only for lists that hold entries, always
 * in that same order. clear, isEmpty and Destroy cover all four fields, and the getters return the
 * live lists for editing in place.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLCompleteRevocationRefs extends TElXMLAdESElement {
    private static final class CreateProc extends FpcBaseProcVarType {
        public CreateProc() {
        }

        public CreateProc(Object aInstance, String aMethodName, Class[] argTypes) {
            super(aInstance, aMethodName, argTypes);
        }

        public CreateProc(TMethod dstMethodInfo) {
            super(dstMethodInfo);
        }

        public final TElXMLCompleteRevocationRefs invoke(short version_, String name_, boolean children_) {
            return (TElXMLCompleteRevocationRefs) (invokeObjectFunc(new Object[]{Short.valueOf(version_), name_, Boolean.valueOf(children_)}));

        }

    }


    /**
     * Each of the three lists is created in every constructor that takes a version and released in
     * Destroy.
     */
    protected TElXMLCRLRefs FCRLRefs;
    protected TElXMLOCSPRefs FOCSPRefs;
    protected TElXMLAnyTypeList FOtherRefs;
    protected String FID;

    static {
        initTypedConsts();
    }

    @Override
    public void assign(TElXMLAdESElement source) {
        throw new EElXMLAdESError("Not implemented");
    }

    @Override
    public void clear() {
        {
            // Clears the base state first, then empties each list and resets the Id.
            super.clear();
            FCRLRefs.clear();
            FOCSPRefs.clear();
            FOtherRefs.clear();
            FID = SBXMLDefs.EmptyXMLString;

        }
    }

    public TElXMLCompleteRevocationRefs(short version) {
        // Default element name is "CompleteRevocationRefs", with the children flag false.
        super(version, "CompleteRevocationRefs", false);
        FCRLRefs = new TElXMLCRLRefs();
        FOCSPRefs = new TElXMLOCSPRefs();
        FOtherRefs = new TElXMLAnyTypeList();
        FID = SBXMLDefs.EmptyXMLString;

    }


    public TElXMLCompleteRevocationRefs(short version, String name) {
        super(version, name, false);
        FCRLRefs = new TElXMLCRLRefs();
        FOCSPRefs = new TElXMLOCSPRefs();
        FOtherRefs = new TElXMLAnyTypeList();
        FID = SBXMLDefs.EmptyXMLString;

    }

    public TElXMLCompleteRevocationRefs(short version, String name, boolean children) {
        super(version, name, children);
        FCRLRefs = new TElXMLCRLRefs();
        FOCSPRefs = new TElXMLOCSPRefs();
        FOtherRefs = new TElXMLAnyTypeList();
        FID = SBXMLDefs.EmptyXMLString;

    }

    @Override
    protected TElXMLAdESElement createInstance(short aVersion) {
        return new TElXMLCompleteRevocationRefs(aVersion);
    }

    @Override
    public void Destroy() {
        {
            // The lists are released one by one through one-element arrays the helper can
            // overwrite. The Id string comes next, and super.Destroy runs last.
            Object[] t = {FCRLRefs};
            SBUtils.freeAndNil(t);
            FCRLRefs = (TElXMLCRLRefs) t[0];
            Object[] t1 = {FOCSPRefs};
            SBUtils.freeAndNil(t1);
            FOCSPRefs = (TElXMLOCSPRefs) t1[0];
            Object[] t2 = {FOtherRefs};
            SBUtils.freeAndNil(t2);
            FOtherRefs = (TElXMLAnyTypeList) t2[0];
            String[] t3 = new String[1];
            system.fpc_initialize_array_unicodestring(t3, 0);
            t3[0] = FID;
            SBUtils.releaseString(t3);
            FID = t3[0];

            super.Destroy();
        }
    }

    @Override
    public boolean isEmpty() {
        // True only when the Id is null or "" and all three lists are empty. A single OCSP
        // reference alone makes it false.
        return (0 == (FID == null ? 0 : FID.length())) && (0 == FCRLRefs.getCount()) && (0 == FOCSPRefs.getCount()) && (0 == FOtherRefs.getCount());
    }

    @Override
    public void loadFromXML(TElXMLDOMElement aNode) {
        {

            super.loadFromXML(aNode);
            // Overwrites any earlier Id. The lists below are appended to, not cleared, so loading
            // the same node twice doubles their entries.
            FID = aNode.getAttribStrings("Id");

            // Each of the three sections is optional. A missing wrapper leaves that list as it
            // was.
            TElXMLDOMNode lvCRLRefsNode = SBXMLSec.findChildElementXAdES(aNode, "CRLRefs", FNamespaceURI);
            if (lvCRLRefsNode != null) {
                TElXMLDOMNode lvNode = lvCRLRefsNode.getFirstChild();
                // Direct children only. Node type 1 is the DOM element type, and names are
                // lowercased before comparing, so CRLRef and crlref both match.
                while (lvNode != null) {
                    if ((lvNode.getNodeType() == 1) && (system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant(lvNode.getLocalName()), "crlref") == 0)) {
                        // New entries take this object's FVersion.
                        TElXMLCRLRef lvCRLRef = new TElXMLCRLRef(FVersion);
                        try {
                            lvCRLRef.loadFromXML((TElXMLDOMElement) (lvNode));
                            FCRLRefs.add(lvCRLRef);
                        } catch (Throwable e) {
                            // A reference that fails to load is freed and the exception rethrown.
                            // That stops the remaining sections, and entries already added stay in
                            // their lists.
                            Object[] t3 = {lvCRLRef};
                            SBUtils.freeAndNil(t3);
                            lvCRLRef = (TElXMLCRLRef) t3[0];
                            throw e;
                        }

                    }
                    lvNode = lvNode.getNextSibling();
                }
            }

            TElXMLDOMNode lvOCSPRefsNode = SBXMLSec.findChildElementXAdES(aNode, "OCSPRefs", FNamespaceURI);
            if (lvOCSPRefsNode != null) {
                TElXMLDOMNode lvNode = lvOCSPRefsNode.getFirstChild();
                // Same scan as for CRL references, here matching OCSPRef elements.
                while (lvNode != null) {
                    if ((lvNode.getNodeType() == 1) && (system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant(lvNode.getLocalName()), "ocspref") == 0)) {
                        TElXMLOCSPRef lvOCSPRef = new TElXMLOCSPRef(FVersion);
                        try {
                            lvOCSPRef.loadFromXML((TElXMLDOMElement) (lvNode));
                            FOCSPRefs.add(lvOCSPRef);
                        } catch (Throwable e) {
                            Object[] t4 = {lvOCSPRef};
                            SBUtils.freeAndNil(t4);
                            lvOCSPRef = (TElXMLOCSPRef) t4[0];
                            throw e;
                        }

                    }
                    lvNode = lvNode.getNextSibling();
                }
            }

            TElXMLDOMNode lvOtherRefsNode = SBXMLSec.findChildElementXAdES(aNode, "OtherRefs", FNamespaceURI);
            if (lvOtherRefsNode != null) {
                TElXMLDOMNode lvNode = lvOtherRefsNode.getFirstChild();
                while (lvNode != null) {
                    if ((lvNode.getNodeType() == 1) && (system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant(lvNode.getLocalName()), "otherref") == 0)) {
                        // Built as a TElXMLOtherRef but held as TElXMLAnyType, the item type that
                        // FOtherRefs stores.
                        TElXMLAnyType lvOtherRef = new TElXMLOtherRef(FVersion);
                        try {
                            lvOtherRef.loadFromXML((TElXMLDOMElement) (lvNode));
                            FOtherRefs.add(lvOtherRef);
                        } catch (Throwable e) {
                            Object[] t5 = {lvOtherRef};
                            SBUtils.freeAndNil(t5);
                            lvOtherRef = (TElXMLOtherRef) t5[0];
                            throw e;
                        }

                    }
                    lvNode = lvNode.getNextSibling();
                }
            }

        }
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
        TElXMLDOMElement lvResult = null;
        TElXMLDOMElement lvCRLRefsNode = null;
        TElXMLDOMElement lvOCSPRefsNode = null;
        TElXMLDOMElement lvOtherRefsNode = null;

        {
            lvResult = super.saveToXML(document, formatter);
            // The Id attribute is written only when it is non-empty.
            if ((0L < (FID == null ? 0 : FID.length()))) {
                lvResult.setAttribStrings("Id", FID);
            }
            // Each wrapper is written only when its list has entries. An object with no references
            // produces just the element and its optional Id.
            if (0 < FCRLRefs.getCount()) {
                lvCRLRefsNode = document.createElementNS(FNamespaceURI, "CRLRefs");
                // The push of the result element comes before the child appends, and the pop
                // before the wrapper is attached. This keeps the formatter's push and pop paired
                // for each of the three sections.
                TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, lvResult);
                // Visits 0 to count-1 in order. With 3 CRL references it writes indexes 0, 1 and
                // 2.
                int lvLast = FCRLRefs.getCount() - 1;
                if (lvLast >= 0) {
                    int i = -1;
                    do {
                        i++;
                        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, lvCRLRefsNode, FCRLRefs.getCRLRef(i), document);
                    } while (!(lvLast == i));
                }
                TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, lvResult, lvCRLRefsNode);
            }

            // Appended after CRLRefs, which fixes the output order as CRLRefs, OCSPRefs,
            // OtherRefs.
            if (0 < FOCSPRefs.getCount()) {
                lvOCSPRefsNode = document.createElementNS(FNamespaceURI, "OCSPRefs");
                TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, lvResult);
                int lvLast = FOCSPRefs.getCount() - 1;
                if (lvLast >= 0) {
                    int i = -1;
                    do {
                        i++;
                        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, lvOCSPRefsNode, FOCSPRefs.getOCSPRef(i), document);
                    } while (!(lvLast == i));
                }
                TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, lvResult, lvOCSPRefsNode);
            }

            if (0 < FOtherRefs.getCount()) {
                lvOtherRefsNode = document.createElementNS(FNamespaceURI, "OtherRefs");
                TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, lvResult);
                int lvLast = FOtherRefs.getCount() - 1;
                if (lvLast >= 0) {
                    int i = -1;
                    do {
                        i++;
                        // Forces each stored item's element name to OtherRef before writing it, so
                        // every item comes out as OtherRef whatever name it had. This changes the
                        // stored item itself, and the new name persists after saving.
                        FOtherRefs.getItem(i).FName = "OtherRef";
                        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, lvOtherRefsNode, FOtherRefs.getItem(i), document);
                    } while (!(lvLast == i));
                }
                TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, lvResult, lvOtherRefsNode);
            }

        }
        return lvResult;
    }

    /**
     * Leaves all four fields at null, so the other methods need the lists in place before use.
     */
    public TElXMLCompleteRevocationRefs() {
    }


    public static TElXMLCompleteRevocationRefs create(Class<? extends TElXMLAdESElement> cls, short version_, String name_, boolean children_) {
        CreateProc m = new CreateProc();
        // resolves the virtual class method by name and copies it into m
        (new CreateProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Short.TYPE, String.class, Boolean.TYPE})).fpcDeepCopy(m);
        // The looked-up method's result is cast to this type. If cls resolves to a method
        // returning another type, a ClassCastException follows.
        return m.invoke(version_, name_, children_);
    }

    public static TElXMLCompleteRevocationRefs create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> cls, short version_, String name_, boolean children_) {
        // cls is not used here, and the result is always this exact class.
        return new TElXMLCompleteRevocationRefs(version_, name_, children_);
    }


    public static void initTypedConsts() {
    }

    /**
     * Returns the owned list itself, not a copy. Entries added through it are written by saveToXML
     * and counted by isEmpty.
     */
    public TElXMLCRLRefs getCRLRefs() {
        return FCRLRefs;
    }


    public String getID() {
        return FID;
    }


    public TElXMLOCSPRefs getOCSPRefs() {
        return FOCSPRefs;
    }


    /**
     * Items added here are renamed to OtherRef when saved, whatever name they were built with.
     */
    public TElXMLAnyTypeList getOtherRefs() {
        return FOtherRefs;
    }


    /**
     * Stores the value as given. Null or "" makes saveToXML omit the Id attribute and counts as
     * empty in isEmpty.
     */
    public void setID(String value) {
        FID = value;
    }


}
