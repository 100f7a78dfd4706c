package org.bukkit.event.weather;

import org.bukkit.event.Listener;

/**
 * Stand-in for Bukkit's weather listener: each method does nothing unless overridden.
 */
public class WeatherListener implements Listener {
	public void onWeatherChange(WeatherChangeEvent event) {
	}

	public void onThunderChange(ThunderChangeEvent event) {
	}

	public void onLightningStrike(LightningStrikeEvent event) {
	}
}
