package org.bukkit.entity;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for a player on the server: a sender standing in a world; messages print behind the
 * player's name.
 */
public class Player implements CommandSender {
	private final String name;
	private final World world;
	private final boolean op;

	public Player(String name, World world, boolean op) {
		this.name = name;
		this.world = world;
		this.op = op;
	}

	public String getName() {
		return name;
	}

	public World getWorld() {
		return world;
	}

	public void sendMessage(String message) {
		System.out.println(name + ": " + message.replaceAll("\u00a7.", ""));
	}

	public boolean isOp() {
		return op;
	}
}
