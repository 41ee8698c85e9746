package obnorix.Base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * User records (TElCustomUser) written as TElUsers writes them: size first, then a buffer of that size.
 */
public class BaseUsersTest {

	@Test
	public void userDataFitsABufferOfTheReportedSize() {
		TElCustomUser user = new TElCustomUser("bob");
		int[] size = new int[1];
		byte[][] data = new byte[1][];
		// This first call reports the size; the second fills a buffer allocated to exactly that
		// size.
		user.getData(data, size);
		data[0] = new byte[size[0]];
		user.getData(data, size);
		TElCustomUser copy = new TElCustomUser();
		copy.setData(data[0], size[0]);
		assertEquals("bob", copy.getName());
	}
}
