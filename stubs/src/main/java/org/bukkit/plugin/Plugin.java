// Stand-in for the Paper API: a plug-in that the server enables and disables.
package org.bukkit.plugin;

public interface Plugin {
    String getName();

    boolean isEnabled();

    /** Calls onEnable or onDisable on a change. */
    void setEnabled(boolean enabled);
}
