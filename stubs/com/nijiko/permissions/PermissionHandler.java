package com.nijiko.permissions;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.util.config.Configuration;

/**
 * Stand-in for the Permissions plugin's handler: in its configuration each key is a player's name
 * and its value the list of that player's nodes.
 */
public class PermissionHandler {
	private final Configuration nodes;

	public PermissionHandler(Configuration nodes) {
		this.nodes = nodes;
	}

	public boolean has(Player player, String node) {
		Object list = nodes.getProperty(player.getName());
		return list instanceof List && ((List<?>) list).contains(node);
	}
}
