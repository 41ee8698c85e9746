package obnorix.ZIP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.freepascal.rtl.TObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElMemoryStream;

/**
 * Traditional ZIP encryption through the encrypting and decrypting units, the reader's skip over
 * entry data while the processor walks local headers, TElZipWriter.add with and without a file
 * mask, and a caller's file system adapter after the reader is destroyed. TElZipReader.open and
 * TElZipWriter.createArchive stop at the licence check, so the units are driven as the writer and
 * reader chain them, the processor is wired to the reader's handlers as internalOpen wires them,
 * and add is called on a writer that was not opened.
 */
public class ZipEncryptionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Entries start at version 10, so the writer's old-style header takes the two-byte CRC check. */
	@Test
	public void oldStyleEntryBelowVersion20DecryptsWithItsPassword() {
		TElZipArchiveDirectoryEntry entry = new TElZipArchiveDirectoryEntry();
		entry.setVersionToExtract(10);
		entry.setCRC32(0x12345678);
		byte[] data = "old-style encrypted entry".getBytes();
		TElZipOldStyleEncryptingUnit enc = new TElZipOldStyleEncryptingUnit();
		TElMemoryStream encrypted = new TElMemoryStream();
		enc.setOutputStream(encrypted);
		enc.setProcessingEntry(entry);
		enc.setPassword("secret");
		enc.initializeProcessing();
		enc.processBlock(data, 0, new int[] {data.length});
		enc.finalizeProcessing();
		byte[] c = encrypted.toByteArray();
		TElZipOldStyleDecryptingUnit dec = new TElZipOldStyleDecryptingUnit();
		TElMemoryStream out = new TElMemoryStream();
		dec.setOutputStream(out);
		dec.setProcessingEntry(entry);
		dec.setPassword("secret");
		dec.initializeProcessing();
		dec.processBlock(c, 0, new int[] {c.length});
		dec.finalizeProcessing();
		assertArrayEquals(data, out.toByteArray());
	}

	@Test
	public void localHeaderWalkFindsEveryEntry() throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(bo);
		for (String name : new String[] {"first.txt", "second.txt"}) {
			byte[] d = ("contents of " + name).getBytes();
			ZipEntry e = new ZipEntry(name);
			e.setMethod(ZipEntry.STORED);
			e.setSize(d.length);
			CRC32 crc = new CRC32();
			crc.update(d);
			e.setCrc(crc.getValue());
			z.putNextEntry(e);
			z.write(d);
		}
		z.close();
		byte[] a = bo.toByteArray();
		TElZipReader reader = new TElZipReader();
		reader.FWorkStream = new TElMemoryStream(a, 0, a.length);
		TElZipProcessor p = new TElZipProcessor();
		p.setOnLocalFileHeaderLoaded(new TSBZipLocalFileHeaderLoadedEvent(reader, "zipLocalFileHeaderLoaded", new Class<?>[] {TObject.class, TElZipLocalFileHeader.class}));
		p.setOnFileData(new TSBZipFileDataEvent(reader, "zipFileData", new Class<?>[] {TObject.class, TElZipLocalFileHeader.class}));
		p.setUseCentralDirectory(false);
		p.process(reader.FWorkStream);
		while (!p.getProcessed())
			p.dataAvailable();
		assertEquals(2, reader.getDirectory().getEntriesCount());
		assertEquals("second.txt", reader.getDirectory().getEntry(1).getFileName());
	}

	@Test
	public void addWithoutMaskAfterMaskedAddIsNotFiltered() throws Exception {
		File masked = tmp.newFolder("masked");
		Files.write(new File(masked, "a.txt").toPath(), "a".getBytes());
		File plain = tmp.newFile("b.bin");
		TElZipWriter writer = new TElZipWriter();
		TSBZipAddEntryResultRef result = new TSBZipAddEntryResultRef();
		writer.add(writer.getDirectory(), masked.getPath() + File.separator + "*.txt", result);
		assertNotNull(writer.add(writer.getDirectory(), plain.getPath(), result));
		assertEquals(2, writer.getDirectory().getEntriesCount());
	}

	@Test
	public void destroyedReaderLeavesTheCallersAdapterToItsOwner() {
		TElDiskFileSystemAdapter adapter = new TElDiskFileSystemAdapter();
		TElZipReader reader = new TElZipReader();
		reader.setFileSystemAdapter(adapter);
		reader.Destroy();
		adapter.Destroy();
	}
}
