/*
 * Tests the AlwaysSunshine plugin by sending console lines to the test server through run(), which
 * returns the text those lines printed. The tests check the printed messages, each world's time
 * and storm, the saved config.yml, and whether a Timer- thread is alive. Before each test, a
 * handler on the "Minecraft" logger collects the log messages, and ops.txt names Bob. Both happen
 * before start(), so the plugin's enable messages are caught. The base class sets up the capture
 * of System.out before this class's @Before runs.
 */
package evviTor.AlwaysSunshine;

import static org.hamcrest.CoreMatchers.allOf;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.io.FileReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.junit.Before;
import org.junit.Test;
import org.yaml.snakeyaml.Yaml;

/**
 * The plugin's jobs and rules, without Permissions; Bob is an op, Carl is not.
 */
public class AlwaysSunshineTest extends ServerTest {
	/**
	 * The plugin's enable messages reach this logger. The handler added in startWithOps copies
	 * each one into log, in order, so the whole sequence can be compared exactly.
	 */
	private final Logger minecraft = Logger.getLogger("Minecraft");
	private final List<String> log = new ArrayList<>();

	@Before
	public void startWithOps() throws Exception {
		minecraft.addHandler(new Handler() {
			public void publish(LogRecord record) {
				log.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		// The server reads ops.txt again on every "as" line, so Bob counts as op and Carl, who is
		// not listed, does not.
		Files.writeString(folder.getRoot().toPath().resolve("ops.txt"), "Bob\n");
		start();
	}

	/**
	 * Reads the time as a task on the server's single main thread, so the read is ordered after
	 * any task the plugin queued before it; get() blocks until the task has run.
	 */
	private long time(String world) throws Exception {
		return server.getScheduler().callSyncMethod(null, () -> server.getWorld(world).getTime()).get();
	}

	private static boolean timerRunning() {
		// Takes any live thread whose name starts with Timer-, the default name of a
		// java.util.Timer thread, as the plugin's timer still running.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("Timer-"));
	}

	private static int count(String text, String part) {
		// The part is a regular expression, and the limit of -1 keeps trailing empty strings, so a
		// match at the very end still counts. For example, "aXbX" split on "X" gives ["a", "b",
		// ""], length 3, count 2.
		return text.split(part, -1).length - 1;
	}

	@Test
	public void enableLogsVersionAuthorsAndNoPermissions() {
		assertEquals(List.of("[AlwaysSunshine] Starting", "\t(version 1.0 by evvi and Tor)",
				"\t(Permission system not detected, defaulting to OP)", "[AlwaysSunshine] Running"), log);
	}

	@Test
	public void helpAndBareSunListTheCommandForms() throws Exception {
		String help = run("sun help");
		assertThat(help, allOf(containsString("/sun daytime [on|off] [worldName]"),
				containsString("/sun weather [on|off] [worldName]"), containsString("/sun status [worldName]")));
		// A bare "sun" must print exactly the same text as "sun help".
		assertEquals(help, run("sun"));
	}

	@Test
	public void statusShowsDaytimeAndWeather() throws Exception {
		run("sun daytime on world");
		assertThat(run("sun status world"), allOf(containsString("Status for world world"),
				containsString("Daytime is on"), containsString("Weather is on")));
	}

	@Test
	public void weatherOffClearsTheStorm() throws Exception {
		// The bare "time world" line prints "world: time N, storm B", which shows whether the rain
		// line set the storm.
		assertThat(run("rain world on", "time world"), containsString("storm true"));
		assertThat(run("sun weather off world", "time world"),
				allOf(containsString("Weather is now off for world world"), containsString("storm false")));
	}

	@Test
	public void weatherOffCancelsRainThunderAndLightning() throws Exception {
		run("sun weather off world");
		// %n matches the line separator that println writes after each "cancelled" line.
		assertEquals(String.format("rain cancelled%nthunder cancelled%nlightning cancelled%n"),
				run("rain world on", "thunder world on", "lightning world"));
	}

	@Test
	public void daytimeOnAndOff() throws Exception {
		assertThat(run("sun daytime on world"), containsString("Daytime is now on for world world"));
		assertThat(run("sun daytime off world", "sun status world"),
				allOf(containsString("Daytime is now off for world world"), containsString("Daytime is off")));
	}

	@Test
	public void daytimeMovesNightToNextMorningOnTheMainThread() throws Exception {
		// Tick 13000 is past 12000, so both worlds are at night, but only world has daytime on.
		run("time world 13000", "time nether 13000", "sun daytime on world");
		// While the main thread is held past the timer's first run, the world must not move.
		assertEquals(13000L, (long) server.getScheduler().callSyncMethod(null, () -> {
			Thread.sleep(1500);
			return server.getWorld("world").getTime();
		}).get());
		// World.setTime wraps 24000 to 0, so the next morning reads as 0. The nether, with daytime
		// off, must stay at 13000.
		assertTrue(within3s(() -> time("world") == 0));
		assertEquals(13000, time("nether"));
		// Disabled and enabled again, the same plugin must start its timer anew.
		Plugin plugin = server.getPluginManager().getPlugin("AlwaysSunshine");
		// Disable and enable run on the main thread, as the server runs them in start and stop.
		server.getScheduler().callSyncMethod(null, () -> {
			plugin.onDisable();
			plugin.onEnable();
			return null;
		}).get();
		run("time world 13000");
		assertTrue(within3s(() -> time("world") == 0));
		// Setting server to null keeps stopServer in the base class from stopping it a second
		// time.
		server.stop();
		server = null;
		// After stop has disabled the plugin, its timer thread must end.
		assertTrue(within3s(() -> !timerRunning()));
	}

	@Test
	public void settingsAreSavedAndInForceAfterRestart() throws Exception {
		run("sun weather off world", "sun daytime on nether");
		server.stop();
		server = null;
		// The file is read after stop, so it shows what the plugin wrote to disk. Map equality
		// ignores the order of the keys.
		Map<String, Map<String, Boolean>> saved = new Yaml()
				.load(new FileReader(folder.getRoot().toPath().resolve("plugins/AlwaysSunshine/config.yml").toFile()));
		assertEquals(Map.of("world", Map.of("daytimeOn", false, "weatherOn", false),
				"nether", Map.of("daytimeOn", true, "weatherOn", true)), saved);
		// A new server on the same folder reads the saved settings, so world's weather is still
		// off and nether's daytime is still on.
		start();
		assertThat(run("rain world on", "time nether 13000"), containsString("rain cancelled"));
		assertTrue(within3s(() -> time("nether") == 0));
	}

	@Test
	public void changesNeedOpButStatusAndHelpDoNot() throws Exception {
		assertEquals(2, count(run("as Carl world sun weather off", "as Carl world sun daytime on"),
				"You must be Op to change these settings"));
		assertThat(run("as Carl world sun status", "as Carl world sun help"),
				allOf(containsString("Carl: [AlwaysSunshine] Weather is on"), containsString("Available commands")));
		assertThat(run("as Bob world sun weather off"), containsString("Bob: [AlwaysSunshine] Weather is now off"));
	}

	@Test
	public void toggleFlipsAndOnOffAnswerAlready() throws Exception {
		assertThat(run("as Bob world sun weather", "as Bob world sun weather"), allOf(
				containsString("Weather is now off for world world"), containsString("Weather is now on for world world")));
		assertThat(run("sun weather on world", "sun weather off world", "sun weather off world"), allOf(
				containsString("Weather is already on"), containsString("Weather is already off for world world")));
		assertThat(run("as Bob world sun daytime", "as Bob world sun daytime"), allOf(
				containsString("Daytime is now on for world world"), containsString("Daytime is now off for world world")));
		assertThat(run("sun daytime off world", "sun daytime on world", "sun daytime on world"), allOf(
				containsString("Daytime is already off"), containsString("Daytime is already on for world world")));
	}

	@Test
	public void theWorldIsNamedByItsArgumentOrIsThePlayersOwn() throws Exception {
		run("sun weather off nether", "sun daytime on nether");
		assertThat(run("sun status nether"), allOf(containsString("Daytime is on"), containsString("Weather is off")));
		assertThat(run("sun status world"), allOf(containsString("Daytime is off"), containsString("Weather is on")));
		// Bob stands in nether and names no world, so his own world is used. Weather there was
		// turned off above, so the toggle turns it back on.
		assertThat(run("as Bob nether sun weather", "as Bob nether sun status"),
				allOf(containsString("Weather is now on for world nether"), containsString("Status for world nether")));
		// The console stands in no world, so each command without a world argument reports the
		// same error.
		assertEquals(3, count(run("sun weather off", "sun daytime on", "sun status"), "You must specify a world."));
		assertEquals(3, count(run("sun weather off nowhere", "sun daytime on nowhere", "sun status nowhere"),
				"The world nowhere could not be found."));
	}

	@Test
	public void stoppingWeatherAndWorldsWithWeatherOnAreNeverCancelled() throws Exception {
		run("sun weather off world");
		// Events that stop weather, and any weather event in a world whose weather is on, must
		// pass through.
		assertEquals(String.format("rain not cancelled%nthunder not cancelled%nrain not cancelled%nthunder not cancelled%n"
				+ "lightning not cancelled%n"), run("rain world off", "thunder world off", "rain nether on",
						"thunder nether on", "lightning nether"));
	}

	@Test
	public void onlyPastTick12000MovesAndTheTimerStopsWithTheLastDaytimeWorld() throws Exception {
		// Only a time past 12000 counts as night. Nether at 12001 moves to 0, but world at exactly
		// 12000 stays where it is.
		run("time world 12000", "time nether 12001", "sun daytime on world", "sun daytime on nether");
		assertTrue(within3s(() -> time("nether") == 0));
		assertEquals(12000, time("world"));
		run("sun daytime off world");
		// The pause gives the timer time to stop if it were going to. It must keep running while
		// nether still has daytime on.
		Thread.sleep(300);
		assertTrue(timerRunning());
		run("sun daytime off nether");
		assertTrue(within3s(() -> !timerRunning()));
	}
}
