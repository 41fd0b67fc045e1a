/*
 * Bootstraps the plugin: onEnable loads config.yml and messages.yml and opens the database. Only
 * if the database starts does it build the claims and selection managers, register the protection
 * and claim-tool listeners, and create the command handler, which binds the commands. Other
 * classes reach these shared services through the getters or the static instance. Message keys
 * become Adventure components by placeholder replacement, and the tool material and particle type
 * are cached lazily until reloadConfigs clears them.
 */
package com.lormevel;

import java.io.File;
import java.util.Locale;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class LormeVelPlugin extends JavaPlugin {

    /**
     * Set at the start of onEnable, so getInstance works for anything constructed afterwards.
     */
    private static LormeVelPlugin instance;
    private ClaimsManager claimsManager;
    private SelectionManager selectionManager;
    private ProtectionListener protectionListener;
    private ClaimToolListener toolListener;
    private CommandHandler commandHandler;
    private MiniMessage miniMessage;
    private FileConfiguration messages;
    private Logger logger;
    private Material claimToolMaterial;
    private Particle particleType;

    @Override
    public void onEnable() {
        instance = this;
        logger = getLogger();
        miniMessage = MiniMessage.miniMessage();

        // Load configs
        saveDefaultConfig();
        // Passing false leaves an existing messages.yml untouched, so edits made on the server
        // survive restarts.
        saveResource("messages.yml", false);
        messages = loadYaml("messages.yml");

        // Initialize database
        Database db = new Database(this);
        // On failure the plugin disables itself and returns before any manager exists, so the
        // getters return null from then on.
        if (!db.initialize()) {
            logger.severe("Failed to initialize database. Disabling plugin.");
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        claimsManager = new ClaimsManager(db);
        selectionManager = new SelectionManager();
        protectionListener = new ProtectionListener(this);
        toolListener = new ClaimToolListener(this);

        // Register listeners
        getServer().getPluginManager().registerEvents(protectionListener, this);
        getServer().getPluginManager().registerEvents(toolListener, this);

        // Register commands
        commandHandler = new CommandHandler(this);

        logger.info("LormeVel enabled!");
    }

    @Override
    public void onDisable() {
        // Guards the database-failure path, where claimsManager was never assigned.
        if (claimsManager != null) {
            claimsManager.shutdown();
        }
        logger.info("LormeVel disabled!");
    }

    public static LormeVelPlugin getInstance() {
        return instance;
    }

    public ClaimsManager getClaimsManager() {
        return claimsManager;
    }

    public SelectionManager getSelectionManager() {
        return selectionManager;
    }

    public MiniMessage getMiniMessage() {
        return miniMessage;
    }

    public FileConfiguration getMessagesConfig() {
        return messages;
    }

    public Material getClaimToolMaterial() {
        if (claimToolMaterial == null) {
            String toolName = getConfig().getString("claims.claim-tool", "GOLDEN_SHOVEL");
            // matchMaterial returns null for an unrecognised name; that case falls back to the
            // golden shovel, and the result is cached so the lookup runs once per reload.
            claimToolMaterial = Material.matchMaterial(toolName);
            if (claimToolMaterial == null) {
                claimToolMaterial = Material.GOLDEN_SHOVEL;
            }
        }
        return claimToolMaterial;
    }

    public Particle getParticleType() {
        if (particleType == null) {
            String particleName = getConfig().getString("claims.particle-type", "FLAME");
            try {
                // Example: "flame" becomes FLAME, while an unknown name throws and falls back to
                // FLAME.
                particleType = Particle.valueOf(particleName.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                particleType = Particle.FLAME;
            }
        }
        return particleType;
    }

    public Component parseMessage(String key, Object... placeholders) {
        // A key missing from messages.yml renders as the key itself in gray, so missing text is
        // visible rather than empty.
        String template = messages.getString("messages." + key, "<gray>" + key);
        // Placeholders come in name/value pairs; for example, ("max", 100) replaces <max> with
        // 100, and a trailing name without a value is ignored.
        for (int i = 0; i < placeholders.length; i += 2) {
            if (i + 1 < placeholders.length) {
                template = template.replace("<" + placeholders[i] + ">", String.valueOf(placeholders[i + 1]));
            }
        }
        return miniMessage.deserialize(template);
    }

    private FileConfiguration loadYaml(String fileName) {
        File file = new File(getDataFolder(), fileName);
        // loadConfiguration returns an empty configuration when the file can't be read, so callers
        // fall back to their own defaults.
        return YamlConfiguration.loadConfiguration(file);
    }

    public void reloadConfigs() {
        reloadConfig();
        messages = loadYaml("messages.yml");
        // Nulling the caches makes the next getter call read the reloaded config.
        claimToolMaterial = null;
        particleType = null;
    }
}
