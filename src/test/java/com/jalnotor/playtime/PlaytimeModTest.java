/*
 * Runs the playtime mod end to end on the stub server. startServer writes usercache.json and
 * world/stats files, puts Steve and Alex online, then builds the mod and posts the commands event
 * into one shared dispatcher. Each test then runs or completes command lines through run, which
 * captures everything printed, since player and console messages both go to System.out.
 */
package com.jalnotor.playtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Runs in target/test-server, the server folder that the tests write: usercache.json and world/stats.
class PlaytimeModTest {
    /**
     * Nine cached players with stats files: player i gets 1000 + 10·i minutes, so Kai has 1000
     * (16h 40m) and Noah 1080 (18h 0m), the top of the ranking.
     */
    private static final String[] OFFLINE = {"Kai", "Mia", "Jonas", "Lena", "Finn", "Emma", "Paul", "Hanna", "Noah"};
    private static final MinecraftServer server = new MinecraftServer(Path.of("world"));
    private static final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private static ServerPlayer steve;
    private static UUID unnamed;
    private static String loadLog;

    @BeforeAll
    static void startServer() throws Exception {
        Files.createDirectories(Path.of("world/stats"));
        JsonArray cache = new JsonArray();
        for (int i = 0; i < OFFLINE.length; i++) player(cache, OFFLINE[i], 1000 + 10 * i);
        // Ben is cached with no stats file, Lou gets a stats file without play time, and Ghost has
        // play time but no cache entry, which covers the not-found, no-data and no-name paths.
        player(cache, "Ben", null);
        Files.writeString(Path.of("world/stats", player(cache, "Lou", null) + ".json"), "{\"stats\":{}}");
        unnamed = player(null, "Ghost", 400);
        // Steve's file says 60 minutes but his live counter holds 125·1200 ticks = 125 minutes (20
        // ticks a second), so 2h 5m in a result means the live stat was read and 1h 0m means the
        // file was.
        steve = new ServerPlayer("Steve", player(cache, "Steve", 60));
        steve.getStats().put(Stats.CUSTOM.get(Stats.PLAY_TIME), 125 * 1200);
        server.getPlayerList().getPlayers().add(steve);
        // Alex is online but not cached, with 500 minutes (8h 20m) in his file and nothing in his
        // live counter.
        server.getPlayerList().getPlayers().add(new ServerPlayer("Alex", player(null, "Alex", 500)));
        Files.writeString(Path.of("usercache.json"), cache.toString());

        // The mod is built before the event is posted, and the expected log shows it prints once
        // on construction and again when the post reaches it.
        loadLog = capture(() -> {
            new PlaytimeMod(BusBuilder.builder().build());
            return NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        });
    }

    // A player in usercache.json (when cache is given) with a stats file (when minutes are given)
    private static UUID player(JsonArray cache, String name, Integer minutes) throws IOException {
        // A name-based UUID comes out the same on every run, so the stats file written for a name
        // matches the one the mod looks up, even for names that are never cached.
        UUID uuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        if (cache != null) {
            JsonObject entry = new JsonObject();
            entry.addProperty("name", name);
            entry.addProperty("uuid", uuid.toString());
            cache.add(entry);
        }
        if (minutes != null) {
            Files.writeString(Path.of("world/stats", uuid + ".json"),
                    "{\"stats\":{\"minecraft:custom\":{\"minecraft:play_time\":" + minutes * 1200 + "}}}");
        }
        return uuid;
    }

    private static String run(ServerPlayer sender, String line) throws Exception {
        return capture(() -> dispatcher.execute(line, new CommandSourceStack(server, sender)));
    }

    /**
     * Restores System.out in finally, so a command that throws still leaves later output on the
     * console, and decodes as UTF-8 to keep the § and box characters.
     */
    private static String capture(Callable<?> job) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            job.call();
        } finally {
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    @Test
    void loadsAndRegistersUnderItsModId() throws IOException {
        assertEquals("[Playtime] Playtime Mod geladen!\n[Playtime] Commands registriert.\n", loadLog);
        String toml = new String(getClass().getResourceAsStream("/META-INF/neoforge.mods.toml").readAllBytes(),
                StandardCharsets.UTF_8);
        assertTrue(toml.contains("modId=\"" + PlaytimeMod.class.getAnnotation(Mod.class).value() + "\""));
    }

    @Test
    void ownPlaytimeFromLiveStatForPlayersOnly() throws Exception {
        String own = run(steve, "playtime");
        assertTrue(own.startsWith("[Steve] §6§l╔══ Deine Spielzeit") && own.contains("Steve§7: §b2h 5m"), own);
        assertTrue(run(null, "playtime").contains("Nur Spieler können diesen Befehl nutzen."));
    }

    @Test
    void playtimeOfOnlineAndOfflinePlayersInAnyCase() throws Exception {
        // From the console a name matches the online Steve whatever its case and gives his live
        // time, and kAI finds the cached Kai with his file time.
        assertTrue(run(null, "playtime steve").contains("Steve§7: §b2h 5m"));
        String kai = run(null, "playtime kAI");
        assertTrue(kai.contains("(offline)") && kai.contains("Kai§7: §b16h 40m"), kai);
    }

    @Test
    void unknownNameAndMissingStatsAreReported() throws Exception {
        assertTrue(run(null, "playtime Nobody").contains("Spieler 'Nobody' wurde nicht gefunden."));
        assertTrue(run(null, "playtime Ben").contains("Keine Spielzeit-Daten für 'Ben' gefunden."));
        assertTrue(run(null, "playtime Lou").contains("Keine Spielzeit-Daten für 'Lou' gefunden."));
    }

    @Test
    void completesEveryCachedName() throws Exception {
        // The trailing space leaves the last word empty, so completions for an empty prefix are
        // asked for.
        List<String> names = dispatcher.complete("playtime ", new CommandSourceStack(server, steve));
        assertTrue(names.containsAll(List.of(OFFLINE)) && names.containsAll(List.of("Ben", "Lou", "Steve")), "" + names);
    }

    @Test
    void topPageAppendsTheSenderAndLinksTheNextPage() throws Exception {
        String page = run(steve, "playtime top");
        // Page 1 ends at #10 and page 2 starts at #11, so ten rows make a page, and ranks come
        // from the stats files, hence Alex at #10 and Steve's 1h 0m.
        assertTrue(page.contains("Rangliste (1/2)") && page.contains("#1 §7Noah§7: §b18h 0m"), page);
        assertTrue(page.contains("#10 §7Alex§7: §b8h 20m"), page);
        // Steve ranks below page 1, so his own row follows a · · · line, marked (Du).
        assertTrue(page.contains("· · ·\n§e#12 §aSteve§7: §b1h 0m §a(Du)"), page);
        assertTrue(page.contains("Weiter » [/playtime top 2]") && !page.contains("Zurück"), page);
    }

    @Test
    void pagePastTheEndShowsTheLastPage() throws Exception {
        String page = run(steve, "playtime top 9");
        // Page 9 is past the end and shows page 2, and Ghost has no cached name, so his row shows
        // the first eight characters of his UUID.
        assertTrue(page.contains("Rangliste (2/2)") && page.contains("#11 §7" + unnamed.toString().substring(0, 8) + "§7:"), page);
        assertTrue(page.contains("#12 §aSteve§7: §b1h 0m §a(Du)") && !page.contains("· · ·"), page);
        assertTrue(page.contains("« Zurück [/playtime top 1]") && !page.contains("Weiter"), page);
        // Page 0 must fail with a syntax error rather than show a page.
        assertThrows(CommandDispatcher.SyntaxException.class, () -> run(null, "playtime top 0"));
    }
}
