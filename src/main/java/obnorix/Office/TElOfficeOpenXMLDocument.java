/*
 * Wraps an opened Office Open XML package as a document that can be encrypted into a compound
 * file, can report and change a spreadsheet's calculation mode, and can expose the signature lines
 * declared in its main part. When document info is extracted, the main part's content type sets
 * the document type, and that type gates the later steps. The signature lines are then parsed from
 * the main part's XML and matched against the signature handlers loaded by the base package. The
 * encryption handler is shared state that close frees only when the ownership flag says this
 * document owns it.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElOfficeOpenXMLDocument extends TElOfficeOpenXMLPackage {
  /**
   * Handler used by encryptTo; it must be a TElOfficeOpenXMLCustomEncryptionHandler there or
   * encryption fails.
   */
  protected TElOfficeCustomEncryptionHandler FEncryptionHandler;
  
  /**
   * Signature lines parsed from the main part; this document owns them and frees each one in
   * close.
   */
  protected ArrayList FSignatureLines;
  
  /**
   * When true, close frees the encryption handler; when false, close only drops the reference.
   */
  protected boolean FOwnEncryptionHandler;
  
  /**
   * Starts as xdtUnknown and is set from the main part's content type in extractDocumentInfo; its
   * ordinal gates signature-line parsing and the calculation-mode methods.
   */
  protected TSBOfficeOpenXMLDocumentType FDocumentType;
  
  static {
    fpc_init_typed_consts_helper();
  }
  
  public TElOfficeOpenXMLDocument()
  {
    super();
    FSignatureLines = new ArrayList();
    FOwnEncryptionHandler = false;
    FDocumentType = TSBOfficeOpenXMLDocumentType.xdtUnknown;
  }
  
  @Override
  public void close()
  {
    // Does nothing on a document that is not open, so calling close twice is harmless.
    if (FOpened)
    {
      // The base package is closed first, then the signature lines and handler that belong to this
      // document are released.
      super.close();
      int count = FSignatureLines.getCount();
      for (int i = 0; i < count; i++) {
        ((TElOfficeOpenXMLSignatureLine)FSignatureLines.getItem(i)).Free();
        // The slot is nulled after Free so the list never holds a freed line, even briefly, before
        // clear.
        FSignatureLines.setItem(i, null);
      }
      FSignatureLines.clear();
      // A handler this document does not own is only forgotten, so the caller's object stays
      // usable.
      if (!FOwnEncryptionHandler) {
        FEncryptionHandler = null;
      } else {
        Object[] os = {FEncryptionHandler};
        SBUtils.freeAndNil(os);
        FEncryptionHandler = (TElOfficeCustomEncryptionHandler) os[0];
      }
      // Ownership and type are reset so a later open starts from the same state as a new instance.
      FOwnEncryptionHandler = false;
      FDocumentType = TSBOfficeOpenXMLDocumentType.xdtUnknown;
    }
  }
  
  @Override
  public void Destroy()
  {
    // close is needed before the list is freed, because close walks FSignatureLines to free each
    // line.
    if (FOpened) {
      close();
    }
    Object[] os = {FSignatureLines};
    SBUtils.freeAndNil(os);
    FSignatureLines = (ArrayList) os[0];
    super.Destroy();
  }
  
  public final void encryptTo(TElStream aOut)
  {
    SBUtils.checkLicenseKey();
    if ((SBUtils.swSLicenseKeySet()) && (!SBUtils.swSPackageIncluded(21))) {
      throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
    }
    if (1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL) != 0L) {
      SBOffice.tickCounter();
    }
    // Only the Office Open XML handler type has the transform-info, encryption and version-info
    // methods used below, so any other handler, or null, raises error 733202.
    if (!(FEncryptionHandler instanceof TElOfficeOpenXMLCustomEncryptionHandler)) {
      throw new EElOfficeDocumentError(733202, "Invalid encryption handler");
    }
    TElCompoundFileStorage cf = new TElCompoundFileStorage();
    try
    {
      cf.createNew(aOut, 3);
      
      // The data-spaces substorage holds the Version stream, the DataSpaceMap, and the
      // DataSpaceInfo and TransformInfo substorages created below.
      TElCompoundFileStorageEntry ds = cf.getRootEntry().createSubStorage("\006DataSpaces");
      TElCompoundFileVirtualStream strEntry = ds.createStream("Version").getStream();
      TElOfficeDataSpaceVersionInfo strInfo = new TElOfficeDataSpaceVersionInfo();
      try {
        strInfo.saveToStream(strEntry);
      } finally {
        Object[] os = {strInfo};
        SBUtils.freeAndNil(os);
        strEntry.close();
      }
      // The map has a single entry that ties the data space named StrongEncryptionDataSpace to the
      // EncryptedPackage stream through one reference component of type 0.
      TElOfficeDataSpaceMap map = new TElOfficeDataSpaceMap();
      try
      {
        TElOfficeDataSpaceMapEntry dsEntry = new TElOfficeDataSpaceMapEntry();
        map.add(dsEntry);
        dsEntry.setDataSpaceName("StrongEncryptionDataSpace");
        dsEntry.add(new TElOfficeDataSpaceReferenceComponent());
        dsEntry.getReferenceComponent(0).setReferenceComponentType(0);
        dsEntry.getReferenceComponent(0).setReferenceComponent("EncryptedPackage");
        
        strEntry = ds.createStream("DataSpaceMap").getStream();
        try { map.saveToStream(strEntry); } finally { strEntry.close(); }
      } finally {
        Object[] os = {map};
        SBUtils.freeAndNil(os);
        map = (TElOfficeDataSpaceMap) os[0];
      }
      
      strEntry = ds.createSubStorage("DataSpaceInfo").createStream("StrongEncryptionDataSpace").getStream();
      // The definition names the single transform, StrongEncryptionTransform, that the data space
      // applies.
      TElOfficeDataSpaceDefinition def = new TElOfficeDataSpaceDefinition();
      try {
        def.add("StrongEncryptionTransform");
        def.saveToStream(strEntry);
      } finally {
        Object[] os = {def};
        SBUtils.freeAndNil(os);
        strEntry.close();
      }
      
      strEntry = ds.createSubStorage("TransformInfo").createSubStorage("StrongEncryptionTransform").createStream("\006Primary").getStream();
      // Reader, writer and updater versions are all 1.0; the header is written first and the
      // handler appends its own transform data to the same stream.
      TElOfficeTransformInfoHeader hdr = new TElOfficeTransformInfoHeader();
      try {
        hdr.setTransformID("{FF9A3F03-56EF-4613-BDD5-5A41C1D07246}");
        hdr.setTransformName("Microsoft.Container.EncryptionTransform");
        hdr.setTransformType(1);
        TSBOfficeVersion ver = new TSBOfficeVersion();
        ver.Major = 1;ver.Minor = 0;
        hdr.setReaderVersion(ver);
        hdr.setWriterVersion(ver);
        hdr.setUpdaterVersion(ver);
        
        hdr.saveToStream(strEntry);
        ((TElOfficeOpenXMLCustomEncryptionHandler)FEncryptionHandler).writeEncryptionTransformInfo(strEntry);
      } finally {
        Object[] os = {hdr};
        SBUtils.freeAndNil(os);
        strEntry.close();
      }
      
      // The zip package stream is read through the handler into EncryptedPackage; the inner
      // finally closes the package stream even if encryption throws, and the outer one closes the
      // output stream.
      TElCompoundFileVirtualStream encrStream = cf.getRootEntry().createStream("EncryptedPackage").getStream();
      try
      {
        try
        {
          ((TElOfficeOpenXMLCustomEncryptionHandler)FEncryptionHandler).encryptStream(FPackage.getZipPackageStream(), encrStream);
        }
        finally
        {
          FPackage.closeZipPackageStream();
        }
      } finally {
        encrStream.close();
      }
      
      // EncryptionInfo is written last, after encryptStream has run on the handler: the version
      // info comes first, then the handler's own data in the same stream.
      strEntry = cf.getRootEntry().createStream("EncryptionInfo").getStream();
      TElOfficeEncryptionInfo einfo = new TElOfficeEncryptionInfo();
      try {
        einfo.setEncryptionVersionInfo(((TElOfficeOpenXMLCustomEncryptionHandler)FEncryptionHandler).getEncryptionVersionInfo());
        einfo.saveToStream(strEntry);
        ((TElOfficeOpenXMLCustomEncryptionHandler)FEncryptionHandler).saveToStream(strEntry);
      } finally {
        Object[] os = {einfo};
        SBUtils.freeAndNil(os);
        strEntry.close();
      }
    } finally {
      // The storage object is freed whether or not a step above throws; each substream was already
      // closed in its own finally.
      Object[] os = {cf};
      SBUtils.freeAndNil(os);
      cf = (TElCompoundFileStorage) os[0];
    }
  }
  
  @Override
  protected void extractDocumentInfo()
  {
    // Base info is extracted first; the document type and signature lines are filled in only when
    // a main office document part exists.
    super.extractDocumentInfo();
    
    TElOfficePackagePart part = getOfficeDocumentPart();
    if (part != null)
    {
      FDocumentType = SBOfficeXMLCore.getOpenXMLDocumentTypeFromContentType(part.getContentType());
      extractSignatureLines();
    }
  }
  
  // Interprets an XML boolean attribute; an empty value falls back to defValue.
  public static final boolean parseSTBoolean(OfficeNestedVars513 _v, String s, boolean defValue)
  {
    // Matching ignores case: "t", "true" and "1" give true, an empty string gives defValue, and
    // any other text gives false. For example, "TRUE" gives true, while "0" gives false even when
    // defValue is true.
    String sL = SBStrUtils.stringToLowerInvariant(s);
    return (system.fpc_unicodestr_compare_equal(sL, "t") == 0) || (system.fpc_unicodestr_compare_equal(sL, "true") == 0) || (system.fpc_unicodestr_compare_equal(sL, "1") == 0) || ((defValue) && ((sL == null ? 0 : sL.length()) == 0));
  }
  
  protected final void extractSignatureLines()
  {
    OfficeNestedVars513 _v = new OfficeNestedVars513();
    // Document types with ordinal 0 or 5 are skipped, so their signature-line list stays empty.
    if ((FDocumentType.fpcOrdinal() == 0) || (FDocumentType.fpcOrdinal() == 5)) {
      return;
    }
    TElOfficePackagePart part = getOfficeDocumentPart();
    if (part == null) {
      return;
    }
    TElStream s = part.getStream();
    try
    {
      // The part stream is rewound so the XML loads from its start whatever position earlier
      // readers left.
      s.setPosition(0L);
      
      TElXMLDOMDocument doc = new TElXMLDOMDocument();
      try {
        doc.loadFromStream(s);
        
        TElXMLNamespaceMap nsm = new TElXMLNamespaceMap();
        try {
          nsm.addNamespace("o", "urn:schemas-microsoft-com:office:office");
          // The "o" prefix is bound so the XPath matches signatureline elements in that namespace
          // at any depth of the main part.
          TElXMLNodeSet nl = doc.selectNodes("//o:signatureline", nsm);
          int count = nl.getCount();
          for (int i = 0; i < count; i++) {
            if ((nl.getNode(i) instanceof TElXMLDOMElement))
            {
              TElXMLDOMElement el = (TElXMLDOMElement)nl.getNode(i);
              
              // The line is added to the list before its fields are read, so it is kept and later
              // freed by close even if reading an attribute throws.
              TElOfficeOpenXMLSignatureLine sl = new TElOfficeOpenXMLSignatureLine(this);
              FSignatureLines.add_2(sl);
              
              sl.FID = el.getAttribStrings("id");
              // For each string field, the namespaced attribute is tried first and the unprefixed
              // one is the fallback when the first is empty.
              sl.FAdditionalSignatureInfo = el.getAttributeNS("urn:schemas-microsoft-com:office:office", "addlxml");
              if ((sl.FAdditionalSignatureInfo == null ? 0 : sl.FAdditionalSignatureInfo.length()) == 0) {
                sl.FAdditionalSignatureInfo = el.getAttribStrings("addlxml");
              }
              // The line's current field values serve as the defaults when these attributes are
              // empty.
              sl.FAllowComments = parseSTBoolean(_v, el.getAttribStrings("allowcomments"), sl.FAllowComments);
              sl.FShowSignDate = parseSTBoolean(_v, el.getAttribStrings("showsigndate"), sl.FShowSignDate);
              sl.FSignatureProviderId = el.getAttribStrings("provid");
              sl.FSignatureProviderUrl = el.getAttributeNS("urn:schemas-microsoft-com:office:office", "sigprovurl");
              if ((sl.FSignatureProviderUrl == null ? 0 : sl.FSignatureProviderUrl.length()) == 0) {
                sl.FSignatureProviderUrl = el.getAttribStrings("sigprovurl");
              }
              // Signing instructions are read only when signinginstructionsset is true; an empty
              // or missing flag counts as false, so the field keeps its value.
              if (parseSTBoolean(_v, el.getAttribStrings("signinginstructionsset"), false))
              {
                sl.FSigningInstructions = el.getAttributeNS("urn:schemas-microsoft-com:office:office", "signinginstructions");
                if ((sl.FSigningInstructions == null ? 0 : sl.FSigningInstructions.length()) == 0) {
                  sl.FSigningInstructions = el.getAttribStrings("signinginstructions");
                }
              }
              sl.FSuggestedSigner = el.getAttributeNS("urn:schemas-microsoft-com:office:office", "suggestedsigner");
              if ((sl.FSuggestedSigner == null ? 0 : sl.FSuggestedSigner.length()) == 0) {
                sl.FSuggestedSigner = el.getAttribStrings("suggestedsigner");
              }
              sl.FSuggestedSigner2 = el.getAttributeNS("urn:schemas-microsoft-com:office:office", "suggestedsigner2");
              if ((sl.FSuggestedSigner2 == null ? 0 : sl.FSuggestedSigner2.length()) == 0) {
                sl.FSuggestedSigner2 = el.getAttribStrings("suggestedsigner2");
              }
              sl.FSuggestedSignerEmail = el.getAttributeNS("urn:schemas-microsoft-com:office:office", "suggestedsigneremail");
              if ((sl.FSuggestedSignerEmail == null ? 0 : sl.FSuggestedSignerEmail.length()) == 0) {
                sl.FSuggestedSignerEmail = el.getAttribStrings("suggestedsigneremail");
              }
              // An empty issignatureline counts as true. The image id is looked up only when the
              // element's parent is a VML shape.
              if (parseSTBoolean(_v, el.getAttribStrings("issignatureline"), true)) {
                if ((el.getParentNode() instanceof TElXMLDOMElement))
                {
                  if ((system.fpc_unicodestr_compare_equal(el.getParentNode().getNamespaceURI(), "urn:schemas-microsoft-com:vml") == 0) && (system.fpc_unicodestr_compare_equal(el.getParentNode().getLocalName(), "shape") == 0)) {
                    // Only the first VML imagedata child of the shape is used; the loop stops
                    // there even when it has no relationship id.
                    for (TElXMLDOMNode node = el.getParentNode().getFirstChild(); node != null; node = node.getNextSibling()) {
                      if ((node.getNodeType() == 1) && (system.fpc_unicodestr_compare_equal(node.getLocalName(), "imagedata") == 0) && (system.fpc_unicodestr_compare_equal(node.getNamespaceURI(), "urn:schemas-microsoft-com:vml") == 0))
                      {
                        TElXMLDOMNode id = ((TElXMLDOMElement)node).getAttributes().getNamedItemNS("http://schemas.openxmlformats.org/officeDocument/2006/relationships", "id");
                        if (id != null) {
                          sl.FImageDataID = id.getNodeValue();
                        }
                        break;
                      }
                    }
                  }
                }
              }
            }
          }
          Object[] os = {nl};
          SBUtils.freeAndNil(os);
        } finally {
          Object[] os = {nsm};
          SBUtils.freeAndNil(os);
        }
      } finally {
        Object[] os = {doc};
        SBUtils.freeAndNil(os);
      }
    } finally {
      part.closeStream();
    }
    
    // Each handler is attached to at most one line, the first unclaimed one it reports as
    // attached; a line already holding a handler is skipped. Handlers and lines are linked both
    // ways.
    int handlerCount = FSignatureHandlers.getCount();
    for (int h = 0; h < handlerCount; h++) {
      int lineCount = FSignatureLines.getCount();
      for (int j = 0; j < lineCount; j++) {
        TElOfficeOpenXMLSignatureLine sl = (TElOfficeOpenXMLSignatureLine)FSignatureLines.getItem(j);
        
        if ((sl.FSignatureHandler == null) && ((TElOfficeOpenXMLCustomSignatureHandler)FSignatureHandlers.getItem(h)).isAttachedToSignatureView(sl))
        {
          sl.FSignatureHandler = ((TElOfficeOpenXMLCustomSignatureHandler)FSignatureHandlers.getItem(h));
          ((TElOfficeOpenXMLCustomSignatureHandler)FSignatureHandlers.getItem(h)).FSignatureView = sl; break;
        }
      }
    }
  }
  
  public final TElOfficePackagePart getOfficeDocumentPart()
  {
    // The main part is the one reached through the package-level officeDocument relationship; null
    // when the package has no such part.
    return getPackageRelatedPartByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument");
  }
  
  public final TSBOfficeWorkbookCalculationMode getWorkbookCalculationMode()
  {
    // Returns wcmUnknown for any document type other than ordinal 3, when the main part is
    // missing, or when its XML has no root element.
    TSBOfficeWorkbookCalculationMode result = TSBOfficeWorkbookCalculationMode.wcmUnknown;
    if (FDocumentType.fpcOrdinal() != 3) {
      return result;
    }
    TElOfficePackagePart officePart = getOfficeDocumentPart();
    if (officePart == null) {
      return result;
    }
    TElStream docStream = officePart.getStream(true);
    try
    {
      TElXMLDOMDocument document = new TElXMLDOMDocument();
      try {
        document.loadFromStream(docStream);
        if (document.getDocumentElement() == null) {
          return result;
        }
        // With no calcPr element the workbook counts as automatic. Otherwise the precedence is
        // calcMode "manual", then fullCalcOnLoad "1" or "true", then calcMode "autoNoTable";
        // anything else, including a missing calcMode, gives wcmAuto. For example,
        // calcMode="manual" with fullCalcOnLoad="1" gives wcmManual.
        TElXMLDOMElement calcpr = SBXMLUtils.findElementByName(document.getDocumentElement(), "calcPr", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        if (calcpr == null)
        {
          result = TSBOfficeWorkbookCalculationMode.wcmAuto;
        }
        else
        {
          String calcMode = calcpr.getAttribStrings("calcMode");
          if (system.fpc_unicodestr_compare_equal(calcMode, "manual") == 0) {
            result = TSBOfficeWorkbookCalculationMode.wcmManual;
          } else if ((system.fpc_unicodestr_compare_equal(calcpr.getAttribStrings("fullCalcOnLoad"), "1") == 0) || (system.fpc_unicodestr_compare_equal(calcpr.getAttribStrings("fullCalcOnLoad"), "true") == 0)) {
            result = TSBOfficeWorkbookCalculationMode.wcmFullCalculationOnLoad;
          }
          else if (system.fpc_unicodestr_compare_equal(calcMode, "autoNoTable") != 0) {
            result = TSBOfficeWorkbookCalculationMode.wcmAuto;
          } else {
            result = TSBOfficeWorkbookCalculationMode.wcmAutoNoTable;
          } } } finally { Object[] os = {document}; SBUtils.freeAndNil(os); }
    } finally {
      // The part stream is closed even on the early return for a missing root element.
      officePart.closeStream();
    }
    return result;
  }
  
  public final TElOfficeOpenXMLSignatureLine getSignatureLine(int index)
  {
    // Valid indexes run from 0 to count-1; with two lines, index 2 or -1 raises error 733187.
    if ((index < 0) || (FSignatureLines.getCount() <= index)) {
      throw new EElOfficeDocumentError(733187, "Index out of bounds (%d)", index);
    }
    return (TElOfficeOpenXMLSignatureLine)FSignatureLines.getItem(index);
  }
  
  public final int getSignatureLineCount()
  {
    return FSignatureLines.getCount();
  }
  
  public final void setWorkbookCalculationMode(TSBOfficeWorkbookCalculationMode value)
  {
    // Checks run in order: document type ordinal must be 3, the value must not have ordinal 0, no
    // signature handlers may be loaded, and the main part must exist.
    if (FDocumentType.fpcOrdinal() != 3) {
      throw new EElOfficeDocumentError(733200, "Invalid document type");
    }
    if (value.fpcOrdinal() == 0) {
      throw new EElOfficeDocumentError(733237, "Invalid parameter value");
    }
    // Any loaded signature handler blocks the change, so a signed spreadsheet is not modified.
    if (getSignatureHandlerCount() > 0) {
      throw new EElOfficeDocumentError(733239, "Cannot modify calculation properties for signed spreadsheet");
    }
    TElOfficePackagePart part = getOfficeDocumentPart();
    if (part == null) {
      throw new EElOfficeDocumentError(733238, "No office document part");
    }
    TElStream s = part.getStream(false);
    try
    {
      TElXMLDOMDocument doc = new TElXMLDOMDocument();
      try {
        doc.loadFromStream(s);
        if (doc.getDocumentElement() == null) {
          throw new EElOfficeDocumentError(734210, "Invalid XML element");
        }
        TElXMLDOMElement calcpr = SBXMLUtils.findElementByName(doc.getDocumentElement(), "calcPr", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        if (calcpr == null)
        {
          // A missing calcPr is created as the last child of the root element, with calcId set to
          // "0".
          calcpr = doc.createElementNS("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "calcPr");
          doc.getDocumentElement().appendChild(calcpr);
          calcpr.setAttribStrings("calcId", "0");
        }
        // Ordinals 1, 2 and 3 write calcMode as manual, auto and autoNoTable. Ordinal 4 removes
        // calcMode and sets fullCalcOnLoad to "1"; every other value removes fullCalcOnLoad.
        if (value.fpcOrdinal() == 1) {
          calcpr.setAttribStrings("calcMode", "manual");
        } else if (value.fpcOrdinal() == 2) {
          calcpr.setAttribStrings("calcMode", "auto");
        } else if (value.fpcOrdinal() == 3) {
          calcpr.setAttribStrings("calcMode", "autoNoTable");
        }
        if (value.fpcOrdinal() == 4) {
          calcpr.removeAttribute("calcMode");
          calcpr.setAttribStrings("fullCalcOnLoad", "1");
        } else {
          calcpr.removeAttribute("fullCalcOnLoad");
        }
        // The XML is written back over the part from its start, and the length is cut at the write
        // position, so a shorter document leaves none of the old bytes behind.
        s.setPosition(0L);
        doc.saveToStream(s);
        s.setLength(s.getPosition());
      } finally { Object[] os = {doc}; SBUtils.freeAndNil(os); }
    } finally {
      part.closeStream();
    }
  }
  
  /**
   * Empty hook run by the static initializer when the class loads.
   */
  public static void fpc_init_typed_consts_helper() {}
  
  public TSBOfficeOpenXMLDocumentType getDocumentType()
  {
    return FDocumentType;
  }
  
  @Override
  public boolean getEncryptable()
  {
    // Always true, so this document type can always be passed to encryption.
    return true;
  }
  
  public TElOfficeCustomEncryptionHandler getEncryptionHandler()
  {
    return FEncryptionHandler;
  }
  
  public boolean getOwnEncryptionHandler()
  {
    return FOwnEncryptionHandler;
  }
  
  public final void setEncryptionHandler(TElOfficeCustomEncryptionHandler handler)
  {
    // Ownership is not changed here; setOwnEncryptionHandler decides whether close frees the new
    // handler.
    FEncryptionHandler = handler;
  }
  
  public void setOwnEncryptionHandler(boolean value)
  {
    // Set to true to have close free the current handler; otherwise close only drops the
    // reference.
    FOwnEncryptionHandler = value;
  }
}
