/*
 * Record for one tar entry: a base header, an optional UStar header flagged by HasUStar, and the
 * entry's file position and size.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TElTarEntryLow extends FpcBaseRecordType
{
    public TElBaseTarHeaderLow Base;
    public boolean HasUStar;
    public TElUStarTarHeaderLow UStar;
    public long FilePos;
    public long FileSize;

    public TElTarEntryLow()

    {
        Base = new TElBaseTarHeaderLow();
        UStar = new TElUStarTarHeaderLow();
    }

    /**
     * Builds a fresh entry and deep-copies both nested headers into it, so the clone shares no
     * header objects with this one.
     */
    @Override
    public final Object clone()
    {
        TElTarEntryLow result = new TElTarEntryLow();
        Base.fpcDeepCopy(result.Base);
        result.HasUStar = HasUStar;
        UStar.fpcDeepCopy(result.UStar);
        result.FilePos = FilePos;
        result.FileSize = FileSize;
        return result;
    }

    /**
     * The copy runs from this record into the argument, including the nested headers.
     */
    @Override
    public final void fpcDeepCopy(FpcBaseRecordType __source)
    {
        TElTarEntryLow _Self = (TElTarEntryLow) __source;
        Base.fpcDeepCopy(_Self.Base);
        _Self.HasUStar = HasUStar;
        UStar.fpcDeepCopy(_Self.UStar);
        _Self.FilePos = FilePos;
        _Self.FileSize = FileSize;
    }

    /**
     * Both nested records are already allocated by the constructor, so this only resets their
     * contents.
     */
    public final void fpcInitializeRec()
    {
        /* record 'Base' type 'TElBaseTarHeaderLow' */
        Base.fpcInitializeRec();
        /* record 'UStar' type 'TElUStarTarHeaderLow' */
        UStar.fpcInitializeRec();
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }


}
