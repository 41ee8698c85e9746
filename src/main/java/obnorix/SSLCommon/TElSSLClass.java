package obnorix.SSLCommon;

import java.util.Collections;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EConvertError;
import obnorix.Base.SBASN1;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBEdMath;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDHPublicKeyCrypto;
import obnorix.Base.TElECDHPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBDHPublicKeyCryptoType;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDataExEvent;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBRawPublicKeyValidateEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBSendExEvent;

public class TElSSLClass extends TElTransportControlBase implements IElSSLCertificateHandlerContainer 
{
	protected TSSLVersion FClientMaxVersion;
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	protected boolean FEnabled;
	protected byte[] FCompressionResult;
	protected byte[] FDecompressionResult;
	protected short FCompressionAlgorithm;
	protected short FVersion;
	protected TSSLVersion FSSLVersion;
	protected int FDTLSHandshakeMessageSeq;
	protected int FDTLSIncomingHandshakeMessageSeq;
	protected TSBDataEvent FOnData = new TSBDataEvent();
	protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
	protected TSBSendEvent FOnSend = new TSBSendEvent();
	protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
	protected TSBCiphersNegotiatedEvent FOnCiphersNegotiated = new TSBCiphersNegotiatedEvent();
	protected TSBErrorEvent FOnError = new TSBErrorEvent();
	protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
	protected TSBRawPublicKeyValidateEvent FOnRawPublicKeyValidate = new TSBRawPublicKeyValidateEvent();
	protected TSBExtensionsReceivedEvent FOnExtensionsReceived = new TSBExtensionsReceivedEvent();
	protected TSBExtensionsPreparedEvent FOnExtensionsPrepared = new TSBExtensionsPreparedEvent();
	protected TSBSSLRemoteSignEvent FOnRemoteSign = new TSBSSLRemoteSignEvent();
	protected TSBDataExEvent FOnDataEx = new TSBDataExEvent();
	protected TSBSendExEvent FOnSendEx = new TSBSendExEvent();
	protected TNotifyEvent FOnKeepAliveResponse = new TNotifyEvent();
	protected boolean FActive;
	protected boolean[] FCipherSuites;
	protected int[] FCipherSuitePriorities;
	protected boolean[] FDTLSPacketWindow;
	protected long FDTLSPacketWindowStart;
	protected boolean[] FDTLSPrevPacketWindow;
	protected long FDTLSPrevPacketWindowStart;
	protected ArrayList FCertTypeHandlers;
	protected short FVersions;
	protected boolean[] FCompressionAlgorithms;
	protected short FOptions;
	protected ArrayList FDTLSFlight;
	protected ArrayList FDTLSIncomingFlight;
	protected int FDatagramSize;
	protected boolean FSplitLongData;
	protected TElSSLRetransmissionTimer FDTLSRetransmissionTimer;
	protected int FTimerValue;
	protected boolean FUseRetransmissionTimer;
	protected boolean FAutoAdjustTimerValue;
	protected TElSharedResource FSharedResource;
	protected boolean FUseDTLS;
	protected long FTotalBytesSent;
	protected long FTotalBytesReceived;
	protected TSBRenegotiationAttackPreventionMode FRenegotiationAttackPreventionMode;
	protected boolean FHeartbeatAllowResponse;
	protected boolean FHeartbeatAllowRequest;
	protected byte[] FHeartbeatPayload;
	protected TElSSLConnectionInfo FConnectionInfo;
	protected TElRemoteSigningParams FRemoteSigningParams;
	protected ArrayList FKeyShareInfos;

    static
	{
        fpc_init_typed_consts_helper();
    }
    
    public TElSSLClass() 
    {
        super();

        FClientMaxVersion = new TSSLVersion();
        FSSLVersion = new TSSLVersion();

        this.FCipherSuites = (boolean[]) system.fpc_setlength_dynarr_generic(this.FCipherSuites, new boolean[242], false, true);
        for (int i = 0; i <= 241; i++)
            this.FCipherSuites[i] = true;

        this.FCipherSuitePriorities = (int[]) system.fpc_setlength_dynarr_generic(this.FCipherSuitePriorities, new int[242], false, true);
        for (int i = 0; i <= 241; i++)
            this.FCipherSuitePriorities[i] = 0;

        this.FCipherSuitePriorities[30] = 1;
        this.FCipherSuitePriorities[31] = this.FCipherSuitePriorities[30];
        this.FCipherSuitePriorities[32] = this.FCipherSuitePriorities[31];
        this.FCipherSuitePriorities[33] = this.FCipherSuitePriorities[32];
        this.FCipherSuitePriorities[34] = this.FCipherSuitePriorities[33];
        this.FCipherSuitePriorities[35] = this.FCipherSuitePriorities[34];
        this.FCipherSuitePriorities[36] = this.FCipherSuitePriorities[35];
        this.FCipherSuitePriorities[37] = this.FCipherSuitePriorities[36];
        this.FCipherSuitePriorities[38] = this.FCipherSuitePriorities[37];
        this.FCipherSuitePriorities[39] = this.FCipherSuitePriorities[38];
        this.FCipherSuitePriorities[40] = this.FCipherSuitePriorities[39];
        this.FCipherSuitePriorities[41] = this.FCipherSuitePriorities[40];
        this.FCipherSuitePriorities[42] = this.FCipherSuitePriorities[41];
        this.FCipherSuitePriorities[43] = this.FCipherSuitePriorities[42];
        this.FCipherSuitePriorities[73] = this.FCipherSuitePriorities[43];
        this.FCipherSuitePriorities[49] = this.FCipherSuitePriorities[73];
        this.FCipherSuitePriorities[55] = this.FCipherSuitePriorities[49];
        this.FCipherSuitePriorities[104] = this.FCipherSuitePriorities[55];
        this.FCipherSuitePriorities[105] = this.FCipherSuitePriorities[104];
        this.FCipherSuitePriorities[106] = this.FCipherSuitePriorities[105];
        this.FCipherSuitePriorities[107] = this.FCipherSuitePriorities[106];
        this.FCipherSuitePriorities[119] = this.FCipherSuitePriorities[107];
        this.FCipherSuitePriorities[120] = this.FCipherSuitePriorities[119];
        this.FCipherSuitePriorities[131] = this.FCipherSuitePriorities[120];
        this.FCipherSuitePriorities[132] = this.FCipherSuitePriorities[131];
        this.FCipherSuitePriorities[172] = this.FCipherSuitePriorities[132];
        this.FCipherSuitePriorities[197] = this.FCipherSuitePriorities[172];
        this.FCipherSuitePriorities[198] = this.FCipherSuitePriorities[197];
        this.FCipherSuitePriorities[178] = this.FCipherSuitePriorities[198];

        this.FCipherSuitePriorities[3] = 2;
        this.FCipherSuitePriorities[5] = this.FCipherSuitePriorities[3];
        this.FCipherSuitePriorities[6] = this.FCipherSuitePriorities[5];
        this.FCipherSuitePriorities[8] = this.FCipherSuitePriorities[6];
        this.FCipherSuitePriorities[10] = this.FCipherSuitePriorities[8];
        this.FCipherSuitePriorities[7] = this.FCipherSuitePriorities[10];
        this.FCipherSuitePriorities[9] = this.FCipherSuitePriorities[7];
        this.FCipherSuitePriorities[11] = this.FCipherSuitePriorities[9];
        this.FCipherSuitePriorities[14] = this.FCipherSuitePriorities[11];
        this.FCipherSuitePriorities[15] = this.FCipherSuitePriorities[14];
        this.FCipherSuitePriorities[18] = this.FCipherSuitePriorities[15];
        this.FCipherSuitePriorities[19] = this.FCipherSuitePriorities[18];
        this.FCipherSuitePriorities[22] = this.FCipherSuitePriorities[19];
        this.FCipherSuitePriorities[23] = this.FCipherSuitePriorities[22];
        this.FCipherSuitePriorities[26] = this.FCipherSuitePriorities[23];
        this.FCipherSuitePriorities[27] = this.FCipherSuitePriorities[26];
        this.FCipherSuitePriorities[57] = this.FCipherSuitePriorities[27];
        this.FCipherSuitePriorities[61] = this.FCipherSuitePriorities[57];
        this.FCipherSuitePriorities[65] = this.FCipherSuitePriorities[61];
        this.FCipherSuitePriorities[74] = this.FCipherSuitePriorities[65];
        this.FCipherSuitePriorities[75] = this.FCipherSuitePriorities[74];
        this.FCipherSuitePriorities[76] = this.FCipherSuitePriorities[75];
        this.FCipherSuitePriorities[84] = this.FCipherSuitePriorities[76];
        this.FCipherSuitePriorities[89] = this.FCipherSuitePriorities[84];
        this.FCipherSuitePriorities[94] = this.FCipherSuitePriorities[89];
        this.FCipherSuitePriorities[99] = this.FCipherSuitePriorities[94];
        this.FCipherSuitePriorities[4] = this.FCipherSuitePriorities[99];
        this.FCipherSuitePriorities[56] = this.FCipherSuitePriorities[4];
        this.FCipherSuitePriorities[60] = this.FCipherSuitePriorities[56];
        this.FCipherSuitePriorities[64] = this.FCipherSuitePriorities[60];

        this.FCipherSuitePriorities[44] = 3;
        this.FCipherSuitePriorities[45] = this.FCipherSuitePriorities[44];
        this.FCipherSuitePriorities[46] = this.FCipherSuitePriorities[45];
        this.FCipherSuitePriorities[47] = this.FCipherSuitePriorities[46];
        this.FCipherSuitePriorities[48] = this.FCipherSuitePriorities[47];
        this.FCipherSuitePriorities[50] = this.FCipherSuitePriorities[48];
        this.FCipherSuitePriorities[51] = this.FCipherSuitePriorities[50];
        this.FCipherSuitePriorities[52] = this.FCipherSuitePriorities[51];
        this.FCipherSuitePriorities[53] = this.FCipherSuitePriorities[52];
        this.FCipherSuitePriorities[54] = this.FCipherSuitePriorities[53];
        this.FCipherSuitePriorities[58] = this.FCipherSuitePriorities[54];
        this.FCipherSuitePriorities[59] = this.FCipherSuitePriorities[58];
        this.FCipherSuitePriorities[62] = this.FCipherSuitePriorities[59];
        this.FCipherSuitePriorities[63] = this.FCipherSuitePriorities[62];
        this.FCipherSuitePriorities[66] = this.FCipherSuitePriorities[63];
        this.FCipherSuitePriorities[67] = this.FCipherSuitePriorities[66];
        this.FCipherSuitePriorities[68] = this.FCipherSuitePriorities[67];
        this.FCipherSuitePriorities[69] = this.FCipherSuitePriorities[68];
        this.FCipherSuitePriorities[70] = this.FCipherSuitePriorities[69];
        this.FCipherSuitePriorities[71] = this.FCipherSuitePriorities[70];
        this.FCipherSuitePriorities[72] = this.FCipherSuitePriorities[71];
        this.FCipherSuitePriorities[77] = this.FCipherSuitePriorities[72];
        this.FCipherSuitePriorities[78] = this.FCipherSuitePriorities[77];
        this.FCipherSuitePriorities[79] = this.FCipherSuitePriorities[78];
        this.FCipherSuitePriorities[80] = this.FCipherSuitePriorities[79];
        this.FCipherSuitePriorities[81] = this.FCipherSuitePriorities[80];
        this.FCipherSuitePriorities[82] = this.FCipherSuitePriorities[81];
        this.FCipherSuitePriorities[16] = this.FCipherSuitePriorities[82];
        this.FCipherSuitePriorities[17] = this.FCipherSuitePriorities[16];
        this.FCipherSuitePriorities[20] = this.FCipherSuitePriorities[17];
        this.FCipherSuitePriorities[21] = this.FCipherSuitePriorities[20];
        this.FCipherSuitePriorities[85] = this.FCipherSuitePriorities[21];
        this.FCipherSuitePriorities[86] = this.FCipherSuitePriorities[85];
        this.FCipherSuitePriorities[87] = this.FCipherSuitePriorities[86];
        this.FCipherSuitePriorities[90] = this.FCipherSuitePriorities[87];
        this.FCipherSuitePriorities[91] = this.FCipherSuitePriorities[90];
        this.FCipherSuitePriorities[92] = this.FCipherSuitePriorities[91];
        this.FCipherSuitePriorities[95] = this.FCipherSuitePriorities[92];
        this.FCipherSuitePriorities[96] = this.FCipherSuitePriorities[95];
        this.FCipherSuitePriorities[97] = this.FCipherSuitePriorities[96];
        this.FCipherSuitePriorities[100] = this.FCipherSuitePriorities[97];
        this.FCipherSuitePriorities[101] = this.FCipherSuitePriorities[100];
        this.FCipherSuitePriorities[102] = this.FCipherSuitePriorities[101];
        this.FCipherSuitePriorities[12] = this.FCipherSuitePriorities[102];
        this.FCipherSuitePriorities[13] = this.FCipherSuitePriorities[12];
        this.FCipherSuitePriorities[24] = this.FCipherSuitePriorities[13];
        this.FCipherSuitePriorities[25] = this.FCipherSuitePriorities[24];
        this.FCipherSuitePriorities[28] = this.FCipherSuitePriorities[25];
        this.FCipherSuitePriorities[29] = this.FCipherSuitePriorities[28];

        this.FCipherSuitePriorities[109] = 4;
        this.FCipherSuitePriorities[110] = this.FCipherSuitePriorities[109];
        this.FCipherSuitePriorities[111] = this.FCipherSuitePriorities[110];
        this.FCipherSuitePriorities[112] = this.FCipherSuitePriorities[111];
        this.FCipherSuitePriorities[115] = this.FCipherSuitePriorities[112];
        this.FCipherSuitePriorities[116] = this.FCipherSuitePriorities[115];
        this.FCipherSuitePriorities[135] = this.FCipherSuitePriorities[116];
        this.FCipherSuitePriorities[136] = this.FCipherSuitePriorities[135];
        this.FCipherSuitePriorities[139] = this.FCipherSuitePriorities[136];
        this.FCipherSuitePriorities[140] = this.FCipherSuitePriorities[139];
        this.FCipherSuitePriorities[155] = this.FCipherSuitePriorities[140];
        this.FCipherSuitePriorities[156] = this.FCipherSuitePriorities[155];
        this.FCipherSuitePriorities[163] = this.FCipherSuitePriorities[156];
        this.FCipherSuitePriorities[164] = this.FCipherSuitePriorities[163];
        this.FCipherSuitePriorities[121] = this.FCipherSuitePriorities[164];
        this.FCipherSuitePriorities[122] = this.FCipherSuitePriorities[121];
        this.FCipherSuitePriorities[125] = this.FCipherSuitePriorities[122];
        this.FCipherSuitePriorities[126] = this.FCipherSuitePriorities[125];
        this.FCipherSuitePriorities[129] = this.FCipherSuitePriorities[126];
        this.FCipherSuitePriorities[130] = this.FCipherSuitePriorities[129];
        this.FCipherSuitePriorities[143] = this.FCipherSuitePriorities[130];
        this.FCipherSuitePriorities[144] = this.FCipherSuitePriorities[143];
        this.FCipherSuitePriorities[147] = this.FCipherSuitePriorities[144];
        this.FCipherSuitePriorities[148] = this.FCipherSuitePriorities[147];
        this.FCipherSuitePriorities[149] = this.FCipherSuitePriorities[148];
        this.FCipherSuitePriorities[150] = this.FCipherSuitePriorities[149];
        this.FCipherSuitePriorities[153] = this.FCipherSuitePriorities[150];
        this.FCipherSuitePriorities[154] = this.FCipherSuitePriorities[153];
        this.FCipherSuitePriorities[207] = this.FCipherSuitePriorities[154];
        this.FCipherSuitePriorities[208] = this.FCipherSuitePriorities[207];
        this.FCipherSuitePriorities[211] = this.FCipherSuitePriorities[208];
        this.FCipherSuitePriorities[212] = this.FCipherSuitePriorities[211];
        this.FCipherSuitePriorities[213] = this.FCipherSuitePriorities[212];
        this.FCipherSuitePriorities[214] = this.FCipherSuitePriorities[213];
        this.FCipherSuitePriorities[217] = this.FCipherSuitePriorities[214];
        this.FCipherSuitePriorities[218] = this.FCipherSuitePriorities[217];
        this.FCipherSuitePriorities[221] = this.FCipherSuitePriorities[218];
        this.FCipherSuitePriorities[222] = this.FCipherSuitePriorities[221];
        this.FCipherSuitePriorities[223] = this.FCipherSuitePriorities[222];
        this.FCipherSuitePriorities[224] = this.FCipherSuitePriorities[223];
        this.FCipherSuitePriorities[167] = this.FCipherSuitePriorities[224];
        this.FCipherSuitePriorities[168] = this.FCipherSuitePriorities[167];
        this.FCipherSuitePriorities[169] = this.FCipherSuitePriorities[168];
        this.FCipherSuitePriorities[173] = this.FCipherSuitePriorities[169];
        this.FCipherSuitePriorities[174] = this.FCipherSuitePriorities[173];
        this.FCipherSuitePriorities[175] = this.FCipherSuitePriorities[174];
        this.FCipherSuitePriorities[181] = this.FCipherSuitePriorities[175];
        this.FCipherSuitePriorities[182] = this.FCipherSuitePriorities[181];
        this.FCipherSuitePriorities[185] = this.FCipherSuitePriorities[182];
        this.FCipherSuitePriorities[186] = this.FCipherSuitePriorities[185];
        this.FCipherSuitePriorities[187] = this.FCipherSuitePriorities[186];
        this.FCipherSuitePriorities[188] = this.FCipherSuitePriorities[187];
        this.FCipherSuitePriorities[191] = this.FCipherSuitePriorities[188];
        this.FCipherSuitePriorities[192] = this.FCipherSuitePriorities[191];
        this.FCipherSuitePriorities[195] = this.FCipherSuitePriorities[192];
        this.FCipherSuitePriorities[196] = this.FCipherSuitePriorities[195];
        this.FCipherSuitePriorities[201] = this.FCipherSuitePriorities[196];
        this.FCipherSuitePriorities[202] = this.FCipherSuitePriorities[201];
        this.FCipherSuitePriorities[205] = this.FCipherSuitePriorities[202];
        this.FCipherSuitePriorities[206] = this.FCipherSuitePriorities[205];

        this.FCipherSuitePriorities[159] = 5;
        this.FCipherSuitePriorities[160] = this.FCipherSuitePriorities[159];
        this.FCipherSuitePriorities[137] = this.FCipherSuitePriorities[160];
        this.FCipherSuitePriorities[138] = this.FCipherSuitePriorities[137];
        this.FCipherSuitePriorities[133] = this.FCipherSuitePriorities[138];
        this.FCipherSuitePriorities[134] = this.FCipherSuitePriorities[133];
        this.FCipherSuitePriorities[117] = this.FCipherSuitePriorities[134];
        this.FCipherSuitePriorities[118] = this.FCipherSuitePriorities[117];
        this.FCipherSuitePriorities[113] = this.FCipherSuitePriorities[118];
        this.FCipherSuitePriorities[114] = this.FCipherSuitePriorities[113];
        this.FCipherSuitePriorities[123] = this.FCipherSuitePriorities[114];
        this.FCipherSuitePriorities[124] = this.FCipherSuitePriorities[123];
        this.FCipherSuitePriorities[127] = this.FCipherSuitePriorities[124];
        this.FCipherSuitePriorities[128] = this.FCipherSuitePriorities[127];
        this.FCipherSuitePriorities[141] = this.FCipherSuitePriorities[128];
        this.FCipherSuitePriorities[142] = this.FCipherSuitePriorities[141];
        this.FCipherSuitePriorities[145] = this.FCipherSuitePriorities[142];
        this.FCipherSuitePriorities[146] = this.FCipherSuitePriorities[145];
        this.FCipherSuitePriorities[151] = this.FCipherSuitePriorities[146];
        this.FCipherSuitePriorities[152] = this.FCipherSuitePriorities[151];
        this.FCipherSuitePriorities[209] = this.FCipherSuitePriorities[152];
        this.FCipherSuitePriorities[210] = this.FCipherSuitePriorities[209];
        this.FCipherSuitePriorities[215] = this.FCipherSuitePriorities[210];
        this.FCipherSuitePriorities[216] = this.FCipherSuitePriorities[215];
        this.FCipherSuitePriorities[219] = this.FCipherSuitePriorities[216];
        this.FCipherSuitePriorities[220] = this.FCipherSuitePriorities[219];
        this.FCipherSuitePriorities[225] = this.FCipherSuitePriorities[220];
        this.FCipherSuitePriorities[226] = this.FCipherSuitePriorities[225];
        this.FCipherSuitePriorities[170] = this.FCipherSuitePriorities[226];
        this.FCipherSuitePriorities[171] = this.FCipherSuitePriorities[170];
        this.FCipherSuitePriorities[176] = this.FCipherSuitePriorities[171];
        this.FCipherSuitePriorities[177] = this.FCipherSuitePriorities[176];
        this.FCipherSuitePriorities[179] = this.FCipherSuitePriorities[177];
        this.FCipherSuitePriorities[180] = this.FCipherSuitePriorities[179];
        this.FCipherSuitePriorities[183] = this.FCipherSuitePriorities[180];
        this.FCipherSuitePriorities[184] = this.FCipherSuitePriorities[183];
        this.FCipherSuitePriorities[189] = this.FCipherSuitePriorities[184];
        this.FCipherSuitePriorities[190] = this.FCipherSuitePriorities[189];
        this.FCipherSuitePriorities[193] = this.FCipherSuitePriorities[190];
        this.FCipherSuitePriorities[194] = this.FCipherSuitePriorities[193];
        this.FCipherSuitePriorities[199] = this.FCipherSuitePriorities[194];
        this.FCipherSuitePriorities[200] = this.FCipherSuitePriorities[199];
        this.FCipherSuitePriorities[203] = this.FCipherSuitePriorities[200];
        this.FCipherSuitePriorities[204] = this.FCipherSuitePriorities[203];
        this.FCipherSuitePriorities[237] = this.FCipherSuitePriorities[204];
        this.FCipherSuitePriorities[238] = this.FCipherSuitePriorities[237];
        this.FCipherSuitePriorities[239] = this.FCipherSuitePriorities[238];

        this.FCipherSuites[0] = false;
        this.FCipherSuites[1] = this.FCipherSuites[0];
        this.FCipherSuites[2] = this.FCipherSuites[1];

        this.FCipherSuites[227] = this.FCipherSuites[2];
        this.FCipherSuites[228] = this.FCipherSuites[227];
        this.FCipherSuites[229] = this.FCipherSuites[228];

        this.FCipherSuites[7] = this.FCipherSuites[229];
        this.FCipherSuites[6] = this.FCipherSuites[7];

        this.FCipherSuites[56] = this.FCipherSuites[6];
        this.FCipherSuites[57] = this.FCipherSuites[56];
        this.FCipherSuites[58] = this.FCipherSuites[57];
        this.FCipherSuites[59] = this.FCipherSuites[58];
        this.FCipherSuites[60] = this.FCipherSuites[59];
        this.FCipherSuites[61] = this.FCipherSuites[60];
        this.FCipherSuites[62] = this.FCipherSuites[61];
        this.FCipherSuites[63] = this.FCipherSuites[62];
        this.FCipherSuites[64] = this.FCipherSuites[63];
        this.FCipherSuites[65] = this.FCipherSuites[64];
        this.FCipherSuites[66] = this.FCipherSuites[65];
        this.FCipherSuites[67] = this.FCipherSuites[66];

        this.FCipherSuites[149] = this.FCipherSuites[67];
        this.FCipherSuites[150] = this.FCipherSuites[149];
        this.FCipherSuites[151] = this.FCipherSuites[150];
        this.FCipherSuites[152] = this.FCipherSuites[151];
        this.FCipherSuites[153] = this.FCipherSuites[152];
        this.FCipherSuites[154] = this.FCipherSuites[153];
        this.FCipherSuites[155] = this.FCipherSuites[154];
        this.FCipherSuites[156] = this.FCipherSuites[155];
        this.FCipherSuites[159] = this.FCipherSuites[156];
        this.FCipherSuites[160] = this.FCipherSuites[159];
        this.FCipherSuites[163] = this.FCipherSuites[160];
        this.FCipherSuites[164] = this.FCipherSuites[163];
        this.FCipherSuites[207] = this.FCipherSuites[164];
        this.FCipherSuites[208] = this.FCipherSuites[207];
        this.FCipherSuites[209] = this.FCipherSuites[208];
        this.FCipherSuites[210] = this.FCipherSuites[209];
        this.FCipherSuites[211] = this.FCipherSuites[210];
        this.FCipherSuites[212] = this.FCipherSuites[211];
        this.FCipherSuites[213] = this.FCipherSuites[212];
        this.FCipherSuites[214] = this.FCipherSuites[213];
        this.FCipherSuites[215] = this.FCipherSuites[214];
        this.FCipherSuites[216] = this.FCipherSuites[215];
        this.FCipherSuites[217] = this.FCipherSuites[216];
        this.FCipherSuites[218] = this.FCipherSuites[217];
        this.FCipherSuites[219] = this.FCipherSuites[218];
        this.FCipherSuites[220] = this.FCipherSuites[219];
        this.FCipherSuites[221] = this.FCipherSuites[220];
        this.FCipherSuites[222] = this.FCipherSuites[221];
        this.FCipherSuites[223] = this.FCipherSuites[222];
        this.FCipherSuites[224] = this.FCipherSuites[223];
        this.FCipherSuites[225] = this.FCipherSuites[224];
        this.FCipherSuites[226] = this.FCipherSuites[225];

        this.FCipherSuites[68] = this.FCipherSuites[226];
        this.FCipherSuites[69] = this.FCipherSuites[68];
        this.FCipherSuites[70] = this.FCipherSuites[69];
        this.FCipherSuites[71] = this.FCipherSuites[70];
        this.FCipherSuites[72] = this.FCipherSuites[71];
        this.FCipherSuites[73] = this.FCipherSuites[72];
        this.FCipherSuites[74] = this.FCipherSuites[73];
        this.FCipherSuites[75] = this.FCipherSuites[74];
        this.FCipherSuites[76] = this.FCipherSuites[75];
        this.FCipherSuites[77] = this.FCipherSuites[76];
        this.FCipherSuites[78] = this.FCipherSuites[77];
        this.FCipherSuites[79] = this.FCipherSuites[78];
        this.FCipherSuites[80] = this.FCipherSuites[79];
        this.FCipherSuites[81] = this.FCipherSuites[80];
        this.FCipherSuites[82] = this.FCipherSuites[81];

        this.FCipherSuites[14] = this.FCipherSuites[82];
        this.FCipherSuites[16] = this.FCipherSuites[14];
        this.FCipherSuites[17] = this.FCipherSuites[16];
        this.FCipherSuites[30] = this.FCipherSuites[17];
        this.FCipherSuites[31] = this.FCipherSuites[30];
        this.FCipherSuites[32] = this.FCipherSuites[31];
        this.FCipherSuites[33] = this.FCipherSuites[32];
        this.FCipherSuites[34] = this.FCipherSuites[33];
        this.FCipherSuites[42] = this.FCipherSuites[34];
        this.FCipherSuites[43] = this.FCipherSuites[42];
        this.FCipherSuites[45] = this.FCipherSuites[43];
        this.FCipherSuites[46] = this.FCipherSuites[45];
        this.FCipherSuites[49] = this.FCipherSuites[46];
        this.FCipherSuites[51] = this.FCipherSuites[49];
        this.FCipherSuites[52] = this.FCipherSuites[51];
        this.FCipherSuites[55] = this.FCipherSuites[52];
        this.FCipherSuites[83] = this.FCipherSuites[55];
        this.FCipherSuites[88] = this.FCipherSuites[83];
        this.FCipherSuites[93] = this.FCipherSuites[88];
        this.FCipherSuites[98] = this.FCipherSuites[93];
        this.FCipherSuites[103] = this.FCipherSuites[98];
        this.FCipherSuites[104] = this.FCipherSuites[103];
        this.FCipherSuites[105] = this.FCipherSuites[104];
        this.FCipherSuites[106] = this.FCipherSuites[105];
        this.FCipherSuites[107] = this.FCipherSuites[106];
        this.FCipherSuites[172] = this.FCipherSuites[107];
        this.FCipherSuites[197] = this.FCipherSuites[172];
        this.FCipherSuites[198] = this.FCipherSuites[197];
        this.FCipherSuites[178] = this.FCipherSuites[198];
        this.FCipherSuites[3] = this.FCipherSuites[178];
        this.FCipherSuites[36] = this.FCipherSuites[3];
        this.FCipherSuites[37] = this.FCipherSuites[36];
        this.FCipherSuites[5] = this.FCipherSuites[37];
        this.FCipherSuites[8] = this.FCipherSuites[5];
        this.FCipherSuites[10] = this.FCipherSuites[8];
        this.FCipherSuites[9] = this.FCipherSuites[10];
        this.FCipherSuites[18] = this.FCipherSuites[9];
        this.FCipherSuites[22] = this.FCipherSuites[18];
        this.FCipherSuites[26] = this.FCipherSuites[22];
        this.FCipherSuites[35] = this.FCipherSuites[26];
        this.FCipherSuites[38] = this.FCipherSuites[35];
        this.FCipherSuites[39] = this.FCipherSuites[38];
        this.FCipherSuites[40] = this.FCipherSuites[39];
        this.FCipherSuites[41] = this.FCipherSuites[40];
        this.FCipherSuites[42] = this.FCipherSuites[41];
        this.FCipherSuites[43] = this.FCipherSuites[42];
        this.FCipherSuites[108] = this.FCipherSuites[43];
        this.FCipherSuites[119] = this.FCipherSuites[108];
        this.FCipherSuites[120] = this.FCipherSuites[119];
        this.FCipherSuites[131] = this.FCipherSuites[120];
        this.FCipherSuites[132] = this.FCipherSuites[131];
        this.FCipherSuites[157] = this.FCipherSuites[132];
        this.FCipherSuites[158] = this.FCipherSuites[157];
        this.FCipherSuites[165] = this.FCipherSuites[158];
        this.FCipherSuites[166] = this.FCipherSuites[165];
        this.FCipherSuites[161] = this.FCipherSuites[166];
        this.FCipherSuites[162] = this.FCipherSuites[161];
        this.FCipherSuites[83] = this.FCipherSuites[162];
        this.FCipherSuites[84] = this.FCipherSuites[83];
        this.FCipherSuites[85] = this.FCipherSuites[84];
        this.FCipherSuites[86] = this.FCipherSuites[85];
        this.FCipherSuites[87] = this.FCipherSuites[86];
        this.FCipherSuites[88] = this.FCipherSuites[87];
        this.FCipherSuites[89] = this.FCipherSuites[88];
        this.FCipherSuites[90] = this.FCipherSuites[89];
        this.FCipherSuites[91] = this.FCipherSuites[90];
        this.FCipherSuites[92] = this.FCipherSuites[91];
        this.FCipherSuites[93] = this.FCipherSuites[92];
        this.FCipherSuites[94] = this.FCipherSuites[93];
        this.FCipherSuites[95] = this.FCipherSuites[94];
        this.FCipherSuites[96] = this.FCipherSuites[95];
        this.FCipherSuites[97] = this.FCipherSuites[96];
        this.FCipherSuites[98] = this.FCipherSuites[97];
        this.FCipherSuites[99] = this.FCipherSuites[98];
        this.FCipherSuites[100] = this.FCipherSuites[99];
        this.FCipherSuites[101] = this.FCipherSuites[100];
        this.FCipherSuites[102] = this.FCipherSuites[101];
        this.FCipherSuites[103] = this.FCipherSuites[102];
        this.FCipherSuites[104] = this.FCipherSuites[103];
        this.FCipherSuites[105] = this.FCipherSuites[104];
        this.FCipherSuites[106] = this.FCipherSuites[105];
        this.FCipherSuites[107] = this.FCipherSuites[106];
        this.FDTLSPacketWindow = new boolean[64];
        this.FDTLSPrevPacketWindow = new boolean[64];

        FCertTypeHandlers = new ArrayList();
        this.FVersions = 48;
        this.FCompressionAlgorithms = (boolean[]) system.fpc_setlength_dynarr_generic(this.FCompressionAlgorithms, new boolean[2], false, true);
        this.FCompressionAlgorithms[0] = true;
        this.FCompressionAlgorithms[1] = false;
        this.FOptions = 0;
        FDTLSFlight = new ArrayList();
        FDTLSIncomingFlight = new ArrayList();
        this.FDatagramSize = 2048;
        this.FSplitLongData = false;
        if(!retransmissionTimerNeeded()) 
        {
            FDTLSRetransmissionTimer = null;
        } 
        else 
        {
            FDTLSRetransmissionTimer = new TElSSLRetransmissionTimer();
            FTimerValue = 1000;
            FDTLSRetransmissionTimer.setInterval(1000);
            FDTLSRetransmissionTimer.setOnTimer(new TNotifyEvent(this, "handleDTLSRetransmissionTimer", new Class[]{TObject.class}));
        }
        this.FUseRetransmissionTimer = false;
        this.FAutoAdjustTimerValue = true;
        FSharedResource = new TElSharedResource();
        this.FUseDTLS = false;
        this.FTotalBytesSent = 0;
        this.FTotalBytesReceived = 0;
        this.FRenegotiationAttackPreventionMode = TSBRenegotiationAttackPreventionMode.rapmCompatible;
        this.FHeartbeatAllowResponse = false;
        this.FHeartbeatAllowRequest = false;
        this.FHeartbeatPayload = SBUtils.emptyArray();
        this.FConnectionInfo = createConnectionInfo();
        FRemoteSigningParams = new TElRemoteSigningParams();
        FRemoteSigningParams.setCertificateIndex(-1);
        FKeyShareInfos = new ArrayList();
    }

    @Override
	public void Destroy() {
        dtlsStopRetransmissionTimer();
        dtlsInitFlight();
        Object[] args = {this.FDTLSFlight};
        SBUtils.freeAndNil(args);
        this.FDTLSFlight = (ArrayList)args[0];
        dtlsInitIncomingFlight();
        Object[] objects = args;
        objects[0] = this.FDTLSIncomingFlight;
        SBUtils.freeAndNil(objects);
        this.FDTLSIncomingFlight = (ArrayList)objects[0];
        Object[] objects2 = objects;
        objects2[0] = this.FSharedResource;
        SBUtils.freeAndNil(objects2);
        this.FSharedResource = (TElSharedResource)objects2[0];
        Object[] objects3 = objects2;
        objects3[0] = this.FDTLSRetransmissionTimer;
        SBUtils.freeAndNil(objects3);
        this.FDTLSRetransmissionTimer = (TElSSLRetransmissionTimer)objects3[0];
        Object[] objects4 = objects3;
        objects4[0] = this.FCertTypeHandlers;
        SBUtils.freeAndNil(objects4);
        this.FCertTypeHandlers = (ArrayList)objects4[0];
        Object[] objects5 = objects4;
        objects5[0] = this.FConnectionInfo;
        SBUtils.freeAndNil(objects5);
        this.FConnectionInfo = (TElSSLConnectionInfo)objects5[0];
        Object[] objects6 = objects5;
        objects6[0] = this.FRemoteSigningParams;
        SBUtils.freeAndNil(objects6);
        this.FRemoteSigningParams = (TElRemoteSigningParams)objects6[0];
        this.clearKeyShareInfos();
        Object[] objects7 = objects6;
        objects7[0] = this.FKeyShareInfos;
        SBUtils.freeAndNil(objects7);
        this.FKeyShareInfos = (ArrayList)objects7[0];

        boolean[][] _arr = new boolean[1][];
		_arr[0] = FCipherSuites;
		SBUtils.releaseArray(_arr);
		FCipherSuites = _arr[0];
        
        boolean[][] _arr1 = new boolean[1][];
		_arr1[0] = FCompressionAlgorithms;
		SBUtils.releaseArray(_arr1);
		FCompressionAlgorithms = _arr1[0];

        int[][] _arr2 = new int[1][];
		_arr2[0] = FCipherSuitePriorities;
		SBUtils.releaseArray(_arr2);
		FCipherSuitePriorities = _arr2[0];
		  
        byte[][] _arr3 = new byte[1][];
		_arr3[0] = FCompressionResult;
		SBUtils.releaseArray(_arr3);
		FCompressionResult = _arr3[0];

        byte[][] _arr4 = new byte[1][];
		_arr4[0] = FDecompressionResult;
		SBUtils.releaseArray(_arr4);
		FDecompressionResult = _arr4[0];
        
        byte[][] _arr5 = new byte[1][];
		_arr5[0] = FHeartbeatPayload;
		SBUtils.releaseArray(_arr5);
		FHeartbeatPayload = _arr5[0];

        boolean[][] _arr6 = new boolean[1][];
		_arr6[0] = FDTLSPacketWindow;
		SBUtils.releaseArray(_arr6);
		FDTLSPacketWindow = _arr6[0];

        boolean[][] _arr7 = new boolean[1][];
		_arr7[0] = FDTLSPrevPacketWindow;
		SBUtils.releaseArray(_arr7);
		FDTLSPrevPacketWindow = _arr7[0];
        
        super.Destroy();
    }

    public static final void setupDefaultCipherSuitePriorities(final ConfigurationContext context)
    {
        context.self.FCipherSuitePriorities = (int[]) system.fpc_setlength_dynarr_generic(context.self.FCipherSuitePriorities, new int[242], false, true);
        for (int i = 0; i <= 241; i++)
            context.self.FCipherSuitePriorities[i] = 0;

        context.self.FCipherSuitePriorities[30] = 1;
        context.self.FCipherSuitePriorities[31] = 1;
        context.self.FCipherSuitePriorities[32] = 1;
        context.self.FCipherSuitePriorities[33] = 1;
        context.self.FCipherSuitePriorities[34] = 1;
        context.self.FCipherSuitePriorities[35] = 1;
        context.self.FCipherSuitePriorities[36] = 1;
        context.self.FCipherSuitePriorities[37] = 1;
        context.self.FCipherSuitePriorities[38] = 1;
        context.self.FCipherSuitePriorities[39] = 1;
        context.self.FCipherSuitePriorities[40] = 1;
        context.self.FCipherSuitePriorities[41] = 1;
        context.self.FCipherSuitePriorities[42] = 1;
        context.self.FCipherSuitePriorities[43] = 1;
        context.self.FCipherSuitePriorities[73] = 1;
        context.self.FCipherSuitePriorities[49] = 1;
        context.self.FCipherSuitePriorities[55] = 1;
        context.self.FCipherSuitePriorities[104] = 1;
        context.self.FCipherSuitePriorities[105] = 1;
        context.self.FCipherSuitePriorities[106] = 1;
        context.self.FCipherSuitePriorities[107] = 1;
        context.self.FCipherSuitePriorities[119] = 1;
        context.self.FCipherSuitePriorities[120] = 1;
        context.self.FCipherSuitePriorities[131] = 1;
        context.self.FCipherSuitePriorities[132] = 1;
        context.self.FCipherSuitePriorities[172] = 1;
        context.self.FCipherSuitePriorities[197] = 1;
        context.self.FCipherSuitePriorities[198] = 1;
        context.self.FCipherSuitePriorities[178] = 1;

        context.self.FCipherSuitePriorities[3] = 2;
        context.self.FCipherSuitePriorities[5] = 2;
        context.self.FCipherSuitePriorities[6] = 2;
        context.self.FCipherSuitePriorities[8] = 2;
        context.self.FCipherSuitePriorities[10] = 2;
        context.self.FCipherSuitePriorities[7] = 2;
        context.self.FCipherSuitePriorities[9] = 2;
        context.self.FCipherSuitePriorities[11] = 2;
        context.self.FCipherSuitePriorities[14] = 2;
        context.self.FCipherSuitePriorities[15] = 2;
        context.self.FCipherSuitePriorities[18] = 2;
        context.self.FCipherSuitePriorities[19] = 2;
        context.self.FCipherSuitePriorities[22] = 2;
        context.self.FCipherSuitePriorities[23] = 2;
        context.self.FCipherSuitePriorities[26] = 2;
        context.self.FCipherSuitePriorities[27] = 2;
        context.self.FCipherSuitePriorities[57] = 2;
        context.self.FCipherSuitePriorities[61] = 2;
        context.self.FCipherSuitePriorities[65] = 2;
        context.self.FCipherSuitePriorities[74] = 2;
        context.self.FCipherSuitePriorities[75] = 2;
        context.self.FCipherSuitePriorities[76] = 2;
        context.self.FCipherSuitePriorities[84] = 2;
        context.self.FCipherSuitePriorities[89] = 2;
        context.self.FCipherSuitePriorities[94] = 2;
        context.self.FCipherSuitePriorities[99] = 2;
        context.self.FCipherSuitePriorities[4] = 2;
        context.self.FCipherSuitePriorities[56] = 2;
        context.self.FCipherSuitePriorities[60] = 2;
        context.self.FCipherSuitePriorities[64] = 2;

        context.self.FCipherSuitePriorities[44] = 3;
        context.self.FCipherSuitePriorities[45] = 3;
        context.self.FCipherSuitePriorities[46] = 3;
        context.self.FCipherSuitePriorities[47] = 3;
        context.self.FCipherSuitePriorities[48] = 3;
        context.self.FCipherSuitePriorities[50] = 3;
        context.self.FCipherSuitePriorities[51] = 3;
        context.self.FCipherSuitePriorities[52] = 3;
        context.self.FCipherSuitePriorities[53] = 3;
        context.self.FCipherSuitePriorities[54] = 3;
        context.self.FCipherSuitePriorities[58] = 3;
        context.self.FCipherSuitePriorities[59] = 3;
        context.self.FCipherSuitePriorities[62] = 3;
        context.self.FCipherSuitePriorities[63] = 3;
        context.self.FCipherSuitePriorities[66] = 3;
        context.self.FCipherSuitePriorities[67] = 3;
        context.self.FCipherSuitePriorities[68] = 3;
        context.self.FCipherSuitePriorities[69] = 3;
        context.self.FCipherSuitePriorities[70] = 3;
        context.self.FCipherSuitePriorities[71] = 3;
        context.self.FCipherSuitePriorities[72] = 3;
        context.self.FCipherSuitePriorities[77] = 3;
        context.self.FCipherSuitePriorities[78] = 3;
        context.self.FCipherSuitePriorities[79] = 3;
        context.self.FCipherSuitePriorities[80] = 3;
        context.self.FCipherSuitePriorities[81] = 3;
        context.self.FCipherSuitePriorities[82] = 3;
        context.self.FCipherSuitePriorities[16] = 3;
        context.self.FCipherSuitePriorities[17] = 3;
        context.self.FCipherSuitePriorities[20] = 3;
        context.self.FCipherSuitePriorities[21] = 3;
        context.self.FCipherSuitePriorities[85] = 3;
        context.self.FCipherSuitePriorities[86] = 3;
        context.self.FCipherSuitePriorities[87] = 3;
        context.self.FCipherSuitePriorities[90] = 3;
        context.self.FCipherSuitePriorities[91] = 3;
        context.self.FCipherSuitePriorities[92] = 3;
        context.self.FCipherSuitePriorities[95] = 3;
        context.self.FCipherSuitePriorities[96] = 3;
        context.self.FCipherSuitePriorities[97] = 3;
        context.self.FCipherSuitePriorities[100] = 3;
        context.self.FCipherSuitePriorities[101] = 3;
        context.self.FCipherSuitePriorities[102] = 3;
        context.self.FCipherSuitePriorities[12] = 3;
        context.self.FCipherSuitePriorities[13] = 3;
        context.self.FCipherSuitePriorities[24] = 3;
        context.self.FCipherSuitePriorities[25] = 3;
        context.self.FCipherSuitePriorities[28] = 3;
        context.self.FCipherSuitePriorities[29] = 3;

        context.self.FCipherSuitePriorities[109] = 4;
        context.self.FCipherSuitePriorities[110] = 4;
        context.self.FCipherSuitePriorities[111] = 4;
        context.self.FCipherSuitePriorities[112] = 4;
        context.self.FCipherSuitePriorities[115] = 4;
        context.self.FCipherSuitePriorities[116] = 4;
        context.self.FCipherSuitePriorities[135] = 4;
        context.self.FCipherSuitePriorities[136] = 4;
        context.self.FCipherSuitePriorities[139] = 4;
        context.self.FCipherSuitePriorities[140] = 4;
        context.self.FCipherSuitePriorities[155] = 4;
        context.self.FCipherSuitePriorities[156] = 4;
        context.self.FCipherSuitePriorities[163] = 4;
        context.self.FCipherSuitePriorities[164] = 4;
        context.self.FCipherSuitePriorities[121] = 4;
        context.self.FCipherSuitePriorities[122] = 4;
        context.self.FCipherSuitePriorities[125] = 4;
        context.self.FCipherSuitePriorities[126] = 4;
        context.self.FCipherSuitePriorities[129] = 4;
        context.self.FCipherSuitePriorities[130] = 4;
        context.self.FCipherSuitePriorities[143] = 4;
        context.self.FCipherSuitePriorities[144] = 4;
        context.self.FCipherSuitePriorities[147] = 4;
        context.self.FCipherSuitePriorities[148] = 4;
        context.self.FCipherSuitePriorities[149] = 4;
        context.self.FCipherSuitePriorities[150] = 4;
        context.self.FCipherSuitePriorities[153] = 4;
        context.self.FCipherSuitePriorities[154] = 4;
        context.self.FCipherSuitePriorities[207] = 4;
        context.self.FCipherSuitePriorities[208] = 4;
        context.self.FCipherSuitePriorities[211] = 4;
        context.self.FCipherSuitePriorities[212] = 4;
        context.self.FCipherSuitePriorities[213] = 4;
        context.self.FCipherSuitePriorities[214] = 4;
        context.self.FCipherSuitePriorities[217] = 4;
        context.self.FCipherSuitePriorities[218] = 4;
        context.self.FCipherSuitePriorities[221] = 4;
        context.self.FCipherSuitePriorities[222] = 4;
        context.self.FCipherSuitePriorities[223] = 4;
        context.self.FCipherSuitePriorities[224] = 4;
        context.self.FCipherSuitePriorities[167] = 4;
        context.self.FCipherSuitePriorities[168] = 4;
        context.self.FCipherSuitePriorities[169] = 4;
        context.self.FCipherSuitePriorities[173] = 4;
        context.self.FCipherSuitePriorities[174] = 4;
        context.self.FCipherSuitePriorities[175] = 4;
        context.self.FCipherSuitePriorities[181] = 4;
        context.self.FCipherSuitePriorities[182] = 4;
        context.self.FCipherSuitePriorities[185] = 4;
        context.self.FCipherSuitePriorities[186] = 4;
        context.self.FCipherSuitePriorities[187] = 4;
        context.self.FCipherSuitePriorities[188] = 4;
        context.self.FCipherSuitePriorities[191] = 4;
        context.self.FCipherSuitePriorities[192] = 4;
        context.self.FCipherSuitePriorities[195] = 4;
        context.self.FCipherSuitePriorities[196] = 4;
        context.self.FCipherSuitePriorities[201] = 4;
        context.self.FCipherSuitePriorities[202] = 4;
        context.self.FCipherSuitePriorities[205] = 4;
        context.self.FCipherSuitePriorities[206] = 4;

        context.self.FCipherSuitePriorities[159] = 5;
        context.self.FCipherSuitePriorities[160] = 5;
        context.self.FCipherSuitePriorities[137] = 5;
        context.self.FCipherSuitePriorities[138] = 5;
        context.self.FCipherSuitePriorities[133] = 5;
        context.self.FCipherSuitePriorities[134] = 5;
        context.self.FCipherSuitePriorities[117] = 5;
        context.self.FCipherSuitePriorities[118] = 5;
        context.self.FCipherSuitePriorities[113] = 5;
        context.self.FCipherSuitePriorities[114] = 5;
        context.self.FCipherSuitePriorities[123] = 5;
        context.self.FCipherSuitePriorities[124] = 5;
        context.self.FCipherSuitePriorities[127] = 5;
        context.self.FCipherSuitePriorities[128] = 5;
        context.self.FCipherSuitePriorities[141] = 5;
        context.self.FCipherSuitePriorities[142] = 5;
        context.self.FCipherSuitePriorities[145] = 5;
        context.self.FCipherSuitePriorities[146] = 5;
        context.self.FCipherSuitePriorities[151] = 5;
        context.self.FCipherSuitePriorities[152] = 5;
        context.self.FCipherSuitePriorities[209] = 5;
        context.self.FCipherSuitePriorities[210] = 5;
        context.self.FCipherSuitePriorities[215] = 5;
        context.self.FCipherSuitePriorities[216] = 5;
        context.self.FCipherSuitePriorities[219] = 5;
        context.self.FCipherSuitePriorities[220] = 5;
        context.self.FCipherSuitePriorities[225] = 5;
        context.self.FCipherSuitePriorities[226] = 5;
        context.self.FCipherSuitePriorities[170] = 5;
        context.self.FCipherSuitePriorities[171] = 5;
        context.self.FCipherSuitePriorities[176] = 5;
        context.self.FCipherSuitePriorities[177] = 5;
        context.self.FCipherSuitePriorities[179] = 5;
        context.self.FCipherSuitePriorities[180] = 5;
        context.self.FCipherSuitePriorities[183] = 5;
        context.self.FCipherSuitePriorities[184] = 5;
        context.self.FCipherSuitePriorities[189] = 5;
        context.self.FCipherSuitePriorities[190] = 5;
        context.self.FCipherSuitePriorities[193] = 5;
        context.self.FCipherSuitePriorities[194] = 5;
        context.self.FCipherSuitePriorities[199] = 5;
        context.self.FCipherSuitePriorities[200] = 5;
        context.self.FCipherSuitePriorities[203] = 5;
        context.self.FCipherSuitePriorities[204] = 5;
        context.self.FCipherSuitePriorities[237] = 5;
        context.self.FCipherSuitePriorities[238] = 5;
        context.self.FCipherSuitePriorities[237] = 5;
        context.self.FCipherSuitePriorities[238] = 5;
        context.self.FCipherSuitePriorities[239] = 5;
    }
    
    public static final void setupDefaultCipherSuiteConfiguration(final ConfigurationContext context)
    {
        for (int i = 0; i < 242; i++)
        context.self.FCipherSuites[i] = true;

        context.self.FCipherSuites[0] = false;
        context.self.FCipherSuites[1] = false;
        context.self.FCipherSuites[2] = false;
        context.self.FCipherSuites[227] = false;
        context.self.FCipherSuites[228] = false;
        context.self.FCipherSuites[229] = false;
        context.self.FCipherSuites[7] = false;
        context.self.FCipherSuites[6] = false;
        context.self.FCipherSuites[56] = false;
        context.self.FCipherSuites[57] = false;
        context.self.FCipherSuites[58] = false;
        context.self.FCipherSuites[59] = false;
        context.self.FCipherSuites[60] = false;
        context.self.FCipherSuites[61] = false;
        context.self.FCipherSuites[62] = false;
        context.self.FCipherSuites[63] = false;
        context.self.FCipherSuites[64] = false;
        context.self.FCipherSuites[65] = false;
        context.self.FCipherSuites[66] = false;
        context.self.FCipherSuites[67] = false;
        context.self.FCipherSuites[149] = false;
        context.self.FCipherSuites[150] = false;
        context.self.FCipherSuites[151] = false;
        context.self.FCipherSuites[152] = false;
        context.self.FCipherSuites[153] = false;
        context.self.FCipherSuites[154] = false;
        context.self.FCipherSuites[155] = false;
        context.self.FCipherSuites[156] = false;
        context.self.FCipherSuites[159] = false;
        context.self.FCipherSuites[160] = false;
        context.self.FCipherSuites[163] = false;
        context.self.FCipherSuites[164] = false;
        context.self.FCipherSuites[207] = false;
        context.self.FCipherSuites[208] = false;
        context.self.FCipherSuites[209] = false;
        context.self.FCipherSuites[210] = false;
        context.self.FCipherSuites[211] = false;
        context.self.FCipherSuites[212] = false;
        context.self.FCipherSuites[213] = false;
        context.self.FCipherSuites[214] = false;
        context.self.FCipherSuites[215] = false;
        context.self.FCipherSuites[216] = false;
        context.self.FCipherSuites[217] = false;
        context.self.FCipherSuites[218] = false;
        context.self.FCipherSuites[219] = false;
        context.self.FCipherSuites[220] = false;
        context.self.FCipherSuites[221] = false;
        context.self.FCipherSuites[222] = false;
        context.self.FCipherSuites[223] = false;
        context.self.FCipherSuites[224] = false;
        context.self.FCipherSuites[225] = false;
        context.self.FCipherSuites[226] = false;
        context.self.FCipherSuites[68] = false;
        context.self.FCipherSuites[69] = false;
        context.self.FCipherSuites[70] = false;
        context.self.FCipherSuites[71] = false;
        context.self.FCipherSuites[72] = false;
        context.self.FCipherSuites[73] = false;
        context.self.FCipherSuites[74] = false;
        context.self.FCipherSuites[75] = false;
        context.self.FCipherSuites[76] = false;
        context.self.FCipherSuites[77] = false;
        context.self.FCipherSuites[78] = false;
        context.self.FCipherSuites[79] = false;
        context.self.FCipherSuites[80] = false;
        context.self.FCipherSuites[81] = false;
        context.self.FCipherSuites[82] = false;
        context.self.FCipherSuites[14] = false;
        context.self.FCipherSuites[16] = false;
        context.self.FCipherSuites[17] = false;
        context.self.FCipherSuites[30] = false;
        context.self.FCipherSuites[31] = false;
        context.self.FCipherSuites[32] = false;
        context.self.FCipherSuites[33] = false;
        context.self.FCipherSuites[34] = false;
        context.self.FCipherSuites[42] = false;
        context.self.FCipherSuites[43] = false;
        context.self.FCipherSuites[45] = false;
        context.self.FCipherSuites[46] = false;
        context.self.FCipherSuites[49] = false;
        context.self.FCipherSuites[51] = false;
        context.self.FCipherSuites[52] = false;
        context.self.FCipherSuites[55] = false;
        context.self.FCipherSuites[83] = false;
        context.self.FCipherSuites[88] = false;
        context.self.FCipherSuites[93] = false;
        context.self.FCipherSuites[98] = false;
        context.self.FCipherSuites[103] = false;
        context.self.FCipherSuites[104] = false;
        context.self.FCipherSuites[105] = false;
        context.self.FCipherSuites[106] = false;
        context.self.FCipherSuites[107] = false;
        context.self.FCipherSuites[172] = false;
        context.self.FCipherSuites[197] = false;
        context.self.FCipherSuites[198] = false;
        context.self.FCipherSuites[178] = false;
        context.self.FCipherSuites[3] = false;
        context.self.FCipherSuites[36] = false;
        context.self.FCipherSuites[37] = false;
        context.self.FCipherSuites[5] = false;
        context.self.FCipherSuites[8] = false;
        context.self.FCipherSuites[10] = false;
        context.self.FCipherSuites[9] = false;
        context.self.FCipherSuites[18] = false;
        context.self.FCipherSuites[22] = false;
        context.self.FCipherSuites[26] = false;
        context.self.FCipherSuites[35] = false;
        context.self.FCipherSuites[38] = false;
        context.self.FCipherSuites[39] = false;
        context.self.FCipherSuites[40] = false;
        context.self.FCipherSuites[41] = false;
        context.self.FCipherSuites[42] = false;
        context.self.FCipherSuites[43] = false;
        context.self.FCipherSuites[108] = false;
        context.self.FCipherSuites[119] = false;
        context.self.FCipherSuites[120] = false;
        context.self.FCipherSuites[131] = false;
        context.self.FCipherSuites[132] = false;
        context.self.FCipherSuites[157] = false;
        context.self.FCipherSuites[158] = false;
        context.self.FCipherSuites[165] = false;
        context.self.FCipherSuites[166] = false;
        context.self.FCipherSuites[161] = false;
        context.self.FCipherSuites[162] = false;
        context.self.FCipherSuites[15] = false;
        context.self.FCipherSuites[19] = false;
        context.self.FCipherSuites[21] = false;
        context.self.FCipherSuites[23] = false;
        context.self.FCipherSuites[25] = false;
        context.self.FCipherSuites[47] = false;
        context.self.FCipherSuites[53] = false;
        context.self.FCipherSuites[84] = false;
        context.self.FCipherSuites[85] = false;
        context.self.FCipherSuites[86] = false;
        context.self.FCipherSuites[87] = false;
        context.self.FCipherSuites[94] = false;
        context.self.FCipherSuites[95] = false;
        context.self.FCipherSuites[96] = false;
        context.self.FCipherSuites[97] = false;
        context.self.FCipherSuites[111] = false;
        context.self.FCipherSuites[112] = false;
        context.self.FCipherSuites[115] = false;
        context.self.FCipherSuites[116] = false;
        context.self.FCipherSuites[125] = false;
        context.self.FCipherSuites[126] = false;
        context.self.FCipherSuites[129] = false;
        context.self.FCipherSuites[130] = false;
        context.self.FCipherSuites[135] = false;
        context.self.FCipherSuites[136] = false;
        context.self.FCipherSuites[139] = false;
        context.self.FCipherSuites[140] = false;
        context.self.FCipherSuites[147] = false;
        context.self.FCipherSuites[148] = false;
        context.self.FCipherSuites[168] = false;
        context.self.FCipherSuites[169] = false;
        context.self.FCipherSuites[174] = false;
        context.self.FCipherSuites[175] = false;
        context.self.FCipherSuites[181] = false;
        context.self.FCipherSuites[182] = false;
        context.self.FCipherSuites[185] = false;
        context.self.FCipherSuites[186] = false;
        context.self.FCipherSuites[191] = false;
        context.self.FCipherSuites[192] = false;
        context.self.FCipherSuites[195] = false;
        context.self.FCipherSuites[196] = false;
        context.self.FCipherSuites[201] = false;
        context.self.FCipherSuites[202] = false;
        context.self.FCipherSuites[205] = false;
        context.self.FCipherSuites[206] = false;
        context.self.FCipherSuites[233] = false;
        context.self.FCipherSuites[234] = false;
        context.self.FCipherSuites[235] = false;
        context.self.FCipherSuites[236] = false;
        context.self.FCipherSuites[239] = false;
        context.self.FCipherSuites[240] = false;
        context.self.FCipherSuites[241] = false;
        context.self.FCipherSuites[83] = false;
        context.self.FCipherSuites[84] = false;
       context.self.FCipherSuites[85] = false;
       context.self.FCipherSuites[86] = false;
       context.self.FCipherSuites[87] = false;
       context.self.FCipherSuites[88] = false;
       context.self.FCipherSuites[89] = false;
       context.self.FCipherSuites[90] = false;
       context.self.FCipherSuites[91] = false;
       context.self.FCipherSuites[92] = false;
       context.self.FCipherSuites[93] = false;
       context.self.FCipherSuites[94] = false;
       context.self.FCipherSuites[95] = false;
       context.self.FCipherSuites[96] = false;
       context.self.FCipherSuites[97] = false;
       context.self.FCipherSuites[98] = false;
       context.self.FCipherSuites[99] = false;
       context.self.FCipherSuites[100] = false;
       context.self.FCipherSuites[101] = false;
       context.self.FCipherSuites[102] = false;
       context.self.FCipherSuites[103] = false;
       context.self.FCipherSuites[104] = false;
       context.self.FCipherSuites[105] = false;
       context.self.FCipherSuites[106] = false;
       context.self.FCipherSuites[107] = false;
    }
    
    public static final void setupComprehensiveCipherSuiteConfiguration(final ConfigurationContext context)
    {
        for (int i = 0; i < 242; i++) 
        context.self.FCipherSuites[i] = true;

        context.self.FCipherSuites[0] = false;
        context.self.FCipherSuites[1] = false;
        context.self.FCipherSuites[2] = false;
        context.self.FCipherSuites[227] = false;
        context.self.FCipherSuites[228] = false;
        context.self.FCipherSuites[229] = false;
    }

    public static final void setupHighlySecureCipherSuiteConfiguration(final ConfigurationContext context)
    {
        setupDefaultCipherSuiteConfiguration(context);
        context.self.FCipherSuites[83] = false;
        context.self.FCipherSuites[84] = false;
        context.self.FCipherSuites[88] = false;
        context.self.FCipherSuites[89] = false;
        context.self.FCipherSuites[93] = false;
        context.self.FCipherSuites[94] = false;
        context.self.FCipherSuites[98] = false;
        context.self.FCipherSuites[99] = false;
        context.self.FCipherSuites[103] = false;
        context.self.FCipherSuites[104] = false;
        context.self.FCipherSuites[3] = false;
        context.self.FCipherSuites[4] = false;
        context.self.FCipherSuites[36] = false;
        context.self.FCipherSuites[42] = false;
        context.self.FCipherSuites[84] = false;
        context.self.FCipherSuites[89] = false;
        context.self.FCipherSuites[94] = false;
        context.self.FCipherSuites[99] = false;
        context.self.FCipherSuites[104] = false;
    }

    public static final void setupDefaultParameters(final ConfigurationContext context)
    {
        context.self.FRenegotiationAttackPreventionMode = TSBRenegotiationAttackPreventionMode.rapmCompatible;
        context.self.FHeartbeatAllowResponse = false;
        context.self.FHeartbeatAllowRequest = false;
        context.self.FHeartbeatPayload = SBUtils.emptyArray();
    }

    public static final void setupHighlySecureParameters(final ConfigurationContext context)
    {
        context.self.FRenegotiationAttackPreventionMode = TSBRenegotiationAttackPreventionMode.rapmStrict;
    }

    public void configure(final TSBSSLPredefinedConfiguration configuration)
    {
        ConfigurationContext context = new ConfigurationContext();
        context.self = this;

        setupDefaultParameters(context);
        setupDefaultCipherSuitePriorities(context);

        switch (configuration.fpcOrdinal()) 
        {
            case 0:
            case 1:
            {
                setupDefaultCipherSuiteConfiguration(context);
                if (configuration.fpcOrdinal() != 0)
                    this.FVersions = 28;
                else
                    this.FVersions = 48;
                break;
            }
            case 2:
            {
                setupComprehensiveCipherSuiteConfiguration(context);
                this.FVersions = 63;
                break;
            }
            case 3:
            {
                setupHighlySecureParameters(context);
                setupHighlySecureCipherSuiteConfiguration(context);
                this.FVersions = 48;
                break;
            }   
        }
    }

    protected final byte[] writeSubjectPublicKeyInfo(TElPublicKeyMaterial key)
    {
        TSBInteger len = new TSBInteger();
        byte[] buf = new byte[0];
		byte[] params = new byte[0];

        TElAlgorithmIdentifier ident = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, key.getAlgorithm());
        try
        {
            if (key instanceof TElRSAKeyMaterial)
                ((TElRSAKeyMaterial)key).setRawPublicKey(true);

            key.saveParameters(ident);

            // first call only reports the needed size
            TSBInteger.assign(0).fpcDeepCopy(len);
            key.savePublic(buf, 0, len);
            buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[TSBInteger.assign(len)], false, true);
            key.savePublic(buf, 0, len);
            buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[TSBInteger.assign(len)], false, true);

            buf = SBASN1.writeBitString(buf);
            TSBInteger.assign(0).fpcDeepCopy(len);
            byte[][] paramsRef = new byte[1][];
            paramsRef[0] = params;
            int[] lenRef = {len.value};
            ident.saveToBuffer(paramsRef, lenRef);
            params = paramsRef[0];
            len.value = lenRef[0];
            params = (byte[]) system.fpc_setlength_dynarr_generic(params, new byte[TSBInteger.assign(len)], false, true);
            byte[][] paramsRef2 = new byte[1][];
            paramsRef2[0] = params;
            int[] lenRef2 = {len.value};
            ident.saveToBuffer(paramsRef2, lenRef2);
            params = paramsRef2[0];
            len.value = lenRef2[0];
            params = (byte[]) system.fpc_setlength_dynarr_generic(params, new byte[TSBInteger.assign(len)], false, true);
            return SBASN1.writeArraySequence(new byte[][] {params, buf});
        }
        finally
        {
            byte[][] _arr1 = new byte[1][];
				_arr1[0] = buf;

            byte[][] _arr2 = new byte[1][];
				_arr2[0] = params;
            SBUtils.releaseArrays(_arr1, _arr2);
            buf = _arr1[0];
            params = _arr2[0];
            Object[] objects = new Object[1];
            objects[0] = ident;
            SBUtils.freeAndNil(objects);
            ident = (TElAlgorithmIdentifier)objects[0];
        }
    }

    protected final byte[] createHeartbeatRequest()
    {
		byte[] result = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[35], false, true);

        result[0] = 0x01;
        result[1] = 0;
        result[2] = 16;
        SBRandom.sbRndGenerate(result, 3, (result != null ? result.length : 0) - 3);
        FHeartbeatPayload = SBStrUtils.sbCopy(result, 3, 16);
        return result;
    }

    protected final byte[] createHeartbeatResponse(final byte[] request)
    {
        byte[] result = new byte[0];

        result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[(request != null ? request.length : 0) + 19], false, true);
        result[0] = 0x02;
        result[1] = (byte)(((request != null ? request.length : 0) >>> 8) & 0xff);
        result[2] = (byte)((request != null ? request.length : 0) & 0xff);
        SBBufferUtils.sbMove(request, 0, result, 3, (request != null ? request.length : 0));
        SBRandom.sbRndGenerate(result, 3 + (request != null ? request.length : 0), (result != null ? result.length : 0) - 3 - (request != null ? request.length : 0));
        return result;
    }

    protected TElSSLConnectionInfo createConnectionInfo() {return new TElSSLConnectionInfo(this);}

    public final boolean getCipherSuite(short index)
    {
        if (index > 241)
            throw new EElSSLError("Invalid cipher suite index [%d]", new Object[] { Integer.valueOf(index) });
        else	
            return FCipherSuites[index];
    }

    public final boolean getCompressionAlgorithm(short index)
    {
        if (index < 0 || index > 1)
            throw new EElSSLError("Invalid compression algorithm index [%d]", new Object[] { Integer.valueOf(index) });
        else	
            return FCompressionAlgorithms[index];
    }

    public final void setCipherSuite(short index, boolean value)
    {
        if (index > 241)
            throw new EElSSLError("Invalid cipher suite index [%d]", new Object[] { Integer.valueOf(index) });
        else	
        {
            // in DTLS mode the suites of this set keep their current state
            if (!FUseDTLS || !system.fpc_bitset_from_string("\uf800\u0002\u0820\u0088\u8000").contains(index))
                FCipherSuites[index] = value;
        }
    }

    public final int getCipherSuitePriority(short index)
    {
        if (index > 241)
            throw new EElSSLError("Invalid cipher suite index [%d]", new Object[] { Integer.valueOf(index) });
        else	
            return FCipherSuitePriorities[index];
    }

    public final void setCipherSuitePriority(short index, int value)
    {
        if (index > 241)
            throw new EElSSLError("Invalid cipher suite index [%d]", new Object[] { Integer.valueOf(index) });
        else	
            FCipherSuitePriorities[index] = value;
    }

    protected void setDatagramSize(int value)
    {
        if (value < 90)
            throw new EElSSLError("Invalid datagram size");
        FDatagramSize = value;
    }

    public final void setCompressionAlgorithm(short index, boolean value)
    {
        if (index < 0 || index > 1)
            throw new EElSSLError("Invalid compression algorithm index [%d]", new Object[] { Integer.valueOf(index) });
        else	
            FCompressionAlgorithms[index] = value;
    }

    protected final void doExtensionsReceived(TSBSSLExtensionDisposition disposition)
    {
        if (FOnExtensionsReceived.method.code != null)
            FOnExtensionsReceived.invoke(this, disposition);
    }

    protected final void doExtensionsPrepared(TSBSSLExtensionDisposition disposition)
    {
        if (FOnExtensionsPrepared.method.code != null)
            FOnExtensionsPrepared.invoke(this, disposition);
    }

    @Override
    public final void addCertTypeHandler(TElSSLCertificateTypeHandler value)
    {
        if (FCertTypeHandlers.indexOf(value) == -1)
            FCertTypeHandlers.add_2(value);
    }

    @Override
    public final void removeCertTypeHandler(TElSSLCertificateTypeHandler value)
    {
        FCertTypeHandlers.remove(value);
    }

    @Override
    public final TElSSLCertificateTypeHandler getCertTypeHandler(TElSSLCertificateType type)
    {
        int i;

        i = 0;
        while ((FCertTypeHandlers.getCount() > i) && type.fpcOrdinal() != ((TElSSLCertificateTypeHandler)FCertTypeHandlers.getItem(i)).getCertificateType().fpcOrdinal())
        i++;

        if (FCertTypeHandlers.getCount() <= i )
                return null;
        return (TElSSLCertificateTypeHandler)FCertTypeHandlers.getItem(i);
    }

    protected void dtlsIncHandshakeMessageSeq()
    {
        FDTLSHandshakeMessageSeq++;
    }

    protected final void dtlsInitFlight()
    {
        int i;

        if (FDTLSFlight.getCount() - 1 >= 0)
        {
            i = -1;
            do
            {
                i++;
                ((TElDTLSFlightItem)FDTLSFlight.getItem(i)).Free();
            }
            while (FDTLSFlight.getCount() - 1 > i );
        }
        FDTLSFlight.clear();
    }

    protected final void dtlsFlushFlight()
    {
        int i;
        int last = FDTLSFlight.getCount() - 1;

        if (last >= 0)
        {
            i = -1;
            do
            {
                i++;
                if (((TElDTLSFlightItem)FDTLSFlight.getItem(i)).getEpoch() != 0)
                {                  
                    tls1SendDataOnRecordLayer(((TElDTLSFlightItem)FDTLSFlight.getItem(i)).getContentType(), ((TElDTLSFlightItem)FDTLSFlight.getItem(i)).getData(),
                        0, (((TElDTLSFlightItem)FDTLSFlight.getItem(i)).getData() != null ? ((TElDTLSFlightItem)FDTLSFlight.getItem(i)).getData().length : 0), 
                        ((TElDTLSFlightItem)FDTLSFlight.getItem(i)).getEpoch(), true);
                } 
                else 
                {                                                         
                    tls1SendDataOnRecordLayer(((TElDTLSFlightItem)FDTLSFlight.getItem(i)).getContentType(), ((TElDTLSFlightItem)FDTLSFlight.getItem(i)).getData(), 0,
                        (((TElDTLSFlightItem)FDTLSFlight.getItem(i)).getData() != null ? ((TElDTLSFlightItem)FDTLSFlight.getItem(i)).getData().length : 0), 
                        ((TElDTLSFlightItem)FDTLSFlight.getItem(i)).getEpoch(), false);
                }
            }
            while (last > i );
        }
        dtlsStartRetransmissionTimer();
    }

    protected final void dtlsInitIncomingFlight()
    {
        int i;

        if (FDTLSIncomingFlight.getCount() - 1 >= 0)
        {
            i = -1;
            do {
                i++;
                ((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).Free();
            }
            while (FDTLSIncomingFlight.getCount() - 1 > i);
        }
        FDTLSIncomingFlight.clear();
    }

    protected final boolean dtlsHandshakePacketPresent(int type)
    {
        boolean result;
        int i;

        result = false;
        if (FDTLSIncomingFlight.getCount() - 1 >= 0)
        {
            i = -1;
            do {
                i++;
                if (((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getHandshakeType() == type &&
                    ((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getContentType().fpcOrdinal() == 2)
                    return true;
            }
            while (FDTLSIncomingFlight.getCount() - 1 > i );
        }
        return result;
    }

    protected final int dtlsGetHandshakePacketSeq(int type)
    {
        int i;

        if (FDTLSIncomingFlight.getCount() - 1 >= 0)
        {
            i = -1;
            do {
                i++;
                if (((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getHandshakeType() == type &&
                    ((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getContentType().fpcOrdinal() == 2)
                    return ((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getMessageSeq();
            }
            while (FDTLSIncomingFlight.getCount() - 1 > i);
        }
        return -1;
    }

    protected final int dtlsGetHandshakePacketBySeq(int seq)
    {
        int i;

        if (FDTLSIncomingFlight.getCount() - 1 >= 0)
        {
            i = -1;
            do 
            {
                i++;
                if (((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getMessageSeq() == seq &&
                    ((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getContentType().fpcOrdinal() == 2)
                    return ((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getHandshakeType();
            }
            while (FDTLSIncomingFlight.getCount() - 1 > i );
        }
        return -1;
    }

    protected final boolean dtlsHandshakePacketCompleted(int type)
    {
        ArrayList items;

        items = new ArrayList();
        try
        {
            int i;
            int off;

            i = -1;
            if (FDTLSIncomingFlight.getCount() - 1 >= 0)
            {
                i = -1;
                do
                {
                    i++;
                    if (((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getHandshakeType() == type &&
                        ((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getContentType().fpcOrdinal() == 2)
                        items.add_2( FDTLSIncomingFlight.getItem(i));
                }
                while (FDTLSIncomingFlight.getCount() - 1 > i );
            }
            Collections.sort(items, new TFlightItemFragmentOffsetSortFunc());
            if (items.getCount() == 0)
                return false;

            // fragments sorted by offset must cover the whole message without gaps
            i = -1;
            off = 0;
            if (items.getCount() - 1 >= 0)
            {
                do
                {
                    i++;
                    if (((TElDTLSFlightItem)items.getItem(i)).getFragmentOffset() > off)
                        return false;

                    off = (int)SBUtils.max((long)off, (long)(((TElDTLSFlightItem)items.getItem(i)).getFragmentOffset() + ((TElDTLSFlightItem)items.getItem(i)).getFragmentLength()));
                }
                while (items.getCount() - 1 > i );
            }
            if (((TElDTLSFlightItem)items.getItem(0)).getLength() == off)
                return true;
            else	
                return false;
        }
        finally
        {
            Object[] objects = new Object[1];
            objects[0] = items;
            SBUtils.freeAndNil(objects);
            items = (ArrayList)objects[0];
        }
    }

    protected final boolean dtlsHandshakePacketRangeCompleted(int seqFrom, int seqTo, boolean finishedExpected)
    {
        boolean result;
        boolean[] mask;
        int i;
        int handshakeType;
        int minSeq;
        int maxSeq;

        boolean changeCipherSpecPresent, nonCompleteHandshakePacket;

        result = false;
        mask = new boolean[0];
        changeCipherSpecPresent = false;
        nonCompleteHandshakePacket = false;

        if ((getOptions() & 2) == 0)
        {
            result = true;
            i = seqFrom;
            while (i <= seqTo)
            {
                handshakeType = dtlsGetHandshakePacketBySeq(i);
                result = result && dtlsHandshakePacketCompleted(handshakeType);
                if (!result)
                    break;
                i++;
            }
        }
        else
        {
            minSeq = seqFrom;
            maxSeq = seqTo;
            mask = (boolean[]) system.fpc_setlength_dynarr_generic(mask, new boolean[maxSeq - minSeq + 1], false, true);
            for (i = 0; i <= (mask != null ? mask.length : 0) - 1; i++)
                mask[i] = false;
            if (FDTLSIncomingFlight.getCount() - 1 >= 0)
            {       
                i = -1;
                do
                {
                    i++;
                    if (((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getMessageSeq() >= minSeq &&
                        ((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getMessageSeq() <= maxSeq &&
                        ((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getContentType().fpcOrdinal() == 2)
                    {
                        if (!dtlsHandshakePacketCompleted(dtlsGetHandshakePacketBySeq(((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getMessageSeq())))
                        	nonCompleteHandshakePacket = true;
                        mask[((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getMessageSeq() - minSeq] = true;
                    }
                    else	
                        if (((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getContentType().fpcOrdinal() == 0)
                            changeCipherSpecPresent = true;
                }
                while (FDTLSIncomingFlight.getCount() - 1 > i);
            }
            // counts the missing messages of the range
            i = -1;
            handshakeType = 0;
            if ((mask != null ? mask.length : 0) - 1 >= 0)
            {
                do
                {
                    i++;
                    if (!mask[i])
                        handshakeType++;
                }
                while ((mask != null ? mask.length : 0) - 1 > i);        
            }
            result = ((handshakeType == 1) && changeCipherSpecPresent);
            if (!result)
                result = (handshakeType == 0);
            if (nonCompleteHandshakePacket)
                result = false;
        }
        if (result && finishedExpected)
        {
            changeCipherSpecPresent = false;
            if (FDTLSIncomingFlight.getCount() - 1 >= 0)
            {
                i = -1;
                do {
                    i++;
                    if (((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getContentType().fpcOrdinal() == 0)
                    {															   	
                        changeCipherSpecPresent = true;
                        break;
                    }
                }
                while (FDTLSIncomingFlight.getCount() - 1 > i);
            }
            result = changeCipherSpecPresent;
        }
        boolean[][] _arr = new boolean[1][];
		_arr[0] = mask;
		SBUtils.releaseArray(_arr);
		mask = _arr[0];
        return result;
    }

    protected final byte[] dtlsAssembleCanonicalPacket(int type)
    {
        byte[] result = SBUtils.emptyArray();

        ArrayList items = new ArrayList();
        try
        {
            int i;

            i = -1;
            if (FDTLSIncomingFlight.getCount() - 1 >= 0)  
            {
                i = -1;
                do
                {
                    i++;
                    if (((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getHandshakeType() == type)
                        items.add_2( FDTLSIncomingFlight.getItem(i));
                }
                while (FDTLSIncomingFlight.getCount() - 1 > i );
            }
            Collections.sort(items, new TFlightItemFragmentOffsetSortFunc());
            if (items.getCount() != 0)
            {
                // 12-byte DTLS handshake header followed by the reassembled body
                result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[((TElDTLSFlightItem)items.getItem(0)).getLength() + 12], false, true);
                i = -1;
                if (items.getCount() - 1 >= 0)
                {
                    do {
                        i++;
                        SBBufferUtils.sbMove(((TElDTLSFlightItem)items.getItem(i)).FData, 0, result, 
												12 + ((TElDTLSFlightItem)items.getItem(i)).FFragmentOffset, 
												((TElDTLSFlightItem)items.getItem(i)).FFragmentLength);
                    }
                    while (items.getCount() - 1 > i);
                }
                result[0] = (byte)(((TElDTLSFlightItem)items.getItem(0)).getHandshakeType() & 0xff);
                result[1] = (byte)((((TElDTLSFlightItem)items.getItem(0)).getLength() >>> 16) & 0xff);
                result[2] = (byte)((((TElDTLSFlightItem)items.getItem(0)).getLength() >>> 8) & 0xff);
                result[3] = (byte)((((TElDTLSFlightItem)items.getItem(0)).getLength()) & 0xff);
                result[4] = (byte)((((TElDTLSFlightItem)items.getItem(0)).getMessageSeq() >>> 8) & 0xff);
                result[5] = (byte)((((TElDTLSFlightItem)items.getItem(0)).getMessageSeq()) & 0xff);
                result[6] = 0;
                result[7] = 0;
                result[8] = 0;
                result[9] = (byte)(result[1] & 0xff);
                result[10] = (byte)(result[2] & 0xff);
                result[11] = (byte)(result[3] & 0xff);
            }
        }
        finally
        {
            Object[] objects = new Object[1];
            objects[0] = items;
            SBUtils.freeAndNil(objects);
            items = (ArrayList)objects[0];
        }
        return result;
    }

    protected final void dtlsCompleteFlight()
    {
        int maxSeq;
        int i;

        maxSeq = FDTLSIncomingHandshakeMessageSeq;
        if (FDTLSIncomingFlight.getCount() - 1 >= 0)
        {
            i = -1;
            do {
                i++;
                if (((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getMessageSeq() > maxSeq)
                    maxSeq = ((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getMessageSeq();
            }
            while (FDTLSIncomingFlight.getCount() - 1 > i );
        }
        FDTLSIncomingHandshakeMessageSeq = maxSeq;
        dtlsInitIncomingFlight();
    }

    protected final void dtlsResetPacketWindow()
    {
        int i;

        for (i = 0; i <= 63; i++)
            FDTLSPacketWindow[i] = false;
        FDTLSPacketWindowStart = 0;
    }

    protected void dtlsResetSequenceNumber(boolean incoming)
    {

    }

    protected final void dtlsResetPrevPacketWindow()
    {
        int i;

        for (i = 0; i <= 63; i++)
            FDTLSPrevPacketWindow[i] = false;
        FDTLSPrevPacketWindowStart = 0;
    }

    protected final void dtlsSavePacketWindow()
    {
        int i;

        for (i = 0; i <= 63; i++)
            FDTLSPrevPacketWindow[i] = FDTLSPacketWindow[i];
        FDTLSPrevPacketWindowStart = FDTLSPacketWindowStart;
    }

    protected final boolean dtlsIsPacketReceived(long seq, boolean previousWindow)
    {
        boolean result;

        result = false;
        if (!previousWindow)
        {
            if (FDTLSPacketWindowStart <= seq)
            {
                if (FDTLSPacketWindowStart + 64 > seq)
                    result = FDTLSPacketWindow[(int)(seq - FDTLSPacketWindowStart)];
            }
            else	
                result = true;
        }
        else	
            if (FDTLSPrevPacketWindowStart <= seq)
        {
            if (FDTLSPrevPacketWindowStart + 64 > seq)
                result = FDTLSPrevPacketWindow[(int)(seq - FDTLSPrevPacketWindowStart)];
        }
        else	
            result = true;

        return result;
    }

    protected final void dtlsUpdatePacketWindow(long seq, boolean previousWindow)
    {
        long clearCount, newSeqOffset, oldSeqOffset;
        int i;

        if (!previousWindow)
        {
            if (seq < FDTLSPacketWindowStart || seq >= FDTLSPacketWindowStart + 64)
            {
                if (FDTLSPacketWindowStart + 64 <= seq)
                {
                    // slide the window so that seq becomes its last slot
                    newSeqOffset = seq - 63;
                    oldSeqOffset = newSeqOffset - FDTLSPacketWindowStart;
                    clearCount = 64 - oldSeqOffset;
                    for (i = 0; i <= (int)(63 - oldSeqOffset); i++)
                        FDTLSPacketWindow[i] = FDTLSPacketWindow[(int)(i + oldSeqOffset)];
                    for (i = (int)(SBUtils.max(0L, clearCount)); i
                    		<= 63; i++)
                            FDTLSPacketWindow[i] = false;
                    FDTLSPacketWindowStart = newSeqOffset;
                    FDTLSPacketWindow[(int)(seq - newSeqOffset)] = true;
                }
            }
            else	
                FDTLSPacketWindow[(int)(seq - FDTLSPacketWindowStart)] = true;
        }
        else if (seq < FDTLSPrevPacketWindowStart || seq >= FDTLSPrevPacketWindowStart + 64)
        {
            if (FDTLSPrevPacketWindowStart + 64 <= seq)
            {
                newSeqOffset = seq - 63;
                oldSeqOffset = newSeqOffset - FDTLSPrevPacketWindowStart;
                clearCount = 64 - oldSeqOffset;
                for (i = 0; i <= (int)(63 - oldSeqOffset); i++)
                    FDTLSPrevPacketWindow[i] = FDTLSPrevPacketWindow[(int)(i + oldSeqOffset)];
                for (i = (int)(SBUtils.max(0L, clearCount)); i
                		<= 63; i++)
                        FDTLSPrevPacketWindow[i] = false;
                FDTLSPrevPacketWindowStart = newSeqOffset;
                FDTLSPrevPacketWindow[(int)(seq - newSeqOffset)] = true; 
            }
        }
        else
            FDTLSPrevPacketWindow[(int)(seq - FDTLSPrevPacketWindowStart)] = true;
    }

    protected final void disableNonDTLSCipherSuites()
    {
        FCipherSuites[3] = false;
        FCipherSuites[4] = false;
        FCipherSuites[36] = false;
        FCipherSuites[0] = false;
        FCipherSuites[1] = false;
        FCipherSuites[2] = false;
        FCipherSuites[30] = false;
        FCipherSuites[42] = false;
        FCipherSuites[56] = false;
        FCipherSuites[60] = false;
        FCipherSuites[64] = false;
    }

    protected final void clearKeyShareInfos()
    {
        try
        {
            int last = FKeyShareInfos.getCount() - 1;
            for (int i = 0; i <= last; i++)
                ((TElSSLKeyShareInfo)FKeyShareInfos.getItem(i)).Free();
        }
        finally
        {
            FKeyShareInfos.clear();
        }
    }

    protected final byte[] hkdfExtract(int hashAlgorithm, byte[] salt, byte[] keyMaterial)
    {
        byte[] result;
        TElHMACKeyMaterial material = new TElHMACKeyMaterial(null);
        try
        {
            if ((salt != null ? salt.length : 0) <= 0)
            {
                // an absent salt is a string of HashLen zero bytes
                byte[] zeroSalt = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0],
                        new byte[TElHashFunction.getDigestSizeBits(TElHashFunction.class, hashAlgorithm, null) >>> 3], false, true);
                SBBufferUtils.fillChar(zeroSalt, 0, (byte)((zeroSalt != null ? zeroSalt.length : 0) & 0xff), 0);
                material.setKey(zeroSalt);
            }
            else
                material.setKey(salt);

            int macAlgorithm = !SBConstants.isMACAlgorithm(hashAlgorithm) ? SBConstants.getHMACAlgorithmByHashAlgorithm(hashAlgorithm) : hashAlgorithm;
            TElHashFunction function = new TElHashFunction(macAlgorithm, material);
            try
            {
                function.update(keyMaterial, 0, keyMaterial != null ? keyMaterial.length : 0);
                result = function.finish();
            }
            finally
            {
                Object[] objects = new Object[1];
                objects[0] = function;
                SBUtils.freeAndNil(objects);
                function = (TElHashFunction)objects[0];
            }
        }
        finally
        {
            Object[] objects = new Object[1];
            objects[0] = material;
            SBUtils.freeAndNil(objects);
            material = (TElHMACKeyMaterial)objects[0];
        }
        return result;
    }

    protected final byte[] hkdfExpand(int hashAlgorithm, byte[] prk, byte[] info, int length)
    {
        int hashLen = TElHashFunction.getDigestSizeBits(TElHashFunction.class, hashAlgorithm, null) >>> 3;
        if (hashLen * 255 < length)
            throw new EElSSLError(75797, "Invalid parameter");
        if ((prk != null ? prk.length : 0) < hashLen)
            throw new EElSSLError(75797, "Invalid parameter");

        byte[] result;
        TElHMACKeyMaterial material = new TElHMACKeyMaterial(null);
        try
        {
            material.setKey(prk);
            int macAlgorithm = !SBConstants.isMACAlgorithm(hashAlgorithm) ? SBConstants.getHMACAlgorithmByHashAlgorithm(hashAlgorithm) : hashAlgorithm;
            TElHashFunction function = new TElHashFunction(macAlgorithm, material);
            try
            {
                int lastBlock = (length - 1) / hashLen;
                byte[] block = new byte[0];
                byte[] counter = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[1], false, true);
                result = new byte[0];
                // T(n) = HMAC(PRK, T(n-1) | info | n)
                for (int n = 0; n <= lastBlock; n++)
                {
                    counter[0] = (byte)((n + 1) & 0xff);
                    function.reset();
                    function.update(block);
                    function.update(info);
                    function.update(counter);
                    block = function.finish();
                    result = SBBufferUtils.sbConcatArrays(result, block);
                }
            }
            finally
            {
                Object[] objects = new Object[1];
                objects[0] = function;
                SBUtils.freeAndNil(objects);
                function = (TElHashFunction)objects[0];
            }
        }
        finally
        {
            Object[] objects = new Object[1];
            objects[0] = material;
            SBUtils.freeAndNil(objects);
            material = (TElHMACKeyMaterial)objects[0];
        }
        return (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[length], false, true);
    }

    protected final byte[] hkdfExpandLabel(int hashAlgorithm, byte[] secret, byte[] label, byte[] context, int length)
    {
        // HkdfLabel: uint16 length, opaque label<7..255> = "tls13 " + label, opaque context<0..255>
        byte[] lengthBytes = SBBufferUtils.getByteArrayFromBytes((byte)((length >>> 8) & 0xff), (byte)(length & 0xff));
        byte[] fullLabel = SBBufferUtils.sbConcatArrays(SBStrUtils.strToUTF8("tls13 "), label);
        return hkdfExpand(hashAlgorithm, secret,
                SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays(lengthBytes,
                (byte)((fullLabel != null ? fullLabel.length : 0) & 0xff)), fullLabel), (byte)((context != null ? context.length : 0) & 0xff)),
                context), length);
    }

    protected final byte[] tls13DeriveSecret(int hashAlgorithm, byte[] secret, byte[] label, byte[] messages)
    {
        int messagesLen = messages != null ? messages.length : 0;
        return hkdfExpandLabel(hashAlgorithm, secret, label, TElHashFunction.hash(TElHashFunction.class, hashAlgorithm, messages, 0, messagesLen),
                TElHashFunction.getDigestSizeBits(TElHashFunction.class, hashAlgorithm, null) >>> 3);
    }

    protected final byte[] tls13DerivePrincipalSecret(TSBTLS13SecrecyLevel level, int hashAlgorithm, byte[] psk, byte[] sharedSecret)
    {
        byte[] zeros = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0],
                new byte[TElHashFunction.getDigestSizeBits(TElHashFunction.class, hashAlgorithm, null) >>> 3], false, true);
        SBBufferUtils.fillChar(zeros, 0, (byte)((zeros != null ? zeros.length : 0) & 0xff), 0);
        byte[] secret = hkdfExtract(hashAlgorithm, zeros, (psk != null ? psk.length : 0) <= 0 ? zeros : psk);
        if (level.fpcOrdinal() != 0)
        {
            secret = hkdfExtract(hashAlgorithm, tls13DeriveSecret(hashAlgorithm, secret, SBStrUtils.strToUTF8("derived"), SBUtils.emptyArray()),
                    (sharedSecret != null ? sharedSecret.length : 0) <= 0 ? zeros : sharedSecret);
            if (level.fpcOrdinal() != 1)
            {
                secret = hkdfExtract(hashAlgorithm, tls13DeriveSecret(hashAlgorithm, secret, SBStrUtils.strToUTF8("derived"), SBUtils.emptyArray()),
                        zeros);
                if (level.fpcOrdinal() != 2)
                    secret = new byte[0];
            }
        }
        return secret;
    }

    protected final byte[] tls13CalculateSharedECDHESecret(TElSSLKeyShareInfo info, TElSSLKeyShare share)
    {
        try
        {
            byte[] buffer = new byte[0];
            byte[] result;
            if (info.getKexAlgorithm() == 29)
            {
                result = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[32], false, true);
                SBEdMath.cryptoScalarMult25519(info.getPrivateValue(), share.FShare, result);
            }
            else if (info.getKexAlgorithm() == 30)
            {
                result = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[56], false, true);
                SBEdMath.cryptoScalarMult448(info.getPrivateValue(), share.FShare, result);
            }
            else
            {
                TElECKeyMaterial material = new TElECKeyMaterial();
                try
                {
                    material.setCurve(SBSSLCommon.getCurveByTlsCurve(info.getKexAlgorithm()));
                    byte[] privateValue = info.getPrivateValue();
                    byte[] privateValue1 = info.getPrivateValue();
                    material.loadSecret(privateValue, 0, privateValue1 != null ? privateValue1.length : 0);
                    TElPublicKeyCrypto crypto = new TElECDHPublicKeyCrypto();
                    try
                    {
                        crypto.setKeyMaterial(material);
                        byte[] peerShare = share.getShare();
                        byte[] peerShare1 = share.getShare();
                        // first call only reports the needed size
                        int size = crypto.decrypt(peerShare, 0, peerShare1 != null ? peerShare1.length : 0, buffer, 0, 0);
                        byte[] output = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[size], false, true);
                        byte[] peerShare2 = share.getShare();
                        byte[] peerShare3 = share.getShare();
                        result = (byte[]) system.fpc_setlength_dynarr_generic(output,
                                new byte[crypto.decrypt(peerShare2, 0, peerShare3 != null ? peerShare3.length : 0, output, 0, size)], false, true);
                    }
                    finally
                    {
                        Object[] objects = new Object[1];
                        objects[0] = crypto;
                        SBUtils.freeAndNil(objects);
                        crypto = (TElPublicKeyCrypto)objects[0];
                    }
                }
                finally
                {
                    Object[] objects = new Object[1];
                    objects[0] = material;
                    SBUtils.freeAndNil(objects);
                    material = (TElECKeyMaterial)objects[0];
                }
            }
            return result;
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    public static final boolean checkSanity(final SecretContext context, final byte[] numPrime, final byte[] peerKey)
    {
        boolean result = false;

        if (((peerKey != null ? peerKey.length : 0) != (numPrime != null ? numPrime.length : 0)))
        	return result;

        int i;

        boolean peerKeyLonger = false;

        for (i = 0; i <= (numPrime != null ? numPrime.length : 0) - 1; i++)
        {
            if ((numPrime[i] & 0xFF) > (peerKey[i] & 0xFF))
            {
                peerKeyLonger = true;
                break;
            }
            if ((numPrime[i] & 0xFF) < (peerKey[i] & 0xFF))
                return peerKeyLonger;
        }
        
        if (!peerKeyLonger)
        	return peerKeyLonger;

        // the peer value must be greater than 1
        for (i = 0; i <= (peerKey != null ? peerKey.length : 0) - 2; i++)
        {
        	if ((peerKey[i] & 0xFF) != 0)
        		return true;
        }
        return false;
    }

    protected final byte[] tls13CalculateSharedFFDHESecret(TElSSLKeyShareInfo info, TElSSLKeyShare share)
    {
        SecretContext context = new SecretContext();
        byte[] buffer = new byte[0];
        TElDHKeyMaterial material = new TElDHKeyMaterial();
        int groupIndex = 0;
        try
        {
            for (; groupIndex < 5 && info.getKexAlgorithm() != SBSSLCommon.SB_TLS13_FFDHE_GROUP_CONSTS[groupIndex]; groupIndex++) {}
            byte[] result;
            if (groupIndex < 5)
            {
                material.setP(SBEncoding.base16DecodeString(SBSSLCommon.SB_TLS13_FFDHE_PRIMES[groupIndex]));
                material.setG(SBBufferUtils.getByteArrayFromByte((byte)(SBSSLCommon.SB_TLS13_FFDHE_GENERATORS[groupIndex] & 0xff)));
                material.setPeerY(share.getShare());
                if (!checkSanity(context, material.getP(), share.getShare()))
                {
                    // an invalid peer share yields a random secret
                    result = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[32], false, true);
                    SBRandom.sbRndGenerate(result, 0, result != null ? result.length : 0);
                    return result;
                }
                TElDHPublicKeyCrypto crypto = new TElDHPublicKeyCrypto();
                try
                {
                    crypto.setKeyMaterial(material);
                    crypto.setCryptoType(TSBDHPublicKeyCryptoType.dhpktRaw);
                    byte[] privateValue = info.getPrivateValue();
                    byte[] privateValue1 = info.getPrivateValue();
                    int size = crypto.decrypt(privateValue, 0, privateValue1 != null ? privateValue1.length : 0, buffer, 0, 0);
                    byte[] output = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[size], false, true);
                    byte[] privateValue2 = info.getPrivateValue();
                    byte[] privateValue3 = info.getPrivateValue();
                    result = (byte[]) system.fpc_setlength_dynarr_generic(output,
                            new byte[crypto.decrypt(privateValue2, 0, privateValue3 != null ? privateValue3.length : 0,
                            output, 0, size)], false, true);
                }
                finally
                {
                    Object[] objects = new Object[1];
                    objects[0] = crypto;
                    SBUtils.freeAndNil(objects);
                    crypto = (TElDHPublicKeyCrypto)objects[0];
                }
                // left-pad with zeros to the length of the prime
                while (true)
                {
                    byte[] p = material.getP();
                    int primeLen = p != null ? p.length : 0;
                    if ((result != null ? result.length : 0) >= primeLen)
                        return result;
                    result = SBBufferUtils.sbConcatArrays((byte)0, result);
                }
            }
            result = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[32], false, true);
            SBRandom.sbRndGenerate(result, 0, result != null ? result.length : 0);
            return result;
        }
        finally
        {
            Object[] objects = new Object[1];
            objects[0] = material;
            SBUtils.freeAndNil(objects);
            material = (TElDHKeyMaterial)objects[0];
        }
    }

    // scheme values are TLS SignatureScheme codes
    protected final boolean sigSchemeMatchesKey(int scheme, final TElPublicKeyMaterial key, boolean exactDigest)
    {
        boolean isRSA = key instanceof TElRSAKeyMaterial;
		boolean result = true;

        if (!(isRSA && (scheme == 513 || scheme == 1025 || scheme == 1281 || scheme == 1537 || scheme == 2052
                || scheme == 2053 || scheme == 2065 || scheme == 2057 || scheme == 2064 || scheme == 2054))
            && !((key instanceof TElECKeyMaterial)
                && ((scheme == 1027 && ((TElECKeyMaterial)key).getCurve() == 25101)
                || (scheme == 1283 && ((TElECKeyMaterial)key).getCurve() == 25102)
                || (scheme == 1539 && ((TElECKeyMaterial)key).getCurve() == 25103)))
            && !((key instanceof TElEdDSAKeyMaterial)
                && ((scheme == 2055 && ((TElEdDSAKeyMaterial)key).getVariant().fpcOrdinal() == 0)
                || (scheme == 2056 && ((TElEdDSAKeyMaterial)key).getVariant().fpcOrdinal() == 1))))
            result = false;

        if (result && exactDigest)
        {
            if (isRSA && scheme != 2052 && scheme != 2053 && scheme != 2054 && scheme != 2057 && scheme != 2064 && scheme != 2065)
                result = false;
            if (scheme == 513)
            	return false;
        }

        return result;
    }

    protected final boolean extractAlgsFromSigScheme(int algorithm, TSBInteger hashAlgorithm, TSBInteger signatureAlgorithm, TSBBoolean pssUsed,
        TSBInteger namedCurve)
    {
        TSBBoolean.assign(false).fpcDeepCopy(pssUsed);
        TSBInteger.assign(0).fpcDeepCopy(namedCurve);

        switch (algorithm)
        {
            case 513:
                TSBInteger.assign(28929).fpcDeepCopy(hashAlgorithm);
                TSBInteger.assign(29697).fpcDeepCopy(signatureAlgorithm);
                break;
            case 1025:
                TSBInteger.assign(28932).fpcDeepCopy(hashAlgorithm);
                TSBInteger.assign(29697).fpcDeepCopy(signatureAlgorithm);
                break;
            case 1027:
                TSBInteger.assign(28932).fpcDeepCopy(hashAlgorithm);
                TSBInteger.assign(29702).fpcDeepCopy(signatureAlgorithm);
                TSBInteger.assign(25101).fpcDeepCopy(namedCurve);
                break;
            case 1281:
                TSBInteger.assign(28933).fpcDeepCopy(hashAlgorithm);
                TSBInteger.assign(29697).fpcDeepCopy(signatureAlgorithm);
                break;
            case 1283:
                TSBInteger.assign(28933).fpcDeepCopy(hashAlgorithm);
                TSBInteger.assign(29702).fpcDeepCopy(signatureAlgorithm);
                TSBInteger.assign(25102).fpcDeepCopy(namedCurve);
                break;
            case 1537:
                TSBInteger.assign(28934).fpcDeepCopy(hashAlgorithm);
                TSBInteger.assign(29697).fpcDeepCopy(signatureAlgorithm);
                break;
            case 1539:
                TSBInteger.assign(28934).fpcDeepCopy(hashAlgorithm);
                TSBInteger.assign(29702).fpcDeepCopy(signatureAlgorithm);
                TSBInteger.assign(25103).fpcDeepCopy(namedCurve);
                break;
            case 2052:
                TSBInteger.assign(28932).fpcDeepCopy(hashAlgorithm);
                TSBInteger.assign(29697).fpcDeepCopy(signatureAlgorithm);
                TSBBoolean.assign(true).fpcDeepCopy(pssUsed);
                break;
            case 2053:
                TSBInteger.assign(28933).fpcDeepCopy(hashAlgorithm);
                TSBInteger.assign(29697).fpcDeepCopy(signatureAlgorithm);
                TSBBoolean.assign(true).fpcDeepCopy(pssUsed);
                break;
            case 2054:
                TSBInteger.assign(28934).fpcDeepCopy(hashAlgorithm);
                TSBInteger.assign(29697).fpcDeepCopy(signatureAlgorithm);
                TSBBoolean.assign(true).fpcDeepCopy(pssUsed);
                break;
            case 2055:
                TSBInteger.assign(28934).fpcDeepCopy(hashAlgorithm);
                TSBInteger.assign(29707).fpcDeepCopy(signatureAlgorithm);
                TSBInteger.assign(25167).fpcDeepCopy(namedCurve);
                break;
            case 2056:
                TSBInteger.assign(28934).fpcDeepCopy(hashAlgorithm);
                TSBInteger.assign(29707).fpcDeepCopy(signatureAlgorithm);
                TSBInteger.assign(25168).fpcDeepCopy(namedCurve);
                break;
            case 2057:
                TSBInteger.assign(28932).fpcDeepCopy(hashAlgorithm);
                TSBInteger.assign(29697).fpcDeepCopy(signatureAlgorithm);
                TSBBoolean.assign(true).fpcDeepCopy(pssUsed);
                break;
            case 2064:
                TSBInteger.assign(28933).fpcDeepCopy(hashAlgorithm);
                TSBInteger.assign(29697).fpcDeepCopy(signatureAlgorithm);
                TSBBoolean.assign(true).fpcDeepCopy(pssUsed);
                break;
            case 2065:
                TSBInteger.assign(28934).fpcDeepCopy(hashAlgorithm);
                TSBInteger.assign(29697).fpcDeepCopy(signatureAlgorithm);
                TSBBoolean.assign(true).fpcDeepCopy(pssUsed);
                break;
            default:
                TSBInteger.assign(32767).fpcDeepCopy(hashAlgorithm);
                TSBInteger.assign(32767).fpcDeepCopy(signatureAlgorithm);
                return false;
        }
        return true;
    }

    protected final void dtlsStartRetransmissionTimer()
    {
        if (FUseRetransmissionTimer && FDTLSRetransmissionTimer != null)
        {
            if (FDTLSRetransmissionTimer.getEnabled())
                FDTLSRetransmissionTimer.stop();
            FDTLSRetransmissionTimer.start();
        }
    }

    protected final void dtlsStopRetransmissionTimer()
    {
        if (FUseRetransmissionTimer && FDTLSRetransmissionTimer != null && FDTLSRetransmissionTimer.getEnabled())
            FDTLSRetransmissionTimer.stop();
    }

    public void assignFromTemplate(final TElSSLClass source) throws EConvertError
    {
		short i;
		short j;

        i = -1;
        do 
        {
            i++;
            setCipherSuite(i, source.getCipherSuite(i));
            setCipherSuitePriority(i, source.getCipherSuitePriority(i));
        }
        while (241 > i);
        setUseDTLS(source.getUseDTLS());
        setDatagramSize(source.getDatagramSize());
        setSplitLongData(source.getSplitLongData());
        setUseRetransmissionTimer(source.getUseRetransmissionTimer());
        setTimerValue(source.getTimerValue());
        setAutoAdjustTimerValue(source.getAutoAdjustTimerValue());
        j = -1;
        do 
        {
            j++;
            setCompressionAlgorithm(j, source.getCompressionAlgorithm(j));
        }
        while (1 > j );
        setVersions(source.getVersions());
        setOptions(source.getOptions());
        setRenegotiationAttackPreventionMode(source.getRenegotiationAttackPreventionMode());
	 }

    public void reset()
    {
        FActive = false;
        FCompressionAlgorithm = 0;
        FVersion = 1;
        FClientMaxVersion.Major = 0;
        FClientMaxVersion.Minor = 0;
        FEnabled = true;
        FCompressionResult = new byte[0];
        FDecompressionResult  = new byte[0];
        FSSLVersion.Major = 0;
        FSSLVersion.Minor = 0;
        FDTLSHandshakeMessageSeq = 0;
        FDTLSIncomingHandshakeMessageSeq = 0;
    }

    public byte[] generateExporter(byte[] label, byte[] context, int length) {
        return SBUtils.emptyArray();
    }

    public static void fpc_init_typed_consts_helper() {}

    @Override
    public void close(boolean abortive) {

    }

    @Override
    public void dataAvailable() {

    }

    @Override
    public boolean getActive() {
        return FActive;
    }

    protected boolean getAutoAdjustTimerValue()
    {
        return FAutoAdjustTimerValue;
    }

    public final short getCompressionAlgorithm() 
    {
        return FCompressionAlgorithm;
    }

    public TElSSLConnectionInfo getConnectionInfo() {
        return FConnectionInfo;
    }

    @Override
	public final TElSSLClass getControl()
    {
        return this;
    }

	public TElCustomCryptoProviderManager getCryptoProviderManager()
    {
        return FCryptoProviderManager;
    }

    public short getCurrentVersion() {
        return FVersion;
    }

    protected int getDatagramSize()
    {
        return FDatagramSize;
    }
    
    protected int getMaxDataSize()
     {
         return 0;
     }

    public TSBCertificateValidateEvent getOnCertificateValidate() {
        TSBCertificateValidateEvent events =new TSBCertificateValidateEvent();
        FOnCertificateValidate.fpcDeepCopy(events);
        return events;
    }

    public TSBCiphersNegotiatedEvent getOnCiphersNegotiated() {
        TSBCiphersNegotiatedEvent events =new TSBCiphersNegotiatedEvent();
        FOnCiphersNegotiated.fpcDeepCopy(events);
        return events;
    }

    public TSBDataEvent getOnData() {
        TSBDataEvent events =new TSBDataEvent();
        FOnData.fpcDeepCopy(events);
        return events;
    }

    public TSBDataExEvent getOnDataEx() {
        TSBDataExEvent events =new TSBDataExEvent();
        FOnDataEx.fpcDeepCopy(events);
        return events;
    }

    public TSBErrorEvent getOnError() {
        TSBErrorEvent events =new TSBErrorEvent();
        FOnError.fpcDeepCopy(events);
        return events;
    }

    public TSBExtensionsPreparedEvent getOnExtensionsPrepared() {
        TSBExtensionsPreparedEvent events =new TSBExtensionsPreparedEvent();
        FOnExtensionsPrepared.fpcDeepCopy(events);
        return events;
    }

    public TSBExtensionsReceivedEvent getOnExtensionsReceived() {
        TSBExtensionsReceivedEvent events =new TSBExtensionsReceivedEvent();
        FOnExtensionsReceived.fpcDeepCopy(events);
        return events;
    }

    public TNotifyEvent getOnKeepAliveResponse() {
        TNotifyEvent events =new TNotifyEvent();
        FOnKeepAliveResponse.fpcDeepCopy(events);
        return events;
    }
    
    public TSBOpenConnectionEvent getOnOpenConnection() {
        TSBOpenConnectionEvent events =new TSBOpenConnectionEvent();
        FOnOpenConnection.fpcDeepCopy(events);
        return events;
    }

    public TSBRawPublicKeyValidateEvent getOnRawPublicKeyValidate() {
        TSBRawPublicKeyValidateEvent events =new TSBRawPublicKeyValidateEvent();
        FOnRawPublicKeyValidate.fpcDeepCopy(events);
        return events;
    }

  public TSBReceiveEvent getOnReceive() {
        TSBReceiveEvent events =new TSBReceiveEvent();
        FOnReceive.fpcDeepCopy(events);
        return events;
    }

    public TSBSSLRemoteSignEvent getOnRemoteSign() {
        TSBSSLRemoteSignEvent events =new TSBSSLRemoteSignEvent();
        FOnRemoteSign.fpcDeepCopy(events);
        return events;
    }

    public TSBSendEvent getOnSend() {
        TSBSendEvent events =new TSBSendEvent();
        FOnSend.fpcDeepCopy(events);
        return events;
    }

    public TSBSendExEvent getOnSendEx() {
        TSBSendExEvent events =new TSBSendExEvent();
        FOnSendEx.fpcDeepCopy(events);
        return events;
    }

    public short getOptions()
    {
        return FOptions;
    }

    public TElRemoteSigningParams getRemoteSigningParams()
    {
        return FRemoteSigningParams;
    }

    public TSBRenegotiationAttackPreventionMode getRenegotiationAttackPreventionMode()
    {
        return FRenegotiationAttackPreventionMode;
    }

    protected boolean getSplitLongData()
    {
        return FSplitLongData;
    }

    protected int getTimerValue()
    {
        return FTimerValue;
    }

    public long getTotalBytesReceived()
    {
        return FTotalBytesReceived;
    }

    public long getTotalBytesSent()
    {
        return FTotalBytesSent;
    }

    protected boolean getUseDTLS()
    {
        return FUseDTLS;
    }

    protected boolean getUseRetransmissionTimer()
    {
        return FUseRetransmissionTimer;
    }

    public short getVersions()
    {
        return FVersions;
    }
    
    protected final void handleDTLSRetransmissionTimer(TObject Sender)
    {
        enterCS();
        try
        {
            if (FDTLSRetransmissionTimer.getEnabled())
            {
                if (FDTLSFlight.getCount() > 0)
                {
                    dtlsStopRetransmissionTimer();
                    dtlsFlushFlight();
                }
            }
        }
        finally
        {
            leaveCS();
        }
    }
    
    public final void enterCS()
    {
        if (FUseDTLS)
            FSharedResource.waitToWrite();
    }

    public final void leaveCS()
    {
        if (FUseDTLS)
            FSharedResource.done();
    }
    
    protected void setTimerValue(int value)
    {
        if (value > 0 && FDTLSRetransmissionTimer != null)
        {
            FTimerValue = value;
            FDTLSRetransmissionTimer.setInterval(value);
        }
     }

    protected final boolean isTLS13CipherSuite(int cipherSuite)
    {
		return cipherSuite == 237 || cipherSuite == 238 || cipherSuite == 239 || cipherSuite == 240 || cipherSuite == 241;
	}

    @Override
    public void open() {

    }

    protected boolean retransmissionTimerNeeded()
    {
        return false;
    }

    protected void setAutoAdjustTimerValue(boolean autoAdjust)
    {
        FAutoAdjustTimerValue = autoAdjust;
    }
    
    public final void setCryptoProviderManager(final TElCustomCryptoProviderManager value)
    {
        FCryptoProviderManager = value;
    }

    public void setOnCertificateValidate(final TSBCertificateValidateEvent value)
    {
        value.fpcDeepCopy(FOnCertificateValidate);
    }

    public void setOnCiphersNegotiated(final TSBCiphersNegotiatedEvent value)
    {
        value.fpcDeepCopy(FOnCiphersNegotiated);
    }

    public void setOnData(final TSBDataEvent value)
    {
        value.fpcDeepCopy(FOnData);
    }

    public void setOnDataEx(final TSBDataExEvent value)
    {
        value.fpcDeepCopy(FOnDataEx);
    }

    public void setOnError(final TSBErrorEvent value)
    {
        value.fpcDeepCopy(FOnError);
    }

    public void setOnExtensionsPrepared(final TSBExtensionsPreparedEvent value)
    {
        value.fpcDeepCopy(FOnExtensionsPrepared);
    }

    public void setOnExtensionsReceived(final TSBExtensionsReceivedEvent value)
    {
        value.fpcDeepCopy(FOnExtensionsReceived);
    }

    public void setOnKeepAliveResponse(final TNotifyEvent value)
    {
        value.fpcDeepCopy(FOnKeepAliveResponse);
    }

    public void setOnOpenConnection(final TSBOpenConnectionEvent value)
    {
        value.fpcDeepCopy(FOnOpenConnection);
    }

    public void setOnRawPublicKeyValidate(final TSBRawPublicKeyValidateEvent value)
    {
        value.fpcDeepCopy(FOnRawPublicKeyValidate);
    }

    public void setOnReceive(final TSBReceiveEvent value)
    {
        value.fpcDeepCopy(FOnReceive);
    }

    public void setOnRemoteSign(final TSBSSLRemoteSignEvent value)
    {
        value.fpcDeepCopy(FOnRemoteSign);
    }

    public void setOnSend(final TSBSendEvent value)
    {
        value.fpcDeepCopy(FOnSend);
    }

    public void setOnSendEx(final TSBSendExEvent value)
    {
        value.fpcDeepCopy(FOnSendEx);
    }

    public void setOptions(short value)
    {
        FOptions = value;
    }

    public void setRenegotiationAttackPreventionMode(final TSBRenegotiationAttackPreventionMode value)
    {
        FRenegotiationAttackPreventionMode = value;
    }

    protected void setSplitLongData(boolean value)
    {
        FSplitLongData = value;
    }

    protected void setUseDTLS(boolean value)
    {
        FUseDTLS = value;
    }

    protected void setUseRetransmissionTimer(boolean value)
    {
        FUseRetransmissionTimer = value;
    }

    public void setVersions(short value)
    {
        FVersions = value;
    }

    public final short compressionAlgorithmValue()
    {
        return FCompressionAlgorithm;
    }

    protected void tls1SendDataOnRecordLayer(TSSL3ContentType contentType, byte[] buffer, int offset, int count, int epoch, boolean encrypted)
    {

    }

    protected final boolean versionEnabled(short version)
    {
        return version == (short)(FVersions & version);
    }

    protected final boolean versionIncluded(short version, short versions)
    {
        return version == (short)(versions & version);
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
