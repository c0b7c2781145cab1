/*
 * Drives the plugin end to end: each test builds its own Host, then clicks carts, ticks the
 * server, pushes carts or runs /ct commands, and checks the player's last message, inventory, cart
 * positions and the manager's trains. Messages are compared as the exact player-facing text, so
 * rewording one breaks its test.
 */
package dev.nortevo;

import static dev.nortevo.Host.push;
import static dev.nortevo.Host.x;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.minecraft.world.phys.Vec3;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.craftbukkit.entity.CraftItem;
import org.bukkit.craftbukkit.entity.CraftMinecart;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPortalEvent;
import org.bukkit.event.entity.EntityTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

/** One test for each job, through the plugin as the stand-in server loads it. */
class JobsTest {
    /**
     * Collects NorteVo logger messages across two servers; the handler is removed in finally so
     * later tests do not feed it.
     */
    @Test void startLogsOnlyOn263() throws Exception {
        List<String> logs = new ArrayList<>();
        Handler handler = new Handler() {
            @Override public void publish(LogRecord record) { logs.add(record.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        };
        Logger.getLogger("NorteVo").addHandler(handler);
        try {
            assertTrue(new Host().plugin.isEnabled());
            // max=5 is the default cart limit, and saved trains=0 holds because each Host folder
            // is new.
            assertTrue(logs.getLast().startsWith("NorteVo enabled: max=5, saved trains=0"));
            JavaPlugin other = new CraftServer("26.2", Files.createTempDirectory("nortevo").toFile()).load();
            assertFalse(other.isEnabled());
            assertTrue(logs.getLast().startsWith("NorteVo requires Paper Minecraft 26.3"));
        } finally { Logger.getLogger("NorteVo").removeHandler(handler); }
    }

    @Test void coupleTwoCarts() throws Exception {
        Host h = new Host();
        CraftMinecart a = h.cart(9.5), b = h.cart(7.5);
        List<ChainLinkEvent> fired = new ArrayList<>();
        h.server.registerEvents(new Listener() { @EventHandler public void link(ChainLinkEvent e) { fired.add(e); } }, h.plugin);
        // a is selected and b clicked, so a heads [a, b]; the link costs one chain, 10 to 9, and
        // the reply counts 2 of 5.
        h.click(a, b);
        assertEquals(List.of(a.getUniqueId(), b.getUniqueId()), h.train(a).carts());
        assertEquals(1, fired.size());
        assertEquals(9, h.chains());
        assertTrue(h.told().startsWith("Сцеплено: 2/5."));
    }

    @Test void extendAndEveryRefusal() throws Exception {
        Host h = new Host(false, "max-carts: 3\n");
        CraftMinecart a = h.cart(9.5), b = h.cart(7.5), c = h.cart(5.5), d = h.cart(3.5), near = h.cart(11.6), away = h.cart(12.5);
        h.click(a, b, b, c);
        assertEquals(List.of(a.getUniqueId(), b.getUniqueId(), c.getUniqueId()), h.train(a).carts());
        // Once a, b, c has formed, b is in the middle, so even selecting it is refused.
        h.click(b);
        assertEquals("Сцеплять можно только крайние вагонетки состава.", h.told());
        h.click(c, d);
        assertEquals("В одном составе допускается максимум 3 вагонеток.", h.told());
        // near at 11.6 and away at 12.5 are 0.9 apart, under the 1.0 minimum gap.
        h.click(away, near);
        assertEquals("Раздвиньте вагонетки: между центрами нужно хотя бы 1.0 блока.", h.told());
        // 0.1 exceeds the 0.08 speed that couple treats as moving, and that check comes before the
        // gap check, so this reply wins even though the gap is still 0.9.
        push(near, 0.1, 0);
        h.click(away, near);
        assertEquals("Перед сцепкой остановите вагонетки.", h.told());
        near.getHandle().setPos(new Vec3(11.6, 64.0625, 0.5));
        push(near, 0, 0);
        CraftPlayer rider = h.join("Rider", GameMode.SURVIVAL);
        // An empty main hand makes the right-click board near instead of selecting it.
        rider.getInventory().slots[0] = null;
        rider.rightClick(near);
        h.click(away, near);
        assertEquals("Перед сцепкой выйдите из вагонеток.", h.told());
        rider.leaveVehicle();
        away.getHandle().setPos(new Vec3(12.5, 64.0625, 2.5));
        h.click(near, away);
        assertEquals("Вагонетки должны стоять на одном непрерывном пути в пределах 4.0 блоков по рельсам.", h.told());
        h.click(d);
        // Chunk 0, 0 spans x 0 to 15 and holds the selected d, so the second click finds the first
        // cart unavailable.
        h.world.unloadChunk(0, 0);
        h.click(away);
        assertEquals("Первая вагонетка недоступна или слишком далеко. Выберите её снова.", h.told());
        h.world.loadChunk(0, 0);
        CraftPlayer guest = h.join("Guest", GameMode.SURVIVAL);
        guest.rightClick(a);
        assertEquals("Нет разрешения на сцепку вагонеток.", guest.messages.getLast());
        // Cancels links whose second cart is near and empties the held chains for any other link
        // event; the d-c attempt after it ends with no chains.
        h.server.registerEvents(new Listener() { @EventHandler public void link(ChainLinkEvent e) { if (e.getSecond() == near) e.setCancelled(true); else h.player.getInventory().slots[0].setAmount(0); } }, h.plugin);
        h.click(away, near);
        assertEquals("Сцепление запрещено в этом месте.", h.told());
        h.click(d, c);
        assertEquals("Для сцепления нужна железная цепь в основной руке.", h.told());
        assertEquals(3, h.train(a).carts().size());
    }

    @Test void selectionCancelsExpiresAndCountsOncePerTick() throws Exception {
        Host h = new Host(false, "selection-timeout-seconds: 1\n");
        CraftMinecart a = h.cart(9.5), b = h.cart(7.5);
        // Two clicks in one tick count once, so a stays selected; a click a tick later cancels it.
        h.player.rightClick(a); h.player.rightClick(a);
        assertTrue(h.told().startsWith("Первая вагонетка выбрана"));
        h.server.tick(1);
        h.click(a);
        assertEquals("Выбор отменён.", h.told());
        h.click(a);
        // 5.1 s is past the 1 s timeout, so clicking b starts a fresh selection and couples
        // nothing.
        Thread.sleep(5100);
        h.click(b);
        assertTrue(h.told().startsWith("Первая вагонетка выбрана"));
        assertNull(h.train(b));
    }

    @Test void uncoupleSplitsAndGivesChainsBack() throws Exception {
        Host h = new Host();
        CraftMinecart a = h.cart(11.5), b = h.cart(9.5), c = h.cart(7.5), d = h.cart(5.5);
        h.click(a, b, b, c, c, d);
        h.player.sneaking = true;
        push(d, 0.1, 0);
        h.click(b);
        assertEquals("Перед расцеплением остановите состав и выйдите из вагонеток.", h.told());
        push(d, 0, 0);
        // Slots 1 to 35 full and 63 chains in hand leave room for one of the two refunded chains;
        // the other drops as an item of 1.
        for (int slot = 1; slot < 36; slot++) h.player.getInventory().slots[slot] = new ItemStack(Material.RAIL, 64);
        h.player.getInventory().slots[0].setAmount(63);
        h.click(b);
        // b sat between a and c, so two links come back; a is left loose while c and d stay
        // coupled.
        assertEquals("Вагонетка отсоединена. Возвращено цепей: 2.", h.told());
        assertEquals(64, h.chains());
        assertEquals(1, h.server.entities.values().stream().filter(e -> e instanceof CraftItem i && i.getItemStack().getAmount() == 1).count());
        assertNull(h.train(a)); assertNull(h.train(b));
        assertEquals(List.of(c.getUniqueId(), d.getUniqueId()), h.train(c).carts());
        assertFalse(NativeCart.handle(a).getBehavior() instanceof NativeCart.Controlled);
    }

    @Test void followersKeepSpacingOnBothPhysics() throws Exception {
        for (boolean experimental : new boolean[] {false, true}) {
            Host h = new Host(experimental, null);
            CraftMinecart a = h.cart(9.5), b = h.cart(7.5), c = h.cart(5.5);
            h.click(a, b, b, c);
            // b lies west of head a, so a westward push points back along the trail; beforeTick
            // refuses it and a stays at 9.5.
            push(a, -0.3, 0);
            h.server.tick(5);
            assertEquals(9.5, x(a), 1.0e-6);
            // Pushed east, a leads and each follower sits its 2-block spacing behind it.
            push(a, 0.3, 0);
            h.server.tick(20);
            assertEquals(15.5, x(a), 1.0e-6);
            assertEquals(13.5, x(b), 0.05);
            assertEquals(11.5, x(c), 0.05);
        }
    }

    @Test void brakesOnLeavingQuittingPortalAndTeleport() throws Exception {
        Host h = new Host();
        CraftMinecart a = h.cart(9.5), b = h.cart(7.5);
        h.click(a, b);
        // Slot 1 is empty, so clicking a boards it.
        h.player.getInventory().held = 1;
        h.click(a);
        push(a, 0.3, 0);
        h.server.tick(3);
        // Leaving the moving head brakes the train; quitting after a new push brakes it too, so a
        // stays at 10.4.
        h.player.leaveVehicle();
        h.server.tick(3);
        assertEquals(10.4, x(a), 1.0e-6);
        h.click(a);
        push(a, 0.3, 0);
        h.player.quit();
        h.server.tick(3);
        assertEquals(10.4, x(a), 1.0e-6);
        Location far = new Location(h.world, 20.5, 64.0625, 0.5);
        push(a, 0.3, 0);
        // Portal and teleport moves of coupled carts are refused and zero the head's velocity,
        // while a loose cart may still teleport.
        assertFalse(((CraftEntity) b).move(new EntityPortalEvent(b, far)));
        assertFalse(((CraftEntity) a).move(new EntityTeleportEvent(a, far)));
        assertEquals(0, a.getVelocity().length());
        CraftMinecart loose = h.cart(3.5);
        assertTrue(((CraftEntity) loose).move(new EntityTeleportEvent(loose, far)));
    }

    @Test void emergencyStopHoldsUntilReset() throws Exception {
        Host h = new Host();
        CraftMinecart a = h.cart(2.5), b = h.cart(4.5);
        h.click(a, b);
        // The westward push drives head a toward the track's west end at x 0, and the run ends in
        // fault.
        push(a, -0.4, 0);
        h.server.tick(10);
        assertTrue(h.train(a).fault);
        double stopped = x(a);
        // beforeTick returns false while fault is set, so the eastward push leaves a where it
        // stopped.
        push(a, 0.4, 0);
        h.server.tick(3);
        assertEquals(stopped, x(a), 1.0e-6);
        Vec3 held = b.getHandle().position();
        h.player.teleport(new Location(h.world, x(a), 64, 1));
        // With b off the rails at z 3.5 the reset fails; with b back in place it passes and a can
        // move west again.
        b.getHandle().setPos(new Vec3(held.x, held.y, 3.5));
        h.server.dispatchCommand(h.player, "ct reset");
        assertEquals("Проверьте рельсы и расположение всех вагонеток.", h.told());
        b.getHandle().setPos(held);
        h.server.dispatchCommand(h.player, "ct reset");
        assertEquals("Положение состава проверено. Можно продолжать движение.", h.told());
        push(a, -0.4, 0);
        h.server.tick(1);
        assertTrue(x(a) < stopped);
    }

    @Test void collisionsOnlyForADrivenTrain() throws Exception {
        Host h = new Host();
        CraftMinecart a = h.cart(9.5), b = h.cart(7.5), loose = h.cart(15.5);
        h.click(a, b);
        // Carts of a train nobody rides collide with nothing: not each other, not a loose cart,
        // not a chain display. With the player riding a, b hits the loose cart.
        assertFalse(((CraftEntity) a).collide(b));
        assertFalse(((CraftEntity) b).collide(loose));
        assertFalse(((CraftEntity) b).collide(h.plugin.manager().visuals().displays().getFirst()));
        h.player.getInventory().held = 1;
        h.click(a);
        assertTrue(((CraftEntity) b).collide(loose));
    }

    @Test void breakingDropsChainsAndRemovalDetaches() throws Exception {
        Host h = new Host();
        CraftMinecart a = h.cart(11.5), b = h.cart(9.5), c = h.cart(7.5);
        h.click(a, b, b, c);
        // Breaking the middle cart b drops its two links as one stack of 2 at b's x 9.5, leaving a
        // and c loose.
        h.player.breakVehicle(b);
        CraftItem drop = (CraftItem) h.server.entities.values().stream().filter(e -> e instanceof CraftItem).findFirst().orElseThrow();
        assertEquals(2, drop.getItemStack().getAmount());
        assertEquals(9.5, x(drop), 1.0e-6);
        assertNull(h.train(a)); assertNull(h.train(c));
        // a and c, 4 blocks apart and so within the default link distance, couple again; removing
        // a ends the pair without a new drop.
        h.click(a, c);
        a.remove();
        assertNull(h.train(c));
        assertEquals(1, h.server.entities.values().stream().filter(e -> e instanceof CraftItem).count());
    }

    @Test void chunkUnloadKeepsTheTrainAndLoadResumesIt() throws Exception {
        Host h = new Host();
        CraftMinecart a = h.cart(17.5), b = h.cart(15.5);
        h.click(a, b);
        // Chunk 1, 0 spans x 16 to 31, so only head a unloads; b ignores its push, and the train
        // stays with its trail cleared.
        h.world.unloadChunk(1, 0);
        push(b, 0.25, 0);
        h.server.tick(4);
        assertEquals(15.5, x(b), 1.0e-6);
        assertNotNull(h.train(a));
        assertNull(h.train(a).trail);
        assertFalse(NativeCart.handle(a).getBehavior() instanceof NativeCart.Controlled);
        // Once a reloads it is hooked again; b can follow only after the trail is rebuilt, because
        // afterLeaderTick skips a train without one.
        h.world.loadChunk(1, 0);
        assertTrue(NativeCart.handle(a).getBehavior() instanceof NativeCart.Controlled);
        h.server.tick(20);
        push(a, 0.25, 0);
        h.server.tick(4);
        assertEquals(16.5, x(b), 0.05);
    }

    @Test void chainDisplaysFollowAndVanish() throws Exception {
        Host h = new Host();
        // Carts 3 apart give 2 links of 3 displays each, since a 3-block span splits into 3
        // pieces.
        CraftMinecart a = h.cart(9.5), b = h.cart(6.5), c = h.cart(3.5);
        h.click(a, b, b, c);
        ChainVisuals visuals = h.plugin.manager().visuals();
        assertEquals(2, visuals.linkCount());
        assertEquals(6, visuals.displays().size());
        // a moves from 9.5 to 10.5, and one display now starts 0.46 west of it, the inset at the
        // start of a span.
        push(a, 0.5, 0);
        h.server.tick(2);
        push(a, 0, 0);
        h.server.tick(1);
        assertTrue(visuals.displays().stream().anyMatch(d -> Math.abs(x(d) - (10.5 - 0.46)) < 1.0e-6));
        h.player.sneaking = true;
        // Sneak-clicking tail c drops one link; reloading with visual-chains false then clears
        // every display and owned entity.
        h.click(c);
        assertEquals(1, visuals.linkCount());
        Files.writeString(h.plugins.resolve("NorteVo/config.yml"), "visual-chains: false\n");
        h.server.dispatchCommand(h.server.console, "ct reload");
        assertEquals(0, visuals.displays().size());
        assertEquals(0, h.server.entities.values().stream().filter(e -> visuals.owns(e) && e.isValid()).count());
    }

    @Test void helpAndReload() throws Exception {
        Host h = new Host();
        CraftPlayer guest = h.join("Guest", GameMode.SURVIVAL, "nortevo.use");
        h.server.dispatchCommand(guest, "ct");
        assertTrue(guest.messages.getLast().contains("/ct reset"));
        h.server.dispatchCommand(guest, "ct reload");
        assertEquals("Нет разрешения.", guest.messages.getLast());
        CraftMinecart a = h.cart(9.5), b = h.cart(7.5);
        Files.writeString(h.plugins.resolve("NorteVo/config.yml"), "max-carts: 3\n");
        // a is selected before the reload; the reload applies max-carts 3 and drops that
        // selection, so clicking b selects b anew.
        h.click(a);
        h.server.dispatchCommand(h.player, "ct reload");
        assertEquals("Настройки NorteVo перечитаны.", h.told());
        assertEquals(3, h.plugin.maxCarts());
        h.click(b);
        assertTrue(h.told().startsWith("Первая вагонетка выбрана"));
    }

    @Test void trainsSurviveDisableAndEnable() throws Exception {
        Host h = new Host();
        CraftMinecart a = h.cart(9.5), b = h.cart(7.5);
        h.click(a, b);
        // Disabling unhooks the carts and removes the displays; enabling restores the saved
        // head-first train and re-hooks it, and a's push then moves b about 1 block.
        h.server.disablePlugin(h.plugin);
        assertFalse(NativeCart.handle(a).getBehavior() instanceof NativeCart.Controlled);
        assertEquals(0, h.server.entities.values().stream().filter(e -> h.plugin.manager().visuals().owns(e) && e.isValid()).count());
        h.server.enablePlugin(h.plugin);
        assertEquals(List.of(a.getUniqueId(), b.getUniqueId()), h.train(a).carts());
        assertTrue(NativeCart.handle(b).getBehavior() instanceof NativeCart.Controlled);
        h.server.tick(1);
        push(a, 0.25, 0);
        h.server.tick(4);
        assertEquals(8.5, x(b), 0.05);
    }
}
