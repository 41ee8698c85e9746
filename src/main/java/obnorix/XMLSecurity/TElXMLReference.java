/*
 * Models one signature reference: it reads and writes a Reference element with its Transforms,
 * DigestMethod and DigestValue children, and computes the digest of the content the reference
 * points to. The caller supplies that content through raw bytes, a single node, a node set or a
 * stream window. processData checks those sources in that order, runs the chosen one through the
 * transform chain and feeds the result into a hash function. updateDigestValue builds the hash
 * function from the digest method and its optional parameters, calls processData and stores the
 * result. loadFromXML clears every source first, so sources must be set after loading and before a
 * digest is computed.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElDumper;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.EElXMLError;
import obnorix.XML.EElXMLSecurityError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNodeSet;

public class TElXMLReference extends TElXMLCustomElement
{
  /**
   * Handler that may hash the content itself. The accessors copy it in and out, so callers never
   * hold this instance.
   */
  protected TSBXMLReferenceProcessDataEvent FOnProcessData = new TSBXMLReferenceProcessDataEvent();
  /**
   * Owned by this reference: Destroy frees it, and clone_2 replaces the clone's default chain with
   * a copy of this one.
   */
  protected TElXMLTransformChain FTransformChain = new TElXMLTransformChain("");
  protected short FDigestMethod = 1;
  protected byte[] FDigestValue = new byte[]{};
  /**
   * Owned parameters object. It is created only when the digest method becomes 8, either in
   * loadFromXML or in setDigestMethod, and is discarded whenever the method changes.
   */
  protected TElXMLAlgorithmParameters FDigestMethodParameters = null;
  protected String FID = SBXMLDefs.EmptyXMLString;
  protected String FURI = SBXMLDefs.EmptyXMLString;
  protected String FRefType = SBXMLDefs.EmptyXMLString;
  /**
   * The content sources below are not owned: clear and Destroy only drop the references, and
   * setURIData stores the caller's array without copying it.
   */
  protected byte[] FURIData = new byte[]{};
  protected TElXMLDOMNode FURINode = null;
  protected TElXMLNodeSet FURINodes = null;
  protected TElStream FURIStream = null;
  /**
   * Stream position where reading starts. processData seeks here before hashing.
   */
  protected long FURIStreamOffset = (long)0;
  /**
   * Caps the bytes read from the stream when it is positive and smaller than what remains after
   * the offset. Zero means reading to the end.
   */
  protected long FURIStreamCount = (long)0;
  /**
   * False means the URI attribute is left out entirely on save, which is distinct from writing an
   * empty URI="" attribute.
   */
  protected boolean FHasURI = true;
  /**
   * Marks empty input as intentional, so processData hashes the transform of empty data instead of
   * failing for lack of content.
   */
  protected boolean FEmptyURIData = false;
  /**
   * Resets an object to its initial state.
   *
   */
  

  public void clear()
  {
    // The base state is reset first. The owned parameters object is then freed, and the external
    // sources are only forgotten.
    super.clear();
    FTransformChain.clear();
    FDigestMethod = 1;
    FDigestValue = new byte[]{};
    // freeAndNil works on a one-element holder so it can clear the slot, and the slot is then read
    // back into the field. The same pattern appears throughout the class.
    Object[] tempVar = new Object[]{FDigestMethodParameters};
    SBUtils.freeAndNil(tempVar);
    FDigestMethodParameters = (TElXMLAlgorithmParameters)tempVar[0];
    FID = SBXMLDefs.EmptyXMLString;
    FURI = SBXMLDefs.EmptyXMLString;
    FRefType = SBXMLDefs.EmptyXMLString;
    FURIData = new byte[]{};
    FURINode = null;
    FURINodes = null;
    FURIStream = null;
    FURIStreamOffset = (long)0;
    FURIStreamCount = (long)0;
    FHasURI = true;
    FEmptyURIData = false;
  }

  public final TElXMLReference clone_2()
  {
    TElXMLReference result = new TElXMLReference();
    // The new instance's default chain is freed before it is replaced, so it is not left behind.
    Object[] tempVar = new Object[]{result.FTransformChain};
    SBUtils.freeAndNil(tempVar);
    result.FTransformChain = (TElXMLTransformChain)tempVar[0];
    result.FTransformChain = FTransformChain.cloneTransforms("");
    result.FID = FID;
    result.FURI = FURI;
    result.FRefType = FRefType;
    result.FHasURI = FHasURI;
    result.FEmptyURIData = FEmptyURIData;
    result.FDigestMethod = FDigestMethod;
    // The digest value and URI data are copied, but the node, node set and stream below are shared
    // with the original.
    result.FDigestValue = SBBufferUtils.cloneArray(FDigestValue);
    if (FDigestMethodParameters != null)
    {
      result.FDigestMethodParameters = FDigestMethodParameters.clone_2();
    }
    result.FURIData = SBBufferUtils.cloneArray(FURIData);
    result.FURINode = FURINode;
    result.FURINodes = FURINodes;
    result.FURIStream = FURIStream;
    result.FURIStreamOffset = FURIStreamOffset;
    result.FURIStreamCount = FURIStreamCount;
    // The handler is copied into the clone's own event object, not shared.
    FOnProcessData.fpcDeepCopy(result.FOnProcessData);
    return result;
  }

  public void Destroy()
  {
    // Owned objects are freed, buffers and strings are released through one-element holders, and
    // the external sources are only dropped.
    Object[] tempVar = new Object[]{FTransformChain};
    SBUtils.freeAndNil(tempVar);
    FTransformChain = (TElXMLTransformChain)tempVar[0];
    tempVar = new Object[]{FDigestMethodParameters};
    SBUtils.freeAndNil(tempVar);
    FDigestMethodParameters = (TElXMLAlgorithmParameters)tempVar[0];
    byte[][] tempVar2 = new byte[1][];
    system.fpc_initialize_array_dynarr(tempVar2, 0);
    tempVar2[0] = FDigestValue;
    SBUtils.releaseArray(tempVar2);
    FDigestValue = tempVar2[0];
    tempVar2 = new byte[1][];
    system.fpc_initialize_array_dynarr(tempVar2, 0);
    tempVar2[0] = FURIData;
    SBUtils.releaseArray(tempVar2);
    FURIData = tempVar2[0];
    String[] tempVar3 = new String[1];
    system.fpc_initialize_array_unicodestring(tempVar3, 0);
    tempVar3[0] = FID;
    SBUtils.releaseString(tempVar3);
    FID = tempVar3[0];
    tempVar3 = new String[1];
    system.fpc_initialize_array_unicodestring(tempVar3, 0);
    tempVar3[0] = FURI;
    SBUtils.releaseString(tempVar3);
    FURI = tempVar3[0];
    tempVar3 = new String[1];
    system.fpc_initialize_array_unicodestring(tempVar3, 0);
    tempVar3[0] = FRefType;
    SBUtils.releaseString(tempVar3);
    FRefType = tempVar3[0];
    FURINode = null;
    FURINodes = null;
    FURIStream = null;
    super.Destroy();
  }

  public final boolean isURIResolved()
  {
    boolean result;
    // Returns true as soon as any source is present: a node, non-empty bytes, a node set, a
    // stream, or declared empty data. For example, a reference with no node, zero-length data, no
    // node set, no stream and FEmptyURIData false returns false.
    if (getURINode() != null)
    {
      result = true;
    }
    else
    {
      byte[] uriData = getURIData();
      if ((uriData != null ? uriData.length : 0) > 0)
      {
        result = true;
      }
      else
      {
        if (!FEmptyURIData && getURINodes() == null && getURIStream() == null)
        {
          result = false;
        }
        else
        {
          result = true;
        }
      }
    }
    return result;
  }

  public void loadFromXML(TElXMLDOMElement AElement)
  {
    TElXMLDOMElement el;
    // Clearing runs before the null and name checks, so even a failed load leaves the reference
    // reset, including any content sources.
    clear();
    if (AElement == null)
    {
      throw new EElXMLError(725003, "No XML element available.");
    }
    // Only the local name is compared here. The element's namespace is not checked.
    if (system.fpc_unicodestr_compare_equal(AElement.getLocalName(), "Reference") != 0)
    {
      throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "ds", "Reference");
    }
    FXMLElement = AElement;
    setID(AElement.getAttribStrings("Id"));
    FRefType = AElement.getAttribStrings("Type");
    FURI = AElement.getAttribStrings("URI");
    // A missing URI attribute and URI="" are told apart: an empty value keeps FHasURI true only
    // when the attribute node exists. A non-empty URI keeps the true value set by clear.
    if ((FURI != null ? FURI.length() : 0) == 0)
    {
      if (AElement.getAttributeNode("URI") == null)
      {
        FHasURI = false;
      }
      else
      {
        FHasURI = true;
      }
    }
     
    // Transforms is optional, whereas DigestMethod and DigestValue below are required and raise
    // 725010 when missing.
    el = SBXMLSec.findChildElementSig(AElement, "Transforms");
    
    if (el != null)
    {
      FTransformChain.loadFromXML(el);
    }
     
    el = SBXMLSec.findChildElementSig(AElement, "DigestMethod");
    
    if (el == null)
    {
      throw new EElXMLError(725010, "XML element '%s' not found.", "Reference\\DigestMethod");
    }
    FDigestMethod = SBXMLSec.uriToDigestMethod(el.getAttribStrings("Algorithm"));
    // The parameters object is created before the ParametersR3411 child is looked for, so that
    // child is accepted only for method 8. Under any other method the child raises 725009.
    if (FDigestMethod == 8)
    {
      FDigestMethodParameters = new TElXMLGOSTR3411Parameters();
    }
    TElXMLDOMElement tmp_el = SBXMLUtils.findChildElement(el, "ParametersR3411", "urn:ietf:params:xml:ns:cpxmlsec", "cpxmlsec");
    if (tmp_el != null)
    {
      if (FDigestMethodParameters instanceof TElXMLGOSTR3411Parameters)
      {
        FDigestMethodParameters.loadFromXML(tmp_el);
      }
      else
      {
        throw new EElXMLError(725009, "Invalid XML element.");
      }
    }
     
    el = SBXMLSec.findChildElementSig(AElement, "DigestValue");
    
    if (el == null)
    {
      throw new EElXMLError(725010, "XML element '%s' not found.", "Reference\\DigestValue");
    }
    // The digest value is decoded from the element's base64 text.
    FDigestValue = SBXMLUtils.convertFromBase64String(SBXMLUtils.getTextFromXMLElement(el));
  }

  public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter AFormatter)
  {
    TElXMLDOMElement result;
    if (ADocument == null)
    {
      throw new EElXMLError(725002, "No XML document available.");
    }
    TElXMLDOMElement el = ADocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Reference");
    // The new element becomes this object's current XML element, replacing any element set by a
    // previous load.
    FXMLElement = el;
    result = el;
    if ((FID != null ? FID.length() : 0) > 0)
    {
      el.setAttribStrings("Id", FID);
    }
     
    if ((FRefType != null ? FRefType.length() : 0) > 0)
    {
      el.setAttribStrings("Type", FRefType);
    }
     
    // The URI attribute is written whenever FHasURI is true, so an empty FURI produces URI="".
    if (FHasURI)
    {
      el.setAttribStrings("URI", FURI);
    }
     
    // The Transforms element is written only for a non-empty chain, which mirrors it being
    // optional on load.
    if (FTransformChain.getCount() > 0)
    {
      TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter .class, AFormatter, el, FTransformChain, ADocument);
    }
     
    // el is reused for the DigestMethod element, so the parameters below are nested inside
    // DigestMethod rather than Reference.
    el = ADocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "DigestMethod");
    el.setAttribStrings("Algorithm", SBXMLSec.digestMethodToURI(FDigestMethod));
    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter .class, AFormatter, result, el);
    if (FDigestMethodParameters != null)
    {
      TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter .class, AFormatter, el, FDigestMethodParameters, ADocument);
    }
     
    el = ADocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "DigestValue");
    // DigestValue is written as base64 text of the current FDigestValue, which is empty unless it
    // was loaded, set or computed.
    TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter .class, AFormatter, result, el, SBXMLUtils.convertToBase64String(FDigestValue), (short) 1);
    return result;
  }

  public final void setDigestMethod(short Value)
  {
    // Parameters are rebuilt only on a real change, so setting the current method again keeps
    // loaded parameters. Any change discards them, and a new object is created only for method 8.
    if (FDigestMethod != Value)
    {
      FDigestMethod = Value;
      Object[] tempVar = new Object[]{FDigestMethodParameters};
      SBUtils.freeAndNil(tempVar);
      FDigestMethodParameters = (TElXMLAlgorithmParameters)tempVar[0];
      if (FDigestMethod == 8)
      {
        FDigestMethodParameters = new TElXMLGOSTR3411Parameters();
      }
       
    }
     
  }

  public final void setDigestValue(byte[] Value)
  {
    // Stores a copy, so later changes to the caller's array do not affect the stored digest.
    FDigestValue = SBBufferUtils.cloneArray(Value);
  }

  public final void setURIData(byte[] Value)
  {
    FURIData = Value;
    // A null or zero-length array marks empty data as intentional, and any non-empty array clears
    // that mark.
    if ((Value != null ? Value.length : 0) != 0)
    {
      FEmptyURIData = false;
    }
    else
    {
      FEmptyURIData = true;
    }
     
  }

  public final void setHasURI(boolean Value)
  {
    FHasURI = Value;
    // Turning the URI off also erases it. Turning it on keeps the current value.
    if (!Value)
    {
      FURI = SBXMLDefs.EmptyXMLString;
    }
     
  }

  public final void setEmptyURIData(boolean Value)
  {
    FEmptyURIData = Value;
    // Declaring empty data also drops any stored bytes. Clearing the flag leaves the bytes alone.
    if (Value)
    {
      FURIData = SBUtils.emptyArray();
    }
     
  }

  public final void processData(TElHashFunction FuncHashFunc)
  {
    // Uses output format 1 for the transform chain.
    processData(FuncHashFunc, (short) 1);
  }

  public final void processData(TElHashFunction FuncHashFunc, short OutputFormat)
  {
    byte[] CurTransformedData = new byte[]{};
    try
    {
      // The handler is only consulted for references whose data has not been resolved
      if (FOnProcessData.method.code == null || isURIResolved() || !FOnProcessData.invoke(this, FuncHashFunc, OutputFormat))
      {
        // Reached when no handler is set, when the content is already resolved, or when the
        // handler returned false. A true result means the handler has already fed the hash, and
        // nothing more is done.
        byte[] uriData = getURIData();
        if ((uriData != null ? uriData.length : 0) > 0)
        {
          CurTransformedData = getTransformChain().transformData(getURIData(), OutputFormat);
        }
        else
        {
          if (getURINode() == null)
          {
            if (getURINodes() != null)
            {
              for (int __loopI = 0, __loopLen = getURINodes().getCount(); __loopI < __loopLen; __loopI++)
              {
                // Each node of the set is transformed and hashed separately, in order. The method
                // then returns early, so the empty-output check and the dump below do not apply.
                CurTransformedData = getTransformChain().transformData(getURINodes().getNode(__loopI), OutputFormat);
                FuncHashFunc.update(CurTransformedData, 0, CurTransformedData != null ? CurTransformedData.length : 0);
              }
              return;
            }
            else
            {
              if (getURIStream() == null)
              {
                // With no source of any kind, the call fails unless empty data was declared. In
                // that case the transform of an empty array is hashed.
                if (!FEmptyURIData)
                {
                  throw new EElXMLSecurityError(725505, "Reference requires a context");
                }
                CurTransformedData = getTransformChain().transformData(SBUtils.emptyArray(), OutputFormat);
              }
              else
              {
                FURIStream.setPosition(FURIStreamOffset);
                if (getTransformChain().getCount() == 0)
                {
                  // With no transforms, the stream is hashed directly from the offset without
                  // being buffered.
                  FuncHashFunc.updateStream(FURIStream, 0);
                  return;
                }
                 
                long streamPosition = SBStreams.streamPosition(FURIStream);
                // Worked example: for a stream size of 1000 and an offset of 200, 800 bytes
                // remain. A count of 0, or of 800 or more, reads 800 bytes; a count of 300 reads
                // 300.
                long streamSize = SBStreams.streamSize(FURIStream) - streamPosition;
                long maxCount = streamSize;
                if ((FURIStreamCount > 0) && (FURIStreamCount < maxCount))
                {
                  maxCount = FURIStreamCount;
                }
                 
                // The buffer is sized to maxCount and filled from the stream before it goes
                // through the transform chain.
                CurTransformedData = (byte[])system.fpc_setlength_dynarr_generic(CurTransformedData, new byte[(int) maxCount], false, true);
                FURIStream.read(CurTransformedData, 0, (int) maxCount);
                CurTransformedData = getTransformChain().transformData(CurTransformedData, OutputFormat);
              }
               
            }
             
          }
          else
          {
            CurTransformedData = getTransformChain().transformData(getURINode(), OutputFormat);
          }
           
        }
         
        // By this point the node, node set and stream paths have been excluded, so in practice
        // this rejects raw byte input whose transforms produced nothing. Declared empty data is
        // exempt.
        if ((CurTransformedData != null ? CurTransformedData.length : 0) <= 0)
        {
          if (!FEmptyURIData && getURINode() == null && getURINodes() == null && getURIStream() == null)
          {
            throw new EElXMLSecurityError(725506, "Transform chain returned no data");
          }
        }
         
        // Dumping happens only when a dumper exists and its level is non-zero. The size and URI go
        // at debug level, and the transformed bytes at trace level.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
          TElDumper dumper = SBDumper.Dumper;
          TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
          String[] __str_tmp = new String[1];
          system.fpc_initialize_array_unicodestring(__str_tmp, 0);
          __str_tmp[0] = "";
          String[] tempVar = new String[5];
          system.fpc_initialize_array_unicodestring(tempVar, 0);
          tempVar[0] = "Transformed Reference's Data ("; tempVar[1] = SBStrUtils.intToStr(CurTransformedData != null ? CurTransformedData.length : 0); tempVar[2] = " bytes, URI=\""; tempVar[3] = FURI; tempVar[4] = "\")";
          system.fpc_unicodestr_concat_multi(__str_tmp, tempVar);
          dumper.writeString(ddlDebug, "", "XML", "SBXMLSec", "TElXMLReference", "ProcessData", __str_tmp[0]);
          SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", "TElXMLReference", "ProcessData", CurTransformedData, 0, CurTransformedData != null ? CurTransformedData.length : 0);
        }
         
        FuncHashFunc.update(CurTransformedData, 0, CurTransformedData != null ? CurTransformedData.length : 0);
      }
       
      
    }
    finally
    {
      // The transformed buffer is released on every exit, including the early returns and any
      // exceptions.
      byte[][] tempVar = new byte[1][];
      system.fpc_initialize_array_dynarr(tempVar, 0);
      tempVar[0] = CurTransformedData;
      SBUtils.releaseArray(tempVar);
      CurTransformedData = tempVar[0];
    }
  }

  public final void updateDigestValue()
  {
    updateDigestValue(null, null);
  }

  public final void updateDigestValue(TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider)
  {
    TElHashFunction HashFunc;
    TElCPParameters tempVar = null;
    // Provider parameters are requested only when digest parameters exist. Otherwise the hash
    // function receives null.
    if (FDigestMethodParameters == null)
    {
      tempVar = null;
    }
    else
    {
      tempVar = FDigestMethodParameters.getCryptoProviderParameters();
    }
    
    HashFunc = new TElHashFunction(SBXMLSec.digestMethodToHashAlgorithm(FDigestMethod), tempVar, CryptoProviderManager, CryptoProvider);
    try
    {
      processData(HashFunc);
      // The digest value is replaced only if processData completes, so an exception leaves the
      // previous value in place.
      FDigestValue = HashFunc.finish();
    }
    finally
    {
      // Both the hash function and the provider parameters obtained above are freed, even after a
      // failure.
      Object[] tempVar2 = new Object[]{HashFunc};
      SBUtils.freeAndNil(tempVar2);
      HashFunc = (TElHashFunction)tempVar2[0];
      Object[] tempVar3 = new Object[]{tempVar};
      SBUtils.freeAndNil(tempVar3);
      tempVar = (TElCPParameters)tempVar3[0];
    }
  }

  public final void updateDigestValue(int BehaviorMode)
  {
    updateDigestValue(BehaviorMode, null, null);
  }

  public final void updateDigestValue(int BehaviorMode, TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider)
  {
    byte[] AData = new byte[]{};
    try
    {
      // Only modes 2 and 1 act. Any other value computes nothing and leaves the digest unchanged.
      switch (BehaviorMode)
      {
        case 2: 
          boolean needsTransRestore = false;
          // Mode 2 first sets every Base64 transform to old mode, then computes the digest, then
          // restores those transforms in finally. If the chain has no Base64 transform, no digest
          // is computed in this mode.
          for (int __loopI = 0, __loopLen = FTransformChain.getCount(); __loopI < __loopLen; __loopI++)
          {
            // Base64 transforms are switched to the old (lenient) mode for this digest calculation
            if (FTransformChain.getTransform(__loopI) instanceof TElXMLBase64Transform)
            {
              TElXMLBase64Transform t = (TElXMLBase64Transform)FTransformChain.getTransform(__loopI);
              t.setOldMode(true);
              needsTransRestore = true;
            }
             
          }
          if (needsTransRestore)
          {
            try
            {
              updateDigestValue(CryptoProviderManager, CryptoProvider);
            }
            finally
            {
              for (int __loopI = 0, __loopLen = FTransformChain.getCount(); __loopI < __loopLen; __loopI++)
              {
                if (FTransformChain.getTransform(__loopI) instanceof TElXMLBase64Transform)
                {
                  TElXMLBase64Transform t = (TElXMLBase64Transform)FTransformChain.getTransform(__loopI);
                  t.setOldMode(false);
                }
                 
              }
            }
          }
          break;
        
        case 1: 
          // Mode 1 applies only when there are no raw bytes and the URI node is an element with a
          // non-empty prefix. Otherwise the digest is left unchanged.
          if (((getURIData() != null ? getURIData().length : 0) == 0) && (getURINode() != null) && (getURINode() instanceof TElXMLDOMElement) && ((getURINode().getPrefix() != null ? getURINode().getPrefix().length() : 0) > 0))
          {
            String s = ((getURINode() instanceof obnorix.XML.TElXMLDOMElement ? (obnorix.XML.TElXMLDOMElement)(getURINode()) : null)).getCurrentNSURI("");
            // A further requirement is a non-empty namespace for the element, plus either a
            // non-empty URI or a parent other than the document itself.
            if (((s != null ? s.length() : 0) > 0) && (((FURI != null ? FURI.length() : 0) > 0) || !(getURINode().getParentNode() instanceof TElXMLDOMDocument)))
            {
              // Builds an unprefixed copy: a new element in the same namespace with only the local
              // name, then deep copies of each attribute and child. The transforms therefore see
              // the element without its original prefix.
              TElXMLDOMNode clone = getURINode().getOwnerDocument().createElementNS(((getURINode() instanceof obnorix.XML.TElXMLDOMElement ? (obnorix.XML.TElXMLDOMElement)getURINode() : null)).getCurrentNSURI(""), getURINode().getLocalName());
              TElXMLDOMNode curClone = null;
              for (int __loopI = 0, __loopLen = ((getURINode() instanceof obnorix.XML.TElXMLDOMElement ? (obnorix.XML.TElXMLDOMElement)getURINode() : null)).getAttributes().getCount(); __loopI < __loopLen; __loopI++)
              {
                clone.getAttributes().add(((getURINode() instanceof obnorix.XML.TElXMLDOMElement ? (obnorix.XML.TElXMLDOMElement)(getURINode()) : null)).getAttributes().getItem_2(__loopI).cloneNode(true));
              }
              TElXMLDOMNode child = getURINode().getFirstChild();
              while (child != null)
              {
                curClone = child.cloneNode(true);
                clone.appendChild(curClone);
                child = child.getNextSibling();
              }
              try
              {
                // The copy is transformed with the original parent passed alongside it, using
                // output format 1.
                AData = getTransformChain().transformData(clone, getURINode().getParentNode(), (short) 1);
              }
              finally
              {
                Object[] tempVar = new Object[]{child};
                SBUtils.freeAndNil(tempVar);
                child = (TElXMLDOMNode)tempVar[0];
              }
              // An empty result here always fails, because no empty-data exemption applies in this
              // mode.
              if ((AData != null ? AData.length : 0) <= 0)
              {
                throw new EElXMLSecurityError(725506, "Transform chain returned no data");
              }
               
              // The digest is computed directly from the transformed bytes, bypassing processData
              // and therefore the event handler.
              FDigestValue = SBXMLSec.calculateDigest(AData, FDigestMethod, CryptoProviderManager, CryptoProvider);
            }
             
          }
           
          break;
      }
    }
    finally
    {
      // The transformed buffer is released whichever mode ran, including after exceptions.
      byte[][] tempVar2 = new byte[1][];
      system.fpc_initialize_array_dynarr(tempVar2, 0);
      tempVar2[0] = AData;
      SBUtils.releaseArray(tempVar2);
      AData = tempVar2[0];
    }
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public short getDigestMethod()
  {
    return FDigestMethod;
  }

  public TElXMLAlgorithmParameters getDigestMethodParameters()
  {
    return FDigestMethodParameters;
  }

  public byte[] getDigestValue()
  {
    return FDigestValue;
  }

  public boolean getEmptyURIData()
  {
    return FEmptyURIData;
  }

  public boolean getHasURI()
  {
    return FHasURI;
  }

  public String getID()
  {
    return FID;
  }

  public TSBXMLReferenceProcessDataEvent getOnProcessData()
  {
    // Returns a copy, so editing the result does not change this reference's handler; use
    // setOnProcessData to change it.
    TSBXMLReferenceProcessDataEvent result = new TSBXMLReferenceProcessDataEvent();
    FOnProcessData.fpcDeepCopy(result);
    return result;
  }

  public String getRefType()
  {
    return FRefType;
  }

  public TElXMLTransformChain getTransformChain()
  {
    return FTransformChain;
  }

  public String getURI()
  {
    return FURI;
  }

  public byte[] getURIData()
  {
    return FURIData;
  }

  public TElXMLDOMNode getURINode()
  {
    return FURINode;
  }

  public TElXMLNodeSet getURINodes()
  {
    return FURINodes;
  }

  public TElStream getURIStream()
  {
    return FURIStream;
  }

  public long getURIStreamCount()
  {
    return FURIStreamCount;
  }

  public long getURIStreamOffset()
  {
    return FURIStreamOffset;
  }

  public void setID(String value)
  {
    FID = value;
  }

  public void setOnProcessData(TSBXMLReferenceProcessDataEvent value)
  {
    // Copies the given handler into the reference's own event object rather than keeping the
    // caller's instance.
    value.fpcDeepCopy(FOnProcessData);
  }

  public void setRefType(String value)
  {
    FRefType = value;
  }

  public final void setURI(String value)
  {
    // Any assignment turns the URI on, even an empty string, which then saves as URI="".
    FURI = value;
    FHasURI = true;
  }

  public void setURINode(TElXMLDOMNode value)
  {
    // The node is neither copied nor owned, and it stays in effect until it is replaced or clear
    // runs.
    FURINode = value;
  }

  public void setURINodes(TElXMLNodeSet value)
  {
    FURINodes = value;
  }

  public void setURIStream(TElStream value)
  {
    // The stream is not owned. processData moves its position to the offset before reading.
    FURIStream = value;
  }

  public void setURIStreamCount(long value)
  {
    FURIStreamCount = value;
  }

  public void setURIStreamOffset(long value)
  {
    FURIStreamOffset = value;
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
}
