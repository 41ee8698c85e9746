/*
 * Converts SAML conditions between library elements and a flat form: a type code, a count and a
 * string with one audience per line. Code 0 stands for an audience restriction, 1 for one-time use
 * and 2 for a proxy restriction. toCondition builds the element for the code, and loadFrom sets
 * the code from the element's class.
 */
package app.signing;

import obnorix.SAMLCommon.TElSAMLAudienceRestrictionElement;
import obnorix.SAMLCommon.TElSAMLConditionAbstractType;
import obnorix.SAMLCommon.TElSAMLOneTimeUseElement;
import obnorix.SAMLCommon.TElSAMLProxyRestrictionElement;

public class SamlConditionData extends Item {
	protected int type;
	protected int count;
	protected String audiences;
	
	public SamlConditionData() {
		reset();
	}

	/**
	 * Any other type code makes toCondition return null.
	 */
	public TElSAMLConditionAbstractType toCondition() { 
		TElSAMLConditionAbstractType result = null;
		int index;
		if (type == 0) {
			result = new TElSAMLAudienceRestrictionElement();
			// Each line that splitLines yields becomes one audience element, added in order.
			String[] items = SamlBindings.splitLines(audiences);
			if ((items == null ? 0 : items.length) - 1 >= 0)	
				for (index = 0; index <= (items == null ? 0 : items.length) - 1; index++) 
					((TElSAMLAudienceRestrictionElement) result).getAudience(((TElSAMLAudienceRestrictionElement) result).addAudience()).setValue(items[index]);
		} else if (type == 1) 
			result = new TElSAMLOneTimeUseElement();
		else if (type == 2) {
			result = new TElSAMLProxyRestrictionElement();
			((TElSAMLProxyRestrictionElement) result).setCount(count);
			String[] items = SamlBindings.splitLines(audiences);
			if ((items == null ? 0 : items.length) - 1 >= 0) 
				for (index = 0; index <= (items == null ? 0 : items.length) - 1; index++) 
					((TElSAMLProxyRestrictionElement) result).getAudience(((TElSAMLProxyRestrictionElement) result).addAudience()).setValue(items[index]);
		}
		return result;
	}

	public void setType(int value) {
		type = value;
	}

	@Override
	public void copyFrom(Item source) {
		if (!(source instanceof SamlConditionData))
			CoreUtils.throwInvalidObjectType();
		type = ((SamlConditionData) source).getType();
		count = ((SamlConditionData) source).getCount();
		audiences = ((SamlConditionData) source).getAudiences();
	}

	public void setAudiences(String value) {
		audiences = value;
	}

	public void loadFrom(TElSAMLConditionAbstractType source) {
		if (!(source instanceof TElSAMLConditionAbstractType))
			CoreUtils.throwInvalidObjectType();
		int index;
		// reset clears count and audiences first, so a one-time-use source keeps no audiences from
		// an earlier load. The type field is set only by the branches below, so an element of
		// another class keeps the previous type.
		reset();
		if (source instanceof TElSAMLAudienceRestrictionElement) {
			type = 0;
			for (index = 0; index <= ((source instanceof TElSAMLAudienceRestrictionElement) ? (TElSAMLAudienceRestrictionElement) source : null).getAudienceCount() - 1; index++) {
				String str = audiences;
				String value = ((source instanceof TElSAMLAudienceRestrictionElement) ? (TElSAMLAudienceRestrictionElement) source : null).getAudience(index).getValue();
				if (null == str) 
					str = value;
				else if (null != value)
					str += value;
				// Each audience is appended with a trailing CRLF, the same one-audience-per-line
				// form that toCondition reads through splitLines.
				audiences = (null == str ? "" : str) + "\r\n";
			}
		} else if (source instanceof TElSAMLOneTimeUseElement) 
			type = 1;
		else if (source instanceof TElSAMLProxyRestrictionElement) {
			type = 2;
			count = ((source instanceof TElSAMLProxyRestrictionElement) ? (TElSAMLProxyRestrictionElement) source : null).getCount();
			for (index = 0; index <= ((source instanceof TElSAMLProxyRestrictionElement) ? (TElSAMLProxyRestrictionElement) source : null).getAudienceCount() - 1; index++) {
				String str = audiences;
				String value = ((source instanceof TElSAMLProxyRestrictionElement) ? (TElSAMLProxyRestrictionElement) source : null).getAudience(index).getValue();
				if (null == str) 
					str = value;
				else if (null != value)
					str += value;
				audiences = (null == str ? "" : str) + "\r\n";
			}
		}
	}

	@Override
	public Item newInstance() {
		return new SamlConditionData();
	}

	public void setCount(int value) {
		count = value;
	}

	/**
	 * reset leaves type alone, so a new item keeps Java's default of 0, the audience-restriction
	 * code.
	 */
	public void reset() {
		count = 0;
		audiences = "";
	}

	public int getType() {
		return type;
	}

	public int getCount() {
		return count;
	}

	public String getAudiences() {
		return audiences;
	}
}
