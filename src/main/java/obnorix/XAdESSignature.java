/*
 * Wraps a SimpleNode and exposes its signature settings through accessors that forward to it,
 * keeping no state of its own. Getters return the delegate's value as is; setters pass the value
 * on and rethrow XmlSecurityException as ObnoRixException. Several accessors map to delegate
 * methods of a different name, so the delegate method, not the accessor name, decides what comes
 * back. The int constant groups sit beside the accessors, but no setter here checks its argument
 * against them.
 */
package obnorix;

import app.signing.SimpleNode;
import app.signing.XmlSecurityException;

public class XAdESSignature implements Cloneable {
	/**
	 * The cvt, cxcm, xaf and xsv groups each count up from 0 with no gaps.
	 */
	public static final int cvtValid = 0;
	public static final int cvtValidButUntrusted = 1;
	public static final int cvtInvalid = 2;
	public static final int cvtCantBeEstablished = 3;

	public static final int cxcmNone = 0;
	public static final int cxcmCanon = 1;
	public static final int cxcmCanonComment = 2;
	public static final int cxcmExclCanon = 3;
	public static final int cxcmExclCanonComment = 4;
	public static final int cxcmMinCanon = 5;
	public static final int cxcmCanon_v1_1 = 6;
	public static final int cxcmCanonComment_v1_1 = 7;

	/**
	 * Unlike the other groups these values are distinct single bits, 1, 2 and 4, and there is no 0
	 * member.
	 */
	public static final int cxstDetached = 1;
	public static final int cxstEnveloping = 2;
	public static final int cxstEnveloped = 4;

	public static final int xafNone = 0;
	public static final int xafBasic = 1;
	public static final int xafBES = 2;
	public static final int xafEPES = 3;
	public static final int xafT = 4;
	public static final int xafC = 5;
	public static final int xafX = 6;
	public static final int xafXL = 7;
	public static final int xafA = 8;
	public static final int xafExtendedBES = 9;
	public static final int xafExtendedEPES = 10;
	public static final int xafExtendedT = 11;
	public static final int xafExtendedC = 12;
	public static final int xafExtendedX = 13;
	public static final int xafExtendedXLong = 14;
	public static final int xafExtendedXL = 15;
	public static final int xafExtendedA = 16;

	/**
	 * Version constants run 1 to 4, with xavUnknown declared last as 0.
	 */
	public static final int xav111 = 1;
	public static final int xav122 = 2;
	public static final int xav132 = 3;
	public static final int xav141 = 4;
	public static final int xavUnknown = 0;

	public static final int xsvValid = 0;
	public static final int xsvUnknown = 1;
	public static final int xsvCorrupted = 2;
	public static final int xsvSignerNotFound = 3;
	public static final int xsvFailure = 4;
	public static final int xsvReferenceCorrupted = 5;

	/**
	 * The only state: every accessor reads or writes this node, so two wrappers around the same
	 * node see each other's changes.
	 */
	private SimpleNode delegate = null;

	/**
	 * A wrapper built this way gets a new SimpleNode of its own.
	 */
	public XAdESSignature() {
		delegate = new SimpleNode();
	}

	/**
	 * Package-private: wraps the given node without copying it, which XAdESSignatureList.wrap
	 * uses, so changes made through this wrapper go to that very node.
	 */
	XAdESSignature(SimpleNode delegate) {
		this.delegate = delegate;
	}

	public int getCanonicalizationMethod() {
		int value = delegate.getCanonicalizationMethod();
		return value ;
	}
	/**
	 * Setters turn XmlSecurityException into ObnoRixException, so callers only handle the
	 * library's own exception type.
	 */
	public void setCanonicalizationMethod(int value) throws ObnoRixException
	{
		try { delegate.setCanonicalizationMethod(value); }
		catch (XmlSecurityException ex) { throw new ObnoRixException(ex); }
	}

	/**
	 * The value comes from the delegate's getSignatureCount; changing what this returns means
	 * changing that call, as there is no field here.
	 */
	public int getCertificateIndex() {
		int value = delegate.getSignatureCount();
		return value ;
	}

	public int getChainValidationDetails() {
		int value = delegate.getTimeUnit();
		return value ;
	}

	/**
	 * Read from the delegate on each call, so it reflects the node's current state rather than a
	 * value captured at construction.
	 */
	public int getChainValidationResult() {
		int value = delegate.getValidity();
		return value ;
	}

	public String getClaimedSigningTime() {
		String value = delegate.getSigningTime();
		return value ;
	}
	/**
	 * Writes the same delegate property that getClaimedSigningTime reads.
	 */
	public void setClaimedSigningTime(String value) throws ObnoRixException
	{
		try { delegate.setSigningTime(value); }
		catch (XmlSecurityException ex) { throw new ObnoRixException(ex); }
	}

	public String getHashAlgorithm() {
		String value = delegate.getDigestAlgorithm();
		return value ;
	}
	public void setHashAlgorithm(String value) throws ObnoRixException
	{
		try { delegate.setDigestAlgorithm(value); }
		catch (XmlSecurityException ex) { throw new ObnoRixException(ex); }
	}

	public String getIssuerRDN() {
		String value = delegate.getSignerName();
		return value ;
	}

	public String getLastArchivalTime() {
		String value = delegate.getValidTo();
		return value ;
	}

	/**
	 * The policy hash, hash algorithm, ID and URI accessors below each map to a sigPolicy property
	 * on the delegate with a matching get and set.
	 */
	public String getPolicyHash() {
		String value = delegate.getSigPolicyHash();
		return value ;
	}
	public void setPolicyHash(String value) throws ObnoRixException
	{
		try { delegate.setSigPolicyHash(value); }
		catch (XmlSecurityException ex) { throw new ObnoRixException(ex); }
	}

	public String getPolicyHashAlgorithm() {
		String value = delegate.getSigPolicyHashAlgorithm();
		return value ;
	}
	public void setPolicyHashAlgorithm(String value) throws ObnoRixException
	{
		try { delegate.setSigPolicyHashAlgorithm(value); }
		catch (XmlSecurityException ex) { throw new ObnoRixException(ex); }
	}

	public String getPolicyID() {
		String value = delegate.getSigPolicyId();
		return value ;
	}
	public void setPolicyID(String value) throws ObnoRixException
	{
		try { delegate.setSigPolicyId(value); }
		catch (XmlSecurityException ex) { throw new ObnoRixException(ex); }
	}

	public String getPolicyURI() {
		String value = delegate.getSigPolicyUri();
		return value ;
	}
	public void setPolicyURI(String value) throws ObnoRixException
	{
		try { delegate.setSigPolicyUri(value); }
		catch (XmlSecurityException ex) { throw new ObnoRixException(ex); }
	}

	/**
	 * The array comes from the delegate's getSignerCertificate and is returned with no copy made
	 * here.
	 */
	public byte[] getSerialNumber() {
		byte[] value = delegate.getSignerCertificate();
		return value ;
	}

	public byte[] getSignatureBytes() {
		byte[] value = delegate.getSignatureValue();
		return value ;
	}

	/**
	 * Read-write pair over the delegate's filter type; setSignatureType passes any int to the
	 * delegate unchecked.
	 */
	public int getSignatureType() {
		int value = delegate.getFilterType();
		return value ;
	}
	public void setSignatureType(int value) throws ObnoRixException
	{
		try { delegate.setFilterType(value); }
		catch (XmlSecurityException ex) { throw new ObnoRixException(ex); }
	}

	public int getSignatureValidationResult() {
		int value = delegate.getValidationMode();
		return value ;
	}

	public byte[] getSubjectKeyID() {
		byte[] value = delegate.getSignedData();
		return value ;
	}

	public String getSubjectRDN() {
		String value = delegate.getSignatureAlgorithm();
		return value ;
	}

	/**
	 * Read-only in this class: there is no setter for the timestamped flag.
	 */
	public boolean getTimestamped() {
		boolean value = delegate.getTimestamped();
		return value ;
	}

	public String getValidatedSigningTime() {
		String value = delegate.getValidFrom();
		return value ;
	}

	public String getValidationLog() {
		String value = delegate.getPolicyName();
		return value ;
	}

	public boolean getXAdES() {
		boolean value = delegate.getXAdES();
		return value ;
	}
	public void setXAdES(boolean value) throws ObnoRixException
	{
		try { delegate.setXAdES(value); }
		catch (XmlSecurityException ex) { throw new ObnoRixException(ex); }
	}

	public int getXAdESForm() {
		int value = delegate.getXAdESForm();
		return value ;
	}
	/**
	 * The int goes straight to the delegate; a value outside the xaf constants is rejected only if
	 * the delegate throws, which surfaces as ObnoRixException.
	 */
	public void setXAdESForm(int value) throws ObnoRixException
	{
		try { delegate.setXAdESForm(value); }
		catch (XmlSecurityException ex) { throw new ObnoRixException(ex); }
	}

	public int getXAdESVersion() {
		int value = delegate.getXAdESVersion();
		return value ;
	}
	/**
	 * As with the form, no range check happens here before the delegate sees the value.
	 */
	public void setXAdESVersion(int value) throws ObnoRixException
	{
		try { delegate.setXAdESVersion(value); }
		catch (XmlSecurityException ex) { throw new ObnoRixException(ex); }
	}

	/**
	 * Stored on the delegate as its XPath property.
	 */
	public String getXMLElement() {
		String value = delegate.getXPath();
		return value ;
	}
	public void setXMLElement(String value) throws ObnoRixException
	{
		try { delegate.setXPath(value); }
		catch (XmlSecurityException ex) { throw new ObnoRixException(ex); }
	}

	/**
	 * Wraps whatever delegate.clone returns in a new XAdESSignature; a CloneNotSupportedException
	 * from it propagates, which XAdESSignatureList.addAll catches.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return new XAdESSignature((SimpleNode)delegate.clone());
	}

	/**
	 * Package-private so the list class's unwrap can hand this node back to the underlying list.
	 */
	SimpleNode getDelegate() {
		return delegate;
	}
}
