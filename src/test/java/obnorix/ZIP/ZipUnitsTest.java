package obnorix.ZIP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;

import org.freepascal.rtl.TObject;
import org.junit.Test;

import obnorix.Base.SBLzma;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TLzmaContext;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBLzmaInputFunc;
import obnorix.Base.TSBLzmaOutputFunc;
import obnorix.Base.TSBLzmaProgressFunc;

/**
 * The bzip2 writer and reader, the ZIP compressing and decompressing units and the ZIP processor,
 * on plain data: a bzip2 archive compressed from the compression-stream-needed handler, a bzip2
 * extraction into the caller's stream retried after a failed write, the caller's adapter freed by
 * its owner after the bzip2 reader, units fed a block at a non-zero offset, local headers walked
 * without a file-data handler, and a compressed central directory that ends early.
 * TElBZip2Reader.open and TElZipReader.open stop at the licence check, so the bzip2 reader is
 * given its work stream as open would, and the processor is driven directly as TElZipReader
 * drives it.
 */
public class ZipUnitsTest {

	static byte[] sample(int n) {
		Random rnd = new Random(n);
		byte[] data = new byte[n];
		for (int i = 0; i < n; i++)
			data[i] = (byte) "zip units sample text ".charAt(rnd.nextInt(22));
		return data;
	}

	static long crc(byte[] data, int offset, int count) {
		CRC32 c = new CRC32();
		c.update(data, offset, count);
		return c.getValue();
	}

	static TElBZip2Reader bzip2Reader(byte[] archive) {
		TElBZip2Reader reader = new TElBZip2Reader();
		reader.FWorkStream = new TElMemoryStream(archive, 0, archive.length);
		reader.FCompressedSize = archive.length;
		return reader;
	}

	public static class Input implements TSBBZip2CompressionStreamNeededEvent.Callback {
		TElStream stream;

		public TElStream tsbbZip2CompressionStreamNeededEventCallback(TObject sender) {
			return stream;
		}
	}

	@Test
	public void bzip2WriterCompressesHandlerInput() {
		byte[] data = sample(50000);
		Input input = new Input();
		input.stream = new TElMemoryStream(data, 0, data.length);
		TElBZip2Writer writer = new TElBZip2Writer();
		writer.setOnCompressionStreamNeeded(new TSBBZip2CompressionStreamNeededEvent(input));
		TElMemoryStream archive = new TElMemoryStream();
		writer.compress(archive);

		TElMemoryStream plain = new TElMemoryStream();
		bzip2Reader(archive.toByteArray()).extract(plain);
		assertArrayEquals(data, plain.toByteArray());
	}

	public static class Retry implements TSBBzip2UserActionNeededEvent.Callback {
		public void tsbBzip2UserActionNeededEventCallback(TObject sender, int actionNeeded, String actionTarget, TSBInteger actionCode) {
			TSBInteger.assign(4099).fpcDeepCopy(actionCode);
		}
	}

	/** Fails its third write once, as a full disk would. */
	static class FailingOnce extends TElMemoryStream {
		int writes;

		@Override
		public void write(byte[] buffer, int offset, int count) {
			if (++writes == 3)
				throw new RuntimeException("write failed");
			super.write(buffer, offset, count);
		}
	}

	@Test
	public void bzip2RetryRewritesCallerStream() {
		byte[] data = sample(100000);
		TElMemoryStream archive = new TElMemoryStream();
		TElBZip2CompressingUnit unit = new TElBZip2CompressingUnit();
		unit.setOutputStream(archive);
		unit.setCompressionLevel(9);
		unit.initializeProcessing();
		unit.processBlock(data, 0, new int[]{data.length});
		unit.finalizeProcessing();

		TElBZip2Reader reader = bzip2Reader(archive.toByteArray());
		reader.setOnUserActionNeeded(new TSBBzip2UserActionNeededEvent(new Retry()));
		FailingOnce out = new FailingOnce();
		reader.extract(out);
		assertArrayEquals(data, out.toByteArray());
	}

	@Test
	public void destroyedBZip2ReaderLeavesTheCallersAdapterToItsOwner() {
		TElDiskFileSystemAdapter adapter = new TElDiskFileSystemAdapter();
		TElBZip2Reader reader = new TElBZip2Reader();
		reader.setFileSystemAdapter(adapter);
		reader.Destroy();
		adapter.Destroy();
	}

	@Test
	public void compressingUnitsTakeCrcAtBlockOffset() {
		byte[] data = sample(5000);
		TElZipProcessingUnit[] units = {new TElZipDeflateCompressingUnit(), new TElZipBZip2CompressingUnit()};
		for (TElZipProcessingUnit unit : units) {
			unit.setOutputStream(new TElMemoryStream());
			unit.initializeProcessing();
			unit.processBlock(data, 100, new int[]{4000});
			unit.finalizeProcessing();
			assertEquals(unit.getClass().getSimpleName(), crc(data, 100, 4000), unit.getCRC32() & 0xffffffffL);
		}
	}

	@Test
	public void lzmaUnitDecompressesBlockAtOffset() throws Exception {
		byte[] data = sample(20000);
		final TElMemoryStream in = new TElMemoryStream(data, 0, data.length);
		final TElMemoryStream packed = new TElMemoryStream();
		TLzmaContext ctx = new TLzmaContext();
		SBLzma.initializeCompression(ctx, 5, data.length,
			new TSBLzmaOutputFunc(new TSBLzmaOutputFunc.Callback() {
				public void tsbLzmaOutputFuncCallback(byte[] buffer, int offset, int size) {
					packed.write(buffer, offset, size);
				}
			}),
			new TSBLzmaInputFunc(new TSBLzmaInputFunc.Callback() {
				public int tsbLzmaInputFuncCallback(byte[] buffer, int offset, int size) {
					return in.read(buffer, offset, size);
				}
			}),
			new TSBLzmaProgressFunc(new TSBLzmaProgressFunc.Callback() {
				public void tsbLzmaProgressFuncCallback(long position, long size, TSBBoolean abort) {
				}
			}));
		SBLzma.compress(ctx);
		SBLzma.finalizeCompression(ctx);
		byte[] comp = packed.toByteArray();
		byte[] block = new byte[comp.length + 9];
		System.arraycopy(comp, 0, block, 9, comp.length);

		TElZipArchiveDirectoryEntry entry = new TElZipArchiveDirectoryEntry();
		entry.setFileSize(data.length);
		TElZipLzmaDecompressingUnit unit = new TElZipLzmaDecompressingUnit();
		TElMemoryStream out = new TElMemoryStream();
		unit.setOutputStream(out);
		unit.setProcessingEntry(entry);
		unit.initializeProcessing();
		unit.processBlock(block, 9, new int[]{comp.length});
		unit.finalizeProcessing();
		assertArrayEquals(data, out.toByteArray());
	}

	static void le(ByteArrayOutputStream out, long value, int size) {
		for (int i = 0; i < size; i++)
			out.write((int) (value >>> (8 * i)) & 255);
	}

	static void storedEntry(ByteArrayOutputStream out, String name, byte[] data) {
		le(out, 0x04034b50L, 4);
		le(out, 20, 2);
		le(out, 0, 2);
		le(out, 0, 2);
		le(out, 0, 4);
		le(out, crc(data, 0, data.length), 4);
		le(out, data.length, 4);
		le(out, data.length, 4);
		le(out, name.length(), 2);
		le(out, 0, 2);
		out.write(name.getBytes(), 0, name.length());
		out.write(data, 0, data.length);
	}

	public static class Names implements TSBZipLocalFileHeaderLoadedEvent.Callback {
		List<String> names = new ArrayList<String>();

		public void tsbZipLocalFileHeaderLoadedEventCallback(TObject sender, TElZipLocalFileHeader header) {
			names.add(new String(header.getFileName()));
		}
	}

	@Test
	public void processorWalksLocalHeadersWithoutFileDataHandler() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		storedEntry(zip, "a.txt", "first entry".getBytes());
		storedEntry(zip, "b.txt", "second".getBytes());
		storedEntry(zip, "c.txt", "third entry".getBytes());
		le(zip, 0x02014b50L, 4);
		byte[] bytes = zip.toByteArray();

		TElZipProcessor processor = new TElZipProcessor();
		processor.setUseCentralDirectory(false);
		Names names = new Names();
		processor.FOnLocalFileHeaderLoaded = new TSBZipLocalFileHeaderLoadedEvent(names);
		processor.process(new TElMemoryStream(bytes, 0, bytes.length));
		while (!processor.getProcessed())
			processor.dataAvailable();
		assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"), names.names);
	}

	public static class Copy implements TSBZipCentralDirectoryProcessEvent.Callback {
		public void tsbZipCentralDirectoryProcessEventCallback(TObject sender, byte[] data, int offset, int count, byte[][] out, int outOffset, int[] outCount) {
			System.arraycopy(data, offset, out[0], outOffset, count);
			outCount[0] = count;
		}
	}

	@Test(timeout = 10000)
	public void processorEndsCompressedDirectoryCutShort() throws Exception {
		TElZipProcessor processor = new TElZipProcessor();
		processor.FInputStream = new TElMemoryStream(new byte[100], 0, 100);
		processor.FOriginalOnRead = new TSBZipReadEvent(processor, "onStreamRead", new Class[]{TObject.class, TObject.class, byte[][].class, int.class, int.class, int[].class, TSBBoolean.class});
		processor.FZip64EndOfCentralDir = new TElZip64EndOfCentralDirectory();
		processor.FZip64EndOfCentralDir.setCompressedSize(1000);
		processor.FOnProcessCentralDirectory = new TSBZipCentralDirectoryProcessEvent(new Copy());
		processor.FCentralDirSpool = new byte[0];

		byte[][] buffer = {new byte[500]};
		int[] read = {0};
		TSBBoolean eof = new TSBBoolean();
		processor.onCentralDirectoryRead(null, null, buffer, 0, 500, read, eof);
		assertEquals(100, read[0]);
		assertTrue(TSBBoolean.assign(eof));
	}
}
