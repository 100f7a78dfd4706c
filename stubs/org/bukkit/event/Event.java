package org.bukkit.event;

/**
 * Stand-in for Bukkit's event: each event has the type that listeners are registered for.
 */
public abstract class Event {
	public enum Type {
		WEATHER_CHANGE, THUNDER_CHANGE, LIGHTNING_STRIKE
	}

	public enum Priority {
		Normal
	}

	private final Type type;

	protected Event(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}
}
