package obnorix.KMIPClient;

import java.util.Date;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.KMIPCommon.EElKMIPError;
import obnorix.KMIPCommon.SBKMIPCommon;
import obnorix.KMIPCommon.TElKMIPAddAttributeResponse;
import obnorix.KMIPCommon.TElKMIPAttribute;
import obnorix.KMIPCommon.TElKMIPAttributeFactory;
import obnorix.KMIPCommon.TElKMIPAttributesList;
import obnorix.KMIPCommon.TElKMIPBooleanAttribute;
import obnorix.KMIPCommon.TElKMIPCertificateObject;
import obnorix.KMIPCommon.TElKMIPCommonAttribute;
import obnorix.KMIPCommon.TElKMIPCreateKeyPairResponse;
import obnorix.KMIPCommon.TElKMIPCreateResponse;
import obnorix.KMIPCommon.TElKMIPCryptographicAlgorithmAttribute;
import obnorix.KMIPCommon.TElKMIPCryptographicParameters;
import obnorix.KMIPCommon.TElKMIPDateTimeAttribute;
import obnorix.KMIPCommon.TElKMIPDecryptResponse;
import obnorix.KMIPCommon.TElKMIPDestroyResponse;
import obnorix.KMIPCommon.TElKMIPEncoder;
import obnorix.KMIPCommon.TElKMIPEncryptResponse;
import obnorix.KMIPCommon.TElKMIPGetAttributeListResponse;
import obnorix.KMIPCommon.TElKMIPGetAttributesResponse;
import obnorix.KMIPCommon.TElKMIPGetResponse;
import obnorix.KMIPCommon.TElKMIPHashResponse;
import obnorix.KMIPCommon.TElKMIPIntegerAttribute;
import obnorix.KMIPCommon.TElKMIPJSONEncoder;
import obnorix.KMIPCommon.TElKMIPLinkAttribute;
import obnorix.KMIPCommon.TElKMIPLocateResponse;
import obnorix.KMIPCommon.TElKMIPMACResponse;
import obnorix.KMIPCommon.TElKMIPMessageFailedResponse;
import obnorix.KMIPCommon.TElKMIPModifyAttributeResponse;
import obnorix.KMIPCommon.TElKMIPNode;
import obnorix.KMIPCommon.TElKMIPObject;
import obnorix.KMIPCommon.TElKMIPObjectFactory;
import obnorix.KMIPCommon.TElKMIPObjectTypeAttribute;
import obnorix.KMIPCommon.TElKMIPPasswordCredential;
import obnorix.KMIPCommon.TElKMIPPrivateKeyObject;
import obnorix.KMIPCommon.TElKMIPPublicKeyObject;
import obnorix.KMIPCommon.TElKMIPQueryResponse;
import obnorix.KMIPCommon.TElKMIPRNGRetrieveResponse;
import obnorix.KMIPCommon.TElKMIPRNGSeedResponse;
import obnorix.KMIPCommon.TElKMIPRegisterResponse;
import obnorix.KMIPCommon.TElKMIPRequestMessage;
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPSignResponse;
import obnorix.KMIPCommon.TElKMIPSignatureVerifyResponse;
import obnorix.KMIPCommon.TElKMIPStringAttribute;
import obnorix.KMIPCommon.TElKMIPSymmetricKeyObject;
import obnorix.KMIPCommon.TElKMIPTTLVEncoder;
import obnorix.KMIPCommon.TElKMIPTemplateAttribute;
import obnorix.KMIPCommon.TElKMIPX509CertificateIssuerAttribute;
import obnorix.KMIPCommon.TElKMIPX509CertificateSubjectAttribute;
import obnorix.KMIPCommon.TElKMIPXMLEncoder;

class TElKMIPSession extends TObject  
{
    protected TSBKMIPCryptoEncoderType FEncoderType = TSBKMIPCryptoEncoderType.kcetTTLV;
    protected TElKMIPEncoder FEncoder = new TElKMIPTTLVEncoder();
    protected TSBKMIPCryptoTransportType FTransportType = TSBKMIPCryptoTransportType.kcttHTTP;
    protected TElKMIPTransport FTransport = new TElKMIPHTTPTransport();
    protected TElKMIPClient FClient;
    protected int FMajorProtocolVersion;
    protected int FMinorProtocolVersion;
    protected String FUserName;
    protected String FPassword; 
    protected String FUniqueIdentifier;
    protected String FPublicUniqueIdentifier;
    protected String FErrorMessage;
    protected int[] FSupportedObjects;
    protected int[] FSupportedOperations;
    protected String[] FAttributeList;
    protected byte[] FCorrelationValue;
    protected byte[] FData;
    protected int FVerifyResult;
    protected String FTransportSettings;
    protected ArrayList FAttributes;
    protected TElKMIPObject FKMIPObject;
    protected boolean FIsSaveAttribute;
    protected TElKMIPAttribute FKMIPAttribute;

    protected String[] FUniqueIdentifiers;

    public TSBKMIPCryptoEncoderType getEncoderType()
    { 
        return FEncoderType;
    }

    public int getMajorProtocolVersion()
    { 
        return FMajorProtocolVersion;
    }

    public int getMinorProtocolVersion()
    { 
        return FMinorProtocolVersion;
    }

    public String getPassword()
    { 
        return FPassword;
    }

    public TSBKMIPCryptoTransportType getTransportType()
    { 
        return FTransportType;
    }

    public String getUserName()
    { 
        return FUserName;
    }

    public void setMajorProtocolVersion(int Value)
    { 
        FMajorProtocolVersion = Value;
    }

    public void setMinorProtocolVersion(int Value)
    { 
        FMinorProtocolVersion = Value;
    }

    public void setPassword(String Value)
    { 
        FPassword = Value;
    }

    public void setUserName(String Value)
    { 
        FUserName = Value;
    }



    public TElKMIPSession()
    {
        super();
        setupTransport();

        FClient = new TElKMIPClient();


        TSBKMIPMessageFailedEvent c = new TSBKMIPMessageFailedEvent(this, "doMessageFailed", new Class[]{TObject.class, TElKMIPMessageFailedResponse.class});
        FClient.setOnMessageFailed(c);
        TSBKMIPCreateObjectCompletedEvent c1 = new TSBKMIPCreateObjectCompletedEvent(this, "doCreateObjectCompleted", new Class[]{TObject.class, TElKMIPCreateResponse.class});
        FClient.setOnCreateObjectCompleted(c1);
        TSBKMIPCreateKeyPairCompletedEvent c2 = new TSBKMIPCreateKeyPairCompletedEvent(this, "doCreateKeyPairCompleted", new Class[]{TObject.class, TElKMIPCreateKeyPairResponse.class});
        FClient.setOnCreateKeyPairCompleted(c2);
        TSBKMIPRegisterObjectCompletedEvent c3 = new TSBKMIPRegisterObjectCompletedEvent(this, "doRegisterObjectCompleted", new Class[]{TObject.class, TElKMIPRegisterResponse.class});
        FClient.setOnRegisterObjectCompleted(c3);
        TSBKMIPQueryCompletedEvent c4 = new TSBKMIPQueryCompletedEvent(this, "doQueryCompleted", new Class[]{TObject.class, TElKMIPQueryResponse.class});
        FClient.setOnQueryCompleted(c4);
        TSBKMIPGetObjectCompletedEvent c5 = new TSBKMIPGetObjectCompletedEvent(this, "doGetCompleted", new Class[]{TObject.class, TElKMIPGetResponse.class});
        FClient.setOnGetObjectCompleted(c5);
        TSBKMIPEncryptCompletedEvent c6 = new TSBKMIPEncryptCompletedEvent(this, "doEncryptCompleted", new Class[]{TObject.class, TElKMIPEncryptResponse.class});
        FClient.setOnEncryptCompleted(c6);
        TSBKMIPDecryptCompletedEvent c7 = new TSBKMIPDecryptCompletedEvent(this, "doDecryptCompleted", new Class[]{TObject.class, TElKMIPDecryptResponse.class});
        FClient.setOnDecryptCompleted(c7);
        TSBKMIPSignCompletedEvent c8 = new TSBKMIPSignCompletedEvent(this, "doSignCompleted", new Class[]{TObject.class, TElKMIPSignResponse.class});
        FClient.setOnSignCompleted(c8);
        TSBKMIPSignatureVerifyCompletedEvent c9 = new TSBKMIPSignatureVerifyCompletedEvent(this, "doSignatureVerifyCompleted", new Class[]{TObject.class, TElKMIPSignatureVerifyResponse.class});
        FClient.setOnSignatureVerifyCompleted(c9);
        TSBKMIPDestroyObjectCompletedEvent c10 = new TSBKMIPDestroyObjectCompletedEvent(this, "doDestroyCompleted", new Class[]{TObject.class, TElKMIPDestroyResponse.class});
        FClient.setOnDestroyObjectCompleted(c10);
        TSBKMIPGetAttributeListCompletedEvent c11 = new TSBKMIPGetAttributeListCompletedEvent(this, "doGetAttributeListCompleted", new Class[]{TObject.class, TElKMIPGetAttributeListResponse.class});
        FClient.setOnGetAttributeListCompleted(c11);
        TSBKMIPGetAttributesCompletedEvent c12 = new TSBKMIPGetAttributesCompletedEvent(this, "doGetAttributesCompleted", new Class[]{TObject.class, TElKMIPGetAttributesResponse.class});
        FClient.setOnGetAttributesCompleted(c12);
        TSBKMIPAddAttributeCompletedEvent c13 = new TSBKMIPAddAttributeCompletedEvent(this, "doAddAttributeCompleted", new Class[]{TObject.class, TElKMIPAddAttributeResponse.class});
        FClient.setOnAddAttributeCompleted(c13);
        TSBKMIPModifyAttributeCompletedEvent c14 = new TSBKMIPModifyAttributeCompletedEvent(this, "doModifyAttributeCompleted", new Class[]{TObject.class, TElKMIPModifyAttributeResponse.class});
        FClient.setOnModifyAttributeCompleted(c14);
        TSBKMIPLocateCompletedEvent c15 = new TSBKMIPLocateCompletedEvent(this, "doLocateCompleted", new Class[]{TObject.class, TElKMIPLocateResponse.class});
        FClient.setOnLocateCompleted(c15);
        TSBKMIPHashCompletedEvent c16 = new TSBKMIPHashCompletedEvent(this, "doHashCompleted", new Class[]{TObject.class, TElKMIPHashResponse.class});
        FClient.setOnHashCompleted(c16);
        TSBKMIPMACCompletedEvent c17 = new TSBKMIPMACCompletedEvent(this, "doMACCompleted", new Class[]{TObject.class, TElKMIPMACResponse.class});
        FClient.setOnMACCompleted(c17);
        TSBKMIPRNGSeedCompletedEvent c18 = new TSBKMIPRNGSeedCompletedEvent(this, "doRNGSeedCompleted", new Class[]{TObject.class, TElKMIPRNGSeedResponse.class});
        FClient.setOnRNGSeedCompleted(c18);
        TSBKMIPRNGRetrieveCompletedEvent c19 = new TSBKMIPRNGRetrieveCompletedEvent(this, "doRNGRetrieveCompleted", new Class[]{TObject.class, TElKMIPRNGRetrieveResponse.class});
        FClient.setOnRNGRetrieveCompleted(c19);
        FMajorProtocolVersion = 1;
        FMinorProtocolVersion = 3;
        FUserName = "anonymous";
        FPassword = "";
        FUniqueIdentifier = "";
        FPublicUniqueIdentifier = "";
        FErrorMessage = "";
        FSupportedObjects = new int[0];
        FSupportedOperations = new int[0];
        FAttributeList = new String[0];
        FTransportSettings = "";
        FAttributes = new ArrayList();
    }

    @Override
    public void Destroy()
    {
        Object[] tempVar = new Object[]{FClient};
        SBUtils.freeAndNil(tempVar);
        FClient = (TElKMIPClient)tempVar[0];
        Object[] tempVar0 = new Object[]{FTransport};
        SBUtils.freeAndNil(tempVar0);
        FTransport = (TElKMIPTransport)tempVar0[0];
        Object[] tempVar1 = new Object[]{FEncoder};
        SBUtils.freeAndNil(tempVar1);
        FEncoder = (TElKMIPEncoder)tempVar1[0];

        clearAttributes();

        Object[] tempVar2 = new Object[]{FAttributes};
        SBUtils.freeAndNil(tempVar2);
        FAttributes = (ArrayList)tempVar2[0];
        int[][] tempVar3 = new int[][]{FSupportedObjects};
        SBUtils.releaseArray(tempVar3);
        FSupportedObjects = tempVar3[0];
        int[][] tempVar4 = new int[][]{FSupportedOperations};
        SBUtils.releaseArray(tempVar4);
        FSupportedOperations = tempVar4[0];
        String[][] tempVar5 = new String[][]{FAttributeList};
        SBUtils.releaseArray(tempVar5);
        FAttributeList = tempVar5[0];
        if (FKMIPObject != null)
        {
        	Object[] tempVar6 = new Object[]{FKMIPObject};
            SBUtils.freeAndNil(tempVar6);
            FKMIPObject = (TElKMIPObject)tempVar6[0];
        }
        if (FKMIPAttribute != null)
        {
        	Object[] tempVar7 = new Object[]{FKMIPAttribute};
            SBUtils.freeAndNil(tempVar7);
            FKMIPAttribute = (TElKMIPAttribute)tempVar7[0];
        }
        super.Destroy();
    }

    public final void assign(TElKMIPSession Value)
    {
        setEncoderType(Value.getEncoderType());
        setTransportType(Value.getTransportType());
        setServerHost(Value.getServerHost());
        setServerPort(Value.getServerPort());
        FMajorProtocolVersion = Value.getMajorProtocolVersion();
        FMinorProtocolVersion = Value.getMinorProtocolVersion();
        FUserName = Value.getUserName();
        FPassword = Value.getPassword();
    }

    protected final void setupTransport()
    {
        TSBKMIPGetResponseEvent c = new TSBKMIPGetResponseEvent(this, "doGetResponse", new Class[]{TObject.class, TElStream.class});
        FTransport.setOnGetResponse(c);
        if (FTransport instanceof TElKMIPHTTPTransport)
            updateTransportSecurity();
    }

    protected final void updateTransportSecurity()
    {
        if (SBStrUtils.stringEquals(FTransportSettings, "SSLMode=TLSTrustAll"))
        {
            ((TElKMIPHTTPTransport)FTransport).getHTTPClient().setSSLEnabled(true);
            ((TElKMIPHTTPTransport)FTransport).getHTTPClient().setAutoValidateCertificates(false);
            TSBCertificateValidateEvent c = new TSBCertificateValidateEvent(this, "doCertValidate", new Class[]{TObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class});
            ((TElKMIPHTTPTransport)FTransport).getHTTPClient().setOnCertificateValidate(c);
        }
        else
        {
            if (SBStrUtils.stringEquals(FTransportSettings, "SSLMode=TLSTrustSystem"))
            {
                ((TElKMIPHTTPTransport)FTransport).getHTTPClient().setSSLEnabled(true);
                ((TElKMIPHTTPTransport)FTransport).getHTTPClient().setAutoValidateCertificates(true);
            }
            else
            {
                ((TElKMIPHTTPTransport)FTransport).getHTTPClient().setSSLEnabled(false);
                ((TElKMIPHTTPTransport)FTransport).getHTTPClient().setAutoValidateCertificates(true);
            }
        }
    }

    public final void setEncoderType(TSBKMIPCryptoEncoderType Value)
    {
        if (Value.fpcOrdinal() != FEncoderType.fpcOrdinal())
        {
            Object[] tempVar = new Object[]{FEncoder};
            SBUtils.freeAndNil(tempVar);
            FEncoder = (TElKMIPEncoder)tempVar[0];
            FEncoderType = Value;
            switch (Value.fpcOrdinal())
            {
                case 1:
                    FEncoder = new TElKMIPXMLEncoder();
                    break;
                case 2:
                    FEncoder = new TElKMIPJSONEncoder();
                    break;
                default:
                    FEncoderType = TSBKMIPCryptoEncoderType.kcetTTLV;
                    FEncoder = new TElKMIPTTLVEncoder();
                    break;
            }
        }
    }

    public final void setTransportType(TSBKMIPCryptoTransportType Value)
    {
        if (Value.fpcOrdinal() != FTransportType.fpcOrdinal())
        {
            String vsHost = FTransport.getHost();
            int vnPort = FTransport.getPort();
            Object[] tempVar = new Object[]{FTransport};
            SBUtils.freeAndNil(tempVar);
            FTransport = (TElKMIPTransport)tempVar[0];
            FTransportType = TSBKMIPCryptoTransportType.kcttHTTP;
            FTransport = new TElKMIPHTTPTransport();
            setupTransport();
            FTransport.setHost(vsHost);
            FTransport.setPort(vnPort);
        }
    }

    protected final void setTransportSettings(byte[] Value)
    {
        if (FTransport instanceof TElKMIPHTTPTransport)
        {
            FTransportSettings = SBStrUtils.utf8ToStr(Value);
            updateTransportSecurity();
        }
    }

    public final String getServerHost()
    {
        return FTransport.getHost();
    }

    public final void setServerHost(String Value)
    {
        if (!SBStrUtils.stringEquals(Value, FTransport.getHost()))
        {
            FTransport.setHost(Value);
            FSupportedObjects = new int[0];
            FSupportedOperations = new int[0];
        }
    }

    public final int getServerPort()
    {
        return FTransport.getPort();
    }

    public final void setServerPort(int Value)
    {
        if (FTransport.getPort() != Value)
        {
            FTransport.setPort(Value);
            FSupportedObjects = new int[0];
            FSupportedOperations = new int[0];
        }
    }

    protected final void clearAttributes()
    {
        int index = 0;
        int stop = FAttributes.getCount() - 1;
        if (stop >= index)
            do
            {
                ((TElKMIPCryptoKeyContainerObjectContext)FAttributes.getItem(index)).Free();
                index++;
            }
            while (!(index > stop));
        FAttributes.clear();
    }

    protected final void initRequest()
    {
        FClient.initRequest(FMajorProtocolVersion, FMinorProtocolVersion, false, false, 2, false);
        if (!SBStrUtils.stringIsEmpty(FUserName))
        {
            TElKMIPPasswordCredential vsCredential = new TElKMIPPasswordCredential(FUserName, FPassword);
            try
            {
                FClient.addAuthentication(vsCredential);
            }
            finally
            {
                Object[] tempVar = new Object[]{vsCredential};
                SBUtils.freeAndNil(tempVar);
                vsCredential = (TElKMIPPasswordCredential)tempVar[0];
            }
        }
    }

    protected final void sendRequest()
    {
        FErrorMessage = "";

        TElMemoryStream vsResponse;
        TElKMIPRequestMessage m = FClient.completeRequest();
        TElKMIPNode n = new TElKMIPNode();

        vsResponse = new TElMemoryStream();
        try
        {
            m.saveToNode(n);

            FEncoder.encode(n, vsResponse);
            FTransport.performRequest(vsResponse);
        }
        catch (Exception e)
        {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlError, "", "KMIPClient", "SBCryptoProvKMIP", "TElKMIPSession", "SendRequest", e);
            FErrorMessage = e.getMessage();
        }
        finally
        {
        	Object[] tempVar5 = new Object[]{m};
            SBUtils.freeAndNil(tempVar5);
            m = (TElKMIPRequestMessage)tempVar5[0];
        	Object[] tempVar6 = new Object[]{n};
            SBUtils.freeAndNil(tempVar6);
            n = (TElKMIPNode)tempVar6[0];
        	Object[] tempVar7 = new Object[]{vsResponse};
            SBUtils.freeAndNil(tempVar7);
            vsResponse = (TElMemoryStream)tempVar7[0];
        }
    }

    protected final byte[] setIntegerValue(int Value)
    {
        return SBBufferUtils.getByteArrayFromDWordBE(Value);
    }

    protected final int getIntegerValue(byte[] Value)
    {
        int result = 0;

        if (Value == null || Value.length != 4)
            throw new EElKMIPError("Invalid integer value");
        // big-endian 32-bit value
        result = Value[0] & 0xFF;
        result <<= 8;
        result |= Value[0 + 1] & 0xFF;
        result <<= 8;
        result |= Value[0 + 2] & 0xFF;
        result <<= 8;
        result |= Value[0 + 3] & 0xFF;
        return result;
    }


    protected final byte[] setDateTimeValue(Date Value)
    {
        return SBBufferUtils.getByteArrayFromInt64BE(SBDateUtils.dateTimeToUnixTime(Value));
    }

    protected final byte[] setBooleanValue(boolean Value)
    {
        if (!Value)
            return SBUtils.bytesOfString(AnsistringClass.CreateFromLiteralStringBytes("\0", (short) 0));
        else
            return SBUtils.bytesOfString(AnsistringClass.CreateFromLiteralStringBytes("\u0001", (short) 0));
    }

    protected final void doGetResponse(TObject Sender, TElStream Response)
    {
        TElKMIPResponseMessage r = new TElKMIPResponseMessage();
        TElKMIPNode n = new TElKMIPNode();
        try
        {
            Response.setPosition(0);
            FEncoder.decode(Response, n);
            r.loadFromNode(n, true);
            FClient.processResponse(r);
        }
        catch (Exception e)
        {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlError, "", "KMIPClient", "SBCryptoProvKMIP", "TElKMIPSession", "DoGetResponse", e);
            FErrorMessage = e.getMessage();
        }
        finally
        {
        	Object[] tempVar = new Object[]{r};
            SBUtils.freeAndNil(tempVar);
            r = (TElKMIPResponseMessage)tempVar[0];
            Object[] tempVar0 = new Object[]{n};
            SBUtils.freeAndNil(tempVar0);
            n = (TElKMIPNode)tempVar0[0];
        }
    }

    protected final void doCertValidate(TObject Sender, TElX509Certificate Cert, TElX509CertificateValidateResult Result)
    {
        Result.Validity = TSBCertificateValidity.cvOk;
    }

    protected final void doMessageFailed(TObject Sender, TElKMIPMessageFailedResponse Response)
    {
        FErrorMessage = Response.getResultMessage();
    }

    protected final void doQueryCompleted(TObject Sender, TElKMIPQueryResponse Response)
    {
        int i = 0;
        int stop = 0;

        if (Response.getResultStatus() != 0)
            FErrorMessage = Response.getResultMessage();
        else
        {
            if (Response.getObjectTypeCount() > 0)
            {
                FSupportedObjects = (int[])system.fpc_setlength_dynarr_generic(FSupportedObjects, new int[Response.getObjectTypeCount()], false, true);

                i = 0;
                stop = Response.getObjectTypeCount() - 1;
                if (stop >= i)
                    do
                    {
                        FSupportedObjects[i] = Response.getObjectType(i);
                        i++;
                    }
                    while (!(i > stop));
            }
            if (Response.getOperationCount() > 0)
            {
                FSupportedOperations = (int[])system.fpc_setlength_dynarr_generic(FSupportedOperations, new int[Response.getOperationCount()], false, true);

                i = 0;
                stop = Response.getOperationCount() - 1;
                if (stop >= i) 
                    do
                    {
                        FSupportedOperations[i] = Response.getOperation(i);
                        i++;
                    }
                    while (!(i > stop));
            }
        }
    }

    protected final void doCreateObjectCompleted(TObject Sender, TElKMIPCreateResponse Response)
    {
        if (Response.getResultStatus() != 0)
            FErrorMessage = Response.getResultMessage();
        else
            FUniqueIdentifier = Response.getUniqueIdentifier();
    }

    protected final void doCreateKeyPairCompleted(TObject Sender, TElKMIPCreateKeyPairResponse Response)
    {
        if (Response.getResultStatus() != 0)
            FErrorMessage = Response.getResultMessage();
        else
        {
            FUniqueIdentifier = Response.getPrivateKeyUniqueIdentifier();
            FPublicUniqueIdentifier = Response.getPublicKeyUniqueIdentifier();
        }
    }

    protected final void doRegisterObjectCompleted(TObject Sender, TElKMIPRegisterResponse Response)
    {
        if (Response.getResultStatus() != 0)
            FErrorMessage = Response.getResultMessage();
        else
            FUniqueIdentifier = Response.getUniqueIdentifier();
    }

    protected final void doGetCompleted(TObject Sender, TElKMIPGetResponse Response)
    {
        TElKMIPObjectFactory f;

        if (FKMIPObject != null)
        {
        	Object[] tempVar = new Object[]{FKMIPObject};
            SBUtils.freeAndNil(tempVar);
            FKMIPObject = (TElKMIPObject)tempVar[0];
        }

        if (Response.getResultStatus() != 0)
            FErrorMessage = Response.getResultMessage();
        else
        {
            f = new TElKMIPObjectFactory();
            try
            {
                FKMIPObject = f.createInstance(Response.getReturnedObject());
                FKMIPObject.assign(Response.getReturnedObject());
            }
            catch (Exception e)
            {
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlError, "", "KMIPClient", "SBCryptoProvKMIP", "TElKMIPSession", "DoGetCompleted", e);
                FErrorMessage = e.getMessage();
            }
            finally
            {
            	Object[] tempVar2 = new Object[]{f};
                SBUtils.freeAndNil(tempVar2);
                f = (TElKMIPObjectFactory)tempVar2[0];
            }
        }
    }

    protected final void doEncryptCompleted(TObject Sender, TElKMIPEncryptResponse Response)
    {
        if (Response.getResultStatus() != 0)
            FErrorMessage = Response.getResultMessage();
        else
        {
            FCorrelationValue = SBBufferUtils.cloneArray(Response.getCorrelationValue());
            FData = SBBufferUtils.cloneArray(Response.getData());
        }
    }

    protected final void doDecryptCompleted(TObject Sender, TElKMIPDecryptResponse Response)
    {
        if (Response.getResultStatus() != 0)
            FErrorMessage = Response.getResultMessage();
        else
        {
            FCorrelationValue = SBBufferUtils.cloneArray(Response.getCorrelationValue());
            FData = SBBufferUtils.cloneArray(Response.getData());
        }
    }

    protected final void doSignCompleted(TObject Sender, TElKMIPSignResponse Response)
    {
        if (Response.getResultStatus() != 0)
            FErrorMessage = Response.getResultMessage();
        else
        {
            FCorrelationValue = SBBufferUtils.cloneArray(Response.getCorrelationValue());
            FData = SBBufferUtils.cloneArray(Response.getSignatureData());
        }
    }

    protected final void doSignatureVerifyCompleted(TObject Sender, TElKMIPSignatureVerifyResponse Response)
    {
        if (Response.getResultStatus() != 0)
        {
            FErrorMessage = Response.getResultMessage();
            if (Response.getResultReason() == 1)
                FVerifyResult = 2;
            else
                FVerifyResult = 3;
        }
        else
        {
            FCorrelationValue = SBBufferUtils.cloneArray(Response.getCorrelationValue());
            FData = SBBufferUtils.cloneArray(Response.getData());
            switch (Response.getValidityIndicator())
            {
                case 1:
                    FVerifyResult = 0;
                    break;
                case 2:
                    FVerifyResult = 1;
                    break;
                default:
                    FVerifyResult = 3;
            }
        }
    }

    protected final void doDestroyCompleted(TObject Sender, TElKMIPDestroyResponse Response)
    {
        if (Response.getResultStatus() != 0)
            FErrorMessage = Response.getResultMessage();
    }

    protected final void doGetAttributeListCompleted(TObject Sender, TElKMIPGetAttributeListResponse Response)
    {
        int i = 0;
        int stop = 0;

        if (Response.getResultStatus() != 0)
            FErrorMessage = Response.getResultMessage();
        else
        {
            FAttributeList = (String[])system.fpc_setlength_dynarr_generic(FAttributeList, new String[Response.getAttributeNamesCount()], false, true);

            i = 0;
            stop = Response.getAttributeNamesCount() - 1;
            if (stop >= i)
                do
                {
                    FAttributeList[i] = Response.getAttributeName(i);
                    i++;
                }
                while (!(i > stop));
        }
    }

    protected final void doGetAttributesCompleted(TObject Sender, TElKMIPGetAttributesResponse Response)
    {
        int i = 0;
        int stop = 0;
        byte[] vsKeyID;
        TSBKMIPCryptoObjectType vType;
        byte[] vSubject;
        byte[] vIssuer;
        TElStringList vsLinks;

        vsKeyID = new byte[0];
        vType = TSBKMIPCryptoObjectType.cotSymKey;
        if (FKMIPAttribute != null)
        {
        	Object[] tempVar = new Object[]{FKMIPAttribute};
            SBUtils.freeAndNil(tempVar);
            FKMIPAttribute = (TElKMIPAttribute)tempVar[0];
        }

        if (Response.getResultStatus() != 0)
            FErrorMessage = Response.getResultMessage();
        else
        {
            if (Response.getAttributes().getCount() > 0)
            {
                if (!FIsSaveAttribute)
                {
                    vType = TSBKMIPCryptoObjectType.cotUnknown;
                    vSubject = SBUtils.emptyArray();
                    vIssuer = SBUtils.emptyArray();
                    vsLinks = new TElStringList();
                    try
                    {
                        i = 0;
                        stop = Response.getAttributes().getCount() - 1;
                        if (stop >= i)
                            do
                            {
                                if (Response.getAttributes().getItem(i) instanceof TElKMIPObjectTypeAttribute)
                                    switch (((TElKMIPObjectTypeAttribute)Response.getAttributes().getItem(i)).getValue())
                                    {
                                        case 1:
                                            vType = TSBKMIPCryptoObjectType.cotCert;
                                            break;
                                        case 2:
                                            vType = TSBKMIPCryptoObjectType.cotSymKey;
                                            break;
                                        case 3:
                                            vType = TSBKMIPCryptoObjectType.cotPubKey;
                                            break;
                                        case 4:
                                            vType = TSBKMIPCryptoObjectType.cotPrivKey;
                                            break;
                                        default:
                                            vType = TSBKMIPCryptoObjectType.cotData;
                                            break;
                                    }
                                if (Response.getAttributes().getItem(i) instanceof TElKMIPCommonAttribute)
                                    if (SBStrUtils.stringEquals(((TElKMIPCommonAttribute)Response.getAttributes().getItem(i)).getName(), SBUtils.stringOfBytes(SBCryptoProv.SB_KEYPROP_ID)))
                                        vsKeyID = SBBufferUtils.cloneArray(SBUtils.bytesOfString(((TElKMIPCommonAttribute)Response.getAttributes().getItem(i)).getValue()));
                                if (Response.getAttributes().getItem(i) instanceof TElKMIPX509CertificateSubjectAttribute)
                                    vSubject = SBBufferUtils.cloneArray(((TElKMIPX509CertificateSubjectAttribute)Response.getAttributes().getItem(i)).getSubjectDistinguishedName());
                                if (Response.getAttributes().getItem(i) instanceof TElKMIPX509CertificateIssuerAttribute)
                                    vIssuer = SBBufferUtils.cloneArray(((TElKMIPX509CertificateIssuerAttribute)Response.getAttributes().getItem(i)).getIssuerDistinguishedName());
                                if (Response.getAttributes().getItem(i) instanceof TElKMIPLinkAttribute)
                                    if (((TElKMIPLinkAttribute)Response.getAttributes().getItem(i)).getLinkType() == 257 || ((TElKMIPLinkAttribute)Response.getAttributes().getItem(i)).getLinkType() == 258 || ((TElKMIPLinkAttribute)Response.getAttributes().getItem(i)).getLinkType() == 259)
                                        vsLinks.add((((TElKMIPLinkAttribute)Response.getAttributes().getItem(i)).getObjectIdentifier()));
                                i++;
                            }
                            while (!(i > stop));

                        FAttributes.add_2(new TElKMIPCryptoKeyContainerObjectContext(Response.getUniqueIdentifier(), vType, vsKeyID, vSubject, vIssuer, vsLinks));
                    }
                    finally
                    {
                    	Object[] tempVar10 = new Object[]{vsLinks};
                        SBUtils.freeAndNil(tempVar10);
                        vsLinks = (TElStringList)tempVar10[0];
                    }
                }
                else
                {
                    TElKMIPAttributeFactory Factory = new TElKMIPAttributeFactory();
                    try
                    {
                        FKMIPAttribute = Factory.createInstance(Response.getAttributes().getItem(0));
                        FKMIPAttribute.assign(Response.getAttributes().getItem(0));
                    }
                    finally
                    {
                    	Object[] tempVar11 = new Object[]{Factory};
                        SBUtils.freeAndNil(tempVar11);
                        Factory = (TElKMIPAttributeFactory)tempVar11[0];
                    }
                }
            }
        }
    }

    protected final void doAddAttributeCompleted(TObject Sender, TElKMIPAddAttributeResponse Response)
    {
        if (Response.getResultStatus() != 0)
            FErrorMessage = Response.getResultMessage();
    }

    protected final void doModifyAttributeCompleted(TObject Sender, TElKMIPModifyAttributeResponse Response)
    {
        if (Response.getResultStatus() != 0)
            FErrorMessage = Response.getResultMessage();
    }

    protected final void doLocateCompleted(TObject Sender, TElKMIPLocateResponse Response)
    {
        int i = 0;
        int stop = 0;

        if (Response.getResultStatus() != 0)
            FErrorMessage = Response.getResultMessage();
        else
        {
            FUniqueIdentifiers = (String[])system.fpc_setlength_dynarr_generic(FUniqueIdentifiers, new String[Response.getUniqueIdentifiersCount()], false, true);

            if (Response.getUniqueIdentifiersCount() <= 0)
                FUniqueIdentifier = "";
            else
            {
                FUniqueIdentifier = Response.getUniqueIdentifier(0);

                i = 0;
                stop = Response.getUniqueIdentifiersCount() - 1;
                if (stop >= i)
                    do
                    {
                        FUniqueIdentifiers[i] = Response.getUniqueIdentifier(i);
                        i++;
                    }
                    while (!(i > stop));
            }
        }
    }

    protected final void doHashCompleted(TObject Sender, TElKMIPHashResponse Response)
    {
        if (Response.getResultStatus() != 0)
            FErrorMessage = Response.getResultMessage();
        else
        {
            FCorrelationValue = SBBufferUtils.cloneArray(Response.getCorrelationValue());
            FData = SBBufferUtils.cloneArray(Response.getData());
        }
    }

    protected final void doMACCompleted(TObject Sender, TElKMIPMACResponse Response)
    {
        if (Response.getResultStatus() != 0)
            FErrorMessage = Response.getResultMessage();
        else
        {
            FCorrelationValue = SBBufferUtils.cloneArray(Response.getCorrelationValue());
            FData = SBBufferUtils.cloneArray(Response.getMACData());
        }
    }

    protected final void doRNGSeedCompleted(TObject Sender, TElKMIPRNGSeedResponse Response)
    {
        if (Response.getResultStatus() != 0)
            FErrorMessage = Response.getResultMessage();
    }

    protected final void doRNGRetrieveCompleted(TObject Sender, TElKMIPRNGRetrieveResponse Response)
    {
        if (Response.getResultStatus() != 0)
            FErrorMessage = Response.getResultMessage();
        else
            FData = SBBufferUtils.cloneArray(Response.getData());
    }

    public final int[] readSupportedObjects(boolean refresh)
    {
        int[] result;

        if (refresh || (FSupportedObjects != null ? FSupportedObjects.length : 0) == 0)
        {
            initRequest();
            FClient.query(new int[]{2}, null);
            sendRequest();

            if (!SBStrUtils.stringIsEmpty(FErrorMessage))
                throw new EElKMIPCryptoProviderError(FErrorMessage);
        }
        result = SBBufferUtils.cloneArray(FSupportedObjects);

        return result;
    }

    public final int[] readSupportedOperations(boolean refresh)
    {
        int[] result;

        if (refresh || (FSupportedOperations != null ? FSupportedOperations.length : 0) == 0)
        {
            initRequest();
            FClient.query(new int[]{1}, null);
            sendRequest();

            if (!SBStrUtils.stringIsEmpty(FErrorMessage))
                throw new EElKMIPCryptoProviderError(FErrorMessage);
        }

        result = SBBufferUtils.cloneArray(FSupportedOperations);
        return result;
    }

    public final void createKey(int AKeyAlgorithm, int AKeyBits, String[] AKeyID)
    {
        String vsKeyID;

        vsKeyID = "";
        AKeyID[0] = vsKeyID;
        TElKMIPTemplateAttribute attr = new TElKMIPTemplateAttribute();
        try
        {
            attr.addCryptographicAlgorithm(SBKMIPCommon.kmipSymmetricKeyAlgorithm(AKeyAlgorithm));
            if (AKeyBits > 0)
                attr.addCryptographicLength(AKeyBits);
            attr.addCryptographicUsageMask(911);
            initRequest();
            FClient.createObject(2, attr, null);
            sendRequest();
        }
        finally
        {
        	Object[] tempVar = new Object[]{attr};
            SBUtils.freeAndNil(tempVar);
            attr = (TElKMIPTemplateAttribute)tempVar[0];
        }
        if (!SBStrUtils.stringIsEmpty(FErrorMessage))
            throw new EElKMIPCryptoProviderError(FErrorMessage);
        vsKeyID = FUniqueIdentifier;
        AKeyID[0] = vsKeyID;
    }

    public final void createKeyPair(int APubKeyAlgorithm, int AKeyBits, int ACurveID, String[] APrivKeyID, String[] APubKeyID)
    {
        String vsPrivKeyID;
        String vsPubKeyID;

        vsPrivKeyID = "";
        vsPubKeyID = "";
        APrivKeyID[0] = vsPrivKeyID;
        APubKeyID[0] = vsPubKeyID;
        TElKMIPTemplateAttribute vsKeyMaterial = new TElKMIPTemplateAttribute();
        try
        {
            vsKeyMaterial.addCryptographicAlgorithm(SBKMIPCommon.kmipPublicKeyAlgorithm(APubKeyAlgorithm));
            if (AKeyBits > 0)
                vsKeyMaterial.addCryptographicLength(AKeyBits);
            int curveTag = SBKMIPCommon.kmipEllipticCurve(ACurveID);
            if (curveTag != -1)
                vsKeyMaterial.addCryptographicDomainParameters(0, curveTag);
            vsKeyMaterial.addCryptographicUsageMask(911);
            initRequest();
            FClient.createKeyPair(vsKeyMaterial, null, null, null);
            sendRequest();
        }
        finally
        {
        	Object[] tempVar = new Object[]{vsKeyMaterial};
            SBUtils.freeAndNil(tempVar);
            vsKeyMaterial = (TElKMIPTemplateAttribute)tempVar[0];
        }
        if (!SBStrUtils.stringIsEmpty(FErrorMessage))
            throw new EElKMIPCryptoProviderError(FErrorMessage);

        
        vsPrivKeyID = FUniqueIdentifier;
        vsPubKeyID = FPublicUniqueIdentifier;

        APubKeyID[0] = vsPubKeyID;
        APrivKeyID[0] = vsPrivKeyID;
    }

    public final void registerObject(TElKMIPObject Value, byte[] KeyID, String[] UniqueIdentifier)
    {
        int vnObjType;

        UniqueIdentifier[0] = "";
        if (Value instanceof TElKMIPSymmetricKeyObject)
            vnObjType = 2;
        else
            if (Value instanceof TElKMIPPublicKeyObject)
                vnObjType = 3;
            else
                if (Value instanceof TElKMIPPrivateKeyObject)
                    vnObjType = 4;
                else
                    if (Value instanceof TElKMIPCertificateObject)
                        vnObjType = 1;
                    else
                        return;

        TElKMIPTemplateAttribute vsKeyMaterial;

        vsKeyMaterial = new TElKMIPTemplateAttribute();
        try
        {
            vsKeyMaterial.addCryptographicUsageMask(911);

            if ((KeyID != null ? KeyID.length : 0) > 0)
                vsKeyMaterial.addCommonAttribute(SBUtils.stringOfBytes(SBCryptoProv.SB_KEYPROP_ID), SBUtils.stringOfBytes(KeyID));

            initRequest();
            FClient.registerObject(vnObjType, Value, vsKeyMaterial, null);
            sendRequest();
        }
        finally
        {
        	Object[] tempVar5 = new Object[]{vsKeyMaterial};
            SBUtils.freeAndNil(tempVar5);
            vsKeyMaterial = (TElKMIPTemplateAttribute)tempVar5[0];
        }
        if (!SBStrUtils.stringIsEmpty(FErrorMessage))
            throw new EElKMIPCryptoProviderError(FErrorMessage);

        UniqueIdentifier[0] = FUniqueIdentifier;
    }

    public final void createKeyLink(String PrivateKeyID, String PublicKeyID)
    {
        TElKMIPLinkAttribute lPrivate;
        TElKMIPLinkAttribute lPublic;

        lPrivate = new TElKMIPLinkAttribute(259, PrivateKeyID, 0);
        lPublic = new TElKMIPLinkAttribute(258, PublicKeyID, 0);
        try
        {
            initRequest();
            FClient.addAttribute(lPublic, PrivateKeyID, null);

            FClient.addAttribute(lPrivate, PublicKeyID, null);

            sendRequest();
        }
        finally
        {
        	Object[] tempVar = new Object[]{lPrivate};
            SBUtils.freeAndNil(tempVar);
            lPrivate = (TElKMIPLinkAttribute)tempVar[0];
            Object[] tempVar0 = new Object[]{lPublic};
            SBUtils.freeAndNil(tempVar0);
            lPublic = (TElKMIPLinkAttribute)tempVar0[0];
        }
    }

    public final TElKMIPObject readUnknownTypeKey(String AKeyID)
    {
        TElKMIPObject result;


        result = null;
        initRequest();
        FClient.getObject(AKeyID, null, null);
        sendRequest();

        if (!SBStrUtils.stringIsEmpty(FErrorMessage))
            throw new EElKMIPCryptoProviderError(FErrorMessage);
        if (FKMIPObject instanceof TElKMIPSymmetricKeyObject)
            result = readKey(AKeyID, 28706, false);
        else
            if (FKMIPObject instanceof TElKMIPPrivateKeyObject)
                result = readKey(AKeyID, SBKMIPCommon.publicKeyAlgorithmFromKMIP(((TElKMIPPrivateKeyObject)FKMIPObject).getKeyBlock().getCryptographicAlgorithm()), false);
            else
                if (FKMIPObject instanceof TElKMIPPublicKeyObject)
                    result = readKey(AKeyID, SBKMIPCommon.publicKeyAlgorithmFromKMIP(((TElKMIPPublicKeyObject)FKMIPObject).getKeyBlock().getCryptographicAlgorithm()), true);
                else
                    throw new EElKMIPCryptoProviderError(88102, "Object is not a key");
        return result;
    }


    public final TElKMIPObject readKey(String AKeyID, int AKeyAlgorithm, boolean APublic)
    {
        TElKMIPObject result;

        result = null;

        initRequest();

        // request the key format matching the key algorithm
        switch (AKeyAlgorithm)
        {
            case 29697:
                if (APublic)
                    FClient.getObject(AKeyID, 11, null, null);
                else
                    FClient.getObject(AKeyID, 10, null, null);
                break;
            case 29698:
                if (APublic)
                    FClient.getObject(AKeyID, 9, null, null);
                else
                    FClient.getObject(AKeyID, 8, null, null);
                break;
            case 29701:
            case 29702:
                if (APublic)
                    FClient.getObject(AKeyID, 21, null, null);
                else
                    FClient.getObject(AKeyID, 20, null, null);
                break;
            default:
                if (SBConstants.isSymmetricKeyAlgorithm(AKeyAlgorithm))
                    FClient.getObject(AKeyID, 7, null, null);
                else
                    throw new EElKMIPCryptoProviderError(88102, "Object is not a key");
        }
        sendRequest();
        if (!SBStrUtils.stringIsEmpty(FErrorMessage))
            throw new EElKMIPCryptoProviderError(FErrorMessage);
        result = FKMIPObject;

        return result;
    }

    public final TElKMIPObject readObject(String AObjectID)
    {
        TElKMIPObject result;


        result = null;
        initRequest();
        FClient.getObject(AObjectID, null, null);
        sendRequest();
        if (!SBStrUtils.stringIsEmpty(FErrorMessage))
            throw new EElKMIPCryptoProviderError(FErrorMessage);

        result = FKMIPObject;
        return result;
    }

    public final void deactivateObjectIfActive(String AObjectID)
    {
        int vnState;
        byte[] vsDate;

        vnState = getIntegerValue(getAttributeValue(AObjectID, SBUtils.bytesOfString("State"), setIntegerValue(0)));
        if (vnState == 2)
        {
            vsDate = setDateTimeValue(SBDateUtils.dateTimeAddMinutes(SBDateUtils.dateTimeUtcNow(), -1));
            addEditAttribute(AObjectID, SBUtils.bytesOfString("Deactivation Date"), vsDate);
        }
    }

    public final void destroyObject(String AObjectID)
    {
        initRequest();
        FClient.destroyObject(AObjectID, null);
        sendRequest();
        if (!SBStrUtils.stringIsEmpty(FErrorMessage))
            throw new EElKMIPCryptoProviderError(FErrorMessage);
    }

    public final void destroyKeyPair(String APrivKeyID, String APubKeyID)
    {
        initRequest();
        FClient.destroyObject(APrivKeyID, null);
        FClient.destroyObject(APubKeyID, null);
        sendRequest();
        if (!SBStrUtils.stringIsEmpty(FErrorMessage))
            throw new EElKMIPCryptoProviderError(FErrorMessage);
    }

    public static final TElKMIPAttribute attributeFromByteArray(AddEditAttributeContext context, String AName, byte[] AValue, int ASubtag)
    {
        TElKMIPAttribute result;

        result = null;
        if ((AValue != null ? AValue.length : 0) == 0)
            return result;
        TElKMIPAttributeFactory f;
        TElKMIPNode vsNode;
        TElKMIPTTLVEncoder vsEncoder;

        f = new TElKMIPAttributeFactory();
        try
        {
            result = f.createInstance(AName);
            try
            {
                if (result instanceof TElKMIPStringAttribute)
                    ((TElKMIPStringAttribute)result).setValue(SBUtils.stringOfBytes(AValue));
                else
                    if (result instanceof TElKMIPIntegerAttribute)
                        ((TElKMIPIntegerAttribute)result).setValue(context.session.getIntegerValue(AValue));
                    else
                        if (result instanceof TElKMIPDateTimeAttribute)
                            ((TElKMIPDateTimeAttribute)result).setValue(SBCryptoProvKMIP.getDateTimeValue(AValue));
                        else
                            if (result instanceof TElKMIPBooleanAttribute)
                                ((TElKMIPBooleanAttribute)result).setValue(SBCryptoProvKMIP.getBooleanValue(AValue));
                            else
                                if (result instanceof TElKMIPCommonAttribute)
                                    ((TElKMIPCommonAttribute)result).setValue(SBUtils.stringOfBytes(AValue));
                                else
                                {
                                    vsNode = new TElKMIPNode();
                                    vsEncoder = new TElKMIPTTLVEncoder();
                                    try
                                    {
                                        vsEncoder.decode(AValue, vsNode);
                                        result.loadFromNode(vsNode);
                                    }
                                    finally
                                    {
                                    	Object[] tempVar = new Object[]{vsNode};
                                        SBUtils.freeAndNil(tempVar);
                                        vsNode = (TElKMIPNode)tempVar[0];
                                        Object[] tempVar0 = new Object[]{vsEncoder};
                                        SBUtils.freeAndNil(tempVar0);
                                        vsEncoder = (TElKMIPTTLVEncoder)tempVar0[0];
                                    }
                                }

                result.setIndex(ASubtag);
            }
            catch (Throwable e)
            {
            	Object[] tempVar1 = new Object[]{result};
                SBUtils.freeAndNil(tempVar1);
                result = (TElKMIPAttribute)tempVar1[0];
            }
        }
        finally
        {
            Object[] tempVar2 = new Object[]{f};
            SBUtils.freeAndNil(tempVar2);
            f = (TElKMIPAttributeFactory)tempVar2[0];
        }
        return result;
    }

    public final void addEditAttribute(String AObjectID, byte[] AName, byte[] AValue)
    {

        AddEditAttributeContext context = new AddEditAttributeContext();
        context.session = this;
        


        context.session.initRequest();
        context.session.FClient.getAttributeList(AObjectID, null);
        context.session.sendRequest();
        if (SBStrUtils.stringIsEmpty(context.session.FErrorMessage))
        {
            String vsName = SBUtils.stringOfBytes(AName);
            TElKMIPAttribute vsAttr = attributeFromByteArray(context, vsName, AValue, 0);
            if (vsAttr == null)
                context.session.FErrorMessage = "Unsupported attribute";
            else
            {
                try
                {
                    boolean vbNew;
                    vbNew = true;

                    int i = 0;
                    int stop = (context.session.FAttributeList != null ? context.session.FAttributeList.length : 0) - 1;
                    if (stop >= i)
                        do
                        {
                            if (SBStrUtils.stringEquals(vsName, context.session.FAttributeList[i]))
                            {
                                vbNew = false;
                                break;
                            }
                            i++;
                        }
                        while (!(i > stop));

                    context.session.initRequest();
                    if (!vbNew)
                        context.session.FClient.modifyAttribute(vsAttr, AObjectID, null);
                    else
                        context.session.FClient.addAttribute(vsAttr, AObjectID, null);
                    context.session.sendRequest();
                }
                finally
                {
                	Object[] tempVar = new Object[]{vsAttr};
                    SBUtils.freeAndNil(tempVar);
                    vsAttr = (TElKMIPAttribute)tempVar[0];
                }
            }
        }
        if (!SBStrUtils.stringIsEmpty(context.session.FErrorMessage))
            throw new EElKMIPCryptoProviderError(context.session.FErrorMessage);
    }

    public static final byte[] attributeValueAsByteArray(GetAttributeValueContext context, TElKMIPAttribute KMIPAttr)
    {
        byte[] result;

        result = new byte[0];


        if (KMIPAttr instanceof TElKMIPStringAttribute)
            result = SBUtils.bytesOfString(((TElKMIPStringAttribute)KMIPAttr).getValue());
        else
            if (KMIPAttr instanceof TElKMIPIntegerAttribute)
                result = context.session.setIntegerValue(((TElKMIPIntegerAttribute)KMIPAttr).getValue());
            else
                if (KMIPAttr instanceof TElKMIPDateTimeAttribute)
                    result = context.session.setDateTimeValue(((TElKMIPDateTimeAttribute)KMIPAttr).getValue());
                else
                    if (KMIPAttr instanceof TElKMIPBooleanAttribute)
                        result = context.session.setBooleanValue(((TElKMIPBooleanAttribute)KMIPAttr).getValue());
                    else
                        if (KMIPAttr instanceof TElKMIPCommonAttribute)
                            result = SBUtils.bytesOfString(((TElKMIPCommonAttribute)KMIPAttr).getValue());
                        else
                        {
                            TElKMIPNode vsNode;
                            TElKMIPTTLVEncoder vsEncoder;


                            vsNode = new TElKMIPNode();
                            vsEncoder = new TElKMIPTTLVEncoder();
                            try
                            {
                                KMIPAttr.saveToNode(vsNode, false);

                                byte[][] tempVar = new byte[][]{result};
                                vsEncoder.encode(vsNode, tempVar);
                                result = tempVar[0];
                            }
                            finally
                            {
                            	Object[] tempVar13 = new Object[]{vsNode};
                                SBUtils.freeAndNil(tempVar13);
                                vsNode = (TElKMIPNode)tempVar13[0];
                                Object[] tempVar14 = new Object[]{vsEncoder};
                                SBUtils.freeAndNil(tempVar14);
                                vsEncoder = (TElKMIPTTLVEncoder)tempVar14[0];
                            }
                        }

        return result;
    }

    public final byte[] getAttributeValue(String AObjectID, byte[] AName, byte[] ADefaultValue)
    {
        byte[] result;


        GetAttributeValueContext context = new GetAttributeValueContext();

        String[] vsNames = new String[0];
        context.session = this;
        


        result = ADefaultValue;

        context.session.FIsSaveAttribute = true;

        context.session.initRequest();

        vsNames = (String[])system.fpc_setlength_dynarr_generic(vsNames, new String[1], false, true);
        vsNames[0] = SBUtils.stringOfBytes(AName);

        context.session.FClient.getAttributes(AObjectID, vsNames, null);
        context.session.sendRequest();

        if (!SBStrUtils.stringIsEmpty(context.session.FErrorMessage))
            throw new EElKMIPCryptoProviderError(context.session.FErrorMessage);
        if (context.session.FKMIPAttribute != null)
            result = attributeValueAsByteArray(context, context.session.FKMIPAttribute);
        return result;
    }

    public final int getKeyAlgorithm(String AKeyID)
    {
        int result;

        TSBInteger vnKeyAlgorithm = new TSBInteger();
        String[] vsNames = new String[0];
        result = 32767;


        FIsSaveAttribute = true;
        initRequest();

        vsNames = (String[])system.fpc_setlength_dynarr_generic(vsNames, new String[1], false, true);
        vsNames[0] = "Cryptographic Algorithm";

        FClient.getAttributes(AKeyID, vsNames, null);
        sendRequest();
        if (!SBStrUtils.stringIsEmpty(FErrorMessage))
            throw new EElKMIPCryptoProviderError(FErrorMessage);

        if ((FKMIPAttribute != null) && FKMIPAttribute instanceof TElKMIPCryptographicAlgorithmAttribute)
        {
            result = SBKMIPCommon.symmetricKeyAlgorithmFromKMIP(((TElKMIPCryptographicAlgorithmAttribute)FKMIPAttribute).getValue(), vnKeyAlgorithm);
            if (result == 32767)
                result = SBKMIPCommon.publicKeyAlgorithmFromKMIP(((TElKMIPCryptographicAlgorithmAttribute)FKMIPAttribute).getValue());
        }
        return result;
    }

    public final String findAssociatedKey(String AKeyID, boolean APublic)
    {
        String result;

        TElKMIPAttributesList vsFilter = new TElKMIPAttributesList();
        try
        {
            result = "";
            if (!APublic)
                vsFilter.addLink(258, AKeyID, 0);
            else
                vsFilter.addLink(259, AKeyID, 0);
            initRequest();
            FClient.locate(vsFilter, 1, 0, 1, 0, null);
            sendRequest();
            if (!SBStrUtils.stringIsEmpty(FErrorMessage))
                return result;
            result = FUniqueIdentifier;
        }
        finally
        {
        	Object[] tempVar = new Object[]{vsFilter};
            SBUtils.freeAndNil(tempVar);
            vsFilter = (TElKMIPAttributesList)tempVar[0];
        }
        return result;
    }

    public final int refreshObjectList(ArrayList AList)
    {
        int result;

        int i = 0;

        String[] vsAttrList = new String[0];
        FIsSaveAttribute = false;
        clearAttributes();

        initRequest();
        FClient.locate(null, 0, 0, 1, 0, null);
        sendRequest();
        if (!SBStrUtils.stringIsEmpty(FErrorMessage))
            throw new EElKMIPCryptoProviderError(FErrorMessage);

        result = (FUniqueIdentifiers != null ? FUniqueIdentifiers.length : 0);
        if (result > 0 && AList != null)
        {
            vsAttrList = (String[])system.fpc_setlength_dynarr_generic(vsAttrList, new String[5], false, true);
            vsAttrList[0] = "Object Type";
            vsAttrList[1] = "X.509 Certificate Subject";
            vsAttrList[2] = "X.509 Certificate Issuer";
            vsAttrList[3] = "Link";
            vsAttrList[4] = SBUtils.stringOfBytes(SBCryptoProv.SB_KEYPROP_ID);

            initRequest();
            i = 0;
            int stop = result - 1;
            if (stop >= i)
                do
                {
                    FClient.getAttributes(FUniqueIdentifiers[i], vsAttrList, null);
                    i++;
                }
                while (!(i > stop));
            sendRequest();
            if (!SBStrUtils.stringIsEmpty(FErrorMessage))
                throw new EElKMIPCryptoProviderError(FErrorMessage);

            i = 0;

            int stop2 = FAttributes.getCount() - 1;
            if (stop2 >= i)
                do
                {
                    TElKMIPCryptoKeyContainerObjectContext vsItem = (TElKMIPCryptoKeyContainerObjectContext)FAttributes.getItem(i);
                    AList.add_2(new TElKMIPCryptoKeyContainerObjectContext(vsItem.getUniqueIdentifier(), vsItem.getObjectType(), vsItem.getKeyID(), vsItem.getSubject(), vsItem.getIssuer(), vsItem.getLinks()));
                    i++;
                }
                while (!(i > stop2));
        }

        return result;
    }

    public final byte[] encryptInit(String AKeyID, int AMode, int APadding, byte[] AInitVector, int ATagLen)
    {
        byte[] result;

        TElKMIPCryptographicParameters params = new TElKMIPCryptographicParameters();
        try
        {
            int mode = SBCryptoProvKMIP.kmipMode(AMode);
            if (mode != -1)
                params.setBlockCipherMode(mode);
            int padding = SBCryptoProvKMIP.kmipPadding(APadding);
            if (padding != -1)
                params.setPaddingMethod(padding);
            params.setTagLength(ATagLen);
            initRequest();
            FClient.encrypt(AKeyID, params, null, AInitVector, null, true, false, null);
            sendRequest();
            if (!SBStrUtils.stringIsEmpty(FErrorMessage))
                throw new EElKMIPCryptoProviderError(FErrorMessage);
            result = FCorrelationValue;
        }
        finally
        {
        	Object[] tempVar = new Object[]{params};
            SBUtils.freeAndNil(tempVar);
            params = (TElKMIPCryptographicParameters)tempVar[0];
        }
        return result;
    }

    public final byte[] decryptInit(String AKeyID, int AMode, int APadding, byte[] AInitVector, int ATagLen)
    {
        byte[] result;

        TElKMIPCryptographicParameters params = new TElKMIPCryptographicParameters();
        try
        {
            int mode = SBCryptoProvKMIP.kmipMode(AMode);
            if (mode != -1)
                params.setBlockCipherMode(mode);
            int padding = SBCryptoProvKMIP.kmipPadding(APadding);
            if (padding != -1)
                params.setPaddingMethod(padding);
            params.setTagLength(ATagLen);
            initRequest();
            FClient.decrypt(AKeyID, params, null, AInitVector, null, true, false, null);
            sendRequest();
            if (!SBStrUtils.stringIsEmpty(FErrorMessage))
                throw new EElKMIPCryptoProviderError(FErrorMessage);
            result = FCorrelationValue;
        }
        finally
        {
        	Object[] tempVar = new Object[]{params};
            SBUtils.freeAndNil(tempVar);
            params = (TElKMIPCryptographicParameters)tempVar[0];
        }
        return result;
    }

    public final byte[] signInit(String AKeyID, int APubKeyAlgorithm, int AHashAlgorithm)
    {
        byte[] result;


        TElKMIPCryptographicParameters params = new TElKMIPCryptographicParameters();
        try
        {
            params.setCryptographicAlgorithm(SBKMIPCommon.kmipPublicKeyAlgorithm(APubKeyAlgorithm));
            params.setHashingAlgorithm(SBKMIPCommon.kmipHashAlgorithm(AHashAlgorithm));
            initRequest();
            FClient.sign(AKeyID, params, null, null, true, false, null);
            sendRequest();
            if (!SBStrUtils.stringIsEmpty(FErrorMessage))
                throw new EElKMIPCryptoProviderError(FErrorMessage);
            result = FCorrelationValue;
        }
        finally
        {
        	Object[] tempVar = new Object[]{params};
            SBUtils.freeAndNil(tempVar);
            params = (TElKMIPCryptographicParameters)tempVar[0];
        }
        return result;
    }

    public final void encryptUpdate(String AKeyID, byte[] AInBuffer, byte[] AID)
    {

        initRequest();
        FClient.encrypt(AKeyID, null, AInBuffer, null, AID, false, false, null);
        sendRequest();
        if (!SBStrUtils.stringIsEmpty(FErrorMessage))
            throw new EElKMIPCryptoProviderError(FErrorMessage);
    }

    public final void decryptUpdate(String AKeyID, byte[] AInBuffer, byte[] AID)
    {

        initRequest();
        FClient.decrypt(AKeyID, null, AInBuffer, null, AID, false, false, null);
        sendRequest();
        if (!SBStrUtils.stringIsEmpty(FErrorMessage))
            throw new EElKMIPCryptoProviderError(FErrorMessage);
    }

    public final void signUpdate(String AKeyID, byte[] AInBuffer, byte[] AID)
    {

        initRequest();
        FClient.sign(AKeyID, null, AInBuffer, AID, false, false, null);
        sendRequest();
        if (!SBStrUtils.stringIsEmpty(FErrorMessage))
            throw new EElKMIPCryptoProviderError(FErrorMessage);
    }

    public final byte[] encryptFinal(String AKeyID, byte[] AID)
    {
        byte[] result;


        initRequest();
        FClient.encrypt(AKeyID, null, null, null, AID, false, true, null);
        sendRequest();
        if (!SBStrUtils.stringIsEmpty(FErrorMessage))
            throw new EElKMIPCryptoProviderError(FErrorMessage);

        result = FData;
        return result;
    }

    public final byte[] decryptFinal(String AKeyID, byte[] AID)
    {
        byte[] result;


        initRequest();
        FClient.decrypt(AKeyID, null, null, null, AID, false, true, null);
        sendRequest();
        if (!SBStrUtils.stringIsEmpty(FErrorMessage))
            throw new EElKMIPCryptoProviderError(FErrorMessage);

        result = FData;
        return result;
    }

    public final byte[] signFinal(String AKeyID, byte[] AID)
    {
        byte[] result;


        initRequest();
        FClient.sign(AKeyID, null, null, AID, false, true, null);
        sendRequest();
        if (!SBStrUtils.stringIsEmpty(FErrorMessage))
            throw new EElKMIPCryptoProviderError(FErrorMessage);

        result = FData;
        return result;
    }

    public final byte[] encrypt(String AKeyID, byte[] AInBuffer)
    {
        byte[] result;

        TElKMIPCryptographicParameters params = new TElKMIPCryptographicParameters();
        try
        {
            initRequest();
            FClient.encrypt(AKeyID, params, AInBuffer, null, null, false, false, null);
            sendRequest();
        }
        finally
        {
        	Object[] tempVar = new Object[]{params};
            SBUtils.freeAndNil(tempVar);
            params = (TElKMIPCryptographicParameters)tempVar[0];
        }
        if (!SBStrUtils.stringIsEmpty(FErrorMessage))
            throw new EElKMIPCryptoProviderError(FErrorMessage);

        result = FData;
        return result;
    }


    public final byte[] decrypt(String AKeyID, byte[] AOutBuffer)
    {
        byte[] result;

        TElKMIPCryptographicParameters params = new TElKMIPCryptographicParameters();
        try
        {
            initRequest();
            FClient.decrypt(AKeyID, params, AOutBuffer, null, null, false, false, null);
            sendRequest();
        }
        finally
        {
        	Object[] tempVar = new Object[]{params};
            SBUtils.freeAndNil(tempVar);
            params = (TElKMIPCryptographicParameters)tempVar[0];
        }
        if (!SBStrUtils.stringIsEmpty(FErrorMessage))
            throw new EElKMIPCryptoProviderError(FErrorMessage);

        result = FData;
        return result;
    }


    public final int verify(String AKeyID, int APubKeyAlgorithm, int AHashAlgorithm, byte[] AData, byte[] ASignatureData)
    {
        int result;


        TElKMIPCryptographicParameters params = new TElKMIPCryptographicParameters();
        try
        {
            params.setCryptographicAlgorithm(SBKMIPCommon.kmipPublicKeyAlgorithm(APubKeyAlgorithm));
            params.setHashingAlgorithm(SBKMIPCommon.kmipHashAlgorithm(AHashAlgorithm));
            FVerifyResult = 3;
            initRequest();
            FClient.signatureVerify(AKeyID, params, AData, ASignatureData, null, false, false, null);
            sendRequest();
            result = FVerifyResult;
        }
        finally
        {
        	Object[] tempVar = new Object[]{params};
            SBUtils.freeAndNil(tempVar);
            params = (TElKMIPCryptographicParameters)tempVar[0];
        }
        return result;
    }


    public final byte[] hashInit(String AKeyID, int AHashAlgorithm)
    {
        byte[] result;


        TElKMIPCryptographicParameters params = new TElKMIPCryptographicParameters();
        try
        {
            initRequest();
            if (!SBConstants.isHashAlgorithm(AHashAlgorithm))
            {
                params.setCryptographicAlgorithm(SBKMIPCommon.kmiphmacAlgorithm(AHashAlgorithm));
                FClient.mac(AKeyID, params, null, null, true, false, null);
            }
            else
            {
                params.setHashingAlgorithm(SBKMIPCommon.kmipHashAlgorithm(AHashAlgorithm));
                FClient.hash(params, null, null, true, false, null);
            }
            sendRequest();
            if (!SBStrUtils.stringIsEmpty(FErrorMessage))
                throw new EElKMIPCryptoProviderError(FErrorMessage);
            result = FCorrelationValue;
        }
        finally
        {
        	Object[] tempVar = new Object[]{params};
            SBUtils.freeAndNil(tempVar);
            params = (TElKMIPCryptographicParameters)tempVar[0];
        }
        return result;
    }

    public final void hashUpdate(String AKeyID, int AHashAlgorithm, byte[] AInBuffer, byte[] AID)
    {
        initRequest();
        if (!SBConstants.isHashAlgorithm(AHashAlgorithm))
            FClient.mac(AKeyID, null, AInBuffer, AID, false, false, null);
        else
            FClient.hash(null, AInBuffer, AID, false, false, null);

        sendRequest();
        if (!SBStrUtils.stringIsEmpty(FErrorMessage))
            throw new EElKMIPCryptoProviderError(FErrorMessage);
    }

    public final byte[] hashFinal(String AKeyID, int AHashAlgorithm, byte[] AID)
    {
        byte[] result;


        initRequest();
        if (!SBConstants.isHashAlgorithm(AHashAlgorithm))
            FClient.mac(AKeyID, null, null, AID, false, true, null);
        else
            FClient.hash(null, null, AID, false, true, null);

        sendRequest();
        if (!SBStrUtils.stringIsEmpty(FErrorMessage))
            throw new EElKMIPCryptoProviderError(FErrorMessage);

        result = FData;
        return result;
    }

    public final void randomSeed(byte[] ASeed)
    {
        initRequest();
        FClient.rngSeed(ASeed, null);
        sendRequest();
        if (!SBStrUtils.stringIsEmpty(FErrorMessage))
            throw new EElKMIPCryptoProviderError(FErrorMessage);
    }

    public final byte[] randomGenerate(int ABytesRequested)
    {
        byte[] result;


        initRequest();
        FClient.rngRetrieve(ABytesRequested, null);
        sendRequest();
        if (!SBStrUtils.stringIsEmpty(FErrorMessage))
            throw new EElKMIPCryptoProviderError(FErrorMessage);

        result = FData;
        return result;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {

    }
}
