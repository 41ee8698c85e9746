/*
 * Reads a stream of OpenPGP packets one header byte at a time. Each packet goes to an entity
 * object returned by the OnPacket handler, and the bodies of packets that get no entity are read
 * and thrown away. Input comes from the OnRead handler, or from a TElStream in processStream, and
 * anything an entity writes is passed on through OnWrite with the user data that process stored.
 * In synchronous mode process loops over packets until a zero header byte, end of input, an abort,
 * or a handler that declines to continue. In async mode process only resets the state, and each
 * dataAvailable call either reads a header byte and starts an entity or forwards to the current
 * entity, whose finish event sends the state back to header reading.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;

public class TElPGPStreamProcessor extends TObject
{
    /**
     * Synchronous-mode holding area for the packet header byte read by process. onEntityRead hands
     * these bytes to the entity before asking for fresh input, so the entity's load sees the
     * packet from its header byte.
     */
    byte[] FBuffer;
    
    /**
     * Entity being loaded in async mode. dataAvailable sets it after the header byte, later
     * dataAvailable calls feed it, and onEntityFinish may free it. assign copies the reference,
     * not the object.
     */
    TElPGPEntity FCurrentEntity;
    
    /**
     * Async-mode counterpart of FBuffer. It holds the header byte read in the lsHeader state until
     * the entity's first reads through onEntityRead use it up.
     */
    byte[] FHeaderBytes;
    
    /**
     * End flag, set from the Aborted result of every doRead call and also set when processing is
     * told to stop. Exposed as the Empty property.
     */
    boolean FLast;
    
    /**
     * lsHeader means the next dataAvailable call reads a packet header byte; any other state
     * forwards dataAvailable to FCurrentEntity.
     */
    TSBPGPLoadState FLoadState;
    
    /**
     * Passed as the user data argument to every OnRead call; process stores its Sender argument
     * here.
     */
    TObject FReadUserData;
    
    /**
     * Passed to OnWrite for every entity write; process stores its UserData argument here.
     */
    TObject FWriteUserData;
    
    /**
     * Handler asked for an entity for each packet tag; with no handler assigned every packet is
     * skipped in sync mode or loaded by a stub in async mode.
     */
    TSBPGPPacketEvent FOnPacket = new TSBPGPPacketEvent();
    
    /**
     * Source of all input bytes; with no handler doRead reports Aborted at once.
     */
    TSBPGPReadEvent FOnRead = new TSBPGPReadEvent();
    
    /**
     * Receives the output of entities through onEntityWrite; output is dropped when no handler is
     * assigned.
     */
    TSBPGPWriteEvent FOnWrite = new TSBPGPWriteEvent();
    
    /**
     * Fired in async mode when input ends at a packet boundary or after the last entity finishes;
     * never fired by the synchronous loop.
     */
    TNotifyEvent FOnFinish = new TNotifyEvent();
    
    /**
     * Called after each packet with the entity (null for a skipped packet); clearing its
     * ShouldProceed flag stops further packets.
     */
    TSBPGPPacketProcessedEvent FOnPacketProcessed = new TSBPGPPacketProcessedEvent();
    
    /**
     * Chooses between the blocking loop in process and the dataAvailable state machine, and also
     * changes how doRead and onEntityRead get their bytes.
     */
    boolean FAsyncMode = false;
    
    /**
     * True only when FCurrentEntity is a stub created here, so onEntityFinish frees entities this
     * class made and leaves handler-supplied ones to their owner.
     */
    boolean FDestroyCurrentEntity = false;
    
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Releases both byte buffers before the inherited teardown; the entity in FCurrentEntity is
     * not freed here.
     */
    @Override
    public void Destroy()
    {
        // The helper takes the array in a one-element holder so it can replace the reference; the
        // field is reloaded from the holder afterwards.
        byte[][] tmpRef_FHeaderBytes = new byte[1][];
        system.fpc_initialize_array_dynarr(tmpRef_FHeaderBytes, 0);
        tmpRef_FHeaderBytes[0] = FHeaderBytes;
        SBUtils.releaseArray(tmpRef_FHeaderBytes);
        FHeaderBytes = tmpRef_FHeaderBytes[0];
        byte[][] tmpRef_FBuffer = new byte[1][];
        system.fpc_initialize_array_dynarr(tmpRef_FBuffer, 0);
        tmpRef_FBuffer[0] = FBuffer;
        SBUtils.releaseArray(tmpRef_FBuffer);
        FBuffer = tmpRef_FBuffer[0];
        super.Destroy();
    }
    
    /**
     * Copies the source's OnPacket, OnRead and OnWrite handlers, its current entity reference, a
     * fresh copy of its buffer bytes, both user data objects and the end flag. Async mode, load
     * state, header bytes, OnFinish and OnPacketProcessed keep this instance's values. Any other
     * class throws EElPGPInvalidTypeCastException.
     */
    public void assign(TObject Source)
    {
        if ( !(Source instanceof TElPGPStreamProcessor) )
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        
        TElPGPStreamProcessor SourceA = (TElPGPStreamProcessor) Source;
        // fpcDeepCopy copies from the object it is called on into its argument, so this copies the
        // source's handler into this instance's field.
        SourceA.FOnPacket.fpcDeepCopy(FOnPacket);
        FCurrentEntity = SourceA.FCurrentEntity;
        // The buffer is resized to the source's length and filled by value, so the two processors
        // do not share the array; the move is skipped when the source buffer is empty or null.
        FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FBuffer, new byte[SourceA.FBuffer != null ? SourceA.FBuffer.length : 0], false, true);
        if ((FBuffer != null ? FBuffer.length : 0) > 0)
            SBBufferUtils.sbMove(SourceA.FBuffer, 0, FBuffer, 0, FBuffer != null ? FBuffer.length : 0);
        
        SourceA.FOnRead.fpcDeepCopy(FOnRead);
        SourceA.FOnWrite.fpcDeepCopy(FOnWrite);
        FReadUserData = SourceA.FReadUserData;
        FWriteUserData = SourceA.FWriteUserData;
        FLast = SourceA.FLast;
    }
    
    /**
     * Same type check as assign, done in reverse: Dest pulls this instance's state through its own
     * assign.
     */
    public void assignTo(TObject Dest)
    {
        if ( !(Dest instanceof TElPGPStreamProcessor) )
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        
        ((TElPGPStreamProcessor) Dest).assign(this);
    }
    
    /**
     * Returns null when no OnPacket handler is assigned. Otherwise the handler gets the tag as a
     * byte, may return an entity through the one-element array, and may set Aborted to stop
     * processing before this packet is read further.
     */
    protected TElPGPEntity createEntity(int Tag, TSBBoolean Aborted)
    {
        TElPGPEntity Result = null;
        if (FOnPacket.method.code != null)
        {
            TElPGPEntity[] tmpVar_Result = new TElPGPEntity [1];
            tmpVar_Result[0] = Result;
            FOnPacket.invoke(this, (byte) (Tag & 0xFF), tmpVar_Result, Aborted);
            Result = tmpVar_Result[0];
        }
        
        return Result;
    }
    
    /**
     * Reads the length field that follows the header byte Tag and then reads and discards that
     * many body bytes. The new format is chosen when the top two bits are set, the old format by
     * the low two length-type bits. Any short read of a length field throws
     * EElPGPInvalidPacketException, and so does a length read that reports Aborted. A body cut
     * short throws "Unexpected end of packet". On success the local abort flag is passed back
     * through Aborted.
     */
    protected void skipPacket(byte Tag, TSBBoolean Aborted)
    {
        TSBBoolean Abortedl = new TSBBoolean();
        int Result = Tag & 0xFF;
        byte[] Len = new byte[0];
        byte[] Temp = new byte[0];
        byte[] Len2 = new byte[0];
        try
        {
            TSBBoolean.assign(false).fpcDeepCopy(Abortedl);
            // Holds up to five length octets: a first octet plus the four of the longest form.
            Len = (byte[]) system.fpc_setlength_dynarr_generic(Len, new byte[6 + 1], false, true);
            int L = 0;
            TSBBoolean.assign(false).fpcDeepCopy(Abortedl);
            // New-format header, e.g. 0xC6: bits 7 and 6 set, so the length comes in one of the
            // variable-length encodings below.
            if ((Tag & 192) == 192)
            {
                // partial body lengths repeat until a final length is read
                boolean LastChunk;
                do
                {
                    Len2 = (byte[]) system.fpc_setlength_dynarr_generic(Len2, new byte[1], false, true);
                    byte[][] tmpRef_Len2 = new byte[1][];
                    system.fpc_initialize_array_dynarr(tmpRef_Len2, 0);
                    tmpRef_Len2[0] = Len2;
                    int[] tmpRef_L = new int[1];
                    tmpRef_L[0] = L;
                    doRead(tmpRef_Len2, 1, tmpRef_L, Abortedl);
                    Len2 = tmpRef_Len2[0];
                    L = tmpRef_L[0];
                    Len[0] = (byte) (Len2[0] & 0xFF);
                    // A read that returns no byte, or that reports Aborted while reading a length
                    // octet, makes the packet invalid.
                    if (TSBBoolean.or(Abortedl, L < 1))
                        throw new EElPGPInvalidPacketException("Invalid PGP packet");
                    
                    // One-octet length: a first octet of 100 means a 100-byte body and no more
                    // chunks.
                    if (((Len[0]) & 0xFF) < 192)
                    {
                        Result = Len[0] & 0xFF;
                        LastChunk = true;
                    }
                    else if (((Len[0]) & 0xFF) >= 192 && (((Len[0]) & 0xFF) < 224))
                    {
                        // Two-octet length, e.g. 0xC5 then 0x10: (197 - 192) * 256 = 1280, plus 16
                        // plus 192 gives 1488 bytes.
                        Result = ((Len[0] & 0xFF) - 192) * 256;
                        byte[][] tmpRef_Len22 = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpRef_Len22, 0);
                        tmpRef_Len22[0] = Len2;
                        int[] tmpRef_L2 = new int[1];
                        tmpRef_L2[0] = L;
                        doRead(tmpRef_Len22, 1, tmpRef_L2, Abortedl);
                        Len2 = tmpRef_Len22[0];
                        L = tmpRef_L2[0];
                        Len[1] = (byte) (Len2[0] & 0xFF);
                        if (TSBBoolean.or(Abortedl, L < 1))
                            throw new EElPGPInvalidPacketException("Invalid PGP packet");
                        
                        Result = Result + ((Len[1]) & 0xFF) + 192;
                        LastChunk = true;
                    }
                    else if (((Len[0]) & 0xFF) != 255)
                    {
                        // Partial body length 224..254: the chunk is 2 to the power of the low
                        // five bits, e.g. 0xE4 gives 1 << 4 = 16 bytes. Another length field
                        // follows the chunk.
                        Result = 1 << ((Len[0] & 0xFF) & 31);
                        LastChunk = false;
                    }
                    else
                    {
                        // First octet 255: the length is the next four octets read big-endian.
                        Len2 = (byte[]) system.fpc_setlength_dynarr_generic(Len2, new byte[4], false, true);
                        byte[][] tmpRef_Len23 = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpRef_Len23, 0);
                        tmpRef_Len23[0] = Len2;
                        int[] tmpRef_L3 = new int[1];
                        tmpRef_L3[0] = L;
                        doRead(tmpRef_Len23, 4, tmpRef_L3, Abortedl);
                        Len2 = tmpRef_Len23[0];
                        L = tmpRef_L3[0];
                        Len[1] = (byte) (Len2[0] & 0xFF);
                        Len[2] = (byte) (Len2[1] & 0xFF);
                        Len[3] = (byte) (Len2[2] & 0xFF);
                        Len[4] = (byte) (Len2[3] & 0xFF);
                        if (TSBBoolean.or(Abortedl, L < 4))
                            throw new EElPGPInvalidPacketException("Invalid PGP packet");
                        
                        Result = (((Len[1]) & 0xFF) << 24) | (((Len[2]) & 0xFF) << 16) | (((Len[3]) & 0xFF) << 8) | ((Len[4]) & 0xFF);
                        LastChunk = true;
                    }
                    
                    // Discards the chunk in pieces of at most 65536 bytes. Each synchronous doRead
                    // keeps reading until its piece is full or input reports Aborted.
                    while (Result > 0 && TSBBoolean.not(Abortedl))
                    {
                        Temp = (byte[]) system.fpc_setlength_dynarr_generic(Temp, new byte[(int) SBUtils.min(Result, 65536L)], false, true);
                        byte[][] tmpRef_Temp = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpRef_Temp, 0);
                        tmpRef_Temp[0] = Temp;
                        int[] tmpRef_L4 = new int[1];
                        tmpRef_L4[0] = L;
                        doRead(tmpRef_Temp, Temp != null ? Temp.length : 0, tmpRef_L4, Abortedl);
                        Temp = tmpRef_Temp[0];
                        L = tmpRef_L4[0];
                        Result = Result - L;
                    }
                    // Leaves the loop only when the chunk was fully consumed, so input that ends
                    // inside a chunk is an error rather than a short skip.
                    if (Result > 0)
                        throw new EElPGPInvalidPacketException("Unexpected end of packet");
                    
                }
                while (!LastChunk);
            }
            else if ((Tag & 3) == 0)
            {
                // Old-format length type 0: a single length octet.
                Len2 = (byte[]) system.fpc_setlength_dynarr_generic(Len2, new byte[1], false, true);
                byte[][] tmpRef_Len25 = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpRef_Len25, 0);
                tmpRef_Len25[0] = Len2;
                int[] tmpRef_L5 = new int[1];
                tmpRef_L5[0] = L;
                doRead(tmpRef_Len25, 1, tmpRef_L5, Abortedl);
                Len2 = tmpRef_Len25[0];
                L = tmpRef_L5[0];
                Len[0] = (byte) (Len2[0] & 0xFF);
                if (TSBBoolean.or(Abortedl, L < 1))
                    throw new EElPGPInvalidPacketException("Invalid PGP packet");
                
                Result = (Len[0]) & 0xFF;
            }
            else if ((Tag & 3) == 1)
            {
                // Old-format length type 1: two octets, big-endian, e.g. 0x01 0x2C gives 300
                // bytes.
                Len2 = (byte[]) system.fpc_setlength_dynarr_generic(Len2, new byte[2], false, true);
                byte[][] tmpRef_Len25 = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpRef_Len25, 0);
                tmpRef_Len25[0] = Len2;
                int[] tmpRef_L5 = new int[1];
                tmpRef_L5[0] = L;
                doRead(tmpRef_Len25, 2, tmpRef_L5, Abortedl);
                Len2 = tmpRef_Len25[0];
                L = tmpRef_L5[0];
                Len[0] = (byte) (Len2[0] & 0xFF);
                Len[1] = (byte) (Len2[1] & 0xFF);
                if (TSBBoolean.or(Abortedl, L < 2))
                    throw new EElPGPInvalidPacketException("Invalid PGP packet");
                
                Result = (((Len[0]) & 0xFF) << 8) | ((Len[1]) & 0xFF);
            }
            else if ((Tag & 3) == 2)
            {
                // Old-format length type 2: four octets, big-endian.
                Len2 = (byte[]) system.fpc_setlength_dynarr_generic(Len2, new byte[4], false, true);
                byte[][] tmpRef_Len26 = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpRef_Len26, 0);
                tmpRef_Len26[0] = Len2;
                int[] tmpRef_L6 = new int[1];
                tmpRef_L6[0] = L;
                doRead(tmpRef_Len26, 4, tmpRef_L6, Abortedl);
                Len2 = tmpRef_Len26[0];
                L = tmpRef_L6[0];
                Len[0] = (byte) (Len2[0] & 0xFF);
                Len[1] = (byte) (Len2[1] & 0xFF);
                Len[2] = (byte) (Len2[2] & 0xFF);
                Len[3] = (byte) (Len2[3] & 0xFF);
                if (TSBBoolean.or(Abortedl, L < 4))
                    throw new EElPGPInvalidPacketException("Invalid PGP packet");
                
                Result = (((Len[0]) & 0xFF) << 24) | (((Len[1]) & 0xFF) << 16) | (((Len[2]) & 0xFF) << 8) | ((Len[3]) & 0xFF);
            }
            else
                // indeterminate length: nothing is skipped and Aborted is left as it was
                return;
            
            // Body discard for the old-format lengths. In the new format this loop finds Result
            // already at zero and does nothing.
            while (Result > 0 && TSBBoolean.not(Abortedl))
            {
                Temp = (byte[]) system.fpc_setlength_dynarr_generic(Temp, new byte[(int) SBUtils.min(Result, 65536L)], false, true);
                byte[][] tmpRef_Temp7 = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpRef_Temp7, 0);
                tmpRef_Temp7[0] = Temp;
                int[] tmpRef_L7 = new int[1];
                tmpRef_L7[0] = L;
                doRead(tmpRef_Temp7, Temp != null ? Temp.length : 0, tmpRef_L7, Abortedl);
                Temp = tmpRef_Temp7[0];
                L = tmpRef_L7[0];
                Result = Result - L;
            }
            if (Result > 0)
                throw new EElPGPInvalidPacketException("Unexpected end of packet");
            
            // Reports end of input to the caller, so process can stop after a packet whose last
            // byte was also the last of the input.
            Abortedl.fpcDeepCopy(Aborted);
        }
        finally
        {
            // Each temporary array is released in finally, so the buffers are handled even when an
            // invalid-packet exception leaves the method.
            byte[][] tmpRef_Len = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpRef_Len, 0);
            tmpRef_Len[0] = Len;
            byte[][] tmpRef_Temp = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpRef_Temp, 0);
            tmpRef_Temp[0] = Temp;
            SBUtils.releaseArrays(tmpRef_Len, tmpRef_Temp);
            Len = tmpRef_Len[0];
            Temp = tmpRef_Temp[0];
            byte[][] tmpRef_Len2 = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpRef_Len2, 0);
            tmpRef_Len2[0] = Len2;
            SBUtils.releaseArray(tmpRef_Len2);
            Len2 = tmpRef_Len2[0];
        }
    }
    
    /**
     * Fills Buffer[0] with up to Size bytes from the OnRead handler and records the end flag from
     * Aborted in FLast. Buffer[0] must hold at least Size bytes in synchronous mode.
     */
    protected final void doRead(byte[][] Buffer, int Size, int[] Read, TSBBoolean Aborted)
    {
        byte[] Temp = new byte[0];
        try
        {
            // Synchronous mode keeps calling the handler until Size bytes have arrived or the
            // handler sets Aborted. A handler that returns zero bytes without setting Aborted is
            // simply called again.
            if ( !FAsyncMode )
            {
                Read[0] = 0;
                if (FOnRead.method.code != null)
                {
                    // The handler fills a scratch array from offset 0 each time, and the bytes are
                    // then appended to the caller's buffer at the running offset.
                    Temp = (byte[]) system.fpc_setlength_dynarr_generic(Temp, new byte[Size], false, true);
                    int Offset = 0;
                    do
                    {
                        // Aborted is cleared before each call, so only the handler's answer on
                        // that call decides whether the loop ends.
                        TSBBoolean.assign(false).fpcDeepCopy(Aborted);
                        byte[][] tmpRef_Temp = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpRef_Temp, 0);
                        tmpRef_Temp[0] = Temp;
                        int[] tmpRef_L = new int[1];
                        tmpRef_L[0] = 0;
                        FOnRead.invoke(this, FReadUserData, tmpRef_Temp, Size, tmpRef_L, Aborted);
                        Temp = tmpRef_Temp[0];
                        int l = tmpRef_L[0];
                        // E.g. Size 10 and a handler that returns 4 then 6: the first pass copies
                        // 4 bytes at offset 0, leaving Size 6; the second copies 6 at offset 4,
                        // and the loop ends with Read 10.
                        SBBufferUtils.sbMove(Temp, 0, Buffer[0], Offset, l);
                        Size = Size - l;
                        Offset = Offset + l;
                        Read[0] = Read[0] + l;
                    }
                    while (!TSBBoolean.or(Aborted, Size <= 0));
                }
                else
                    TSBBoolean.assign(true).fpcDeepCopy(Aborted);
                
            }
            else if (FOnRead.method.code == null)
                TSBBoolean.assign(true).fpcDeepCopy(Aborted);
            else
            {
                // Async mode makes a single handler call straight into the caller's buffer, so
                // Read may come back smaller than Size; callers must go by Read.
                byte[][] tmpRef_Buffer = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpRef_Buffer, 0);
                tmpRef_Buffer[0] = Buffer[0];
                int[] tmpRef_Read = new int[1];
                tmpRef_Read[0] = Read[0];
                FOnRead.invoke(this, FReadUserData, tmpRef_Buffer, Size, tmpRef_Read, Aborted);
                Buffer[0] = tmpRef_Buffer[0];
                Read[0] = tmpRef_Read[0];
            }
            
            // Every read, in either mode, updates the end flag that process, dataAvailable and
            // getEmpty look at.
            FLast = TSBBoolean.assign(Aborted);
        }
        finally
        {
            byte[][] tmpRef_Temp = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpRef_Temp, 0);
            tmpRef_Temp[0] = Temp;
            SBUtils.releaseArray(tmpRef_Temp);
            Temp = tmpRef_Temp[0];
        }
    }
    
    /**
     * Sender becomes the read user data and UserData the write user data for the whole run. In
     * async mode the call only resets the header state and returns; reading then happens in
     * dataAvailable.
     */
    public final void process(TObject Sender, TObject UserData) throws ClassNotFoundException
    {
        TSBBoolean Abortedl = new TSBBoolean();
        TSBBoolean EntityAbortedl = new TSBBoolean();
        TSBBoolean ShouldProceed = new TSBBoolean();
        byte[] Buffer = new byte[0];
        try
        {
            FReadUserData = Sender;
            FWriteUserData = UserData;
            if (FAsyncMode)
            {
                FLoadState = TSBPGPLoadState.lsHeader;
                FHeaderBytes = new byte[0];
            }
            else
            {
                // Clears the end flag left by an earlier run, since every exit of the loop below
                // is tested against it.
                FLast = false;
                while ( true )
                {
                    TElPGPEntity Entity = null;
                    TSBBoolean.assign(false).fpcDeepCopy(Abortedl);
                    // The header byte is kept in FBuffer so the entity's first read through
                    // onEntityRead gets it back.
                    FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FBuffer, new byte[1], false, true);
                    Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer, new byte[1], false, true);
                    int L = 0;
                    byte[][] tmpRef_Buffer = new byte[1][];
                    system.fpc_initialize_array_dynarr(tmpRef_Buffer, 0);
                    tmpRef_Buffer[0] = Buffer;
                    int[] tmpRef_L = new int[1];
                    tmpRef_L[0] = L;
                    doRead(tmpRef_Buffer, 1, tmpRef_L, Abortedl);
                    Buffer = tmpRef_Buffer[0];
                    L = tmpRef_L[0];
                    FBuffer[0] = (byte) (Buffer[0] & 0xFF);
                    if (TSBBoolean.or(L < 1, Abortedl))
                        throw new EElPGPInvalidPacketException("Invalid PGP packet");
                    
                    // A zero header byte ends processing quietly, without calling
                    // OnPacketProcessed.
                    if ((FBuffer[0] & 0xFF) == 0)
                        break;
                    
                    // Bit 7 must be set in every packet header byte.
                    if ((FBuffer[0] & 0x80) != (1 << 7))
                        throw new EElPGPInvalidPacketException("Invalid PGP packet");
                    
                    // Old-format header, e.g. 0x99: 0x99 & 0x3F is 25, and 25 >> 2 gives tag 6;
                    // the low two bits (here 1) are the length type that skipPacket reads.
                    if ((FBuffer[0] & 0xC0) != (1 << 7) + (1 << 6))
                    {
                        TSBBoolean.assign(false).fpcDeepCopy(EntityAbortedl);
                        Entity = createEntity((short) ((((FBuffer[0] & 0xFF) & 0x3F) >> 2) & 0x0F), EntityAbortedl);
                        // A handler that sets its Aborted flag stops the loop before this packet's
                        // body is read or skipped.
                        if (TSBBoolean.assign(EntityAbortedl))
                            break;
                        
                        if (Entity != null)
                        {
                            // The entity reads through onEntityRead, which returns the buffered
                            // header byte first, and writes through onEntityWrite, which forwards
                            // to OnWrite. No finish event is hooked in this mode.
                            Entity.setOnRead(new TSBPGPReadEvent(this, "onEntityRead", new Class[] {TObject.class, TObject.class, Class.forName("[[B"), int.class, Class.forName("[I"), TSBBoolean.class}));
                            Entity.setOnWrite(new TSBPGPWriteEvent(this, "onEntityWrite", new Class[] {TObject.class, TObject.class, Class.forName("[B"), int.class, int.class}));
                            // load runs synchronously here and pulls all the packet's bytes it
                            // needs through the handlers just set.
                            Entity.load(null, null);
                        }
                        else
                            skipPacket((byte) (FBuffer[0] & 0xFF), Abortedl);
                        
                    }
                    else
                    {
                        TSBBoolean.assign(false).fpcDeepCopy(EntityAbortedl);
                        // New-format header: the tag is the low six bits, e.g. 0xC6 gives tag 6.
                        Entity = createEntity((short) (((FBuffer[0] & 0xFF) & 0x3F) & 0xFF), EntityAbortedl);
                        if (TSBBoolean.assign(EntityAbortedl))
                            break;
                        
                        if (Entity != null)
                        {
                            Entity.setOnRead(new TSBPGPReadEvent(this, "onEntityRead", new Class[] {TObject.class, TObject.class, Class.forName("[[B"), int.class, Class.forName("[I"), TSBBoolean.class}));
                            Entity.setOnWrite(new TSBPGPWriteEvent(this, "onEntityWrite", new Class[] {TObject.class, TObject.class, Class.forName("[B"), int.class, int.class}));
                            Entity.load(null, null);
                        }
                        else
                            skipPacket((byte) (FBuffer[0] & 0xFF), Abortedl);
                        
                    }
                    
                    // The packet-processed handler starts from "proceed" and may clear it; the
                    // entity is null for a skipped packet.
                    TSBBoolean.assign(true).fpcDeepCopy(ShouldProceed);
                    if (FOnPacketProcessed.method.code != null)
                        FOnPacketProcessed.invoke(this, Entity, ShouldProceed);
                    
                    if (TSBBoolean.assign(Abortedl))
                        FLast = true;
                    
                    // Either an abort passed back by skipPacket or the end flag left by the last
                    // read inside the entity's load stops after the current packet.
                    if (TSBBoolean.or(Abortedl, FLast))
                        break;
                    
                    if (TSBBoolean.not(ShouldProceed))
                        break;
                    
                }
            }
            
        }
        finally
        {
            byte[][] tmpRef_Buffer2 = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpRef_Buffer2, 0);
            tmpRef_Buffer2[0] = Buffer;
            SBUtils.releaseArray(tmpRef_Buffer2);
            Buffer = tmpRef_Buffer2[0];
        }
    }
    
    /**
     * Hooks the entity's read, write and finish events to this processor. The class lists must
     * match the parameters of onEntityRead, onEntityWrite and onEntityFinish, since each event is
     * built from a method name and its parameter types.
     */
    protected final void setupEvents(TElPGPEntity Entity)
    {
        try
        {
            Entity.setOnRead(new TSBPGPReadEvent(this, "onEntityRead", new Class[] {TObject.class, TObject.class, Class.forName("[[B"), int.class, Class.forName("[I"), TSBBoolean.class}));
            Entity.setOnWrite(new TSBPGPWriteEvent(this, "onEntityWrite", new Class[] {TObject.class, TObject.class, Class.forName("[B"), int.class, int.class}));
            Entity.setOnFinish(new TNotifyEvent(this, "onEntityFinish", new Class[] {TObject.class}));
        }
        catch (ClassNotFoundException e)
        {
            // sneakyThrow never returns; writing throw in front lets the compiler treat this path
            // as ending.
            throw sneakyThrow(e);
        }
    }
    
    /**
     * Async step, called each time new input is ready; it does nothing unless async mode is on. In
     * the header state it reads one header byte and starts an entity for it. In any other state it
     * passes the call to the current entity.
     */
    public final void dataAvailable()
    {
        TSBBoolean Abortedl = new TSBBoolean();
        TSBBoolean EntityAbortedl = new TSBBoolean();
        byte[] Buffer = new byte[0];
        try
        {
            if (FAsyncMode)
            {
                TSBBoolean.assign(false).fpcDeepCopy(Abortedl);
                TSBBoolean.assign(false).fpcDeepCopy(EntityAbortedl);
                switch (FLoadState)
                {
                    case lsHeader:
                        // Only one header byte is kept, so a header byte left over from an aborted
                        // start is overwritten here.
                        FHeaderBytes = (byte[]) system.fpc_setlength_dynarr_generic(FHeaderBytes, new byte[1], false, true);
                        TSBBoolean.assign(false).fpcDeepCopy(Abortedl);
                        Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer, new byte[1], false, true);
                        byte[][] tmpRef_Buffer = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpRef_Buffer, 0);
                        tmpRef_Buffer[0] = Buffer;
                        int[] tmpRef_L = new int[1];
                        tmpRef_L[0] = 0;
                        // L is 0 when nothing was available, and then no packet is started.
                        doRead(tmpRef_Buffer, 1, tmpRef_L, Abortedl);
                        Buffer = tmpRef_Buffer[0];
                        int L = tmpRef_L[0];
                        FHeaderBytes[0] = (byte) (Buffer[0] & 0xFF);
                        FLast = TSBBoolean.assign(Abortedl);
                        // Input ended exactly at a packet boundary, so the whole run is finished.
                        if (L == 0 && FLast)
                        {
                            if (FOnFinish.method.code != null)
                                FOnFinish.invoke(this);
                            
                        }
                        if (L != 0)
                        {
                            // Same bit-7 check and tag extraction as in process.
                            if ((FHeaderBytes[0] & 0x80) != (1 << 7))
                                throw new EElPGPInvalidPacketException("Invalid PGP packet");
                            
                            TElPGPEntity Entity;
                            if ((FHeaderBytes[0] & 0xC0) != (1 << 7) + (1 << 6))
                            {
                                TSBBoolean.assign(false).fpcDeepCopy(EntityAbortedl);
                                Entity = createEntity((short) ((((FHeaderBytes[0] & 0xFF) & 0x3F) >> 2) & 0x0F), EntityAbortedl);
                                // When the OnPacket handler aborts, the state stays lsHeader and
                                // no entity is started for this header byte.
                                if ( !TSBBoolean.assign(EntityAbortedl) )
                                {
                                    if (Entity != null)
                                        FDestroyCurrentEntity = false;
                                    else
                                    {
                                        // With no entity from the handler a stub entity loads the
                                        // packet instead, and this processor owns it and frees it
                                        // in onEntityFinish.
                                        Entity = new TElPGPStubEntity();
                                        FDestroyCurrentEntity = true;
                                    }
                                    if (Entity != null)
                                    {
                                        // Async mode and the event hooks must be in place before
                                        // load, since load may already start reading through
                                        // onEntityRead.
                                        Entity.setAsyncMode(true);
                                        setupEvents(Entity);
                                        FCurrentEntity = Entity;
                                        // The state changes before load, so dataAvailable calls
                                        // made while load runs go to the entity and not to header
                                        // reading.
                                        FLoadState = TSBPGPLoadState.lsChunk;
                                        Entity.load(null, null);
                                    }
                                }
                            }
                            else
                            {
                                TSBBoolean.assign(false).fpcDeepCopy(EntityAbortedl);
                                Entity = createEntity((short) (((FHeaderBytes[0] & 0xFF) & 0x3F) & 0xFF), EntityAbortedl);
                                if ( !TSBBoolean.assign(EntityAbortedl) )
                                {
                                    if (Entity != null)
                                        FDestroyCurrentEntity = false;
                                    else
                                    {
                                        Entity = new TElPGPStubEntity();
                                        FDestroyCurrentEntity = true;
                                    }
                                    if (Entity != null)
                                    {
                                        setupEvents(Entity);
                                        Entity.setAsyncMode(true);
                                        FCurrentEntity = Entity;
                                        FLoadState = TSBPGPLoadState.lsChunk;
                                        Entity.load(null, null);
                                    }
                                }
                            }
                        }
                        break;
                    
                    default:
                        // Chunk state: the current entity reads what it needs through
                        // onEntityRead; if FCurrentEntity is null the call does nothing.
                        if (FCurrentEntity != null)
                            FCurrentEntity.dataAvailable();
                        
                        break;
                    
                }
            }
            
        }
        finally
        {
            byte[][] tmpRef_Buffer2 = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpRef_Buffer2, 0);
            tmpRef_Buffer2[0] = Buffer;
            SBUtils.releaseArray(tmpRef_Buffer2);
            Buffer = tmpRef_Buffer2[0];
        }
    }
    
    /**
     * Read handler given to entities. It serves the buffered header byte first and then fresh
     * input, so the entity sees the packet from its first byte.
     */
    protected final void onEntityRead(TObject Sender, TObject UserData, byte[][] Buffer, int Size, int[] Read, TSBBoolean Aborted)
    {
        byte[] Temp = new byte[0];
        try
        {
            if ( !FAsyncMode )
            {
                Read[0] = 0;
                // Synchronous mode: take as much as fits from FBuffer, shift the rest to the front
                // and shrink it.
                if ((FBuffer != null ? FBuffer.length : 0) > 0)
                {
                    // E.g. Size 10 with one buffered byte: Read becomes 1, FBuffer becomes empty
                    // and 9 bytes are still wanted.
                    Read[0] = (int) SBUtils.min((long) Size, (long) (FBuffer != null ? FBuffer.length : 0));
                    SBBufferUtils.sbMove(FBuffer, 0, Buffer[0], 0, Read[0]);
                    SBBufferUtils.sbMove(FBuffer, Read[0], FBuffer, 0, (FBuffer != null ? FBuffer.length : 0) - Read[0]);
                    FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FBuffer, new byte[(FBuffer != null ? FBuffer.length : 0) - Read[0]], false, true);
                    Size = Size - Read[0];
                }
                // The remainder comes from doRead into a scratch array and is appended after the
                // buffered bytes; Aborted is only updated when this read happens.
                if (Size > 0)
                {
                    Temp = (byte[]) system.fpc_setlength_dynarr_generic(Temp, new byte[Size], false, true);
                    int l = 0;
                    byte[][] tmpRef_Temp = new byte[1][];
                    system.fpc_initialize_array_dynarr(tmpRef_Temp, 0);
                    tmpRef_Temp[0] = Temp;
                    int[] tmpRef_L = new int[1];
                    tmpRef_L[0] = l;
                    doRead(tmpRef_Temp, Size, tmpRef_L, Aborted);
                    Temp = tmpRef_Temp[0];
                    l = tmpRef_L[0];
                    // Continuing the example: a doRead of 9 bytes is copied at offset 1, giving
                    // Read 10.
                    SBBufferUtils.sbMove(Temp, 0, Buffer[0], Read[0], l);
                    Read[0] = Read[0] + l;
                }
            }
            else
            {
                // Async mode clears Aborted first, so a call served only from header bytes never
                // reports end of input.
                TSBBoolean.assign(false).fpcDeepCopy(Aborted);
                if ((FHeaderBytes != null ? FHeaderBytes.length : 0) > 0)
                {
                    // Pending header bytes are returned on their own, so Read may be less than
                    // Size here, e.g. 1 when 10 were asked for.
                    Read[0] = (int) SBUtils.min((long) (FHeaderBytes != null ? FHeaderBytes.length : 0), (long) Size);
                    SBBufferUtils.sbMove(FHeaderBytes, 0, Buffer[0], 0, Read[0]);
                    SBBufferUtils.sbMove(FHeaderBytes, Read[0], FHeaderBytes, 0, (FHeaderBytes != null ? FHeaderBytes.length : 0) - Read[0]);
                    FHeaderBytes = (byte[]) system.fpc_setlength_dynarr_generic(FHeaderBytes, new byte[(FHeaderBytes != null ? FHeaderBytes.length : 0) - Read[0]], false, true);
                }
                else
                {
                    byte[][] tmpRef_Buffer = new byte[1][];
                    system.fpc_initialize_array_dynarr(tmpRef_Buffer, 0);
                    tmpRef_Buffer[0] = Buffer[0];
                    int[] tmpRef_Read = new int[1];
                    tmpRef_Read[0] = Read[0];
                    // No header bytes left: the request goes straight to doRead, which makes one
                    // handler call in async mode.
                    doRead(tmpRef_Buffer, Size, tmpRef_Read, Aborted);
                    Buffer[0] = tmpRef_Buffer[0];
                    Read[0] = tmpRef_Read[0];
                }
            }
            
        }
        finally
        {
            byte[][] tmpRef_Temp2 = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpRef_Temp2, 0);
            tmpRef_Temp2[0] = Temp;
            SBUtils.releaseArray(tmpRef_Temp2);
            Temp = tmpRef_Temp2[0];
        }
    }
    
    /**
     * Forwards entity output to OnWrite with this processor as sender and the stored write user
     * data; the entity's own sender and user data are not passed on.
     */
    protected final void onEntityWrite(TObject Sender, TObject UserData, byte[] Buffer, int Offset, int Count)
    {
        if (FOnWrite.method.code != null)
            FOnWrite.invoke(this, FWriteUserData, Buffer, Offset, Count);
        
    }
    
    /**
     * Finish event of an async entity. It reports the packet, returns the state to header reading,
     * frees a stub entity, and fires OnFinish when processing is to stop.
     */
    protected final void onEntityFinish(TObject Sender)
    {
        TSBBoolean ShouldProceed = new TSBBoolean();
        TSBBoolean.assign(true).fpcDeepCopy(ShouldProceed);
        if (FOnPacketProcessed.method.code != null)
            FOnPacketProcessed.invoke(this, FCurrentEntity, ShouldProceed);
        
        // A packet-processed handler that clears ShouldProceed marks the end of the run.
        if (TSBBoolean.not(ShouldProceed))
            FLast = true;
        
        FLoadState = TSBPGPLoadState.lsHeader;
        // Only a stub made by dataAvailable is freed; an entity from the OnPacket handler stays
        // referenced by FCurrentEntity.
        if (FDestroyCurrentEntity)
        {
            Object[] tmpObjArr_FCurrentEntity = new Object[1];
            tmpObjArr_FCurrentEntity[0] = FCurrentEntity;
            SBUtils.freeAndNil(tmpObjArr_FCurrentEntity);
            FCurrentEntity = (TElPGPEntity) tmpObjArr_FCurrentEntity[0];
        }
        // FLast may also come from the last read reporting end of input, so OnFinish fires after
        // the final packet either way.
        if (FLast)
        {
            if (FOnFinish.method.code != null)
                FOnFinish.invoke(this);
            
        }
    }
    
    /**
     * Read handler used by processStream. UserData is the stream that process stored as the read
     * user data.
     */
    final void onStreamRead(TObject Sender, final TObject UserData, final byte[][] Buffer, final int Size, final int[] Read, final TSBBoolean Aborted)
    {
        TElStream Stream = (TElStream) UserData;
        // Reads into the caller's array from offset 0, up to Size bytes; the stream may return
        // fewer.
        Read[0] = Stream.read(Buffer[0], 0, Size);
        // End is reported on the read that consumes the last byte, so the caller learns of the end
        // without a further empty read.
        if (Stream.getLength() == Stream.getPosition())
            TSBBoolean.assign(true).fpcDeepCopy(Aborted);
        
    }
    
    /**
     * Runs process over a TElStream by putting onStreamRead in place of the current read handler
     * for the length of the call.
     */
    public final void processStream(final TElStream Stream) throws ClassNotFoundException
    {
        TSBPGPReadEvent SavedReadEvent = new TSBPGPReadEvent();
        // Saves the caller's read handler so it can be restored afterwards.
        FOnRead.fpcDeepCopy(SavedReadEvent);
        
        final TSBPGPReadEvent ReadEvent = new TSBPGPReadEvent(this, "onStreamRead", new Class[] {TObject.class, TObject.class, Class.forName("[[B"), int.class, Class.forName("[I"), TSBBoolean.class});
        ReadEvent.fpcDeepCopy(FOnRead);
        try
        {
            // The stream is passed as Sender, so it becomes FReadUserData and reaches onStreamRead
            // as UserData; the write user data is null.
            process(Stream, null);
        }
        finally
        {
            // Restored in finally, so the caller's handler is back even when process throws.
            SavedReadEvent.fpcDeepCopy(FOnRead);
        }
    }
    
    /**
     * Procedure-variable wrapper used by create to call a static creation method by name and
     * return its result as a TElStreamProcessor.
     */
    private final static class VirtualCreateProcVar extends FpcBaseProcVarType
    {
        public VirtualCreateProcVar()
        {
            super();
        }
        
        public VirtualCreateProcVar(Object instance, String name, Class paramTypes[])
        {
            super(instance, name, paramTypes);
        }
        
        public VirtualCreateProcVar(TMethod method)
        {
            super(method);
        }
        
        public final TElPGPStreamProcessor invoke()
        {
            return (TElPGPStreamProcessor) invokeObjectFunc(new Object [] {});
        }
    }
    
    public static TElPGPStreamProcessor create(java.lang.Class<? extends TElPGPStreamProcessor> class_)
    {
        TElPGPStreamProcessor Result = null;
        // Calls the method named create__fpcvirtualclassmethod__ through the wrapper, built with
        // class_ and that method name, and returns its result.
        Result = new VirtualCreateProcVar(class_, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).invoke();
        return Result;
    }
    
    /**
     * This version ignores class_ and always returns a new plain TElPGPStreamProcessor.
     */
    public static TElPGPStreamProcessor create__fpcvirtualclassmethod__(final java.lang.Class<? extends TElPGPStreamProcessor> class_)
    {
        return new TElPGPStreamProcessor();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    public boolean getAsyncMode()
    {
        return FAsyncMode;
    }
    
    public TElPGPEntity getCurrentEntity()
    {
        return FCurrentEntity;
    }
    
    /**
     * True once a read reported end of input or processing was told to stop.
     */
    public boolean getEmpty()
    {
        return FLast;
    }
    
    /**
     * Each event getter returns a copy of the stored handler, so changing the returned object does
     * not change this processor.
     */
    public TNotifyEvent getOnFinish()
    {
        TNotifyEvent result = new TNotifyEvent();
        FOnFinish.fpcDeepCopy(result);
        return result;
    }
    
    public TSBPGPPacketEvent getOnPacket()
    {
        TSBPGPPacketEvent result = new TSBPGPPacketEvent();
        FOnPacket.fpcDeepCopy(result);
        return result;
    }
    
    public TSBPGPPacketProcessedEvent getOnPacketProcessed()
    {
        TSBPGPPacketProcessedEvent result = new TSBPGPPacketProcessedEvent();
        FOnPacketProcessed.fpcDeepCopy(result);
        return result;
    }
    
    public TSBPGPReadEvent getOnRead()
    {
        TSBPGPReadEvent result = new TSBPGPReadEvent();
        FOnRead.fpcDeepCopy(result);
        return result;
    }
    
    public TSBPGPWriteEvent getOnWrite()
    {
        TSBPGPWriteEvent result = new TSBPGPWriteEvent();
        FOnWrite.fpcDeepCopy(result);
        return result;
    }
    
    public TObject getReadUserData()
    {
        return FReadUserData;
    }
    
    public TObject getWriteUserData()
    {
        return FWriteUserData;
    }
    
    public void setAsyncMode(boolean value)
    {
        FAsyncMode = value;
    }
    
    public void setEmpty(boolean value)
    {
        FLast = value;
    }
    
    /**
     * Each event setter copies the value into the existing field rather than keeping the passed
     * object.
     */
    public void setOnFinish(TNotifyEvent value)
    {
        value.fpcDeepCopy(FOnFinish);
    }
    
    public void setOnPacket(TSBPGPPacketEvent value)
    {
        value.fpcDeepCopy(FOnPacket);
    }
    
    public void setOnPacketProcessed(TSBPGPPacketProcessedEvent value)
    {
        value.fpcDeepCopy(FOnPacketProcessed);
    }
    
    public void setOnRead(TSBPGPReadEvent value)
    {
        value.fpcDeepCopy(FOnRead);
    }
    
    public void setOnWrite(TSBPGPWriteEvent value)
    {
        value.fpcDeepCopy(FOnWrite);
    }
    
    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased at runtime, so the checked exception is thrown as it is while
        // the compiler sees only an unchecked throw.
        throw (T) thrown;
    }
}
