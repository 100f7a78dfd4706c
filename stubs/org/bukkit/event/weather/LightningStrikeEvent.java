package org.bukkit.event.weather;

import org.bukkit.World;

/**
 * Stand-in for Bukkit's event of lightning striking in a world.
 */
public class LightningStrikeEvent extends WeatherEvent {
	public LightningStrikeEvent(World world) {
		super(Type.LIGHTNING_STRIKE, world);
	}
}
