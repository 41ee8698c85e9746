/*
 * Nine properties, each with a getter and a setter: timeout, host, secure flag, key, port, user,
 * retries, password and buffer size. The key is passed as a raw byte array.
 */
package app.signing;

public interface SshSettingsDelegate {

    int getTimeout();

    void setTimeout(int value);

    void setHost(String value);

    void setSecure(boolean isSecure);

    void setKey(byte[] key);

    int getPort();

    void setPort(int port);

    void setUser(String user);

    int getRetries();

    void setRetries(int value);

    void setPassword(String password);

    int getBufferSize();

    void setBufferSize(int value);

    String getHost();

    String getUser();

    String getPassword();

    boolean isSecure();

    byte[] getKey();

}
