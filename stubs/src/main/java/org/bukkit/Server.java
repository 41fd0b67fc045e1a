// Stand-in for the Paper API: the server as plug-ins see it.
package org.bukkit;

import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    Logger getLogger();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    World getWorld(UUID uid);

    OfflinePlayer getOfflinePlayerIfCached(String name);

    OfflinePlayer getOfflinePlayer(UUID uuid);

    PluginCommand getPluginCommand(String name);
}
