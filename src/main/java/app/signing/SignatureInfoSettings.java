/*
 * Settings for one Office signature: an info object holding text, comments, suggested signers,
 * images, type and addresses, plus id, line index, mode, flags and expire time. setConfigProperty
 * and getConfigProperty read and write these as text under sixteen case-insensitive keys, and pass
 * any other key to the parent. reset and the constructor leave the same defaults, and copyFrom
 * copies every field and then defers to the parent.
 */
package app.signing;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Office.TElOfficeXMLSignatureInfoV1;

public class SignatureInfoSettings extends ClaimedRoleHolder {
	/**
	 * Kept within 0 to 5 by setMode. reset sets it to 0.
	 */
	protected int mode = 0;
	protected boolean enabled = true;
	protected boolean autoCertificate = false;
	protected boolean autoSign = false;
	/**
	 * The same empty value is restored by reset.
	 */
	protected Date expireTime = SBDateUtils.emptyDateTime();
	/**
	 * This class never replaces this object. reset clears it in place and copyFrom assigns into
	 * it.
	 */
	protected TElOfficeXMLSignatureInfoV1 signatureInfo = new TElOfficeXMLSignatureInfoV1();
	protected String officeSignatureId;
	protected int lineIndex;

	public SignatureInfoSettings() {
		super();
		signatureInfo.setIncluded(true);
		// officeSignatureId starts as "#auto" and lineIndex as -1, and reset restores both values.
		officeSignatureId = "#auto";
		lineIndex = -1;
	}

	public String getSignatureComments() {
		return signatureInfo.getSignatureComments();
	}

	public String getExpireTimeText() {
		// Gives the same text that getConfigProperty returns for the ExpireTime key.
		return CoreUtils.dateToString(expireTime);
	}

	/**
	 * Like the constructor, this leaves enabled true, so a reset item matches a new one in that
	 * flag.
	 */
	@Override
	public void reset() {
		super.reset();
		mode = 0;
		enabled = true;
		autoCertificate = false;
		autoSign = false;
		expireTime = SBDateUtils.emptyDateTime();
		// setIncluded runs after clear, so the included flag ends true whatever clear does to it,
		// matching the constructor.
		signatureInfo.clear();
		signatureInfo.setIncluded(true);
		officeSignatureId = "#auto";
		lineIndex = -1;
	}

	public void setMode(int value) {
		// Out-of-range values fall back to 0 rather than failing. setMode(3) stores 3, while
		// setMode(7) and setMode(-1) both store 0.
		mode = ((((value < 0) || (value > 5)) ? (0) : (value)));
	}

	@Override
	public void copyFrom(Item source) {
		// A source of any other type goes to throwInvalidObjectType before any field is touched.
		boolean goodType = source instanceof SignatureInfoSettings;
		if (!goodType) {
			CoreUtils.throwInvalidObjectType();
		}
		mode = (goodType ? ((SignatureInfoSettings)source).mode : null);
		enabled = (goodType ? ((SignatureInfoSettings)source).enabled : null);
		autoCertificate = (goodType ? ((SignatureInfoSettings)source).autoCertificate : null);
		autoSign = (goodType ? ((SignatureInfoSettings)source).autoSign : null);
		// expireTime is a plain reference assignment, so both items hold the same Date object.
		expireTime = (goodType ? ((SignatureInfoSettings)source).expireTime : null);
		signatureInfo.assign((goodType ? ((SignatureInfoSettings)source).signatureInfo : null));
		officeSignatureId = (goodType ? ((SignatureInfoSettings)source).officeSignatureId : null);
		lineIndex = (goodType ? ((SignatureInfoSettings)source).lineIndex : null);
		// The parent's fields are copied last, after this class's own fields.
		super.copyFrom(source);
	}

	@Override
	protected void setConfigProperty(String key, String value) {
		// Keys match case-insensitively, so "signtime" hits the SignTime branch. Any key not
		// listed here goes to the parent's setConfigProperty.
		if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureInfoIncluded")) {
			signatureInfo.setIncluded(ConfigurableObject.ValueConverter.instance.validateBoolean(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureInfoText")) {
			signatureInfo.setSignatureText(ConfigurableObject.ValueConverter.instance.asText(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureInfoComments")) {
			signatureInfo.setSignatureComments(ConfigurableObject.ValueConverter.instance.asText(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureInfoDelegateSuggestedSigner")) {
			signatureInfo.setDelegateSuggestedSigner(ConfigurableObject.ValueConverter.instance.asText(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureInfoDelegateSuggestedSigner2")) {
			signatureInfo.setDelegateSuggestedSigner2(ConfigurableObject.ValueConverter.instance.asText(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureInfoDelegateSuggestedSignerEmail")) {
			signatureInfo.setDelegateSuggestedSignerEmail(ConfigurableObject.ValueConverter.instance.asText(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureInfoImage")) {
			// The three image keys are decoded by validateBytes. SignatureType and
			// SignatureLineIndex go through validateInt, and the text keys through asText.
			signatureInfo.setSignatureImage(ConfigurableObject.ValueConverter.instance.validateBytes(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureInfoValidLnImage")) {
			signatureInfo.setValidSignatureLnImage(ConfigurableObject.ValueConverter.instance.validateBytes(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureInfoInvalidLnImage")) {
			signatureInfo.setInvalidSignatureLnImage(ConfigurableObject.ValueConverter.instance.validateBytes(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureInfoSignatureType")) {
			signatureInfo.setSignatureType(ConfigurableObject.ValueConverter.instance.validateInt(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureInfoAddress1")) {
			// Both address keys are stored in the V2 part of the info object rather than on it
			// directly.
			signatureInfo.getSignatureInfoV2().setAddress1(ConfigurableObject.ValueConverter.instance.asText(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureInfoAddress2")) {
			signatureInfo.getSignatureInfoV2().setAddress2(ConfigurableObject.ValueConverter.instance.asText(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureId")) {
			officeSignatureId = ConfigurableObject.ValueConverter.instance.asText(value);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureLineIndex")) {
			lineIndex = ConfigurableObject.ValueConverter.instance.validateInt(value);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignTime")) {
			// SignTime writes the inherited signingTime field. Both date keys are parsed by
			// CoreUtils.parseDate, which pairs with the dateToString used when reading them back.
			signingTime = CoreUtils.parseDate(ConfigurableObject.ValueConverter.instance.asText(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "ExpireTime")) {
			expireTime = CoreUtils.parseDate(ConfigurableObject.ValueConverter.instance.asText(value));
		} else {
			super.setConfigProperty(key, value);
		}
	}

	public void setEnabled(boolean value) {
		enabled = value;
	}

	@Override
	protected boolean isKnownProperty(String name) {
		// Must list the same sixteen keys as setConfigProperty and getConfigProperty. A key added
		// to only one of the three falls through to the parent in the others.
		return super.isKnownProperty(name) || CoreUtils.equalsIgnoreCaseNullable(name, "SignatureInfoIncluded") || CoreUtils.equalsIgnoreCaseNullable(name, "SignatureInfoText") || CoreUtils.equalsIgnoreCaseNullable(name, "SignatureInfoComments") || CoreUtils.equalsIgnoreCaseNullable(name, "SignatureInfoDelegateSuggestedSigner") || CoreUtils.equalsIgnoreCaseNullable(name, "SignatureInfoDelegateSuggestedSigner2") || CoreUtils.equalsIgnoreCaseNullable(name, "SignatureInfoDelegateSuggestedSignerEmail") || CoreUtils.equalsIgnoreCaseNullable(name, "SignatureInfoImage") || CoreUtils.equalsIgnoreCaseNullable(name, "SignatureInfoValidLnImage") || CoreUtils.equalsIgnoreCaseNullable(name, "SignatureInfoInvalidLnImage") || CoreUtils.equalsIgnoreCaseNullable(name, "SignatureInfoSignatureType") || CoreUtils.equalsIgnoreCaseNullable(name, "SignatureInfoAddress1") || CoreUtils.equalsIgnoreCaseNullable(name, "SignatureInfoAddress2") || CoreUtils.equalsIgnoreCaseNullable(name, "SignatureId") || CoreUtils.equalsIgnoreCaseNullable(name, "SignatureLineIndex") || CoreUtils.equalsIgnoreCaseNullable(name, "SignTime") || CoreUtils.equalsIgnoreCaseNullable(name, "ExpireTime");
	}

	@Override
	public Item newInstance() {
		return new SignatureInfoSettings();
	}

	@Override
	protected String getConfigProperty(String key) {
		String result = null;
		if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureInfoIncluded")) {
			result = ConfigurableObject.ValueConverter.instance.formatBoolean(signatureInfo.getIncluded());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureInfoText")) {
			result = ConfigurableObject.ValueConverter.instance.asIs(signatureInfo.getSignatureText());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureInfoComments")) {
			result = ConfigurableObject.ValueConverter.instance.asIs(signatureInfo.getSignatureComments());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureInfoDelegateSuggestedSigner")) {
			result = ConfigurableObject.ValueConverter.instance.asIs(signatureInfo.getDelegateSuggestedSigner());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureInfoDelegateSuggestedSigner2")) {
			result = ConfigurableObject.ValueConverter.instance.asIs(signatureInfo.getDelegateSuggestedSigner2());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureInfoDelegateSuggestedSignerEmail")) {
			result = ConfigurableObject.ValueConverter.instance.asIs(signatureInfo.getDelegateSuggestedSignerEmail());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureInfoImage")) {
			result = ConfigurableObject.ValueConverter.instance.formatBytes(signatureInfo.getSignatureImage());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureInfoValidLnImage")) {
			result = ConfigurableObject.ValueConverter.instance.formatBytes(signatureInfo.getValidSignatureLnImage());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureInfoInvalidLnImage")) {
			result = ConfigurableObject.ValueConverter.instance.formatBytes(signatureInfo.getInvalidSignatureLnImage());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureInfoSignatureType")) {
			result = ConfigurableObject.ValueConverter.instance.formatLong(signatureInfo.getSignatureType());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureInfoAddress1")) {
			result = ConfigurableObject.ValueConverter.instance.asIs(signatureInfo.getSignatureInfoV2().getAddress1());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureInfoAddress2")) {
			result = ConfigurableObject.ValueConverter.instance.asIs(signatureInfo.getSignatureInfoV2().getAddress2());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureId")) {
			result = ConfigurableObject.ValueConverter.instance.asIs(officeSignatureId);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureLineIndex")) {
			result = ConfigurableObject.ValueConverter.instance.formatLong(lineIndex);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignTime")) {
			result = ConfigurableObject.ValueConverter.instance.asIs(CoreUtils.dateToString(signingTime));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "ExpireTime")) {
			result = ConfigurableObject.ValueConverter.instance.asIs(CoreUtils.dateToString(expireTime));
		} else {
			result = super.getConfigProperty(key);
		}
		return result;
	}

	public void setAutoCertificate(boolean value) {
		autoCertificate = value;
	}

	public int getMode() {
		return mode;
	}

	public void setSignatureText(String value) {
		// Writes straight into the info object, so the SignatureInfoText property reads back the
		// same value.
		signatureInfo.setSignatureText(value);
	}

	public void setAutoSign(boolean value) {
		autoSign = value;
	}

	public void setSignatureComments(String value) {
		// Writes straight into the info object, so the SignatureInfoComments property reads back
		// the same value.
		signatureInfo.setSignatureComments(value);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isAutoCertificate() {
		return autoCertificate;
	}

	public boolean isAutoSign() {
		return autoSign;
	}

	public String getSignatureText() {
		return signatureInfo.getSignatureText();
	}

}
