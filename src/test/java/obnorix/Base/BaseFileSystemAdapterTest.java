package obnorix.Base;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/** TElCustomFileSystemAdapter's tracking of open handles, through the disk adapter. */
public class BaseFileSystemAdapterTest {

	/** A disk adapter whose storage can be switched off, as a remote adapter's link drops. */
	static final class SwitchedAdapter extends TElDiskFileSystemAdapter {
		boolean accessible = true;

		@Override
		public boolean isAccessible() {
			return accessible;
		}
	}

	@Test(timeout = 10000)
	public void closeAllFilesEndsWhenTheAdapterIsNoLongerAccessible() throws Exception {
		File f = File.createTempFile("adapter", ".txt");
		try {
			SwitchedAdapter adapter = new SwitchedAdapter();
			TElVFSOutputFileHandle handle = new TElVFSOutputFileHandle();
			assertEquals(0, adapter.fileOpen(f.getPath(), 1, TSBFileShareMode.ssmNone, handle));
			assertEquals(1, adapter.FOpenedFiles.getCount());
			adapter.accessible = false;
			adapter.closeAllFiles();
			assertEquals(0, adapter.FOpenedFiles.getCount());
		} finally {
			f.delete();
		}
	}
}
