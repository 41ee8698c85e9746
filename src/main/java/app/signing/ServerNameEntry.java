/*
 * Pairs an SSL client with a host name so setServerName can find that name's index in the client's
 * server name list; the match ignores case and the result is -1 when the name is absent.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.SSLClient.TElSSLClient;

final class ServerNameEntry
{
    public TElSSLClient client;
    public String hostName;

    public ServerNameEntry() {}

    public int findServerNameIndex()
    {
        final int Count = client.getExtensions().getServerName().getCount();
        for (int i = 0; i < Count; i++)
            if (SBStrUtils.stringEqualsIgnoreCase(client.getExtensions().getServerName().getName(i).getName(), hostName))
                return i;

        return -1;
    }
}
