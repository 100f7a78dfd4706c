package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.util.config.Configuration;

/**
 * Stand-in for Bukkit's Java plugin: the server hands it the server, its description and its
 * configuration before enabling it.
 */
public abstract class JavaPlugin implements Plugin {
	private Server server;
	private PluginDescriptionFile description;
	private Configuration configuration;

	/**
	 * Bukkit's initialize takes a loader, data folder, plugin file and class loader, not a
	 * ready-built configuration.
	 */
	public void initialize(Server server, PluginDescriptionFile description, Configuration configuration) {
		this.server = server;
		this.description = description;
		this.configuration = configuration;
	}

	public Server getServer() {
		return server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
