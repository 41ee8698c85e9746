/*
 * An in-memory codec that keeps XML text in a growable char array rather than encoding bytes.
 * Reads move fPosition forward through the first fSize chars. Writes place chars at fPosition,
 * grow the array when needed, and then set fSize to the new position, so any data beyond the
 * cursor is dropped. setData and getData move the whole text in and out as a String. The charset
 * name defaults to UTF-16.
 */
package obnorix.XML;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElXMLStringCodec extends TElXMLCodec
{
	/**
	 * Logical length of the text. Chars at or past this index in fBuffer are ignored by reads and
	 * by getData.
	 */
	protected int fSize;
	/**
	 * Cursor shared by reads and writes. A negative value makes both write methods do nothing.
	 */
	protected int fPosition;
	/**
	 * Backing array; its length is capacity and is usually larger than fSize.
	 */
	protected char[] fBuffer;

	static
	{
		initTypedConsts();
	}

	public static void initTypedConsts()
	{
	}

	/**
	 * The buffer goes through a one-element holder so that releaseArray can replace the reference,
	 * which is then written back to the field.
	 */
	public void Destroy()
	{
		char[][] buffers = new char[1][];
		system.fpc_initialize_array_dynarr(buffers, 0);
		buffers[0] = this.fBuffer;
		SBUtils.releaseArray(buffers);
		this.fBuffer = buffers[0];
		super.Destroy();
	}

	/**
	 * True once the cursor has reached or passed the logical length.
	 */
	public boolean getSEOF()
	{
		return this.fSize <= this.fPosition;
	}

	public long getSPos()
	{
		return this.fPosition;
	}

	public long getSSize()
	{
		return this.fSize;
	}

	/**
	 * A null or empty custom name falls back to "UTF-16".
	 */
	protected String getCharsetName()
	{
		return (this.FCustomName == null ? 0 : this.FCustomName.length()) <= 0 ? "UTF-16" : this.FCustomName;
	}

	/**
	 * Returns only the first fSize chars, whatever the cursor position, so unused capacity never
	 * appears in the result.
	 */
	public final String getData()
	{
		int fSize = this.fSize;
		if (fSize <= 0)
		{
			return "";
		}
		else
		{
			return new String(this.fBuffer, 0, fSize);
		}
	}

	/**
	 * Returns the char at the cursor and then advances the cursor. At or past fSize it throws
	 * instead.
	 */
	public char nextChar()
	{
		int fSize = this.fSize;
		int fPosition = this.fPosition;
		if (fSize <= fPosition)
		{
			throw new EElXMLEncodingError(725023, "TElXMLStringCodec: unexpected end of file");
		}
		this.fPosition = fPosition + 1;
		return this.fBuffer[fPosition];
	}

	/**
	 * The long is narrowed to int, so values outside the int range wrap.
	 */
	public void setSPos(long newValue)
	{
		this.fPosition = (int)newValue;
	}

	public void setSSize(long newValue)
	{
		this.fSize = (int)newValue;
	}

	/**
	 * Replaces the text and its length but leaves fPosition unchanged, so callers usually reset
	 * the position before reading. A null argument gives empty text.
	 */
	public final void setData(String newValue)
	{
		this.fSize = newValue == null ? 0 : newValue.length();
		this.fBuffer = newValue == null ? new char[0] : newValue.toCharArray();
	}

	/**
	 * Growth works like this: if the array is full, double its length, or use 1024 when it is
	 * empty. If that is still not past the cursor, use cursor + 1. For example, length 0 with
	 * cursor 5000 gives 1024, which is too small, so 5001.
	 */
	public void writeChar(char ch)
	{
		int fPosition = this.fPosition;
		if (fPosition >= 0)
		{
			final int array__0;
			final int array__44;

			{
				final char[] value = this.fBuffer;

				array__0 = value != null ? value.length : 0;
			}

			// Grow only when the cursor is outside the current array.
			if (array__0 <= fPosition)
			{
				int delta;

				{
					final char[] value__1 = this.fBuffer;

					array__44 = value__1 != null ? value__1.length : 0;
				}

				if (array__44 > 0)
				{
					delta = array__44 << 1;
				}
				else
				{
					delta = 1024;
				}

				if (fPosition >= delta)
				{
					delta = fPosition + 1;
				}

				{
					final char[] value__1 = this.fBuffer;
					final char[] result__2 = new char[delta];

					this.fBuffer = (char[])system.fpc_setlength_dynarr_generic(value__1, result__2, false, true);
				}
			}

			{
				final int index__3 = this.fPosition;

				this.fBuffer[index__3] = ch;
			}

			// fSize follows the cursor, so a write in the middle of the text truncates everything
			// after it.
			this.fSize = (this.fPosition = this.fPosition + 1);
		}
	}

	public void writeStartup()
	{
	}

	/**
	 * Writes the whole string in one pass, with the same growth rule as writeChar but aimed at
	 * cursor + length. Example: an empty buffer at cursor 0 with 3000 chars gives 1024, which is
	 * below 3000, so 3000.
	 */
	public void writeTextElement(String data)
	{
		if (this.fPosition >= 0)
		{
			final int array__4;
			final int array__5;

			final int length__6;
			final int length__7;
			int delta;

			{
				final char[] value = this.fBuffer;

				array__4 = value != null ? value.length : 0;
			}

			{
				length__6 = data == null ? 0 : data.length();
			}

			// delta first holds the capacity that is needed, and is reused below for the new
			// capacity.
			delta = this.fPosition + length__6;

			if (array__4 < delta)
			{
				{
					final char[] value__1 = this.fBuffer;

					array__5 = value__1 != null ? value__1.length : 0;
				}

				if (array__5 > 0)
				{
					delta = array__5 << 1;
				}
				else
				{
					delta = 1024;
				}

				{
					length__7 = data == null ? 0 : data.length();
				}

				// If doubling is not enough, grow to exactly the needed size.
				if (length__7 + this.fPosition > delta)
				{
					delta = length__7 + this.fPosition;
				}

				{
					final char[] value__9 = this.fBuffer;
					final char[] result__10 = new char[delta];

					this.fBuffer = (char[])system.fpc_setlength_dynarr_generic(value__9, result__10, false, true);
				}
			}

			final int limit__11;

			{
				limit__11 = data == null ? 0 : data.length();
			}

			// A null or empty string writes nothing but still sets fSize to the cursor below.
			if (limit__11 >= 1)
			{
				int i = 0;

				do
				{
					final int i__8 = i;

					{
						final char targetChar;

						{
							targetChar = data.charAt(i);
							;
						}

						{
							final int index__12 = this.fPosition;

							this.fBuffer[index__12] = targetChar;
						}

						this.fPosition = this.fPosition + 1;
					}
					i = i__8 + 1;
				}
				while (limit__11 > i);
			}
			// As in writeChar, the length now ends at the cursor.
			this.fSize = this.fPosition;
		}
	}

	/**
	 * Starts with an empty buffer and no stream.
	 */
	public TElXMLStringCodec()
	{
		super(null);
		this.fSize = 0;
		this.fPosition = 0;
		this.fBuffer = new char[0];
		this.setCharsetName("utf-16");
	}

	public TElXMLStringCodec(TElStream stream)
	{
		super(stream);
		this.fSize = 0;
		this.fPosition = 0;
		this.fBuffer = new char[0];
		this.setCharsetName("utf-16");
	}

	/**
	 * The target method is named as a string, create__fpcvirtualclassmethod__, with _c_self_class
	 * as the object to look it up on, and is called through CreateProc with the stream.
	 */
	public static TElXMLStringCodec create(
		Class<? extends TElXMLCodec> _c_self_class, TElStream stream)
	{
		return new CreateProc(_c_self_class, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElStream.class }).invoke(stream);
	}

	public static TElXMLStringCodec create__fpcvirtualclassmethod__(
		Class<? extends TElXMLCodec> _c_self_class, TElStream stream)
	{
		return new TElXMLStringCodec(stream);
	}

	/**
	 * Typed wrapper around the base procedure-variable class. invoke passes the stream and casts
	 * the result back to this codec type.
	 */
	private static final class CreateProc extends FpcBaseProcVarType
	{
		public CreateProc() {
			super();
		}

		public CreateProc(Object object, String methodName, Class[] methodArgs) {
			super(object, methodName, methodArgs);
		}

		public CreateProc(TMethod method) {
			super(method);
		}

		public final TElXMLStringCodec invoke(TElStream stream)
		{
			return (TElXMLStringCodec)this.invokeObjectFunc(new Object[] { stream });
		}
	}
}
