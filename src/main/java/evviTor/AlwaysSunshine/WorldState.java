/*
 * Holds one world's flags, with daytime off and weather on by default.
 */
package evviTor.AlwaysSunshine;

public class WorldState {

	public WorldState(String name)
	{
		worldName = name;
	}
	
	public String worldName = null;
	public boolean daytimeOn = false;
	public boolean weatherOn = true;
	
}
