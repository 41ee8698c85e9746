/*
 * Builds and parses the request batch item that carries a unique identifier, an optional
 * certificate request with its type, and a template attribute. Each constructor creates an empty
 * template attribute, which clear, saveToNode, loadFromNode and assign all use, so it must exist
 * before any of them run; Destroy frees it. saveToNode writes the base batch item, then a request
 * payload node whose children appear only for fields that are set. loadFromNode walks the payload
 * children and reports duplicates, unknown tags and bad values through SBKMIPCommon.parsingError,
 * recording the outcome in FLoadResult and FLoadErrorMessage.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCertifyRequest extends TElKMIPRequestBatchItem
{
    /**
     * An empty or null identifier means none; saveToNode then leaves it out.
     */
    protected String FUniqueIdentifier;
    /**
     * 0 means unset; setCertificateRequestType accepts only 1 to 4.
     */
    protected int FCertificateRequestType;
    protected byte[] FCertificateRequest;
    /**
     * Owned by this object from construction until Destroy.
     */
    protected TElKMIPTemplateAttribute FTemplateAttribute;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElKMIPCertifyRequest(String unique_identifier, byte[] crt_request)
    {
        // The operation code and request bytes go to the base constructor. The type stays 0 here,
        // which isSet accepts only while the request is empty.
        super(6, crt_request);
        FUniqueIdentifier = unique_identifier;
        FCertificateRequestType = 0;
        FTemplateAttribute = new TElKMIPTemplateAttribute();
    }

    /**
     * This constructor and the next one start with an empty template attribute.
     */
    public TElKMIPCertifyRequest()
    {
        FTemplateAttribute = new TElKMIPTemplateAttribute();
    }

    public TElKMIPCertifyRequest(int op, byte[] crt_request)
    {
        super(op, crt_request);
        FTemplateAttribute = new TElKMIPTemplateAttribute();
    }

    public void Destroy()
    {
        // freeAndNil works on an array slot, so the field is wrapped in a one-element array.
        // Whatever the call leaves in that slot is written back to the field before the base class
        // is destroyed.
        Object[] stmpv_Object =
        {
            FTemplateAttribute
        };
        SBUtils.freeAndNil(stmpv_Object);
        FTemplateAttribute = (TElKMIPTemplateAttribute)stmpv_Object[0];
        super.Destroy();
    }

    protected void clear()
    {
        super.clear();
        FCertificateRequestType = 0;
        FUniqueIdentifier = "";
        FCertificateRequest = SBUtils.emptyArray();
        // The template attribute is cleared in place, not replaced, so it must already exist when
        // clear runs.
        FTemplateAttribute.clear();
    }

    public boolean isSet()
    {
        // An empty or null request is valid on its own, but non-empty bytes need a type above 0.
        // With the base part set, 0 bytes and type 0 give true, 64 bytes and type 0 give false,
        // and 64 bytes and type 2 give true.
        return super.isSet() && ((FCertificateRequest == null ? 0 : FCertificateRequest.length) == 0 || (FCertificateRequest == null ? 0 : FCertificateRequest.length) > 0 && FCertificateRequestType > 0);
    }

    public void saveToNode(TElKMIPNode node)
    {
        int root_id;
        int id;


        if (!isSet())
        {
            throw new EElKMIPError("Invalid Batch Item");
        }

        super.saveToNode(node);
        // addChildNode returns the new child's index, which is then used to reach the payload node
        // for every later child.
        root_id = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
        if ((FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) != 0)
        {
            node.getChildNode(root_id).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
        }

        // A type of 0 is not written, so a request with no bytes produces only the identifier and
        // template children.
        if (FCertificateRequestType > 0)
        {
            node.getChildNode(root_id).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE), 5, FCertificateRequestType, null));
        }

        if ((FCertificateRequest == null ? 0 : FCertificateRequest.length) > 0)
        {
            node.getChildNode(root_id).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_REQUEST), 8, FCertificateRequest));
        }

        if (FTemplateAttribute.isSet())
        {
            // An empty child is added first and then filled by the template attribute, reached
            // through the returned index.
            id = node.getChildNode(root_id).addChildNode(null);
            FTemplateAttribute.saveToNode(node.getChildNode(root_id).getChildNode(id), TSBKMIPTemplateAttributeType.tatDefault);
        }
    }

    public void loadFromNode(TElKMIPNode node, boolean strict)
    {
        int cnt;
        int root_id;
        int i;
        boolean stmpv_UIDesFirst;
        boolean stmpv_CReqTypeFirst;
        boolean stmpv_CReqFirst;
        boolean stmpv_TAttrFirst;
        int flres;
        int[] stmpv_Result;
        String[] stmpv_Message;

        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
        {
            // Java has no by-reference parameters, so FLoadResult and FLoadErrorMessage travel in
            // one-element arrays that parsingError can update, and are copied back afterwards.
            // Every error report below repeats this pattern. On this branch the rest of the
            // method, including the final isSet check, is skipped.
            stmpv_Result = new int[] { FLoadResult };
            stmpv_Message = new String[1];
            system.fpc_initialize_array_unicodestring(stmpv_Message, 0);
            stmpv_Message[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, stmpv_Result, stmpv_Message);
            FLoadResult = stmpv_Result[0];
            FLoadErrorMessage = stmpv_Message[0];
        }
        else
        {
        // Reset before reading, so fields absent from the node keep their empty defaults.
        clear();
        // baseLoadFromNode returns the index of the payload child, or a negative value when the
        // base part cannot be read.
        flres = baseLoadFromNode(node, true);
        if (flres <= - 1)
        {
            stmpv_Result = new int[] { FLoadResult };
            stmpv_Message = new String[1];
            system.fpc_initialize_array_unicodestring(stmpv_Message, 0);
            stmpv_Message[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, stmpv_Result, stmpv_Message);
            FLoadResult = stmpv_Result[0];
            FLoadErrorMessage = stmpv_Message[0];
        }
        else
        {
            root_id = flres;

            // One flag per known field, cleared the first time that field is seen, so a second
            // occurrence is reported as a duplicate.
            stmpv_UIDesFirst = true;
            stmpv_CReqTypeFirst = true;
            stmpv_CReqFirst = true;
            stmpv_TAttrFirst = true;

            cnt = node.getChildNode(root_id).getChildNodesCount();

            for (int stmpl_idx = 0, stmpl_maxcnt = cnt - 1; stmpl_idx <= stmpl_maxcnt; stmpl_idx++)
            {
                i = stmpl_idx;
                if (SBBufferUtils.compareContent(node.getChildNode(root_id).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
                {

                    if (stmpv_UIDesFirst)
                    {
                        stmpv_UIDesFirst = false;
                    }
                    else
                    {
                        stmpv_Result = new int[] { FLoadResult };
                        stmpv_Message = new String[1];
                        system.fpc_initialize_array_unicodestring(stmpv_Message, 0);
                        stmpv_Message[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, stmpv_Result, stmpv_Message);
                        FLoadResult = stmpv_Result[0];
                        FLoadErrorMessage = stmpv_Message[0];
                    }
                    // If parsingError returns after a duplicate, this later value overwrites the
                    // earlier one; the other three fields behave the same way.
                    FUniqueIdentifier = node.getChildNode(root_id).getChildNode(i).getValueAsString();
                }
                else
                {
                    if (SBBufferUtils.compareContent(node.getChildNode(root_id).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE))
                    {

                        if (stmpv_CReqTypeFirst)
                        {
                            stmpv_CReqTypeFirst = false;
                        }
                        else
                        {
                            stmpv_Result = new int[] { FLoadResult };
                            stmpv_Message = new String[1];
                            system.fpc_initialize_array_unicodestring(stmpv_Message, 0);
                            stmpv_Message[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, stmpv_Result, stmpv_Message);
                            FLoadResult = stmpv_Result[0];
                            FLoadErrorMessage = stmpv_Message[0];
                        }
                        // The value is stored before it is checked, so when parsingError returns
                        // for an unknown type, the out-of-range number stays in the field.
                        FCertificateRequestType = node.getChildNode(root_id).getChildNode(i).getValueAsInteger();
                        // known certificate request types are 1 to 4
                        switch (FCertificateRequestType)
                        {
                            // Values 1 to 4 need no action, since the field is already assigned.
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            {
                            }
                            break;
                            default:
                            {
                                stmpv_Result = new int[] { FLoadResult };
                                stmpv_Message = new String[1];
                                system.fpc_initialize_array_unicodestring(stmpv_Message, 0);
                                stmpv_Message[0] = FLoadErrorMessage;
                                SBKMIPCommon.parsingError(4, "Unknown Certificate Request Type", strict, stmpv_Result, stmpv_Message);
                                FLoadResult = stmpv_Result[0];
                                FLoadErrorMessage = stmpv_Message[0];
                            }
                            break;
                        }
                    }
                    else
                    {
                        if (SBBufferUtils.compareContent(node.getChildNode(root_id).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_REQUEST))
                        {

                            if (stmpv_CReqFirst)
                            {
                                stmpv_CReqFirst = false;
                            }
                            else
                            {
                                stmpv_Result = new int[] { FLoadResult };
                                stmpv_Message = new String[1];
                                system.fpc_initialize_array_unicodestring(stmpv_Message, 0);
                                stmpv_Message[0] = FLoadErrorMessage;
                                SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, stmpv_Result, stmpv_Message);
                                FLoadResult = stmpv_Result[0];
                                FLoadErrorMessage = stmpv_Message[0];
                            }
                            FCertificateRequest = node.getChildNode(root_id).getChildNode(i).getValueAsByteArray();
                        }
                        else
                        {
                            if (SBBufferUtils.compareContent(node.getChildNode(root_id).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE))
                            {

                                if (stmpv_TAttrFirst)
                                {
                                    stmpv_TAttrFirst = false;
                                }
                                else
                                {
                                    stmpv_Result = new int[] { FLoadResult };
                                    stmpv_Message = new String[1];
                                    system.fpc_initialize_array_unicodestring(stmpv_Message, 0);
                                    stmpv_Message[0] = FLoadErrorMessage;
                                    SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, stmpv_Result, stmpv_Message);
                                    FLoadResult = stmpv_Result[0];
                                    FLoadErrorMessage = stmpv_Message[0];
                                }
                                try
                                {
                                    // Any throwable from the nested load is turned into a
                                    // parsingError report instead of leaving this method.
                                    FTemplateAttribute.loadFromNode(node.getChildNode(root_id).getChildNode(i));
                                }
                                catch (java.lang.Throwable e)
                                {
                                    stmpv_Result = new int[] { FLoadResult };
                                    stmpv_Message = new String[1];
                                    system.fpc_initialize_array_unicodestring(stmpv_Message, 0);
                                    stmpv_Message[0] = FLoadErrorMessage;
                                    SBKMIPCommon.parsingError(5, "Invalid Attribute", strict, stmpv_Result, stmpv_Message);
                                    FLoadResult = stmpv_Result[0];
                                    FLoadErrorMessage = stmpv_Message[0];
                                }
                            }
                            else
                            {
                                stmpv_Result = new int[] { FLoadResult };
                                stmpv_Message = new String[1];
                                system.fpc_initialize_array_unicodestring(stmpv_Message, 0);
                                stmpv_Message[0] = FLoadErrorMessage;
                                // Reached for any child tag other than the four known ones.
                                SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, stmpv_Result, stmpv_Message);
                                FLoadResult = stmpv_Result[0];
                                FLoadErrorMessage = stmpv_Message[0];
                            }
                        }
                    }
                }
            }
        }
        // Runs after the payload branch and also after a failed base read, so if parsingError
        // returned from that first report, isSet can cause a second report.
        if (!isSet())
        {
            stmpv_Result = new int[] { FLoadResult };
            stmpv_Message = new String[1];
            system.fpc_initialize_array_unicodestring(stmpv_Message, 0);
            stmpv_Message[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, stmpv_Result, stmpv_Message);
            FLoadResult = stmpv_Result[0];
            FLoadErrorMessage = stmpv_Message[0];
        }
        }
    }

    public void assign(TElKMIPRequestBatchItem batch_item)
    {
        TElKMIPCertifyRequest certify_req;

        if (batch_item instanceof TElKMIPCertifyRequest)
        {
            certify_req = (TElKMIPCertifyRequest)batch_item;
        }
        else
        {
            throw new EElKMIPError("Invalid type cast");
        }

        super.assign(batch_item);
        // The identifier and type are copied directly and the request goes through
        // setCertificateRequest. The template attribute is assigned into this object's existing
        // instance, so the field keeps pointing at its own template attribute.
        FUniqueIdentifier = certify_req.getUniqueIdentifier();
        // The direct copy skips the 1-to-4 check, so a source type of 0 carries over.
        FCertificateRequestType = certify_req.getCertificateRequestType();
        setCertificateRequest(certify_req.getCertificateRequest());
        FTemplateAttribute.assign(certify_req.getTemplateAttribute());
    }
    public final void setCertificateRequestType(int value)
    {
        // known certificate request types are 1 to 4
        switch (value)
        {
            case 1:
            case 2:
            case 3:
            case 4:
            {
                FCertificateRequestType = value;
            }
            break;
            default:
            {
                throw new EElKMIPError("Unknown Certificate Request Type");
            }
        }
    }
    public final void setCertificateRequest(byte[] value)
    {
        // Stores whatever cloneArray returns for the given bytes; isSet treats a null or empty
        // result as no request.
        FCertificateRequest = SBBufferUtils.cloneArray(value);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public String getUniqueIdentifier()
	{
		return FUniqueIdentifier;
	}
	public int getCertificateRequestType()
	{
		return FCertificateRequestType;
	}
	public byte[] getCertificateRequest()
	{
		return FCertificateRequest;
	}
	public TElKMIPTemplateAttribute getTemplateAttribute()
	{
		return FTemplateAttribute;
	}

	/**
	 * Stored without any check; saveToNode treats null and empty alike and omits the identifier.
	 */
	public void setUniqueIdentifier(String FUniqueIdentifier) {
		this.FUniqueIdentifier = FUniqueIdentifier;
	}
}
