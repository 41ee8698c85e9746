/*
 * Builds empty credential objects of the matching subclass from one of three inputs: a numeric
 * credential type, an existing credential whose runtime class is matched, or a Credential node
 * whose Credential Type child is read. Each overload maps type 1 to a password credential, 2 to a
 * device credential and 3 to an attestation credential, with every string field empty. Any other
 * type throws EElKMIPError. The caller fills in the values afterwards, for example through
 * loadFromNode or assign.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TSBBaseObject;

public class TElKMIPCredentialFactory extends TSBBaseObject
{
    public static void fpc_init_typed_consts_helper()
    {
    }

    static 
    {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy()
    {
        super.Destroy();
    }

    /**
     * Example: 2 yields a device credential built with six empty strings; 4 throws.
     */
    public final TElKMIPCredential createInstance(int ACredentialType)
    {
        TElKMIPCredential result = null;
        switch (ACredentialType)
        {
            case 1: 
            result = new TElKMIPPasswordCredential("", "");
            break;
            case 2: 
            result = new TElKMIPDeviceCredential("", "", "", "", "", "");
            break;
            case 3: 
            result = new TElKMIPAttestationCredential();
            break;
            default: 
            throw new EElKMIPError("Unknown Credential Type");
        }
        return result;
    }

    public final TElKMIPCredential createInstance(TElKMIPCredential ATemplate)
    {
        TElKMIPCredential result = null;
        // Only the template's class is used; its field values are not copied into the new
        // instance.
        if (ATemplate instanceof TElKMIPPasswordCredential)
        {
            result = new TElKMIPPasswordCredential("", "");
        }
        else
        {
            if (ATemplate instanceof TElKMIPDeviceCredential)
            {
                result = new TElKMIPDeviceCredential("", "", "", "", "", "");
            }
            else
            {
                if (ATemplate instanceof TElKMIPAttestationCredential)
                {
                    result = new TElKMIPAttestationCredential();
                }
                else
                {
                    throw new EElKMIPError("Unknown Credential Type");
                }
            }
        }
        return result;
    }

    public final TElKMIPCredential createInstance(obnorix.KMIPCommon.TElKMIPNode AAttribute)
    {
        TElKMIPCredential result = null;
        // The node must be tagged Credential, otherwise EElKMIPError is thrown before any child is
        // read.
        if (!SBBufferUtils.compareContent(AAttribute.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL))
        {
            throw new EElKMIPError("Wrong Tag Name");
        }
        int lvHighBound = AAttribute.getChildNodesCount() - 1;
        if (lvHighBound >= 0)
        {
            // Only the first Credential Type child decides the class, since the loop breaks after
            // it; if there is no such child the method returns null rather than throwing.
            for (int i = 0; i <= lvHighBound; i++)
            {
                if (SBBufferUtils.compareContent(AAttribute.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_TYPE))
                {
                    int lvCredentialType = AAttribute.getChildNode(i).getValueAsInteger();
                    switch (lvCredentialType)
                    {
                        case 1: 
                        result = new TElKMIPPasswordCredential("", "");
                        break;
                        case 2: 
                        result = new TElKMIPDeviceCredential("", "", "", "", "", "");
                        break;
                        case 3: 
                        result = new TElKMIPAttestationCredential();
                        break;
                        default: 
                        throw new EElKMIPError("Unknown Credential Type");
                    }
                    break;
                }
            }
        }
        return result;
    }

    public TElKMIPCredentialFactory()
    {
        super();
    }

}
