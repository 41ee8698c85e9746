/*
 * Models a notice reference made of an organization name and a list of integer notice numbers,
 * stored in an AdES element whose children are looked up in FNamespaceURI. The ancestor's
 * loadFromXML and saveToXML run first, then this class reads or writes its Organization and
 * NoticeNumbers children. assign and setNoticeNumbers clone incoming arrays so each instance owns
 * its own, while getNoticeNumbers hands out that array directly. The static create looks up a
 * factory method by name on a class passed in, which create__fpcvirtualclassmethod__ provides for
 * this class.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLNoticeReference extends TElXMLAdESElement
{
    protected String FOrganization;
    protected int []FNoticeNumbers;

    public void assign(TElXMLAdESElement src)  {
        // Only a TElXMLNoticeReference or subclass is accepted; anything else throws 726275 before
        // the ancestor state is touched.
        if (!(src instanceof TElXMLNoticeReference)) {

            throw new EElXMLAdESError(726275, "Invalid type cast");
        }

        super.assign(src);
        TElXMLNoticeReference typedSrc = (TElXMLNoticeReference) (src);
        FOrganization = typedSrc.FOrganization;
        // Cloned so later edits to either instance's array do not reach the other.
        FNoticeNumbers = SBBufferUtils.cloneArray(typedSrc.FNoticeNumbers);
    }

    public void clear()  {
        super.clear();
        FOrganization = SBXMLDefs.EmptyXMLString;
        FNoticeNumbers = new int[0];
    }

    protected TElXMLAdESElement createInstance(short aElementType) {
        return new TElXMLNoticeReference(aElementType);
    }

    public TElXMLNoticeReference(short aElementType , String aName , boolean DummyParam) {
        super(aElementType, aName, DummyParam);
        FOrganization = SBXMLDefs.EmptyXMLString;
        FNoticeNumbers = new int[0];
    }

    public TElXMLNoticeReference(short aElementType , String aName) {
        this(aElementType, aName, false);
    }

    /**
     * Uses NoticeRef as the element name.
     */
    public TElXMLNoticeReference(short aElementType) {
        this(aElementType, "NoticeRef", false);
    }

    public void Destroy()  {
        // Each field passes through a one-slot holder so the release helpers can update it by
        // reference, and the released value is written back into the field.
        int[][] numbersHolder = new int[1][];
        system.fpc_initialize_array_dynarr(numbersHolder, 0);
        numbersHolder[0] = FNoticeNumbers;
        SBUtils.releaseArray(numbersHolder);
        FNoticeNumbers = numbersHolder[0];
        String[] organizationHolder = new String[1];
        system.fpc_initialize_array_unicodestring(organizationHolder, 0);
        organizationHolder[0] = FOrganization;
        SBUtils.releaseString(organizationHolder);
        FOrganization = organizationHolder[0];
        super.Destroy();
    }

    public boolean isEmpty()  {
        boolean result;
        boolean B1;
        boolean B2;
        B1 = ((FOrganization == null ? 0 : FOrganization.length()) == 0);
        // Null and zero length count alike; the reference is empty only when both the organization
        // and the number list are empty.
        B2 = ((FNoticeNumbers != null ? FNoticeNumbers.length : 0) == 0);
        result = B1 && B2;
        return result;
    }

    public void loadFromXML(TElXMLDOMElement inElem)  {
        TElXMLDOMNode n, nc;
        int i;
        int cnt;
        TElXMLDOMElement e;

        super.loadFromXML(inElem);

        // Without an Organization child, FOrganization keeps the value it had before this lookup;
        // a found value is trimmed.
        n = SBXMLSec.findChildElementXAdES(inElem, "Organization", FNamespaceURI);
        if (n != null) {
            FOrganization = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement) (n)));
        }

        n = SBXMLSec.findChildElementXAdES(inElem, "NoticeNumbers", FNamespaceURI);
        if (n != null) {
            // count ints
            nc = n.getFirstChild();
            // The first pass counts element children whose lower-cased local name is int, so Int
            // or INT match too; for <int> 3 </int><Int>7</Int><x/> it counts 2.
            cnt = 0;
            while (nc != null) {
                if ((nc.getNodeType() == 1) && (system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant(nc.getLocalName()), "int") == 0)) {
                    cnt++;
                }
                nc = nc.getNextSibling();
            }
            // enum ints
            FNoticeNumbers = (int[]) system.fpc_setlength_dynarr_generic(FNoticeNumbers, new int[cnt], false, true);
            nc = n.getFirstChild();
            i = 0;
            while (nc != null) {
                if ((nc.getNodeType() == 1) && (system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant(nc.getLocalName()), "int") == 0)) {
                    e = (TElXMLDOMElement) (nc);
                    // Each value is trimmed and parsed, so the example yields [3, 7]; i advances
                    // only on matches, keeping the array dense.
                    FNoticeNumbers[i++] = SBStrUtils.strToInt(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(e)));
                }
                nc = nc.getNextSibling();
            }
            // Shrinks to the number of values stored, which equals cnt because both passes use the
            // same test.
            FNoticeNumbers = (int[]) system.fpc_setlength_dynarr_generic(FNoticeNumbers, new int[i], false, true);
        }
    }

    public TElXMLDOMElement saveToXML(TElXMLDOMDocument inDoc, TElXMLCustomFormatter inFormatter)  {
        Class<TElXMLCustomFormatter> RefToCElXMLCustomFormatter = TElXMLCustomFormatter.class;
        TElXMLDOMElement result;
        TElXMLDOMElement e;
        TElXMLDOMElement ni;
        int i;

        result = super.saveToXML(inDoc, inFormatter);

        // Organization is written even when FOrganization is empty.
        e = inDoc.createElementNS(FNamespaceURI, "Organization");

        TElXMLCustomFormatter.appendElementWithText(RefToCElXMLCustomFormatter, inFormatter, result, e, FOrganization, (short) 0);
        ni = inDoc.createElementNS(FNamespaceURI, "NoticeNumbers");
        // result stays pushed on the formatter only while int children go into ni, and the pop
        // must come before ni itself is appended to result.
        TElXMLCustomFormatter.push(RefToCElXMLCustomFormatter, inFormatter, result);
        // One int child per number in array order; a null or empty array yields an empty
        // NoticeNumbers element.
        for (i = 0; i <= ((FNoticeNumbers != null ? FNoticeNumbers.length : 0) - 1); i++)
        {
            e = inDoc.createElementNS(FNamespaceURI, "int");
            TElXMLCustomFormatter.appendElementWithText(RefToCElXMLCustomFormatter, inFormatter, ni, e, SBStrUtils.intToStr(FNoticeNumbers[i]), (short) 0);
        }
        TElXMLCustomFormatter.pop(RefToCElXMLCustomFormatter, inFormatter);
        TElXMLCustomFormatter.appendElement(RefToCElXMLCustomFormatter, inFormatter, result, ni);
        return result;
    }

    public final void setNoticeNumbers(int[] Avalue) {
        // Cloned so the caller can change its array afterwards without affecting this instance.
        FNoticeNumbers = SBBufferUtils.cloneArray(Avalue);
    }

    public TElXMLNoticeReference() {
        super();
    }

    // dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElXMLNoticeReference create(java.lang.Class<? extends TElXMLAdESElement> mt, short aElementType, String aName, boolean DummyParam) {
        VirtualClassMethodProcVar694 __vmpv;
        __vmpv = new VirtualClassMethodProcVar694(mt, "create__fpcvirtualclassmethod__", new Class[] { java.lang.Class.class, short.class, java.lang.String.class, boolean.class });
        return __vmpv.invoke(aElementType, aName, DummyParam);
    }

    public static TElXMLNoticeReference create__fpcvirtualclassmethod__(java.lang.Class<? extends TElXMLAdESElement> mt, short aElementType, String aName, boolean DummyParam) {
        // mt is not used; this always builds a TElXMLNoticeReference from the given arguments.
        return new TElXMLNoticeReference(aElementType, aName, DummyParam);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public int[] getNoticeNumbers()  {
        // Returns the internal array itself, so writes into it change this instance.
        return FNoticeNumbers;
    }

    public String getOrganization()  {
        return FOrganization;
    }

    public void setOrganization(String value)  {
        FOrganization = value;
    }

    private static final class VirtualClassMethodProcVar694 extends FpcBaseProcVarType {
        public VirtualClassMethodProcVar694() {
        }
        public VirtualClassMethodProcVar694(Object _t, String name, Class[] argTypes) {
            super(_t, name, argTypes);
        }
        public VirtualClassMethodProcVar694(TMethod __m) {
            super(__m);
        }
        public final TElXMLNoticeReference invoke(short aElementType, String aName, boolean DummyParam)  {
                // Casts whatever the resolved method returns to TElXMLNoticeReference.
                return (TElXMLNoticeReference) invokeObjectFunc(new Object[] {aElementType, aName, DummyParam});
        }
    }
}
