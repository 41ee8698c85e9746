/*
 * Wraps JNI.Pointer for null, byte-array and free operations.
 */
package obnorix.Base;

public final class SBDynStruct {
public static final JNI.Pointer nullPtr()
	{
	return JNI.Pointer.getNull();
	}

public static final JNI.Pointer getArrayPtr(byte[] pb)
	{
	return JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(pb));
	}

public static final void freePointer(JNI.Pointer[] ptr)
	{
	if (ptr[0] != null)
		{
		ptr[0].free();
		// Clearing the slot means a repeated call skips free.
		ptr[0] = null;
		}
	}
}
