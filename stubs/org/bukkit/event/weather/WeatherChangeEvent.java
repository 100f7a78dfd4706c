package org.bukkit.event.weather;

import org.bukkit.World;

/**
 * Stand-in for Bukkit's event of rain starting (true) or stopping (false) in a world.
 */
public class WeatherChangeEvent extends WeatherEvent {
	private final boolean to;

	public WeatherChangeEvent(World world, boolean to) {
		super(Type.WEATHER_CHANGE, world);
		this.to = to;
	}

	public boolean toWeatherState() {
		return to;
	}
}
