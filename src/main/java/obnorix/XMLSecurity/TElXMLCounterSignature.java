/*
 * Holds one counter-signature element of an AdES structure, which is a Signature DOM element that
 * is either borrowed from a loaded tree or an owned deep copy. loadFromXML picks the Signature
 * child of the node and keeps only a reference to it, while setSignature stores a clone and marks
 * it as owned. FOwnSignatureNode is the rule that clear, Destroy and setSignature check before
 * releasing FSignature, so only owned copies are freed. saveToXML writes a fresh deep clone into
 * the target document and leaves FSignature unchanged.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLCounterSignature extends TElXMLAdESElement
{
    static   {
    fpc_init_typed_consts_helper();}

    /**
     * Either a node inside the document passed to loadFromXML or a private clone made by
     * setSignature; null means no signature is held.
     */
    protected TElXMLDOMElement FSignature;
    /**
     * True only while FSignature is a clone this object made and must free; false for borrowed
     * nodes.
     */
    protected boolean FOwnSignatureNode;

    @Override protected TElXMLAdESElement createInstance(short typeId)
    {
        return new TElXMLCounterSignature(typeId);
    }

    @Override public void assign(TElXMLAdESElement source)
    {
        throw new EElXMLAdESError("Not implemented");
    }

    /**
     * Builds a proc var that names create__fpcvirtualclassmethod__ on the given class type and
     * invokes it, so the factory of that class type decides the concrete object.
     */
    public static TElXMLCounterSignature create(Class<? extends TElXMLAdESElement> TClassType, short typeId, String name, boolean assignAsfpcHandle)
    {
        VirtualClassMethodProcVar m;
        m = new VirtualClassMethodProcVar();
        new VirtualClassMethodProcVar(TClassType,"create__fpcvirtualclassmethod__",new Class[] { Class.class, short.class, String.class, boolean.class}).fpcDeepCopy(m);
        return m.invoke(typeId, name, assignAsfpcHandle);
    }

    public static TElXMLCounterSignature create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> TClassType, short typeId, String name, boolean assignAsfpcHandle)
    {
        return new TElXMLCounterSignature(typeId, name, assignAsfpcHandle);
    }

    @Override public void clear()
    {
        super.clear();
        // A borrowed node is only dropped, because its document still holds it. An owned copy is
        // freed through a one-slot array, and whatever freeAndNil leaves in the slot is written
        // back into FSignature.
        if (!FOwnSignatureNode)
            FSignature = null;
        else        {
            Object stackTempFpcTryFin0[] = new Object[1];
            stackTempFpcTryFin0[0] = FSignature;
            SBUtils.freeAndNil(stackTempFpcTryFin0);
            FSignature = (TElXMLDOMElement) stackTempFpcTryFin0[0];
        }
    }

    public TElXMLCounterSignature()
    {
    }

    public TElXMLCounterSignature(short typeId, String name, boolean assignAsfpcHandle)
    {
        super(typeId, name, assignAsfpcHandle);
        FSignature = null;
        FOwnSignatureNode = false;
    }

    /**
     * Neither this constructor nor the one below sets the signature fields, so they keep their
     * Java defaults of null and false.
     */
    public TElXMLCounterSignature(short nodeTypeID, String localXMLNodeName)
    {
        super(nodeTypeID, localXMLNodeName, false);
    }

    public TElXMLCounterSignature(short nodeTypeID)
    {
        super(nodeTypeID, "CounterSignature", false);
    }

    @Override public void Destroy()
    {
        if (!FOwnSignatureNode)
            FSignature = null;
        else        {
            Object stackTempFpcTryFin0[] = new Object[1];
            stackTempFpcTryFin0[0] = FSignature;
            SBUtils.freeAndNil(stackTempFpcTryFin0);
            FSignature = (TElXMLDOMElement) stackTempFpcTryFin0[0];
        }
        super.Destroy();
    }

    @Override public void loadFromXML(TElXMLDOMElement Node)
    {
        super.loadFromXML(Node);
        TElXMLDOMElement SignNode = SBXMLSec.findChildElementSig(Node, "Signature");
        if (SignNode != null)        {
            // The node stays inside Node's document, so it is marked as not owned and clear or
            // Destroy will not free it. If no Signature child exists, the earlier FSignature is
            // kept.
            FOwnSignatureNode = false;
            FSignature = SignNode;
        }
    }

    @Override public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
    {
        TElXMLDOMElement Result;
        Result = super.saveToXML(doc,formatter);
        if (FSignature != null)
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,formatter,Result,((TElXMLDOMElement) FSignature.cloneNode(true, doc)));
return Result;
    }

    public final void setSignature(TElXMLDOMElement newSignature)
    {
        // Assigning the same element again does nothing; otherwise the old value is released by
        // the ownership rule first. Example: after loadFromXML the flag is false, so
        // setSignature(x) only drops the borrowed reference, then stores a clone of x and sets the
        // flag to true. With null, no clone is made and the flag keeps its prior value.
        if (FSignature != newSignature)        {
            if (!FOwnSignatureNode)
                FSignature = null;
            else            {
                Object stackTempFpcTryFin0[] = new Object[1];
                stackTempFpcTryFin0[0] = FSignature;
                SBUtils.freeAndNil(stackTempFpcTryFin0);
                FSignature = (TElXMLDOMElement) stackTempFpcTryFin0[0];
            }
            if (newSignature != null)            {
                FSignature = (TElXMLDOMElement) newSignature.cloneNode(true);
                FOwnSignatureNode = true;
            }
        }
    }

    public TElXMLDOMElement getSignature()
    {
        return FSignature; 
    }

    @Override public boolean isEmpty()
    {
        // Returns true when no signature is present.
        return FSignature == null;
    }

    private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType
    {
        public VirtualClassMethodProcVar() {}
        public VirtualClassMethodProcVar(Object aMethodCodePointer, String aMethodName, Class[] aParameterTypes) {		super(aMethodCodePointer, aMethodName, aParameterTypes);	}
        public VirtualClassMethodProcVar(TMethod rawMethod) {		super(rawMethod);	}
        public final TElXMLCounterSignature invoke(short typeId, String name, boolean assignAsfpcHandle)
        {
            return (TElXMLCounterSignature) super.invokeObjectFunc(new Object[] { typeId, name, assignAsfpcHandle});
        }

    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
