/*
 * Splits a URL into scheme, credentials, host, port, path, query and fragment, and turns the query
 * into name/value pairs kept in two parallel string lists that are matched by position. parse
 * first resets every field and both lists, then fills one-element arrays through the library's
 * parseURL and unpacks them into the fields. After that it splits the query on '&' and splits each
 * part on '='. getParam looks up a name in the names list and returns the entry at the same index
 * of the values list.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElStringList;

public class UrlParser extends ManagedBase {
    protected String scheme;
    protected String username;
    protected String host;
    protected String path;
    protected int port;
    protected String fragment;
    protected String query;
    protected String password;
    /**
     * Holds one entry per query part, in order; paramValues holds the value at the same index.
     */
    protected TElStringList paramNames;
    protected TElStringList paramValues;

    public String getParam(String name, String defValue) 
    {
        
        // indexOf finds the first match, so if a name repeats, its first value is returned; a name
        // that is absent gives defValue.
        int idx = paramNames.indexOf(name);
        if (idx >= 0) 
            return paramValues.getString(idx);
        else 
            return defValue;
    
    }

    
    protected void reset() {
        {
            scheme = "";
            username = "";
            host = "";
            path = "";
            port = 0;
            fragment = "";
            query = "";
            password = "";
            paramNames.clear();
            paramValues.clear();
        };
    }

    public void parse(String URL) {
        {
            int i = 0, cnt = 0;
            String s;
            
            reset();
            
            // Each one-element array acts as an out-parameter that parseURL writes into.
            short[] uPort = {0};
            String[] uShceme = {""};
            String[] uUsername = {""};
            String[] uHost = {""};
            String[] uPath = {""};
            String[] uFragment = {""};
            String[] uPassword = {""};
            String[] uQuery = {""};
            
            SBStrUtils.parseURL(URL, true, uShceme, uUsername, uHost, uPath, uPort, uFragment, uPassword, uQuery);
            
            username = CoreUtils.unpackString(uUsername);
            host = CoreUtils.unpackString(uHost);
            path = CoreUtils.unpackString(uPath);
            port = CoreUtils.unpackShort(uPort);
            fragment = CoreUtils.unpackString(uFragment);
            query = CoreUtils.unpackString(uQuery);
            password = CoreUtils.unpackString(uPassword);
            scheme = CoreUtils.unpackString(uShceme);
            s = query; 
            if (SBStrUtils.stringStartsWith(s, "?"))
                s = SBStrUtils.stringSubstring(s, 2); 
            String[] qparamarr = SBStrUtils.stringSplit(s, '&', true);
            // A null result from the split counts as zero parameters, so both lists stay empty.
            cnt = (qparamarr == null) ? 0 : qparamarr.length;
            for (i = 0; i < cnt; i += 1) {
                String[] n = {""};
                String[] v = {""};
                boolean res = SBStrUtils.stringSplitPV(qparamarr[i], n, v, '=');
                // When stringSplitPV reports failure, the whole part is kept as the name with an
                // empty value, so the two lists still line up by index.
                if (!res)
                { 
                    n[0] = qparamarr[i]; v[0] = ""; 
                }     
                
                paramNames.add(n[0]);
                paramValues.add(v[0]);
            }
        };
    }

    /** Constructor. */
    public UrlParser() {
        super();
        paramNames = new TElStringList();
        paramValues = new TElStringList();
        // The lists must be created before reset, because reset clears them.
        reset();
    }
}
