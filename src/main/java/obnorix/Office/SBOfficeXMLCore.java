/*
 * Validates, normalizes, splits and resolves the names of parts inside Office Open XML, XPS and
 * OpenDocument packages, and maps package content types and MIME types to document-type enums. The
 * validators walk a name one character (or one code point) at a time, tracking percent escapes and
 * the last slash and dot, and rely on the small character-class helpers at the top. Normalization
 * rewrites escapes and slashes, splits the result into segments, applies dot-segment rules, and
 * rejoins it; relative resolution and IRI normalization both end up in normalizePartURI. The path
 * helpers share one scan for the last '/' and use 1-based positions throughout, matching the
 * SBStrUtils substring calls. A static initializer runs initialize once per class load to build
 * the versioned namespace objects and register the relationship transform class, and
 * internalFinalize releases them again.
 */
package obnorix.Office;

import obnorix.Base.SBMath;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBoolean;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElVersionURI;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XMLSecurity.SBXMLTransform;

public final class SBOfficeXMLCore
{
  /**
   * Reads one code point from s at the 1-based position held in i[0] and advances i[0] past the
   * one or two UTF-16 units it consumed, so callers loop until i[0] passes the length. A high
   * surrogate followed by a low one is combined: D83D DE00 gives ((0x3D) << 10) + 0x10000 + 0x200
   * = 0x1F600. A high surrogate followed by anything else gives 0xFFFF, and a lone low surrogate
   * is returned unchanged.
   */
  static final int utf16ToUCS(String s, int[] i)
  {
    final String s2 = s;
    final int c = s2.charAt(i[0] - 1); i[0]++;
    // Both byte-order-mark values map to 0xFFFF, which is_ucschar rejects, so a BOM anywhere in a
    // name makes isValidPartIRI fail.
    if (c == 0xFEFF)
      return 0xFFFF;
    if (c == 0xFFFE)
      return 0xFFFF;
    if ((c & 0xFC00) != 0xD800)
      return c;
    // i[0] has already moved past the high surrogate, so this asks whether at least one more unit
    // remains to pair with it.
    if (((s2 == null) ? 0 : s2.length()) >= i[0]) {
      char c2 = s2.charAt(i[0] - 1);
      i[0]++;
      if ((c2 & 0xFC00) == 0xDC00)
        return ((c & 0x03FF) << 10) + 0x10000 + (c2 & 0x03FF);
      else
        return 0xFFFF;
    }
    // A high surrogate as the last unit of the string yields 0xFFFD, which also lies outside every
    // is_ucschar range.
    return 0xFFFD;
  }

  /**
   * Letters, digits and '-', '.', '_', '~'; these are the only characters a percent escape may
   * decode to in an ASCII-range URI segment, and the only ones normalizePartURI keeps unescaped.
   */
  static final boolean is_unreserved(char c)
  {
    return ((c == '-') || (c == '.') || ((c >= '0') && (c <= '9'))
        || ((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z'))
        || (c == '_') || (c == '~')); 
  }
  
  /**
   * The range '&' to ',' takes in & ' ( ) * + and the comma, so together with the other four this
   * is an eleven-character set.
   */
  static final boolean is_sub_delims(char c)
  {
    return ((c == '!') || (c == '$') || ((c >= '&') && (c <= ',')) || (c == ';')
        || (c == '='));
  }
  
  /**
   * '%' is deliberately absent here because the validators treat it as the start of a two-digit
   * escape rather than as a plain segment character.
   */
  static final boolean is_pchar(char c)
  {
    return ( is_unreserved(c) || is_sub_delims(c) || (c == ':')
        || (c == '@') ); 
  }
  
  /**
   * Accepts code points from 0xA0 up in the listed ranges only; the surrogate block, 0xFDD0 to
   * 0xFDEF and the last two or more values of every plane (for example 0xFFFE, 0x1FFFE) fall
   * outside, as do all values below 0xA0, which the first test rejects quickly.
   */
  static final boolean is_ucschar(int c)
  {
    return ((c >= 0xA0) && ((c >= 0xA0) && (c <= 0xD7FF)
        || ((c >= 0xF900) && (c <= 0xFDCF)) || ((c >= 0xFDF0) && (c <= 0xFFEF))
        || ((c >= 0x10000) && (c <= 0x1FFFD))
        || ((c >= 0x20000) && (c <= 0x2FFFD))
        || ((c >= 0x30000) && (c <= 0x3FFFD))
        || ((c >= 0x40000) && (c <= 0x4FFFD))
        || ((c >= 0x50000) && (c <= 0x5FFFD))
        || ((c >= 0x60000) && (c <= 0x6FFFD))
        || ((c >= 0x70000) && (c <= 0x7FFFD))
        || ((c >= 0x80000) && (c <= 0x8FFFD))
        || ((c >= 0x90000) && (c <= 0x9FFFD))
        || ((c >= 0xA0000) && (c <= 0xAFFFD))
        || ((c >= 0xB0000) && (c <= 0xBFFFD))
        || ((c >= 0xC0000) && (c <= 0xCFFFD))
        || ((c >= 0xD0000) && (c <= 0xDFFFD))
        || ((c >= 0xE1000) && (c <= 0xEFFFD)))); 
  }
  
  /**
   * ASCII hex digits of either case; every caller checks this before passing a character to
   * SBMath.hexToDecDigit.
   */
  static final boolean is_hexchar(char c)
  {
    return ( ((c >= '0') && (c <= '9')) || ((c >= 'A') && (c <= 'F'))
        || ((c >= 'a') && (c <= 'f')) ); 
  }

  
  /**
   * Set by initialize before internalInitialize runs, so repeated initialize calls build the
   * shared objects only once.
   */
  static boolean Initialized;
  public static final String ooxmlContentTypesNamespace = "http://schemas.openxmlformats.org/package/2006/content-types";
  public static final String ooxmlDublinCoreNamespace = "http://purl.org/dc/elements/1.1/";
  public static final String ooxmlDublinCorePrefix = "dc";
  public static final String ooxmlDublinCoreTermsNamespace = "http://purl.org/dc/terms/";
  public static final String ooxmlDublinCoreTermsPrefix = "dcterms";
  public static final String ooxmlMSOfficeNamespace = "urn:schemas-microsoft-com:office:office";
  public static final String ooxmlMSVMLNamespace = "urn:schemas-microsoft-com:vml";
  public static final String ooxmlMSOfficeWordNamespace = "urn:schemas-microsoft-com:office:word";
  public static final String ooxmlMSOfficeExcelNamespace = "urn:schemas-microsoft-com:office:excel";
  public static final String ooxmlMSOfficePowerpointNamespace = "urn:schemas-microsoft-com:office:powerpoint";
  public static final String ooxmlMSOfficeSpreadSheetMLNamespace = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
  public static final String ooxmlOfficeRelationshipsNamespace = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
  public static final String ooxmlRelationshipsNamespace = "http://schemas.openxmlformats.org/package/2006/relationships";
  public static final String ooxmlRelationshipsContentType = "application/vnd.openxmlformats-package.relationships+xml";
  public static final String ooxmlMarkupCompatibilityNamespace = "http://schemas.openxmlformats.org/markup-compatibility/2006";
  public static final String ooxmlOfficeDocumentRelationshipType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument";
  public static final String ooxmlWordprocessingMLContentType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml";
  public static final String ooxmlWordprocessingMLTemplateContentType = "application/vnd.openxmlformats-officedocument.wordprocessingml.template.main+xml";
  public static final String ooxmlWordMacroEnabledContentType = "application/vnd.ms-word.document.macroEnabled.main+xml";
  public static final String ooxmlWordTemplateMacroEnabledContentType = "application/vnd.ms-word.template.macroEnabledTemplate.main+xml";
  public static final String oxJPEGImageContentType = "image/jpeg";
  public static final String oxPNGImageContentType = "image/png";
  public static final String oxTIFFImageContentType = "image/tiff";
  public static final String ooxmlSpreadsheetMLContentType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml";
  public static final String ooxmlSpreadsheetMLTemplateContentType = "application/vnd.openxmlformats-officedocument.spreadsheetml.template.main+xml";
  public static final String ooxmlExcelMacroEnabledContentType = "application/vnd.ms-excel.sheet.macroEnabled.main+xml";
  public static final String ooxmlExcelTemplateMacroEnabledContentType = "application/vnd.ms-excel.template.macroEnabled.main+xml";
  public static final String ooxmlExcelBinaryMacroEnabledContentType = "application/vnd.ms-excel.sheet.binary.macroEnabled.main";
  public static final String ooxmlPresentationMLContentType = "application/vnd.openxmlformats-officedocument.presentationml.presentation.main+xml";
  public static final String ooxmlPresentationMLTemplateContentType = "application/vnd.openxmlformats-officedocument.presentationml.template.main+xml";
  public static final String ooxmlPresentationMLSlideshowContentType = "application/vnd.openxmlformats-officedocument.presentationml.slideshow.main+xml";
  public static final String ooxmlPowerPointMacroEnabledContentType = "application/vnd.ms-powerpoint.presentation.macroEnabled.main+xml";
  public static final String ooxmlPowerPointTemplateMacroEnabledContentType = "application/vnd.ms-powerpoint.template.macroEnabled.main+xml";
  public static final String ooxmlPowerPointSlideshowMacroEnabledContentType = "application/vnd.ms-powerpoint.slideshow.macroEnabled.main+xml";
  public static final String ooxmlExcelAddInMacroEnabledContentType = "application/vnd.ms-excel.addin.macroEnabled.main+xml";
  public static final String ooxmlPowerPointAddInMacroEnabledContentType = "application/vnd.ms-powerpoint.addin.macroEnabled.main+xml";
  public static final String ooxmlSpreadsheetMLWorksheetContentType = "application/vnd.openxmlformatsofficedocument.spreadsheetml.worksheet+xml";
  public static final String ooxmlCorePropertiesNamespace = "http://schemas.openxmlformats.org/package/2006/metadata/core-properties";
  public static final String ooxmlCorePropertiesContentType = "application/vnd.openxmlformats-package.core-properties+xml";
  public static final String ooxmlCorePropertiesRelationshipType = "http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties";
  public static final String ooxmlDigitalSignatureOriginContentType = "application/vnd.openxmlformats-package.digital-signature-origin";
  public static final String ooxmlDigitalSignatureOriginRelationshipType = "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/origin";
  public static final String ooxmlDigitalSignatureXMLSignatureContentType = "application/vnd.openxmlformats-package.digital-signature-xmlsignature+xml";
  public static final String ooxmlDigitalSignatureRelationshipType = "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/signature";
  public static final String ooxmlDigitalSignatureCertificateContentType = "application/vnd.openxmlformats-package.digital-signature-certificate";
  public static final String ooxmlDigitalSignatureCertificateRelationshipType = "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/certificate";
  /**
   * Assigned in internalInitialize from the _2006 and _200506 relationship-transform URIs below;
   * null until then and after internalFinalize.
   */
  public static TElVersionURI ooxmlTransformRelationship;
  public static final String ooxmlTransformRelationship_2006 = "http://schemas.openxmlformats.org/package/2006/RelationshipTransform";
  public static final String ooxmlTransformRelationship_200506 = "http://schemas.openxmlformats.org/package/2005/06/RelationshipTransform";
  /**
   * Holds the same URI as ooxmlTransformRelationship_2006.
   */
  public static final String ooxmlTransformRelationship_Latest = "http://schemas.openxmlformats.org/package/2006/RelationshipTransform";
  public static final String ooxmlDigitalSignatureNamespace = "http://schemas.openxmlformats.org/package/2006/digital-signature";
  public static final String ooxmlThumbnailRelationshipType = "http://schemas.openxmlformats.org/package/2006/relationships/metadata/thumbnail";
  public static final String ooxmlApplicationPropertiesContentType = "application/vnd.openxmlformats-officedocument.extended-properties+xml";
  public static final String ooxmlApplicationPropertiesRelationshipType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/extended-properties";
  public static final String ooxmlOfficeDigitalSignatureNamespace = "http://schemas.microsoft.com/office/2006/digsig";
  public static final String ooxmlOfficeEncryptionNamespace = "http://schemas.microsoft.com/office/2006/encryption";
  public static final String ooxmlKeyEncryptorPasswordNamespace = "http://schemas.microsoft.com/office/2006/keyEncryptor/password";
  /**
   * A single byte, not a string, unlike the other prefix constants.
   */
  public static final byte ooxmlKeyEncryptorPasswordPrefix = (byte)'p';
  public static final String ooxmlCustomXMLPropertiesContentType = "application/vnd.openxmlformats-officedocument.customXmlProperties+xml";
  public static final String ooxmlCustomXMLPropertiesRelationshipType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/customXmlProps";
  public static final String ooxmlCustomXMLRelationshipType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/customXml";
  public static final String oxpsNamespace_200506 = "http://schemas.microsoft.com/xps/2005/06";
  /**
   * Holds the same URI as oxpsNamespace_200506; the _V1 variant is the other value carried by
   * oxpsNamespace.
   */
  public static final String oxpsNamespace_Latest = "http://schemas.microsoft.com/xps/2005/06";
  public static final String oxpsNamespace_V1 = "http://schemas.openxps.org/oxps/v1.0";
  /**
   * Built in internalInitialize from the 2005/06 and v1.0 XPS namespace strings.
   */
  public static TElVersionURI oxpsNamespace;
  public static final String oxpsFixedDocumentSequenceContentType = "application/vnd.ms-package.xpsfixeddocumentsequence+xml";
  public static final String oxpsFixedDocumentContentType = "application/vnd.ms-package.xps-fixeddocument+xml";
  public static final String oxpsFixedPageContentType = "application/vnd.ms-package.xps-fixedpage+xml";
  public static final String oxpsDocumentStructureContentType = "application/vnd.ms-package.xpsdocumentstructure+xml";
  public static final String oxpsSignatureDefinitionsContentType = "application/vnd.ms-package.xpssignaturedefinitions+xml";
  public static final String oxpsStoryFragmentsContentType = "application/vnd.ms-package.xps-storyfragments+xml";
  public static final String oxpsDiscardControlContentType = "application/vnd.ms-package.xps-discard-control+xml";
  public static final String oxpsICCProfileContentType = "application/vnd.ms-color.iccprofile";
  public static final String oxpsFontContentType = "application/vnd.ms-opentype";
  public static final String oxpsObfuscatedFontContentType = "application/vnd.ms-package.obfuscated-opentype";
  public static final String oxpsRestrictedFontRelationshipType = "http://schemas.microsoft.com/xps/2005/06/restricted-font";
  public static final String oxpsRequiredResourceRelationshipType = "http://schemas.microsoft.com/xps/2005/06/required-resource";
  public static final String oxpsPrintTicketContentType = "application/vnd.ms-printing.printticket+xml";
  public static final String oxpsPrintTicketRelationshipType = "http://schemas.microsoft.com/xps/2005/06/printticket";
  public static final String oxpsDiscardControlRelationshipType = "http://schemas.microsoft.com/xps/2005/06/discard-control";
  public static final String oxpsSignatureDefinitionsNamespace_200506 = "http://schemas.microsoft.com/xps/2005/06/signature-definitions";
  public static final String oxpsSignatureDefinitionsNamespace_Latest = "http://schemas.microsoft.com/xps/2005/06/signature-definitions";
  public static final String oxpsSignatureDefinitionsNamespace_V1 = "http://schemas.openxps.org/oxps/v1.0/signature-definitions";
  /**
   * Built in internalInitialize from the two signature-definitions namespace strings.
   */
  public static TElVersionURI oxpsSignatureDefinitionsNamespace;
  public static final String oxpsStartPartRelationshipType = "http://schemas.microsoft.com/xps/2005/06/fixedrepresentation";
  public static final String oxpsStoryFragmentsRelationshipType = "http://schemas.microsoft.com/xps/2005/06/storyfragments";
  public static final String oxpsDocumentStructureRelationshipType = "http://schemas.microsoft.com/xps/2005/06/documentstructure";
  public static final String oxpsDigitalSignatureDefinitionsRelationshipType = "http://schemas.microsoft.com/xps/2005/06/signature-definitions";
  public static final String odfPackageNamespace = "http://docs.oasis-open.org/ns/office/1.2/meta/pkg#";
  public static final String odfManifestPrefix = "manifest";
  public static final String odfManifestNamespace = "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0";
  public static final String odfSignatureNamespace = "urn:oasis:names:tc:opendocument:xmlns:digitalsignature:1.0";
  public static final String odfDigestMethodSHA1 = "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0#sha1";
  public static final String odfDigestMethodSHA1_1K = "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0#sha1-1k";
  public static final String odfDigestMethodSHA256_1K = "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0#sha256-1k";
  public static final String odfEncryptionMethodBlowfish = "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0#blowfish";
  public static final String odfDerivationMethodPBKDF2 = "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0#pbkdf2";
  public static final String odfOpenDocumentTextMimeType = "application/vnd.oasis.opendocument.text";
  public static final String odfOpenDocumentTextTemplateMimeType = "application/vnd.oasis.opendocument.text-template";
  public static final String odfOpenDocumentTextMasterMimeType = "application/vnd.oasis.opendocument.text-master";
  public static final String odfOpenDocumentTextWebMimeType = "application/vnd.oasis.opendocument.text-web";
  public static final String odfOpenDocumentSpreadsheetMimeType = "application/vnd.oasis.opendocument.spreadsheet";
  public static final String odfOpenDocumentSpreadsheetTemplateMimeType = "application/vnd.oasis.opendocument.spreadsheet-template";
  public static final String odfOpenDocumentDrawingMimeType = "application.vnd.oasis.opendocument.graphics";
  public static final String odfOpenDocumentDrawingTemplateMimeType = "application/vnd.oasis.opendocument.graphic-template";
  public static final String odfOpenDocumentPresentationMimeType = "application/vnd.oasis.opendocument.presentation";
  public static final String odfOpenDocumentPresentationTemplateMimeType = "application/vnd.oasis.opendocument.presentation-template";
  public static final String odfOpenDocumentChartMimeType = "application/vnd.oasis.opendocument.chart";
  public static final String odfOpenDocumentChartTemplateMimeType = "application/vnd.oasis.opendocument.chart-template";
  public static final String odfOpenDocumentImageMimeType = "application/vnd.oasis.opendocument.image";
  public static final String odfOpenDocumentImageTemplateMimeType = "application/vnd.oasis.opendocument.image-template";
  public static final String odfOpenDocumentFormulaMimeType = "application/vnd.oasis.opendocument.formula";
  public static final String odfOpenDocumentFormulaTemplateMimeType = "application/vnd.oasis.opendocument.formula-template";
  public static final String odfOpenDocumentDatabaseMimeType = "application/vnd.oasis.opendocument.base";

  /**
   * Runs the one-time setup as soon as the class is loaded, so the TElVersionURI fields are set
   * before any outside code can read them.
   */
  static
  {
    initialize();
  }

  /**
   * Returns true only for a non-empty absolute part name whose every segment is non-empty, does
   * not end in '.', and contains only pchar characters, code points accepted by is_ucschar, or
   * valid percent escapes. For example "/word/document.xml" passes, while "/word//a", "/a./b",
   * "/a/" and "/a%2Fb" fail.
   */
  public static boolean isValidPartIRI(String IRIRef)
  {
    boolean Result = false;
    // Requires a leading '/', at least two characters and no trailing '/'; if this fails the loop
    // exits at once and the result is false.
    boolean Started = (IRIRef == null ? 0 : IRIRef.length()) > 0 && IRIRef != null && IRIRef.charAt(0) == '/' && (IRIRef == null ? 0 : IRIRef.length()) > 1 && IRIRef != null && IRIRef.charAt((IRIRef == null ? 0 : IRIRef.length()) - 1) != '/';
    // Position 2 in the 1-based scheme skips the leading slash that Started already checked.
    int i = 2;
    int segUcs;
    int n = 0;         // hex digits still expected after '%'
    int escaped = 0;   // value of the current percent escape
    boolean flag_ = Started;
    char c;
    // Starting as if a slash was just seen makes a second slash right after the leading one count
    // as an empty segment.
    boolean lastSlash = true;
    boolean lastDot = false;
    while (true)
    {
      if (!flag_)
        break;

      if ((IRIRef == null ? 0 : IRIRef.length()) < i)
        break;

      {
        int[] value_0;
        value_0 = new int[] { i };
        // utf16ToUCS advances i by one or two units, so a surrogate pair is judged as one code
        // point.
        segUcs = utf16ToUCS(IRIRef, value_0);
        i = value_0[0];
      }

      if (n <= 0)
      {
        // code points from 0x80 up have to be ucschar
        if ((segUcs ^ 0x80000000) >= (0x80000000 ^ 0x00000080))
        {
          flag_ = is_ucschar(segUcs);
          lastSlash = false;
          lastDot = false;
        }
        else
        {
          c = (char)segUcs;
          switch (c)
          {
            case '%':
              // The next two code points must be hex digits; escaped collects their value.
              n = 2;
              escaped = 0;
              lastSlash = false;
              lastDot = false;
              break;
            case '/':
              // no empty segments and no segments ending with a dot
              flag_ = !lastSlash && !lastDot;
              lastSlash = true;
              lastDot = false;
              break;
            // A dot is allowed inside a segment; lastDot only matters if the segment ends here, at
            // a '/' or at the end of the string.
            case '.':
              lastSlash = false;
              lastDot = true;
              break;
            default:
              // Any other ASCII character must be a pchar; for example a space or '?' stops the
              // scan with false.
              flag_ = is_pchar(c);
              lastSlash = false;
              lastDot = false;
              break;
          }
        }
      }
      else
      {
        // Hex digits must be ASCII; comparing after flipping the sign bit on both sides makes the
        // int comparison behave as unsigned, so this reads segUcs < 0x80.
        if ((segUcs ^ 0x80000000) < (0x80000000 ^ 0x00000080))
          flag_ = is_hexchar((char)segUcs);
        else
        {
          flag_ = false;
        }

        // Digits are shifted in most significant first: "%4A" gives (4 << 4) + 10 = 0x4A.
        if (flag_)
          escaped = (escaped << 4) + SBMath.hexToDecDigit((char)segUcs);

        --n;
        // Once both digits are read the decoded value is checked: 47 and 92 are the character
        // codes of '/' and '\', escaped bytes from 0x80 up must be ucschar, and lower ones must be
        // unreserved, so "%41" passes and "%20" fails.
        if (flag_ && n == 0)
        {
          // escaped '/' and '\' are not allowed
          if ((escaped == 47) || (escaped == 92))
            flag_ = false;
          else if ((escaped ^ 0x80000000) >= (0x80000000 ^ 0x00000080))
            flag_ = is_ucschar(escaped);
          else
            flag_ = is_unreserved((char)escaped);
        }
      }
    }

    // The final check catches a name whose last segment ends in '.', such as "/a/b.", which no
    // later '/' would have rejected.
    Result =  (flag_ && !(lastSlash) && !(lastDot)) ; 
    return Result;
  }

  /**
   * Same walk as isValidPartIRI but over single UTF-16 units: any character from 0x80 up is
   * rejected outright, while a percent escape decoding to 0x80 or more is accepted without a
   * ucschar check. "/a%C3%A9" passes here, whereas the unescaped form "/aé" does not.
   */
  public static boolean isValidPartURI(String URIRef)
  {
    boolean Result = false;
    boolean Started = (URIRef == null ? 0 : URIRef.length()) > 0 && URIRef != null && URIRef.charAt(0) == '/' && (URIRef == null ? 0 : URIRef.length()) > 1 && URIRef != null && URIRef.charAt((URIRef == null ? 0 : URIRef.length()) - 1) != '/';
    int i = 2;
    int n = 0;         // hex digits still expected after '%'
    int escaped = 0;   // value of the current percent escape
    boolean flag_ = Started;
    char c;
    boolean lastSlash = true;
    boolean lastDot = false;
    while (true)
    {
      if (!flag_)
        break;

      if ((URIRef == null ? 0 : URIRef.length()) < i)
        break;

      // Reads one UTF-16 unit and advances the 1-based index; there is no surrogate handling
      // because non-ASCII units fail anyway.
      c = URIRef.charAt(i - 1); i++;
      if (n <= 0)
      {
        if (c >= (char)0x80)
        {
          flag_ = false;
        }
        else
        {
          switch (c)
          {
            case '%':
              n = 2;
              escaped = 0;
              lastSlash = false;
              lastDot = false;
              break;
            case '/':
              // no empty segments and no segments ending with a dot
              flag_ = !lastSlash && !lastDot;
              lastSlash = true;
              lastDot = false;
              break;
            case '.':
              lastSlash = false;
              lastDot = true;
              break;
            default:
              flag_ = is_pchar(c);
              lastSlash = false;
              lastDot = false;
              break;
          }
        }
      }
      else
      {
        if (c < (char)0x80)
          flag_ = is_hexchar(c);
        else
        {
          flag_ = false;
        }

        if (flag_)
          escaped = (escaped << 4) + SBMath.hexToDecDigit(c);

        --n;
        if (flag_ && n == 0)
        {
          // escaped '/' and '\' are not allowed; escaped bytes from 0x80 up are accepted
          flag_ = (escaped != 47) && (escaped != 92);
          // Only escapes below 0x80 are restricted to the unreserved set; higher bytes keep the
          // flag from the slash test.
          if ((escaped ^ 0x80000000) < (0x80000000 ^ 0x00000080))
            flag_ = flag_ && is_unreserved((char)escaped);
        }
      }
    }

    Result =  (flag_ && !(lastSlash) && !(lastDot)) ; 
    return Result;
  }

  /**
   * Delegates to SBXMLUtils.convertIRIToURI; normalizePartIRI uses this to reach the URI form
   * before normalizing.
   */
  public static String convertPartIRIToURI(String IRIRef)
  {
    String Result = "";
    Result = SBXMLUtils.convertIRIToURI(IRIRef);
    return Result;
  }

  /**
   * Delegates to SBXMLUtils.convertURIToIRI, the inverse step used at the end of normalizePartIRI.
   */
  public static String convertPartURIToIRI(String URIRef)
  {
    String Result = "";
    Result = SBXMLUtils.convertURIToIRI(URIRef);
    return Result;
  }

  /**
   * Compares by raw UTF-16 unit values and returns only -1, 0 or 1; when one string is a prefix of
   * the other the shorter sorts first ("ab" vs "abc" gives -1), and a null string behaves like an
   * empty one.
   */
  public static int wideCompareStrOrdinal(String String1, String String2)
  {
    int Result = 0;
    int i = 1;
    while ((String1 == null ? 0 : String1.length()) >= i && (String2 == null ? 0 : String2.length()) >= i)
    {
      if (String1.charAt(i - 1) > String2.charAt(i - 1))
      {
        Result = 1;
        return Result;
      }
      if (String1.charAt(i - 1) < String2.charAt(i - 1))
      {
        Result = -1;
        return Result;
      }

      ++i;
    }

    int len1 = String1 == null ? 0 : String1.length();
    int len2 = String2 == null ? 0 : String2.length();
    if (len1 > len2)
      Result = 1;
    else if (len1 >= len2)
      Result = 0;
    else
      Result = -1;
    return Result;
  }

  /**
   * Case-insensitive through String.compareToIgnoreCase, so the result is a signed difference
   * rather than just -1/0/1, and a null first argument throws NullPointerException.
   */
  public static int comparePartIRI(String String1, String String2)
  {
    int Result = 0;
    Result = String1.compareToIgnoreCase(String2);
    return Result;
  }

  /**
   * Same case-insensitive rule as comparePartIRI; getRelativePartURI relies on it when matching
   * folder prefixes.
   */
  public static int comparePartURI(String String1, String String2)
  {
    int Result = 0;
    Result = String1.compareToIgnoreCase(String2);
    return Result;
  }

  /**
   * Converts to URI form, normalizes there, and converts back, so IRI and URI names share one set
   * of normalization rules.
   */
  public static String normalizePartIRI(String IRIRef)
  {
    String Result = "";
    Result = convertPartURIToIRI(normalizePartURI(convertPartIRIToURI(IRIRef)));
    return Result;
  }

  /**
   * Rewrites a part name in four passes: re-encode characters and collapse slashes, split on '/',
   * apply dot-segment rules, then rejoin the non-empty segments. Example: "/a\\b/../c." becomes
   * "/a/b/../c." after the first pass, then segments "", "a", "b", "..", "c." become "", "a", "",
   * "", "c", giving "/a/c". An input that leaves no segments yields "/".
   */
  public static String normalizePartURI(String URIRef)
  {
    String Result = "";
    String[] segments = new String[0];
    String normalized = "";
    try
    {
    String c = "";
    char ch = (char)0;
    int i = 1;
    // j counts the slashes written to normalized, so j + 1 is exactly the number of segments the
    // second pass will produce.
    int j = 0;
    while (true)
    {
      if ((URIRef == null ? 0 : URIRef.length()) < i)
        break;

      ch = URIRef.charAt(i - 1);
      switch (ch)
      {
        // Square brackets are always percent-encoded as '%' followed by two hex digits of the
        // character code.
        case '[':
        case ']':
          c = "%";
          c = (c) + (SBUtils.intToHex(ch, 2)); 
          normalized = (normalized) + (c); 
          break;
        case '%':
        {
          // A '%' followed by two hex digits is decoded when the value is unreserved, folded into
          // a single '/' when it is '/' or '\', and otherwise copied through unchanged with its
          // original digit case.
          if (i + 2 <= (URIRef == null ? 0 : URIRef.length()) && is_hexchar(URIRef.charAt(i)) && is_hexchar(URIRef.charAt(i + 1)))
          {
            char decoded = (char)((SBMath.hexToDecDigit(URIRef.charAt(i)) << 4) + SBMath.hexToDecDigit(URIRef.charAt(i + 1)));
            if (is_unreserved(decoded))
              normalized = (normalized) + (decoded);
            else if ((decoded == '/') || (decoded == '\\'))
            {
              if ((normalized == null ? 0 : normalized.length()) == 0 || normalized.charAt((normalized == null ? 0 : normalized.length()) - 1) != '/'){
                normalized = (normalized) + ("/"); 
                ++j;
              }
            }
            else
            {
              c = String.valueOf(ch);
              c = (c) + (String.valueOf(URIRef.charAt(i))); 
              c = (c) + (String.valueOf(URIRef.charAt(i + 1))); 
              normalized = (normalized) + (c); 
            }

            // Skips the two hex digits just consumed; the loop's own ++i then steps past the '%'.
            i += 2;
          }
          else{
            // A '%' that does not start a complete escape is itself escaped, so "%zz" becomes
            // "%25zz" and the result never holds a dangling escape.
            normalized = (normalized) + ("%25"); 
          }
        }
        break;

        case '/':
        case '\\':
        {
          // Backslashes count as separators too, and a separator is written only if the previous
          // output character is not '/', which collapses runs such as "//" or "/\\" into one
          // slash.
          if ((normalized == null ? 0 : normalized.length()) == 0 || normalized.charAt((normalized == null ? 0 : normalized.length()) - 1) != '/'){
            normalized = (normalized) + ("/"); 
            ++j;
          }
        }
        break;

        default:
          // Non-unreserved characters, such as a space or '@', are percent-encoded with two hex
          // digits of their character code.
          if (is_unreserved(ch))
            normalized = (normalized) + (ch); 
          else{
            c = "%";
            c = (c) + (SBUtils.intToHex(ch, 2)); 
            normalized = (normalized) + (c); 
          }

          break;
      }

      ++i;
    }

    // With a leading slash the first segment is always the empty string before it, which the join
    // step skips.
    segments = new String[j + 1];
    i = 1;
    int i2 = 1;
    int i1 = 0;
    while (true)
    {
      if ((normalized == null ? 0 : normalized.length()) < i)
        break;

      if (normalized.charAt(i - 1) == '/')
      {
        // Takes the text between the previous separator and this one; i2 tracks the 1-based start
        // of the current segment.
        segments[i1] = SBStrUtils.stringSubstring(normalized, i2, i - i2);
        ++i1;
        i2 = i + 1;
      }

      ++i;
    }

    // The text after the last separator becomes the final segment, which may be empty.
    segments[i1] = SBStrUtils.stringSubstring(normalized, i2);
    i = (segments != null ? segments.length : 0) - 1;
    if (i >= 0)
      for (j = 0; ; ++j)
      {
        {
          // Only segments ending in '.' need work; all others pass through the loop untouched.
          if ((segments[j] == null ? 0 : segments[j].length()) > 0 && segments[j].charAt(segments[j].length() - 1) == '.')
          {
            c = segments[j];
            boolean isDotSequence = true;
            for (i2 = 0; i2 < c.length(); ++i2)
              if (c.charAt(i2) != '.')
              {
                isDotSequence = false;
                break;
              }

            if (isDotSequence)
            {
              // ".." also clears the nearest preceding non-empty segment
              if (c.length() == 2 && j > 0)
              {
                // Walks back over segments already emptied by earlier ".." entries; index 0 is the
                // stopping point even when it is empty. For "/a/b/../../c" the first ".." clears
                // "b" and the second walks past it to clear "a", leaving "/c".
                i2 = j - 1;
                while ((i2 > 0) && (segments[i2] == null ? 0 : segments[i2].length()) == 0)
                  --i2;
                segments[i2] = "";
              }
              // Any all-dot segment, whether ".", ".." or "...", disappears from the output.
              segments[j] = "";
            }
            else
            {
              // a trailing dot is dropped from the segment
              segments[j] = SBStrUtils.stringRemove(segments[j], c.length(), 1);
            }

          }
        }

        if (i <= j)
          break;

      }

    String path = "";
    i = (segments != null ? segments.length : 0) - 1;
    if (i >= 0)
      for (j = 0; ; ++j)
      {
        {
          // Emptied segments, including the leading one, are left out, so the joined path always
          // starts with '/' when it is not empty.
          if ((segments[j] == null ? 0 : segments[j].length()) > 0)
          {
            path = (path) + ("/"); 
            path = (path) + (segments[j]);
          }
        }

        if (i <= j)
          break;

      }

    if ((path == null ? 0 : path.length()) != 0)
      Result = path;
    else
      Result = "/";
    }
    finally
    {
      String[][] segments_1 = new String[][] { segments };
      // The segment array and the working string are passed through SBUtils release helpers
      // whether the method returns normally or throws.
      SBUtils.releaseArray(segments_1);
      segments = segments_1[0];
      String[] normalized_2 = new String[] { normalized };
      SBUtils.releaseString(normalized_2);
      normalized = normalized_2[0];
    }

    return Result;
  }

  /**
   * When the relative name is non-empty and does not start with '/', the base is treated as a
   * folder and joined with exactly one '/'. Otherwise the relative name is used alone, and the
   * result is normalized either way. For example, base "/word" and "../media/x.png" give
   * "/word/../media/x.png", which normalizes to "/media/x.png".
   */
  public static String resolveRelativePartIRI(String BaseName, String RelativeName)
  {
    String Result = "";
    if ((RelativeName == null ? 0 : RelativeName.length()) > 0 && (BaseName == null ? 0 : BaseName.length()) > 0 && RelativeName != null && RelativeName.charAt(0) != '/')
    {
      if (!(BaseName != null && BaseName.charAt((BaseName == null ? 0 : BaseName.length()) - 1) == '/')){
        RelativeName = (BaseName) + ("/") + (RelativeName); 
      }
      else
        RelativeName = (BaseName) + (RelativeName); 
    }

    Result = normalizePartIRI(RelativeName);
    return Result;
  }

  /**
   * Same joining rule as resolveRelativePartIRI but normalized as a URI. For example, base
   * "/word/" with "_rels/a.rels" gives "/word/_rels/a.rels" with no doubled slash.
   */
  public static String resolveRelativePartURI(String BaseName, String RelativeName)
  {
    String Result = "";
    if ((RelativeName == null ? 0 : RelativeName.length()) > 0 && (BaseName == null ? 0 : BaseName.length()) > 0 && RelativeName != null && RelativeName.charAt(0) != '/')
    {
      if (!(BaseName != null && BaseName.charAt((BaseName == null ? 0 : BaseName.length()) - 1) == '/')){
        RelativeName = (BaseName) + ("/") + (RelativeName); 
      }
      else
        RelativeName = (BaseName) + (RelativeName); 
    }

    Result = normalizePartURI(RelativeName);
    return Result;
  }

  /**
   * Builds a relative reference from folder Target to part Source by climbing one folder at a
   * time. Example: Source "/word/media/a.png" and Target "/word/document" first test
   * "/word/document/", then climb to "/word" with prefix "../", which matches and yields
   * "../media/a.png".
   */
  public static String getRelativePartURI(String Source, String Target)
  {
    String Result = "";
    try
    {
    String prefix = "";
    // One trailing slash is dropped so that Target + "/" below always forms a single separator.
    if ((Target == null ? 0 : Target.length()) > 0 && Target != null && Target.charAt((Target == null ? 0 : Target.length()) - 1) == '/')
      Target = SBStrUtils.stringRemove(Target, Target != null ? Target.length() : 0, 1);

    while ((Target == null ? 0 : Target.length()) > 0)
    {
      // Source must be strictly longer than Target and begin with Target plus '/', compared
      // case-insensitively; the remainder starts at 1-based position Target length + 2.
      if ((Target == null ? 0 : Target.length()) < (Source == null ? 0 : Source.length()) && comparePartURI(SBStrUtils.stringSubstring(Source, 1, (Target == null ? 0 : Target.length()) + 1), (Target) + ("/")) == 0)
      {
        Result = (prefix) + (SBStrUtils.stringSubstring(Source, (Target == null ? 0 : Target.length()) + 2));
        return Result;
      }

      // Climbs to the parent folder; "/word" climbs to "", which ends the loop with one more "../"
      // added.
      Target = getPartURIPath(Target);
      prefix = (prefix) + ("../");
    }

    // Reached when no common folder was found; a leading '/' on Source is dropped so that, for
    // Target "/word", Source "/docProps/core.xml" becomes "../docProps/core.xml".
    if (!((Source == null ? 0 : Source.length()) > 0) || Source == null || Source.charAt(0) != '/')
      Result = (prefix) + (Source); 
    else
      Result = (prefix) + (SBStrUtils.stringSubstring(Source, 2)); 
    }
    finally
    {
      String[] Target_1 = new String[] { Target };
      SBUtils.releaseString(Target_1);
      Target = Target_1[0];
    }

    return Result;
  }

  /**
   * Places the relationships part in a "_rels" folder beside the part: "/word/document.xml" gives
   * "/word/_rels/document.xml.rels", and a root part "/x" gives "/_rels/x.rels".
   */
  public static String getRelationshipURI(String URIRef)
  {
    String Result = "";
    Result = (getPartURIPath(URIRef)) + ("/_rels/");
    Result = (Result) + (getPartURIName(URIRef));
    Result = (Result) + (".rels"); 
    return Result;
  }

  public static String getPartURIExtension(String URIRef)
  {
    String Result = "";
    // Starting one past the length makes charAt(i - 2) the last character; an empty or null input
    // skips the loop and returns "".
    int i = ((URIRef == null ? 0 : URIRef.length()) >= 1) ? ((URIRef == null ? 0 : URIRef.length()) + 1) : 0; 
    while (i > 1)
    {
      // The first dot found while scanning back ends the search, so "/a/b.tar.xml" gives "xml".
      if (URIRef != null && URIRef.charAt(i - 2) == '.')
      {
        Result = SBStrUtils.stringSubstring(URIRef, i);
        return Result;
      }
      // Hitting a slash first means the last segment has no dot; "/a.b/c" gives "" rather than a
      // folder's suffix.
      if (URIRef != null && URIRef.charAt(i - 2) == '/')
        break;

      --i;
    }

    Result = "";
    return Result;
  }

  public static String removePartURIExtension(String URIRef)
  {
    String Result = "";
    int i = ((URIRef == null ? 0 : URIRef.length()) >= 1) ? ((URIRef == null ? 0 : URIRef.length()) + 1) : 0; 
    while (i > 1)
    {
      if (URIRef != null && URIRef.charAt(i - 2) == '.')
      {
        // Keeps everything before the dot: "/a/b.xml" becomes "/a/b".
        Result = SBStrUtils.stringSubstring(URIRef, 1, (i - 2) + 1 - 1);
        return Result;
      }
      if (URIRef != null && URIRef.charAt(i - 2) == '/')
        break;

      --i;
    }

    // No dot in the last segment means the name is returned unchanged.
    Result = URIRef;
    return Result;
  }

  /**
   * Returns the 1-based position of the last '/', or 0 when there is none; getPartURIPath and
   * getPartURIName both split on this position.
   */
  static final int partURILastSeparatorPosition(String URIRef)
  {
    int Result = 0;
    int i = ((URIRef == null ? 0 : URIRef.length()) >= 1) ? ((URIRef == null ? 0 : URIRef.length()) + 1) : 0; 
    while (i > 1)
    {
      if (URIRef != null && URIRef.charAt(i - 2) == '/')
      {
        Result = i - 1;
        return Result;
      }

      --i;
    }

    Result = 0;
    return Result;
  }

  /**
   * Returns the text before the last slash: "/a/b.xml" gives "/a", "/x" gives "", and a name
   * without any slash also gives "".
   */
  public static String getPartURIPath(String URIRef)
  {
    String Result = "";
    int i = partURILastSeparatorPosition(URIRef);
    if (i < 1)
      Result = "";
    else
      Result = SBStrUtils.stringSubstring(URIRef, 1, i - 1);

    return Result;
  }

  /**
   * Returns the text after the last slash ("/a/b.xml" gives "b.xml"), or the whole input when it
   * has no slash.
   */
  public static String getPartURIName(String URIRef)
  {
    String Result = "";
    int i = partURILastSeparatorPosition(URIRef);
    if (i >= 1)
      Result = SBStrUtils.stringSubstring(URIRef, i + 1);
    else
      Result = URIRef;

    return Result;
  }

  /**
   * Returns everything after the first '?', so "/p?a=1&b=2" gives "a=1&b=2"; with no '?' the
   * result is "".
   */
  public static String getPartURIQueryComponent(String URIRef)
  {
    String Result = "";
    int i = 1;
    while ((URIRef == null ? 0 : URIRef.length()) >= i)
    {
      if (URIRef != null && URIRef.charAt(i - 1) == '?')
      {
        Result = SBStrUtils.stringSubstring(URIRef, i + 1);
        return Result;
      }

      ++i;
    }

    return Result;
  }

  /**
   * Returns the text before the first '?'; "/p?x" gives "/p".
   */
  public static String removePartIRIQueryComponent(String IRIRef)
  {
    String Result = "";
    int i = 1;
    while ((IRIRef == null ? 0 : IRIRef.length()) >= i)
    {
      if (IRIRef != null && IRIRef.charAt(i - 1) == '?')
      {
        Result = SBStrUtils.stringSubstring(IRIRef, 1, i - 1);
        return Result;
      }

      ++i;
    }

    return Result;
  }

  /**
   * Same first-'?' cut as removePartIRIQueryComponent, applied to URI form.
   */
  public static String removePartURIQueryComponent(String URIRef)
  {
    String Result = "";
    int i = 1;
    while ((URIRef == null ? 0 : URIRef.length()) >= i)
    {
      if (URIRef != null && URIRef.charAt(i - 1) == '?')
      {
        Result = SBStrUtils.stringSubstring(URIRef, 1, i - 1);
        return Result;
      }

      ++i;
    }

    return Result;
  }

  /**
   * Finds AttributeName either at the very start of the query or right after an '&', so "ab=1" is
   * not matched for name "b". For "a=1&b=2" and "b", the key becomes "&b=", found at position 4,
   * and the value runs from position 7 to the next '&' or the end, giving "2".
   */
  public static String getValueFromQueryComponent(String QueryComponent, String AttributeName)
  {
    String Result = "";
    String key = "";
    key = AttributeName;
    key = (key) + ("="); 
    try
    {
    final int ip;
    if (SBStrUtils.stringStartsWith(QueryComponent, key))
      ip = 1;
    else
    {
      // a later attribute is preceded by '&'
      key = ("&") + (key);
      ip = SBStrUtils.stringIndexOf(QueryComponent, key);
    }
    // ip below 1 means the key was not found and the result stays "".
    if (ip >= 1)
    {
      int i1 = ip + (key != null ? key.length() : 0);
      int i2 = i1;
      while ((QueryComponent == null ? 0 : QueryComponent.length()) >= i2 && QueryComponent.charAt(i2 - 1) != '&')
        ++i2;

      Result = SBStrUtils.stringSubstring(QueryComponent, i1, i2 - i1);
    }
    }
    finally
    {
      String[] key_1 = new String[] { key };
      SBUtils.releaseString(key_1);
      key = key_1[0];
    }

    return Result;
  }

  /**
   * Accepts names of the form "[N].piece" or "[N].last.piece", with an optional leading '/' and
   * the suffix compared case-insensitively. N is either a lone 0 or a decimal number without
   * leading zeros, so "[01].piece" is rejected. Nine characters is the shortest possible match,
   * "[0].piece", which also guarantees the fixed-position reads below stay in range.
   */
  public static boolean isLogicalItemSuffixName(String SuffixName)
  {
    boolean Result = false;
    if (!(SuffixName == null || SuffixName.length() < 9))
    {
      int i = 1;
      if (SuffixName.charAt(0) == '/')
        ++i;

      if (SuffixName.charAt(i - 1) != '[')
        return Result;

      ++i;
      if (SuffixName.charAt(i - 1) != '0')
      {
        if (!(SuffixName.charAt(i - 1) >= '1'))
          return Result;

        if (!(SuffixName.charAt(i - 1) <= '9'))
          return Result;

        ++i;
        while ((SuffixName == null ? 0 : SuffixName.length()) >= i && SuffixName.charAt(i - 1) >= '0' && SuffixName.charAt(i - 1) <= '9')
          ++i;

      }
      else
        ++i;

      String pieceName = SBStrUtils.stringToLowerInvariant(SBStrUtils.stringSubstring(SuffixName, i));
      Result = (pieceName.equals("].piece") || pieceName.equals("].last.piece"));
      String[] pieceName_1 = new String[] { pieceName };
      SBUtils.releaseString(pieceName_1);
      pieceName = pieceName_1[0];
    }

    return Result;
  }

  /**
   * Applies the same grammar as isLogicalItemSuffixName but returns the index and throws
   * EElOfficeXMLParseError instead of returning false. Last is reset to false first and set to
   * true only for the ".last.piece" form; "/[12].last.piece" returns 12 with Last true.
   */
  public static int parseLogicalItemSuffixName(String SuffixName, TSBBoolean Last)
  {
    int Result = 0;
    TSBBoolean.assign(false).fpcDeepCopy(Last);
    if (SuffixName == null || SuffixName.length() < 9)
      throw new EElOfficeXMLParseError(734209, "Invalid suffix name for a logical item (%s)", SuffixName);
    int i = 1;
    if (SuffixName.charAt(0) == '/')
      ++i;

    if (SuffixName.charAt(i - 1) != '[')
      throw new EElOfficeXMLParseError(734209, "Invalid suffix name for a logical item (%s)", SuffixName);

    ++i;
    if (SuffixName.charAt(i - 1) != '0')
    {
      if (!(SuffixName.charAt(i - 1) >= '1'))
        throw new EElOfficeXMLParseError(734209, "Invalid suffix name for a logical item (%s)", SuffixName);

      if (!(SuffixName.charAt(i - 1) <= '9'))
        throw new EElOfficeXMLParseError(734209, "Invalid suffix name for a logical item (%s)", SuffixName);

      Result = SuffixName.charAt(i - 1) - '0';
      ++i;
      while ((SuffixName == null ? 0 : SuffixName.length()) >= i && SuffixName.charAt(i - 1) >= '0' && SuffixName.charAt(i - 1) <= '9')
      {
        // Accumulates decimal digits left to right: "[123" gives ((1 * 10 + 2) * 10 + 3) = 123.
        Result = Result * 10 + SuffixName.charAt(i - 1) - '0';
        ++i;
      }

    }
    else
      ++i;

    String pieceName = SBStrUtils.stringToLowerInvariant(SBStrUtils.stringSubstring(SuffixName, i));
    if (pieceName.equals("].last.piece"))
      TSBBoolean.assign(true).fpcDeepCopy(Last);
    else if (!pieceName.equals("].piece"))
    {
      String[] pieceName_1 = new String[] { pieceName };
      SBUtils.releaseString(pieceName_1);
      pieceName = pieceName_1[0];
      throw new EElOfficeXMLParseError(734209, "Invalid suffix name for a logical item (%s)", SuffixName);
    }

    String[] pieceName_2 = new String[] { pieceName };
    SBUtils.releaseString(pieceName_2);
    pieceName = pieceName_2[0];
    return Result;
  }

  /**
   * Inverse of parseLogicalItemSuffixName: (3, false, true) gives "[3].piece" and (0, true, false)
   * gives "/[0].last.piece".
   */
  public static String formatLogicalItemSuffixName(int Index, boolean Last, boolean Relative)
  {
    String Result = "";
    Result = (Relative ? "" : "/");
    Result = (Result) + ("[");
    Result = (Result) + (SBStrUtils.intToStr(Index));
    if (!(Last))
      Result = (Result) + ("].piece");
    else
      Result = (Result) + ("].last.piece");
    return Result;
  }

  /**
   * Expands "_xHHHH_" escapes into one UTF-16 unit and "_xHHHHHHHH_" into two, the form
   * encodeXMLNameSimple writes for surrogate pairs. Anything else, including an underscore not
   * followed by a complete escape, is copied unchanged.
   */
  public static String decodeXMLName(String Name)
  {
    String Result = "";
    int i = 1;
    Result = "";
    while ((Name == null ? 0 : Name.length()) >= i)
    {
      // "_xHHHH_" or "_xHHHHHHHH_" escapes
      if ((i + 6 <= (Name == null ? 0 : Name.length())) && Name.charAt(i - 1) == '_' && Name.charAt(i) == 'x' && is_hexchar(Name.charAt(i + 1)) && is_hexchar(Name.charAt(i + 2)) && is_hexchar(Name.charAt(i + 3)) && is_hexchar(Name.charAt(i + 4)))
      {
        if (Name.charAt(i + 5) == '_')
        {
          // Combines four hex digits, most significant first, into one char: "_x0041_" gives 'A'.
          // The step of 7 skips the whole escape.
          Result = (Result) + ((char)(((SBMath.hexToDecDigit(Name.charAt(i + 4)) + (SBMath.hexToDecDigit(Name.charAt(i + 3)) << 4) + (SBMath.hexToDecDigit(Name.charAt(i + 2)) << 8) + (SBMath.hexToDecDigit(Name.charAt(i + 1)) << 12))))); 
          i += 7;
          continue;
        }

        // Eight digits must end with '_' at 1-based position i + 10; each group of four becomes
        // one char, and the step of 11 skips the escape.
        if ((i + 10 <= (Name == null ? 0 : Name.length())) && is_hexchar(Name.charAt(i + 5)) && is_hexchar(Name.charAt(i + 6)) && is_hexchar(Name.charAt(i + 7)) && is_hexchar(Name.charAt(i + 8)) && (Name.charAt(i + 9) == '_'))
        {
          Result = (Result) + ((char)(((SBMath.hexToDecDigit(Name.charAt(i + 4)) + (SBMath.hexToDecDigit(Name.charAt(i + 3)) << 4) + (SBMath.hexToDecDigit(Name.charAt(i + 2)) << 8) + (SBMath.hexToDecDigit(Name.charAt(i + 1)) << 12))))); 
          Result = (Result) + ((char)(((SBMath.hexToDecDigit(Name.charAt(i + 8)) + (SBMath.hexToDecDigit(Name.charAt(i + 7)) << 4) + (SBMath.hexToDecDigit(Name.charAt(i + 6)) << 8) + (SBMath.hexToDecDigit(Name.charAt(i + 5)) << 12))))); 
          i += 11;
          continue;
        }
      }

      Result = (Result) + (String.valueOf(Name.charAt(i - 1))); 
      ++i;
    }

    return Result;
  }

  /**
   * Keeps only ASCII letters, digits and '-'; every other character becomes "_x", four hex digits
   * and "_". '_' is escaped too, so decodeXMLName restores the original exactly; for example "a b"
   * becomes "a_x0020_b".
   */
  public static String encodeXMLNameSimple(String Name)
  {
    String Result = "";
    int i = 1;
    Result = "";
    while ((Name == null ? 0 : Name.length()) >= i)
    {
      char ch = Name.charAt(i - 1);
      if (((ch >= '0') && (ch <= '9')) || ((ch >= 'A') && (ch <= 'Z')) || ((ch >= 'a') && (ch <= 'z')) || (ch == '-'))
      {
        Result = (Result) + (String.valueOf(ch)); 
      }
      else
      {
        Result = (Result) + ("_x"); 
        Result = (Result) + (SBUtils.intToHex((int)ch, 4)); 
        // a surrogate pair goes into one escape of eight hex digits
        if ((Name == null ? 0 : Name.length()) > i && ch >= '\ud800' && ch <= '\udbff' && Name.charAt(i) >= '\udc00' && Name.charAt(i) <= '\udfff')
        {
          Result = (Result) + (SBUtils.intToHex((int)Name.charAt(i), 4)); 
          ++i;
        }

        Result = (Result) + ("_"); 
      }

      ++i;
    }

    return Result;
  }

  /**
   * Tries "idRel1", "idRel2" and so on until Relationships has no entry with that id, then returns
   * the first free one. Relationships must not be null, and the id is free only at the moment of
   * the call.
   */
  public static String generateUniqueIdForRelationship(TElOfficeOpenXMLRelationships Relationships)
  {
    String Result = "";
    int j = 1;
    while (true)
    {
      Result = "";
      Result = (Result) + ("idRel"); 
      Result = (Result) + (SBStrUtils.intToStr(j)); 
      if (!(Relationships.getRelationshipById(Result) != null))
        break;

      ++j;
    }

    Result = "";
    Result = (Result) + ("idRel"); 
    Result = (Result) + (SBStrUtils.intToStr(j)); 
    return Result;
  }

  /**
   * Each document kind accepts both its standard and its macro-enabled content type, while the
   * binary workbook and the two add-in kinds each have a single type. Matching is exact and
   * case-sensitive, and null or any other string maps to xdtUnknown.
   */
  public static TSBOfficeOpenXMLDocumentType getOpenXMLDocumentTypeFromContentType(String ContentType)
  {
    TSBOfficeOpenXMLDocumentType Result = TSBOfficeOpenXMLDocumentType.xdtUnknown;
    if (!ooxmlWordprocessingMLContentType.equals(ContentType) && !ooxmlWordMacroEnabledContentType.equals(ContentType))
    {
      if (!ooxmlWordprocessingMLTemplateContentType.equals(ContentType) && !ooxmlWordTemplateMacroEnabledContentType.equals(ContentType))
      {
        if (!ooxmlSpreadsheetMLContentType.equals(ContentType) && !ooxmlExcelMacroEnabledContentType.equals(ContentType))
        {
          if (!ooxmlSpreadsheetMLTemplateContentType.equals(ContentType) && !ooxmlExcelTemplateMacroEnabledContentType.equals(ContentType))
          {
            if (!ooxmlExcelBinaryMacroEnabledContentType.equals(ContentType))
            {
              if (!ooxmlExcelAddInMacroEnabledContentType.equals(ContentType))
              {
                if (!ooxmlPresentationMLContentType.equals(ContentType) && !ooxmlPowerPointMacroEnabledContentType.equals(ContentType))
                {
                  if (!ooxmlPresentationMLTemplateContentType.equals(ContentType) && !ooxmlPowerPointTemplateMacroEnabledContentType.equals(ContentType))
                  {
                    if (!ooxmlPresentationMLSlideshowContentType.equals(ContentType) && !ooxmlPowerPointSlideshowMacroEnabledContentType.equals(ContentType))
                    {
                      if (!ooxmlPowerPointAddInMacroEnabledContentType.equals(ContentType))
                      {
                        Result = TSBOfficeOpenXMLDocumentType.xdtUnknown;
                        return Result;
                      }
                      Result = TSBOfficeOpenXMLDocumentType.xdtPresentationAddIn;
                    }
                    else{
                      Result = TSBOfficeOpenXMLDocumentType.xdtPresentationSlideshow;
                    }

                  }
                  else{
                    Result = TSBOfficeOpenXMLDocumentType.xdtPresentationTemplate;
                  }

                }
                else{
                  Result = TSBOfficeOpenXMLDocumentType.xdtPresentation;
                }

              }
              else{
                Result = TSBOfficeOpenXMLDocumentType.xdtSpreadsheetAddIn;
              }

            }
            else{
              Result = TSBOfficeOpenXMLDocumentType.xdtSpreadsheetBinary;
            }

          }
          else{
            Result = TSBOfficeOpenXMLDocumentType.xdtSpreadsheetTemplate;
          }

        }
        else{
          Result = TSBOfficeOpenXMLDocumentType.xdtSpreadsheet;
        }

      }
      else{
        Result = TSBOfficeOpenXMLDocumentType.xdtDocumentTemplate;
      }

    }
    else{
      Result = TSBOfficeOpenXMLDocumentType.xdtDocument;
    }

    return Result;
  }

  /**
   * Maps OpenDocument MIME types one to one by exact, case-sensitive comparison; null or an
   * unlisted type gives odtUnknown.
   */
  public static TSBOpenOfficeDocumentType getOpenDocumentTypeFromMimeType(String MimeType)
  {
    TSBOpenOfficeDocumentType Result = TSBOpenOfficeDocumentType.odtUnknown;
    if (odfOpenDocumentTextMimeType.equals(MimeType))
      Result = TSBOpenOfficeDocumentType.odtText;
    else if (odfOpenDocumentTextTemplateMimeType.equals(MimeType))
      Result = TSBOpenOfficeDocumentType.odtTextTemplate;
    else if (odfOpenDocumentTextMasterMimeType.equals(MimeType))
      Result = TSBOpenOfficeDocumentType.odtTextMaster;
    else if (odfOpenDocumentTextWebMimeType.equals(MimeType))
      Result = TSBOpenOfficeDocumentType.odtTextWeb;
    else if (odfOpenDocumentSpreadsheetMimeType.equals(MimeType))
      Result = TSBOpenOfficeDocumentType.odtSpreadsheet;
    else if (odfOpenDocumentSpreadsheetTemplateMimeType.equals(MimeType))
      Result = TSBOpenOfficeDocumentType.odtSpreadsheetTemplate;
    else if (odfOpenDocumentDrawingMimeType.equals(MimeType))
      Result = TSBOpenOfficeDocumentType.odtDrawing;
    else if (odfOpenDocumentDrawingTemplateMimeType.equals(MimeType))
      Result = TSBOpenOfficeDocumentType.odtDrawingTemplate;
    else if (odfOpenDocumentPresentationMimeType.equals(MimeType))
      Result = TSBOpenOfficeDocumentType.odtPresentation;
    else if (odfOpenDocumentPresentationTemplateMimeType.equals(MimeType))
      Result = TSBOpenOfficeDocumentType.odtPresentationTemplate;
    else if (odfOpenDocumentChartMimeType.equals(MimeType))
      Result = TSBOpenOfficeDocumentType.odtChart;
    else if (odfOpenDocumentChartTemplateMimeType.equals(MimeType))
      Result = TSBOpenOfficeDocumentType.odtChartTemplate;
    else if (odfOpenDocumentImageMimeType.equals(MimeType))
      Result = TSBOpenOfficeDocumentType.odtImage;
    else if (odfOpenDocumentImageTemplateMimeType.equals(MimeType))
      Result = TSBOpenOfficeDocumentType.odtImageTemplate;
    else if (odfOpenDocumentFormulaMimeType.equals(MimeType))
      Result = TSBOpenOfficeDocumentType.odtFormula;
    else if (odfOpenDocumentFormulaTemplateMimeType.equals(MimeType))
      Result = TSBOpenOfficeDocumentType.odtFormulaTemplate;
    else if (odfOpenDocumentDatabaseMimeType.equals(MimeType))
      Result = TSBOpenOfficeDocumentType.odtDatabase;
    else
      Result = TSBOpenOfficeDocumentType.odtUnknown;

    return Result;
  }

  /**
   * Tries the manifest-namespaced attribute first and falls back to the attribute looked up by the
   * plain name when that yields an empty or null string.
   */
  static final String getManifestAttribute(TElXMLDOMElement StartElement, String Attribute)
  {
    String Result = "";
    Result = StartElement.getAttributeNS(odfManifestNamespace, Attribute);
    if ((Result == null ? 0 : Result.length()) == 0)
    {
      Result = StartElement.getAttribStrings(Attribute);
    }

    return Result;
  }

  /**
   * Runs from the static initializer, so later explicit calls find Initialized set and do nothing.
   */
  public static void initialize()
  {
    if (!(Initialized))
    {
      Initialized = true;
      internalInitialize();
    }

  }

  /**
   * Builds the three versioned URI objects from the same strings as the matching constant pairs,
   * then registers TElOfficeOpenXMLRelationshipTransform with SBXMLTransform.
   */
  static final void internalInitialize()
  {
    ooxmlTransformRelationship = new TElVersionURI("http://schemas.openxmlformats.org/package/2006/RelationshipTransform", "http://schemas.openxmlformats.org/package/2006/RelationshipTransform", new String[] { "http://schemas.openxmlformats.org/package/2006/RelationshipTransform", "http://schemas.openxmlformats.org/package/2005/06/RelationshipTransform" }); 
    oxpsNamespace = new TElVersionURI("http://schemas.microsoft.com/xps/2005/06", "http://schemas.microsoft.com/xps/2005/06", new String[] { "http://schemas.microsoft.com/xps/2005/06", "http://schemas.openxps.org/oxps/v1.0" }); 
    oxpsSignatureDefinitionsNamespace = new TElVersionURI("http://schemas.microsoft.com/xps/2005/06/signature-definitions", "http://schemas.microsoft.com/xps/2005/06/signature-definitions", new String[] { "http://schemas.microsoft.com/xps/2005/06/signature-definitions", "http://schemas.openxps.org/oxps/v1.0/signature-definitions" }); 
    SBXMLTransform.registerTransformClass(TElOfficeOpenXMLRelationshipTransform.class);
  }

  /**
   * Hands the three versioned URI objects to SBUtils.freeAndNil in reverse order of creation,
   * storing back whatever each holder array contains afterwards. Initialized is not reset, so
   * initialize will not rebuild them.
   */
  static final void internalFinalize()
  {
    Object[] oxpsSignatureDefinitionsNamespace_1 = new Object[] { oxpsSignatureDefinitionsNamespace };
    SBUtils.freeAndNil(oxpsSignatureDefinitionsNamespace_1);
    oxpsSignatureDefinitionsNamespace = (TElVersionURI)(oxpsSignatureDefinitionsNamespace_1[0]);
    Object[] oxpsNamespace_2 = new Object[] { oxpsNamespace };
    SBUtils.freeAndNil(oxpsNamespace_2);
    oxpsNamespace = (TElVersionURI)(oxpsNamespace_2[0]);
    Object[] ooxmlTransformRelationship_3 = new Object[] { ooxmlTransformRelationship };
    SBUtils.freeAndNil(ooxmlTransformRelationship_3);
    ooxmlTransformRelationship = (TElVersionURI)(ooxmlTransformRelationship_3[0]);
  }

  /**
   * Entry point for module teardown; it only forwards to internalFinalize.
   */
  private static void finalizeModule()
  {
    SBOfficeXMLCore.internalFinalize();
  }

}
