/*
 * Tests drive the plugin by feeding text actions to org.bukkit.Server's handle, then check what it
 * prints to one captured stream and what ends up in files under a temporary folder. The Server
 * constructor loads the class named in plugin.yml and enables it, so any file start writes must
 * exist before that call. A second start in the same test builds a new server and plugin on the
 * same folder, which is how tests check what was saved.
 */
package ru.ixtania.pvpcategories;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plugin through the server stand-in's actions. */
class MainTest {
    /**
     * A category kit holding an iron sword and four ender pearls; the asserts below show keys a
     * and b as menu slots 0 and 1.
     */
    private static final String KIT = "kit:\n  items:\n    a: {type: IRON_SWORD, amount: 1}\n    b: {type: ENDER_PEARL, amount: 4}\n";
    /**
     * JUnit makes a new empty directory for each test, so every test starts with no plugin files.
     */
    @TempDir
    File folder;
    /**
     * Every server built by start prints player messages and console lines to this one buffer, and
     * text stays in it until run resets it.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;

    private void start(String categories) throws Exception {
        // Null writes nothing, so whatever file is already there, or none, is what the plugin
        // sees.
        if (categories != null) write("pvp-categories.yml", categories);
        server = new Server(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    private String run(String... actions) {
        // Clearing first makes the result hold only these actions' text; handle prints a line for
        // a bad action instead of throwing.
        output.reset();
        for (String action : actions) server.handle(action);
        return output.toString(StandardCharsets.UTF_8);
    }

    private File dataFile(String name) {
        return new File(folder, "plugins/PvpCategories/" + name);
    }

    private void write(String name, String yaml) throws Exception {
        dataFile(name).getParentFile().mkdirs();
        Files.writeString(dataFile(name).toPath(), yaml);
    }

    @Test
    void enableCopiesDefaultsOnceAndKeepsEditedFiles() throws Exception {
        start(null);
        // Enabling with no files present leaves lang.yml in the data folder.
        assertTrue(dataFile("lang.yml").exists());
        write("pvp-categories.yml", KIT);
        server.stop();
        // output was not reset since start, so it holds both the enable and disable messages; (?s)
        // lets .* run across line breaks.
        assertTrue(output.toString(StandardCharsets.UTF_8).matches("(?s).*PvpCategories был запущен.*PvpCategories был остановлен.*"));
        start(null);
        assertEquals(KIT, Files.readString(dataFile("pvp-categories.yml").toPath()));
    }

    @Test
    void createWritesCategory() throws Exception {
        start(null);
        // perm grants a node to the one player; a line starting with / runs as that player's
        // command.
        assertEquals("§aКатегория kit создана.\n", run("perm pvp.categories.create", "/pvp-categories create kit"));
        // A new category is written with empty banned-worlds, items and permission entries, in
        // block YAML.
        assertEquals("kit:\n  banned-worlds: []\n  items: {}\n  permission: {}\n", Files.readString(dataFile("pvp-categories.yml").toPath()));
    }

    @Test
    void saveItemWritesHeldItem() throws Exception {
        start("kit:\n  items: {}\n");
        // The item action puts five golden apples in slot 0, which is what the main hand reads.
        assertEquals("§aПредмет сохранён в категорию kit.\n", run("perm pvp.categories.saveitem", "item 0 GOLDEN_APPLE 5", "/pvp-categories save-item kit"));
        // A new server and plugin with no permissions and an empty inventory, so the menu below
        // shows what was written to the file.
        start(null);
        assertTrue(run("/pvp-categories-open kit", "inv").startsWith("> kit (54 slots)\n0 GOLDEN_APPLE x5\nInventory"));
    }

    @Test
    void openShowsMenuWithSavedItems() throws Exception {
        start(KIT);
        assertEquals("> kit (54 slots)\n0 IRON_SWORD x1\n1 ENDER_PEARL x4\nInventory (36 slots)\n", run("/pvp-categories-open kit", "inv"));
    }

    @Test
    void leftAndRightClicksGiveCopies() throws Exception {
        start(KIT);
        // A click that is not cancelled empties its slot, so the pearls still in menu slot 1 show
        // that click was cancelled; copies of both items sit in the player's slots 0 and 1.
        assertTrue(run("/pvp-categories-open kit", "click top 0 left", "click top 1 right", "inv").endsWith("4\nInventory (36 slots)\n0 IRON_SWORD x1\n1 ENDER_PEARL x4\n"));
    }

    @Test
    void messagesFollowLocale() throws Exception {
        start(null);
        // en_GB here and en_us in a later test both select English; de_de gets the Russian text.
        assertEquals("§cCategory x does not exist.\n", run("locale en_GB", "/pvp-categories-open x"));
        assertEquals("§cКатегории x не существует.\n", run("locale de_de", "/pvp-categories-open x"));
    }

    @Test
    void commandsRefuseBadInput() throws Exception {
        start("kit:\n  items: {}\n");
        assertTrue(run("/pvp-categories create").startsWith("§cИспользование: /pvp-categories <"));
        assertTrue(run("/pvp-categories-open").startsWith("§cИспользование: /pvp-categories-open"));
        assertEquals("§cУ вас нет прав на эту команду.\n".repeat(2), run("/pvp-categories create x", "/pvp-categories save-item kit"));
        assertEquals("§cНеизвестная подкоманда.\n", run("/pvp-categories remove kit"));
        // With both nodes granted, the checks below reach each command's own refusals, the last
        // one because empty slot 0 reads as an AIR main hand.
        run("perm pvp.categories.create", "perm pvp.categories.saveitem");
        assertEquals("§cКатегория kit уже существует.\n", run("/pvp-categories create kit"));
        assertEquals("§cКатегории x не существует.\n", run("/pvp-categories save-item x"));
        assertEquals("§cВозьмите предмет в основную руку.\n", run("/pvp-categories save-item kit"));
    }

    @Test
    void fullCategoryTakesNoMoreItems() throws Exception {
        StringBuilder yaml = new StringBuilder("kit:\n  items:\n");
        for (int i = 0; i < 54; i++) yaml.append("    i" + i + ": {type: ARROW, amount: 1}\n");
        start(yaml.toString());
        assertEquals("§cКатегория kit заполнена.\n", run("perm pvp.categories.saveitem", "item 0 BOW", "/pvp-categories save-item kit"));
        // The file still reads exactly as written, so the refused save changed nothing.
        assertEquals(yaml.toString(), Files.readString(dataFile("pvp-categories.yml").toPath()));
    }

    @Test
    void openChecksPermissionWorldAndItems() throws Exception {
        start("vip:\n  permission: {pvp.vip: true, pvp.off: false}\n  items: {a: {type: BOW, amount: 1}}\n"
                + "nether:\n  banned-worlds: [World_Nether]\n  items: {a: {type: BOW, amount: 1}}\nempty:\n  items: {}\n");
        assertEquals("§cУ вас нет доступа к этой категории.\n", run("/pvp-categories-open vip"));
        // world_nether differs in case from the listed World_Nether and is still refused.
        assertEquals("§cЭта категория запрещена в этом мире.\n", run("world world_nether", "/pvp-categories-open nether"));
        // No menu opens for an empty category, so inv prints only the player's inventory.
        assertEquals("§eКатегория empty пуста.\nInventory (36 slots)\n", run("/pvp-categories-open empty", "inv"));
        assertTrue(run("perm pvp.vip", "/pvp-categories-open vip", "inv").startsWith("> vip"));
    }

    @Test
    void clicksGiveNothingButLeftAndRightOnMenu() throws Exception {
        start(KIT);
        // Shields fill slots 1 to 35 and each stacks to one, so no item can be added to them.
        for (int slot = 1; slot < 36; slot++) run("item " + slot + " SHIELD");
        assertEquals("§cВаш инвентарь заполнен.\n".repeat(2), run("item 0 BOW", "/pvp-categories-open kit", "click top 0 left", "click top 0 right"));
        // Clearing slot 0 makes room, yet a click on the player's own inventory and a middle click
        // on the menu both give nothing.
        run("item 0 AIR", "click bottom 1 left", "click top 0 middle");
        // The shield still in slot 1 shows that click was cancelled, and the empty slot 0 shows
        // the middle click gave no sword.
        assertTrue(run("inv").contains("Inventory (36 slots)\n1 SHIELD"));
        server.player.openInventory(Bukkit.createInventory(null, 54, "> kit"));
        server.player.getOpenInventory().getTopInventory().setItem(0, new ItemStack(Material.BOW, 1));
        // The bow leaves this directly opened menu and the player gets nothing, so a matching
        // title alone does not make it a category menu.
        assertTrue(run("click top 0 left", "inv").startsWith("> kit (54 slots)\nInventory (36 slots)\n1 SHIELD"));
    }

    @Test
    void missingMessagesFallBackToRussianThenToMarker() throws Exception {
        // Written before start, so this file, with one Russian message and an empty English
        // section, is the one the plugin reads.
        write("lang.yml", "ru:\n  usage_open: 'открыть'\nen: {}\n");
        start(null);
        // usage_open, missing in English, falls back to the Russian text; usage_categories,
        // missing in both, prints a marker with its key.
        assertEquals("открыть\n§c[!] usage_categories\n", run("locale en_us", "/pvp-categories-open", "/pvp-categories"));
        // A #RRGGBB code becomes §x plus six §-prefixed digits, and &l becomes §l.
        assertEquals("§x§F§F§0§0§0§0Hi §lthere", ((Main) server.plugin).hexText("#FF0000Hi &lthere"));
    }

    @Test
    void itemThatFailsToLoadIsLoggedAndOthersShow() throws Exception {
        // NO_SUCH_ITEM is not a Material, so loading that entry throws.
        start("kit:\n  items:\n    bad: {type: NO_SUCH_ITEM, amount: 1}\n    good: {type: BOW, amount: 1}\n");
        List<String> logged = new ArrayList<>();
        // add returns true, so the filter keeps each message and still lets every record be
        // logged.
        server.plugin.getLogger().setFilter(record -> logged.add(record.getMessage()));
        assertTrue(run("/pvp-categories-open kit", "inv").startsWith("> kit (54 slots)\n0 BOW x1\n"));
        assertEquals(List.of("Возникла проблема при загрузке предмета bad в категории kit"), logged);
    }
}
