/*
 * Formats XML output built through the base formatter, letting two optional callbacks add
 * whitespace around elements and rewrite text nodes. Each append or insert override first checks
 * whether the relevant callback is assigned. If it is not, the override defers to the base class.
 * Otherwise it temporarily extends FPath with the parent's name segment and increments FLevel,
 * calls the callback, and restores both in a finally. It then attaches the node together with any
 * whitespace the callback returned. internalPush, internalPop and internalClear keep that same
 * path and level between calls, and getElementName produces the path segments, giving known
 * security namespaces fixed prefixes.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * Holds the two callbacks plus the path and depth handed to them; every override reads and changes
 * this shared state, so each temporary change must be undone before returning.
 */
public class TElXMLFormatter extends TElXMLCustomFormatter
{
  
  /**
   * Element callback; a null method.code is the test each element override uses to fall back to
   * the base class. setOnFormatElement fills this object in place rather than replacing it.
   */
  protected TSBXMLFormatElementEvent FOnFormatElement = new TSBXMLFormatElementEvent();
  
  /**
   * Text callback, tested the same way; internalAppendText depends on it alone, while
   * internalAppendElementWithText takes the custom route when either callback is set.
   */
  protected TSBXMLFormatTextEvent FOnFormatText = new TSBXMLFormatTextEvent();
  
  /**
   * Slash-separated path of getElementName segments, for example "/ds:Signature/ds:SignedInfo"; it
   * starts empty and is extended temporarily by the overrides and lastingly by internalPush.
   */
  protected String FPath = SBXMLDefs.EmptyXMLString;
  
  /**
   * Depth passed to the callbacks: raised around each callback and by internalPush, lowered by
   * internalPop, reset to 0 by internalClear.
   */
  protected int FLevel = 0;

  /**
   * Calls fpc_init_typed_consts_helper once at class load; its body is empty.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Runs FPath through releaseString via a one-element array, keeps whatever value it leaves
   * there, then lets the base class finish teardown.
   */
  @Override
  public void Destroy()
  {
    String[] box = new String[1];
    system.fpc_initialize_array_unicodestring(box, 0);
    box[0] = FPath;
    SBUtils.releaseString(box);
    FPath = box[0];
    super.Destroy();
  }

  /**
   * Appends an existing child to parent. With an element callback set, the callback sees child,
   * the raised level and the parent's path. The start whitespace it returns is added as text to
   * parent before child is appended, so it precedes child's start tag. The end whitespace is added
   * as the last text inside child, just before its end tag.
   */
  @Override
  protected void internalAppendElement(TElXMLDOMElement parent, TElXMLDOMElement child)
  {
    if (FOnFormatElement.method.code == null)
      super.internalAppendElement(parent, child);
    else
    {
      // Both whitespace fields start empty, so a callback that leaves them untouched adds nothing.
      TElXMLFormatElementParams addParams = new TElXMLFormatElementParams();
      addParams.StartTagWhitespace = SBXMLDefs.EmptyXMLString;
      addParams.EndTagWhitespace = SBXMLDefs.EmptyXMLString;
      String addedStartWS = SBXMLDefs.EmptyXMLString;
      String addedEndWS = SBXMLDefs.EmptyXMLString;
      // Saved so the finally below can put the path back; the caller sees FPath unchanged after
      // this method.
      String prevPath = FPath;
      try
      {
        // Builds FPath + "/" + the parent's segment in the array the concatenation helper writes
        // into. Example: FPath "/ds:Signature" and a parent SignedInfo in the signature namespace
        // give "/ds:Signature/ds:SignedInfo". A null parent gives an empty segment, so only "/" is
        // appended.
        String[] box = new String[1];
        system.fpc_initialize_array_unicodestring(box, 0);
        box[0] = FPath;
        String[] parts1 = new String[3];
        system.fpc_initialize_array_unicodestring(parts1, 0);
        parts1[0] = FPath;
        parts1[1] = "/";
        parts1[2] = getElementName(parent);
        system.fpc_unicodestr_concat_multi(box, parts1);
        FPath = box[0];
        // The callback receives a level one deeper than the caller's.
        FLevel = (FLevel + 1);
        
        // Trace output happens only when a dumper exists and its level ordinal is non-zero; it has
        // no effect on the DOM or the state.
        if (SBDumper.Dumper != null)
          if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
          {
            if (child != null)
            {
              String[] box1 = new String[1];
              system.fpc_initialize_array_unicodestring(box1, 0);
              box1[0] = "";
              system.fpc_unicodestr_concat(box1, "Child: ", child.getNodeName());
              SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendElement", box1[0]);
            }
            if (parent != null)
            {
              String[] box1 = new String[1];
              system.fpc_initialize_array_unicodestring(box1, 0);
              box1[0] = "";
              system.fpc_unicodestr_concat(box1, "Parent: ", parent.getNodeName());
              SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendElement", box1[0]);
            }
            String[] box1 = new String[1];
            system.fpc_initialize_array_unicodestring(box1, 0);
            box1[0] = "";
            system.fpc_unicodestr_concat(box1, "Path: ", FPath);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendElement", box1[0]);
            String[] parts2 = new String[1];
            system.fpc_initialize_array_unicodestring(parts2, 0);
            parts2[0] = "";
            // getLevel returns FLevel, so the logged level is the already raised one.
            system.fpc_unicodestr_concat(parts2, "Level: ", SBStrUtils.intToStr(getLevel()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendElement", parts2[0]);
          }
          
        // The inner try restores path and level even if the callback throws, keeping the shared
        // state balanced for enclosing calls.
        try
        {
          TSBXMLFormatElementEvent handler = FOnFormatElement;
          handler.invoke(this, child, FLevel, FPath, addParams);
          addedStartWS = addParams.StartTagWhitespace;
          addedEndWS = addParams.EndTagWhitespace;
        }
        finally
        {
          // Restored before the DOM is touched, so nothing after this point sees the extended
          // path.
          FPath = prevPath;
          FLevel = (FLevel - 1);
        }
        // Null or empty whitespace is skipped, so no empty text nodes are created.
        if ((addedStartWS != null ? addedStartWS.length() : 0) > 0)
          SBXMLUtils.addTextToXMLElement(addedStartWS, parent);
        // Appended after the start whitespace, which places that text directly before child.
        parent.appendChild(child);
        if ((addedEndWS != null ? addedEndWS.length() : 0) > 0)
          SBXMLUtils.addTextToXMLElement(addedEndWS, child);
      }
      finally
      {
        // Passes each local through releaseString whether the body finished normally or threw.
        String[] box = new String[1];
        system.fpc_initialize_array_unicodestring(box, 0);
        box[0] = addedStartWS;
        SBUtils.releaseString(box);
        addedStartWS = box[0];
        box = new String[1];
        system.fpc_initialize_array_unicodestring(box, 0);
        box[0] = addedEndWS;
        SBUtils.releaseString(box);
        addedEndWS = box[0];
        box = new String[1];
        system.fpc_initialize_array_unicodestring(box, 0);
        box[0] = prevPath;
        SBUtils.releaseString(box);
        prevPath = box[0];
      }
    }
  }

  /**
   * Saves a custom element into ownerDoc and appends the resulting DOM element to parent. This
   * formatter is passed to saveToXML, so any appends that call makes through it see the extended
   * path and level. The callback runs only when saveToXML returns an element.
   */
  @Override
  protected TElXMLDOMElement internalAppendElement(TElXMLDOMElement parent, TElXMLCustomElement element, TElXMLDOMDocument ownerDoc)
    {
      TElXMLDOMElement result = null;
      if (FOnFormatElement.method.code == null)
        result = super.internalAppendElement(parent, element, ownerDoc);
      else
      {
        TElXMLFormatElementParams addParams = new TElXMLFormatElementParams();
        addParams.StartTagWhitespace = SBXMLDefs.EmptyXMLString;
        addParams.EndTagWhitespace = SBXMLDefs.EmptyXMLString;
        String addedStartWS = SBXMLDefs.EmptyXMLString;
        String addedEndWS = SBXMLDefs.EmptyXMLString;
        String prevPath = FPath;
        try
        {
          // Here the path is extended only when a parent is present, while the level is raised
          // regardless.
          if (parent != null)
          {
            String[] box = new String[1];
            system.fpc_initialize_array_unicodestring(box, 0);
            box[0] = FPath;
            String[] parts1 = new String[3];
            system.fpc_initialize_array_unicodestring(parts1, 0);
            parts1[0] = FPath;
            parts1[1] = "/";
            parts1[2] = getElementName(parent);
            system.fpc_unicodestr_concat_multi(box, parts1);
            FPath = box[0];
          } 
          FLevel = (FLevel + 1);
          try
          {
            // Saving happens while the extended state is in effect, so formatting done during the
            // save reports the deeper level.
            result = element.saveToXML(ownerDoc, this);
            
            if (SBDumper.Dumper != null)
              if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
              {
                if (result != null)
                {
                  String[] box = new String[1];
                  system.fpc_initialize_array_unicodestring(box, 0);
                  box[0] = "";
                  system.fpc_unicodestr_concat(box, "Child: ", result.getNodeName());
                  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendElement", box[0]);
                }
                if (parent != null)
                {
                  String[] box = new String[1];
                  system.fpc_initialize_array_unicodestring(box, 0);
                  box[0] = "";
                  system.fpc_unicodestr_concat(box, "Parent: ", parent.getNodeName());
                  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendElement", box[0]);
                }
                String[] box = new String[1];
                system.fpc_initialize_array_unicodestring(box, 0);
                box[0] = "";
                system.fpc_unicodestr_concat(box, "Path: ", FPath);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendElement", box[0]);
                String[] parts2 = new String[1];
                system.fpc_initialize_array_unicodestring(parts2, 0);
                parts2[0] = "";
                system.fpc_unicodestr_concat(parts2, "Level: ", SBStrUtils.intToStr(getLevel()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendElement", parts2[0]);
              }
              
            // A null result skips the callback, leaving both whitespace strings empty.
            if (result != null)
            {
              TSBXMLFormatElementEvent handler = FOnFormatElement;
              handler.invoke(this, result, FLevel, FPath, addParams);
              addedStartWS = addParams.StartTagWhitespace;
              addedEndWS = addParams.EndTagWhitespace;
            }
          }

          finally
          {
            FPath = prevPath;
            FLevel = (FLevel - 1);
          }
          // With no parent the element is returned unattached and no start whitespace is added,
          // but end whitespace can still be placed inside it.
          if (result != null)
          {
            if (parent != null)
            {
              if ((addedStartWS != null ? addedStartWS.length() : 0) > 0)
                SBXMLUtils.addTextToXMLElement(addedStartWS, parent);
              parent.appendChild(result);
            }
            if ((addedEndWS != null ? addedEndWS.length() : 0) > 0)
              SBXMLUtils.addTextToXMLElement(addedEndWS, result);
          } 
        }
        finally
        {
          String[] box = new String[1];
          system.fpc_initialize_array_unicodestring(box, 0);
          box[0] = addedStartWS;
          SBUtils.releaseString(box);
          addedStartWS = box[0];
          box = new String[1];
          system.fpc_initialize_array_unicodestring(box, 0);
          box[0] = addedEndWS;
          SBUtils.releaseString(box);
          addedEndWS = box[0];
          box = new String[1];
          system.fpc_initialize_array_unicodestring(box, 0);
          box[0] = prevPath;
          SBUtils.releaseString(box);
          prevPath = box[0];
        }
      }
      // Null when saveToXML produced nothing; otherwise the saved element, attached to parent if
      // one was given.
      return result;
    }

  /**
   * Appends a child that carries text. The custom route runs when either callback is set. When
   * only the text callback is set, the element-callback block is skipped, both whitespace strings
   * stay empty, and child is appended plainly.
   */
  @Override
  protected void internalAppendElementWithText(TElXMLDOMElement parent, TElXMLDOMElement child, String text, short textType)
  {
    if (FOnFormatElement.method.code == null && FOnFormatText.method.code == null)
      super.internalAppendElementWithText(parent, child, text, textType);
    else
    {
      TElXMLFormatElementParams addParams = new TElXMLFormatElementParams();
      addParams.StartTagWhitespace = SBXMLDefs.EmptyXMLString;
      addParams.EndTagWhitespace = SBXMLDefs.EmptyXMLString;
      String addedStartWS = SBXMLDefs.EmptyXMLString;
      String addedEndWS = SBXMLDefs.EmptyXMLString;
      String prevPath = FPath;
      try
      {
        String[] box = new String[1];
        system.fpc_initialize_array_unicodestring(box, 0);
        box[0] = FPath;
        String[] parts1 = new String[3];
        system.fpc_initialize_array_unicodestring(parts1, 0);
        parts1[0] = FPath;
        parts1[1] = "/";
        parts1[2] = getElementName(parent);
        system.fpc_unicodestr_concat_multi(box, parts1);
        FPath = box[0];
        FLevel = (FLevel + 1);
        try
        {
          // The text, its type, this formatter and its runtime class go to the base class's static
          // appendText while the extended path and level are in effect, and before the element
          // callback runs.
          Class sourceclass = getClass();
          TElXMLCustomFormatter.appendText(sourceclass, this, child, text, textType);
          if (FOnFormatElement.method.code != null)
          {
            if (SBDumper.Dumper != null)
              if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
              {
                if (child != null)
                {
                  String[] box1 = new String[1];
                  system.fpc_initialize_array_unicodestring(box1, 0);
                  box1[0] = "";
                  system.fpc_unicodestr_concat(box1, "Child: ", child.getNodeName());
                  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendElementWithText", box1[0]);
                }
                if (parent != null)
                {
                  String[] box1 = new String[1];
                  system.fpc_initialize_array_unicodestring(box1, 0);
                  box1[0] = "";
                  system.fpc_unicodestr_concat(box1, "Parent: ", parent.getNodeName());
                  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendElementWithText", box1[0]);
                }
                String[] box1 = new String[1];
                system.fpc_initialize_array_unicodestring(box1, 0);
                box1[0] = "";
                system.fpc_unicodestr_concat(box1, "Path: ", FPath);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendElementWithText", box1[0]);
                String[] parts2 = new String[1];
                system.fpc_initialize_array_unicodestring(parts2, 0);
                parts2[0] = "";
                system.fpc_unicodestr_concat(parts2, "Level: ", SBStrUtils.intToStr(getLevel()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendElementWithText", parts2[0]);
              }
              
            TSBXMLFormatElementEvent handler = FOnFormatElement;
            // The callback receives child after the appendText call above has run.
            handler.invoke(this, child, FLevel, FPath, addParams);
            addedStartWS = addParams.StartTagWhitespace;
            addedEndWS = addParams.EndTagWhitespace;
          }
        }
       
        finally
        {
          FPath = prevPath;
          FLevel = (FLevel - 1);
        }
        // A null parent skips both the append and the start whitespace; end whitespace still goes
        // into child.
        if (parent != null)
        {
          if ((addedStartWS != null ? addedStartWS.length() : 0) > 0)
            SBXMLUtils.addTextToXMLElement(addedStartWS, parent);
          parent.appendChild(child);
        } 
        if ((addedEndWS != null ? addedEndWS.length() : 0) > 0)
          SBXMLUtils.addTextToXMLElement(addedEndWS, child);
      
      }
      
      finally
      {
        String[] box = new String[1];
        system.fpc_initialize_array_unicodestring(box, 0);
        box[0] = addedStartWS;
        SBUtils.releaseString(box);
        addedStartWS = box[0];
        box = new String[1];
        system.fpc_initialize_array_unicodestring(box, 0);
        box[0] = addedEndWS;
        SBUtils.releaseString(box);
        addedEndWS = box[0];
        box = new String[1];
        system.fpc_initialize_array_unicodestring(box, 0);
        box[0] = prevPath;
        SBUtils.releaseString(box);
        prevPath = box[0];
      }
    }
  }

  /**
   * Adds a text node to parent and lets the text callback replace its content. The callback
   * receives the original text, its type, the raised level and the parent's path. Whatever string
   * it returns is added to parent in place of text.
   */
  @Override
  protected void internalAppendText(TElXMLDOMElement parent, String text, short textType)
    {
      if (FOnFormatText.method.code == null)
        super.internalAppendText(parent, text, textType);
      else
      {
        // Starts as the input, so the finally has a value to release even if the callback throws.
        String formattedText = text;
        String prevPath = FPath;
        try
        {
          String[] box = new String[1];
          system.fpc_initialize_array_unicodestring(box, 0);
          box[0] = FPath;
          String[] parts1 = new String[3];
          system.fpc_initialize_array_unicodestring(parts1, 0);
          parts1[0] = FPath;
          parts1[1] = "/";
          parts1[2] = getElementName(parent);
          system.fpc_unicodestr_concat_multi(box, parts1);
          FPath = box[0];
          FLevel = (FLevel + 1);
         
          if (SBDumper.Dumper != null)
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
              if (parent != null)
              {
                String[] box1 = new String[1];
                system.fpc_initialize_array_unicodestring(box1, 0);
                box1[0] = "";
                system.fpc_unicodestr_concat(box1, "Parent: ", parent.getNodeName());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendText", box1[0]);
              }
              String[] box1 = new String[1];
              system.fpc_initialize_array_unicodestring(box1, 0);
              box1[0] = "";
              system.fpc_unicodestr_concat(box1, "Text: ", text);
              SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendText", box1[0]);
              String[] box2 = new String[1];
              system.fpc_initialize_array_unicodestring(box2, 0);
              box2[0] = "";
              system.fpc_unicodestr_concat(box2, "Path: ", FPath);
              SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendText", box2[0]);
              String[] box3 = new String[1];
              system.fpc_initialize_array_unicodestring(box3, 0);
              box3[0] = "";
              system.fpc_unicodestr_concat(box3, "Level: ", SBStrUtils.intToStr(getLevel()));
              SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendText", box3[0]);
            }
            
          // Inner try restores path and level before the outer code continues, even on an
          // exception from the callback.
          try
          {
            TSBXMLFormatTextEvent handler = FOnFormatText;
            formattedText = handler.invoke(this, text, textType, FLevel, FPath);
          }
          finally
          {
            FPath = prevPath;
            FLevel = (FLevel - 1);
          }
          // The callback's result is added as it is, with no length check, after path and level
          // have been restored.
          SBXMLUtils.addTextToXMLElement(formattedText, parent);
        }
        finally
        {
          String[] box = new String[1];
          system.fpc_initialize_array_unicodestring(box, 0);
          box[0] = formattedText;
          SBUtils.releaseString(box);
          formattedText = box[0];
          box = new String[1];
          system.fpc_initialize_array_unicodestring(box, 0);
          box[0] = prevPath;
          SBUtils.releaseString(box);
          prevPath = box[0];
        }
      }
    }

  // Builds the path segment for an element, using a fixed prefix for well-known namespaces
  protected final String getElementName(TElXMLDOMElement el)
  {
    // Empty for a null element, which is why a null parent contributes only a separator to a path.
    String result = SBXMLDefs.EmptyXMLString;
    if (el != null)
    {
      // The namespace is compared exactly; a match yields a fixed prefix plus the local name. For
      // example, SignedInfo in the signature namespace becomes "ds:SignedInfo" whatever prefix the
      // document itself uses, so callback paths do not depend on the document's prefix choices.
      if (system.fpc_unicodestr_compare_equal(el.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") == 0)
      {
        String[] box = new String[1];
        system.fpc_initialize_array_unicodestring(box, 0);
        box[0] = "";
        system.fpc_unicodestr_concat(box, "ds:", el.getLocalName());
        result = box[0];
      }
      else if (system.fpc_unicodestr_compare_equal(el.getNamespaceURI(), "http://www.w3.org/2001/04/xmlenc#") == 0)
      {
        String[] box = new String[1];
        system.fpc_initialize_array_unicodestring(box, 0);
        box[0] = "";
        system.fpc_unicodestr_concat(box, "xenc:", el.getLocalName());
        result = box[0];
      }
      else if (system.fpc_unicodestr_compare_equal(el.getNamespaceURI(), "http://www.w3.org/2002/07/decrypt#") == 0)
      {
        String[] box = new String[1];
        system.fpc_initialize_array_unicodestring(box, 0);
        box[0] = "";
        system.fpc_unicodestr_concat(box, "dcrpt:", el.getLocalName());
        result = box[0];
      }
      else if (system.fpc_unicodestr_compare_equal(el.getNamespaceURI(), "http://www.w3.org/2001/10/xml-exc-c14n#") == 0)
      {
        String[] box = new String[1];
        system.fpc_initialize_array_unicodestring(box, 0);
        box[0] = "";
        system.fpc_unicodestr_concat(box, "ec:", el.getLocalName());
        result = box[0];
      }
      else if (system.fpc_unicodestr_compare_equal(el.getNamespaceURI(), "http://www.w3.org/2002/06/xmldsig-filter2") == 0)
      {
        String[] box = new String[1];
        system.fpc_initialize_array_unicodestring(box, 0);
        box[0] = "";
        system.fpc_unicodestr_concat(box, "xf:", el.getLocalName());
        result = box[0];
      }
      else if (system.fpc_unicodestr_compare_equal(el.getNamespaceURI(), "http://uri.etsi.org/01903/v1.1.1#") == 0)
      {
        // The four namespaces mapped to prefixes beginning with xades_ each get their own version
        // suffix, so elements from different versions stay distinct in the path.
        String[] box = new String[1];
        system.fpc_initialize_array_unicodestring(box, 0);
        box[0] = "";
        system.fpc_unicodestr_concat(box, "xades_v111:", el.getLocalName());
        result = box[0];
      }
      else if (system.fpc_unicodestr_compare_equal(el.getNamespaceURI(), "http://uri.etsi.org/01903/v1.2.2#") == 0)
      {
        String[] box1 = new String[1];
        system.fpc_initialize_array_unicodestring(box1, 0);
        box1[0] = "";
        system.fpc_unicodestr_concat(box1, "xades_v122:", el.getLocalName());
        result = box1[0];
      }
      else if (system.fpc_unicodestr_compare_equal(el.getNamespaceURI(), "http://uri.etsi.org/01903/v1.3.2#") == 0)
      {
        String[] box2 = new String[1];
        system.fpc_initialize_array_unicodestring(box2, 0);
        box2[0] = "";
        system.fpc_unicodestr_concat(box2, "xades_v132:", el.getLocalName());
        result = box2[0];
      }
      else if (system.fpc_unicodestr_compare_equal(el.getNamespaceURI(), "http://uri.etsi.org/01903/v1.4.1#") == 0)
      {
        String[] box3 = new String[1];
        system.fpc_initialize_array_unicodestring(box3, 0);
        box3[0] = "";
        system.fpc_unicodestr_concat(box3, "xades_v141:", el.getLocalName());
        result = box3[0];
      }
      else result = el.getNodeName();
       
    } 
    // Any other namespace falls back to the element's node name as returned by getNodeName.
    return result;
  }

  /**
   * Inserts child into parent before refChild. The callback's start whitespace is inserted before
   * refChild ahead of child, so it ends up directly in front of child's start tag, and the end
   * whitespace goes inside child. A null parent skips both the insertion and the start whitespace.
   */
  @Override
  protected void internalInsertBefore(TElXMLDOMElement parent, TElXMLDOMNode refChild, TElXMLDOMElement child)
  {
    if (FOnFormatElement.method.code == null)
      super.internalInsertBefore(parent, refChild, child);
    else
    {
      TElXMLFormatElementParams addParams = new TElXMLFormatElementParams();
      addParams.StartTagWhitespace = SBXMLDefs.EmptyXMLString;
      addParams.EndTagWhitespace = SBXMLDefs.EmptyXMLString;
      String addedStartWS = SBXMLDefs.EmptyXMLString;
      String addedEndWS = SBXMLDefs.EmptyXMLString;
      String prevPath = FPath;
      try
      {
        String[] box = new String[1];
        system.fpc_initialize_array_unicodestring(box, 0);
        box[0] = FPath;
        String[] parts1 = new String[3];
        system.fpc_initialize_array_unicodestring(parts1, 0);
        parts1[0] = FPath;
        parts1[1] = "/";
        parts1[2] = getElementName(parent);
        system.fpc_unicodestr_concat_multi(box, parts1);
        FPath = box[0];
        FLevel = (FLevel + 1);
 
        if (SBDumper.Dumper != null)
          if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
          {
            if (child != null)
            {
              String[] box1 = new String[1];
              system.fpc_initialize_array_unicodestring(box1, 0);
              box1[0] = "";
              system.fpc_unicodestr_concat(box1, "Child: ", child.getNodeName());
              SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", "TElXMLFormatter", "InternalInsertBefore", box1[0]);
            }
            if (refChild != null)
            {
              String[] box1 = new String[1];
              system.fpc_initialize_array_unicodestring(box1, 0);
              box1[0] = "";
              system.fpc_unicodestr_concat(box1, "ChildRef: ", refChild.getNodeName());
              SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", "TElXMLFormatter", "InternalInsertBefore", box1[0]);
            }
            if (parent != null)
            {
              String[] box1 = new String[1];
              system.fpc_initialize_array_unicodestring(box1, 0);
              box1[0] = "";
              system.fpc_unicodestr_concat(box1, "Parent: ", parent.getNodeName());
              SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", "TElXMLFormatter", "InternalInsertBefore", box1[0]);
            }
            String[] box1 = new String[1];
            system.fpc_initialize_array_unicodestring(box1, 0);
            box1[0] = "";
            system.fpc_unicodestr_concat(box1, "Path: ", FPath);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", "TElXMLFormatter", "InternalInsertBefore", box1[0]);
            String[] parts2 = new String[1];
            system.fpc_initialize_array_unicodestring(parts2, 0);
            parts2[0] = "";
            system.fpc_unicodestr_concat(parts2, "Level: ", SBStrUtils.intToStr(getLevel()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", "TElXMLFormatter", "InternalInsertBefore", parts2[0]);
          } 
        // Inner try restores path and level even when the callback throws.
        try
        {
          TSBXMLFormatElementEvent handler = FOnFormatElement;
          handler.invoke(this, child, FLevel, FPath, addParams);
          addedStartWS = addParams.StartTagWhitespace;
          addedEndWS = addParams.EndTagWhitespace;
        }
        finally
        {
          FPath = prevPath;
          FLevel = (FLevel - 1);
        }
        if (parent != null)
        {
          if ((addedStartWS != null ? addedStartWS.length() : 0) > 0)
            SBXMLUtils.insertTextBeforeXMLElement(addedStartWS, parent, refChild);
          // Order matters: the whitespace goes in first and child then goes before the same
          // refChild, so the text sits between the previous sibling and child.
          parent.insertBefore(child, refChild);
        } 
        if ((addedEndWS != null ? addedEndWS.length() : 0) > 0)
          SBXMLUtils.addTextToXMLElement(addedEndWS, child);
      }
      finally
      {
        String[] box = new String[1];
        system.fpc_initialize_array_unicodestring(box, 0);
        box[0] = addedStartWS;
        SBUtils.releaseString(box);
        addedStartWS = box[0];
        box = new String[1];
        system.fpc_initialize_array_unicodestring(box, 0);
        box[0] = addedEndWS;
        SBUtils.releaseString(box);
        addedEndWS = box[0];
        box = new String[1];
        system.fpc_initialize_array_unicodestring(box, 0);
        box[0] = prevPath;
        SBUtils.releaseString(box);
        prevPath = box[0];
      }
    }
  }

  /**
   * Saves child into ownerDoc with this formatter, then inserts the result before refChild using
   * the same whitespace rules as the other insert overload. Returns the saved element, or null
   * when saveToXML gave none.
   */
  @Override
  protected TElXMLDOMElement internalInsertBefore(TElXMLDOMElement parent, TElXMLDOMNode refChild, TElXMLCustomElement child, TElXMLDOMDocument ownerDoc)
  {
    TElXMLDOMElement result = null;
    if (FOnFormatElement.method.code == null)
      result = super.internalInsertBefore(parent, refChild, child, ownerDoc);
    else
    {
      TElXMLFormatElementParams addParams = new TElXMLFormatElementParams();
      addParams.StartTagWhitespace = SBXMLDefs.EmptyXMLString;
      addParams.EndTagWhitespace = SBXMLDefs.EmptyXMLString;
      String addedStartWS = SBXMLDefs.EmptyXMLString;
      String addedEndWS = SBXMLDefs.EmptyXMLString;
      String prevPath = FPath;
      try
      {
        // In this overload the path is extended even for a null parent, unlike the saving append
        // overload.
        String[] box = new String[1];
        system.fpc_initialize_array_unicodestring(box, 0);
        box[0] = FPath;
        String[] parts1 = new String[3];
        system.fpc_initialize_array_unicodestring(parts1, 0);
        parts1[0] = FPath;
        parts1[1] = "/";
        parts1[2] = getElementName(parent);
        system.fpc_unicodestr_concat_multi(box, parts1);
        FPath = box[0];
        FLevel = (FLevel + 1);
        try
        {
          result = child.saveToXML(ownerDoc, this);
          
          if (SBDumper.Dumper != null)
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
              if (result != null)
              {
                String[] box1 = new String[1];
                system.fpc_initialize_array_unicodestring(box1, 0);
                box1[0] = "";
                system.fpc_unicodestr_concat(box1, "Child: ", result.getNodeName());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", "TElXMLFormatter", "InternalInsertBefore", box1[0]);
              }
              if (refChild != null)
              {
                String[] box1 = new String[1];
                system.fpc_initialize_array_unicodestring(box1, 0);
                box1[0] = "";
                system.fpc_unicodestr_concat(box1, "ChildRef: ", refChild.getNodeName());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", "TElXMLFormatter", "InternalInsertBefore", box1[0]);
              }
              if (parent != null)
              {
                String[] box1 = new String[1];
                system.fpc_initialize_array_unicodestring(box1, 0);
                box1[0] = "";
                system.fpc_unicodestr_concat(box1, "Parent: ", parent.getNodeName());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", "TElXMLFormatter", "InternalInsertBefore", box1[0]);
              }
              String[] box1 = new String[1];
              system.fpc_initialize_array_unicodestring(box1, 0);
              box1[0] = "";
              system.fpc_unicodestr_concat(box1, "Path: ", FPath);
              SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", "TElXMLFormatter", "InternalInsertBefore", box1[0]);
              String[] parts2 = new String[1];
              system.fpc_initialize_array_unicodestring(parts2, 0);
              parts2[0] = "";
              system.fpc_unicodestr_concat(parts2, "Level: ", SBStrUtils.intToStr(getLevel()));
              SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", "TElXMLFormatter", "InternalInsertBefore", parts2[0]);
            } 
          // Without a saved element there is nothing to format or insert, so the callback is
          // skipped.
          if (result != null)
          {
            TSBXMLFormatElementEvent handler = FOnFormatElement;
            handler.invoke(this, result, FLevel, FPath, addParams);
            addedStartWS = addParams.StartTagWhitespace;
            addedEndWS = addParams.EndTagWhitespace;
          } 
        }
        finally
        {
          FPath = prevPath;
          FLevel = (FLevel - 1);
        }
        if (result != null)
        {
          if (parent != null)
          {
            if ((addedStartWS != null ? addedStartWS.length() : 0) > 0)
              SBXMLUtils.insertTextBeforeXMLElement(addedStartWS, parent, refChild);
            parent.insertBefore(result, refChild);
          } 
          if ((addedEndWS != null ? addedEndWS.length() : 0) > 0)
            SBXMLUtils.addTextToXMLElement(addedEndWS, result);
        } 
      }
      finally
      {
        String[] box = new String[1];
        system.fpc_initialize_array_unicodestring(box, 0);
        box[0] = addedStartWS;
        SBUtils.releaseString(box);
        addedStartWS = box[0];
        box = new String[1];
        system.fpc_initialize_array_unicodestring(box, 0);
        box[0] = addedEndWS;
        SBUtils.releaseString(box);
        addedEndWS = box[0];
        box = new String[1];
        system.fpc_initialize_array_unicodestring(box, 0);
        box[0] = prevPath;
        SBUtils.releaseString(box);
        prevPath = box[0];
      }
    }
    return result;
  
  }

  /**
   * Resets the shared state so a new run starts at depth 0 with an empty path.
   */
  @Override
  protected void internalClear()
  {
    FLevel = 0;
    FPath = SBXMLDefs.EmptyXMLString;
  }

  /**
   * Enters an element: the level always rises, but a path segment is added only for a non-null
   * element.
   */
  @Override
  protected void internalPush(TElXMLDOMElement el)
  {
    FLevel = (FLevel + 1);
    if (el != null)
    {
      String[] box = new String[1];
      system.fpc_initialize_array_unicodestring(box, 0);
      box[0] = FPath;
      String[] parts1 = new String[3];
      system.fpc_initialize_array_unicodestring(parts1, 0);
      parts1[0] = FPath;
      parts1[1] = "/";
      parts1[2] = getElementName(el);
      system.fpc_unicodestr_concat_multi(box, parts1);
      FPath = box[0];
    } 
  }

  // Drops the last "/segment" from the current path
  @Override
  protected void internalPop()
  {
    // Lowers the level, then scans back from the end for the last separator, and the text before
    // it becomes the new path. Example: "/ds:Signature/ds:SignedInfo" has its last separator at
    // position 14, so the first 13 characters, "/ds:Signature", remain. "/a" becomes empty, and so
    // does a path with no separator.
    FLevel = (FLevel - 1);
    int i = FPath != null? FPath.length() : 0;
    // i is a 1-based position; the loop stops on a separator or when it reaches 0, and a null path
    // starts at 0.
    while ((i >= 1) && (FPath.charAt(i - 1) != (char)47))
      i = (i - 1);
    if (i < 1)
      FPath = "";
    else FPath = SBStrUtils.stringSubstring(FPath, 1, i - 1);
  }

/**
 * Current depth, including any temporary increase while a callback or nested save is running.
 */
public int getLevel()
{
  return FLevel;
}


/**
 * Returns a deep copy, so changing the returned event does not change the callback held here.
 */
public TSBXMLFormatElementEvent getOnFormatElement()
{
  TSBXMLFormatElementEvent copy = new TSBXMLFormatElementEvent();
  FOnFormatElement.fpcDeepCopy(copy);
  return copy;
}


/**
 * Returns a deep copy, just like the element-callback getter.
 */
public TSBXMLFormatTextEvent getOnFormatText()
{
  TSBXMLFormatTextEvent copy = new TSBXMLFormatTextEvent();
  FOnFormatText.fpcDeepCopy(copy);
  return copy;
}


/**
 * During a callback this includes the parent's segment; between calls it reflects only
 * internalPush, internalPop and internalClear.
 */
public String getPath()
{
  return FPath;
}


/**
 * Sets the depth directly; the overrides add and subtract relative to whatever value is set here.
 */
public void setLevel(int Value)
{
  FLevel = Value;
}


/**
 * Copies Value into the existing field instead of storing Value itself, so later changes to Value
 * are not seen; a null Value throws NullPointerException.
 */
public void setOnFormatElement(TSBXMLFormatElementEvent Value)
{
  Value.fpcDeepCopy(FOnFormatElement);
}


/**
 * Same copy-in behaviour as setOnFormatElement, for the text callback.
 */
public void setOnFormatText(TSBXMLFormatTextEvent Value)
{
  Value.fpcDeepCopy(FOnFormatText);
}


/**
 * Replaces the path directly; the overrides restore the value saved on entry, so a change a
 * callback makes during its call is discarded when it returns.
 */
public void setPath(String Value)
{
  FPath = Value;
}


/**
 * Empty; called once from the static initializer.
 */
public static void fpc_init_typed_consts_helper()
{
}

}
