/*
 * Stores items in named categories in pvp-categories.yml and shows a category as a 54-slot chest
 * menu from which players take copies. On enable it loads the category file and lang.yml, copying
 * bundled defaults when they are absent, fills the per-language message map and registers itself
 * as the click listener. The create and save-item subcommands edit the category file, then save
 * and reload it. The open command runs existence, permission, world and emptiness checks before
 * building a menu and recording it in a weak set. The click handler uses that set to cancel clicks
 * and hand out clones, and all player text goes through getMessage for language choice and
 * colours.
 */
package ru.ixtania.pvpcategories;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

    private FileConfiguration categoriesConfig;
    private FileConfiguration langConfig;
    private File categoriesFile;
    private File langFile;
    /**
     * Language code to (message key to raw text); loadMessages clears and refills it, and only
     * "ru" and "en" are ever filled.
     */
    private Map<String, Map<String, String>> messages = new HashMap<>();
    /**
     * Holds each menu Inventory built by openCategoryMenu; the WeakHashMap backing lets a menu be
     * collected once nothing else references it, so nothing removes entries on close.
     */
    private final Set<Inventory> categoryMenus = Collections.newSetFromMap(new WeakHashMap<>());

    @Override
    public void onEnable() {
        // Both files load before the listener is registered, so the first click already finds
        // categoriesConfig and messages filled.
        setupCategoriesConfig();
        setupLangConfig();
        getServer().getPluginManager().registerEvents(this, this);
        getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "Плагин " + getDescription().getName() + " был запущен на этом сервере!");
    }

    @Override
    public void onDisable() {
        getServer().getConsoleSender().sendMessage(ChatColor.RED + "Плагин " + getDescription().getName() + " был остановлен и выключен!");
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Only a Player has an inventory to receive the copied item.
        if (!(event.getWhoClicked() instanceof Player)) return;
        
        Player player = (Player) event.getWhoClicked();
        InventoryView inventoryView = player.getOpenInventory();
        Inventory inventory = event.getClickedInventory();
        ItemStack clickedItem = event.getCurrentItem();

        if (inventory == null || clickedItem == null || clickedItem.getType() == Material.AIR) return; // Если были нажаты на пустой слот или на пустое пространство в инвентаре

        // Меню категории распознаётся по инвентарю, созданному плагином
        
        if (categoryMenus.contains(inventoryView.getTopInventory())) {
            // Cancelling happens for any click while a plugin menu is the top view, including
            // clicks in the player's own lower inventory, so nothing can be moved in or out by
            // hand.
            event.setCancelled(true); // нельзя забирать себе предметы, они предназначены, чтобы отображать их

            // Выдаём только предметы из самого меню, а не из инвентаря игрока
            if (inventory != inventoryView.getTopInventory()) return;

            // Left and right clicks both give one clone of the whole clicked stack, amount
            // included, and the menu slot keeps its item, so a menu can be taken from repeatedly;
            // other click types are only cancelled.
            if (event.isLeftClick()) { // взятие предмета по ЛКМ, без переноса
                // Проверка на заполненность инвентаря игрока
                if (player.getInventory().firstEmpty() == -1) {
                    // firstEmpty returns -1 only when no slot is empty, so a full inventory is
                    // refused even if the clone could stack onto a partial stack.
                    player.sendMessage(getMessage(player, "inventory_full"));
                    return;
                }
                // The clone keeps the player's copy separate from the stack shown in the menu.
                player.getInventory().addItem(clickedItem.clone());
            } else if (event.isRightClick()) { // взятие предмета по ПКМ
                // Проверка на заполненность инвентаря игрока
                if (player.getInventory().firstEmpty() == -1) {
                    player.sendMessage(getMessage(player, "inventory_full"));
                    return;
                }
                
                player.getInventory().addItem(clickedItem.clone());
            }
        }
    }

    private void setupCategoriesConfig() {
        categoriesFile = new File(getDataFolder(), "pvp-categories.yml");
        if (!categoriesFile.exists()) {
            // With false an existing file is never overwritten, so the default is copied only the
            // first time and server edits survive restarts.
            saveResource("pvp-categories.yml", false);
        }
        categoriesConfig = YamlConfiguration.loadConfiguration(categoriesFile);
    }

    private void setupLangConfig() {
        langFile = new File(getDataFolder(), "lang.yml");
        if (!langFile.exists()) {
            saveResource("lang.yml", false);
        }
        langConfig = YamlConfiguration.loadConfiguration(langFile);
        // Must run after langConfig is loaded, because loadMessages reads from it.
        loadMessages();
    }

    /**
     * Returns false after logging when the write fails; callers then reload from disk and send no
     * success message.
     */
    private boolean saveCategoriesConfig() {
        try {
            categoriesConfig.save(categoriesFile);
            return true;
        } catch (IOException e) {
            getLogger().severe("Не удалось сохранить конфигурацию категорий: " + e.getMessage());
            return false;
        }
    }

    private void reloadCategoriesConfig() {
        // Rereads the file, which discards any in-memory edit that was not written.
        categoriesConfig = YamlConfiguration.loadConfiguration(categoriesFile);
    }

    private void loadMessages() {
        messages.clear();
        // Only these two top-level sections of lang.yml are read; a missing one is skipped and
        // getMessage then falls back.
        String[] languages = {"ru", "en"};
        
        for (String lang : languages) {
            ConfigurationSection langSection = langConfig.getConfigurationSection(lang);
            if (langSection != null) {
                Map<String, String> langMessages = new HashMap<>();
                // getKeys(false) takes only direct children, so messages must be flat keys under
                // each language.
                for (String key : langSection.getKeys(false)) {
                    langMessages.put(key, langSection.getString(key));
                }
                messages.put(lang, langMessages);
            }
        }
    }

    private String getMessage(Player player, String key) {
        return getMessage(player, key, new HashMap<>());
    }

    private String getMessage(Player player, String key, Map<String, String> placeholders) {
        // The locale is lowercased, so "en_US" and "en_gb" pick en; any other locale, or a null
        // player, gets ru.
        String lang = "ru"; // default
        if (player != null) {
            String playerLang = player.getLocale().toLowerCase();
            if (playerLang.startsWith("en")) {
                lang = "en";
            }
        }

        // Lookup falls back to ru, e.g. an en player and a key present only under ru gets the ru
        // text; a key missing from both returns a red "[!] key" so the gap is visible in game.
        String message = messages.getOrDefault(lang, new HashMap<>()).get(key);
        if (message == null) {
            message = messages.getOrDefault("ru", new HashMap<>()).get(key);
        }
        if (message == null) {
            return hexText("§c[!] " + key);
        }

        // Literal replace of "{name}" tokens, e.g. {category} becomes "swords"; this runs before
        // hexText, so & codes or #RRGGBB inside a category name are coloured too.
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            message = message.replace("{" + entry.getKey() + "}", entry.getValue());
        }

        return hexText(message);
    }

    /**
     * Each #RRGGBB becomes a hex chat colour, then & codes are translated; for example "#FF0000Hi
     * &lthere" gives red "Hi" and bold "there". The matcher restarts after each replace because
     * the string has changed, and replace swaps every copy of that colour at once.
     */
    public String hexText(String message) {
        Pattern hexPattern = Pattern.compile("#[A-Fa-f0-9]{6}");
        Matcher matcher = hexPattern.matcher(message);
        while (matcher.find()) {
            String color = message.substring(matcher.start(), matcher.end());
            message = message.replace(color, ChatColor.of(color).toString());
            matcher = hexPattern.matcher(message);
        }
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    // Проверка на разрешение
    private boolean checkCategoryPermission(Player player, String categoryName) {
        // An unknown category is denied.
        ConfigurationSection categorySection = categoriesConfig.getConfigurationSection(categoryName);
        if (categorySection == null) return false;

        ConfigurationSection permissionSection = categorySection.getConfigurationSection("permission");
        // A missing or empty permission section, as createCategory writes, makes the category open
        // to everyone.
        if (permissionSection == null || permissionSection.getKeys(false).isEmpty()) {
            return true;
        }
        
        // Example: permission with pvp: {kit: true} and staff: false gives the keys "pvp",
        // "pvp.kit" and "staff"; "pvp" is a section and skipped, the player needs pvp.kit, and
        // staff is not required.
        for (String perm : permissionSection.getKeys(true)) {
            // Each dotted path to a value under permission is a node. A value of false switches the
            // requirement off, and anything that is not a boolean counts as required. The player must
            // hold every required node.
            if (permissionSection.getConfigurationSection(perm) != null) continue;
            boolean required = permissionSection.getBoolean(perm, true);
            if (required && !player.hasPermission(perm)) {
                return false;
            }
        }
        
        return true;
    }

    // Проверка на запрет мира
    private boolean checkBannedWorlds(Player player, String categoryName) {
        ConfigurationSection categorySection = categoriesConfig.getConfigurationSection(categoryName);
        // An unknown category is treated as banned everywhere.
        if (categorySection == null) return false;

        String worldName = player.getWorld().getName();
        
        // With no banned-worlds entry every world is allowed; matching ignores case, so
        // "World_Nether" also bans "world_nether".
        if (categorySection.contains("banned-worlds")) {
            List<String> bannedWorlds = categorySection.getStringList("banned-worlds");
            for (String bannedWorld : bannedWorlds) {
                if (bannedWorld.equalsIgnoreCase(worldName)) {
                    return false;
                }
            }
        }
        
        return true;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("pvp-categories")) {
            // Non-player senders get no reply; returning true stops Bukkit printing the command's
            // usage text.
            if (!(sender instanceof Player player)) return true;

            // Both subcommands need the category name as second argument, e.g. "/pvp-categories
            // create swords".
            if (args.length < 2) {
                player.sendMessage(getMessage(player, "usage_categories"));
                return true;
            }

            // Only the subcommand is lowercased; the category name is kept as typed and YAML keys
            // are case sensitive, so "Swords" and "swords" are different categories.
            String subCommand = args[0].toLowerCase();
            String categoryName = args[1];

            switch (subCommand) {
                case "create":
                    if (!player.hasPermission("pvp.categories.create")) {
                        player.sendMessage(getMessage(player, "no_permission"));
                        return true;
                    }
                    createCategory(player, categoryName);
                    break;
                case "save-item":
                    if (!player.hasPermission("pvp.categories.saveitem")) {
                        player.sendMessage(getMessage(player, "no_permission"));
                        return true;
                    }
                    saveItemToCategory(player, categoryName);
                    break;
                default:
                    player.sendMessage(getMessage(player, "unknown_command"));
                    return true;
            }
            return true;
        }

        // No permission node is checked here; opening is controlled by the category's own
        // permission and banned-worlds settings inside openCategoryMenu.
        if (cmd.getName().equalsIgnoreCase("pvp-categories-open")) {
            if (!(sender instanceof Player player)) return true;

            if (args.length < 1) {
                player.sendMessage(getMessage(player, "usage_open"));
                return true;
            }

            String categoryName = args[0];
            openCategoryMenu(player, categoryName);
            return true;
        }

        // Returning false for any other command lets Bukkit show that command's usage.
        return false;
    }

    private void createCategory(Player player, String categoryName) {
        if (categoriesConfig.contains(categoryName)) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("category", categoryName);
            player.sendMessage(getMessage(player, "category_exists", placeholders));
            return;
        }

        // Each new category gets the layout the other methods read: an empty banned-worlds list,
        // an items section for saveItemToCategory and an empty permission section, which
        // checkCategoryPermission treats as open to all.
        ConfigurationSection newCategorySection = categoriesConfig.createSection(categoryName);
        newCategorySection.set("banned-worlds", new String[0]);
        newCategorySection.createSection("items");
        newCategorySection.createSection("permission");
        
        boolean saved = saveCategoriesConfig();
        // Reloading on either outcome means a failed save drops the new section, so memory matches
        // the file and the category is not reported as created.
        reloadCategoriesConfig();
        if (!saved) return;
        
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("category", categoryName);
        player.sendMessage(getMessage(player, "category_created", placeholders));
    }

    private void saveItemToCategory(Player player, String categoryName) {
        if (!categoriesConfig.contains(categoryName)) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("category", categoryName);
            player.sendMessage(getMessage(player, "category_not_exists", placeholders));
            return;
        }

        // The whole main-hand stack, amount and meta included, is what gets saved.
        ItemStack item = player.getInventory().getItemInMainHand();

        if (item.getType() == Material.AIR) {
            player.sendMessage(getMessage(player, "hold_item"));
            return;
        }

        ConfigurationSection categorySection = categoriesConfig.getConfigurationSection(categoryName);
        ConfigurationSection itemsSection = categorySection.getConfigurationSection("items");
        if (itemsSection == null) itemsSection = categorySection.createSection("items");

        // Проверяем количество предметов в категории
        int currentItemCount = itemsSection.getKeys(false).size();
        // 54 equals the size of the menu built in openCategoryMenu, so every saved item can get a
        // slot there.
        int maxSlots = 54;
        
        if (currentItemCount >= maxSlots) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("category", categoryName);
            player.sendMessage(getMessage(player, "category_full", placeholders));
            return;
        }

        // Генерируем уникальное имя для предмета
        String itemKey = item.getType() + "_" + System.currentTimeMillis();
        // The key joins the material with the current millisecond, e.g. "DIAMOND_SWORD_" plus a
        // time number, so later saves of the same material get new keys; the serialized map is
        // what ItemStack.deserialize reads back when the menu opens.
        itemsSection.set(itemKey, item.serialize());
        
        boolean saved = saveCategoriesConfig();
        // Same rule as in createCategory: after a failed save the reload removes the unsaved item.
        reloadCategoriesConfig();
        if (!saved) return;
        
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("category", categoryName);
        player.sendMessage(getMessage(player, "item_saved", placeholders));
    }

    private void openCategoryMenu(Player player, String categoryName) {
        // Checks run in a fixed order (existence, permission, world, emptiness) and the first
        // failure sends its message and stops, so a player without access never learns whether the
        // category is empty.
        if (!categoriesConfig.contains(categoryName)) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("category", categoryName);
            player.sendMessage(getMessage(player, "category_not_exists", placeholders));
            return;
        }

        // Проверка разрешений
        if (!checkCategoryPermission(player, categoryName)) {
            player.sendMessage(getMessage(player, "no_access_category"));
            return;
        }

        // Проверка запрещенных миров
        if (!checkBannedWorlds(player, categoryName)) {
            player.sendMessage(getMessage(player, "world_banned"));
            return;
        }

        ConfigurationSection categorySection = categoriesConfig.getConfigurationSection(categoryName);
        ConfigurationSection itemsSection = categorySection.getConfigurationSection("items");

        if (itemsSection == null || itemsSection.getKeys(false).isEmpty()) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("category", categoryName);
            player.sendMessage(getMessage(player, "category_empty", placeholders));
            return;
        }

        // The menu is recorded in categoryMenus before it is opened, so the click handler
        // recognizes it from the first click.
        Inventory inventory = Bukkit.createInventory(null, 54, "> " + categoryName);
        categoryMenus.add(inventory);
        
        for (String key : itemsSection.getKeys(false)) {
            try {
                // A failure here, whether bad item data or a key that does not hold a section, is
                // logged and that item is skipped while the rest still load.
                Map<String, Object> itemData = itemsSection.getConfigurationSection(key).getValues(false);
                ItemStack item = ItemStack.deserialize(itemData);
                // addItem places items in the first slots they fit, in the order getKeys returns
                // the keys.
                inventory.addItem(item);
            } catch (Exception e) {
                getLogger().severe("Возникла проблема при загрузке предмета " + key + " в категории " + categoryName);
                e.printStackTrace();
            }
        }
        
        // The menu opens even if every item failed to load, in which case it is empty.
        player.openInventory(inventory);
    }
}
