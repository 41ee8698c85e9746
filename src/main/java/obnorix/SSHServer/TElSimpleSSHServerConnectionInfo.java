/*
 * Holds facts about one SSH server connection. These include integer codes for the key exchange,
 * encryption, MAC and compression algorithms, key sizes, both keys, byte totals, the client
 * software name and the close reason. Only address and port have public setters. Every other field
 * is protected and can be filled in only by code with access to it. The address starts empty and
 * the port at zero until they are set.
 */
package obnorix.SSHServer;

import obnorix.Base.TSBBaseObject;
import obnorix.SSHCommon.TElSSHKey;

public class TElSimpleSSHServerConnectionInfo extends TSBBaseObject
{
    protected TElSSHKey FClientKey;
    protected String FClientSoftwareName;
    protected String FCloseReason;
    protected int FCompressionAlgorithmCS;
    protected int FCompressionAlgorithmSC;
    protected int FEncryptionAlgorithmCS;
    protected int FEncryptionAlgorithmSC;
    protected int FEncryptionKeyBitsCS;
    protected int FEncryptionKeyBitsSC;
    protected int FKexAlgorithm;
    protected int FKexBits;
    protected String FKexLines;
    protected int FMacAlgorithmCS;
    protected int FMacAlgorithmSC;
    protected int FPublicKeyAlgorithm;
    protected TElSSHKey FServerKey;
    /**
     * Byte totals are 64-bit, so they do not wrap at the roughly 2 GB where an int would.
     */
    protected long FTotalBytesReceived;
    protected long FTotalBytesSent;
    protected short FVersion;
    protected String FAddress = "";
    protected int FPort = 0;

    public void Destroy() {
        super.Destroy();
    }

    public TElSimpleSSHServerConnectionInfo() {
        super();
    }

    /**
     * Empty, so the static initializer has nothing to set up.
     */
    public static void fpc_init_typed_consts_helper() {

    }

    public String getAddress() {
        return FAddress;
    }

    public TElSSHKey getClientKey() {
        return FClientKey;
    }

    public String getClientSoftwareName() {
        return FClientSoftwareName;
    }

    public String getCloseReason() {
        return FCloseReason;
    }

    public int getCompressionAlgorithmCS() {
        return FCompressionAlgorithmCS;
    }

    public int getCompressionAlgorithmSC() {
        return FCompressionAlgorithmSC;
    }

    public int getEncryptionAlgorithmCS() {
        return FEncryptionAlgorithmCS;
    }

    public int getEncryptionAlgorithmSC() {
        return FEncryptionAlgorithmSC;
    }

    public int getEncryptionKeyBitsCS() {
        return FEncryptionKeyBitsCS;
    }

    public int getEncryptionKeyBitsSC() {
        return FEncryptionKeyBitsSC;
    }

    public int getKexAlgorithm() {
        return FKexAlgorithm;
    }

    public int getKexBits() {
        return FKexBits;
    }

    public String getKexLines() {
        return FKexLines;
    }

    public int getMacAlgorithmCS() {
        return FMacAlgorithmCS;
    }

    public int getMacAlgorithmSC() {
        return FMacAlgorithmSC;
    }

    public int getPort() {
        return FPort;
    }

    public int getPublicKeyAlgorithm() {
        return FPublicKeyAlgorithm;
    }

    public TElSSHKey getServerKey() {
        return FServerKey;
    }

    public long getTotalBytesReceived() {
        return FTotalBytesReceived;
    }

    public long getTotalBytesSent() {
        return FTotalBytesSent;
    }

    public short getVersion() {
        return FVersion;
    }

    /**
     * Stores the value as given, with no check of its form.
     */
    public void setAddress(String value) {
        FAddress = value;
    }

    public void setPort(int value) {
        FPort = value;
    }

    static {
        fpc_init_typed_consts_helper();
    }

}
