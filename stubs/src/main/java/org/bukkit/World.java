// Stand-in for the Paper API: a world whose blocks are AIR until placed.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final UUID uid;
    private final Consumer<String> out;
    private final Map<String, Material> blocks = new ConcurrentHashMap<>();

    public World(String name, Consumer<String> out) {
        this.name = name;
        // Taken from the name, so claims keep their world across restarts.
        this.uid = UUID.nameUUIDFromBytes(("World:" + name).getBytes(StandardCharsets.UTF_8));
        this.out = out;
    }

    public UUID getUID() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public int getMaxHeight() {
        // Fixed for every world here; Paper gives each world its own build limit.
        return 320;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(x + " " + y + " " + z, Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) {
        blocks.put(x + " " + y + " " + z, type);
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        // Only prints a line; Paper spawns a dropped item entity and returns it.
        out.accept("[" + name + "] dropped " + item.getType() + " at " + location);
    }
}
