package obnorix.SSLServer;
import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBEncryptAlgorithm;
import obnorix.SSLCommon.TSBReceiveState;

public class TElSSLServer extends TElSSLClass {
    protected TSBServerState FServerState;
    protected boolean FSecureHandshake;
    protected TSBReceiveState FReceiveState;
    protected boolean FSSL2PaddingUsed;

    protected long FClientSeqNum, FServerSeqNum;
    protected TSSL2SecureParams FSSL2SecureParams = new TSSL2SecureParams();
    protected TSSL3SecureParams FSSL3SecureParams = new TSSL3SecureParams();
    protected byte[] FInBuffer;
    protected int FInBufferIndex;
    protected int FInBufferNeeded;
    protected boolean FError = false;

    protected byte FRecordContentType;

    protected TElSymmetricKeyMaterial FInputKeyMaterial;
    protected TElSymmetricCrypto FInputCrypto;
    protected TElSymmetricKeyMaterial FOutputKeyMaterial;
    protected TElSymmetricCrypto FOutputCrypto;

    protected final void ssl2InitializeEncryption()
    {
        if (SBDumper.Dumper != null
                && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2InitializeEncryption", "Start");
        int algCode;

        // map the SSL2 encryption algorithm to a symmetric crypto algorithm code
        switch (FSSL2SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal()) {
            case 1:
                algCode = 28673; break;
            case 2:
                algCode = 28676; break;
            case 3:
                algCode = 28674; break;
            case 4:
                algCode = 28675; break;
            case 5:
                algCode = 28692; break;
            default:
                algCode = 32767; break;
        }

        resetCryptos();
        try
        {
            TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
            try
            {
                FOutputCrypto = factory.createInstance(algCode, TSBSymmetricCryptoMode.cmDefault);
                FInputCrypto = factory.createInstance(algCode, TSBSymmetricCryptoMode.cmDefault);
            } finally {
            	Object[] m = {factory};
            	SBUtils.freeAndNil(m);
            	factory = (TElSymmetricCryptoFactory)m[0];
            }
        }
        catch (Exception E)
        {
            if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
                throw E;
        }

        if (FOutputCrypto == null || FInputCrypto == null)
        {
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
            doCloseConnection(TSBCloseReason.crError);
            FError = true;
            return;
        }
        else {
            FOutputKeyMaterial = new TElSymmetricKeyMaterial(null);
            FOutputKeyMaterial.setKey(FSSL2SecureParams.ServerWriteKey);
            FOutputKeyMaterial.setIV(FSSL2SecureParams.ServerWriteIV);

            FInputKeyMaterial = new TElSymmetricKeyMaterial(null);
            FInputKeyMaterial.setKey(FSSL2SecureParams.ClientWriteKey);
            FInputKeyMaterial.setIV(FSSL2SecureParams.ClientWriteIV);

            FInputCrypto.setKeyMaterial(FInputKeyMaterial);
            FInputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);

            FOutputCrypto.setKeyMaterial(FOutputKeyMaterial);
            FOutputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);

            FInputCrypto.initializeDecryption();
            FOutputCrypto.initializeEncryption();
        }
    }

    protected final void ssl2CalculateMAC(byte[] Data, int Index, int Size, byte[] Secret, int SecretLen, TSBEndPoint EndPoint, byte[][] Result)
    {
        byte[] seqn = new byte[0];
        long seqnv;
        if (SBDumper.Dumper != null
                && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2CalculateMAC", "Start");
        seqn = (byte[])system.fpc_setlength_dynarr_generic(seqn, new byte[4], false, true);
        TElHashFunction hash = new TElHashFunction(28930, (TElCustomCryptoProvider)null);
        try {
            if (EndPoint.fpcOrdinal() != 1) {
                hash.update(FSSL2SecureParams.ClientWriteKey);
            }
            else {
                hash.update(FSSL2SecureParams.ServerWriteKey);
            };
            hash.update(Data, Index, Size);

            if ((Secret != null? Secret.length : 0) != 0 && SecretLen != 0) hash.update(Secret, 0, SecretLen);
            if (EndPoint.fpcOrdinal() != 1) {
                seqnv = FClientSeqNum;
            }
            else {
                seqnv = FServerSeqNum;
            };
            seqn[0] = (byte)Long.valueOf((seqnv >>> 24)).intValue();
            seqn[1] = (byte)Long.valueOf((seqnv >>> 16)).intValue();
            seqn[2] = (byte)Long.valueOf((seqnv >>> 8)).intValue();
            seqn[3] = (byte)Long.valueOf((seqnv)).intValue();
            hash.update(seqn);
            byte[][] seqnm = new byte[1][];
            system.fpc_initialize_array_dynarr(seqnm, 0);
            seqnm[0] = seqn;
            SBUtils.releaseArray(seqnm);
            seqn = seqnm[0];
            Result[0] = hash.finish();
        } finally {
        	Object[] m = {hash};
        	SBUtils.freeAndNil(m);
        	hash = (TElHashFunction)m[0];
        }
    }

    protected final boolean ssl2VerifyMAC(byte[] Data, int Index, int Size, byte[] MAC, int MACIndex, int MACSize)
    {
        byte[] hash = new byte[0];
        if (SBDumper.Dumper != null
                && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2VerifyMAC", "Start");
        hash = (byte[])system.fpc_setlength_dynarr_generic(hash, new byte[16], false, true);
        byte[] EmptySecret = SBUtils.emptyArray();
        TSBEndPoint endPoints = TSBEndPoint.epClient;
        byte[][] hashm = new byte[1][];
        system.fpc_initialize_array_dynarr(hashm, 0);
        hashm[0] = hash;
        ssl2CalculateMAC(
                Data, Index, Size, EmptySecret, 0, endPoints, hashm);
        hash = hashm[0];
        boolean result = MACSize == 16 && SBBufferUtils.compareMem(hash, 0, MAC, MACIndex, 16);
        byte[][] hashmm = new byte[1][];
        system.fpc_initialize_array_dynarr(hashmm, 0);
        hashmm[0] = hash;
        SBUtils.releaseArray(hashmm);
        hash = hashmm[0];

        return result;
    }

    protected final void ssl2Decrypt(byte[][] Data)
    {
        byte[] outbuf = new byte[0];
        int index = 0;

        byte[] d1 = Data[0];
        int len = (d1 != null? d1.length : 0);


        if (!FInputCrypto.getIsStreamCipher()
                && FSSL2PaddingUsed) {
            len -= 1;
            index = 1;
        }

        outbuf = (byte[])system.fpc_setlength_dynarr_generic(outbuf, new byte[len], false, true);

        // decrypt the whole record in a single decryptUpdate call
        byte[][] outbufm = new byte[1][];
        system.fpc_initialize_array_dynarr(outbufm, 0);
        outbufm[0] = outbuf;
        int outputLen = FInputCrypto.decryptUpdate(Data[0], index, len, outbufm, 0, len);
        outbuf = outbufm[0];
        if (SBDumper.Dumper != null
                && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2Decrypt", "Start");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2Decrypt", Data[0], index, outputLen);
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2Decrypt", outbuf, 0, outputLen);
        }

        SBBufferUtils.sbMove(outbuf, 0, Data[0], index, outputLen);

        byte[][] outbufmm = new byte[1][];
        system.fpc_initialize_array_dynarr(outbufmm, 0);
        outbufmm[0] = outbuf;
        SBUtils.releaseArray(outbufmm);
        outbuf = outbufmm[0];
    }

    protected final void ssl2Encrypt(byte[] Data, int Index, int Size, byte[] Addendum, byte[] Mac, int MacSize, byte[][] Result, int ResultOffset, TSBInteger ResultSize)
    {
        if (SBDumper.Dumper != null
                && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2Encrypt", "Start");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2Encrypt", Data, 0, (Data != null? Data.length : 0));
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2Encrypt", Addendum, 0, (Addendum != null? Addendum.length : 0));
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2Encrypt", Mac, 0, (Mac != null? Mac.length : 0));
        }

        int l1 = (Addendum != null? Addendum.length : 0);
        TSBInteger.assign(Size + l1 + MacSize + FOutputCrypto.getBlockSize()).fpcDeepCopy(ResultSize);

        byte[][] resultm = new byte[1][];
        system.fpc_initialize_array_dynarr(resultm, 0);
        resultm[0] = Result[0];
        int outputLen = FOutputCrypto.encryptUpdate(Addendum, 0, l1, resultm, ResultOffset, l1 + FOutputCrypto.getBlockSize());
        Result[0] = resultm[0];
        resultm = new byte[1][];
        system.fpc_initialize_array_dynarr(resultm, 0);
        resultm[0] = Result[0];
        int l2 = FOutputCrypto.encryptUpdate(Data, Index, Size, resultm, ResultOffset + outputLen, Size + FOutputCrypto.getBlockSize());
        Result[0] = resultm[0];
        outputLen += l2;
        resultm = new byte[1][];
        system.fpc_initialize_array_dynarr(resultm, 0);
        resultm[0] = Result[0];
        l2 = FOutputCrypto.encryptUpdate(Mac, 0, MacSize, resultm, ResultOffset + outputLen, MacSize + FOutputCrypto.getBlockSize());
        Result[0] = resultm[0];
        outputLen += l2;
        TSBInteger.assign(outputLen).fpcDeepCopy(ResultSize);
        if (SBDumper.Dumper != null
                && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2Encrypt", Result[0], 0, TSBInteger.assign(ResultSize));
    }

    protected final TSSLCipherSuite ssl2GetCipherSuite(byte b1, byte b2, byte b3)
    {
        TSSLCipherSuite result = new TSSLCipherSuite();
        int value1 = b1 & 0xFF;
        int value2 = b2 & 0xFF;
        int value3 = b3 & 0xFF;
        int index = -1;
        int i = -1;
        boolean found = false;

        // entries 0..6 are searched; an unknown suite falls back to entry 0
        while (i < 6 && !found) {
            i++;
            if (value1 == (SBSSLServer.SSL2SuitesFirsts[i] & 0xFF)
                    && value2 == (SBSSLServer.SSL2SuitesSeconds[i] & 0xFF)
                    && value3 == (SBSSLServer.SSL2SuitesThirds[i] & 0xFF)) {
                found = true;
                index = i;
            }
        }
        if (index == -1) {
            index = 0;
        }
        result.Index = (short)index;
        result.first = (byte)(SBSSLServer.SSL2SuitesFirsts[index] & 0xFF);
        result.second = (byte)(SBSSLServer.SSL2SuitesSeconds[index] & 0xFF);
        result.third = (byte)(SBSSLServer.SSL2SuitesThirds[index] & 0xFF);
        result.Exportable = SBSSLServer.SSL2SuitesExportables[index];
        result.EncryptAlgorithm = SBSSLServer.SSL2SuitesEncryptions[index];
        result.DigestAlgorithm = SBSSLServer.SSL2SuitesDigests[index];
        result.HashSize = (byte)(SBSSLServer.SSL2SuitesHashSizes[index] & 0xFF);
        result.KeySize = (byte)(SBSSLServer.SSL2SuitesKeySizes[index] & 0xFF);
        result.IVSize = (byte)(SBSSLServer.SSL2SuitesIVSizes[index] & 0xFF);
        result.BlockSize = (byte)(SBSSLServer.SSL2SuitesIVSizes[index] & 0xFF);
        return result;
    }

    protected final void ssl3AnalyzeBuffer()
    {
        byte[] b = FInBuffer;

        if (FReceiveState.fpcOrdinal() != 0) {
            FReceiveState = TSBReceiveState.rsRecordHeaderWanted;
            byte[][] bm = new byte[1][];
            system.fpc_initialize_array_dynarr(bm, 0);
            bm[0] = FInBuffer;
            ssl3ParseOnRecordLayer(bm, 0, FInBufferIndex);
            FInBuffer = bm[0];
            FInBufferIndex = 0;
            FInBufferNeeded = 5;
        }
        else if ((b[0] & 0xFF) < 20 || (b[0] & 0xFF) > 23 || (b[1] & 0xFF) != 3 || (b[2] & 0xFF) != 0) {
            ssl3SendServerAlert(2, 10);
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
            doCloseConnection(TSBCloseReason.crError);
            FError = true;
        }
        else {
            FInBufferNeeded = ((b[3] & 0xFF) << 8) | (b[4] & 0xFF);
            FInBufferIndex = 0;
            if (FInBufferNeeded <= 0) {
                FReceiveState = TSBReceiveState.rsRecordHeaderWanted;
                FInBufferNeeded = 5;
            }
            else {
                FReceiveState = TSBReceiveState.rsRecordWanted;
                FRecordContentType = (byte)(b[0] & 0xFF);
                adjustInBufferSize();
            }
        }
    }

    protected final void ssl3ParseOnRecordLayer(byte[][] Buffer, int Index, int Size)
    {
        TSBEncryptAlgorithm alg = TSBEncryptAlgorithm.eaNULL;
        int HashSize;
        int IVSize;
        int paddingLen = 0;

        if (SBDumper.Dumper != null
                && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3ParseOnRecordLayer", "Buffer: ");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3ParseOnRecordLayer", Buffer[0], 0, Size);
        }

        if (FSecureHandshake
                && !(FServerState.fpcOrdinal() == 7)) {
            alg = FSSL3SecureParams.PrevCipherSuite.EncryptAlgorithm;
            HashSize = FSSL3SecureParams.PrevCipherSuite.HashSize & 0xFF;
            IVSize = FSSL3SecureParams.PrevCipherSuite.IVSize & 0xFF;
        }
        else {
            alg = FSSL3SecureParams.CipherSuite.EncryptAlgorithm;
            HashSize = FSSL3SecureParams.CipherSuite.HashSize & 0xFF;
            IVSize = FSSL3SecureParams.CipherSuite.IVSize & 0xFF;
        }

        if (FServerState.fpcOrdinal() == 7
                || FServerState.fpcOrdinal() == 9
                || FSecureHandshake) {
            if (alg.fpcOrdinal() != 0) {
                byte[][] bufferm = new byte[1][];
                system.fpc_initialize_array_dynarr(bufferm, 0);
                bufferm[0] = Buffer[0];
                ssl3Decrypt(bufferm, Index, Size);
                Buffer[0] = bufferm[0];
            }
            boolean macOk = ssl3VerifyMAC(Buffer[0], Index, Size, (byte)(FRecordContentType & 0xFF));
            boolean paddingOk = true;

            if (!(alg.fpcOrdinal() == 1
                    || alg.fpcOrdinal() == 0)) {
                paddingLen = ((int)Buffer[0][Index+Size-1] & 0xFF) + 1;
                paddingOk = IVSize>=paddingLen;
            };
            Size -= HashSize + paddingLen;
            if (!paddingOk
                    || !macOk
                    || Size<0) {
                ssl3SendServerAlert(2, 20);
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadRecordMac), true, false);
                doCloseConnection(TSBCloseReason.crError);
                FError = true;
                return;
            }
        }

        switch (FRecordContentType & 0xFF) {
            case 20:
                ssl3ParseOnChangeCipherSpecLayer();
                break;
            case 21:
                ssl3ParseOnAlertLayer(Buffer[0], Index, Size);
                break;
            case 22:
                ssl3ParseOnHandshakeLayer(Buffer[0], Index, Size);
                break;
            case 23:
                ssl3ParseOnApplicationDataLayer(Buffer[0], Index, Size);
                break;
        }

        FClientSeqNum++;
    }

}
