package org.bukkit.event.weather;

import org.bukkit.World;
import org.bukkit.event.Event;

/**
 * Stand-in for Bukkit's weather event: it happens in a world, and a listener may cancel it.
 */
public abstract class WeatherEvent extends Event {
	private final World world;
	private boolean cancelled = false;

	protected WeatherEvent(Type type, World world) {
		super(type);
		this.world = world;
	}

	public World getWorld() {
		return world;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
