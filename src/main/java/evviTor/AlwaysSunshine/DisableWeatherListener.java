/*
 * Cancels weather events in worlds whose weather flag is off, reading the flag from the plugin
 * instance that the constructor stores. Only changes toward rain or thunder are blocked, so
 * weather can still clear.
 */
package evviTor.AlwaysSunshine;

import org.bukkit.event.weather.LightningStrikeEvent;
import org.bukkit.event.weather.ThunderChangeEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.event.weather.WeatherListener;

public class DisableWeatherListener extends WeatherListener {

	/**
	 * The field is static, so every listener uses the plugin passed to the most recent
	 * constructor.
	 */
	public static AlwaysSunshine plugin;
 
    public DisableWeatherListener(AlwaysSunshine instance) {
       plugin = instance;
    }
 
    public void onWeatherChange(WeatherChangeEvent event){
 
    	if (!plugin.weatherOn(event.getWorld().getName()) &&event.toWeatherState())
    			event.setCancelled(true);
     }

    public void onThunderChange(ThunderChangeEvent event){
    	if (!plugin.weatherOn(event.getWorld().getName()) && event.toThunderState())
    			event.setCancelled(true);
    }
    
    public void onLightningStrike(LightningStrikeEvent event){
    	if (!plugin.weatherOn(event.getWorld().getName()))
    			event.setCancelled(true);
    }

}
