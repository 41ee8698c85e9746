/*
 * Applies stored SSL settings to either server type in a fixed order: the predefined configuration
 * first, then cipher suites and elliptic curves parsed from text lists, then versions, options and
 * renegotiation mode. Both parsers accept entries split by ';' or ',', each optionally prefixed by
 * '+' or '-'. They apply entries in list order, so later entries override earlier ones. Either
 * server argument may be null and is then skipped, which lets one parser serve both server types.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.SSLCommon.SBSSLConstants;
import obnorix.SSLServer.TElSSLServer;
import obnorix.SSLServer.TElSimpleSSLServer;

public class ServerConfigurator extends SslSettings {
    public ServerConfigurator() {
        // Starts with SSL options 512 before any settings are applied.
        this.sslOptions = 512;
    }

    public void configureServer(TElSSLServer server) {
        server.configure(getPredefinedConfig());
        applyCipherSuites(null, server, getCipherSuites());
        applyEcCurves(null, server, getECCurves());
        server.setVersions(getVersionsShort());
        server.setOptions(getSSLOptionsShort());
        server.setRenegotiationAttackPreventionMode(getRenegotiationMode());
    }

    public void configureSimpleServer(TElSimpleSSLServer server) {
        server.configure(getPredefinedConfig());
        applyCipherSuites(server, null, getCipherSuites());
        applyEcCurves(server, null, getECCurves());
        server.setVersions(getVersionsShort());
        server.setOptions(getSSLOptionsShort());
        server.setRenegotiationAttackPreventionMode(getRenegotiationMode());
        // Only the simple server takes the extended TLS mode flag.
        server.setUseTLS(isExtendedTlsMode());
    }

    /**
     * Walks the list once. An entry matching a name in SSLCipherSuiteNames (case-insensitive)
     * turns that suite on or off, and names that match nothing are skipped silently. Example:
     * "-all;A;B" first disables every suite, then enables A with priority 10000 and B with 9999.
     */
    public void applyCipherSuites(TElSimpleSSLServer simpleServer, TElSSLServer sslServer, String cipherSuiteString) {
        boolean enable;
        int limit;
        String cipherSuites = SBStrUtils.stringReplace(cipherSuiteString, ",", ";");
        String[] cipherSuiteList = SBStrUtils.stringSplit(cipherSuites, ';', true);
        if (cipherSuiteList != null) {
            limit = cipherSuiteList.length;
        } else {
            limit = 0;
        }

        // Nothing is done for an empty or null list.
        if (limit - 1 >= 0) {
            // enabled suites get descending priorities in list order
            int defaultPriority = 10000;
            int i = 0;
            while (true) {
                String cipherSuiteName = cipherSuiteList[i];
                // a leading '-' disables the suite, '+' or no sign enables it
                if (cipherSuiteName.charAt(CoreUtils.baseIndex()) == '-') {
                    enable = false;
                } else {
                    enable = true;
                }

                if (cipherSuiteName.charAt(CoreUtils.baseIndex()) == '-' || cipherSuiteName.charAt(CoreUtils.baseIndex()) == '+') {
                    cipherSuiteName = SBStrUtils.stringRemove(cipherSuiteName, 1, 1);
                }

                // The keyword "all" is matched case-sensitively and switches every suite index
                // from 0 to 241 without assigning priorities. The name lookup below still runs for
                // it afterwards.
                if (cipherSuiteName != null && cipherSuiteName.equals("all")) {
                    int cipherSuite = 0;
                    do {
                        if (simpleServer != null) {
                            simpleServer.setCipherSuite((short) cipherSuite, enable);
                        }

                        if (sslServer != null) {
                            sslServer.setCipherSuite((short) cipherSuite, enable);
                        }

                        cipherSuite++;
                    } while (cipherSuite != 242);
                }

                // A linear search for the first name matching the entry; on a match the suite is
                // set and the scan ends.
                int cipherSuite = 0;
                while (true) {
                    if (SBStrUtils.stringEquals(cipherSuiteName, SBSSLConstants.SSLCipherSuiteNames[cipherSuite], true)) {
                        if (simpleServer != null) {
                            simpleServer.setCipherSuite((short) cipherSuite, enable);
                        }

                        if (sslServer != null) {
                            sslServer.setCipherSuite((short) cipherSuite, enable);
                        }

                        if (enable) {
                            if (simpleServer != null) {
                                simpleServer.setCipherSuitePriority((short) cipherSuite, defaultPriority);
                            }

                            if (sslServer != null) {
                                sslServer.setCipherSuitePriority((short) cipherSuite, defaultPriority);
                            }

                            // Only enabled suites consume a priority, so disabled entries leave
                            // the descending sequence unbroken.
                            defaultPriority--;
                        }
                    } else {
                        // No match yet: try the next index, and after index 241 give up on this
                        // entry.
                        cipherSuite++;
                        if (cipherSuite != 242) {
                            continue;
                        }
                    }

                    // Advances to the next entry. Breaking out of the scan restarts it from index
                    // 0 for that entry, and the method returns after the last entry.
                    i++;
                    if (i == limit) {
                        return;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Parses curves the same way applyCipherSuites parses suites, matching names in
     * SSLEllipticCurvesNames, but curve indices run from 1 to 30 and no priorities are set.
     */
    public void applyEcCurves(TElSimpleSSLServer simpleServer, TElSSLServer sslServer, String curveSuiteString) {
        boolean enable;
        int limit;
        String curveSuites = SBStrUtils.stringReplace(curveSuiteString, ",", ";");
        String[] curveSuiteList = SBStrUtils.stringSplit(curveSuites, ';', true);
        if (curveSuiteList != null) {
            limit = curveSuiteList.length;
        } else {
            limit = 0;
        }

        if (limit - 1 >= 0) {
            int i = 0;
            while (true) {
                String curveSuiteName = curveSuiteList[i];
                // a leading '-' disables the curve, '+' or no sign enables it
                if (curveSuiteName.charAt(CoreUtils.baseIndex()) == '-') {
                    enable = false;
                } else {
                    enable = true;
                }

                if (curveSuiteName.charAt(CoreUtils.baseIndex()) == '-' || curveSuiteName.charAt(CoreUtils.baseIndex()) == '+') {
                    curveSuiteName = SBStrUtils.stringRemove(curveSuiteName, 1, 1);
                }

                // A case-sensitive "all" switches every curve from 1 to 30.
                if (curveSuiteName != null && curveSuiteName.equals("all")) {
                    int curveSuite = 1;
                    do {
                        if (simpleServer != null) {
                            simpleServer.setECCurves(curveSuite, enable);
                        }

                        if (sslServer != null) {
                            sslServer.setECCurves(curveSuite, enable);
                        }

                        curveSuite++;
                    } while (curveSuite != 31);
                }

                int curveSuite = 1;
                while (true) {
                    if (SBStrUtils.stringEquals(curveSuiteName, SBSSLConstants.SSLEllipticCurvesNames[curveSuite], true)) {
                        if (simpleServer != null) {
                            simpleServer.setECCurves(curveSuite, enable);
                        }

                        if (sslServer != null) {
                            sslServer.setECCurves(curveSuite, enable);
                        }
                    } else {
                        curveSuite++;
                        if (curveSuite != 31) {
                            continue;
                        }
                    }

                    i++;
                    if (i == limit) {
                        return;
                    }
                    break;
                }
            }
        }
    }
}
