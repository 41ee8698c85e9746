/*
 * Wraps one SamlConditionData and exposes its audiences, type and count as properties. Each getter
 * reads the inner object and each setter writes to it, rethrowing XmlSecurityException as
 * ObnoRixException. clone copies the inner data, and getInner hands the live object to
 * SAMLAssertionConditionList.
 */
package obnorix;

import app.signing.SamlConditionData;
import app.signing.XmlSecurityException;

public class SAMLAssertionCondition implements Cloneable
{	
	/**
	 * Condition type codes 0 to 2; this class does not check setConditionType values against them.
	 */
	public static final int csctAudienceRestriction = 0;
	public static final int csctOneTimeUse = 1;
	public static final int csctProxyRestriction = 2;

	private SamlConditionData condition = null;
	
	/**
	 * Default constructor.
	 */
	public SAMLAssertionCondition(){
		condition = new SamlConditionData();
	}
	/**
	 * Package-private; keeps the given object without copying, so changes through this wrapper
	 * show in it.
	 */
	SAMLAssertionCondition( SamlConditionData condition )
	{
		this.condition = condition;
	}
	/**
	 * Audiences for audience restriction condition.
	 */
	public String getAudienceList(){
		return condition.getAudiences();
	}

	/**
	 * Audiences for audience restriction condition.
	 */
	public void setAudienceList( String value ) throws ObnoRixException{
		try {
			condition.setAudiences(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Condition type.
	 */
	public int getConditionType(){
		return condition.getType();
	}

	/**
	 * Condition type.
	 */
	public void setConditionType( int value ) throws ObnoRixException{
		try {
			condition.setType(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Proxy restriction count for the proxy restriction condition.
	 */
	public int getProxyRestrictionCount(){
		return condition.getCount();
	}

	/**
	 * Proxy restriction count for the proxy restriction condition.
	 */
	public void setProxyRestrictionCount( int value ) throws ObnoRixException{
		try {
			condition.setCount(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Clones the inner data rather than relying on Object.clone, which would leave both
		// wrappers sharing one SamlConditionData.
		SamlConditionData item = (SamlConditionData)condition.clone();
		return new SAMLAssertionCondition(item);
	}

	SamlConditionData getInner() {
		return condition;
	}
}
