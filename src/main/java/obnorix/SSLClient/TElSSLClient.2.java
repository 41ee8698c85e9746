package obnorix.SSLClient;

import org.freepascal.rtl.system;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElKeyMaterialStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElSRPKeyMaterial;
import obnorix.Base.TElX509CertificateChain;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElSSLEnvironment;
import obnorix.SSLCommon.TElSSLSessionTicketManager;
import obnorix.SSLCommon.TElServerSSLExtensions;

/**
 * Client-side state for the SSL 2, SSL 3, TLS 1.x and TLS 1.3 handshakes and record layer.
 * Per-version fields are kept apart by their SSL2, SSL3, TLS1 and TLS13 prefixes. This class owns
 * all of them and releases each one in Destroy.
 */
public class TElSSLClient extends TElSSLClass {
    /**
     * Working buffer. Destroy returns it, like FDecBuffer, FOutBuffer, FByteHandshakeBuffer,
     * FHandshakeBufferToSecret and FTmpBuffer, through TElSSLEnvironment.releaseArray and not
     * SBUtils.releaseArray.
     */
    protected byte[] FByteBuffer;
    protected byte[] FByteHandshakeBuffer;
    protected TElX509CertificateChain FChain;
    protected TElMemoryCertStorage FClientCertificates;
    protected byte[] FClientHelloCache;
    protected TElKeyMaterialStorage FClientRawKeys;
    protected TElDHKeyMaterial FDHParams;
    protected TElDSAKeyMaterial FDSSParams;
    protected byte[] FDTLSCookie;
    protected byte[] FDTLSHandshakeCache;
    protected byte[] FDecBuffer;
    protected byte[] FECKey;
    protected TElECKeyMaterial FECParams;
    protected TElClientSSLExtensions FExtensions;
    protected byte[] FHandshakeBufferToSecret;
    protected byte[] FHandshakeSpool;
    protected byte[] FInputGCMNonce;
    protected byte[] FLastClientVerify;
    protected byte[] FLastServerVerify;
    protected byte[] FOutBuffer;
    protected byte[] FPSKIdentityHint;
    protected TElServerSSLExtensions FPeerExtensions;
    protected TElRSAKeyMaterial FRSAParams;
    protected TElSRPKeyMaterial FSRPParams;
    /**
     * Held as a plain string, so Destroy can only drop the reference, not wipe the contents.
     */
    protected String FSRPPassword;
    protected String FSRPUsername;
    protected byte[] FSSL2CertificateChallengeData;
    protected byte[] FSSL2Challenge;
    /**
     * Cipher suite lists are arrays of records. Destroy replaces each with an empty array instead
     * of releasing elements one by one.
     */
    protected TSSL2CipherSuite[] FSSL2ClientCipherSuites;
    protected byte[] FSSL2ClientReadKey;
    protected byte[] FSSL2ClientWriteKey;
    protected byte[] FSSL2ConnectionID;
    protected byte[] FSSL2InitVector;
    protected byte[] FSSL2ServerCertificate;
    protected TSSL2CipherSuite[] FSSL2ServerCipherSuites;
    protected byte[] FSSL2SessionID;
    protected TSSL3CipherSuite[] FSSL3CipherSuites;
    protected byte[] FSSL3ClientRandom;
    protected byte[] FSSL3ClientWriteIV;
    protected byte[] FSSL3ClientWriteKey;
    protected byte[] FSSL3ClientWriteMACSecret;
    /**
     * Pre-master secrets are kept in a separate array per key exchange kind, and each has its own
     * release block in Destroy.
     */
    protected byte[] FSSL3DHPreMasterSecret;
    protected byte[] FSSL3EncryptedPreMasterSecret;
    protected byte[] FSSL3MasterSecret;
    protected byte[] FSSL3PreMasterSecret;
    protected byte[] FSSL3ServerRandom;
    protected byte[] FSSL3ServerWriteIV;
    protected byte[] FSSL3ServerWriteKey;
    protected byte[] FSSL3ServerWriteMACSecret;
    protected byte[] FSSL3TempServerWriteMACSecret;
    protected byte[] FSessionTicket;
    /**
     * TLS 1.3 traffic, resumption and exporter secrets are raw byte arrays. Each is released on
     * its own in Destroy, the same way as the older-version secrets.
     */
    protected byte[] FTLS13ClientTrafficSecret;
    protected byte[] FTLS13ExporterMasterSecret;
    protected byte[] FTLS13ResMasterSecret;
    protected byte[] FTLS13ServerTrafficSecret;
    /**
     * This is an owned object rather than an array, so Destroy frees it with freeAndNil along with
     * the extension objects.
     */
    protected TElSSLSessionTicketManager FTLS13SessionTickets;
    protected TSSL3CipherSuite[] FTLS1CipherSuites;
    protected byte[] FTLS1ClientRandom;
    protected byte[] FTLS1ClientWriteIV;
    protected byte[] FTLS1ClientWriteKey;
    protected byte[] FTLS1ClientWriteMACSecret;
    protected byte[] FTLS1DHPreMasterSecret;
    protected byte[] FTLS1ECPreMasterSecret;
    protected byte[] FTLS1MasterSecret;
    protected byte[] FTLS1PSKPreMasterSecret;
    protected byte[] FTLS1PreMasterSecret;
    /**
     * The previous-epoch MAC secrets are separate arrays from the current ones, and Destroy
     * releases both sets.
     */
    protected byte[] FTLS1PrevClientWriteMACSecret;
    protected byte[] FTLS1PrevServerWriteMACSecret;
    protected byte[] FTLS1ServerRandom;
    protected byte[] FTLS1ServerWriteIV;
    protected byte[] FTLS1ServerWriteKey;
    protected byte[] FTLS1ServerWriteMACSecret;
    protected byte[] FTLS1TempServerWriteMACSecret;
    protected byte[] FTmpBuffer;

    /**
     * Releases every owned object and byte array, then hands over to the base class. Byte arrays
     * take two routes. The working buffers FByteBuffer, FDecBuffer, FOutBuffer,
     * FByteHandshakeBuffer, FHandshakeBufferToSecret and FTmpBuffer go back through
     * TElSSLEnvironment.releaseArray. Keys, randoms, secrets, identifiers and caches go through
     * SBUtils.releaseArray. A new byte-array field needs its own release block here, on the same
     * route as others of its kind.
     */
    @Override
    public void Destroy() {
        // Crypto state is reset before any key-material object or secret array below is released,
        // so resetCryptos still finds them in place.
        resetCryptos();
        // freeAndNil and releaseArray take a one-element holder and clear the reference in it
        {Object[] o = {FRSAParams}; SBUtils.freeAndNil(o); FRSAParams = (TElRSAKeyMaterial) o[0];}
        {Object[] o = {FDHParams}; SBUtils.freeAndNil(o); FDHParams = (TElDHKeyMaterial) o[0];}
        {Object[] o = {FDSSParams}; SBUtils.freeAndNil(o); FDSSParams = (TElDSAKeyMaterial) o[0];}
        {Object[] o = {FECParams}; SBUtils.freeAndNil(o); FECParams = (TElECKeyMaterial) o[0];}
        {Object[] o = {FSRPParams}; SBUtils.freeAndNil(o); FSRPParams = (TElSRPKeyMaterial) o[0];}
        {Object[] o = {FChain}; SBUtils.freeAndNil(o); FChain = (TElX509CertificateChain) o[0];}
        // The certificate storage is detached through its setter, not freed here. The chain, key
        // material and client certificate objects around it are freed outright instead.
        setCertStorage(null);

        finalizeZlib();
        {Object[] o = {FClientCertificates}; SBUtils.freeAndNil(o); FClientCertificates = (TElMemoryCertStorage) o[0];}
        {Object[] o = {FClientRawKeys}; SBUtils.freeAndNil(o); FClientRawKeys = (TElKeyMaterialStorage) o[0];}
        {Object[] o = {FExtensions}; SBUtils.freeAndNil(o); FExtensions = (TElClientSSLExtensions) o[0];}
        {Object[] o = {FPeerExtensions}; SBUtils.freeAndNil(o); FPeerExtensions = (TElServerSSLExtensions) o[0];}
        {Object[] o = {FTLS13SessionTickets}; SBUtils.freeAndNil(o); FTLS13SessionTickets = (TElSSLSessionTicketManager) o[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FByteBuffer; TElSSLEnvironment.releaseArray(TElSSLEnvironment.class, b); FByteBuffer = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FDecBuffer; TElSSLEnvironment.releaseArray(TElSSLEnvironment.class, b); FDecBuffer = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FECKey; SBUtils.releaseArray(b); FECKey = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FOutBuffer; TElSSLEnvironment.releaseArray(TElSSLEnvironment.class, b); FOutBuffer = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FByteHandshakeBuffer; TElSSLEnvironment.releaseArray(TElSSLEnvironment.class, b); FByteHandshakeBuffer = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FHandshakeBufferToSecret; TElSSLEnvironment.releaseArray(TElSSLEnvironment.class, b); FHandshakeBufferToSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL2Challenge; SBUtils.releaseArray(b); FSSL2Challenge = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL2ClientReadKey; SBUtils.releaseArray(b); FSSL2ClientReadKey = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL2ClientWriteKey; SBUtils.releaseArray(b); FSSL2ClientWriteKey = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL2ConnectionID; SBUtils.releaseArray(b); FSSL2ConnectionID = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL2InitVector; SBUtils.releaseArray(b); FSSL2InitVector = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL2ServerCertificate; SBUtils.releaseArray(b); FSSL2ServerCertificate = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL2CertificateChallengeData; SBUtils.releaseArray(b); FSSL2CertificateChallengeData = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL2SessionID; SBUtils.releaseArray(b); FSSL2SessionID = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FInputGCMNonce; SBUtils.releaseArray(b); FInputGCMNonce = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL3ClientRandom; SBUtils.releaseArray(b); FSSL3ClientRandom = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL3ServerRandom; SBUtils.releaseArray(b); FSSL3ServerRandom = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL3DHPreMasterSecret; SBUtils.releaseArray(b); FSSL3DHPreMasterSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL3PreMasterSecret; SBUtils.releaseArray(b); FSSL3PreMasterSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL3EncryptedPreMasterSecret; SBUtils.releaseArray(b); FSSL3EncryptedPreMasterSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL3MasterSecret; SBUtils.releaseArray(b); FSSL3MasterSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL3ClientWriteMACSecret; SBUtils.releaseArray(b); FSSL3ClientWriteMACSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL3ServerWriteMACSecret; SBUtils.releaseArray(b); FSSL3ServerWriteMACSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL3TempServerWriteMACSecret; SBUtils.releaseArray(b); FSSL3TempServerWriteMACSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL3ClientWriteKey; SBUtils.releaseArray(b); FSSL3ClientWriteKey = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL3ServerWriteKey; SBUtils.releaseArray(b); FSSL3ServerWriteKey = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL3ClientWriteIV; SBUtils.releaseArray(b); FSSL3ClientWriteIV = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL3ServerWriteIV; SBUtils.releaseArray(b); FSSL3ServerWriteIV = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1ClientRandom; SBUtils.releaseArray(b); FTLS1ClientRandom = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1ServerRandom; SBUtils.releaseArray(b); FTLS1ServerRandom = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1PreMasterSecret; SBUtils.releaseArray(b); FTLS1PreMasterSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1DHPreMasterSecret; SBUtils.releaseArray(b); FTLS1DHPreMasterSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1ECPreMasterSecret; SBUtils.releaseArray(b); FTLS1ECPreMasterSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1PSKPreMasterSecret; SBUtils.releaseArray(b); FTLS1PSKPreMasterSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1MasterSecret; SBUtils.releaseArray(b); FTLS1MasterSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1ClientWriteMACSecret; SBUtils.releaseArray(b); FTLS1ClientWriteMACSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1ServerWriteMACSecret; SBUtils.releaseArray(b); FTLS1ServerWriteMACSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1TempServerWriteMACSecret; SBUtils.releaseArray(b); FTLS1TempServerWriteMACSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1PrevClientWriteMACSecret; SBUtils.releaseArray(b); FTLS1PrevClientWriteMACSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1PrevServerWriteMACSecret; SBUtils.releaseArray(b); FTLS1PrevServerWriteMACSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1ClientWriteKey; SBUtils.releaseArray(b); FTLS1ClientWriteKey = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1ServerWriteKey; SBUtils.releaseArray(b); FTLS1ServerWriteKey = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1ClientWriteIV; SBUtils.releaseArray(b); FTLS1ClientWriteIV = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1ServerWriteIV; SBUtils.releaseArray(b); FTLS1ServerWriteIV = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS13ClientTrafficSecret; SBUtils.releaseArray(b); FTLS13ClientTrafficSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS13ServerTrafficSecret; SBUtils.releaseArray(b); FTLS13ServerTrafficSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS13ResMasterSecret; SBUtils.releaseArray(b); FTLS13ResMasterSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS13ExporterMasterSecret; SBUtils.releaseArray(b); FTLS13ExporterMasterSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FPSKIdentityHint; SBUtils.releaseArray(b); FPSKIdentityHint = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FHandshakeSpool; SBUtils.releaseArray(b); FHandshakeSpool = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FDTLSCookie; SBUtils.releaseArray(b); FDTLSCookie = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FDTLSHandshakeCache; SBUtils.releaseArray(b); FDTLSHandshakeCache = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FClientHelloCache; SBUtils.releaseArray(b); FClientHelloCache = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FLastClientVerify; SBUtils.releaseArray(b); FLastClientVerify = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FLastServerVerify; SBUtils.releaseArray(b); FLastServerVerify = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSessionTicket; SBUtils.releaseArray(b); FSessionTicket = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTmpBuffer; TElSSLEnvironment.releaseArray(TElSSLEnvironment.class, b); FTmpBuffer = b[0];}
        // Java strings cannot be overwritten in place. Clearing the SRP username and password only
        // drops these references, and the characters stay in memory until collected.
        FSRPUsername = "";
        FSRPPassword = "";

        // The cipher suite lists become zero-length arrays, not null. Code that reads their length
        // after destruction then gets 0 instead of a NullPointerException.
        FSSL2ClientCipherSuites = new TSSL2CipherSuite[0];
        system.fpc_initialize_array_record(FSSL2ClientCipherSuites, 0, new TSSL2CipherSuite());

        FSSL2ClientCipherSuites = new TSSL2CipherSuite[0];
        system.fpc_initialize_array_record(FSSL2ClientCipherSuites, 0, new TSSL2CipherSuite());

        FSSL3CipherSuites = new TSSL3CipherSuite[0];
        system.fpc_initialize_array_record(FSSL3CipherSuites, 0, new TSSL3CipherSuite());

        FSSL3CipherSuites = new TSSL3CipherSuite[0];
        system.fpc_initialize_array_record(FSSL3CipherSuites, 0, new TSSL3CipherSuite());

        FSSL2ServerCipherSuites = new TSSL2CipherSuite[0];
        system.fpc_initialize_array_record(FSSL2ServerCipherSuites, 0, new TSSL2CipherSuite());

        FSSL2ServerCipherSuites = new TSSL2CipherSuite[0];
        system.fpc_initialize_array_record(FSSL2ServerCipherSuites, 0, new TSSL2CipherSuite());

        FTLS1CipherSuites = new TSSL3CipherSuite[0];
        system.fpc_initialize_array_record(FTLS1CipherSuites, 0, new TSSL3CipherSuite());

        FTLS1CipherSuites = new TSSL3CipherSuite[0];
        system.fpc_initialize_array_record(FTLS1CipherSuites, 0, new TSSL3CipherSuite());
        // super.Destroy() must stay the last call. Every member above belongs to this class and is
        // released while the inherited state is still intact. Calling it earlier would tear down
        // the base object while this one still holds its buffers, secrets and key material.
        super.Destroy();
    }

}
