package obnorix;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The README's component example (run by name: mvn -q test -Dtest=ComponentExample, not part of the suite): Hashfunction, made with a Context, hashes a text with SHA256 through its engine. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ComponentExample {
	@Test
	public void hashfunctionHashesAText() throws Exception {
		Hashfunction hash = new Hashfunction(RuntimeEnvironment.getApplication());
		String text = "Hello, ObnoRix";
		// The text is encoded as UTF-8 explicitly, so the digest does not depend on the platform's
		// default charset.
		byte[] digest = hash.hash(text.getBytes(StandardCharsets.UTF_8));
		System.out.println("Hashfunction " + hash.getAlgorithm() + "(\"" + text + "\") = " + HexFormat.of().formatHex(digest));
		// A SHA256 digest is always 32 bytes, so this length check holds for any input text.
		assertEquals(32, digest.length);
	}
}
