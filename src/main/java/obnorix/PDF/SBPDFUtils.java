package obnorix.PDF;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public final class SBPDFUtils
{

    
    // The number of tickCounter calls so far
	static long G_TickCounter = 0;
    public final static byte PREDICTOR_NONE = 1;
    public final static byte PREDICTOR_PNG_UP = 12;
    final static String SFPDFUnsupportedPNGPredictor = "Unsupported PNG predictor: %d";
    final static String SPDFInvalidPNGData = "Invalid PNG data";
    static int maxTickCount = 16;

    private static byte paethPredictor(byte a, byte b, byte c)
    {
        byte result;
        /*
            Get the best predictor, from a, b and c, where a is left, b is up,
            and c is upper-left

            a = The direct predecessor (if no predecessor, then 0).
            b = The line above (if no line above, then 0).
            c = The line above at one pixel before (if no such data, then 0).
        */
        int pa1, pa2, pa3;
        // Bytes are widened as unsigned 0..255 so the estimate and distances are not skewed by
        // sign extension.
        pa1 = ((int) a) & 0xFF;
        pa2 = ((int) b) & 0xFF;
        pa3 = ((int) c) & 0xFF;
        int p = pa1 + pa2 - pa3;	// initial estimate

        int pa = p - pa1;
        int pb = p - pa2;
        int pc = p - pa3;

        // Manhattan distance
        pa = pa < 0 ? -pa : pa;
        pb = pb < 0 ? -pb : pb;
        pc = pc < 0 ? -pc : pc;

        // Ties go to a, then b, then c; changing the order changes decoded output.
        if (pa <= pb && pa <= pc)
        {
            result = a;
        }
        else if (pb <= pc)
        {
            result = b;
        }
        else
        {
            result = c;
        }
        return result;
    }

    public static final boolean isPNGPredictor(int mode)
    {
        // Values of 10 and above select the PNG family; PREDICTOR_PNG_UP is 12 and PREDICTOR_NONE
        // is 1.
        return mode >= 10;
    }

    public static final void tickCounter() {
    	G_TickCounter++;
    }
    
	public static final byte[] intToByteArray(int value, boolean littleEndian)
	{
		byte[] result = new byte[4];
		if (!littleEndian)
		{
			result[0] = (byte) ((value >>> 24) & 0xFF);
			result[1] = (byte) ((value >>> 16) & 0xFF);
			result[2] = (byte) ((value >>> 8) & 0xFF);
			result[3] = (byte) (value & 0xFF);
		}
		else
		{
			result[3] = (byte) ((value >>> 24) & 0xFF);
			result[2] = (byte) ((value >>> 16) & 0xFF);
			result[1] = (byte) ((value >>> 8) & 0xFF);
			result[0] = (byte) (value & 0xFF);
		}
		return result;
	}

	/**
	 * Produces the same bytes as intToByteArray; the int's bit pattern is written unchanged.
	 */
	public static final byte[] uIntToByteArray(int value, boolean littleEndian)
	{
		byte[] result = new byte[4];
		if (!littleEndian)
		{
			result[0] = (byte) ((value >>> 24) & 0xFF);
			result[1] = (byte) ((value >>> 16) & 0xFF);
			result[2] = (byte) ((value >>> 8) & 0xFF);
			result[3] = (byte) (value & 0xFF);
		}
		else
		{
			result[3] = (byte) ((value >>> 24) & 0xFF);
			result[2] = (byte) ((value >>> 16) & 0xFF);
			result[1] = (byte) ((value >>> 8) & 0xFF);
			result[0] = (byte) (value & 0xFF);
		}
		return result;
	}

    // Applies PNG decoding rules to len bytes of the buffer starting at offset;
    // every row is a filter type byte followed by bytesPerPixel data bytes
    public static final byte[] decodePNG(byte[] buffer, int offset, int len, int bytesPerPixel)
    {
        byte[] buf;
        byte[] prevRow;
        int as;
        byte pred;
        int i;

        int available = buffer != null ? buffer.length : 0;
        // A negative bytesPerPixel or an offset outside the buffer cannot be clamped, so it is
        // rejected.
        if (bytesPerPixel < 0 || offset < 0 || offset > available)
            throw new EElPDFError(720926, SPDFInvalidPNGData, bytesPerPixel);
        // Clamps len to the bytes actually present after offset; a null buffer counts as length 0.
        if (len > available - offset)
            len = available - offset;
        if (len < 0)
            len = 0;

        // Cut off an incomplete last row
        if ((len % (bytesPerPixel + 1)) != 0)
        {
            // Rounds len down to whole rows, e.g. len 10 with 3 bytes per row becomes 8, so the
            // loop never reads past the last complete row.
            len = (len / (bytesPerPixel + 1)) * (bytesPerPixel + 1);
        }

        // Nothing to decode after clamping and rounding, so an empty array is returned rather than
        // a buffer.
        if (len == 0)
            return new byte[0];

        prevRow = new byte[bytesPerPixel];
        // Each input row of bytesPerPixel + 1 bytes yields bytesPerPixel output bytes, e.g. 3
        // bytes per row and len 8 give 2 rows and a 6-byte result.
        buf = new byte[len / (bytesPerPixel + 1) * bytesPerPixel];
        
        try
        {
            // Clear the row
            for (i = 0; i < bytesPerPixel; i++)
                prevRow[i] = 0;

            int ibp = offset;
            int obp = 0;

            // Main cycle
            while (len > 0)
            {
                byte firstByte = buffer[ibp];
		
                if (firstByte == 0)
                {
                    // No filter
                    ibp++;
                    for (i = 0; i < bytesPerPixel; i++)
                    {
                        buf[obp + i] = buffer[ibp + i];
                        prevRow[i] = buf[obp + i];
                    }
                }
                else if (firstByte == 1)
                {
                    // Subtract
                    ibp++;
                    byte firstPixel = buffer[ibp];
                    buf[obp] = firstPixel;
                    prevRow[0] = firstPixel;

                    for (i = 1; i < bytesPerPixel; i++)
                    {
                        byte subtrahend = buffer[ibp + i];
                        byte minuend = buf[obp + i - 1];
                        // Adding as bytes and masking gives addition modulo 256, which reverses
                        // the subtraction done when encoding.
                        buf[obp + i] = (byte) ((subtrahend + minuend) & 0xFF);
                        prevRow[i] = buf[obp + i];
                    }
                }
                else if (firstByte == 2)
                {
                    // Add the byte above to this one
                    ibp++;
                    for (i = 0; i < bytesPerPixel; i++)
                    {
                        byte prevRowByte = prevRow[i];
                        buf[obp + i] = (byte) ((buffer[ibp + i] + prevRowByte) & 0xFF);
                        prevRow[i] = buf[obp + i];
                    }
                }
                else if (firstByte == 3)
                {
                    // Get the average of this byte and the one above, and add to this one
                    ibp++;
                    byte prevRowByte = prevRow[0]; 
                    // The left neighbour of the first byte is 0, so the average reduces to the
                    // byte above shifted right by one.
                    pred = (byte)((prevRowByte & 0xFF) >>> 1);
                    buf[obp] = (byte) ((buffer[ibp] + pred) & 0xFF);
                    prevRow[0] = buf[obp];

                    for (i = 1; i < bytesPerPixel; i++)
                    {
                        as = prevRow[i] & 0xFF;
                        int bs = buf[obp + i - 1] & 0xFF;
                        pred = (byte) ((bs + as) >>> 1);
                        buf[obp + i] = (byte) ((buffer[ibp + i] + pred) & 0xFF);
                        prevRow[i] = buf[obp + i];
                    }
                }
                else if (firstByte == 4)
                {
                    // Get the best predictor, from a, b and c, where a is left, b is up,
                    // and c is upper-left
                    ibp++; 
                    // The first byte of a row has no left or upper-left neighbour, so both are
                    // passed as 0 and only the byte above can win.
                    pred = paethPredictor((byte) 0, prevRow[0], (byte) 0);
                    buf[obp] = (byte) ((buffer[ibp] + pred) & 0xFF);

                    for (i = 1; i < bytesPerPixel; i++)
                    {
                        pred = paethPredictor(buf[obp + i - 1], prevRow[i], prevRow[i - 1]);
                        buf[obp + i] = (byte) ((buffer[ibp + i] + pred) & 0xFF);
                    }

                    // prevRow is updated only after the whole row is decoded, because the loop
                    // above still reads prevRow[i - 1] as the upper-left byte.
                    for (i = 0; i < bytesPerPixel; i++)
                        prevRow[i] = buf[obp + i];
                }
                else
                    throw new EElPDFError(720926, SFPDFUnsupportedPNGPredictor, buffer[ibp] & 0xFF);

		ibp += bytesPerPixel;
		obp += bytesPerPixel;
		// Consumes one filter byte plus one row of data, matching the ibp and obp advances above.
		len -= bytesPerPixel + 1;
            }
        }
        finally
        {
            SBUtils.releaseArray(new byte[][]{prevRow});
        }
        return buf;
    }

    // Removes leading and trailing NUL, TAB, LF, CR and space bytes from the array
    public static final void trimArray(byte[][] array)
    {
        // Scans from the end first; an array made only of whitespace or NUL bytes, or a null one,
        // becomes empty here.
        int last = (array[0] != null ? array[0].length : 0) - 1;
        while (last >= 0)
        {
            int c = array[0][last] & 0xFF;
            if (c != 0 && c != 9 && c != 10 && c != 13 && c != 32)
                break;
            last--;
        }

        if (last < 0)
        {
            array[0] = SBUtils.emptyArray();
            return;
        }

        // The start is trimmed on a copy that already lacks the trailing bytes, so at least one
        // non-whitespace byte remains.
        array[0] = SBBufferUtils.cloneArray(array[0], 0, last + 1);
        byte[] trimmed = array[0];
        int count = trimmed != null ? trimmed.length : 0;
        int first = 0;
        while (first < count)
        {
            int c = trimmed[first] & 0xFF;
            if (c != 0 && c != 9 && c != 10 && c != 13 && c != 32)
                break;
            first++;
        }

        if (count <= first)
        {
            array[0] = SBUtils.emptyArray();
            return;
        }
        array[0] = SBBufferUtils.cloneArray(trimmed, first, count - first);
    }
    
}
