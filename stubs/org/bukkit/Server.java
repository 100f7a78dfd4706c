package org.bukkit;

import com.nijikokun.bukkit.Permissions.Permissions;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.weather.LightningStrikeEvent;
import org.bukkit.event.weather.ThunderChangeEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.event.weather.WeatherEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.util.config.Configuration;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit server that hosts the plugin, not a Minecraft server: it holds the
 * worlds named on its command line, loads the plugin from the plugin.yml on its classpath (and the
 * Permissions stand-in when plugins/Permissions exists), runs one main thread and takes console
 * lines. Its folder holds plugins/ and ops.txt.
 */
public class Server {
	/**
	 * Bukkit's Server is an interface; here it is a class that tests construct and start directly.
	 */
	private final File folder;
	private final Map<String, World> worlds = new LinkedHashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private final ExecutorService mainThread = Executors.newSingleThreadExecutor();
	private final BukkitScheduler scheduler = new BukkitScheduler(mainThread);
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			System.out.println(message.replaceAll("\u00a7.", ""));
		}

		public boolean isOp() {
			return true;
		}
	};

	public Server(File folder, String... worldNames) {
		this.folder = folder;
		for (String name : worldNames)
			worlds.put(name, new World(name));
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	/** Loads the Permissions stand-in when plugins/Permissions exists, then the plugin; enables them. */
	public void start() throws Exception {
		if (new File(folder, "plugins/Permissions").isDirectory())
			load(Map.of("name", "Permissions", "main", Permissions.class.getName()));
		try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
			load(new Yaml().load(in));
		}
		onMainThread(() -> pluginManager.getPlugins().forEach(Plugin::onEnable));
	}

	private void load(Map<String, Object> yaml) throws ReflectiveOperationException {
		PluginDescriptionFile description = new PluginDescriptionFile(yaml);
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.initialize(this, description,
				new Configuration(new File(folder, "plugins/" + description.getName() + "/config.yml")));
		pluginManager.addPlugin(plugin);
	}

	/** Runs one console line on the main thread and waits for it. */
	public void dispatch(String line) throws InterruptedException {
		onMainThread(() -> command(line.trim().split("\\s+")));
	}

	/** Disables the plugins, then ends the main thread once its queued tasks have run. */
	public void stop() throws InterruptedException {
		onMainThread(() -> pluginManager.getPlugins().forEach(Plugin::onDisable));
		mainThread.shutdown();
	}

	private interface Task {
		void run() throws Exception;
	}

	private void onMainThread(Task task) throws InterruptedException {
		try {
			mainThread.submit((Callable<Void>) () -> {
				task.run();
				return null;
			}).get();
		} catch (ExecutionException e) {
			System.out.println("Error: " + e.getCause());
		}
	}

	private void command(String[] words) throws IOException {
		World world = words.length > 1 ? getWorld(words[1]) : null;
		switch (words[0]) {
		case "as" -> perform(new Player(words[1], getWorld(words[2]), isOp(words[1])), words, 3);
		case "rain" -> {
			WeatherChangeEvent event = new WeatherChangeEvent(world, words[2].equals("on"));
			if (!call(words[0], event))
				world.setStorm(event.toWeatherState());
		}
		case "thunder" -> call(words[0], new ThunderChangeEvent(world, words[2].equals("on")));
		case "lightning" -> call(words[0], new LightningStrikeEvent(world));
		case "time" -> {
			if (words.length > 2)
				world.setTime(Long.parseLong(words[2]));
			System.out.println(world.getName() + ": time " + world.getTime() + ", storm " + world.hasStorm());
		}
		default -> perform(console, words, 0);
		}
	}

	private boolean isOp(String name) throws IOException {
		Path ops = new File(folder, "ops.txt").toPath();
		return Files.exists(ops) && Files.readAllLines(ops).contains(name);
	}

	/** Calls the event on the listeners, prints whether it was cancelled and returns that. */
	private boolean call(String name, WeatherEvent event) {
		pluginManager.callEvent(event);
		System.out.println(name + (event.isCancelled() ? " cancelled" : " not cancelled"));
		return event.isCancelled();
	}

	/** Runs the command that starts at words[at] for the sender, when a plugin declares it. */
	private void perform(CommandSender sender, String[] words, int at) {
		for (Plugin plugin : pluginManager.getPlugins()) {
			Map<String, Object> declared = plugin.getDescription().getCommands().get(words[at]);
			if (declared != null) {
				if (!plugin.onCommand(sender, new Command(), words[at], Arrays.copyOfRange(words, at + 1, words.length)))
					sender.sendMessage(String.valueOf(declared.get("usage")).replace("<command>", words[at]));
				return;
			}
		}
		sender.sendMessage("Unknown command");
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), args.length > 0 ? args : new String[] { "world" });
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine())
			server.dispatch(line);
		server.stop();
	}
}
