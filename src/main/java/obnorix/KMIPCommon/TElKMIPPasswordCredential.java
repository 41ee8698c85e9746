/*
 * Holds a username and password credential and moves it to and from a KMIP credential node tree.
 * The node holds the credential type and a credential value structure. That structure has a
 * username child and, only when the password is non-empty, a password child. The username is the
 * only required part, and a null or empty password is allowed. Loading requires the node's type to
 * match the type this object already carries from its constructor, so the expected type must be
 * fixed before loadFromNode is called.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPPasswordCredential extends TElKMIPCredential {
	// === static constructor
	static {
		fpc_init_typed_consts_helper();
	}

	protected String FUsername;
	protected String FPassword;

	public TElKMIPPasswordCredential()
	{
		super();
	}
	
	public TElKMIPPasswordCredential(int credentialType)
	{
		super(credentialType);
	}
	
	public TElKMIPPasswordCredential(String username, String password)
	{
		// Fixes the credential type at 1 for this username and password form.
		super(1);
		FUsername = username;
		FPassword = password;
	}

	@Override
	protected void clear() {
		// Sets empty strings rather than null so that isSet sees length 0 either way; the
		// credential type is left untouched.
		FUsername = "";
		FPassword = "";
	}

	@Override
	public boolean isSet()
	{
		int f1;
		// Only the username length decides: ("", "secret") is not set, while ("u", null) is.
		f1 = (FUsername == null ? 0 : FUsername.length());
		return f1 != 0;
	}

	@Override
	public void saveToNode(TElKMIPNode node)
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Credential");

		node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL));
		node.setTagType((byte)1);

		node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_TYPE), (byte)5, FCredentialType, null));

		int i1;
		i1 = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_VALUE)));

		node.getChildNode(i1).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_USERNAME), (byte)7, FUsername));

		// A null or empty password is left out of the output entirely rather than written as an
		// empty string.
		int f1;
		f1 = (FPassword == null ? 0 : FPassword.length());
		if (f1 != 0)
			node.getChildNode(i1).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PASSWORD), (byte)7, FPassword));
	}

	@Override
	public void loadFromNode(TElKMIPNode node)
	{
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL))
			throw new EElKMIPError("Wrong Tag Name");

		clear();

		int i1, i2;
		int credentialType = -1;
		int valueIndex = -1;
		
		// One pass over the children: a later credential type or credential value node replaces an
		// earlier one, and other tags are ignored.
		if ((i1 = node.getChildNodesCount() - 1) >= 0)
		{
			i2 = -1;
			do
			{
				i2++;

				boolean b1 = SBBufferUtils.compareContent(node.getChildNode(i2).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_TYPE);
				if (b1)
					credentialType = node.getChildNode(i2).getValueAsInteger();

				boolean b2 = SBBufferUtils.compareContent(node.getChildNode(i2).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_VALUE);
				if (b2)
					valueIndex = i2;
			}
			while (i1 > i2);
		}

		// the credential type must match and a credential value node must be present
		if (FCredentialType != credentialType || valueIndex <= -1)
			throw new EElKMIPError("Invalid Credential");

		int lastIndex;
		// Reads the username and password from the chosen value node and skips children with other
		// tags. A missing password child leaves the empty string set by clear.
		if ((lastIndex = node.getChildNode(valueIndex).getChildNodesCount() - 1) >= 0)
		{
			i2 = -1;
			do
			{
				i2++;

				boolean b3 = SBBufferUtils.compareContent(node.getChildNode(valueIndex).getChildNode(i2).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_USERNAME);
				if (b3)
					FUsername = node.getChildNode(valueIndex).getChildNode(i2).getValueAsString();

				boolean b4 = SBBufferUtils.compareContent(node.getChildNode(valueIndex).getChildNode(i2).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PASSWORD);
				if (b4)
					FPassword = node.getChildNode(valueIndex).getChildNode(i2).getValueAsString();
			}
			while (lastIndex > i2);
		}

		if (!isSet())
			throw new EElKMIPError("Invalid Credential");
	}

	@Override
	public void assign(TElKMIPCredential _source)
	{
		if (!(_source instanceof TElKMIPPasswordCredential))
			throw new EElKMIPError("Invalid type cast");

		super.assign(_source);
		FUsername = ((TElKMIPPasswordCredential)_source).getUsername();
		FPassword = ((TElKMIPPasswordCredential)_source).getPassword();
	}

	/**
	 * The Username and Password Credential Type comprises a user name and an optional password.
	 */
	public String getPassword()
	{
	    return FPassword;
	}

	/**
	 * The Username and Password Credential Type comprises a user name and an optional password.
	 */
	public String getUsername()
	{
	    return FUsername;
	}

	/**
	 * The Username and Password Credential Type comprises a user name and an optional password.
	 */
	public void setPassword(String Value)
	{
	    FPassword = Value;
	}

	/**
	 * The Username and Password Credential Type comprises a user name and an optional password.
	 */
	public void setUsername(String Value)
	{
	    FUsername = Value;
	}

	public static void fpc_init_typed_consts_helper()
	{

	}
}
