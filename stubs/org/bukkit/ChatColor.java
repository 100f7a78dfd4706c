package org.bukkit;

/**
 * Stand-in for Bukkit's chat colours: the text of each is its colour code.
 */
public enum ChatColor {
	/**
	 * Only two of Bukkit's colours are defined.
	 */
	YELLOW('e'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	public String toString() {
		return "\u00a7" + code;
	}
}
