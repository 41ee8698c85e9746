/*
 * Holds a WS-Security Security header together with the token objects belonging to it. loadFromXML
 * walks the element's direct children and builds a UsernameToken, BinarySecurityToken or
 * utility-namespace Timestamp object for each matching child. Each token it builds goes into
 * FTokens, which owns the tokens and frees them in clearTokens. addToken instead gives an
 * unattached token a new child element under this header. The static create methods bind a
 * callable to create__fpcvirtualclassmethod__ on the given class and invoke it.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLWSSESecurity extends TElXMLWSSEElement
{
  static
  {
    fpc_init_typed_consts_helper();
  }
  /**
   * Only a reference: loadFromHeaderBlock sets it, and clear and Destroy set it to null without
   * freeing it.
   */
  protected TElXMLSOAPHeaderBlock FHeaderBlock;
  /**
   * Owns its TElXMLWSSEBaseToken items; clearTokens frees each one before emptying the list.
   */
  protected ArrayList FTokens;
  public TElXMLSOAPHeaderBlock getHeaderBlock() { return FHeaderBlock; }
  public void setHeaderBlock(final TElXMLSOAPHeaderBlock propVal) { FHeaderBlock = propVal; }
  /**
   * Create element using specified name
   */
  public TElXMLWSSESecurity(String name)
  {
    super(name);
    FTokens = new ArrayList();
  }
  /**
   * Create element using the default name
   */
  public TElXMLWSSESecurity()
  {
    super("Security");
    FTokens = new ArrayList();
  }
  /**
   * Create element using DOM element
   */
  public TElXMLWSSESecurity(final TElXMLDOMElement element)
  {
    super(element, "Security");
    // Element-based constructors register the wsse prefix for the secext namespace on the wrapped
    // element.
    SBXMLUtils.addPrefixes(FXMLElement, "wsse", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd");
    FTokens = new ArrayList();
  }
  /**
   * Create element using DOM element
   */
  public TElXMLWSSESecurity(final TElXMLDOMElement element, String name)
  {
    super(element, name);
    SBXMLUtils.addPrefixes(FXMLElement, "wsse", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd");
    FTokens = new ArrayList();
  }
  /**
   * Create element using specified name
   */
  public static TElXMLWSSESecurity create(Class<? extends TElXMLWSSEElement> cls, String name)
  {
    // Binds the (Class, String) method named create__fpcvirtualclassmethod__ on cls, copies that
    // binding into proc and calls it with name, casting the result to TElXMLWSSESecurity.
    CreateByNameProc proc = new CreateByNameProc();
    new CreateByNameProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, String.class}).fpcDeepCopy(proc);
    return proc.invoke(name);
  }
  /**
   * Create element using specified name
   */
  public static TElXMLWSSESecurity create__fpcvirtualclassmethod__(Class<? extends TElXMLWSSEElement> cls, String name)
  {
    return new TElXMLWSSESecurity(name);
  }
  /**
   * Create element using DOM element
   */
  public static TElXMLWSSESecurity create(Class<? extends TElXMLWSSEElement> cls, final TElXMLDOMElement element, String name)
  {
    CreateByElementProc proc = new CreateByElementProc();
    new CreateByElementProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElXMLDOMElement.class, String.class}).fpcDeepCopy(proc);
    return proc.invoke(element, name);
  }
  /**
   * Create element using DOM element
   */
  public static TElXMLWSSESecurity create__fpcvirtualclassmethod__(Class<? extends TElXMLWSSEElement> cls, final TElXMLDOMElement element, String name)
  {
    return new TElXMLWSSESecurity(element, name);
  }
  public void clear()
  {
    super.clear();
    clearTokens();
    FHeaderBlock = null;
  }
  protected final void clearTokens()
  {
    // The loop starts at -1 and increments first, so with three tokens it frees indices 0, 1 and 2
    // and nulls each slot before the list is cleared.
    int last = FTokens.getCount() - 1;
    if (last >= 0)
    {
      int i = -1;
      do
      {
        i++;
        ((TElXMLWSSEBaseToken) FTokens.getItem(i)).Free();
        FTokens.setItem(i, null);
      } while (last > i);
    }
    FTokens.clear();
  }
  public void Destroy()
  {
    clearTokens();
    // The list goes through a one-slot array so freeAndNil can release it and write the field's
    // new value back.
    Object[] tmp0 = new Object[1];
    tmp0[0] = FTokens;
    SBUtils.freeAndNil(tmp0);
    FTokens = (ArrayList) tmp0[0];
    FHeaderBlock = null;
    super.Destroy();
  }
  public final int getTokenCount()
  {
    return FTokens.getCount();
  }
  public final TElXMLWSSEBaseToken getToken(int index)
  {
    // Valid indexes run from 0 to count-1; with three tokens, index 3 raises error 724995 with the
    // index formatted into the message.
    if ((index < 0) || (FTokens.getCount() <= index))
      throw new EElXMLWSSError(724995, "Index out of bounds (%d).", index);
    return (TElXMLWSSEBaseToken) FTokens.getItem(index);
  }
  /**
   * Adds a new token to Security. Does not clone the token, 
   * so the token should be freed by the component afterwards.
   */
  public final int addToken(TElXMLWSSEBaseToken token)
  {
    // A token that already has an element is rejected, so a token cannot be moved from another
    // header; FXMLElement must already exist, since its owner document creates the child.
    if (token.getXMLElement() != null)
      throw new EElXMLWSSError(729351, "Cannot add/move token element");
    token.setXMLElement(FXMLElement.getOwnerDocument().createElementNS(token.FNamespaceURI, token.FName));
    FXMLElement.appendChild(token.getXMLElement());
    // Returns the list index of the token; from here on Security frees it in clearTokens.
    return FTokens.add_2(token);
  }
  public final void loadFromHeaderBlock(TElXMLSOAPHeaderBlock headerBlock)
  {
    if (headerBlock == null)
      throw new EElXMLWSSError(729345, "No header block available.");
    loadFromXML(headerBlock.getXMLElement());
    // Set only after the parse succeeds, so a failed load does not leave this call's header block
    // recorded.
    FHeaderBlock = headerBlock;
  }
  public void loadFromXML(final TElXMLDOMElement element)
  {
    super.loadFromXML(element);
    // Only direct children are examined; nested elements are not searched.
    TElXMLDOMNode node = FXMLElement.getFirstChild();
    while (node != null)
    {
      // 1 = element node
      if (node.getNodeType() == 1)
      {
        TElXMLWSSEElement newToken = null;
        // Outside the secext namespace, only a utility-namespace Timestamp is recognised. Inside
        // it, UsernameToken and BinarySecurityToken are recognised. Any other element leaves
        // newToken null and is skipped.
        if (system.fpc_unicodestr_compare_equal(node.getNamespaceURI(), "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd") != 0)
        {
          if ((system.fpc_unicodestr_compare_equal(node.getNamespaceURI(), "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd") == 0) && (system.fpc_unicodestr_compare_equal(node.getLocalName(), "Timestamp") == 0))
            newToken = new TElXMLWSUTimestamp();
        }
        else
        if (system.fpc_unicodestr_compare_equal(node.getLocalName(), "UsernameToken") != 0)
        {
          if (system.fpc_unicodestr_compare_equal(node.getLocalName(), "BinarySecurityToken") == 0)
            newToken = new TElXMLWSSEBinarySecurityToken();
        }
        else
          newToken = new TElXMLWSSEUsernameToken();
        if (newToken != null)
        {
          try
          {
            // A token is added only after it loads; on failure it is freed and the error rethrown,
            // while tokens added earlier stay in FTokens.
            newToken.loadFromXML((TElXMLDOMElement) node);
            FTokens.add_2(newToken);
          }
          catch (Throwable e)
          {
            Object[] tmp0 = new Object[1];
            tmp0[0] = newToken;
            SBUtils.freeAndNil(tmp0);
            throw e;
          }
        }
      }
      node = node.getNextSibling();
    }
  }
  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * Callable wrapper whose invoke passes name as the single argument and casts the result to
   * TElXMLWSSESecurity.
   */
  private static final class CreateByNameProc extends FpcBaseProcVarType
  {
    public CreateByNameProc()
    {
    }
    public CreateByNameProc(Object target, String methodName, Class[] paramTypes)
    {
      super(target, methodName, paramTypes);
    }
    public CreateByNameProc(TMethod method)
    {
      super(method);
    }
    public final TElXMLWSSESecurity invoke(String name)
    {
      return (TElXMLWSSESecurity) invokeObjectFunc(new Object[]{name});
    }
  }

  /**
   * Callable wrapper whose invoke passes element and name in that order and casts the result to
   * TElXMLWSSESecurity.
   */
  private static final class CreateByElementProc extends FpcBaseProcVarType
  {
    public CreateByElementProc()
    {
    }
    public CreateByElementProc(Object target, String methodName, Class[] paramTypes)
    {
      super(target, methodName, paramTypes);
    }
    public CreateByElementProc(TMethod method)
    {
      super(method);
    }
    public final TElXMLWSSESecurity invoke(TElXMLDOMElement element, String name)
    {
      return (TElXMLWSSESecurity) invokeObjectFunc(new Object[]{element, name});
    }
  }
}
