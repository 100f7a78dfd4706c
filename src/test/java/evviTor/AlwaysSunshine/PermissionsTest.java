/*
 * Checks that when plugins/Permissions exists, the node sunshine.commands decides who may change
 * settings, instead of op status. The files are written before start(), because start() looks for
 * that folder. Bob is op but lacks the node, so he is refused, while Alice, who has the node,
 * succeeds. Status and help need neither the node nor op, and the console can still change
 * settings.
 */
package evviTor.AlwaysSunshine;

import static org.hamcrest.CoreMatchers.allOf;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertThat;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * With Permissions; in a class (and so a JVM) of its own, since the plugin keeps the handler in a
 * static field.
 */
public class PermissionsTest extends ServerTest {
	@Test
	public void playersNeedTheNodeToChangeSettings() throws Exception {
		Path root = folder.getRoot().toPath();
		Files.createDirectories(root.resolve("plugins/Permissions"));
		Files.writeString(root.resolve("plugins/Permissions/config.yml"), "Alice: [sunshine.commands]\nBob: [other.node]\n");
		Files.writeString(root.resolve("ops.txt"), "Bob\n");
		start();
		assertThat(run("as Bob world sun weather off"), containsString("You do not have permission to change these settings"));
		assertThat(run("as Bob world sun status", "as Bob world sun help"),
				allOf(containsString("Weather is on"), containsString("Available commands")));
		assertThat(run("as Alice world sun weather off"), containsString("Weather is now off for world world"));
		assertThat(run("sun daytime on world"), containsString("Daytime is now on for world world"));
	}
}
