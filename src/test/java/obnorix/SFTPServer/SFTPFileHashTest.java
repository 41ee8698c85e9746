package obnorix.SFTPServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElVFSOutputFileHandle;
import obnorix.Base.TSBFileShareMode;
import obnorix.SFTPCommon.TElSftpCheckFileExtension;
import obnorix.SFTPCommon.TElSftpCheckFileReply;

/**
 * The check-file hash the SFTP session computes over a file range: one hash per block, and one
 * hash of the whole range when the block size is 0.
 */
public class SFTPFileHashTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private TElSftpCheckFileReply hash(String name, byte[] content, long length, int blockSize) throws Exception {
		Files.write(new File(tmp.getRoot(), name).toPath(), content);
		TElSimpleSFTPServerSessionThread session = new TElSimpleSFTPServerSessionThread();
		session.FFSAdapter = new TElDiskFileSystemAdapter();
		session.FFSAdapter.setBasePath(tmp.getRoot().getPath());
		TElVFSOutputFileHandle h = new TElVFSOutputFileHandle();
		session.FFSAdapter.fileOpen(name, 1, TSBFileShareMode.ssmDenyWrite, h);
		TElSftpCheckFileExtension request = new TElSftpCheckFileExtension();
		request.setHashAlgorithms("md5");
		request.setDataLength(length);
		request.setBlockSize(blockSize);
		TElSftpCheckFileReply reply = new TElSftpCheckFileReply();
		try {
			assertTrue(session.calculateFileHash(h.Handle, request, reply));
		} finally {
			session.FFSAdapter.fileClose(h.Handle);
		}
		return reply;
	}

	private static byte[] md5(byte[] data, int from, int to) throws Exception {
		return MessageDigest.getInstance("MD5").digest(Arrays.copyOfRange(data, from, to));
	}

	@Test
	public void emptyFileWithBlockSizeZeroGetsTheHashOfNoData() throws Exception {
		TElSftpCheckFileReply reply = hash("empty", new byte[0], 0, 0);
		assertEquals(1, reply.getHashes().getCount());
		assertArrayEquals(md5(new byte[0], 0, 0), reply.getHashes().getItem(0));
	}

	@Test
	public void lastBlockStopsAtTheRequestedLength() throws Exception {
		byte[] data = new byte[100];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		TElSftpCheckFileReply reply = hash("data", data, 50, 32);
		assertEquals(2, reply.getHashes().getCount());
		assertArrayEquals(md5(data, 0, 32), reply.getHashes().getItem(0));
		assertArrayEquals(md5(data, 32, 50), reply.getHashes().getItem(1));
	}
}
