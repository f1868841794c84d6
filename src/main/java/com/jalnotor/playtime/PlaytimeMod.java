/*
 * Entry point for the playtime mod: the constructor subscribes this instance to the NeoForge game
 * event bus, and each command registration event then adds the playtime command tree to the
 * server's dispatcher.
 */
package com.jalnotor.playtime;

import com.jalnotor.playtime.commands.PlaytimeCommand;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod("playtimebyexampleuser")
public class PlaytimeMod {

    public PlaytimeMod(IEventBus modBus) {
        // Registering on the game bus rather than the passed mod bus is what lets
        // onRegisterCommands receive RegisterCommandsEvent.
        NeoForge.EVENT_BUS.register(this);
        Log.ok("Playtime Mod geladen!");
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        PlaytimeCommand.register(event.getDispatcher());
        Log.ok("Commands registriert.");
    }

}
