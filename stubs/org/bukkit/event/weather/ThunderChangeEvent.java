package org.bukkit.event.weather;

import org.bukkit.World;

/**
 * Stand-in for Bukkit's event of thunder starting (true) or stopping (false) in a world.
 */
public class ThunderChangeEvent extends WeatherEvent {
	private final boolean to;

	public ThunderChangeEvent(World world, boolean to) {
		super(Type.THUNDER_CHANGE, world);
		this.to = to;
	}

	public boolean toThunderState() {
		return to;
	}
}
