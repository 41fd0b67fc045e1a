// Stand-in for the Paper API: plug-in state, permission defaults and event dispatch.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) {
    }

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final Map<String, String> permissionDefaults = new ConcurrentHashMap<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        // Private @EventHandler methods are skipped here, unlike Paper, which also registers them.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null && method.getParameterCount() == 1) {
                handlers.add(new Handler(plugin, listener, method, info));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.info().priority()));
    }

    /** Hands the event to each handler of its type in priority order and returns it. */
    public <T extends Event> T callEvent(T event) {
        for (Handler handler : handlers) {
            // Any handler whose parameter type fits gets the event, so one on a supertype sees its
            // subtypes' events; Paper calls only the handlers on the fired class's own handler
            // list.
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            if (handler.info().ignoreCancelled() && event.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                Bukkit.getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to "
                        + handler.plugin().getName(), e.getCause());
            }
        }
        return event;
    }

    public void enablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) plugin.setEnabled(true);
    }

    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            handlers.removeIf(handler -> handler.plugin() == plugin);
            plugin.setEnabled(false);
        }
    }

    public void setPermissionDefault(String permission, String def) {
        permissionDefaults.put(permission, def);
    }

    /** "true", "false", "op" or "not op"; "op" where no plug-in declares the permission. */
    public String getPermissionDefault(String permission) {
        return permissionDefaults.getOrDefault(permission, "op");
    }
}
