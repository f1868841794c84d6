/*
 * Builds the /playtime command tree and answers it from the per-player stats JSON files in the
 * world folder. With no argument it reports the caller's own time through PlaytimeUtil. With a
 * name it checks online players first, then maps the name to a UUID through usercache.json and
 * reads that UUID's stats file. The top branch reads every stats file, sorts by minutes and
 * renders one ten-row page with clickable paging. Minutes come from the minecraft:play_time tick
 * counter, and nothing is kept between calls: each invocation and each tab completion re-reads the
 * files from disk.
 */
package com.jalnotor.playtime.commands;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnotor.playtime.util.PlaytimeUtil;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

public class PlaytimeCommand {

    /**
     * Rows per leaderboard page, used both for slicing and for the page count; for example, 23
     * players gives ceil(23 / 10) = 3 pages.
     */
    private static final int PAGE_SIZE = 10;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("playtime")

                        .executes(ctx -> {
                            // Sources without a player entity, such as the server console, fall
                            // through to the failure message and return 0.
                            var entity = ctx.getSource().getEntity();
                            if (entity instanceof ServerPlayer player) {
                                showOwnPlaytime(player);
                                return 1;
                            }
                            ctx.getSource().sendFailure(
                                    Component.literal("§cNur Spieler können diesen Befehl nutzen.")
                            );
                            return 0;
                        })

                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Suggestions are drawn only from names in usercache.json,
                                    // re-read from disk on every completion request.
                                    Map<String, String> cache = loadUserCache();
                                    for (String name : cache.values()) {
                                        builder.suggest(name);
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> {
                                    // word() stops at the first space; the typed name need not
                                    // match a suggestion and is later matched case-insensitively
                                    // against the cache.
                                    String name = StringArgumentType.getString(ctx, "name");
                                    showOfflinePlaytime(ctx.getSource(), name);
                                    return 1;
                                })
                        )

                        .then(Commands.literal("top")
                                .executes(ctx -> {
                                    sendTopPage(ctx.getSource(), 1);
                                    return 1;
                                })
                                .then(Commands.argument("page", IntegerArgumentType.integer(1))
                                        .executes(ctx -> {
                                            int page = IntegerArgumentType.getInteger(ctx, "page");
                                            sendTopPage(ctx.getSource(), page);
                                            return 1;
                                        })
                                )
                        )
        );
    }
		
	// Number of bar characters needed so the footer roughly matches the bold header width
	private static int barsFor(String visibleHeaderText) {
		 int width = 0;
		 
		 // Every char is counted, so callers must pass the text without § formatting codes, as
		 // sendTopPage does with topText.
		 for (char c: visibleHeaderText.toCharArray()) {
			 width += charWidthBold(c);
		 }
		 
		// For example, a summed width of 192 gives round(20.0) = 20 bars, and 197 gives
		// round(20.52) = 21.
		return Math.round(width / 9.6f);
	}
	
	// Approximate pixel width of a bold glyph in the default chat font
	private static int charWidthBold(char c) {
		int base;
		
		// Only the listed narrow characters get smaller bases; digits, letters and all other
		// characters fall through to 6.
		if (c == ' ') base = 4;
		else if (c == '(' || c == ')') base = 2;
		else if (c == 'i' || c == 'I' || c == 'l') {
			base = (c == 'I') ? 4 : (c == 'l') ? 3 : 2;
		} else if (c == 'f' || c == 'k' || c == 't') {
			base = (c == 't') ? 4 : 5;
		} else if (Character.isDigit(c)) base = 6;
		else if (Character.isLetter(c)) base = 6;
		else base = 6;
		
		// Every glyph counts one more than its base, so a space counts 5, 'i' counts 3 and 'A'
		// counts 7.
		return base + 1;
	}

    private static void showOwnPlaytime(ServerPlayer player) {
        // For online players the value comes from the live player object through PlaytimeUtil, not
        // from the stats file.
        String playtime = PlaytimeUtil.getPlaytimeString(player);

        // The § codes set colour and bold inline, and the footer uses a fixed 13 bars rather than
        // barsFor.
        player.sendSystemMessage(Component.literal(
            "§6§l╔══ Deine Spielzeit ══╗\n" +
            "§e"   + player.getName().getString() + "§7: §b" + playtime + "\n" +
            "§6§l╚" + "═".repeat(13) + "╝"
        ));
    }

    private static void showOfflinePlaytime(
            CommandSourceStack source,
            String name) {

        MinecraftServer server = source.getServer();

        // An online match returns early, so the usercache and stats-file lookup below runs only
        // for players not currently connected.
        var online = server.getPlayerList().getPlayerByName(name);
        if (online != null) {
            String playtime = PlaytimeUtil.getPlaytimeString(online);
            source.sendSuccess(() -> Component.literal(
                "§6§l╔══ Spielzeit ══╗\n" +
                "§e" + online.getName().getString() + "§7: §b" + playtime + "\n" +
                "§6§l╚" + "═".repeat(13) + "╝"
            ), false);
            return;
        }

        Map<String, String> uuidToName = loadUserCache();

        String foundUuid = null;
        String foundName = null;

        // A linear scan that matches names case-insensitively and stops at the first hit; if two
        // UUIDs carry names differing only in case, HashMap iteration order decides which one is
        // used.
        for (var entry : uuidToName.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(name)) {
                foundUuid = entry.getKey();
                foundName = entry.getValue();
                break;
            }
        }

        // usercache.json is the only source of offline names here, so a player absent from it
        // cannot be found even if a stats file exists.
        if (foundUuid == null) {
            source.sendFailure(Component.literal(
                "§cSpieler '" + name + "' wurde nicht gefunden."
            ));
            return;
        }

        // null stands equally for a missing file, a missing key and a read or parse error, so the
        // message cannot tell these cases apart.
        Integer minutes = readPlaytimeMinutesForUuid(server, foundUuid);
        if (minutes == null) {
            source.sendFailure(Component.literal(
                "§cKeine Spielzeit-Daten für '" + name + "' gefunden."
            ));
            return;
        }

        // foundName is assigned inside the loop and so cannot be captured by the lambda; copying
        // it into finalName makes it effectively final.
        String finalName = foundName;
        int finalMinutes = minutes;
        // The offline header is longer, so this footer uses 15 bars instead of 13.
        source.sendSuccess(() -> Component.literal(
            "§6§l╔══ Spielzeit §7§l(offline)§6§l ══╗\n" +
            "§e" + finalName + "§7: §b" + formatMinutes(finalMinutes) + "\n" +
            "§6§l╚" + "═".repeat(15) + "╝"
        ), false);
    }

    private static Integer readPlaytimeMinutesForUuid(MinecraftServer server, String uuidStr) {
        Path statsDir = server.getWorldPath(LevelResource.PLAYER_STATS_DIR);
        // uuidStr is used verbatim as the file name stem, so it must match the stats file naming
        // exactly.
        Path statFile = statsDir.resolve(uuidStr + ".json");

        if (!Files.exists(statFile)) return null;

        try (Reader reader = Files.newBufferedReader(statFile)) {
            // The expected shape is stats, then minecraft:custom, then minecraft:play_time; each
            // level is checked so that an absent key gives null rather than an exception.
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();

            if (!root.has("stats")) return null;

            JsonObject stats = root.getAsJsonObject("stats");

            if (!stats.has("minecraft:custom")) return null;

            JsonObject custom = stats.getAsJsonObject("minecraft:custom");

            if (!custom.has("minecraft:play_time")) return null;

            int ticks = custom.get("minecraft:play_time").getAsInt();
            // Integer division truncates: 72,000 ticks is 3,600 seconds, or 60 minutes, while
            // 1,199 ticks is 59 seconds and gives 0.
            return ticks / 20 / 60;

        } catch (Exception e) {
            // Malformed JSON or a non-object where an object is expected also ends here as null.
            return null;
        }
    }

    private static void sendTopPage(
            CommandSourceStack source,
            int page) {

        MinecraftServer server = source.getServer();

        // The full list is rebuilt and sorted on every page request; only the requested slice is
        // rendered.
        List<PlayerPlaytime> allPlaytimes = readAllPlaytimes(server);
        // Sorts by minutes in descending order; List.sort is stable, so ties keep the order
        // Files.list returned, which is unspecified.
        allPlaytimes.sort((a, b) -> Integer.compare(b.minutes, a.minutes));

        int totalPlayers = allPlaytimes.size();
        // There is at least one page even with no players, so an empty leaderboard shows page 1/1
        // with no rows.
        int totalPages = Math.max(1, (int) Math.ceil((double) totalPlayers / PAGE_SIZE));

        // Pages past the end clamp to the last one: with 23 players, /playtime top 9 shows page 3,
        // indices 20 to 22, ranked #21 to #23.
        page = Math.min(page, totalPages);

        String selfUuid = null;
        // Only a player caller gets highlighting; for other sources selfUuid stays null, and
        // p.uuid.equals(null) is simply false.
        if (source.getEntity() instanceof ServerPlayer self) {
            selfUuid = self.getUUID().toString();
        }

        // This is the half-open range [startIndex, endIndex); with 0 players both are 0 and no
        // rows are added.
        int startIndex = (page - 1) * PAGE_SIZE;
        int endIndex   = Math.min(startIndex + PAGE_SIZE, totalPlayers);
      
        String topText = "══ Spielzeit Rangliste (" + page + "/" + totalPages + ") ══";
        
        MutableComponent message = Component.literal("§6§l╔" + topText + "╗\n");

        for (int i = startIndex; i < endIndex; i++) {
            PlayerPlaytime p = allPlaytimes.get(i);
            // The rank is the 1-based sorted position i + 1, so players with equal minutes still
            // get distinct ranks.
            boolean isSelf = p.uuid.equals(selfUuid);

            String nameColor = isSelf ? "§a" : "§7";
            String suffix    = isSelf ? " §a(Du)" : "";

            message.append(Component.literal(
                "§e#" + (i + 1) + " " + nameColor + p.name +
                "§7: §b" + formatMinutes(p.minutes) + suffix + "\n"
            ));
        }

        // When the caller is ranked but falls off this page, an ellipsis and their own row are
        // appended; a caller with no stats file gets neither.
        if (selfUuid != null) {
            boolean shownOnPage = false;
            for (int i = startIndex; i < endIndex; i++) {
                if (selfUuid.equals(allPlaytimes.get(i).uuid)) {
                    shownOnPage = true;
                    break;
                }
            }

            if (!shownOnPage) {
                for (int i = 0; i < totalPlayers; i++) {
                    if (selfUuid.equals(allPlaytimes.get(i).uuid)) {
                        PlayerPlaytime own = allPlaytimes.get(i);
                        message.append(Component.literal("§8§l· · ·\n"));
                        message.append(Component.literal(
                            "§e#" + (i + 1) + " §a" + own.name +
                            "§7: §b" + formatMinutes(own.minutes) + " §a(Du)\n"
                        ));
                        break;
                    }
                }
            }
        }
        
        message.append(Component.literal("§r"));

        MutableComponent nav = Component.literal("");
        // Back and forward buttons appear only when a neighbouring page exists, and each reruns
        // /playtime top, repeating the full read and sort.
        if (page > 1) {
            nav.append(buttonComponent("§a« Zurück", "/playtime top " + (page - 1)));
            nav.append(Component.literal("    "));
        }
        
        nav.append(Component.literal("§7Seite " + page + "/" + totalPages));
        
        if (page < totalPages) {
            nav.append(Component.literal("    "));
            nav.append(buttonComponent("§aWeiter »", "/playtime top " + (page + 1)));
        }

        message.append(Component.literal("\n"));
        message.append(nav);

        // The footer is sized from the header's visible text because the page numbers change the
        // header width.
        message.append(Component.literal("\n§6§l╚" + "═".repeat(barsFor(topText)) + "╝"));

        source.sendSuccess(() -> message, false);
    }

    /**
     * Clicking the text makes the client run the given command as the clicking player.
     */
    private static MutableComponent buttonComponent(String text, String command) {
        return Component.literal(text)
                .setStyle(Style.EMPTY
                    .withColor(ChatFormatting.GREEN)
                    .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                    .withUnderlined(true)
                );
    }

    /**
     * Holds one leaderboard row; uuid is the stats file name stem, taken as is without parsing.
     */
    private static class PlayerPlaytime {
        String uuid;
        String name;
        int minutes;
        PlayerPlaytime(String uuid, String name, int minutes) {
            this.uuid = uuid;
            this.name = name;
            this.minutes = minutes;
        }
    }

    private static List<PlayerPlaytime> readAllPlaytimes(MinecraftServer server) {
        List<PlayerPlaytime> result = new ArrayList<>();
        Path statsDir = server.getWorldPath(LevelResource.PLAYER_STATS_DIR);

        // Names start from usercache.json and are then overwritten for online players, so a
        // connected player's current name replaces the cached one.
        Map<String, String> uuidToName = loadUserCache();

        var playerList = server.getPlayerList();
        for (var p : playerList.getPlayers()) {
            uuidToName.put(p.getUUID().toString(), p.getName().getString());
        }

        // A missing stats directory gives an empty list, which sendTopPage renders as an empty
        // page 1/1.
        if (!Files.isDirectory(statsDir)) return result;

        try (Stream<Path> files = Files.list(statsDir)) {
            // Files.list is not recursive, so only direct .json children are read; toList consumes
            // the stream inside the try that closes it.
            for (Path file : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                try {
                    String fileName = file.getFileName().toString();
                    // Strips the five-character ".json" suffix, leaving the UUID string used for
                    // the name lookup.
                    String uuidStr = fileName.substring(0, fileName.length() - 5);

                    try (Reader reader = Files.newBufferedReader(file)) {
                        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                        if (!root.has("stats")) continue;
                        JsonObject stats = root.getAsJsonObject("stats");
                        if (!stats.has("minecraft:custom")) continue;
                        JsonObject custom = stats.getAsJsonObject("minecraft:custom");
                        if (!custom.has("minecraft:play_time")) continue;

                        int ticks = custom.get("minecraft:play_time").getAsInt();
                        int minutes = (ticks / 20) / 60;

                        // Unknown UUIDs display their first 8 characters; a stem shorter than 8
                        // throws, and the per-file catch then skips that file.
                        String name = uuidToName.getOrDefault(uuidStr, uuidStr.substring(0, 8));
                        result.add(new PlayerPlaytime(uuidStr, name, minutes));
                    }
                } catch (Exception e) {}
            }
        } catch (IOException e) {}

        return result;
    }

    /**
     * The relative path resolves against the process working directory, not the world folder;
     * because the map lives outside the try, a parse error partway through still returns the
     * entries read so far.
     */
    private static Map<String, String> loadUserCache() {
        Map<String, String> map = new HashMap<>();
        Path cacheFile = Paths.get("usercache.json");
        if (!Files.exists(cacheFile)) return map;

        try (Reader reader = Files.newBufferedReader(cacheFile)) {
            JsonArray arr = JsonParser.parseReader(reader).getAsJsonArray();
            for (var el : arr) {
                JsonObject obj = el.getAsJsonObject();
                if (obj.has("uuid") && obj.has("name")) {
                    // If a uuid appears twice, the later entry's name wins.
                    map.put(obj.get("uuid").getAsString(), obj.get("name").getAsString());
                }
            }
        } catch (Exception e) {}

        return map;
    }

    private static String formatMinutes(int totalMinutes) {
        // For example, 125 minutes gives "2h 5m"; minutes are not zero-padded, and hours are not
        // rolled into days.
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        return hours + "h " + minutes + "m";
    }
}
