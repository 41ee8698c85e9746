/*
 * Implements the SAML HTTP POST binding on top of TElSAMLBinding: save turns a message into either
 * an auto-submitting HTML form or a URL-encoded query string, and load reverses this, with the
 * mode field choosing the branch. The public saveRequest/saveResponse and loadRequest/loadResponse
 * wrappers only fix the field name (SAMLRequest or SAMLResponse) and the request flag passed to
 * the shared save and load. URL, body and relay state are instance state: load fills them from the
 * input and save reads them, so one binding carries values between calls. The static detect scans
 * raw bytes for a form, classifies it, and reports the XML root element name through a temporary
 * binding. Messages pass through the base class hooks doXMLPrepared on saving and doXMLReceived on
 * loading.
 */
package obnorix.SAMLCommon;

import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLPOSTBinding extends TElSAMLBinding {
  /**
   * Form-parsing handler used by load outside parameter mode; setOnParseForm copies into this
   * instance rather than replacing it.
   */
  TSBSAMLPOSTBindingParseForm FOnParseForm = new TSBSAMLPOSTBindingParseForm();
  String FURL = SBStrUtils.EmptyString;
  String FRelayState = SBStrUtils.EmptyString;
  /**
   * save replaces %URL%, %RelayState%, %SAMLType% and %SAML% in this text, and the onload script
   * submits the form whose id is sbb.
   */
  String FFormTemplate = "<html><head></head><body onload=\"document.createElement('form').submit.call(document.getElementById('sbb'))\"><form id=\"sbb\" name=\"sbb\" action=\"%URL%\" method=\"post\"><input type=\"hidden\" name=\"RelayState\" value=\"%RelayState%\"/><input type=\"hidden\" name=\"%SAMLType%\" value=\"%SAML%\"/><input type=\"submit\" value=\"Continue\"/></form></body></html>";
  /**
   * Encoded message body: filled by load from a form input or handler, sent URL-encoded by save's
   * query-string branch, and base64-decoded by detect.
   */
  String FBody = SBStrUtils.EmptyString;
  /**
   * Ordinal 1 selects HTML-form output in save and parameter parsing in load; any other value
   * selects the other branch of each.
   */
  TSBSAMLPOSTBindingMode FMode = TSBSAMLPOSTBindingMode.spmClient;

  /**
   * Releases each string field through a one-element array so SBUtils.releaseString can replace
   * the reference, then stores that reference back into the field.
   */
  @Override 
  public void Destroy() {
    String[] __dummyFURL = new String[1];
    __dummyFURL[0] = FURL;
    SBUtils.releaseString(__dummyFURL);
    FURL = __dummyFURL[0];
    String[] __dummyFRelayState = new String[1];
    __dummyFRelayState[0] = FRelayState;
    SBUtils.releaseString(__dummyFRelayState);
    FRelayState = __dummyFRelayState[0];
    String[] __dummyFFormTemplate = new String[1];
    __dummyFFormTemplate[0] = FFormTemplate;
    SBUtils.releaseString(__dummyFFormTemplate);
    FFormTemplate = __dummyFFormTemplate[0];
    String[] __dummyFBody = new String[1];
    __dummyFBody[0] = FBody;
    SBUtils.releaseString(__dummyFBody);
    FBody = __dummyFBody[0];
  }

  /**
   * Classifies a raw buffer by byte-pattern search and, when a form yields a type, loads it into a
   * throwaway binding and copies the local name of the decoded XML root into rootName. rootName is
   * left unchanged when there is no form, no end marker after the start, no type marker, or an
   * unparsable body. Exceptions from loadRequest or loadResponse are not caught and propagate
   * after the binding is freed.
   */
  public static TSBSAMLDataType detect(byte[] buffer, TSBString rootName) {
    TElSAMLPOSTBinding binding = null;
    TSBSAMLDataType result = TSBSAMLDataType.sdtNone;
    result = TSBSAMLDataType.sdtNone;
    // The _L start marker is searched first, then the _H one.
    int p1 = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBXMLSAMLBind.SB_FORM_START_L), buffer, 0);
    if (p1 < 0) {
      p1 = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBXMLSAMLBind.SB_FORM_START_H), buffer, 0);
    }
    boolean hasForm = (p1 >= 0);
    // Without a form, the whole buffer is searched for the _P markers, response before request,
    // and the method returns at once without touching rootName.
    if (!hasForm) {
        if (SBStrUtils.sbPos(TByteArrayConst.assign_2(SBXMLSAMLBind.SB_SAML_RESP_P), buffer, 0) >= 0) {
        result = TSBSAMLDataType.sdtResponse;
      } else if (SBStrUtils.sbPos(TByteArrayConst.assign_2(SBXMLSAMLBind.SB_SAML_REQ_P), buffer, 0) >= 0) {
        result = TSBSAMLDataType.sdtRequest;
      }
      return result;
    }
    int p2 = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBXMLSAMLBind.SB_FORM_END_L), buffer, 0);
    if (p2 < 0) {
      p2 = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBXMLSAMLBind.SB_FORM_END_H), buffer, 0);
    }
    // A missing end marker, or an end found at or before the start, returns the initial sdtNone.
    if ((p2 < 0) || (p1 >= p2)) {
      return result;
    }
    byte[] form = null;
    form = SBStrUtils.sbCopy(buffer, p1, p2 - p1);
    // Inside the form slice only an offset above 0 counts, and response is tested before request,
    // so a form containing both is reported as a response.
    if (SBStrUtils.sbPos(TByteArrayConst.assign_2(SBXMLSAMLBind.SB_SAML_RESP), form, 0) > 0) {
      result = TSBSAMLDataType.sdtResponse;
    } else if (SBStrUtils.sbPos(TByteArrayConst.assign_2(SBXMLSAMLBind.SB_SAML_REQ), form, 0) > 0) {
      result = TSBSAMLDataType.sdtRequest;
    }
    byte[][] tmpForm = {form};
    SBUtils.releaseArray(tmpForm);
    form = tmpForm[0];
    // Only a nonzero ordinal reaches parsing; ordinal 1 goes to loadRequest and any other to
    // loadResponse, which fill the binding's body from the form.
    if (result.fpcOrdinal() != 0) {
      binding = new TElSAMLPOSTBinding(); 
    
      try {
        String sBuffer = SBUtils.stringOfBytes(buffer);
        if (result.fpcOrdinal() != 1) {
          binding.loadResponse(sBuffer);
        } else {
          binding.loadRequest(sBuffer);
        }
        String[] tmpBuffer = {sBuffer};
        SBUtils.releaseString(tmpBuffer);
        sBuffer = tmpBuffer[0];
        TElXMLDOMDocument doc = new TElXMLDOMDocument();
        try {
          TElXMLDOMNode body = null;
          try {
            TElMemoryStream stream = new TElMemoryStream();
            try {
              // The body is base64-decoded to bytes and loaded from a stream rewound to position
              // 0; any exception is logged at debug level and leaves body null so the string
              // fallback runs.
              byte[] buf = SBEncoding.base64DecodeArray(binding.getBody());
              stream.write(buf, 0, (buf == null ? 0 : buf.length));
              byte[][] tmpBuf = {buf};
              SBUtils.releaseArray(tmpBuf);
              buf = tmpBuf[0];
              stream.setPosition(0);

              doc.loadFromStream(stream);
              body = doc.getDocumentElement();
            }
            finally {
              Object[] objStream = {stream};
              SBUtils.freeAndNil(objStream);
              stream = (TElMemoryStream) objStream[0];
            }
          }
          catch (Exception e) {
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
              SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SAMLCommon", "SBXMLSAMLBind", "TElSAMLPOSTBinding", "Detect", e);
            }
            body = null;
          }
          int err = 0;
          if (body == null) {
            // the body may be plain XML text rather than a stream-loadable document
            try {
              // The fallback decodes the body to a string and parses it as an element owned by
              // doc; failure sets err so rootName is not written.
              String sClear = SBEncoding.base64DecodeString(binding.getBody());
              body = SBXMLUtils.parseElementFromXMLString(sClear, doc);
              String[] tmpClear = {sClear};
              SBUtils.releaseString(tmpClear);
              sClear = tmpClear[0];
            }
            catch (Exception e) {
              err = 2;
              if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SAMLCommon", "SBXMLSAMLBind", "TElSAMLPOSTBinding", "Detect", e);
              }
            }
          }
          if (err == 0) {
            // fpcDeepCopy writes into the caller's rootName object, which is how the name is
            // returned alongside the type.
            TSBString.assign(body.getLocalName()).fpcDeepCopy(rootName);
          }
        }
        finally {
          Object[] objDoc = {doc};
          SBUtils.freeAndNil(objDoc);
          doc = (TElXMLDOMDocument) objDoc[0];
        }
      }
      finally {
        Object[] objBinding = {binding};
        SBUtils.freeAndNil(objBinding);
        binding = (TElSAMLPOSTBinding) objBinding[0];
      }
    }
    return result;
  }

  final String save(TElXMLDOMDocument doc, String reqType, boolean isRequest) {
    String result = SBStrUtils.EmptyString;
    TSBString FullMessageStr = new TSBString();
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLPOSTBinding", "Save", "Doc: " + doc.getInnerXML());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLPOSTBinding", "Save", "QS: " + reqType);
    }
    // Example: reqType SAMLResponse with an empty relay state gives SAMLResponse= followed by the
    // URL-encoded body and no RelayState pair; a non-empty relay state appends &RelayState= and
    // its URL-encoded value.
    if (FMode.fpcOrdinal() != 1) {
	  result = (reqType + "=") + SBEncoding.urlEncode(FBody);
	  String LocalRelayState = FRelayState;
	  if (((LocalRelayState == null) ? 0 : LocalRelayState.length()) > 0) {
		result += "&RelayState=" + SBEncoding.urlEncode(FRelayState);
	  }
    }
    else {
      TElMemoryStream mem = new TElMemoryStream();
      try {
        byte[] buf = null;

        TElStream stdst = null;
        // The canonical XML goes into FullMessageStr before doXMLPrepared, so any change the hook
        // makes to it is what gets encoded.
        TSBString.assign(doc.getDocumentElement().getOuterXMLCanonical((short) 1)).fpcDeepCopy(FullMessageStr);
        doXMLPrepared(isRequest, doc.getDocumentElement().getLocalName(), FullMessageStr);

        buf = SBStrUtils.strToUTF8(TSBString.assign(FullMessageStr));
        // The message string is released once its UTF-8 bytes exist; buf is then written into mem
        // and released in turn.
        SBUtils.releaseString(FullMessageStr);

        mem.write(buf, 0, (buf == null ? 0 : buf.length));
        byte[][] tmpBuf = {buf};
        SBUtils.releaseArray(tmpBuf);
        buf = tmpBuf[0];

        // mem is rewound so base64EncodeStream reads from the start, and stdst is rewound likewise
        // before streamToStr reads the encoded text.
        mem.setPosition(0);
        stdst = new TElMemoryStream();
        try {
          SBXMLSAMLBind.base64EncodeStream(mem, stdst);

          stdst.setPosition(0);
          String stBase64 = SBXMLSAMLCore.streamToStr(stdst);
          result = FFormTemplate;
          // URL and relay state are HTML-escaped because they land inside quoted attributes; the
          // field name and base64 text are inserted as they are.
          result = SBStrUtils.stringReplace(result, "%URL%", encodeAttributeValue(FURL));
          result = SBStrUtils.stringReplace(result, "%RelayState%", encodeAttributeValue(FRelayState));
          result = SBStrUtils.stringReplace(result, "%SAMLType%", reqType);
          result = SBStrUtils.stringReplace(result, "%SAML%", stBase64);
          String[] tmpBase64 = {stBase64};
          SBUtils.releaseString(tmpBase64);
          stBase64 = tmpBase64[0];
        }
        finally {
          Object[] objStdst = {stdst};
          SBUtils.freeAndNil(objStdst);
          stdst = (TElStream) objStdst[0];
        }
      }
      finally {
        Object[] objMem = {mem};
        SBUtils.freeAndNil(objMem);
        mem = (TElMemoryStream) objMem[0];
      }
    }
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLPOSTBinding", "Save", "Result: " + result);
    }
    return result;
  }

  /**
   * Escapes the five characters that are significant in an HTML attribute, in a single pass, so an
   * existing "&amp;" becomes "&amp;amp;". Example: a"b becomes a&quot;b. Null and empty input are
   * returned unchanged.
   */
  private static String encodeAttributeValue(String value) {
    if (value == null || value.length() == 0) {
      return value;
    }
    StringBuilder sb = new StringBuilder(value.length() + 16);
    for (int k = 0; k < value.length(); k++) {
      char c = value.charAt(k);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Parses an incoming message and returns its decoded XML text after doXMLReceived. Mode ordinal
   * 1 reads URL-style parameters; any other mode parses an HTML form, with the built-in scanner or
   * an assigned handler. FURL, FBody and FRelayState are updated along the way, and malformed
   * input raises EElSAMLError.
   */
  final String load(String queryStr, String reqType, boolean isRequest) {
    String result = SBStrUtils.EmptyString;
    TSBString FullMessageStr = new TSBString();
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLPOSTBinding", "Load", "Input: " + queryStr);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLPOSTBinding", "Load", "QS: " + reqType);
    }
    if (FMode.fpcOrdinal() == 1) {
      // The parameter path has no target URL, so FURL is cleared; FBody is not changed on this
      // path.
      FURL = SBStrUtils.EmptyString;
      TElStringList fields = new TElStringList();
      try {
        SBXMLSAMLBind.parseHTTPParameters(queryStr, fields);

        // A missing or empty reqType parameter is rejected; otherwise its value is URL-decoded,
        // then base64-decoded into the message.
        String sBuffer = fields.value(reqType);
        if (SBStrUtils.stringIsEmpty(sBuffer)) {
          throw new EElSAMLError("Wrong redirect data format");
        }
        TSBString.assign(SBEncoding.base64DecodeString(SBEncoding.urlDecode(sBuffer, false))).fpcDeepCopy(FullMessageStr);
        String[] tmpBuffer = {sBuffer};
        SBUtils.releaseString(tmpBuffer);
        sBuffer = tmpBuffer[0];
        FRelayState = SBEncoding.urlDecode(fields.value("RelayState"), false);
      }
      finally {
        Object[] objFields = {fields};
        SBUtils.freeAndNil(objFields);
        fields = (TElStringList) objFields[0];
      }
    }
    else {
      TSBSAMLPOSTBindingParseForm tmpparseform = null;
      tmpparseform = FOnParseForm; 

      int b1;
      int b2;
      int i;
      char ch;
      String sbuf;
      String spar;
      // A handler with no code pointer means the built-in scanner is used.
      if (tmpparseform.method.code == null) {
        // Positions from stringIndexOf are treated as 1-based here: results below 1 mean not
        // found, and charAt(i - 1) later reads the character at position i.
        b1 = SBStrUtils.stringIndexOf(queryStr, "<form ");
        if (b1 < 1) {
          b1 = SBStrUtils.stringIndexOf(queryStr, "<FORM ");
        }
        if (b1 < 1) {
          throw new EElSAMLError("Wrong HTML form format");
        }
        b2 = SBStrUtils.stringIndexOf(queryStr, "</form>");
        if (b2 < 1) {
          b2 = SBStrUtils.stringIndexOf(queryStr, "</FORM>");
        }
        if (b2 < 1) {
          throw new EElSAMLError("Wrong HTML form format");
        }
        // The form end must follow its start; sbuf then holds the text from the form tag up to the
        // end tag.
        if (b1 >= b2) {
          throw new EElSAMLError("Wrong HTML form format");
        }
        sbuf = SBStrUtils.stringSubstring(queryStr, b1, b2 - b1);
        i = SBStrUtils.stringIndexOf(sbuf, "action=\"");
        if (i < 1) {
          i = SBStrUtils.stringIndexOf(sbuf, "ACTION=\"");
        }
        if (i < 1) {
          throw new EElSAMLError("Wrong HTML form format");
        }
        else {
          // collect the action attribute up to its closing quote
          spar = SBStrUtils.EmptyString;
          // Adding 8, the length of action=", moves i to the value's first character. Example: a
          // match at position 10 collects characters from position 18 until a double quote or
          // until i reaches b2.
          i += 8;
          for(;;) {
            ch = sbuf.charAt(i - 1);
            if (ch == '\"') {
              break;
            }
            if (b2 <= i) {
              break;
            }
            spar = spar + ch;
            i++;
          }
        }
        // The collected action is decoded with decodeParam to give FURL.
        FURL = SBXMLSAMLBind.decodeParam(spar);
        // Each pass finds the next input tag from i, cuts it up to its closing angle bracket and
        // moves i there, so the next search starts after it. continue still runs the b1 test, so
        // skipped inputs do not end the scan; it ends when no input tag remains.
        do {
          b1 = SBStrUtils.stringIndexOf(sbuf, "<input ", i);
          if (b1 < 1) {
            b1 = SBStrUtils.stringIndexOf(sbuf, "<INPUT ", i);
          }
          if (b1 >= 1) {
            i = SBStrUtils.stringIndexOf(sbuf, '>', b1 + 7);
            if (i < 1) {
              throw new EElSAMLError("Wrong HTML form format");
            }
            String inp = SBStrUtils.stringSubstring(sbuf, b1, i - b1);
            // An input is kept only if reqType or RelayState appears past its first position; this
            // is a plain substring search, so it can match any attribute, not only the name.
            boolean isSB = SBStrUtils.stringIndexOf(inp, reqType) > 1;
            if (!((isSB) ||
                (SBStrUtils.stringIndexOf(inp, "RelayState") > 1))) {
              
              continue;
            }
            int j = SBStrUtils.stringIndexOf(inp, "value=\"");
            if (j < 1) {
              j = SBStrUtils.stringIndexOf(inp, "VALUE=\"");
            }
            if (j < 1) {
              throw new EElSAMLError("Wrong HTML form format");
            }
            else {
              // collect the value attribute up to its closing quote
              spar = SBStrUtils.EmptyString;
              // Adding 7, the length of value=", moves j to the value's first character;
              // collection stops at a closing quote or the end of the tag text.
              j += 7;
              for(;;) {
                ch = inp.charAt(j - 1);
                if (ch == '\"') {
                  break;
                }
                if ((inp == null ? 0 : inp.length()) <= j) {
                  break;
                }
                spar = spar + ch;
                j++;
              }
            }
            // Inputs naming reqType fill the body; the rest that passed the filter fill the relay
            // state, decoded once as it is read.
            if (!isSB) {
              FRelayState = spar;
              if (((FRelayState == null) ? 0 : FRelayState.length()) > 0) {
                FRelayState = SBXMLSAMLBind.decodeParam(FRelayState);
              }
            }
            else {
              FBody = spar;
            }
            String[] tmpInp = {inp};
            SBUtils.releaseString(tmpInp);
            inp = tmpInp[0];
          }
        } while (b1 >= 1);
        // The body is URL-decoded then base64-decoded into the message text; if no reqType input
        // was found, FBody keeps its earlier value.
        TSBString.assign(SBEncoding.base64DecodeString(SBEncoding.urlDecode(FBody, false))).fpcDeepCopy(FullMessageStr);
        String[] tmpSbuf = {sbuf};
        SBUtils.releaseString(tmpSbuf);
        sbuf = tmpSbuf[0];
      }
      else {
        // The handler gets TSBString holders preloaded with the current URL, body and relay state
        // and may overwrite them; the results are copied back into the fields.
        TSBString __dummy__FURL__ = new TSBString();
        TSBString.assign(FURL).fpcDeepCopy(__dummy__FURL__);
        TSBString __dummy__FBody__ = new TSBString();
        TSBString.assign(FBody).fpcDeepCopy(__dummy__FBody__);
        TSBString __dummy__FRelayState__ = new TSBString();
        TSBString.assign(FRelayState).fpcDeepCopy(__dummy__FRelayState__);

        tmpparseform.invoke(this, queryStr, reqType, __dummy__FURL__, __dummy__FBody__, __dummy__FRelayState__);
        FURL = TSBString.assign(__dummy__FURL__);
        FBody = TSBString.assign(__dummy__FBody__);
        FRelayState = TSBString.assign(__dummy__FRelayState__);
        // A handler must supply a non-empty URL and body, and its body is taken as the message
        // text without URL or base64 decoding.
        if (((FURL == null) ? 0 : FURL.length()) == 0 || ((FBody == null) ? 0 : FBody.length()) == 0) {
          throw new EElSAMLError("Wrong HTML form format");
        }
        TSBString.assign(FBody).fpcDeepCopy(FullMessageStr);
      }
    }
    // Every path ends here, so doXMLReceived sees the decoded message and any change it makes is
    // what is returned.
    doXMLReceived(isRequest, FullMessageStr);
    result = TSBString.assign(FullMessageStr);
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLPOSTBinding", "Load", "Result: " + result);
    }
    return result;
  }

  @Override
  public String saveRequest(TElXMLDOMDocument aRequest) {
    return save(aRequest, "SAMLRequest", true);
  }

  @Override
  public String saveResponse(TElXMLDOMDocument aResponse) {
    return save(aResponse, "SAMLResponse", false);
  }

  @Override
  public String loadRequest(String aQueryString) {
    return load(aQueryString, "SAMLRequest", true);
  }

  @Override
  public String loadResponse(String aQueryString) {
    return load(aQueryString, "SAMLResponse", false);
  }

  public String getBody() {
    return FBody;
  }

  public String getFormTemplate() {
    return FFormTemplate;
  }

  public TSBSAMLPOSTBindingMode getMode() {
    return FMode;
  }

  @Override
  public String getName() {
    return "POST";
  }

  public TSBSAMLPOSTBindingParseForm getOnParseForm() {
    // Returns a deep copy, so changing the returned handler does not alter this binding's.
    TSBSAMLPOSTBindingParseForm __temp = new TSBSAMLPOSTBindingParseForm();
    FOnParseForm.fpcDeepCopy(__temp);
    return __temp;
  }

  public String getRelayState() {
    return FRelayState;
  }

  public String getURL() {
    return FURL;
  }

  public void setBody(String Value) {
    FBody = Value;
  }

  public void setFormTemplate(String Value) {
    FFormTemplate = Value;
  }

  public void setMode(TSBSAMLPOSTBindingMode Value) {
    FMode = Value;
  }

  public void setOnParseForm(TSBSAMLPOSTBindingParseForm Value) {
    // Copies Value into the existing handler field instead of keeping Value itself.
    Value.fpcDeepCopy(FOnParseForm);
  }

  public final void setRelayState(String Value) {
    FRelayState = Value;
  }

  public void setURL(String Value) {
    FURL = Value;
  }
}
