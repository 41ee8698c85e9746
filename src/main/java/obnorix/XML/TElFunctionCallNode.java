/*
 * Parses the text of an XPath function call into a tree node and evaluates that call against a
 * context node. createNode splits off an optional namespace prefix and the function name, and
 * rejects the four node-type tests. It then scans the parenthesized argument text, tracking
 * quotes, parenthesis depth and bracket depth, so that it splits only on top-level commas, and
 * parses each argument with TElOrExprNode.createNode into a child node. getResultLocal dispatches
 * on the local name to a built-in helper or to the owning TElXPath's custom handler. It sets
 * ResultType (0 node list, 1 boolean, 2 number, 3 string), fills the matching out-slot, and frees
 * the intermediate lists and values it creates along the way. Destroy releases both name strings
 * before the base teardown.
 */
package obnorix.XML;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

/**
 * XPath tree node for one function call; its m_listChilds holds the argument expressions in source
 * order, and evaluation reads them by index.
 */
public class TElFunctionCallNode
        extends TElXPathNode {
  /**
   * Namespace prefix written before ':' in the call; it is the empty string when the call has no
   * prefix.
   */
  String Prefix;
  /**
   * Bare function name; getResultLocal compares only this field, never Prefix, when it picks the
   * built-in to run.
   */
  String LocalPart;

  static {
    fpc_init_typed_consts_helper();
  }

  public TElFunctionCallNode(TElXPath path) {
    super(path);
    // Fixed node-type code given to every function-call node built through this constructor.
    m_iNodeType = 20;
    // Both names start empty; createNode assigns them only after the name and parentheses have
    // been accepted.
    Prefix = SBXMLDefs.EmptyXMLString;
    LocalPart = SBXMLDefs.EmptyXMLString;
  }

  @Override
  public void Destroy() {
    {
      // Each name goes through a one-element array so that releaseString can replace the
      // reference, and the possibly changed value is written back to the field.
      String[] ref = new String[1];
      system.fpc_initialize_array_unicodestring(ref, 0);
      ref[0] = Prefix;
      SBUtils.releaseString(ref);
      Prefix = ref[0];
    }
    {
      String[] ref = new String[1];
      system.fpc_initialize_array_unicodestring(ref, 0);
      ref[0] = LocalPart;
      SBUtils.releaseString(ref);
      LocalPart = ref[0];
    }
    // The base teardown runs last, after this class has released its own strings.
    super.Destroy();
  }

  /**
   * Returns null when Text is not a function call or when any argument fails to parse, destroying
   * a partly built node first. Example: "concat('a', b)" yields Prefix "", LocalPart "concat" and
   * two children, parsed from "'a'" and " b".
   */
  public static TElXPathNode createNode(String Text, TElXPath path) {
    String aname, pname;
    String localName = "";
    String argtext;
    String param;
    TElXPathNode subexpr;
    TElFunctionCallNode result;
    int i;
    int inparam;
    int inquot;
    int indquot;
    int brdepth;
    int pardepth;

    // Get function name possibly prefixed with the namespace prefix
    String[] rest = new String[1];
    system.fpc_initialize_array_unicodestring(rest, 0);
    rest[0] = Text;
    // getNCName returns the leading name and leaves the remaining text in rest[0]; for "count(x)",
    // aname is "count" and pname is "(x)".
    aname = TElXPathNode.getNCName(Text, rest);
    pname = rest[0];
    // With no name at the start, or nothing after it, there can be no argument list.
    if (SBXMLPath.elLength(aname) == 0 || SBXMLPath.elLength(pname) == 0) {
      return null;
    }
    // Without a colon, aname is the whole function name, so the XPath node-type tests that look
    // like calls are filtered out here.
    if (pname.charAt(0) != ':') {
      // Node type tests are not function calls
      if (system.fpc_unicodestr_compare_equal(aname, "comment") == 0
              || system.fpc_unicodestr_compare_equal(aname, "text") == 0
              || system.fpc_unicodestr_compare_equal(aname, "processing-instruction") == 0
              || system.fpc_unicodestr_compare_equal(aname, "node") == 0) {
        return null;
      }
    } else {
      // Prefixed name: read the local part after ':'
      String[] localRest = new String[1];
      system.fpc_initialize_array_unicodestring(localRest, 0);
      localRest[0] = pname;
      // localName becomes the name after the colon, and pname again becomes the remaining text,
      // which must then start with the argument list.
      localName = TElXPathNode.getNCName(pname, localRest);
      pname = localRest[0];
      if (SBXMLPath.elLength(localName) == 0) {
        return null;
      }
    }
    // Name must be followed by parameters in parens
    if (pname.charAt(0) != '(' || pname.charAt(SBXMLPath.elLength(pname) - 1) != ')') {
      return null;
    }
    result = new TElFunctionCallNode(path);
    // localName is non-empty only in the prefixed branch, so its length decides whether aname is
    // the prefix or the function name.
    if (SBXMLPath.elLength(localName) <= 0) {
      result.Prefix = "";
      result.LocalPart = aname;
    }
    else  {
      result.Prefix = aname;
      result.LocalPart = localName;
    }
    // Check the contents of the parentheses (arguments)
    argtext = TElXPathNode.cutSpaceHead(TElXPathNode.cutSpaceTail(SBXMLPath.xElCopy(pname, 2, SBXMLPath.elLength(pname) - 2)));
    // Empty parentheses mean a call with no arguments, and the node is returned with no children.
    if (SBXMLPath.elLength(argtext) == 0) {
      return result;
    }
    // i and inparam are 1-based like xElCopy, so argtext.charAt(i - 1) reads the character at
    // position i.
    i = 1; // Scan position
    inparam = 1; // Parameter start
    // -1 means the scan is outside that kind of quote; any other value is the position where the
    // quote opened, and only the -1 test is ever used.
    inquot = -1;
    indquot = -1;
    // Commas split arguments only when both depths are zero, so "f(a, b), c" splits into "f(a, b)"
    // and " c".
    pardepth = 0;
    brdepth = 0;
    for (; SBXMLPath.elLength(argtext) >= i; i++) {
      // Inside a quoted literal every character except the matching closing quote is skipped, so
      // the comma and brackets in 'a,[b' neither split nor nest.
      if (inquot == -1) {
        if (indquot == -1) {
          switch (argtext.charAt(i - 1)) {
            case '"':
              indquot = i; // start of quotation
              break;
            case '\'':
              inquot = i; // start of apostrophed quotation
              break;
            case '(':
              pardepth++;
              break;
            case ')':
              pardepth--;
              break;
            case ',':
              // argtext is already trimmed, so a comma in the last position means an empty final
              // argument, and the whole call is rejected.
              if (SBXMLPath.elLength(argtext) == i) {
                TElXPathNode.destroyNode(result);
                return null;
              }
              if (pardepth == 0 && brdepth == 0) {
                // End of param
                param = TElXPathNode.cutSpaceHead(TElXPathNode.cutSpaceTail(SBXMLPath.xElCopy(argtext, inparam, i - inparam)));
                subexpr = TElOrExprNode.createNode(param, path);
                // A single argument that does not parse rejects the whole call.
                if (subexpr == null) {
                  TElXPathNode.destroyNode(result);
                  return null;
                }
                // Arguments are appended in order, matching the item indices 0, 1, 2 that
                // getResultLocal reads.
                result.m_listChilds.add_2(subexpr);
                // Set next param start
                inparam = i + 1;
              }
              break;
            case '[':
              brdepth++;
              break;
            case ']':
              brdepth--;
              break;
            default:
              break;
          }
        }
        else if (argtext.charAt(i - 1) == '"') {
          indquot = -1;
        }
      }
      else if (argtext.charAt(i - 1) == '\'') {
        inquot = -1;
      }
    }
    // After the loop i equals length + 1, so the copy runs from inparam to the end: for "a, b",
    // inparam 3 and i 5 give the 2 characters " b".
    param = SBXMLPath.xElCopy(argtext, inparam, i - inparam);
    // An empty tail produces no subexpression and falls through to rejecting the node.
    if (SBXMLPath.elLength(param) <= 0) {
      subexpr = null;
    }
    else  {
      subexpr = TElOrExprNode.createNode(param, path);
    }
    // At least one argument was present here, so the node is returned only when the final argument
    // also parsed.
    if (subexpr != null) {
      result.m_listChilds.add_2(subexpr);
      return result;
    }
    TElXPathNode.destroyNode(result);
    return null;
  }

  /**
   * Clears all four value slots first, then sets ResultType and fills the slot for that kind.
   * Calls with too few arguments mostly yield a value whose m_bIsNaN flag is set, rather than an
   * exception. Results handed back through the slots are objects the receiver frees, which is how
   * this method treats its children's results.
   */
  public final void getResultLocal(TElXMLDOMNode CurrNode, ArrayList Nodes, int[] ResultType, ArrayList[] ResultNodes, TElBoolean[] ResultBool, TElNumber[] ResultNumber, TElString[] ResultString) {
    ArrayList nodes2;
    ArrayList nodes3;
    TElNumber num2;
    TElString string2;
    TElBoolean bool1;
    ResultNodes[0] = null;
    ResultBool[0] = null;
    ResultNumber[0] = null;
    ResultString[0] = null;
    // last() is the size of the context list Nodes, taken by counting that list.
    if (system.fpc_unicodestr_compare_equal(LocalPart, "last") == 0) {
      ResultType[0] = 2;
      ResultNumber[0] = count_func(Nodes);
    }
    else if (system.fpc_unicodestr_compare_equal(LocalPart, "position") == 0) {
      ResultType[0] = 2;
      // position() locates CurrNode within the context list Nodes.
      ResultNumber[0] = position_func(CurrNode, Nodes);
    }
    else if (system.fpc_unicodestr_compare_equal(LocalPart, "count") == 0) {
      ResultType[0] = 2;
      // count() takes exactly one argument; any other arity gives a number flagged NaN.
      if (m_listChilds.getCount() != 1) {
        ResultNumber[0] = new TElNumber();
        (ResultNumber[0]).m_bIsNaN = true;
      }
      else  {
        // A node-set argument is evaluated against a fresh one-element list holding only CurrNode,
        // and that list is freed as soon as the child has produced its result list.
        nodes2 = new ArrayList();
        nodes2.add_2(CurrNode);
        nodes3 = ((TElXPathNode) m_listChilds.getItem(0)).getResultList(nodes2);
        SBUtils.freeAndNil(new Object[] {nodes2});
        ResultNumber[0] = count_func(nodes3);
        SBUtils.freeAndNil(new Object[] {nodes3});
      }
    }
    else if (system.fpc_unicodestr_compare_equal(LocalPart, "id") == 0) {
      // id() yields a node list; with any arity other than one, ResultType stays 0 and ResultNodes
      // stays null.
      ResultType[0] = 0;
      if (m_listChilds.getCount() == 1) {
        nodes2 = new ArrayList();
        int[] argType = {0};
        ArrayList[] argNodes = {null};
        TElBoolean[] argBool = {null};
        TElNumber[] argNumber = {null};
        TElString[] argString = {null};
        try  {
          nodes2.add_2(CurrNode);
          ((TElXPathNode) m_listChilds.getItem(0)).getResult(
            CurrNode, nodes2, argType, argNodes, argBool, argNumber, argString);
        }
        finally  {
          // The temporary context list is freed even if evaluating the argument throws.
          SBUtils.freeAndNil(new Object[] {nodes2});
        }
        // getResult reports the kind of its value through argType, and the id_func overload for
        // that kind is called; the argument value is freed afterwards.
        switch (argType[0]) {
          case 0:
            ResultNodes[0] = id_func(CurrNode, argNodes[0]);
            SBUtils.freeAndNil(new Object[] {argNodes[0]});
            break;
          case 1:
            ResultNodes[0] = id_func(CurrNode, argBool[0]);
            SBUtils.freeAndNil(new Object[] {argBool[0]});
            break;
          case 2:
            ResultNodes[0] = id_func(CurrNode, argNumber[0]);
            SBUtils.freeAndNil(new Object[] {argNumber[0]});
            break;
          case 3:
            ResultNodes[0] = id_func(CurrNode, argString[0]);
            SBUtils.freeAndNil(new Object[] {argString[0]});
            break;
          default:
            break;
        }
      }
    }
    else if (system.fpc_unicodestr_compare_equal(LocalPart, "local-name") == 0) {
      ResultType[0] = 3;
      // With one argument, the name comes from the node set that argument selects; with none, from
      // a list holding only the current node; with two or more, ResultString stays null.
      if (m_listChilds.getCount() != 0) {
        if (m_listChilds.getCount() == 1) {
          nodes2 = new ArrayList();
          // The nested try/finally frees both the argument's result list and the context list even
          // if local_name_func throws.
          try  {
            nodes2.add_2(CurrNode);
            nodes3 = ((TElXPathNode) m_listChilds.getItem(0)).getResultList(nodes2);
            try  {
              ResultString[0] = local_name_func(CurrNode, nodes3);
            }
            finally  {
              SBUtils.freeAndNil(new Object[] {nodes3});
            }
          }
          finally  {
            SBUtils.freeAndNil(new Object[] {nodes2});
          }
        }
      }
      else  {
        nodes2 = new ArrayList();
        nodes2.add_2(CurrNode);
        ResultString[0] = local_name_func(CurrNode, nodes2);
        SBUtils.freeAndNil(new Object[] {nodes2});
      }
    }
    else if (system.fpc_unicodestr_compare_equal(LocalPart, "namespace-uri") == 0) {
      ResultType[0] = 3;
      // Same arity rule as local-name(): one argument, or none for the current node; more leaves
      // the string slot null.
      if (m_listChilds.getCount() != 0) {
        if (m_listChilds.getCount() == 1) {
          nodes2 = new ArrayList();
          try  {
            nodes2.add_2(CurrNode);
            nodes3 = ((TElXPathNode) m_listChilds.getItem(0)).getResultList(nodes2);
            try  {
              ResultString[0] = namespace_uri_func(CurrNode, nodes3);
            }
            finally  {
              SBUtils.freeAndNil(new Object[] {nodes3});
            }
          }
          finally  {
            SBUtils.freeAndNil(new Object[] {nodes2});
          }
        }
      }
      else  {
        nodes2 = new ArrayList();
        try  {
          nodes2.add_2(CurrNode);
          ResultString[0] = namespace_uri_func(CurrNode, nodes2);
        }
        finally  {
          SBUtils.freeAndNil(new Object[] {nodes2});
        }
      }
    }
    else if (system.fpc_unicodestr_compare_equal(LocalPart, "name") == 0) {
      ResultType[0] = 3;
      // Same arity rule as local-name(); here the argument's result list is freed only when
      // name_func returns normally.
      if (m_listChilds.getCount() != 0) {
        if (m_listChilds.getCount() == 1) {
          nodes2 = new ArrayList();
          try  {
            nodes2.add_2(CurrNode);
            nodes3 = ((TElXPathNode) m_listChilds.getItem(0)).getResultList(nodes2);
            ResultString[0] = name_func(CurrNode, nodes3);
            SBUtils.freeAndNil(new Object[] {nodes3});
          }
          finally  {
            SBUtils.freeAndNil(new Object[] {nodes2});
          }
        }
      }
      else  {
        nodes2 = new ArrayList();
        try  {
          nodes2.add_2(CurrNode);
          ResultString[0] = name_func(CurrNode, nodes2);
        }
        finally  {
          SBUtils.freeAndNil(new Object[] {nodes2});
        }
      }
    }
    else if (system.fpc_unicodestr_compare_equal(LocalPart, "string") == 0) {
      ResultType[0] = 3;
      // string() with no argument converts the current node itself.
      if (m_listChilds.getCount() <= 0) {
        ResultString[0] = string_func(CurrNode);
      }
      else  {
        nodes2 = new ArrayList();
        int[] argType = {0};
        ArrayList[] argNodes = {null};
        TElBoolean[] argBool = {null};
        TElNumber[] argNumber = {null};
        TElString[] argString = {null};
        try  {
          nodes2.add_2(CurrNode);
          ((TElXPathNode) m_listChilds.getItem(0)).getResult(
            CurrNode, nodes2, argType, argNodes, argBool, argNumber, argString);
        }
        finally  {
          SBUtils.freeAndNil(new Object[] {nodes2});
        }
        // Each argument kind goes to the matching string_func overload, except a string, which is
        // copied directly.
        switch (argType[0]) {
          case 0:
            ResultString[0] = string_func(argNodes[0]);
            SBUtils.freeAndNil(new Object[] {argNodes[0]});
            break;
          case 1:
            ResultString[0] = string_func(argBool[0]);
            SBUtils.freeAndNil(new Object[] {argBool[0]});
            break;
          case 2:
            ResultString[0] = string_func(argNumber[0]);
            SBUtils.freeAndNil(new Object[] {argNumber[0]});
            break;
          case 3:
            // The child's string is copied into a new TElString so the child's object can be
            // freed; if the child returned null, the result stays flagged NaN.
            ResultString[0] = new TElString();
            (ResultString[0]).m_bIsNaN = true;
            if (argString[0] != null) {
              ResultString[0].m_sValue = argString[0].m_sValue;
              ResultString[0].m_bIsNaN = argString[0].m_bIsNaN;
              SBUtils.freeAndNil(new Object[] {argString[0]});
            }
            break;
          default:
            break;
        }
      }
    }
    else if (system.fpc_unicodestr_compare_equal(LocalPart, "concat") == 0) {
      ResultType[0] = 3;
      // concat() needs at least two arguments; fewer gives a string flagged NaN.
      if (m_listChilds.getCount() <= 1) {
        ResultString[0] = new TElString();
        (ResultString[0]).m_bIsNaN = true;
      }
      else  {
        nodes2 = new ArrayList();
        try  {
          int lastChild = m_listChilds.getCount() - 1;
          for (int j = 0; j <= lastChild; j++) {
            // Each argument is evaluated against the outer context list Nodes; a null result is
            // skipped and adds nothing to the concatenation.
            if (((TElXPathNode) m_listChilds.getItem(j)).getResultString(CurrNode, Nodes) != null) {
              nodes2.add_2(((TElXPathNode) m_listChilds.getItem(j)).getResultString(CurrNode, Nodes));
            }
          }
          ResultString[0] = concat_func(nodes2);
          // The per-argument strings are freed one by one after concat_func has built the result
          // from them.
          int lastPart = nodes2.getCount() - 1;
          for (int j = 0; j <= lastPart; j++) {
            ((TElString) nodes2.getItem(j)).Free();
          }
        }
        finally  {
          SBUtils.freeAndNil(new Object[] {nodes2});
        }
      }
    }
    else if (system.fpc_unicodestr_compare_equal(LocalPart, "starts-with") == 0) {
      // starts-with() takes two arguments, read as strings; any extra arguments are ignored.
      ResultType[0] = 1;
      if (m_listChilds.getCount() <= 1) {
        ResultBool[0] = new TElBoolean();
        (ResultBool[0]).m_bIsNaN = true;
      }
      else  {
        string2 = ((TElXPathNode) m_listChilds.getItem(0)).getResultString(CurrNode, ResultNodes[0]);
        TElString string3 = ((TElXPathNode) m_listChilds.getItem(1)).getResultString(CurrNode, ResultNodes[0]);
        ResultBool[0] = starts_with_func(string2, string3);
        SBUtils.freeAndNil(new Object[] {string2});
        SBUtils.freeAndNil(new Object[] {string3});
      }
    }
    else if (system.fpc_unicodestr_compare_equal(LocalPart, "contains") == 0) {
      // contains() takes two arguments, read as strings; any extra arguments are ignored.
      ResultType[0] = 1;
      if (m_listChilds.getCount() <= 1) {
        ResultBool[0] = new TElBoolean();
        (ResultBool[0]).m_bIsNaN = true;
      }
      else  {
        string2 = ((TElXPathNode) m_listChilds.getItem(0)).getResultString(CurrNode, ResultNodes[0]);
        TElString string3 = ((TElXPathNode) m_listChilds.getItem(1)).getResultString(CurrNode, ResultNodes[0]);
        ResultBool[0] = contains_func(string2, string3);
        SBUtils.freeAndNil(new Object[] {string2});
        SBUtils.freeAndNil(new Object[] {string3});
      }
    }
    else if (system.fpc_unicodestr_compare_equal(LocalPart, "substring-before") == 0) {
      // substring-before() needs two string arguments; with fewer it gives a string flagged NaN.
      ResultType[0] = 3;
      if (m_listChilds.getCount() <= 1) {
        ResultString[0] = new TElString();
        (ResultString[0]).m_bIsNaN = true;
      }
      else  {
        string2 = ((TElXPathNode) m_listChilds.getItem(0)).getResultString(CurrNode, ResultNodes[0]);
        TElString string3 = ((TElXPathNode) m_listChilds.getItem(1)).getResultString(CurrNode, ResultNodes[0]);
        ResultString[0] = substring_before_func(string2, string3);
        SBUtils.freeAndNil(new Object[] {string2});
        SBUtils.freeAndNil(new Object[] {string3});
      }
    }
    else if (system.fpc_unicodestr_compare_equal(LocalPart, "substring-after") == 0) {
      // substring-after() needs two string arguments; with fewer it gives a string flagged NaN.
      ResultType[0] = 3;
      if (m_listChilds.getCount() <= 1) {
        ResultString[0] = new TElString();
        (ResultString[0]).m_bIsNaN = true;
      }
      else  {
        string2 = ((TElXPathNode) m_listChilds.getItem(0)).getResultString(CurrNode, ResultNodes[0]);
        TElString string3 = ((TElXPathNode) m_listChilds.getItem(1)).getResultString(CurrNode, ResultNodes[0]);
        ResultString[0] = substring_after_func(string2, string3);
        SBUtils.freeAndNil(new Object[] {string2});
        SBUtils.freeAndNil(new Object[] {string3});
      }
    }
    else if (system.fpc_unicodestr_compare_equal(LocalPart, "substring") == 0) {
      ResultType[0] = 3;
      // substring() needs a string and a start number; the third argument is the optional length.
      if (m_listChilds.getCount() <= 1) {
        ResultString[0] = new TElString();
        (ResultString[0]).m_bIsNaN = true;
      }
      else  {
        // num3 stays null when there is no third argument, and substring_func receives that null.
        TElNumber num3 = null;
        string2 = ((TElXPathNode) m_listChilds.getItem(0)).getResultString(CurrNode, ResultNodes[0]);
        num2 = ((TElXPathNode) m_listChilds.getItem(1)).getResultNumber(CurrNode, ResultNodes[0]);
        if (m_listChilds.getCount() > 2) {
          num3 = ((TElXPathNode) m_listChilds.getItem(2)).getResultNumber(CurrNode, ResultNodes[0]);
        }
        ResultString[0] = substring_func(string2, num2, num3);
        SBUtils.freeAndNil(new Object[] {string2});
        SBUtils.freeAndNil(new Object[] {num2});
        SBUtils.freeAndNil(new Object[] {num3});
      }
    }
    else if (system.fpc_unicodestr_compare_equal(LocalPart, "string-length") == 0) {
      ResultType[0] = 2;
      // With no argument, string-length() measures the string value of the current node.
      if (m_listChilds.getCount() <= 0) {
        string2 = string_func(CurrNode);
      }
      else  {
        string2 = ((TElXPathNode) m_listChilds.getItem(0)).getResultString(CurrNode, ResultNodes[0]);
      }
      ResultNumber[0] = string_length_func(CurrNode, string2);
      SBUtils.freeAndNil(new Object[] {string2});
    }
    else if (system.fpc_unicodestr_compare_equal(LocalPart, "normalize-space") == 0) {
      ResultType[0] = 3;
      // With no argument, normalize-space() works on the string value of the current node.
      if (m_listChilds.getCount() <= 0) {
        string2 = string_func(CurrNode);
      }
      else  {
        string2 = ((TElXPathNode) m_listChilds.getItem(0)).getResultString(CurrNode, ResultNodes[0]);
      }
      ResultString[0] = normalize_space_func(CurrNode, string2);
      SBUtils.freeAndNil(new Object[] {string2});
    }
    else if (system.fpc_unicodestr_compare_equal(LocalPart, "translate") == 0) {
      ResultType[0] = 3;
      // translate() needs all three string arguments; with two or fewer it gives a string flagged
      // NaN.
      if (m_listChilds.getCount() <= 2) {
        ResultString[0] = new TElString();
        (ResultString[0]).m_bIsNaN = true;
      }
      else  {
        string2 = ((TElXPathNode) m_listChilds.getItem(0)).getResultString(CurrNode, ResultNodes[0]);
        TElString string3 = ((TElXPathNode) m_listChilds.getItem(1)).getResultString(CurrNode, ResultNodes[0]);
        TElString string4 = ((TElXPathNode) m_listChilds.getItem(2)).getResultString(CurrNode, ResultNodes[0]);
        ResultString[0] = translate_func(string2, string3, string4);
        SBUtils.freeAndNil(new Object[] {string2});
        SBUtils.freeAndNil(new Object[] {string3});
        SBUtils.freeAndNil(new Object[] {string4});
      }
    }
    else if (system.fpc_unicodestr_compare_equal(LocalPart, "boolean") == 0) {
      ResultType[0] = 1;
      // boolean() with no argument converts the current node.
      if (m_listChilds.getCount() <= 0) {
        ResultBool[0] = boolean_func(CurrNode);
      }
      else  {
        nodes2 = new ArrayList();
        nodes2.add_2(CurrNode);
        int[] argType = {0};
        ArrayList[] argNodes = {null};
        TElBoolean[] argBool = {null};
        TElNumber[] argNumber = {null};
        TElString[] argString = {null};
        ((TElXPathNode) m_listChilds.getItem(0)).getResult(
          CurrNode, nodes2, argType, argNodes, argBool, argNumber, argString);
        SBUtils.freeAndNil(new Object[] {nodes2});
        // Each kind goes to the boolean_func overload for that kind, except a boolean, which is
        // copied directly.
        switch (argType[0]) {
          case 0:
            ResultBool[0] = boolean_func(argNodes[0]);
            SBUtils.freeAndNil(new Object[] {argNodes[0]});
            break;
          case 1:
            // The child's boolean is copied into a new object so that the child's object can be
            // freed; if the child returned null, the result stays flagged NaN.
            ResultBool[0] = new TElBoolean();
            (ResultBool[0]).m_bIsNaN = true;
            if (argBool[0] != null) {
              ResultBool[0].m_bValue = argBool[0].m_bValue;
              ResultBool[0].m_bIsNaN = argBool[0].m_bIsNaN;
              SBUtils.freeAndNil(new Object[] {argBool[0]});
            }
            break;
          case 2:
            ResultBool[0] = boolean_func(argNumber[0]);
            SBUtils.freeAndNil(new Object[] {argNumber[0]});
            break;
          case 3:
            ResultBool[0] = boolean_func(argString[0]);
            SBUtils.freeAndNil(new Object[] {argString[0]});
            break;
          default:
            break;
        }
      }
    }
    else if (system.fpc_unicodestr_compare_equal(LocalPart, "not") == 0) {
      ResultType[0] = 1;
      // not() with no argument gives a boolean flagged NaN.
      if (m_listChilds.getCount() <= 0) {
        ResultBool[0] = new TElBoolean();
        (ResultBool[0]).m_bIsNaN = true;
      }
      else  {
        // The child's own boolean object is returned after its m_bValue is flipped in place; its
        // m_bIsNaN flag is left as the child set it.
        bool1 = ((TElXPathNode) m_listChilds.getItem(0)).getResultBoolean(CurrNode, Nodes);
        ResultBool[0] = bool1;
        if (!(bool1).m_bValue) (bool1).m_bValue = true; else  (bool1).m_bValue = false;
      }
    }
    else if (system.fpc_unicodestr_compare_equal(LocalPart, "true") == 0) {
      ResultType[0] = 1;
      // true() and false() ignore any arguments they are given.
      ResultBool[0] = true_func();
    }
    else if (system.fpc_unicodestr_compare_equal(LocalPart, "false") == 0) {
      ResultType[0] = 1;
      ResultBool[0] = false_func();
    }
    else if (system.fpc_unicodestr_compare_equal(LocalPart, "lang") == 0) {
      ResultType[0] = 1;
      // lang() needs one string argument, which is tested against the current node.
      if (m_listChilds.getCount() <= 0) {
        ResultBool[0] = new TElBoolean();
        (ResultBool[0]).m_bIsNaN = true;
      }
      else  {
        string2 = ((TElXPathNode) m_listChilds.getItem(0)).getResultString(CurrNode, ResultNodes[0]);
        ResultBool[0] = lang_func(CurrNode, string2);
        SBUtils.freeAndNil(new Object[] {string2});
      }
    }
    else if (system.fpc_unicodestr_compare_equal(LocalPart, "number") == 0) {
      ResultType[0] = 2;
      if (m_listChilds.getCount() <= 0) {
        // number() with no argument converts the current node.
        ResultNumber[0] = number_func(CurrNode);
      }
      else  {
        nodes2 = new ArrayList();
        nodes2.add_2(CurrNode);
        int[] argType = {0};
        ArrayList[] argNodes = {null};
        TElBoolean[] argBool = {null};
        TElNumber[] argNumber = {null};
        TElString[] argString = {null};
        ((TElXPathNode) m_listChilds.getItem(0)).getResult(
          CurrNode, nodes2, argType, argNodes, argBool, argNumber, argString);
        SBUtils.freeAndNil(new Object[] {nodes2});
        switch (argType[0]) {
          case 0:
            ResultNumber[0] = number_func(argNodes[0]);
            SBUtils.freeAndNil(new Object[] {argNodes[0]});
            break;
          case 1:
            ResultNumber[0] = number_func(argBool[0]);
            SBUtils.freeAndNil(new Object[] {argBool[0]});
            break;
          case 2:
            // A number argument is copied field by field (integer part, fraction, sign and NaN
            // flag) into a new object before the child's object is freed.
            ResultNumber[0] = new TElNumber();
            (ResultNumber[0]).m_bIsNaN = true;
            if (argNumber[0] != null) {
              ResultNumber[0].m_sInt = argNumber[0].m_sInt;
              ResultNumber[0].m_sFraction = argNumber[0].m_sFraction;
              ResultNumber[0].m_bIsNegatif = argNumber[0].m_bIsNegatif;
              ResultNumber[0].m_bIsNaN = argNumber[0].m_bIsNaN;
              SBUtils.freeAndNil(new Object[] {argNumber[0]});
            }
            break;
          case 3:
            ResultNumber[0] = number_func(argString[0]);
            SBUtils.freeAndNil(new Object[] {argString[0]});
            break;
          default:
            break;
        }
      }
    }
    else if (system.fpc_unicodestr_compare_equal(LocalPart, "sum") == 0) {
      ResultType[0] = 2;
      // sum() needs one node-set argument, evaluated against a list holding only the current node;
      // with no argument it gives NaN.
      if (m_listChilds.getCount() <= 0) {
        ResultNumber[0] = new TElNumber();
        (ResultNumber[0]).m_bIsNaN = true;
      }
      else  {
        nodes2 = new ArrayList();
        nodes2.add_2(CurrNode);
        nodes3 = ((TElXPathNode) m_listChilds.getItem(0)).getResultList(nodes2);
        SBUtils.freeAndNil(new Object[] {nodes2});
        ResultNumber[0] = sum_func(nodes3);
        SBUtils.freeAndNil(new Object[] {nodes3});
      }
    }
    else if (system.fpc_unicodestr_compare_equal(LocalPart, "floor") == 0) {
      ResultType[0] = 2;
      // floor() needs one numeric argument; with none it gives NaN.
      if (m_listChilds.getCount() <= 0) {
        ResultNumber[0] = new TElNumber();
        (ResultNumber[0]).m_bIsNaN = true;
      }
      else  {
        num2 = ((TElXPathNode) m_listChilds.getItem(0)).getResultNumber(CurrNode, ResultNodes[0]);
        ResultNumber[0] = floor_func(num2);
        SBUtils.freeAndNil(new Object[] {num2});
      }
    }
    else if (system.fpc_unicodestr_compare_equal(LocalPart, "ceiling") == 0) {
      ResultType[0] = 2;
      // ceiling() needs one numeric argument; with none it gives NaN.
      if (m_listChilds.getCount() <= 0) {
        ResultNumber[0] = new TElNumber();
        (ResultNumber[0]).m_bIsNaN = true;
      }
      else  {
        num2 = ((TElXPathNode) m_listChilds.getItem(0)).getResultNumber(CurrNode, ResultNodes[0]);
        ResultNumber[0] = ceiling_func(num2);
        SBUtils.freeAndNil(new Object[] {num2});
      }
    }
    else if (system.fpc_unicodestr_compare_equal(LocalPart, "round") == 0) {
      ResultType[0] = 2;
      // round() needs one numeric argument; with none it gives NaN.
      if (m_listChilds.getCount() <= 0) {
        ResultNumber[0] = new TElNumber();
        (ResultNumber[0]).m_bIsNaN = true;
      }
      else  {
        num2 = ((TElXPathNode) m_listChilds.getItem(0)).getResultNumber(CurrNode, ResultNodes[0]);
        ResultNumber[0] = round_func(num2);
        SBUtils.freeAndNil(new Object[] {num2});
      }
    }
    else  {
      // Unknown function: let the user's handler evaluate it
      FpcBaseProcVarType onCustomFunction = m_XPath.getOnCustomFunction();
      // The handler is called only when one is assigned; otherwise ResultType keeps the caller's
      // value and every slot stays null.
      if (onCustomFunction.method.code != null) {
        ResultType[0] = 0;
        // The handler receives this node and the local name, and returns a node list through a
        // one-element array that is copied back into ResultNodes.
        ArrayList[] customNodes = {ResultNodes[0]};
        m_XPath.getOnCustomFunction().invoke(
          this, LocalPart, customNodes);
        ResultNodes[0] = customNodes[0];
      }
    }
  }

  /**
   * No-argument constructor: Prefix and LocalPart stay null here, unlike in the path constructor,
   * which sets both to empty strings.
   */
  public TElFunctionCallNode() {}

  /**
   * Hook called from the static initializer; its body is empty, so it does nothing.
   */
  public static void fpc_init_typed_consts_helper() {
  }
}
