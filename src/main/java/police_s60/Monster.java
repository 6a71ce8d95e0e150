/*
 * Runs most of a turn-based street-fight game. Each instance is one map entity (the hero,
 * fighters, bosses or the two talking characters) with combat stats plus map and battle positions,
 * while static fields and methods hold the rest of the game. loadMap reads a stage file into
 * tileData and sprites and paints the map into a wrap-around back buffer. On each frame
 * updateMonsters walks the entities, and contact with the hero opens a dialogue whose end in
 * nextDialogLine may start a battle, which updateBattle then animates turn by turn through the
 * hero's attack and strikeHero before routing to the loot, defeat or stage-pass screen.
 * screenState selects the screen, and loadImages must refill the shared images array for that
 * screen before its draw method indexes it.
 */
package police_s60;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Monster implements Runnable
{
    /**
     * Selection index changed by navigateMenu, kept within 0..1.
     */
    static byte menuIndex = 0;
    /*characteristic*/
    protected short attack;
    private static final byte labelRowA = 33;
    private static final byte labelRowB = 36;
    private static final byte labelRowC = 40;
    /**
     * Drawing context of mapBuffer. loadMap paints whole tile layers through it, and scrollMap
     * repaints a single row or column of the buffer each time the camera crosses a tile boundary.
     */
    private static Graphics backGraphics;
    /**
     * Buffer cell (column 0..11, row 0..13) that currently holds the view's top-left tile.
     * scrollMap rotates these instead of shifting pixels, and drawBackground splits the buffer at
     * this point.
     */
    private static short tileCol, tileRow;
     /**
      * Set to 1 or 2 by nextDialogLine before a battle; drawBattle draws images[0] as the backdrop
      * for either value.
      */
     static byte backdropKind;
     /**
      * Position on the battle screen. The hero rests at x 20 and the enemy at x 107, and
      * updateBattle moves these by 6 pixels per tick while a fighter walks in to strike.
      */
     protected short screenX, screenY;
      /**
       * Counts updateMonsters ticks: the entity walks while the count is below 150, stands still
       * from 150 to 200, and restarts at 0 once past 200, so one cycle lasts about 201 ticks.
       */
      protected short idleTicks;
     static short textCol, textRow;
    /**
     * True once the entity has been off screen, and true for a new entity. Contact opens its
     * dialogue only while this is true, and the encounter clears it, so one dialogue fires each
     * time the entity comes back into view.
     */
    protected boolean spawnPending;
    /**
     * One-element array so the Player2 dialogue builders can write a result that the caller reads.
     * Value 1 means a fight follows the dialogue, 2 marks a boss fight set by updateMonsters, and
     * nextDialogLine resets it to 0 when the fight starts.
     */
    private static byte[] fightFlag = new byte[1];
    /**
     * loadMap sets loadPending and loadDialogs consumes it, so the stage intro shows once per map
     * load. extraTextPending then tells nextDialogLine to chain the stage's mission text after the
     * intro.
     */
    private static boolean loadPending,extraTextPending;
    /**
     * The dialogue box rectangle. showBox fixes x at 16, y at 160 and width at 135; only the
     * height comes from the caller.
     */
    private static short boxHeight;
    private static short boxWidth;
    private static short boxX;
    private static short boxY;
    protected byte facing;
     /**
      * Phase of drawTransition: 1 while the bars close over the screen, 2 while the new map is
      * revealed.
      */
     static short transitionState = 1;
     /**
      * Heights in pixels of the two wipe bars, changed by 4 per frame. The left bar grows from the
      * top and the right bar from the bottom.
      */
     static short wipeTop, wipeBottom;
    protected short experience;
    /**
     * Tile size in pixels and the width of a map sprite, so the 176x208 view is 11x13 tiles.
     */
    private static final short cellSize = 16;
    /**
     * Glyph width assumed by wrapDialog: 135 / 12 gives 11 characters per dialogue line.
     */
    private static final short charWidth = 12;
    /**
     * Turn modifier read by strikeHero. 1 halves this entity's next attack, 2 makes it lose its
     * turn and 3 suppresses its special move; strikeHero resets it to 0 after an attack.
     */
    protected byte attackState;
    protected byte spareState;
    protected byte spareCounter;
    protected boolean active;
    /**
     * Frame column in the current sprite sheet, 16 pixels per frame on the map and 48 in battle.
     * In battle, 5 marks an enemy's normal strike and 7 a special.
     */
    protected byte animFrame;
    static final short screenHeight = 208;
    static final short screenWidth = 176;
    private static final byte maxChoices = 3;
    static boolean specialHidden;
     static byte firstVisit = 1;
    /**
     * Battle caption set by strikeHero when an enemy uses a special. drawBattle prints it twice,
     * one pixel apart, to thicken it.
     */
    static String message = "";   
    protected byte kind;/*1 player, 2-7 thugs, 8-13 bosses, 14 girl, 15 elder*/
    private static Image fireBirdImage;
    /**
     * Off-screen buffer of 192x224 pixels, one 16-pixel tile wider and taller than the 176x208
     * view, so a partly scrolled row and column still fit. It is used as a ring of 12x14 tiles.
     */
    static Image mapBuffer;
    /**
     * Twenty image slots whose meaning depends on the current screen. loadImages clears every slot
     * and reloads the group for the new screen; on the map and in battle, slot n holds the sheet
     * for entity kind n.
     */
    private static Image[] images = new Image[20];
    private static Image mobileLogoImage;
    /**
     * Text shown by drawTextScreen and drawScrollingText, one string per paragraph.
     */
    static String[] lines;
    /**
     * True while text still extends below the visible area of drawScrollingText. scrollList and
     * scrollOrAdvance read it to decide whether the text may move up further.
     */
    static boolean scrollDown = true;
    static final byte choice2 = 2;
    static final byte choice5 = 5;
    static final byte choice3 = 3;
    static final byte choice0 = 0;
    static final byte choice4 = 4;
    static final byte choice6 = 6;
    static final byte choice7 = 7;
    static final byte choice1 = 1;
     static byte finalKey;
     /**
      * Width in pixels of the loading bar, 0..100. The battle load adds 5 after each of its 20
      * images, reaching exactly 100, and drawLoading then resets it.
      */
     static short loadProgress = 0;
     /**
      * In battle, true when the player may act. startHeroAttack needs it and clears it, and the
      * enemy's strike in updateBattle sets it again.
      */
     static boolean needRedraw;
    private static short mapCols;
    /**
     * One int per map cell packing three tile layers: bits 0-7 are the bottom layer, bits 8-15 the
     * middle and bits 16-23 the top. A zero byte means no tile in that layer.
     */
    private static int[][] tileData;
    private static short mapPixelHeight;
    private static short mapRows;
    private static short mapPixelWidth;
    /**
     * Pixel position of the entity's top-left corner on the map; the footprint is 16 wide and 32
     * tall.
     */
    protected short worldX,  worldY;
    /**
     * Shared cursor: 0..5 in the main menu, 0..2 in the pause menu and 1..3 in the battle command
     * bar.
     */
    static byte menuCursor;
    protected short gold;
    static Player2 hero;
    protected short hp;
    /**
     * Negative sub-tile remainder of the camera, added to tile positions in drawTileLayer.
     */
    private static short drawOffsetX, drawOffsetY;
    /**
     * Screen the item list returns to: mapScreen, or battleScreen when the list was opened from a
     * fight.
     */
    static byte nextScreen;
    static byte pausedScreen;
    /**
     * Screen position, recomputed as world position minus camera; culling and drawing use it.
     */
    protected short drawX, drawY;
    /**
     * The current dialogue line, split by wrapDialog into chunks of 11 characters.
     */
    private static String[] wrappedLines;
    /**
     * Index of the first wrapped line shown. The box fits two lines, so scrollDialog moves this by
     * 2.
     */
    private static byte scrollLine;
     /**
      * Item description scrolled along the bottom of drawShop, starting at scrollX.
      */
     static String scrollText;
    private static short scrollX;
    /**
     * Height and width of an entity's map footprint, used for bounds, culling and collision
     * probes.
     */
    private static final short hitHeight = 32;
    private static final short hitWidth = 16;
    protected short defense;
     /**
      * Number of entities loaded with the map, the hero included, lowered by one for each defeated
      * enemy. When 5 or fewer remain, updateMonsters revives dead entities as they leave the view.
      */
     private static short monsterCount = 0;
    /**
     * Every entity on the current map, the hero included. sortSprites reorders it by screen y for
     * drawing.
     */
    private static Monster[] sprites;
    static final short viewHeight = 208;
    static final short viewWidth = 176;
    /**
     * Screen identifiers held in screenState; loadImages also takes them as image group keys.
     */
    static final byte aboutScreen = 9;
    static final byte fireBirdLogoScreen = 21;
    static final byte battleScreen = 3;
    static final byte dialogScreen = 4;
    static final byte transitionScreen = 13;
    static final byte defeatScreen = 17;
    static final byte mapScreen = 2;
    static final byte helpScreen = 16;
    static final byte savedScreen = 23;
    static final byte introScreen = 11;
    static final byte loadingScreen = 19;
    static final byte menuScreen = 1;
    static final byte pauseMenuScreen = 14;
    static final byte statusScreen = 7;
    static final byte gameOverScreen = 8;
    static final byte passScreen = 5;
    static final byte hiddenScreen = 15;
    static final byte lootScreen = 18;
    static final byte sendFailedScreen = 26;
    static final byte sendingScreen = 25;
    static final byte sendOkScreen = 27;
    static final byte payScreen = 24;
    static final byte soundScreen = 22;
    static final byte itemScreen = 6;
    static final byte stageNameScreen = 12;
    static final byte winScreen = 10;
    static final byte mobileLogoScreen = 20;
    /**
     * Map pixel coordinate shown at the view's top-left corner.
     */
    private static short cameraX,  cameraY;
    /**
     * Battle turn: 0 while the player chooses, 1 when the enemy's turn starts, 4 while the enemy's
     * strike animation runs.
     */
    static byte battleState;
    /**
     * Only slot 1 is read or written here. It holds the current opponent, while the hero stays in
     * hero.
     */
    private static Monster[] combatants = new Monster[2];
    /**
     * Origin of the text in drawScrollingText; scrolling changes textY.
     */
    static short textX = 8, textY = 88;
    static byte screenState;
    /**
     * Battle animation phase read by updateBattle: 1 idle, 2 walking in, 3 striking, 4 reacting to
     * a hit.
     */
    protected byte animState;
    /**
     * Pixels per move step: 4 for the hero and fighter kinds, 2 for other kinds. Both values
     * divide 16, so an entity lands exactly on tile boundaries, which is where isBlocked does its
     * checks.
     */
    protected byte stepX, stepY;
    private static final short menuLeft = 11;
    private static final short menuTop = 16;
    private static final short menuWidth = 13;
    private static final short menuHeight = 16;
    private static final byte barHeight = 17;
    static final byte iconSize = 20;
    private static final byte rowHeight = 24;
    /**
     * What nextDialogLine does once the dialogue ends: 1 opens the stage-pass screen, 2 ends the
     * game, 0 carries on normally.
     */
    static byte nextAction;
    private static byte
    viewBottomRow, viewLeftCol, viewRightCol, viewTopRow;
    /**
     * Sub-tile scroll in pixels, 0..15, by which drawBackground shifts the buffer.
     */
    private static short offsetX,  offsetY;
    /**
     * Current stage, 1..6. It indexes the stats table, the stage names and the dialogue choices.
     */
    static byte stage;
    /**
     * Current dialogue, with lineIndex as the line being shown.
     */
    private static String[] dialogLines;
    private static byte lineIndex;
    protected short maxHp;
    /**
     * Whether drawDialogBox draws the down or up scroll arrow.
     */
    private static boolean showDownArrow;
    private static boolean showUpArrow;
    /**
     * Shop footer state read by drawShop: 1 shows the scrolling description of the selected item,
     * and 2..5 each show a fixed result message.
     */
    static byte purchaseResult = 1;
    /**
     * Item ids listed by drawShop. The same id indexes names, prices, descriptions, the prop icon
     * sheet and hero.itemCounts.
     */
    static byte[] itemList;
    static SmsPayment checker = new SmsPayment();
   /**
    * List shown by drawShop: 1 the weapon store, 2 the food store, 3 the hero's own items.
    */
   static byte shopKind;
    private static Random random = new Random();
    /**
     * Selected row in itemList; scrollTop is the first row shown, and seven rows fit on screen.
     */
    static byte cursor;
    static byte scrollTop;

    /**
     * Creates the back buffer once, before any map is loaded.
     */
    static
    {
        mapBuffer = Image.createImage(192, 224);
        backGraphics = mapBuffer.getGraphics();
    }
    
    /**
     * Moves menuIndex up for 1 and down for 2, clamped to 0..1; other values do nothing.
     */
    static void navigateMenu(byte direction)
    {
        switch (direction)
        {
            case 1:
                menuIndex = (byte) (menuIndex == 0 ? 0 : menuIndex - 1);
                break;
            case 2:
                menuIndex = (byte) (menuIndex == 1 ? 1 : menuIndex + 1);
                break;
        }
    }

    /*
     * Constructor: creates a new monster
     * Configures attributes based on monster type and stage
     * Positions sprite in tile grid
     */
    Monster(short tile, short tileY, short tileX)
    {
        // Boss stats, one row per boss indexed by kind - 7 (kind 8 uses row 1, kind 13 uses row
        // 6). The columns are attack min, attack max, defense, hp, experience and gold; the last
        // two are in the opposite order from monsterTable.
        short[][] bossTable =
        {
            /*
             * 	     min,max,    defense,  hp ,        experi,  gold
             *               attack 	
             */
            {
                0, 0, 0, 0, 0, 0
            },
            {
                80, 81, 15, 150, 70, 80
            },
            {
                100, 101, 20, 160, 75, 85
            },
            {
                120, 121, 30, 180, 80, 90
            },
            {
                150, 151, 40, 190, 85, 95
            },
            {
                180, 181, 50, 200, 90, 100
            },
            {
                90, 91, 50, 300, 100, 1000
            },
        };/*boss*/
        // Stats for ordinary fighters, indexed by stage 1..6. Row 0 is all zero, so stage must be
        // 1..6: there min equals max and the modulo divisor below would be zero.
        short[][] monsterTable =
        {
            /*
             * 	     min,max,    defense,  hp ,        gold,  experi
             *               attack 	
             */
            {
                0, 0, 0, 0, 0, 0
            },
            {
                25, 35, 5, 80, 25, 30
            },
            {
                30, 40, 6, 90, 28, 35
            },
            {
                35, 45, 10, 100, 30, 40
            },
            {
                40, 50, 12, 110, 32, 45
            },
            {
                45, 55, 15, 120, 33, 50
            },
            {
                50, 60, 20, 130, 38, 60
            },
        };/* monster table by stage 1-6 */
        // The tile code minus 186 packs kind and facing. For example, code 195 gives 9, so facing
        // is 9 mod 4 = 1 and kind is 9 / 4 + 1 = 3.
        facing = (byte) (tile - 186 - (byte) ((tile - 186) / 4 * 4));
        kind = (byte) ((tile - 186) / 4 + 1);
        animFrame = 1;
        active = true;
        spawnPending = true;
        // Kind 1 is the hero: fixed starting stats and its resting position on the battle screen.
        if (kind == 1)
        {
            this.attack = 30;
            this.defense = 10;
            this.hp = 1000;
            this.maxHp = 1000;
            this.gold = 3000;
            this.experience = 0;
            this.screenX = 20;
            this.screenY = 94;
            this.stepY = 4;
            this.stepX = 4;
        }
        else if (kind >= 2 && kind <= 13)
        {
            // Attack is min plus a value in 0..max-min-1, so max itself is never reached. At stage
            // 3, 35 + 0..9 gives 35..44.
            this.attack = (short) (Math.abs(random.nextInt() % (monsterTable[stage][1] - monsterTable[stage][0])) + monsterTable[stage][0]);
            this.defense = monsterTable[stage][2];
            this.hp = monsterTable[stage][3];
            this.maxHp = this.hp;
            this.gold = monsterTable[stage][4];
            this.experience = monsterTable[stage][5];
            this.screenX = 107;
            this.screenY = 94;
            this.stepY = 4;
            this.stepX = 4;
            // A boss kind gets boss stats only on its own stage; elsewhere it keeps the fighter
            // stats of the current stage. Each boss row has max = min + 1, so the random part is x
            // % 1 = 0 and the attack is the row's min, e.g. 80 for kind 8.
            if (kind == 8 && stage == 2)
            {
                this.attack = (short) (Math.abs(random.nextInt() % (bossTable[this.kind - 7][1] - bossTable[this.kind - 7][0])) + bossTable[this.kind - 7][0]);
                this.defense = bossTable[this.kind - 7][2];
                this.hp = bossTable[kind - 7][3];
                this.maxHp = bossTable[kind - 7][3];
                this.experience = bossTable[kind - 7][4];
                this.gold = bossTable[kind - 7][5];
            }
            else if (kind == 9 && stage == 5)
            {
                this.attack = (short) (Math.abs(random.nextInt() % (bossTable[this.kind - 7][1] - bossTable[this.kind - 7][0])) + bossTable[this.kind - 7][0]);
                this.defense = bossTable[this.kind - 7][2];
                this.hp = bossTable[kind - 7][3];
                this.maxHp = bossTable[kind - 7][3];
                this.experience = bossTable[kind - 7][4];
                this.gold = bossTable[kind - 7][5];
            }
            else if (kind == 10 && stage == 3)
            {
                this.attack = (short) (Math.abs(random.nextInt() % (bossTable[this.kind - 7][1] - bossTable[this.kind - 7][0])) + bossTable[this.kind - 7][0]);
                this.defense = bossTable[this.kind - 7][2];
                this.hp = bossTable[kind - 7][3];
                this.maxHp = bossTable[kind - 7][3];
                this.experience = bossTable[kind - 7][4];
                this.gold = bossTable[kind - 7][5];
            }
            else if (kind == 11 && stage == 4)
            {
                this.attack = (short) (Math.abs(random.nextInt() % (bossTable[this.kind - 7][1] - bossTable[this.kind - 7][0])) + bossTable[this.kind - 7][0]);
                this.defense = bossTable[this.kind - 7][2];
                this.hp = bossTable[kind - 7][3];
                this.maxHp = bossTable[kind - 7][3];
                this.experience = bossTable[kind - 7][4];
                this.gold = bossTable[kind - 7][5];
            }
            else if (kind == 12 && stage == 6)
            {
                this.attack = (short) (Math.abs(random.nextInt() % (bossTable[this.kind - 7][1] - bossTable[this.kind - 7][0])) + bossTable[this.kind - 7][0]);
                this.defense = bossTable[this.kind - 7][2];
                this.hp = bossTable[kind - 7][3];
                this.maxHp = bossTable[kind - 7][3];
                this.experience = bossTable[kind - 7][4];
                this.gold = bossTable[kind - 7][5];
            }
            else if (kind == 13)
            {
                // Kind 13 gets boss stats on every stage.
                this.attack = (short) (Math.abs(random.nextInt() % (bossTable[this.kind - 7][1] - bossTable[this.kind - 7][0])) + bossTable[this.kind - 7][0]);
                this.defense = bossTable[this.kind - 7][2];
                this.hp = bossTable[kind - 7][3];
                this.maxHp = bossTable[kind - 7][3];
                this.experience = bossTable[kind - 7][4];
                this.gold = bossTable[kind - 7][5];
            }
        }
        else
        {
            // The remaining kinds (14 and 15 talk rather than fight) get a large hp pool and a
            // 2-pixel step. Attack, defense, gold and experience stay 0.
            hp = 10000;
            maxHp = 10000;
            stepY = 2;
            stepX = 2;
        }
        // Converts tile coordinates to pixels, e.g. tile column 5 gives worldX 80. loadMap sets
        // the camera before creating entities, so drawX and drawY are already relative to the
        // screen.
        worldX = (short) (tileX * cellSize);
        worldY = (short) (tileY * cellSize);
        drawX = (short) (worldX - cameraX);
        drawY = (short) (worldY - cameraY);
    }

    /**
     * Leaves every field at its default value.
     */
    Monster()
    {
    }

    /**
     * Resolves one enemy attack on the hero. It picks a power, lets a rolled special change that
     * power, the hero's defense or the hero's state, then applies damage and armor reflection and
     * clamps both hp values at 0. updateBattle calls it at the peak of the enemy's strike and then
     * reads animFrame, where 7 means a special, to choose the pause.
     */
    private void strikeHero(Random random, Player2 target)
    {
        // Defense added by the hero's sub slot, indexed by item id; only the armor ids 10..12 add
        // anything.
        short[] slotBonus =
        {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 15, 20
        };
        // One roll in 0..99, shared by every special check below, so roll < 10 is a 10% chance.
        short roll = (short) Math.abs(random.nextInt() % 100);
        int idleA = -1;
        int idleB = -1;
        // A stunned enemy does nothing this turn; updateBattle clears this state when it skips the
        // turn.
        if (this.attackState == 2)
        {
            return;
        }
        int power;
        // A weakened attack deals half power once, then the state clears.
        if (this.attackState == 1)
        {
            power = this.attack / 2;
            this.attackState = 0;
        }
        else
        {
            power = this.attack;
        }
        int defenseValue = hero.defense + slotBonus[hero.subSlot];
        // Each case sets animFrame to 5 for a normal strike or 7 for a special; attackState 3
        // blocks every special for this turn.
        switch (this.kind)
        {
            case 2:
                animFrame = 5;
                break;
            case 3:
                if (roll < 10 && this.attackState != 3)
                {
                    // Steals one unit of a random item among ids 13, 14 and 15, if the hero holds
                    // any.
                    short itemSlot = (short) (Math.abs(random.nextInt() % 3) + 13);
                    if (hero.itemCounts[itemSlot] > 0)
                    {
                        hero.itemCounts[itemSlot]--;
                    }
                    animFrame = 7;
                    message = "天下无贼,东西被盗";
                    break;
                }
                animFrame = 5;
                break;/*cateran*/
            case 4:
                animFrame = 5;
                break;
                case 5:
                // Takes one twentieth of the hero's gold, e.g. 150 out of 3000.
                if (roll < 10 && this.attackState != 3)
                {
                    hero.gold -= hero.gold / 20;
                    animFrame = 7;
                    message = "劫富济贫,金钱被盗";
                }
                break;
            case 6:
                animFrame = 5;
                break;/*localruffian*/
            case 7:
                // Halves only this hit's defense, e.g. 20 becomes 10; the hero's stored defense is
                // unchanged.
                if (roll < 50 && this.attackState != 3)
                {
                    animFrame = 7;
                    defenseValue = (short) (defenseValue / 2);
                    message = "降低防御";
                    break;
                }
                animFrame = 5;
                break;/*localtyrant*/
            case 8:
                // Raises power by half, e.g. 60 becomes 90.
                if (roll < 15 && this.attackState != 3)
                {
                    animFrame = 7;
                    power += power / 2;
                    message = "夺命毒标";
                    break;
                }
                animFrame = 5;
                break;
            case 9:
                animFrame = 5;
                break;
            case 10:
                // On a special, sets hero.attackState to 4.
                if (roll < 15 && this.attackState != 3)
                {
                    animFrame = 7;
                    hero.attackState = 4;
                    message = "装备封杀";
                    break;
                }
                animFrame = 5;
                break;
            case 11:
                // On a special, sets hero.attackState to 5.
                if (roll < 15 && this.attackState != 3)
                {
                    animFrame = 7;
                    hero.attackState = 5;
                    message = "武功封杀";
                    break;
                }
                animFrame = 5;
                break;
            case 12:
                // Picks weapon or armor with even odds. A weapon id 1..8 drops to 0 and an armor
                // id 10..12 drops to 9; 0 and 9 are the blank entries of the item name tables.
                if (roll < 15 && this.attackState != 3)
                {
                    switch ((short) Math.abs(random.nextInt() % 2))
                    {
                        case 0:
                            if (hero.mainSlot >= 1 && hero.mainSlot <= 8)
                            {
                                hero.mainSlot = 0;
                            }
                            break;
                        case 1:
                            if (hero.subSlot >= 10 && hero.subSlot <= 12)
                            {
                                hero.subSlot = 9;
                            }
                            break;
                    }
                    animFrame = 7;
                    message = "暗黑破坏,装备被损坏";
                    break;
                }
                animFrame = 5;
                break;
            case 13:
                // If the hero has at least a third of max hp left, hp drops to 5, otherwise to 0.
                // The normal damage below still applies afterwards, and the clamp keeps hp at 0 or
                // more.
                if (roll < 10 && this.attackState != 3)
                {
                    if (hero.hp >= hero.maxHp / 3)
                    {
                        hero.hp = 5;
                    }
                    else
                    {
                        hero.hp = 0;
                    }
                    animFrame = 7;
                    message = "拼死一击";
                    break;
                }
                animFrame = 5;
                break;
        }
        // Clearing the state here also ends a one-turn attackState 3.
        this.attackState = 0;
        // Random spread of 15..25, used as a percentage.
        short variance = (short) (Math.abs(random.nextInt() % 11) + 15);
        // Integer steps, left to right. Power 40 against defense 20 gives 40*80/100 = 32, then
        // 32*20/100 = 6 for a spread of 20, then 6*2 = 12. Spreads 15..25 give 8..16.
        short damage = (short) (power * (100 - defenseValue) / 100 * variance / 100 * 2);
        hero.hp -= damage;
        // Armor id 12 reflects one fifth of the damage half the time, with 3 as the minimum when
        // the fifth rounds to 0: damage 12 reflects 2, damage 4 reflects 3.
        if (hero.subSlot == 12 && Math.abs(random.nextInt() % 100) < 50)
        {
            short reflect = (short) (damage / 5);
            if (reflect == 0)
            {
                reflect = 3;
            }
            this.hp -= reflect;
        }
        if (hero.hp < 0)
        {
            hero.hp = 0;
        }
        if (this.hp < 0)
        {
            this.hp = 0;
        }
    }

    /**
     * Opens a store when the hero, facing up, bumps into a tile whose bottom or middle layer byte
     * is 10 (weapons) or 7 (food); isBlocked calls it only for the hero. The list starts at its
     * first row and returns to the map.
     */
    private static void openStore(short lo, short hi)
    {
        if ((lo == 10 || hi == 10) && hero.facing == 1)
        {
            cursor = 0;
            scrollTop = 0;
            shopKind = 1;/*weapon*/
            buildItemList();
            nextScreen = mapScreen;
            screenState = itemScreen;
        }
        else if ((lo == 7 || hi == 7) && hero.facing == 1)
        {
            cursor = 0;
            scrollTop = 0;
            shopKind = 2;/*medicin*/
            buildItemList();
            nextScreen = mapScreen;
            screenState = itemScreen;
        }
    }

    /**
     * Tells whether one step in a direction (0 down, 1 up, 2 right, 3 left) would hit the map edge
     * or a solid tile. Tiles are probed only when the entity is aligned to the grid on that axis,
     * so a step between tiles is allowed. Solid means a bottom or middle layer id of 1..129, 157,
     * 158, 161, 162, 165, 166 or 170..174; the top layer is not probed.
     */
    private boolean isBlocked(int direction)
    {
        switch (direction)
        {
            case 0:/*down*/
                // The 32-pixel-tall footprint must stay inside the map, so the lowest allowed y is
                // the map height minus 32.
                if (worldY >= mapPixelHeight - hitHeight)
                {
                    return true;
                }
                // Probes the row just below the feet, at both the right column (x + 15) and the
                // left column. For example, worldX 40 and worldY 64 probe row 6, columns 3 and 2.
                if (worldY % cellSize == 0)
                {
                    short col = (short) (byte) ((worldX + hitWidth - 1) / cellSize);
                    short row = (short) (byte) ((worldY + hitHeight) / cellSize);
                    short lo =(short) (tileData[row][col] & 0xFF);
                    short hi = (short) ((tileData[row][col] & 0xFF00) >> 8);
                    if ((lo >= 1 && lo <= 129) || (hi >= 1 && hi <= 129)
                            || (lo == 157) || (lo == 158) || (lo == 161) || (lo == 162) || (lo == 165) || (lo == 166) || (lo >= 170 && lo <= 174)
                            || (hi == 157) || (hi == 158) || (hi == 161) || (hi == 162) || (hi == 165) || (hi == 166) || (hi >= 170 && hi <= 174))
                    {
                        if (kind == 1)
                        {
                            openStore(lo, hi);
                        }
                        return true;
                    }
                    short col2 = (short) (byte) ((worldX) / cellSize);
                    short lo2 = (short) (tileData[row][col2] & 0xFF);
                    short hi2 = (short) ((tileData[row][col2] & 0xFF00) >> 8);
                    if ((lo2 >= 1 && lo2 <= 129) || (hi2 >= 1 && hi2 <= 129)
                            || (lo2 == 157) || (lo2 == 158) || (lo2 == 161) || (lo2 == 162) || (lo2 == 165) || (lo2 == 166) || (lo2 >= 170 && lo2 <= 174)
                            || (hi2 == 157) || (hi2 == 158) || (hi2 == 161) || (hi2 == 162) || (hi2 == 165) || (hi2 == 166) || (hi2 >= 170 && hi2 <= 174))
                    {
                        if (kind == 1)
                        {
                            openStore(lo2, hi2);
                        }
                        return true;
                    }
                }
                return false;
            case 1:/*up*/
                // Up probes the row holding the sprite's top edge. With y aligned, (worldY + 15) /
                // 16 equals worldY / 16.
                if (worldY <= 0)
                {
                    return true;
                }
                if (worldY % cellSize == 0)
                {
                    short col = (short) (byte) ((worldX + hitWidth - 1) / cellSize);
                    short row = (short) (byte) ((worldY + cellSize - 1) / cellSize);
                    short lo = (short) (tileData[row][col] & 0xFF);
                    short hi = (short) ((tileData[row][col] & 0xFF00) >> 8);
                    if ((lo >= 1 && lo <= 129) || (hi >= 1 && hi <= 129)
                            || (lo == 157) || (lo == 158) || (lo == 161) || (lo == 162) || (lo == 165) || (lo == 166) || (lo >= 170 && lo <= 174)
                            || (hi == 157) || (hi == 158) || (hi == 161) || (hi == 162) || (hi == 165) || (hi == 166) || (hi >= 170 && hi <= 174))
                    {
                        if (kind == 1)
                        {
                            openStore(lo, hi);
                        }
                        return true;
                    }
                    short col2 = (short) (byte) ((worldX) / cellSize);
                    short lo2 = (short) (tileData[row][col2] & 0xFF);
                    short hi2 = (short) ((tileData[row][col2] & 0xFF00) >> 8);
                    if ((lo2 >= 1 && lo2 <= 129) || (hi2 >= 1 && hi2 <= 129)
                            || (lo2 == 157) || (lo2 == 158) || (lo2 == 161) || (lo2 == 162) || (lo2 == 165) || (lo2 == 166) || (lo2 >= 170 && lo2 <= 174)
                            || (hi2 == 157) || (hi2 == 158) || (hi2 == 161) || (hi2 == 162) || (hi2 == 165) || (hi2 == 166) || (hi2 >= 170 && hi2 <= 174))
                    {
                        if (kind == 1)
                        {
                            openStore(lo2, hi2);
                        }
                        return true;
                    }
                }
                return false;
            case 2:/*right*/
                // Right probes the column reached after a step, (worldX + 16 + stepX) / 16, which
                // is 52 / 16 = 3 from x 32. It checks rows (worldY + 31) / 16 and (worldY + 16) /
                // 16, the lower half of the footprint.
                if (worldX >= mapPixelWidth - cellSize)
                {
                    return true;
                }
                if (worldX % cellSize == 0)
                {
                    short col = (short) (byte) ((worldX + cellSize + stepX) / cellSize);
                    short row = (short) ((worldY + hitHeight - 1) / cellSize);
                    short lo = (short) (tileData[row][col] & 0xFF);
                    short hi = (short) ((tileData[row][col] & 0xFF00) >> 8);
                    if ((lo >= 1 && lo <= 129) || (hi >= 1 && hi <= 129)
                            || (lo == 157) || (lo == 158) || (lo == 161) || (lo == 162) || (lo == 165) || (lo == 166) || (lo >= 170 && lo <= 174)
                            || (hi == 157) || (hi == 158) || (hi == 161) || (hi == 162) || (hi == 165) || (hi == 166) || (hi >= 170 && hi <= 174))
                    {
                        if (kind == 1)
                        {
                            openStore(lo, hi);
                        }
                        return true;
                    }
                    short row2 = (short) ((worldY + cellSize) / cellSize);
                    short lo2 = (short) (tileData[row2][col] & 0xFF);
                    short hi2 = (short) ((tileData[row2][col] & 0xFF00) >> 8);
                    if ((lo2 >= 1 && lo2 <= 129) || (hi2 >= 1 && hi2 <= 129)
                            || (lo2 == 157) || (lo2 == 158) || (lo2 == 161) || (lo2 == 162) || (lo2 == 165) || (lo2 == 166) || (lo2 >= 170 && lo2 <= 174)
                            || (hi2 == 157) || (hi2 == 158) || (hi2 == 161) || (hi2 == 162) || (hi2 == 165) || (hi2 == 166) || (hi2 >= 170 && hi2 <= 174))
                    {
                        if (kind == 1)
                        {
                            openStore(lo2, hi2);
                        }
                        return true;
                    }
                }
                return false;
            case 3:/*left*/
                if (worldX <= 0)
                {
                    return true;
                }
                if (worldX % cellSize == 0)
                {
                    // Left probes column (worldX - stepX) / 16, which is 28 / 16 = 1 from x 32, at
                    // the same two rows as the right probe.
                    short col = (short) ((worldX - stepX) / cellSize);
                    short row = (short) ((worldY + hitHeight - 1) / cellSize);
                    short lo = (short) (tileData[row][col] & 0xFF);
                    short hi = (short) ((tileData[row][col] & 0xFF00) >> 8);
                    if ((lo >= 1 && lo <= 129) || (hi >= 1 && hi <= 129)
                            || (lo == 157) || (lo == 158) || (lo == 161) || (lo == 162) || (lo == 165) || (lo == 166) || (lo >= 170 && lo <= 174)
                            || (hi == 157) || (hi == 158) || (hi == 161) || (hi == 162) || (hi == 165) || (hi == 166) || (hi >= 170 && hi <= 174))
                    {
                        if (kind == 1)
                        {
                            openStore(lo, hi);
                        }
                        return true;
                    }
                    short row2 = (short) ((worldY + cellSize) / cellSize);
                    short lo2 = (short) (tileData[row2][col] & 0xFF);
                    short hi2 = (short) ((tileData[row2][col] & 0xFF00) >> 8);
                    if ((lo2 >= 1 && lo2 <= 129) || (hi2 >= 1 && hi2 <= 129)
                            || (lo2 == 157) || (lo2 == 158) || (lo2 == 161) || (lo2 == 162) || (lo2 == 165) || (lo2 == 166) || (lo2 >= 170 && lo2 <= 174)
                            || (hi2 == 157) || (hi2 == 158) || (hi2 == 161) || (hi2 == 162) || (hi2 == 165) || (hi2 == 166) || (hi2 >= 170 && hi2 <= 174))
                    {
                        if (kind == 1)
                        {
                            openStore(lo2, hi2);
                        }
                        return true;
                    }
                }
                return false;
        }
        return false;
    }

    /**
     * Handles keys on the battle command bar, during the player's turn only. Keys 1 and 2 move the
     * cursor within 1..3, and key 3 runs the selected command: 1 attack, 2 items, 3 flee.
     */
    static void handleMenuKey(byte key)
    {
        if (battleState == 0) // player's turn
        {
            switch (key)
            {
                case 1:
                    menuCursor = (byte) (menuCursor == 1 ? 1 : menuCursor - 1);
                    break;
                case 2:
                    menuCursor = (byte) (menuCursor == 3 ? 3 : menuCursor + 1);
                    break;
                case 3:
                    switch (menuCursor)
                    {
                        case 1:
                            startHeroAttack();
                            break;
                        case 2:
                            // Opens the hero's own items with battleScreen as the return screen,
                            // so drawShop reloads the battle images after something is equipped.
                            cursor = 0;
                            scrollTop = 0;
                            shopKind = 3;
                            buildItemList();
                            nextScreen = battleScreen;
                            screenState = itemScreen;
                            break;
                        case 3:
                            // Fleeing succeeds 30% of the time. A boss on its own stage, and kind
                            // 13 on any stage, is healed so a later fight starts over;
                            // loadImages(mapScreen) then returns to the map.
                            if (Math.abs(random.nextInt() % 100) < 30)
                            {
                                switch (combatants[1].kind)
                                {
                                    case 8:
                                        if (stage == 2)
                                        {
                                            combatants[1].hp = combatants[1].maxHp;
                                        }
                                        break;
                                    case 9:
                                        if (stage == 5)
                                        {
                                            combatants[1].hp = combatants[1].maxHp;
                                        }
                                        break;
                                    case 10:
                                        if (stage == 3)
                                        {
                                            combatants[1].hp = combatants[1].maxHp;
                                        }
                                        break;
                                    case 11:
                                        if (stage == 4)
                                        {
                                            combatants[1].hp = combatants[1].maxHp;
                                        }
                                        break;
                                    case 12:
                                        if (stage == 6)
                                        {
                                            combatants[1].hp = combatants[1].maxHp;
                                        }
                                        break;
                                    case 13:
                                        combatants[1].hp = combatants[1].maxHp;
                                        break;
                                }
                                loadImages(mapScreen, 0);
                                break;
                            }
                            // A failed escape hands the turn to the enemy.
                            battleState = 1;
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Only height is used; position and width are fixed for every dialogue. It restarts at the
     * first dialogue line, so dialogLines must already hold the new text.
     */
    private static void showBox(short x, short y, short width, short height)
    {
        boxX = 16;
        boxY = 160;
        boxWidth = 135;
        boxHeight = height;
        lineIndex = 0;
        wrapDialog();
    }

    /**
     * Shows the stage's opening dialogue once after loadMap, and extraTextPending makes
     * nextDialogLine follow it with the mission text. Stage must be 1..6 here, since other values
     * leave dialogLines null for showBox.
     */
    static void loadDialogs() throws Exception
    {
        if (loadPending)
        {
            dialogLines = null;
            switch (stage)
            {
                case 1:
                    dialogLines = Player2.policeIntroDialogue();
                    break;
                case 2:
                    dialogLines = Player2.chiefBriefing();
                    break;
                case 3:
                    dialogLines = Player2.chiefFinalBriefing();
                    break;
                case 4:
                    dialogLines = Player2.stageTransitionDialogue();
                    break;
                case 5:
                    dialogLines = Player2.finalClueDialogue();
                    break;
                 case 6:
                    dialogLines = Player2.chiefFinalDialogue();
                    break;
            }
            showBox((short) 40, (short) 150, (short) 120, (short) 37);
            loadPending = false;
            extraTextPending = true;
            GameCanvas.needsRepaint = true;
            screenState = dialogScreen;
        }
    }

    /**
     * Fills the screen black and lists lines from y 40 at 16-pixel spacing, loading lines on first
     * use. It also sets the shared textY to 40. Anchor 20 is TOP|LEFT, and 40 (BOTTOM|RIGHT) puts
     * the label in the bottom-right corner.
     */
    static void drawTextScreen(Graphics graphics)
    {
        if (lines == null)
        {
            lines = Player2.getDeveloperInfo();
        }
        graphics.setClip(0, 0, viewWidth, viewHeight);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, viewWidth, viewHeight);
        graphics.setColor(255, 255, 255);
        textY = 40;
        for (int index = 0; index < lines.length; index++)
        {
            graphics.drawString(lines[index], 20, textY + index * 16, 20);
        }
        graphics.drawString("返回", viewWidth, viewHeight, 40);
    }

    /**
     * Paints the battle: backdrop, command cursor, hp bars, caption, turn marker, both fighters,
     * portraits, equipment icons, and attack and defense numbers. It reads images as loaded by
     * loadImages(battleScreen).
     */
    static void drawBattle(Graphics graphics)
    {
        graphics.setClip(0, 0, viewWidth, viewHeight);
        switch (backdropKind)
        {
            case 1:
                graphics.drawImage(images[0], 0, 0, 20);
                break;
            case 2:
                graphics.drawImage(images[0], 0, 0, 20);
                break;
        }
        graphics.setColor(0, 0, 255);
        // The three command boxes sit 22 pixels apart, at x 59, 81 and 103.
        switch (menuCursor)
        {
            case 1:
                graphics.drawRect(59, 8, 17, 17);
                graphics.drawRect(60, 9, 15, 15);
                break;
            case 2:
                graphics.drawRect(81, 8, 17, 17);
                graphics.drawRect(82, 9, 15, 15);
                break;
            case 3:
                graphics.drawRect(103, 8, 17, 17);
                graphics.drawRect(104, 9, 15, 15);
                break;
        }
        graphics.setClip(0, 0, viewWidth, viewHeight);
        // Bar length out of 71 pixels, computed through a percentage: 500 of 1000 hp gives 50,
        // then 50*71/100 = 35.
        short heroBar = (short) (hero.hp * 100 / hero.maxHp * 71 / 100);
        if (heroBar > 71)
        {
            heroBar = 71;
        }
        graphics.setColor(255, 0, 0);
        graphics.drawLine(9, 204, 9 + heroBar, 204);
        graphics.drawLine(9, 205, 9 + heroBar, 205);
        // The enemy bar uses the same formula but grows leftward from x 168.
        short enemyBar = (short) (combatants[1].hp * 100 / combatants[1].maxHp * 71 / 100);
        if (enemyBar < 0)
        {
            enemyBar = 0;
        }
        graphics.drawLine(168 - enemyBar, 204, 168, 204);
        graphics.drawLine(168 - enemyBar, 205, 168, 205);
        graphics.setColor(255, 0, 0);
        graphics.drawString(Monster.message, 88, 52, 17);
        graphics.drawString(Monster.message, 88, 53, 17);
        // A marker from the prop sheet shows whose turn it is. The enemy's marker is offset by 256
        // pixels, which is frame 16 of the 16-pixel sheet.
        if (battleState == 0)
        {
            graphics.setClip(hero.screenX + 16, hero.screenY - 30, 16, 16);
            graphics.drawImage(images[17], hero.screenX + 16, hero.screenY - 30, 20);
        }
        else if (battleState == 1)
        {
            graphics.setClip(combatants[1].screenX + 16, combatants[1].screenY - 30, 16, 16);
            graphics.drawImage(images[17], combatants[1].screenX + 16 - 256, combatants[1].screenY - 30, 20);
        }
        graphics.setClip(hero.screenX, hero.screenY, 48, 32);
        // The hero's battle sheet follows the weapon: ids 1..4 use images[14], ids 5..8 use
        // images[15], and any other id uses images[1]. Frames are 48 pixels wide.
        if (hero.mainSlot >= 1 && hero.mainSlot <= 4)
        {
            graphics.drawImage(images[14], hero.screenX - hero.animFrame * 48, hero.screenY, 20);
        }
        else if (hero.mainSlot >= 5 && hero.mainSlot <= 8)
        {
            graphics.drawImage(images[15], hero.screenX - hero.animFrame * 48, hero.screenY, 20);
        }
        else
        {
            graphics.drawImage(images[1], hero.screenX - hero.animFrame * 48, hero.screenY, 20);
        }
        graphics.setClip(combatants[1].screenX, combatants[1].screenY, 48, 32);
        graphics.drawImage(images[combatants[1].kind], combatants[1].screenX - combatants[1].animFrame * 48, combatants[1].screenY, 20);
        graphics.setClip(10, 169, 24, 24);
        // Portraits are 24-pixel cells chosen by kind - 1.
        graphics.drawImage(images[16], 10 - (hero.kind - 1) * 24, 169, 20);
        graphics.setClip(146, 169, 24, 24);
        graphics.drawImage(images[16], 146 - (combatants[1].kind - 1) * 24, 169, 20);
        graphics.setClip(35, 169, 16, 16);
        graphics.drawImage(images[17], 35 - hero.mainSlot * 16, 169, 20);
        graphics.setClip(35, 186, 16, 16);
        graphics.drawImage(images[17], 35 - hero.subSlot * 16, 186, 20);
        // Bonus indexed by item id, used for either slot.
        short[] bonuses =
        {
            0, 15, 20, 25, 30, 15, 15, 25, 35, 0, 10, 15, 20
        };
        drawNumber(graphics, hero.attack + bonuses[hero.mainSlot], 55, 175);
        drawNumber(graphics, hero.defense + bonuses[hero.subSlot], 55, 193);
        drawNumber(graphics, combatants[1].attack, 128, 175);
        drawNumber(graphics, combatants[1].defense, 128, 193);
    }

    /**
     * Runs one frame of the stage wipe. Phase 1 grows the two bars by 4 pixels until both pass the
     * screen height (53 growth frames when they start from 0), then draws the stage name and loads
     * the map into mapBuffer. Phase 2 shrinks the bars to reveal mapBuffer, and once both are
     * below 0 it loads the map images, which also sets screenState to mapScreen.
     */
    static void drawTransition(Graphics graphics)
    {
        if (transitionState == 1)
        {
            if (wipeTop > viewHeight && wipeBottom > viewHeight)
            {
                transitionState = 2;
                drawStageName(graphics);
                loadMap();
            }
            else
            {
                wipeTop += 4;
                wipeBottom += 4;
                graphics.setClip(0, 0, viewWidth, viewHeight);
                graphics.setColor(87, 0, 174);
                graphics.fillRect(0, 0, viewWidth / 2, wipeTop);
                graphics.fillRect(viewWidth / 2, viewHeight - wipeBottom, viewWidth / 2, wipeBottom);
            }
        }
        else if (transitionState == 2)
        {
            if (wipeTop < 0 && wipeBottom < 0)
            {
                transitionState = 1;
                loadImages(mapScreen, 0);
            }
            else
            {
                wipeTop -= 4;
                wipeBottom -= 4;
                // The left reveal grows from the top and the right one from the bottom, mirroring
                // phase 1.
                graphics.setClip(0, 0, viewWidth / 2, viewHeight - wipeTop);
                graphics.drawImage(Monster.mapBuffer, 0, 0, 20);
                graphics.setClip(viewWidth / 2, wipeBottom, viewWidth / 2, viewHeight - wipeBottom);
                graphics.drawImage(Monster.mapBuffer, 0, 0, 20);
            }
        }
    }

    /**
     * Alternates the hero between frames 9 and 10 over the backdrop and draws the dialogue box on
     * top. needsRepaint keeps the canvas repainting, and frameDelay sets 100 ms per frame.
     */
    static void drawFlashScreen(Graphics graphics)
    {
        hero.animFrame = hero.animFrame == 9 ? 10 : (byte) 9;
        graphics.setClip(0, 0, viewWidth, viewHeight);
        graphics.drawImage(images[0], 0, 0, 20);
        graphics.setClip(hero.screenX, hero.screenY, 48, 32);
        graphics.drawImage(images[1], hero.screenX - hero.animFrame * 48, hero.screenY, 20);
        GameCanvas.needsRepaint = true;
        drawDialogBox(graphics);
        GameCanvas.frameDelay = 100;
    }

    /**
     * Static notice listing reasons for the failure, with a back label.
     */
    static void drawSendFailed(Graphics graphics)
    {
        graphics.setClip(0, 0, viewWidth, viewHeight);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, viewWidth, viewHeight);
        graphics.setColor(255, 255, 255);
        graphics.drawString("发送失败", 50, 0, 16 | 1);
        graphics.drawString("原因:", 0, 20, 0);
        graphics.drawString("1.非移动用户", 0, 40, 0);
        graphics.drawString("2.手机卡过期", 0, 60, 0);
        graphics.drawString("3....", 0, 80, 0);
        graphics.drawString("返回", viewWidth, viewHeight, 40);
    }

    static void drawSaveOk(Graphics graphics)
    {
        graphics.setClip(0, 0, viewWidth, viewHeight);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, viewWidth, viewHeight);
        graphics.setColor(255, 255, 255);
        graphics.drawString("保存成功", 88, 50, 17);
        graphics.drawString("按5键返回", 88, 71, 17);
    }

    /**
     * Lays the text out one character at a time in 12x16 cells inside a 160x172 clip, wrapping
     * when a cell would pass x 156, which gives 13 characters per row. Only cells inside the clip
     * are drawn. It also sets scrollDown from where the text starts and ends.
     */
    static void drawScrollingText(Graphics graphics)
    {
        if (lines == null)
        {
            return;
        }
        int left = 8;
        int top = 12;
        int width = viewWidth - 16;
        int height = viewHeight - 36;
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, viewWidth, viewHeight);
        graphics.setClip(left, top, width, height);
        graphics.setColor(255, 255, 255);
        // Text starting more than 16 pixels below the top means textY > 28, so scrolling down is
        // allowed.
        if (textY + textRow * 16 - 16 > top)
        {
            scrollDown = true;
            textX = 8;
        }
        for (short lineNo = 0; lineNo < lines.length; lineNo++)
        {
            for (short charNo = 0; charNo < lines[lineNo].length(); charNo++)
            {
                // At column 12 the cell starts at 8 + 12*12 = 152 and still fits; column 13 would
                // start at 164, so it wraps.
                if (textX + textCol * 12 > left + width - 12)
                {
                    textCol = 0;
                    textRow++;
                }
                int charX = textX + textCol * 12;
                int charY = textY + textRow * 16;
                if (charX + 12 > left && charX < left + width
                        && charY + 16 > top && charY < top + height)
                {
                    graphics.drawString(String.valueOf(lines[lineNo].charAt(charNo)), charX, charY, 20);
                }
                textCol++;
            }
            textCol = 0;
            textRow++;
        }
        // When the row after the last text row ends above the clip bottom (184), nothing remains
        // below and scrolling stops.
        if (textY + textRow * 16 + 16 < top + height)
        {
            scrollDown = false;
            textX = 8;
        }
        // Reset so the next frame lays the text out from the first row again.
        textRow = 0;
        textCol = 0;
        graphics.setClip(0, 0, viewWidth, viewHeight);
        // The intro gets a skip label and other text screens get a back label.
        if (screenState == introScreen)
        {
            graphics.drawString("跳过", viewWidth, viewHeight, 40);
        }
        else
        {
            graphics.drawString("返回", viewWidth, viewHeight, 40);
        }
    }

    /**
     * Draws a 100-pixel white bar, filled in blue up to loadProgress, with a caption above it.
     * Once the bar is full it resets the progress for the next load.
     */
    static void drawLoading(Graphics graphics)
    {
        int centerX = viewWidth / 2;
        int barY = 104;
        graphics.setClip(0, 0, viewWidth, viewHeight);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, viewWidth, viewHeight);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(viewWidth / 2 - 50, barY, 100, 10);
        graphics.setColor(0, 0, 255);
        graphics.fillRect(viewWidth / 2 - 50, barY, loadProgress, 10);
        graphics.setColor(255, 255, 0);
        graphics.drawString("载入中。。。", centerX, barY - 1, 33);
        if (loadProgress >= 100)
        {
            loadProgress = 0;
        }
    }

    /**
     * Centers the logo image for whichever logo screen is active; anchor 3 is HCENTER|VCENTER.
     */
    static void drawLogo(Graphics graphics)
    {
        graphics.setClip(0, 0, viewWidth, viewHeight);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, viewWidth, viewHeight);
        if (screenState == mobileLogoScreen)
        {
            graphics.drawImage(mobileLogoImage, viewWidth / 2, viewHeight / 2, 3);
        }
        else if (screenState == fireBirdLogoScreen)
        {
            graphics.drawImage(fireBirdImage, viewWidth / 2, viewHeight / 2, 3);
        }
    }

    /**
     * Repaints only when needsRepaint is set, then clears it. The pointer triangle moves 14 pixels
     * per entry, so cursor 2 puts its tip at (15, 151).
     */
    static void drawMainMenu(Graphics graphics)
    {
        if (GameCanvas.needsRepaint)
        {
            graphics.setClip(0, 0, viewWidth, viewHeight);
            graphics.drawImage(images[0], 0, 0, 20);
            int triX0 = 7, triY0 = 119 + menuCursor * 14,
                    triX1 = 15, triY1 = 123 + menuCursor * 14,
                    triX2 = 7, triY2 = 128 + menuCursor * 14;
            graphics.setColor(255, 64, 128);
            graphics.fillTriangle(triX0, triY0, triX1, triY1, triX2, triY2);
            GameCanvas.needsRepaint = false;
        }
    }

    /**
     * Draws one layer of every tile in the view window, with mask and shift selecting the layer
     * byte. Tile id n lies at column n % 20, row n / 20 of the sheet; id 47 is at (7, 2), so the
     * sheet is drawn shifted by (112, 32) and clipped to one 16-pixel cell. Id 0 is skipped.
     */
    static void drawTileLayer(Graphics graphics, int mask, int shift, Image image)
    {
        for (short col = viewLeftCol; col <= viewRightCol; col++)
        {
            for (short row = viewTopRow; row <= viewBottomRow; row++)
            {
                // An index outside tileData loses only that cell: the exception is printed and the
                // loop goes on.
                try
                {
                    short spriteId = (short) ((tileData[row][col] & mask) >> shift);
                    if (spriteId != 0)
                    {
                        short srcCol = (short) (spriteId % 20);
                        short srcRow = (short) (spriteId / 20);
                        short destX = (short) ((col - viewLeftCol) * cellSize + drawOffsetX);
                        short destY = (short) ((row - viewTopRow) * cellSize + drawOffsetY);
                        short drawX = (short) (destX - srcCol * cellSize);
                        short drawY = (short) (destY - srcRow * cellSize);
                        graphics.setClip(destX, destY, cellSize, cellSize);
                        // loadMap passes the map sheet; a null image falls back to images[0].
                        if (image != null)
                        {
                            graphics.drawImage(image, drawX, drawY, 20);
                        }
                        else
                        {
                            graphics.drawImage(images[0], drawX, drawY, 20);
                        }
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        if (image == null)
        {
            graphics.setClip(0, viewHeight, viewWidth, 0);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, viewHeight, viewWidth, 0);
        }
    }

    /**
     * Copies the ring-shaped mapBuffer to the screen in four clipped parts, with offX and offY
     * marking where the buffer's seam falls on screen. With tileCol 3 and offsetX 5, offX = 9*16 -
     * 5 = 139. The left part then shows buffer x 53 onward at screen x 0, and the right part shows
     * buffer x 0 onward at screen x 139.
     */
    static void drawBackground(Graphics graphics)
    {
        int offX = (12 - tileCol) * cellSize - offsetX;
        int offY = (14 - tileRow) * cellSize - offsetY;
        int negX = 0 - (tileCol * cellSize + offsetX);
        int negY = 0 - (tileRow * cellSize + offsetY);
        graphics.setClip(offX, 0, 176 - offX, offY);
        graphics.drawImage(mapBuffer, offX, negY, 20);
        graphics.setClip(0, 0, offX, offY);
        graphics.drawImage(mapBuffer, negX, negY, 20);
        graphics.setClip(0, offY, offX, viewHeight - offY);
        graphics.drawImage(mapBuffer, negX, offY, 20);
        graphics.setClip(offX, offY, 176 - offX, viewHeight - offY);
        graphics.drawImage(mapBuffer, offX, offY, 20);
    }

    /**
     * Three entries; the one at menuCursor 0..2 is drawn in the highlight color. Repaints only
     * when needsRepaint is set.
     */
    static void drawPauseMenu(Graphics graphics)
    {
        if (GameCanvas.needsRepaint)
        {
            graphics.setClip(0, 0, viewWidth, viewHeight);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, viewWidth, viewHeight);
            if (menuCursor == 0)
            {
                graphics.setColor(255, 0, 128);
            }
            else
            {
                graphics.setColor(128, 64, 0);
            }
            int centerX = viewWidth / 2;
            graphics.drawString("继续游戏", centerX, 70, 17);
            if (menuCursor == 1)
            {
                graphics.setColor(255, 0, 128);
            }
            else
            {
                graphics.setColor(128, 64, 0);
            }
            graphics.drawString("保存进度", centerX, 95, 17);
            if (menuCursor == 2)
            {
                graphics.setColor(255, 0, 128);
            }
            else
            {
                graphics.setColor(128, 64, 0);
            }
            graphics.drawString("初始菜单", centerX, 125, 17);
            GameCanvas.needsRepaint = false;
        }
    }

    /**
     * Shows the equipment icons and names by slot id, then level, progress toward the next level
     * out of 100, hp, attack and defense each with its equipment bonus, and gold.
     */
    static void drawStatus(Graphics graphics)
    {
        if (GameCanvas.needsRepaint)
        {
            short[] weaponBonus =
            {
                0, 5, 6, 8, 10, 5, 10, 15, 20
            };
            short[] armorBonus =
            {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 15, 20
            };
            String[] itemNames =
            {
                "空", "橡皮警棍", "金属警棍",
                "电击警棍", "ASP警棍", "催泪瓦斯枪",
                "射网枪", "橡皮连射枪", "高压水枪", "空",
                "防刺背心", "防弹背心", "防弹护甲"
            };
            graphics.setClip(0, 0, viewWidth, viewHeight);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, viewWidth, viewHeight);
            int centerX = viewWidth / 2;
            int titleY = 2;
            graphics.setColor(255, 0, 0);
            graphics.drawString("个人状态", centerX, titleY, 17);
            int headX = 16;
            int headY = 30;
            graphics.setClip(headX, headY, 24, 24);
            graphics.drawImage(images[16], headX, headY, 20);
            int mainX = 53;
            int mainY = 30;
            graphics.setClip(mainX, mainY, 16, 16);
            graphics.drawImage(images[17], mainX - hero.mainSlot * 16, mainY, 20);
            graphics.setColor(255, 255, 255);
            graphics.setClip(0, 0, viewWidth, viewHeight);
            graphics.drawString(itemNames[hero.mainSlot], 100, 30, 20);
            int subX = 53;
            int subY = 50;
            graphics.setClip(subX, subY, 16, 16);
            graphics.drawImage(images[17], subX - hero.subSlot * 16, subY, 20);
            graphics.setClip(0, 0, viewWidth, viewHeight);
            graphics.drawString(itemNames[hero.subSlot], 100, 50, 20);
            int lineX = 5;
            int lineY = 65;
            graphics.setColor(255, 255, 255);
            graphics.setClip(0, 0, viewWidth, viewHeight);
            graphics.drawString("等级:  " + hero.level, lineX, lineY, 20);
            String expText = "经验:  " + hero.levelExperience + "/" + 100;
            lineY += 16;
            graphics.drawString(expText, lineX, lineY, 20);
            String hpText = "生命:  " + hero.hp + "/" + hero.maxHp;
            lineY += 16;
            graphics.drawString(hpText, lineX, lineY, 20);
            String attackText = "攻击:  " + hero.attack + " + " + weaponBonus[hero.mainSlot];
            lineY += 16;
            graphics.drawString(attackText, lineX, lineY, 20);
            String defenseText = "防御:  " + hero.defense + " + " + armorBonus[hero.subSlot];
            lineY += 16;
            graphics.drawString(defenseText, lineX, lineY, 20);
            String goldText = "金钱:  " + hero.gold;
            lineY += 16;
            graphics.drawString(goldText, lineX, lineY, 20);
            graphics.drawString("返回", viewWidth, viewHeight, 40);
            GameCanvas.needsRepaint = false;
        }
    }

    /**
     * result 1 shows the defeat text and 2 the cleared-game text; any other value shows only the
     * back label.
     */
    static void drawResult(Graphics graphics, byte result)
    {
        if (GameCanvas.needsRepaint)
        {
            graphics.setClip(0, 0, viewWidth, viewHeight);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, viewWidth, viewHeight);
            graphics.setColor(255, 255, 255);
            if (result == 1)
            {
                graphics.drawString("失败--游戏结束", 88, 104, 17);
            }
            else if (result == 2)
            {
                graphics.drawString("通关--游戏结束", 88, 104, 17);
            }
            graphics.drawString("返回", viewWidth, viewHeight, 40);
            GameCanvas.needsRepaint = false;
        }
    }

    /**
     * Draws the frame image, then as many wrapped lines from scrollLine as fit. With height 37,
     * lines start at boxY + 2 and boxY + 18, and a third would end at 52 > 37, so two lines show.
     * The arrows sit at the box's horizontal middle.
     */
    static void drawDialogBox(Graphics graphics)
    {
        graphics.setClip(0, 0, viewWidth, viewHeight);
        graphics.drawImage(images[19], boxX - 16, boxY - 6, 20);
        graphics.setColor(255, 255, 255);
        for (byte index = scrollLine; index < wrappedLines.length; index++)
        {
            short textLeft = (short) (boxX + 10);
            short textTop = (short) ((index - scrollLine) * 16 + boxY + 2);
            if (textTop + 16 + 2 > boxY + boxHeight)
            {
                break;
            }
            graphics.drawString(wrappedLines[index], textLeft, textTop, 20);
        }
        if (showUpArrow)
        {
            drawArrow(graphics, (short) (boxX + boxWidth / 2 - 4), (short) (boxY + boxHeight - 7 + 8), (byte) 2);
        }
        if (showDownArrow)
        {
            drawArrow(graphics, (short) (boxX + boxWidth / 2 + 4), (short) (boxY + boxHeight - 7), (byte) 1);
        }
        GameCanvas.needsRepaint = false;
    }

    /**
     * Stage-pass screen: the hero alternates frames 9 and 10 over the backdrop, with a label in
     * the corner, at 100 ms per frame.
     */
    static void drawPass(Graphics graphics)
    {
        hero.animFrame = hero.animFrame == 9 ? 10 : (byte) 9;
        graphics.setClip(0, 0, viewWidth, viewHeight);
        graphics.drawImage(images[0], 0, 0, 20);
        graphics.setClip(hero.screenX, hero.screenY, 48, 32);
        graphics.drawImage(images[1], hero.screenX - hero.animFrame * 48, hero.screenY, 20);
        graphics.setClip(0, 0, viewWidth, viewHeight);
        graphics.setColor(255, 0, 0);
        graphics.drawString("过关", viewWidth, viewHeight, 40);
        GameCanvas.frameDelay = 100;
    }

    /**
     * Plain pause screen with a resume label.
     */
    static void drawPaused(Graphics graphics)
    {
        graphics.setClip(0, 0, viewWidth, viewHeight);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, viewWidth, viewHeight);
        graphics.setColor(255, 0, 0);
        graphics.drawString("暂停", viewWidth / 2, viewHeight / 2, 17);
        graphics.drawString("恢复", viewWidth, viewHeight, 40);
        GameCanvas.needsRepaint = false;
    }

    /**
     * The first paint settles a pending level by taking 100 levelExperience, and this method only
     * displays the gains. The next call, with needsRepaint false, returns to the map.
     */
    static void drawLoot(Graphics graphics) throws Exception
    {
        if (GameCanvas.needsRepaint)
        {
            graphics.setClip(0, 0, viewWidth, viewHeight);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, viewWidth, viewHeight);
            graphics.setColor(255, 0, 0);
            int y = 5;
            graphics.drawString("缴获物品", 50, y, 20);
            graphics.setColor(255, 255, 255);
            y += 21;
            // Rewards of the beaten opponent, which updateBattle has already added to the hero.
            graphics.drawString("金钱:" + combatants[1].gold, 50, y, 20);
            y += 21;
            graphics.drawString("经验:" + combatants[1].experience, 50, y, 20);
            // The gains shown are fixed amounts, shown only when levelExperience has reached 100.
            int levelUpGain = 0;
            int attackUpGain = 0;
            int defenseUpGain = 0;
            int hpUpGain = 0;
            if (hero.levelExperience >= 100)
            {
                levelUpGain = 1;
                attackUpGain = 1;
                defenseUpGain = 1;
                hpUpGain = 2;
                hero.levelExperience -= 100;
            }
            y += 26;
            graphics.setColor(255, 0, 0);
            graphics.drawString("属性变化", 50, y, 20);
            graphics.setColor(255, 255, 255);
            y += 21;
            graphics.drawString("等级: +" + levelUpGain, 50, y, 20);
            y += 21;
            graphics.drawString("攻击力: +" + attackUpGain, 50, y, 20);
            y += 21;
            graphics.drawString("防御力: +" + defenseUpGain, 50, y, 20);
            y += 21;
            graphics.drawString("生命: +" + hpUpGain, 50, y, 20);
            GameCanvas.needsRepaint = false;
        }
        else
        {
            loadImages(mapScreen, 0);
        }
    }

    /**
     * Draws entities from the last index to the first, so index 0 ends up on top, and sortSprites
     * puts lower entities first. Off-screen and dead entities are skipped, as are kinds 15 and 9
     * while specialHidden is set. The sheet is indexed by animFrame across (16 pixels) and by
     * facing down (32 pixels).
     */
    static void drawSprites(Graphics graphics)
    {
        for (byte index = (byte) (sprites.length - 1); index >= 0; index--)
        {
            if (sprites[index].drawX + cellSize <= 0 || sprites[index].drawX >= viewWidth
                    || sprites[index].drawY + hitHeight <= 0 || sprites[index].drawY >= viewHeight
                    || sprites[index].hp <= 0)
            {
                continue;
            }
            if (sprites[index].kind == 15 && specialHidden)
            {
                continue;
            }
            if (sprites[index].kind == 9 && specialHidden)
            {
                continue;
            }
            graphics.setClip(sprites[index].drawX, sprites[index].drawY, cellSize, hitHeight);
            graphics.drawImage(images[sprites[index].kind], sprites[index].drawX - sprites[index].animFrame * cellSize, sprites[index].drawY - sprites[index].facing * hitHeight, 20);
        }
    }

    /**
     * Payment offer with confirm on the left soft key and cancel on the right; anchor 36 is
     * BOTTOM|LEFT.
     */
    static void drawPayPrompt(Graphics graphics)
    {
        graphics.setClip(0, 0, viewWidth, viewHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, viewWidth, viewHeight);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("支付1元话费", viewWidth / 2, 84, 17);
        graphics.drawString("换取500游戏币", viewWidth / 2, 109, 17);
        graphics.drawString("确定", 0, viewHeight, 36);
        graphics.drawString("取消", viewWidth, viewHeight, 40);
    }

    /**
     * Shows the sound state from Player2.musicEnabled, with a back label.
     */
    static void drawSoundToggle(Graphics graphics)
    {
        graphics.setClip(0, 0, viewWidth, viewHeight);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, viewWidth, viewHeight);
        graphics.setColor(135, 141, 56);
        graphics.setColor(255, 255, 255);
        if (Player2.musicEnabled)
        {
            graphics.drawString("声音-开", 0, viewHeight, 36);
        }
        else
        {
            graphics.drawString("声音-关", 0, viewHeight, 36);
        }
        graphics.drawString("返回", viewWidth, viewHeight, 40);
    }

    static void drawSendOk(Graphics graphics)
    {
        graphics.setClip(0, 0, viewWidth, viewHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, viewWidth, viewHeight);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("发送成功", viewWidth / 2, viewHeight / 2, 17);
        graphics.drawString("返回", viewWidth, viewHeight, 40);
    }

    /**
     * Redraws the list only when needsRepaint is set, while the description marquee at the end
     * runs every frame. Prices, names and descriptions are indexed by item id 0..15: 1..8 are
     * weapons, 10..12 armor, 13..15 consumables, and 0 and 9 are blanks.
     */
    static void drawShop(Graphics graphics)
    {
        if (GameCanvas.needsRepaint)
        {
            short[] prices =
            {
                0, 135, 400, 670, 870, 200, 400, 680, 950, 0, 690, 1000, 1400,
                80, 200, 400
            };
            String[] itemNames =
            {
                "", "橡皮警棍", "金属警棍", "电击警棍", "ASP警棍", "催泪瓦斯枪",
                "射网枪", "橡皮连射枪", "高压水枪", "", "防刺背心", "防弹背心",
                "防弹护甲", "小美便当", "强力套餐", "cop仙丹"
            };
            String[] itemDescriptions =
            {
                "",
                " +5攻，10%可能发挥120％的攻击力",
                " 装备等级5，+6攻，10％可能发挥150％的攻击力",
                "装备等级10，+8攻，15％可能令敌人在下一回合只发挥50％的攻",
                "装备等级20，+10攻，10％可能将敌人直接击倒，令boss降低50％防御",
                " +5攻，50％可能令敌人在下一回合防御力降低20％",
                "装备等级5，+10攻，15％可能令敌人的在下一回合不能行动",
                "装备等级10，+15攻，30％可能发挥120％的装备攻击力",
                "装备等级20，+20攻，20％可能令敌人在下一回合不能使用特技",
                "",
                "+10防",
                "装备等级10，+15防",
                "装备等级20，+20防，且有20％的伤害反弹作用",
                "补血50",
                "补血100",
                "补满血"
            };
            graphics.setClip(0, 0, viewWidth, viewHeight);
            graphics.fillRect(0, 0, viewWidth, viewHeight);
            graphics.setColor(255, 0, 0);
            int centerX = viewWidth / 2;
            int titleY = 2;
            switch (shopKind)
            {
                case 1:
                    graphics.drawString("武器装备库", centerX, titleY, 17);
                    break;
                case 2:
                    graphics.drawString("小美便利店", centerX, titleY, 17);
                    break;
                case 3:
                    graphics.drawString("道具物品栏", centerX, titleY, 17);
                    break;
            }
            graphics.setColor(0, 0, 0);
            // Shows up to seven rows, 18 pixels apart from y 33, starting at scrollTop. Inventory
            // rows show the count and store rows the price.
            for (byte index = scrollTop; index < scrollTop + 7 && index < itemList.length; index++)
            {
                int iconX = 10;
                short rowY = (short) ((index - scrollTop) * 18 + 33);
                graphics.setClip(iconX, rowY, 16, 16);
                graphics.drawImage(images[17], iconX - itemList[index] * 16, rowY, 20);
                graphics.setClip(0, 0, viewWidth, viewHeight);
                graphics.setColor(255, 255, 255);
                graphics.drawString(itemNames[itemList[index]], 50, rowY, 20);
                if (shopKind == 3)
                {
                    graphics.drawString("x ", 140, rowY, 20);
                    drawNumber(graphics, hero.itemCounts[itemList[index]], 150, rowY + 5);
                }
                else
                {
                    graphics.drawString("$ ", 140, rowY, 20);
                    drawNumber(graphics, prices[itemList[index]], 150, rowY + 5);
                }
            }
            graphics.setClip(0, 0, viewWidth, viewHeight);
            graphics.setColor(255, 255, 255);
            if (itemList.length > 0)
            {
                switch (purchaseResult)
                {
                    // Description text for the selected row, restarted at x 50 on each repaint.
                    case 1:
                        scrollText = itemDescriptions[itemList[cursor]];
                        scrollX = 50;
                        break;
                    case 2:
                        graphics.drawString("金钱不足", 0, 192, 36);
                        break;
                    case 3:
                        graphics.drawString("购买成功", 0, 192, 36);
                        break;
                    // After equipping from a fight, loadImages reloads the battle images and
                    // returns to the battle with the cursor on attack.
                    case 4:
                        graphics.drawString("装备成功", 0, 192, 36);
                        if (nextScreen == battleScreen)
                        {
                            menuCursor = 1;
                            loadImages(nextScreen, 0);
                        }
                        break;
                    case 5:
                        graphics.drawString("等级不够", 0, 192, 36);
                        break;
                }
            }
            if (itemList.length <= 0)
            {
                graphics.setClip(0, 0, viewWidth, viewHeight);
                graphics.setColor(255, 255, 255);
                graphics.drawString("没有物品", viewWidth / 2, viewHeight / 2, 17);
            }
            if (itemList.length > 0)
            {
                graphics.setColor(255, 255, 0);
                // Highlight frame around the selected row, 3 pixels above its text.
                graphics.drawRect(0, (cursor - scrollTop) * 18 + 30, 175, 18);
            }
            graphics.setClip(0, 0, viewWidth, viewHeight);
            graphics.setColor(255, 255, 255);
            if (shopKind == 3)
            {
                if (nextScreen == mapScreen && itemList.length > 0)
                {
                    graphics.drawString("丢弃", 0, viewHeight, 36);
                }
            }
            else if (shopKind == 2 || shopKind == 1)
            {
                graphics.drawString("换游戏币", 0, viewHeight, 36);
                graphics.drawString("$:" + hero.gold, viewWidth / 2, viewHeight, 36);
            }
            graphics.drawString("返回", viewWidth, viewHeight, 40);
            GameCanvas.needsRepaint = false;
        }
        if (purchaseResult == 1 && scrollText != "")
        {
            graphics.setClip(0, 0, viewWidth, viewHeight);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 176, viewWidth, 16);
            graphics.setColor(255, 255, 255);
            graphics.drawString(scrollText, scrollX, 192, 36);
            // The marquee moves 2 pixels per frame and restarts at the right edge once its
            // estimated width (12 pixels per character) has passed x 10. A 30-character text
            // restarts when scrollX reaches -350.
            scrollX -= 2;
            if (scrollText.length() * 12 + scrollX <= 10)
            {
                scrollX = viewWidth;
            }
        }
    }

    /**
     * Stage names indexed by stage 1..6, drawn with anchor 33 (BOTTOM|HCENTER).
     */
    static void drawStageName(Graphics graphics)
    {
        GameCanvas.needsRepaint = true;
        String[] stageNames =
        {
            "", "第九街区", "西弯五街", "打虎堂街",
            "东校场社区", "直不罗陀大街", "八号唐人街"
        };
        graphics.setClip(0, 0, viewWidth, viewHeight);
        graphics.setColor(255, 255, 255);
        graphics.drawString(stageNames[stage], viewWidth / 2, viewHeight / 2, 33);
        GameCanvas.needsRepaint = false;
    }

    /**
     * Fills an 8-pixel triangle at (x, y): direction 1 points down, 2 up, 3 right and 4 left. Any
     * other value leaves all points at (x, y).
     */
    private static void drawArrow(Graphics graphics, short x, short y, byte direction)
    {
        int x0 = 0, y0 = 0, x1 = 0, y1 = 0, x2 = 0, y2 = 0;
        graphics.setClip(0, 0, viewWidth, viewHeight);
        graphics.setColor(255, 0, 0);
        switch (direction)
        {
            case 1:
                x0 = 0;
                y0 = 0;
                x1 = 8;
                y1 = 0;
                x2 = 4;
                y2 = 8;
                break;
            case 2:
                x0 = 0;
                y0 = 0;
                x1 = 8;
                y1 = 0;
                x2 = 4;
                y2 = -8;
                break;
            case 3:
                x0 = 0;
                y0 = 0;
                x1 = 0;
                y1 = 8;
                x2 = 8;
                y2 = 4;
                break;
            case 4:
                x0 = 0;
                y0 = 0;
                x1 = 0;
                y1 = 8;
                x2 = -8;
                y2 = 4;
                break;
        }
        graphics.fillTriangle(x + x0, y + y0, x + x1, y + y1, x + x2, y + y2);
    }

    /**
     * Splits dialogLines[lineIndex] into chunks of boxWidth / charWidth = 11 characters, rounding
     * the count up: 25 characters give 3 lines (0-11, 11-22, 22-25). Scrolling restarts at the
     * top, and the down arrow shows only when there are more than 2 lines. An empty line gives no
     * wrapped lines.
     */
    private static void wrapDialog()
    {
        wrappedLines = null;
        short charsPerLine = (short) (boxWidth / charWidth);
        short lineCount = (short) (dialogLines[lineIndex].length() / charsPerLine);
        if (dialogLines[lineIndex].length() % charsPerLine != 0)
        {
            lineCount++;
        }
        wrappedLines = new String[lineCount];
        for (byte index = 0; index < lineCount; index++)
        {
            short startChar = (short) (index * charsPerLine);
            short endChar = (short) (startChar + charsPerLine);
            if (endChar > dialogLines[lineIndex].length())
            {
                endChar = (short) dialogLines[lineIndex].length();
            }
            wrappedLines[index] = dialogLines[lineIndex].substring(startChar, endChar);
        }
        scrollLine = 0;
        showUpArrow = false;
        if (scrollLine < wrappedLines.length - 2)
        {
            showDownArrow = true;
        }
        else
        {
            showDownArrow = false;
        }
    }

    /**
     * Manual scrolling of drawScrollingText by one 16-pixel row. Key code 2 moves the text up
     * while more remains below; key code 8 moves it down only when scrollDown is false.
     */
    static void scrollList(int direction)
    {
        switch (direction)
        {
            case 2:
                if (scrollDown)
                {
                    textY -= 16;
                }
                break;
            case 8:
                if (!scrollDown)
                {
                    textY += 16;
                }
                break;
        }
    }

    /**
     * Loads map<stage>.bin. It has two bytes for the starting view's left column and top row, two
     * for the column and row counts, then four bytes per cell in row order. Nonzero entity codes
     * create entities, and the three tile layers are then painted into mapBuffer. Any exception is
     * printed and leaves whatever was loaded so far.
     */
    static void loadMap()
    {
        try
        {
            // Makes loadDialogs show the stage intro once for this map.
            loadPending = true;
            extraTextPending = false;
            nextAction = 0;
            // Hides kinds 9 and 15 on the first visit of stages 1 and 5.
            if ((stage == 1 || stage == 5) && firstVisit == 1)
            {
                specialHidden = true;
            }
            else
            {
                specialHidden = false;
            }
            needRedraw = true;
            tileData = null;
            sprites = null;
            Vector entities = new Vector();
            String path = "/map" + stage + ".bin";
            // A path starting with '/' is looked up from the root of the application's resources.
            InputStream resource = Class.forName("javax.microedition.lcdui.Image").getResourceAsStream(path);
            DataInputStream input = new DataInputStream(resource);
            viewLeftCol = (byte) input.readUnsignedByte();
            viewTopRow = (byte) input.readUnsignedByte();
            // The buffered window spans 12 columns and 14 rows, one more each way than the 11x13
            // view.
            viewRightCol = (byte) (viewLeftCol + 11);
            cameraX = (short) (viewLeftCol * cellSize);
            viewBottomRow = (byte) (viewTopRow + 13);
            cameraY = (short) (viewTopRow * cellSize);
            // A freshly painted buffer starts unrotated.
            offsetY = 0;
            offsetX = 0;
            drawOffsetY = 0;
            drawOffsetX = 0;
            tileRow = 0;
            tileCol = 0;
            mapCols = (short) input.readUnsignedByte();
            mapRows = (short) input.readUnsignedByte();
            mapPixelWidth = (short) (mapCols * cellSize);
            mapPixelHeight = (short) (mapRows * cellSize);
            tileData = new int[mapRows + 1][mapCols + 1];
            for (byte row = 0; row < mapRows; row++)
            {
                for (byte col = 0; col < mapCols; col++)
                {
                    // each cell: entity code, then three tile layers packed into one int
                    short code = (short) input.readUnsignedByte();
                    short layerHi = (short) input.readUnsignedByte();
                    short layerMid = (short) input.readUnsignedByte();
                    short layerLo = (short) input.readUnsignedByte();
                    tileData[row][col] = (layerHi << 16) + (layerMid << 8) + layerLo;
                    if (code == 0)
                    {
                        continue;
                    }
                    // Codes 186..189 are the hero (kind 1) facing 0..3.
                    if (code >= 186 && code <= 189)
                    {
                        Player2 newHero = new Player2(code, row, col);
                        // The first map creates the hero. Later maps keep its stats and items and
                        // copy only position and animation state from the newly built one.
                        if (hero == null)
                        {
                            hero = newHero;
                        }
                        else
                        {
                            hero.worldX = newHero.worldX;
                            hero.worldY = newHero.worldY;
                            hero.drawX = newHero.drawX;
                            hero.drawY = newHero.drawY;
                            hero.facing = newHero.facing;
                            hero.spawnPending = newHero.spawnPending;
                            hero.active = newHero.active;
                            hero.animFrame = newHero.animFrame;
                            hero.screenX = newHero.screenX;
                            hero.screenY = newHero.screenY;
                        }
                        // The hero is also placed in sprites, so it is drawn and sorted with the
                        // others.
                        entities.addElement(hero);
                    }
                    else
                    {
                        entities.addElement(new Monster(code, row, col));
                    }
                }
            }
            input.close();
            monsterCount = (short) entities.size();
            sprites = new Monster[entities.size()];
            // Array order follows the file's row-by-row order.
            for (short i = (short) (sprites.length - 1); i >= 0; i--)
            {
                sprites[i] = (Monster) entities.elementAt(i);
            }
            Image image = XteaCodec.loadImage("map");
            // Paints the bottom, middle and top layers in that order, so upper layers cover lower
            // ones.
            drawTileLayer(backGraphics, 0xFF, 0, image);
            drawTileLayer(backGraphics, 0xFF00, 8, image);
            drawTileLayer(backGraphics, 0xFF0000, 16, image);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Auto-scroll step for the intro text: it moves the text up one pixel while more remains
     * below. Once the end is visible, it starts stage 1 through the wipe transition.
     */
    static void scrollOrAdvance()
    {
        if (scrollDown)
        {
            textY--;
        }
        else
        {
            loadImages(transitionScreen, 0);
            transitionState = 1;
            stage = 1;
            textY++;
        }
    }

    /**
     * Main menu cursor, clamped to 0..5.
     */
    static void moveMainMenuCursor(byte direction)
    {
        switch (direction)
        {
            case 1:
                menuCursor = (byte) (menuCursor == 0 ? 0 : menuCursor - 1);
                break;
            case 2:
                menuCursor = (byte) (menuCursor == 5 ? 5 : menuCursor + 1);
                break;
        }
    }

    /**
     * Takes one step in a direction (0 down, 1 up, 2 right, 3 left), setting facing and cycling
     * animFrame through 2, 1, 0, 2. When blocked, a non-hero entity turns to one of the other
     * three directions at random, and the hero just stays put.
     */
    public void moveByDirection(int direction)
    {
        // The camera follows once the hero's screen position reaches 80 pixels from the top or
        // left edge, unless the camera is already at the map border.
        int limit = 80;
        switch (direction)
        {
            case 0:
                facing = 0;
                animFrame = (byte) (animFrame == 0 ? 2 : animFrame - 1);
                if (isBlocked(0))
                {
                    if (kind != 1)
                    {
                        byte[] turns = new byte[]
                        {
                            3, 1, 2
                        };
                        facing = turns[Math.abs(random.nextInt() % 3)];
                    }
                    return;
                }
                // With the hero at screen y 80 moving down and the camera not at the bottom,
                // scrollMap(0, 4) adds 4 to both worldY and cameraY, so the hero stays at screen y
                // 80.
                if (cameraY + viewHeight != mapPixelHeight && worldY - cameraY >= limit && kind == 1)
                {
                    scrollMap(0, stepY);
                    break;
                }
                worldY += stepY;
                break;
            case 1:
                facing = 1;
                animFrame = (byte) (animFrame == 0 ? 2 : animFrame - 1);
                if (isBlocked(1))
                {
                    if (kind != 1)
                    {
                        byte[] turns = new byte[]
                        {
                            0, 3, 2
                        };
                        facing = turns[Math.abs(random.nextInt() % 3)];
                    }
                    return;
                }
                if (cameraY != 0 && worldY - cameraY <= limit && kind == 1)
                {
                    scrollMap(0, -stepY);
                    break;
                }
                worldY -= stepY;
                break;
            case 2:
                facing = 2;
                animFrame = (byte) (animFrame == 0 ? 2 : animFrame - 1);
                if (isBlocked(2))
                {
                    if (kind != 1)
                    {
                        byte[] turns = new byte[]
                        {
                            0, 1, 3
                        };
                        facing = turns[Math.abs(random.nextInt() % 3)];
                    }
                    return;
                }
                if (cameraX + viewWidth != mapPixelWidth && worldX - cameraX >= limit && kind == 1)
                {
                    scrollMap(stepX, 0);
                    break;
                }
                worldX += stepX;
                break;
            case 3:
                facing = 3;
                animFrame = (byte) (animFrame == 0 ? 2 : animFrame - 1);
                if (isBlocked(3))
                {
                    if (kind != 1)
                    {
                        byte[] turns = new byte[]
                        {
                            0, 1, 2
                        };
                        facing = turns[Math.abs(random.nextInt() % 3)];
                    }
                    return;
                }
                if (cameraX != 0 && worldX - cameraX <= limit && kind == 1)
                {
                    scrollMap(-stepX, 0);
                    break;
                }
                worldX -= stepX;
                break;
        }
    }

    /**
     * Moves the entity by (dx, dy) and the camera with it. Each time the camera crosses a tile
     * boundary, it repaints into the ring buffer the tile row or column coming into view. It then
     * recomputes the visible window and the draw offsets used by drawTileLayer.
     */
    private void scrollMap(int dx, int dy)
    {
        worldX += dx;
        worldY += dy;
        try
        {
            // Scrolling up: when the camera is aligned before the move, the row above becomes
            // visible. For cameraY 16 and dy -4, the new top row is 12 / 16 = 0, tileRow steps
            // back from 1 to (13 + 1) % 14 = 0, and offsetY becomes 12. That row's three layers
            // are drawn into buffer row tileRow.
            if (dy < 0)
            {
                offsetY += dy;
                if (cameraY % cellSize == 0)
                {
                    viewTopRow = (byte) ((cameraY + dy) / cellSize);
                    viewLeftCol = (byte) (cameraX / cellSize);
                    offsetY = (short) ((cameraY + dy) % cellSize);
                    tileRow = (short) (byte) ((13 + tileRow) % 14);
                    // Twelve columns fill one buffer row, and (offset + tileCol) % 12 wraps around
                    // the ring.
                    for (byte offset = 0; offset <= 11; offset++)
                    {
                        short lo = (short) (tileData[viewTopRow][viewLeftCol + offset] & 0xFF);
                        if (lo != 0)
                        {
                            short loCol = (short) (lo % 20);
                            short loRow = (short) (lo / 20);
                            short destX = (short) ((offset + tileCol) % 12 * cellSize);
                            short destY = (short) (tileRow * cellSize);
                            short drawX = (short) (destX - loCol * cellSize);
                            short drawY = (short) (destY - loRow * cellSize);
                            backGraphics.setClip(destX, destY, cellSize, cellSize);
                            backGraphics.drawImage(images[0], drawX, drawY, 20);
                        }
                        short hi = (short) ((tileData[viewTopRow][viewLeftCol + offset] & 0xFF00) >> 8);
                        if (hi != 0)
                        {
                            short hiCol = (short) (hi % 20);
                            short hiRow = (short) (hi / 20);
                            short destX = (short) ((offset + tileCol) % 12 * cellSize);
                            short destY = (short) (tileRow * cellSize);
                            short drawX = (short) (destX - hiCol * cellSize);
                            short drawY = (short) (destY - hiRow * cellSize);
                            backGraphics.setClip(destX, destY, cellSize, cellSize);
                            backGraphics.drawImage(images[0], drawX, drawY, 20);
                        }
                        short top = (short) ((tileData[viewTopRow][viewLeftCol + offset] & 0xFF0000) >> 16);
                        if (top != 0)
                        {
                            short topCol = (short) (top % 20);
                            short topRow = (short) (top / 20);
                            short destX = (short) ((offset + tileCol) % 12 * cellSize);
                            short destY = (short) (tileRow * cellSize);
                            short drawX = (short) (destX - topCol * cellSize);
                            short drawY = (short) (destY - topRow * cellSize);
                            backGraphics.setClip(destX, destY, cellSize, cellSize);
                            backGraphics.drawImage(images[0], drawX, drawY, 20);
                        }
                    }
                }
                cameraY += dy;/*scroll up*/
            }
            else if (dy > 0)
            {
                // Scrolling down: the camera moves first. When it lands on a boundary, the new
                // bottom row is drawn into the buffer row that held the row just scrolled off the
                // top, and then tileRow advances. For cameraY 12 to 16, bottom row (16 + 208) / 16
                // = 14 goes into buffer row 0 and tileRow becomes 1.
                cameraY += dy;/*scroll down*/
                offsetY += dy;
                if (cameraY % cellSize == 0)
                {
                    viewBottomRow = (byte) ((cameraY + viewHeight) / cellSize);
                    viewLeftCol = (byte) (cameraX / cellSize);
                    offsetY = (short) (cameraY % cellSize);
                    for (byte offset = 0; offset <= 11; offset++)
                    {
                        short lo = (short) (tileData[viewBottomRow][viewLeftCol + offset] & 0xFF);
                        if (lo != 0)
                        {
                            short loCol = (short) (lo % 20);
                            short loRow = (short) (lo / 20);
                            short destX = (short) ((offset + tileCol) % 12 * cellSize);
                            short destY = (short) (tileRow * cellSize);
                            short drawX = (short) (destX - loCol * cellSize);
                            short drawY = (short) (destY - loRow * cellSize);
                            backGraphics.setClip(destX, destY, cellSize, cellSize);
                            backGraphics.drawImage(images[0], drawX, drawY, 20);
                        }
                        short hi = (short) ((tileData[viewBottomRow][viewLeftCol + offset] & 0xFF00) >> 8);
                        if (hi != 0)
                        {
                            short hiCol = (short) (hi % 20);
                            short hiRow = (short) (hi / 20);
                            short destX = (short) ((offset + tileCol) % 12 * cellSize);
                            short destY = (short) (tileRow * cellSize);
                            short drawX = (short) (destX - hiCol * cellSize);
                            short drawY = (short) (destY - hiRow * cellSize);
                            backGraphics.setClip(destX, destY, cellSize, cellSize);
                            backGraphics.drawImage(images[0], drawX, drawY, 20);
                        }
                        short top = (short) ((tileData[viewBottomRow][viewLeftCol + offset] & 0xFF0000) >> 16);
                        if (top != 0)
                        {
                            short topCol = (short) (top % 20);
                            short topRow = (short) (top / 20);
                            short destX = (short) ((offset + tileCol) % 12 * cellSize);
                            short destY = (short) (tileRow * cellSize);
                            short drawX = (short) (destX - topCol * cellSize);
                            short drawY = (short) (destY - topRow * cellSize);
                            backGraphics.setClip(destX, destY, cellSize, cellSize);
                            backGraphics.drawImage(images[0], drawX, drawY, 20);
                        }
                    }
                    tileRow = (short) (byte) ((tileRow + 1) % 14);
                }
            }
            // Horizontal scrolling mirrors the vertical case, with 14 rows per buffer column and
            // tileCol wrapping at 12.
            if (dx < 0)
            {
                offsetX += dx;
                if (cameraX % cellSize == 0)
                {
                    viewLeftCol = (byte) ((cameraX + dx) / cellSize);
                    viewTopRow = (byte) (cameraY / cellSize);
                    offsetX = (short) ((cameraX + dx) % cellSize);
                    tileCol = (short) (byte) ((11 + tileCol) % 12);
                    for (byte offset = 0; offset <= 13; offset++)
                    {
                        short lo = (short) (tileData[viewTopRow + offset][viewLeftCol] & 0xFF);
                        if (lo != 0)
                        {
                            short loCol = (short) (lo % 20);
                            short loRow = (short) (lo / 20);
                            short destX = (short) (tileCol * cellSize);
                            short destY = (short) ((offset + tileRow) % 14 * cellSize);
                            short drawX = (short) (destX - loCol * cellSize);
                            short drawY = (short) (destY - loRow * cellSize);
                            backGraphics.setClip(destX, destY, cellSize, cellSize);
                            backGraphics.drawImage(images[0], drawX, drawY, 20);
                        }
                        short hi = (short) ((tileData[viewTopRow + offset][viewLeftCol] & 0xFF00) >> 8);
                        if (hi != 0)
                        {
                            short hiCol = (short) (hi % 20);
                            short hiRow = (short) (hi / 20);
                            short destX = (short) (tileCol * cellSize);
                            short destY = (short) ((offset + tileRow) % 14 * cellSize);
                            short drawX = (short) (destX - hiCol * cellSize);
                            short drawY = (short) (destY - hiRow * cellSize);
                            backGraphics.setClip(destX, destY, cellSize, cellSize);
                            backGraphics.drawImage(images[0], drawX, drawY, 20);
                        }
                        short top = (short) ((tileData[viewTopRow + offset][viewLeftCol] & 0xFF0000) >> 16);
                        if (top != 0)
                        {
                            short topCol = (short) (top % 20);
                            short topRow = (short) (top / 20);
                            short destX = (short) (tileCol * cellSize);
                            short destY = (short) ((offset + tileRow) % 14 * cellSize);
                            short drawX = (short) (destX - topCol * cellSize);
                            short drawY = (short) (destY - topRow * cellSize);
                            backGraphics.setClip(destX, destY, cellSize, cellSize);
                            backGraphics.drawImage(images[0], drawX, drawY, 20);
                        }
                    }
                }
                cameraX += dx;
            }
            else if (dx > 0)
            {
                cameraX += dx;
                offsetX += dx;
                if (cameraX % cellSize == 0)
                {
                    viewRightCol = (byte) ((cameraX + viewWidth) / cellSize);
                    viewTopRow = (byte) (cameraY / cellSize);
                    offsetX = (short) (cameraX % cellSize);
                    for (byte offset = 0; offset <= 13; offset++)
                    {
                        short lo = (short) (tileData[viewTopRow + offset][viewRightCol] & 0xFF);
                        if (lo != 0)
                        {
                            short loCol = (short) (lo % 20);
                            short loRow = (short) (lo / 20);
                            short destX = (short) (tileCol * cellSize);
                            short destY = (short) ((offset + tileRow) % 14 * cellSize);
                            short drawX = (short) (destX - loCol * cellSize);
                            short drawY = (short) (destY - loRow * cellSize);
                            backGraphics.setClip(destX, destY, cellSize, cellSize);
                            backGraphics.drawImage(images[0], drawX, drawY, 20);
                        }
                        short hi = (short) ((tileData[viewTopRow + offset][viewRightCol] & 0xFF00) >> 8);
                        if (hi != 0)
                        {
                            short hiCol = (short) (hi % 20);
                            short hiRow = (short) (hi / 20);
                            short destX = (short) (tileCol * cellSize);
                            short destY = (short) ((offset + tileRow) % 14 * cellSize);
                            short drawX = (short) (destX - hiCol * cellSize);
                            short drawY = (short) (destY - hiRow * cellSize);
                            backGraphics.setClip(destX, destY, cellSize, cellSize);
                            backGraphics.drawImage(images[0], drawX, drawY, 20);
                        }
                        short top = (short) ((tileData[viewTopRow + offset][viewRightCol] & 0xFF0000) >> 16);
                        if (top != 0)
                        {
                            short topCol = (short) (top % 20);
                            short topRow = (short) (top / 20);
                            short destX = (short) (tileCol * cellSize);
                            short destY = (short) ((offset + tileRow) % 14 * cellSize);
                            short drawX = (short) (destX - topCol * cellSize);
                            short drawY = (short) (destY - topRow * cellSize);
                            backGraphics.setClip(destX, destY, cellSize, cellSize);
                            backGraphics.drawImage(images[0], drawX, drawY, 20);
                        }
                    }
                    tileCol = (short) (byte) ((tileCol + 1) % 12);
                }
            }
            // Recomputes the window from the camera. When aligned, 11 columns (0..10) fill 176
            // pixels; otherwise a 12th partial column is included and tiles shift left by the
            // remainder. For cameraX 20: left column 1, right column 12, drawOffsetX -4.
            viewLeftCol = (byte) (cameraX / cellSize);
            short remX = (short) (cameraX % cellSize);
            if (remX == 0)
            {
                viewRightCol = (byte) (viewLeftCol + 11 - 1);
                drawOffsetX = remX;
            }
            else
            {
                viewRightCol = (byte) (viewLeftCol + 11);
                drawOffsetX = (short) (-remX);
            }
            // The same for rows: 13 rows when aligned, 14 with a partial one.
            viewTopRow = (byte) (cameraY / cellSize);
            short remY = (short) (cameraY % cellSize);
            if (remY == 0)
            {
                viewBottomRow = (byte) (viewTopRow + 13 - 1);
                drawOffsetY = remY;
            }
            else
            {
                viewBottomRow = (byte) (viewTopRow + 13);
                drawOffsetY = (short) (-remY);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    static void scrollDialog(byte direction)
    {
        switch (direction)
        {
            case 1:
                scrollLine = (byte) (scrollLine <= 0 ? 0 : scrollLine - 2);
                if (scrollLine < 0)
                {
                    scrollLine = 0;
                }
                break;
            case 2:
                scrollLine = (byte) (scrollLine >= wrappedLines.length - 2 ? scrollLine : scrollLine + 2);
                break;
        }
        if (scrollLine >= 2)
        {
            showUpArrow = true;
        }
        else
        {
            showUpArrow = false;
        }
        if (scrollLine < wrappedLines.length - 2)
        {
            showDownArrow = true;
        }
        else
        {
            showDownArrow = false;
        }
    }

    /**
     * Advances to the next stage, or to the win screen after stage 6. firstVisit is set back to 1
     * for the new stage, and the transition loads its map.
     */
    static void nextStage()
    {
        stage++;
        if (stage > 6)
        {
            loadImages(winScreen, 0);
            return;
        }            
        firstVisit = 1;
        loadImages(transitionScreen, 0);
    }

    /**
     * Pause menu cursor, clamped to 0..2.
     */
    static void movePauseMenuCursor(byte direction)
    {
        switch (direction)
        {
            case 1:

                menuCursor = (byte) (menuCursor == 0 ? 0 : menuCursor - 1);
                break;
            case 2:
                menuCursor = (byte) (menuCursor == 2 ? 2 : menuCursor + 1);
                break;
        }
    }

    /**
     * One map tick for every entity. Off-screen ones are re-armed for an encounter and revived
     * when few remain. Visible, living non-hero ones wander and, on contact with the hero, open
     * the dialogue for their kind. Screen positions are then refreshed for every entity, the hero
     * included.
     */
    static void updateMonsters() throws Exception
    {
        for (byte index = (byte) (sprites.length - 1); index >= 0; index--)
        {
            if (sprites[index].drawX + cellSize <= 0 || sprites[index].drawX >= viewWidth
                    || sprites[index].drawY + hitHeight <= 0 || sprites[index].drawY >= viewHeight)
            {
                Monster.sprites[index].spawnPending = true;
                if (Monster.monsterCount <= 5 && sprites[index].hp <= 0)
                {
                    Monster.sprites[index].hp = Monster.sprites[index].maxHp;
                }
            }
            else if (sprites[index].kind != 1 && sprites[index].hp > 0)
            {
                if (sprites[index].kind == 15 && specialHidden)
                {
                    continue;
                }
                if (sprites[index].kind == 9 && specialHidden)
                {
                    continue;
                }
                // A 3% chance per tick to face a random direction.
                if (Math.abs(random.nextInt() % 100) < 3)
                {
                    sprites[index].facing = (byte) Math.abs(random.nextInt() % 4);
                }
                sprites[index].idleTicks++;
                if (sprites[index].idleTicks < 150)
                {
                    sprites[index].moveByDirection(sprites[index].facing);
                }
                else if (sprites[index].idleTicks > 200)
                {
                    sprites[index].idleTicks = 0;
                }
                // Contact means both axis distances are within one tile.
                if (Math.abs(sprites[index].worldX - hero.worldX) <= cellSize
                        && Math.abs(sprites[index].worldY - hero.worldY) <= cellSize)
                {
                    // The opponent is healed on each contact, so it enters a fight at full hp.
                    sprites[index].hp = sprites[index].maxHp;
                    switch (sprites[index].kind)
                    {
                        // A boss on its own stage opens its dialogue once. fightFlag[0] = 2 makes
                        // nextDialogLine start the fight when that dialogue ends. Off its stage it
                        // is handled like a thug.
                        case 8:
                            if (stage == 2)
                            {
                                if (sprites[index].spawnPending)
                                {
                                    dialogLines = Player2.tianjiDialogue();
                                    showBox((short) 40, (short) 150, (short) 120, (short) 37);
                                    combatants[1] = sprites[index];
                                    sprites[index].spawnPending = false;
                                    fightFlag[0] = 2;
                                    screenState = dialogScreen;
                                }
                            }
                            else
                            {
                                encounterMonster(sprites[index]);
                            }
                            break;
                        case 9:
                            if (stage == 5)
                            {
                                if (sprites[index].spawnPending)
                                {
                                    dialogLines = Player2.lei8Dialogue();
                                    showBox((short) 40, (short) 150, (short) 120, (short) 37);
                                    combatants[1] = sprites[index];
                                    sprites[index].spawnPending = false;
                                    fightFlag[0] = 2;
                                    screenState = dialogScreen;
                                }
                            }
                            else
                            {
                                encounterMonster(sprites[index]);
                            }
                            break;
                        case 10:
                            if (stage == 3)
                            {
                                if (sprites[index].spawnPending)
                                {
                                    dialogLines = Player2.dafeiDialogue();
                                    showBox((short) 40, (short) 150, (short) 120, (short) 37);
                                    combatants[1] = sprites[index];
                                    sprites[index].spawnPending = false;
                                    fightFlag[0] = 2;
                                    screenState = dialogScreen;
                                }
                            }
                            else
                            {
                                encounterMonster(sprites[index]);
                            }
                            break;
                        case 11:
                            if (stage == 4)
                            {
                                if (sprites[index].spawnPending)
                                {
                                    dialogLines = Player2.kuaitouDialogue();
                                    showBox((short) 40, (short) 150, (short) 120, (short) 37);
                                    combatants[1] = sprites[index];
                                    sprites[index].spawnPending = false;
                                    fightFlag[0] = 2;
                                    screenState = dialogScreen;
                                }
                            }
                            else
                            {
                                encounterMonster(sprites[index]);
                            }
                            break;
                       case 12:
                            if (stage == 6)
                            {
                                if (sprites[index].spawnPending)
                                {
                                    dialogLines = Player2.niuMeetingDialogue();
                                    showBox((short) 40, (short) 150, (short) 120, (short) 37);
                                    combatants[1] = sprites[index];
                                    sprites[index].spawnPending = false;
                                    fightFlag[0] = 2;
                                    screenState = dialogScreen;
                                }
                            }
                            else
                            {
                                encounterMonster(sprites[index]);
                            }
                            break;
                        case 13:
                            if (sprites[index].spawnPending)
                            {
                                dialogLines = Player2.niuLine();
                                showBox((short) 40, (short) 150, (short) 120, (short) 37);
                                combatants[1] = sprites[index];
                                sprites[index].spawnPending = false;
                                fightFlag[0] = 2;
                                screenState = dialogScreen;
                            }
                            break;
                        // The girl opens stage-specific lines without setting fightFlag or an
                        // opponent.
                        case 14:
                            if (sprites[index].spawnPending)
                            {
                                switch (stage)
                                {
                                    case 1:
                                        dialogLines = Player2.getGirlTalk1Text();
                                        break;
                                    case 2:
                                        dialogLines = Player2.girlTalkBangPlan();
                                        break;
                                    case 3:
                                        dialogLines = Player2.girlTalkTianjiReformed();
                                        break;
                                    case 4:
                                        dialogLines = Player2.girlTalkSafety();
                                        break;
                                    case 5:
                                        dialogLines = Player2.girlTalkInvite();
                                        break;
                                    case 6:
                                        dialogLines = Player2.girlTalkKidnap();
                                        break;
                                }
                                showBox((short) 40, (short) 150, (short) 120, (short) 37);
                                sprites[index].spawnPending = false;
                                screenState = dialogScreen;
                            }
                            break;
                        // The elder's dialogue ends the stage: nextAction 1 makes nextDialogLine
                        // open the pass screen.
                        case 15:
                            if (sprites[index].spawnPending)
                            {
                                dialogLines = Player2.oldBoDialogue();
                                showBox((short) 40, (short) 150, (short) 120, (short) 37);
                                nextAction = 1;
                                sprites[index].spawnPending = false;
                                screenState = dialogScreen;
                            }
                            break;
                        // Every other kind, including bosses met off their own stage, goes through
                        // encounterMonster.
                        default:
                            encounterMonster(sprites[index]);
                    }
                }
            }
            // Runs for every entity, so off-screen entities keep a current screen position for
            // culling.
            sprites[index].drawX = (short) (sprites[index].worldX - cameraX);
            sprites[index].drawY = (short) (sprites[index].worldY - cameraY);
        }
    }

    /**
     * Bubble-sorts sprites so entries with a larger drawY come first. drawSprites paints from the
     * last index down, so entities lower on screen are painted later and overlap those above. A
     * pair is swapped only while sprites[outer] is on screen.
     */
    static void sortSprites()
    {
        for (byte outer = (byte) (sprites.length - 1); outer > 0; outer--)
        {
            for (byte inner = 0; inner < outer; inner++)
            {
                if (sprites[outer].drawX + cellSize > 0
                        && sprites[outer].drawX < viewWidth
                        && sprites[outer].drawY + hitHeight > 0
                        && sprites[outer].drawY < viewHeight
                        && sprites[inner].drawY < sprites[inner + 1].drawY)
                {
                    Monster tmp = sprites[inner];
                    sprites[inner] = sprites[inner + 1];
                    sprites[inner + 1] = tmp;
                }
            }
        }
    }

    /**
     * One battle tick. It first settles defeat or victory, then starts the enemy's turn, then
     * advances the hero's and the enemy's animation phases, which deal damage at their peak frame.
     * Defeat opens the defeat dialogue; victory pays out and goes to the loot screen, or on a
     * boss's own stage to that boss's after-fight dialogue.
     */
    static void updateBattle() throws Exception
    {
        if (hero.hp <= 0)
        {
            hero.animFrame = 1;
            combatants[1].animFrame = 1;
            needRedraw = true;
            // nextAction 2 makes nextDialogLine end the game after this dialogue.
            dialogLines = Player2.heroDefeatDialogue();
            showBox((short) 40, (short) 145, (short) 120, (short) 37);
            nextAction = 2;
            screenState = defeatScreen;
            hero.screenX = 20;
            combatants[1].screenX = 107;
            return;
        }
        if (combatants[1].hp <= 0)
        {
            combatants[1].animFrame = 1;
            hero.animFrame = 1;
            needRedraw = true;
            monsterCount--;
            // levelExperience is progress toward the next level, shown as n/100; experience is the
            // running total.
            hero.levelExperience += combatants[1].experience;
            hero.experience += combatants[1].experience;
            hero.gold += combatants[1].gold;
            // The rewards are added before hero.levelUp is called.
            hero.levelUp();
            switch (combatants[1].kind)
            {
                case 8:
                    if (stage == 2)
                    {
                        dialogLines = Player2.tianjiApologyDialogue();
                        showBox((short) 40, (short) 6, (short) 120, (short) 37);
                        nextAction = 1;
                        screenState = dialogScreen;
                        return;
                    }
                   break;
                case 9:
                    if (stage == 5)
                    {
                        dialogLines = Player2.lei8TalkDialogue();
                        showBox((short) 40, (short) 6, (short) 120, (short) 37);
                        nextAction = 1;
                        screenState = dialogScreen;
                        return;
                    }
                    break;
                case 10:
                    if (stage == 3)
                    {
                        dialogLines = Player2.dafeiDefeatDialogue();
                        showBox((short) 40, (short) 6, (short) 120, (short) 37);
                        nextAction = 1;
                        screenState = dialogScreen;
                        return;
                    }
                    break;
                case 11:
                    if (stage == 4)
                    {
                        dialogLines = Player2.kuaitouTalkDialogue();
                        showBox((short) 40, (short) 6, (short) 120, (short) 37);
                        nextAction = 1;
                        screenState = dialogScreen;
                        return;
                    }
                    break;
                 case 12:
                    if (stage == 6)
                    {
                        dialogLines = Player2.niuEndDialogue();
                        showBox((short) 40, (short) 6, (short) 120, (short) 37);
                        nextAction = 1;
                        screenState = dialogScreen;
                        return;
                    }
                    break;
            }
            screenState = lootScreen;
            hero.screenX = 20;
            combatants[1].screenX = 107;
            return;
        }
        // A stunned enemy loses the turn and the player acts next; otherwise the enemy starts
        // walking in.
        if (battleState == 1)
        {
            if (combatants[1].attackState == 2)
            {
                battleState = 0;
                needRedraw = true;
                combatants[1].attackState = 0;
            }
            else
            {
                combatants[1].animState = 2;
            }
        }
        switch (hero.animState)
        {
            // Idle: standing frames 0 and 1 alternate at the resting x.
            case 1:
                hero.screenX = 20;
                hero.animFrame = (byte) (hero.animFrame == 0 ? 1 : 0);
                break;
            // Walking in: from x 20 in steps of 6 up to 80 (ten steps), then the strike begins.
            case 2:
                hero.animFrame = (byte) (hero.animFrame == 4 ? 2 : hero.animFrame + 1);
                if (hero.screenX < 75)
                {
                    hero.screenX = (short) (hero.screenX + 6);
                }
                else
                {
                    hero.animState = 3;
                    hero.animFrame = 5;
                }
                break;
            // Strike: on frame 6 the hit lands through hero.attack, the enemy reacts and the turn
            // passes. Frame 8 after the attack gets an 800 ms pause, otherwise 350 ms.
            case 3:
                hero.animFrame = (byte) (hero.animFrame == 5 ? 6 : 5);
                if (hero.animFrame == 6)
                {
                    hero.attack(random, combatants[1]);
                    hero.animState = 1;
                    combatants[1].animState = 4;
                    combatants[1].animFrame = 6;
                    battleState = 1;
                    if (hero.animFrame == 8)
                    {
                        GameCanvas.frameDelay = 800;
                    }
                    else
                    {
                        GameCanvas.frameDelay = 350;
                    }
                }
                break;
            // Hit reaction: the hero returns to standing frame 0 in the same tick.
            case 4:
                hero.animFrame = 7;
                hero.animState = 1;
                hero.animFrame = 0;
                break;
        }
        // The enemy's phases mirror the hero's: it walks from x 107 in steps of 6 to 47, then
        // strikes on frame 5 through strikeHero. battleState 4 during the strike keeps the walk
        // from restarting.
        switch (combatants[1].animState)
        {
            case 1:
                combatants[1].screenX = 107;
                combatants[1].animFrame = (byte) (combatants[1].animFrame == 0 ? 1 : 0);
                break;
            case 2:
                combatants[1].animFrame = (byte) (combatants[1].animFrame == 2 ? 3 : 2);
                if (combatants[1].screenX > 50)
                {
                    combatants[1].screenX = (short) (combatants[1].screenX - 6);
                }
                else
                {
                    combatants[1].animState = 3;
                    combatants[1].animFrame = 5;
                    battleState = 4;
                }
                break;
            case 3:
                combatants[1].animFrame = (byte) (combatants[1].animFrame == 4 ? 5 : 4);
                if (combatants[1].animFrame == 5)
                {
                    combatants[1].strikeHero(random, hero);
                    combatants[1].animState = 1;
                    hero.animState = 4;
                    // strikeHero sets frame 7 for a special, which gets the longer pause.
                    if (combatants[1].animFrame == 7)
                    {
                        GameCanvas.frameDelay = 800;
                    }
                    else
                    {
                        GameCanvas.frameDelay = 350;
                    }
                    hero.animFrame = 7;
                    battleState = 0;
                    needRedraw = true;
                }
                break;
            // Hit reaction for the enemy: frame 6 for one tick, then idle.
            case 4:
                combatants[1].animFrame = 6;
                combatants[1].animState = 1;
                break;
        }
    }

    /**
     * Starts the hero's attack once per player turn. Weapon ids 5..8 strike from where the hero
     * stands, and other weapons walk in first. Clearing needRedraw blocks a second start until the
     * enemy has struck back.
     */
    private static void startHeroAttack()
    {
        if (battleState == 0 && needRedraw)
        {
            if (hero.mainSlot >= 5 && hero.mainSlot <= 8)
            {
                hero.animState = 3;
            }
            else
            {
                hero.animState = 2;
                hero.animFrame = 2;
            }
            needRedraw = false;
        }
    }

    /**
     * Fills itemList for shopKind: 1 lists every weapon and armor id, 2 the three consumables, and
     * 3 every id the hero holds at least one of, in id order. Any other kind leaves it null.
     */
    static void buildItemList()
    {
        itemList = null;
        if (shopKind == 1)
        {
            itemList = new byte[]
            {
                1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12
            };
        }
        else if (shopKind == 2)
        {
            itemList = new byte[]
            {
                13, 14, 15
            };
        }
        else if (shopKind == 3)
        {
            Vector ownedItems = new Vector(1);
            for (byte index = 0; index < hero.itemCounts.length; index++)
            {
                if (hero.itemCounts[index] > 0)
                {
                    ownedItems.addElement(new Integer(index));
                }
            }
            itemList = new byte[ownedItems.size()];
            for (byte index = 0; index < itemList.length; index++)
            {
                itemList[index] = ((Integer) ownedItems.elementAt(index)).byteValue();
            }
            return;
        }
    }

    /**
     * Clears all twenty image slots first, so the previous screen's images can be freed before the
     * next group loads. It then loads the group and sets screenState to it; groups without a case
     * only clear the images and switch screen. If a load fails, the exception is printed and the
     * final switch to the group's screen is skipped.
     */
    static void loadImages(byte group, int extra)
    {
        images[0] = null;
        images[1] = null;
        images[2] = null;
        images[3] = null;
        images[4] = null;
        images[5] = null;
        images[6] = null;
        images[7] = null;
        images[8] = null;
        images[9] = null;
        images[10] = null;
        images[11] = null;
        images[12] = null;
        images[13] = null;
        images[14] = null;
        images[15] = null;
        images[16] = null;
        images[17] = null;
        images[18] = null;
        images[19] = null;
        try
        {
            switch (group)
            {
                case menuScreen:
                    images[0] = XteaCodec.loadImage("menu");
                    break;
                // Slot n holds the map sheet for entity kind n, since drawSprites indexes
                // images[kind]; kinds 4 and 5 share one sheet.
                case mapScreen:
                    System.gc();
                    images[0] = XteaCodec.loadImage("map");
                    images[1] = XteaCodec.loadImage("niao");
                    images[2] = XteaCodec.loadImage("ruffian");

                    images[3] = XteaCodec.loadImage("cateran");

                    images[4] = XteaCodec.loadImage("robber");
                    images[5] = images[4];

                    images[6] = XteaCodec.loadImage("localruffian");
                    images[7] = XteaCodec.loadImage("localtyrant");


                    images[8] = XteaCodec.loadImage("boss1");

                    images[9] = XteaCodec.loadImage("boss2");

                    images[10] = XteaCodec.loadImage("boss3");

                    images[11] = XteaCodec.loadImage("boss4");

                    images[12] = XteaCodec.loadImage("boss5");

                    images[13] = XteaCodec.loadImage("boss6");

                    images[14] = XteaCodec.loadImage("girl");
                    images[15] = XteaCodec.loadImage("elder");
                    images[16] = XteaCodec.loadImage("head");
                    images[17] = XteaCodec.loadImage("prop");
                    images[18] = XteaCodec.loadImage("number");
                    images[19] = XteaCodec.loadImage("dialogframe");
                    break;
                // Shows the loading screen and forces a synchronous repaint after each image so
                // the bar advances; 20 steps of 5 fill it. Fighter slots match kind, and slots 1,
                // 14 and 15 hold the hero's sheets per weapon.
                case battleScreen:
                    System.gc();
                    screenState = loadingScreen;
                    images[0] = XteaCodec.loadImage("combatsence1");
                    loadProgress += 5;
                    PoMIDlet.canvas.repaint();
                    PoMIDlet.canvas.serviceRepaints();
                    images[16] = XteaCodec.loadImage("head");
                    loadProgress += 5;
                    PoMIDlet.canvas.repaint();
                    PoMIDlet.canvas.serviceRepaints();
                    images[17] = XteaCodec.loadImage("prop");
                    loadProgress += 5;
                    PoMIDlet.canvas.repaint();
                    PoMIDlet.canvas.serviceRepaints();
                    images[18] = XteaCodec.loadImage("number");
                    loadProgress += 5;
                    PoMIDlet.canvas.repaint();
                    PoMIDlet.canvas.serviceRepaints();
                    images[19] = XteaCodec.loadImage("dialogframe");
                    loadProgress += 5;
                    PoMIDlet.canvas.repaint();
                    PoMIDlet.canvas.serviceRepaints();
                    images[1] = XteaCodec.loadImage("cniaofist");
                    loadProgress += 5;
                    PoMIDlet.canvas.repaint();
                    PoMIDlet.canvas.serviceRepaints();
                    images[14] = XteaCodec.loadImage("cniaowand");
                    loadProgress += 5;
                    PoMIDlet.canvas.repaint();
                    PoMIDlet.canvas.serviceRepaints();
                    images[15] = XteaCodec.loadImage("cniaogun");
                    loadProgress += 5;
                    PoMIDlet.canvas.repaint();
                    PoMIDlet.canvas.serviceRepaints();

                    images[2] = XteaCodec.loadImage("cruffian");

                    loadProgress += 5;
                    PoMIDlet.canvas.repaint();
                    PoMIDlet.canvas.serviceRepaints();
                    images[3] = XteaCodec.loadImage("ccateran");
                    loadProgress += 5;
                    PoMIDlet.canvas.repaint();
                    PoMIDlet.canvas.serviceRepaints();

                    images[4] = XteaCodec.loadImage("cringleader");

                    loadProgress += 5;
                    PoMIDlet.canvas.repaint();
                    PoMIDlet.canvas.serviceRepaints();
                    images[5] = XteaCodec.loadImage("crobber");

                    loadProgress += 5;
                    PoMIDlet.canvas.repaint();
                    PoMIDlet.canvas.serviceRepaints();
                    images[6] = XteaCodec.loadImage("clocalruffian");
                    loadProgress += 5;
                    PoMIDlet.canvas.repaint();
                    PoMIDlet.canvas.serviceRepaints();
                    images[7] = XteaCodec.loadImage("clocaltyrant");


                    loadProgress += 5;
                    PoMIDlet.canvas.repaint();
                    PoMIDlet.canvas.serviceRepaints();
                    images[8] = XteaCodec.loadImage("cboss1");

                    loadProgress += 5;
                    PoMIDlet.canvas.repaint();
                    PoMIDlet.canvas.serviceRepaints();
                    images[9] = XteaCodec.loadImage("cboss2");

                    loadProgress += 5;
                    PoMIDlet.canvas.repaint();
                    PoMIDlet.canvas.serviceRepaints();
                    images[10] = XteaCodec.loadImage("cboss3");

                    loadProgress += 5;
                    PoMIDlet.canvas.repaint();
                    PoMIDlet.canvas.serviceRepaints();
                    images[11] = XteaCodec.loadImage("cboss4");

                    loadProgress += 5;
                    PoMIDlet.canvas.repaint();
                    PoMIDlet.canvas.serviceRepaints();
                    images[12] = XteaCodec.loadImage("cboss5");

                    loadProgress += 5;
                    PoMIDlet.canvas.repaint();
                    PoMIDlet.canvas.serviceRepaints();
                    images[13] = XteaCodec.loadImage("cboss6");


                    loadProgress += 5;
                    PoMIDlet.canvas.repaint();
                    PoMIDlet.canvas.serviceRepaints();
                    screenState = battleScreen;
                    break;
                case dialogScreen:
                    images[18] = XteaCodec.loadImage("dialogframe");
                    break;
                case passScreen:
                    images[0] = XteaCodec.loadImage("combatsence1");
                    images[1] = XteaCodec.loadImage("cniaowand");
                    break;
                case itemScreen:
                    images[17] = XteaCodec.loadImage("prop");
                    images[18] = XteaCodec.loadImage("number");
                    break;
                case statusScreen:
                    images[16] = XteaCodec.loadImage("head");
                    images[17] = Image.createImage("prop");
                    break;
                case defeatScreen:
                    images[0] = XteaCodec.loadImage("combatsence1");
                    images[19] = XteaCodec.loadImage("dialogframe");
                    images[1] = XteaCodec.loadImage("cniaofist");
                    break;
                case mobileLogoScreen:
                    mobileLogoImage = Image.createImage("/yidong.png");
                    fireBirdImage = Image.createImage("/huoniao.png");
                    break;
            }
            screenState = group;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Opens a stage-specific dialogue the first time contact happens after the sprite came into
     * view. The dialogue builders receive fightFlag, and fightFlag[0] == 1 after the call makes
     * this monster the opponent.
     */
    private static void encounterMonster(Monster monster) throws Exception
    {
        // Stage 1, stage 5 and the remaining stages each use their own dialogue builder.
        if (stage == 1 && monster.spawnPending)
        {
            dialogLines = Player2.randomEncounterDialogue(random, fightFlag, monster);
            showBox((short) 40, (short) 150, (short) 120, (short) 37);
            screenState = dialogScreen;
        }
        else if (stage == 5 && monster.spawnPending)
        {
            dialogLines = Player2.approachDialogue(random, fightFlag, monster); 
            showBox((short) 40, (short) 150, (short) 120, (short) 37);
            screenState = dialogScreen;
        }
        else if (monster.spawnPending)
        {    
            dialogLines = Player2.randomStreetDialogue(random, fightFlag, monster);
            showBox((short) 40, (short) 150, (short) 120, (short) 37);
            screenState = dialogScreen;
        }
        if (fightFlag[0] == 1)
        {
            combatants[1] = monster;
        }
        // Cleared on every contact, so later frames of the same contact do not reopen the
        // dialogue.
        monster.spawnPending = false;
    }

    /**
     * Moves the cursor (1 up, 2 down) within the list and scrolls the seven-row window to keep it
     * visible. With 11 entries, moving down to row 7 sets scrollTop to 1.
     */
    static void moveItemCursor(byte direction)
    {
        if (itemList.length > 0)
        {
            switch (direction)
            {
                case 1:
                    cursor = (byte) (cursor == 0 ? 0 : cursor - 1);
                    if (cursor <= scrollTop)
                    {
                        scrollTop = cursor;
                    }
                    break;
                case 2:
                    cursor = (byte) (cursor >= itemList.length - 1 ? itemList.length - 1 : cursor + 1);
                    if (cursor > scrollTop + 6)
                    {
                        scrollTop = (byte) (cursor - 6);
                    }
                    break;
            }
        }
    }

    /**
     * Action 1 selects: on the inventory it passes the item to hero.equipItem, in a store to
     * hero.buyItem. Action 2 passes an owned item to hero.consumeItem, or in a store opens the
     * payment screen.
     */
    static void applyItemAction(byte action)
    {
        if (action == 1)
        {
            if (shopKind == 3)
            {
                if (itemList.length > 0)
                {
                    hero.equipItem(itemList[cursor]);
                }
                // When screenState is battleScreen here, the turn passes to the enemy.
                if (screenState == battleScreen)
                {
                    battleState = 1;
                }
            }
            else
            {
                hero.buyItem(itemList[cursor]);
            }
        }
        else if (action == 2)
        {
            if (shopKind == 3 && itemList.length > 0)
            {
                hero.consumeItem(itemList[cursor]);
            }
            else if (shopKind == 2 || shopKind == 1)
            {
                screenState = payScreen;
            }
        }
    }

    /**
     * Opens the hero's items from the map, returning there afterwards.
     */
    static void openItemMenu()
    {
        cursor = 0;
        scrollTop = 0;
        shopKind = 3;
        buildItemList();
        nextScreen = mapScreen;
        screenState = itemScreen;
    }

    /**
     * Shows the next dialogue line. When the dialogue is over, it decides what follows: the
     * mission text after the stage intro, the pass screen, game over, a battle, or the map.
     */
    static void nextDialogLine() throws Exception
    {
        lineIndex++;
        if (lineIndex >= dialogLines.length)
            {
                // After the stage intro, extraTextPending chains the stage's mission text once.
                if (stage == 1)
                {    
                    if (extraTextPending)
                    {
                        dialogLines = Player2.getMission1Text();
                        showBox((short) 40, (short) 150, (short) 120, (short) 37);
                        extraTextPending = false;
                        screenState = dialogScreen;
                        return;
                    }
                }
                else if (stage == 2)
                {
                    if (extraTextPending)
                    {
                        dialogLines = Player2.missionTianjiText();
                        showBox((short) 40, (short) 150, (short) 120, (short) 37);
                        extraTextPending = false;
                        screenState = dialogScreen;
                        return;
                    }
                }
                else if (stage == 3)
                {
                    if (extraTextPending)
                    {
                        dialogLines = Player2.missionDafeiText();
                        showBox((short) 40, (short) 150, (short) 120, (short) 37);
                        extraTextPending = false;
                        screenState = dialogScreen;
                        return;
                    }
                }
                else if (stage == 4)
                {
                    if (extraTextPending)
                    {
                        dialogLines = Player2.missionKuaitouText();
                        showBox((short) 40, (short) 150, (short) 120, (short) 37);
                        extraTextPending = false;
                        screenState = dialogScreen;
                        return;
                    }
                }
                else if (stage == 5)
                {
                    if (extraTextPending)
                    {
                        dialogLines = Player2.missionLei8Text();
                        showBox((short) 40, (short) 150, (short) 120, (short) 37);
                        extraTextPending = false;
                        screenState = dialogScreen;
                        return;
                    }
                }
                 else if (stage == 6)
                {
                    if (extraTextPending)
                    {
                        dialogLines = Player2.missionNiuText();
                        showBox((short) 40, (short) 150, (short) 120, (short) 37);
                        extraTextPending = false;
                        screenState = dialogScreen;
                        return;
                    }
                }
                // nextAction is checked before any pending fight, so it takes precedence.
                if (nextAction == 1)
                {
                    loadImages(passScreen, 0);
                }
                else if (nextAction == 2)
                {
                    // Dropping the hero makes the next loadMap create a new one with starting
                    // stats.
                    hero = null;
                    loadImages(gameOverScreen, 0);
                }
                else
                {
                    // Either fight flag starts a battle. The first turn and the backdrop are
                    // picked at random, and the command cursor starts on attack.
                    if (fightFlag[0] == 1 || fightFlag[0] == 2)
                    {
                        fightFlag[0] = 0;
                        combatants[1].animState = 1;
                        hero.animState = 1;
                        battleState = (byte) Math.abs(random.nextInt() % 2);
                        menuCursor = 1;                        
                        backdropKind = (byte) (Math.abs(random.nextInt() % 2) + 1);
                        loadImages(battleScreen, 0);
                    }
                    else
                    {
                    screenState = mapScreen;
                    }
                }
            }
            else
            {
                // More lines remain, so the next one is wrapped.
                wrapDialog();
            }
    }

    /**
     * Draws the decimal digits of value from the number sheet, where each glyph is 4x6 pixels and
     * advances 5. For 35 at x 55, '3' is clipped at x 55 with the sheet drawn at 55 - 12, and '5'
     * at x 60 with the sheet at 60 - 20.
     */
    private static void drawNumber(Graphics graphics, int value, int x, int y)
    {
        String text = String.valueOf(value);
        for (byte index = 0; index < text.length(); index++)
        {
            int digit = text.charAt(index) - 48;
            int digitX = index * 5 + x;
            int srcX = digitX - digit * 4;
            graphics.setClip(digitX, y, 4, 6);
            graphics.drawImage(images[18], srcX, y, 20);
        }
    }

    /**
     * Runnable body for the payment request. Without a hero it reports failure. Otherwise, result
     * 0 from sendToPrimary adds 500 gold and shows success, and any other result shows the failure
     * screen.
     */
    public void run()
    {
        if (hero == null)
        {
            screenState = sendFailedScreen;
        }
        else
        {
            if (checker == null)
            {
                checker = new SmsPayment();
            }
            byte result = checker.sendToPrimary();
            if (result == 1 || result == 2)
            {
                screenState = sendFailedScreen;
            }
            else if (result == 0)
            {
                  screenState = sendOkScreen;
                hero.gold += 500;
            }
            else
            {
                  screenState = sendFailedScreen;
            }
        }
    }
}
