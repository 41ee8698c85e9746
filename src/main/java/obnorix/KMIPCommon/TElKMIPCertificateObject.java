/*
 * Holds a certificate as a type code plus a byte value, and converts it to and from a KMIP node
 * tree. Both constructors start from clear(), so an object is incomplete (isSet is false) until a
 * valid type and a non-empty value are both stored. saveToNode and loadFromNode both require
 * isSet, so only complete objects are written, and a load that leaves either part missing raises
 * EElKMIPError. assign copies the state of another certificate object.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCertificateObject extends TElKMIPObject
{
    /**
     * 0 means unset; setCertificateType stores only 1 or 2.
     */
    protected int FCertificateType;
    protected byte[] FCertificateValue;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElKMIPCertificateObject()
    {
        clear();
    }

    public TElKMIPCertificateObject(int cert_type, byte[] cert_value)
    {
        this();
        setCertificateType(cert_type);
        setCertificateValue(cert_value);
    }

    protected final void clear()
    {
        FCertificateType = 0;
        FCertificateValue = SBUtils.emptyArray();
    }

    public boolean isSet()
    {
        // Both parts are required. Type 1 with an empty value gives false, and so does a 20-byte
        // value with type 0. A null value counts as length 0.
        return FCertificateType > 0 && (FCertificateValue != null ? FCertificateValue.length : 0) > 0;
    }

    public void saveToNode(TElKMIPNode node)
    {
        if (!isSet())
        {
            throw new EElKMIPError("Invalid Object");
        }

        // The given node is reused as the certificate container: its tag is set, then one child
        // for the type and one for the value are appended.
        node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE));
        node.setTagType(1);
        node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_TYPE), 5, FCertificateType, null));
        node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_VALUE), 8, FCertificateValue));
    }

    public void loadFromNode(TElKMIPNode node)
    {
        int res;
        int cnt;
        int i;

        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE))
        {
            throw new EElKMIPError("Wrong Tag Name");
        }

        // Reset first, so a value from an earlier load cannot survive when this node lacks that
        // child.
        clear();

        cnt = node.getChildNodesCount();
        // Children with other tags are skipped without error. If a tag repeats, the last
        // occurrence wins, because each match overwrites the field.
        for (int stmpl_idx = 0, stmpl_maxcnt = cnt - 1; stmpl_idx <= stmpl_maxcnt; stmpl_idx++)
        {
            i = stmpl_idx;
            if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_TYPE))
            {
                res = node.getChildNode(i).getValueAsInteger();
                // only the known certificate types (1 and 2) are accepted
                switch (res)
                {
                    case 1:
                    case 2:
                    {
                        setCertificateType(res);
                    }
                    break;
                    default:
                    {
                        throw new EElKMIPError("Unknown Certificate Type");
                    }
                }
            }
            if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_VALUE))
            {
                FCertificateValue = SBBufferUtils.cloneArray(node.getChildNode(i).getValueAsByteArray());
            }
        }
        // Fails when the node lacked either child, for example a type with no value.
        if (!isSet())
        {
            throw new EElKMIPError("Invalid Object");
        }
    }

    public void assign(TElKMIPObject obj)
    {
        TElKMIPCertificateObject certObj;
        if (obj instanceof TElKMIPCertificateObject)
        {
            certObj = (TElKMIPCertificateObject)obj;
        }
        else
        {
            throw new EElKMIPError("Invalid type cast");
        }

        // The raw field is copied instead of going through setCertificateType, so a cleared
        // source's type 0 carries over without raising an error.
        FCertificateType = certObj.getCertificateType();
        setCertificateValue(certObj.getCertificateValue());
    }

    public final void setCertificateType(int cert_type)
    {
        // only the known certificate types (1 and 2) are accepted
        switch (cert_type)
        {
            case 1:
            case 2:
            {
                FCertificateType = cert_type;
            }
            break;
            default:
            {
                throw new EElKMIPError("Unknown Certificate Type");
            }
        }
    }
    public final void setCertificateValue(byte[] cert_value)
    {
        FCertificateValue = SBBufferUtils.cloneArray(cert_value);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
    
    

	public int getCertificateType() {
		return FCertificateType;
	}



	public byte[] getCertificateValue() {
		return FCertificateValue;
	}
}
