package obnorix.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** TElStringList (strings with a parallel object list), TElStringTokenizer and SBStrUtils' compareStr. */
public class BaseStringListTest {

	@Test
	public void removeRangeKeepsObjectsWithTheirStrings() {
		TElStringList list = new TElStringList();
		for (String s : new String[] { "a", "b", "c", "d", "e" })
			list.addObject(s, s.toUpperCase());
		// java.util.ArrayList contract: from index inclusive, to index exclusive
		list.removeRange(1, 3);
		assertEquals(3, list.getCount());
		for (int i = 0; i < list.getCount(); i++)
			assertEquals(list.getString(i).toUpperCase(), list.getObject(i));
		assertEquals("d", list.getString(1));
	}

	@Test
	public void tokenizerMadeWithSourceReadsFirstToken() {
		// no setter is called: every setter resets the cursor, the constructor alone must do it
		TElStringTokenizer tok = new TElStringTokenizer("alpha");
		String[] token = { "" };
		assertTrue(tok.getNext(token));
		assertEquals("alpha", token[0]);
	}

	@Test
	public void compareStrOrdersANullStringFirstAndTwoAsEqual() {
		assertEquals(0, SBStrUtils.compareStr(null, null));
		assertTrue(SBStrUtils.compareStr(null, "a") < 0);
		assertTrue(SBStrUtils.compareStr("a", null) > 0);
		assertTrue(SBStrUtils.compareStr("a", "b") < 0);
	}
}
