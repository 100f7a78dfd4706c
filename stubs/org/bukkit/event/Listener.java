package org.bukkit.event;

/**
 * Stand-in for Bukkit's listener: anything registered for events.
 */
public interface Listener {
}
