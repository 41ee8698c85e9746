package obnorix.SSLClient;
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TSBCloseReason;
import obnorix.SSLCommon.EElSSLClientError;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBAlertLevel;
import obnorix.SSLCommon.TSBKeyExchangeAlgorithm;

public class TElSSLClient extends TElSSLClass
{
    protected TElECKeyMaterial FECParams;

    protected int FECCurve;

    protected  byte[] FECKey ;

    protected final int sslParseECKeyExchange(TSBKeyExchangeAlgorithm keyExchangeAlgorithm,byte[] buffer,int start,int size, boolean EC_ONLY)
    {
        byte[] PParams;
        byte[] basePoint;
        byte[] BasePointOrder = null;
        byte[] CoFactor = new byte[0];
        int Index;
        byte[] FValidationBuffer ;
        int sign;
        int basisType;
        int localValue;

        Index = 0;
        // now, let's go with the available key exchange methods.

        if (size <3)
            return 0;

        FValidationBuffer = new byte[size];
        int copyStart = start;
        int copyLength = size;

        try
        {
            SBBufferUtils.sbMove(buffer,copyStart,FValidationBuffer,0,copyLength);

            try
            {
                switch (FValidationBuffer[Index] & 255)
                {
                    case 1: /* PRIME FIELD curves */ case 2: /* CHAR2 FIELD curves */ {
                        if (FValidationBuffer[Index] == 1)
                        {

                            sign = FValidationBuffer[Index + 1] & 255;
                            if (Index + 1 + sign > size)
                                throw new EElSSLClientError(0x1200A,"Failed to parse data in EC key exchange");
                            PParams = new byte[sign];
                            SBBufferUtils.sbMove(FValidationBuffer,Index + 2,PParams,0,sign);
                            FECParams.setP(PParams);
                            Index += 2 + sign;
                        }
                        else
                            if (FValidationBuffer[Index] == 2)
                            {
                                FECParams.setM(((FValidationBuffer[Index + 2] & 255) << 8) | (FValidationBuffer[Index + 1] & 255));
                                basisType = FValidationBuffer[Index + 3] & 255;
                                sign = (FValidationBuffer[Index + 4] & 255);
                                if (Index + 4 + sign > size)
                                    throw new EElSSLClientError(0x1200A,"Failed to parse data in EC key exchange");
                                PParams = new byte[sign];
                                SBBufferUtils.sbMove(FValidationBuffer,Index + 5,PParams,0,sign);

                                // the value has to fit in 32 bits
                                if (SBBufferUtils.bufferBitCount(PParams, 0,sign) > 31)
                                    throw new EElSSLClientError(0x1200A,"Failed to parse data in EC key exchange");

                                localValue = 0;
                                for (int i = 0; i <= ((int)(PParams == null? 0 : PParams.length) - 1); i++)
                                {
                                    localValue = (localValue << 8) | (PParams[i] & 255);
                                }

                                // K1 takes the basis type byte
                                FECParams.setK1(basisType);
                                Index += 5 + sign;
                                FECParams.setK2(0);
                                FECParams.setK3(0);


                                if (basisType == 2)
                                {

                                    sign = FValidationBuffer[Index] & 255;
                                    if (Index + sign + 1 > size)
                                    {
                                        throw new EElSSLClientError(0x1200A,"Failed to parse data in EC key exchange");
                                    }
                                    PParams = new byte[sign];
                                    SBBufferUtils.sbMove(FValidationBuffer,Index + 1,PParams,0,sign);

                                    // validating k2
                                    if (SBBufferUtils.bufferBitCount(PParams, 0,sign) > 31)
                                    {
                                        throw new EElSSLClientError(0x1200A,"Failed to parse data in EC key exchange");
                                    }

                                    localValue = 0;
                                    for (int i = 0; i <= ((int)(PParams == null? 0 : PParams.length) - 1); i++)
                                    {
                                        localValue = (localValue << 8) | (PParams[i] & 255);
                                    }
                                    FECParams.setK2(localValue);

                                    Index += 1 + sign;
                                    sign = (int)FValidationBuffer[Index] & 255;
                                    PParams = new byte[sign];
                                    if (Index + 1 + sign > size)
                                    {
                                        throw new EElSSLClientError(0x1200A,"Failed to parse data in EC key exchange");
                                    }
                                    SBBufferUtils.sbMove(FValidationBuffer,Index + 1,PParams,0,sign);

                                    // validating k3
                                    if (SBBufferUtils.bufferBitCount(PParams, 0, sign) > 31)
                                    {
                                        throw new EObnoRixError(0x1200A,"Failed to parse data in EC key exchange");
                                    }

                                    localValue = 0;
                                    for (int i = 0; i <= ((int)(PParams == null? 0 : PParams.length) - 1); i++)
                                    {
                                        localValue = (localValue << 8) | (PParams[i] & 255);
                                    }

                                    FECParams.setK3(localValue);
                                    Index += 1 + sign;

                                }
                            }


                        sign = FValidationBuffer[Index] & 255;
                        if (Index + sign + 1 > size)
                        {
                            throw new EObnoRixError(0x1200A,"Failed to parse data in EC key exchange");
                        }
                        PParams = new byte[sign];
                        SBBufferUtils.sbMove(FValidationBuffer,Index + 1,PParams,0, sign);
                        FECParams.setA(PParams);
                        Index += 1 + sign;


                        sign = FValidationBuffer[Index] & 255;
                        if (Index + sign + 1 > size)
                        {
                            throw new EObnoRixError(0x1200A,"Failed to parse data in EC key exchange");
                        }
                        PParams = new byte[sign];
                        SBBufferUtils.sbMove(FValidationBuffer, Index + 1, PParams,0,sign);
                        FECParams.setB(PParams);
                        Index += 1 + sign;


                        sign = FValidationBuffer[Index] & 255;
                        if (Index + sign + 1 > size)
                        {
                            throw new EObnoRixError(0x1200A,"Failed to parse data in EC key exchange");
                        }
                        basePoint = new byte[sign];
                        SBBufferUtils.sbMove(FValidationBuffer, Index + 1, basePoint,0, sign);
                        FECParams.setBase(basePoint);
                        Index += 1 + sign;

                        sign = FValidationBuffer[Index] & 255;
                        if (Index + sign + 1 > size)
                        {
                            throw new EObnoRixError(0x1200A,"Failed to parse data in EC key exchange");
                        }
                        BasePointOrder = new byte[sign];
                        SBBufferUtils.sbMove(FValidationBuffer, Index + 1, BasePointOrder,0, sign);

                        FECParams.setN(BasePointOrder);
                        Index += 1 + sign;

                        sign = FValidationBuffer[Index] & 255;
                        if (Index + sign + 1 > size)
                        {
                            throw new EObnoRixError(0x1200A,"Failed to parse data in EC key exchange");
                        }
                        CoFactor = new byte[sign];
                        SBBufferUtils.sbMove(FValidationBuffer, Index + 1, CoFactor,0, sign);

                        // validating cofactor
                        if (SBBufferUtils.bufferBitCount(CoFactor, 0, sign) > 31)
                        {
                            throw new EObnoRixError(0x1200A,"Failed to parse data in EC key exchange");
                        }

                        localValue = 0;
                        for (int i = 0; i <= ((int)(CoFactor == null ? 0 : CoFactor.length) - 1); i++)
                        {
                            localValue = (localValue << 8) | (CoFactor[i] & 255);
                        }
                        FECParams.setH(localValue);
                        Index += 1 + sign;

                    }
                    break;
                    case 3:
                    {
                        // reading curve
                        FECCurve = SBSSLCommon.getCurveByTlsCurve(((FValidationBuffer[Index + 1] & 255) << 8) | (FValidationBuffer[Index + 2] & 255));
                        Index = 2;

                    }
                    default: {
                        Index++;
                    }
                    break;
                }

                // storing the ECKey

                sign = FValidationBuffer[Index] & 255;
                if (Index + sign + 1 > size)
                {
                    throw new EObnoRixError(0x1200A,"Failed to parse data in EC key exchange");
                }
                FECKey = new byte[sign];
                SBBufferUtils.sbMove(FValidationBuffer,1 + Index,FECKey,0,sign);

                Index += 1 + sign;

                // validating the signature over the parsed data
                if (EC_ONLY)
                {
                    if (!ssl3ValidateKeyExchangeSignature(FValidationBuffer, 0, Index, FValidationBuffer, Index,size - Index))
                    {
                        throw new EObnoRixError(0x1200A, "Failed to parse data in EC key exchange");
                    }
                }
            }
            catch (Exception e)
            {
                if ((SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())))
                    throw rethrow$(e);
                else
                {
                    sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
                    doError((int)(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure)),true, false);
                    doCloseConnection(TSBCloseReason.crError);
                    return 0;
                }
            } //Exception
        }
        finally{
            {
                byte[][] validationBufferRef = new byte[][] { FValidationBuffer };
                SBUtils.releaseArray(validationBufferRef);
                byte[][] coFactorRef = new byte[][] { CoFactor };
                SBUtils.releaseArray(coFactorRef);
            }
        }

        return (int)Index;
    }
}
