/*
 * Copies option objects onto socket, SSL, simple SSL and FTPS client objects through the library's
 * setters, and maps cipher suite names to codes and back. configureSimpleClient first runs
 * configureBaseClient for DNS, local binding, speed limits and proxy settings, then applies SSL
 * settings. configureFtpClient hands the FTPS client's inner SSL client to configureSSLClient.
 * Both SSL paths pass ';' or ',' separated strings to applyCipherSuites, applyECCurves and
 * applyTlsOptions, which read signed tokens and change client settings one at a time;
 * applyTlsOptions passes srvname commands to setServerName. A null options object leaves the
 * settings it would have covered untouched.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElSocket;
import obnorix.FTPSClient.TElSimpleFTPSClient;
import obnorix.SSLClient.TElBaseSocketClient;
import obnorix.SSLClient.TElCustomSimpleSSLClient;
import obnorix.SSLClient.TElSSLClient;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.SBSSLConstants;
import obnorix.SSLCommon.TSBSSLFragmentLength;

/**
 * Support for configurating (Tcp/Ssl) clients.
 */
public class ClientConfigurator
{

    /**
     * Returns the code of cipher suite with the specified name. Returns 0 if not found.
     */
    public static int findCipherSuite(String suiteName)
    {
        int retVal = 0;
        // The bound 242 covers codes 0 to 241, the same range that cipherSuiteName accepts and
        // that applyCipherSuites walks, so all three read the same table entries.
        for (int i = 0; i < 242; i++)
            if (SBStrUtils.stringEquals(suiteName, SBSSLConstants.SSLCipherSuiteNames[i], true))
            {
                retVal = i;
                break;
            }

        return retVal;
    }

    /**
     * Returns the name of cipher suite with the specified code. Returns empty string if not found.
     */
    public static String cipherSuiteName(int code)
    {
        // Codes outside 0..241 return an empty string instead of indexing past the table; for
        // example, both -1 and 242 give "".
        return (code < 0 || code > 241) ? "" : SBSSLConstants.SSLCipherSuiteNames[code];
    }

    /**
     * Configures socket settings.
     */
    public static void configureSocket(TElSocket socket, ConnectionOptions connOpts)
    {
        // With null options nothing on the socket is changed, not even DNS.
        if (connOpts != null)
        {
            // settings for DNS
            connOpts.loadDNSServers(socket.getDNS().getServers());
            // The cast keeps only the low 16 bits of the int, so a port such as 40000 is passed as
            // the short -25536.
            socket.getDNS().setPort((short)connOpts.getDNSPort());
            socket.getDNS().setQueryTimeout(connOpts.getDNSQueryTimeout());
            socket.getDNS().setTotalTimeout(connOpts.getDNSTotalTimeout());

            // Modes other than 1, 2 and 3 leave the enabled flag, the allowed statuses and the
            // security flag as they were. Modes 2 and 3 differ only in the status value passed and
            // in whether security is used.
            switch (connOpts.getDNSMode())
            {
                case 1:
                    // DNS disabled
                    socket.getDNS().setEnabled(false);
                    break;

                case 2:
                    // DNS enabled without security
                    socket.getDNS().setEnabled(true);
                    socket.getDNS().setAllowStatuses((byte)11);
                    socket.getDNS().setUseSecurity(false);
                    break;

                case 3:
                    // DNS enabled with security
                    socket.getDNS().setEnabled(true);
                    socket.getDNS().setAllowStatuses((byte)8);
                    socket.getDNS().setUseSecurity(true);
                    break;
            }

            // local address, port etc
            socket.getOutgoingLocalBinding().setLocalIntfAddress(connOpts.getLocalAddress());
            socket.getOutgoingLocalBinding().setPort(connOpts.getLocalPort());

            // speed limits and other params
            socket.setIncomingSpeedLimit(connOpts.getIncomingSpeedLimit());
            socket.setOutgoingSpeedLimit(connOpts.getOutgoingSpeedLimit());
            socket.setUseIPv6(connOpts.isUseIPv6());
        }
    }

    /**
     * configureSSLClient copes with a null sslOpts itself, so it is called unconditionally.
     * Session resumption is then set on the FTPS client rather than the inner SSL client, because
     * configureSSLClient never sets that flag.
     */
    public static void configureFtpClient(TElSimpleFTPSClient client, SslSettings sslOpts)
    {
        configureSSLClient(client.getSSLClient(), sslOpts);

        if (sslOpts != null) {
            client.setUseSSLSessionResumption(sslOpts.isSessionResume());
        }
    }

    /**
     * Uses the same DNS handling as configureSocket, plus a socket timeout, through the client's
     * own setters. Proxy settings are rebuilt from scratch whenever authOpts is given.
     */
    public static void configureBaseClient(TElBaseSocketClient client, ConnectionOptions connOpts, AuthSettings authOpts)
    {
        if (connOpts != null)
        {
            connOpts.loadDNSServers(client.getDNS().getServers());
            client.getDNS().setPort((short)connOpts.getDNSPort());
            client.getDNS().setQueryTimeout(connOpts.getDNSQueryTimeout());
            client.getDNS().setTotalTimeout(connOpts.getDNSTotalTimeout());

            switch (connOpts.getDNSMode())
            {
                case 1:
                    client.getDNS().setEnabled(false);
                    break;

                case 2:
                    client.getDNS().setEnabled(true);
                    client.getDNS().setAllowStatuses((byte)11);
                    client.getDNS().setUseSecurity(false);
                    break;

                case 3:
                    client.getDNS().setEnabled(true);
                    client.getDNS().setAllowStatuses((byte)8);
                    client.getDNS().setUseSecurity(true);
                    break;
            }

            client.setSocketTimeout(connOpts.getTimeout());
            client.setLocalAddress(connOpts.getLocalAddress());
            client.setLocalPort(connOpts.getLocalPort());
            client.setIncomingSpeedLimit(connOpts.getIncomingSpeedLimit());
            client.setOutgoingSpeedLimit(connOpts.getOutgoingSpeedLimit());
            client.setUseIPv6(connOpts.isUseIPv6());
        }

        // Every SOCKS and web tunnel value is cleared before the new proxy is applied, so
        // switching from SOCKS to tunneling, or turning the proxy off, keeps nothing from an
        // earlier configuration. With null authOpts the current proxy settings stay as they are.
        if (authOpts != null)
        {
            // reset socks settings
            client.setUseSocks(false);
            client.setSocksUserCode("");
            client.setSocksPassword("");
            client.setSocksServer("");
            client.setSocksPort(0);
            client.setSocksAuthentication(0);
            client.setSocksUseIPv6(false);

            // reset web tunneling settings
            client.setUseWebTunneling(false);
            client.setWebTunnelUserId("");
            client.setWebTunnelPassword("");
            client.setWebTunnelAddress("");
            client.setWebTunnelPort(0);
            client.getWebTunnelRequestHeaders().setText("");
            client.getWebTunnelResponseHeaders().setText("");
            client.setWebTunnelAuthentication(0);

            // apply new settings according to the current proxy type
            if (authOpts.isUseProxy() && authOpts.getProxyTypeCode() != 0)
            {
                // Codes 1 and 2 select SOCKS and code 3 selects web tunneling. Any other nonzero
                // code leaves both disabled after the reset above.
                switch(authOpts.getProxyTypeCode())
                {
                    case 1:
                    case 2:
                        client.setUseSocks(true);
                        client.setSocksUserCode(authOpts.getUsername());
                        client.setSocksPassword(authOpts.getPassword());
                        client.setSocksResolveAddress(false);
                        client.setSocksServer(authOpts.getServer());
                        client.setSocksPort(authOpts.getPort());
                        client.setSocksUseIPv6(authOpts.isUseIPv6());

                        // SOCKS accepts only authentication codes 0 and 1. Any other code reaches
                        // CoreUtils.throwError after server, port and credentials have already
                        // been written to the client.
                        if (authOpts.getAuthTypeCode() == 0)
                            client.setSocksAuthentication(0);
                        else if (authOpts.getAuthTypeCode() == 1)
                            client.setSocksAuthentication(1);
                        else
                            CoreUtils.throwError("The specified authentication type is not supported by SOCKS");

                        if (authOpts.getProxyTypeCode() == 1)
                            client.setSocksVersion(0);
                        else
                            client.setSocksVersion(1);
                        
                        break;
                        
                    // The tunnel takes its authentication from getAuthType, not from the code
                    // checked in the SOCKS branch. Response headers are emptied again, so only the
                    // request headers come from authOpts.
                    case 3:
                        client.setUseWebTunneling(true);
                        client.setWebTunnelAddress(authOpts.getServer());
                        client.setWebTunnelPassword(authOpts.getPassword());
                        client.setWebTunnelPort(authOpts.getPort());
                        client.setWebTunnelUserId(authOpts.getUsername());
                        client.getWebTunnelRequestHeaders().setText(authOpts.getRequestHeaders());
                        client.getWebTunnelResponseHeaders().setText("");
                        client.setWebTunnelAuthentication(authOpts.getAuthType());
                        break;
                }
            }
        }
    }

    /**
     * Runs configureBaseClient before any SSL setting. Cipher suites, curves and TLS extensions
     * are written to the inner client returned by getClient(), while the other SSL values go to
     * the wrapper.
     */
    public static void configureSimpleClient(TElCustomSimpleSSLClient client, ConnectionOptions connOpts,
                                             AuthSettings authOpts, SslSettings sslOpts)
    {
        configureBaseClient(client, connOpts, authOpts);
        // The predefined configuration is applied before the individual setters, so the values
        // that follow are the last ones written.
        if (sslOpts != null)
        {
            // settings specific to TElSSlClient
            client.configure(sslOpts.getPredefinedConfig());
            client.setVersions((short)sslOpts.getVersionsShort());
            client.setUseSSLSessionResumption(sslOpts.isSessionResume());
            client.setForceResumeIfDestinationChanges(sslOpts.isForceResumeIfDestinationChanges());
            client.setUseExtendedMasterSecret(sslOpts.isUseExtendedMasterSecret());

            // other settings
            client.setSSLOptions((short)sslOpts.getSSLOptionsShort());
            client.setRenegotiationAttackPreventionMode(sslOpts.getRenegotiationMode());
            client.setAutoValidateCertificates(sslOpts.isVerifyPeer());

            applyCipherSuites(client.getClient(), sslOpts.getCipherSuites());

            // elliptic curves
            applyECCurves(client.getClient(), sslOpts.getECCurves());

            // applyTlsOptions is only reached for a non-empty string; null and "" both give len 0.
            String tlsOptions = sslOpts.getTlsExtensions();
            int len = tlsOptions != null ? tlsOptions.length() : 0;
            if (len > 0)
                applyTlsOptions(client.getClient(), sslOpts.getTlsExtensions());
        }
    }

    /**
     * Called from applyTlsOptions with its opCode as mode: 0 (from '*') replaces the list, 1 (from
     * '+') adds and -1 (from '-') deletes. ServerNameEntry only bundles the client and host name
     * for the duplicate lookup. Example with names A and B present: "*srvname(C)" leaves only C,
     * "+srvname(A)" adds nothing because A is found, and "-srvname(B)" removes B.
     */
    protected static void setServerName(TElSSLClient client, int mode, String serverName)
    {
        final ServerNameEntry entry = new ServerNameEntry();
        entry.client = client;
        entry.hostName = serverName;

        // An empty host name clears all names. Modes 0 and 1 then set bit 0x10 in the client
        // options, and any other mode clears it.
        if (CoreUtils.isNullOrEmpty(entry.hostName))
        {
            entry.client.getExtensions().getServerName().clear();

            if ((mode == 0) || (mode == 1))
                entry.client.setOptions((short)(entry.client.getOptions() | 0x10));
            else
                entry.client.setOptions((short)(entry.client.getOptions() & ~0x10));
        }
        else
        {
            // A non-empty name always clears bit 0x10 and enables the extension, even when the
            // mode is delete.
            entry.client.setOptions((short)(entry.client.getOptions() & ~0x10));
            entry.client.getExtensions().getServerName().setEnabled(true);

            if (mode == 0) // replace
                entry.client.getExtensions().getServerName().clear();

            if ((mode == 0) || (mode == 1)) // add or replace
            {
                // The lookup ignores case, so a name that differs only in case is not added a
                // second time.
                if (entry.findServerNameIndex() < 0)
                {
                    int idx = entry.client.getExtensions().getServerName().add();
                    entry.client.getExtensions().getServerName().getName(idx).setName(entry.hostName);
                }
            }
            else // delete
            {
                final int idx = entry.findServerNameIndex();
                if (idx >= 0)
                    entry.client.getExtensions().getServerName().remove(idx);
            }
        }
    }

    /**
     * Applies the same SSL values as configureSimpleClient directly to a bare SSL client, writing
     * the option bits through setOptions. Session resumption and forced resumption are not set
     * here.
     */
    public static void configureSSLClient(TElSSLClient client, SslSettings sslOpts)
    {
        if (sslOpts != null)
        {
            // settings for TElSSlClient
            client.configure(sslOpts.getPredefinedConfig());
            client.setVersions((short)sslOpts.getVersionsShort());
            client.setUseExtendedMasterSecret(sslOpts.isUseExtendedMasterSecret());

            // other settings
            client.setOptions((short)sslOpts.getSSLOptionsShort());
            client.setRenegotiationAttackPreventionMode(sslOpts.getRenegotiationMode());
            client.setAutoValidateCertificates(sslOpts.isVerifyPeer());

            applyCipherSuites(client, sslOpts.getCipherSuites());
            applyECCurves(client, sslOpts.getECCurves());
        }

        if (sslOpts != null)
        {
            // TLS extensions are applied after the other settings, so an "ems" command in them
            // overrides the extended master secret flag set above on this same client.
            String tlsOptions = sslOpts.getTlsExtensions();
            int len = tlsOptions != null ? tlsOptions.length() : 0;
            if (len > 0)
                applyTlsOptions(client, sslOpts.getTlsExtensions());
        }
    }

    /**
     * Reads a list such as "all;-X;Y". A token starting with '-' disables its suite and any other
     * token enables it; a leading '+' or '-' is removed before the name is matched. Tokens are
     * applied in list order, so later tokens win over earlier ones.
     */
    protected static void applyCipherSuites(TElSSLClient client, String value)
    {
        int i;
        String CipherName;
        boolean Enable;
        int Counter;
        String[] Names;

        // Commas are turned into semicolons so either separator works. A null split result gives
        // zero loop passes.
        value = SBStrUtils.stringReplace(value, ",", ";");
        Names = SBStrUtils.stringSplit(value, (char)';', true);

        // enabled suites get descending priorities in the order they are listed
        Counter = 10000;
        for (i = 0; i < (Names != null ? Names.length : 0); i++)
        {
            CipherName = Names[i];
            Enable = ((CipherName).charAt(CoreUtils.baseIndex()) != '-');

            if (((CipherName).charAt(CoreUtils.baseIndex()) == '-') || ((CipherName).charAt(CoreUtils.baseIndex()) == '+'))
            {
                CipherName = SBStrUtils.stringRemove(CipherName, 1, 1);
            }

            // "all" is compared case-sensitively and switches every code 0..241 without assigning
            // priorities. So "-all;A" disables everything, then enables A with priority 10000.
            if (CipherName != null && CipherName.equals("all"))
            {
                for (int j = 0; j < 242; j++)
                {
                    client.setCipherSuite((short)j, Enable);
                }
            }

            // Names that match no table entry are ignored without error; break stops at the first
            // matching code.
            for (int j = 0; j < 242; j++)
            {
                if (SBStrUtils.stringEquals(CipherName, SBSSLConstants.SSLCipherSuiteNames[j], true))
                {
                    client.setCipherSuite((short)j, Enable);
                    // Counter drops only for enabled matches. For "A;-B;C", A gets 10000, B is
                    // disabled with no priority, and C gets 9999.
                    if (Enable)
                    {
                        client.setCipherSuitePriority((short)j, Counter);
                        Counter--;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Follows the same token rules as applyCipherSuites, but for curve codes 1 to 30 and with no
     * priorities. Code 0 is never changed, not even by "all".
     */
    protected static void applyECCurves(TElSSLClient client, String value)
    {
        int i;
        String CurveName;
        boolean Enable;
        String[] Names;

        value = SBStrUtils.stringReplace(value, ",", ";");
        Names = SBStrUtils.stringSplit(value, (char)';', true);

        for (i = 0; i < (Names != null ? Names.length : 0); i++)
        {
            CurveName = Names[i];
            Enable = ((CurveName).charAt(CoreUtils.baseIndex()) != '-');

            if (((CurveName).charAt(CoreUtils.baseIndex()) == '-') || ((CurveName).charAt(CoreUtils.baseIndex()) == '+'))
            {
                CurveName = SBStrUtils.stringRemove(CurveName, 1, 1);
            }
            
            if (CurveName != null && CurveName.equals("all"))
            {
                for (int j = 1; j < 31; j++)
                {                
                    client.setECCurves(j, Enable);
                }
            }

            for (int j = 1; j < 31; j++)
            {
                if (SBStrUtils.stringEquals(CurveName, SBSSLConstants.SSLEllipticCurvesNames[j], true))
                {
                    client.setECCurves(j, Enable);
                    break;
                }
            }
        }
    }

    /**
     * Reads commands such as "+mfl(1024);-stateless;*srvname(H)". The first character sets opCode
     * to 1 for '+', -1 for '-' and 0 for '*'; a command with any other first character is skipped.
     * Keys are lower-cased before comparison, and an unknown key has no effect.
     */
    public static void applyTlsOptions(TElSSLClient client, String value)
    {
        int i;
        int opCode;
        String strValue;
        String[] strCommands;
        int PosValue;
        String strKey;
        String strExtName;

        int len = value != null ? value.length() : 0;
        if (len == 0)
            return;

        value = SBStrUtils.stringReplace(value, ",", ";");
        strCommands = SBStrUtils.stringSplit(value, (char)';', true);

        for (i = 0; i < (strCommands != null ? strCommands.length : 0); i++)
        {
            opCode = 0;

            if ((strCommands[i]).charAt(CoreUtils.baseIndex()) == '-')
                opCode = -1;
            else if ((strCommands[i]).charAt(CoreUtils.baseIndex()) == '+')
                opCode = 1;
            else if ((strCommands[i]).charAt(CoreUtils.baseIndex()) == '*')
                opCode = 0;
            else
                continue;

            // The sign is dropped. When a '(' follows the name, the key is the text before it and
            // the value is the text inside the parentheses; without one, the whole rest is the key
            // and the value is empty. "+mfl(1024)" gives key "mfl" and value "1024".
            strExtName = SBStrUtils.stringSubstring(strCommands[i], 2);

            PosValue = SBStrUtils.stringIndexOf(strExtName, '(');
            if (PosValue >= 1)
            {
                strValue = SBStrUtils.stringSubstring(strExtName, PosValue);

                if (SBStrUtils.stringStartsWith(strValue, "("))
                    strValue = SBStrUtils.stringSubstring(strValue, 2);

                if (SBStrUtils.stringEndsWith(strValue, ")"))
                    strValue = SBStrUtils.stringSubstring(strValue, 1, ((strValue != null ? strValue.length() : 0)) - 1);

                strKey = SBStrUtils.stringSubstring(strExtName, 1, PosValue - 1);
            }
            else
            {
                strKey = strExtName;
                strValue = "";
            }

            strKey = SBStrUtils.stringToLower(strKey);
            if (SBStrUtils.stringEquals(strKey, "mfl"))
            {
                // '*' (opCode 0) keeps the current enabled state but still lets a value set the
                // length.
                if (opCode == 1) /* if we enabling mfl */
                    client.getExtensions().getMaxFragmentLength().setEnabled(true);
                else
                if (opCode == -1) /* if we disabling mfl */
                    client.getExtensions().getMaxFragmentLength().setEnabled(false);

                // Only 512, 1024, 2048 and 4096 set a length; any other value leaves the length as
                // it was.
                if ((strValue != null ? strValue.length() : 0) > 0)
                {
                    if (SBStrUtils.stringEquals(strValue, "512"))
                        client.getExtensions().getMaxFragmentLength().setMaxLength(TSBSSLFragmentLength.fl512);
                    else
                    if (SBStrUtils.stringEquals(strValue, "1024"))
                        client.getExtensions().getMaxFragmentLength().setMaxLength(TSBSSLFragmentLength.fl1024);
                    else
                    if (SBStrUtils.stringEquals(strValue, "2048"))
                        client.getExtensions().getMaxFragmentLength().setMaxLength(TSBSSLFragmentLength.fl2048);
                    else
                    if (SBStrUtils.stringEquals(strValue, "4096"))
                        client.getExtensions().getMaxFragmentLength().setMaxLength(TSBSSLFragmentLength.fl4096);
                }
            }
            else
            if (SBStrUtils.stringEquals(strKey, "srvname"))
            {
                setServerName(client, opCode, strValue);
            }
            else
            if (SBStrUtils.stringEquals(strKey, "stateless"))
            {
                // stateless and ems follow the same pattern: '*' leaves the flag unchanged.
                if (opCode == 1) /* if we enabling stateless */
                    client.getExtensions().setStatelessTLS(true);
                else
                if (opCode == -1) /* if we disabling stateless */
                    client.getExtensions().setStatelessTLS(false);
            }
            else
            if (SBStrUtils.stringEquals(strKey, "ems"))
            {
                if (opCode == 1) /* if we enabling EMS */
                    client.setUseExtendedMasterSecret(true);
                else
                if (opCode == -1) /* if we disabling EMS */
                    client.setUseExtendedMasterSecret(false);
            }
            else
            if (SBStrUtils.stringEquals(strKey, "pskmodes"))
            {
                // Unlike mfl, '*' also enables PSK exchange modes here. A non-empty value first
                // clears both flags, and each is set again only when stringIndexOf finds its name
                // in the value. The value is matched as written, since only the key was
                // lower-cased.
                if ((opCode == 1) || (opCode == 0))
                {
                    client.getExtensions().getPSKExchangeModes().setEnabled(true);

                    if ((strValue != null ? strValue.length() : 0) > 0)
                    {
                        client.getExtensions().getPSKExchangeModes().setPSKOnly(false);
                        client.getExtensions().getPSKExchangeModes().setPSKWithDHE(false);

                        if (SBStrUtils.stringIndexOf(strValue, "pskonly") >= 1)
                            client.getExtensions().getPSKExchangeModes().setPSKOnly(true);

                        if (SBStrUtils.stringIndexOf(strValue, "pskwithdhe") >= 1)
                            client.getExtensions().getPSKExchangeModes().setPSKWithDHE(true);
                    }
                }
                else
                if (opCode == -1)
                    client.getExtensions().getPSKExchangeModes().setEnabled(false);
            }
            else
            if (SBStrUtils.stringEquals(strKey, "srtp"))
            {
                // Only '+' configures SRTP; '*' and '-' both disable it. The value lists
                // colon-separated profiles followed by the MKI in hex. For example,
                // "+srtp(1:5:0A)" adds profiles 1 and 5 and sets the MKI from "0A".
                if (opCode == 1) /* if we enabling SRTP */
                {
                    String[] profileNames = SBStrUtils.stringSplit(strValue, ':', false);
                    // With fewer than two parts the whole method returns, so later commands in the
                    // list are not applied and SRTP keeps its previous state.
                    if ((profileNames == null) || (profileNames.length < 2)) // note: at least MKI length must be set
                        return;

                    // Each "+srtp" command replaces the profile list rather than adding to it.
                    client.getExtensions().getUseSRTP().clear();

                    for (int j = 0; j < (profileNames != null ? profileNames.length : 0) - 1; j++)
                    {
                        // A part is matched, ignoring case, against the names of profile IDs 1, 2,
                        // 5 and 6. Any other text is read as a number, and text that doesn't parse
                        // yields -1 and is skipped.
                        int profileID = -1;

                        if (SBStrUtils.stringCompareIgnoreCase(profileNames[j], SBSSLCommon.getSRTPProfileNameByID(1)) == 0)
                            profileID = 1;
                        else
                        if (SBStrUtils.stringCompareIgnoreCase(profileNames[j], SBSSLCommon.getSRTPProfileNameByID(2)) == 0)
                            profileID = 2;
                        else
                        if (SBStrUtils.stringCompareIgnoreCase(profileNames[j], SBSSLCommon.getSRTPProfileNameByID(5)) == 0)
                            profileID = 5;
                        else
                        if (SBStrUtils.stringCompareIgnoreCase(profileNames[j], SBSSLCommon.getSRTPProfileNameByID(6)) == 0)
                            profileID = 6;
                        else
                            profileID = SBStrUtils.strToIntDef(profileNames[j], -1); // numeric profile IDs are accepted too

                        if (profileID != -1)
                            client.getExtensions().getUseSRTP().addProfile(profileID);
                    }

                    // The last part is always taken as the MKI, never as a profile.
                    client.getExtensions().getUseSRTP().setSrtpMKI(CoreUtils.hexToBytes(profileNames[(profileNames != null ? profileNames.length : 0) - 1]));

                    client.getExtensions().getUseSRTP().setEnabled(true);
                }
                else // otherwise SRTP is disabled
                    client.getExtensions().getUseSRTP().setEnabled(false);
            }
        }
    }
}
