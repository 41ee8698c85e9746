package obnorix;

import app.signing.SamlArtifactData;
import app.signing.XmlSecurityException;

/**
 * Wraps one SamlArtifactData. Setters rethrow XmlSecurityException as ObnoRixException, so
 * callers handle only one exception type.
 */
public class SAMLArtifact implements Cloneable
{
	private SamlArtifactData artifact = null;

	/**
	 * Default constructor.
	 */
	public SAMLArtifact(){
		artifact = new SamlArtifactData();
	}
	/**
	 * Shares the given data object instead of copying it, so list wrappers reflect changes to the
	 * stored item.
	 */
	SAMLArtifact( SamlArtifactData artifact )
	{
		this.artifact = artifact;
	}

	/**
	 * Gets the SAML Source Endpoint index.
	 */
	public int getEndpointIndex(){
		return artifact.getEndPointIndex();
	}

	/**
	 * Sets the SAML Source Endpoint index.
	 */
	public void setEndpointIndex( int value ) throws ObnoRixException{
		try {
			artifact.setEndPointIndex(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Gets the SAML Message handle.
	 */
	public byte[] getMessageHandle(){
		return artifact.getMessageHandle();
	}

	/**
	 * Sets the SAML Message handle.
	 */
	public void setMessageHandle( byte[] value ) throws ObnoRixException{
		byte[] value1 = value != null ? value.clone() : null;
		try {
			artifact.setMessageHandle(value1);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Gets the artifact remainder.
	 */
	public byte[] getRemainingArtifact(){
		return artifact.getRemainingArtifact();
	}

	/**
	 * Gets the Source ID.
	 */
	public byte[] getSourceID(){
		return artifact.getSourceId();
	}

	/**
	 * Sets the Source ID.
	 */
	public void setSourceID( byte[] value ) throws ObnoRixException{
		byte[] value1 = value != null ? value.clone() : null;
		try {
			artifact.setSourceId(value1);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Actual artifact Type code.
	 */
	public int getTypeCode(){
		return artifact.getTypeCode();
	}

	/**
	 * Actual artifact Type code.
	 */
	public void setTypeCode( int value ) throws ObnoRixException{
		try {
			artifact.setTypeCode(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * SAML Artifact.
	 */
	public  String getURI(){
		return artifact.getArtifactText();
	}

	/**
	 * SAML Artifact.
	 */
	public void setURI( String value ) throws ObnoRixException{
		try {
			artifact.setArtifactText(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Clones the inner data, so the copy and the original share no mutable state through this
	 * wrapper.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		SamlArtifactData item = (SamlArtifactData)artifact.clone();
		return new SAMLArtifact(item);
	}

	/**
	 * Returns the live inner object rather than a copy; lists use it to store the unwrapped item.
	 */
	SamlArtifactData getInner() {
		return artifact;
	}
}
