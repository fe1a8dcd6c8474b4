package tamir.schooleco;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Items;

public class EcoMenu extends ChestMenu {
    /**
     * Twenty-eight content slots: columns 1 to 7 of chest rows 1 to 4, skipping the border
     * columns. Slot 10 is row 1, column 1, and 7 slots per row times 4 rows gives 28. Pages index
     * lists in steps of this length.
     */
    private static final int[] CONTENT_SLOTS = {10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34,37,38,39,40,41,42,43};

    /**
     * payload carries page-specific state. It is the target UUID on the amount page and
     * "uuid|amount" on the confirm page. contentPage is zero-based.
     */
    private final ServerPlayer owner; private final String payload; private int contentPage;


    /**
     * Top-level economy page. The header shows wallet, bank and rank, and each feature button
     * depends on its module.
     */
    private void fillEconomy() {
        UUID id=owner.getUUID(); title(4,Items.GOLD_BLOCK,"Economy",ChatFormatting.GOLD,"Wallet: "+SchoolEco.balanceText(id),"Bank: "+MoneyUtil.money(SchoolEco.stat(SchoolEco.DATA.bankBalances,id)),"Rank: "+rankText(owner));
        button(10,Items.EMERALD,"Balance",ChatFormatting.GREEN,"balance","Refresh wallet and rank.");
        button(12,Items.PLAYER_HEAD,"Pay Player",ChatFormatting.AQUA,"open:PAY_PLAYERS","Pick an online player,","choose amount, confirm.");
        // Each module button gets a null action when its module is not ready, and its text
        // switches to a disabled notice.
        button(14,Items.ENDER_CHEST,"Bank",ChatFormatting.BLUE,ready("bank")?"open:BANK":null,ready("bank")?"Deposit and withdraw money.":"Bank module disabled.");
        button(16,Items.SUNFLOWER,"Daily Rewards",ChatFormatting.GOLD,ready("daily_rewards")?"open:DAILY":null,ready("daily_rewards")?"Claim streak rewards.":"Daily rewards disabled.");
        button(20,Items.AMETHYST_SHARD,"Currencies",ChatFormatting.LIGHT_PURPLE,"open:CURRENCIES","Money plus custom currencies.","Includes shards if configured.");
        button(22,Items.GOLD_INGOT,"Richest Players",ChatFormatting.YELLOW,ready("leaderboards")?"open:LEADERBOARDS":null,ready("leaderboards")?"Server balance leaderboard.":"Leaderboards disabled.");
        button(24,Items.PAPER,"Transactions",ChatFormatting.WHITE,ready("transaction_history")?"open:TRANSACTIONS":null,ready("transaction_history")?"Recent economy activity.":"History disabled.");
        button(31,Items.WRITABLE_BOOK,"Economy Commands",ChatFormatting.WHITE,null,"/bal","/pay <player> <amount>","/eco bank, /eco daily");
        backButton(Page.MAIN); closeButton();
    }

    private void fillCommerce() {
        title(4,Items.CHEST,"Commerce",ChatFormatting.GREEN,"Hand value: "+MoneyUtil.money(SellUtil.handValue(owner)),"Container value: "+MoneyUtil.money(SellUtil.inventoryValue(owner)),"Sell system: "+onOff(SchoolEco.moduleEnabled("selling")));
        button(10,Items.CHEST,"Sell Center",ChatFormatting.GREEN,ready("selling")?"open:SELL":null,ready("selling")?"Sell hand or preview inventory.":"Selling module disabled.");
        button(12,Items.EMERALD,"Live Prices",ChatFormatting.AQUA,ready("selling")?"open:PRICES":null,ready("selling")?"Browse and inspect sell values.":"Prices disabled with selling.");
        button(14,Items.COMPASS,"Market Trends",ChatFormatting.YELLOW,ready("dynamic_market")?"open:MARKET":null,ready("dynamic_market")?"Dynamic price health and changes.":"Dynamic market disabled.");
        // The open action checks only the player_shops module. The last text line also checks the
        // shop switch.
        button(16,Items.BARREL,"Marketplace",ChatFormatting.GOLD,ready("player_shops")?"open:SHOPS":null,SchoolEco.DATA.customShops.size()+" shops configured.",ready("player_shops")&&SchoolEco.DATA.shopEnabled?"Browse shop menus.":"Marketplace disabled.");
        button(21,Items.CLOCK,"Auction House",ChatFormatting.LIGHT_PURPLE,ready("auction_house")?"open:AUCTIONS":null,"Listings: "+SchoolEco.DATA.auctions.size(),ready("auction_house")?"Click to browse.":"Auction House disabled.");
        button(23,Items.WRITABLE_BOOK,"Buy Orders",ChatFormatting.WHITE,ready("buy_orders")?"open:ORDERS":null,"Orders: "+SchoolEco.DATA.orders.size(),ready("buy_orders")?"Click to browse.":"Orders disabled.");
        button(31,Items.BARREL,"Create Marketplace Shop",ChatFormatting.GOLD,"creator:start","Open the full shop creator.","Choose item, amount, price, and save.");
        backButton(Page.MAIN); closeButton();
    }

    private void fillTravel() {
        // getOrDefault with an empty map shows 0 homes for a player who has no entry.
        title(4,Items.COMPASS,"Travel",ChatFormatting.AQUA,"Cooldown: "+TeleportManager.cooldownRemainingSeconds(owner)+"s","Homes: "+SchoolEco.DATA.multiHomes.getOrDefault(owner.getStringUUID(),Map.of()).size());
        button(10,EcoItems.bed("red"),"Homes",ChatFormatting.GREEN,ready("homes")?"open:HOMES":null,ready("homes")?"Set, delete, and teleport.":"Homes disabled.");
        button(12,Items.ENDER_PEARL,"Teleport Hub",ChatFormatting.AQUA,ready("teleport")?"open:TELEPORT":null,ready("teleport")?"Requests, incoming, sent, spawn.":"Teleport disabled.");
        button(14,Items.PLAYER_HEAD,"Request Player",ChatFormatting.AQUA,ready("teleport")?"open:TP_PLAYERS":null,"Online targets: "+onlineTargets().size());
        button(16,Items.COMPASS,"Spawn",ChatFormatting.GREEN,ready("teleport")?"tp:spawn":null,ready("teleport")?"Start spawn teleport.":"Teleport disabled.");
        button(21,Items.WRITABLE_BOOK,"Incoming Requests",ChatFormatting.YELLOW,ready("teleport")?"open:TP_INCOMING":null,"Pending: "+TeleportManager.incomingRequests(owner).size());
        button(23,Items.PAPER,"Sent Requests",ChatFormatting.WHITE,ready("teleport")?"open:TP_SENT":null,"Pending: "+TeleportManager.sentRequests(owner).size());
        button(31,Items.MAP,"Travel Commands",ChatFormatting.WHITE,null,"/sethome [1-3]","/home [1-3]","/tpa <player>");
        backButton(Page.MAIN); closeButton();
    }

    private void fillCommunity() {
        FriendProfile p=SocialManager.profile(owner.getStringUUID()); TeamData team=SocialManager.teamFor(owner);
        title(4,Items.SHIELD,"Community",ChatFormatting.LIGHT_PURPLE,"Friends: "+p.friends.size(),"Team: "+(team==null?"None":team.name),"Online players: "+SchoolEco.getServer(owner).getPlayerList().getPlayers().size());
        button(10,Items.PLAYER_HEAD,"Friends",ChatFormatting.AQUA,"open:FRIENDS","Requests: "+p.requests.size(),"Private chat: "+(SchoolEco.DATA.privateChatTargets.containsKey(owner.getStringUUID())?"On":"Off"));
        button(12,Items.SHIELD,"Teams",ChatFormatting.LIGHT_PURPLE,ready("teams")?"open:TEAMS":null,ready("teams")?(team==null?"Create or accept an invite.":"Members: "+team.members.size()+"/"+SchoolEco.DATA.maxTeamMembers):"Teams disabled.");
        button(14,Items.WRITABLE_BOOK,"Team Invites",ChatFormatting.YELLOW,ready("teams")?"open:TEAM_INVITES":null,ready("teams")?"Pending: "+teamInvites().size():"Teams disabled.");
        // Opening invites needs three things at once: teams ready, a team, and invite rights in
        // it. The text explains whichever of the first two is missing.
        button(16,Items.NAME_TAG,"Invite To Team",ChatFormatting.GREEN,ready("teams")&&team!=null&&team.canInvite(owner.getStringUUID())?"open:TEAM_INVITE_PLAYERS":null,!ready("teams")?"Teams disabled.":(team==null?"Join or create a team first.":"Invite online players."));
        button(21,Items.FEATHER,"Friend Add",ChatFormatting.GREEN,"open:FRIEND_ADD","Send requests to online players.");
        button(23,Items.OAK_SIGN,"Chat Modes",ChatFormatting.WHITE,null,"Friend chat: "+(SchoolEco.DATA.privateChatTargets.containsKey(owner.getStringUUID())?"On":"Off"),"Team chat: "+onOff(SchoolEco.DATA.teamChatMode.getOrDefault(owner.getStringUUID(),false)));
        button(31,Items.BOOK,"Social Tools",ChatFormatting.WHITE,null,"Use the Friends menu for friend actions.","/team create <name>","/team chat <message>");
        backButton(Page.MAIN); closeButton();
    }

    private void fillProgress() {
        UUID id=owner.getUUID(); title(4,Items.NETHER_STAR,"Progress",ChatFormatting.GREEN,"Daily streak: "+SchoolEco.stat(SchoolEco.DATA.dailyStreak,id),"Job: "+SchoolEco.stringStat(SchoolEco.DATA.currentJobs,id,"None"),"Rank: "+rankText(owner));
        button(10,Items.SUNFLOWER,"Daily Streak",ChatFormatting.GOLD,ready("daily_rewards")?"open:DAILY":null,"Current: "+SchoolEco.stat(SchoolEco.DATA.dailyStreak,id));
        button(12,Items.EXPERIENCE_BOTTLE,"Job Progress",ChatFormatting.GREEN,null,"Job: "+SchoolEco.stringStat(SchoolEco.DATA.currentJobs,id,"None"),"XP: "+SchoolEco.stat(SchoolEco.DATA.jobXp,id),moduleText("jobs"));
        button(14,Items.CHEST,"Selling Stats",ChatFormatting.AQUA,null,"Items sold: "+SchoolEco.stat(SchoolEco.DATA.itemsSold,id),"Last sale: "+SchoolEco.stringStat(SchoolEco.DATA.lastSaleItem,id,"None"),"Value: "+MoneyUtil.money(SchoolEco.stat(SchoolEco.DATA.lastSaleValue,id)));
        button(16,Items.PAPER,"Lifetime Money",ChatFormatting.WHITE,null,"Earned: "+MoneyUtil.money(SchoolEco.stat(SchoolEco.DATA.totalEarned,id)),"Spent: "+MoneyUtil.money(SchoolEco.stat(SchoolEco.DATA.totalSpent,id)));
        button(21,Items.PLAYER_HEAD,"Full Profile",ChatFormatting.YELLOW,"open:PROFILE","Detailed player profile.");
        button(23,Items.GOLD_BLOCK,"Leaderboards",ChatFormatting.GOLD,ready("leaderboards")?"open:LEADERBOARDS":null,"Compare balances.");
        backButton(Page.MAIN); closeButton();
    }

    private void fillServer() {
        title(4,Items.REDSTONE,"Server Pulse",ChatFormatting.RED,"Tracked players: "+LeaderboardCache.playersTracked(),"Total money: "+MoneyUtil.money(LeaderboardCache.totalMoney()));
        button(10,Items.GOLD_BLOCK,"Leaderboards",ChatFormatting.YELLOW,ready("leaderboards")?"open:LEADERBOARDS":null,"Top balances with saved names.");
        // The diagnostics page opens only with the module ready and the admin permission. The text
        // reflects only the module state.
        button(12,Items.REDSTONE,"Economy Health",ChatFormatting.RED,ready("economy_health")&&PermissionUtil.admin(owner.createCommandSourceStack(),"simpleeco.admin")?"open:ECONOMY_HEALTH":null,ready("economy_health")?"Admin economy diagnostics.":"Health module disabled.");
        button(14,Items.COMPASS,"Market Trends",ChatFormatting.GOLD,ready("dynamic_market")?"open:MARKET":null,"Dynamic price pulse.");
        button(16,Items.PAPER,"Transactions",ChatFormatting.WHITE,ready("transaction_history")?"open:TRANSACTIONS":null,"Newest money events.");
        button(21,Items.COMPARATOR,"Module Status",ChatFormatting.LIGHT_PURPLE,null,"Selling: "+onOff(SchoolEco.moduleEnabled("selling")),"Shops: "+onOff(SchoolEco.moduleEnabled("player_shops")),"Teams: "+onOff(SchoolEco.moduleEnabled("teams")));
        button(23,Items.NAME_TAG,"Placeholders",ChatFormatting.AQUA,ready("placeholders")?"open:PLACEHOLDERS":null,ready("placeholders")?"Live placeholder output.":"Placeholders disabled.");
        button(31,Items.BOOK,"Server Commands",ChatFormatting.WHITE,null,"/eco history","/baltop","/eco placeholders");
        backButton(Page.MAIN); closeButton();
    }

    private void fillPayPlayers() {
        List<ServerPlayer> players=onlineTargets();
        title(4,Items.PLAYER_HEAD,"Pay Player",ChatFormatting.AQUA,"Wallet: "+SchoolEco.balanceText(owner.getUUID()),"Choose an online player.");
        // Page 0 starts at index 0 and page 2 at index 56. A short last page stops at the end of
        // the list and leaves the remaining slots unset.
        int start=contentPage*CONTENT_SLOTS.length;
        for(int i=0;i<CONTENT_SLOTS.length;i++){int index=start+i; if(index>=players.size())break; ServerPlayer t=players.get(index); button(CONTENT_SLOTS[i],Items.PLAYER_HEAD,t.getName().getString(),ChatFormatting.AQUA,"pay:target:"+t.getStringUUID(),"Level: "+worldName(t),"Distance: "+Math.round(owner.distanceTo(t))+" blocks","Click to choose amount.");}
        // Slot 22 sits in the middle of the content area and only shows when nobody else is
        // online.
        if(players.isEmpty()) title(22,Items.PLAYER_HEAD,"No Online Players",ChatFormatting.GRAY,"Players must be online for menu payments.");
        pageButtons(Page.PAY_PLAYERS,players.size(),""); backButton(Page.ECONOMY); closeButton();
    }

    private void fillPayAmount() {
        // The target may have logged out since the list was built. In that case only the offline
        // notice and the navigation buttons are shown, with no amount buttons.
        ServerPlayer t=playerFromUuid(payload); if(t==null){title(22,Items.BARRIER,"Player Offline",ChatFormatting.RED,"That player is no longer online.");backButton(Page.PAY_PLAYERS);closeButton();return;}
        long wallet=SchoolEco.balance(owner.getUUID());
        title(4,Items.EMERALD,"Pay "+t.getName().getString(),ChatFormatting.GREEN,"Wallet: "+MoneyUtil.money(wallet),"Maximum payment: "+MoneyUtil.money(EcoConfig.current().maxPaymentAmount));
        payAmountButton(19,t,100); payAmountButton(20,t,1000); payAmountButton(21,t,10000); payAmountButton(23,t,100000); payAmountButton(24,t,1000000);
        // Pay All sends the smaller of wallet and limit. A 2,500,000 wallet with a 1,000,000 limit
        // pays 1,000,000. An empty or negative wallet gets a null action.
        button(25,Items.GOLD_BLOCK,"Pay All",ChatFormatting.GOLD,wallet>0?"pay:amount:"+t.getStringUUID()+":"+Math.min(wallet,EcoConfig.current().maxPaymentAmount):null,"Pays your available wallet","up to the server limit.");
        // A null action marks an information-only button; exact amounts go through the command.
        button(31,Items.NAME_TAG,"Custom Amount",ChatFormatting.WHITE,null,"Use /pay "+t.getName().getString()+" <amount>","for exact custom values.");
        backButton(Page.PAY_PLAYERS); closeButton();
    }

    private void fillPayConfirm() {
        // The split limit of 2 keeps everything after the first '|' as the amount text. A payload
        // without '|' leaves the amount at 0.
        String[] p=payload.split("\\|",2); ServerPlayer t=p.length>0?playerFromUuid(p[0]):null; long amount=p.length>1?parseLong(p[1]):0;
        // A zero or negative amount is refused here, as is an offline target. Without this, the
        // confirm button could encode an invalid payment.
        if(t==null||amount<=0){title(22,Items.BARRIER,"Payment Unavailable",ChatFormatting.RED,"The player is offline or amount is invalid.");backButton(Page.PAY_PLAYERS);closeButton();return;}
        title(4,Items.GOLD_INGOT,"Confirm Payment",ChatFormatting.GOLD,"To: "+t.getName().getString(),"Amount: "+MoneyUtil.money(amount),"Wallet: "+SchoolEco.balanceText(owner.getUUID()));
        // The confirm action repeats the target UUID and amount, so the click carries the exact
        // values shown on this page.
        button(21,EcoItems.concrete("lime"),"Confirm",ChatFormatting.GREEN,"pay:confirm:"+t.getStringUUID()+":"+amount,"Send "+MoneyUtil.money(amount)+".");
        button(23,EcoItems.concrete("red"),"Cancel",ChatFormatting.RED,"open:PAY_AMOUNT:"+t.getStringUUID(),"Return to amount choices.");
        // The back button returns to the amount page for the same target rather than to the player
        // list.
        button(48,Items.ARROW,"Back",ChatFormatting.YELLOW,"open:PAY_AMOUNT:"+t.getStringUUID());
        closeButton();
    }

    private void fillCurrencies() {
        // fixNulls runs before currencies is read so that the count and the list below come from
        // the same state.
        SchoolEco.DATA.fixNulls();
        title(4,Items.AMETHYST_SHARD,"Currencies",ChatFormatting.LIGHT_PURPLE,"Wallet: "+SchoolEco.balanceText(owner.getUUID()),"Custom currencies: "+SchoolEco.DATA.currencies.size());
        button(10,Items.EMERALD,EcoConfig.current().currencyName,ChatFormatting.GREEN,null,"Balance: "+SchoolEco.balanceText(owner.getUUID()),"Built-in money currency.");
        // Sorting runs before c.fix(), so an entry with a null name sorts by its id.
        List<CurrencyDefinition> currencies=new ArrayList<>(SchoolEco.DATA.currencies.values()); currencies.sort(Comparator.comparing(c->c.name==null?c.id:c.name,String.CASE_INSENSITIVE_ORDER));
        // the first content slot holds the built-in currency
        int slot=1; int start=contentPage*(CONTENT_SLOTS.length-1);
        // Each page holds 27 custom currencies, so page 1 starts at index 27. A null entry is
        // skipped but still uses up its index, so that page shows one fewer.
        for(int i=start;i<currencies.size()&&slot<CONTENT_SLOTS.length;i++){CurrencyDefinition c=currencies.get(i);if(c==null)continue;c.fix();long bal=CurrencyManager.balance(owner.getUUID(),c.id);button(CONTENT_SLOTS[slot++],Items.AMETHYST_SHARD,c.name,ChatFormatting.LIGHT_PURPLE,null,"ID: "+c.id,"Balance: "+CurrencyManager.format(c.id,bal),"AFK earn: "+onOff(c.afkEarnEnabled));}
        // The empty hint goes in slot 22, clear of the built-in currency in slot 10.
        if(currencies.isEmpty()) button(22,Items.PAPER,"No Custom Currencies",ChatFormatting.GRAY,null,"Admins can create them with:","/currency create <id> <name>");
        pageButtons(Page.CURRENCIES,currencies.size(),""); backButton(Page.ECONOMY); closeButton();
    }

    private void fillShops() {
        SchoolEco.DATA.fixNulls(); List<CustomShop> shops=sortedShops();
        title(4,Items.BARREL,"Marketplace",ChatFormatting.GOLD,"Shops: "+shops.size(),"Shop switch: "+onOff(SchoolEco.DATA.shopEnabled),moduleText("player_shops"));
        int start=contentPage*CONTENT_SLOTS.length;
        // Shops are read after fixNulls and sortedShops, so list order and count agree with the
        // title line.
        for(int i=0;i<CONTENT_SLOTS.length;i++){int index=start+i; if(index>=shops.size())break; CustomShop s=shops.get(index); button(CONTENT_SLOTS[i],Items.BARREL,s.name,ChatFormatting.GOLD,"open:SHOP_DETAIL:"+s.id,"ID: "+s.id,"Currency: "+s.currencyId,"Items: "+s.items.size());}
        // With no shops, a second creator button fills the empty content area. The one in slot 47
        // is always present.
        if(shops.isEmpty()) button(22,Items.BARREL,"Create Marketplace Shop",ChatFormatting.GOLD,"creator:start","Open the full shop creator.","Choose item, amount, price, and save.");
        button(47,Items.BARREL,"Create Marketplace Shop",ChatFormatting.GOLD,"creator:start","Open the full shop creator.","Choose item, amount, price, and save.");
        pageButtons(Page.SHOPS,shops.size(),""); backButton(Page.COMMERCE); closeButton();
    }

}
