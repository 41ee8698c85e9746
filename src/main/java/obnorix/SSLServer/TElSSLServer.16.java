package obnorix.SSLServer;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.SBSSLConstants;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBDigestAlgorithm;
import obnorix.SSLCommon.TSBEncryptAlgorithm;
import obnorix.SSLCommon.TSBReceiveState;

public class TElSSLServer extends TElSSLClass
{

  protected int FInBufferIndex;
  protected int FInBufferNeeded;
  protected TSBReceiveState FReceiveState;
  protected byte FRecordContentType;
  protected boolean FSecureHandshake;

  protected TSSL3SecureParams FSSL3SecureParams = new TSSL3SecureParams();
  
  protected boolean FError = false;
  protected TElHashFunction FHandshakeMD5;
  protected TElHashFunction FHandshakeSHA1;
  protected byte[] FInBuffer;

  protected final void ssl3CalculateFinishedDigest(TSBEndPoint AEndPoint, byte[][] AData)
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3CalculateFinishedDigest", "Start");
    byte[] buffer = new byte[0];
    TElHashFunction mac1 = null;
    TElHashFunction mac2 = null;
    {{
    buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[48], false, true);
    byte[] sender = new byte[0];
    if (AEndPoint.fpcOrdinal() != 0) sender = TByteArrayConst.assign(SBSSLConstants.SB_SSL_SRVR);
    else  sender = TByteArrayConst.assign(SBSSLConstants.SB_SSL_CLNT);


      mac1 = (TElHashFunction)FHandshakeMD5.clone();
      mac2 = (TElHashFunction)FHandshakeSHA1.clone();
      mac1.update(sender);
      mac2.update(sender);

    if (FSSL3SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 0)
    	{
      mac1.update(FSSL3SecureParams.MasterSecret, 0, 48);
      mac2.update(FSSL3SecureParams.MasterSecret, 0, 48);
    }

      byte[][] smem0 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem0, 0);
      smem0[0] = sender;
      SBUtils.releaseArray(smem0);
      sender = smem0[0];


      // SSL 3.0 inner padding (pad_1)
      int i = (int)-1;
      do
      { i++;

      buffer[i] = (byte) 0x36;
    }
  while ((!( i >=  48 - 1)));
      mac1.update(buffer, 0, 48);
      mac2.update(buffer, 0, 40);
      byte[] secondPass1 = mac1.finish();
      byte[] secondPass2 = mac2.finish();
      mac1.reset();
      mac2.reset();
    if (FSSL3SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 0)
    	{
      mac1.update(FSSL3SecureParams.MasterSecret, 0, 48);
      mac2.update(FSSL3SecureParams.MasterSecret, 0, 48);
    }

      // SSL 3.0 outer padding (pad_2)
      i = (int)-1;
      do
      { i++;

      buffer[i] = (byte) 0x5C;
    }
  while ((!( i >=  48 - 1)));
      mac1.update(buffer, 0, 48);
      mac2.update(buffer, 0, 40);
      mac1.update(secondPass1);
      byte[][] smem1 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem1, 0);
      smem1[0] = secondPass1;
      SBUtils.releaseArray(smem1);
      secondPass1 = smem1[0];


      mac2.update(secondPass2);
      byte[][] smem2 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem2, 0);
      smem2[0] = secondPass2;
      SBUtils.releaseArray(smem2);
      secondPass2 = smem2[0];


      byte[] buffer1 = mac1.finish();
      byte[] buffer2 = mac2.finish();
      AData[0] = (byte[])system.fpc_setlength_dynarr_generic(AData[0], new byte[36], false, true);
      SBBufferUtils.sbMove(buffer1, 0, AData[0], 0, 16);
      SBBufferUtils.sbMove(buffer2, 0, AData[0], 16, 20);



      byte[][] smem3 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem3, 0);
      smem3[0] = buffer1;
      SBUtils.releaseArray(smem3);
      buffer1 = smem3[0];


      byte[][] smem4 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem4, 0);
      smem4[0] = buffer2;
      SBUtils.releaseArray(smem4);
      buffer2 = smem4[0];


      byte[][] smem5 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem5, 0);
      smem5[0] = buffer;
      SBUtils.releaseArray(smem5);
      buffer = smem5[0];


  }}
  }

  protected final boolean ssl3VerifyMAC(byte[] ABuffer, int AOffset, int ABufferSize, byte AContentType)
  {
    boolean ssl3VerifyMAC = true;
      TSBInteger macSize = new TSBInteger();
      byte[] MAC = new byte[0];
      byte[] buffer = new byte[0];
      int amc, rcp, psl;
      TSBDigestAlgorithm CurrentDigest = TSBDigestAlgorithm.daNULL;
      TSBEncryptAlgorithm CurrentCipher = TSBEncryptAlgorithm.eaNULL;

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3VerifyMAC", "Start");
    if (!FSecureHandshake)
    	{
      CurrentDigest = FSSL3SecureParams.CipherSuite.DigestAlgorithm;
      CurrentCipher = FSSL3SecureParams.CipherSuite.EncryptAlgorithm;
    }
    else  
  	{
      CurrentDigest = FSSL3SecureParams.PrevCipherSuite.DigestAlgorithm;
      CurrentCipher = FSSL3SecureParams.PrevCipherSuite.EncryptAlgorithm;
    }

    MAC = (byte[])system.fpc_setlength_dynarr_generic(MAC, new byte[20], false, true);
    // stream and null ciphers carry no padding
    if ((CurrentCipher.fpcOrdinal() == 1) || (CurrentCipher.fpcOrdinal() == 0)) psl = -1;
    else  
  	if (ABufferSize < 1) psl = 0;
    else  
  	psl = ABuffer[AOffset + ABufferSize - 1] & 0xff;
    if ((CurrentDigest.fpcOrdinal() == 1)) {
      TSBInteger.assign(20).fpcDeepCopy(macSize);
		amc = (int)(ABufferSize - 16 - (psl + 1));
      if (amc < 0) {
				int imc = ABufferSize - 16;
				byte[][] smem0 = new byte[1][];
				system.fpc_initialize_array_dynarr(smem0, 0);
				smem0[0] = MAC;
				ssl3CalculateMAC(ABuffer, AOffset, (int)(SBUtils.max(imc, 0L)), AContentType, TSBEndPoint.epClient, smem0, 0, macSize);
				MAC = smem0[0];


        // the result of this comparison is ignored
        SBBufferUtils.compareMem(MAC, 0, MAC, 0, 16);
				ssl3VerifyMAC = false;
      }
        else {
				byte[][] smem1 = new byte[1][];
				system.fpc_initialize_array_dynarr(smem1, 0);
				smem1[0] = MAC;
				ssl3CalculateMAC(ABuffer, AOffset, amc, AContentType, TSBEndPoint.epClient, smem1, 0, macSize);
				MAC = smem1[0];


        if (TSBInteger.greater_or_equal(macSize, 16)) {
				rcp = 16;
				ssl3VerifyMAC = SBBufferUtils.compareMem(MAC, 0, ABuffer, AOffset + ABufferSize - rcp - (psl + 1), rcp);
        }
        else {
				ssl3VerifyMAC = false;
        }
      }
    }
    else  
  	if ((CurrentDigest.fpcOrdinal() == 2)) {
      TSBInteger.assign(20).fpcDeepCopy(macSize);

		amc = (int)(ABufferSize - 20 - (psl + 1));
      if (amc < 0) {
				int imc = ABufferSize - 20;
				byte[][] smem2 = new byte[1][];
				system.fpc_initialize_array_dynarr(smem2, 0);
				smem2[0] = MAC;
				ssl3CalculateMAC(ABuffer, AOffset, (int)(SBUtils.max(imc, 0L)), AContentType, TSBEndPoint.epClient, smem2, 0, macSize);
				MAC = smem2[0];


        // the result of this comparison is ignored
        SBBufferUtils.compareMem(MAC, 0, MAC, 0, 20);
				ssl3VerifyMAC = false;
      }
        else {
				byte[][] smem3 = new byte[1][];
				system.fpc_initialize_array_dynarr(smem3, 0);
				smem3[0] = MAC;
				ssl3CalculateMAC(ABuffer, AOffset, amc, AContentType, TSBEndPoint.epClient, smem3, 0, macSize);
				MAC = smem3[0];


        if (TSBInteger.greater_or_equal(macSize, 20)) {
				rcp = 20;
				ssl3VerifyMAC = SBBufferUtils.compareMem(MAC, 0, ABuffer, AOffset + ABufferSize - rcp - (psl + 1), rcp);
        }
        else {
				ssl3VerifyMAC = false;
        }
      }
    }
    else  
  	ssl3VerifyMAC = true;

      byte[][] smem4 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem4, 0);
      smem4[0] = MAC;
      SBUtils.releaseArray(smem4);
      MAC = smem4[0];


      byte[][] smem5 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem5, 0);
      smem5[0] = buffer;
      SBUtils.releaseArray(smem5);
      buffer = smem5[0];


    return ssl3VerifyMAC;
  }

  protected final void ssl3CalculateClientVerify(byte[][] AData)
  {
    byte[] buffer = new byte[0];
    TElHashFunction mac1 = null;
    TElHashFunction mac2 = null;
    {{
    buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[48], false, true);


      mac1 = (TElHashFunction)FHandshakeMD5.clone();
      mac2 = (TElHashFunction)FHandshakeSHA1.clone();

    mac1.update(FSSL3SecureParams.MasterSecret, 0, 48);
    mac2.update(FSSL3SecureParams.MasterSecret, 0, 48);

      // SSL 3.0 inner padding (pad_1)
      int i = (int)-1;
      do
      { i++;

      buffer[i] = (byte) 0x36;
    }
  while ((!( i >=  48 - 1)));
      mac1.update(buffer, 0, 48);
      mac2.update(buffer, 0, 40);
      byte[] secondPass1 = mac1.finish();
      byte[] secondPass2 = mac2.finish();
      mac1.reset();
      mac2.reset();

    mac1.update(FSSL3SecureParams.MasterSecret, 0, 48);
    mac2.update(FSSL3SecureParams.MasterSecret, 0, 48);

      // SSL 3.0 outer padding (pad_2)
      i = (int)-1;
      do
      { i++;

      buffer[i] = (byte) 0x5C;
    }
  while ((!( i >=  48 - 1)));
      mac1.update(buffer, 0, 48);
      mac2.update(buffer, 0, 40);
      mac1.update(secondPass1);
      byte[][] smem0 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem0, 0);
      smem0[0] = secondPass1;
      SBUtils.releaseArray(smem0);
      secondPass1 = smem0[0];


      mac2.update(secondPass2);
      byte[][] smem1 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem1, 0);
      smem1[0] = secondPass2;
      SBUtils.releaseArray(smem1);
      secondPass2 = smem1[0];


      byte[] buffer1 = mac1.finish();
      byte[] buffer2 = mac2.finish();
      SBBufferUtils.sbMove(buffer1, 0, AData[0], 0, 16);
      SBBufferUtils.sbMove(buffer2, 0, AData[0], 16, 20);


      byte[][] smem2 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem2, 0);
      smem2[0] = buffer1;
      SBUtils.releaseArray(smem2);
      buffer1 = smem2[0];


      byte[][] smem3 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem3, 0);
      smem3[0] = buffer2;
      SBUtils.releaseArray(smem3);
      buffer2 = smem3[0];


      byte[][] smem4 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem4, 0);
      smem4[0] = buffer;
      SBUtils.releaseArray(smem4);
      buffer = smem4[0];


  }}
  }

  protected final TSSLCipherSuite ssl3GetCipherSuite(int AIndex)
  {
    TSSLCipherSuite ssl3GetCipherSuite = new TSSLCipherSuite();
      int i;

	  int smem0 = -1;
      do
      { smem0++;
	  i = smem0;


    }
  while (!((SBSSLServer.SSL3Suites[smem0] == AIndex) || (smem0 >=  45)));
    if (i >=  45 && SBSSLServer.SSL3Suites[i] != AIndex) i = 0;
    ssl3GetCipherSuite.Index = (short)AIndex;
    ssl3GetCipherSuite.first = (byte) (SBSSLServer.SSL3SuitesFirsts[i] & 0xff);
    ssl3GetCipherSuite.second = (byte) (SBSSLServer.SSL3SuitesSeconds[i] & 0xff);
    ssl3GetCipherSuite.third = (byte) 0;
    ssl3GetCipherSuite.Exportable = SBSSLServer.SSL3SuitesExportables[i];
    ssl3GetCipherSuite.EncryptAlgorithm = SBSSLServer.SSL3SuitesEncryptions[i];
    ssl3GetCipherSuite.DigestAlgorithm = SBSSLServer.SSL3SuitesDigests[i];
    ssl3GetCipherSuite.KeyExchangeAlgorithm = SBSSLServer.SSL3SuitesExchanges[i];
    ssl3GetCipherSuite.HashSize = (byte) (SBSSLServer.SSL3SuitesHashSizes[i] & 0xff);
    ssl3GetCipherSuite.KeySize = (byte) (SBSSLServer.SSL3SuitesKeySizes[i] & 0xff);
    ssl3GetCipherSuite.IVSize = (byte) (SBSSLServer.SSL3SuitesIVSizes[i] & 0xff);
    ssl3GetCipherSuite.BlockSize = (byte) (SBSSLServer.SSL3SuitesIVSizes[i] & 0xff);
    ssl3GetCipherSuite.SignatureAlgorithm = SBSSLServer.SSL3SuitesSignatures[i];
    ssl3GetCipherSuite.KeyExchangeBits = 0;
    ssl3GetCipherSuite.PublicKeyBits = 0;
    ssl3GetCipherSuite.KeyExchangeGroup = 0;
    return ssl3GetCipherSuite;
  }

  protected final TSSLCipherSuite ssl3GetCipherSuite(int AFirst, int ASecond)
  {
    TSSLCipherSuite ssl3GetCipherSuite = new TSSLCipherSuite();
      int i;

	  int smem0 = -1;
      do
      { smem0++;
	  i = smem0;


    }
  while (!((((SBSSLServer.SSL3SuitesFirsts[smem0] & 0xff) == AFirst) && ((SBSSLServer.SSL3SuitesSeconds[smem0] & 0xff) == ASecond)) || (smem0 >=  45)));
    if (i >=  45 && !(((SBSSLServer.SSL3SuitesFirsts[i] & 0xff) == AFirst) && ((SBSSLServer.SSL3SuitesSeconds[i] & 0xff) == ASecond))) i = 0;
    ssl3GetCipherSuite.Index = (short)i;
    ssl3GetCipherSuite.first = (byte) (SBSSLServer.SSL3SuitesFirsts[i] & 0xff);
    ssl3GetCipherSuite.second = (byte) (SBSSLServer.SSL3SuitesSeconds[i] & 0xff);
    ssl3GetCipherSuite.third = (byte) 0;
    ssl3GetCipherSuite.Exportable = SBSSLServer.SSL3SuitesExportables[i];
    ssl3GetCipherSuite.EncryptAlgorithm = SBSSLServer.SSL3SuitesEncryptions[i];
    ssl3GetCipherSuite.DigestAlgorithm = SBSSLServer.SSL3SuitesDigests[i];
    ssl3GetCipherSuite.KeyExchangeAlgorithm = SBSSLServer.SSL3SuitesExchanges[i];
    ssl3GetCipherSuite.HashSize = (byte) (SBSSLServer.SSL3SuitesHashSizes[i] & 0xff);
    ssl3GetCipherSuite.KeySize = (byte) (SBSSLServer.SSL3SuitesKeySizes[i] & 0xff);
    ssl3GetCipherSuite.IVSize = (byte) (SBSSLServer.SSL3SuitesIVSizes[i] & 0xff);
    ssl3GetCipherSuite.BlockSize = (byte) (SBSSLServer.SSL3SuitesIVSizes[i] & 0xff);
    ssl3GetCipherSuite.SignatureAlgorithm = SBSSLServer.SSL3SuitesSignatures[i];
    ssl3GetCipherSuite.KeyExchangeBits = 0;
    ssl3GetCipherSuite.PublicKeyBits = 0;
    ssl3GetCipherSuite.KeyExchangeGroup = 0;
    return ssl3GetCipherSuite;
  }

  protected final void tls1AnalyzeBuffer()
  {
    if (FReceiveState.fpcOrdinal() != 0) {
      FReceiveState = TSBReceiveState.rsRecordHeaderWanted;
      byte[][] smem0 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem0, 0);
      smem0[0] = FInBuffer;
      tls1ParseOnRecordLayer(smem0, 0, FInBufferIndex, 0, 0L);
      FInBuffer = smem0[0];
      FInBufferIndex = 0;
      FInBufferNeeded = 5;
    }
    else  
  	if ((FInBuffer[0] & 0xff) >= 20 && (FInBuffer[0] & 0xff) <= 24 && (FInBuffer[1] & 0xff) == 3 && (FInBuffer[2] & 0xff) >= 1 && (FInBuffer[2] & 0xff) <= 3) {
      FInBufferNeeded = ( /*Integer*/(int) ((FInBuffer[3] & 0xff)&0xFF) <<8) | (int) (FInBuffer[4] & 0xff);
      FInBufferIndex = 0;
      if (FInBufferNeeded <= 0) {
        FReceiveState = TSBReceiveState.rsRecordHeaderWanted;
        FInBufferNeeded = 5;
      }
      else  
      	{
        FReceiveState = TSBReceiveState.rsRecordWanted;
        FRecordContentType = (byte) (FInBuffer[0] & 0xff);
        adjustInBufferSize();
      }
    }
    else  
  	{


      tls1SendServerAlert(2, 10);
      doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
      doCloseConnection(TSBCloseReason.crError);
      FError = true;
    }
  }

  protected final void tls13AnalyzeBuffer()
  {
    if (FReceiveState.fpcOrdinal() != 0) {
      FReceiveState = TSBReceiveState.rsRecordHeaderWanted;
      byte[][] smem0 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem0, 0);
      smem0[0] = FInBuffer;
      tls13ParseOnRecordLayer(smem0, 0, FInBufferIndex);
      FInBuffer = smem0[0];
      FInBufferIndex = 0;
      FInBufferNeeded = 5;
    }
      else {
      if ((FInBuffer[0] & 0xff) >= 20 && (FInBuffer[0] & 0xff) <= 24 && (FInBuffer[1] & 0xff) == 3 && (FInBuffer[2] & 0xff) == 3) {
        FReceiveState = TSBReceiveState.rsRecordWanted;
        FInBufferIndex = 0;
        FInBufferNeeded = ( /*Integer*/(int) ((FInBuffer[3] & 0xff)&0xFF) <<8) | (int) (FInBuffer[4] & 0xff);
        FRecordContentType = (byte) (FInBuffer[0] & 0xff);
        adjustInBufferSize();
      }
      else  
    	{


        sslSendAlertAndClose(2, 10, true, false, true);
      }
    }
  }

  protected final void dtlsAnalyzeBuffer()
  {
    FRecordContentType = (byte) (FInBuffer[0] & 0xff);
    if (((byte) (FInBuffer[0] & 0xff) < 20) || ((byte) (FInBuffer[0] & 0xff) > 24) || (FInBufferIndex < 13)) {
      tls1SendServerAlert(2, 10);
      doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
      doCloseConnection(TSBCloseReason.crError);
      FError = true;
    }

    else  
  	{
      byte[][] smem0 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem0, 0);
      smem0[0] = FInBuffer;
      dtlsParseOnRecordLayer(smem0, 0, FInBufferIndex);
      FInBuffer = smem0[0];
    }
  }

}
