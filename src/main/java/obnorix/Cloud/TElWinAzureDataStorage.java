package obnorix.Cloud;

import org.freepascal.rtl.TObject;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;

public class TElWinAzureDataStorage extends TElCustomDataStorage {
    protected TElHTTPSClient FHTTPClient  ;
    protected String FAccountName  ;
    protected String FAccountKey  ;
    /**
     * Copy timeout value, 30000 by default.
     */
    protected int FCopyTimeout = 30000;


    protected String FSecMetadataID = "eldosdefsecinfo";
    protected String FContentLengthMetadataID = "eldoscontentlength";

    protected boolean FUseCRCCheck = false;
    protected boolean FUsePadding = true;
    protected boolean FUseURLEncoding = true;
    protected boolean FDevMode = false;
    protected boolean FUseSSL  ;
    protected boolean FUseDelayedPut  ;
    /**
     * -1 is the default maximum blob size.
     */
    protected long FDefaultMaxBlobSize = -1L;

    protected long FProxyProcessed  ;
    protected long FProxyTotal  ;
    /**
     * Progress state for proxied transfers: processed and total counts plus the progress callback
     * currently being forwarded to.
     */
    protected TSBDataStorageProgressFunc FProxyCurrProgressFunc = new TSBDataStorageProgressFunc();
    protected TSBWinAzureBeforeRequestSigningEvent FOnBeforeRequestSigning = new TSBWinAzureBeforeRequestSigningEvent();

    protected TElStringList FAzHeaders = new TElStringList();

    protected TElMemoryStream FOutputStream = new TElMemoryStream();
    // characters allowed in container names: base alphabet and the extra separators
    static char[] validateContainerNameAlphabet;
    static char[] validateContainerNameExtraChars;

    static {
        validateContainerNameAlphabet = new char[]{'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
                'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9'};
        validateContainerNameExtraChars = new char[]{'.', '-'};
    }

    @Override
    public void Destroy ()
    {
        // freeAndNil takes an Object[] holder so it can clear the reference; reading the slot back
        // stores the cleared value into the field.
        Object[] outputStreamRef = new Object[]{ FOutputStream };
        SBUtils.freeAndNil(outputStreamRef);
        FOutputStream = (TElMemoryStream) outputStreamRef[0];
        Object[] azHeadersRef = new Object[]{ FAzHeaders };
        SBUtils.freeAndNil(azHeadersRef);
        FAzHeaders = (TElStringList) azHeadersRef[0];
        // Owned streams and lists are released before the base class is torn down.
        super.Destroy ();
    }

    @Override
    protected boolean dsIsFeatureSupported(TSBDSDataStorageFeature feature)
    {
        boolean Result = true;
        // Dumping is skipped when no dumper is installed or its level ordinal is 0, so the log
        // string is only built when it will be written.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSIsFeatureSupported", "Feat: " + SBStrUtils.intToStr(feature.fpcOrdinal()));
        // only the first eight features (ordinals 0..7) are supported
        if (Integer.compareUnsigned(feature.fpcOrdinal(), 8) >= 0)
            Result = false;
        return Result;
    }

    // raw block writes are not supported by this storage
    @Override
    protected void dsRawWriteBlock(TElStream Stream, long BlockOffset, long BlockSize, byte[] Block, boolean AlreadyPadded, long[] PaddingSize, TElCustomDataStorageObject Entry, TObject Origin, TSBDataStorageProgressFunc ProgressFunc)
    {
        // Always throws; code 129026 identifies the unsupported operation to callers.
        throw new EElWinAzureDataStorageError(129026, "Unsupported operation");
    }

    static {
        // Runs after the static alphabet tables are set up, since static initializers execute in
        // textual order.
        fpc_init_typed_consts_helper();
    }
}
