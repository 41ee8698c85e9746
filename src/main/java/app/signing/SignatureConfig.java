/*
 * Holds the settings and results of one signature: signer values, algorithms, validity settings,
 * dates and signature-policy fields. The constructor seeds all of them with empty or fixed
 * defaults, and reset does so again. Text-keyed access goes through setConfigProperty,
 * getConfigProperty and isKnownProperty, which share one list of property names and aliases. Typed
 * setters and getters convert dates and the policy hash between strings and stored values.
 * copyFrom fills this object from another SignatureConfig and then lets Item copy its own part,
 * while setValidity builds up policyName across calls until resetValidity clears it.
 */
package app.signing;

import java.util.Date;

import obnorix.Base.TSBCertificateValidity;

public class SignatureConfig extends Item {
	/**
	 * signatureIndex and signatureCount start at -1, and validity, timeUnit and validationMode
	 * start at 3, 0 and 1, the same values resetValidity restores.
	 */
	protected int signatureIndex, signatureCount, validity, timeUnit, validationMode;
	protected String signerName, signatureAlgorithm, policyName, digestAlgorithm,
			productionPlace, sigPolicyHashAlgorithm, sigPolicyId, sigPolicyUri, sigPolicyDescription, sigPolicyExplicitText,
			sigPolicyNoticeOrganization;
	protected byte[] signerCertificate, signatureValue, signedData, sigPolicyHash;
	protected Date signingTime, validFrom, validTo;
	protected boolean pssUsed, usePss;
	protected int[] sigPolicyNoticeNumbers;

	/**
	 * Every field gets a non-null default here, and reset assigns the same values, so a field
	 * added to the class needs its default set in both places.
	 */
	public SignatureConfig() {
		super();

		signatureIndex = -1;
		signatureCount = -1;
		signerName = "";
		signerCertificate = CoreUtils.emptyBytes();
		signatureValue = CoreUtils.emptyBytes();
		signatureAlgorithm = "";
		validity = 3;
		timeUnit = 0;
		validationMode = 1;
		policyName = "";
		signingTime = CoreUtils.defaultDate();
		validFrom = CoreUtils.defaultDate();
		validTo = CoreUtils.defaultDate();
		pssUsed = false;
		signedData = CoreUtils.emptyBytes();
		digestAlgorithm = "SHA256";
		usePss = false;
		productionPlace = "";
		sigPolicyHash = CoreUtils.emptyBytes();
		sigPolicyHashAlgorithm = "";
		sigPolicyId = "";
		sigPolicyUri = "";
		sigPolicyDescription = "";
		sigPolicyExplicitText = "";
		sigPolicyNoticeNumbers = new int[0];
		sigPolicyNoticeOrganization = "";
	}

	/**
	 * Restores policyName, validity, timeUnit and validationMode to their constructor defaults, so
	 * the next setValidity starts appending to an empty policy name; every other field keeps its
	 * value.
	 */
	public void resetValidity() {
		policyName = "";
		validity = 3;
		timeUnit = 0;
		validationMode = 1;
	}

	/**
	 * Sets every field back to the value the constructor gives it.
	 */
	public void reset() {
		signatureIndex = -1;
		signatureCount = -1;
		signerName = "";
		signerCertificate = CoreUtils.emptyBytes();
		signatureValue = CoreUtils.emptyBytes();
		signatureAlgorithm = "";
		validity = 3;
		timeUnit = 0;
		validationMode = 1;
		policyName = "";
		signingTime = CoreUtils.defaultDate();
		validFrom = CoreUtils.defaultDate();
		validTo = CoreUtils.defaultDate();
		pssUsed = false;
		signedData = CoreUtils.emptyBytes();
		digestAlgorithm = "SHA256";
		usePss = false;
		productionPlace = "";
		sigPolicyHash = CoreUtils.emptyBytes();
		sigPolicyHashAlgorithm = "";
		sigPolicyId = "";
		sigPolicyUri = "";
		sigPolicyDescription = "";
		sigPolicyExplicitText = "";
		sigPolicyNoticeNumbers = new int[0];
		sigPolicyNoticeOrganization = "";
	}

	/**
	 * value must be a SignatureConfig; null also fails the instanceof test and reaches
	 * CoreUtils.throwInvalidObjectType before any field is read, and Item's part is copied last by
	 * super.copyFrom.
	 */
	@Override
	public void copyFrom(Item value) {
		SignatureConfig result;

		result = (value instanceof SignatureConfig) ? (SignatureConfig)value : null;
		if (result == null) CoreUtils.throwInvalidObjectType();

		signatureIndex = result.signatureIndex;
		signatureCount = result.signatureCount;
		signerName = result.signerName;
		// Only signerCertificate, signatureValue and signedData pass through
		// CoreUtils.copyOfBytes; the other fields are plain assignments, so sigPolicyHash,
		// sigPolicyNoticeNumbers and the Date objects end up referenced by both configs.
		signerCertificate = CoreUtils.copyOfBytes(result.signerCertificate);
		signatureValue = CoreUtils.copyOfBytes(result.signatureValue);
		signatureAlgorithm = result.signatureAlgorithm;
		validity = result.validity;
		timeUnit = result.timeUnit;
		validationMode = result.validationMode;
		policyName = result.policyName;
		signingTime = result.signingTime;
		validFrom = result.validFrom;
		validTo = result.validTo;
		pssUsed = result.pssUsed;
		signedData = CoreUtils.copyOfBytes(result.signedData);
		digestAlgorithm = result.digestAlgorithm;
		usePss = result.usePss;
		productionPlace = result.productionPlace;
		sigPolicyHash = result.sigPolicyHash;
		sigPolicyHashAlgorithm = result.sigPolicyHashAlgorithm;
		sigPolicyId = result.sigPolicyId;
		sigPolicyUri = result.sigPolicyUri;
		sigPolicyDescription = result.sigPolicyDescription;
		sigPolicyExplicitText = result.sigPolicyExplicitText;
		sigPolicyNoticeNumbers = result.sigPolicyNoticeNumbers;
		sigPolicyNoticeOrganization = result.sigPolicyNoticeOrganization;

		super.copyFrom(value);
	}

	/**
	 * Matches name against the property names and aliases with CoreUtils.equalsIgnoreCaseNullable,
	 * so both PolicyUNNumbers and SigPolicyNoticeNumbers set sigPolicyNoticeNumbers, and each
	 * value is converted by ValueConverter. SigPolicyHashAlgorithm is also passed through
	 * HashAlgorithms.normalizeName. Both UsePSS and PSSUsed write usePss, not pssUsed. A name
	 * matching none of them ends in CoreUtils.throwError, whose message leaves out the name when
	 * it is null.
	 */
	protected void setConfigProperty(String name, String value) {
		if (CoreUtils.equalsIgnoreCaseNullable(name, "UsePSS") || CoreUtils.equalsIgnoreCaseNullable(name, "PSSUsed")) usePss = ConfigurableObject.ValueConverter.instance.validateBoolean(value);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "ProductionPlace")) productionPlace = ConfigurableObject.ValueConverter.instance.asText(value);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "SigPolicyID")) sigPolicyId = ConfigurableObject.ValueConverter.instance.asText(value);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "SigPolicyDescription")) sigPolicyDescription = ConfigurableObject.ValueConverter.instance.asText(value);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "SigPolicyHash")) sigPolicyHash = ConfigurableObject.ValueConverter.instance.validateBytes(value);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "SigPolicyHashAlgorithm")) sigPolicyHashAlgorithm = HashAlgorithms.normalizeName(ConfigurableObject.ValueConverter.instance.asText(value));
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "SigPolicyURI")) sigPolicyUri = ConfigurableObject.ValueConverter.instance.asText(value);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "SigPolicyExplicitText") || CoreUtils.equalsIgnoreCaseNullable(name, "PolicyExplicitText")) sigPolicyExplicitText = ConfigurableObject.ValueConverter.instance.asText(value);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "SigPolicyNoticeNumbers") || CoreUtils.equalsIgnoreCaseNullable(name, "PolicyUNNumbers")) sigPolicyNoticeNumbers = ConfigurableObject.ValueConverter.instance.parseIntArray(value, new int[0]);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "SigPolicyNoticeOrganization") || CoreUtils.equalsIgnoreCaseNullable(name, "PolicyUNOrganization")) sigPolicyNoticeOrganization = ConfigurableObject.ValueConverter.instance.asText(value);
		else CoreUtils.throwError((name != null) ? "Unknown config property name: " + name : "Unknown config property name: ");
	}

	/**
	 * On repeated calls each one extends policyName further until resetValidity or reset empties
	 * it, while validity and timeUnit keep only the latest converted codes.
	 */
	public void setValidity(String name, TSBCertificateValidity value, int timeUnitValue) {
		String str;

		// the given name is appended to the current policy name
		str = policyName;
		// Example: with policyName "A" and name "B" the result is "AB"; a null name keeps "A", and
		// a null policyName is simply replaced by name.
		if (str != null) policyName = (name == null) ? str : str + name; else policyName = name;
		validity = HashAlgorithms.certValidityCode(value);
		timeUnit = HashAlgorithms.sameCode(timeUnitValue);
	}

	/**
	 * Must list exactly the names that setConfigProperty and getConfigProperty accept, currently
	 * fourteen including aliases, so a property added there has to be added here too.
	 */
	protected boolean isKnownProperty(String name) {
		return CoreUtils.equalsIgnoreCaseNullable(name, "UsePSS") || CoreUtils.equalsIgnoreCaseNullable(name, "PSSUsed") ||
				CoreUtils.equalsIgnoreCaseNullable(name, "ProductionPlace") ||
				CoreUtils.equalsIgnoreCaseNullable(name, "SigPolicyID") ||
				CoreUtils.equalsIgnoreCaseNullable(name, "SigPolicyDescription") ||
				CoreUtils.equalsIgnoreCaseNullable(name, "SigPolicyHash") ||
				CoreUtils.equalsIgnoreCaseNullable(name, "SigPolicyHashAlgorithm") ||
				CoreUtils.equalsIgnoreCaseNullable(name, "SigPolicyURI") ||
				CoreUtils.equalsIgnoreCaseNullable(name, "SigPolicyExplicitText") ||
				CoreUtils.equalsIgnoreCaseNullable(name, "SigPolicyNoticeNumbers") ||
				CoreUtils.equalsIgnoreCaseNullable(name, "SigPolicyNoticeOrganization") ||
				CoreUtils.equalsIgnoreCaseNullable(name, "PolicyExplicitText") ||
				CoreUtils.equalsIgnoreCaseNullable(name, "PolicyUNNumbers") ||
				CoreUtils.equalsIgnoreCaseNullable(name, "PolicyUNOrganization");
	}

	/**
	 * Follows setConfigProperty name for name and formats each field back to text through
	 * ValueConverter; an alias reads the same field as its partner.
	 */
	protected String getConfigProperty(String name) {
		if (CoreUtils.equalsIgnoreCaseNullable(name, "UsePSS") || CoreUtils.equalsIgnoreCaseNullable(name, "PSSUsed")) return ConfigurableObject.ValueConverter.instance.formatBoolean(usePss);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "ProductionPlace")) return ConfigurableObject.ValueConverter.instance.asIs(productionPlace);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "SigPolicyID")) return ConfigurableObject.ValueConverter.instance.asIs(sigPolicyId);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "SigPolicyDescription")) return ConfigurableObject.ValueConverter.instance.asIs(sigPolicyDescription);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "SigPolicyHash")) return ConfigurableObject.ValueConverter.instance.formatBytes(sigPolicyHash);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "SigPolicyHashAlgorithm")) return ConfigurableObject.ValueConverter.instance.asIs(sigPolicyHashAlgorithm);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "SigPolicyURI")) return ConfigurableObject.ValueConverter.instance.asIs(sigPolicyUri);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "SigPolicyExplicitText") || CoreUtils.equalsIgnoreCaseNullable(name, "PolicyExplicitText")) return ConfigurableObject.ValueConverter.instance.asIs(sigPolicyExplicitText);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "SigPolicyNoticeNumbers") || CoreUtils.equalsIgnoreCaseNullable(name, "PolicyUNNumbers")) return ConfigurableObject.ValueConverter.instance.formatIntArray(sigPolicyNoticeNumbers);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "SigPolicyNoticeOrganization") || CoreUtils.equalsIgnoreCaseNullable(name, "PolicyUNOrganization")) return ConfigurableObject.ValueConverter.instance.asIs(sigPolicyNoticeOrganization);
		else { CoreUtils.throwError((name != null) ? "Unknown config property name: " + name : "Unknown config property name: ");
		// Java still needs a return on this branch, because the compiler does not treat the
		// throwError call as ending the method.
		return null; }
	}

	public void setSigningTime(String value) {
		// The text is converted by CoreUtils.parseDate, and getSigningTime turns it back with
		// CoreUtils.dateToString.
		signingTime = CoreUtils.parseDate(value);
	}

	public void setDigestAlgorithm(String value) {
		// A null or empty value restores the default "SHA256" instead of being passed to
		// HashAlgorithms.normalizeName.
		digestAlgorithm = CoreUtils.isNullOrEmpty(value) ? "SHA256" : HashAlgorithms.normalizeName(value);
	}

	public void setSigPolicyHash(String value) {
		// Takes hex text; getSigPolicyHash converts the stored bytes back to hex.
		sigPolicyHash = CoreUtils.hexToBytes(value);
	}

	public int getSignatureCount() {
		return signatureCount;
	}

	public void setSigPolicyHashAlgorithm(String value) {
		sigPolicyHashAlgorithm = HashAlgorithms.normalizeName(value);
	}

	public String getSignerName() {
		return signerName;
	}

	public void setSigPolicyId(String value) {
		sigPolicyId = value;
	}

	public void setSigPolicyUri(String value) {
		sigPolicyUri = value;
	}

	/**
	 * Returns the stored array itself, not a copy, so changes the caller makes alter this config;
	 * the same holds for getSignatureValue and getSignedData.
	 */
	public byte[] getSignerCertificate() {
		return signerCertificate;
	}

	public byte[] getSignatureValue() {
		return signatureValue;
	}

	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public int getTimeUnit() {
		return timeUnit;
	}

	public int getValidity() {
		return validity;
	}

	public int getValidationMode() {
		return validationMode;
	}

	public String getPolicyName() {
		return policyName;
	}

	/**
	 * The three date getters return text from CoreUtils.dateToString rather than the Date objects.
	 */
	public String getSigningTime() {
		return CoreUtils.dateToString(signingTime);
	}

	public String getValidFrom() {
		return CoreUtils.dateToString(validFrom);
	}

	public String getValidTo() {
		return CoreUtils.dateToString(validTo);
	}

	public boolean isPssUsed() {
		return pssUsed;
	}

	public byte[] getSignedData() {
		return signedData;
	}

	public String getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public String getSigPolicyHash() {
		// A null hash is passed with length 0, so hash.length is never read on null.
		byte[] hash = sigPolicyHash;
		return CoreUtils.bytesToHex(hash, 0, hash != null ? hash.length : 0);
	}

	public String getSigPolicyHashAlgorithm() {
		return sigPolicyHashAlgorithm;
	}

	public String getSigPolicyId() {
		return sigPolicyId;
	}

	public String getSigPolicyUri() {
		return sigPolicyUri;
	}
}
