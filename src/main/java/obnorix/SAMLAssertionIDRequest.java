package obnorix;

import app.signing.SamlAssertionIdRequestData;
import app.signing.XmlSecurityException;

/**
 * Wraps one SamlAssertionIdRequestData; setter errors are rethrown as ObnoRixException.
 */
public class SAMLAssertionIDRequest implements Cloneable
{
	private SamlAssertionIdRequestData request = null;

	/**
	 * Default constructor.
	 */
	public SAMLAssertionIDRequest(){
		request = new SamlAssertionIdRequestData();
	}

	/**
	 * Shares the given data object without copying it.
	 */
	SAMLAssertionIDRequest( SamlAssertionIdRequestData value ){
		request = value;
	}

	/**
	 * List of IDs to request.
	 */
	public String getReferences(){
		return request.getReferences();
	}

	/**
	 * List of IDs to request.
	 */
	public void setReferences( String value ) throws ObnoRixException{
		try {
			request.setReferences(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	/**
	 * Clones the inner data so the copy is independent.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		SamlAssertionIdRequestData item = (SamlAssertionIdRequestData)request.clone();
		return new SAMLAssertionIDRequest(item);
	}

	SamlAssertionIdRequestData getInner() {
		return request;
	}

}
