/*
 * Holds the state of one open SFTP server handle: whether the slot is allocated, whether it refers
 * to a directory, its name, a file-info object, an end-of-file flag and an arbitrary attached
 * object. All state lives in protected fields behind plain getters and setters, so callers see no
 * checks or side effects. The constructor starts every flag at false and creates a fresh
 * TElSftpFileInfo, so getInfo is non-null on a new handle. Destroy releases that info object
 * before the base teardown.
 */
package obnorix.SFTPServer;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.SFTPCommon.TElSftpFileInfo;

public class TSBSftpHandle extends TSBBaseObject
{
    protected boolean FAllocated;
    protected boolean FInfoUsed;
    protected String FName;
    /**
     * Caller-attached object; Destroy does not release it, so whoever sets it keeps responsibility
     * for it.
     */
    protected org.freepascal.rtl.TObject FData;
    public boolean getAllocated( )
    {
        return this.FAllocated;
    }
    public boolean getDirectory( )
    {
        return this.FDirectory;
    }
    public boolean getInfoUsed( )
    {
        return this.FInfoUsed;
    }
    public String getName( )
    {
        return this.FName;
    }
    public void setAllocated( boolean Value )
    {
        this.FAllocated = Value;
    }
    public void setDirectory( boolean Value )
    {
        this.FDirectory = Value;
    }
    public void setInfoUsed( boolean Value )
    {
        this.FInfoUsed = Value;
    }
    public void setName( String Value )
    {
        this.FName = Value;
    }
    public TElSftpFileInfo getInfo( )
    {
        return this.FInfo;
    }
    public void setInfo( TElSftpFileInfo Value )
    {
        this.FInfo = Value;
    }
    public boolean getEof( )
    {
        return this.FEof;
    }
    public void setEof( boolean Value )
    {
        this.FEof = Value;
    }
    public org.freepascal.rtl.TObject getData( )
    {
        return this.FData;
    }
    public void setData( org.freepascal.rtl.TObject Value )
    {
        this.FData = Value;
    }
    protected boolean FDirectory;
    protected TElSftpFileInfo FInfo;
    protected boolean FEof;
    public TSBSftpHandle( )
    {
        super();
        this.FAllocated = false;
        this.FInfoUsed = false;
        // Created eagerly so code reading getInfo on a new handle never gets null.
        this.FInfo = new TElSftpFileInfo( );
        this.FEof = false;
        this.FDirectory = false;
    }

    public void Destroy( )
    {
        // freeAndNil works on a one-element array so it can both free the object and clear the
        // slot; copying slot 0 back leaves FInfo as freeAndNil left it.
        Object[] _f = new Object[] { this.FInfo };
        SBUtils.freeAndNil( _f );
        this.FInfo = (TElSftpFileInfo)_f[0];
        super.Destroy();
    }

    static 
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper( )
    {
    }

}
