/*
 * Runs the game on one thread. Each pass of run() reads the key that keyPressed left in
 * Monster.finalKey, updates the game for the current Monster.screenState, then repaints so paint()
 * draws that same state. Key callbacks and the loop share only static fields, and keyFrame with
 * keyUp makes a press that is released within one frame still count once. hideNotify parks the
 * current state in Monster.pausedScreen and switches to the hidden state until the back key
 * restores it. Each frame aims at frameDelay milliseconds, and when run turns false or the loop
 * throws, the MIDlet is told to quit.
 */
package police_s60;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable
{

  /**
   * Loop condition for run(). Choosing main menu entry 5 clears it, which ends the loop and quits
   * the MIDlet.
   */
  static  boolean run = true;
  static  long lastTime;
  static boolean needsRepaint = true;
  static Runtime runtime;
  static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  /**
   * Counts frames spent on the current logo screen; 15 frames at the 100 ms target is about 1.5
   * seconds per logo.
   */
  static long tickCount;
  static long endTime;
  /**
   * Target frame length in milliseconds; run() sleeps for whatever time the update and repaint did
   * not use.
   */
  static long frameDelay = 100L;
  /**
   * Start time of the current frame, which keyPressed and keyReleased also use to tell frames
   * apart.
   */
  static long startTime;
  // The frame in which the last key went down, and a release that run() must apply after reading it.
  static long keyFrame;
  static boolean keyUp;

  public GameCanvas() {
    setFullScreenMode(true);
    runtime = Runtime.getRuntime();
  }

  /**
   * Saves the current screen in pausedScreen and shows state 15. The back key in run() restores
   * the saved screen. The check for 15 keeps a second hide from overwriting pausedScreen with 15.
   */
  protected void hideNotify() {
      if (Monster.screenState == Monster.hiddenScreen)
      {
      }
      else
      {
          // Player2.musicEnabled is false while music is playing, because starting music sets it
          // false, so this stops music only if it was on.
          if (!Player2.musicEnabled)
          {
              Player2.stopMusic(0);
          }

          System.out.println((new StringBuffer()).append("###############################hideNotify()").append(Monster.screenState).toString());
          Monster.pausedScreen = Monster.screenState;
          Monster.screenState = Monster.hiddenScreen;
      }
  }

  public void keyPressed(int val) {
      needsRepaint = true;
      keyFrame = startTime;
      keyUp = false;
      // Negative device key codes are matched by their absolute value
      switch (Math.abs(val)) {

          // Absolute codes 1 to 5 are folded onto number keys: 1 acts as 2, 2 as 8, 3 as 4, 4 as 6
          // and 5 as 5, so run() only needs to test number keys.
          case 1:
          case Canvas.KEY_NUM2:
              Monster.finalKey = Canvas.KEY_NUM2;
              break;

          case 2:
          case Canvas.KEY_NUM8:
              Monster.finalKey = Canvas.KEY_NUM8;
              break;

          case 3:
          case Canvas.KEY_NUM4:
              Monster.finalKey = Canvas.KEY_NUM4;
              break;

          case 4:
          case Canvas.KEY_NUM6:
              Monster.finalKey = Canvas.KEY_NUM6;
              break;

          case 5:
          case Canvas.KEY_NUM5:
              Monster.finalKey = Canvas.KEY_NUM5;
              break;

          // Codes 6 and 7 are stored unchanged; run() uses 6 to open or confirm and 7 to go back.
          case 6:
              Monster.finalKey  = 6;
              break;
          case 7:
              Monster.finalKey  = 7;
              break;

          // Keys 1 and 3 have no small-code alias, and any code not listed leaves finalKey as it
          // was.
          case Canvas.KEY_NUM1:
              Monster.finalKey = Canvas.KEY_NUM1;
              break;

          case Canvas.KEY_NUM3:
              Monster.finalKey = Canvas.KEY_NUM3;
              break;
      }
  }

  /**
   * Any release clears the held key, so walking in state 2 lasts only while a key is held down. A
   * key released before the next frame began is left for run() to read once and then clear.
   */
  public void keyReleased(int keyEvent)
  {
    if (keyFrame == startTime)
    {
      keyUp = true;
    }
    else
    {
      Monster.finalKey = 0;
    }
    Monster.purchaseResult = 1;
  }

  protected void paint(Graphics g)
  {
    System.out.println((new StringBuffer()).append("<><><><><><><><>< currentstate").append(Monster.screenState).append("  oldState --> ").append(Monster.nextScreen).toString());
    try {
      g.setFont(font);
      // Only draws; all state changes happen in run(). States without a case, including 0, draw
      // nothing.
      switch (Monster.screenState) {

        case 0:
        default:
          break;

        case Monster.itemScreen:
          Monster.drawShop(g);
          break;

        // Sprites are sorted before drawing, so their screen order follows sortSprites;
        // loadDialogs runs after each map frame is drawn.
        case Monster.mapScreen:
          Monster.sortSprites();
          Monster.drawBackground(g);
          Monster.drawSprites(g);
          Monster.drawTileLayer(g, 0xff0000, 16, null);
          Monster.loadDialogs();
          break;

        // Draws the same layers as the map state and draws the dialog box last, so it sits on top.
        case Monster.dialogScreen:
          Monster.drawBackground(g);
          Monster.drawSprites(g);
          Monster.drawTileLayer(g, 0xff0000, 16, null);
          Monster.drawDialogBox(g);
          break;

        case Monster.statusScreen:
          Monster.drawStatus(g);
          break;

        case Monster.battleScreen:
          Monster.drawBattle(g);
          break;

        case Monster.menuScreen:
          Monster.drawMainMenu(g);
          break;

        case Monster.passScreen:
          Monster.drawPass(g);
          break;

        case Monster.gameOverScreen:
          // drawResult is shared by two states: 1 selects the game-over result and 2 the win
          // result.
          Monster.drawResult(g, (byte) 1);
          break;

        case Monster.winScreen:
          Monster.drawResult(g, (byte) 2);
          break;

        case Monster.pauseMenuScreen:
          Monster.drawPauseMenu(g);
          break;

        case Monster.hiddenScreen:
          Monster.drawPaused(g);
          break;

        case Monster.transitionScreen:
          Monster.drawTransition(g);
          break;

        case Monster.stageNameScreen:
          Monster.drawStageName(g);
          break;

        case Monster.lootScreen:
          Monster.drawLoot(g);
          break;

        case Monster.soundScreen:
          Monster.drawSoundToggle(g);
          break;

        case Monster.defeatScreen:
          Monster.drawFlashScreen(g);
          break;

        case Monster.loadingScreen:
          Monster.drawLoading(g);
          break;

        case Monster.aboutScreen:
          Monster.drawTextScreen(g);
          break;

        case Monster.payScreen:
          Monster.drawPayPrompt(g);
          break;

        case Monster.savedScreen:
          Monster.drawSaveOk(g);
          break;

        case Monster.helpScreen:
          // Help and intro share one scrolling drawer; the main menu fills Monster.lines and
          // Monster.textY before switching to either.
          Monster.drawScrollingText(g);
          break;

        case Monster.introScreen:
          Monster.drawScrollingText(g);
          break;

        // Both logo states share one drawer; run() moves from one to the next after 15 frames
        // each.
        case Monster.mobileLogoScreen:
        case Monster.fireBirdLogoScreen:
          Monster.drawLogo(g);
          break;

        case Monster.sendFailedScreen:
          Monster.drawSendFailed(g);
          break;

        case Monster.sendOkScreen:
          Monster.drawSendOk(g);
          break;
      }
    }
    catch (Exception e) {
      // A drawing exception is printed and only that frame is lost; the loop keeps running.
      e.printStackTrace();
    }
  }

  public void run()
  {
    try
    {
      tickCount = 0L;
      // Loading happens once, on this thread, before the first frame is timed.
      Monster.loadImages(Monster.mobileLogoScreen, 0);
      Player2.loadMusic();
      while(run) {
        startTime = System.currentTimeMillis();
        switch (Monster.screenState) {

            case Monster.mapScreen:
              // finalKey is not cleared for movement keys, so the hero moves every frame for as
              // long as the key is held, until keyReleased or keyUp clears it. Direction numbers:
              // key 8 gives 0, 2 gives 1, 6 gives 2 and 4 gives 3.
              switch (Monster.finalKey) {

                  case Canvas.KEY_NUM2:
                      Monster.hero.moveByDirection(1);
                      break;

                  case Canvas.KEY_NUM6:
                      Monster.hero.moveByDirection(2);
                      break;

                  case Canvas.KEY_NUM4:
                      Monster.hero.moveByDirection(3);
                      break;

                  case Canvas.KEY_NUM8:
                      Monster.hero.moveByDirection(0);
                      break;

                  case Canvas.KEY_NUM1:
                      Monster.openItemMenu();
                      break;

                  case 6:
                      Monster.menuCursor = 0;
                      Monster.screenState = Monster.pauseMenuScreen;
                      Monster.finalKey = 0;
                      break;
                  // nextScreen records the map so that the back key on the status screen returns
                  // here; the battle state uses the same pattern.
                  case Canvas.KEY_NUM3:
                      Monster.screenState = Monster.statusScreen;
                      Monster.nextScreen = Monster.mapScreen;
              }
              // Monsters update on every map frame, whether or not a key is held.
              Monster.updateMonsters();
              break;

            case Monster.itemScreen:
              switch (Monster.finalKey) {
                  case Canvas.KEY_NUM2:
                      Monster.moveItemCursor((byte) 1);
                      break;
                  case Canvas.KEY_NUM8:
                      Monster.moveItemCursor((byte) 2);
                      break;
                  case Canvas.KEY_NUM5:
                      Monster.applyItemAction((byte) 1);
                      break;
                  case 7:
                      Monster.scrollText = "";
                      Monster.screenState = Monster.nextScreen;
                      break;
                  case 6:
                      Monster.applyItemAction((byte) 2);
              }
              // Cleared after one action so a held key does not repeat in menus; most states below
              // clear it the same way.
              Monster.finalKey = 0;
              if (Monster.finalKey != 0)
              {
                  needsRepaint = true;
              }

              break;

            case Monster.statusScreen:
              switch (Monster.finalKey) {
                  case 7:
                      // Back returns to whichever state set nextScreen before opening the status
                      // screen, either the map or a battle.
                      Monster.screenState = Monster.nextScreen;
              }
              Monster.finalKey = 0;
              break;

            case Monster.gameOverScreen:
              switch (Monster.finalKey) {
                  case 7:
                      Monster.menuCursor = 0;
                      Monster.loadImages(Monster.menuScreen, 0);
              }
              Monster.finalKey = 0;
              break;

            case Monster.aboutScreen:
              switch (Monster.finalKey) {
                  case Canvas.KEY_NUM2:
                      Monster.navigateMenu((byte) 1);
                      break;

                  case Canvas.KEY_NUM8:
                      Monster.navigateMenu((byte) 2);
                      break;

                  case 7:
                      Monster.loadImages(Monster.menuScreen, 0);
              }
              break;

            case Monster.winScreen:
              switch (Monster.finalKey) {

                  case 7:
                      // Cursor 5 is the main menu's quit entry, so the menu opens with quit
                      // selected, as it also does after leaving from the pause menu.
                      Monster.menuCursor = 5;
                      Monster.loadImages(Monster.menuScreen, 0);
                      break;
              }
              break;

            case Monster.introScreen:
              switch (Monster.finalKey) {

                  case 7:
                      // Back only changes the scroll flag; scrollOrAdvance runs every frame and
                      // decides when the intro moves on.
                      Monster.scrollDown = false;
                      break;
              }

              Monster.scrollOrAdvance();
              break;

            case Monster.defeatScreen:
              switch (Monster.finalKey) {
                  case Canvas.KEY_NUM2:
                      Monster.scrollDialog((byte) 1);
                      break;

                  case Canvas.KEY_NUM8:
                      Monster.scrollDialog((byte) 2);
                      break;
                  case Canvas.KEY_NUM5:
                      Monster.nextDialogLine();
              }
              Monster.finalKey = 0;
              break;
            case Monster.helpScreen:
                switch (Monster.finalKey) {
                    case Canvas.KEY_NUM2:
                        Monster.scrollList(8);
                        break;

                    case Canvas.KEY_NUM8:
                        Monster.scrollList(2);
                        break;

                    case 7:
                        Monster.loadImages(Monster.menuScreen, 0);
                        Monster.finalKey = 0;
                        Monster.lines = null;
                }
                break;

            case Monster.savedScreen:

                switch (Monster.finalKey) {
                  case Canvas.KEY_NUM5:
                      Monster.screenState = Monster.pauseMenuScreen;
                }
                Monster.finalKey = 0;
                break;

            case Monster.payScreen:

                switch (Monster.finalKey) {
                  case  6:
                       // The send runs on its own thread so this loop keeps drawing. The sending
                       // state has no update case, so input is ignored until something else
                       // changes screenState.
                       Monster billingMonster = new Monster();
                       Monster.screenState = Monster.sendingScreen;
                       new Thread(billingMonster).start();
                       break;
                  case 7:
                       // Back cancels the payment prompt and returns to the item screen.
                       Monster.screenState = Monster.itemScreen;
                }
                Monster.finalKey = 0;
                break;

            case Monster.battleScreen:
              switch (Monster.finalKey) {

                  case Canvas.KEY_NUM4:
                      Monster.handleMenuKey((byte) 1);
                      break;

                  case Canvas.KEY_NUM6:
                      Monster.handleMenuKey((byte) 2);
                      break;

                  case Canvas.KEY_NUM5:
                      Monster.handleMenuKey((byte) 3);
                      break;

                  case Canvas.KEY_NUM3:
                      // The status screen can be opened only while battleState is 0.
                      if(Monster.battleState == 0)
                      {
                    	  Monster.screenState = Monster.statusScreen;
                          Monster.nextScreen = Monster.battleScreen;
                      }
                      break;
              }

              // The battle updates every frame after the key is handled, and the key is then
              // cleared.
              Monster.updateBattle();
              Monster.finalKey = 0;
              break;

            case Monster.dialogScreen:
              switch (Monster.finalKey) {
                  case Canvas.KEY_NUM2:
                      Monster.scrollDialog((byte) 1);
                      break;

                  case Canvas.KEY_NUM8:
                      Monster.scrollDialog((byte) 2);
                      break;

                  case Canvas.KEY_NUM5:
                      Monster.nextDialogLine();
              }
              Monster.finalKey = 0;
              break;

            case Monster.passScreen:
              switch (Monster.finalKey) {
                  case 7:
                      Monster.nextStage();
              }
              Monster.finalKey = 0;
              break;

            case Monster.pauseMenuScreen:
              switch (Monster.finalKey) {

                  case Canvas.KEY_NUM2:
                      Monster.movePauseMenuCursor((byte) 1);
                      break;

                  case Canvas.KEY_NUM8:
                      Monster.movePauseMenuCursor((byte) 2);
                      break;
                  case Canvas.KEY_NUM5:
                  case 6:
                      // The action depends on menuCursor: 0 continues, 1 saves and 2 leaves to the
                      // main menu; other values do nothing.
                      switch (Monster.menuCursor) {
                        default:
                            break;

                        case 0:
                            Monster.screenState = Monster.mapScreen; // continue
                            break;

                        case 2:
                            Monster.hero = null; // exit game
                            Monster.menuCursor = 5;
                            Monster.loadImages(Monster.menuScreen, 0);
                            break;

                        case 1:
                            Player2.saveGame(); // save game
                            break;
                          }

                      break;
              }
              Monster.finalKey = 0;
              break;

            case Monster.soundScreen:
                switch (Monster.finalKey) {
                    case  6:
                            // musicEnabled true means music is off: the toggle either starts music
                            // and clears the flag, or stops it and sets the flag.
                            if(Player2.musicEnabled)
                            {
                                Player2.playMusic(0,-1);
                                Player2.musicEnabled = false;
                            }
                            else
                            {
                                Player2.stopMusic(0);
                                Player2.musicEnabled = true;
                            }
                            break;

                    case 7:
                        Monster.screenState = Monster.menuScreen;
                }
                Monster.finalKey = 0;
                break;

            case Monster.menuScreen:
                switch (Monster.finalKey) {
                  case 6:
                  case Canvas.KEY_NUM5:
                                // Main menu entries by cursor: 0 opens the new-game intro, 1
                                // loads, 2 toggles sound, 3 shows about, 4 shows help and 5 quits.
                                switch (Monster.menuCursor) {

                                  case 0:
                                    // Text screens start drawing with textY at 88; the help entry
                                    // below uses the same start.
                                    Monster.firstVisit = 1;
                                    Monster.textY = 88;
                                    Monster.lines = Player2.getIntroStory();
                                    Monster.loadImages(Monster.introScreen, 0);
                                    break;
                                  case 1:
                                    Player2.loadGame();
                                    break;

                                  case 3:
                                      Monster.lines = null;
                                      Monster.loadImages(Monster.aboutScreen, 0);
                                      break;

                                  case 5:
                                    Player2.stopMusic(0);
                                    // Ending the loop makes run() fall through to PoMIDlet.quit().
                                    GameCanvas.run = false;
                                    break;

                                  case 4:
                                      Monster.textY = 88;
                                      Monster.lines = Player2.getHelpText();
                                      Monster.loadImages(Monster.helpScreen, 0);
                                      break;
                                  case 2:
                                      Monster.screenState = Monster.soundScreen;
                                }

                            break;
                  case Canvas.KEY_NUM2:
                            Monster.moveMainMenuCursor((byte) 1);
                            break;

                  case Canvas.KEY_NUM8:
                            Monster.moveMainMenuCursor((byte) 2);
                            break;
                }

                Monster.finalKey = 0;
                break;

            case Monster.mobileLogoScreen :
            	tickCount++;
            	// After 15 frames the first logo hands over to the second, and tickCount restarts
            	// so the second logo also lasts 15 frames.
            	if(tickCount>=15)
            	{
            		Monster.screenState = Monster.fireBirdLogoScreen;
            		tickCount = 0;
            	}
            	break;
            case Monster.fireBirdLogoScreen:
            	tickCount++;
	           if(tickCount>=15)
	           {
	           		Monster.loadImages(Monster.menuScreen, 0);
	           		tickCount = 0;
	           		// Menu music starts here, and the flag is cleared to mark it as playing.
	           		Player2.playMusic(0,-1);
                        Player2.musicEnabled = false;
	           }
	           break;

            case Monster.sendFailedScreen:
            case Monster.sendOkScreen:
                switch (Monster.finalKey) {
                    default:
                        break;

                    case 7:
                        Monster.screenState = Monster.itemScreen;
                        Monster.nextScreen = Monster.mapScreen;
                        // Music restarts only if the flag shows it was playing before the send.
                        if(!Player2.musicEnabled)
                        {
                            Player2.playMusic(0,-1);
                        }
                        break;
                }
                Monster.finalKey = 0;
                break;
            // The back key restarts music that hideNotify stopped, then returns to the screen
            // saved in pausedScreen.
            case Monster.hiddenScreen:
            {
                System.out.println((new StringBuffer()).append("#########################pause ::  _oldstate").append(Monster.pausedScreen).append("  current state  ").append(Monster.screenState).toString());
                switch (Monster.finalKey) {
                    default:
                        break;

                    case 7:
                        if(!Player2.musicEnabled)
                        {
                            Player2.playMusic(0,-1);
                        }
                        Monster.screenState = Monster.pausedScreen;
                        break;
                }
                Monster.finalKey = 0;
                break;
            }

            case 0:
            case Monster.transitionScreen:
            case Monster.loadingScreen:
            case Monster.sendingScreen:
            default:
                break;
        }
        // A key pressed and released within one frame was kept for this update and is cleared now,
        // so it acts once; a quick tap on the map moves the hero exactly one step.
        if (keyUp)
        {
            keyUp = false;
            Monster.finalKey = 0;
        }
        repaint();
        // serviceRepaints waits for paint() to finish, so the frame time below includes drawing.
        serviceRepaints();

          // Sleep out the rest of the frame when the update finished early
          endTime = System.currentTimeMillis();
          long frameTime = endTime - startTime;
          // For example, an update and paint taking 30 ms sleeps 70 ms; a frame over 100 ms does
          // not sleep at all.
          if (frameTime < frameDelay)
          {
              Thread.sleep(frameDelay - frameTime);
              frameDelay = 100L;
              // Monster.message and frameDelay are reset only on frames that slept.
              Monster.message = "";
          }
        }
    }
    catch (Exception ex) {
        ex.printStackTrace();
    }
    // Reached when run is cleared or the loop throws; the MIDlet is destroyed either way.
    PoMIDlet.quit();
  }
}
