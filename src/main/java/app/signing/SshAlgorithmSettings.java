/*
 * Holds one SSH session's algorithm names, key sizes, credentials and timing values as plain
 * fields. Setters that take a short translate library constants into names through the
 * SBSSHConstants string tables, while getters return the stored values. Listeners registered with
 * addAlgorithm are run on every read of startTime, endTime or hostName, which refreshes those
 * three fields before they are returned. copyFrom copies all stored values from another instance
 * but leaves the listener list alone.
 */
package app.signing;

import java.util.ArrayList;

import obnorix.Base.TSBLong;
import obnorix.Base.TSBString;
import obnorix.SSHCommon.SBSSHConstants;

/**
 * Holds the SSH algorithm names and related session values.
 */
public class SshAlgorithmSettings extends Item {

    public String clientCipher = "";
    public String serverCipher = "";
    public int clientKeySize = 0;
    public int serverKeySize = 0;
    public String clientMac = "";
    public String serverMac = "";
    public String hostKey = "";
    public int timeout = 0;
    public String username = "";
    public String password = "";
    public int retryCount = 0;
    public String keyExchange = "";
    public int maxPacketSize = 0;
    public String publicKeyAlgorithm = "";
    public String clientCompression = "";
    public String serverCompression = "";
    /**
     * Starts at 2; getProtocolVersion reports only 1 or 2, whatever is stored here.
     */
    public short protocolVersion = (short) 2;
    public String comment = "";
    public long startTime = 0L;
    public long endTime = 0L;
    public String description = "";
    public String hostName = "";
    /**
     * Stays null until the first non-null addAlgorithm call; fetchTransferStats treats null as
     * having no listeners.
     */
    public ArrayList<FileProgressListener> algorithms;

    public String getClientCipher() {
        return clientCipher;
    }

    public void setClientKeySize(int value) {
        clientKeySize = value;
    }

    @Override
    public void copyFrom(Item value) {
        boolean result = (value instanceof SshAlgorithmSettings);
        if (!result) {
            CoreUtils.throwInvalidObjectType();
        }
        clientCipher = (!result ? null : (SshAlgorithmSettings) value).clientCipher;
        serverCipher = (!result ? null : (SshAlgorithmSettings) value).serverCipher;
        clientKeySize = (!result ? null : (SshAlgorithmSettings) value).clientKeySize;
        serverKeySize = (!result ? null : (SshAlgorithmSettings) value).serverKeySize;
        clientMac = (!result ? null : (SshAlgorithmSettings) value).clientMac;
        serverMac = (!result ? null : (SshAlgorithmSettings) value).serverMac;
        hostKey = (!result ? null : (SshAlgorithmSettings) value).hostKey;
        timeout = (!result ? null : (SshAlgorithmSettings) value).timeout;
        username = (!result ? null : (SshAlgorithmSettings) value).username;
        password = (!result ? null : (SshAlgorithmSettings) value).password;
        retryCount = (!result ? null : (SshAlgorithmSettings) value).retryCount;
        keyExchange = (!result ? null : (SshAlgorithmSettings) value).keyExchange;
        maxPacketSize = (!result ? null : (SshAlgorithmSettings) value).maxPacketSize;
        publicKeyAlgorithm = (!result ? null : (SshAlgorithmSettings) value).publicKeyAlgorithm;
        clientCompression = (!result ? null : (SshAlgorithmSettings) value).clientCompression;
        serverCompression = (!result ? null : (SshAlgorithmSettings) value).serverCompression;
        protocolVersion = (!result ? null : (SshAlgorithmSettings) value).protocolVersion;
        comment = (!result ? null : (SshAlgorithmSettings) value).comment;
        startTime = (!result ? null : (SshAlgorithmSettings) value).startTime;
        endTime = (!result ? null : (SshAlgorithmSettings) value).endTime;
        description = (!result ? null : (SshAlgorithmSettings) value).description;
        hostName = (result ? (SshAlgorithmSettings) value : null).hostName;
    }

    /**
     * Null listeners are ignored; the same listener added twice is stored twice and is then called
     * twice on each refresh.
     */
    public void addAlgorithm(FileProgressListener alg) {
        if (alg == null) {
            return;
        }
        if (algorithms == null) {
            algorithms = new ArrayList<>();
        }
        algorithms.add(alg);
    }

    @Override
    public Item newInstance() {
        return new SshAlgorithmSettings();
    }

    public void setHostKey(String value) {
        hostKey = value;
    }

    /**
     * The short is used directly as an index into the cipher name table, so a value outside the
     * table's bounds, including a negative one, throws ArrayIndexOutOfBoundsException and leaves
     * the field unchanged.
     */
    public void setClientCipher(short value) {
        clientCipher = SBSSHConstants.SSH2CipherStrings[value];
    }

    public void setServerKeySize(int value) {
        serverKeySize = value;
    }

    public void setUsername(String value) {
        username = value;
    }

    public void setServerCipher(short value) {
        serverCipher = SBSSHConstants.SSH2CipherStrings[value];
    }

    public String getServerCipher() {
        return serverCipher;
    }

    public void setRetryCount(int value) {
        retryCount = value;
    }

    public void setPassword(String value) {
        password = value;
    }

    public void setClientMac(short value) {
        clientMac = SBSSHConstants.SSH2MacStrings[value];
    }

    public int getClientKeySize() {
        return clientKeySize;
    }

    public void setMaxPacketSize(int value) {
        maxPacketSize = value;
    }

    public void setComment(String value) {
        comment = value;
    }

    public int getServerKeySize() {
        return serverKeySize;
    }

    public void setTimeout(int value) {
        timeout = value;
    }

    public void setDescription(String value) {
        description = value;
    }

    public void setServerMac(short value) {
        serverMac = SBSSHConstants.SSH2MacStrings[value];
    }

    public String getClientMac() {
        return clientMac;
    }

    /**
     * Compression names come from their own table, with the same out-of-range rule as the cipher
     * setters.
     */
    public void setClientCompression(short value) {
        clientCompression = SBSSHConstants.SSH2CompStrings[value];
    }

    public String getServerMac() {
        return serverMac;
    }

    public void setServerCompression(short value) {
        serverCompression = SBSSHConstants.SSH2CompStrings[value];
    }

    /**
     * Key exchange names follow the same lookup pattern, using the kex name table.
     */
    public void setKeyExchange(short value) {
        keyExchange = SBSSHConstants.SSH2KexStrings[value];
    }

    public String getHostKey() {
        return hostKey;
    }

    public void setPublicKeyAlgorithm(short value) {
        publicKeyAlgorithm = SBSSHConstants.SSH2PublicStrings[value];
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getKeyExchange() {
        return keyExchange;
    }

    public int getMaxPacketSize() {
        return maxPacketSize;
    }

    public String getPublicKeyAlgorithm() {
        return publicKeyAlgorithm;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getClientCompression() {
        return clientCompression;
    }

    public String getServerCompression() {
        return serverCompression;
    }

    public int getProtocolVersion() {
        // Any stored value other than 1, such as 0 or 3, is reported as 2.
        if (protocolVersion == 1) {
            return 1;
        }
        return 2;
    }

    public String getComment() {
        return comment;
    }

    public long getStartTime() {
        // Each call reruns the listeners first, so two reads can return different values if a
        // listener changes them in between.
        fetchTransferStats();
        return startTime;
    }

    public long getEndTime() {
        fetchTransferStats();
        return endTime;
    }

    /**
     * A listener (the SSH client's EventForwarder) fills in the bytes sent, the bytes received and
     * the close reason; without one the stored values stand.
     */
    private void fetchTransferStats() {
        if (algorithms == null)
            return;
        // The current field values are wrapped so that each listener sees what the previous one
        // left and can overwrite it; with two listeners, the second gets the first one's results.
        TSBLong sent = TSBLong.assign(startTime);
        TSBLong received = TSBLong.assign(endTime);
        TSBString reason = TSBString.assign(hostName);
        for (FileProgressListener alg : algorithms)
            alg.fireProgress(this, sent, received, reason);
        // Written back only after every listener has run, so an exception from a listener leaves
        // all three fields at their old values.
        startTime = sent.value;
        endTime = received.value;
        hostName = reason.value;
    }

    public String getDescription() {
        return description;
    }

    public String getHostName() {
        // Refreshed through the listeners in the same way as the time getters before returning.
        fetchTransferStats();
        return hostName;
    }
}
