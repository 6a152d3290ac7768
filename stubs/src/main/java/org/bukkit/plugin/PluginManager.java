// Stand-in for the Bukkit API and the Minecraft server, which are not served here.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(Map.entry(listener, method));
            }
        }
    }

    // Calls each handler whose parameter type accepts the event and hands the event back.
    public <E> E callEvent(E event) {
        for (Map.Entry<Listener, Method> handler : handlers) {
            Method method = handler.getValue();
            if (!method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                method.invoke(handler.getKey(), event);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(method.getName() + " failed: " + ex.getCause(), ex.getCause());
            }
        }
        return event;
    }
}
