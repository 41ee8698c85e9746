/*
 * Computes the counter-mode IV for a position by adding an offset to the starting IV, treating
 * both as one big-endian number. The offset is first laid out in a zeroed scratch buffer of the
 * IV's length. That buffer is then added to the IV byte by byte from the last byte, with carry.
 * The scratch buffer is released afterwards.
 */
package obnorix.Cloud;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public final class SBEncStream
{
    static final String SCancelledByUser = "Cancelled by user";
    static final String SUnexpectedEndOfData = "Unexpected end of data";
    static final String SUnsupportedAlgorithm = "Unsupported algorithm: %d";
    static final String SAlgorithmDoesNotSupportRandomAccess = "Algorithm does not support random access";
    static final String SStreamNotReadable = "Stream is not readable";

    /**
     * A null IV gives an empty result. A zero or negative offset leaves the loop below unentered,
     * so the result equals the IV. A carry out of the first byte is discarded, so the sum wraps
     * around.
     */
    static final byte[] shiftCTRModeIV(byte[] AIV, long AOffset) {
        byte[] Result = new byte[0];
        byte[] ATemp = new byte[0];

        int AIVLen = 0;
        try
        {
            if (AIV != null)
                AIVLen = AIV.length;
            else
                AIVLen = 0;

            ATemp = (byte[])system.fpc_setlength_dynarr_generic(ATemp, new byte[(AIVLen - 1) + 1], false, true);
            SBBufferUtils.fillChar(ATemp, 0, (byte)(AIVLen & 0xFF), 0);

            // write the offset as a big-endian number of the IV's length
            int AByteIndex = AIVLen - 1;
            // For a 16-byte IV and offset 0x0102, the last two buffer bytes become 0x01 and 0x02.
            // Offset bytes that do not fit in the IV length are dropped.
            while ((AOffset > 0) && (AByteIndex >= 0))
            {
                ATemp[AByteIndex] = (byte)(AOffset & 0xFF);
                AOffset = AOffset >>> 8;
                AByteIndex = AByteIndex - 1;
            }

            Result = (byte[])system.fpc_setlength_dynarr_generic(Result, new byte[(AIVLen - 1) + 1], false, true);
            if (AIVLen >= 1)
            {
                // add the offset to the IV with carry
                int tempVar = 0;
                int AInt = 0;
                for (AByteIndex = AIVLen - 1; AByteIndex >= 0; AByteIndex--)
                {
                    AInt = ((int)AIV[AByteIndex] & 0xFF) + ((int)ATemp[AByteIndex] & 0xFF) + tempVar;

                    // The carry is bit 8 of the sum: 0xFF + 0x01 = 0x100 stores 0x00 and carries 1
                    // into the byte to its left.
                    tempVar = (AInt >>> 8) & 0x1;
                    Result[AByteIndex] = (byte)(AInt & 0xFF);
                }
            }

        }
        finally {
            // Runs even when an exception is thrown, handing the scratch buffer to
            // SBUtils.releaseArray through a one-element holder.
            byte[][] tempVar2 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempVar2,0);
            tempVar2[0] = ATemp;
            SBUtils.releaseArray(tempVar2);
            ATemp = tempVar2[0];
        }
        return Result;
    }
}
