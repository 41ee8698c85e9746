/*
 * Resolves host names from the system hosts file, caching its lines as "name=address" entries in a
 * string list guarded by a read/write synchronizer. Both resolve methods first call updateNeeded,
 * which compares the file's size and modification time with the last values seen. They reload
 * through loadEntries only when either value changed, then scan the cache under a read lock.
 * "localhost" is answered with loopback addresses without touching the file. The constructor
 * chooses the file path from the operating system.
 */
package obnorix.Base;

import java.io.File;
import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElDNSHostsFileManager extends TObject
{
/**
 * loadEntries holds this for writing and both resolve methods hold it for reading.
 */
protected TElSharedResource FSynchronizer = new TElSharedResource();
/**
 * Each entry is a lowercased host name, "=", then the address, so a line with one address and
 * three names yields three entries.
 */
protected TElStringList FHostsEntries = new TElStringList();
protected String FHostFilePath; 
protected Date FLastFileTime; 
/**
 * -1 cannot equal a real file length, so the first check of an existing file reports a change and
 * triggers a load.
 */
protected long FLastFileSize = -1;

    protected final void updateHostFilePath()
    {
		if (!( SBUtils.isWindowsOS()) )
			FHostFilePath = "/etc/hosts";
		else
		{
			String windir = System.getenv( "windir" );
			// If windir is unset, the path starts with a bare backslash.
			FHostFilePath = ( windir == null ? "" : windir ) + "\\System32\\drivers\\etc\\hosts" ;
		}
    }

    public void Destroy(  )
    {
	SBUtils.acquireGlobalLock();
	// The global reference is cleared only when it points to this instance, so destroying another
	// manager leaves the shared one in place.
	if ( (java.lang.Object)this == SBSocket.G_DNSHostsFileManager ) 	    
	    SBSocket.G_DNSHostsFileManager = null;
	SBUtils.releaseGlobalLock();
	Object[] synchronizerRef = { FSynchronizer };
	SBUtils.freeAndNil( synchronizerRef );
	FSynchronizer = (TElSharedResource) synchronizerRef[ 0 ];
	Object[] entriesRef = { FHostsEntries };
	SBUtils.freeAndNil( entriesRef );
	FHostsEntries = (TElStringList) entriesRef[ 0 ];
	
        super.Destroy();
    }

protected final boolean updateNeeded(  )
{
    
    boolean Result = false;
    try
    {
	// A missing file does not throw here: its length and time read as zero, isFile is false, and
	// the method returns false while keeping the stored values.
	File f = new File( FHostFilePath );
	long FileSize = f.length();
	Date LastFileTime = SBDateUtils.unixTimeToDateTime( f.lastModified() );
	// The stored size and time change only when a change is reported, so the next call compares
	// against this snapshot.
	if ( f.isFile() &&  ( !java.util.Objects.equals( FLastFileTime, LastFileTime ) || FLastFileSize != FileSize) )
	{
	    Result = true;
	    FLastFileSize = FileSize;
	    FLastFileTime = LastFileTime;
	}
    }
    catch ( Throwable e )
    {
    }
	
    return Result;
}
    /*
    TElDNSHostsFileManager/ loadEntries
    
    Description:
    Loads the hosts file into the internal string list.
    */
protected final void loadEntries()
{
    int idx = 0;
    int idx2 = 0;
    String s = "";
    byte[] data = new byte[0];
    TElFileStream stream = null;
    TElStringList el = null;
    TElStringList ed = null;
    TElStringTokenizer et = null;
	    

    el = new TElStringList();
    ed = new TElStringList();
    et = new TElStringTokenizer();
    et.setDelimiters( " \t" );
    et.setTrimSpaces( true );
    et.setReturnEmptyTokens( false );
    // The write lock is held from before the file is read until the finally block, so readers
    // never see the list cleared and partly refilled.
    FSynchronizer.waitToWrite();
    try
    {
	try
	{
	    stream = new TElFileStream( FHostFilePath, 66 ) ;
	    try
	    {
		data = (byte[]) ( system.fpc_setlength_dynarr_generic( data, new byte[ (int)( SBStreams.streamSize( stream ) ) ], false, true ));
		stream.read( data, 0, data.length);
		el.setText( SBUtils.stringOfBytes( data ) );
	    }
	    finally
	    {
		SBUtils.freeAndNil( new Object[]{ stream } );
		SBUtils.releaseArray( new byte[][]{ data } );
	    }
	}
	catch ( Throwable e )
	{
	    //the hosts file could not be read; keep the current entries
	    return;
	}
	// Clearing happens only after the whole file was read, so a read failure returns earlier with
	// the old entries kept, and the outer finally still frees the helpers and releases the lock.
	FHostsEntries.clear();
	for ( idx = 0, idx2 = el.getCount() ; idx  < idx2 ; idx++ )
	{
	    ed.clear();
	    s = SBStrUtils.stringTrim( el.getString( idx ) );
	    // Empty lines and lines whose first non-blank character is '#' add nothing.
	    if ( ( s == null ? 0 : s.length() ) == 0 || s.charAt( 0 ) == '#' )
	    {
		continue;
	    }
	    et.setSourceString( s );
	    et.getAll( ed );
	    // A line needs an address plus at least one name, so a lone token is skipped.
	    if ( ed.getCount() <= 1 ) continue;
				
	    for ( int tokenIdx = 1, idx3 = ed.getCount() ; tokenIdx < idx3 ; tokenIdx++ )
	    {
		try
		{
                    FHostsEntries.add( SBStrUtils.stringToLower( ed.getString( tokenIdx ) ) + "=" + ed.getString( 0 ) );
		}
		catch ( Throwable e )
		{
		}
	    }

	}
    }
       
    finally
    {
	SBUtils.freeAndNil( new Object[]{ el } );
	SBUtils.freeAndNil( new Object[]{ ed } );
	SBUtils.freeAndNil( new Object[]{ et } );
	FSynchronizer.done();
    }
}// loadEntries

    public TElDNSHostsFileManager(  )
    {
	super();
	updateHostFilePath();
    }


/*
    TElDNSHostsFileManager/ resolve (stringlist version)

    Description:
    Resolves the given host name using the Hosts file.
    
    Notes: 
    The resolve result is stored in the IP list. 
    */
public final boolean resolve( String hostname, TElStringList ip, TElIPAddressVersionPreference VersionPreference )
{
    boolean Result;
    int lastIdx = 0;
    int idx = 0;
    String lhn = "";
    String ne = "";
    
    Result = false;
    if ( ip != null )
    {
	lhn=SBStrUtils.stringToLower( hostname );
	// A non-zero result means the name is not "localhost", so the cache is used; "localhost"
	// itself gets both loopback addresses.
	if ( system.fpc_unicodestr_compare_equal( lhn, "localhost" ) != 0 )
	{
	    if ( updateNeeded() ) loadEntries();
	    // ip is cleared only on the cache path; in the localhost branch the loopback addresses are
	    // appended to whatever ip already holds.
	    ip.clear();
	    FSynchronizer.waitToRead();
	    try
	    {
		for ( idx = 0, lastIdx = FHostsEntries.getCount() - 1 ; idx <= lastIdx ; idx++ )
		{
		    ne = FHostsEntries.getString( idx );
		    // "=" is appended to the prefix so "web" does not match "webmail=...", and every
		    // address listed for the name is appended in cache order.
		    if ( SBStrUtils.stringStartsWith( ne, lhn + "=", false ) ) 
			ip.add( SBStrUtils.stringSubstring( ne, ( SBStrUtils.stringIndexOf( ne, '=' ) + 1 ) ) );
		}
	    }
	    finally
	    {
		FSynchronizer.done();
	    }

	}
	else
	{
	    ip.add( "127.0.0.1" );
	    ip.add( "::1" );
	}
	// A null ip list returns false without any lookup.
	Result = ip.getCount() > 0;
    }

    return Result;
}//resolve 
    /*
    TElDNSHostsFileManager/ resolve (string version)

    Description:
    Resolves the given host name using the Hosts file.
    */
    public final String resolve( String hostname, TElIPAddressVersionPreference VersionPreference )
    {
	String Result = "";
	String lhn = "";
	    
	lhn = SBStrUtils.stringToLower( hostname );
	if ( system.fpc_unicodestr_compare_equal( lhn, "localhost" ) != 0)
	{
	    
	    if ( updateNeeded ( ) ) loadEntries();
	    FSynchronizer.waitToRead();
	    try
	    {
		// Looks the name up as a key of the name=address entries and yields a single address even
		// when the file lists several, and VersionPreference is not consulted on this path.
		Result = FHostsEntries.value( lhn );
	    }
	    finally
	    {
		FSynchronizer.done();
	    }
	    return Result;
	}
	else {
	    Result = VersionPreference.fpcOrdinal() != 2 ? "127.0.0.1" : "::1" ;
	}
	
	return Result;
    }//resolve string version


    public static void fpc_init_typed_consts_helper(){
    }
    static { fpc_init_typed_consts_helper(); }
}//class TElDNSHostsFileManager
