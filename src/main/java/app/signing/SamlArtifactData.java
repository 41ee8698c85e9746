/*
 * Holds the fields of a SAML artifact (type code, endpoint index, source ID, message handle and
 * remaining bytes) plus its text form. loadFrom fills them from a TElSAMLArtifact, and copyFrom
 * fills them from another instance. reset gives the defaults that both the constructor and
 * loadFrom start from.
 */
package app.signing;

import obnorix.Base.SBBufferUtils;
import obnorix.SAMLCommon.TElSAMLArtifact;

public class SamlArtifactData extends Item {
	protected int endPointIndex;
	protected byte[] messageHandle;
	protected int typeCode;
	protected byte[] remainingArtifact;
	protected byte[] sourceId;
	protected String artifactText;
	
	public SamlArtifactData() {
		reset();
	}

	public void reset() {
		typeCode = 4;
		endPointIndex = 0;
		sourceId = CoreUtils.emptyBytes();
		messageHandle = CoreUtils.emptyBytes();
		remainingArtifact = CoreUtils.emptyBytes();
		artifactText = CoreUtils.emptyString();
	}
	
	public void setEndPointIndex(int value) {
		endPointIndex = value;
	}

	@Override
	public void copyFrom(Item source) {
		// A source of any other Item type stops the copy before any field is written.
		if (!(source instanceof SamlArtifactData))
			CoreUtils.throwInvalidObjectType();
		endPointIndex = ((SamlArtifactData) source).getEndPointIndex();
		messageHandle = CoreUtils.copyOfBytes(((SamlArtifactData) source).getMessageHandle());
		typeCode = ((SamlArtifactData) source).getTypeCode();
		remainingArtifact = CoreUtils.copyOfBytes(((SamlArtifactData) source).getRemainingArtifact());
		sourceId = CoreUtils.copyOfBytes(((SamlArtifactData) source).getSourceId());
		// The text form is carried over along with the parsed fields.
		artifactText = ((SamlArtifactData) source).getArtifactText();
	}

	public void setArtifactText(String value) {
		artifactText = value;
	}

	public void loadFrom(TElSAMLArtifact source) {
		if (!(source instanceof TElSAMLArtifact))
			CoreUtils.throwInvalidObjectType();
		// Calling reset first sends artifactText, which the artifact does not supply, back to
		// empty rather than keeping an older value.
		reset();
		typeCode = source.getTypeCode();
		endPointIndex = source.getEndPointIndex();
		sourceId = SBBufferUtils.cloneArray(source.getSourceID());
		messageHandle = SBBufferUtils.cloneArray(source.getMessageHandle());
		remainingArtifact = source.getRemainingArtifact();
	}

	public void setMessageHandle(byte[] value) {
		messageHandle = value;
	}

	@Override
	public Item newInstance() {
		return new SamlArtifactData();
	}

	public void setTypeCode(int value) {
		typeCode = value;
	}

	public void setSourceId(byte[] value) {
		sourceId = value;
	}

	public int getEndPointIndex() {
		return endPointIndex;
	}

	public byte[] getMessageHandle() {
		return messageHandle;
	}

	public int getTypeCode() {
		return typeCode;
	}

	public byte[] getRemainingArtifact() {
		return remainingArtifact;
	}

	public byte[] getSourceId() {
		return sourceId;
	}

	public String getArtifactText() {
		return artifactText;
	}
}
