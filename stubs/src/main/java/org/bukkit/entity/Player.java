// Stand-in for the Paper API: an online player; what the plug-in shows them is printed behind their name.
package org.bukkit.entity;

import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.projectiles.ProjectileSource;

public class Player extends Entity implements CommandSender, OfflinePlayer, ProjectileSource {
    private final String name;
    private final UUID uuid;
    private final Consumer<String> out;
    private final PlayerInventory inventory = new PlayerInventory();
    private boolean op;

    public Player(String name, UUID uuid, Location location, Consumer<String> out) {
        super(EntityType.PLAYER, location);
        this.name = name;
        this.uuid = uuid;
        this.out = out;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** Follows the permission's default in plugin.yml; one no plug-in declares is for operators. */
    public boolean hasPermission(String permission) {
        // Only the declared default and the op flag decide here, unlike Paper, where permissions
        // granted through attachments also count.
        return switch (Bukkit.getPluginManager().getPermissionDefault(permission)) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public void sendMessage(Component message) {
        for (String line : PlainTextComponentSerializer.plainText().serialize(message).split("\n")) {
            show(line);
        }
    }

    public void sendActionBar(Component message) {
        show("(action bar) " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
        // Only the type, count and location are printed; the offsets and extra, which Paper uses
        // to spread the particles and set their speed, are ignored.
        show("(particle) " + particle + " x" + count + " at " + location);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        show("(sound) " + sound);
    }

    private void show(String text) {
        out.accept("[" + name + "] " + text);
    }
}
