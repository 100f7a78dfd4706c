package org.bukkit.scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Bukkit's scheduler: tasks run on the server's one main thread.
 */
public class BukkitScheduler {
	private final ExecutorService mainThread;

	public BukkitScheduler(ExecutorService mainThread) {
		this.mainThread = mainThread;
	}

	public <T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task) {
		return mainThread.submit(task);
	}
}
