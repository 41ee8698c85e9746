/*
 * Holds an attestation credential (a nonce, an attestation type in 1..3, and optional measurement
 * and assertion bytes) and converts it to and from a KMIP node tree. saveToNode writes a
 * credential node with a credential-type child and a credential-value child. The value child nests
 * the nonce, the type and any non-empty byte fields, and loadFromNode reads that same layout back.
 * Both paths require isSet, which needs a set nonce and a positive type, so a freshly cleared
 * object cannot be saved. Setters clone byte arrays, while getters return the stored arrays and
 * nonce object themselves.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPAttestationCredential extends TElKMIPCredential
{
	/**
	 * Only clear() assigns it directly; every other change goes through setAttestationType, so in
	 * this class it is either 0 or in 1..3.
	 */
	protected int FAttestationType;
	protected TElKMIPNonce FNonce;
	protected byte [] FAttestationMeasurement;
	protected byte [] FAttestationAssertion;
	/**
	 * Returns to the unset state: the byte fields become empty arrays rather than null, and
	 * isSet() is false afterwards.
	 */
	protected void  clear()
	{
		FNonce.clear();
		FAttestationType = 0;
		FAttestationMeasurement = SBUtils.emptyArray();
		FAttestationAssertion = SBUtils.emptyArray();
	}
	public boolean  isSet()
	{
		return (FNonce.isSet()) && (FAttestationType > 0);
	}
	public void  saveToNode(TElKMIPNode node)
	{
		int valueIndex;
		// Refusing unset credentials means no node is produced without a nonce and a type.
		if (!this.isSet())
			throw new EElKMIPError("Invalid Credential");
		node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL));
		node.setTagType(1);
		node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_TYPE), 5, FCredentialType, null));
		valueIndex = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_VALUE)));
		// Appends an empty child to the value node and lets the nonce fill it, so the nonce is
		// written before the attestation type.
		this.FNonce.saveToNode(node.getChildNode(valueIndex).getChildNode(node.getChildNode(valueIndex).addChildNode(null)));
		node.getChildNode(valueIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_TYPE), 5, FAttestationType, null));
		// Null and zero-length arrays add no child, so after saving and reloading such a field
		// comes back as the empty array left by clear().
		if ((FAttestationMeasurement != null ? FAttestationMeasurement.length : 0) > 0)
			node.getChildNode(valueIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_MEASUREMENT), 8, FAttestationMeasurement));
		if ((FAttestationAssertion != null ? FAttestationAssertion.length : 0) > 0)
			node.getChildNode(valueIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_ASSERTION), 8, FAttestationAssertion));
	}
	public void  loadFromNode(TElKMIPNode node)
	{
		int lastIndex;
		int childIndex;
		int credentialType;
		int valueIndex;
		int lastValueChildIndex;
		int valueChildIndex;
		int attestationType = 0;
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL))
			throw new EElKMIPError("Wrong Tag Name");
		// Clearing first means fields missing from the node end up empty instead of keeping
		// earlier values.
		this.clear();
		lastIndex = node.getChildNodesCount()-1;
		credentialType = -1;
		valueIndex = -1;
		childIndex = -1;
		if (lastIndex >= 0)
		{
			// Scans every child, and a repeated tag lets the later child win; with no
			// credential-type child, credentialType stays -1 and the check below throws.
			do 
			{
				childIndex++;
				if (SBBufferUtils.compareContent(node.getChildNode(childIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_TYPE))
					credentialType = node.getChildNode(childIndex).getValueAsInteger();
				if (SBBufferUtils.compareContent(node.getChildNode(childIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_VALUE))
					valueIndex = childIndex;
			} while (!(lastIndex <= childIndex));
		}
		// The node's credential type must equal the one this object was constructed with, e.g. 3
		// for the parameterless constructor.
		if ((FCredentialType != credentialType) || (valueIndex <= -1))
			throw new EElKMIPError("Invalid Credential");
		lastValueChildIndex = node.getChildNode(valueIndex).getChildNodesCount() - 1;
		valueChildIndex = -1;
		if (lastValueChildIndex >= 0)
		{
			do 
			{
				valueChildIndex++;
				if (SBBufferUtils.compareContent(node.getChildNode(valueIndex).getChildNode(valueChildIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_NONCE))
					this.FNonce.loadFromNode(node.getChildNode(valueIndex).getChildNode(valueChildIndex));
				if (SBBufferUtils.compareContent(node.getChildNode(valueIndex).getChildNode(valueChildIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_TYPE))
				{
					attestationType = node.getChildNode(valueIndex).getChildNode(valueChildIndex).getValueAsInteger();
					if (attestationType >= 1 && attestationType <= 3)
						this.setAttestationType(attestationType);
					else
						throw new EElKMIPError("Unknown Attestation Type");
				}
				if (SBBufferUtils.compareContent(node.getChildNode(valueIndex).getChildNode(valueChildIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_MEASUREMENT))
					this.FAttestationMeasurement = SBBufferUtils.cloneArray(node.getChildNode(valueIndex).getChildNode(valueChildIndex).getValueAsByteArray());
				if (SBBufferUtils.compareContent(node.getChildNode(valueIndex).getChildNode(valueChildIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_ASSERTION))
					this.FAttestationAssertion = SBBufferUtils.cloneArray(node.getChildNode(valueIndex).getChildNode(valueChildIndex).getValueAsByteArray());
			} while (!(lastValueChildIndex <= valueChildIndex));
		}
		// A value node lacking the nonce or the attestation type fails here, leaving whatever
		// fields were read so far.
		if (!(this.isSet()))
			throw new EElKMIPError("Invalid Credential");
	}
	public void  Destroy()
	{
		// freeAndNil receives the reference inside a one-element array so it can replace the slot,
		// and the field is then read back from that slot.
		Object[] tempVar_for_FNonce = new Object[] {FNonce};
		SBUtils.freeAndNil(tempVar_for_FNonce);
		FNonce = (TElKMIPNonce) tempVar_for_FNonce[0];
		super.Destroy();
	}
	/**
	 * This constructor, too, creates FNonce, which clear(), isSet() and saveToNode() use.
	 */
	public  TElKMIPAttestationCredential(int ACredentialType)
	{
		super(ACredentialType);
		FNonce = new TElKMIPNonce(null, null);
	}
	public  TElKMIPAttestationCredential()
	{
		super(3);
		FNonce = new TElKMIPNonce(null, null);
		this.clear();
	}
	/**
	 * An attestation type outside 1..3 throws from setAttestationType; measurement and assertion
	 * are stored as clones.
	 */
	public  TElKMIPAttestationCredential(byte [] ANonceID, byte [] ANonceValue, int AAttestationType, byte [] AMeasurement, byte [] AAssertion)
	{
		super(3);
		FNonce = new TElKMIPNonce(null, null);
		this.clear();
		this.FNonce.setID(ANonceID);
		this.FNonce.setValue(ANonceValue);
		this.setAttestationType(AAttestationType);
		this.FAttestationMeasurement = SBBufferUtils.cloneArray(AMeasurement);
		this.FAttestationAssertion = SBBufferUtils.cloneArray(AAssertion);
	}
	public final void  setAttestationType(int AValue)
	{
		// supported attestation types are 1..3
		if (AValue >= 1 && AValue <= 3)
			FAttestationType = AValue;
		else
			throw new EElKMIPError("Unknown Attestation Type");
	}
	public int  getAttestationType()
	{
		return FAttestationType;
	}
	public final void  setAttestationMeasurement(byte [] AValue)
	{
		FAttestationMeasurement = SBBufferUtils.cloneArray(AValue);
	}
	/**
	 * Returns the stored array itself, so a caller's changes alter this credential, unlike the
	 * setter, which clones.
	 */
	public byte [] getAttestationMeasurement()
	{
		return FAttestationMeasurement;
	}
	public final void  setAttestationAssertion(byte [] AValue)
	{
		FAttestationAssertion = SBBufferUtils.cloneArray(AValue);
	}
	public byte [] getAttestationAssertion()
	{
		return FAttestationAssertion;
	}
	/**
	 * Returns the live nonce object, so changes made through it affect this credential.
	 */
	public TElKMIPNonce  getNonce()
	{
		return FNonce;
	}
	/**
	 * The nonce is copied by its own assign and the other fields go through the setters, so arrays
	 * are cloned and a source whose attestation type is still 0 makes setAttestationType throw.
	 */
	public void  assign(TElKMIPCredential ACredential)
	{
		if (!(ACredential instanceof TElKMIPAttestationCredential))
			throw new EElKMIPError("Invalid type cast");
		super.assign(ACredential);
		this.FNonce.assign(((TElKMIPAttestationCredential)ACredential).getNonce());
		this.setAttestationType(((TElKMIPAttestationCredential)ACredential).getAttestationType());
		this.setAttestationMeasurement(((TElKMIPAttestationCredential)ACredential).getAttestationMeasurement());
		this.setAttestationAssertion(((TElKMIPAttestationCredential)ACredential).getAttestationAssertion());
	}
	public static void   fpc_init_typed_consts_helper()
	{
	}
	static {
		fpc_init_typed_consts_helper();
	}
 
}
