/*
 * Models a device credential made of up to six text attributes; any non-empty subset of them makes
 * it valid. saveToNode fills the given node as a credential structure with a credential-type child
 * and a value container that holds only the non-empty attributes, in a fixed order. loadFromNode
 * expects that shape back. It accepts the node only if the stored type equals this object's
 * FCredentialType and a value container exists, then picks the attributes out by tag. Unlike the
 * batch items, every failure throws EElKMIPError directly. assign copies the base data and then
 * all six attributes.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

// This class represents a KMIP Device Credential object
public class TElKMIPDeviceCredential extends TElKMIPCredential
{
    @Override
    protected void clear()
    {
        FDeviceSerialNumber = "";
        FPassword = "";
        FDeviceIdentifier = "";
        FNetworkIdentifier = "";
        FMachineIdentifier = "";
        FMediaIdentifier = "";
    }

    @Override
    public boolean isSet()
    {
        return FDeviceSerialNumber != null && FDeviceSerialNumber.length() != 0 ||
            FPassword != null && FPassword.length() != 0 ||
            FDeviceIdentifier != null && FDeviceIdentifier.length() != 0 ||
            FNetworkIdentifier != null && FNetworkIdentifier.length() != 0 ||
            FMachineIdentifier != null && FMachineIdentifier.length() != 0 ||
            FMediaIdentifier != null && FMediaIdentifier.length() != 0;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////////////////////

    protected String FDeviceSerialNumber;
    protected String FPassword;
    protected String FDeviceIdentifier;
    protected String FNetworkIdentifier;
    protected String FMachineIdentifier;
    protected String FMediaIdentifier;

    ////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////////

// Creates an object and set it to default values
public TElKMIPDeviceCredential()
{
	super();
}

// Creates a device credential from the given values
public TElKMIPDeviceCredential (String deviceSerialNumber, String password, String deviceIdentifier,
	String networkIdentifier, String machineIdentifier, String mediaIdentifier)
{
	super(2); // 2 = device credential type
	// Arguments are stored as given and may be null; saveToNode and loadFromNode later require at
	// least one of them to be non-empty.
	FDeviceSerialNumber = deviceSerialNumber;
	FPassword = password;
	FDeviceIdentifier = deviceIdentifier;
	FNetworkIdentifier = networkIdentifier;
	FMachineIdentifier = machineIdentifier;
	FMediaIdentifier = mediaIdentifier;
}

////////////////////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////////////////////

// Persists this object data to the KMIP node
@Override
public void saveToNode(TElKMIPNode node)
{
    int valueIndex;
    // Checked before the node is modified, so an empty credential never leaves a half-built node.
    if (!isSet())
        throw new EElKMIPError("Invalid Credential");

    // The passed node itself becomes the credential structure, with its tag name and type
    // overwritten, rather than receiving a new child.
    node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL));
    node.setTagType(1);
    // The credential type is written from FCredentialType with no extra data, and loadFromNode
    // finds it again by tag.
    node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_TYPE),
        5,
        FCredentialType, null));
    // valueIndex keeps the container's position so each attribute below is appended under it
    // rather than under the credential node.
    valueIndex = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_VALUE)));

    // 7 = text string item type
    if (FDeviceSerialNumber != null && FDeviceSerialNumber.length() != 0)
    {
        // Attributes are written in the order serial number, password, device, network, machine
        // and media identifier, skipping empty ones; with only a password set, the container gets
        // exactly one child.
        node.getChildNode(valueIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DEVICE_SERIAL_NUMBER),
            7, FDeviceSerialNumber));
    }
    if (FPassword != null && FPassword.length() != 0)
    {
        node.getChildNode(valueIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PASSWORD),
            7, FPassword));
    }
    if (FDeviceIdentifier != null && FDeviceIdentifier.length() != 0)
    {
        node.getChildNode(valueIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DEVICE_IDENTIFIER),
            7, FDeviceIdentifier));
    }
    if (FNetworkIdentifier != null && FNetworkIdentifier.length() != 0)
    {
        node.getChildNode(valueIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_NETWORK_IDENTIFIER),
            7, FNetworkIdentifier));
    }
    if (FMachineIdentifier != null && FMachineIdentifier.length() != 0)
    {
        node.getChildNode(valueIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_MACHINE_IDENTIFIER),
            7, FMachineIdentifier));
    }
    if (FMediaIdentifier != null && FMediaIdentifier.length() != 0)
    {
        node.getChildNode(valueIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_MEDIA_IDENTIFIER),
            7, FMediaIdentifier));
    }
}

// Loads this object data from the KMIP node
@Override
public void loadFromNode(TElKMIPNode node)
{
	int valueIndex, i, credentialType;

    // Here a wrong tag throws at once, because this method has no strict flag and keeps no load
    // result.
    if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL))
        throw new EElKMIPError("Wrong Tag Name");
    // Clearing first means attributes missing from this node come out empty rather than keeping
    // values from before.
    clear();

    valueIndex = -1;
    credentialType = -1;
    // Scans every child: if the type or the value container appears more than once, the last
    // occurrence wins, and any other tag is ignored.
    for (i=0; i< node.getChildNodesCount()-1+ 1; i++)
    {
        if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(),
            SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_TYPE))
            {
                credentialType = node.getChildNode(i).getValueAsInteger();
            }
        if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(),
            SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_VALUE))
            {
                valueIndex = i;
            }
    }
    // The -1 starting values make an absent type child or an absent container fail here; with
    // FCredentialType 2, a node whose type child holds 2 and that has a container passes.
    if (FCredentialType != credentialType || valueIndex <= -1)
        throw new EElKMIPError("Invalid Credential");
    // Each container child is compared against all six tags; unmatched tags are ignored, and a
    // repeated tag overwrites the earlier value.
    for (i=0; i< node.getChildNode(valueIndex).getChildNodesCount()-1+ 1; i++)
    {
        if (SBBufferUtils.compareContent(node.getChildNode(valueIndex).getChildNode(i).getTagName(),
            SBKMIPEncodingCommon.SB_KMIP_TAG_DEVICE_SERIAL_NUMBER))
            {
                FDeviceSerialNumber = node.getChildNode(valueIndex).getChildNode(i).getValueAsString();
            }
        if (SBBufferUtils.compareContent(node.getChildNode(valueIndex).getChildNode(i).getTagName(),
            SBKMIPEncodingCommon.SB_KMIP_TAG_PASSWORD))
            {
                FPassword = node.getChildNode(valueIndex).getChildNode(i).getValueAsString();
            }
        if (SBBufferUtils.compareContent(node.getChildNode(valueIndex).getChildNode(i).getTagName(),
            SBKMIPEncodingCommon.SB_KMIP_TAG_DEVICE_IDENTIFIER))
            {
                FDeviceIdentifier = node.getChildNode(valueIndex).getChildNode(i).getValueAsString();
            }
        if (SBBufferUtils.compareContent(node.getChildNode(valueIndex).getChildNode(i).getTagName(),
            SBKMIPEncodingCommon.SB_KMIP_TAG_NETWORK_IDENTIFIER))
            {
                FNetworkIdentifier = node.getChildNode(valueIndex).getChildNode(i).getValueAsString();
            }
        if (SBBufferUtils.compareContent(node.getChildNode(valueIndex).getChildNode(i).getTagName(),
            SBKMIPEncodingCommon.SB_KMIP_TAG_MACHINE_IDENTIFIER))
            {
                FMachineIdentifier = node.getChildNode(valueIndex).getChildNode(i).getValueAsString();
            }
        if (SBBufferUtils.compareContent(node.getChildNode(valueIndex).getChildNode(i).getTagName(),
            SBKMIPEncodingCommon.SB_KMIP_TAG_MEDIA_IDENTIFIER))
            {
                FMediaIdentifier = node.getChildNode(valueIndex).getChildNode(i).getValueAsString();
            }
    }

    // Throws when the container held none of the six attributes or only empty ones.
    if (!isSet())
        throw new EElKMIPError("Invalid Credential");
}

// Assigns the object data from the KMIPDeviceCredential parameter
@Override
public void assign(TElKMIPCredential value)
{
    // The type check runs before super.assign, so a mismatched argument leaves this object
    // unchanged.
    if (!( value instanceof TElKMIPDeviceCredential))
        throw new EElKMIPError("Invalid type cast");

    super.assign(value);

    // All six attributes are copied, including empty ones, so this object ends up matching the
    // source exactly.
    FDeviceSerialNumber = ((TElKMIPDeviceCredential)value).getDeviceSerialNumber();
    FPassword = ((TElKMIPDeviceCredential)value).getPassword();
    FDeviceIdentifier = ((TElKMIPDeviceCredential)value).getDeviceIdentifier();
    FNetworkIdentifier = ((TElKMIPDeviceCredential)value).getNetworkIdentifier();
    FMachineIdentifier = ((TElKMIPDeviceCredential)value).getMachineIdentifier();
    FMediaIdentifier = ((TElKMIPDeviceCredential)value).getMediaIdentifier();
}

public String getDeviceSerialNumber() {
	return FDeviceSerialNumber;
}
public void setDeviceSerialNumber(String aValue) {
	FDeviceSerialNumber = aValue;
}

public String getPassword() {
	return FPassword;
}
public void setPassword(String aValue) {
	FPassword = aValue;
}

public String getDeviceIdentifier() {
	return FDeviceIdentifier;
}
public void setDeviceIdentifier(String aValue) {
	FDeviceIdentifier = aValue;
}

public String getNetworkIdentifier() {
	return FNetworkIdentifier;
}
public void setNetworkIdentifier(String aValue) {
	FNetworkIdentifier = aValue;
}

public String getMachineIdentifier() {
	return FMachineIdentifier;
}
public void setMachineIdentifier(String aValue) {
	FMachineIdentifier = aValue;
}

public String getMediaIdentifier() {
	return FMediaIdentifier;
}
public void setMediaIdentifier(String aValue) {
	FMediaIdentifier = aValue;
}

/**
 * Sets only the credential type and leaves every attribute null, so a following loadFromNode
 * accepts only nodes of that type.
 */
public TElKMIPDeviceCredential(int credentialType)
{
    super(credentialType);

}
}
