/*
 * Answers named property lookups about a trusted service status list, one trust service provider
 * in it and one of that provider's services, plus an optional history instance of the service, and
 * returns each value as a string. getTslProperty compares the name against a fixed chain of names.
 * A plain name returns a scalar field or the outer XML of the element behind it. A bracketed name
 * goes either through a language lookup or through a numeric index into a list. Qualifier lists
 * and additional-information lists are read by XPath over the extension XML and joined with
 * commas, the same format that joinWithCommas builds and splitCommaList takes apart.
 * serviceStatusCode turns a service status URI into a small integer code.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElStringList;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;
import obnorix.XMLSecurity.SBTrustedList;
import obnorix.XMLSecurity.TElTSLExtensionList;
import obnorix.XMLSecurity.TElTSLInternationalNames;
import obnorix.XMLSecurity.TElTSLMultiLangStringList;
import obnorix.XMLSecurity.TElTSLMultiLangURIList;
import obnorix.XMLSecurity.TElTSLServiceHistoryInstance;
import obnorix.XMLSecurity.TElTSLTSPService;
import obnorix.XMLSecurity.TElTSLTSPType;
import obnorix.XMLSecurity.TElTrustServiceStatusList;

/**
 * Holds only static helpers and no fields, so nothing is shared between calls and the methods can
 * be called in any order.
 */
class TslPropertyReader {

    /**
     * True when the name begins with "Qualified" or "TSL". Every name that getTslProperty checks
     * starts with one of these two prefixes, including the log names, but a true result does not
     * mean getTslProperty recognises the name.
     */
    public static boolean isTslProperty(String partName) {
        if (SBStrUtils.stringStartsWith(partName, "Qualified", true)) {
            return true;
        }
        return SBStrUtils.stringStartsWith(partName, "TSL", true);
    }

    // Resolves a TSL property by name; a "Name[...]" form selects an entry by language or by index.
    public static String getTslProperty(String partName,
                                        TElTrustServiceStatusList tsl,
                                        TElTSLTSPType tspType,
                                        TElTSLTSPService tspService,
                                        TElTSLServiceHistoryInstance hInst) {
        // The unquoter holds the name. For bracketed forms, unwrapValue pulls out the text that
        // follows the given prefix.
        ValueUnquoter unquoter = new ValueUnquoter();
        unquoter.text = partName;
        // The two log names are checked before the null test below. They are answered from the
        // shared trusted-list manager even when no list, provider or service is passed.
        if (SBStrUtils.stringEquals(unquoter.text, "TSLsRetrieveLog", true)) {
            return SBTrustedList.tslManager().getRetrieveLog().getText();
        }
        if (SBStrUtils.stringEquals(unquoter.text, "TSLsValidationLog", true)) {
            return SBTrustedList.tslManager().getValidationLog().getText();
        }

        // result stays "" on any path that does not set it, so out-of-range indexes and missing
        // inputs come back as an empty string rather than null.
        String result = "";

        // If the list, provider or service is null, every remaining name yields "", including
        // names that would otherwise be reported as unknown at the end. Only hInst may be null and
        // still reach the checks below.
        if (!(tsl != null) || !(tspType != null) || !(tspService != null)) {
            return result;
        }

        // When a history instance is given, its status is returned; otherwise the current status
        // from the service information is used.
        if (SBStrUtils.stringEquals(unquoter.text, "QualifiedStatus", true)) {
            if (hInst == null) {
                result = tspService.getServiceInformation().getServiceStatus();
                return result;
            }
            result = hInst.getServiceStatus();
            return result;
        }

        if (SBStrUtils.stringEquals(unquoter.text, "TSLXML", true)) {
            // Returns the whole list document as XML text, taken from its root element.
            result = tsl.getXMLDocument().getDocumentElement().getOuterXML();
            return result;
        }

        if (SBStrUtils.stringEquals(unquoter.text, "TSLVersionIdentifier", true)) {
            // Numeric scheme fields are returned as decimal text through CoreUtils.intToString.
            result = CoreUtils.intToString(tsl.getSchemeInformation().getTSLVersionIdentifier());
            return result;
        }

        if (SBStrUtils.stringEquals(unquoter.text, "TSLSequenceNumber", true)) {
            result = CoreUtils.intToString(tsl.getSchemeInformation().getTSLSequenceNumber());
            return result;
        }

        if (SBStrUtils.stringEquals(unquoter.text, "TSLType", true)) {
            return tsl.getSchemeInformation().getTSLType();
        }

        // Plain-name checks like this one also require the element's XML to exist. When it is
        // null, the name skips its bracketed form, which needs a "[", and continues down the rest
        // of the chain. It ends in the unknown-name report when hInst is null, or in "" when hInst
        // is not null.
        if (SBStrUtils.stringEquals(unquoter.text, "TSLSchemeName", true) &&
            tsl.getSchemeInformation().getSchemeName().getXMLElement() != null) {
            result = tsl.getSchemeInformation().getSchemeName().getXMLElement().getOuterXML();
            return result;
        }

        // Bracketed forms are prefix matches tested after the matching plain name, so
        // "TSLSchemeName[en]" never matches the exact check above. The value unwrapValue returns
        // for the prefix is used as the language to look up.
        if (SBStrUtils.stringStartsWith(unquoter.text, "TSLSchemeName[", true)) {
            return findNameByLanguage(tsl.getSchemeInformation().getSchemeName(), unquoter.unwrapValue("TSLSchemeName["));
        }

        if (SBStrUtils.stringEquals(unquoter.text, "TSLSchemeOperatorName", true) &&
            tsl.getSchemeInformation().getSchemeOperatorName().getXMLElement() != null) {
            result = tsl.getSchemeInformation().getSchemeOperatorName().getXMLElement().getOuterXML();
            return result;
        }

        if (SBStrUtils.stringStartsWith(unquoter.text, "TSLSchemeOperatorName[", true)) {
            return findNameByLanguage(tsl.getSchemeInformation().getSchemeOperatorName(), unquoter.unwrapValue("TSLSchemeOperatorName["));
        }

        if (SBStrUtils.stringEquals(unquoter.text, "TSLSchemeOperatorAddress", true) &&
            tsl.getSchemeInformation().getSchemeOperatorAddress().getXMLElement() != null) {
            result = tsl.getSchemeInformation().getSchemeOperatorAddress().getXMLElement().getOuterXML();
            return result;
        }

        if (SBStrUtils.stringEquals(unquoter.text, "TSLSchemeInformationURI", true) &&
            tsl.getSchemeInformation().getSchemeInformationURI().getXMLElement() != null) {
            result = tsl.getSchemeInformation().getSchemeInformationURI().getXMLElement().getOuterXML();
            return result;
        }

        if (SBStrUtils.stringStartsWith(unquoter.text, "TSLSchemeInformationURI[", true)) {
            return findUriByLanguage(tsl.getSchemeInformation().getSchemeInformationURI(), unquoter.unwrapValue("TSLSchemeInformationURI["));
        }

        if (SBStrUtils.stringEquals(unquoter.text, "TSLStatusDeterminationApproach", true)) {
            return tsl.getSchemeInformation().getStatusDeterminationApproach();
        }

        if (SBStrUtils.stringEquals(unquoter.text, "TSLSchemeTypeCommunityRules", true) &&
            tsl.getSchemeInformation().getSchemeTypeCommunityRules().getXMLElement() != null) {
            result = tsl.getSchemeInformation().getSchemeTypeCommunityRules().getXMLElement().getOuterXML();
            return result;
        }

        if (SBStrUtils.stringStartsWith(unquoter.text, "TSLSchemeTypeCommunityRules[", true)) {
            return findUriByLanguage(tsl.getSchemeInformation().getSchemeTypeCommunityRules(), unquoter.unwrapValue("TSLSchemeTypeCommunityRules["));
        }

        if (SBStrUtils.stringEquals(unquoter.text, "TSLSchemeTerritory", true)) {
            return tsl.getSchemeInformation().getSchemeTerritory();
        }

        // Concatenates the outer XML of each policy URI element in list order, with no separator
        // between them. An empty policy list returns "". With two policies the result is the first
        // element's XML followed directly by the second's.
        if (SBStrUtils.stringEquals(unquoter.text, "TSLPolicies", true)) {
            result = "";
            int index = 0;
            int upper = tsl.getSchemeInformation().getPolicyOrLegalNotice().getTSLPolicies().getCount();
            if (upper - 1 >= 0) {
                do {
                    String item = tsl.getSchemeInformation().getPolicyOrLegalNotice().getTSLPolicies().getURI(index).getXMLElement().getOuterXML();
                    // result starts as "" and a null item is skipped, so this concatenation never
                    // yields null.
                    result = result != null ? (item != null ? result.concat(item) : result) : item;
                    index += 1;
                } while (index != upper);
            }
            return result;
        }

        if (SBStrUtils.stringStartsWith(unquoter.text, "TSLPolicies[", true)) {
            return findUriByLanguage(tsl.getSchemeInformation().getPolicyOrLegalNotice().getTSLPolicies(), unquoter.unwrapValue("TSLPolicies["));
        }

        // Same concatenation as for TSLPolicies, but over the legal-notice string elements.
        if (SBStrUtils.stringEquals(unquoter.text, "TSLLegalNotices", true)) {
            result = "";
            int index = 0;
            int upper = tsl.getSchemeInformation().getPolicyOrLegalNotice().getTSLLegalNotices().getCount();
            if (upper - 1 >= 0) {
                do {
                    String item = tsl.getSchemeInformation().getPolicyOrLegalNotice().getTSLLegalNotices().getString(index).getXMLElement().getOuterXML();
                    result = result != null ? (item != null ? result.concat(item) : result) : item;
                    index += 1;
                } while (index != upper);
            }
            return result;
        }

        if (SBStrUtils.stringStartsWith(unquoter.text, "TSLLegalNotices[", true)) {
            // Legal notices are multilingual strings rather than URIs, so this uses
            // findStringByLanguage.
            return findStringByLanguage(tsl.getSchemeInformation().getPolicyOrLegalNotice().getTSLLegalNotices(), unquoter.unwrapValue("TSLLegalNotices["));
        }

        if (SBStrUtils.stringEquals(unquoter.text, "TSLHistoricalInformationPeriod", true)) {
            result = CoreUtils.intToString(tsl.getSchemeInformation().getHistoricalInformationPeriod());
            return result;
        }

        if (SBStrUtils.stringEquals(unquoter.text, "TSLListIssueDateTime", true)) {
            result = CoreUtils.dateToString(tsl.getSchemeInformation().getListIssueDateTime());
            return result;
        }

        if (SBStrUtils.stringEquals(unquoter.text, "TSLNextUpdate", true)) {
            // The date is read through getValue of the next-update object before it is formatted.
            result = CoreUtils.dateToString(tsl.getSchemeInformation().getNextUpdate().getValue());
            return result;
        }

        if (SBStrUtils.stringEquals(unquoter.text, "TSLDistributionPoints", true) &&
            tsl.getSchemeInformation().getDistributionPoints().getXMLElement() != null) {
            result = tsl.getSchemeInformation().getDistributionPoints().getXMLElement().getOuterXML();
            return result;
        }

        if (SBStrUtils.stringStartsWith(unquoter.text, "TSLDistributionPoints[", true)) {
            // Index forms parse the extracted text as a number, with -1 as the fallback. Text that
            // does not parse therefore falls into the negative-index branch and returns "". For a
            // list of two points, an index of 1 returns the second URI and an index of 2 returns
            // "".
            int index = (int) (CoreUtils.parseLongOrDefault(unquoter.unwrapValue("TSLDistributionPoints["), -1L));
            if (index < 0 || index >= tsl.getSchemeInformation().getDistributionPoints().getCount()) {
                return result;
            }
            // Unlike the extension index forms, this returns the URI string itself rather than
            // element XML.
            result = tsl.getSchemeInformation().getDistributionPoints().getURI(index);
            return result;
        }

        if (SBStrUtils.stringEquals(unquoter.text, "TSLSchemeExtensions", true) &&
            tsl.getSchemeInformation().getSchemeExtensions().getXMLElement() != null) {
            result = tsl.getSchemeInformation().getSchemeExtensions().getXMLElement().getOuterXML();
            return result;
        }

        if (SBStrUtils.stringStartsWith(unquoter.text, "TSLSchemeExtensions[", true)) {
            int index = (int) (CoreUtils.parseLongOrDefault(unquoter.unwrapValue("TSLSchemeExtensions["), -1L));
            if (index < 0 || index >= tsl.getSchemeInformation().getSchemeExtensions().getCount()) {
                return result;
            }
            // Extension index forms return the outer XML of the selected extension element.
            result = tsl.getSchemeInformation().getSchemeExtensions().getExtension(index).getXMLElement().getOuterXML();
            return result;
        }

        if (SBStrUtils.stringEquals(unquoter.text, "TSLTSPXML", true) &&
            tspType.getXMLElement() != null) {
            result = tspType.getXMLElement().getOuterXML();
            return result;
        }

        if (SBStrUtils.stringEquals(unquoter.text, "TSLTSPName", true) &&
            tspType.getTSPInformation().getTSPName().getXMLElement() != null) {
            result = tspType.getTSPInformation().getTSPName().getXMLElement().getOuterXML();
            return result;
        }

        if (SBStrUtils.stringStartsWith(unquoter.text, "TSLTSPName[", true)) {
            return findNameByLanguage(tspType.getTSPInformation().getTSPName(), unquoter.unwrapValue("TSLTSPName["));
        }

        if (SBStrUtils.stringEquals(unquoter.text, "TSLTSPTradeName", true) &&
            tspType.getTSPInformation().getTSPTradeName().getXMLElement() != null) {
            result = tspType.getTSPInformation().getTSPTradeName().getXMLElement().getOuterXML();
            return result;
        }

        if (SBStrUtils.stringStartsWith(unquoter.text, "TSLTSPTradeName[", true)) {
            return findNameByLanguage(tspType.getTSPInformation().getTSPTradeName(), unquoter.unwrapValue("TSLTSPTradeName["));
        }

        if (SBStrUtils.stringEquals(unquoter.text, "TSLTSPInformationURI", true) &&
            tspType.getTSPInformation().getTSPInformationURI().getXMLElement() != null) {
            result = tspType.getTSPInformation().getTSPInformationURI().getXMLElement().getOuterXML();
            return result;
        }

        if (SBStrUtils.stringStartsWith(unquoter.text, "TSLTSPInformationURI[", true)) {
            return findUriByLanguage(tspType.getTSPInformation().getTSPInformationURI(), unquoter.unwrapValue("TSLTSPInformationURI["));
        }

        // The address has only this plain form, so a bracketed address name is not matched here
        // and falls through to the end of the chain.
        if (SBStrUtils.stringEquals(unquoter.text, "TSLTSPAddress", true) &&
            tspType.getTSPInformation().getTSPAddress().getXMLElement() != null) {
            result = tspType.getTSPInformation().getTSPAddress().getXMLElement().getOuterXML();
            return result;
        }

        if (SBStrUtils.stringEquals(unquoter.text, "TSLTSPInformationExtensions", true) &&
            tspType.getTSPInformation().getTSPInformationExtensions().getXMLElement() != null) {
            result = tspType.getTSPInformation().getTSPInformationExtensions().getXMLElement().getOuterXML();
            return result;
        }

        if (SBStrUtils.stringStartsWith(unquoter.text, "TSLTSPInformationExtensions[", true)) {
            int index = (int) (CoreUtils.parseLongOrDefault(unquoter.unwrapValue("TSLTSPInformationExtensions["), -1L));
            if (index < 0 || index >= tspType.getTSPInformation().getTSPInformationExtensions().getCount()) {
                return result;
            }
            result = tspType.getTSPInformation().getTSPInformationExtensions().getExtension(index).getXMLElement().getOuterXML();
            return result;
        }

        if (SBStrUtils.stringEquals(unquoter.text, "TSLTSPServiceXML", true) &&
            tspService.getXMLElement() != null) {
            result = tspService.getXMLElement().getOuterXML();
            return result;
        }

        // The service type identifier is returned as the raw string from the service information,
        // with no XML wrapping.
        if (SBStrUtils.stringEquals(unquoter.text, "TSLTSPServiceTypeIdentifier", true)) {
            result = tspService.getServiceInformation().getServiceTypeIdentifier();
            return result;
        }

        if (SBStrUtils.stringEquals(unquoter.text, "TSLTSPServiceName", true) &&
            tspService.getServiceInformation().getServiceName().getXMLElement() != null) {
            result = tspService.getServiceInformation().getServiceName().getXMLElement().getOuterXML();
            return result;
        }

        if (SBStrUtils.stringStartsWith(unquoter.text, "TSLTSPServiceName[", true)) {
            return findNameByLanguage(tspService.getServiceInformation().getServiceName(), unquoter.unwrapValue("TSLTSPServiceName["));
        }

        // Unlike QualifiedStatus, this always reads the current service status and ignores hInst.
        if (SBStrUtils.stringEquals(unquoter.text, "TSLTSPServiceStatus", true)) {
            result = tspService.getServiceInformation().getServiceStatus();
            return result;
        }

        if (SBStrUtils.stringEquals(unquoter.text, "TSLTSPServiceStatusStartingTime", true)) {
            result = CoreUtils.dateToString(tspService.getServiceInformation().getStatusStartingTime());
            return result;
        }

        if (SBStrUtils.stringEquals(unquoter.text, "TSLTSPSchemeServiceDefinitionURI", true) &&
            tspService.getServiceInformation().getSchemeServiceDefinitionURI().getXMLElement() != null) {
            result = tspService.getServiceInformation().getSchemeServiceDefinitionURI().getXMLElement().getOuterXML();
            return result;
        }

        if (SBStrUtils.stringStartsWith(unquoter.text, "TSLTSPSchemeServiceDefinitionURI[", true)) {
            return findUriByLanguage(tspService.getServiceInformation().getSchemeServiceDefinitionURI(), unquoter.unwrapValue("TSLTSPSchemeServiceDefinitionURI["));
        }

        if (SBStrUtils.stringEquals(unquoter.text, "TSLTSPServiceDefinitionURI", true) &&
            tspService.getServiceInformation().getTSPServiceDefinitionURI().getXMLElement() != null) {
            result = tspService.getServiceInformation().getTSPServiceDefinitionURI().getXMLElement().getOuterXML();
            return result;
        }

        if (SBStrUtils.stringStartsWith(unquoter.text, "TSLTSPServiceDefinitionURI[", true)) {
            return findUriByLanguage(tspService.getServiceInformation().getTSPServiceDefinitionURI(), unquoter.unwrapValue("TSLTSPServiceDefinitionURI["));
        }

        // Supply points have only the whole-element form; no bracketed variant is recognised for
        // them.
        if (SBStrUtils.stringEquals(unquoter.text, "TSLTSPServiceSupplyPoints", true) &&
            tspService.getServiceInformation().getServiceSupplyPoints().getXMLElement() != null) {
            result = tspService.getServiceInformation().getServiceSupplyPoints().getXMLElement().getOuterXML();
            return result;
        }

        if (SBStrUtils.stringEquals(unquoter.text, "TSLTSPServiceInformationExtensions", true) &&
            tspService.getServiceInformation().getServiceInformationExtensions().getXMLElement() != null) {
            result = tspService.getServiceInformation().getServiceInformationExtensions().getXMLElement().getOuterXML();
            return result;
        }

        if (SBStrUtils.stringStartsWith(unquoter.text, "TSLTSPServiceInformationExtensions[", true)) {
            int index = (int) (CoreUtils.parseLongOrDefault(unquoter.unwrapValue("TSLTSPServiceInformationExtensions["), -1L));
            if (index < 0 || index >= tspService.getServiceInformation().getServiceInformationExtensions().getCount()) {
                return result;
            }
            result = tspService.getServiceInformation().getServiceInformationExtensions().getExtension(index).getXMLElement().getOuterXML();
            return result;
        }

        // Both the qualifier lookup and the additional-information lookup read the current
        // service's extension list. The history-instance variants further down read hInst's list
        // instead.
        if (SBStrUtils.stringEquals(unquoter.text, "TSLTSPServiceQualifiers", true)) {
            return qualifierUris(tspService.getServiceInformation().getServiceInformationExtensions());
        }

        if (SBStrUtils.stringEquals(unquoter.text, "TSLTSPAdditionalServiceInformation", true)) {
            return additionalServiceUris(tspService.getServiceInformation().getServiceInformationExtensions());
        }

        // Answered before the hInst block, so callers can test for a history instance without
        // triggering the unknown-name report. The answer is the string "True" or "False".
        if (SBStrUtils.stringEquals(unquoter.text, "TSLTSPHistoryInstance", true)) {
            return hInst != null ? "True" : "False";
        }

        // History-instance names are only recognised when hInst is non-null. With a null hInst
        // they fall through to the unknown-name report like any other unmatched name.
        if (hInst != null) {
            if (SBStrUtils.stringEquals(unquoter.text, "TSLTSPHistoryInstanceXML", true) &&
                hInst.getXMLElement() != null) {
                result = hInst.getXMLElement().getOuterXML();
                return result;
            }

            if (SBStrUtils.stringEquals(unquoter.text, "TSLTSPHistoryInstanceServiceTypeIdentifier", true)) {
                return hInst.getServiceTypeIdentifier();
            }

            if (SBStrUtils.stringEquals(unquoter.text, "TSLTSPHistoryInstanceServiceName", true) &&
                hInst.getServiceName().getXMLElement() != null) {
                result = hInst.getServiceName().getXMLElement().getOuterXML();
                return result;
            }

            if (SBStrUtils.stringStartsWith(unquoter.text, "TSLTSPHistoryInstanceServiceName[", true)) {
                // As with the service name, the language lookup only runs when the plain form did
                // not match.
                return findNameByLanguage(hInst.getServiceName(), unquoter.unwrapValue("TSLTSPHistoryInstanceServiceName["));
            }

            if (SBStrUtils.stringEquals(unquoter.text, "TSLTSPHistoryInstanceServiceStatus", true)) {
                result = hInst.getServiceStatus();
                return result;
            }

            if (SBStrUtils.stringEquals(unquoter.text, "TSLTSPHistoryInstanceServiceStatusStartingTime", true)) {
                return CoreUtils.dateToString(hInst.getStatusStartingTime());
            }

            if (SBStrUtils.stringEquals(unquoter.text, "TSLTSPHistoryInstanceServiceInformationExtensions", true) &&
                hInst.getServiceInformationExtensions().getXMLElement() != null) {
                result = hInst.getServiceInformationExtensions().getXMLElement().getOuterXML();
                return result;
            }

            if (SBStrUtils.stringStartsWith(unquoter.text, "TSLTSPHistoryInstanceServiceInformationExtensions[", true)) {
                int index = (int) (CoreUtils.parseLongOrDefault(unquoter.unwrapValue("TSLTSPHistoryInstanceServiceInformationExtensions["), -1L));
                if (index < 0 || index >= hInst.getServiceInformationExtensions().getCount()) {
                    return result;
                }
                result = hInst.getServiceInformationExtensions().getExtension(index).getXMLElement().getOuterXML();
                return result;
            }

            // Same comma-joined qualifier list as TSLTSPServiceQualifiers, but read from the
            // history instance's extensions.
            if (SBStrUtils.stringEquals(unquoter.text, "TSLTSPHistoryInstanceQualifiers", true)) {
                return qualifierUris(hInst.getServiceInformationExtensions());
            }

            if (SBStrUtils.stringEquals(unquoter.text, "TSLTSPHistoryInstanceAdditionalServiceInformation", true)) {
                return additionalServiceUris(hInst.getServiceInformationExtensions());
            }

            // Unmatched names with a history instance yield an empty value without reporting.
            return result;
        }

        // Reached only when the list, provider and service are present, hInst is null and no
        // branch matched. The name is appended to the message, and "" is returned if throwError
        // returns.
        String message = unquoter.text;
        CoreUtils.throwError((message != null ? "Unknown config property name: ".concat(message) : "Unknown config property name: "));
        return result;
    }

    /**
     * Scans the names in order and returns the value of the first entry whose language matches.
     * When a language appears twice, the first entry wins; no match or an empty list gives "".
     */
    static String findNameByLanguage(TElTSLInternationalNames names, String language) {
        int index = 0;
        String result = "";
        int upper = names.getCount();
        if (upper - 1 >= 0) {
            do {
                if (SBStrUtils.stringEquals(names.getName(index).getLanguage(), language, true)) {
                    result = names.getName(index).getValue();
                    return result;
                }
                index += 1;
            } while (index != upper);
        }
        return result;
    }

    /**
     * Same first-match scan as findNameByLanguage, over a multilingual string list, returning the
     * matching string's value.
     */
    static String findStringByLanguage(TElTSLMultiLangStringList strings, String language) {
        int index = 0;
        String result = "";
        int upper = strings.getCount();
        if (upper - 1 >= 0) {
            do {
                if (SBStrUtils.stringEquals(strings.getString(index).getLanguage(), language, true)) {
                    result = strings.getString(index).getValue();
                    return result;
                }
                index += 1;
            } while (index != upper);
        }
        return result;
    }

    /**
     * Same first-match scan, returning the matching entry's URI text.
     */
    static String findUriByLanguage(TElTSLMultiLangURIList uris, String language) {
        int index = 0;
        String result = "";
        int upper = uris.getCount();
        if (upper - 1 >= 0) {
            do {
                if (SBStrUtils.stringEquals(uris.getURI(index).getLanguage(), language, true)) {
                    result = uris.getURI(index).getURI();
                    return result;
                }
                index += 1;
            } while (index != upper);
        }
        return result;
    }

    /**
     * Fills strings with the trimmed, non-empty comma-separated items of the input, after clearing
     * whatever it held before. For "a, b,,c " the list ends as a, b, c. A null or empty input
     * leaves the list empty, and a null list returns at once with no effect.
     */
    public static void splitCommaList(String commaSeparatedStr, TElStringList strings) {
        String item = "";
        String str = commaSeparatedStr;
        if (!(strings != null)) {
            return;
        }
        strings.clear();
        while ((str != null ? str.length() : 0) > 0) {
            // CoreUtils.indexOf reports positions relative to CoreUtils.baseIndex(), and a result
            // below that base means no comma was found.
            int subStrLength = CoreUtils.indexOf(str, ",");
            if (!(subStrLength >= CoreUtils.baseIndex())) {
                // No more separators: the rest is the last item.
                item = str;
                str = "";
            } else {
                // The item length is the comma's position minus the base, so the item ends just
                // before the comma. The remainder is then taken from one past the comma's
                // position, which skips the comma itself.
                item = CoreUtils.substring(str, CoreUtils.baseIndex(), subStrLength - CoreUtils.baseIndex());
                subStrLength += 1;
                str = CoreUtils.substringFrom(str, subStrLength);
            }

            // Trimming happens before the emptiness test, so items made only of spaces are dropped
            // as well.
            item = CoreUtils.trimString(item);
            if (!CoreUtils.isNullOrEmpty(item)) {
                strings.add(item);
            }
        }
    }

    /**
     * Joins the string form of each entry with commas. This reverses splitCommaList for lists with
     * no empty or comma-containing items. A null or empty list gives "".
     */
    public static String joinWithCommas(TElStringList strings) {
        String list = "";
        if (!(strings != null)) {
            return list;
        }
        int index = 0;
        int upper = strings.getCount();
        if (upper - 1 >= 0) {
            do {
                Object value = strings.get(index);
                String item = value != null ? value.toString() : null;
                // Each entry is followed by a comma, so ["a","b"] builds "a,b,". A null entry adds
                // only the comma.
                list = list != null ? (item != null ? list.concat(item) : list) : item;
                list = list != null ? list.concat(",") : ",";
                index += 1;
            } while (index != upper);
        }
        // Drops the single trailing comma, turning "a,b," into "a,b". An empty string is left
        // unchanged.
        if (!CoreUtils.isNullOrEmpty(list)) {
            list = CoreUtils.substring(list, CoreUtils.baseIndex(), (list != null ? list.length() : 0) - 1);
        }
        return list;
    }

    /**
     * Compares the status exactly and case-sensitively against a fixed set of service status URIs
     * and returns the code of the one that matches. A null or empty status gives 1. The
     * trusted-list status URIs give 2 through 14, the generic service status URIs give 15 through
     * 19, and any other string gives 0.
     */
    public static int serviceStatusCode(String status) {
        int result = 0;
        String value = status;
        if ((value != null ? value.length() : 0) == 0) {
            result = 1;
            return result;
        }

        // The URIs are distinct exact strings, so the order of these checks does not change the
        // outcome. For example, the granted URI still returns 2 although it is tested after the
        // URIs for codes 8 through 14.
        String expected = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/undersupervision";
        if (value != null ? value.equals(expected) : false) {
            result = 8;
            return result;
        }

        expected = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/supervisionincessation";
        if (value != null ? value.equals(expected) : false) {
            result = 9;
            return result;
        }

        expected = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/supervisionceased";
        if (value != null ? value.equals(expected) : false) {
            result = 10;
            return result;
        }

        expected = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/supervisionrevoked";
        if (value != null ? value.equals(expected) : false) {
            result = 11;
            return result;
        }

        expected = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/accredited";
        if (value != null ? value.equals(expected) : false) {
            result = 12;
            return result;
        }

        expected = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/accreditationceased";
        if (value != null ? value.equals(expected) : false) {
            result = 13;
            return result;
        }

        expected = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/accreditationrevoked";
        if (value != null ? value.equals(expected) : false) {
            result = 14;
            return result;
        }

        expected = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/granted";
        if (value != null ? value.equals(expected) : false) {
            result = 2;
            return result;
        }

        expected = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/withdrawn";
        if (value != null ? value.equals(expected) : false) {
            result = 3;
            return result;
        }

        expected = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/setbynationallaw";
        if (value != null ? value.equals(expected) : false) {
            result = 4;
            return result;
        }

        expected = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/deprecatedbynationallaw";
        if (value != null ? value.equals(expected) : false) {
            result = 5;
            return result;
        }

        expected = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/recognisedatnationallevel";
        if (value != null ? value.equals(expected) : false) {
            result = 6;
            return result;
        }

        expected = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/deprecatedatnationallevel";
        if (value != null ? value.equals(expected) : false) {
            result = 7;
            return result;
        }

        expected = "http://uri.etsi.org/TrstSvc/Svcstatus/inaccord";
        if (value != null ? value.equals(expected) : false) {
            result = 15;
            return result;
        }

        expected = "http://uri.etsi.org/TrstSvc/Svcstatus/expired";
        if (value != null ? value.equals(expected) : false) {
            result = 16;
            return result;
        }

        expected = "http://uri.etsi.org/TrstSvc/Svcstatus/suspended";
        if (value != null ? value.equals(expected) : false) {
            result = 17;
            return result;
        }

        expected = "http://uri.etsi.org/TrstSvc/Svcstatus/revoked";
        if (value != null ? value.equals(expected) : false) {
            result = 18;
            return result;
        }

        expected = "http://uri.etsi.org/TrstSvc/Svcstatus/notinaccord";
        if (value != null ? value.equals(expected) : false) {
            result = 19;
            return result;
        }

        return result;
    }

    /**
     * Collects the text of each URI element under each extension's AdditionalServiceInformation in
     * ext's XML and joins the texts with commas. Nodes that are not elements, and empty texts, are
     * skipped. Returns "" when ext has no XML element or nothing matched.
     */
    static String additionalServiceUris(TElTSLExtensionList ext) {
        String result = "";
        String uriStr = "";
        if (!(ext.getXMLElement() != null)) {
            return result;
        }

        TElXMLNodeSet uris = null;
        // The tsl prefix used in the XPath must be bound in this map before selectNodes runs, so
        // that the prefixed names in the path can be resolved.
        TElXMLNamespaceMap ns = new TElXMLNamespaceMap();
        try {
            ns.addNamespace("tsl", "http://uri.etsi.org/02231/v2#");
            // The path is relative to the extension list element, so it starts from the Extension
            // children directly below that element.
            uris = ext.getXMLElement().selectNodes("tsl:Extension/tsl:AdditionalServiceInformation/tsl:URI", ns);
            try {
                int cnt = uris.getCount();
                if (cnt - 1 >= 0) {
                    int i = 0;
                    do {
                        TElXMLDOMNode uri = uris.getNode(i);
                        if (uri instanceof TElXMLDOMElement) {
                            uriStr = ((TElXMLDOMElement) uri).getTextContent();
                            if (!CoreUtils.isNullOrEmpty(uriStr)) {
                                result = result != null ? (uriStr != null ? result.concat(uriStr) : result) : uriStr;
                                // A comma follows every URI that is kept, and the last comma is
                                // removed after the loop, so the URIs "x" and "y" give "x,y".
                                result = result != null ? result.concat(",") : ",";
                            }
                        }

                        i += 1;
                    } while (i != cnt);
                }
            } finally {
                // The finally blocks pass the node set and the namespace map to CoreUtils.ignore
                // even when selection or reading throws.
                CoreUtils.ignore(uris);
            }
        } finally {
            CoreUtils.ignore(ns);
        }

        if (!CoreUtils.isNullOrEmpty(result)) {
            result = CoreUtils.substring(result, CoreUtils.baseIndex(), (result != null ? result.length() : 0) - 1);
        }
        return result;
    }

    /**
     * Same scan as additionalServiceUris, but over each Qualifier element inside Qualifications,
     * QualificationElement and Qualifiers. It takes each element's uri attribute instead of its
     * text, and skips empty values.
     */
    static String qualifierUris(TElTSLExtensionList ext) {
        String result = "";
        String uriStr = "";
        if (!(ext.getXMLElement() != null)) {
            return result;
        }

        TElXMLNodeSet uris = null;
        TElXMLNamespaceMap ns = new TElXMLNamespaceMap();
        try {
            ns.addNamespace("tsl", "http://uri.etsi.org/02231/v2#");
            // The qualifier elements sit in a second namespace, so the ext prefix is bound
            // alongside tsl.
            ns.addNamespace("ext", "http://uri.etsi.org/TrstSvc/SvcInfoExt/eSigDir-1999-93-EC-TrustedList/#");
            uris = ext.getXMLElement().selectNodes("tsl:Extension/ext:Qualifications/ext:QualificationElement/ext:Qualifiers/ext:Qualifier", ns);
            try {
                int cnt = uris.getCount();
                if (cnt - 1 >= 0) {
                    int i = 0;
                    do {
                        TElXMLDOMNode uri = uris.getNode(i);
                        if (uri instanceof TElXMLDOMElement) {
                            uriStr = ((TElXMLDOMElement) uri).getAttribStrings("uri");
                            if (!CoreUtils.isNullOrEmpty(uriStr)) {
                                result = result != null ? (uriStr != null ? result.concat(uriStr) : result) : uriStr;
                                result = result != null ? result.concat(",") : ",";
                            }
                        }

                        i += 1;
                    } while (i != cnt);
                }
            } finally {
                CoreUtils.ignore(uris);
            }
        } finally {
            CoreUtils.ignore(ns);
        }

        if (!CoreUtils.isNullOrEmpty(result)) {
            result = CoreUtils.substring(result, CoreUtils.baseIndex(), (result != null ? result.length() : 0) - 1);
        }
        return result;
    }
}
