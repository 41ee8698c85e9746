/*
 * Converts SAML metadata contact types and key uses between enum values and their lowercase
 * attribute strings. The parsers throw EElSAMLError with code 725009 on any text they do not
 * recognize. The formatters return an empty string for a value they do not map.
 */
package obnorix.SAMLCommon;

import obnorix.Base.SBStrUtils;

public final class SBXMLSAMLMetadata {
	static final String SWrongEntityIDTypeValue = "md:entityIDType values are limited to 1024 characters length";

/**
 * Each of the five contact types maps to its lowercase word; any other value, including null,
 * leaves the result as "".
 */
public static final String contactTypeToStr(TSBSAMLContactType value) {
    String Result = "";
    
    if (value == TSBSAMLContactType.sctTechnical)
    	Result = "technical";
    else if (value == TSBSAMLContactType.sctSupport)
    	Result = "support";
    else if (value == TSBSAMLContactType.sctAdministrative)
    	Result = "administrative";
    else if (value == TSBSAMLContactType.sctBilling)
    	Result = "billing";
    else if (value == TSBSAMLContactType.sctOther)
    	Result = "other";
    return Result;
}
/**
 * The starting value sctTechnical is returned only when the input is "technical", because
 * unmatched input throws instead of falling back to it.
 */
public static final TSBSAMLContactType strToContactType(String value) {
    TSBSAMLContactType Result = TSBSAMLContactType.sctTechnical;
    if (SBStrUtils.stringEquals(value, "technical"))
    	Result = TSBSAMLContactType.sctTechnical;
    else if (SBStrUtils.stringEquals(value, "support"))
    	Result = TSBSAMLContactType.sctSupport;
    else if (SBStrUtils.stringEquals(value, "administrative"))
    	Result = TSBSAMLContactType.sctAdministrative;
    else if (SBStrUtils.stringEquals(value, "billing"))
    	Result = TSBSAMLContactType.sctBilling;
    else if (SBStrUtils.stringEquals(value, "other"))
    	Result = TSBSAMLContactType.sctOther;
    else
    	throw new EElSAMLError(725009, "Invalid XML element.");
    
    return Result;
}
/**
 * Only encryption and signing have a string form; skuNone, or any other value, gives "".
 */
public static final String keyUsageToStr(TSBSAMLKeyUse value) {
    String Result = "";
    
    if (value == TSBSAMLKeyUse.skuEncryption)
    	Result = "encryption";
    else if (value == TSBSAMLKeyUse.skuSigning)
    	Result = "signing";
    return Result;
}
/**
 * No string parses to skuNone, so skuNone does not round-trip: keyUsageToStr gives "" for it, and
 * passing "" here throws.
 */
public static final TSBSAMLKeyUse strToKeyUsage(String value) {
    TSBSAMLKeyUse Result = TSBSAMLKeyUse.skuNone;
    if (SBStrUtils.stringEquals(value, "encryption"))
    	Result = TSBSAMLKeyUse.skuEncryption;
    else if (SBStrUtils.stringEquals(value, "signing"))
    	Result = TSBSAMLKeyUse.skuSigning;
    else
    	throw new EElSAMLError(725009, "Invalid XML element.");
    
    return Result;
}
}
