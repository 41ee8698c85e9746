/*
 * Wraps one SamlRequestData and exposes assertion details as properties whose names differ from
 * the inner accessors they use; for example, getID reads getRecipient. Getters read the inner
 * object directly, and setters write to it and rethrow XmlSecurityException as ObnoRixException.
 * The chain validation details and result, the signature result and the validation log have
 * getters only. clone copies the inner data, and getInner gives SAMLAssertionInfoList the live
 * object.
 */
package obnorix;

import app.signing.SamlRequestData;
import app.signing.XmlSecurityException;

public class SAMLAssertionInfo implements Cloneable
{
	/**
	 * Code groups by prefix: cvt runs 0 to 3, csat 0 to 3, svt 0 to 4; nothing in this class reads
	 * them, and int getters return inner values unchanged.
	 */
	public static final int cvtCantBeEstablished = 3;
	public static final int cvtInvalid = 2;
	public static final int cvtValid = 0;
	public static final int cvtValidButUntrusted = 1;
	public static final int csatAssertion = 2;
	/**
	 * SAML ID Reference
	 */
	public static final int csatAssertionIDRef = 0;
	public static final int csatAssertionURIRef = 1  ;
	public static final int csatEncryptedAssertion = 3;
	public static final int svtCorrupted = 2;
	public static final int svtFailure = 4;
	public static final int svtSignerNotFound = 3;
	public static final int svtUnknown = 1;
	public static final int svtValid = 0;

	private SamlRequestData info = null;

	public SAMLAssertionInfo(){
		info = new SamlRequestData();
	}

	/**
	 * Package-private; shares the given object instead of copying it.
	 */
	SAMLAssertionInfo( SamlRequestData value ){
		info = value;
	}

	public int getAdviceAssertionCount(){
		// Backed by the inner index property.
		return info.getIndex();
	}

	public void setAdviceAssertionCount( int value ) throws ObnoRixException{
		try {
			info.setIndex(value);
		} catch (XmlSecurityException e) {
			// Every setter wraps the inner error this way, so callers handle only
			// ObnoRixException.
			throw new ObnoRixException(e);
		}
	}

	public int getAssertionType(){
		// Backed by the inner ttl property.
		return info.getTtl();
	}

	public void setAssertionType( int value ) throws ObnoRixException{
		try {
			info.setTtl(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}


	/**
	 * Certificate chain building detailed outcome.
	 */
	public int getChainValidationDetails(){
		// Read-only here; taken from the inner scope property.
		return info.getScope();
	}

	/**
	 * Certificate chain validation result.
	 */
	public int getChainValidationResult(){
		// Read-only here; taken from the inner depth property.
		return info.getDepth();
	}

	public String getConditionsNotBefore(){
		// Backed by the inner subject property.
		return info.getSubject();
	}

	public void setConditionsNotBefore( String value ) throws ObnoRixException{
		try {
			info.setSubject(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getConditionsNotOnOrAfter(){
		// Backed by the inner nameQualifier property.
		return info.getNameQualifier();
	}

	public void setConditionsNotOnOrAfter( String value ) throws ObnoRixException{
		try {
			info.setNameQualifier(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getEncryptedContent(){
		// Backed by the inner audience property.
		return info.getAudience();
	}

	public void setEncryptedContent( String value ) throws ObnoRixException{
		try {
			info.setAudience(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getID(){
		// Backed by the inner recipient property.
		return info.getRecipient();
	}

	public void setID( String value ) throws ObnoRixException{
		try {
			info.setRecipient(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getIDRef(){
		// Backed by the inner destination property.
		return info.getDestination();
	}

	public void setIDRef( String value ) throws ObnoRixException{
		try {
			info.setDestination(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getIssueInstant(){
		// Backed by the inner sessionIndex property.
		return info.getSessionIndex();
	}

	public void setIssueInstant( String value ) throws ObnoRixException{
		try {
			info.setSessionIndex(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public int getSignatureValidationResult(){
		// Read-only here; taken from the inner priority property.
		return info.getPriority();
	}

	public boolean getSigned(){
		return info.isSigned();
	}

	public void setSigned( boolean value ) throws ObnoRixException{
		try {
			info.setSigned(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getURIRef(){
		// Backed by the inner issuer property.
		return info.getIssuer();
	}

	public void setURIRef( String value ) throws ObnoRixException{
		try {
			info.setIssuer(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getValidationLog(){
		// Read-only here; taken from the inner body property.
		return info.getBody();
	}

	public String getVersion(){
		return info.getVersion();
	}

	public void setVersion( String value ) throws ObnoRixException{
		try {
			info.setVersion(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Clones the inner data so the copy and this object hold separate SamlRequestData objects.
		SamlRequestData item = (SamlRequestData)info.clone();
		return new SAMLAssertionInfo(item);
	}

	SamlRequestData getInner() {
		return info;
	}
}
