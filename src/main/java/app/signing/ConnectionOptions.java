/*
 * Holds one item's network settings as public fields with plain getters and setters: local address
 * and port, speed limits, the IPv6 flag, DNS port, servers, mode and timeouts, and a general
 * timeout. copyFrom runs the base Item copy and then transfers every one of these fields. The DNS
 * servers are kept as one delimited string, and loadDNSServers splits it into separate entries
 * through fillFromString.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElStringList;

public class ConnectionOptions extends Item {

    public String localAddress = "";
    public int localPort;
    public int incomingSpeedLimit;
    public int outgoingSpeedLimit;
    public boolean useIPv6;
    public int dnsPort;
    public int dnsQueryTimeout;
    public int dnsTotalTimeout;
    public int dnsMode = 0;
    public String dnsServers = "";
    /**
     * Defaults to 60000. getTimeout and setTimeout read and write it with no range check.
     */
    public int timeout = 60000;

    public ConnectionOptions() {
        super();
    }

    // Splits a comma- or semicolon-separated list into trimmed entries.
    public static void fillFromString(TElStringList commandList, int flags, String s) {
        // The target list is emptied first, so its old entries never survive, even when s yields
        // no entries.
        commandList.clear();
        // Commas become semicolons so both separators split the same way. Outer spaces are trimmed
        // here and inner ones per entry below. Example: " a, b ;c" becomes "a; b ;c", which gives
        // the entries "a", "b" and "c".
        String normalized = CoreUtils.trimString(SBStrUtils.stringReplace(s, ",", ";"));
        String[] commands = SBStrUtils.stringSplit(normalized, ';', true);
        // A null split result counts as zero entries, and a count of 0 skips the loop below.
        int count = (commands != null ? commands.length : 0);
        if (count - 1 >= 0) {
            // Walks index 0 to count - 1 and ends through the explicit check at the end of each
            // pass.
            for (int index = 0; ; index++) {
                String trimmed = CoreUtils.trimString(commands[index]);
                commandList.add(trimmed);
                if (index == count - 1) break;
            }
        }
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int value) {
        timeout = value;
    }

    @Override
    public void copyFrom(Item source) {
        // A source of any other type goes to CoreUtils.throwInvalidObjectType before the base copy
        // or any field is touched.
        boolean isValid = source instanceof ConnectionOptions;
        if (!isValid) {
            CoreUtils.throwInvalidObjectType();
        }
        super.copyFrom(source);
        ConnectionOptions connectionOptions = (isValid ? (ConnectionOptions) source : null);
        // All eleven fields are copied, and the strings are assigned by reference.
        timeout = connectionOptions.timeout;
        localAddress = connectionOptions.localAddress;
        localPort = connectionOptions.localPort;
        incomingSpeedLimit = connectionOptions.incomingSpeedLimit;
        outgoingSpeedLimit = connectionOptions.outgoingSpeedLimit;
        useIPv6 = connectionOptions.useIPv6;
        dnsPort = connectionOptions.dnsPort;
        dnsServers = connectionOptions.dnsServers;
        dnsQueryTimeout = connectionOptions.dnsQueryTimeout;
        dnsTotalTimeout = connectionOptions.dnsTotalTimeout;
        dnsMode = connectionOptions.dnsMode;
    }

    public void setLocalAddress(String value) {
        localAddress = value;
    }

    /**
     * Replaces the given list's contents with the parsed dnsServers field.
     */
    public void loadDNSServers(TElStringList commandList) {
        fillFromString(commandList, dnsMode, dnsServers);
    }

    public void setUseIPv6(boolean value) {
        useIPv6 = value;
    }

    @Override
    public Item newInstance() {
        return new ConnectionOptions();
    }

    public void setLocalPort(int value) {
        localPort = value;
    }

    public void setDNSServers(String value) {
        dnsServers = value;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public void setIncomingSpeedLimit(int value) {
        incomingSpeedLimit = value;
    }

    public int getLocalPort() {
        return localPort;
    }

    public void setOutgoingSpeedLimit(int value) {
        outgoingSpeedLimit = value;
    }

    public int getIncomingSpeedLimit() {
        return incomingSpeedLimit;
    }

    public void setDNSPort(int value) {
        dnsPort = value;
    }

    public int getOutgoingSpeedLimit() {
        return outgoingSpeedLimit;
    }

    public void setDNSQueryTimeout(int value) {
        dnsQueryTimeout = value;
    }

    public boolean isUseIPv6() {
        return useIPv6;
    }

    public void setDNSTotalTimeout(int value) {
        dnsTotalTimeout = value;
    }

    public int getDNSPort() {
        return dnsPort;
    }

    public void setDNSMode(int value) {
        dnsMode = value;
    }

    public String getDNSServers() {
        return dnsServers;
    }

    public int getDNSQueryTimeout() {
        return dnsQueryTimeout;
    }

    public int getDNSTotalTimeout() {
        return dnsTotalTimeout;
    }

    public int getDNSMode() {
        return dnsMode;
    }
}
