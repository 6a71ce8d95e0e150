/*
 * Holds the player character's progress, weapon and item slots, and its inventory counts. It also
 * gathers the player's attack roll, shopping and equipping, level-ups, the RMS save and load of
 * the shared Monster.hero, MIDI playback, and the game's fixed dialogue and menu text. attack
 * reads Monster fields and writes the target's hp and status fields plus the static
 * Monster.message. buyItem, equipItem and consumeItem change itemCounts and report through
 * Monster.purchaseResult. saveGame and loadGame pass one record of the "police" store through a
 * fixed byte layout, so their field order must match. loadMusic must run before playMusic or
 * stopMusic can reach a player.
 */
package police_s60;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class Player2 extends Monster
  {
  /**
   * Resource paths of the MIDI tracks; each index here is also the index of its Player in
   * musicPlayers.
   */
  static String[] musicFiles = { "/intro0.mid" };
  /**
   * Same length as musicFiles and filled by loadMusic; an entry stays null if its track failed to
   * load, which playMusic and stopMusic check for.
   */
  static Player[] musicPlayers = new Player[musicFiles.length];
  /**
   * Starts at 1 and only levelUp raises it, stopping at 50; equipItem compares it against each
   * item's required level.
   */
  public byte level;
  /**
   * Read by levelUp, which levels up once it reaches 100 and never subtracts from it.
   */
  public short levelExperience;
  /**
   * Equipped weapon id, 0 or 1..8; attack uses it to index weaponBonus and choose the special
   * effect, so values above 8 are out of range there.
   */
  public byte mainSlot;
  /**
   * Equipped sub item id; it starts at 9, which lies outside the 10..12 range that equipItem
   * returns to inventory, so the first sub item equipped gives nothing back.
   */
  public byte subSlot;
  /**
   * Owned count per item id 0..15, indexed straight by item id in buyItem, consumeItem, equipItem
   * and the save layout.
   */
  public byte[] itemCounts;
  /**
   * Set to true by the static initializer at the end of the class; nothing in this class reads it.
   */
  static boolean musicEnabled;

  /**
   * Builds a level-1 player with no experience, the empty main slot 0, sub slot 9 and the starting
   * item counts; loadGame calls it and then overwrites most of these from the saved record.
   */
  Player2(short x, short y, short z)
    {
    super(x,y,z);
    // Sixteen counts, one per item id 0..15; only id 13 starts above zero, with 5 held.
    this.itemCounts = new byte[] 
      { 
        0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 5, 0, 0
      };
    this.mainSlot = 0;
    this.subSlot = 9;
    this.level = 1;
    this.levelExperience = 0;
    }

  /**
   * Works out one player hit on m and applies it to m.hp, and sometimes to this.hp as well. Power
   * comes from attackState and the weapon bonus, defense from m.defense and m.spareState. The
   * weapon's special effect is chosen by one 0..99 roll that the kind 4 and kind 6 checks reuse.
   * Damage then scales by a fresh 15..25 variance, and both hp values are floored at 0. It sets
   * animFrame to 6 for a plain hit or 8 when the weapon's effect triggers.
   */
  public void attack(Random rand, Monster m)
    {
    // Extra power per weapon, indexed by mainSlot 0..8; slot 0, the starting value, adds nothing.
    short[] weaponBonus = 
      { 
          0, 15, 20, 25, 30,
        15, 15, 25, 35 
      };
    short roll = 0;
    // The remainder of nextInt can be negative, so abs maps it into 0..99; this single roll
    // decides the weapon effect and also the kind 4 and kind 6 reactions below.
    roll = (short)Math.abs(rand.nextInt() % 100);
    int power;
    // attackState 4 uses the player's own attack alone and 5 uses only the weapon bonus; any other
    // state adds both. With attack 20 and weapon 2, that gives 20, 20 or 40.
    if(this.attackState == 4)
      {
      power = this.attack;
      }
    else
      {
      if(this.attackState == 5)
        {
        power = weaponBonus[this.mainSlot];
        }
      else
        {
        power = this.attack + weaponBonus[this.mainSlot];
        }
      }
    int targetDefense;
    // A target marked by weapon 5 loses a fifth of its defense on this hit only (defense 20
    // becomes 16), and the mark is cleared so the next hit uses full defense.
    if(m.spareState == 1)
      {
      targetDefense = m.defense - m.defense / 5;
      m.spareState = 0;
      }
    else
      {
      targetDefense = m.defense;
      }
    // The attack mode is reset before the hit resolves, so modes 4 and 5 last for one attack only.
    this.attackState = 0;
    // each weapon has its own chance of a special effect
    switch(this.mainSlot)
    {
      // Weapon 0 has no special effect, so the animation is always the plain one.
      case 0:
        this.animFrame = 6;
        break;
      case 1:
        // Weapon 1 has a 10% chance (roll 0..9) to raise power by a fifth with integer math: power
        // 40 becomes 48.
        if(roll < 10)
        {
          this.animFrame = 8;
          power = power * 6 / 5;
        }
        else
        {
          this.animFrame = 6;
        }
        break;
      case 2:
        if(roll < 10)
        {
          this.animFrame = 8;
          // Weapon 2 has a 10% chance to raise power by half: power 45 becomes 67.
          power = power * 3 / 2;
        }
        else
        {
          this.animFrame = 6;
        }
        break;
      case 3:
        if(roll < 15)
        {
          this.animFrame = 8;
          // Weapon 3 has a 15% chance to set the target's attackState to 1 instead of changing
          // damage.
          m.attackState = 1;
        }
        else
        {
          this.animFrame = 6;
        }
        break;
      case 4:
        // Weapon 4 triggers on 30% of rolls; what follows depends on the target's kind.
        if(roll < 30)
        {
          this.animFrame = 8;
          // Kinds 2..7 drop to 0 hp at once, and the return skips the damage, reflect and clamp
          // steps.
          if(m.kind >= 2 && m.kind <= 7)
          {
            m.hp = 0;
            return;
          }
          // Kinds 8..13 take this hit against half their base defense, which replaces any
          // one-fifth reduction made above; other kinds get only the animation.
          if(m.kind >= 8 && m.kind <= 13)
          {
            targetDefense = m.defense / 2;
          }
        }
        else
        {
          this.animFrame = 6;
        }
        break;
      case 5:
        // Weapon 5 has a 50% chance to mark the target so the next attack against it uses four
        // fifths of its defense.
        if(roll < 50)
        {
          this.animFrame = 8;
          m.spareState = 1;
        }
        else
        {
          this.animFrame = 6;
        }
        break;
      case 6:
        if(roll < 15)
        {
          this.animFrame = 8;
          // Weapon 6 has a 15% chance to set the target's attackState to 2, and it also writes a
          // status line to the shared Monster.message.
          m.attackState = 2;
          Monster.message = "\u4e3a\u4ec0\u4e48\u52a8\u4e0d\u4e86";
        }
        else
        {
          this.animFrame = 6;
        }
        break;
      case 7:
        // Weapon 7 raises power by a fifth like weapon 1, but on 30% of rolls.
        if(roll < 30)
        {
          this.animFrame = 8;
          power = power * 6 / 5;
        }
        else
        {
          this.animFrame = 6;
        }
        break;
      case 8:
        // Weapon 8 has a 20% chance to set the target's attackState to 3.
        if(roll < 20)
        {
          this.animFrame = 8;
          m.attackState = 3;
        }
        else
        {
          this.animFrame = 6;
        }
        break;
    }
    // These checks reuse the weapon roll, so for a kind 4 target any roll below 10 also fires the
    // weapon effects that trigger below 10.
    if(m.kind == 4)
    {
      // A kind 4 target blocks the hit 10% of the time: the message is set and the method returns
      // before any damage, after the weapon effect has already been applied.
      if(roll < 10)
      {
        Monster.message = "\u6d41\u6c13\u94c1\u5e03\u886b";
        return;
      }
    }
    else if(m.kind == 6 && roll < 10)
    {
      // A kind 6 target regains 30 hp on a roll below 10, capped at maxHp, before this hit's
      // damage is taken off.
      m.hp += 30;
      Monster.message = "\u56de\u8840\u795e\u529f,\u6062\u590d30\u8840";
      if(m.hp > m.maxHp)
      {
        m.hp = m.maxHp;
      }
    }
    // A fresh roll in 15..25 that acts as a percentage scale on damage.
    short variance = (short)(Math.abs(rand.nextInt() % 11 ) + 15);

    // Each step divides as it goes, from left to right: power 30 and defense 10 give 30*90/100 =
    // 27, then 27*20/100 = 5 with variance 20, then 5*2 = 10. A defense of 100 or more gives 0 or
    // negative damage.
    short damage = (short)(power * (100 - targetDefense) / 100 * variance / 100 * 2);
    m.hp -= damage;
    // kind 9 may reflect a third of the damage back
    if(m.kind == 9 && Math.abs(rand.nextInt() % 100)  < 15)
    {
      // targetDefense is no longer needed here and holds the reflected amount, a third of the
      // damage with a floor of 1: damage 10 reflects 3 and damage 2 reflects 1.
      targetDefense = (short)(damage / 3);
      if(targetDefense == 0)
      {
        targetDefense = 1;
      }
      this.hp -= targetDefense;
    }
    // Both hp values are floored at 0 so that later checks only see 0 or more after a lethal hit
    // or reflect.
    if(m.hp < 0)
    {
      m.hp = 0;
    }
    if(this.hp < 0)
    {
      this.hp = 0;
    }
    return;
    }

  /**
   * Returns a fresh two-line array on each call, as do all the fixed-script methods in this class,
   * so callers may keep or change it.
   */
  static String[] heroDefeatDialogue()
    {
    String[] lines = new String[2];
    lines[0] = "\u9648\u9f99\uff1a\u4e0d\u53ef\u80fd\uff0c\u6211\u600e\u4e48\u4f1a\u8f93\u7ed9\u4ed6\uff0c\u770b\u6765\u6211\u8fd8\u8981\u518d\u591a\u953b\u70bc\u4e0b\u624d\u884c\u3002";
    lines[1] = "\u54b8\u9c7c\u5e2e\uff1a\u5c0f\u5b50\uff0c\u5c31\u51ed\u4f60\u4e5f\u6562\u6765\u60f9\u6211\u4eec\u54b8\u9c7c\u5e2e\uff01\u8fd9\u56de\u77e5\u9053\u662f\u4ec0\u4e48\u4e0b\u573a\u4e86\u5427\uff01\u54c8\u54c8\u54c8\u2026";
    return lines;
    }

  // fightFlag[0] is set to 1 when the exchange ends in a fight
  static String[] randomEncounterDialogue(Random random, byte[] fightFlag, Monster monster)
    {
    String[] lines = new String[2];
    String[] names = new String[] 
      { 
        "无", "陈龙", "小流氓", "劫匪", "流氓头目", "强盗", 
        "地痞", "恶霸", "黑狗", "田鸡", "大肥", "块头", "雷八", "狂牛" 
      };
    // The abs of a remainder by 3 picks a case from 0..2, so exactly one case always fills
    // lines[0].
    switch(Math.abs(random.nextInt() % 3))
    {
      case 0:
        lines[0] = "\u9648\u9f99\uff1a\u4f60\u77e5\u9053\u5c3c\u6602\u8001\u4f2f\u5728\u54ea\u513f\u5417\uff1f\u6211\u662f\u4ed6\u5916\u7525\u3002";
        break;
      case 1:
        lines[0] = "\u9648\u9f99\uff1a\u6211\u521a\u4ece\u8b66\u6821\u6bd5\u4e1a\u56de\u6765\u627e\u6211\u5916\u516c\u5c3c\u6602\uff0c\u52b3\u9a7e\u4f60\u5e26\u4e2a\u8def\uff0c\u600e\u4e48\u6837\uff1f";
        break;
      case 2:
        lines[0] = "\u9648\u9f99\uff1a\u6211\u8fd9\u8fb9\u7684\u8b66\u5bdf\uff0c\u95ee\u4e0b\u77e5\u9053\u6709\u4e2a\u53eb\u5c3c\u6602\u7684\u8001\u4eba\u5417\uff1f";
        break;
    }
    // A fresh 0..99 roll sets the outcome: 95..99 (5%) gives the useful reply, 70..94 (25%) an
    // evasive one, and 0..69 (70%) a fight.
    byte roll = (byte)Math.abs(random.nextInt() % 100);
    // 0x5f is 95.
    if(roll >= 0x5f)
    {
      lines[1] = names[monster.kind] + "\uff1a\u54e6\uff0c\u914d\u5408\u8b66\u5bdf\u6267\u884c\u4efb\u52a1\uff0c\u662f\u6211\u4eec\u516c\u6c11\u7684\u4e49\u52a1\u3002\u4f60\u8bf4\u90a3\u4e2a\u4eba\u6211\u8ba4\u8bc6\u7684\uff0c\u662f\u4e2a\u7a7f\u767d\u8863\u670d\u7559\u957f\u80e1\u5b50\u8001\u5934\u3002";
      // The useful reply also resets the shared Monster.specialHidden and Monster.firstVisit, so a
      // caller that reads them sees the change after this call returns.
      Monster.specialHidden = false;
      Monster.firstVisit = 0;
      fightFlag[0] = 0;
      return lines;
    }
    // Five evasive replies are chosen evenly and the exchange ends without a fight.
    if(roll >= 70)
    {
      switch(Math.abs(random.nextInt() %5))
      {
        case 0:
          lines[1] = names[monster.kind] + "\uff1a\u6211\u8fd8\u5728\u627e\u4ed6\u54ea\u3002\u4f60\u5446\u4f1a\u513f\u8981\u662f\u627e\u5230\u4ed6\uff0c\u522b\u5fd8\u4e86\u901a\u77e5\u6211\u3002";
          break;
        case 1:
          lines[1] = names[monster.kind] + "\uff1a\u5c0f\u6837\uff0c\u88c5\u6210\u627e\u4eba\u662f\u60f3\u6293\u6211\u5427\uff0c\u4f60\u5f53\u6211\u5c0f\u767d\u54c8\u3002";
          break;
        case 2:
          lines[1] = names[monster.kind] + "\uff1a\u4ffa\u662f\u521a\u6765\u7684\uff0c\u4ffa\u5565\u90fd\u4e0d\u77e5\u9053\u3002";
          break;
        case 3:
          lines[1] = names[monster.kind] + "\uff1a\u5bf9\u4e0d\u8d77\u6211\u662f\u6765\u8fd9\u65c5\u6e38\u7684\uff0c\u6211\u4ec0\u4e48\u90fd\u4e0d\u77e5\u9053\u3002";
          break;
        case 4:
          lines[1] = names[monster.kind] + "\uff1a\u6211\u8d76\u98de\u673a\u5462\uff0c\u522b\u6321\u6211\u7684\u8def\u3002";
          break;
      }
        fightFlag[0] = 0;
        return lines;
    }
    // The remaining 70% of rolls pick one of four hostile replies and set the fight flag.
    switch(Math.abs(random.nextInt() % 4))
    {
      case 0:
        lines[1] = (new StringBuffer().append(names[monster.kind]).append("\uff1a\u5c0f\u83dc\u9e1f\uff0c\u6211\u6765\u6559\u6559\u4f60\u54b8\u9c7c\u5e2e\u662f\u600e\u4e48\u95ee\u597d\u7684\u3002")).toString();
        break;
      case 1:
        lines[1] = (new StringBuffer().append(names[monster.kind]).append("\uff1a\u554a\uff0c\u4f60\u5148\u8ba9\u6211\u6241\u4e00\u987f\u6d88\u6d88\u706b\uff0c\u6211\u5c31\u5e26\u4f60\u53bb\u3002")).toString();
        break;
      case 2:
        lines[1] = (new StringBuffer().append(names[monster.kind]).append("\uff1a\u7adf\u7136\u6562\u95ef\u5230\u6211\u4eec\u54b8\u9c7c\u5e2e\u5730\u76d8\u4e0a\u6253\u63a2\uff0c\u5148\u9732\u4e24\u624b\u7ed9\u6211\u770b\u770b\u3002")).toString();
        break;
      case 3:
        lines[1] = (new StringBuffer().append(names[monster.kind]).append("\uff1a\u628a\u8fc7\u8def\u8d39\u4ea4\u4e86\uff0c\u6211\u5c31\u5e26\u4f60\u53bb\u3002")).toString();
        break;
    }
    fightFlag[0] = 1;
    return lines;
    }

  /**
   * Six scripted lines; even indices belong to one speaker and odd ones to the other, in the order
   * they are shown.
   */
  static String[] chiefFinalDialogue()
    {
    String[] lines = new String[6];
    lines[0] = "\u8b66\u957f\uff1a\u5c0f\u5c3c\u5b50\uff0c\u5e72\u7684\u4e0d\u9519\u554a\uff0c\u73b0\u5728\u8be5\u662f\u6211\u4eec\u6536\u7f51\u6293\u72c2\u725b\u7684\u65f6\u5019\u4e86\u3002";
    lines[1] = "\u9648\u9f99\uff1a\u662f\u554a\uff0c\u628a\u72c2\u725b\u6293\u5230\u540e\uff0c\u54b8\u9c7c\u5e2e\u5c31\u88ab\u5f7b\u5e95\u94f2\u9664\u4e86\u3002";
    lines[2] = "\u8b66\u957f\uff1a\u5475\u5475\uff0c\u5230\u65f6\u5019\u4f60\u4e5f\u4e0d\u518d\u662f\u5b9e\u4e60\u8b66\u5bdf\u4e86\uff0c\u76f4\u63a5\u8c03\u4f60\u53bb\u505a\u8b66\u5b98\u3002";
    lines[3] = "\u9648\u9f99\uff1a\u8c22\u8c22\u8b66\u957f\uff0c\u4e0d\u8fc7\u8fd9\u6b21\u597d\u8c61\u54b8\u9c7c\u5e2e\u6709\u4ec0\u4e48\u6697\u85cf\u7684\u7384\u673a\uff0c\u597d\u8c61\u6709\u540e\u5907\u51c6\u5907\u3002";
    lines[4] = "\u8b66\u957f\uff1a\u4e0d\u5fc5\u62c5\u5fc3\uff0c\u6211\u4f1a\u6d3e\u4eba\u6697\u4e2d\u534f\u52a9\u4f60\u7684\u3002";
    lines[5] = "\u9648\u9f99\uff1a\u597d\u7684\uff0c\u6211\u8fd9\u5c31\u53bb\u6267\u884c\u4efb\u52a1\u4e86\u3002";
    return lines;
    }

  /**
   * A single-line mission text, built new on each call like the other mission text methods further
   * down.
   */
  static String[] getMission1Text()
    {
    String[] lines = new String[1];
    lines[0] = "\u672c\u5173\u4efb\u52a1\uff1a\u901a\u8fc7\u8857\u5934\u6253\u63a2\uff0c\u627e\u5230\u7ebf\u4eba\u5c3c\u6602\u8001\u4f2f\uff0c\u5e76\u6253\u63a2\u5230\u7ed1\u67b6\u8ba1\u5212\u3002";
    return lines;
    }

  /**
   * A fixed ten-line exchange shown in order from index 0.
   */
  static String[] oldBoDialogue()
    {
    String[] lines = new String[10];
    lines[0] = "\u8001\u4f2f\uff1a\u5c0f\u5144\u5f1f\uff0c\u4f60\u662f\u827e\u4f26\u8b66\u957f\u6d3e\u6765\u7684\u5427\u3002";
    lines[1] = "\u9648\u9f99\uff1a\u662f\u554a\uff0c\u8001\u4f2f\uff0c\u60a8\u5c31\u662f\u9ed1\u5e2e\u8001\u5927\u7684\u90bb\u5c45\u5427\u3002";
    lines[2] = "\u8001\u4f2f\uff1a\u6ca1\u9519\u3002";
    lines[3] = "\u9648\u9f99\uff1a\u6709\u4ec0\u4e48\u60c5\u51b5\u60a8\u5c31\u8ddf\u6211\u8bf4\u5427\u3002";
    lines[4] = "\u8001\u4f2f\uff1a\u524d\u51e0\u5929\uff0c\u6211\u542c\u8bf4\u54b8\u9c7c\u5e2e\u8981\u505a\u4e00\u7968\u5927\u4e70\u5356\uff0c\u597d\u50cf\u662f\u53bb\u7ed1\u67b6\u7f57\u5c3c\u5bb6\u65cf\u7684\u5343\u91d1\u3002\u6700\u8fd1\uff0c\u72c2\u725b\u5bb6\u5929\u5929\u805a\u7740\u5f88\u591a\u4eba\uff0c\u770b\u6837\u5b50\u662f\u8981\u4e0b\u624b\u4e86\u3002";
    lines[5] = "\u9648\u9f99\uff1a\u72c2\u725b\u5c31\u662f\u54b8\u9c7c\u5e2e\u7684\u8001\u5927\uff1f";
    lines[6] = "\u8001\u4f2f\uff1a\u2026\u4f60\u662f\u65b0\u6765\u7684\u5427\u3002";
    lines[7] = "\u9648\u9f99\uff1a\u662f\u554a\u3002";
    lines[8] = "\u8001\u4f2f\uff1a\u54b8\u9c7c\u5e2e\u5df2\u7ecf\u5f00\u59cb\u6ce8\u610f\u6211\u4e86\uff0c\u6211\u5f97\u5feb\u56de\u53bb\u3002\u4f60\u8d76\u7d27\u628a\u8fd9\u6d88\u606f\u544a\u8bc9\u4f60\u4eec\u8b66\u957f\uff0c\u4ed6\u4f1a\u544a\u8bc9\u4f60\u7a76\u7adf\u662f\u600e\u4e48\u56de\u4e8b\u3002";
    lines[9] = "\u9648\u9f99\uff1a\u8001\u4f2f\u90a3\u4f60\u81ea\u5df1\u5c0f\u5fc3\u3002";
    return lines;
    }

  /**
   * Unlike the two-line encounter methods, this one returns only the other speaker's line, named
   * by monster.kind (0..13). A 0..99 roll of 70 or more (30%) gives one of ten lines with no
   * fight, and anything lower (70%) gives one of ten hostile lines with fightFlag[0] set to 1.
   */
  static String[] randomStreetDialogue(Random random, byte[] fightFlag, Monster monster)
    {
    String[] lines = new String[1];
    String[] names = new String[] 
      { "无", "陈龙", "小流氓", "劫匪", "流氓头目", "强盗", "地痞", "恶霸", 
        "黑狗", "田鸡", "大肥", "块头", "雷八", "狂牛" 
      };
    
    // The roll is 0..99, so it fits in a byte without wrapping.
    byte roll = (byte)Math.abs(random.nextInt()%100);
    if(roll >= 70)
    {
      // abs of a remainder by 10 gives 0..9, so exactly one of the ten cases fills lines[0].
      switch(Math.abs(random.nextInt() % 10))
      {
        case 0:
          lines[0] = names[monster.kind] + "\uff1a\u8b66\u5bdf\uff1f\uff01\u6211\u53ef\u6ca1\u94b1\u4ea4\u7f5a\u5355\u4e86\uff0c\u5feb\u95ea\uff01";
          break;
        case 1:
          lines[0] = (new StringBuffer().append(names[monster.kind]).append("\uff1a\u4ffa\u662f\u521a\u6765\u7684\uff0c\u522b\u6293\u4ffa\uff0c\u4ffa\u8fd9\u5c31\u56de\u8001\u5bb6\u3002")).toString();
          break;
        case 2:
          lines[0] = (new StringBuffer().append(names[monster.kind]).append("\uff1a\u60f3\u6293\u6211\uff1f\u6211\u53ef\u662f\u54b8\u9c7c\u5e2e\u5965\u8fd0\u4f1a\u7684\u8dd1\u6b65\u51a0\u519b\uff0c\u77a7\u77a7\u6211\u7684\u5b9e\u529b\u5427\u3002")).toString();
          break;
        case 3:
          lines[0] = (new StringBuffer().append(names[monster.kind]).append("\uff1a\u6211\u5973\u670b\u53cb\u8fd8\u7b49\u6211\u53bb\u770bT.H.E\u7684\u6f14\u5531\u4f1a\u54ea\uff0c\u6ca1\u529f\u592b\u7406\u4f60\u3002")).toString();
          break;
        case 4:
          lines[0] = names[monster.kind] + "\uff1a\u6211\u6628\u5929\u521a\u4ece\u4f60\u4eec\u90a3\u513f\u51fa\u6765\uff0c\u6211\u53ef\u4e0d\u60f3\u518d\u770b\u5230\u8b66\u5bdf\u3002";
          break;
        case 5:
          lines[0] = names[monster.kind] + "\uff1a\u53bb\u54ea\u513f\u5077\u5462\uff1f\u2026\u4e0d\u4f1a\u5427\uff0c\u6211\u8fd8\u5728\u6784\u601d\uff0c\u5c31\u6765\u8b66\u5bdf\u4e86\uff0c\u64a4\u3002";
          break;
        case 6:
          lines[0] = names[monster.kind] + "\uff1a\u5012\u9709\uff0c\u7b2c\u4e00\u5929\u5230\u54b8\u9c7c\u5e2e\u517c\u804c\u8d5a\u5916\u5feb\u5c31\u78b0\u4e0a\u8b66\u5bdf\uff0c\u5feb\u6e9c\u5427\u3002";
          break;
        case 7:
          lines[0] = names[monster.kind] + "\uff1a\u4e56\u4e56\uff0c\u521a\u9003\u5230\u8fd9\u5757\u8b66\u5bdf\u5c31\u8ffd\u8fc7\u6765\u4e86\uff0c\u54ce\uff0c\u7ee7\u7eed\u9003\u5427\u3002";
          break;
        case 8:
          lines[0] = names[monster.kind] + "\uff1a\u65b0\u9762\u5b54\u561b\uff0c\u4ee5\u540e\u8fd8\u8981\u9760\u4f60\u5173\u7167\u4e86\u3002";
          break;
        case 9:
          lines[0] = (new StringBuffer().append(names[monster.kind]).append("\uff1a\u8b66\u5bdf\u4e5f\u4e0d\u80fd\u968f\u4fbf\u6293\u4eba\uff0c\u6211\u4ec0\u4e48\u90fd\u6ca1\u505a\u54e6\u3002")).toString();
          break;
      }
        fightFlag[0] = 0;
        return lines;
    }
    // The fight branch draws its own roll, so the line it picks does not depend on the first roll.
    switch(Math.abs(random.nextInt() % 10))
    {
      case 0:
        lines[0] = (new StringBuffer().append(names[monster.kind]).append("\uff1a\u60f3\u5355\u6311\u5417\uff0c\u6765\u8bd5\u8bd5\u770b\u4f60\u884c\u4e0d\u884c\u3002")).toString();
        break;
      case 1:
        lines[0] = (new StringBuffer().append(names[monster.kind]).append("\uff1a\u770b\u6837\u4eca\u5929\u5728\u52ab\u96be\u9003\u4e86\uff0c\u53ea\u6709\u62fc\u4e86\u3002")).toString();
        break;
      case 2:
        lines[0] = (new StringBuffer().append(names[monster.kind]).append("\uff1a\u963b\u788d\u6211\u6536\u4fdd\u62a4\u8d39\uff0c\u60f3\u901e\u82f1\u96c4\u5417")).toString();
        break;
      case 3:
        lines[0] = (new StringBuffer().append(names[monster.kind]).append("\uff1a\u522b\u62e6\u7740\u6211\uff0c\u6211\u8981\u53bb\u627e\u9694\u58c1\u7684\u5c0f\u7f8e\u5e97\u8001\u677f\u7b97\u5e10\u3002")).toString();
        break;
      case 4:
        lines[0] = (new StringBuffer().append(names[monster.kind]).append("\uff1a\u54b8\u9c7c\u5e2e\u5728\u6b64\uff0c\u5c0f\u5b50\u522b\u60f3\u8dd1\u3002")).toString();
        break;
      case 5:
        lines[0] = (new StringBuffer().append(names[monster.kind]).append("\uff1a\u95ef\u7ea2\u706f\u7f5a\u6b3e\uff0c\u6211\u53ef\u6ca1\u94b1\u7ed9\u4f60\uff0c\u8981\u4e0d\u4f60\u6293\u6211\u8fdb\u53bb\u5427\u3002")).toString();
        break;
      case 6:
        lines[0] = names[monster.kind] + "\uff1a\u8b66\u5bdf\u600e\u4e48\u6562\u6765\u6211\u4eec\u54b8\u9c7c\u5e2e\u7684\u5730\u76d8\uff1f\uff01\u6241\uff01";
        break;
      case 7:
        lines[0] = names[monster.kind] + "\uff1a\u4e71\u4e22\u5783\u573e\u4f60\u4e5f\u8981\u7ba1\uff0c\u627e\u78b4\u554a\u3002";
        break;
      case 8:
        lines[0] = names[monster.kind] + "\uff1a\u542c\u8bf4\u6700\u8fd1\u8b66\u5bdf\u6da8\u5de5\u8d44\u4e86\uff0c\u6253\u52ab\u4e00\u4e2a\u80af\u5b9a\u6cb9\u6c34\u591a\u591a\u3002";
        break;
      case 9:
        lines[0] = names[monster.kind] + "\uff1a\u65b0\u6765\u7684\uff0c\u5148\u7ed9\u4f60\u6765\u4e2a\u4e0b\u9a6c\u5a01\u3002";
        break;
    }
      fightFlag[0] = 1;
      return lines;
    } 

  /**
   * The next fixed scripts are short exchanges of two to seven lines, each returned as a new array
   * in speaking order.
   */
  static String[] tianjiDialogue()
    {
    String[] lines = new String[3];
    lines[0] = "\u7530\u9e21\uff1a\u6211\u5c31\u662f\u7530\u9e21\uff0c\u7adf\u6562\u6321\u8001\u5b50\u7684\u9053\u513f\uff0c\u627e\u6211\u6709\u4ec0\u4e48\u4e8b\u3002";
    lines[1] = "\u9648\u9f99\uff1a\u5feb\u8bf4\u4f60\u4eec\u8001\u5927\u7684\u7ed1\u67b6\u8ba1\u5212\uff0c\u5426\u5219\u5b9a\u8981\u4f60\u597d\u770b\u7684\u3002";
    lines[2] = "\u7530\u9e21\uff1a\u6709\u79cd\u5c31\u653e\u9a6c\u8fc7\u6765\u597d\u4e86\u3002";
    return lines;
    }

  static String[] tianjiApologyDialogue()
    {
    String[] lines = new String[7];
    lines[0] = "\u7530\u9e21\uff1a\u8b66\u5b98\u8001\u5927\uff0c\u9976\u4e86\u6211\u8fd9\u4e00\u6b21\u5427\u3002";
    lines[1] = "\u9648\u9f99\uff1a\u73b0\u5728\u77e5\u9053\u6c42\u9976\u4e86\uff0c\u521a\u624d\u600e\u4e48\u90a3\u4e48\u72e0\u554a\uff1f";
    lines[2] = "\u7530\u9e21\uff1a\u90fd\u662f\u54b8\u9c7c\u5e2e\u8ba9\u6211\u8fd9\u4e48\u5e72\u7684\uff01\u6211\u518d\u4e5f\u4e0d\u6562\u4e86\u3002";
    lines[3] = "\u9648\u9f99\uff1a\u72c2\u725b\u4e0d\u662f\u8981\u641e\u7ed1\u67b6\u5417\uff1f\u4f60\u4e5f\u6709\u4efd\u5427\u3002";
    lines[4] = "\u7530\u9e21\uff1a\u6ca1\u6709\uff01\u8fd9\u79cd\u4e8b\u72c2\u725b\u53ea\u548c\u5927\u80a5\u3001\u96f7\u516b\u4ed6\u4eec\u5546\u91cf\u7684\u3002";
    lines[5] = "\u9648\u9f99\uff1a\u597d\u5427\uff0c\u8fd9\u6b21\u6682\u4e14\u9976\u4e86\u4f60\u3002\u8981\u662f\u4e0b\u6b21\u518d\u6765\u6492\u91ce\uff0c\u6211\u5c31\u8ddf\u4f60\u65b0\u5e10\u8001\u5e10\u4e00\u8d77\u7b97\u3002";
    lines[6] = "\u7530\u9e21\uff1a\u60a8\u771f\u662f\u5927\u4eba\u6709\u5927\u91cf\u554a\u3002";
    return lines;
    }

  static String[] dafeiDialogue()
    {
    String[] lines = new String[3];
    lines[0] = "\u5927\u80a5\uff1a\u6211\u5c31\u662f\u5927\u80a5\uff0c\u4f60\u5c31\u662f\u90a3\u4e2a\u65b0\u6765\u7684\u8b66\u5bdf\u5427\u3002";
    lines[1] = "\u9648\u9f99\uff1a\u65e2\u7136\u542c\u8bf4\u8fc7\u6211\u7684\u5927\u540d\uff0c\u8fd8\u4e0d\u5feb\u6295\u964d\u3002";
    lines[2] = "\u5927\u80a5\uff1a\u90a3\u4f60\u95ee\u95ee\u6211\u7684\u62f3\u5934\u540c\u4e0d\u540c\u610f\uff01";
    return lines;
    }

  static String[] kuaitouDialogue()
    {
    String[] lines = new String[2];
    lines[0] = "\u9648\u9f99\uff1a\u4f60\u4eec\u54b8\u9c7c\u5e2e\u4ec0\u4e48\u65f6\u5019\u6539\u6210\u54b8\u8089\u5e2e\u4e86\uff0c\u600e\u4e48\u51fa\u573a\u7684\u5bb6\u4f19\u4e00\u4e2a\u6bd4\u4e00\u4e2a\u91cd\u78c5\u3002";
    lines[1] = "\u5757\u5934\uff1a\u5c11\u5e9f\u8bdd\uff0c\u63a5\u62db\u5427\u3002";
    return lines;
    } 

  static String[] lei8Dialogue()
    {
    String[] lines = new String[5];
    lines[0] = "\u96f7\u516b\uff1a\u4f60\u5c31\u662f\u9648\u9f99\u5427\u3002\u770b\u4e0d\u51fa\u4f60\u8fd8\u633a\u6709\u4e24\u4e0b\u7684\uff0c\u96f7\u516b\u4f60\u4e5f\u80fd\u627e\u5230\u3002";
    lines[1] = "\u9648\u9f99\uff1a\u770b\u6837\u4f60\u90a3\u4e9b\u624b\u4e0b\u8fd8\u4e0d\u591f\u5fe0\u8bda\u561b\u3002";
    lines[2] = "\u96f7\u516b\uff1a\u6211\u770b\u4f60\u8fd8\u86ee\u80fd\u5e72\uff0c\u5c31\u8fd9\u4e48\u5e9f\u4e86\u4f60\u4e5f\u633a\u53ef\u60dc\u7684\uff0c\u4e0d\u5982\u4f60\u52a0\u5165\u6211\u4eec\u54b8\u9c7c\u5e2e\uff0c\u6211\u548c\u72c2\u725b\u5546\u91cf\u4e00\u4e0b\u8ba9\u4f60\u5750\u7b2c\u4e09\u628a\u4ea4\u6905\u2026\u2026";
    lines[3] = "\u9648\u9f99\uff1a\u7b49\u6211\u4eec\u51b3\u51fa\u4e86\u4e0a\u4e0b\u518d\u8bf4\u5427\u3002";
    lines[4] = "\u96f7\u516b\uff1a\u54b3\u54b3\u3002\u3002\u3002";
    return lines;
    }

  /**
   * Works like randomEncounterDialogue: it uses the same 95/70 thresholds on a 0..99 roll, resets
   * the same shared fields on the useful reply, and writes the fight flag the same way. Only the
   * player's opening lines and the reply text differ.
   */
  static String[] approachDialogue(Random random, byte[] fightFlag, Monster monster)
    {
    String[] lines = new String[2];
    String[] names = new String[] 
      { 
        "无", "陈龙", "小流氓", "劫匪", "流氓头目", "强盗", "地痞", 
        "恶霸", "黑狗", "田鸡", "大肥", "块头", "雷八", "狂牛" 
      };

    switch(Math.abs(random.nextInt() % 3))
    {
      case 0:
        lines[0] = "\u9648\u9f99\uff1a\u4f60\u4eec\u8001\u5927\u5728\u54ea\u513f\uff1f\u6211\u4eec\u5c40\u91cc\u8bf7\u4ed6\u559d\u8336\u3002";
        break;
      case 1:
        lines[0] = "\u9648\u9f99\uff1a\u5e26\u6211\u53bb\u627e\u4f60\u4eec\u8001\u5927\uff0c\u5426\u5219\u6211\u8ba9\u4f60\u53bb\u7262\u91cc\u7b49\u4f60\u8001\u5927\u3002";
        break;
      case 2:
        lines[0] = "\u9648\u9f99\uff1a\u5144\u5f1f\uff0c\u6211\u662f\u65b0\u6765\u7684\uff0c\u60f3\u53bb\u8ddf\u4f60\u8001\u5927\u95ee\u4e2a\u597d\uff0c\u5e26\u4e2a\u8def\u5427\u3002";
        break;
    }
    // 0..99 roll: 95 and above gives the useful reply, 70..94 an evasive one, and lower a fight.
    byte roll = (byte)Math.abs(random.nextInt() % 100);
    if(roll >= 0x5f)
    {
      lines[1] = names[monster.kind] + "\uff1a\u8fd9\u4e0d\u662f\u9648\u9f99\u5417\uff1f\u4e0d\u8ba4\u8bc6\u4e86\uff1f\u6211\u662f\u963f\u7c73\u5440\uff0c\u73b0\u5728\u662f\u54b8\u9c7c\u5e2e\u57ce\u7ba1\u52a9\u7406\uff0c\u6211\u4eec\u8001\u5927\u5c31\u662f\u7559\u98de\u673a\u5934\u7a7f\u84dd\u8272\u8863\u670d\u7684\u5bb6\u4f19\u3002";
      // These shared resets match the useful branch of randomEncounterDialogue, so either
      // encounter can clear them.
      Monster.specialHidden = false;
      Monster.firstVisit = 0;
      fightFlag[0] = 0;
      return lines;
    }
    if(roll >= 70)
    {
      switch(Math.abs(random.nextInt() % 5))
      {
        case 0:
          lines[1] = names[monster.kind] + "\uff1a\u6211\u8fd8\u5728\u627e\u4ed6\u54ea\u3002\u4f60\u5446\u4f1a\u513f\u8981\u662f\u627e\u5230\u4ed6\uff0c\u522b\u5fd8\u4e86\u901a\u77e5\u6211\u3002";
          break;
        case 1:
          lines[1] = names[monster.kind] + "\uff1a\u5c0f\u6837\uff0c\u88c5\u6210\u627e\u4eba\u662f\u60f3\u6293\u6211\u5427\uff0c\u4f60\u5f53\u6211\u5c0f\u767d\u54c8\u3002";
          break;
        case 2:
          lines[1] = names[monster.kind] + "\uff1a\u4ffa\u662f\u521a\u6765\u7684\uff0c\u4ffa\u5565\u90fd\u4e0d\u77e5\u9053\u3002";
          break;
        case 3:
          lines[1] = names[monster.kind] + "\uff1a\u5bf9\u4e0d\u8d77\u6211\u662f\u6765\u8fd9\u65c5\u6e38\u7684\uff0c\u6211\u4ec0\u4e48\u90fd\u4e0d\u77e5\u9053\u3002";
          break;
        case 4:
          lines[1] = names[monster.kind] + "\uff1a\u6211\u8d76\u98de\u673a\u5462\uff0c\u522b\u6321\u6211\u7684\u8def\u3002";
          break;
      }
        fightFlag[0] = 0;
        return lines;
    }
    // Four hostile replies are chosen evenly; this is the only path that sets fightFlag[0] to 1.
    switch(Math.abs(random.nextInt() % 4))
    {
      case 0:
        lines[1] = (new StringBuffer().append(names[monster.kind]).append("\uff1a\u6b63\u597d\uff0c\u8001\u5927\u65b0\u5e97\u5f00\u5f20\uff0c\u6211\u6b63\u6101\u6ca1\u5f69\u793c\u54ea\uff0c\u5c31\u628a\u4f60\u9001\u7ed9\u4ed6\u5427\u3002")).toString();
        break;
      case 1:
        lines[1] = (new StringBuffer().append(names[monster.kind]).append("\uff1a\u4f60\u8fd9\u6a21\u6837\u4e5f\u6562\u53bb\u627e\u6211\u8001\u5927\uff1f\u62db\u6253\uff01")).toString();
        break;
      case 2:
        lines[1] = (new StringBuffer().append(names[monster.kind]).append("\uff1a\u627e\u6211\u8001\u5927\uff1f\uff01\u5148\u8fc7\u6211\u8fd9\u5173\u3002")).toString();
        break;
      case 3:
        lines[1] = (new StringBuffer().append(names[monster.kind]).append("\uff1a\u4f60\u5c31\u662f\u6697\u5730\u8c03\u67e5\u6211\u4eec\u7684\u8b66\u5bdf\u5427\uff0c\u6211\u8fd8\u6b63\u5728\u627e\u4f60\u5462\u3002")).toString();
        break;
    }
    fightFlag[0] = 1;
    return lines;
    }

  /**
   * A four-line exchange, alternating between two speakers.
   */
  static String[] niuMeetingDialogue()
    {
    String[] lines = new String[4];
    lines[0] = "\u72c2\u725b\uff1a\u4f60\u7ec8\u4e8e\u6765\u4e86\u3002";
    lines[1] = "\u9648\u9f99\uff1a\u4e0d\u597d\u610f\u601d\uff0c\u8ba9\u4f60\u4e45\u7b49\u4e86\u3002";
    lines[2] = "\u72c2\u725b\uff1a\u6211\u4eec\u505a\u4e2a\u4e86\u65ad\u5427\u3002";
    lines[3] = "\u9648\u9f99\uff1a\u597d\u554a\u3002";
    return lines;
    }

  static String[] dafeiDefeatDialogue()
    {
    String[] lines = new String[2];
    lines[0] = "\u5927\u80a5\uff1a\u4eca\u5929\u7b97\u6211\u5931\u624b\uff0c\u4e0d\u8fc7\u4f60\u522b\u5f97\u610f\uff0c\u6211\u4eec\u54b8\u9c7c\u5e2e\u7684\u771f\u6b63\u5389\u5bb3\u4f60\u8fd8\u6ca1\u89c1\u8bc6\u54ea\u3002\u4f60\u80fd\u4ece\u6211\u8fd9\u513f\u8fc7\u53bb\uff0c\u53ef\u522b\u60f3\u4ece\u4ed6\u4eec\u624b\u5e95\u4e0b\u8fc7\u53bb\u3002";
    lines[1] = "\u9648\u9f99\uff1a\u5662\uff0c\u662f\u5417\uff1f\u6211\u73b0\u5728\u5c31\u53bb\u628a\u4ed6\u4eec\u62ff\u4e0b\uff0c\u8ba9\u4f60\u5728\u7262\u91cc\u4e5f\u597d\u6709\u4e2a\u4f34\u513f\u3002";
    return lines;
    }

  static String[] lei8TalkDialogue()
    {
    String[] lines = new String[4];
    lines[0] = "\u9648\u9f99\uff1a\u73b0\u5728\u4f60\u8ba9\u6211\u5750\u7b2c\u51e0\u628a\u4ea4\u6905\u554a\uff1f";
    lines[1] = "\u96f7\u516b\uff1a\u6628\u5929\u521a\u4ece\u533b\u9662\u51fa\u6765\uff0c\u4f60\u4ee5\u5f3a\u6b3a\u5f31\uff0c\u4e0d\u7b97\u597d\u6c49\u3002";
    lines[2] = "\u9648\u9f99\uff1a\u54c8\u54c8\u3002\u3002\u53ea\u8981\u80fd\u4e3a\u6c11\u9664\u5bb3\u5c31\u53ef\u4ee5";
    lines[3] = "\u96f7\u516b\uff1a\u6211\u6ca1\u4ec0\u4e48\u53ef\u8bf4\u7684\u4e86\u3002\u53ef\u60dc\u5440\uff0c\u7b49\u4f60\u660e\u767d\u7684\u65f6\u5019\u5c31\u592a\u665a\u4e86\u2026";
    return lines;
    }

  static String[] kuaitouTalkDialogue()
    {
    String[] lines = new String[4];
    lines[0] = "\u9648\u9f99\uff1a\u4f60\u8ddf\u5927\u80a5\u5f88\u719f\u5427\uff0c\u548c\u4ed6\u4e00\u8d77\u53bb\u6211\u4eec\u5c40\u91cc\u7b49\u4f60\u4eec\u5927\u54e5\u5427\u3002";
    lines[1] = "\u5757\u5934\uff1a\u54fc\uff0c\u4f60\u8fd9\u4e0d\u77e5\u5929\u9ad8\u5730\u539a\u7684\u81ed\u5c0f\u5b50\uff0c\u8ddf\u6211\u4eec\u4f5c\u5bf9\u5c31\u662f\u8ddf\u4f60\u81ea\u5df1\u8fc7\u4e0d\u53bb\u3002";
    lines[2] = "\u9648\u9f99\uff1a\u4f60\u8fd9\u8bdd\u4ec0\u4e48\u610f\u601d\u3002";
    lines[3] = "\u5757\u5934\uff1a\u6211\u8981\u53bb\u4f60\u4eec\u5c40\u91cc\u4e86\uff0c\u540e\u4f1a\u6709\u671f\u3002";
    return lines;
    }

  static String[] niuEndDialogue()
    {
    String[] lines = new String[5];
    lines[0] = "\u9648\u9f99\uff1a\u54b8\u9c7c\u5e2e\u7684\u6545\u4e8b\u5230\u4eca\u5929\u5c31\u8be5\u7ed3\u675f\u4e86\u5427\u3002";
    lines[1] = "\u72c2\u725b\uff1a\u8fd9\u5173\u6211\u4ec0\u4e48\u4e8b\u3002";
    lines[2] = "\u9648\u9f99\uff1a\u90a3\u5c31\u597d\u3002\u6211\u73b0\u5728\u5e26\u4f60\u53bb\u4f60\u8be5\u53bb\u7684\u5730\u65b9\u3002";
    lines[3] = "\u72c2\u725b\uff1a\u54fc\u3002\u53ea\u4e0d\u8fc7\uff0c\u6211\u5df2\u7ecf\u628a\u7f57\u5c3c\u5bb6\u7684\u5c3c\u5c3c\u5c0f\u59d0\u8bf7\u5230\u4e86\u4e00\u4e2a\u53ea\u6709\u6211\u77e5\u9053\u7684\u5730\u65b9\u3002\u8981\u600e\u4e48\u5904\u7f6e\u6211\uff0c\u4f60\u5c31\u770b\u7740\u529e\u5427\u3002";
    lines[4] = "\u9648\u9f99\uff1a\u4ec0\u4e48\uff01\u2026\u2026\u2026";
    return lines;
    }

  /**
   * The longest fixed script, thirteen lines shown in order from index 0.
   */
  static String[] policeIntroDialogue()
    {
    String[] lines = new String[13];
    lines[0] = "\u9648\u9f99\uff1a\u603b\u7b97\u4ece\u8b66\u6821\u6bd5\u4e1a\u4e86\uff0c\u4eca\u5929\u662f\u6211\u51fa\u5c71\u7684\u5927\u65e5\u5b50\uff0c\u4ee5\u540e\u4fdd\u536b\u5730\u7403\uff0c\u7ef4\u62a4\u4e16\u754c\u548c\u5e73\u5c31\u662f\u6211\u7684\u8d23\u4efb\u4e86\uff0c\u54c8\u54c8\uff01\uff01";
    lines[1] = "\u8b66\u957f\uff1a\u8c01\u5728\u6211\u7684\u5730\u76d8\u653e\u5927\u8bdd\u54ea\uff1f";
    lines[2] = "\u9648\u9f99\uff1a\u2026\u8b66\u957f\u2026\u8b66\u6821\u5e94\u5c4a\u6bd5\u4e1a\u5b66\u5458\u9648\u9f99\u524d\u6765\u62a5\u5230\uff01";
    lines[3] = "\u8b66\u957f\uff1a\u55ef\u2026\u679c\u7136\u662f\u65b0\u9c9c\u51fa\u7089\u7684\u83dc\u9e1f\u3002\u7b2c\u4e00\u5929\u503c\u52e4\u5427\uff1f";
    lines[4] = "\u9648\u9f99\uff1a\u662f\u957f\u5b98\uff01";
    lines[5] = "\u8b66\u957f\uff1a\u90a3\u6d3e\u4f60\u53bb\u6267\u884c\u4e2a\u5c0f\u4efb\u52a1\u600e\u4e48\u6837\u554a\uff1f";
    lines[6] = "\u9648\u9f99\uff1a\u6ca1\u95ee\u9898\uff0c\u957f\u5b98\uff01";
    lines[7] = "\u8b66\u957f\uff1a\u6700\u8fd1\uff0c\u6211\u4eec\u8fd9\u513f\u7684\u9ed1\u5e2e\u8001\u5927\u6362\u5c4a\u3002\u5bf9\u65b0\u4e0a\u53f0\u7684\u5bb6\u4f19\u6211\u4eec\u867d\u7136\u8fd8\u4e0d\u592a\u719f\uff0c\u4f46\u770b\u6837\u5b50\u662f\u4e2a\u523a\u513f\u5934\uff0c\u4ed6\u5f53\u4e0a\u8001\u5927\u6ca1\u51e0\u5929\u5c31\u6d3e\u51fa\u624b\u4e0b\u5230\u5904\u6536\u4fdd\u62a4\u8d39\u3002\u6709\u4e2a\u8001\u5934\u662f\u4ed6\u7684\u90bb\u5c45\uff0c\u4e5f\u662f\u6211\u4eec\u7684\u7ebf\u4eba\uff0c\u4eca\u5929\u5230\u8fd9\u4e2a\u8857\u533a\u6765\u627e\u6211\u4eec\u78b0\u5934\u3002\u5c31\u8ba9\u4f60\u53bb\u4f1a\u4f1a\u4ed6\u5427\u3002";
    lines[8] = "\u9648\u9f99\uff1a\u662f\uff01";
    lines[9] = "\u8b66\u957f\uff1a\u8857\u4e0a\u90fd\u662f\u5c0f\u6d41\u6c13\uff0c\u968f\u4f60\u600e\u4e48\u641e\u5b9a\u4ed6\u4eec\u3002\u8981\u4ec0\u4e48\u88c5\u5907\u5c31\u5230\u8b66\u5bdf\u5c40\u6765\uff0c\u4e0d\u8fc7\u88c5\u5907\u90fd\u662f\u597d\u4e1c\u897f\uff0c\u6ca1\u94b1\u662f\u62ff\u4e0d\u5230\u7684\u3002\u8857\u4e0a\u7684\u963f\u7f8e\u5c0f\u5e97\u4e5f\u662f\u6211\u4eec\u8fd9\u8fb9\u7684\uff0c\u90a3\u513f\u4e5f\u6709\u4f60\u7528\u5f97\u7740\u7684\u4e1c\u897f\uff0c\u81ea\u5df1\u53bb\u770b\u5427\u3002\u90fd\u660e\u767d\u4e86\u5417\uff1f";
    lines[10] = "\u9648\u9f99\uff1a\u2026\u2026\u662f\uff01";
    lines[11] = "\u8b66\u957f\uff1a\u7ebf\u4eba\u8001\u4f2f\u7684\u4f4f\u5740\uff0c\u8fd9\u7684\u4eba\u90fd\u8ba4\u8bc6\u4ed6\uff0c\u4f60\u53ef\u4ee5\u5230\u8857\u4e0a\u53bb\u6253\u542c\u4e0b\u5c31\u77e5\u9053\u4e86\u3002";
    lines[12] = "\u9648\u9f99\uff1a\u597d\uff0c\u90a3\u6211\u5c31\u53bb\u4e86\u3002";
    return lines;
    }

  /**
   * Three story paragraphs, each joined from shorter literal pieces into a single string per array
   * entry.
   */
  static String[] getIntroStory()
    {
    String paragraph1a = "  \u521a\u4ece\u8b66\u6821\u6bd5\u4e1a\u7684\u9648\u9f99\uff0c\u5728\u88ab\u5206\u914d\u5728\u4e00\u95f4\u5c0f\u8b66\u5c40\u5de5\u4f5c\u540e\uff0c\u6b63\u5f0f\u6210\u4e3a\u4e86\u8be5\u533a\u7684\u5211\u8b66\u3002\u5728\u4e00\u4e2a\u9ed1";
    String paragraph1b = "\u5e2e\u6d3e\u6a2a\u884c\uff0c\u6697\u6218\u56db\u4f0f\u7684\u57ce\u5e02\uff0c\u5f00\u59cb\u4e86\u4ed6\u7684\u8b66\u5bdf\u751f\u6daf\u3002\u9762\u5bf9\u53ea\u624b\u906e\u5929\u7684\u54b8\u9c7c\u5e2e\uff0c\u9648\u9f99\u5355\u67aa\u5339\u9a6c";
    String paragraph1c = "\u5411\u4ed6\u4eec\u53d1\u8d77\u4e86\u6311\u6218\u3002";
    String paragraph2a = "  \u521a\u6267\u52e4\u7684\u9648\u9f99\u5c31\u78b0\u5230\u4e86\u4e00\u4e2a\u5927\u6848\u5b50\uff0c\u4f4d\u4e8e\u8be5\u5730\u533a\u6df7\u6df7\u5934\u76ee\u72c2\u725b\u8001\u5927\u4f01\u56fe\u631f\u6301\u4eba\u8d28\uff0c\u4e3a\u4e86\u7ef4";
    String paragraph2b = "\u62a4\u793e\u4f1a\u7684\u6cbb\u5b89\u548c\u94f2\u9664\u9ed1\u52bf\u529b\uff0c\u968f\u5373\u5c55\u5f00\u4e00\u7cfb\u5217\u8c03\u67e5\u548c\u6551\u63f4\u884c\u52a8\u3002";
    String paragraph3a = "  \u968f\u7740\u6848\u60c5\u7684\u53d1\u5c55\u548c\u6848\u4ef6\u80cc\u540e\u7684\u4e00\u7cfb\u5217\u9ed1\u5e55\u7684\u63ed\u5f00\uff0c\u4e00\u4e2a\u5de8\u5927\u7684\u9634\u8c0b\u6d6e\u51fa\u6c34\u9762\uff0c\u5982\u4f55\u624d\u80fd\u63ed";
    String paragraph3b = "\u5f00\u8fd9\u4e2a\u8ff7\u56e2\u9ed1\u6d1e\u5462\u2026\u2026";
    String[] lines = new String[3];
    // The first paragraph is joined from three pieces and the other two from two pieces each; the
    // pieces are joined with no separator.
    lines[0] = new StringBuffer().append(paragraph1a).append(paragraph1b).append(paragraph1c).toString();
    lines[1] = new StringBuffer().append(paragraph2a).append(paragraph2b).toString();
    lines[2] = new StringBuffer().append(paragraph3a).append(paragraph3b).toString();
    return lines;
    }

  static String[] getGirlTalk1Text()
    {
    String[] lines = new String[1];
    lines[0] = "\u5c0f\u5973\u5b69:\u8fd9\u4e2a\u57ce\u5e02\u7684\u6cbb\u5b89\u5b9e\u5728\u592a\u6df7\u4e71\u4e86\uff0c\u96be\u9053\u4f60\u4eec\u4e00\u70b9\u6cbb\u5b89\u63aa\u65bd\u90fd\u6ca1\u5417\u3002";
    return lines;
    }

  static String[] girlTalkBangPlan()
    {
    String[] lines = new String[1];
    lines[0] = "\u5c0f\u5973\u5b69:\u542c\u8bf4\u54b8\u9c7c\u5e2e\u7684\u4eba\u6700\u8fd1\u53c8\u6253\u7b97\u5e72\u4e00\u5927\u7968\uff0c\u73b0\u5728\u6211\u665a\u4e0a\u90fd\u4e0d\u6562\u51fa\u95e8\u4e86\u3002";
    return lines;
    }

  static String[] girlTalkTianjiReformed()
    {
    String[] lines = new String[1];
    lines[0] = "\u5c0f\u5973\u5b69:\u54b8\u9c7c\u5e2e\u7684\u7530\u9e21\u6700\u8fd1\u6539\u90aa\u5f52\u6b63\u4e86\uff0c\u591a\u4e8f\u4e86\u4f60\u554a\u3002";
    return lines;
    }

  static String[] girlTalkSafety()
    {
    String[] lines = new String[1];
    lines[0] = "\u5c0f\u5973\u5b69:\u73b0\u5728\u57ce\u91cc\u6cbb\u5b89\u6bd4\u4f60\u6765\u4ee5\u524d\u597d\u4e86\u5f88\u591a\uff0c\u6211\u73b0\u5728\u53c8\u6562\u665a\u4e0a\u51fa\u53bb\u73a9\u4e86\uff0c\u4f60\u771f\u662f\u4e2a\u80fd\u5e72\u7684\u8b66\u5bdf\u554a\u3002";
    return lines;
    }

  static String[] girlTalkInvite()
    {
    String[] lines = new String[1];
    lines[0] = "\u5c0f\u5973\u5b69:\u6211\u8fd8\u5728\u5230\u5904\u627e\u4f60\u5462\uff0c\u4f60\u4eca\u5929\u6267\u52e4\u554a\uff0c\u6709\u7a7a\u6765\u6211\u4eec\u5bb6\u73a9\u554a\u3002";
    return lines;
    }

  static String[] girlTalkKidnap()
    {
    String[] lines = new String[1];
    lines[0] = "\u5c0f\u5973\u5b69:\u542c\u8bf4\u54b8\u9c7c\u5e2e\u7684\u4eba\u6700\u8fd1\u8981\u7ed1\u67b6\u6211\uff0c\u4e0d\u8fc7\u6709\u4f60\u8fd9\u6837\u7684\u8b66\u5bdf\u62a4\u536b\u6211\u4e00\u70b9\u90fd\u4e0d\u5bb3\u6015\u4ed6\u4eec\u3002";
    return lines;
    }

  /**
   * Fifteen help lines; indices 3 and 14 are empty strings, and the rest are read in order.
   */
  static String[] getHelpText()
    {
    String[] lines = new String[15];
    lines[0] = "\u73a9\u6cd5\u6307\u5357\uff1a";
    lines[1] = "  \u6e38\u620f\u662f\u4e00\u8fc7\u5173\u52a8\u4f5cRPG\u6e38\u620f\uff0c\u73a9\u5bb6\u63a7\u5236\u4e3b\u89d2\u56db\u5904\u79fb\u52a8\uff0c\u4e00\u65e6\u9047\u5230\u654c\u4eba\uff0c\u5219\u8f6c\u5165\u6218\u6597\u6a21\u5f0f\u4e0e\u4e4b\u4e00\u51b3\u80dc\u8d1f\u3002\u6218\u6597\u4e2d\u73a9\u5bb6\u8840\u91cf\u53d8\u4e3a0\u5219\u6e38\u620f\u5931\u8d25\uff0c\u82e5\u6218\u80dc\u5404\u5173Boss\u5219\u83b7\u5f97\u6e38\u620f\u80dc\u5229\u3002";
    lines[2] = "  \u6e38\u620f\u4e2d\u73a9\u5bb6\u53ef\u4ee5\u5728\u8b66\u5c40\u8d2d\u4e70\u6b66\u5668\u88c5\u5907\uff0c\u5404\u7c7b\u6b66\u5668\u9053\u5177\u90fd\u5177\u5907\u81ea\u8eab\u7684\u653b\u51fb\u7279\u6548\uff0c\u5728\u73a9\u5bb6\u8fbe\u5230\u4e00\u5b9a\u7684\u7b49\u7ea7\u540e\u624d\u80fd\u88c5\u5907\uff0c\u5c0f\u7f8e\u4fbf\u5229\u5e97\u5219\u53ef\u4ee5\u8d2d\u4e70\u5404\u7c7b\u8865\u8840\u9053\u5177\u3002";
    lines[3] = "";
    lines[4] = "\u64cd\u4f5c\u8bf4\u660e\uff1a";
    lines[5] = "1\u53f7\u952e  \u6253\u5f00\u7269\u54c1\u680f";
    lines[6] = "2\u53f7\u952e  \u5411\u4e0a\u8d70";
    lines[7] = "3\u53f7\u952e  \u4e2a\u4eba\u76ee\u524d\u72b6\u6001\u663e\u793a";
    lines[8] = "4\u53f7\u952e  \u5411\u5de6\u8d70";
    lines[9] = "5\u53f7\u952e  \u9009\u62e9\u5f53\u524d\u9009\u9879";
    lines[10] = "6\u53f7\u952e  \u5411\u53f3\u8d70";
    lines[11] = "8\u53f7\u952e  \u5411\u4e0b\u8d70";
    lines[12] = "\u5de6\u8f6f\u952e  \u4e3b\u83dc\u5355 \u786e\u5b9a";
    lines[13] = "\u53f3\u8f6f\u952e  \u8fd4\u56de/\u9000\u51fa";
    lines[14] = "";
    return lines;
    }

  /**
   * Six fixed lines, returned as they are.
   */
  static String[] getDeveloperInfo()
    {
    String[] lines = new String[6];
    lines[0] = "\u5f00\u53d1\u5546\uff1a\u793a\u4f8b\u5de5\u4f5c\u5ba4";
    lines[1] = "www.studio.example";
    lines[2] = "\u5ba2\u670d\u7535\u8bdd\uff1a";
    lines[3] = "000-00000000";
    lines[4] = "\u5ba2\u670d\u90ae\u7bb1\uff1a";
    lines[5] = "support@studio.example";
    return lines;
    }

  static String[] niuLine()
    {
    String[] lines = new String[1];
    lines[0] = "\u72c2\u725b\u8bf4\uff1a\u6211\u53ef\u662f\u6709\u94b1\u7684\u9ed1\u793e\u4f1a\u8001\u5927\u54e6\uff0c\u4e0d\u6015\u6b7b\u7684\u5c31\u6765\u62ff\u5427\u3002";
    return lines;
    }

  static String[] chiefBriefing()
    {
    String[] lines = new String[6];
    lines[0] = "\u8b66\u957f\uff1a\u5c0f\u9648\u5440\uff01\u53bb\u7ebf\u4eba\u6253\u63a2\u7684\u60c5\u51b5\u5982\u4f55\u3002";
    lines[1] = "\u9648\u9f99\uff1a\u636e\u53ef\u9760\u6d88\u606f\uff0c\u54b8\u9c7c\u5e2e\u6700\u8fd1\u6253\u7b97\u8981\u7ed1\u67b6\u7f57\u5c3c\u5bb6\u65cf\u7684\u5343\u91d1\uff0c\u53ef\u80fd\u8981\u52a8\u624b\u4e86\u3002";
    lines[2] = "\u8b66\u957f\uff1a\u54e6\uff0c\u8fd9\u4e2a\u6d88\u606f\u5f88\u91cd\u8981\uff0c\u4e0a\u6b21\u4efb\u52a1\u4f60\u5e72\u5f97\u4e0d\u9519\u3002";
    lines[3] = "\u9648\u9f99\uff1a\u591a\u8c22\u8b66\u957f\u5938\u5956\u3002";
    lines[4] = "\u55ef\u3002\u521a\u624d\u63a5\u5230\u62a5\u8b66\uff0c\u8bf4\u54b8\u9c7c\u5e2e\u7684\u7530\u9e21\u5728\u8857\u4e0a\u6492\u91ce\uff0c\u4f60\u53bb\u7ed9\u4ed6\u70b9\u6559\u8bad\uff0c\u4e89\u53d6\u4ece\u4ed6\u5634\u91cc\u6253\u63a2\u51fa\u54b8\u9c7c\u5e2e\u7684\u7ed1\u67b6\u8ba1\u5212\u3002";
    lines[5] = "\u597d\u554a\uff0c\u6b63\u5408\u6211\u610f\u3002";
    return lines;
    }

  static String[] missionTianjiText()
    {
    String[] lines = new String[1];
    lines[0] = "\u672c\u5173\u4efb\u52a1\uff1a\u627e\u5230\u54b8\u9c7c\u5e2e\u7530\u9e21\uff0c\u5e76\u4e14\u51fb\u8d25\u4ed6\u3002";
    return lines;
    }

  static String[] missionDafeiText()
    {
    String[] lines = new String[1];
    lines[0] = "\u672c\u5173\u4efb\u52a1\uff1a\u627e\u5230\u54b8\u9c7c\u5e2e\u5927\u80a5\uff0c\u5e76\u4e14\u62d8\u6355\u4ed6\u3002";
    return lines;
    }

  static String[] missionKuaitouText()
    {
    String[] lines = new String[1];
    lines[0] = "\u672c\u5173\u4efb\u52a1\uff1a\u627e\u5230\u54b8\u9c7c\u5e2e\u5757\u5934\uff0c\u5e76\u4e14\u62d8\u6355\u4ed6\u3002";
    return lines;
    }

  static String[] missionLei8Text()
    {
    String[] lines = new String[1];
    lines[0] = "\u672c\u5173\u4efb\u52a1\uff1a\u901a\u8fc7\u8857\u5934\u6253\u63a2\uff0c\u627e\u5230\u54b8\u9c7c\u5e2e\u96f7\u516b\uff0c\u5e76\u4e14\u62d8\u6355\u4ed6\u3002";
    return lines;
    }

  static String[] missionNiuText()
    {
    String[] lines = new String[1];
    lines[0] = "\u672c\u5173\u4efb\u52a1\uff1a\u627e\u5230\u54b8\u9c7c\u5e2e\u8001\u5927\u72c2\u725b\uff0c\u5e76\u4e14\u62d8\u6355\u4ed6\u3002";
    return lines;
    }

  static String[] chiefFinalBriefing()
    {
    String[] lines = new String[6];
    lines[0] = "\u8b66\u957f\uff1a\u4e0a\u4e00\u6b21\u6709\u6ca1\u6253\u63a2\u51fa\u4ec0\u4e48\u6709\u7528\u7684\u7ebf\u7d22";
    lines[1] = "\u9648\u9f99\uff1a\u770b\u6837\u5927\u9c7c\u8fd8\u5728\u6df1\u6c34\u91cc\uff0c\u53ea\u6293\u5230\u51e0\u4e2a\u5c0f\u6df7\u6df7\uff0c\u6ca1\u6253\u63a2\u5230\u4ec0\u4e48\u6709\u4ef7\u503c\u7ebf\u7d22";
    lines[2] = "\u8b66\u957f\uff1a\u90a3\u597d\u5427\uff0c\u73b0\u5728\u53ea\u6709\u6253\u5165\u4ed6\u4eec\u5185\u90e8\u4e86\uff0c\u518d\u8bf4\u72c2\u725b\u542c\u8bf4\u6211\u4eec\u5728\u8ffd\u67e5\u4ed6\u56fe\u8c0b\u7ed1\u67b6\u7684\u4e8b\uff0c\u53d1\u98d9\u4e86\uff0c\u90a3\u6211\u4eec\u4e5f\u4e0d\u7528\u5bf9\u4ed6\u5ba2\u6c14\u3002\u4f60\u53bb\u628a\u72c2\u725b\u89e3\u51b3\u4e86\u5427\uff0c\u5982\u679c\u5b8c\u6210\u4e86\u4efb\u52a1\uff0c\u4f60\u4e5f\u5c31\u4e0d\u7528\u518d\u5f53\u5b9e\u4e60\u8b66\u5bdf\u4e86\uff0c\u76f4\u63a5\u8ba9\u4f60\u5f53\u8b66\u5b98\u3002";
    lines[3] = "\u9648\u9f99\uff1a\u591a\u8c22\u8b66\u957f\uff0c\u6211\u6b63\u7b49\u7740\u8fd9\u673a\u4f1a\u54ea\uff01";
    lines[4] = "\u72c2\u725b\u7684\u8001\u7a9d\u79bb\u8fd9\u513f\u8fd8\u67093\u4e2a\u8857\u533a\uff0c\u4ed6\u624b\u4e0b\u7684\u4e09\u4e2a\u5e72\u5c06\u5927\u80a5\u3001\u5757\u5934\u3001\u96f7\u516b\u662f\u90a3\u513f\u7684\u625b\u628a\u5b50\uff0c\u4f60\u987a\u4fbf\u628a\u4ed6\u4eec\u4e5f\u4e00\u8d77\u529e\u4e86\u5427\u3002";
    lines[5] = "\u662f\uff01";
    return lines;
    }

  static String[] stageTransitionDialogue()
    {
    String[] lines = new String[1];
    lines[0] = "\u9648\u9f99\uff1a\u54c7\u54e6\uff0c\u8fd9\u91cc\u5df2\u7ecf\u662f\u4e0b\u4e00\u4e2a\u8857\u533a\u4e86\uff0c\u770b\u6837\u5b50\uff0c\u8fd9\u513f\u7684\u6d41\u6c13\u6bd4\u4e4b\u524d\u7684\u8981\u5f3a\u4e00\u70b9\uff0c\u54fc\uff0c\u5c31\u8ba9\u4f60\u4eec\u77e5\u9053\u77e5\u9053\u6211\u8fd9\u4e16\u754c\u548c\u5e73\u5b88\u62a4\u8005\u7684\u5389\u5bb3\u3002";
    return lines;
    }

  static String[] finalClueDialogue()
    {
    String[] lines = new String[1];
    lines[0] = "\u9648\u9f99\uff1a\u8fd9\u513f\u5e94\u8be5\u5c31\u662f\u54b8\u9c7c\u5e2e\u4e8c\u5f53\u5bb6\u2014\u2014\u96f7\u516b\u7684\u5730\u76d8\u4e86\u5427\uff0c\u628a\u4ed6\u5148\u6536\u62fe\u4e86\uff0c\u7ed9\u72c2\u725b\u4e00\u4e2a\u4e0b\u9a6c\u5a01\u3002";
    return lines;
    }

  /**
   * Rebuilds Monster.hero and the shared stage and firstVisit from the first stored record of the
   * "police" store, then loads the transition screen images. When the store has no records,
   * nothing is changed. Any failure is printed and swallowed, and the finally block closes the
   * store if it is still open.
   */
  static void loadGame()
    {
    RecordStore recordStore = null;
    try
      {
      // The true flag creates the store when it does not exist yet, so a first run finds 0 records
      // and skips the loading.
      recordStore = RecordStore.openRecordStore("police", true);
      int index;
      // Ids of deleted records make getRecord throw, so the loop walks ids upward from 1 and keeps
      // the first one that reads.
      if(recordStore.getNumRecords() > 0)
        {
        index = 0;
        // skip deleted record ids until the first stored one
        while(true)
          {
          byte[] record;
          try
            {
            // The pre-increment means the first id tried is 1, the first id RMS gives out.
            record = recordStore.getRecord(++index);
            }
          catch(Exception ex3)
            {
            // A missing id only moves the scan to the next one; the loop stops once a record is
            // read.
            continue;
            }
          ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
          DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

          // The old hero is replaced by a new instance, so the fields not in the record
          // (itemCounts[0] and itemCounts[9]) return to their constructor values of 0.
          Monster.hero = null;
          // 重建角色 实例
          Monster.hero = new Player2((short)186, (short)0, (short)0);
          // 加载角色 数据
          Monster.hero.level = dataInputStream.readByte();
          // Reads must follow saveGame's write order exactly: a byte, a short, 2 bytes, 5 shorts,
          // 14 item bytes, then stage and firstVisit, 31 bytes in all.
          Monster.hero.levelExperience = dataInputStream.readShort();
          Monster.hero.mainSlot = dataInputStream.readByte();
          Monster.hero.subSlot = dataInputStream.readByte();
          Monster.hero.gold = dataInputStream.readShort();
          Monster.hero.attack = dataInputStream.readShort();
          Monster.hero.defense = dataInputStream.readShort();
          Monster.hero.hp = dataInputStream.readShort();
          Monster.hero.maxHp = dataInputStream.readShort();
          // Counts for ids 1..8 are read in order; id 9 is not in the layout.
          Monster.hero.itemCounts[1] = dataInputStream.readByte();
          Monster.hero.itemCounts[2] = dataInputStream.readByte();
          Monster.hero.itemCounts[3] = dataInputStream.readByte();
          Monster.hero.itemCounts[4] = dataInputStream.readByte();
          Monster.hero.itemCounts[5] = dataInputStream.readByte();
          Monster.hero.itemCounts[6] = dataInputStream.readByte();
          Monster.hero.itemCounts[7] = dataInputStream.readByte();
          Monster.hero.itemCounts[8] = dataInputStream.readByte();
          
          // Counts for ids 10..15 come next, so the saved count for 13 replaces the constructor's
          // starting 5.
          Monster.hero.itemCounts[10] = dataInputStream.readByte();
          Monster.hero.itemCounts[11] = dataInputStream.readByte();
          Monster.hero.itemCounts[12] = dataInputStream.readByte();
          Monster.hero.itemCounts[13] = dataInputStream.readByte();
          Monster.hero.itemCounts[14] = dataInputStream.readByte();
          Monster.hero.itemCounts[15] = dataInputStream.readByte();
          // The last two bytes go to shared Monster state rather than to the hero.
          Monster.stage = dataInputStream.readByte();
          Monster.firstVisit = dataInputStream.readByte();
          // The store is closed here on success.
          recordStore.closeRecordStore();
          dataInputStream.close();
          byteArrayInputStream.close();
          // Nulling the local tells the finally block's closeStore that the store is already
          // closed.
          recordStore = null;
          byteArrayInputStream = null;
          dataInputStream = null;
          
          // Loading finishes by loading the images for Monster.transitionScreen with argument 0;
          // this is skipped if any read above threw.
          Monster.loadImages(Monster.transitionScreen, 0);
          return;
          }
        }
      }
    catch(Exception ex) 
      {
      // On failure the stack trace is printed and the caller gets no signal.
      ex.printStackTrace();
      }
    finally
      {
      // Runs on every path, but only closes the store when an earlier step left the local
      // non-null.
      closeStore(recordStore);
      }
     }

  /**
   * Buys one of the item, which must be 0..15, if gold covers prices[item]. purchaseResult
   * becomes 3 on success and 2 when gold is short. Items 0 and 9 cost 0.
   */
  public void buyItem(byte item)
    {
    // Price per item id 0..15; ids 0 and 9 cost nothing.
    short[] prices = 
      { 
        0, 135, 400, 670, 870, 
        200, 400, 680, 950, 0, 690, 
        1000, 1400, 80, 200, 400
      };
    // Gold equal to the price is enough: gold 400 buying item 2 (price 400) leaves 0 gold and adds
    // one to the count.
    if(this.gold >= prices[item])
      {
      // The count is a byte and is raised without a check, so it holds at most 127.
      this.itemCounts[item] += 1;
      
      this.gold -= prices[item];
      Monster.purchaseResult = 3;
      }
    else
      {
      Monster.purchaseResult = 2;
      }
    // Both outcomes set GameCanvas.frameDelay to 500.
    GameCanvas.frameDelay = 500L;
    }

  /**
   * Removes one of the item only while Monster.nextScreen is 2 and at least one is held; otherwise
   * nothing changes.
   */
  public void consumeItem(byte item)
    {
    // Both the held count and the current next screen are checked, so a call made while the next
    // screen is anything but the map leaves the inventory as it is.
    if(this.itemCounts[item] > 0 && Monster.nextScreen == Monster.mapScreen)
      {
      this.itemCounts[item] -= 1;
      }
    }

  /**
   * Does nothing unless at least one of the item is held. Items 1 to 8 equip as the main weapon and
   * 10 to 12 as the sub item, each after a level check against requiredLevels (purchaseResult 4 on
   * success, 5 when the level is too low). Items 13 to 15 restore hp.
   */
  public void equipItem(byte item)
    {
    if(this.itemCounts[item] > 0)
      {
      // Minimum level per id 0..12, indexed by the weapon and sub item ids only; the healing ids
      // 13..15 never read it.
      byte[] requiredLevels = 
        { 0, 0, 5, 10, 20, 0, 5, 
        10, 20, 0, 0, 10, 20
        };
      // Ids 1..8 are main weapons: weapon 3 needs level 10, so a level 9 player gets
      // purchaseResult 5 and keeps the item.
      if(item <= 8 && item >= 1)
        {
        if(this.level >= requiredLevels[item])
          {
          // The weapon being replaced goes back into the inventory, but the empty slot 0 does not,
          // so the total number of weapons stays the same.
          if(this.mainSlot >= 1 && this.mainSlot <= 8)
            {
            this.itemCounts[this.mainSlot] += 1;
            }
          // The slot is set before the count is lowered, and the count was checked above, so it
          // never goes below 0.
          this.mainSlot = item;
          Monster.purchaseResult = 4;
          this.itemCounts[item] -= 1;
          }
        else
          {
          Monster.purchaseResult = 5;
          }
        }
      else if(item <= 12 && item >= 10)
        {
        if(this.level >= requiredLevels[item])
          {
          // Swaps sub items in the same way, returning the previous one only when it is one of
          // 10..12.
          if(this.subSlot >= 10 && this.subSlot <= 12)
            {
            this.itemCounts[this.subSlot] += 1;
            }
          this.subSlot = item;
          Monster.purchaseResult = 4;
          this.itemCounts[item] -= 1;
          }
        else
          {
          Monster.purchaseResult = 5;
          }
        }
      else if(item <= 13)
        {
        // Id 13 heals 50, capped at maxHp: hp 80 of 100 becomes 100, not 130.
        this.hp += 50;
        if(this.hp > this.maxHp)
          {
          this.hp = this.maxHp;
          }
        this.itemCounts[item] -= 1;
        }
      else if(item <= 14)
        {
        // Id 14 heals 100, with the same cap at maxHp.
        this.hp += 100;
        if(this.hp > this.maxHp)
          {
          this.hp = this.maxHp;
          }
        this.itemCounts[item] -= 1;
        }
      else if(item <= 15)
        {
        // Id 15 sets hp to maxHp. The healing branches leave purchaseResult unchanged.
        this.hp = this.maxHp;
        this.itemCounts[item] -= 1;
        }
      // When the next screen is the battle screen, using an item switches to that screen with the
      // menu cursor on 1; otherwise the screen state stays as it is.
      if(Monster.nextScreen == Monster.battleScreen)
        {
        Monster.menuCursor = 1;
        Monster.screenState = Monster.nextScreen;
        }
      GameCanvas.frameDelay = 500L;
      return;
      }
    }

  /**
   * Closes a store that loadGame or saveGame left open; a path that closed it has set it to null.
   */
  private static void closeStore(RecordStore recordStore)
    {
    try
      {
      // A null local means the store was never opened or was already closed on the success path.
      if(recordStore != null)
        {
        recordStore.closeRecordStore();
        }
      }
    catch(Exception ex)
      {
      ex.printStackTrace();
      }
    }

  /**
   * Writes Monster.hero, stage and firstVisit as one record in the "police" store. It first
   * deletes the lowest existing record id, so a store holding one save still holds one afterwards.
   * On success it switches Monster.screenState to Monster.savedScreen. On failure the trace is
   * printed and the screen stays as it is.
   */
  static void saveGame()
    {
    RecordStore recordStore = null;
    try
      {
      // Creating the store when missing lets the first save work on a fresh device.
      recordStore = RecordStore.openRecordStore("police", true);
    
      int index;
      // With no records there is nothing to delete, and the new record is simply added.
      if(recordStore.getNumRecords() > 0)
        {
        index = 0;
        // find the first stored record id and delete it
        while(true)
          {
          try
            {
            // Like loadGame's scan, ids that throw are skipped until a readable one is found.
            recordStore.getRecord(++index);
            }
          catch(Exception ex)
            {
            continue;
            }
          // Only the first readable record is deleted before the loop breaks.
          recordStore.deleteRecord(index);
          break;
          }
        }
      // The record is built in memory first, so addRecord receives it as one byte array.
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

      // 记录角色 数据
      dataOutputStream.writeByte(Monster.hero.level);
      // This layout must stay in step with loadGame.
      dataOutputStream.writeShort(Monster.hero.levelExperience);
      dataOutputStream.writeByte(Monster.hero.mainSlot);
      dataOutputStream.writeByte(Monster.hero.subSlot);
      dataOutputStream.writeShort(Monster.hero.gold);
      dataOutputStream.writeShort(Monster.hero.attack);
      dataOutputStream.writeShort(Monster.hero.defense);
      dataOutputStream.writeShort(Monster.hero.hp);
      dataOutputStream.writeShort(Monster.hero.maxHp);
      // Counts for ids 1..8, then 10..15; id 9 is left out, and loadGame skips it in the same way.
      dataOutputStream.writeByte(Monster.hero.itemCounts[1]);
      dataOutputStream.writeByte(Monster.hero.itemCounts[2]);
      dataOutputStream.writeByte(Monster.hero.itemCounts[3]);
      dataOutputStream.writeByte(Monster.hero.itemCounts[4]);
      dataOutputStream.writeByte(Monster.hero.itemCounts[5]);
      dataOutputStream.writeByte(Monster.hero.itemCounts[6]);
      dataOutputStream.writeByte(Monster.hero.itemCounts[7]);
      dataOutputStream.writeByte(Monster.hero.itemCounts[8]);
      
      dataOutputStream.writeByte(Monster.hero.itemCounts[10]);
      dataOutputStream.writeByte(Monster.hero.itemCounts[11]);
      dataOutputStream.writeByte(Monster.hero.itemCounts[12]);
      dataOutputStream.writeByte(Monster.hero.itemCounts[13]);
      dataOutputStream.writeByte(Monster.hero.itemCounts[14]);
      dataOutputStream.writeByte(Monster.hero.itemCounts[15]);
      dataOutputStream.writeByte(Monster.stage);
      dataOutputStream.writeByte(Monster.firstVisit);

      // With the current layout this array is 31 bytes.
      byte[] data = byteArrayOutputStream.toByteArray();
      // The new record gets a fresh id that is higher than the one just deleted, which is why
      // loadGame scans ids upward rather than reading a fixed id.
      recordStore.addRecord(data, 0, data.length);
      // Closing here and then nulling the local below keeps the finally block from closing the
      // store a second time.
      recordStore.closeRecordStore();
      dataOutputStream.close();
      byteArrayOutputStream.close();
      recordStore = null;
      byteArrayOutputStream = null;
      dataOutputStream = null;
      // The screen changes only after the record is stored and the store is closed; an exception
      // before this point leaves screenState as it was.
      Monster.screenState = Monster.savedScreen;
      }
    catch(Exception ex)
      {
      ex.printStackTrace();
      }
    finally
      {
      closeStore(recordStore);
      }
    }

  /**
   * Gains one level when levelExperience is at least 100 and level is below 50: +1 strength,
   * +1 defense, +2 maxHp and +2 hp. levelExperience is not reduced here, so each such call adds
   * another level up to the cap.
   */
  public void levelUp()
    {
    if(this.levelExperience >= 100 && this.level < 50)
      {
      // For example, attack 10, defense 5, maxHp 100 and hp 90 become 11, 6, 102 and 92.
      ++this.level;
      ++this.attack;
      ++this.defense;
      this.maxHp += 2;
      this.hp += 2;
      }
    }

  /**
   * Creates and prefetches one MIDI Player per entry of musicFiles. Prefetching loads each track
   * before it is needed, so playMusic can start it from the PREFETCHED state. The first exception
   * ends the loop and is printed, and any entries not reached stay null.
   */
  static void loadMusic()
    {
    try
      {
      // The loop runs from the last index down to 0, so if a load fails, the lower indices are the
      // ones left null.
      for(int i = musicFiles.length - 1; i >= 0; --i)
        {
          // Each path starts with a slash, so the resource is looked up from the resource root
          // rather than relative to the package of the class used for the lookup.
          InputStream inputStream = Class.forName("java.util.Random").getResourceAsStream(musicFiles[i]);
          // The content type tells the media Manager to build a MIDI player from the stream.
          musicPlayers[i] = Manager.createPlayer(inputStream, "audio/midi");
          // Prefetching moves the player to PREFETCHED, which is the state playMusic checks before
          // starting it.
          musicPlayers[i].prefetch();
        }
      return;
      }
    catch(Exception ex) 
      {
      ex.printStackTrace();
      }
    }

  /**
   * Starts track n with the given loop count, stopping it first if it is already playing. An index
   * too large for musicFiles, or a track that did not load, returns without doing anything. Errors
   * such as a bad loop count are printed and swallowed.
   */
  static void playMusic(int n, int loopCount)
    {
    try
      {
      // Only the upper bound of n is checked here; a negative n reaches the array access and lands
      // in the catch below.
      if(n >= musicFiles.length || musicPlayers[n] == null)
        {
        return;
        }
      // Stopping a started player takes it back to PREFETCHED, so the next check can set the loop
      // count and start it again; the media time is not rewound here.
      if(musicPlayers[n].getState() == Player.STARTED)
        {
        musicPlayers[n].stop();
        }
      if(musicPlayers[n].getState() == Player.PREFETCHED)
        {
        // Under the mobile media API a loop count of -1 repeats without end, and 0 is rejected
        // with an exception, which the catch below handles.
        musicPlayers[n].setLoopCount(loopCount);
        musicPlayers[n].start();
        }
      }
    catch(Exception ex) 
      {
      ex.printStackTrace();
      }
    }

  /**
   * Stops track n if it exists and is loaded, using the same index guard as playMusic; any
   * exception is printed.
   */
  static void stopMusic(int n)
    {
    try
      {
      if(n >= musicFiles.length || musicPlayers[n] == null)
        {
        return;
        }
      // Stopping keeps the player prefetched, so a later playMusic call can start it again without
      // loading it.
      musicPlayers[n].stop();
      }
    catch(Exception ex) 
      {
      ex.printStackTrace();
      }
    }

  /**
   * Runs once when the class is loaded, after the static arrays above are set up.
   */
  static 
    {
    musicEnabled = true;
    }
  }
