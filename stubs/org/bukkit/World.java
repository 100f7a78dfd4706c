package org.bukkit;

/**
 * Stand-in for a Minecraft world: its name, its time of day (0 to 23999) and its storm.
 */
public class World {
	private final String name;
	private long time = 0;
	private boolean storm = false;

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public long getTime() {
		return time;
	}

	/** Ticks past the end of a day wrap round, so 24000 is the next morning, 0. */
	public void setTime(long time) {
		this.time = Math.floorMod(time, 24000);
	}

	public boolean hasStorm() {
		return storm;
	}

	public void setStorm(boolean storm) {
		this.storm = storm;
	}
}
