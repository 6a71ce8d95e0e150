/*
 * Runs a tile-map action game on MIDP, with shared state in static fields and one Game instance
 * per role placed by a stage file. InitMap reads a stage into MapData and Roles and paints the
 * starting view into the ImgBuf ring buffer; MoveRole and MoveStep scroll that buffer and DrawMap2
 * copies it to the screen. RoleAi moves the characters and, on contact with the player, opens
 * dialogs; TotalNext ends a dialog by going into combat, passing the stage, ending the game or
 * returning to the map. The State byte picks the screen, and SetState switches it while reloading
 * the ImgRes images. Combat is a turn loop in RunCombat, with Serial choosing the side and Assault
 * computing damage, while the store and item screens work on the idprop list built by SetProp.
 */
package welrira;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instances are the roles placed by the stage file; the Runnable side is used only by run(), the
 * coin purchase.
 */
public class Game implements Runnable {
	/**
	 * Logical key values compared against Key; DOWN and RIGHT are 6 and 5, so they do not follow
	 * the direction numbers used by MoveRole (0 down, 1 up, 2 right, 3 left).
	 */
	static final byte KEY_NULL = 0;
	static final byte KEY_UP = 1;
	static final byte KEY_DOWN = 6;
	static final byte KEY_LEFT = 2;
	static final byte KEY_RIGHT = 5;
	static final byte KEY_SOFT1 = 21;
	static final byte KEY_SOFT2 = 22;
	static final byte KEY_FIRE = 20;

	/**
	 * Serial is whose combat turn it is: 0 the player, 1 the enemy, and 4 while the enemy's strike
	 * plays, which keeps RunCombat from forcing the enemy back to Status 2. TollGate is the stage
	 * 1..6; it picks the map file, the RoleData rows and the stage-only dialogs. State is the
	 * screen being shown and OldState the one an item screen returns to.
	 */
	static byte Key, Serial, MenuIndex, TollGate, State, OldState, CombatSence,
			AboutIndex = 0;
	/**
	 * Combat load progress in percent: SetState adds 5 per combat image, so twenty steps reach
	 * 100. DrawLoading uses the value directly as the bar width in pixels.
	 */
	static short Loading = 0;
	/**
	 * One int per map cell: bits 0-7 hold the bottom tile layer, 8-15 the middle and 16-23 the
	 * top, and 0 in a layer means no tile. InitMap allocates one spare row and column.
	 */
	private static int[][] MapData;
	private static short MapCol, MapRow;
	private static short MapWidth, MapHeight;
	/**
	 * Tile rectangle that DrawMap1 paints, inclusive at both ends; MoveStep recomputes it after
	 * each scroll step.
	 */
	private static byte TileUp, TileDown, TileLeft, TileRight;
	/**
	 * ScreenX/ScreenY are the map pixel at the view's top-left corner. BufX/BufY are the
	 * ring-buffer slot (column 0..11, row 0..13) holding the view's top-left tile, and TileX/TileY
	 * are the pixel offset inside that tile; DrawMap2 uses these four to cut ImgBuf at its seam.
	 * OffX/OffY are zero or the negative sub-tile offset used by DrawMap1.
	 */
	private static short TileX, TileY, OffX, OffY, ScreenX, ScreenY, BufX, BufY;
	/**
	 * Gate for the player's combat action: RunNiAo acts only while it is set and then clears it.
	 * RunCombat sets it again when the turn comes back or the fight ends, and InitMap also sets
	 * it.
	 */
	static boolean Lock;
	/**
	 * While set, roles with Id 9 and 15 are neither drawn nor moved. InitMap sets it on stages 1
	 * and 5 only, and only when HideLock is 1.
	 */
	static boolean HideFlag;
	/**
	 * Only index 1 is used: the opponent of the current or coming fight, set when a dialog leads
	 * into combat and read throughout combat.
	 */
	private static Game[] SerialRole = new Game[2];
	static String Hint = "";
	/**
	 * Number of roles loaded for the stage, player included. It drops by one per defeated enemy,
	 * and once it is 5 or less RoleAi revives dead roles that are off screen.
	 */
	private static short RoleCount = 0;
	/**
	 * Payment helper for run(), which recreates it if it is null.
	 */
	static MsgPay mp = new MsgPay();
	/**
	 * Effect text of the selected item and its scrolling x position; DrawThing advances the
	 * position on each call.
	 */
	static String Pe;
	private static short PeX;
	/**
	 * buyflag picks the message on the item screen: 1 shows the scrolling effect text, 2..5 show
	 * fixed notices. idprop lists the item ids on that screen and is built by SetProp from
	 * propflag (1 equipment store, 2 consumable shop, 3 the player's own items). HideLock lets
	 * InitMap set HideFlag, and PassTollgate sets it back to 1 on each stage change.
	 */
	static byte buyflag = 1, idprop[], propflag, HideLock = 1;
	/**
	 * The player role. It survives stage changes because InitMap only moves it, and it is set to
	 * null on game over so that the next InitMap creates a new one.
	 */
	static Playerer NiAo;
	/**
	 * MapX/MapY are the role's map position in pixels, PaintX/PaintY are that position minus
	 * ScreenX/ScreenY, and CombatX/CombatY are its place on the combat screen. NonceLife is
	 * current life and TotalLife the maximum. Count drives the walk/rest cycle in RoleAi.
	 */
	protected short MapX, MapY, PaintX, PaintY, CombatX, CombatY, AttackPower,
			RecoveryPower, NonceLife, TotalLife, Money, Experience, Count;
	/**
	 * Id selects the role's type, its sprite slot in ImgRes and its head portrait; the player is
	 * 1. Direction is 0 down, 1 up, 2 right or 3 left and picks the sheet row, while Frame picks
	 * the column. Status is the combat animation step. Fettle1 is a combat condition: 1 halves the
	 * next attack, 2 skips a turn and 3 blocks the special moves in Assault.
	 */
	protected byte Id, Status, Frame, StepX, StepY, Direction, Fettle1,
			Fettle2, Fettle3;
	/**
	 * DialogEnd is true while a role may start a dialog. It is cleared once the role has talked
	 * and set again when the role is off screen.
	 */
	protected boolean FlagAi, DialogEnd;
	/**
	 * Stage change animation: EffectFlag 1 closes the screen and 2 opens it, while EffectY1 and
	 * EffectY2 are the heights of the two bars drawn by DrawEffect.
	 */
	static short EffectFlag = 1, EffectY1 = 0, EffectY2 = 0;
	/**
	 * Scroll state of the intro text: StartX/StartY are the top-left of the text block, and
	 * CountX/CountY are the character column and line reached while laying it out.
	 */
	static short CountX = 0, CountY = 0, StartX = 8, StartY = 88;
	static boolean IntroFlag = true;
	/**
	 * PartIndex is the first shown line of the current paragraph and TotalIndex is the paragraph
	 * within TotalDialog; TrigonUp/TrigonDown show the scroll arrows.
	 */
	private static byte PartIndex, TotalIndex;
	private static boolean TrigonUp, TrigonDown;
	private static String[] PartDialog, TotalDialog;
	static String[] Intro;
	private static short DialogX, DialogY, DialogWidth, DialogHeight;
	private static Game[] Roles;
	/**
	 * One-element array so the dialog builders in Playerer can report back through element 0; a
	 * value of 1 or 2 there means the dialog ends in a fight with SerialRole[1].
	 */
	private static byte DialogFlag[] = new byte[1];
	/**
	 * DialogFlag1 lets DialogTrigger1 show the stage opening dialog once; DialogFlag2 then lets
	 * TotalNext chain one follow-up dialog after it.
	 */
	private static boolean DialogFlag1, DialogFlag2;
	/**
	 * Decides what happens when a dialog ends: 1 passes the stage, 2 ends the game, and 0 returns
	 * to the map or goes into a fight.
	 */
	static byte TaskFlag;

	/**
	 * The map view is 176 by 208 pixels (11 by 13 tiles), while full-screen pages are cleared to
	 * 176 by 204.
	 */
	static final short GAME_WIDTH = 176;
	static final short GAME_HEIGHT = 208;
	static final short SCREEN_WIDTH = 176;
	static final short SCREEN_HEIGHT = 204;
	private static final short TILE_WIDTH = 16;
	private static final short TILE_HEIGHT = 16;
	private static final short TILE_COL = 11;
	private static final short TILE_ROW = 13;
	private static final short ROLE_WIDTH = 16;
	private static final short ROLE_HEIGHT = 32;

	private static final byte HV_CENTER = 3;

	private static final short FONT_WIDTH = 16;
	private static final short FONT_HEIGHT = 20;

	private static Graphics Bg;
	/**
	 * Ring buffer for the map, 12 by 14 tiles (192 by 224 pixels). It is one tile larger than the
	 * view each way, so a partly scrolled edge row and column fit; Bg draws into it.
	 */
	static Image ImgBuf = Image.createImage(12 * TILE_WIDTH,
			14 * TILE_HEIGHT);
	static {
		Bg = ImgBuf.getGraphics();
	}
	private static Random r = new Random();

	static final byte STATE_MAIN = 1;
	static final byte STATE_GAME = 2;
	static final byte STATE_COMBAT = 3;
	static final byte STATE_DIALOG = 4;
	static final byte STATE_PASS = 5;
	static final byte STATE_THING = 6;
	static final byte STATE_NIAO = 7;
	static final byte STATE_OVER = 8;
	static final byte STATE_ABOUT = 9;
	static final byte STATE_WIN = 10;
	static final byte STATE_INTRO = 11;
	static final byte STATE_TOLL = 12;
	static final byte STATE_EFFECT = 13;
	static final byte STATE_MENU = 14;
	static final byte STATE_PAUSE = 15;
	static final byte STATE_HELP = 16;
	static final byte STATE_END = 17;
	static final byte STATE_RESULT = 18;
	static final byte STATE_LOADING = 19;
	static final byte STATE_YIDONG = 20;
	static final byte STATE_BBS = 21;
	static final byte STATE_SOUND = 22;
	static final byte STATE_HINT = 23;
	static final byte STATE_SHOPPINT = 24;
	static final byte STATE_SENDING = 25;
	static final byte STATE_SENDFAIL = 26;
	static final byte STATE_SENDSUCCESS = 27;

	/**
	 * MIDP anchor values: TOP is 16, BOTTOM 32, LEFT 4, RIGHT 8 and HCENTER 1. So 20 is TOP|LEFT,
	 * 36 BOTTOM|LEFT, 40 BOTTOM|RIGHT, 17 TOP|HCENTER, 33 BOTTOM|HCENTER and 24 TOP|RIGHT, while
	 * HV_CENTER 3 is HCENTER|VCENTER.
	 */
	static final byte TOP_LEFT = 20;
	private static final byte BOTTOM_LEFT = 36;
	private static final byte BOTTOM_RIGHT = 40;
	private static final byte TOP_HCENTER = 17;
	private static final byte BOTTOM_HCENTER = 33;
	private static final byte TOP_RIGHT = 24;

	/**
	 * Image slots, reloaded by SetState for each screen. On the map and in combat, slots 1..13 are
	 * indexed by role Id, slot 16 holds the head portraits, 17 the item icon strip and 18 the
	 * digit strip; several slots share one image.
	 */
	private static Image[] ImgRes = new Image[20];
	static Image ImgBbs, ImgYd;
	/**
	 * thingindex is the selected entry in idprop, and thingstart is the first of the seven rows
	 * shown.
	 */
	static byte thingindex, thingstart;

	/**
	 * Builds a map role from its code in the stage file and its tile position. Example: code 195
	 * gives (195-186)/4 = 2, so Id is 3 and Direction is 9 - 8 = 1. Enemy stats come from the row
	 * of the current TollGate, which must be 1..6, because row 0 would give a zero range and the %
	 * below would throw.
	 */
	Game(short index, short y, short x) {

		// Boss rows indexed by Id - 7 (Id 8 uses row 1 through Id 13 using row 6), holding attack
		// low, attack high, recovery, life, experience and money. The attack draw falls in [low,
		// high), so rows whose high is low + 1 give a fixed attack.
		short RoleData1[][] = { { 0, 0, 0, 0, 0, 0 },
				{ 80, 81, 15, 150, 70, 80 }, { 100, 101, 20, 160, 75, 85 },
				{ 120, 121, 30, 180, 80, 90 }, { 150, 151, 40, 190, 85, 95 },
				{ 180, 181, 50, 200, 90, 100 }, { 90, 91, 50, 300, 100, 1000 } };

		// Normal enemy rows by stage: attack low, attack high, recovery, life, money and
		// experience. Money and experience come in the opposite order to the boss rows, as the
		// assignments below show.
		short RoleData2[][] = { { 0, 0, 0, 0, 0, 0 }, { 25, 35, 5, 80, 25, 30 },
				{ 30, 40, 6, 90, 28, 35 }, { 35, 45, 10, 100, 30, 40 },
				{ 40, 50, 12, 110, 32, 45 }, { 45, 55, 15, 120, 33, 50 },
				{ 50, 60, 20, 130, 38, 60 } };

		// role codes in the map start at 186, four facing directions per role
		byte temp = (byte) (((index - 186) / 4) * 4);
		Direction = (byte) (index - 186 - temp);
		Id = (byte) (((index - 186) / 4) + 1);
		Frame = 1;

		FlagAi = true;
		DialogEnd = true;

		// Player stats, for the Id 1 codes 186..189.
		if (Id == 1) {
			AttackPower = 30;
			RecoveryPower = 10;
			NonceLife = 100;
			TotalLife = NonceLife;
			Money = 3000;
			Experience = 0;
			CombatX = 20;
			CombatY = 94;
			StepX = StepY = 4;
		} else if (Id >= 2 && Id <= 13) {

			// Attack is low + |rand % (high - low)|, so stage 3 gives 35 plus 0..9, that is
			// 35..44.
			AttackPower = (short) (Math.abs(r.nextInt()
					% (RoleData2[TollGate][1] - RoleData2[TollGate][0])) + RoleData2[TollGate][0]);
			RecoveryPower = RoleData2[TollGate][2];
			NonceLife = RoleData2[TollGate][3];
			TotalLife = NonceLife;
			Money = RoleData2[TollGate][4];
			Experience = RoleData2[TollGate][5];
			CombatX = 107;
			CombatY = 94;
			StepX = StepY = 4;

			// bosses of their own stage use the boss table
			if (Id == 8 && TollGate == 2) {

				AttackPower = (short) (Math.abs(r.nextInt()
						% (RoleData1[Id - 7][1] - RoleData1[Id - 7][0])) + RoleData1[Id - 7][0]);
				RecoveryPower = RoleData1[Id - 7][2];
				NonceLife = RoleData1[Id - 7][3];

				TotalLife = NonceLife;
				Experience = RoleData1[Id - 7][4];
				Money = RoleData1[Id - 7][5];
			} else if (Id == 9 && TollGate == 5) {

				AttackPower = (short) (Math.abs(r.nextInt()
						% (RoleData1[Id - 7][1] - RoleData1[Id - 7][0])) + RoleData1[Id - 7][0]);
				RecoveryPower = RoleData1[Id - 7][2];
				NonceLife = RoleData1[Id - 7][3];

				TotalLife = NonceLife;
				Experience = RoleData1[Id - 7][4];
				Money = RoleData1[Id - 7][5];
			} else if (Id == 10 && TollGate == 3) {

				AttackPower = (short) (Math.abs(r.nextInt()
						% (RoleData1[Id - 7][1] - RoleData1[Id - 7][0])) + RoleData1[Id - 7][0]);
				RecoveryPower = RoleData1[Id - 7][2];
				NonceLife = RoleData1[Id - 7][3];

				TotalLife = NonceLife;
				Experience = RoleData1[Id - 7][4];
				Money = RoleData1[Id - 7][5];
			} else if (Id == 11 && TollGate == 4) {

				AttackPower = (short) (Math.abs(r.nextInt()
						% (RoleData1[Id - 7][1] - RoleData1[Id - 7][0])) + RoleData1[Id - 7][0]);
				RecoveryPower = RoleData1[Id - 7][2];
				NonceLife = RoleData1[Id - 7][3];

				TotalLife = NonceLife;
				Experience = RoleData1[Id - 7][4];
				Money = RoleData1[Id - 7][5];
			} else if (Id == 12 && TollGate == 6) {

				AttackPower = (short) (Math.abs(r.nextInt()
						% (RoleData1[Id - 7][1] - RoleData1[Id - 7][0])) + RoleData1[Id - 7][0]);
				RecoveryPower = RoleData1[Id - 7][2];
				NonceLife = RoleData1[Id - 7][3];

				TotalLife = NonceLife;
				Experience = RoleData1[Id - 7][4];
				Money = RoleData1[Id - 7][5];
			} else if (Id == 13) {
				AttackPower = (short) (Math.abs(r.nextInt()
						% (RoleData1[Id - 7][1] - RoleData1[Id - 7][0])) + RoleData1[Id - 7][0]);
				RecoveryPower = RoleData1[Id - 7][2];
				NonceLife = RoleData1[Id - 7][3];

				TotalLife = NonceLife;
				Experience = RoleData1[Id - 7][4];
				Money = RoleData1[Id - 7][5];
			}

		} else {
			// Roles past Id 13, such as the Id 14 and 15 characters handled in RoleAi, get life
			// 10000 and a step of 2 instead of 4.
			NonceLife = 10000;
			TotalLife = NonceLife;
			StepX = StepY = 2;
		}

		// Converts the tile column and row to map pixels. PaintX/PaintY use the ScreenX/ScreenY
		// current at construction, which InitMap reads from the stage header before creating
		// roles.
		MapX = (short) (x * TILE_WIDTH);
		MapY = (short) (y * TILE_HEIGHT);

		PaintX = (short) (MapX - ScreenX);
		PaintY = (short) (MapY - ScreenY);

	}

	Game() {
	}

	// checks map borders and blocking tiles in the given direction
	// (0 down, 1 up, 2 right, 3 left)
	private boolean Collide(int d) {
		// A cell is tested only when the role is aligned to the tile grid on the axis it moves
		// along; between tiles each case breaks and the method returns false. Two cells are
		// checked, one for each tile the role's edge overlaps. A cell blocks if its bottom or
		// middle layer holds 1..129, 157, 158, 161, 162, 165, 166 or 170..174; the top layer is
		// never tested. When the player is blocked, Building is called and may open a store.
		short x, y, s0, s1;
		switch (d) {
		case 0:
			// Stops at the map's bottom edge: the role is 32 pixels tall, so with MapHeight 320 it
			// halts at MapY 288.
			if (MapY >= MapHeight - ROLE_HEIGHT)
				return true;
			else if (MapY % TILE_HEIGHT == 0) {
				// Checks the cells below the feet: row (MapY+32)/16 at the columns of the role's
				// right and left edges. Example: MapX 36 and MapY 64 give row 6, then column 51/16
				// = 3 and column 36/16 = 2.
				x = (byte) ((MapX - 1 + TILE_WIDTH) / TILE_WIDTH);
				y = (byte) ((MapY + ROLE_HEIGHT) / TILE_HEIGHT);
				s0 = (short) (MapData[y][x] & 255);
				s1 = (short) ((MapData[y][x] & 65280) >> 8);
				if ((s0 >= 1 && s0 <= 129) || (s1 >= 1 && s1 <= 129)
						|| s0 == 157 || s0 == 158 || s0 == 161 || s0 == 162
						|| s0 == 165 || s0 == 166 || (s0 >= 170 && s0 <= 174)
						|| s1 == 157 || s1 == 158 || s1 == 161 || s1 == 162
						|| s1 == 165 || s1 == 166 || (s1 >= 170 && s1 <= 174)) {
					if (Id == 1) {
						Building(s0, s1);
					}
					return true;
				} else {
					x = (byte) (MapX / TILE_WIDTH);
					s0 = (short) (MapData[y][x] & 255);
					s1 = (short) ((MapData[y][x] & 65280) >> 8);
					if ((s0 >= 1 && s0 <= 129) || (s1 >= 1 && s1 <= 129)
							|| s0 == 157 || s0 == 158 || s0 == 161 || s0 == 162
							|| s0 == 165 || s0 == 166 || (s0 >= 170 && s0 <= 174)
							|| s1 == 157 || s1 == 158 || s1 == 161 || s1 == 162
							|| s1 == 165 || s1 == 166 || (s1 >= 170 && s1 <= 174)) {
						if (Id == 1) {
							Building(s0, s1);
						}
						return true;
					} else {
						return false;
					}
				}
			}
			break;
		case 1:

			if (MapY <= 0) {
				return true;
			} else if (MapY % TILE_HEIGHT == 0) {

				x = (byte) ((MapX - 1 + TILE_WIDTH) / TILE_WIDTH);

				// MapY is a multiple of 16 here, so this row is MapY/16, the row under the role's
				// top edge.
				y = (byte) ((MapY - 1 + TILE_HEIGHT) / TILE_HEIGHT);

				s0 = (short) (MapData[y][x] & 255);
				s1 = (short) ((MapData[y][x] & 65280) >> 8);

				if ((s0 >= 1 && s0 <= 129) || (s1 >= 1 && s1 <= 129)
						|| s0 == 157 || s0 == 158 || s0 == 161 || s0 == 162
						|| s0 == 165 || s0 == 166 || (s0 >= 170 && s0 <= 174)
						|| s1 == 157 || s1 == 158 || s1 == 161 || s1 == 162
						|| s1 == 165 || s1 == 166 || (s1 >= 170 && s1 <= 174)) {
					if (Id == 1) {
						Building(s0, s1);
					}
					return true;
				} else {
					x = (byte) (MapX / TILE_WIDTH);
					s0 = (short) (MapData[y][x] & 255);
					s1 = (short) ((MapData[y][x] & 65280) >> 8);
					if ((s0 >= 1 && s0 <= 129) || (s1 >= 1 && s1 <= 129)
							|| s0 == 157 || s0 == 158 || s0 == 161 || s0 == 162
							|| s0 == 165 || s0 == 166 || (s0 >= 170 && s0 <= 174)
							|| s1 == 157 || s1 == 158 || s1 == 161 || s1 == 162
							|| s1 == 165 || s1 == 166 || (s1 >= 170 && s1 <= 174)) {
						if (Id == 1) {
							Building(s0, s1);
						}
						return true;
					} else {
						return false;
					}
				}

			}
			break;
		case 2:

			if (MapX >= MapWidth - ROLE_WIDTH) {
				return true;
			} else if (MapX % TILE_WIDTH == 0) {

				// Column just right of the role after one step: MapX 32 with StepX 4 gives 52/16 =
				// 3. The rows tested are the one at the feet, (MapY+31)/16, and then (MapY+16)/16.
				x = (byte) ((MapX + TILE_WIDTH + StepX) / TILE_WIDTH);
				y = (short) ((MapY - 1 + ROLE_HEIGHT) / TILE_HEIGHT);
				s0 = (short) (MapData[y][x] & 255);
				s1 = (short) ((MapData[y][x] & 65280) >> 8);
				if ((s0 >= 1 && s0 <= 129) || (s1 >= 1 && s1 <= 129)
						|| s0 == 157 || s0 == 158 || s0 == 161 || s0 == 162
						|| s0 == 165 || s0 == 166 || (s0 >= 170 && s0 <= 174)
						|| s1 == 157 || s1 == 158 || s1 == 161 || s1 == 162
						|| s1 == 165 || s1 == 166 || (s1 >= 170 && s1 <= 174)) {
					if (Id == 1) {
						Building(s0, s1);
					}
					return true;
				} else {
					y = (short) ((MapY + TILE_HEIGHT) / TILE_HEIGHT);
					s0 = (short) (MapData[y][x] & 255);
					s1 = (short) ((MapData[y][x] & 65280) >> 8);
					if ((s0 >= 1 && s0 <= 129) || (s1 >= 1 && s1 <= 129)
							|| s0 == 157 || s0 == 158 || s0 == 161 || s0 == 162
							|| s0 == 165 || s0 == 166 || (s0 >= 170 && s0 <= 174)
							|| s1 == 157 || s1 == 158 || s1 == 161 || s1 == 162
							|| s1 == 165 || s1 == 166 || (s1 >= 170 && s1 <= 174)) {
						if (Id == 1) {
							Building(s0, s1);
						}
						return true;
					} else {
						return false;
					}
				}
			}
			break;
		case 3:
			if (MapX <= 0) {
				return true;
			} else if (MapX % TILE_WIDTH == 0) {
				// Column just left of the role after one step: MapX 32 with StepX 4 gives 28/16 =
				// 1.
				x = (short) ((MapX - StepX) / TILE_WIDTH);
				y = (short) ((MapY - 1 + ROLE_HEIGHT) / TILE_HEIGHT);
				s0 = (short) (MapData[y][x] & 255);
				s1 = (short) ((MapData[y][x] & 65280) >> 8);
				if ((s0 >= 1 && s0 <= 129) || (s1 >= 1 && s1 <= 129)
						|| s0 == 157 || s0 == 158 || s0 == 161 || s0 == 162
						|| s0 == 165 || s0 == 166 || (s0 >= 170 && s0 <= 174)
						|| s1 == 157 || s1 == 158 || s1 == 161 || s1 == 162
						|| s1 == 165 || s1 == 166 || (s1 >= 170 && s1 <= 174)) {
					if (Id == 1) {
						Building(s0, s1);
					}
					return true;
				} else {
					y = (short) ((MapY + TILE_HEIGHT) / TILE_HEIGHT);
					s0 = (short) (MapData[y][x] & 255);
					s1 = (short) ((MapData[y][x] & 65280) >> 8);
					if ((s0 >= 1 && s0 <= 129) || (s1 >= 1 && s1 <= 129)
							|| s0 == 157 || s0 == 158 || s0 == 161 || s0 == 162
							|| s0 == 165 || s0 == 166 || (s0 >= 170 && s0 <= 174)
							|| s1 == 157 || s1 == 158 || s1 == 161 || s1 == 162
							|| s1 == 165 || s1 == 166 || (s1 >= 170 && s1 <= 174)) {
						if (Id == 1) {
							Building(s0, s1);
						}
						return true;
					} else {
						return false;
					}
				}
			}
			break;
		}
		return false;
	}

	/**
	 * Runs one attack by this role. The damage computed at the end is taken from NiAo's life, and
	 * only the Id 2..13 cases add special effects, each at a fixed chance and announced through
	 * Hint.
	 */
	private void Assault(Random r, Game resist) {
		// Armour bonus by GiletTag: tags 10..12 add 10, 15 and 20 to the defence used below.
		short gilet[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 15, 20 };
		// Roll 0..99 for the special-move chances below, where i < 10 is a 10% chance and i < 50 a
		// 50% chance.
		short i = (short) Math.abs(r.nextInt() % 100);
		int tempattack = -1;
		int temprecovery = -1;
		// Fettle1 2 forfeits the attack entirely and is not cleared here; Fettle1 1 halves this
		// attack and is cleared.
		if (Fettle1 == 2) {
			return;
		} else if (Fettle1 == 1) {
			tempattack = AttackPower / 2;
			Fettle1 = 0;
		} else {
			tempattack = AttackPower;
		}

		temprecovery = (NiAo.RecoveryPower + gilet[NiAo.GiletTag]);

		switch (Id) {

		case 2:
			Frame = 5;
			break;
		case 3:
			if (i < 10 && Fettle1 != 3) {
				// steals one of the consumables 13..15
				i = (short) (Math.abs(r.nextInt() % 3) + 13);
				// Nothing is taken when the player holds none of the chosen item, but the special
				// frame and Hint still show.
				if (NiAo.PropNum[i] > 0) {
					NiAo.PropNum[i]--;
				}
				Frame = 7;
				Hint = "\u5929\u4e0b\u65e0\u8d3c,\u4e1c\u897f\u88ab\u76d7";
			} else {
				Frame = 5;
			}
			break;
		case 4:
			Frame = 5;
			break;
		case 5:
			if (i < 10 && Fettle1 != 3) {
				// Takes 5% of the player's money, so 3000 loses 150.
				NiAo.Money -= NiAo.Money / 20;
				Frame = 7;
				Hint = "\u52ab\u5bcc\u6d4e\u8d2b,\u91d1\u94b1\u88ab\u76d7";
			}
			break;
		case 6:
			Frame = 5;
			break;
		case 7:
			if (i < 50 && Fettle1 != 3) {
				Frame = 7;
				temprecovery = (short) (temprecovery / 2);
				Hint = "\u964d\u4f4e\u9632\u5fa1";
			} else {
				Frame = 5;
			}
			break;
		case 8:
			if (i < 15 && Fettle1 != 3) {
				Frame = 7;
				tempattack += tempattack / 2;
				Hint = "\u593a\u547d\u6bd2\u6807";
			} else {
				Frame = 5;
			}
			break;
		case 9:
			Frame = 5;
			break;
		case 10:
			if (i < 15 && Fettle1 != 3) {
				Frame = 7;
				// Sets the player's Fettle1 to 4 here; Id 11 below sets 5.
				NiAo.Fettle1 = 4;
				Hint = "\u88c5\u5907\u5c01\u6740";
			} else {
				Frame = 5;
			}
			break;
		case 11:
			if (i < 15 && Fettle1 != 3) {
				Frame = 7;
				NiAo.Fettle1 = 5;
				Hint = "\u6b66\u529f\u5c01\u6740";
			} else {
				Frame = 5;
			}
			break;
		case 12:
			if (i < 15 && Fettle1 != 3) {
				// Picks with equal chance whether to drop the weapon to tag 0 or the armour to tag
				// 9; nothing changes when that slot is already empty.
				i = (short) Math.abs(r.nextInt() % 2);
				switch (i) {
				case 0:
					if (NiAo.WeaponTag >= 1 && NiAo.WeaponTag <= 8) {
						NiAo.WeaponTag = 0;
					}
					break;
				case 1:
					if (NiAo.GiletTag >= 10 && NiAo.GiletTag <= 12) {
						NiAo.GiletTag = 9;
					}
					break;
				}
				Frame = 7;
				Hint = "\u6697\u9ed1\u7834\u574f,\u88c5\u5907\u88ab\u635f\u574f";
			} else {
				Frame = 5;
			}
			break;
		case 13:
			if (i < 10 && Fettle1 != 3) {
				// A player at a third of full life or more drops to 5, and one below that drops to
				// 0, before the normal damage is applied.
				if (NiAo.NonceLife >= NiAo.TotalLife / 3) {
					NiAo.NonceLife = 5;
				} else {
					NiAo.NonceLife = 0;
				}
				Frame = 7;
				Hint = "\u62fc\u6b7b\u4e00\u51fb";
			} else {
				Frame = 5;
			}
			break;
		}
		// Conditions last a single attack, so this one is cleared here; the Fettle1 2 case has
		// already returned.
		Fettle1 = 0;
		// Random damage factor of 15..25 percent.
		i = (short) (Math.abs(r.nextInt() % 11) + 15);
		// Damage is attack * (100 - defence) / 100, scaled by the factor and doubled, in integer
		// steps. Example: attack 30, defence 20 and factor 20 give 30*80/100 = 24, then 24*20/100
		// = 4, then 4 * 2 = 8. A defence of 100 gives 0.
		i = (short) ((tempattack * (100 - temprecovery) / 100) * i / 100 * 2);

		NiAo.NonceLife -= i;
		// the strongest armour reflects part of the damage
		if (NiAo.GiletTag == 12 && Math.abs(r.nextInt() % 100) < 50) {
			// Reflection is a fifth of the damage, at least 3: damage 8 reflects 1, while damage 4
			// rounds to 0 and so reflects 3.
			i /= 5;
			if (i == 0) {
				i = 3;
			}
			NonceLife -= i;
		}
		if (NiAo.NonceLife < 0) {
			NiAo.NonceLife = 0;
		}
		if (NonceLife < 0) {
			NonceLife = 0;
		}
	}

	// walking up into the weapon store (tile 10) or the shop (tile 7)
	private static void Building(short t0, short t1) {
		// Only a step up (Direction 1) into tile 10 or 7 opens a store. Both branches rebuild
		// idprop and record the map as OldState.
		if ((t0 == 10 || t1 == 10) && NiAo.Direction == 1) {
			thingindex = 0;
			thingstart = 0;
			propflag = 1;
			SetProp();
			OldState = STATE_GAME;
			State = STATE_THING;
		} else if ((t0 == 7 || t1 == 7) && NiAo.Direction == 1) {
			thingindex = 0;
			thingstart = 0;
			propflag = 2;
			SetProp();
			OldState = STATE_GAME;
			State = STATE_THING;
		}
	}

	/**
	 * Switches to a screen and loads the images it needs. Every ImgRes slot is cleared and the
	 * collector is run first, so the old screen's images can be freed before the new ones load.
	 * States without a case load nothing and leave all slots empty. State changes only after
	 * loading succeeds; if a load throws, the trace is printed and State keeps its earlier value,
	 * which is STATE_LOADING for combat.
	 */
	static void SetState(byte states, int togate) {
		ImgRes[0] = null;
		ImgRes[1] = null;
		ImgRes[2] = null;
		ImgRes[3] = null;
		ImgRes[4] = null;
		ImgRes[5] = null;
		ImgRes[6] = null;
		ImgRes[7] = null;
		ImgRes[8] = null;
		ImgRes[9] = null;
		ImgRes[10] = null;
		ImgRes[11] = null;
		ImgRes[12] = null;
		ImgRes[13] = null;
		ImgRes[14] = null;
		ImgRes[15] = null;
		ImgRes[16] = null;
		ImgRes[17] = null;
		ImgRes[18] = null;
		ImgRes[19] = null;
		System.gc();
		try {
			switch (states) {
			case STATE_MAIN:
				ImgRes[0] = Image.createImage("/menu.png");
				ImgYd = null;
				ImgBbs = null;
				break;

			// Map slots follow role Ids: 1 is the player, 2..13 are enemies with shared sheets (3
			// uses 2, 6 uses 5, 7 uses 4, 9 uses 8 and 11 uses 10), and 14 and 15 are the two
			// other characters.
			case STATE_GAME:
				System.gc();
				ImgRes[0] = Image.createImage("/map.png");
				ImgRes[1] = Image.createImage("/niao.png");
				ImgRes[2] = Image.createImage("/ruffian.png");
				ImgRes[3] = ImgRes[2];
				ImgRes[4] = Image.createImage("/ringleader.png");
				ImgRes[5] = Image.createImage("/robber.png");
				ImgRes[6] = ImgRes[5];
				ImgRes[7] = ImgRes[4];
				ImgRes[8] = Image.createImage("/boss1.png");
				ImgRes[9] = ImgRes[8];
				ImgRes[10] = Image.createImage("/boss3.png");
				ImgRes[11] = ImgRes[10];
				ImgRes[12] = Image.createImage("/boss5.png");
				ImgRes[13] = Image.createImage("/boss6.png");
				ImgRes[14] = Image.createImage("/girl.png");
				ImgRes[15] = Image.createImage("/elder.png");
				ImgRes[16] = Image.createImage("/head.png");
				ImgRes[17] = Image.createImage("/prop.png");
				ImgRes[18] = Image.createImage("/number.png");
				ImgRes[19] = Image.createImage("/dialogframe.png");
				break;

			case STATE_COMBAT:
				System.gc();
				// show the loading bar while the combat images come in
				State = STATE_LOADING;
				ImgRes[0] = Image.createImage("/combatsence1.png");
				// Each image adds 5 and forces an immediate repaint, so the loading bar advances
				// while this method is still running; twenty steps reach 100.
				Loading += 5;
				PoMIDlet.displayable.repaint();
				PoMIDlet.displayable.serviceRepaints();
				ImgRes[16] = Image.createImage("/head.png");
				Loading += 5;
				PoMIDlet.displayable.repaint();
				PoMIDlet.displayable.serviceRepaints();
				ImgRes[17] = Image.createImage("/prop.png");
				Loading += 5;
				PoMIDlet.displayable.repaint();
				PoMIDlet.displayable.serviceRepaints();
				ImgRes[18] = Image.createImage("/number.png");
				Loading += 5;
				PoMIDlet.displayable.repaint();
				PoMIDlet.displayable.serviceRepaints();
				ImgRes[19] = Image.createImage("/dialogframe.png");
				Loading += 5;
				PoMIDlet.displayable.repaint();
				PoMIDlet.displayable.serviceRepaints();
				// In combat, slot 1 is the unarmed player sheet, while slots 14 and 15 are the
				// sheets for weapon tags 1..4 and 5..8, as chosen in DrawCombat.
				ImgRes[1] = Image.createImage("/cniaofist.png");
				Loading += 5;
				PoMIDlet.displayable.repaint();
				PoMIDlet.displayable.serviceRepaints();
				ImgRes[14] = Image.createImage("/cniaowand.png");
				Loading += 5;
				PoMIDlet.displayable.repaint();
				PoMIDlet.displayable.serviceRepaints();
				ImgRes[15] = Image.createImage("/cniaogun.png");
				Loading += 5;
				PoMIDlet.displayable.repaint();
				PoMIDlet.displayable.serviceRepaints();
				ImgRes[2] = Image.createImage("/cruffian.png");
				Loading += 5;
				PoMIDlet.displayable.repaint();
				PoMIDlet.displayable.serviceRepaints();
				ImgRes[3] = ImgRes[2];
				Loading += 5;
				PoMIDlet.displayable.repaint();
				PoMIDlet.displayable.serviceRepaints();
				ImgRes[4] = Image.createImage("/cringleader.png");
				Loading += 5;
				PoMIDlet.displayable.repaint();
				PoMIDlet.displayable.serviceRepaints();
				ImgRes[5] = Image.createImage("/crobber.png");
				Loading += 5;
				PoMIDlet.displayable.repaint();
				PoMIDlet.displayable.serviceRepaints();
				ImgRes[6] = ImgRes[5];
				Loading += 5;
				PoMIDlet.displayable.repaint();
				PoMIDlet.displayable.serviceRepaints();
				ImgRes[7] = ImgRes[4];
				Loading += 5;
				PoMIDlet.displayable.repaint();
				PoMIDlet.displayable.serviceRepaints();
				ImgRes[8] = Image.createImage("/cboss1.png");
				Loading += 5;
				PoMIDlet.displayable.repaint();
				PoMIDlet.displayable.serviceRepaints();
				ImgRes[9] = ImgRes[8];
				Loading += 5;
				PoMIDlet.displayable.repaint();
				PoMIDlet.displayable.serviceRepaints();
				ImgRes[10] = Image.createImage("/cboss3.png");
				Loading += 5;
				PoMIDlet.displayable.repaint();
				PoMIDlet.displayable.serviceRepaints();
				ImgRes[11] = ImgRes[10];
				Loading += 5;
				PoMIDlet.displayable.repaint();
				PoMIDlet.displayable.serviceRepaints();
				ImgRes[12] = Image.createImage("/cboss5.png");
				Loading += 5;
				PoMIDlet.displayable.repaint();
				PoMIDlet.displayable.serviceRepaints();
				ImgRes[13] = Image.createImage("/cboss6.png");
				Loading += 5;
				PoMIDlet.displayable.repaint();
				PoMIDlet.displayable.serviceRepaints();
				State = STATE_COMBAT;
				break;

			case STATE_DIALOG:
				ImgRes[18] = Image.createImage("/dialogframe.png");
				break;
			case STATE_PASS:
				ImgRes[0] = Image.createImage("/combatsence1.png");
				ImgRes[1] = Image.createImage("/cniaowand.png");
				break;

			case STATE_THING:
				ImgRes[17] = Image.createImage("/prop.png");
				ImgRes[18] = Image.createImage("/number.png");
				break;
			case STATE_NIAO:
				ImgRes[16] = Image.createImage("/head.png");
				ImgRes[17] = Image.createImage("/prop.png");
				break;
			case STATE_END:
				ImgRes[0] = Image.createImage("/combatsence1.png");
				ImgRes[19] = Image.createImage("/dialogframe.png");
				ImgRes[1] = Image.createImage("/cniaofist.png");
				break;
			case STATE_YIDONG:
				ImgYd = Image.createImage("/yidong.png");
				ImgBbs = Image.createImage("/huoniao.png");
				break;
			}
			State = states;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the title image and a triangle cursor at the row of MenuIndex (0..4). Rows are 14
	 * pixels apart, so MenuIndex 2 puts the triangle between y 147 and y 156.
	 */
	static void DrawMain(Graphics g) {
		g.setClip(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
		g.drawImage(ImgRes[0], 0, 0, TOP_LEFT);
		short x1, y1, x2, y2, x3, y3;
		x1 = 7;
		y1 = (short) (119 + (MenuIndex * 14));
		x2 = 15;
		y2 = (short) (123 + (MenuIndex * 14));
		x3 = 7;
		y3 = (short) (128 + (MenuIndex * 14));

		g.setColor(255, 64, 128);
		g.fillTriangle(x1, y1, x2, y2, x3, y3);

		PoCanvas.repaint = false;
	}

	/**
	 * Starts the player's attack on the player's turn, once per Lock. Unarmed play and weapon tags
	 * 1..4 walk up to the enemy first with Status 2, and RunCombat then plays the animation and
	 * calls Assault.
	 */
	private static void RunNiAo() {
		if (Serial == 0) {
			if (Lock) {
				if (NiAo.WeaponTag >= 1 && NiAo.WeaponTag <= 4) {

					NiAo.Status = 2;
					NiAo.Frame = 2;
				} else if (NiAo.WeaponTag >= 5 && NiAo.WeaponTag <= 8) {
					// guns shoot from where the player stands
					NiAo.Status = 3;
				} else {

					NiAo.Status = 2;
					NiAo.Frame = 2;
				}
				Lock = false;
			}
		}
	}

	/**
	 * Draws the store or item list only when PoCanvas.repaint is set, then scrolls the selected
	 * item's effect text on every call. price, propname and propeffect are indexed by item id:
	 * 1..8 are weapon tags, 10..12 armour tags and 13..15 consumables, while ids 0 and 9 are empty
	 * entries.
	 */
	static void DrawThing(Graphics g) {
		if (PoCanvas.repaint) {
			short price[] = { 0, 135, 400, 670, 870, 200, 400, 680, 950, 0,
					690, 1000, 1400, 80, 200, 400 };
			String propname[] = { "", "\u6a61\u76ae\u8b66\u68cd",
					"\u91d1\u5c5e\u8b66\u68cd", "\u7535\u51fb\u8b66\u68cd",
					"ASP\u8b66\u68cd", "\u50ac\u6cea\u74e6\u65af\u67aa",
					"\u5c04\u7f51\u67aa", "\u6a61\u76ae\u8fde\u5c04\u67aa",
					"\u9ad8\u538b\u6c34\u67aa", "", "\u9632\u523a\u80cc\u5fc3",
					"\u9632\u5f39\u80cc\u5fc3", "\u9632\u5f39\u62a4\u7532",
					"\u5c0f\u7f8e\u4fbf\u5f53", "\u5f3a\u529b\u5957\u9910",
					"cop\u4ed9\u4e39" };
			String propeffect[] = {
					"",
					" +5\u653b\uff0c10%\u53ef\u80fd\u53d1\u6325120\uff05\u7684\u653b\u51fb\u529b",
					" \u88c5\u5907\u7b49\u7ea75\uff0c+6\u653b\uff0c10\uff05\u53ef\u80fd\u53d1\u6325150\uff05\u7684\u653b\u51fb\u529b",
					"\u88c5\u5907\u7b49\u7ea710\uff0c+8\u653b\uff0c15\uff05\u53ef\u80fd\u4ee4\u654c\u4eba\u5728\u4e0b\u4e00\u56de\u5408\u53ea\u53d1\u632550\uff05\u7684\u653b",
					"\u88c5\u5907\u7b49\u7ea720\uff0c+10\u653b\uff0c10\uff05\u53ef\u80fd\u5c06\u654c\u4eba\u76f4\u63a5\u51fb\u5012\uff0c\u4ee4boss\u964d\u4f4e50\uff05\u9632\u5fa1",
					" +5\u653b\uff0c50\uff05\u53ef\u80fd\u4ee4\u654c\u4eba\u5728\u4e0b\u4e00\u56de\u5408\u9632\u5fa1\u529b\u964d\u4f4e20\uff05",
					"\u88c5\u5907\u7b49\u7ea75\uff0c+10\u653b\uff0c15\uff05\u53ef\u80fd\u4ee4\u654c\u4eba\u7684\u5728\u4e0b\u4e00\u56de\u5408\u4e0d\u80fd\u884c\u52a8",
					"\u88c5\u5907\u7b49\u7ea710\uff0c+15\u653b\uff0c30\uff05\u53ef\u80fd\u53d1\u6325120\uff05\u7684\u88c5\u5907\u653b\u51fb\u529b",
					"\u88c5\u5907\u7b49\u7ea720\uff0c+20\u653b\uff0c20\uff05\u53ef\u80fd\u4ee4\u654c\u4eba\u5728\u4e0b\u4e00\u56de\u5408\u4e0d\u80fd\u4f7f\u7528\u7279\u6280",
					"",
					"+10\u9632",
					"\u88c5\u5907\u7b49\u7ea710\uff0c+15\u9632",
					"\u88c5\u5907\u7b49\u7ea720\uff0c+20\u9632\uff0c\u4e14\u670920\uff05\u7684\u4f24\u5bb3\u53cd\u5f39\u4f5c\u7528",
					"\u8865\u884050", "\u8865\u8840100", "\u8865\u6ee1\u8840" };

			g.setClip(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
			g.fillRect(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
			g.setColor(255, 0, 0);
			short x = 88;
			short y = 2;
			switch (propflag) {
			case 1:
				g.drawString("\u6b66\u5668\u88c5\u5907\u5e93", x, y, TOP_HCENTER);
				break;

			case 2:
				g.drawString("\u5c0f\u7f8e\u4fbf\u5229\u5e97", x, y, TOP_HCENTER);
				break;
			case 3:
				g.drawString("\u9053\u5177\u7269\u54c1\u680f", x, y, TOP_HCENTER);
				break;
			}
			g.setColor(0, 0, 0);

			// Draws up to seven rows from thingstart, 18 pixels apart from y 31. Each icon is cut
			// from the strip in slot 17 by shifting the strip id*16 pixels left under a 16-pixel
			// clip, so id 5 at x 10 is drawn at -70.
			for (byte i = thingstart; i < thingstart + 7 && i < idprop.length; i++) {
				x = 10;
				y = (short) ((i - thingstart) * 18 + 31);
				g.setClip(x, y, 16, 16);
				g.drawImage(ImgRes[17], x - idprop[i] * 16, y, TOP_LEFT);
				g.setClip(0, 0, GAME_WIDTH, GAME_HEIGHT);
				g.setColor(255, 255, 255);
				g.drawString(propname[idprop[i]], 50, y, TOP_LEFT);
				// The player's own items show a count; store items show a price.
				if (propflag == 3) {
					g.drawString("x ", 140, y, TOP_LEFT);
					drawnum(g, NiAo.PropNum[idprop[i]], 150, y + 5);
				} else {
					g.drawString("$ ", 140, y, TOP_LEFT);
					drawnum(g, price[idprop[i]], 150, y + 5);
				}
			}
			g.setClip(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
			g.setColor(255, 255, 255);

			if (idprop.length > 0) {
				switch (buyflag) {
				case 1:
					Pe = propeffect[idprop[thingindex]];
					PeX = 50;
					break;
				case 2:
					g.drawString("\u91d1\u94b1\u4e0d\u8db3", 0, 184, BOTTOM_LEFT);
					break;
				case 3:
					g.drawString("\u8d2d\u4e70\u6210\u529f", 0, 184, BOTTOM_LEFT);
					break;
				case 4:
					g.drawString("\u88c5\u5907\u6210\u529f", 0, 184, BOTTOM_LEFT);
					// buyflag 4 with combat as OldState goes straight back to the fight with the
					// attack entry selected.
					if (OldState == STATE_COMBAT) {
						MenuIndex = 1;
						SetState(OldState, 0);
					}
					break;
				case 5:
					g.drawString("\u7b49\u7ea7\u4e0d\u591f", 0, 184, BOTTOM_LEFT);
					break;
				}
			}

			if (idprop.length <= 0) {
				g.setClip(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
				g.setColor(255, 255, 255);
				g.drawString("\u6ca1\u6709\u7269\u54c1", 88, 104, TOP_HCENTER);
			}

			if (idprop.length > 0) {
				g.setColor(255, 255, 0);
				g.drawRect(0, (thingindex - thingstart) * 18 + 30, 175, 18);
			}

			g.setClip(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
			g.setColor(255, 255, 255);
			if (propflag == 3) {
				if (OldState == STATE_GAME && idprop.length > 0) {
					g.drawString("\u4e22\u5f03", 176, 204, BOTTOM_RIGHT);
				}
			} else if (propflag == 2 || propflag == 1) {
				g.drawString("\u6362\u6e38\u620f\u5e01", 176, 204, BOTTOM_RIGHT);
				g.drawString("$:" + NiAo.Money, 58, 204, BOTTOM_LEFT);
			}
			g.drawString("\u8fd4\u56de", 0, 204, BOTTOM_LEFT);
			PoCanvas.repaint = false;
		}

		// scrolling effect text of the selected item
		if (buyflag == 1 && Pe != null && Pe != "") {
			g.setClip(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
			g.setColor(0, 0, 0);
			g.fillRect(0, 164, GAME_WIDTH, 20);
			g.setColor(255, 255, 255);
			g.drawString(Pe, PeX, 184, BOTTOM_LEFT);
			PeX -= 2;
			// Wraps once the text's right end, taken as 16 pixels per character, reaches x 10 or
			// less; a 20-character text restarts after PeX falls to -310.
			if ((Pe.length()) * 16 + PeX <= 10) {
				PeX = GAME_WIDTH;
			}
		}

	}

	/**
	 * Loads the text from Playerer on first use and draws it one line per 20 pixels. StartY is set
	 * to 40 on each call.
	 */
	static void DrawAbout(Graphics g) {
		if (Intro == null) {
			Intro = Playerer.GetStr58();
		}
		g.setClip(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
		g.setColor(255, 255, 255);
		StartY = 40;
		for (int i = 0; i < Intro.length; i++) {
			g.drawString(Intro[i], 4, StartY + i * 20, TOP_LEFT);

		}
		g.drawString("\u8fd4\u56de", 0, 204, BOTTOM_LEFT);
	}

	static void DrawLoading(Graphics g) {
		int barLen = (int) Loading;
		int x = 88;
		int y = 102;
		g.setClip(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
		g.setColor(255, 255, 255);
		g.fillRect(38, y, 100, 10);
		g.setColor(0, 0, 255);
		g.fillRect(38, y, barLen, 10);
		g.setColor(255, 255, 0);
		g.drawString("\u8f7d\u5165\u4e2d\u3002\u3002\u3002", x, y - 1, BOTTOM_HCENTER);

		// Resets Loading once it is full, so the next combat load starts from an empty bar.
		if (Loading >= 100) {
			Loading = 0;
		}
	}

	/**
	 * The first call with PoCanvas.repaint set draws the fight's gains and clears the flag; a
	 * later call in this state returns to the map through SetState.
	 */
	static void DrawResult(Graphics g) throws Exception {
		if (PoCanvas.repaint) {
			g.setClip(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
			g.setColor(255, 0, 0);
			int y = 5;
			g.drawString("\u7f34\u83b7\u7269\u54c1", 50, y, TOP_LEFT);
			g.setColor(255, 255, 255);
			y += 25;
			g.drawString("\u91d1\u94b1:" + SerialRole[1].Money, 50, y,
					TOP_LEFT);
			y += 25;
			g.drawString("\u7ecf\u9a8c:" + SerialRole[1].Experience, 50,
					y, TOP_LEFT);

			byte AddGrade = 0, AddAttack = 0, AddRecovery = 0, AddLife = 0;
			// Counts at most one level per result screen: 250 experience shows +1 and leaves 150
			// stored.
			if (NiAo.LevelExperience >= 100) {
				AddGrade = 1;
				AddAttack = 1;
				AddRecovery = 1;
				AddLife = 2;
				NiAo.LevelExperience -= 100;
			}
			y += 30;
			g.setColor(255, 0, 0);
			g.drawString("\u5c5e\u6027\u53d8\u5316", 50, y, TOP_LEFT);
			g.setColor(255, 255, 255);
			y += 25;
			g.drawString("\u7b49\u7ea7: +" + AddGrade, 50, y, TOP_LEFT);
			y += 25;
			g.drawString("\u653b\u51fb\u529b: +" + AddAttack, 50, y, TOP_LEFT);
			y += 25;
			g.drawString("\u9632\u5fa1\u529b: +" + AddRecovery, 50, y, TOP_LEFT);
			y += 25;
			g.drawString("\u751f\u547d: +" + AddLife, 50, y, TOP_LEFT);

			PoCanvas.repaint = false;
		} else {
			SetState(STATE_GAME, 0);
		}
	}

	/**
	 * Draws an 8-pixel red triangle with one corner at (x, y): d 1 points down, 2 up, 3 right and
	 * 4 left.
	 */
	private static void DrawTrigon(Graphics g, short x, short y, byte d) {
		short x1 = 0, y1 = 0, x2 = 0, y2 = 0, x3 = 0, y3 = 0;

		g.setClip(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
		g.setColor(255, 0, 0);

		switch (d) {

		case 1:
			x1 = 0;
			y1 = 0;
			x2 = 8;
			y2 = 0;
			x3 = 4;
			y3 = 8;
			break;
		case 2:
			x1 = 0;
			y1 = 0;
			x2 = 8;
			y2 = 0;
			x3 = 4;
			y3 = -8;
			break;
		case 3:
			x1 = 0;
			y1 = 0;
			x2 = 0;
			y2 = 8;
			x3 = 8;
			y3 = 4;
			break;
		case 4:
			x1 = 0;
			y1 = 0;
			x2 = 0;
			y2 = 8;
			x3 = -8;
			y3 = 4;
			break;
		}
		g.fillTriangle(x + x1, y + y1, x + x2, y + y2, x + x3, y + y3);
	}

	/**
	 * Lays the text out one character at a time, 16 pixels wide and 20 pixels per line, inside the
	 * box at (8,12) of size 160x172, drawing only the characters that fall inside it.
	 * CountX/CountY start again from zero on every call, so the scroll position lives only in
	 * StartY.
	 */
	static void DrawIntro(Graphics g) {
		if (Intro != null) {
			short strX, strY, strW, strH;
			strX = 8;
			strY = 12;
			strW = 160;
			strH = 172;
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
			g.setClip(strX, strY, strW, strH);
			g.setColor(255, 255, 255);
			// CountY is 0 here, so the text is marked as still scrolling while its top is below y
			// 32 (StartY > 32).
			if (StartY + CountY * 20 - (FONT_HEIGHT) > strY) {
				IntroFlag = true;
				StartX = 8;
			}
			for (short i = 0; i < Intro.length; i++) {
				for (short j = 0; j < Intro[i].length(); j++) {
					// Wraps when the next character would start past x 152; from StartX 8 that
					// happens after 10 characters.
					if (StartX + CountX * FONT_WIDTH > strX + strW - FONT_WIDTH) {
						CountX = 0;
						CountY++;
					}
					int x = StartX + CountX * FONT_WIDTH;
					int y = StartY + CountY * 20;
					if (x + FONT_WIDTH > strX && x < strX + strW
							&& y + FONT_HEIGHT > strY
							&& y < strY + strH) {
						g
								.drawString(String
										.valueOf(Intro[i].charAt(j)), x, y,
										TOP_LEFT);
					}
					CountX++;

				}
				CountX = 0;
				CountY++;

			}

			// Clears IntroFlag once the last line's bottom plus one more line sits above the box
			// bottom (y 184); IntroScan takes that as the end of the intro. Example: with 12 lines
			// this needs StartY + 260 < 184, that is StartY below -76.
			if (StartY + CountY * 20 + (FONT_HEIGHT) < strY + strH) {
				IntroFlag = false;
				StartX = 8;
			}
			CountY = 0;
			CountX = 0;
			g.setClip(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
			if (State == STATE_INTRO) {

				g.drawString("\u8df3\u8fc7", 0, 204, BOTTOM_LEFT);
			} else
				g.drawString("\u8fd4\u56de", 0, 204, BOTTOM_LEFT);
		}
	}

	static void DrawEnd(Graphics g) {

		// Alternates frames 9 and 10 of the 48-pixel combat sheet on each call.
		NiAo.Frame = (byte) (NiAo.Frame == 9 ? 10 : 9);
		g.setClip(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
		g.drawImage(ImgRes[0], 0, 0, TOP_LEFT);
		g.setClip(NiAo.CombatX, NiAo.CombatY, 48, 32);
		g.drawImage(ImgRes[1], NiAo.CombatX - NiAo.Frame * 48,
				NiAo.CombatY, TOP_LEFT);

		// Forces repaint on so that DrawPart draws the closing dialog on every frame.
		PoCanvas.repaint = true;
		DrawPart(g);
		PoCanvas.time_fps = 100;
	}

	static void DrawPass(Graphics g) {

		NiAo.Frame = (byte) (NiAo.Frame == 9 ? 10 : 9);
		g.setClip(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
		g.drawImage(ImgRes[0], 0, 0, TOP_LEFT);
		g.setClip(NiAo.CombatX, NiAo.CombatY, 48, 32);
		g.drawImage(ImgRes[1], NiAo.CombatX - NiAo.Frame * 48,
				NiAo.CombatY, TOP_LEFT);
		g.setClip(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
		g.setColor(255, 0, 0);
		g.drawString("\u8fc7\u5173", 176, 204, BOTTOM_RIGHT);
		PoCanvas.time_fps = 100;
	}

	static void DrawSuccess(Graphics g) {

		g.setClip(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
		g.setColor(0);
		g.fillRect(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
		g.setColor(16777215);
		g.drawString("\u53d1\u9001\u6210\u529f", 88, 102, TOP_HCENTER);
		g.drawString("\u8fd4\u56de", GAME_WIDTH, 204, BOTTOM_RIGHT);
	}

	static void DrawLogo(Graphics g) {

		g.setClip(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, GAME_WIDTH, SCREEN_HEIGHT);

		if (State == STATE_YIDONG) {
			g.drawImage(ImgYd, 88, 102, HV_CENTER);
		} else if (State == STATE_BBS) {
			g.drawImage(ImgBbs, 88, 102, HV_CENTER);
		}

	}

	static void DrawHint(Graphics g) {
		g.setClip(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
		g.setColor(255, 255, 255);
		g.drawString("\u4fdd\u5b58\u6210\u529f", 88, 50, TOP_HCENTER);
		g.drawString("\u63095\u952e\u8fd4\u56de", 88, 75, TOP_HCENTER);
	}

	static void DrawShopping(Graphics g) {
		g.setClip(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
		g.setColor(0);
		g.fillRect(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
		g.setColor(16777215);
		g.drawString("\u652f\u4ed81\u5143\u8bdd\u8d39", 88, 82, TOP_HCENTER);
		g.drawString("\u6362\u53d6500\u6e38\u620f\u5e01", 88, 107, TOP_HCENTER);
		g.drawString("\u786e\u5b9a", 0, 204, BOTTOM_LEFT);
		g.drawString("\u53d6\u6d88", 176, 204, BOTTOM_RIGHT);
	}

	static void DrawSound(Graphics g) {

		g.setClip(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, GAME_WIDTH, SCREEN_HEIGHT);

		g.setColor(135, 141, 56);
		g.setColor(255, 255, 255);
		if (Playerer.playstate) {
			g.drawString("\u58f0\u97f3-\u5f00", 176, 204, BOTTOM_RIGHT);
		} else {
			g.drawString("\u58f0\u97f3-\u5173", 176, 204, BOTTOM_RIGHT);
		}
		g.drawString("\u8fd4\u56de", 0, 204, BOTTOM_LEFT);
	}

	static void DrawFail(Graphics g) {
		g.setClip(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
		g.setColor(0);
		g.fillRect(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
		g.setColor(16777215);
		g.drawString("\u53d1\u9001\u5931\u8d25", 50, 0, TOP_HCENTER);
		// An anchor of 0 counts as TOP|LEFT in MIDP.
		g.drawString("\u539f\u56e0:", 0, 20, 0);
		g.drawString("1.\u975e\u79fb\u52a8\u7528\u6237", 0, 40, 0);
		g.drawString("2.\u624b\u673a\u5361\u8fc7\u671f", 0, 60, 0);
		g.drawString("3....", 0, 80, 0);
		g.drawString("\u8fd4\u56de", GAME_WIDTH, 204, BOTTOM_RIGHT);
	}

	/**
	 * Status page, drawn once per PoCanvas.repaint. weapon and gilet hold the attack and defence
	 * bonuses shown beside the base stats, indexed by WeaponTag (1..8) and GiletTag (10..12).
	 */
	static void DrawNiAo(Graphics g) {
		if (PoCanvas.repaint) {
			short weapon[] = { 0, 5, 6, 8, 10, 5, 10, 15, 20 };
			short gilet[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 15, 20 };
			String propname[] = { "\u7a7a", "\u6a61\u76ae\u8b66\u68cd",
					"\u91d1\u5c5e\u8b66\u68cd", "\u7535\u51fb\u8b66\u68cd",
					"ASP\u8b66\u68cd", "\u50ac\u6cea\u74e6\u65af\u67aa",
					"\u5c04\u7f51\u67aa", "\u6a61\u76ae\u8fde\u5c04\u67aa",
					"\u9ad8\u538b\u6c34\u67aa", "\u7a7a",
					"\u9632\u523a\u80cc\u5fc3", "\u9632\u5f39\u80cc\u5fc3",
					"\u9632\u5f39\u62a4\u7532" };
			g.setClip(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
			int x = 88;
			int y = 2;
			g.setColor(255, 0, 0);
			g.drawString("\u4e2a\u4eba\u72b6\u6001", x, y, TOP_HCENTER);
			x = 16;
			y = 30;
			g.setClip(x, y, 24, 24);
			g.drawImage(ImgRes[16], x, y, TOP_LEFT);
			x = 53;
			y = 30;
			g.setClip(x, y, 16, 16);
			g.drawImage(ImgRes[17], x - NiAo.WeaponTag * 16, y, TOP_LEFT);
			g.setColor(255, 255, 255);
			g.setClip(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
			x = 90;
			y = 30;
			g.drawString(propname[NiAo.WeaponTag], x, y, TOP_LEFT);
			x = 53;
			y = 50;
			g.setClip(x, y, 16, 16);
			g.drawImage(ImgRes[17], x - NiAo.GiletTag * 16, y, TOP_LEFT);
			g.setClip(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
			x = 90;
			y = 50;
			g.drawString(propname[NiAo.GiletTag], x, y, TOP_LEFT);
			x = 5;
			y = 65;
			g.setColor(255, 255, 255);
			g.setClip(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
			g.drawString("\u7b49\u7ea7:  " + NiAo.Level, x, y, TOP_LEFT);
			y += 20;
			g.drawString("\u7ecf\u9a8c:  " + NiAo.LevelExperience + "/" + 100,
					x, y, TOP_LEFT);
			y += 20;
			g.drawString("\u751f\u547d:  " + NiAo.NonceLife + "/"
					+ NiAo.TotalLife, x, y, TOP_LEFT);
			y += 20;
			g.drawString("\u653b\u51fb:  " + NiAo.AttackPower + " + "
					+ weapon[NiAo.WeaponTag], x, y, TOP_LEFT);
			y += 20;
			g.drawString("\u9632\u5fa1:  " + NiAo.RecoveryPower + " + "
					+ gilet[NiAo.GiletTag], x, y, TOP_LEFT);
			y += 20;
			g.drawString("\u91d1\u94b1:  " + NiAo.Money, x, y, TOP_LEFT);
			g.drawString("\u8fd4\u56de", 0, 204, BOTTOM_LEFT);
			PoCanvas.repaint = false;
		}
	}

	/**
	 * Loads stage TollGate: reads /map<TollGate>.bin, builds MapData and Roles, and paints the
	 * starting view into ImgBuf. The dialog flags and Lock are reset first. Any read error is
	 * printed, and whatever was built before it remains.
	 */
	static void InitMap() {
		try {
			DialogFlag1 = true;
			DialogFlag2 = false;
			TaskFlag = 0;
			if ((TollGate == 1 || TollGate == 5) && HideLock == 1) {
				HideFlag = true;
			} else {
				HideFlag = false;
			}
			Lock = true;
			MapData = null;
			Roles = null;

			Vector v = new Vector();
			String file = new StringBuffer().append("/map").append(TollGate)
					.append(".bin").toString();
			InputStream input = Class.forName(
					"javax.microedition.lcdui.Image").getResourceAsStream(file);
			DataInputStream data = new DataInputStream(input);

			// Header: the view origin in tiles (left, then top), then the map width and height in
			// tiles. The starting window is 12 by 14 tiles, matching ImgBuf, with buffer slot
			// (0,0) at the view's top-left.
			TileLeft = (byte) data.readUnsignedByte();
			TileUp = (byte) data.readUnsignedByte();
			TileRight = (byte) (TileLeft + TILE_COL);
			ScreenX = (short) (TileLeft * TILE_WIDTH);
			TileDown = (byte) (TileUp + TILE_ROW);
			ScreenY = (short) (TileUp * TILE_HEIGHT);
			TileY = TileX = OffY = OffX = BufY = BufX = 0;
			MapCol = (short) data.readUnsignedByte();
			MapRow = (short) data.readUnsignedByte();
			MapWidth = (short) (MapCol * TILE_WIDTH);
			MapHeight = (short) (MapRow * TILE_HEIGHT);

			// One spare row and column keep the window lookups, which reach one tile past the
			// view, inside the array at the map's right and bottom edges.
			MapData = new int[MapRow + 1][MapCol + 1];

			// The byte loop counters handle maps of up to 127 rows and columns.
			for (byte i = 0; i < MapRow; i++) {
				for (byte j = 0; j < MapCol; j++) {
					// per cell: role code, then three tile layers
					short role = (short) data.readUnsignedByte();
					short layer2 = (short) data.readUnsignedByte();
					short layer1 = (short) data.readUnsignedByte();
					short layer0 = (short) data.readUnsignedByte();
					// Each cell's bytes come as role, top, middle and bottom, and are packed as
					// top<<16 | middle<<8 | bottom. Example: bytes 0, 0, 3, 45 give a bottom tile
					// 45 under a middle tile 3.
					MapData[i][j] = (layer2 << 16) + (layer1 << 8) + layer0;

					if (role == 0) {
						continue;
					} else {
						// Codes 186..189 are the player, one code per facing direction.
						if (role >= 186 && role <= 189) {
							Playerer temp = new Playerer(role, (short) i,
									(short) j);
							// A player kept from the previous stage keeps its stats, items and
							// money; only position, facing and animation fields come from the new
							// object.
							if (NiAo == null) {
								NiAo = temp;
							} else {
								NiAo.MapX = temp.MapX;
								NiAo.MapY = temp.MapY;
								NiAo.PaintX = temp.PaintX;
								NiAo.PaintY = temp.PaintY;
								NiAo.Direction = temp.Direction;
								NiAo.DialogEnd = temp.DialogEnd;
								NiAo.FlagAi = temp.FlagAi;
								NiAo.Frame = temp.Frame;
								NiAo.CombatX = temp.CombatX;
								NiAo.CombatY = temp.CombatY;
							}
							v.addElement(NiAo);

						} else {
							v.addElement(new Game(role, (short) i, (short) j));
						}
					}
				}
			}
			data.close();
			RoleCount = (short) v.size();
			Roles = new Game[v.size()];

			// Copies the Vector into the array in the same order.
			for (short i = (short) (Roles.length - 1); i >= 0; i--) {
				Game temprole = (Game) v.elementAt(i);
				Roles[i] = temprole;
			}

			// ImgRes may be empty at this point, because SetState clears it and the effect state
			// loads nothing, so the tile image is loaded here and passed in. Layers are painted
			// bottom, middle, then top, so upper tiles cover lower ones.
			Image MapImg = Image.createImage("/map.png");
			DrawMap1(Bg, 255, 0, MapImg);
			DrawMap1(Bg, 65280, 8, MapImg);
			DrawMap1(Bg, 16711680, 16, MapImg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Paints one layer, chosen by mask and shift dex, of the tile window TileLeft..TileRight by
	 * TileUp..TileDown into g. The tile image is a grid 20 tiles wide, so tile v sits at column
	 * v%20 and row v/20; v 45 is column 5, row 2, and the image is drawn shifted by (80, 32) under
	 * a one-tile clip. A cell that throws is printed and skipped. With map null it uses ImgRes[0]
	 * and blacks out the strip below GAME_HEIGHT.
	 */
	static void DrawMap1(Graphics g, int mask, int dex, Image map) {

		for (short i = (short) TileLeft; i <= TileRight; i++) {

			for (short j = (short) TileUp; j <= TileDown; j++) {

				try {
					short v = (short) ((MapData[j][i] & mask) >> dex);
					if (v != 0) {
						short vx = (short) (v % 20);
						short vy = (short) (v / 20);
						// OffX/OffY shift the whole grid by the sub-tile scroll.
						short gx = (short) ((i - TileLeft) * TILE_WIDTH + OffX);
						short gy = (short) ((j - TileUp) * TILE_WIDTH + OffY);
						short cx = (short) (gx - vx * TILE_WIDTH);
						short cy = (short) (gy - vy * TILE_HEIGHT);

						g.setClip(gx, gy, TILE_WIDTH, TILE_HEIGHT);
						if (map != null) {
							g.drawImage(map, cx, cy, TOP_LEFT);
						} else {
							g.drawImage(ImgRes[0], cx, cy, TOP_LEFT);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		if (map == null) {
			g.setClip(0, GAME_HEIGHT, GAME_WIDTH, SCREEN_HEIGHT - GAME_HEIGHT);
			g.setColor(0, 0, 0);
			g.fillRect(0, GAME_HEIGHT, GAME_WIDTH, SCREEN_HEIGHT - GAME_HEIGHT);

		}
	}

	/**
	 * Handles combat input only on the player's turn: 1 and 2 move between menu entries 1..3, and
	 * 3 confirms. Entry 1 attacks through RunNiAo, entry 2 opens the player's items with combat as
	 * the return state, and entry 3 tries to flee.
	 */
	static void CombatMenu(byte index) {
		if (Serial == 0) {
			switch (index) {
			case 1:
				MenuIndex = (MenuIndex == 1 ? 1 : --MenuIndex);
				break;

			case 2:
				MenuIndex = (MenuIndex == 3 ? 3 : ++MenuIndex);
				break;

			case 3:
				switch (MenuIndex) {
				case 1: {
					RunNiAo();
				}
					break;
				case 2: {
					thingindex = 0;
					thingstart = 0;
					propflag = 3;

					SetProp();
					OldState = STATE_COMBAT;
					State = STATE_THING;

					break;
				}
				case 3: {
					// try to flee; a fled boss recovers its life
					byte rate = (byte) Math.abs(r.nextInt() % 100);
					// The flight succeeds on a 60% roll. Ids 8..12 count as bosses only on their
					// own stage and Id 13 on every stage. A failed flight passes the turn to the
					// enemy.
					if (rate < 60) {
						switch (SerialRole[1].Id) {
						case 8:
							if (TollGate == 2) {
								SerialRole[1].NonceLife = SerialRole[1].TotalLife;
							}
							break;
						case 9:
							if (TollGate == 5) {
								SerialRole[1].NonceLife = SerialRole[1].TotalLife;
							}
							break;
						case 10:
							if (TollGate == 3) {
								SerialRole[1].NonceLife = SerialRole[1].TotalLife;
							}
							break;
						case 11:
							if (TollGate == 4) {
								SerialRole[1].NonceLife = SerialRole[1].TotalLife;
							}
							break;
						case 12:
							if (TollGate == 6) {
								SerialRole[1].NonceLife = SerialRole[1].TotalLife;
							}
							break;
						case 13:
							SerialRole[1].NonceLife = SerialRole[1].TotalLife;
							break;
						}
						SetState(STATE_GAME, 0);
					} else {
						Serial = 1;
					}

					break;
				}
				}
			}
		}
	}

	/**
	 * Draws the fight: the backdrop, the box around the selected menu entry (boxes 22 pixels
	 * apart), both life bars, Hint, the turn marker, both fighters, the portraits, the equipment
	 * icons and the attack and defence figures.
	 */
	static void DrawCombat(Graphics g) {

		g.setClip(0, 0, GAME_WIDTH, GAME_HEIGHT);
		switch (CombatSence) {
		case 1:
			g.drawImage(ImgRes[0], 0, 0, TOP_LEFT);
			break;
		case 2:
			g.drawImage(ImgRes[0], 0, 0, TOP_LEFT);
			break;
		}
		g.setColor(0, 0, 255);
		switch (MenuIndex) {
		case 1:
			g.drawRect(59, 8, 17, 17);
			g.drawRect(60, 9, 15, 15);
			break;

		case 2:
			g.drawRect(81, 8, 17, 17);
			g.drawRect(82, 9, 15, 15);
			break;

		case 3:
			g.drawRect(103, 8, 17, 17);
			g.drawRect(104, 9, 15, 15);
			break;
		}
		g.setClip(0, 0, GAME_WIDTH, GAME_HEIGHT);

		g.setColor(255, 0, 0);
		short drawlenth = 0;

		// life bars
		drawlenth = (short) ((NiAo.NonceLife * 100) / NiAo.TotalLife * 71 / 100);
		// Bars are 71 pixels at full life, so 60 of 100 gives 60*71/100 = 42. The player's bar is
		// capped at 71 for life above the maximum, and the enemy's bar grows leftward from x 168.
		if (drawlenth > 71) {
			drawlenth = 71;
		}
		g.drawLine(9, 200, 9 + drawlenth, 200);
		g.drawLine(9, 201, 9 + drawlenth, 201);

		drawlenth = (short) ((SerialRole[1].NonceLife * 100) / SerialRole[1].TotalLife * 71 / 100);
		if (drawlenth < 0) {
			drawlenth = 0;
		}
		g.drawLine(168 - drawlenth, 200, 168, 200);
		g.drawLine(168 - drawlenth, 201, 168, 201);

		g.setColor(255, 0, 0);
		g.drawString(Hint, 88, 52, 17);
		g.drawString(Hint, 88, 53, 17);
		// turn marker above whoever acts
		if (Serial == 0) {
			// The marker is cell 0 of the item strip for the player and cell 16 for the enemy (an
			// offset of 256 = 16*16).
			g.setClip(NiAo.CombatX + 16, NiAo.CombatY - 30, 16, 16);
			g.drawImage(ImgRes[17], NiAo.CombatX
					+ 16, NiAo.CombatY - 30, TOP_LEFT);
		} else if (Serial == 1) {
			g.setClip(SerialRole[1].CombatX + 16, SerialRole[1].CombatY - 30, 16, 16);
			g.drawImage(ImgRes[17], SerialRole[1].CombatX + 16 - TILE_WIDTH * 16,
					SerialRole[1].CombatY - 30, TOP_LEFT);

		}

		g.setClip(NiAo.CombatX, NiAo.CombatY, 48, 32);
		// The player's sheet follows the weapon group: tags 1..4 use slot 14, tags 5..8 slot 15,
		// and anything else slot 1. Each frame is 48 pixels wide.
		if (NiAo.WeaponTag >= 1 && NiAo.WeaponTag <= 4) {
			g.drawImage(ImgRes[14], NiAo.CombatX - NiAo.Frame
					* 48, NiAo.CombatY, TOP_LEFT);
		} else if (NiAo.WeaponTag >= 5 && NiAo.WeaponTag <= 8) {
			g.drawImage(ImgRes[15], NiAo.CombatX - NiAo.Frame
					* 48, NiAo.CombatY, TOP_LEFT);
		} else {
			g.drawImage(ImgRes[1], NiAo.CombatX - NiAo.Frame
					* 48, NiAo.CombatY, TOP_LEFT);
		}

		g.setClip(SerialRole[1].CombatX, SerialRole[1].CombatY, 48, 32);
		g.drawImage(ImgRes[SerialRole[1].Id],
				SerialRole[1].CombatX - SerialRole[1].Frame * 48,
				SerialRole[1].CombatY, TOP_LEFT);

		g.setClip(9, 165, 24, 24);
		// Portraits are 24-pixel cells indexed by Id - 1.
		g.drawImage(ImgRes[16], 9 - ((NiAo.Id - 1) * 24), 165, TOP_LEFT);

		g.setClip(145, 165, 24, 24);
		g.drawImage(ImgRes[16], 145 - ((SerialRole[1].Id - 1) * 24), 165,
				TOP_LEFT);

		g.setClip(34, 165, 16, 16);
		g.drawImage(ImgRes[17], 34 - NiAo.WeaponTag * 16, 165, TOP_LEFT);

		g.setClip(34, 181, 16, 16);
		g.drawImage(ImgRes[17], 34 - NiAo.GiletTag * 16, 181, TOP_LEFT);
		// Attack and defence bonuses by tag for the figures on this screen; weapon and armour
		// share one table because their tags do not overlap.
		short[] arm = { 0, 15, 20, 25, 30, 15, 15, 25, 35, 0, 10, 15, 20 };
		drawnum(g, NiAo.AttackPower + arm[NiAo.WeaponTag], 53, 172);
		drawnum(g, NiAo.RecoveryPower + arm[NiAo.GiletTag], 53, 189);
		drawnum(g, SerialRole[1].AttackPower, 126, 172);
		drawnum(g, SerialRole[1].RecoveryPower, 126, 189);
	}

	// draws a number with the digit strip image
	private static void drawnum(Graphics g, int num, int x, int y) {
		String number = String.valueOf(num);
		for (byte i = 0; i < number.length(); i++) {
			// Each digit is a 4-pixel cell of slot 18, placed 5 pixels apart, so '7' is drawn with
			// the strip shifted 28 pixels left.
			int v = number.charAt(i) - 48;
			int gx = x + i * 5;
			int cx = gx - v * 4;

			g.setClip(gx, y, 4, 6);
			g.drawImage(ImgRes[18], cx, y, TOP_LEFT);
		}

	}

	/**
	 * One combat tick. It first settles a finished fight, then advances the player's and the
	 * enemy's animation states, calling Assault on the strike frame. Serial passes the turn, and
	 * PoCanvas.time_fps is set after each strike.
	 */
	static void RunCombat() throws Exception {
		// Player beaten: the loss dialog runs with TaskFlag 2, so TotalNext ends the game.
		if (NiAo.NonceLife <= 0) {
			NiAo.Frame = 1;
			SerialRole[1].Frame = 1;
			Lock = true;
			TotalDialog = Playerer.GetStr0();
			DialogInch((short) 40, (short) 145, (short) 120, (short) 37);
			TaskFlag = 2;
			State = STATE_END;
			NiAo.CombatX = 20;
			SerialRole[1].CombatX = 107;
			return;
		} else if (SerialRole[1].NonceLife <= 0) {
			SerialRole[1].Frame = 1;
			NiAo.Frame = 1;
			Lock = true;
			// Enemy beaten: rewards are added and Upgrade is called. A stage boss then opens its
			// dialog with TaskFlag 1 to pass the stage, and any other enemy leads to the result
			// screen.
			RoleCount--;
			NiAo.LevelExperience += (SerialRole[1].Experience);
			NiAo.Experience += (SerialRole[1].Experience);
			NiAo.Money += (SerialRole[1].Money);
			NiAo.Upgrade();
			switch (SerialRole[1].Id) {
			case 8:
				if (TollGate == 2) {
					TotalDialog = Playerer.GetStr15();
					DialogInch((short) 40, (short) 6, (short) 120, (short) 37);
					TaskFlag = 1;
					State = STATE_DIALOG;
					return;
				}
				break;
			case 9:
				if (TollGate == 5) {
					TotalDialog = Playerer.GetStr23();
					DialogInch((short) 40, (short) 6, (short) 120, (short) 37);
					TaskFlag = 1;
					State = STATE_DIALOG;
					return;
				}
				break;
			case 10:

				if (TollGate == 3) {
					TotalDialog = Playerer.GetStr22();
					DialogInch((short) 40, (short) 6, (short) 120, (short) 37);
					TaskFlag = 1;
					State = STATE_DIALOG;
					return;
				}
				break;
			case 11:
				if (TollGate == 4) {
					TotalDialog = Playerer.GetStr24();
					DialogInch((short) 40, (short) 6, (short) 120, (short) 37);
					TaskFlag = 1;
					State = STATE_DIALOG;
					return;
				}
				break;
			case 12:
				if (TollGate == 6) {
					TotalDialog = Playerer.GetStr25();
					DialogInch((short) 40, (short) 6, (short) 120, (short) 37);
					TaskFlag = 1;
					State = STATE_DIALOG;
					return;
				}
				break;
			}

			State = STATE_RESULT;
			NiAo.CombatX = 20;
			SerialRole[1].CombatX = 107;
			return;

		}

		// A stun condition is cleared here. Otherwise the enemy's advance starts or continues, on
		// each tick of its turn.
		if (Serial == 1) {
			// a stunned enemy loses its turn
			if (SerialRole[1].Fettle1 == 2) {
				Serial = 0;
				Lock = true;
				SerialRole[1].Fettle1 = 0;
			} else {
				SerialRole[1].Status = 2;
			}
		}
		switch (NiAo.Status) {

		case 1:
			NiAo.CombatX = 20;
			NiAo.Frame = (byte) (NiAo.Frame == 0 ? 1 : 0);
			break;

		case 2:
			// Advance: frames 2..4 at 6 pixels per tick while x is below 75. From 20 that takes
			// ten steps to reach 80, and then the strike frames begin.
			NiAo.Frame = (byte) (NiAo.Frame == 4 ? 2 : ++NiAo.Frame);
			if (NiAo.CombatX < 75) {
				NiAo.CombatX += 6;
			} else {
				NiAo.Status = 3;
				NiAo.Frame = 5;

			}
			break;
		case 3:
			// The hit lands on frame 6. In the same tick the enemy shows its hurt frame 6 through
			// Status 4 and returns to Status 1, and Serial 1 hands the turn over.
			NiAo.Frame = (byte) (NiAo.Frame == 5 ? 6 : 5);
			if (NiAo.Frame == 6) {
				NiAo.Assault(r, SerialRole[1]);
				NiAo.Status = 1;
				SerialRole[1].Status = 4;
				SerialRole[1].Frame = 6;
				Serial = 1;

				if (NiAo.Frame == 8) {
					PoCanvas.time_fps = 800;
				} else
					PoCanvas.time_fps = 350;
			}
			break;
		case 4:
			NiAo.Frame = 7;
			NiAo.Status = 1;
			NiAo.Frame = 0;
			break;
		}
		switch (SerialRole[1].Status) {
		case 1:
			SerialRole[1].CombatX = 107;
			SerialRole[1].Frame = (byte) (SerialRole[1].Frame == 0 ? 1
					: 0);
			break;

		case 2:
			SerialRole[1].Frame = (byte) (SerialRole[1].Frame == 2 ? 3
					: 2);
			// Enemy advance: 107, 101 and so on down to 47, ten steps to pass x 50. Serial 4 stops
			// the Serial 1 block above from setting Status 2 again during the strike.
			if (SerialRole[1].CombatX > 50) {
				SerialRole[1].CombatX -= 6;
			} else {
				SerialRole[1].Status = 3;
				SerialRole[1].Frame = 5;
				Serial = 4;

			}
			break;
		case 3:
			SerialRole[1].Frame = (byte) (SerialRole[1].Frame == 4 ? 5
					: 4);
			// The hit lands on frame 5, and then the turn returns to the player with Lock set.
			if (SerialRole[1].Frame == 5) {
				SerialRole[1].Assault(r, NiAo);
				SerialRole[1].Status = 1;
				NiAo.Status = 4;

				if (SerialRole[1].Frame == 7) {
					PoCanvas.time_fps = 800;
				} else
					PoCanvas.time_fps = 350;
				NiAo.Frame = 7;
				Serial = 0;
				Lock = true;
			}
			break;
		case 4:
			SerialRole[1].Frame = 6;
			SerialRole[1].Status = 1;
			break;
		}

	}

	/**
	 * Draws the dialog frame and as many 20-pixel lines from PartIndex as fit. With DialogY 152
	 * and height 52, lines start at y 150 and 170, and a third at 190 would end at 212 > 204. So
	 * two lines show, which matches PartNext's step of 2.
	 */
	static void DrawPart(Graphics g) {
		g.setClip(0, 0, GAME_WIDTH, GAME_HEIGHT);
		g.drawImage(ImgRes[19], DialogX - 16, DialogY - 10,
				TOP_LEFT);
		g.setColor(255, 255, 255);
		for (byte i = PartIndex; i < PartDialog.length; i++) {
			short x = (short) (DialogX + 10);
			short y = (short) ((FONT_HEIGHT * (i - PartIndex) + DialogY) - 2);
			if (y + FONT_HEIGHT + 2 > DialogY + DialogHeight) {
				break;
			} else {
				g.drawString(PartDialog[i], x, y, TOP_LEFT);
			}
		}

		if (TrigonUp == true) {
			DrawTrigon(g, (short) (DialogX + DialogWidth / 2 - 4),
					(short) (DialogY + DialogHeight + 8 - 12), (byte) 2);
		}
		if (TrigonDown == true) {
			DrawTrigon(g, (short) (DialogX + DialogWidth / 2 + 4),
					(short) (DialogY + DialogHeight - 12), (byte) 1);
		}
		PoCanvas.repaint = false;
	}

	// the dialog box is always placed at the same spot; the arguments are ignored
	private static void DialogInch(short x, short y, short w, short h) {

		DialogX = 16;
		DialogY = 152;
		DialogWidth = 135;
		DialogHeight = 52;
		// Starts at the first paragraph; TotalDialog must be set before this call because FillPart
		// reads it.
		TotalIndex = 0;
		FillPart();
	}

	/**
	 * Shows the stage's opening dialog once per InitMap, and sets DialogFlag2 so that TotalNext
	 * follows it with one more stage dialog.
	 */
	static void DialogTrigger1() throws Exception {
		if (DialogFlag1) {
			TotalDialog = null;
			switch (TollGate) {
			case 1:
				TotalDialog = Playerer.GetStr5();
				break;
			case 2:
				TotalDialog = Playerer.GetStr6();
				break;
			case 3:
				TotalDialog = Playerer.GetStr7();
				break;
			case 4:
				TotalDialog = Playerer.GetStr8();
				break;
			case 5:
				TotalDialog = Playerer.GetStr9();
				break;
			case 6:
				TotalDialog = Playerer.GetStr10();
				break;
			}
			DialogInch((short) 40, (short) 150, (short) 120, (short) 37);
			DialogFlag1 = false;
			DialogFlag2 = true;
			PoCanvas.repaint = true;
			State = STATE_DIALOG;
		}
	}

	// splits the current dialog text into lines that fit the box
	private static void FillPart() {
		PartDialog = null;
		// Allows 8 characters per line (135/16). Example: 20 characters give the lines [0,8),
		// [8,16) and [16,20). An empty paragraph gives no lines.
		short num = (short) (DialogWidth / FONT_WIDTH);
		short ileng = (short) (TotalDialog[TotalIndex].length() / num);
		if (TotalDialog[TotalIndex].length() % num != 0) {
			ileng += 1;
		}
		PartDialog = new String[ileng];
		for (byte i = 0; i < ileng; i++) {
			short start = (short) (i * num);
			short end = (short) (start + num);
			if (end > TotalDialog[TotalIndex].length()) {
				end = (short) (TotalDialog[TotalIndex].length());
			}
			PartDialog[i] = TotalDialog[TotalIndex].substring(start, end);
		}
		PartIndex = 0;
		TrigonUp = false;
		// The down arrow shows only when there are more than two lines.
		if (PartIndex < PartDialog.length - 2) {
			TrigonDown = true;
		} else {
			TrigonDown = false;
		}

	}

	/**
	 * Advances to the next paragraph. After the last one, it either chains the stage follow-up
	 * dialog, once while DialogFlag2 is set, or acts on TaskFlag and DialogFlag[0].
	 */
	static void TotalNext() throws Exception {

		TotalIndex++;

		if (TotalIndex >= TotalDialog.length) {
			if (TollGate == 1) {
				if (DialogFlag2) {
					TotalDialog = Playerer.GetStr11();
					DialogInch((short) 40, (short) 150, (short) 120, (short) 37);
					DialogFlag2 = false;
					State = STATE_DIALOG;
					return;
				}
			} else if (TollGate == 2) {
				if (DialogFlag2) {
					TotalDialog = Playerer.GetStr60();
					DialogInch((short) 40, (short) 150, (short) 120, (short) 37);
					DialogFlag2 = false;
					State = STATE_DIALOG;
					return;
				}
			} else if (TollGate == 3) {
				if (DialogFlag2) {
					TotalDialog = Playerer.GetStr61();
					DialogInch((short) 40, (short) 150, (short) 120, (short) 37);
					DialogFlag2 = false;
					State = STATE_DIALOG;
					return;
				}
			} else if (TollGate == 4) {
				if (DialogFlag2) {
					TotalDialog = Playerer.GetStr62();
					DialogInch((short) 40, (short) 150, (short) 120, (short) 37);
					DialogFlag2 = false;
					State = STATE_DIALOG;
					return;
				}
			} else if (TollGate == 5) {
				if (DialogFlag2) {
					TotalDialog = Playerer.GetStr63();
					DialogInch((short) 40, (short) 150, (short) 120, (short) 37);
					DialogFlag2 = false;
					State = STATE_DIALOG;
					return;
				}
			} else if (TollGate == 6) {
				if (DialogFlag2) {
					TotalDialog = Playerer.GetStr64();
					DialogInch((short) 40, (short) 150, (short) 120, (short) 37);
					DialogFlag2 = false;
					State = STATE_DIALOG;
					return;
				}
			}

			if (TaskFlag == 1) {
				SetState(STATE_PASS, 0);
			} else if (TaskFlag == 2) {
				// Clearing NiAo makes the next InitMap create a new player.
				NiAo = null;
				SetState(STATE_OVER, 0);
			} else {
				if (DialogFlag[0] == 1 || DialogFlag[0] == 2) {
					// the dialog leads into a fight
					DialogFlag[0] = 0;
					NiAo.Status = SerialRole[1].Status = 1;
					// Either side may open the fight, and the backdrop is chosen as 1 or 2.
					Serial = (byte) (Math.abs(r.nextInt() % 2));
					MenuIndex = 1;
					CombatSence = (byte) (Math.abs(r.nextInt() % 2) + 1);
					SetState(STATE_COMBAT, 0);
				} else {
					State = STATE_GAME;
				}
			}

		} else {
			FillPart();
		}
	}

	/**
	 * Pages the open paragraph by two lines: 1 goes back and 2 goes forward. With 5 lines
	 * PartIndex goes 0, 2, 4 and then stops, since 4 >= 5 - 2.
	 */
	static void PartNext(byte flag) {
		switch (flag) {

		case 1:
			PartIndex = (byte) (PartIndex <= 0 ? 0 : PartIndex - 2);
			if (PartIndex < 0) {
				PartIndex = 0;
			}
			break;
		case 2:
			PartIndex = (byte) (PartIndex >= PartDialog.length - 2 ? PartIndex
					: PartIndex + 2);
			break;

		}
		if (PartIndex >= 2) {
			TrigonUp = true;
		} else {
			TrigonUp = false;
		}
		if (PartIndex < PartDialog.length - 2) {
			TrigonDown = true;
		} else {
			TrigonDown = false;
		}
	}

	/**
	 * There are six stages. Passing the sixth shows the win screen; any other goes through the
	 * stage effect, which loads the new map.
	 */
	static void PassTollgate() {
		TollGate++;
		if (TollGate > 6) {
			SetState(STATE_WIN, 0);
			return;
		}
		HideLock = 1;
		SetState(STATE_EFFECT, 0);
	}

	/**
	 * Moves the pause menu selection within 0..2, the three entries drawn by DrawMenu.
	 */
	static void PauseBrowse(byte flag) {
		switch (flag) {
		case 1:
			MenuIndex = (byte) (MenuIndex == 0 ? 0 : MenuIndex - 1);
			break;
		case 2:
			MenuIndex = (byte) (MenuIndex == 2 ? 2 : MenuIndex + 1);
			break;
		}
	}

	static void ThingExplor(byte flag) {
		if (idprop.length > 0) {
			switch (flag) {

			case 1:
				thingindex = (byte) (thingindex == 0 ? 0 : thingindex - 1);

				// Moving up past thingstart pulls the window up with it. Moving down, with 11
				// items, from index 6 to 7 makes thingstart 1.
				if (thingindex <= thingstart) {
					thingstart = thingindex;
				}
				break;

			case 2:
				thingindex = (byte) (thingindex >= idprop.length - 1 ? idprop.length - 1
						: thingindex + 1);

				// keep at most seven rows visible
				if (thingindex > thingstart + 6) {
					thingstart = (byte) (thingindex - 6);
				}
				break;
			}
		}
	}

	/**
	 * Flag 1 uses an own item or buys the selected store item. Flag 2 discards an own item or, in
	 * a store, opens the coin purchase page. SetProp builds fixed, non-empty lists for the stores,
	 * so only the own-items list needs the length check.
	 */
	static void ThingUse(byte flag) {

		switch (flag) {

		case 1:

			if (propflag == 3) {
				if (idprop.length > 0) {
					NiAo.PropUse(idprop[thingindex]);
				}

				// using an item in combat ends the player's turn
				if (State == STATE_COMBAT) {
					Serial = 1;
				}
			} else {
				NiAo.PropBuy(idprop[thingindex]);
			}

			break;

		case 2:
			if (propflag == 3) {
				NiAo.PropDuff(idprop[thingindex]);

			} else if (propflag == 2 || propflag == 1) {
				State = STATE_SHOPPINT;

			}
			break;

		}
	}

	/**
	 * Opens the player's own items from the map.
	 */
	static void ThingView() {
		thingindex = 0;
		thingstart = 0;

		propflag = 3;
		SetProp();
		OldState = STATE_GAME;
		State = STATE_THING;

	}

	/**
	 * Fills idprop for propflag: 1 gives weapons 1..8 and armour 10..12, 2 gives consumables
	 * 13..15, and 3 gives every id whose PropNum is above zero, in id order. Example: PropNum[2] =
	 * 1 and PropNum[13] = 3 give {2, 13}.
	 */
	static void SetProp() {
		idprop = null;
		if (propflag == 1) {
			byte tempid[] = { 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12 };
			idprop = tempid;
		} else if (propflag == 2) {
			byte tempid[] = { 13, 14, 15 };
			idprop = tempid;
		} else if (propflag == 3) {
			// the player's own items
			Vector v = new Vector(1);
			for (byte i = 0; i < NiAo.PropNum.length; i++) {
				if (NiAo.PropNum[i] > 0) {
					v.addElement(new Integer(i));
				}
			}
			idprop = new byte[v.size()];
			for (byte i = 0; i < idprop.length; i++) {
				byte t = ((Integer) v.elementAt(i)).byteValue();
				idprop[i] = t;
			}

		}
	}

	/**
	 * Scrolls the intro up 3 pixels per call until DrawIntro clears IntroFlag, then starts stage 1
	 * through the stage effect.
	 */
	static void IntroScan() {

		if (IntroFlag) {
			StartY -= 3;
		} else {
			SetState(STATE_EFFECT, 0);
			EffectFlag = 1;
			TollGate = 1;
			StartY += 3;
		}

	}

	/**
	 * Writes the name of stage TollGate (1..6) in the centre. repaint is forced on first, so the
	 * name is drawn on every call.
	 */
	static void DrawToll(Graphics g) {
		PoCanvas.repaint = true;
		if (PoCanvas.repaint) {
			String[] str = { "", "\u7b2c\u4e5d\u8857\u533a",
					"\u897f\u5f2f\u4e94\u8857", "\u6253\u864e\u5802\u8857",
					"\u4e1c\u6821\u573a\u793e\u533a",
					"\u76f4\u4e0d\u7f57\u9640\u5927\u8857",
					"\u516b\u53f7\u5510\u4eba\u8857" };
			g.setClip(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
			g.setColor(255, 255, 255);
			g.drawString(str[TollGate], 88, 102, 33);
			PoCanvas.repaint = false;
		}

	}

	// copies the ring buffer of map tiles onto the screen in four parts
	static void DrawMap2(Graphics g) {
		// The view's top-left tile is buffer slot (BufX, BufY), and the seam where the buffer
		// wraps lands at screen (startx, starty). Example: BufX 3 and TileX 4 give startx = 9*16 -
		// 4 = 140 and buf_startx = -52. So screen x 0..139 shows buffer x 52..191, and screen x
		// 140..175 shows buffer x 0..35.
		int startx = (12 - BufX) * TILE_WIDTH - TileX;
		int starty = (14 - BufY) * TILE_HEIGHT - TileY;
		int buf_startx = 0 - (BufX * TILE_WIDTH + TileX);
		int buf_starty = 0 - (BufY * TILE_HEIGHT + TileY);
		// The four draws cover, in order, the top-right, top-left, bottom-left and bottom-right of
		// the seam.
		g.setClip(startx, 0, GAME_WIDTH - startx, starty);
		g.drawImage(ImgBuf, startx, buf_starty, TOP_LEFT);
		g.setClip(0, 0, startx, starty);
		g.drawImage(ImgBuf, buf_startx, buf_starty, TOP_LEFT);
		g.setClip(0, starty, startx, GAME_HEIGHT - starty);
		g.drawImage(ImgBuf, buf_startx, starty, TOP_LEFT);
		g.setClip(startx, starty, GAME_WIDTH - startx, GAME_HEIGHT - starty);
		g.drawImage(ImgBuf, startx, starty, TOP_LEFT);
	}

	// moves the role one step in a direction (0 down, 1 up, 2 right, 3 left);
	// the player scrolls the screen instead when near its edge
	public void MoveRole(int index) {
		// The player scrolls the view instead of moving on screen when moving down or right at 80
		// pixels or more from the view's top or left edge, or when moving up or left at 80 or
		// less. This does not happen once the view already touches that map edge. Example: moving
		// down at MapY - ScreenY = 80 calls MoveStep(0, 4), so the player and the view move
		// together.
		short distance = 80;
		switch (index) {
		case 0:
			Direction = 0;
			// Walk frames cycle 2, 1, 0, 2 on each call, even when the step is blocked.
			Frame = (byte) (Frame == 0 ? 2 : Frame - 1);
			if (Collide(0)) {
				if (Id != 1) {
					// A blocked character turns to one of the other three directions at random.
					byte[] directions = { 3, 1, 2 };
					Direction = directions[Math.abs(r.nextInt() % 3)];
				}
				return;
			}
			if (ScreenY + GAME_HEIGHT != MapHeight
					&& MapY - ScreenY >= distance && Id == 1) {
				MoveStep(0, StepY);
			} else {
				MapY += StepY;
			}
			break;
		case 1:
			Direction = 1;
			Frame = (byte) (Frame == 0 ? 2 : Frame - 1);
			if (Collide(1)) {
				if (Id != 1) {
					byte[] directions = { 0, 3, 2 };
					Direction = directions[Math.abs(r.nextInt() % 3)];
				}
				return;
			}
			if (ScreenY != 0 && MapY - ScreenY <= distance && Id == 1) {
				MoveStep(0, -StepY);
			} else {
				MapY -= StepY;
			}
			break;
		case 2:
			Direction = 2;
			Frame = (byte) (Frame == 0 ? 2 : Frame - 1);
			if (Collide(2)) {
				if (Id != 1) {
					byte[] directions = { 0, 1, 3 };
					Direction = directions[Math.abs(r.nextInt() % 3)];
				}
				return;
			}
			if (ScreenX + GAME_WIDTH != MapWidth
					&& MapX - ScreenX >= distance && Id == 1) {
				MoveStep(StepX, 0);
			} else {
				MapX += StepX;
			}
			break;
		case 3:
			Direction = 3;
			Frame = (byte) (Frame == 0 ? 2 : Frame - 1);
			if (Collide(3)) {
				if (Id != 1) {
					byte[] directions = { 0, 1, 2 };
					Direction = directions[Math.abs(r.nextInt() % 3)];
				}
				return;
			}
			if (ScreenX != 0 && MapX - ScreenX <= distance && Id == 1) {
				MoveStep(-StepX, 0);
			} else {
				MapX -= StepX;
			}
			break;
		}
	}

	// scrolls the screen and draws the newly exposed row or column into the ring buffer
	private void MoveStep(int distX, int distY) {

		MapX += distX;
		MapY += distY;
		try {
			// When the view crosses a tile edge, the row or column coming into view is painted
			// into the ring-buffer slot freed by the one going out. Scrolling up or left paints
			// before the view moves; scrolling down or right paints after.
			if (distY < 0) {
				TileY += distY;
				if (ScreenY % TILE_HEIGHT == 0) {

					// Example: ScreenY 32 with a step of -4 gives a new top row of 28/16 = 1 and
					// TileY 12. BufY steps back one slot, from 0 to 13, and that slot receives row
					// 1.
					TileUp = (byte) ((ScreenY + distY) / TILE_HEIGHT);
					TileLeft = (byte) (ScreenX / TILE_WIDTH);
					TileY = (short) ((ScreenY + distY) % TILE_HEIGHT);

					BufY = (short) (byte) ((13 + BufY) % 14);

					// Paints 12 columns across (the view plus the partial one), one layer at a
					// time: bottom, middle, then top.
					for (byte i = 0; i <= 11; i++) {
						short n = (short) (MapData[TileUp][TileLeft + i] & 0xff);
						short tx, ty, mx, my, cx, cy;
						if (n != 0) {
							tx = (short) (n % 20);
							ty = (short) (n / 20);
							mx = (short) (((i + BufX) % 12) * TILE_WIDTH);
							my = (short) (BufY * TILE_HEIGHT);
							cx = (short) (mx - tx * TILE_WIDTH);
							cy = (short) (my - ty * TILE_HEIGHT);
							Bg.setClip(mx, my, TILE_WIDTH, TILE_HEIGHT);
							Bg.drawImage(ImgRes[0], cx, cy, TOP_LEFT);
						}
						n = (short) ((MapData[TileUp][TileLeft + i] & 0xff00) >> 8);
						if (n != 0) {
							tx = (short) (n % 20);
							ty = (short) (n / 20);
							mx = (short) (((i + BufX) % 12) * TILE_WIDTH);
							my = (short) (BufY * TILE_HEIGHT);
							cx = (short) (mx - tx * TILE_WIDTH);
							cy = (short) (my - ty * TILE_HEIGHT);
							Bg.setClip(mx, my, TILE_WIDTH, TILE_HEIGHT);
							Bg.drawImage(ImgRes[0], cx, cy, TOP_LEFT);
						}
						n = (short) ((MapData[TileUp][TileLeft + i] & 0xff0000) >> 16);
						if (n != 0) {
							tx = (short) (n % 20);
							ty = (short) (n / 20);
							mx = (short) (((i + BufX) % 12) * TILE_WIDTH);
							my = (short) (BufY * TILE_HEIGHT);
							cx = (short) (mx - tx * TILE_WIDTH);
							cy = (short) (my - ty * TILE_HEIGHT);
							Bg.setClip(mx, my, TILE_WIDTH, TILE_HEIGHT);
							Bg.drawImage(ImgRes[0], cx, cy, TOP_LEFT);
						}
					}

				}
				ScreenY += distY;

			} else if (distY > 0) {
				ScreenY += distY;

				TileY += distY;

				if (ScreenY % TILE_HEIGHT == 0) {
					// Row entering at the bottom: ScreenY 16 gives (16+208)/16 = 14. It goes into
					// slot BufY, which held the row just scrolled off the top, and BufY then moves
					// on, so the buffer's 14 rows stay in view order starting at BufY.
					TileDown = (byte) ((ScreenY + GAME_HEIGHT) / TILE_HEIGHT);
					TileLeft = (byte) (ScreenX / TILE_WIDTH);
					TileY = (short) (ScreenY % TILE_HEIGHT);

					for (byte i = 0; i <= 11; i++) {
						short n = (short) (MapData[TileDown][TileLeft + i] & 0xff);
						short tx, ty, mx, my, cx, cy;
						if (n != 0) {
							tx = (short) (n % 20);
							ty = (short) (n / 20);
							mx = (short) (((i + BufX) % 12) * TILE_WIDTH);
							my = (short) (BufY * TILE_HEIGHT);
							cx = (short) (mx - tx * TILE_WIDTH);
							cy = (short) (my - ty * TILE_HEIGHT);
							Bg.setClip(mx, my, TILE_WIDTH, TILE_HEIGHT);
							Bg.drawImage(ImgRes[0], cx, cy, TOP_LEFT);
						}
						n = (short) ((MapData[TileDown][TileLeft + i] & 0xff00) >> 8);
						if (n != 0) {
							tx = (short) (n % 20);
							ty = (short) (n / 20);
							mx = (short) (((i + BufX) % 12) * TILE_WIDTH);
							my = (short) (BufY * TILE_HEIGHT);
							cx = (short) (mx - tx * TILE_WIDTH);
							cy = (short) (my - ty * TILE_HEIGHT);
							Bg.setClip(mx, my, TILE_WIDTH, TILE_HEIGHT);
							Bg.drawImage(ImgRes[0], cx, cy, TOP_LEFT);
						}
						n = (short) ((MapData[TileDown][TileLeft + i] & 0xff0000) >> 16);
						if (n != 0) {
							tx = (short) (n % 20);
							ty = (short) (n / 20);
							mx = (short) (((i + BufX) % 12) * TILE_WIDTH);
							my = (short) (BufY * TILE_HEIGHT);
							cx = (short) (mx - tx * TILE_WIDTH);
							cy = (short) (my - ty * TILE_HEIGHT);
							Bg.setClip(mx, my, TILE_WIDTH, TILE_HEIGHT);
							Bg.drawImage(ImgRes[0], cx, cy, TOP_LEFT);
						}
					}

					BufY = (short) (byte) ((BufY + 1) % 14);
				}
			}

			if (distX < 0) {

				TileX += distX;

				if (ScreenX % TILE_WIDTH == 0) {

					// New left column: BufX steps back one slot, (11 + BufX) % 12, before the 14
					// rows are painted into it.
					TileLeft = (byte) ((ScreenX + distX) / TILE_WIDTH);
					TileUp = (byte) (ScreenY / TILE_HEIGHT);
					TileX = (short) ((ScreenX + distX) % TILE_WIDTH);
					BufX = (short) (byte) ((11 + BufX) % 12);
					for (byte j = 0; j <= 13; j++) {
						short n = (short) (MapData[TileUp + j][TileLeft] & 0xff);
						short tx, ty, mx, my, cx, cy;
						if (n != 0) {
							tx = (short) (n % 20);
							ty = (short) (n / 20);
							mx = (short) (BufX * TILE_WIDTH);
							my = (short) (((j + BufY) % 14) * TILE_HEIGHT);
							cx = (short) (mx - tx * TILE_WIDTH);
							cy = (short) (my - ty * TILE_HEIGHT);
							Bg.setClip(mx, my, TILE_WIDTH, TILE_HEIGHT);
							Bg.drawImage(ImgRes[0], cx, cy, TOP_LEFT);
						}
						n = (short) ((MapData[TileUp + j][TileLeft] & 0xff00) >> 8);
						if (n != 0) {
							tx = (short) (n % 20);
							ty = (short) (n / 20);
							mx = (short) (BufX * TILE_WIDTH);
							my = (short) (((j + BufY) % 14) * TILE_HEIGHT);
							cx = (short) (mx - tx * TILE_WIDTH);
							cy = (short) (my - ty * TILE_HEIGHT);
							Bg.setClip(mx, my, TILE_WIDTH, TILE_HEIGHT);
							Bg.drawImage(ImgRes[0], cx, cy, TOP_LEFT);
						}
						n = (short) ((MapData[TileUp + j][TileLeft] & 0xff0000) >> 16);
						if (n != 0) {
							tx = (short) (n % 20);
							ty = (short) (n / 20);
							mx = (short) (BufX * TILE_WIDTH);
							my = (short) (((j + BufY) % 14) * TILE_HEIGHT);
							cx = (short) (mx - tx * TILE_WIDTH);
							cy = (short) (my - ty * TILE_HEIGHT);
							Bg.setClip(mx, my, TILE_WIDTH, TILE_HEIGHT);
							Bg.drawImage(ImgRes[0], cx, cy, TOP_LEFT);
						}

					}

				}
				ScreenX += distX;
			} else if (distX > 0) {

				ScreenX += distX;
				TileX += distX;

				if (ScreenX % TILE_WIDTH == 0) {

					// Column entering on the right is (ScreenX + 176)/16. It goes into slot BufX,
					// which held the column that just left, and BufX then moves on.
					TileRight = (byte) ((ScreenX + SCREEN_WIDTH) / TILE_WIDTH);
					TileUp = (byte) (ScreenY / TILE_HEIGHT);
					TileX = (short) ((ScreenX % TILE_WIDTH));

					for (byte j = 0; j <= 13; j++) {
						short n = (short) (MapData[TileUp + j][TileRight] & 0xff);
						short tx, ty, mx, my, cx, cy;
						if (n != 0) {
							tx = (short) (n % 20);
							ty = (short) (n / 20);
							mx = (short) (BufX * TILE_WIDTH);
							my = (short) (((j + BufY) % 14) * TILE_HEIGHT);
							cx = (short) (mx - tx * TILE_WIDTH);
							cy = (short) (my - ty * TILE_HEIGHT);
							Bg.setClip(mx, my, TILE_WIDTH, TILE_HEIGHT);
							Bg.drawImage(ImgRes[0], cx, cy, TOP_LEFT);
						}
						n = (short) ((MapData[TileUp + j][TileRight] & 0xff00) >> 8);
						if (n != 0) {
							tx = (short) (n % 20);
							ty = (short) (n / 20);
							mx = (short) (BufX * TILE_WIDTH);
							my = (short) (((j + BufY) % 14) * TILE_HEIGHT);
							cx = (short) (mx - tx * TILE_WIDTH);
							cy = (short) (my - ty * TILE_HEIGHT);
							Bg.setClip(mx, my, TILE_WIDTH, TILE_HEIGHT);
							Bg.drawImage(ImgRes[0], cx, cy, TOP_LEFT);
						}
						n = (short) ((MapData[TileUp + j][TileRight] & 0xff0000) >> 16);
						if (n != 0) {
							tx = (short) (n % 20);
							ty = (short) (n / 20);
							mx = (short) (BufX * TILE_WIDTH);
							my = (short) (((j + BufY) % 14) * TILE_HEIGHT);
							cx = (short) (mx - tx * TILE_WIDTH);
							cy = (short) (my - ty * TILE_HEIGHT);
							Bg.setClip(mx, my, TILE_WIDTH, TILE_HEIGHT);
							Bg.drawImage(ImgRes[0], cx, cy, TOP_LEFT);
						}

					}

					BufX = (short) (byte) ((BufX + 1) % 12);
				}

			}
			// Refreshes the tile window for DrawMap1. When aligned it covers 11 columns and 13
			// rows with no offset; mid-tile it covers one more of each with a negative offset.
			// Example: ScreenX 20 gives TileLeft 1, TileRight 12 and OffX -4.
			TileLeft = (byte) (ScreenX / TILE_WIDTH);
			short tempx = (short) (ScreenX % TILE_WIDTH);
			if (tempx == 0) {
				TileRight = (byte) (TileLeft + TILE_COL - 1);
				OffX = tempx;
			} else {
				TileRight = (byte) (TileLeft + TILE_COL);
				OffX = (short) -tempx;
			}
			TileUp = (byte) (ScreenY / TILE_HEIGHT);
			short tempy = (short) (ScreenY % TILE_HEIGHT);
			if (tempy == 0) {
				TileDown = (byte) (TileUp + TILE_ROW - 1);
				OffY = tempy;
			} else {
				TileDown = (byte) (TileUp + TILE_ROW);
				OffY = (short) -tempy;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// sorts the roles by their screen y for drawing
	static void RoleCompositor() {
		// Bubble sort that moves roles with larger PaintY toward the front. DrawRole walks the
		// array from the end, so roles higher on screen are drawn first and lower ones over them.
		// Each pass makes its swaps only while its Roles[i] is on screen.
		for (byte i = (byte) (Roles.length - 1); i > 0; i--) {
			for (byte j = 0; j < i; j++) {
				if (Roles[i].PaintX + ROLE_WIDTH > 0
						&& Roles[i].PaintX < GAME_WIDTH
						&& Roles[i].PaintY + ROLE_HEIGHT > 0
						&& Roles[i].PaintY < GAME_HEIGHT
						&& Roles[j].PaintY < Roles[j + 1].PaintY) {
					Game temp = Roles[j];
					Roles[j] = Roles[j + 1];
					Roles[j + 1] = temp;
				}
			}
		}
	}

	static void DrawRole(Graphics g) {
		for (byte i = (byte) (Roles.length - 1); i >= 0; i--) {
			if (Roles[i].PaintX + ROLE_WIDTH > 0 && Roles[i].PaintX < GAME_WIDTH
					&& Roles[i].PaintY + ROLE_HEIGHT > 0
					&& Roles[i].PaintY < GAME_HEIGHT
					&& Roles[i].NonceLife > 0
					&& !(Roles[i].Id == 15 && HideFlag)
					&& !(Roles[i].Id == 9 && HideFlag)) {
				g.setClip(Roles[i].PaintX, Roles[i].PaintY, ROLE_WIDTH,
						ROLE_HEIGHT);
				// Sheet cells are 16 by 32: Frame picks the column and Direction the row, so Frame
				// 2 facing left (3) is cut from (32, 96).
				g.drawImage(ImgRes[Roles[i].Id], Roles[i].PaintX - Roles[i].Frame
						* ROLE_WIDTH, Roles[i].PaintY - Roles[i].Direction
						* ROLE_HEIGHT, TOP_LEFT);
			}
		}
	}

	/**
	 * For each living role on screen other than the player, it may turn, it walks or rests, and it
	 * starts its dialog when within 16 pixels of the player on both axes. Every role, the player
	 * included, then gets PaintX/PaintY from the current view.
	 */
	static void RoleAi() throws Exception {

		for (byte i = (byte) (Roles.length - 1); i >= 0; i--) {
			if (Roles[i].PaintX + ROLE_WIDTH > 0 && Roles[i].PaintX < GAME_WIDTH
					&& Roles[i].PaintY + ROLE_HEIGHT > 0
					&& Roles[i].PaintY < GAME_HEIGHT) {
				if (Roles[i].Id != 1 && Roles[i].NonceLife > 0) {
					if ((Roles[i].Id == 15 && HideFlag)
							|| Roles[i].Id == 9 && HideFlag) {
						continue;
					}
					// 3% chance per tick of turning to a new random direction.
					int randdir = Math.abs(r.nextInt() % 100);
					if (randdir < 3) {
						Roles[i].Direction = (byte) Math.abs(r.nextInt() % 4);
					}
					// walk for a while, then stand still for a while
					Roles[i].Count++;
					// Walks while Count is 1..149, stands still until Count passes 200, then
					// starts over.
					if (Roles[i].Count < 150) {
						Roles[i].MoveRole(Roles[i].Direction);
					} else if (Roles[i].Count > 200) {
						Roles[i].Count = 0;
					}

					// met the player: start the role's dialog
					if (Math.abs(Roles[i].MapX - NiAo.MapX) <= 16
							&& Math.abs(Roles[i].MapY - NiAo.MapY) <= 16) {
						// A role that meets the player gets its full life back before the dialog.
						Roles[i].NonceLife = Roles[i].TotalLife;
						switch (Roles[i].Id) {

						case 8:
							if (TollGate == 2) {
								if (Roles[i].DialogEnd) {

									TotalDialog = Playerer.GetStr14();
									DialogInch((short) 40, (short) 150,
											(short) 120, (short) 37);
									// The stage boss becomes the opponent, and DialogFlag[0] 2
									// makes TotalNext start the fight when the dialog closes.
									// Outside its stage the same Id talks like any other role.
									SerialRole[1] = Roles[i];
									Roles[i].DialogEnd = false;
									DialogFlag[0] = 2;
									State = STATE_DIALOG;
								}
							} else {
								Talk(Roles[i]);
							}
							break;

						case 9:
							if (TollGate == 5) {
								if (Roles[i].DialogEnd) {

									TotalDialog = Playerer.GetStr19();
									DialogInch((short) 40, (short) 150,
											(short) 120, (short) 37);
									SerialRole[1] = Roles[i];
									Roles[i].DialogEnd = false;
									DialogFlag[0] = 2;
									State = STATE_DIALOG;
								}
							} else {
								Talk(Roles[i]);
							}
							break;

						case 10:
							if (TollGate == 3) {
								if (Roles[i].DialogEnd) {

									TotalDialog = Playerer.GetStr17();
									DialogInch((short) 40, (short) 150,
											(short) 120, (short) 37);
									SerialRole[1] = Roles[i];
									Roles[i].DialogEnd = false;
									DialogFlag[0] = 2;
									State = STATE_DIALOG;
								}
							} else {
								Talk(Roles[i]);
							}
							break;

						case 11:
							if (TollGate == 4) {
								if (Roles[i].DialogEnd) {

									TotalDialog = Playerer.GetStr18();
									DialogInch((short) 40, (short) 150,
											(short) 120, (short) 37);
									SerialRole[1] = Roles[i];
									Roles[i].DialogEnd = false;
									DialogFlag[0] = 2;
									State = STATE_DIALOG;
								}
							} else {
								Talk(Roles[i]);
							}
							break;

						case 12:
							if (TollGate == 6) {
								if (Roles[i].DialogEnd) {

									TotalDialog = Playerer.GetStr21();
									DialogInch((short) 40, (short) 150,
											(short) 120, (short) 37);
									SerialRole[1] = Roles[i];
									Roles[i].DialogEnd = false;
									DialogFlag[0] = 2;
									State = STATE_DIALOG;
								}
							} else {
								Talk(Roles[i]);
							}
							break;

						case 13:
							if (Roles[i].DialogEnd) {

								TotalDialog = Playerer.GetStr59();
								DialogInch((short) 40, (short) 150,
										(short) 120, (short) 37);
								SerialRole[1] = Roles[i];
								Roles[i].DialogEnd = false;
								DialogFlag[0] = 2;
								State = STATE_DIALOG;
							}
							break;

						case 14:
							if (Roles[i].DialogEnd) {

								switch (TollGate) {
								case 1:
									TotalDialog = Playerer.GetStr51();
									break;
								case 2:
									TotalDialog = Playerer.GetStr52();
									break;
								case 3:
									TotalDialog = Playerer.GetStr53();
									break;
								case 4:
									TotalDialog = Playerer.GetStr54();
									break;
								case 5:
									TotalDialog = Playerer.GetStr55();
									break;
								case 6:
									TotalDialog = Playerer.GetStr56();
									break;
								}

								DialogInch((short) 40, (short) 150,
										(short) 120, (short) 37);
								Roles[i].DialogEnd = false;
								State = STATE_DIALOG;
							}
							break;

						// The Id 15 dialog sets TaskFlag 1, so its end passes the stage.
						case 15:
							if (Roles[i].DialogEnd) {

								TotalDialog = Playerer.GetStr12();
								DialogInch((short) 40, (short) 150,
										(short) 120, (short) 37);
								TaskFlag = 1;
								Roles[i].DialogEnd = false;
								State = STATE_DIALOG;
							}
							break;

						default:
							Talk(Roles[i]);
							break;
						}

					}
				}
			} else {

				// Roles off screen may talk again the next time they are met.
				Roles[i].DialogEnd = true;
				// Once five or fewer roles remain, defeated roles come back while off screen.
				if (RoleCount <= 5) {
					if (Roles[i].NonceLife <= 0) {
						Roles[i].NonceLife = Roles[i].TotalLife;
					}
				}
			}
			Roles[i].PaintX = (short) (Roles[i].MapX - ScreenX);
			Roles[i].PaintY = (short) (Roles[i].MapY - ScreenY);
		}

	}

	/**
	 * Picks the talk builder by stage (1, 5, or any other) for a role that may still talk, then
	 * marks the role as done. DialogFlag is passed in and checked afterwards: a value of 1 makes
	 * this role SerialRole[1], the opponent that TotalNext fights when the dialog ends.
	 */
	private static void Talk(Game role) throws Exception {

		if (TollGate == 1 && role.DialogEnd == true) {
			TotalDialog = Playerer.GetStr1(r, DialogFlag, role);
			DialogInch((short) 40, (short) 150, (short) 120, (short) 37);
			State = STATE_DIALOG;
		} else if (TollGate == 5 && role.DialogEnd == true) {
			TotalDialog = Playerer.GetStr2(r, DialogFlag, role);
			DialogInch((short) 40, (short) 150, (short) 120, (short) 37);
			State = STATE_DIALOG;
		} else if (role.DialogEnd == true) {
			TotalDialog = Playerer.GetStr13(r, DialogFlag, role);
			DialogInch((short) 40, (short) 150, (short) 120, (short) 37);
			State = STATE_DIALOG;
		}
		if (DialogFlag[0] == 1) {
			SerialRole[1] = role;
		}
		role.DialogEnd = false;
	}

	/**
	 * Pause menu with three entries; MenuIndex 0..2 picks the highlighted one.
	 */
	static void DrawMenu(Graphics g) {
		if (PoCanvas.repaint) {
			g.setClip(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
			if (MenuIndex == 0) {
				g.setColor(255, 0, 128);
			} else {
				g.setColor(128, 64, 0);
			}
			int x = 88, y = 70;
			g.drawString("\u7ee7\u7eed\u6e38\u620f", x, y, 17);

			if (MenuIndex == 1) {
				g.setColor(255, 0, 128);
			} else {
				g.setColor(128, 64, 0);
			}
			y = 95;
			g.drawString("\u4fdd\u5b58\u8fdb\u5ea6", x, y, 17);

			if (MenuIndex == 2) {
				g.setColor(255, 0, 128);
			} else {
				g.setColor(128, 64, 0);
			}
			y = 125;
			g.drawString("\u521d\u59cb\u83dc\u5355", x, y, 17);
			PoCanvas.repaint = false;

		}

	}

	// stage change: the screen closes, the stage name shows, then it opens on the new map
	static void DrawEffect(Graphics g) {
		if (EffectFlag == 1) {
			// Two 88-pixel bars grow 4 pixels per call, the left one from the top and the right
			// one from the bottom, until both exceed 204 (after 52 steps, at 208). Then the stage
			// name is drawn and InitMap paints the new map into ImgBuf.
			if (EffectY1 > SCREEN_HEIGHT && EffectY2 > SCREEN_HEIGHT) {
				EffectFlag = 2;
				DrawToll(g);
				InitMap();

			} else {
				EffectY1 += 4;
				EffectY2 += 4;
				g.setClip(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
				g.setColor(87, 0, 174);

				g.fillRect(0, 0, 88, EffectY1);
				g.fillRect(88, SCREEN_HEIGHT - EffectY2, 88, EffectY2);

			}
		} else if (EffectFlag == 2) {

			// Opening: the bars shrink 4 pixels per call and the uncovered parts show ImgBuf; once
			// both are below 0, the map state starts.
			if (EffectY1 < 0 && EffectY2 < 0) {
				EffectFlag = 1;
				SetState(STATE_GAME, 0);
			} else {
				EffectY1 -= 4;
				EffectY2 -= 4;
				g.setClip(0, 0, 88, SCREEN_HEIGHT - EffectY1);
				g.drawImage(ImgBuf, 0, 0, TOP_LEFT);
				g.setClip(88, EffectY2, 88, SCREEN_HEIGHT - EffectY2);
				g.drawImage(ImgBuf, 0, 0, TOP_LEFT);
			}
		}
	}

	/**
	 * Title menu selection within 0..4, matching the cursor rows of DrawMain.
	 */
	static void MainExplor(byte flag) {
		switch (flag) {

		case 1:
			MenuIndex = (byte) (MenuIndex == 0 ? 0 : --MenuIndex);
			break;
		case 2:
			MenuIndex = (byte) (MenuIndex == 4 ? 4 : ++MenuIndex);
			break;
		}
	}

	/**
	 * Flags 1 and 2 pick the two end messages.
	 */
	static void DrawOver(Graphics g, byte flag) {
		if (PoCanvas.repaint) {
			g.setClip(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
			g.setColor(255, 255, 255);
			if (flag == 1) {
				g.drawString("\u5931\u8d25--\u6e38\u620f\u7ed3\u675f", 88, 104, TOP_HCENTER);
			} else if (flag == 2) {
				g.drawString("\u901a\u5173--\u6e38\u620f\u7ed3\u675f", 88, 104, TOP_HCENTER);
			}
			g.drawString("\u8fd4\u56de", 0, 204, BOTTOM_LEFT);
			PoCanvas.repaint = false;
		}

	}

	static void DrawPause(Graphics g) {
		g.setClip(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, GAME_WIDTH, SCREEN_HEIGHT);
		g.setColor(255, 0, 0);
		g.drawString("\u6682\u505c", 88, 102, TOP_HCENTER);
		g.drawString("\u8fd4\u56de", 0, 204, BOTTOM_LEFT);
		PoCanvas.repaint = false;
	}

	/**
	 * Flag 2 scrolls the text up 20 pixels while DrawIntro reports more text (IntroFlag). Flag 8
	 * scrolls it back down only once the end has been reached.
	 */
	static void HelpExplor(int flag) {
		switch (flag) {
		case 2:
			if (IntroFlag) {
				StartY -= 20;
			}
			break;
		case 8:
			if (!IntroFlag) {
				StartY += 20;
			}
			break;
		}
	}

	/**
	 * Same 20-pixel scrolling rule as HelpExplor, applied to the about text.
	 */
	static void AboutView(int flag) {
		switch (flag) {
		case 2:

			if (IntroFlag) {
				StartY -= 20;
			}
			break;
		case 8:

			if (!IntroFlag) {
				StartY += 20;
			}
			break;
		}
	}

	// pays one yuan by message and credits 500 coins on success
	public void run() {
		// Without a player there is nothing to credit, so it fails without calling the payment.
		if (NiAo == null) {
			State = STATE_SENDFAIL;
			return;
		}
		if (mp == null) {
			mp = new MsgPay();
		}

		// A result of 0 is success and adds 500 money; any other result shows the failure page.
		byte result = mp.payOneYuan();
		if (result == 0) {
			State = STATE_SENDSUCCESS;
			NiAo.Money += 500;
		} else {
			State = STATE_SENDFAIL;
		}
	}

}
