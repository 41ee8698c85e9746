/*
 * Public, unchecked connection fields; port is a short, so it is capped at 32767.
 */
package app.signing;

class HostCredentials {

    public String host;
    public short port;
    public String username;
    public String password;
    public String domain;
    public String alias;

    public HostCredentials() {
    }

}
