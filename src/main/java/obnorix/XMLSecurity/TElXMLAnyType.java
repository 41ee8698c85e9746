/*
 * Wraps an arbitrary DOM node as an XAdES element. Loading runs the base name and namespace check,
 * then keeps a deep clone of the whole element. Saving either re-emits a clone of that node, when
 * no name is set, or creates a named element and copies the stored node's children into it. The
 * object owns FValue: assign, clear, setValue and Destroy all free the previous node before
 * replacing it.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLAnyType extends TElXMLAdESElement {
    protected TElXMLDOMNode FValue;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public void assign(TElXMLAdESElement Source)
    {
        // The type check runs before anything is changed, so a wrong source type leaves this
        // object untouched.
        if (!(Source instanceof TElXMLAnyType))
            throw new EElXMLAdESError(726275, "Invalid type cast");
        super.assign(Source);
        Object[] aObj = new Object[1];
        aObj[0] = FValue;
        // The old node is freed before the source's node is copied. The deep clone means the two
        // objects never share DOM nodes.
        SBUtils.freeAndNil(aObj);
        FValue = (TElXMLDOMNode)aObj[0];
        if (((TElXMLAnyType)Source).FValue != null)
            FValue = ((TElXMLAnyType)Source).FValue.cloneNode(true);
    }

    public void clear()
    {
        super.clear();
        Object[] aObj = new Object[1];
        aObj[0] = FValue;
        SBUtils.freeAndNil(aObj);
        FValue = (TElXMLDOMNode)aObj[0];
    }

    protected TElXMLAdESElement createInstance(short Version)
    {
        TElXMLAdESElement Result;
        // The copy is built with the vendor flag defaulted to false, so its namespace is the
        // standard one for the version.
        Result = (TElXMLAdESElement)new TElXMLAnyType(Version);
        return Result;
    }

    public void Destroy()
    {
        Object[] aObj = new Object[1];
        aObj[0] = FValue;
        SBUtils.freeAndNil(aObj);
        FValue = (TElXMLDOMNode)aObj[0];
        super.Destroy();
    }

    public void loadFromXML(TElXMLDOMElement Elem)
    {
        super.loadFromXML(Elem);
        // The clone includes the element's own tag. That is why the named branch of saveToXML
        // copies only its children, avoiding a doubled wrapper.
        FValue = Elem.cloneNode(true);
    }

    protected final TElXMLDOMElement parentSaveToXML(TElXMLDOMDocument Doc, TElXMLCustomFormatter Formatter)
    {
        TElXMLDOMElement Result;
        Result = super.saveToXML(Doc, Formatter);
        return Result;
    }

    public TElXMLDOMElement saveToXML(TElXMLDOMDocument Doc, TElXMLCustomFormatter Formatter)
    {
        TElXMLDOMElement Result;
        if ((Doc == null))
            throw new EElXMLAdESError(725002, "No XML document available.");
        // A null or empty name means the stored node is reproduced as a whole, cloned into Doc.
        // With nothing stored the result is null, and FXMLElement is set to null too.
        if (((FName != null) ? FName.length() : 0) <= 0)
        {
            if (FValue == null)
                Result = null;
            else
                Result = (TElXMLDOMElement)FValue.cloneNode(true, Doc);
            FXMLElement = Result;
        }
        else
        {
            // With a name set, a new element is created and each child of the stored node is
            // cloned in order. For example, stored <a><b/>t</a> with FName "X" yields <X><b/>t</X>
            // in the element's namespace.
            Result = super.saveToXML(Doc, Formatter);
            if (FValue != null)
            {
                TElXMLDOMNode item;
                item = FValue.getFirstChild();
                while (item != null)
                {
                    Result.appendChild(item.cloneNode(true, Doc));
                    item = item.getNextSibling();
                }
            }
        }
        return Result;
    }

    public final void setValue(TElXMLDOMNode Value)
    {
        Object[] aObj;
        aObj = new Object[1];
        aObj[0] = FValue;
        SBUtils.freeAndNil(aObj);
        FValue = (TElXMLDOMNode)aObj[0];
        // Takes the given node as is, without cloning it. From then on this object frees it in
        // clear, assign, setValue and Destroy.
        FValue = Value;
    }

    public boolean isEmpty()
    {
        boolean Result;
        // Emptiness depends only on whether a node is stored, not on the name.
        Result = FValue == null;
        return Result;
    }

    public TElXMLDOMNode getValue()
    {
        TElXMLDOMNode Result;
        Result = FValue;
        return Result;
    }

    static private class CreateProc extends FpcBaseProcVarType
    {
        private CreateProc ()
        {
        }

        public CreateProc (Object aObject, String aPtr, Class[] aParamType)
        {
            super (aObject, aPtr, aParamType);
        }


        public CreateProc (TMethod aValue)
        {
            super (aValue);
        }


        public final TElXMLAnyType invoke (short Version, String Name, boolean VendorSpecific)
        {
            return (TElXMLAnyType)invokeObjectFunc(new Object[] {Version, Name, VendorSpecific});
        }
    }

    public static TElXMLAnyType create(Class<? extends TElXMLAdESElement> instanceClass, short Version, String Name, boolean VendorSpecific)
    {
        CreateProc p;
        // dispatches to the class's create__fpcvirtualclassmethod__ looked up by name
        p = new CreateProc();
        new CreateProc(instanceClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Short.TYPE, String.class, Boolean.TYPE}).fpcDeepCopy(p);
        return p.invoke(Version, Name, VendorSpecific);
    }

    public static TElXMLAnyType create__fpcvirtualclassmethod__(Class<? extends  TElXMLAdESElement> instanceClass, short Version, String Name, boolean VendorSpecific)
    {
        // Unlike createInstance, this passes the vendor flag through, so the namespace can be the
        // vendor-specific one.
        return new TElXMLAnyType(Version, Name, VendorSpecific);
    }

    public TElXMLAnyType ()
    {
    }

    public TElXMLAnyType (short Version)
    {
        super(Version);
    }


    public TElXMLAnyType (short Version, String Name)
    {
        super(Version, Name);
    }


    public TElXMLAnyType (short Version, String Name, boolean VendorSpecific)
    {
        super(Version, Name, VendorSpecific);
    }

}
