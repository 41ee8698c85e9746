/*
 * Implements SshSettingsDelegate on a TElSimpleSSHClient by sending each setting to a terminal or
 * session property. Timeout maps to terminal columns, port to rows, retries to width, bufferSize
 * to height, password to terminal type, host to the environment text and secure to the
 * request-terminal flag. The key bytes stay in this object, setUser is ignored, and getUser
 * returns null. terminalInfo is read from the client once, in the constructor. With a null client
 * every setter does nothing and the getters return 0, "" or false.
 */
package app.signing;

import obnorix.SSHClient.TElSimpleSSHClient;
import obnorix.SSHCommon.TElTerminalInfo;

public class TerminalAdapter extends ManagedBase implements SshSettingsDelegate {

    protected TElSimpleSSHClient client;
    protected TElTerminalInfo terminalInfo;
    protected byte[] envBytes = new byte[0];

    public TerminalAdapter(TElSimpleSSHClient client) {
        this.client = client;
        this.terminalInfo = (client != null ? client.getTerminalInfo() : null);
    }

    @Override
    public final int getTimeout() {
        return (terminalInfo != null) ? terminalInfo.getCols() : 0;
    }

    @Override
    public final void setTimeout(int value) {
        if (terminalInfo != null) {
            terminalInfo.setCols(value);
        }
    }

    @Override
    public final void setHost(String host) {
        if (client != null) {
            client.getEnvironment().setText(host);
        }
    }

    @Override
    public final void setSecure(boolean value) {
        if (client != null) {
            client.setRequestTerminal(value);
        }
    }

    @Override
    public final void setKey(byte[] envStrings) {
        // Stored through CoreUtils.copyOfBytes. getKey returns this stored array itself, and
        // before any call the array is empty.
        this.envBytes = CoreUtils.copyOfBytes(envStrings);
    }

    @Override
    public final int getPort() {
        return (terminalInfo != null) ? terminalInfo.getRows() : 0;
    }

    @Override
    public final void setUser(String s) {
    }

    @Override
    public final void setPort(int value) {
        if (terminalInfo != null) {
            terminalInfo.setRows(value);
        }
    }

    @Override
    public final int getRetries() {
        return (terminalInfo != null) ? terminalInfo.getWidth() : 0;
    }

    @Override
    public final void setRetries(int value) {
        if (terminalInfo != null) {
            terminalInfo.setWidth(value);
        }
    }

    @Override
    public final void setPassword(String s) {
        if (terminalInfo != null) {
            terminalInfo.setTerminalType(s);
        }
    }

    @Override
    public final int getBufferSize() {
        return (terminalInfo != null) ? terminalInfo.getHeight() : 0;
    }

    @Override
    public final void setBufferSize(int value) {
        if (terminalInfo != null) {
            terminalInfo.setHeight(value);
        }
    }

    @Override
    public final String getHost() {
        return (client != null) ? client.getEnvironment().getText() : "";
    }

    @Override
    public final String getUser() {
        return null;
    }

    @Override
    public final String getPassword() {
        return (terminalInfo != null) ? terminalInfo.getTerminalType() : "";
    }

    @Override
    public final boolean isSecure() {
        return (client != null) ? client.getRequestTerminal() : false;
    }

    @Override
    public final byte[] getKey() {
        return envBytes;
    }
}
