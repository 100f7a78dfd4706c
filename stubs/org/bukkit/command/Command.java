package org.bukkit.command;

/**
 * Stand-in for Bukkit's command declared in a plugin.yml; the plugin reads nothing from it.
 */
public class Command {
}
