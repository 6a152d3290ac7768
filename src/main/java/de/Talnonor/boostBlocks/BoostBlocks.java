/*
 * Plugin entry point that owns one PressurePlateListener. On enable it registers the listener and
 * loads the stored target settings. On disable it reverts the client-side disguises and writes the
 * settings back to disk.
 */
package de.Talnonor.boostBlocks;

import org.bukkit.plugin.java.JavaPlugin;

public final class BoostBlocks extends JavaPlugin {
    private PressurePlateListener pressurePlateListener;

    @Override
    public void onEnable() {
        // Plugin startup logic
        pressurePlateListener = new PressurePlateListener(this);
        getServer().getPluginManager().registerEvents(pressurePlateListener, this);
        // Konfigurationen laden
        pressurePlateListener.loadConfigs();
        getLogger().info("BoostBlocks enabled: PressurePlateListener registered and configs loaded");
    }

    @Override
    public void onDisable() {
        // Plugin shutdown logic
        if (pressurePlateListener != null) {
            // Disguises entfernen (zurücksetzen)
            pressurePlateListener.revertDisguises();
            // Konfiguration speichern
            pressurePlateListener.saveConfigs();
        }
        getLogger().info("BoostBlocks disabled: configs saved and disguises reverted");
    }
}
