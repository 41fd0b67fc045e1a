package com.lormevel;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;

/**
 * Holds the one SQLite connection to claims.db in the plugin's data folder. Trust rows are deleted
 * with their claim, and AUTOINCREMENT never hands a deleted claim's id to a new one.
 */
public class Database {

    private final LormeVelPlugin plugin;
    private Connection connection;

    public Database(LormeVelPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Opens the file and creates the tables that are missing; false after logging an SQL error.
     */
    public boolean initialize() {
        File file = new File(plugin.getDataFolder(), "claims.db");
        try {
            connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
            try (Statement stmt = connection.createStatement()) {
                stmt.execute("PRAGMA foreign_keys = ON");
                stmt.execute("CREATE TABLE IF NOT EXISTS claims ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, world_uuid TEXT NOT NULL, "
                        + "min_x INTEGER NOT NULL, min_z INTEGER NOT NULL, max_x INTEGER NOT NULL, max_z INTEGER NOT NULL, "
                        + "owner_uuid TEXT NOT NULL, created_at INTEGER NOT NULL)");
                stmt.execute("CREATE TABLE IF NOT EXISTS claim_trusts ("
                        + "claim_id INTEGER NOT NULL REFERENCES claims(id) ON DELETE CASCADE, "
                        + "player_uuid TEXT NOT NULL, UNIQUE (claim_id, player_uuid))");
            }
            return true;
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not open the database " + file, e);
            return false;
        }
    }

    public Connection getConnection() {
        return connection;
    }

    public void close() {
        try {
            if (connection != null) connection.close();
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not close the database", e);
        }
    }
}
