/*
 * Plays the game's jobs in one MicroEmulator that is started once for the whole class, pressing
 * keys through the Emu helpers and waiting on Monster's static fields such as screenState,
 * menuCursor and battleState. Because that game state carries over from test to test, most tests
 * first bring the game to a known point with enterStage or menuCursor instead of relying on where
 * an earlier test left it. Key waits go through waitFor, so a screen that never comes fails after
 * its timeout rather than hanging. A few tests skip the keys and call the payment, equipment and
 * image classes directly.
 */
package police_s60;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

import welrira.MsgPay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static police_s60.Emu.*;

/**
 * The jobs of the game, played in MicroEmulator with keys (one emulator for the class).
 */
public class GameTest {

    /**
     * Runs once for the class, so every test shares the emulator and the static game state it
     * leaves behind.
     */
    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    @Before
    public void steadyRoll() {
        // Some tests set the roll to 95 or 10 to choose an approach or a successful escape, so it
        // goes back to 50 before each test.
        roll.value = 50;
    }

    @Test
    public void job01_startShowsBothLogosThenTheMenuWithMusic() {
        // Filled in by Emu.start while it waited for state 1, so both of these states must have
        // shown before the menu.
        assertTrue(statesSeenAtStart.contains((byte) 20));
        assertTrue(statesSeenAtStart.contains((byte) 21));
        assertEquals(400, Player2.musicPlayers[0].getState());
        assertFalse(Player2.musicEnabled);
        menuCursor(5);
        press(DOWN);
        // DOWN on the last entry leaves the cursor at 5, and UP on the first leaves it at 0: the
        // menu does not wrap.
        assertEquals(5, Monster.menuCursor);
        menuCursor(0);
        press(UP);
        assertEquals(0, Monster.menuCursor);
    }

    @Test
    public void job02_newGameScrollsTheIntroThenBriefsStageOne() {
        Monster.hero = null;
        menuCursor(0);
        // A null hero makes this a new game rather than a continued one.
        pressTo(SELECT, 11);
        assertArrayEquals(Player2.getIntroStory(), Monster.lines);
        int y = Monster.textY;
        // The intro counts as scrolling once its text has moved up from where it was first read.
        waitFor("intro scrolling", () -> Monster.textY < y);
        pressTo(RIGHT_SOFT, 13);
        state(4);
        assertEquals(1, Monster.stage);
        assertArrayEquals(Player2.policeIntroDialogue(), dialog());
        String[] briefing = dialog();
        // nextLine keeps going while the same array object is shown, so the loop ends when the
        // briefing is replaced by the next dialogue, which must be the mission text.
        while (dialog() == briefing) {
            nextLine();
        }
        assertArrayEquals(Player2.getMission1Text(), dialog());
        readDialog();
        state(2);
        // A new hero starts at 80,96, the same spot every stage map is checked for further down.
        assertEquals(80, Monster.hero.worldX);
        assertEquals(96, Monster.hero.worldY);
    }

    @Test
    public void job03_walkingMovesTheHeroScrollsTheViewAndWallsBlock() {
        enterStage(2);
        Player2 hero = Monster.hero;
        ((int[][]) get("tileData"))[5][12] = 130 << 16;
        Graphics back = (Graphics) get("backGraphics");
        back.setClip(0, 80, 16, 16);
        back.setColor(0);
        back.fillRect(0, 80, 16, 16);
        press(RIGHT, "walk right", () -> hero.worldX >= 112);
        // A positive gap between world and draw position means the view itself moved, not only the
        // hero.
        assertTrue("view scrolled", hero.worldX - hero.drawX > 0);
        int[] pixel = new int[1];
        Monster.mapBuffer.getRGB(pixel, 0, 1, 8, 88, 1, 1);
        assertTrue("a scrolled-in cell shows its top layer", (pixel[0] & 0xFFFFFF) != 0);
        press(UP, "walk up", () -> hero.worldY <= 32);
        // The wall stops the hero at y 32, so a further UP press changes neither the position nor
        // the screen state.
        press(UP);
        assertEquals(32, hero.worldY);
        assertEquals(2, Monster.screenState);
        press(RIGHT, "walk to the right edge", () -> hero.worldX == 368);
        // At x 368 the gap is 208, so the hero is drawn at 368 - 208 = 160.
        assertEquals("a person at x 175 can leave the view", 208, hero.worldX - hero.drawX);
        press(LEFT, "walk to the edge", () -> hero.worldX == 0);
        press(LEFT);
        assertEquals(0, hero.worldX);
        assertEquals(0, hero.worldX - hero.drawX);
    }

    @Test
    public void job04_aDialogueScrollsGoesOnAndLeadsBackToTheMap() {
        enterStage(3);
        meet(14);
        state(4);
        assertArrayEquals(Player2.girlTalkTianjiReformed(), dialog());
        String[] rows = (String[]) get("wrappedLines");
        assertTrue(rows.length > 2);
        // DOWN moves the first visible row of the wrapped lines to 2, which needs more than two
        // rows, hence the check above.
        press(DOWN, "scroll down", () -> (Byte) get("scrollLine") == 2);
        press(UP, "scroll up", () -> (Byte) get("scrollLine") == 0);
        readDialog();
        assertEquals(2, Monster.screenState);
    }

    @Test
    public void job05_aBattleAlternatesTurnsAndAWinPaysAndLevelsUp() {
        enterStage(2);
        Player2 hero = Monster.hero;
        Monster enemy = fight(2);
        // A battle opens on battleState 0, the hero's turn, which the wait below also waits to
        // come back to.
        assertEquals(0, Monster.battleState);
        press(RIGHT, "items command", () -> Monster.menuCursor == 2);
        press(LEFT, "attack command", () -> Monster.menuCursor == 1);
        press(SELECT, "enemy's turn", () -> Monster.battleState != 0);
        waitFor("hero's turn again", () -> Monster.battleState == 0 && hero.hp < hero.maxHp);
        assertTrue(enemy.hp < enemy.maxHp);
        int gold = hero.gold;
        // A huge attack ends the fight in one blow, and the experience is set so the win should
        // carry it to level 2 with 25 left over and pay 28 gold.
        hero.attack = 2000;
        hero.levelExperience = 90;
        press(SELECT, "won", () -> Monster.screenState != 3);
        state(2);
        assertEquals(gold + 28, hero.gold);
        assertEquals(2, hero.level);
        assertEquals(25, hero.levelExperience);
    }

    @Test
    public void job06_statusOpensFromTheMapAndFromTheHerosTurn() {
        enterStage(2);
        // Key code 51 is the number key 3; the same key opens state 7 from the map and from the
        // hero's turn, and RIGHT_SOFT goes back to the screen it came from.
        pressTo(51, 7);
        pressTo(RIGHT_SOFT, 2);
        fight(2);
        pressTo(51, 7);
        pressTo(RIGHT_SOFT, 3);
    }

    @Test
    public void job07_itemsAreUsedAndDroppedOnTheMapAndUsedInBattle() {
        enterStage(2);
        Player2 hero = Monster.hero;
        hero.hp = (short) (hero.maxHp - 20);
        // Key code 49 is the number key 1; with only item 13 held, the list holds just that one.
        pressTo(49, 6);
        assertArrayEquals(new byte[] {13}, Monster.itemList);
        // Using the potion brings hp back to full and one potion goes; the left soft key then
        // drops one more.
        press(SELECT, "potion", () -> hero.itemCounts[13] == 4);
        assertEquals(hero.maxHp, hero.hp);
        press(LEFT_SOFT, "drop", () -> hero.itemCounts[13] == 3);
        hero.itemCounts[13] = 0;
        pressTo(RIGHT_SOFT, 2);
        pressTo(49, 6);
        // With the count at zero the list is empty, so the drop press must leave the screen as it
        // is.
        press(LEFT_SOFT);
        assertEquals("drop on an empty list", 6, Monster.screenState);
        hero.itemCounts[13] = 3;
        pressTo(RIGHT_SOFT, 2);
        fight(2);
        // In battle the potion takes hp from 500 to 550, uses one of the three, and hands the turn
        // over with battleState 1.
        hero.hp = 500;
        press(RIGHT, "items command", () -> Monster.menuCursor == 2);
        pressTo(SELECT, 6);
        pressTo(SELECT, 3);
        assertEquals(550, hero.hp);
        assertEquals(2, hero.itemCounts[13]);
        assertEquals(1, Monster.battleState);
    }

    @Test
    public void job08_shopsOpenFromTheirEntrancesAndSellForGold() {
        enterStage(2);
        Player2 hero = Monster.hero;
        // Going up from the stage 2 start walks into a shop entrance; a purchase of item 13 costs
        // 80 of the hero's 3000 gold.
        pressTo(UP, 6);
        assertEquals(2, Monster.shopKind);
        press(SELECT, "bought", () -> Monster.purchaseResult == 3);
        assertEquals(3000 - 80, hero.gold);
        assertEquals(6, hero.itemCounts[13]);
        hero.gold = 10;
        // Too little gold sets purchaseResult to 2 and changes neither gold nor items.
        press(SELECT, "too little gold", () -> Monster.purchaseResult == 2);
        assertEquals(10, hero.gold);
        assertEquals(6, hero.itemCounts[13]);
        pressTo(RIGHT_SOFT, 2);
        // The entrance further to the left opens a different shop kind.
        press(LEFT, "walk left", () -> hero.worldX <= 32);
        pressTo(UP, 6);
        assertEquals(1, Monster.shopKind);
        pressTo(RIGHT_SOFT, 2);
    }

    @Test
    public void job09_buyingGoldBySmsIsRefusedByTheBillingStandIn() {
        enterStage(2);
        pressTo(UP, 6);
        int gold = Monster.hero.gold;
        // The sms connection class loaded by name throws from send, so the payment ends on state
        // 26 and the gold stays the same.
        pressTo(LEFT_SOFT, 24);
        pressTo(LEFT_SOFT, 26);
        assertEquals(gold, Monster.hero.gold);
        pressTo(RIGHT_SOFT, 6);
        pressTo(RIGHT_SOFT, 2);
    }

    /** A connection that the tests alone register: the paid path. */
    static final class PaidSms extends ConnectorAdapter implements MessageConnection, TextMessage {
        String address, text;

        public Connection open(String name, int mode, boolean timeouts) {
            return this;
        }

        public Message newMessage(String type) {
            return this;
        }

        public void send(Message msg) {
        }

        public void close() {
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }

    @Test
    public void smsSentToThePrimaryNumberAdds500Gold() {
        PaidSms sms = new PaidSms();
        // Until it is unregistered, opening an sms connection yields this object instead of the
        // class that refuses payment.
        ImplFactory.registerGCF("sms", sms);
        try {
            enterStage(2);
            pressTo(UP, 6);
            int gold = Monster.hero.gold;
            pressTo(LEFT_SOFT, 24);
            // A send that doesn't throw ends on state 27 with 500 gold added.
            pressTo(LEFT_SOFT, 27);
            assertEquals(gold + 500, Monster.hero.gold);
            assertEquals("sms://55501", sms.address);
            assertEquals("YX", sms.text);
            pressTo(RIGHT_SOFT, 6);
        } finally {
            // Unregistered in finally so a failed assertion cannot leave later payment tests on
            // the paid path.
            ImplFactory.unregistedGCF("sms", sms);
        }
    }

    @Test
    public void job10_pauseMenuContinuesSavesAndQuits() {
        enterStage(2);
        // The left soft key opens pause state 14, whose first entry goes straight back to the map.
        pressTo(LEFT_SOFT, 14);
        pressTo(SELECT, 2);
        saveAndQuit();
        assertNull(Monster.hero);
        assertEquals(5, Monster.menuCursor);
    }

    /**
     * Saves through the second pause entry (state 23, then back to 14) and quits through the
     * third, ending on the main menu with the hero cleared and the cursor on 5.
     */
    private static void saveAndQuit() {
        pressTo(LEFT_SOFT, 14);
        press(DOWN, "save entry", () -> Monster.menuCursor == 1);
        pressTo(SELECT, 23);
        pressTo(SELECT, 14);
        press(DOWN, "quit entry", () -> Monster.menuCursor == 2);
        pressTo(SELECT, 1);
    }

    @Test
    public void job11_loadRestoresTheSavedHeroStageAndFirstVisit() {
        enterStage(5);
        Player2 hero = Monster.hero;
        hero.level = 7;
        hero.levelExperience = 150;
        hero.mainSlot = 2;
        hero.subSlot = 11;
        hero.gold = 1234;
        hero.attack = 37;
        hero.defense = 17;
        hero.hp = 900;
        hero.maxHp = 1012;
        // Gives every item a distinct count, with item 9 left at zero, so a mixed-up slot would
        // show in the array comparison.
        for (int i = 1; i < 16; i++) {
            hero.itemCounts[i] = (byte) (i == 9 ? 0 : i);
        }
        Monster.firstVisit = 0;
        saveAndQuit();
        // Overwrites stage and firstVisit after saving, so the values checked after loading can
        // only have come from the save.
        Monster.stage = 1;
        Monster.firstVisit = 1;
        menuCursor(1);
        pressTo(SELECT, 13);
        state(4);
        Player2 loaded = Monster.hero;
        assertEquals(5, Monster.stage);
        assertEquals(0, Monster.firstVisit);
        assertFalse(Monster.specialHidden);
        assertEquals(7, loaded.level);
        assertEquals(150, loaded.levelExperience);
        assertEquals(2, loaded.mainSlot);
        assertEquals(11, loaded.subSlot);
        assertEquals(1234, loaded.gold);
        assertEquals(37, loaded.attack);
        assertEquals(17, loaded.defense);
        assertEquals(900, loaded.hp);
        assertEquals(1012, loaded.maxHp);
        assertArrayEquals(hero.itemCounts, loaded.itemCounts);
        // Position is not restored from the save: a loaded hero starts at the stage entry point.
        assertEquals(80, loaded.worldX);
        assertEquals(96, loaded.worldY);
        readDialog();
    }

    @Test
    public void job12_stagesFiveAndSixEndAtTheirBossesThenTheWinScreen() {
        enterStage(5);
        assertTrue(Monster.specialHidden);
        // With the roll at 95, meeting person 5 gives an approach talk; the expected text is built
        // from the same roll and a fresh one-byte array.
        roll.value = 95;
        meet(5);
        assertArrayEquals(Player2.approachDialogue(roll, new byte[1], person(5)), dialog());
        assertFalse(Monster.specialHidden);
        readDialog();
        roll.value = 50;
        meet(9);
        assertArrayEquals(Player2.lei8Dialogue(), dialog());
        readDialog();
        state(3);
        Monster.hero.attack = 5000;
        // With attack at 5000, one SELECT wins and leads straight into the boss's closing talk.
        pressTo(SELECT, 4);
        assertArrayEquals(Player2.lei8TalkDialogue(), dialog());
        readDialog();
        state(5);
        pressTo(RIGHT_SOFT, 13);
        state(4);
        assertEquals(6, Monster.stage);
        readDialog();
        meet(12);
        assertArrayEquals(Player2.niuMeetingDialogue(), dialog());
        readDialog();
        state(3);
        pressTo(SELECT, 4);
        assertArrayEquals(Player2.niuEndDialogue(), dialog());
        readDialog();
        state(5);
        // Held for two frames only; the win screen appears without a wait because the game is
        // already there when the press ends.
        press(RIGHT_SOFT);
        assertEquals("win screen", 10, Monster.screenState);
        pressTo(RIGHT_SOFT, 1);
        assertEquals(5, Monster.menuCursor);
    }

    @Test
    public void stageOneEndsAtTheElderOnlyAfterTheHelpfulAnswer() {
        enterStage(1);
        Monster elder = person(15);
        // Placed on the hero without meet: while hidden the elder must not start a talk, so three
        // frames pass on the map.
        elder.worldX = Monster.hero.worldX;
        elder.worldY = Monster.hero.worldY;
        frames(3);
        assertEquals("the hidden elder does not talk", 2, Monster.screenState);
        roll.value = 95;
        meet(2);
        assertArrayEquals(Player2.randomEncounterDialogue(roll, new byte[1], person(2)), dialog());
        readDialog();
        meet(15);
        assertArrayEquals(Player2.oldBoDialogue(), dialog());
        readDialog();
        state(5);
        pressTo(RIGHT_SOFT, 13);
        state(4);
        assertEquals(2, Monster.stage);
        assertArrayEquals(Player2.chiefBriefing(), dialog());
        readDialog();
    }

    @Test
    public void everyStageMapPlacesTheHeroAndHoldsTheBossThatEndsIt() {
        // Indexed by stage, so entry 0 is unused; person throws an AssertionError when a stage map
        // lacks its boss.
        int[] bossOfStage = {0, 15, 8, 10, 11, 9, 12};
        menuCursor(0);
        for (int stage = 1; stage <= 6; stage++) {
            Monster.hero = null;
            Monster.stage = (byte) stage;
            // Loads each map directly with a null hero, so each load must create the hero at the
            // entry point.
            Monster.loadMap();
            assertEquals(80, Monster.hero.worldX);
            assertEquals(96, Monster.hero.worldY);
            person(bossOfStage[stage]);
        }
    }

    @Test
    public void job13_theHeroAtZeroHpLosesTheGame() {
        enterStage(2);
        fight(2);
        // At 1 hp the enemy's turn after this attack defeats the hero, opening the defeat dialogue
        // on state 17 and then state 8.
        Monster.hero.hp = 1;
        press(SELECT, "defeat", () -> Monster.screenState == 17);
        assertArrayEquals(Player2.heroDefeatDialogue(), dialog());
        readDialog();
        state(8);
        assertNull(Monster.hero);
        pressTo(RIGHT_SOFT, 1);
        assertEquals(0, Monster.menuCursor);
    }

    @Test
    public void escapeFailsAndPassesTheTurnOrLeavesTheFight() {
        enterStage(2);
        meet(8);
        readDialog();
        state(3);
        press(RIGHT, "items command", () -> Monster.menuCursor == 2);
        press(RIGHT, "escape command", () -> Monster.menuCursor == 3);
        // The cursor stops at the escape command, the last one, instead of wrapping.
        press(RIGHT);
        assertEquals(3, Monster.menuCursor);
        // At roll 50 escaping fails, the battle stays open and the enemy takes its turn.
        press(SELECT, "failed escape", () -> Monster.battleState != 0);
        assertEquals(3, Monster.screenState);
        waitFor("hero's turn", () -> Monster.battleState == 0);
        // At roll 10 escaping works and the press returns to the map.
        roll.value = 10;
        pressTo(SELECT, 2);
    }

    @Test
    public void job14_helpScrollsAndGoesBack() {
        menuCursor(4);
        pressTo(SELECT, 16);
        assertArrayEquals(Player2.getHelpText(), Monster.lines);
        press(DOWN, "scroll", () -> Monster.textY < 88);
        pressTo(RIGHT_SOFT, 1);
    }

    @Test
    public void job15_aboutShowsTheDeveloperInformation() {
        menuCursor(3);
        pressTo(SELECT, 9);
        // The about text arrives after the state change, so its lines are waited for before
        // comparing.
        waitFor("about text", () -> Monster.lines != null);
        assertArrayEquals(Player2.getDeveloperInfo(), Monster.lines);
        pressTo(RIGHT_SOFT, 1);
    }

    @Test
    public void job16_soundTurnsTheMusicOffAndOn() {
        menuCursor(2);
        pressTo(SELECT, 22);
        // The music player's state is 300 after this press and 400 after the next one.
        press(LEFT_SOFT, "music off", () -> Player2.musicEnabled);
        assertEquals(300, Player2.musicPlayers[0].getState());
        press(LEFT_SOFT, "music on", () -> !Player2.musicEnabled);
        assertEquals(400, Player2.musicPlayers[0].getState());
        pressTo(RIGHT_SOFT, 1);
    }

    @Test
    public void job17_hidingTheGamePausesItAndTheMusic() {
        enterStage(2);
        pressTo(51, 7);
        // Putting a form in front of the canvas pauses the game on state 15 and the music with it;
        // bringing the canvas back leaves the game on status state 7 until RIGHT_SOFT.
        hide();
        state(15);
        assertEquals(300, Player2.musicPlayers[0].getState());
        show();
        pressTo(RIGHT_SOFT, 7);
        assertEquals(400, Player2.musicPlayers[0].getState());
        pressTo(RIGHT_SOFT, 2);
    }

    /**
     * Deleting a store that does not exist throws, and that is ignored, so each payment test
     * starts with no record under this name.
     */
    private static void deletePayStore() throws Exception {
        try {
            RecordStore.deleteRecordStore("payRecode");
        } catch (Exception none) {
        }
    }

    @Test
    public void job19_smsPaymentKeepsOneIntAndItsSecondNumberIsRefused() throws Exception {
        deletePayStore();
        SmsPayment pay = new SmsPayment();
        assertEquals(-1, pay.readStoredValue());
        assertFalse(pay.hasStoredRecord());
        // Storing twice keeps one record holding the last value, 4.
        pay.storeValue(3);
        pay.storeValue(4);
        assertEquals(4, pay.readStoredValue());
        assertTrue(pay.hasStoredRecord());
        RecordStore store = RecordStore.openRecordStore("payRecode", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        // The sms connection class throws from send, so the second number's payment fails.
        assertEquals(pay.resultFailed, pay.sendToSecondary());
    }

    @Test
    public void job20_msgPayKeepsTheLevelAndItsPaymentsAreRefused() throws Exception {
        deletePayStore();
        MsgPay pay = new MsgPay();
        assertEquals(-1, pay.getPassedLevel());
        assertFalse(pay.isHasRecord());
        pay.saveToRMS(6);
        assertEquals(6, pay.getPassedLevel());
        assertTrue(pay.isHasRecord());
        assertEquals(pay.SEND_FAIL, pay.payOneYuan());
        assertEquals(pay.SEND_FAIL, pay.payOnePointFiveYuan());
    }

    @Test
    public void equippingChecksTheLevelAndReturnsTheOldItem() {
        // Set before equipping so the purchase results below are produced as from a menu that
        // returns to state 2.
        Monster.nextScreen = 2;
        Player2 hero = new Player2((short) 186, (short) 0, (short) 0);
        hero.itemCounts[3] = 1;
        // At the starting level item 3 is refused with result 5; at level 10 it is equipped with
        // result 4.
        hero.equipItem((byte) 3);
        assertEquals(5, Monster.purchaseResult);
        assertEquals(0, hero.mainSlot);
        hero.level = 10;
        hero.equipItem((byte) 3);
        assertEquals(4, Monster.purchaseResult);
        assertEquals(3, hero.mainSlot);
        hero.itemCounts[1] = 1;
        // Equipping item 1 over item 3 puts 3 back into the bag with count 1; the same holds for
        // the second slot with items 11 and 10.
        hero.equipItem((byte) 1);
        assertEquals(1, hero.mainSlot);
        assertEquals(1, hero.itemCounts[3]);
        hero.itemCounts[11] = 1;
        hero.itemCounts[10] = 1;
        hero.equipItem((byte) 11);
        hero.equipItem((byte) 10);
        assertEquals(10, hero.subSlot);
        assertEquals(1, hero.itemCounts[11]);
        hero.hp = 10;
        hero.itemCounts[15] = 1;
        // Item 15 brings hp back to the maximum.
        hero.equipItem((byte) 15);
        assertEquals(hero.maxHp, hero.hp);
    }

    @Test
    public void xteaImagesDecodeToTheBytesThatWereEncoded() {
        byte[] key = "1234567890abcdef".getBytes();
        byte[] five = {1, 2, 3, 4, 5};
        byte[] coded = XteaCodec.encrypt(five.clone(), key);
        // Five input bytes come back as twelve, so the encoding adds length and padding, yet
        // decrypting gives back exactly the five bytes.
        assertEquals(12, coded.length);
        assertArrayEquals(five, XteaCodec.decrypt(coded, key));
        assertNotNull(XteaCodec.loadImage("head"));
        assertEquals(312, XteaCodec.loadImage("head").getWidth());
        // A name with no image behind it gives null instead of throwing.
        assertNull(XteaCodec.loadImage("nothing"));
    }
}
