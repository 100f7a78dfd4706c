/*
 * Base class for the plugin tests. Before each test it sends System.out into a buffer, and
 * afterwards it stops any server still running and restores System.out. Subclasses write files
 * into the temporary folder and then call start(), which builds a server with the worlds "world"
 * and "nether". run() clears the buffer first, and dispatch waits for each line on the main
 * thread, so the result holds exactly what those lines printed.
 */
package evviTor.AlwaysSunshine;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import org.bukkit.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the stand-in server as its main() does, in a temporary folder, and runs console lines,
 * catching what they print.
 */
public abstract class ServerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	protected Server server;

	@Before
	public void catchOutput() {
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void stopServer() throws Exception {
		if (server != null)
			server.stop();
		System.setOut(stdout);
	}

	protected void start() throws Exception {
		server = new Server(folder.getRoot(), "world", "nether");
		server.start();
	}

	protected String run(String... lines) throws InterruptedException {
		out.reset();
		for (String line : lines)
			server.dispatch(line);
		return out.toString();
	}

	protected static boolean within3s(Callable<Boolean> condition) throws Exception {
		// Polls up to 30 times, 100 ms apart, then checks once more, so the answer reflects the
		// state after about 3 s at most.
		for (int i = 0; i < 30 && !condition.call(); i++)
			Thread.sleep(100);
		return condition.call();
	}
}
