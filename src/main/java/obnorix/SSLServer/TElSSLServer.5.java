package obnorix.SSLServer;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBKeyExchangeAlgorithm;
import obnorix.SSLCommon.TSBSignatureAlgorithm;

public class TElSSLServer extends TElSSLClass
{
    protected boolean FClientAuthentication;
    protected boolean FRenegotiating;
    protected TElSessionPool FSessionPool;
    protected TSSL2SecureParams FSSL2SecureParams = new TSSL2SecureParams();
    protected TSSL3SecureParams FSSL3SecureParams = new TSSL3SecureParams();
    protected TSSL3SecureParams FTLS1SecureParams = new TSSL3SecureParams();
    protected TSBServerSessionReusedEvent FOnSessionReused = new TSBServerSessionReusedEvent();
    protected boolean FError = false;
    protected TElHashFunction FHandshakeMD5;
    protected TElHashFunction FHandshakeSHA1;
    protected int FCertificateIndex;
    protected TElECKeyMaterial FECParams;

    // Parses an SSL 2.0 compatible client hello and continues the handshake
    // with SSL 2.0, SSL 3.0 or TLS depending on what the client offers.
    protected final void ssl2ParseClientHello(byte[] buf)
    {
        TSSLCipherSuite[] cses = new TSSLCipherSuite[0]; system.fpc_initialize_array_record(cses, 0, new TSSLCipherSuite());

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2ParseClientHello", "Start");

        try
        {
            // fill versions
            FClientMaxVersion.Major = (byte) ((((buf[1]) & 0xFF) & 0xFF & 0xFF) & 0xFF);
            FClientMaxVersion.Minor = (byte) ((((buf[2]) & 0xFF) & 0xFF & 0xFF) & 0xFF);
            int len = buf != null ? buf.length : 0;
            if (len < 9)
            {
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
                FError = true;
                return;
            }
            int cs_length = ((((buf[3]) & 0xFF) & 0xFF & 0xFF) & 0xFF) * 256 + ((((buf[4]) & 0xFF) & 0xFF & 0xFF) & 0xFF);
            int session_id_length = ((((buf[5]) & 0xFF) & 0xFF & 0xFF) & 0xFF) * 256 + ((((buf[6]) & 0xFF) & 0xFF & 0xFF) & 0xFF);
            int random_length = ((((buf[7]) & 0xFF) & 0xFF & 0xFF) & 0xFF) * 256 + ((((buf[8]) & 0xFF) & 0xFF & 0xFF) & 0xFF);
            // the session id follows the cipher specs
            int pos = 9 + cs_length;
            if (pos + session_id_length + random_length > len)
            {
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
                FError = true;
                return;
            }

            // clear the SSL 2.0 cipher suite
            FSSL2SecureParams.CipherSuite.first = 0;
            FSSL2SecureParams.CipherSuite.second = 0;
            FSSL2SecureParams.CipherSuite.third = 0;
            int i = 0;
            if (((((buf[1]) & 0xFF) == 0) && (((buf[2]) & 0xFF) == 2)) || (FVersions == 1))
            {
                int cs_count = cs_length / 3 - 1;
                if (cs_count >= 0)
                {
                    i = -1;
                    do
                    {
                        i++;
                        TSSLCipherSuite toCopy = ssl2GetCipherSuite((byte) ((buf[9 + 3 * i]) & 0xFF),
                            (byte) ((buf[10 + 3 * i]) & 0xFF),
                            (byte) ((buf[11 + 3 * i]) & 0xFF));
                        toCopy.fpcDeepCopy(FSSL2SecureParams.CipherSuite);
                    }
                    while (((((FSSL2SecureParams.CipherSuite.first) & 0xFF) == 0) && (((FSSL2SecureParams.CipherSuite.second) & 0xFF) == 0) && (((FSSL2SecureParams.CipherSuite.third) & 0xFF) == 0) || !FCipherSuites[SBSSLServer.SSL2Suites[(FSSL2SecureParams.CipherSuite.Index) & 0xFFFF]]) && (cs_count > i));
                }

                if (((((FSSL2SecureParams.CipherSuite.first) & 0xFF) == 0) && (((FSSL2SecureParams.CipherSuite.second) & 0xFF) == 0) && (((FSSL2SecureParams.CipherSuite.third) & 0xFF) == 0)) || (!FCipherSuites[SBSSLServer.SSL2Suites[(FSSL2SecureParams.CipherSuite.Index) & 0xFFFF]]) || !checkForCertificatePresense(TSBKeyExchangeAlgorithm.kaRSA, TSBSignatureAlgorithm.saNull, null))
                {
                    ssl2SendServerAlert(1);
                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                    doCloseConnection(TSBCloseReason.crError);
                    FError = true;
                    return;
                }
            }

            if (session_id_length > 0)
            {

                if (session_id_length > 16)
                {
                    ssl2SendServerAlert(1);
                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                    doCloseConnection(TSBCloseReason.crError);
                    FError = true;
                    return;
                }

                if (FSessionPool != null)
                {
                    FSSL2SecureParams.SessionID = (byte[]) system.fpc_setlength_dynarr_generic(FSSL2SecureParams.SessionID, new byte[session_id_length], false, true);
                    SBBufferUtils.sbMove(buf, pos, FSSL2SecureParams.SessionID, 0, session_id_length);

                    TObject context = FSessionPool.getContext(FSSL2SecureParams.SessionID);
                    if (context != null)
                    {
                        TSBSessionContext session = (TSBSessionContext)(context);
                        if (FOnSessionReused.method.code != null)
                            FOnSessionReused.invoke(this, FSSL2SecureParams.SessionID, session.SessionInfo);
                            
                        FRenegotiating = true;
                        byte[] smth;
                        smth = SBBufferUtils.cloneArray(session.MasterKey);
                        FSSL2SecureParams.MasterKey = smth;
                    }
                }
            }

            if (random_length > 32 || (cs_length % 3) != 0)
            {
                ssl2SendServerAlert(1);
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
                FError = true;
                return;
            }

            FSSL2SecureParams.Challenge = (byte[]) system.fpc_setlength_dynarr_generic(FSSL2SecureParams.Challenge, new byte[random_length], false, true);
            SBBufferUtils.sbMove(buf, pos + session_id_length, FSSL2SecureParams.Challenge, 0, random_length);

            // choose the protocol: 3 = SSL 3.0, 2 = TLS, 1 = SSL 2.0, 0 = none enabled
            boolean ssl3Hello = ((buf[1]) & 0xFF) == 3;
            int minor = (buf[2]) & 0xFF;
            if ((ssl3Hello && minor == 0 && (short) (FVersions & 2) == 2)
                || (ssl3Hello && minor >= 1 && minor <= 3 && (short) (FVersions & 2) == 2 && (short) (FVersions & 4) != 4))
                i = 3;
            else if ((ssl3Hello && minor == 1 && (short) (FVersions & 4) == 4)
                || (ssl3Hello && minor == 2 && ((short) (FVersions & 8) == 8 || (short) (FVersions & 4) == 4))
                || (ssl3Hello && minor == 3 && ((short) (FVersions & 0x10) == 16 || (short) (FVersions & 8) == 8 || (short) (FVersions & 4) == 4)))
                i = 2;
            else if ((short) (FVersions & 1) != 0)
                i = 1;
            else
                i = 0;

            switch (i)
            {
                case 2:
                {
                    FRenegotiating = false;
                    FHandshakeSHA1.update(buf);
                    FHandshakeMD5.update(buf);
                    addToHandshakeBuffer(buf, 0, buf != null ? buf.length : 0, true);
                    SBBufferUtils.zeroBytes(FTLS1SecureParams.ClientRandom);
                    SBBufferUtils.sbMove(FSSL2SecureParams.Challenge, 0, FTLS1SecureParams.ClientRandom, 32 - random_length, random_length);
                    
                    TSSLCipherSuite[] toFill = new TSSLCipherSuite[1];
                    system.fpc_initialize_array_record(toFill, 0, new TSSLCipherSuite());
                    TSSLCipherSuite[] filteredSuites = (TSSLCipherSuite[])(system.fpc_setlength_dynarr_jrecord(cses, toFill, false));
                    int csCount = 0;

                    int count = cs_length / 3 - 1;
                    if (count >= 0)
                    {
                        i = -1;
                        do
                        {
                            i++;
                            /* Copy only 0x00 ciphers */
                            if (((buf[9 + i * 3]) & 0xFF) == 0)
                            {
                                tls1GetCipherSuite((buf[10 + i * 3]) & 0xFF, (buf[11 + i * 3]) & 0xFF).fpcDeepCopy(filteredSuites[csCount]);
                                if ((((buf[10 + i * 3]) & 0xFF) == ((filteredSuites[csCount].first) & 0xFF)) && (((buf[11 + i * 3]) & 0xFF) == ((filteredSuites[csCount].second) & 0xFF)))
                                    if (FCipherSuites[SBSSLServer.TLS1Suites[(filteredSuites[csCount].Index) & 0xFFFF]] && (SBSSLServer.TLS1SuitesExchanges[(filteredSuites[csCount].Index) & 0xFFFF].fpcOrdinal() != 8) && checkForCertificatePresense(SBSSLServer.TLS1SuitesExchanges[(filteredSuites[csCount].Index) & 0xFFFF], SBSSLServer.TLS1SuitesSignatures[(filteredSuites[csCount].Index) & 0xFFFF], null) && (!isTLS13CipherSuite(SBSSLServer.TLS1Suites[(filteredSuites[csCount].Index) & 0xFFFF]) || versionEnabled((short) 32)))
                                    {
                                        ++csCount;
                                        TSSLCipherSuite[] toFill2 = new TSSLCipherSuite[csCount + 1];
                                        system.fpc_initialize_array_record(toFill2, 0, new TSSLCipherSuite());
                                        filteredSuites = (TSSLCipherSuite[])(system.fpc_setlength_dynarr_jrecord(filteredSuites, toFill2, false));
                                    }
                            }
                        }
                        while (count > i);
                    }
                    

                    // pick the cipher
                    boolean picked = false;
                    TSSLCipherSuite[] filteredSuites2 = new TSSLCipherSuite[csCount];
                    system.fpc_initialize_array_record(filteredSuites2, 0, new TSSLCipherSuite());
                    filteredSuites = (TSSLCipherSuite[])(system.fpc_setlength_dynarr_jrecord(filteredSuites, filteredSuites2, false));

                    int cur = -1, suiteIdx;
                    int prevPriority = -1;
                    for (cur = (filteredSuites == null ? 0 : filteredSuites.length) - 1, suiteIdx = -1; cur >= 0;)
                    {
                        suiteIdx++;
                        if (getCipherSuitePriority(SBSSLServer.TLS1Suites[(filteredSuites[suiteIdx].Index) & 0xFFFF]) > prevPriority)
                        {
                            filteredSuites[suiteIdx].fpcDeepCopy(FTLS1SecureParams.CipherSuite);
                            prevPriority = getCipherSuitePriority(SBSSLServer.TLS1Suites[(filteredSuites[suiteIdx].Index) & 0xFFFF]);
                            picked = true;
                        }

                        cur--;
                    }

                    if (!picked)
                    {
                        tls1SendServerAlert(2, 40); // handshake failure
                        doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                        doCloseConnection(TSBCloseReason.crError);
                        FError = true;
                        return;
                    }

                    checkForCertificatePresense(SBSSLServer.TLS1SuitesExchanges[(FTLS1SecureParams.CipherSuite.Index) & 0xFFFF], SBSSLServer.TLS1SuitesSignatures[(FTLS1SecureParams.CipherSuite.Index) & 0xFFFF], null);

                    FSSLVersion.Major = 3;
                    boolean version_ok = false;
                    if (minor == 3)
                    {
                        if ((short) (FVersions & 0x10) == 16)
                        {
                            FSSLVersion.Minor = 3;
                            version_ok = true;
                        }
                        else if ((short) (FVersions & 8) == 8)
                        {
                            FSSLVersion.Minor = 2;
                            version_ok = true;
                        }
                        else if ((short) (FVersions & 4) == 4)
                        {
                            FSSLVersion.Minor = 1;
                            version_ok = true;
                        }
                    }
                    else if (minor == 2)
                    {
                        if ((short) (FVersions & 8) == 8)
                        {
                            FSSLVersion.Minor = 2;
                            version_ok = true;
                        }
                        else if ((short) (FVersions & 4) == 4)
                        {
                            FSSLVersion.Minor = 1;
                            version_ok = true;
                        }
                    }
                    else if ((short) (FVersions & 4) == 4)
                    {
                        FSSLVersion.Minor = 1;
                        version_ok = true;
                    }

                    if (!version_ok)
                    {
                        tls1SendServerAlert(2, 40); // handshake failure
                        doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                        doCloseConnection(TSBCloseReason.crError);
                        FError = true;
                        return;
                    }

                    tls1SendServerHello();
                    if (FError)
                        return;

                    switch (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal())
                    {
                        case 0:
                        case 4:
                        case 5:
                        case 6:
                        case 14:
                            break;
                        default:
                            if (FCertificateIndex < 0)
                            {
                                tls1SendServerAlert(2, 40); // handshake failure
                                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                                doCloseConnection(TSBCloseReason.crError);
                                FError = true;
                                return;
                            }
                            tls1SendServerCertificate();

                            break;
                    }

                    if (FError)
                        return;

                    if ((FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 10) ||
                        (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 12) ||
                        (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 13) ||
                        (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 9) ||
                        (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 14) ||
                        (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 11))
                        if (!FECParams.getSecretKey())
                            FECParams.generate();

                    if ((FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 3) ||
                        (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 4) ||
                        (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 5) ||
                        (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 6) ||
                        (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 14) ||
                        (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 7) ||
                        (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 10) ||
                        (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 12) ||
                        (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 13))
                    {
                        tls1SendServerKeyExchange();
                        if (FError)
                            return;
                    }
                    

                    if (FClientAuthentication)
                    {
                        switch (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal())
                        {
                            case 0:
                            case 4:
                            case 5:
                            case 6:
                            case 14:
                                break;
                            default:
                                tls1SendServerCertificateRequest();
                                break;
                        }

                        if (FError)
                            return;

                    }
                    

                    tls1SendServerHelloDone();
                    if (FError)
                        return;

                    break;
                }
                case 3:
                {
                    FRenegotiating = false;
                    FHandshakeSHA1.update(buf);
                    FHandshakeMD5.update(buf);
                    addToHandshakeBuffer(buf, 0, buf != null ? buf.length : 0, true);
                    SBBufferUtils.zeroBytes(FSSL3SecureParams.ClientRandom);
                    SBBufferUtils.sbMove(FSSL2SecureParams.Challenge, 0, FSSL3SecureParams.ClientRandom, 32 - random_length, random_length);
                    
                    TSSLCipherSuite[] toFill2 = new TSSLCipherSuite[1];
                    system.fpc_initialize_array_record(toFill2, 0, new TSSLCipherSuite());
                    TSSLCipherSuite[] filteredSuites4 = (TSSLCipherSuite[])(system.fpc_setlength_dynarr_jrecord(cses, toFill2, false));
                    int csCount = 0;

                    int count = cs_length / 3 - 1;
                    if (count >= 0)
                    {
                        i = -1;
                        do
                        {
                            i++;
                            /* Copy only 0x00 ciphers */
                            if (((buf[9 + i * 3]) & 0xFF) == 0)
                            {
                                ssl3GetCipherSuite((buf[10 + i * 3]) & 0xFF, (buf[11 + i * 3]) & 0xFF).fpcDeepCopy(filteredSuites4[csCount]);
                                if ((((buf[10 + i * 3]) & 0xFF) == ((filteredSuites4[csCount].first) & 0xFF)) && (((buf[11 + i * 3]) & 0xFF) == ((filteredSuites4[csCount].second) & 0xFF)))
                                    if (FCipherSuites[SBSSLServer.SSL3Suites[(filteredSuites4[csCount].Index) & 0xFFFF]] && checkForCertificatePresense(SBSSLServer.SSL3SuitesExchanges[(filteredSuites4[csCount].Index) & 0xFFFF], SBSSLServer.SSL3SuitesSignatures[(filteredSuites4[csCount].Index) & 0xFFFF], null)) 
                                    {
                                        ++csCount;
                                        TSSLCipherSuite[] toFill3 = new TSSLCipherSuite[csCount + 1];
                                        system.fpc_initialize_array_record(toFill3, 0, new TSSLCipherSuite());
                                        filteredSuites4 = (TSSLCipherSuite[])(system.fpc_setlength_dynarr_jrecord(filteredSuites4, toFill3, false));
                                    }
                            }
                        }
                        while (count > i);
                    }
                    

                    // pick the cipher
                    boolean picked2 = false;
                    TSSLCipherSuite[] filteredSuites3 = new TSSLCipherSuite[csCount];
                    system.fpc_initialize_array_record(filteredSuites3, 0, new TSSLCipherSuite());
                    filteredSuites3 = (TSSLCipherSuite[])system.fpc_setlength_dynarr_jrecord(filteredSuites4, filteredSuites3, false);

                    int cur2 = -1, suiteIdx2;
                    int prevPriority2 = -1;
                    for (cur2 = (filteredSuites3 == null ? 0 : filteredSuites3.length) - 1, suiteIdx2 = -1; cur2 >= 0; )
                    {
                        suiteIdx2++;
                        if (getCipherSuitePriority(SBSSLServer.SSL3Suites[(filteredSuites3[suiteIdx2].Index) & 0xFFFF]) > prevPriority2)
                        {
                            filteredSuites3[suiteIdx2].fpcDeepCopy(FSSL3SecureParams.CipherSuite);
                            prevPriority2 = getCipherSuitePriority(SBSSLServer.SSL3Suites[(filteredSuites3[suiteIdx2].Index) & 0xFFFF]);
                            picked2 = true;
                        }

                        cur2--;
                    }

                    if (!picked2)
                    {
                        ssl3SendServerAlert(2, 40); // handshake failure
                        doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                        doCloseConnection(TSBCloseReason.crError);
                        FError = true;
                        return;
                    }

                    checkForCertificatePresense(SBSSLServer.SSL3SuitesExchanges[(FSSL3SecureParams.CipherSuite.Index) & 0xFFFF], SBSSLServer.SSL3SuitesSignatures[(FSSL3SecureParams.CipherSuite.Index) & 0xFFFF], null);
                    FSSLVersion.Major = 3;
                    FSSLVersion.Minor = 0;

                    ssl3SendServerHello();
                    if (FError)
                        return;

                    switch (FSSL3SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal())
                    {
                        case 0:
                        case 4:
                            break;
                        default:
                            if (FCertificateIndex < 0)
                            {
                                ssl3SendServerAlert(2, 40); // handshake failure
                                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                                doCloseConnection(TSBCloseReason.crError);
                                FError = true;
                                return;
                            }

                            ssl3SendServerCertificate();
                            break;
                    }

                    if (FError)
                        return;

                    switch (FSSL3SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal())
                    {
                        case 3:
                        case 4:
                            ssl3SendServerKeyExchange();
                            break;
                    }

                    if (FError)
                        return;

                    
                    if (FClientAuthentication)
                    {
                        switch (FSSL3SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal())
                        {
                            case 0:
                            case 4:
                                break;
                            default:
                                ssl3SendServerCertificateRequest();
                                break;
                        }

                    }
                    
                    if (FError)
                        return;

                    ssl3SendServerHelloDone();
                    if (FError)
                        return;

                    break;
                }
                case 0:
                    FError = true;
                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adProtocolVersion), true, false);
                    doCloseConnection(TSBCloseReason.crError);
                    return;
                default:
                    if (!FError)
                        ssl2SendServerHello();

                    return;
            } // switch
        }
        finally
        {
            TSSLCipherSuite[] _arr_cs = new TSSLCipherSuite[0];
            system.fpc_initialize_array_record(_arr_cs, 0, new TSSLCipherSuite());
        }
    }

}
