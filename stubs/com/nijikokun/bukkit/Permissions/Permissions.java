package com.nijikokun.bukkit.Permissions;

import com.nijiko.permissions.PermissionHandler;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Permissions plugin: a plugin named Permissions whose handler reads the nodes
 * in plugins/Permissions/config.yml.
 */
public class Permissions extends JavaPlugin {
	public PermissionHandler getHandler() {
		return new PermissionHandler(getConfiguration());
	}

	public void onEnable() {
	}

	public void onDisable() {
	}
}
