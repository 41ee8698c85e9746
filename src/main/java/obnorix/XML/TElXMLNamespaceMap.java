/*
 * Maps namespace prefixes to URIs using two parallel string lists, where the same index pairs a
 * prefix with its URI. Every change adds or removes entries in both lists together to keep them
 * aligned. Unless disabled, the map starts with the empty default prefix bound to an empty URI and
 * the reserved xml prefix bound to its fixed URI. Lookups scan for the first matching entry in
 * either direction.
 */
package obnorix.XML;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

public class TElXMLNamespaceMap extends TObject 
{
    /**
     * Initialized before any constructor body runs, so constructors can call addNamespace.
     */
    protected TElStringList FPrefixes = new TElStringList();
    protected TElStringList FURIs = new TElStringList(); 
    protected boolean FAllowDefaultPrefixOverride;
    protected boolean FNoDefaultPrefixes;

    /**
     * Copies every entry of the other map except those with an empty prefix, so the default
     * namespace is never carried over.
     */
    public final void add(TElXMLNamespaceMap map, boolean skipExistent)
    {
        int i = map.getCount()-1;
        if (i >= 0)
        {
            for (int j = 0; j <= i; j++)
            {
                if ((map.getPrefix(j) != null ? map.getPrefix(j).length() : 0) > 0)
                    this.addNamespace(map.getPrefix(j), map.getURI(j), skipExistent);
            }
        }
    }

    /**
     * Replaces the URI of a prefix that is already present instead of adding a duplicate.
     */
    public final void addNamespace(String prefix, String uri)
    {
        this.addNamespace(prefix, uri, true);
    }

    /**
     * An empty prefix with a non-empty URI is rejected unless override is allowed, so ("", "")
     * passes but ("", "u") throws by default. With skipExistent false, a duplicate prefix is
     * appended, and lookups still find the first one.
     */
    public final void addNamespace(String prefix, String uri, boolean skipExistent)
    {
        if ((prefix != null ? prefix.length() : 0) == 0 && (uri != null ? uri.length() : 0) > 0 && !(FAllowDefaultPrefixOverride))
            throw new EElXMLError(725056, "Cannot override default prefix");
        int i = FPrefixes.indexOf(prefix);
        if (i < 0 || !skipExistent)
        {
            FPrefixes.add(prefix);
            FURIs.add(uri);
        }
        else
        {
            FURIs.setString(i, uri);
        }
    }

    /**
     * Empties both lists, then restores the two default entries unless defaults are disabled.
     */
    public final void clear()
    {
        FPrefixes.clear();
        FURIs.clear();
        if (!FNoDefaultPrefixes)
        {
            this.addNamespace("", ""); 
            this.addNamespace("xml", "http://www.w3.org/XML/1998/namespace");
        }
    }

    public TElXMLNamespaceMap()
    {   
        super();

        FAllowDefaultPrefixOverride = false;

        FNoDefaultPrefixes = false;


        this.addNamespace("", ""); 
        this.addNamespace("xml", "http://www.w3.org/XML/1998/namespace");

    }

    public TElXMLNamespaceMap(boolean noDefaultPrefixes, boolean allowDefaultPrefixOverride)
    {   
        super();

        FNoDefaultPrefixes = noDefaultPrefixes;

        FAllowDefaultPrefixOverride = allowDefaultPrefixOverride;

        if (!(noDefaultPrefixes))
        {
            this.addNamespace("", ""); 
            this.addNamespace("xml", "http://www.w3.org/XML/1998/namespace");
        }
    }

    @Override
    public void Destroy()
    {
        Object[] FPrefixesHolder = new Object[1];
        FPrefixesHolder[0] = FPrefixes;
        SBUtils.freeAndNil(FPrefixesHolder);
        FPrefixes = (TElStringList)(FPrefixesHolder[0]);

    
        Object[] FURIsHolder = new Object[1];
        FURIsHolder[0] = FURIs;
        SBUtils.freeAndNil(FURIsHolder);
        FURIs = (TElStringList)(FURIsHolder[0]);

        super.Destroy();
    }


    /**
     * Returns "" both for an unknown prefix and for a prefix bound to an empty URI.
     */
    public final String findNamespace(String prefix)
    {
        String result;
        int i;
        result = "";
    
        i = FPrefixes.indexOf(prefix);
        if (i < 0)
            result = "";
        else
            result = FURIs.getString(i);
        return result;
    }


    /**
     * Returns "" for an unknown URI, which cannot be told apart from the default prefix.
     */
    public final String findPrefix(String uri)
    {
        String result;
        int i;
        result = "";
    
        i = FURIs.indexOf(uri);
        if (i < 0)
            result = "";
        else
            result = FPrefixes.getString(i);
        return result;
    }


    public final int getCount()
    {
        int result;
        result = FPrefixes.getCount();
        return result;
    }


    public final String getPrefix(int i)
    {
        String result;
        result = "";
    
        if (i < 0 || FPrefixes.getCount() <= i)
            throw new EElXMLError(724995, "Index out of bounds (%d).", i);
        else
            result = FPrefixes.getString(i);
        return result;
    }


    public final String getURI(int i)
    {
        String result;
        result = "";
    
        if (i < 0 || FURIs.getCount() <= i)
            throw new EElXMLError(724995, "Index out of bounds (%d).", i);
        else
            result = FURIs.getString(i);
        return result;
    }


    /**
     * Removes only the first entry with this prefix, at the same index in both lists, and does
     * nothing when the prefix is absent.
     */
    public final void removeNamespace(String prefix)
    {
        int index;
        index = FPrefixes.indexOf(prefix);
        if (index >= 0)
        {
            FPrefixes.removeAt(index);
            FURIs.removeAt(index);
        } 
    } 


    static 
    {
        fpc_init_typed_consts_helper();
    }

    
    public static void fpc_init_typed_consts_helper()
    {
    }
}
