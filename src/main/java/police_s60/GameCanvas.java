package police_s60;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * This class is the single game loop and renderer. Key events only set Monster.finalKey. run()
 * reads that code once per frame, and paint draws whatever screenState it then finds.
 */
public class GameCanvas extends Canvas implements Runnable
{

  static  boolean run = true;
  static  long lastTime;
  static boolean needsRepaint = true;
  static Runtime runtime;
  static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  static long tickCount;
  static long endTime;
  static long frameDelay = 100L;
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
      if (Monster.screenState == 15)
      {
      }
      else
      {
          // musicEnabled is false while music plays (see the toggle in state 22), so this stops
          // music only if it is playing.
          if (!Player2.musicEnabled)
          {
              Player2.stopMusic(0);
          }

          System.out.println((new StringBuffer()).append("###############################hideNotify()").append(Monster.screenState).toString());
          Monster.pausedScreen = Monster.screenState;
          Monster.screenState = 15;
      }
  }

  /**
   * Direction codes 1 to 5 and keypad keys become the digit codes 50, 56, 52, 54 and 53. Codes 6
   * and 7 pass through unchanged. Any other key leaves finalKey as it was.
   */
  public void keyPressed(int val) {
      needsRepaint = true;
      keyFrame = startTime;
      keyUp = false;
      // Negative device key codes are matched by their absolute value
      switch (Math.abs(val)) {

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

          case 6:
              Monster.finalKey  = 6;
              break;
          case 7:
              Monster.finalKey  = 7;
              break;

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

  /**
   * Only draws. State changes happen in run(). Exceptions are caught so that one failed frame does
   * not end painting. States 0, 25 and any unlisted state draw nothing.
   */
  protected void paint(Graphics g)
  {
    System.out.println((new StringBuffer()).append("<><><><><><><><>< currentstate").append(Monster.screenState).append("  oldState --> ").append(Monster.nextScreen).toString());
    try {
      g.setFont(font);
      switch (Monster.screenState) {

        case 0:
        default:
          break;

        case 6:
          Monster.drawShop(g);
          break;

        case 2:
          Monster.sortSprites();
          Monster.drawBackground(g);
          Monster.drawSprites(g);
          Monster.drawTileLayer(g, 0xff0000, 16, null);
          Monster.loadDialogs();
          break;

        case 4:
          Monster.drawBackground(g);
          Monster.drawSprites(g);
          Monster.drawTileLayer(g, 0xff0000, 16, null);
          Monster.drawDialogBox(g);
          break;

        case 7:
          Monster.drawStatus(g);
          break;

        case 3:
          Monster.drawBattle(g);
          break;

        case 1:
          Monster.drawMainMenu(g);
          break;

        case 5:
          Monster.drawPass(g);
          break;

        case 8:
          Monster.drawResult(g, (byte) 1);
          break;

        case 10:
          Monster.drawResult(g, (byte) 2);
          break;

        case 14:
          Monster.drawPauseMenu(g);
          break;

        case 15:
          Monster.drawPaused(g);
          break;

        case 13:
          Monster.drawTransition(g);
          break;

        case 12:
          Monster.drawStageName(g);
          break;

        case 18:
          Monster.drawLoot(g);
          break;

        case 22:
          Monster.drawSoundToggle(g);
          break;

        case 17:
          Monster.drawFlashScreen(g);
          break;

        case 19:
          Monster.drawLoading(g);
          break;

        case 9:
          Monster.drawTextScreen(g);
          break;

        case 24:
          Monster.drawPayPrompt(g);
          break;

        case 23:
          Monster.drawSaveOk(g);
          break;

        case 16:
          Monster.drawScrollingText(g);
          break;

        case 11:
          Monster.drawScrollingText(g);
          break;

        case 20:
        case 21:
          Monster.drawSpecialScreen(g);
          break;

        case 26:
          Monster.drawSendFailed(g);
          break;

        case 27:
          Monster.drawSendOk(g);
          break;
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Each pass runs one state update, then a blocking repaint, then sleeps out the rest of the
   * frame. The loop ends when run is false or any exception escapes, and the MIDlet then quits.
   */
  public void run()
  {
    try
    {
      tickCount = 0L;
      Monster.loadImages((byte) 20, 0);
      Player2.loadMusic();
      while(run) {
        startTime = System.currentTimeMillis();
        switch (Monster.screenState) {

            // finalKey is not cleared here, so a held direction key moves the hero on every frame
            // until it is released.
            case 2:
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
                      Monster.screenState = 14;
                      Monster.finalKey = 0;
                      break;
                  case Canvas.KEY_NUM3:
                      Monster.screenState = 7;
                      Monster.nextScreen = 2;
              }
              Monster.updateMonsters();
              break;

            case 6:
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
              Monster.finalKey = 0;
              if (Monster.finalKey != 0)
              {
                  needsRepaint = true;
              }

              break;

            case 7:
              switch (Monster.finalKey) {
                  case 7:
                      Monster.screenState = Monster.nextScreen;
              }
              Monster.finalKey = 0;
              break;

            case 8:
              switch (Monster.finalKey) {
                  case 7:
                      Monster.menuCursor = 0;
                      Monster.loadImages((byte) 1, 0);
              }
              Monster.finalKey = 0;
              break;

            // finalKey is not cleared in this state, so a held key repeats navigation on every
            // frame.
            case 9:
              switch (Monster.finalKey) {
                  case Canvas.KEY_NUM2:
                      Monster.navigateMenu((byte) 1);
                      break;

                  case Canvas.KEY_NUM8:
                      Monster.navigateMenu((byte) 2);
                      break;

                  case 7:
                      Monster.loadImages((byte) 1, 0);
              }
              break;

            case 10:
              switch (Monster.finalKey) {

                  case 7:
                      Monster.menuCursor = 5;
                      Monster.loadImages((byte) 1, 0);
                      break;
              }
              break;

            case 11:
              switch (Monster.finalKey) {

                  case 7:
                      Monster.scrollDown = false;
                      break;
              }

              // scrollOrAdvance runs on every frame. The back key only sets scrollDown to false
              // before that call.
              Monster.scrollOrAdvance();
              break;

            case 17:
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
            case 16:
                switch (Monster.finalKey) {
                    case Canvas.KEY_NUM2:
                        Monster.scrollList(8);
                        break;

                    case Canvas.KEY_NUM8:
                        Monster.scrollList(2);
                        break;

                    case 7:
                        Monster.loadImages((byte) 1, 0);
                        Monster.finalKey = 0;
                        Monster.lines = null;
                }
                break;

            case 23:

                switch (Monster.finalKey) {
                  case Canvas.KEY_NUM5:
                      Monster.screenState = 14;
                }
                Monster.finalKey = 0;
                break;

            // Monster.run starts on its own thread. State 25 has no handling in this loop, so the
            // loop idles there until another thread changes screenState.
            case 24:

                switch (Monster.finalKey) {
                  case  6:
                       Monster billingMonster = new Monster();
                       Monster.screenState = 25;
                       new Thread(billingMonster).start();
                       break;
                  case 7:
                       Monster.screenState = 6;
                }
                Monster.finalKey = 0;
                break;

            case 3:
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
                      // Status opens only when battleState is 0. nextScreen makes leaving status
                      // return to the battle.
                      if(Monster.battleState == 0)
                      {
                    	  Monster.screenState = 7;
                          Monster.nextScreen = 3;
                      }
                      break;
              }

              Monster.updateBattle();
              Monster.finalKey = 0;
              break;

            case 4:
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

            case 5:
              switch (Monster.finalKey) {
                  case 7:
                      Monster.nextStage();
              }
              Monster.finalKey = 0;
              break;

            case 14:
              switch (Monster.finalKey) {

                  case Canvas.KEY_NUM2:
                      Monster.moveMainCursor((byte) 1);
                      break;

                  case Canvas.KEY_NUM8:
                      Monster.moveMainCursor((byte) 2);
                      break;
                  case Canvas.KEY_NUM5:
                  case 6:
                      switch (Monster.menuCursor) {
                        default:
                            break;

                        case 0:
                            Monster.screenState = 2; // continue
                            break;

                        case 2:
                            Monster.hero = null; // exit game
                            Monster.menuCursor = 5;
                            Monster.loadImages((byte) 1, 0);
                            break;

                        case 1:
                            Player2.saveGame(); // save game
                            break;
                          }

                      break;
              }
              Monster.finalKey = 0;
              break;

            // musicEnabled reads inverted: true means music is off, so this key starts music and
            // sets the flag to false.
            case 22:
                switch (Monster.finalKey) {
                    case  6:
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
                        Monster.screenState = 1;
                }
                Monster.finalKey = 0;
                break;

            case 1:
                switch (Monster.finalKey) {
                  case 6:
                  case Canvas.KEY_NUM5:
                                switch (Monster.menuCursor) {

                                  case 0:
                                    Monster.firstVisit = 1;
                                    Monster.textY = 88;
                                    Monster.lines = Player2.getIntroStory();
                                    Monster.loadImages((byte) 11, 0);
                                    break;
                                  case 1:
                                    Player2.loadGame();
                                    break;

                                  case 3:
                                      Monster.lines = null;
                                      Monster.loadImages((byte) 9, 0);
                                      break;

                                  // The loop finishes the current frame and then ends, and
                                  // PoMIDlet.quit runs afterwards.
                                  case 5:
                                    Player2.stopMusic(0);
                                    GameCanvas.run = false;
                                    break;

                                  case 4:
                                      Monster.textY = 88;
                                      Monster.lines = Player2.getHelpText();
                                      Monster.loadImages((byte) 16, 0);
                                      break;
                                  case 2:
                                      Monster.screenState = 22;
                                }

                            break;
                  case Canvas.KEY_NUM2:
                            Monster.moveSaveCursor((byte) 1);
                            break;

                  case Canvas.KEY_NUM8:
                            Monster.moveSaveCursor((byte) 2);
                            break;
                }

                Monster.finalKey = 0;
                break;

            // tickCount counts frames only in states 20 and 21. Each state lasts 15 frames, about
            // 1.5 s at 100 ms per frame. The counter is reset on every move.
            case 20 :
            	tickCount++;
            	if(tickCount>=15)
            	{
            		Monster.screenState = 21;
            		tickCount = 0;
            	}
            	break;
            case 21:
            	tickCount++;
	           if(tickCount>=15)
	           {
	           		// Loads image set 1 and starts music, with the flag set to false to mean that
	           		// music is playing.
	           		Monster.loadImages((byte) 1, 0);
	           		tickCount = 0;
	           		Player2.playMusic(0,-1);
                        Player2.musicEnabled = false;
	           }
	           break;

            case 26:
            case 27:
                switch (Monster.finalKey) {
                    default:
                        break;

                    case 7:
                        Monster.screenState = 6;
                        Monster.nextScreen = 2;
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
            case 15:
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
            case 13:
            case 19:
            case 25:
            default:
                break;
        }
        if (keyUp)
        {
            keyUp = false;
            Monster.finalKey = 0;
        }
        // serviceRepaints blocks until paint returns, so drawing time is counted inside the frame.
        repaint();
        serviceRepaints();

          // Sleep out the rest of the frame when the update finished early
          endTime = System.currentTimeMillis();
          long frameTime = endTime - startTime;
          // A frame longer than 100 ms gets no sleep. In that case frameDelay and message stay as
          // they are until a shorter frame follows.
          if (frameTime < frameDelay)
          {
              Thread.sleep(frameDelay - frameTime);
              frameDelay = 100L;
              Monster.message = "";
          }
        }
    }
    catch (Exception ex) {
        ex.printStackTrace();
    }
    PoMIDlet.quit();
  }
}
