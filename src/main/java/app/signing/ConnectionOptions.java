package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElStringList;

/**
 * Plain option record; timeout starts at 60000 and text fields start empty, not null.
 */
public class ConnectionOptions extends Item {

    public String user = "";
    public int retryCount;
    public int port;
    public int bufferSize;
    public boolean enabled;
    public int windowSize;
    public int maxPacket;
    public int limit;
    public int flags = 0;
    public String commands = "";
    public int timeout = 60000;

    public ConnectionOptions() {
        super();
    }

    // Splits a comma- or semicolon-separated list into trimmed entries.
    public static void fillFromString(TElStringList commandList, int flags, String s) {
        commandList.clear();
        // Trimming the whole string first drops leading and trailing blanks around the outer
        // items.
        String normalized = CoreUtils.trimString(SBStrUtils.stringReplace(s, ",", ";"));
        String[] commands = SBStrUtils.stringSplit(normalized, ';', true);
        int count = (commands != null ? commands.length : 0);
        // With no parts the loop is skipped and the list is left empty; the flags parameter is not
        // used.
        if (count - 1 >= 0) {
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
        boolean isValid = source instanceof ConnectionOptions;
        if (!isValid) {
            CoreUtils.throwInvalidObjectType();
        }
        // The base fields are copied before this class's own fields.
        super.copyFrom(source);
        ConnectionOptions connectionOptions = (isValid ? (ConnectionOptions) source : null);
        timeout = connectionOptions.timeout;
        user = connectionOptions.user;
        retryCount = connectionOptions.retryCount;
        port = connectionOptions.port;
        bufferSize = connectionOptions.bufferSize;
        enabled = connectionOptions.enabled;
        windowSize = connectionOptions.windowSize;
        commands = connectionOptions.commands;
        maxPacket = connectionOptions.maxPacket;
        limit = connectionOptions.limit;
        flags = connectionOptions.flags;
    }

    public void setUser(String value) {
        user = value;
    }

    /**
     * Replaces the given list's contents with the parsed commands field.
     */
    public void loadCommands(TElStringList commandList) {
        fillFromString(commandList, flags, commands);
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    @Override
    public Item newInstance() {
        return new ConnectionOptions();
    }

    public void setRetryCount(int value) {
        retryCount = value;
    }

    public void setCommands(String value) {
        commands = value;
    }

    public String getUser() {
        return user;
    }

    public void setPort(int value) {
        port = value;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setBufferSize(int value) {
        bufferSize = value;
    }

    public int getPort() {
        return port;
    }

    public void setWindowSize(int value) {
        windowSize = value;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setMaxPacket(int value) {
        maxPacket = value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setLimit(int value) {
        limit = value;
    }

    public int getWindowSize() {
        return windowSize;
    }

    public void setFlags(int value) {
        flags = value;
    }

    public String getCommands() {
        return commands;
    }

    public int getMaxPacket() {
        return maxPacket;
    }

    public int getLimit() {
        return limit;
    }

    public int getFlags() {
        return flags;
    }
}
