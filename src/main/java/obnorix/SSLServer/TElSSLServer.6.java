package obnorix.SSLServer;

import org.freepascal.rtl.TObject;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateChain;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLCommon.EElSecureServerError;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;

public class TElSSLServer extends TElSSLClass {
    protected boolean FClientAuthentication;
    protected boolean FRenegotiating;
    protected TSBServerState FServerState;
    protected TElSessionPool FSessionPool;

    /**
     * SSL 2.0 secure parameters.
     */
    protected TSSL2SecureParams FSSL2SecureParams = new TSSL2SecureParams();

    /**
     * Occurs when a new session is created.
     */
    protected TSBServerSessionCreatedEvent FOnSessionCreated = new TSBServerSessionCreatedEvent();

    protected boolean FError = false;
    protected TElCustomCertStorage FCertStorage;
    protected int FCertificateIndex;
    protected TElRSAKeyMaterial FClientRSAParams;
    protected TElCustomCertStorage FClientCerts;
    protected TElX509CertificateChain FChain;
    protected TElMemoryCertStorage FLastChain;

    protected final void ssl2ParseClientMasterKey(byte[] data) {
        byte[] outKey = new byte[0];
        byte[] encKey = new byte[0];

        int fl;
        int el;
        int kl;

        boolean result = false;
        int outKeyLen = 0;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer",  "TElSSLServer", "SSL2ParseClientMasterKey", "Start");
        };
        try {
            if ((data != null ? data.length : 0) < 10) {
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
                FError = true;
                return;
            };

            if (((FSSL2SecureParams.CipherSuite.first&0xFF) != (data[1]&0xFF))
                    || ((FSSL2SecureParams.CipherSuite.second&0xFF) != (data[2]&0xFF))
                    || ((FSSL2SecureParams.CipherSuite.third&0xFF) != (data[3]&0xFF))) {
                ssl2SendServerAlert(1);
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
                FError = true;
                return;
            };
            kl = data[4]&0xFF;
            kl = kl << 8;
            kl += data[5]&0xFF; // clear key length

            el = data[6]&0xFF;
            el = el << 8;
            el += data[7]&0xFF; // encrypted key length

            fl = data[8]&0xFF; fl = fl << 8;
            fl += data[9]&0xFF; // key arg length

            if ((kl + el + fl + 10) > (data != null ? data.length : 0)) {
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
                FError = true;
                return;
            };

            // Preparing the master key; the clear key bytes go first
            FSSL2SecureParams.MasterKey = new byte[FSSL2SecureParams.CipherSuite.KeySize&0xFF];

            if (FSSL2SecureParams.CipherSuite.Exportable)
            {
            	FSSL2SecureParams.MasterKey = new byte[16];
            }

            if (kl > FSSL2SecureParams.MasterKey.length) {
                ssl2SendServerAlert(1);
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
                FError = true;
                return;
            };

            SBBufferUtils.sbMove(data, 10, FSSL2SecureParams.MasterKey, 0, kl);

            FSSL2SecureParams.ClientWriteIV = new byte[fl];
            FSSL2SecureParams.ServerWriteIV = new byte[fl];

            SBBufferUtils.sbMove(data, 10 + kl + el, FSSL2SecureParams.ClientWriteIV, 0, fl);
            SBBufferUtils.sbMove(data, 10 + kl + el, FSSL2SecureParams.ServerWriteIV, 0, fl);

            // Decrypting the secret key
            outKey = new byte[(FCertStorage.getCertificate(FCertificateIndex).getPublicKeySize() >>> 3) + 2];

            encKey = new byte[el];

            SBBufferUtils.sbMove(data, 10 + kl, encKey, 0, el);

            byte[][] outKeyRef1 = new byte[][]{outKey};
            int[] outKeyLenRef1 = new int[]{outKey.length};
            result = decryptRSA(FCertStorage.getCertificate(FCertificateIndex), encKey, 0, (encKey != null ? encKey.length : 0), outKeyRef1, 0, outKeyLenRef1);
            outKey = outKeyRef1[0];
            outKeyLen = outKeyLenRef1[0];

            if (result == false) {
                ssl2SendServerAlert(1);
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
                FError = true;
                return;
            };

            // Checking the key length specification
            if (outKeyLen + 1 + kl - 1 != (((FSSL2SecureParams.CipherSuite.KeySize&0xFF) != 5) ? (FSSL2SecureParams.CipherSuite.KeySize&0xFF) : 16)) {
                ssl2SendServerAlert(1);
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
                FError = true;
                return;
            };

            SBBufferUtils.sbMove(outKey, 0, FSSL2SecureParams.MasterKey, kl, outKeyLen);

            // Calculating keys
            ssl2CalculateKeys();
            ssl2InitializeEncryption();

            FServerState = TSBServerState.ssClientMasterKeyReceived;

            if (!FError) {
                ssl2SendServerVerify();
            };

            if (FClientAuthentication && !FError) {
                ssl2SendCertificateRequest();
            };
        }
        finally {
            SBUtils.releaseArray(new byte[][]{outKey});
            SBUtils.releaseArray(new byte[][]{encKey});
        };
    }

    protected final void ssl2ParseClientCertificate(byte[] data) {
        TSBBoolean valid = new TSBBoolean();
        TSBAlertDescription alert = TSBAlertDescription.adCloseNotify;

        TElX509Certificate cert = null;
        TElX509Certificate serverCert = null;
        TElX509CertificateValidateResult res = new TElX509CertificateValidateResult();
        byte[] hash = new byte[0];
        TElHashFunction hFunc = null;
        TElRSAPublicKeyCrypto rsa = null;
        int certLen; int keyLen; int pos;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer",  "TElSSLServer", "SSL2ParseClientCertificate", "Start");
        };

        if ((data != null ? data.length : 0) < 6) {
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
            doCloseConnection(TSBCloseReason.crError);
            FError = true;
            return;
        };

        // Only X.509 certificates (type 1) are accepted
        if ((data[1]&0xFF) != 1) {
            ssl2SendServerAlert(1);
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
            doCloseConnection(TSBCloseReason.crError);
            FError = true;
            return;
        };

        certLen = data[2]&0xFF; certLen = certLen << 8;
        certLen += data[3]&0xFF;

        keyLen = data[4]&0xFF; keyLen = keyLen << 8;
        keyLen += data[5]&0xFF;

        if ((data != null ? data.length : 0) - 6 < certLen + keyLen) {
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
            doCloseConnection(TSBCloseReason.crError);
            FError = true;
            return;
        };

        cert = new TElX509Certificate(null);

        boolean loadFailed = false;
        try {
            cert.loadFromBuffer(SBStrUtils.copy(data, 6, certLen));
        } catch (Exception e) { if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) throw e;
            loadFailed = true;
        }

        if (!(((cert.getPublicKeyAlgorithm() == 0)
                || (cert.getPublicKeyAlgorithm() == 1)
                || (cert.getPublicKeyAlgorithm() == 2)
                || (cert.getPublicKeyAlgorithm() == 3))
                && !loadFailed)) {
            Object[] unsupportedCertRef = {cert};
            SBUtils.freeAndNil(unsupportedCertRef);
            cert = (TElX509Certificate) unsupportedCertRef[0];
            ssl2SendServerAlert(6);
            FError = true;
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnsupportedCertificate), true, false);
            doCloseConnection(TSBCloseReason.crError);
            return;
        };

        if (FChain != null) {
            Object[] chainRef = {FChain};
            SBUtils.freeAndNil(chainRef);
            FChain = (TElX509CertificateChain) chainRef[0];
        };

        FChain = new TElX509CertificateChain(null);
        FChain.add(cert);

        res.Validity = TSBCertificateValidity.cvInvalid;
        res.Reason = 0;

        doCertificateValidate(cert, res);

        if (res.Validity.fpcOrdinal() != 0) {
            alert = SBSSLCommon.getAlertDescriptionFromValidityReason(res.Reason);

            Object[] invalidCertRef = {cert};
            SBUtils.freeAndNil(invalidCertRef);
            cert = (TElX509Certificate) invalidCertRef[0];
            ssl2SendServerAlert(4);
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(alert), true, false);
            doCloseConnection(TSBCloseReason.crError);
            FError = true;
            return;
        };

        // Checking signature
        pos = 6 + certLen;

        serverCert = FCertStorage.getCertificate(FCertificateIndex);
        hFunc = new TElHashFunction(28930, (TElCustomCryptoProvider)null);

        try {
            hFunc.update(FSSL2SecureParams.ServerWriteKey);
            hFunc.update(FSSL2SecureParams.ClientWriteKey);
            hFunc.update(FSSL2SecureParams.CertificateChallenge);
            hFunc.update(serverCert.getCertificateBinary());
            hash = hFunc.finish();
        } finally {
            Object[] hFuncRef = {hFunc};
            SBUtils.freeAndNil(hFuncRef);
            hFunc = (TElHashFunction) hFuncRef[0];
        };

        try {
            FClientRSAParams.assign(cert.getKeyMaterial());
            rsa = new TElRSAPublicKeyCrypto();

            try {
                rsa.setKeyMaterial(FClientRSAParams);
                rsa.setInputIsHash(true);
                rsa.setUseAlgorithmPrefix(true);

                if (rsa.verifyDetached(hash, 0, (hash != null ? hash.length : 0), data, pos, keyLen).fpcOrdinal() == 0) {
                    FError = false;
                }
                else {
                    FError = true;
                };
            } finally {
                Object[] rsaRef = {rsa};
                SBUtils.freeAndNil(rsaRef);
                rsa = (TElRSAPublicKeyCrypto) rsaRef[0];
            };
        } catch (Exception e) { if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) throw e;
            Object[] failedCertRef = {cert};
            SBUtils.freeAndNil(failedCertRef);
            cert = (TElX509Certificate) failedCertRef[0];
            ssl2SendServerAlert(4);
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate), true, false);
            doCloseConnection(TSBCloseReason.crError);
            FError = true;
            return;
        };

        Object[] certRef = {cert};
        SBUtils.freeAndNil(certRef);
        cert = (TElX509Certificate) certRef[0];

        if (FError) {
            ssl2SendServerAlert(4);
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate), true, false);
            doCloseConnection(TSBCloseReason.crError);
            FError = true;
            return;
        };

        ssl2SendServerFinished();

        // If everything was okay - creating a new session
        TSBBoolean.assign(false).fpcDeepCopy(valid);

        TObject sessionData;
        if (FOnSessionCreated.method.code == null) {
            sessionData = null;
        } else {
            TObject[] sessionDataRef = {null};
            FOnSessionCreated.invoke(this, FSSL2SecureParams.SessionID, sessionDataRef, valid);
            sessionData = sessionDataRef[0];
            if (TSBBoolean.and(valid, FSessionPool == null))
                throw new EElSecureServerError("Session pool is not available, can't store session information");
        };

        if (FSessionPool != null) FSessionPool.add(this, 0, FSSL2SecureParams.MasterKey, FSSL2SecureParams.SessionID, true, sessionData, valid);
        FConnectionInfo.initialize((short) 1, SBSSLServer.SSL2Suites[FSSL2SecureParams.CipherSuite.Index & 0xFFFF], FLastChain, FClientCerts, getSessionID(), FRenegotiating);

        doOpenConnection();
    }

    protected final void ssl2ParseClientFinished(byte[] data) {
        TSBBoolean valid = new TSBBoolean();

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer",  "TElSSLServer", "SSL2ParseClientFinished", "Start");
        };

        if ((data == null) || ((data != null ? data.length : 0) < 1) ||
                !SBBufferUtils.compareMem(data, 1, FSSL2SecureParams.ConnectionID, 0, (data != null ? data.length : 0) - 1)) {
            ssl2SendServerAlert(1);
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
            doCloseConnection(TSBCloseReason.crError);
            FError = true;
            return;
        };

        if (!FClientAuthentication && !FError) {
            if (FRenegotiating) {
                ssl2SendServerVerify();
            };
            ssl2SendServerFinished();

            // If everything was okay - creating a new session
            TSBBoolean.assign(false).fpcDeepCopy(valid);

            TObject sessionData;
            if (FOnSessionCreated.method.code == null) {
                sessionData = null;
            } else {
                TObject[] sessionDataRef = {null};
                FOnSessionCreated.invoke(this, FSSL2SecureParams.SessionID, sessionDataRef, valid);
                sessionData = sessionDataRef[0];
                if (TSBBoolean.and(valid, FSessionPool == null))
                    throw new EElSecureServerError("Session pool is not available, can't store session information");
            };

            if (FSessionPool != null) FSessionPool.add(this,0,FSSL2SecureParams.MasterKey, FSSL2SecureParams.SessionID,false,sessionData,valid);
            FConnectionInfo.initialize((short) 1,SBSSLServer.SSL2Suites[FSSL2SecureParams.CipherSuite.Index & 0xFFFF],FLastChain,FClientCerts,getSessionID(),FRenegotiating);

            doOpenConnection();
        };
    }

    protected final void ssl2ParseClientAlert(byte[] data) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer",  "TElSSLServer", "SSL2ParseClientAlert", "Buffer: ");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer",  "TElSSLServer", "SSL2ParseClientAlert",  data, 0, (data != null ? data.length : 0));
        };

        FError = true;

        doError(75801, true, true);
        doCloseConnection(TSBCloseReason.crError);
    }
}
