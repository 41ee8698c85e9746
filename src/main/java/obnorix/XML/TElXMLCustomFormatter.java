/*
 * Routes DOM building steps (appending or inserting elements, adding text, and clear/push/pop
 * notifications) through an optional formatter object. Each public static method checks the
 * formatter argument. With null it performs the plain DOM operation itself; otherwise it calls the
 * matching protected internal method, which subclasses can override. The base internal methods
 * repeat the plain operations, and the clear, push and pop hooks do nothing, so a base-class
 * instance behaves like passing null.
 */
package obnorix.XML;

import org.freepascal.rtl.TObject;

public class TElXMLCustomFormatter extends TObject
{
    /**
     * Base behaviour is a plain append with no null checks, so a null parentNode throws a
     * NullPointerException here.
     */
    protected void internalAppendElement(TElXMLDOMElement parentNode,
    TElXMLDOMElement childNode) {
        parentNode.appendChild(childNode);
    }

    /**
     * The custom element builds its own DOM element and is handed this formatter. The result is
     * attached only when both the parent and the built node exist, but it is returned even when
     * parentNode is null, so a caller can still attach it elsewhere.
     */
    protected TElXMLDOMElement internalAppendElement(TElXMLDOMElement parentNode,
    TElXMLCustomElement childNode, TElXMLDOMDocument doc) {
        TElXMLDOMElement Node = childNode.saveToXML(doc, this);

        if (parentNode != null && Node != null) {
            parentNode.appendChild(Node);
        }
        return Node;
    }

    /**
     * The base class ignores textType. The text is added to the child before the child is attached
     * to the parent.
     */
    protected void internalAppendElementWithText(TElXMLDOMElement parentNode,
    TElXMLDOMElement childNode, String textNode, short textType) {
        SBXMLUtils.addTextToXMLElement(textNode, childNode);
        parentNode.appendChild(childNode);
    }

    protected void internalAppendText(TElXMLDOMElement parentNode,
    String textNode, short textType) {
        SBXMLUtils.addTextToXMLElement(textNode, parentNode);
    }

    /**
     * Watch the argument order: refNode comes before childNode here, but after it in the DOM
     * insertBefore call.
     */
    protected void internalInsertBefore(TElXMLDOMElement parentNode,
    TElXMLDOMNode refNode, TElXMLDOMElement childNode) {
        parentNode.insertBefore(childNode, refNode);
    }

    protected TElXMLDOMElement internalInsertBefore(TElXMLDOMElement parentNode,
    TElXMLDOMNode refNode, TElXMLCustomElement childNode, TElXMLDOMDocument doc) {
        TElXMLDOMElement Node = childNode.saveToXML(doc, this);

        if (parentNode != null && Node != null) {
            parentNode.insertBefore(Node, refNode);
        }
        return Node;
    }

    /**
     * These three hooks are empty in the base class and are reached only through the static clear,
     * pop and push methods when a formatter is supplied.
     */
    protected void internalClear() {
    }

    protected void internalPop() {
    }

    protected void internalPush(TElXMLDOMElement node) {
    }

    public static void appendElement(Class<? extends TElXMLCustomFormatter> formatterType, TElXMLCustomFormatter formatter,
    TElXMLDOMElement parentNode, TElXMLDOMElement childNode) {
        if (formatter == null) {
            parentNode.appendChild(childNode);
        } else {
            formatter.internalAppendElement(parentNode, childNode);
        }
    }

    public static TElXMLDOMElement appendElement(Class<? extends TElXMLCustomFormatter> formatterType, TElXMLCustomFormatter formatter,
    TElXMLDOMElement parentNode, TElXMLCustomElement childNode, TElXMLDOMDocument doc) {
        TElXMLDOMElement result = null;

        if (formatter == null) {
            // With no formatter, saveToXML receives null as its formatter argument.
            result = childNode.saveToXML(doc, formatter);
            if (parentNode != null && result != null) {
                parentNode.appendChild(result);
            }
        } else {
            // All null checks on parentNode and on the built node are left to the formatter's
            // override.
            result = formatter.internalAppendElement(parentNode, childNode, doc);
        }
        return result;
    }

    public static void appendElementWithText(Class<? extends TElXMLCustomFormatter> formatterType,
        TElXMLCustomFormatter formatter, TElXMLDOMElement parentNode,
        TElXMLDOMElement childNode, String textNode, short textType) {
        // Without a formatter the textType argument plays no part.
        if (formatter == null) {
            SBXMLUtils.addTextToXMLElement(textNode, childNode);
            parentNode.appendChild(childNode);
        } else {
            formatter.internalAppendElementWithText(parentNode, childNode, textNode, textType);
        }
    }

    public static void appendText(Class<? extends TElXMLCustomFormatter> formatterType, TElXMLCustomFormatter formatter,
    TElXMLDOMElement parentNode, String textNode, short textType) {
        if (formatter == null) {
            SBXMLUtils.addTextToXMLElement(textNode, parentNode);
        } else {
            formatter.internalAppendText(parentNode, textNode, textType);
        }
    }

    public static void insertBefore(Class<? extends TElXMLCustomFormatter> formatterType, TElXMLCustomFormatter formatter,
    TElXMLDOMElement parentNode, TElXMLDOMNode refNode, TElXMLDOMElement childNode) {
        if (formatter == null) {
            parentNode.insertBefore(childNode, refNode);
        } else {
            formatter.internalInsertBefore(parentNode, refNode, childNode);
        }
    }

    /**
     * Mirrors the element-building appendElement overload, but places the result before refNode
     * instead of at the end.
     */
    public static TElXMLDOMElement insertBefore(Class<? extends TElXMLCustomFormatter> formatterType,
    TElXMLCustomFormatter formatter, TElXMLDOMElement parentNode, TElXMLDOMNode refNode,
    TElXMLCustomElement childNode, TElXMLDOMDocument doc) {
        TElXMLDOMElement result = null;

        if (formatter == null) {
            result = childNode.saveToXML(doc, formatter);
            if (parentNode != null && result != null) {
                parentNode.insertBefore(result, refNode);
            }
        } else {
            result = formatter.internalInsertBefore(parentNode, refNode, childNode, doc);
        }
        return result;
    }

    /**
     * clear, push and pop have no plain DOM equivalent, so they do nothing when formatter is null.
     */
    public static void clear(Class<? extends TElXMLCustomFormatter> formatterType, TElXMLCustomFormatter formatter) {
        if (formatter != null) {
            formatter.internalClear();
        }
    }

    public static void push(Class<? extends TElXMLCustomFormatter> formatterType, TElXMLCustomFormatter formatter, TElXMLDOMElement node)
    {
        if (formatter != null) {
            formatter.internalPush(node);
        }
    }

    public static void pop(Class<? extends TElXMLCustomFormatter> formatterType, TElXMLCustomFormatter formatter) {
        if (formatter != null) {
            formatter.internalPop();
        }
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
