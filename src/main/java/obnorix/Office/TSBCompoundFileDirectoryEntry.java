/*
 * A mutable record of public fields for one directory entry: a fixed 32-char name buffer with a
 * separate length, type and color bytes, three int links, a class UUID, state bits, two times, a
 * start sector and a size. initialize() gives the UUID a value, clone() and fpcDeepCopy() copy
 * every field, and release() passes the UUID through SBUtils.freeAndNil.
 */
package obnorix.Office;

import java.util.UUID;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;

public final class TSBCompoundFileDirectoryEntry extends FpcBaseRecordType
{
    /**
     * Each instance owns its own 32-slot array, and the copy methods write into the destination's
     * array, so two records never share it.
     */
    public char[] Name = new char[32];
    public short NameLength;
    public byte ObjectType;
    public byte ColorFlag;
    public int LeftSiblingID;
    public int RightSiblingID;
    public int ChildID;
    /**
     * Null on a freshly constructed record until initialize() runs.
     */
    public java.util.UUID CLSID;
    public int StateBits;
    public long CreationTime;
    public long ModifiedTime;
    public int StartingSector;
    public long StreamSize;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public final void initialize()
    {
        // Without this call clone() copies a null CLSID and release() hands null to freeAndNil.
        this.CLSID = new java.util.UUID(0L, 0L);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public final Object clone()
    {
        TSBCompoundFileDirectoryEntry Result = new TSBCompoundFileDirectoryEntry();
        system.fpc_copy_shallow_array(this.Name, Result.Name, -1, -1);
        // Masking to 16 bits and casting back keeps the value: -2 & 65535 is 65534, and the cast
        // returns -2.
        Result.NameLength = (short)(this.NameLength & 65535);
        Result.ObjectType = (byte)(this.ObjectType & 255);
        Result.ColorFlag = (byte)(this.ColorFlag & 255);
        Result.LeftSiblingID = this.LeftSiblingID;
        Result.RightSiblingID = this.RightSiblingID;
        Result.ChildID = this.ChildID;
        // The UUID reference is shared rather than duplicated; java.util.UUID has no setters, so
        // neither record can change the other's value.
        Result.CLSID = this.CLSID;
        Result.StateBits = this.StateBits;
        Result.CreationTime = this.CreationTime;
        Result.ModifiedTime = this.ModifiedTime;
        Result.StartingSector = this.StartingSector;
        Result.StreamSize = this.StreamSize;
        return Result;
    }

    @Override
    public final void fpcDeepCopy(FpcBaseRecordType __dest)
    {
        // Throws ClassCastException if __dest is another record type; the destination is filled in
        // place.
        TSBCompoundFileDirectoryEntry Result = (TSBCompoundFileDirectoryEntry)__dest;
        system.fpc_copy_shallow_array(this.Name, Result.Name, -1, -1);
        Result.NameLength = (short)(this.NameLength & 65535);
        Result.ObjectType = (byte)(this.ObjectType & 255);
        Result.ColorFlag = (byte)(this.ColorFlag & 255);
        Result.LeftSiblingID = this.LeftSiblingID;
        Result.RightSiblingID = this.RightSiblingID;
        Result.ChildID = this.ChildID;
        Result.CLSID = this.CLSID;
        Result.StateBits = this.StateBits;
        Result.CreationTime = this.CreationTime;
        Result.ModifiedTime = this.ModifiedTime;
        Result.StartingSector = this.StartingSector;
        Result.StreamSize = this.StreamSize;
    }

    public final void release()
    {
        // The UUID goes into a one-element array so freeAndNil can replace the reference, and the
        // slot is read back into CLSID afterwards.
        Object[] dispValues = new Object [] {this.CLSID};
        SBUtils.freeAndNil(dispValues);
        this.CLSID = (UUID)dispValues[0];
    }
}
