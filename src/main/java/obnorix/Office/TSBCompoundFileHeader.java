/*
 * A mutable record of public fields for a file header: an 8-byte signature, a class UUID, version,
 * byte-order and sector-shift shorts, sector counts and starting positions, and a fixed table of
 * 109 ints. Nothing here reads or writes bytes; the values are only held and copied. initialize()
 * gives the UUID a value, clone() builds a new record and fpcDeepCopy() fills a given one with the
 * same field values, and release() passes the UUID through SBUtils.freeAndNil and stores back what
 * that call leaves.
 */
package obnorix.Office;

import java.util.UUID;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;

public final class TSBCompoundFileHeader extends FpcBaseRecordType
{
    /**
     * Allocated per instance; the copy methods fill the destination's own array rather than
     * replacing it, so the arrays stay separate objects.
     */
    public byte[] Signature = new byte[8];
    /**
     * Null until initialize() runs, so a header must be initialized before it is cloned or
     * released.
     */
    public java.util.UUID CLSID;
    public short MinorVersion;
    public short MajorVersion;
    public short ByteOrder;
    public short SectorShift;
    public short MiniSectorShift;
    public short Reserved1;
    public int Reserved2;
    public int DirectorySectorsCount;
    public int FATSectorsCount;
    public int FirstDirectorySector;
    public int TransactionSignatureNumber;
    public int MiniStreamCutoffSize;
    public int FirstMiniFATSector;
    public int MiniFATSectorsCount;
    public int FirstDIFATSector;
    public int DIFATSectorsCount;
    /**
     * Fixed at 109 slots; a copy writes into the destination's table in place.
     */
    public int[] DIFAT = new int[109];

    static
    {
        fpc_init_typed_consts_helper();
    }

    public final void initialize()
    {
        // Sets the UUID from two zero halves so that CLSID is not null afterwards.
        this.CLSID = new java.util.UUID(0L, 0L);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public final Object clone()
    {
        TSBCompoundFileHeader Result = new TSBCompoundFileHeader();
        system.fpc_copy_shallow_array(this.Signature, Result.Signature, -1, -1);
        // Shares the UUID reference; both headers then hold the same immutable UUID object.
        Result.CLSID = this.CLSID;
        // Each short is masked to 16 bits and cast back, which keeps it: -1 & 65535 is 65535, and
        // the cast returns -1.
        Result.MinorVersion = (short)(this.MinorVersion & 65535);
        Result.MajorVersion = (short)(this.MajorVersion & 65535);
        Result.ByteOrder = (short)(this.ByteOrder & 65535);
        Result.SectorShift = (short)(this.SectorShift & 65535);
        Result.MiniSectorShift = (short)(this.MiniSectorShift & 65535);
        Result.Reserved1 = (short)(this.Reserved1 & 65535);
        Result.Reserved2 = this.Reserved2;
        Result.DirectorySectorsCount = this.DirectorySectorsCount;
        Result.FATSectorsCount = this.FATSectorsCount;
        Result.FirstDirectorySector = this.FirstDirectorySector;
        Result.TransactionSignatureNumber = this.TransactionSignatureNumber;
        Result.MiniStreamCutoffSize = this.MiniStreamCutoffSize;
        Result.FirstMiniFATSector = this.FirstMiniFATSector;
        Result.MiniFATSectorsCount = this.MiniFATSectorsCount;
        Result.FirstDIFATSector = this.FirstDIFATSector;
        Result.DIFATSectorsCount = this.DIFATSectorsCount;
        // The new record's DIFAT array was created by its field initializer, so this copies into a
        // distinct 109-slot array.
        system.fpc_copy_shallow_array(this.DIFAT, Result.DIFAT, -1, -1);
        return Result;
    }

    @Override
    public final void fpcDeepCopy(FpcBaseRecordType __dest)
    {
        // The cast throws ClassCastException unless __dest is a TSBCompoundFileHeader; its
        // Signature and DIFAT arrays keep their identity and only their contents change.
        TSBCompoundFileHeader Result = (TSBCompoundFileHeader)__dest;
        system.fpc_copy_shallow_array(this.Signature, Result.Signature, -1, -1);
        Result.CLSID = this.CLSID;
        Result.MinorVersion = (short)(this.MinorVersion & 65535);
        Result.MajorVersion = (short)(this.MajorVersion & 65535);
        Result.ByteOrder = (short)(this.ByteOrder & 65535);
        Result.SectorShift = (short)(this.SectorShift & 65535);
        Result.MiniSectorShift = (short)(this.MiniSectorShift & 65535);
        Result.Reserved1 = (short)(this.Reserved1 & 65535);
        Result.Reserved2 = this.Reserved2;
        Result.DirectorySectorsCount = this.DirectorySectorsCount;
        Result.FATSectorsCount = this.FATSectorsCount;
        Result.FirstDirectorySector = this.FirstDirectorySector;
        Result.TransactionSignatureNumber = this.TransactionSignatureNumber;
        Result.MiniStreamCutoffSize = this.MiniStreamCutoffSize;
        Result.FirstMiniFATSector = this.FirstMiniFATSector;
        Result.MiniFATSectorsCount = this.MiniFATSectorsCount;
        Result.FirstDIFATSector = this.FirstDIFATSector;
        Result.DIFATSectorsCount = this.DIFATSectorsCount;
        system.fpc_copy_shallow_array(this.DIFAT, Result.DIFAT, -1, -1);
    }

    public final void release()
    {
        // One-element array lets freeAndNil replace the reference; the slot is read back into
        // CLSID so the field reflects what the call left.
        Object[] dispValues = new Object [] {this.CLSID};
        SBUtils.freeAndNil(dispValues);
        this.CLSID = (UUID)dispValues[0];
    }
}
