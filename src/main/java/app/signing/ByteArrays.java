/*
 * Static helpers that return new byte arrays. A null or zero-length source yields a new
 * zero-length array, and each copy goes through one private System.arraycopy helper after the
 * range is clamped.
 */
package app.signing;

public class ByteArrays {
  public static byte[] emptyBytes() {
    return new byte[0];
  }

  public static byte[] copyOrEmpty(byte[] value)
  {
    int length = (value != null) ? value.length : 0;
    return ((length == 0) ? ByteArrays.emptyBytes() : ByteArrays.copyBytes(value, 0, length));
  }

  public static byte[] copyRange(byte[] value, int offset, int count)
  {
    int length = (value != null) ? value.length : 0;
    if (length == 0)
      return ByteArrays.emptyBytes();

    // Clamp the range to the bounds of the source array
    if (offset < 0)
      offset = 0;
    else if (offset > length)
      offset = length;

    if (count < 0)
      count = 0;

    // Example: for a length of 10, offset 8 and count 5 give a count of 2, which copies bytes 8
    // and 9. An offset past the end is clamped to the length, which leaves a count of 0.
    if (count > length - offset)
      count = length - offset;

    return ByteArrays.copyBytes(value, offset, count);
  }

  private static byte[] copyBytes(byte[] value, int offset, int count)
  {
    byte[] res = new byte[count];
    System.arraycopy(value, offset, res, 0, count);
    return res;
  }
}
