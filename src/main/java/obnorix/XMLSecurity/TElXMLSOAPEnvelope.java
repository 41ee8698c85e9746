/*
 * Models a SOAP envelope as a wrapper around a DOM element that holds at most one Header and one
 * Body wrapper. An envelope is built in one of three ways: into an empty document, where its
 * element becomes the document root; around an existing element; or detached. loadFromXML then
 * fills the Header and Body from matching child elements in the envelope's namespace. createBody
 * and createHeader each add their part once, and createHeader passes the Body's element along when
 * a Body exists. clear and Destroy release both parts through SBUtils.freeAndNil.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLSOAPEnvelope extends TElXMLSOAPElement
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Body wrapper, set by createBody or by loadFromXML when a Body child exists; createBody
     * throws 729100 while it is non-null.
     */
    TElXMLSOAPBody FBody; // TElXMLSOAPBody
    /**
     * Header wrapper, set by createHeader or by loadFromXML when a Header child exists;
     * createHeader throws 729101 while it is non-null.
     */
    TElXMLSOAPHeader FHeader; // TElXMLSOAPHeader

    @Override
    public void clear()
    {
        super.clear();

        // freeAndNil takes a one-element holder so it can write the reference back, and the
        // holder's value is copied back into the field; the Header is released before the Body.
        Object[] headerRef = {FHeader};
        SBUtils.freeAndNil(headerRef);
        FHeader = (TElXMLSOAPHeader)(headerRef[0]);


        Object[] bodyRef = {FBody};
        SBUtils.freeAndNil(bodyRef);
        FBody = (TElXMLSOAPBody)(bodyRef[0]);

    }

    /**
     * Detached envelope named Envelope; no DOM element is created here.
     */
    public  TElXMLSOAPEnvelope(short version, String namespaceURI)
    {
        super(version, namespaceURI, "Envelope");
    }

    public  TElXMLSOAPEnvelope(short version, String namespaceURI, String name)
    {
        super(version, namespaceURI, name);
    }

    /**
     * Builds the root of an empty document: the element is created with the namespace and name the
     * superclass stored, then appended as the document element.
     */
    public  TElXMLSOAPEnvelope(TElXMLDOMDocument document, short version, String namespaceURI)
    {
        super(version, namespaceURI, checkDocument(document, "Envelope"));
        FXMLElement = document.createElementNS(FNamespaceURI, FName);
        document.appendChild(FXMLElement);
    }

    /**
     * Same as the previous constructor, but with a caller-chosen element name that checkDocument
     * passes through unchanged.
     */
    public  TElXMLSOAPEnvelope(TElXMLDOMDocument document, short version, String namespaceURI, String name)
    {
        super(version, namespaceURI, checkDocument(document, name));
        FXMLElement = document.createElementNS(FNamespaceURI, FName);
        document.appendChild(FXMLElement);
    }

    /**
     * Wraps an existing element under the name Envelope, with a null second element.
     */
    public  TElXMLSOAPEnvelope(TElXMLDOMElement element, short version, String namespaceURI)
    {
        super(element, (TElXMLDOMElement)null, version, namespaceURI, "Envelope");
    }

    public  TElXMLSOAPEnvelope(TElXMLDOMElement element, TElXMLDOMElement element1, short version, String namespaceURI, String name)
    {
        super(element, element1, version, namespaceURI, name);
    }

    // Validates the target document before the superclass constructor runs
    private static String checkDocument(TElXMLDOMDocument document, String name)
    {
        // Throwing from inside the super(...) argument stops construction before any element is
        // created, so a document that already has a root never gets a second one appended.
        if (document == null)
        {
            throw new EElXMLSOAPError(725002, "No XML document available.");
        }
        if (document.getDocumentElement() != null)
        {
            throw new EElXMLSOAPError(729099, "The XML document already contains a DocumentElement");
        }
        // Returns the name unchanged so the check can sit in the super call's argument list.
        return name;
    }

    public final void createBody()
    {
        if (FBody != null)
        {
            throw new EElXMLSOAPError(729100, "SOAP envelope already contain a Body element");
        }
        // The Body is created over this envelope's own DOM element, with the same SOAP version and
        // namespace.
        FBody = new TElXMLSOAPBody(getXMLElement(), getSOAPVersion(), getNamespaceURI());
    }

    public final void createHeader()
    {
        if (FHeader != null)
        {
            throw new EElXMLSOAPError(729101, "SOAP envelope already contain a Header element");
        }
        // With no Body, the single-element constructor is used; otherwise the existing Body's DOM
        // element is passed as the second element argument, with the name Header.
        if (getBody() == null)
        {
            FHeader = new TElXMLSOAPHeader(getXMLElement(), getSOAPVersion(), getNamespaceURI());
        }
        else
            FHeader = new TElXMLSOAPHeader(getXMLElement(), getBody().getXMLElement(), getSOAPVersion(), getNamespaceURI(), "Header");
    }

    @Override
    public void Destroy()
    {
        // clear releases the Header and Body before the superclass tears down its own state.
        clear();
        super.Destroy();
    }

    @Override
    public void loadFromXML(TElXMLDOMElement element)
    {
        // The superclass load runs first. Then the Header and Body children are found by local
        // name in this envelope's namespace, and each is loaded into a fresh detached wrapper; a
        // child that is missing leaves its field as it was.
        super.loadFromXML(element);
        TElXMLDOMElement headerElement = SBXMLUtils.findChildElement(element, "Header", FNamespaceURI, "");
        if (headerElement != null)
        {
            FHeader = new TElXMLSOAPHeader(FVersion, FNamespaceURI);
            FHeader.loadFromXML(headerElement);
        }
        TElXMLDOMElement bodyElement = SBXMLUtils.findChildElement(element, "Body", FNamespaceURI, "");
        if (bodyElement != null)
        {
            FBody = new TElXMLSOAPBody(FVersion, FNamespaceURI);
            FBody.loadFromXML(bodyElement);
        }
    }


    /**
     * Binds the static create__fpcvirtualclassmethod__ with this parameter list to the class
     * object c through FpcBaseProcVarType, copies that binding into proc, invokes it with the
     * element arguments and casts the result to an envelope.
     */
    public static TElXMLSOAPEnvelope create(Class<? extends TElXMLSOAPElement> c, TElXMLDOMElement element, TElXMLDOMElement element1, short version, String namespaceURI, String name)
    {
        EnvelopeCreateElementProc proc = new EnvelopeCreateElementProc();
        FpcBaseProcVarType method = new EnvelopeCreateElementProc(c, "create__fpcvirtualclassmethod__", new Class[] {  Class.class, TElXMLDOMElement.class, TElXMLDOMElement.class, short.class, String.class, String.class });
        method.fpcDeepCopy(proc);
        return proc.invoke(element, element1, version, namespaceURI, name);
    }

    /**
     * Same path as the element overload, for the detached constructor.
     */
    public static TElXMLSOAPEnvelope create(Class<? extends TElXMLSOAPElement> c, short version, String namespaceURI, String name)
    {
        EnvelopeCreateProc proc = new EnvelopeCreateProc();
        FpcBaseProcVarType method = new EnvelopeCreateProc(c, "create__fpcvirtualclassmethod__", new Class[] {  Class.class, short.class, String.class, String.class });
        method.fpcDeepCopy(proc);
        return proc.invoke(version, namespaceURI, name);
    }

    /**
     * Target of the bound call; c is not read here, and a plain TElXMLSOAPEnvelope is built.
     */
    public static TElXMLSOAPEnvelope create__fpcvirtualclassmethod__(Class<? extends TElXMLSOAPElement> c, TElXMLDOMElement element, TElXMLDOMElement element1, short version, String namespaceURI, String name)
    {
        return new TElXMLSOAPEnvelope(element, element1, version, namespaceURI, name);
    }

    public static TElXMLSOAPEnvelope create__fpcvirtualclassmethod__(Class<? extends TElXMLSOAPElement> c, short version, String namespaceURI, String name)
    {
        return new TElXMLSOAPEnvelope(version, namespaceURI, name);
    }

    public TElXMLSOAPEnvelope()
    {
        super();

    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public TElXMLSOAPBody getBody()
    {
        return FBody;
    }

    public TElXMLSOAPHeader getHeader()
    {
        return FHeader;
    }

    /**
     * Typed proc-variable whose invoke boxes the three arguments and casts the function result.
     */
    private final static class EnvelopeCreateProc extends FpcBaseProcVarType
    {
        public EnvelopeCreateProc()
        {
        }

        public EnvelopeCreateProc(Object o, String s, Class[] cls) {
            super(o, s, cls);
        }

        public EnvelopeCreateProc(TMethod m) {
            super(m);
        }
        
        public final TElXMLSOAPEnvelope invoke(short version, String namespaceURI, String name)
        {
            return (TElXMLSOAPEnvelope) invokeObjectFunc(new Object[] { version, namespaceURI, name });
        }
    }


    /**
     * Works like EnvelopeCreateProc, but for the five-argument element form.
     */
    private final static class EnvelopeCreateElementProc extends FpcBaseProcVarType
    {
        public EnvelopeCreateElementProc()
        {
        }

        public EnvelopeCreateElementProc(Object o, String s, Class[] cls) {
            super(o, s, cls);
        }

        public EnvelopeCreateElementProc(TMethod m) {
            super(m);
        }
        
        public final TElXMLSOAPEnvelope invoke(TElXMLDOMElement element, TElXMLDOMElement element1, short version, String namespaceURI, String name)
        {
            return (TElXMLSOAPEnvelope) invokeObjectFunc(new Object[] { element, element1, version, namespaceURI, name });
        }
    }

}
