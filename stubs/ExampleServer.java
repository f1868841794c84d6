// Example host, a stand-in for the NeoForge server: loads the mod as NeoForge does, with the players
// named as arguments online, and runs lines "SENDER /command" from standard input (see README.md).
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jalnotor.playtime.PlaytimeMod;
import com.mojang.brigadier.CommandDispatcher;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class ExampleServer {

    public static void main(String[] args) throws IOException {
        System.setOut(new PrintStream(System.out, true, UTF_8));
        MinecraftServer server = new MinecraftServer(Path.of("world"));
        JsonArray cache = JsonParser.parseString(Files.readString(Path.of("usercache.json"))).getAsJsonArray();
        for (String name : args) {
            server.getPlayerList().getPlayers().add(login(server, cache, name));
        }

        new PlaytimeMod(BusBuilder.builder().build());
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            int space = line.indexOf(' ');
            if (space < 0) continue;
            System.out.println("> " + line.replace("\t", "<Tab>"));
            String sender = line.substring(0, space);
            ServerPlayer player = server.getPlayerList().getPlayerByName(sender);
            if (player == null && !sender.equals("console")) {
                System.out.println("Not online: " + sender);
                continue;
            }
            CommandSourceStack source = new CommandSourceStack(server, player);
            String command = line.substring(space + 1).replaceFirst("^/", "");
            try {
                if (command.endsWith("\t")) {
                    System.out.println(dispatcher.complete(command.substring(0, command.length() - 1), source));
                } else {
                    dispatcher.execute(command, source);
                }
            } catch (CommandDispatcher.SyntaxException e) {
                System.out.println(e.getMessage());
            }
        }
    }

    // As the game does at login: the UUID from usercache.json, the play time from the player's stats file
    private static ServerPlayer login(MinecraftServer server, JsonArray cache, String name) throws IOException {
        for (JsonElement entry : cache) {
            if (!entry.getAsJsonObject().get("name").getAsString().equals(name)) continue;
            String uuid = entry.getAsJsonObject().get("uuid").getAsString();
            ServerPlayer player = new ServerPlayer(name, UUID.fromString(uuid));
            Path stats = server.getWorldPath(LevelResource.PLAYER_STATS_DIR).resolve(uuid + ".json");
            if (Files.exists(stats)) {
                // Only play_time is read, and a stats file without a minecraft:custom section
                // makes this throw, while the game's stats counter loads whatever sections the
                // file has.
                int ticks = JsonParser.parseString(Files.readString(stats)).getAsJsonObject().getAsJsonObject("stats")
                        .getAsJsonObject("minecraft:custom").get(Stats.PLAY_TIME).getAsInt();
                player.getStats().put(Stats.CUSTOM.get(Stats.PLAY_TIME), ticks);
            }
            return player;
        }
        // A name missing from usercache.json stops this host, while the game lets players log in
        // whose names it has not cached.
        throw new IllegalArgumentException(name + " is not in usercache.json");
    }
}
