/*
 * Models a CompleteCertificateRefs element: an optional Id string plus a list of certificate
 * references, each a TElXMLCertID. loadFromXML reads the Id attribute and fills the list from Cert
 * elements under a CertRefs child. saveToXML writes them back under a CertRefs element, and the
 * formatter brackets the child appends. clear, isEmpty and Destroy act on both fields, and
 * getCertRefs hands out the live list so callers edit it in place.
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

public class TElXMLCompleteCertificateRefs extends TElXMLAdESElement {
    private static final class CreateProc extends FpcBaseProcVarType {
        public CreateProc() {
        }

        public CreateProc(Object aInstance, String aMethodName, Class[] argTypes) {
            super(aInstance, aMethodName, argTypes);
        }

        public CreateProc(TMethod dstMethodInfo) {
            super(dstMethodInfo);
        }

        public final TElXMLCompleteCertificateRefs invoke(short version_, String name_, boolean children_) {
            return (TElXMLCompleteCertificateRefs) (invokeObjectFunc(new Object[]{Short.valueOf(version_), name_, Boolean.valueOf(children_)}));

        }

    }


    /**
     * Owned list. It is created in every constructor that takes a version and released in Destroy.
     */
    protected TElXMLCertIDList FCertRefs;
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
            super.clear();

            FID = SBXMLDefs.EmptyXMLString;
            FCertRefs.clear();
        }
    }

    public TElXMLCompleteCertificateRefs(short version) {
        // Default element name is "CompleteCertificateRefs", with the children flag false.
        super(version, "CompleteCertificateRefs", false);

        FCertRefs = new TElXMLCertIDList();
        FID = SBXMLDefs.EmptyXMLString;
    }


    public TElXMLCompleteCertificateRefs(short version, String name) {
        super(version, name, false);

        FCertRefs = new TElXMLCertIDList();
        FID = SBXMLDefs.EmptyXMLString;
    }

    public TElXMLCompleteCertificateRefs(short version, String name, boolean children) {
        super(version, name, children);

        FCertRefs = new TElXMLCertIDList();
        FID = SBXMLDefs.EmptyXMLString;
    }

    @Override
    protected TElXMLAdESElement createInstance(short aVersion) {
        return new TElXMLCompleteCertificateRefs(aVersion);
    }

    @Override
    public void Destroy() {
        {
            // The list goes through a one-element array so the helper can replace the field's
            // value. The Id is then released, and super.Destroy runs last, after this class's
            // fields.
            Object[] t = {FCertRefs};
            SBUtils.freeAndNil(t);
            FCertRefs = (TElXMLCertIDList) t[0];

            String[] t1 = new String[1];
            system.fpc_initialize_array_unicodestring(t1, 0);
            t1[0] = FID;
            SBUtils.releaseString(t1);
            FID = t1[0];

            super.Destroy();
        }
    }

    @Override
    public boolean isEmpty() {
        // Looks only at this class's fields. An Id of null or "" with 0 cert refs gives true. A
        // one-character Id gives false whatever the list holds.
        return (0 == (FID == null ? 0 : FID.length())) && (0 == FCertRefs.getCount());
    }

    @Override
    public void loadFromXML(TElXMLDOMElement aNode) {
        {

            super.loadFromXML(aNode);
            // Replaces any Id set before.
            FID = aNode.getAttribStrings("Id");

            // A single CertRefs child in FNamespaceURI is looked up. If none is found, the list is
            // left as it was.
            TElXMLDOMNode lvCertRefsNode = SBXMLSec.findChildElementXAdES(aNode, "CertRefs", FNamespaceURI);
            if (lvCertRefsNode != null) {
                TElXMLDOMNode lvNode = lvCertRefsNode.getFirstChild();
                // Walks direct children only. Node type 1 is the DOM element type, so whitespace
                // text and comments are skipped. Local names are lowercased before comparing, so
                // Cert and CERT both match.
                while (lvNode != null) {
                    // element nodes named "Cert" only
                    if ((lvNode.getNodeType() == 1) && (system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant(lvNode.getLocalName()), "cert") == 0)) {
                        // Each new entry takes this object's FVersion. It is appended after any
                        // entries already in the list, since the list is not cleared here.
                        TElXMLCertID lvCertID = new TElXMLCertID(FVersion);
                        try {
                            lvCertID.loadFromXML((TElXMLDOMElement) (lvNode));
                            FCertRefs.add(lvCertID);
                        } catch (Throwable e) {
                            // A TElXMLCertID that failed to load is freed before the exception is
                            // rethrown. Entries added from earlier siblings remain in the list.
                            Object[] t2 = {lvCertID};
                            SBUtils.freeAndNil(t2);
                            lvCertID = (TElXMLCertID) t2[0];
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

        lvResult = super.saveToXML(document, formatter);
        // The Id attribute is written only when it is non-empty.
        if ((0L < (FID == null ? 0 : FID.length()))) {
            lvResult.setAttribStrings("Id", FID);
        }

        // CertRefs is created and appended even when the list has no entries, which gives an empty
        // wrapper element.
        TElXMLDOMElement lvCertRefsNode = document.createElementNS(FNamespaceURI, "CertRefs");
        // The push of the result element and the matching pop bracket the Cert appends. The
        // wrapper is attached to the result only after the pop.
        TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, lvResult);
        // With 2 entries lvLast is 1, and the loop writes entries 0 and 1 in list order.
        int lvLast = FCertRefs.getCount() - 1;
        if (lvLast >= 0) {
            int i = -1;
            do {
                i++;
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, lvCertRefsNode, FCertRefs.getCertID(i), document);
            } while (!(lvLast == i));
        }
        TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, lvResult, lvCertRefsNode);

        return lvResult;
    }

    /**
     * Leaves FCertRefs and FID at null, so clear, isEmpty, loadFromXML and saveToXML need a list
     * in place before use.
     */
    public TElXMLCompleteCertificateRefs() {
    }


    public static TElXMLCompleteCertificateRefs create(Class<? extends TElXMLAdESElement> cls, short version_, String name_, boolean children_) {
        CreateProc m = new CreateProc();
        // resolves the virtual class method by name and copies it into m
        (new CreateProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Short.TYPE, String.class, Boolean.TYPE})).fpcDeepCopy(m);
        return m.invoke(version_, name_, children_);
    }

    public static TElXMLCompleteCertificateRefs create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> cls, short version_, String name_, boolean children_) {
        return new TElXMLCompleteCertificateRefs(version_, name_, children_);
    }


    public static void initTypedConsts() {
    }

    /**
     * Returns the owned list itself, so changes made through it show up in later saveToXML and
     * isEmpty calls.
     */
    public TElXMLCertIDList getCertRefs() {
        return FCertRefs;
    }


    public String getID() {
        return FID;
    }


    /**
     * Stores the value as given. Null or "" makes saveToXML omit the Id attribute and counts as
     * empty in isEmpty.
     */
    public void setID(String value) {
        FID = value;
    }


}
