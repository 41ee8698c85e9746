/*
 * Static helpers that turn an Office document and its validation results into plain values:
 * integer codes for the document format and for binary, OpenXML and OpenDocument entry and
 * signature statuses, a document-type string, and string forms of signature-line settings read by
 * name. The status mappers share one scale: 0 for valid, 2 for the failure kinds each lists, 3 for
 * a missing certificate where that status exists, and 4 for null and every other value. Property
 * values are formatted through ConfigurableObject.ValueConverter.instance, and nothing is kept
 * between calls.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Office.SBOffice;
import obnorix.Office.TElOfficeDocument;
import obnorix.Office.TElOfficeOpenXMLSignatureLine;
import obnorix.Office.TSBOfficeBinaryEntryValidationStatus;
import obnorix.Office.TSBOfficeBinarySignatureValidationStatus;
import obnorix.Office.TSBOfficeDocumentFormat;
import obnorix.Office.TSBOfficeOpenXMLPartValidationStatus;
import obnorix.Office.TSBOfficeOpenXMLSignatureValidationStatus;
import obnorix.Office.TSBOpenOfficeEntryValidationStatus;
import obnorix.Office.TSBOpenOfficeSignatureValidationStatus;

class OfficeStatus {

    /**
     * Returns 0 both for a null document and for any format outside the four tested, so 0 cannot
     * tell a missing document from an unrecognized one; otherwise binary is 1, OpenXML 2, OpenXPS
     * 3 and OpenDocument 4.
     */
    public static int documentFormatCode(TElOfficeDocument document) {
        if (document == null) {
            return 0;
        }
        if (document.getDocumentFormat() == TSBOfficeDocumentFormat.dfBinary) {
            return 1;
        }
        if (document.getDocumentFormat() == TSBOfficeDocumentFormat.dfOpenXML) {
            return 2;
        }
        if (document.getDocumentFormat() == TSBOfficeDocumentFormat.dfOpenXPS) {
            return 3;
        }
        if (document.getDocumentFormat() == TSBOfficeDocumentFormat.dfOpenDocument) {
            return 4;
        }
        return 0;
    }
    
    /**
     * Reads one setting by name and returns its string form: SignatureLineCount is answered first,
     * and every other name addresses a signature line of the document's OpenXML part.
     * XmlSecurityException passes through as is, while any other exception from the body reaches
     * StreamUtils.throwCoded with code 0x00100004 and the text Invalid value.
     */
    public static String getConfigProperty(TElOfficeDocument document, String name)
     {
        String result = null;
        try
        {
            if (SBStrUtils.stringEquals(name, "SignatureLineCount", true)) {
                // Without a document or an OpenXML part the count is reported as 0 rather than
                // failing, so non-OpenXML documents read as having no signature lines.
                if ((document == null) || (document.getOpenXMLDocument() == null)) {
                    result = ConfigurableObject.ValueConverter.instance.formatLong(0L);
                } else {
                    result = ConfigurableObject.ValueConverter.instance.formatLong(
                        document.getOpenXMLDocument().getSignatureLineCount());
                }
            } else {
                // For any other name the same missing-document case returns the as-is form of an
                // empty string before the name is checked, so an unknown name is not reported on
                // this path.
                if ((document == null) || (document.getOpenXMLDocument() == null)) {
                    return ConfigurableObject.ValueConverter.instance.asIs("");
                }
                int get = 0;
                    String part = name;
                    // a trailing index selects the signature line; without one the first line is used
                    if (CoreUtils.hasBracketIndex(name)) {
                        // stripBrackets yields the property name matched below and parseIntText
                        // the line index, both taken from the same full name.
                        part = CoreUtils.stripBrackets(name);
                        get = CoreUtils.parseIntText(name);
                    }
                    
                    // The bound is checked before the name is matched: with 3 signature lines
                    // indices 0 to 2 pass and 3 or -1 fail, and with no lines even index 0 fails,
                    // so every name except SignatureLineCount errors there.
                    if ((get < 0) || (get >= document.getOpenXMLDocument().getSignatureLineCount())) {
                        CoreUtils.throwIntError(0x00100004, "Property index out of bound");
                    }
                    
                    // sl is the selected signature line; each branch below reads one of its fields
                    // and formats it with the ValueConverter method for that field's kind: asIs
                    // for text, formatBoolean for flags, formatBytes for image data, formatLong
                    // for numbers.
                    TElOfficeOpenXMLSignatureLine sl = document.getOpenXMLDocument().getSignatureLine(get);
                    if (SBStrUtils.stringEquals(part, "SignatureLineAdditionalSignatureInfo", 
                            true)) {
                        result = ConfigurableObject.ValueConverter.instance.asIs(
                            sl.getAdditionalSignatureInfo());
                    } else {
                        if (SBStrUtils.stringEquals(part, "SignatureLineAllowComments", true)) {
                            result = ConfigurableObject.ValueConverter.instance.formatBoolean(
                                sl.getAllowComments());
                        } else {
                            if (SBStrUtils.stringEquals(part, "SignatureLineID", true)) {
                                result = ConfigurableObject.ValueConverter.instance.asIs(
                                    sl.getID());
                            } else {
                                long lval = 0;
                                if (SBStrUtils.stringEquals(part, "SignatureLineImageData", 
                                        true)) {
                                    result = ConfigurableObject.ValueConverter.instance.formatBytes(
                                        sl.getImageData());
                                } else {
                                    if (SBStrUtils.stringEquals(part, 
                                            "SignatureLineSignatureProviderId", true)) {
                                        result = ConfigurableObject.ValueConverter.instance.asIs(
                                            sl.getSignatureProviderId());
                                    } else {
                                        if (SBStrUtils.stringEquals(part, 
                                                "SignatureLineSignatureProviderUrl",
                                                true)) {
                                            result = ConfigurableObject.ValueConverter.instance.asIs(
                                                sl.getSignatureProviderUrl());
                                        } else {
                                            if (SBStrUtils.stringEquals(part,
                                                    "SignatureLineShowSignDate", true)) {
                                                result = ConfigurableObject.ValueConverter.instance.formatBoolean(
                                                    sl.getShowSignDate());
                                            } else {
                                                if (SBStrUtils.stringEquals(part,
                                                        "SignatureLineSigningInstructions", true)) {
                                                    result = ConfigurableObject.ValueConverter.instance.asIs(
                                                        sl.getSigningInstructions());
                                                } else {
                                                    if (SBStrUtils.stringEquals(part,
                                                            "SignatureLineSuggestedSigner", true)) {
                                                        result = ConfigurableObject.ValueConverter.instance.asIs(
                                                            sl.getSuggestedSigner());
                                                    } else {
                                                        if (SBStrUtils.stringEquals(part,
                                                                "SignatureLineSuggestedSigner2", true)) {
                                                            result = ConfigurableObject.ValueConverter.instance.asIs(
                                                                sl.getSuggestedSigner2());
                                                        } else {
                                                            if (SBStrUtils.stringEquals(part,
                                                                    "SignatureLineSuggestedSignerEmail", true)) {
                                                                result = ConfigurableObject.ValueConverter.instance.asIs(
                                                                    sl.getSuggestedSignerEmail());
                                                            } else {
                                                               // Signed is derived rather than stored: true exactly
                                                               // when the line has a signature handler attached.
                                                               if (SBStrUtils.stringEquals(part, 
                                                                       "SignatureLineSigned", true)) {
                                                                   result = ConfigurableObject.ValueConverter.instance.formatBoolean(
                                                                       (sl.getSignatureHandler() != null));
                                                               } else {
                                                                   // The index comes from a linear search of the
                                                                   // document's signature handlers comparing references
                                                                   // with ==, not equals; it stays -1 when the line is
                                                                   // unsigned or its handler is not in that list.
                                                                   // Example: handlers [A, B, C] and a line bound to B
                                                                   // give 1.
                                                                   if (SBStrUtils.stringEquals(part,
                                                                           "SignatureLineSignatureIndex", true)) {
                                                                       if (sl.getSignatureHandler() != null) {
                                                                           lval = -1;
                                                                           int i = 0;
                                                                           int hi = document.getOpenXMLDocument().
                                                                               getSignatureHandlerCount();
                                                                           // The loop stops at the first match, so if one
                                                                           // handler appeared twice the lower index would be
                                                                           // reported.
                                                                           while (i <= hi - 1) {
                                                                               if (document.getOpenXMLDocument().getSignatureHandlers(i) == sl.getSignatureHandler()) {
                                                                                   lval = (long)(i);
                                                                                   break;
                                                                               }
                                                                               ++i;
                                                                           }
                                                                       } else {
                                                                           lval = -1;
                                                                       }
                                                                       result = ConfigurableObject.ValueConverter.instance.formatLong(
                                                                           lval);
                                                                   } else {
                                                                       // Any name not matched above raises an error that
                                                                       // quotes the name, or leaves it out when name is
                                                                       // null.
                                                                       CoreUtils.throwError(((name != null) ? ("Unknown config property name: "
                                                                           + name) : "Unknown config property name: "));
                                                                   }
                                                               }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
            }
        }
        catch(XmlSecurityException e) { throw e;  }
        catch(Exception e) { StreamUtils.throwCoded(e, 0x00100004, "Invalid value");  }
        return result;
    }
    
    /**
     * Entry statuses have no certificate case, so this mapper yields only 0, 2 or 4; the explicit
     * bevsEntryNotSigned branch returns the same 4 as the fallback for null or unlisted values.
     */
    public static int binaryEntryStatusCode(TSBOfficeBinaryEntryValidationStatus status) {
        if (status != null) {
            if (status == TSBOfficeBinaryEntryValidationStatus.bevsValid) {
                return 0;
            }
            if ((status == TSBOfficeBinaryEntryValidationStatus.bevsInvalidSignature) 
                    || (status == TSBOfficeBinaryEntryValidationStatus.bevsInvalidDigest)
                    || (status == TSBOfficeBinaryEntryValidationStatus.bevsEntryIsMissing)) {
                return 2;
            }
            if (status == TSBOfficeBinaryEntryValidationStatus.bevsEntryNotSigned) {
                return 4;
            }
        }
        return 4;
    }
    
    /**
     * bsvsValidButNotEntries counts as a failure, 2, since only bsvsValid yields 0;
     * bsvsNoCertificate gives 3, and null or any unlisted status gives 4.
     */
    public static int binarySignatureStatusCode(TSBOfficeBinarySignatureValidationStatus status) {
        if (status != null) {
            if (status == TSBOfficeBinarySignatureValidationStatus.bsvsValid) {
                return 0;
            }
            if ((status == TSBOfficeBinarySignatureValidationStatus.bsvsValidButNotEntries)
                    || (status == TSBOfficeBinarySignatureValidationStatus.bsvsInvalidSignature)
                    || (status == TSBOfficeBinarySignatureValidationStatus.bsvsInvalidPackageObjectReferenceDigest)
                    || (status == TSBOfficeBinarySignatureValidationStatus.bsvsInvalidApplicationObjectReferenceDigest)
                    || (status == TSBOfficeBinarySignatureValidationStatus.bsvsInvalidReferenceDigest)) {
                return 2;
            }
            if (status == TSBOfficeBinarySignatureValidationStatus.bsvsNoCertificate) {
                return 3;
            }
        }
        return 4;
    }
    
    /**
     * Part statuses map to 0 for pvsValid, 2 for a bad signature, digest or content type or a
     * missing part, and 4 otherwise including null; no 3 is produced.
     */
    public static int openXMLPartStatusCode(TSBOfficeOpenXMLPartValidationStatus status) {
        if (status != null) {
            if (status == TSBOfficeOpenXMLPartValidationStatus.pvsValid) {
                return 0;
            }
            if ((status == TSBOfficeOpenXMLPartValidationStatus.pvsInvalidSignature)
                    || (status == TSBOfficeOpenXMLPartValidationStatus.pvsInvalidDigest)
                    || (status == TSBOfficeOpenXMLPartValidationStatus.pvsInvalidContentType)
                    || (status == TSBOfficeOpenXMLPartValidationStatus.pvsPartIsMissing)) {
                return 2;
            }
        }
        return 4;
    }
    
    /**
     * Mirrors binarySignatureStatusCode for OpenXML: svsValidButNotParts and the three
     * reference-digest failures give 2, svsNoCertificate 3, and null or unlisted values 4.
     */
    public static int openXMLSignatureStatusCode(TSBOfficeOpenXMLSignatureValidationStatus status) {
        if (status != null) {
            if (status == TSBOfficeOpenXMLSignatureValidationStatus.svsValid) {
                return 0;
            }
            if ((status == TSBOfficeOpenXMLSignatureValidationStatus.svsValidButNotParts)
                    || (status == TSBOfficeOpenXMLSignatureValidationStatus.svsInvalidSignature)
                    || (status == TSBOfficeOpenXMLSignatureValidationStatus.svsInvalidPackageObjectReferenceDigest)
                    || (status == TSBOfficeOpenXMLSignatureValidationStatus.svsInvalidApplicationObjectReferenceDigest)
                    || (status == TSBOfficeOpenXMLSignatureValidationStatus.svsInvalidReferenceDigest)) {
                return 2;
            }
            if (status == TSBOfficeOpenXMLSignatureValidationStatus.svsNoCertificate) {
                return 3;
            }
        }
        return 4;
    }
    
    /**
     * OpenDocument entries follow the entry pattern: oevsValid 0, invalid signature or digest or a
     * missing entry 2, everything else including null 4.
     */
    public static int openOfficeEntryStatusCode(TSBOpenOfficeEntryValidationStatus status) {
        if (status != null) {
            if (status == TSBOpenOfficeEntryValidationStatus.oevsValid) {
                return 0;
            }
            if ((status == TSBOpenOfficeEntryValidationStatus.oevsInvalidSignature)
                    || (status == TSBOpenOfficeEntryValidationStatus.oevsInvalidDigest)
                    || (status == TSBOpenOfficeEntryValidationStatus.oevsEntryIsMissing)) {
                return 2;
            }
        }
        return 4;
    }
    
    /**
     * Unlike the OpenXML signature mapper, only one reference-digest status is listed;
     * osvsValidButNotEntries is still failure code 2, and osvsNoCertificate gives 3.
     */
    public static int openOfficeSignatureStatusCode(TSBOpenOfficeSignatureValidationStatus status) {
        if (status != null) {
            if (status == TSBOpenOfficeSignatureValidationStatus.osvsValid) {
                return 0;
            }
            if ((status == TSBOpenOfficeSignatureValidationStatus.osvsValidButNotEntries)
                    || (status == TSBOpenOfficeSignatureValidationStatus.osvsInvalidSignature)
                    || (status == TSBOpenOfficeSignatureValidationStatus.osvsInvalidReferenceDigest)) {
                return 2;
            }
            if (status == TSBOpenOfficeSignatureValidationStatus.osvsNoCertificate) {
                return 3;
            }
        }
        return 4;
    }
    
    /**
     * Picks the first non-null part in the order binary, OpenXML, OpenDocument, OpenXPS; the first
     * three are named through SBOffice, XPS gets a fixed name, and Unknown is returned for a null
     * document or one with no part set. This order differs from documentFormatCode, which tests
     * OpenXPS before OpenDocument.
     */
    public static String getDocumentType(TElOfficeDocument document) {
        String result = "Unknown";
        if (document == null) {
            return result;
        }
        if (document.getBinaryDocument() != null) {
            result = SBOffice.binaryDocumentTypeToString(document.getBinaryDocument().getDocumentType());
        } else {
            if (document.getOpenXMLDocument() != null) {
                result = SBOffice.openXMLDocumentTypeToString(document.getOpenXMLDocument().getDocumentType());
            } else {
                if (document.getOpenDocument() != null) {
                    result = SBOffice.openDocumentTypeToString(document.getOpenDocument().getDocumentType());
                } else {
                    if (document.getOpenXPSDocument() != null) {
                        result = "XPS";
                    }
                }
            }
        }
        return result;
    }
    
    
}
