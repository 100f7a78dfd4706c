/*
 * Keeps a daytime flag and a weather flag for each world, loads and saves them through the plugin
 * configuration, and lets senders change them with the /sun command. The flags live in
 * worldStates, which the getters and setters fill with default WorldState entries on first use.
 * Switching daytime on for a first world starts a Daytime thread that sets up a repeating Timer,
 * and each run of that timer sends SetIt to the server scheduler. dtCount counts the worlds with
 * daytime on, and the timer is stopped when that count returns to zero or the plugin is disabled.
 * Weather rules are applied by DisableWeatherListener, which asks weatherOn for each event.
 */
package evviTor.AlwaysSunshine;

import com.nijiko.permissions.PermissionHandler;
import com.nijikokun.bukkit.Permissions.Permissions;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.config.Configuration;

/**
 * AlwaysSunshine plugin 
 * Simple plugin which allows for controlling weather and daytime (on/off)
 */

public class AlwaysSunshine extends JavaPlugin {
	/**
	 * The run method only builds the Timer and returns, and the Timer's own thread then does the
	 * repeating work, so join() waits just until t is set.
	 */
	private class Daytime extends Thread {

		/**
		 * This stays null until run has executed, which is why callers join the thread before they
		 * cancel the timer.
		 */
		public Timer t;

		private class SetIt implements Callable<Void> {
			@Override
	         public Void call()
	         {
				for (WorldState ws : worldStates.values())
				{
					if (ws.daytimeOn)
					{
						// A name kept only from the configuration may not be loaded, and getWorld
						// then gives null, so that entry is skipped.
						World w = getServer().getWorld(ws.worldName);
						// Ticks above 12000 are the second half of the 24000-tick cycle. At 13000,
						// for example, the world is set to 24000, the start of the next day, while
						// at 6000 nothing changes.
						if (w != null && w.getTime() > 12000)
						{
							w.setTime(24000);
						}
					}
				}
				return null;
	         }
		};

		public void run()
		{
	        t = new Timer();
			// The first run is after one second and later runs follow every resetInterval seconds,
			// which is every 5000 ms with the default of 5. The interval is read only here, so a
			// new value takes effect when the thread is next started.
			t.schedule(new Task(), 1000, resetInterval * 1000);
		}
		
	   private class Task extends TimerTask
	   {
		   public void run(){
			   // The work goes through the server scheduler so that world reads and setTime run on
			   // the main server thread rather than the Timer thread. The returned Future is not
			   // read.
			   getServer().getScheduler().callSyncMethod(self, new SetIt());
		   }
	   }		
	}

    public static int resetInterval = 5;
   	private Logger log;
   	/**
   	 * Inside the inner Task class, this means the task, so this field is what passes the plugin to
   	 * callSyncMethod.
   	 */
   	private Plugin self = this;
   	private PluginDescriptionFile pdf;
    /**
     * The field is static, so a handler found once is kept across later enable calls. While it is
     * null, only ops may change settings.
     */
    private static PermissionHandler permissionHandler = null;
    private Map<String,WorldState> worldStates = new HashMap<String, WorldState>();
    /**
     * This is the number of worlds whose daytime flag is on. setDaytimeOn keeps it in step with
     * the flags and stops the thread when it reaches zero.
     */
    private int dtCount = 0;
    private Daytime dt = null;
	private final DisableWeatherListener disableWeatherListener = new DisableWeatherListener(this);    
    
    public void onDisable() {
    	if (dt != null){
    		try {
				// join comes first: the Timer is made in the Daytime thread, so it may not be set yet.
				dt.join();
				dt.t.cancel();
				// Clearing the field lets a later setDaytimeOn start a new thread.
				dt = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    	// Saving writes the flags of every world in worldStates, including default entries that
    	// were created only by queries.
    	saveConfiguration();
    }

    public void onEnable() {
    	PluginManager pm = getServer().getPluginManager();
		log = Logger.getLogger("Minecraft");
		pdf = this.getDescription();
		
		log.info("[" + pdf.getName() + "] " + "Starting");
		log.info("	(version " + pdf.getVersion() + " by " + pdf.getAuthors().get(0) + " and " + pdf.getAuthors().get(1) + ")");
		
		// Loading can already start the Daytime thread, because any world saved with daytime on
		// goes through setDaytimeOn.
		loadConfiguration();
		setupPermissions();
		
		//register weather-related events
		pm.registerEvent(Event.Type.WEATHER_CHANGE, disableWeatherListener, Event.Priority.Normal, this);
		pm.registerEvent(Event.Type.THUNDER_CHANGE, disableWeatherListener, Event.Priority.Normal, this);
		pm.registerEvent(Event.Type.LIGHTNING_STRIKE, disableWeatherListener, Event.Priority.Normal, this);
		
		log.info("[" + pdf.getName() + "] " + "Running");
    }

    private void setupPermissions() {
        
    	Plugin permissionsPlugin = this.getServer().getPluginManager().getPlugin("Permissions");
 
        // A lookup happens only when no handler is stored yet; a handler kept in the static field
        // from an earlier enable is reused.
        if (AlwaysSunshine.permissionHandler == null) {
            if (permissionsPlugin != null)
            	AlwaysSunshine.permissionHandler = ((Permissions) permissionsPlugin).getHandler();
            else
            	log.info("	(Permission system not detected, defaulting to OP)");
        }
    }
   
    public void loadConfiguration()
    {
    	Configuration cfg = this.getConfiguration();
    	// Each top-level key is taken as a world name. A missing value defaults to daytime off and
    	// weather on, the same as WorldState.
    	for (String worldName:cfg.getKeys(null))
    	{
    		// Going through setDaytimeOn keeps dtCount and the timer in line with the saved flag.
    		setDaytimeOn(worldName, cfg.getBoolean(worldName + ".daytimeOn", false));
    		setWeatherOn(worldName, cfg.getBoolean(worldName + ".weatherOn", true));
    	}
    }
   
    public void saveConfiguration()
    {
    	Configuration cfg = this.getConfiguration();
    	// Worlds that were only queried through the getters are saved as well, since those getters
    	// add entries.
    	for (String worldName:worldStates.keySet())
    	{
    		cfg.setProperty(worldName + ".daytimeOn", daytimeOn(worldName));
    		cfg.setProperty(worldName + ".weatherOn", weatherOn(worldName));
    	}
    	cfg.save();
    }
    
    public boolean weatherOn(String worldName)
    {
    	// An unknown world gets a default entry, so a plain read also grows the map and, through
    	// it, the saved file.
    	if (!worldStates.containsKey(worldName))
    	{
    		WorldState ws = new WorldState(worldName);
    		worldStates.put(worldName, ws);
    	}
    	return worldStates.get(worldName).weatherOn;
    }
    
    public void setWeatherOn(String worldName, boolean on)
    {
    	if (!worldStates.containsKey(worldName))
    	{
    		WorldState ws = new WorldState(worldName);
    		worldStates.put(worldName, ws);
    	}
    	// Only the flag is stored here; the listener and the weather command act on it.
    	worldStates.get(worldName).weatherOn = on;
    }
    
    public boolean daytimeOn(String worldName)
    {
    	if (!worldStates.containsKey(worldName))
    	{
    		WorldState ws = new WorldState(worldName);
    		worldStates.put(worldName, ws);
    	}
    	return worldStates.get(worldName).daytimeOn;
    }
    
    public void setDaytimeOn(String worldName, boolean on)
    {
    	if (on)
    	{
    		// The count rises only on a change from off to on, so setting an already-on world on
    		// again leaves dtCount unchanged. The daytimeOn call also creates the entry that the
    		// last line reads.
    		if (!daytimeOn(worldName))
            	dtCount++;
    		if (dt == null)
    		{
    			dt = new Daytime();
    			dt.start();
    		}
    	}
    	else
    	{
    		if (daytimeOn(worldName))
           	 dtCount--;
    		// Example: with two worlds on, dtCount is 2. Switching one off gives 1 and the timer
    		// keeps running; switching the second off gives 0 and the timer is stopped.
    		if (dt != null && dtCount == 0)
    		{
    			try {
					dt.join();
					dt.t.cancel();
					dt = null;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    		}
    	}
    	worldStates.get(worldName).daytimeOn = on;
    }
    
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
    	
    	// Only the sun label is handled here. Any other label returns false, which Bukkit answers
    	// with the command's usage text.
    	if (label.equalsIgnoreCase("sun"))
    	{
    		// A command with no arguments is handled as help.
    		if (args.length == 0){
    			args = new String[1];
    			args[0] = "help";
    		}
    		
			 // Anyone may use status and help. Other subcommands need op when no Permissions
			 // handler exists; when one exists, players need sunshine.commands, and non-player
			 // senders pass.
			 if (!args[0].equalsIgnoreCase("status") && !args[0].equalsIgnoreCase("help")){ 
				 if (permissionHandler == null && sender.isOp() == false)
				    {
						sender.sendMessage(ChatColor.YELLOW + "[" + pdf.getName() + "]" + ChatColor.WHITE + " You must be Op to change these settings");
					    return true;
				    }
		        else if (permissionHandler != null && sender instanceof Player && permissionHandler.has((Player)sender, "sunshine.commands") == false)
	            {
	            	sender.sendMessage(ChatColor.YELLOW + "[" + pdf.getName() + "]" + ChatColor.WHITE + " You do not have permission to change these settings");
	            	return true;
	            }
			 }
    		
    		if (args[0].equalsIgnoreCase("weather"))
		    {
    			boolean toggle = false;
    			
			 	if (args.length < 2)
		    	{
			 		//toggle weather
			 		toggle = true;
		    	} 
			 	
			 	World world = null;
			 	// The world name is read only from the third argument. With any other argument
			 	// count the sender's own world is used, so a console sender must give all three
			 	// arguments.
			 	if (args.length == 3)
			 	{
		    		world = this.getServer().getWorld(args[2]);
		    		if (world == null)
		    		{
		    			sender.sendMessage(ChatColor.YELLOW + "[" + pdf.getName() + "]" + ChatColor.WHITE + " The world " + ChatColor.YELLOW + args[2]
		    					+ ChatColor.WHITE + " could not be found.");
						return true;
		    		}
			 	}
			 	else
			 	{
			 		if (sender instanceof Player)
			 		{
			 			world = ((Player)sender).getWorld();
			 		}
			 		else
			 		{
			 			sender.sendMessage(ChatColor.YELLOW + "[" + pdf.getName() + "]" + ChatColor.WHITE + " You must specify a world.");
						return true;
			 		}
			 	}
			 	// In toggle mode this branch is taken when weather is currently off. Otherwise it
			 	// is taken for an explicit on. A toggle while weather is on falls to the next
			 	// branch, where toggle alone is enough.
			 	if (toggle ? !weatherOn(world.getName()) : args[1].equalsIgnoreCase("on"))
				{
			 		// This is true only for an explicit on, since a toggle enters this branch only
			 		// when weather is off.
			 		if (weatherOn(world.getName()))
			 		{
						sender.sendMessage(ChatColor.YELLOW + "[" + pdf.getName() + "]" + ChatColor.WHITE + " Weather is already " +
			 				(weatherOn(world.getName()) ? "on" : "off") + " for world " + ChatColor.YELLOW + world.getName());
					        return true;
			 		}
			 		setWeatherOn(world.getName(), true);
					sender.sendMessage(ChatColor.YELLOW + "[" + pdf.getName() + "]" + ChatColor.WHITE + " Weather is now on for world "
							+ ChatColor.YELLOW + world.getName());
				    return true;
				}
			 	else if (toggle || args[1].equalsIgnoreCase("off"))
				{
			 		if (!weatherOn(world.getName()))
			 		{
						sender.sendMessage(ChatColor.YELLOW + "[" + pdf.getName() + "]" + ChatColor.WHITE + " Weather is already " + 
								(weatherOn(world.getName()) ? "on" : "off") + " for world " + ChatColor.YELLOW + world.getName());
					        return true;
			 		}
			 		// Clearing the storm ends rain that is already falling; the listener only
			 		// blocks rain that starts later.
			 		setWeatherOn(world.getName(), false);
					sender.sendMessage(ChatColor.YELLOW + "[" + pdf.getName() + "]" + ChatColor.WHITE + " Weather is now off for world "
							+ ChatColor.YELLOW + world.getName());
				    //also clears storm (sets it to sunny)  
					world.setStorm(false);
				    return true;
				}
			 	else
			 	{
					// This is reached when the second argument is neither on nor off, for example
					// /sun weather maybe, and it only reports the current state.
					sender.sendMessage(ChatColor.YELLOW + "[" + pdf.getName() + "]" + ChatColor.WHITE + " Weather is already " + 
							(weatherOn(world.getName()) ? "on" : "off") + " for world " + ChatColor.YELLOW + world.getName());
				        return true;
			 	}
		    }
		    else if (args[0].equalsIgnoreCase("daytime"))
		    {
 		    	boolean toggle = false;

			  	if (args.length < 2)
		    	{
			 		//toggle daytime
			 		toggle = true;
			 	}
			 	
			 	World world = null;
			 	if (args.length == 3)
			 	{
		    		world = this.getServer().getWorld(args[2]);
		    		if (world == null)
		    		{
		    			sender.sendMessage(ChatColor.YELLOW + "[" + pdf.getName() + "]" + ChatColor.WHITE + " The world " + ChatColor.YELLOW + args[2]
		    					+ ChatColor.WHITE + " could not be found.");
						return true;
		    		}
			 	}
			 	else
			 	{
			 		if (sender instanceof Player)
			 		{
			 			world = ((Player)sender).getWorld();
			 		}
			 		else
			 		{
			 			sender.sendMessage(ChatColor.YELLOW + "[" + pdf.getName() + "]" + ChatColor.WHITE + " You must specify a world.");
						return true;
			 		}
			 	}
			 	
			 	// The flow matches the weather command, except that setDaytimeOn also starts or
			 	// stops the shared timer.
			 	if (toggle ? !daytimeOn(world.getName()) : args[1].equalsIgnoreCase("on"))
				{
			 		if (daytimeOn(world.getName()))
			 		{
						sender.sendMessage(ChatColor.YELLOW + "[" + pdf.getName() + "]" + ChatColor.WHITE + " Daytime is already "
							+ (daytimeOn(world.getName()) ? "on" : "off") + " for world " + ChatColor.YELLOW + world.getName());
					    return true;
			 		}
			 		
			 		setDaytimeOn(world.getName(), true);
				    sender.sendMessage(ChatColor.YELLOW + "[" + pdf.getName() + "]" + ChatColor.WHITE + " Daytime is now on for world "
				    		+ ChatColor.YELLOW + world.getName());
					return true;
				}
				else if (toggle || args[1].equalsIgnoreCase("off"))
				{
					if (!daytimeOn(world.getName()))
			 		{
						sender.sendMessage(ChatColor.YELLOW + "[" + pdf.getName() + "]" + ChatColor.WHITE + " Daytime is already "
							+ (daytimeOn(world.getName()) ? "on" : "off") + " for world " + ChatColor.YELLOW + world.getName());
					    return true;
			 		}
			 		
					// Switching daytime off does not change the current time; the timer simply
					// stops moving this world forward.
					setDaytimeOn(world.getName(), false);
				    sender.sendMessage(ChatColor.YELLOW + "[" + pdf.getName() + "]" + ChatColor.WHITE + " Daytime is now off for world "
				    		+ ChatColor.YELLOW + world.getName());
					return true;
				}
				else
				{
					sender.sendMessage(ChatColor.YELLOW + "[" + pdf.getName() + "]" + ChatColor.WHITE + " Daytime is already "
						+ (daytimeOn(world.getName()) ? "on" : "off") + " for world " + ChatColor.YELLOW + world.getName());
				    return true;
				}
		    }
		    else if (args[0].equalsIgnoreCase("status"))
		    {
		    	World world = null;
			 	// For status, the world name is the second argument.
			 	if (args.length == 2)
		    	{
		    		world = this.getServer().getWorld(args[1]);
		    		if (world == null)
		    		{
		    			sender.sendMessage(ChatColor.YELLOW + "[" + pdf.getName() + "]" + ChatColor.WHITE + " The world " + ChatColor.YELLOW + args[1]
		    					+ ChatColor.WHITE + " could not be found.");
						return true;
		    		}
		    	}
			 	else
			 	{
			 		if (sender instanceof Player)
			 		{
			 			world = ((Player)sender).getWorld();
			 		}
			 		else
			 		{
						sender.sendMessage(ChatColor.YELLOW + "[" + pdf.getName() + "]" + ChatColor.WHITE + " You must specify a world.");
					    return true;
			 		}
			 	}
		        
			 	sender.sendMessage(ChatColor.YELLOW + "[" + pdf.getName() + "]" + ChatColor.WHITE + " Status for world " + ChatColor.YELLOW + world.getName());
		        // For a world not seen before, these reads add a default entry.
		        sender.sendMessage(ChatColor.YELLOW + "[" + pdf.getName() + "]" + ChatColor.WHITE + " Daytime is " + (daytimeOn(world.getName()) ? "on" : "off"));
		        sender.sendMessage(ChatColor.YELLOW + "[" + pdf.getName() + "]" + ChatColor.WHITE + " Weather is " + (weatherOn(world.getName()) ? "on" : "off"));
		        return true;
		    }
		    else if (args[0].equalsIgnoreCase("help"))
		    {
				sender.sendMessage(ChatColor.YELLOW + "[" + pdf.getName() + "]" + ChatColor.WHITE + " Available commands:");
 		    	sender.sendMessage(ChatColor.WHITE + "/sun daytime [on|off] [worldName]");
		    	sender.sendMessage(ChatColor.WHITE + "/sun weather [on|off] [worldName]");
		    	sender.sendMessage(ChatColor.WHITE + "/sun status [worldName]");
				return true;
		    }
		}
        return false;
    }
}
