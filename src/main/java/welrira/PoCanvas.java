/*
 * Full-screen canvas that runs the game loop on its own thread and draws whichever screen
 * Game.State selects. keyPressed folds raw key codes into a few values in Game.Key. run reads that
 * key once per tick to drive the current state's logic, and paint dispatches to the matching Game
 * drawing routine. Most states reset Game.Key to 0 after handling it, so a press acts for one
 * tick, and keyReleased also clears it. The loop aims for one tick per 100 ms and calls
 * PoMIDlet.quitApp when App turns false or an exception escapes.
 */
package welrira;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class PoCanvas extends Canvas implements Runnable
{
    static Runtime rt;

    /**
     * Loop flag for run. Main menu item 4 sets it false, which ends the loop and quits the app.
     */
    static boolean App=true;
    static boolean repaint=true;
    static long time_start;
    static long time_end;
    static long time_current;
    /**
     * Target tick length in milliseconds. run sleeps for whatever part of it a tick did not use.
     */
    static long time_fps=100;
    static long fps;
    /**
     * Set on the Graphics at the start of every paint. It is the large plain system font.
     */
    static Font small = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN, Font.SIZE_LARGE);

    public PoCanvas()
    {
        // Full-screen mode gives paint the whole display, which it clips to 192x220 at the end of
        // each frame.
        this.setFullScreenMode(true);
        rt=Runtime.getRuntime();
    }

    // 切到后台时进入暂停状态
    protected void hideNotify()
    {
        // Returning early when already paused keeps OldState from being overwritten with 15, which
        // would make resuming land back in the pause state.
        if(Game.State==15) return;
        Game.OldState=Game.State;
        Game.State=15;
    }

    public void keyPressed(int key)
    {
        repaint=true;
        // Math.abs folds negative codes onto positive ones, so a device code of -20 is handled
        // like 20 and becomes KEY_NUM5.
        switch(Math.abs(key))
        {
            case KEY_NUM1:		  Game.Key=KEY_NUM1;		break;
            case KEY_NUM3:		  Game.Key=KEY_NUM3;		break;

            case KEY_NUM5:		  Game.Key=KEY_NUM5;		break;
            case 20:		  Game.Key=KEY_NUM5;		break;

            case KEY_NUM2:      Game.Key=KEY_NUM2;		break;
            // The game-action constants UP, DOWN, LEFT and RIGHT are matched against the key code
            // value itself, and each is folded into the digit key for the same direction.
            case Canvas.UP:		Game.Key=KEY_NUM2;		break;

            case KEY_NUM8:      Game.Key=KEY_NUM8;		break;
            case Canvas.DOWN:	  Game.Key=KEY_NUM8;		break;

            case KEY_NUM4:      Game.Key=KEY_NUM4;		break;
            case Canvas.LEFT:	  Game.Key=KEY_NUM4;		break;

            case KEY_NUM6:      Game.Key=KEY_NUM6;		break;
            case Canvas.RIGHT:	Game.Key=KEY_NUM6;		break;

            // Codes 21 and 22 pass through unchanged, and run treats them as separate keys in many
            // states.
            case 21:		Game.Key=21;break;
            case 22:		Game.Key=22;break;
            default:break;
        }
    }

    public void keyReleased(int key)
    {
        // Clearing on release means that keys run does not clear itself, as in the map state, stay
        // active only while held.
        Game.Key=0;
        Game.buyflag=1;
    }

    //---------------------------------------------------------------
    protected void paint(Graphics gr)
    {
        try
        {
            gr.setFont(small);
            // Each state draws through its own Game routine. A state with no case here, such as
            // 25, draws nothing before the border below.
            switch(Game.State)
            {
                case 1:   Game.DrawMain(gr);break;
                case 2:
                    // Order sets overlap: the DrawMap2 layer goes first, the roles over it and the
                    // DrawMap1 layer over both. RoleCompositor runs before any drawing and
                    // DialogTrigger1 after it, so both run once per painted frame.
                    Game.RoleCompositor();
                    Game.DrawMap2(gr);
                    Game.DrawRole(gr);
                    Game.DrawMap1(gr,0xff0000,16,null);
                    Game.DialogTrigger1();
                    break;

                case 3:	Game.DrawCombat(gr); break;

                case 4:
                    // Same layering as the map frame, with DrawPart drawn over the top.
                    Game.DrawMap2(gr);
                    Game.DrawRole(gr);
                    Game.DrawMap1(gr,0xff0000,16,null);
                    Game.DrawPart(gr); break;

                case 5:
                    Game.DrawPass(gr);
                    break;
                case 6:
                    Game.DrawThing(gr);
                    break;
                case 7:
                    Game.DrawNiAo(gr);
                    break;
                case 8:
                    Game.DrawOver(gr,(byte)1);
                    break;
                case 9:
                    Game.DrawAbout(gr);
                    break;
                case 10:
                    Game.DrawOver(gr,(byte)2);
                    break;
                case 11:
                    Game.DrawIntro(gr);
                    break;
                case 12:
                    Game.DrawToll(gr);
                    break;

                case 13:
                    Game.DrawEffect(gr);
                    break;
                case 14:
                    Game.DrawMenu(gr);
                    break;
                case 15:
                    Game.DrawPause(gr);
                    break;
                case 16:
                    Game.DrawIntro(gr);
                    break;

                case 17:
                    Game.DrawEnd(gr);
                    break;
                case 18:
                    Game.DrawResult(gr);
                    break;
                case 19:
                    Game.DrawLoading(gr);
                    break;
                case 20:
                // States 20 and 21 share the logo drawing, and run counts 15 ticks in each before
                // moving on.
                case 21: Game.DrawLogo(gr); break;
                case 22:Game.DrawSound(gr); break;
                case 23:Game.DrawHint(gr); break;
                case 24: Game.DrawShopping(gr); break;
                case 26:
                    Game.DrawFail(gr); break;
                case 27:
                    Game.DrawSuccess(gr); break;
                default:break;
            }
// 屏幕划区
            gr.setClip(0,0,192,220);
            gr.setColor(0,255,0);
            gr.fillRect(176,0,16,204);
            gr.fillRect(0,204,192,16);
        }
        catch(Exception e) {e.printStackTrace();}
    }

    public void run()
    {//主线程
        try
        {
            //------初始化数据
            time_current=0;
            // Starts in state 20, and Playerer.soundInit runs once before the first tick.
            Game.SetState((byte)20,0);
            Playerer.soundInit();
            //------------
            while(App)
            {
                time_start=System.currentTimeMillis();//记载当前时间
                switch(Game.State)
                {
                    // Each logo state lasts 15 ticks, about 1.5 s at the 100 ms target. State 20
                    // then hands over to 21, and 21 to the main menu through SetState.
                    case 20: ++time_current; if(time_current>=15){Game.State=21;time_current=0;}break;
                    case 21: ++time_current; if(time_current>=15){Game.SetState((byte)1,0);time_current=0;}break;

                    case 1: // 主菜单
                        // KEY_NUM2 and KEY_NUM8 move the selection, while 22 or KEY_NUM5 acts on
                        // the item in MenuIndex.
                        switch(Game.Key)
                        {
                            case KEY_NUM2: repaint=true; Game.MainExplor((byte)1); break;
                            case 22:
                            case KEY_NUM5:
                                switch(Game.MenuIndex)
                                {
                                    case 0://开始出发
                                        Game.HideLock=1;
                                        Game.StartY=88;
                                        Game.Intro=Playerer.GetStr50();
                                        Game.SetState((byte)11,0);
                                        break;
                                    case 1://打开存档
                                        Playerer.Load();
                                        break;
                                    case 2://关于游戏
                                        Game.Intro=null;
                                        Game.SetState((byte)9,0);
                                        break;
                                        case 3://详细帮助
                                        Game.StartY=88;
                                        Game.Intro=Playerer.GetStr57();
                                        Game.SetState((byte)16,0);
                                        break;

                                   // Clearing App makes the loop exit after this tick, and then
                                   // quitApp runs.
                                   case 4:   App=false;  break;
                                    default:;	 break;
                                }
                                break;
                            case KEY_NUM8: repaint=true; Game.MainExplor((byte)2); break;
                            default:break;
                        }
                        Game.Key=0;
                        break;

                    case 2: // 地图
                        switch(Game.Key)
                        {
                            // Directions map to MoveRole codes 3 for left, 2 for right, 1 for up
                            // and 0 for down.
                            case KEY_NUM4:	Game.NiAo.MoveRole(3);	break;
                            case KEY_NUM6:	Game.NiAo.MoveRole(2);	break;
                            case KEY_NUM2:	Game.NiAo.MoveRole(1);	break;
                            case KEY_NUM8:	Game.NiAo.MoveRole(0);	break;
                            case KEY_NUM1: Game.ThingView(); break;//查看道具
                            // OldState records where to return, and state 7 goes back to it on key
                            // 21.
                            case KEY_NUM3: Game.OldState=2; Game.State=7; break;
                            // Only the menu key clears Key here. Movement keys stay set, so
                            // holding a direction repeats the move every tick until keyReleased
                            // clears it.
                            case 22: Game.State=14; Game.MenuIndex=0; Game.Key=0; break;
                            default:break;
                        }
                        // RoleAi runs every tick whether or not a key was pressed.
                        Game.RoleAi(); //地图中人物的移动控制

                        break;

                    case 4:
                        switch(Game.Key)
                        {
                            case KEY_NUM2: Game.PartNext((byte)1); break;
                            case KEY_NUM5: Game.TotalNext(); break;
                            case KEY_NUM8: Game.PartNext((byte)2); break;
                            default:break;
                        }
                        Game.Key=0;break;

                    case 3: // 战斗
                        switch(Game.Key)
                        {
                            case KEY_NUM4: Game.CombatMenu((byte)1); break;
                            case KEY_NUM5: Game.CombatMenu((byte)3); break;
                            case KEY_NUM6: Game.CombatMenu((byte)2); break;
                            // KEY_NUM3 opens state 7 only while Game.Serial is 0, and it stores 3
                            // so state 7 can return to combat.
                            case KEY_NUM3: if(Game.Serial==0) { Game.OldState=3; Game.State=7; }
                            default:break;
                        } //人物战斗控制
                        // RunCombat advances the battle every tick, after any menu input has been
                        // applied.
                        Game.RunCombat(); Game.Key=0;
                        break;

                    case 5:
                        switch(Game.Key)
                        {
                            case 22://过关斩将
                                Game.PassTollgate();
                                break;
                            default:break;
                        }
                        break;
                    case 6: // 道具
                        switch(Game.Key)
                        {
                            case KEY_NUM2:
                                repaint=true; Game.ThingExplor((byte)1); break;
                            case KEY_NUM5:
                                repaint=true;
                                Game.ThingUse((byte)1); break;
                            case KEY_NUM8:
                                repaint=true; Game.ThingExplor((byte)2); break;
                            case 22:  repaint=true; Game.ThingUse((byte)2); break;
                            // Key 21 clears Game.Pe and returns to OldState. The win and fail
                            // screens set OldState to 2 before switching here.
                            case 21:  repaint=true; Game.Pe=""; Game.State=Game.OldState; break;
                            default:break;
                        }
                        Game.Key=0;
                        if(Game.Key!=0)repaint=true;
                        break;

                    case 7:
                        switch(Game.Key)
                        {
                            case 21: Game.State=Game.OldState;
                            default: break;
                        }
                        Game.Key=0;
                        break;

                    case 8: //游戏结束,演示界面
                        switch(Game.Key)
                        {
                            case 21:
                                // Returning to the main menu with MenuIndex 0 puts the selection
                                // on the first item.
                                Game.MenuIndex=0;
                                Game.SetState((byte)1,0); break;
                            default: break;
                        }
                        Game.Key=0;
                        break;

                    case 9: //关于游戏
                        switch(Game.Key)
                        {
                            case 21://返回主界面
                                Game.SetState((byte)1,0);
                                break;
                            case KEY_NUM2:
                                // KEY_NUM2 passes 2 and KEY_NUM8 passes 8 to AboutView. Key is not
                                // cleared in this state, so a held key repeats every tick.
                                Game.AboutView(2); break;
                            case KEY_NUM8:
                                Game.AboutView(8); break;
                            default: break;
                        }
                        break;

                    case 10:
                        switch(Game.Key)
                        {
                            case 21:
                                // MenuIndex 4 leaves the selection on the item that exits the game
                                // when confirmed.
                                Game.MenuIndex=4;
                                Game.SetState((byte)1,0); break;
                            default: break;
                        }
                        break;

                    case 11: // 游戏介绍
                        switch(Game.Key)
                        {
                            case 21:
                                // Key 21 only clears IntroFlag. IntroScan, called every tick,
                                // handles the rest of the intro.
                                Game.IntroFlag=false;
                                break;
                            default: break;
                        }
                        Game.IntroScan();
                        break;

                    case 14: // 游戏菜单
                        switch(Game.Key)
                        {
                            case 21:
                            case KEY_NUM5:
                                switch(Game.MenuIndex)
                                {
                                    // Item 0 resumes the map and item 1 saves and stays in this
                                    // menu. Item 2 drops Game.NiAo and goes to the main menu with
                                    // item 4 selected.
                                    case 0:
                                        Game.State=2;break;
                                    case 1://保存游戏

                                        Playerer.Save();
                                        break;
                                    case 2://退出游戏
                                        Game.NiAo=null;
                                        Game.MenuIndex=4;
                                        Game.SetState((byte)1,0);
                                        break;
                                }
                                break;
                            case KEY_NUM2: Game.PauseBrowse((byte)1); break;
                            case KEY_NUM8: Game.PauseBrowse((byte)2); break;
                            default: break;
                        }
                        Game.Key=0;
                        break;

                    case 15: //暂停
                        switch(Game.Key)
                        {
                            case 21:
                                // Key 21 resumes the state that hideNotify stored in OldState.
                                Game.State=Game.OldState; break;
                            default: break;
                        }
                        Game.Key=0;
                        break;

                    case 16: // 帮助
                        switch(Game.Key)
                        {
                            // The help screen passes 8 for KEY_NUM2 and 2 for KEY_NUM8, the
                            // reverse of what the about screen passes to AboutView.
                            case KEY_NUM2: Game.HelpExplor(8); break;
                            case KEY_NUM8: Game.HelpExplor(2); break;
                            case 21:
                                Game.SetState((byte)1,0); Game.Key=0; Game.Intro=null; break;
                            default: break;
                        }break;

                    case 17: //过关斩将结果
                        switch(Game.Key)
                        {
                            case KEY_NUM2: Game.PartNext((byte)1); break;
                            case KEY_NUM5: Game.TotalNext(); break;
                            case KEY_NUM8: Game.PartNext((byte)2); break;
                            default: break;
                        }
                        Game.Key=0;
                        break;
                    case 22: // 声音设置
                        switch(Game.Key)
                        {
                            case 21:
                                Game.State=1; break;
                            case 22:
                                // playstate is true while sound is off, so key 22 toggles it: it
                                // starts sound 0 and clears the flag, or stops sound 0 and sets
                                // it.
                                if(Playerer.playstate)//如果处于关闭状态
                                {
                                    Playerer.soundPlay(0,-1);
                                    Playerer.playstate=false;//设置处于开启状态

                                }
                                else
                                {
                                    Playerer.soundStop(0);
                                    Playerer.playstate=true;
                                }
                                break;
                            default: break;
                        }
                        Game.Key=0;
                        break;
                    case 23: // 提示
                        switch(Game.Key)
                        {
                            case KEY_NUM5:
                                Game.State=14; break;
                            default: break;
                        }
                        Game.Key=0;
                        break;
                    case 24: // 商店
                        switch(Game.Key)
                        {
                            case 21:
                                // Key 21 starts a new Game on its own thread and moves to state
                                // 25. Neither run nor paint has a case for 25, so the loop only
                                // repaints until State changes elsewhere.
                                Game gm= new Game();
                                 new Thread(gm).start();
                                Game.State=25; break;
                            case 22:
                                Game.State=6; break;
                            default: break;
                        }
                        Game.Key=0;
                        break;
                    case 27://游戏胜利画面
                    case 26://游戏失败画面
                        switch(Game.Key)
                        {
                            case 22:
                                // Key 22 opens the item screen with OldState 2, so leaving it
                                // returns to the map.
                                Game.State=6;
                                Game.OldState=2;
                                break;
                            default: break;
                        } //检测按键
                        Game.Key=0;
                        break;
                    default:
                }
                // serviceRepaints waits until paint has run, so drawing finishes inside the tick
                // being timed.
                repaint();
                serviceRepaints();
                time_end=System.currentTimeMillis();//系统当前时间
                // For example, a 30 ms tick sleeps 70 ms. A tick of 100 ms or more skips the sleep
                // and also leaves Game.Hint unchanged.
                long time=time_end-time_start;
                if(time<time_fps)
                {
                    Thread.sleep(time_fps-time);
                    time_fps =100;
                    Game.Hint="";
                }
            }
        }catch(Exception e){e.printStackTrace();}
        // Reached when App is false or an exception ends the loop.
        PoMIDlet.quitApp();
    }
}
