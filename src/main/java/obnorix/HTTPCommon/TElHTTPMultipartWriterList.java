/*
 * Keeps an ordered list of outgoing multipart parts and owns them: clear, delete and Destroy free
 * each part they remove. The add helpers create a part, append it, fill in the fields that kind of
 * part needs, and return its index. When autoDispose is passed, it becomes the part's CloseStream
 * flag, so the part frees its stream when it is destroyed.
 */
package obnorix.HTTPCommon;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElHTTPMultipartWriterList extends TObject
{
	protected ArrayList FParts = new ArrayList();

	public final int add()
	{
		return FParts.add_2(new TElHTTPMultipartWriterPart());
	}

	/**
	 * A null part is not stored, and -1 is returned instead of an index.
	 */
	public final int add(TElHTTPMultipartWriterPart part)
	{
		if (part != null)
		{
			return FParts.add_2(part);
		}
		else
		{
			return -1;
		}
	}

	/**
	 * The part is appended before it is configured, so the returned index already refers to it.
	 */
	public final int addContentStream(String contentID, String contentType, TElStream stream, boolean autoDispose)
	{

		TElHTTPMultipartWriterPart part = new TElHTTPMultipartWriterPart();
		final int ind = FParts.add_2(part);
		part.setContentID(contentID);
		part.setContentType(contentType);
		part.setStream(stream);
		part.setCloseStream(autoDispose);
		return ind;
	}

	public final int addFormField(String fieldName, String fieldValue)
	{

		TElHTTPMultipartWriterPart part = new TElHTTPMultipartWriterPart();
		final int ind = FParts.add_2(part);
		part.setFieldName(fieldName);
		part.setFieldValue(fieldValue);
		return ind;
	}

	/**
	 * autoDispose becomes CloseStream, which gives the part ownership of the stream.
	 */
	public final int addFormFile(String fieldName, String filename, String contentType, TElStream stream, boolean autoDispose)
	{

		TElHTTPMultipartWriterPart part = new TElHTTPMultipartWriterPart();
		final int ind = FParts.add_2(part);
		part.setFieldName(fieldName);
		part.setFilename(filename);
		part.setContentType(contentType);
		part.setStream(stream);
		part.setCloseStream(autoDispose);
		return ind;
	}

	/**
	 * Each part is freed and its slot nulled before the list itself is emptied, so no freed part
	 * stays reachable through FParts.
	 */
	public final void clear()
	{
		int tempI = FParts.getCount() - 1;
		if (tempI >= 0)
		{
			int i = -1;
			do
			{
				i++;
				((TElHTTPMultipartWriterPart)(FParts.getItem(i))).Free();
				FParts.setItem(i, null);
			} while (!(i == tempI));
		}
		FParts.clear();
	}

	/**
	 * Valid indexes run from 0 to getCount() - 1; any other index raises EElHTTPSError naming it.
	 */
	public final void delete(int index)
	{
		if ((index < 0) || (getCount() <= index))
		{
			throw new EElHTTPSError(SBStrUtils.format("Index out of bounds (%d).", new Object[]{Integer.valueOf(index)}));
		}
		((TElHTTPMultipartWriterPart)(FParts.getItem(index))).Free();
		FParts.removeAt(index);
	}

	@Override
	public void Destroy()
	{
		clear();
		/*FreeAndNil*/
		Object[] PpartsRef = {FParts};
		SBUtils.freeAndNil(PpartsRef);
		FParts = (ArrayList)PpartsRef[0];

		super.Destroy();
	}

	public final TElHTTPMultipartWriterPart getPart(int index)
	{
		if ((index < 0) || (getCount() <= index))
		{
			throw new EElHTTPSError(SBStrUtils.format("Index out of bounds (%d).", new Object[]{Integer.valueOf(index)}));
		}
		return (TElHTTPMultipartWriterPart)(FParts.getItem(index));
	}

	public final int getCount()
	{
		return FParts.getCount();
	}

	/**
	 * The inserted part becomes owned by the list and is freed by clear, delete or Destroy like
	 * any other part.
	 */
	public final void insert(int index, TElHTTPMultipartWriterPart part)
	{
		FParts.insert(index, part);
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
}
