package obnorix.ZIP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;

import org.freepascal.rtl.TObject;
import org.junit.Test;

import obnorix.Base.ArrayList;
import obnorix.Base.EElVFSAdapterError;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBInteger;

/**
 * TElTarWriter/TElTarReader and TElGZipWriter/TElGZipReader on in-memory archives: a PAX
 * header for a long non-ASCII name, extracting an entry to memory and then to disk, a source
 * file that cannot be opened, data given by the compression-stream-needed handler, a failed
 * archive check, a caller's file system adapter, the CRC of a block at an offset, a retried
 * extraction into the caller's stream, extraction over a directory that exists, and the
 * permission flags of an entry.
 * createArchive and open stop at the licence check, so the state they set (new/opened archive,
 * the input stream) is set directly and internalOpen is called, as open would call it.
 */
public class TarGZipTest {

	static byte[] bytes(TElStream s) {
		byte[] b = new byte[(int) s.getLength()];
		s.setPosition(0);
		s.read(b, 0, b.length);
		return b;
	}

	static TElMemoryStream tar(String name, byte[] data, boolean ustar) {
		TElTarWriter w = new TElTarWriter(null);
		w.FNewArchive = true;
		w.FOpened = true;
		w.setUseUStar(ustar);
		w.add(data, 0, data.length, name, 0644, null);
		TElMemoryStream out = new TElMemoryStream();
		w.compress(out);
		return out;
	}

	static TElTarArchiveDirectoryEntry openTar(TElTarReader r, TElMemoryStream s) {
		s.setPosition(0);
		r.FInputStream = s;
		r.internalOpen();
		return (TElTarArchiveDirectoryEntry) r.getDirectory().getEntry(0);
	}

	static TElGZipWriter gzipWriter() {
		TElGZipWriter w = new TElGZipWriter(null);
		w.FNewArchive = true;
		w.FOpened = true;
		w.FAttributes = new TElGZipFileAttributes();
		return w;
	}

	static byte[] gunzip(byte[] gz) throws IOException {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gz));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0; )
			out.write(b, 0, n);
		return out.toByteArray();
	}

	static TElGZipReader openGZip(TElGZipReader r, byte[] data) {
		TElMemoryStream src = new TElMemoryStream();
		src.write(data, 0, data.length);
		TElGZipWriter w = gzipWriter();
		w.add(src, "a.txt");
		TElMemoryStream gz = new TElMemoryStream();
		w.compress(gz);
		gz.setPosition(0);
		r.FWorkStream = gz;
		r.internalOpen();
		r.FOpened = true;
		return r;
	}

	@Test
	public void longNonAsciiNameSurvivesThePaxRecord() {
		StringBuilder name = new StringBuilder();
		for (int i = 0; i < 300; i++)
			name.append('\u00e4');
		TElMemoryStream s = tar(name.toString(), "abc".getBytes(), false);
		// the record's length counts UTF-8 bytes: 3 digits, " path=", 600 bytes of name, "\n"
		assertEquals("610 path=", new String(bytes(s), 512, 9));
		assertEquals(name.toString(), openTar(new TElTarReader(null), s).getFileName());
	}

	@Test
	public void permissionFlagsFollowTheTarModeBits() {
		// tar() writes mode 0644
		TElTarFileAttributes a = openTar(new TElTarReader(null), tar("a.txt", "x".getBytes(), true)).getAttributes();
		assertEquals("rw-r--r--", (a.getOwnerRead() ? "r" : "-") + (a.getOwnerWrite() ? "w" : "-") + (a.getOwnerExecute() ? "x" : "-")
				+ (a.getGroupRead() ? "r" : "-") + (a.getGroupWrite() ? "w" : "-") + (a.getGroupExecute() ? "x" : "-")
				+ (a.getOtherRead() ? "r" : "-") + (a.getOtherWrite() ? "w" : "-") + (a.getOtherExecute() ? "x" : "-")
				+ (a.getSUID() ? " suid" : "") + (a.getSGID() ? " sgid" : ""));
		a.setOwnerExecute(true);
		a.setGroupWrite(true);
		a.setOtherRead(false);
		a.setSUID(true);
		a.setSGID(true);
		assertEquals(06760, a.getMode());
	}

	@Test
	public void extractsToDiskAfterExtractingToMemory() throws Exception {
		TElTarReader r = new TElTarReader(null);
		TElTarArchiveDirectoryEntry e = openTar(r, tar("a.txt", "hello".getBytes(), true));
		assertArrayEquals("hello".getBytes(), r.extractContents(e));
		File dir = Files.createTempDirectory("tar").toFile();
		File f = new File(dir, "a.txt");
		try {
			ArrayList entries = new ArrayList();
			entries.add(e);
			r.extract(entries, dir.getPath());
			assertArrayEquals("hello".getBytes(), Files.readAllBytes(f.toPath()));
		} finally {
			f.delete();
			dir.delete();
		}
	}

	@Test
	public void extractionReusesADirectoryThatExists() throws Exception {
		// as `tar -C dir -cf x.tar .` stores it: the "." directory is the extraction folder itself
		TElTarReader r = new TElTarReader(null);
		openTar(r, tar("./sub/a.txt", "hello".getBytes(), true));
		File dir = Files.createTempDirectory("tar").toFile();
		File sub = new File(dir, "sub"), f = new File(sub, "a.txt");
		try {
			r.extract(r.getDirectory(), dir.getPath());
			assertArrayEquals("hello".getBytes(), Files.readAllBytes(f.toPath()));
		} finally {
			f.delete();
			sub.delete();
			dir.delete();
		}
	}

	/** An adapter for which every file is locked. */
	static final class LockedAdapter extends TElDiskFileSystemAdapter {
		@Override
		public int getFileStream(String path, int mode, TSBFileShareMode shareMode, TElVFSOutputFileStream stream) {
			stream.Stream = null;
			return 103429;
		}
	}

	@Test
	public void sourceFileThatCannotBeOpenedRaisesTheAdapterError() throws Exception {
		File f = File.createTempFile("locked", ".txt");
		try {
			TElTarWriter tw = new TElTarWriter(null);
			tw.setFileSystemAdapter(new LockedAdapter());
			try {
				tw.add(f.getPath(), 0644, null);
				fail("tar: no error");
			} catch (EElVFSAdapterError expected) {
			}
			assertEquals(0, tw.getDirectory().getEntriesCount());
			TElGZipWriter gw = gzipWriter();
			gw.setFileSystemAdapter(new LockedAdapter());
			try {
				gw.add(f.getPath());
				fail("gzip: no error");
			} catch (EElVFSAdapterError expected) {
			}
		} finally {
			f.delete();
		}
	}

	TElStream handlerData;

	public TElStream compressionStreamNeeded(TObject sender) {
		return handlerData;
	}

	@Test
	public void compressesTheStreamGivenByTheHandler() throws Exception {
		byte[] data = "data from the handler".getBytes();
		handlerData = new TElMemoryStream();
		handlerData.write(data, 0, data.length);
		handlerData.setPosition(0);
		TElGZipWriter w = gzipWriter();
		w.setOnCompressionStreamNeeded(new TSBGZipCompressionStreamNeededEvent(this, "compressionStreamNeeded", new Class[] {TObject.class}));
		TElMemoryStream out = new TElMemoryStream();
		w.compress(out);
		assertArrayEquals(data, gunzip(bytes(out)));
	}

	@Test
	public void extractsAfterAFailedArchiveCheck() {
		byte[] data = "some data".getBytes();
		TElGZipReader r = new TElGZipReader();
		try {
			r.checkArchive(); // nothing opened yet: the check fails with an exception
			fail("no error");
		} catch (NullPointerException expected) {
		}
		TElMemoryStream out = new TElMemoryStream();
		openGZip(r, data).extract(out);
		assertArrayEquals(data, bytes(out));
	}

	/** Answers every user action with retry. */
	public void retry(TObject sender, int id, String query, TSBInteger action) {
		TSBInteger.assign(4099).fpcDeepCopy(action);
	}

	public void retry(TObject sender, int id, String path, TObject entry, TSBInteger action) {
		retry(sender, id, path, action);
	}

	@Test
	public void retryRewritesTheCallersStream() {
		byte[] data = ZipUnitsTest.sample(200000);
		TElGZipReader gr = openGZip(new TElGZipReader(), data);
		gr.setOnUserActionNeeded(new TSBGZipUserActionNeededEvent(this, "retry", new Class[] {TObject.class, int.class, String.class, TSBInteger.class}));
		ZipUnitsTest.FailingOnce out = new ZipUnitsTest.FailingOnce();
		gr.extract(out);
		assertArrayEquals("gzip", data, out.toByteArray());
		TElTarReader tr = new TElTarReader(null);
		TElTarArchiveDirectoryEntry e = openTar(tr, tar("a.txt", data, true));
		tr.setOnUserActionNeeded(new TSBTarUserActionNeededEvent(this, "retry", new Class[] {TObject.class, int.class, String.class, TObject.class, TSBInteger.class}));
		e.setExtractionStream(out = new ZipUnitsTest.FailingOnce());
		tr.extract(e, "");
		assertArrayEquals("tar", data, out.toByteArray());
	}

	@Test
	public void destroyedReadersLeaveTheCallersAdapterUsable() throws Exception {
		TElDiskFileSystemAdapter adapter = new TElDiskFileSystemAdapter();
		TElGZipReader gr = new TElGZipReader();
		gr.setFileSystemAdapter(adapter);
		gr.Destroy();
		TElTarReader tr = new TElTarReader(null);
		tr.setFileSystemAdapter(adapter);
		tr.Destroy();
		File f = File.createTempFile("adapter", ".txt");
		try {
			TElVFSOutputFileStream s = new TElVFSOutputFileStream();
			assertEquals(0, adapter.getFileStream(f.getPath(), 1, TSBFileShareMode.ssmDenyWrite, s));
			adapter.fileClose(s.Stream);
		} finally {
			f.delete();
		}
	}

	@Test
	public void crcCoversTheBlockAtItsOffset() {
		TElGZipCompressingUnit u = new TElGZipCompressingUnit();
		u.setOutputStream(new TElMemoryStream());
		u.initializeProcessing();
		u.processBlock("XXXXabcdef".getBytes(), 4, new int[] {6});
		u.finalizeProcessing();
		CRC32 crc = new CRC32();
		crc.update("abcdef".getBytes());
		assertEquals((int) crc.getValue(), u.getCRC32());
	}
}
