/*
 * Every game object is one Actor, and its type field picks the behaviour: the player, enemies,
 * bosses, projectiles, hazards, camera areas, triggers, arenas, doors, pickups and effects. The
 * constructor reads one short row of level data. Runtime objects come from createEntity, which
 * leaves the new actor in the static current so the caller can adjust it before the next spawn.
 * Each tick update integrates the fixed-point position and then hands control to a per-type state
 * machine, inline or in the update* helpers, while draw renders a shadow and the sprite frame.
 * setAnimState and advanceFrame drive the animation, and updateShape rebuilds the collision
 * rectangles from the current frame. Static fields carry what all actors share: the player's
 * progress and resources, the combo, the live enemy count that arenas wait on, and the counters of
 * the boss being fought.
 */
import javax.microedition.lcdui.Graphics;

/**
 * All kinds share one final class, so each field serves only the types that read it; refA to refH,
 * variant and subtype hold different level-data columns per type, as the constructor's switch
 * shows.
 */
public final class Actor implements GameConstants, GameTables, Renderable, LevelData, MapData {
    /**
     * Every actor draws through this one Graphics: drawSprite and drawFloatTexts use it, so it has
     * to be assigned before the first draw call.
     */
    public static Graphics graphics;
    // Positions are kept in fixed point with 8 fractional bits.
    public int fixX;
    /**
     * fixY and fixH use the same 8 fractional bits as fixX. update adds the velocities to them
     * each tick and reads x, y and height back by shifting right 8.
     */
    private int fixY;
    private int fixH;
    /**
     * Velocities are in 1/256 px per tick, so 2560 moves 10 px each tick. velX and velY are public
     * because other code reads the player's motion, as updateDoor does to tell which way the
     * player walks into a door.
     */
    public int velX;
    public int velY;
    /**
     * Vertical speed of height, added to fixH each tick; positive values lift the actor, negative
     * values lower it.
     */
    private int velH;
    private int dragX;
    private int dragY;
    /**
     * Added to velH each tick. updateAi sets -2304, which pulls 9 px per tick per tick downward,
     * while height is above 0, and it sets gravity to 0 on landing so a grounded actor stays put.
     */
    private int gravity;
    public int x;
    public int y;
    /**
     * Distance above the ground in pixels. drawSprite raises the sprite by half of it, so height
     * 100 draws the sprite 50 px above y, while updateShape offsets the rectangles by y alone and
     * keeps them on the ground.
     */
    private int height;
    /**
     * Upper limit for height, enforced at the end of updateAi. checkHits sets it per launch
     * reaction, from 0 up to 250 px.
     */
    private int maxHeight;
    /**
     * Position at the start of the current tick. collideAndSlide moves the actor back here when a
     * wall blocks the move and no slide along the wall was possible.
     */
    private int prevX;
    private int prevY;
    /**
     * Destination in fixed point for moveTo. chooseSlot copies it from slotLeft or slotRight,
     * where -1 marks a blocked spot, and the walk states stop at once when the target is -1.
     */
    private int targetX;
    private int targetY;
    /**
     * Speed magnitude in fixed point, kept by setSpeed. moveTo widens its arrival test by it, and
     * the loot orb ramps it down and up directly by whole pixels.
     */
    private int speed;
    /**
     * Heading in degrees. The player code uses 0 for right, 180 for left, 270 for the up keys and
     * 90 for the down keys, and setSpeed turns the heading into velX and velY.
     */
    private int angle;
    public SpriteSheet sheet;
    /**
     * Next state queued for when the current animation ends, or -1 for none. The guard and archer
     * bosses also use it to carry a planned attack through a wind-up state, and the guard uses 15
     * to mark a pending summon.
     */
    private int pendingAction = -1;
    /**
     * Current animation row of the sheet, which also serves as the state of the per-type machine.
     * Starting at -1 lets the constructor's first setAnimState take effect even when the start
     * state is 0.
     */
    private int state = -1;
    /**
     * frameIndex is the frame within the row, subFrame the tick within that frame, and frameTotal
     * the ticks since the last setAnimState. drawSprite and updateShape switch to other sheet
     * calls when subFrame or state is negative.
     */
    private int frameIndex;
    private int subFrame;
    private int frameTotal;
    public int drawLayer = 200;
    /**
     * Body rectangle as left, top, right, bottom in world pixels. Overlap tests with
     * MathUtil.intersects use it both for touching and for being struck.
     */
    public short[] bounds;
    /**
     * Attack rectangle in the same layout. The attack code treats equal left and right as no
     * attack box and checks that before hurting the player. Types 1 and 3 instead fill it from
     * level data, as a camera offset or as the area that starts an arena.
     */
    private short[] hitBounds;
    /**
     * extentBounds is used here only to tell when a projectile has left the view.
     */
    public short[] extentBounds;
    /**
     * Last actor made by createEntity. Callers of spawnChild read it right after the call to set
     * extra fields, since the next spawn replaces it, and spawnTemp clears it after taking the
     * actor as its child.
     */
    public static Actor current;
    /**
     * child is the effect or prompt attached by spawnTemp, or the enemy a lesson is linked to.
     * parent is the actor that spawned this one, which createEntity always sets, so spawners and
     * the rage strike can find their own spawns.
     */
    public Actor child;
    public Actor parent;
    /**
     * Level-data id that findActor and triggerTarget look up. Runtime actors get -1, and spawner
     * and trap cells get their negated group number so updateSpawner and updateTrap can fire one
     * group at a time.
     */
    public int id;
    public int type;
    public boolean facingLeft;
    /**
     * active is set when an actor starts its behaviour and cleared when a trigger or arena is
     * spent. The skill-C target search and the arena and turret cleanups read it to tell live
     * enemies from dormant ones.
     */
    public boolean active;
    /**
     * Dormant enemies hold visible set until activate clears it. The arena and turret cleanups
     * remove actors that are inactive but still have it set, and room changes clear it on arenas
     * and triggers.
     */
    public boolean visible;
    /**
     * While set, advanceFrame leaves the frame unchanged; setAnimState clears it on every state
     * change.
     */
    public boolean animPaused;
    public boolean hidden;
    /**
     * General countdown whose meaning depends on type and state: an idle delay for enemies, the
     * lifetime of a type-202 minion, the blink count of the afterimage, the debris lifetime, and
     * the steps of the archer's run-and-shoot.
     */
    private int timer;
    private int hitStopTicks = 0;
    /**
     * Marks actors made at runtime. Room changes in the type-2 trigger and in updateDoor remove
     * all of them except spawner and trap cells of types 602 and 603.
     */
    public boolean isSpawned;
    public boolean isTemp;
    /**
     * While a cutscene plays, an actor with dead set skips update and is advanced by draw instead.
     */
    public boolean dead;
    /**
     * Spawn position. finishEnemy returns a respawning enemy to startX and startY, and activate
     * restores startState when it wakes the enemy.
     */
    public int startX;
    public int startY;
    private int startState;
    /**
     * Per-type parameters from level data. For enemies refA is the id triggered on death, refD the
     * arena wave and refE the palette. For bosses a nonzero refF adds a screen shake on death, and
     * for type-2 triggers refF 0 makes finishSequence remove the actor.
     */
    private int refA;
    private int refB;
    private int refC;
    /**
     * For types 10 to 13 this is the stat level, 0 to 49, that indexes enemyStats. Other types
     * read it as a timer, a room id, a pattern index, a switch argument or a combo threshold.
     */
    public int variant;
    private int refD;
    private int refE;
    private int refF;
    private int refG;
    private int refH;
    /**
     * Selects the camera-lock edge or offset for type 1, and the dialog, room, music track or
     * shake strength for type 2.
     */
    public int subtype;
    /**
     * Set by the last collideAndSlide call of any actor whenever one of the probed edges was
     * solid.
     */
    private static boolean blockedFlag = false;
    /**
     * Shared by every enemy: checkHits of any actor returns at once while this is false.
     */
    private static boolean hitsEnabled = true;
    /**
     * Where the player is placed when a door or room trigger finishes its fade. It is computed
     * before the fade starts and applied once the screen has gone dark.
     */
    private static int savedX;
    private static int savedY;
    /**
     * Upgrade levels that index the GameConstants tables: attackLevel for attackDamage and
     * critChance, armorLevel for armor, and each skill level for that skill's cost, duration or
     * damage.
     */
    public static byte attackLevel;
    public static byte armorLevel;
    public static byte skillALevel;
    public static byte skillBLevel;
    public static byte skillCLevel;
    /**
     * Coin total, kept between 0 and 999999 by updateLootOrb.
     */
    public static int coins;
    /**
     * The player's health; resetGame sets the cap maxEnergy to healthLevel * 40, so health level 3
     * gives 120, and addHealth clamps health into 0 to maxEnergy.
     */
    public static int energy;
    public static int maxEnergy;
    public static byte healthLevel;
    public static byte gearLevel;
    /**
     * Skill resource and its cap, which resetGame sets to staminaLevel * 20. Skills pay their cost
     * through addStamina, and loot and lessons refill it.
     */
    public static int stamina;
    public static int maxStamina;
    public static byte staminaLevel;
    public static byte gearLevelB;
    /**
     * One bit per level, set once that level's type-71 pickup is taken; the single byte covers
     * levels 0 to 7.
     */
    public static byte[] upgradeFlags = new byte[1];
    /**
     * deathCount counts finished death animations of the player, and hitsTaken counts the hits
     * hurtPlayer applied.
     */
    public static int deathCount;
    public static int bestCombo;
    public static int bonusCount;
    public static int hitsTaken;
    /**
     * Set when finishArena clears the level's own arena.
     */
    public static boolean levelCleared;
    /**
     * Achievement bits, three bytes for 24 bits. checkHits, checkUnlocks and finishArena test a
     * bit before calling unlockAchievement with that index.
     */
    public static byte[] unlockFlags = new byte[3];
    /**
     * peakCombo follows the highest combo in the same way as bestCombo. killCount counts finished
     * enemies, and type-4 events measure their kill goals from it.
     */
    public static int peakCombo;
    public static int killCount;
    public static int extraScore;
    public static byte[] statsA = new byte[6];
    /**
     * One bit per cleared level and one per collected item drop; checkUnlocks counts both.
     */
    public static byte[] clearedLevels = new byte[1];
    public static byte[] collectedItems = new byte[2];
    /**
     * Hits landed since the player was last hurt or went 70 ticks without a hit, capped at 999.
     */
    public static int combo;
    private static int arenaPeakCombo;
    /**
     * Ticks since the player last landed a hit, stopping at 70. Once it stands at 70 the player
     * update resets the combo on every tick.
     */
    private static int sinceHit;
    /**
     * While above 0, the values of the player's left and right key masks are exchanged, as are
     * those of up and down. The reverser and the orbiting minions keep it raised, and the player
     * update counts it down by one per tick.
     */
    private static int reverseTicks;
    /**
     * The one decoy from skill A. checkHits treats it as a hit source, and decoyTicks counts its
     * time in the holding state.
     */
    private static Actor decoy;
    private static int decoyTicks;
    /**
     * Countdown of skill B's storm. The player sets it to 30, the type-104 actor lowers it once
     * per tick, and checkHits lands storm hits once it is below 30.
     */
    private static int stormTicks;
    /**
     * Holds up to three type-101 projectiles. Each stores its slot index in variant so it can
     * clear the slot when it leaves the view, and checkHits clears a slot when its projectile
     * strikes an enemy.
     */
    private static Actor[] guardSlots = new Actor[3];
    /**
     * Nine walk-to spots on each side of the player in fixed point, rebuilt every tick by the
     * player update from three distances times three rows; blocked spots hold -1.
     */
    private static int[][] slotLeft = new int[9][2];
    private static int[][] slotRight = new int[9][2];
    /**
     * The live enemy count. activate and type-13 clones add to it, and finishEnemy subtracts.
     * Arena waves advance when it is 0.
     */
    public static int liveCount;
    /**
     * Live type-13 enemies; a type-13 enemy only clones itself while this count is below 3.
     */
    public static int liveType13Count = 0;
    /**
     * Current and highest arena wave; activateWave matches wave against each enemy's refD.
     */
    public static int wave;
    public static int lastWave;
    /**
     * Delay before an enemy or boss may choose its next attack; it counts down by one per tick.
     */
    private int thinkTimer;
    /**
     * Damage this actor deals through hurtPlayer, before armor. Spawned projectiles and hazards
     * copy their spawner's value.
     */
    private int damage;
    /**
     * hp is the real health and shownHp the value the health bar shows. shownHp lags behind after
     * hits and catches up at the end of updateAi.
     */
    public int maxHp;
    public int hp;
    public int shownHp;
    /**
     * Ticks since this actor was last hit, reset in updateAi when hitThisFrame is set.
     */
    private int ticksSinceHurt;
    /**
     * 0, 1 or 2 from level data. It selects attack chances, the states of boss projectiles and the
     * boss cooldowns.
     */
    private int difficulty;
    private int randomSlot;
    /**
     * Set by checkHits when this actor is struck and cleared at the top of updateAi.
     */
    private boolean hitThisFrame;
    /**
     * When set, finishEnemy returns the enemy to its start position dormant instead of removing
     * it, so its arena can wake it again on a later run.
     */
    private boolean respawnOnFinish;
    /**
     * Further slams the type-20 boss plays in a row; activate resets it to 0.
     */
    private static int extraSlams;
    /**
     * The guard boss's afterimage, type 200. The guard makes a new one only while this is null,
     * and the afterimage clears it when it blinks out.
     */
    private static Actor afterimage;
    /**
     * Guard boss summons: summonTimer spaces repeated summons, the sound and dialog flags make
     * each play once on level 1, and the three threshold flags mark the 70, 50 and 30 percent
     * summons as used.
     */
    private static int summonTimer;
    private static boolean summonSoundPlayed;
    private static boolean summonDialogShown;
    private static boolean summon70Done;
    private static boolean summon50Done;
    private static boolean summon30Done;
    /**
     * The guard boss's six minions, indexed by their variant. minionCount is the number of filled
     * slots, and minionsActive is set once all six have appeared.
     */
    private static Actor[] minions = new Actor[6];
    private static int minionCount;
    private static boolean minionsActive;
    /**
     * The guard boss's rage attack: rageCooldown between uses, rageCount markers spawned so far,
     * rageTimer between markers, and rageOn while the attack continues.
     */
    private static int rageCooldown;
    private static int rageCount;
    private static int rageTimer;
    private static boolean rageOn;
    /**
     * The archer boss's current cannonball. Its states 11 and 12 burst the old one and steer the
     * new one.
     */
    private static Actor cannonRef;
    /**
     * Archer run-and-shoot and volley state: which screen side the player was on, shots fired so
     * far, the volley cooldown, the shockwave distance counter, and the three health thresholds
     * already used.
     */
    private static boolean playerOnRight;
    private static int runShotCount;
    private static int volleyCooldown;
    private static int shockwaveCount;
    private static boolean volley70Done;
    private static boolean volley50Done;
    private static boolean volley30Done;
    /**
     * Turret boss cooldowns for reinforcements and for the shell barrage.
     */
    private static int reinforceCooldown;
    private static int barrageCooldown;
    /**
     * Spawner and trap state: whether the cells exist, the tick count, the group that fires next
     * and the highest group number in the pattern.
     */
    private boolean spawnActive;
    private int spawnTimer;
    private int spawnIndex;
    private int spawnMax;
    /**
     * True between an arena's first wave and finishArena; doors closed by the arena wait for it to
     * clear.
     */
    public static boolean arenaRunning;
    /**
     * Arena phase: 0 waiting, 2 running waves, 3 finishing. armed lets a type-4 event start the
     * arena without the player entering its area.
     */
    public int phase = 0;
    private boolean armed;
    /**
     * Set by triggerTarget so a type-2 trigger fires without the player touching it.
     */
    private boolean triggered;
    public int eventPhase = 0;
    /**
     * Set by triggerTarget so a type-4 event starts without contact.
     */
    public boolean trigger;
    /**
     * True while a lesson runs; finishEnemy then does not fire the enemy's refA target.
     */
    public static boolean lessonActive;
    /**
     * Lesson phase: 0 waiting, 4 opening sound, 1 linking the enemy, 2 checking the lesson, 5
     * closing sound, 3 finishing.
     */
    private int lessonPhase = 0;
    private boolean lessonTriggered;
    private boolean lessonDone;
    /**
     * Cleared by activateWave while an arena runs, so switches ignore the player until
     * finishArena.
     */
    public static boolean switchReady = true;
    /**
     * Switch phase: 0 waiting, 2 prompt shown, 3 accepted, 1 spent, and 4 resets to 0.
     */
    private int switchPhase = 0;
    /**
     * Set during a door or room-trigger transition. The player cannot act, and the room trigger
     * does not restart its fade.
     */
    public static boolean inTransition;
    /**
     * When false, no door accepts the player.
     */
    public static boolean doorsEnabled = true;
    /**
     * doorPhase is 0 closed, 1 open and waiting, 2 closed by an arena, 3 leaving and 4 fading.
     * doorDir is the direction the player has to move to enter.
     */
    public int doorPhase = 0;
    public int doorDir = 0;
    /**
     * Loot orb state: orbPhase 0 bursting, 1 flying to the player, 2 collected. orbAmount is the
     * value and orbKind is 0 for coins, 1 for stamina and 2 for health.
     */
    private int orbPhase;
    private int orbAmount;
    private int orbKind;
    /**
     * Global slow motion: animations advance only on every slowFactor-th tick, and velocities and
     * gravity are divided by slowFactor.
     */
    public static boolean slowMo;
    public static int slowFactor;
    /**
     * Queue of up to five floating numbers drawn by drawFloatTexts: the count, then per entry the
     * value, the height above the actor and the label index.
     */
    private int floatCount;
    private int[] floatValue = new int[5];
    private int[] floatY = new int[5];
    private int[] floatKind = new int[5];

    public final void release() {
        bounds = null;
        hitBounds = null;
        extentBounds = null;
        child = null;
    }

    public Actor() {}

    /**
     * Builds a placed actor from one level-data row. Column 0 is the type, column 1 the id,
     * columns 2 and 3 the position, and later columns differ per type. The constructor sets the
     * state, the position and its fixed-point copies, and the collision rectangles, either from
     * the sprite or, for area types, from the row itself.
     */
    public Actor(short[] data) {
        id = data[1];
        type = data[0];
        // A collected type-71 pickup (its level bit in upgradeFlags is set by updatePickup) returns
        // here before sheet, position or bounds are set.
        if (MathUtil.isBitSet(upgradeFlags, GameCanvas.level) && type == 71) {
            return;
        }
        // A sheet id of -1 leaves sheet null; drawSprite then draws nothing for this actor.
        if (LevelData.sheetIds[type] != -1) {
            sheet = GameCanvas.getSheet(LevelData.sheetIds[type]);
        }
        startX = data[2];
        startY = data[3];
        startState = data[5];
        switch (type) {
            // The player faces by bit 0 of column 6 and is active from the start.
            case 0:
                drawLayer = 200;
                facingLeft = (data[6] & 1) != 0;
                active = true;
                break;
            case 1:
                // Camera area: subtype selects the edge it locks or the offset it applies.
                drawLayer = 100;
                subtype = data[13];
                break;
            case 2:
                // Type-2 trigger: refF decides whether it stays after firing, subtype selects the
                // dialog, room, track or shake, refA the cutscene, and refD and refE the sound.
                drawLayer = 100;
                refF = data[4];
                subtype = data[11];
                refA = data[12];
                variant = data[13];
                refD = data[14];
                refE = data[15];
                break;
            case 3:
                // Arena: refA is the target triggered when it is cleared, and its rectangles are
                // built below from columns 7 to 12.
                drawLayer = 100;
                variant = data[13];
                subtype = 1;
                refD = data[15];
                refE = data[16];
                refF = data[6];
                refA = data[14];
                break;
            case 4:
                // Scripted event (type 4) and lesson (type 5) read parameter columns 9 to 17; the
                // start state comes from column 4.
                drawLayer = 100;
                startState = data[4];
                refA = data[9];
                refB = data[10];
                refC = data[11];
                variant = data[12];
                refD = data[13];
                refE = data[14];
                refF = data[15];
                refG = data[16];
                refH = data[17];
                break;
            case 5:
                drawLayer = 100;
                startState = data[4];
                refA = data[9];
                refB = data[10];
                refC = data[11];
                variant = data[12];
                refD = data[13];
                refE = data[14];
                refF = data[15];
                refG = data[16];
                break;
            case 10:
            case 11:
            case 12:
            case 13:
                {
                    // Ordinary enemies start dormant, hidden and with visible set, until an arena,
                    // event or trigger activates them.
                    drawLayer = 200;
                    refA = data[9];
                    difficulty = data[7];
                    int level;
                    // Column 10 counts levels from 1. The clamp maps 0 or less to 0 and anything
                    // above 50 to 49, keeping the enemyStats index within 0 to 49; for example 60
                    // becomes 49.
                    if ((level = data[10] - 1) < 0) {
                        level = 0;
                    }
                    if (level > 49) {
                        level = 49;
                    }
                    variant = level;
                    refD = data[11];
                    refE = data[12];
                    int statsRow = 0;
                    // Stats rows are ordered 10, 12, 11, 13, so type 11 reads row 2 and type 12
                    // reads row 1.
                    if (type == 10) {
                        statsRow = 0;
                    } else if (type == 11) {
                        statsRow = 2;
                    } else if (type == 12) {
                        statsRow = 1;
                    } else if (type == 13) {
                        statsRow = 3;
                    }
                    // enemyStats[row][0] is the health and [2] the damage at the clamped level.
                    maxHp = GameCanvas.enemyStats[statsRow][0][level];
                    damage = GameCanvas.enemyStats[statsRow][2][level];
                    facingLeft = (data[6] & 1) != 0;
                    hidden = true;
                    visible = true;
                    break;
                }
            case 14:
                drawLayer = 200;
                startState = data[4];
                break;
            case 20:
            case 21:
            case 22:
            case 23:
                drawLayer = 200;
                refF = data[7];
                difficulty = data[8];
                // Bosses take health and damage straight from the row. The mask reads the short as
                // unsigned, so a stored -25536 becomes 40000 health.
                maxHp = data[11] & 0xffff;
                damage = data[12];
                variant = data[14];
                refA = data[15];
                refD = data[16];
                refB = data[17];
                refE = data[18];
                refC = data[19];
                facingLeft = (data[6] & 1) != 0;
                hidden = true;
                visible = true;
                break;
            case 30:
                // Spawner area: variant picks the pattern, refD picks one of two cell state sets,
                // and refE is the interval between groups.
                drawLayer = 200;
                startState = data[5];
                variant = data[11];
                refD = data[12];
                refE = data[13];
                refF = data[14];
                refG = data[15];
                facingLeft = (data[4] & 1) != 0;
                break;
            case 31:
                drawLayer = 200;
                startState = data[4];
                refA = data[9];
                refB = data[10];
                refC = data[11];
                variant = data[12];
                refD = data[13];
                refE = data[14];
                refF = data[15];
                refG = data[16];
                break;
            case 32:
                // Reverser: variant -1 reverses the controls only inside the area; other values
                // set the pulse length.
                drawLayer = 200;
                variant = data[11];
                break;
            case 33:
                drawLayer = 200;
                damage = 2;
                break;
            case 34:
                drawLayer = 200;
                startState = data[4];
                refA = data[9];
                refB = data[10];
                refC = data[11];
                variant = data[12];
                refD = data[13];
                refE = data[14];
                refF = data[15];
                refG = data[16];
                break;
            case 40:
            case 43:
                // Scenery types use layer 0 or 1 and no state logic.
                drawLayer = 0;
                break;
            case 41:
            case 42:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
                drawLayer = 1;
                break;
            case 50:
                drawLayer = 200;
                startState = data[4];
                break;
            case 60:
                drawLayer = 100;
                // The low two bits give the exit direction used in updateDoor, and the rest give
                // the starting door phase.
                doorDir = data[5] & 3;
                doorPhase = data[5] >> 2;
                // The door's variant is the room id that updateDoor loads when this door is the
                // exit, and refA is the id of the exit door.
                variant = data[4];
                refA = data[11];
                break;
            case 70:
                drawLayer = 100;
                // Switch: variant and refD are passed to InputState.show, and refA is triggered
                // when the prompt is accepted.
                variant = data[4];
                refD = data[6];
                refA = data[11];
                break;
            case 71:
                drawLayer = 200;
                startState = data[4];
                break;
            case 72:
                drawLayer = 200;
                startState = data[4];
                break;
            default:
                drawLayer = 200;
                startState = 0;
                break;
        }
        // This runs before x and y are set, so any rectangles it builds use position 0; the
        // updateShape call below rebuilds them at the start position.
        setAnimState(startState, false, false);
        x = startX;
        y = startY;
        fixX = x << 8;
        fixY = y << 8;
        // Area types keep rectangles from the row. Types 4, 5, 31 and 34 read offset and size from
        // columns 5 to 8; types 1, 2, 3, 30, 32, 60 and 70 read them from columns 7 to 10.
        if (type != 1 && type != 2 && type != 3 && type != 30 && type != 32 && type != 70 && type != 60) {
            if (type == 4 || type == 5 || type == 31 || type == 34) {
                bounds = new short[4];
                hitBounds = new short[4];
                extentBounds = new short[4];
                // Offsets are relative to the start position, and right and bottom are left and
                // top plus the width and height.
                bounds[0] = (short) (data[5] + x);
                bounds[1] = (short) (data[6] + y);
                bounds[2] = (short) (data[7] + bounds[0]);
                bounds[3] = (short) (data[8] + bounds[1]);
                return;
            }
            updateShape();
        } else {
            bounds = new short[4];
            hitBounds = new short[4];
            extentBounds = new short[4];
            bounds[0] = (short) (data[7] + x);
            bounds[1] = (short) (data[8] + y);
            bounds[2] = (short) (data[9] + bounds[0]);
            bounds[3] = (short) (data[10] + bounds[1]);
            if (type == 1 || type == 3) {
                // Arenas narrower than the 240 px screen are widened to 240 around their centre:
                // for a width of 200 the left edge moves 20 px left and the right edge is set 240
                // px from it.
                if (type == 3 && data[9] < 240) {
                    int offset = (240 - data[9]) / 2;
                    bounds[0] -= offset;
                    bounds[2] = (short) (bounds[0] + 240);
                }
                // For types 1 and 3 the second rectangle starts at the position with its size from
                // columns 11 and 12. Type 1 reads that size back as a camera offset, and type 3
                // uses the rectangle as the area the player enters to start the arena.
                hitBounds[0] = (short) x;
                hitBounds[1] = (short) y;
                hitBounds[2] = (short) (hitBounds[0] + data[11]);
                hitBounds[3] = (short) (hitBounds[1] + data[12]);
                return;
            }
        }
    }

    /**
     * Builds an actor with createEntity and passes it to GameCanvas.addActor. The new actor stays
     * in current so the caller can adjust it.
     */
    private void spawnChild(int type, int sheetId, int state, int drawLayer, int spawnX, int spawnY) {
        createEntity(type, sheetId, state, drawLayer, spawnX, spawnY);
        GameCanvas.addActor(current);
    }

    /**
     * This builds a runtime actor but does not register it. It inherits facing and height from
     * this actor, and it is active and drawn at once. The result is left only in current, which is
     * overwritten by the next spawn.
     */
    private void createEntity(int type, int sheetId, int state, int drawLayer, int spawnX, int spawnY) {
        (current = new Actor()).id = -1;
        current.type = type;
        current.sheet = GameCanvas.getSheet(sheetId);
        current.parent = this;
        current.isSpawned = true;
        current.setAnimState(state, false, false);
        current.drawLayer = drawLayer;
        current.facingLeft = facingLeft;
        current.x = spawnX;
        current.y = spawnY;
        current.height = height;
        // New actors start shown, not dormant and active.
        current.visible = false;
        current.hidden = false;
        current.active = true;
        if (type == 100) {
            // 3840 is 15 px per tick. The decoy starts 40 px ahead and registers as the single
            // decoy in the static field.
            current.x += current.facingLeft ? -40 : 40;
            current.velX = current.facingLeft ? -3840 : 3840;
            decoy = current;
            decoyTicks = 0;
        } else if (type == 101) {
            // The guard projectile flies 15 px per tick in the facing direction.
            current.velX = current.facingLeft ? -3840 : 3840;
        } else if (type == 200) {
            // Only one afterimage is tracked, and the guard boss makes a new one only while none
            // exists.
            afterimage = current;
        } else if (type == 202) {
            // A minion takes slot minionCount, lives 400 ticks, and starts at row 0 of the offset
            // and height tables.
            current.timer = 400;
            current.variant = minionCount;
            current.x += GameTables.minionOffsetX[0][current.variant];
            current.height = GameTables.minionHeight[0][current.variant];
            minions[current.variant] = current;
            minionCount++;
        } else if (type == 203) {
            // The rage marker and its strike carry the boss's damage.
            current.damage = damage;
        } else if (type == 204) {
            current.damage = damage;
        } else if (type == 300) {
            // Arrows fly 20 px per tick. The archer sets facingLeft when the player is to its
            // right, so an arrow from a facingLeft archer moves right.
            current.velX = current.facingLeft ? 5120 : -5120;
            current.damage = damage;
        } else if (type == 301) {
            // The cannonball starts 15 px toward the player side, 100 px up and rising 5 px per
            // tick, and becomes cannonRef so the archer can steer it later.
            current.x += current.facingLeft ? 15 : -15;
            current.y++;
            current.height = 100;
            current.velH = 1280;
            current.damage = damage;
            cannonRef = current;
        } else if (type == 302) {
            current.damage = damage;
        } else if (type == 400) {
            // Shells start 700 px up and sink 4 px per tick; state 10 adds 40 more, so those
            // shells fall 44 px per tick.
            current.height = 700;
            current.velH = -1024;
            if (state == 10) {
                current.velH -= 10240;
            }
            current.damage = damage;
        } else if (type == 13) {
            // The clone appears 60 px ahead and copies the spawner's stat level, palette,
            // difficulty, damage and current hp, not maxHp.
            current.x += current.facingLeft ? -60 : 60;
            current.variant = variant;
            current.refE = refE;
            current.difficulty = difficulty;
            current.maxHp = maxHp;
            current.damage = damage;
            current.hp = hp;
            current.shownHp = hp;
            current.hitThisFrame = false;
            current.respawnOnFinish = false;
            // The clone counts as a live enemy at once. liveType13Count, which caps cloning at
            // three, is raised only when the spawner is itself type 13.
            liveCount++;
            if (this.type == 13) {
                liveType13Count++;
            }
        } else if (type == 500) {
            // Thrown from the front edge of the thrower's attack box. height is twice the gap
            // between y and the box top, and drawing raises a sprite by half its height, so it
            // appears at the box top: y 200 and box top 160 give height 80, drawn at 160. It moves
            // 8 px per tick and loses 14 px of height per tick.
            current.x = hitBounds[0];
            current.height = current.y - hitBounds[1] << 1;
            current.velX = current.facingLeft ? 2048 : -2048;
            current.velH = -3584;
            current.refE = refE;
            current.damage = damage;
        } else if (type == 601) {
            // A rock falls onto the player's current spot from 600 px, sinking 4 px per tick
            // before its own acceleration.
            current.x = GameCanvas.player.x;
            current.y = GameCanvas.player.y;
            current.height = 600;
            current.velH = -1024;
            current.damage = damage;
        } else if (type == 600) {
            // The ground wave starts 50 px outside the view and crosses it at 8 px per tick. With
            // facingLeft it starts past the left edge and moves right, otherwise past the right
            // edge and moves left.
            current.x = current.facingLeft ? GameCanvas.cameraX - 50 : GameCanvas.cameraX + 240 + 50;
            current.y = GameCanvas.player.y;
            current.velX = current.facingLeft ? 2048 : -2048;
            current.damage = damage;
        } else if (type == 602) {
            current.x = spawnX;
            current.y = spawnY;
            current.facingLeft = false;
            current.damage = damage;
            // Spawner cells face right unless the spawning actor's refH is 1.
            if (refH == 1) {
                current.facingLeft = true;
            }
        } else if (type == 603) {
            current.x = spawnX;
            current.y = spawnY;
            current.facingLeft = false;
            current.damage = damage;
            // Trap cells copy the trap's refA so that hurting the player can trigger that target.
            current.refA = refA;
        } else if (type == 33) {
            // Debris faces by tick parity. Around a falling rock (type 601) it scatters within 30
            // px across and 10 px deep; otherwise it lands 30 px ahead within 5 px. Timers of 46
            // to 50 are replaced by 150 to 200, so those pieces last much longer.
            current.facingLeft = (GameCanvas.tick & 1) == 0;
            if (this.type == 601) {
                current.x += MathUtil.random(-30, 30);
                current.y += MathUtil.random(-10, 10);
            } else {
                current.x += current.facingLeft ? -30 : 30;
                current.y += MathUtil.random(-5, 5);
            }
            current.damage = 2;
            current.timer = MathUtil.random(10, 50);
            if (current.timer > 45) {
                current.timer = MathUtil.random(150, 200);
            }
        } else if (type == 800) {
            current.facingLeft = false;
            // Loot orbs burst upward at 10 to 20 px per tick and outward at 2 to 6 px per tick at
            // a random angle, then wait 28 to 32 ticks before flying to the player.
            current.velH = MathUtil.random(10, 20) << 8;
            current.speed = MathUtil.random(2, 6) << 8;
            current.angle = MathUtil.random(0, 359);
            current.timer = MathUtil.random(28, 32);
            current.orbPhase = 0;
        } else if (type == 702) {
            // Dust spreads up to 40 px to either side and 10 to 30 px up.
            current.x += MathUtil.random(-40, 40);
            current.y++;
            current.height = MathUtil.random(10, 30);
        } else if (type == 72) {
            current.facingLeft = false;
        }
        // The fixed-point copies are taken from the final adjusted position, so the per-type
        // offsets above are kept by the next update.
        current.fixX = current.x << 8;
        current.fixY = current.y << 8;
        current.fixH = current.height << 8;
        current.startX = current.x;
        current.startY = current.y;
        // The spawn position and state become the start values, which finishEnemy reuses when a
        // respawn is requested.
        current.startState = current.state;
        current.updateShape();
    }

    /**
     * Attaches a new runtime actor as this actor's child instead of passing it to addActor. Any
     * previous child is dropped, the new child is marked isTemp, and current is cleared so later
     * code cannot reach it through current.
     */
    private void spawnTemp(int type, int sheetId, int state, int drawLayer) {
        if (child != null) {
            child = null;
        }
        createEntity(type, sheetId, state, drawLayer, x, y);
        child = current;
        child.parent = this;
        child.isTemp = true;
        current = null;
    }

    @Override
    public final void update() {
        // Dead actors stay frozen during cutscenes; draw advances their animation instead.
        if (Cutscene.playing && dead) {
            return;
        }
        // Nothing updates while bit value 2 of InputFlags.flags is set.
        if ((InputFlags.flags & 2) != 0) {
            return;
        }
        // Under slow motion frames advance only on ticks divisible by slowFactor, so with factor 3
        // every animation plays at a third of its speed.
        if (!slowMo || GameCanvas.tick % slowFactor == 0) {
            // hitStopTicks is the hit-stop freeze set in checkHits. While it runs, animation stops.
            // For the player it also clears hitsEnabled, which makes checkHits ignore new hits
            // until the freeze ends.
            if (hitStopTicks > 0) {
                hitStopTicks--;
                if (type == 0) {
                    hitsEnabled = false;
                }
            } else {
                advanceFrame();
                if (type == 0) {
                    hitsEnabled = true;
                }
            }
        }
        if (slowMo) {
            prevX = x;
            prevY = y;
            // This folds any direct change to x since the last tick back into fixX while keeping
            // the sub-pixel fraction. Example: fixX 25700 is 100 px plus 100/256, and logic has
            // set x to 110, so fixX gains 10 << 8 and becomes 28260. Without this fold, every
            // direct assignment to x or y (teleports, pinning to a screen edge, nudgeAlong)
            // would be undone on the next tick.
            fixX += x - (fixX >> 8) << 8;
            fixY += y - (fixY >> 8) << 8;
            fixH += height - (fixH >> 8) << 8;
            // Each velocity is divided by slowFactor with integer division: with factor 3 a velX
            // of 2560 adds 853, about 3.3 px per tick instead of 10. Gravity is divided the same
            // way, so arcs are slowed as well.
            fixX += velX / slowFactor;
            fixY += velY / slowFactor;
            fixH += velH / slowFactor;
            velH += gravity / slowFactor;
            // x, y and height are read back from the fixed-point values; the shift rounds toward
            // negative infinity, so -1 in fixed point reads as -1 px.
            x = fixX >> 8;
            y = fixY >> 8;
            height = fixH >> 8;
        } else {
            prevX = x;
            prevY = y;
            fixX += x - (fixX >> 8) << 8;
            fixY += y - (fixY >> 8) << 8;
            fixH += height - (fixH >> 8) << 8;
            fixX += velX;
            fixY += velY;
            fixH += velH;
            velH += gravity;
            x = fixX >> 8;
            y = fixY >> 8;
            height = fixH >> 8;
        }
        // Per-type behaviour. The player, camera areas, triggers, arenas, events, lessons and
        // skill effects are handled inline; enemies, bosses and the remaining types go to the
        // helpers.
        dispatch: switch (type) {
            case 0:
                {
                    // Player. canAct blocks movement, attacks and skills during transitions,
                    // dialogs, prompts, sounds, menus and cutscenes, but the state logic still
                    // runs so running animations can finish.
                    Actor self = this;
                    updateShape();
                    int canAct = 1;
                    if (inTransition || GameCanvas.dialogActive || InputState.mode != 0 || SoundPlayer.playing
                            || GameCanvas.menuOpen || Cutscene.playing) {
                        canAct = 0;
                    }
                    int keyLeft;
                    int keyRight;
                    int keyUp;
                    int keyDown;
                    // Reverse mode exchanges the values of left and right and those of up and
                    // down, so each direction key acts as its opposite.
                    if (reverseTicks > 0) {
                        keyLeft = 8256;
                        keyRight = 4112;
                        keyUp = 33024;
                        keyDown = 16388;
                    } else {
                        keyLeft = 4112;
                        keyRight = 8256;
                        keyUp = 16388;
                        keyDown = 33024;
                    }
                    // Each state decides whether the attack key and the skills may start something
                    // at the end of this tick.
                    int canAttack = 0;
                    int canSkill = 0;
                    switch (self.state) {
                        // Idle. Every 200 ticks the idle variant, state 1, plays, and the player
                        // returns to state 0 once it has finished.
                        case 0:
                        case 1:
                            canAttack = 1;
                            canSkill = 1;
                            self.angle = self.facingLeft ? 180 : 0;
                            if (GameCanvas.tick % 200 == 0) {
                                self.resetMotion();
                                self.setAnimState(1, false, false);
                            } else if (self.state != 1 || self.isAnimDone() && self.parent == null) {
                                self.resetMotion();
                                self.setAnimState(0, false, false);
                            }
                            // A key held or pressed against the facing turns the player on the
                            // spot for this tick; a key toward the facing, or up or down, starts a
                            // walk with the matching heading.
                            if (canAct != 0 && (self.facingLeft
                                    ? GameCanvas.isKeyPressed(keyRight) || GameCanvas.isKeyHeld(keyRight)
                                    : GameCanvas.isKeyPressed(keyLeft) || GameCanvas.isKeyHeld(keyLeft))) {
                                self.facingLeft = !self.facingLeft;
                                self.angle = self.facingLeft ? 180 : 0;
                                break;
                            }
                            if (canAct != 0 && (self.facingLeft
                                    ? GameCanvas.isKeyPressed(keyLeft) || GameCanvas.isKeyHeld(keyLeft)
                                    : GameCanvas.isKeyPressed(keyRight) || GameCanvas.isKeyHeld(keyRight))) {
                                self.angle = self.facingLeft ? 180 : 0;
                                self.setAnimState(2, false, false);
                                break;
                            }
                            if (canAct != 0 && (GameCanvas.isKeyPressed(keyUp) || GameCanvas.isKeyHeld(keyUp))) {
                                self.angle = 270;
                                self.setAnimState(2, false, false);
                                break;
                            }
                            if (canAct != 0 && (GameCanvas.isKeyPressed(keyDown) || GameCanvas.isKeyHeld(keyDown))) {
                                self.angle = 90;
                                self.setAnimState(2, false, false);
                            }
                            break;
                        // Walk at 10 px per tick with wall sliding. The walk continues only while
                        // the key of the current heading is held; a double tap forward starts a
                        // dash, a held up or down key re-aims, and a press of the opposite key
                        // turns around.
                        case 2:
                            canAttack = 1;
                            canSkill = 1;
                            self.setSpeed(2560, true, true);
                            if (canAct == 0) {
                                self.resetMotion();
                                self.setAnimState(0, false, false);
                                break;
                            }
                            if (self.angle == 180 && GameCanvas.isKeyHeld(keyLeft)
                                    || self.angle == 0 && GameCanvas.isKeyHeld(keyRight)
                                    || self.angle == 270 && GameCanvas.isKeyHeld(keyUp)
                                    || self.angle == 90 && GameCanvas.isKeyHeld(keyDown)) {
                                if (self.facingLeft ? GameCanvas.isKeyDoubleTapped(keyLeft)
                                        : GameCanvas.isKeyDoubleTapped(keyRight)) {
                                    self.angle = self.facingLeft ? 180 : 0;
                                    self.setAnimState(3, false, false);
                                    break;
                                }
                                if (!GameCanvas.isKeyPressed(keyUp) && !GameCanvas.isKeyHeld(keyUp)) {
                                    if (!GameCanvas.isKeyPressed(keyDown) && !GameCanvas.isKeyHeld(keyDown)) {
                                        if (self.facingLeft ? GameCanvas.isKeyPressed(keyRight)
                                                : GameCanvas.isKeyPressed(keyLeft)) {
                                            self.facingLeft = !self.facingLeft;
                                            self.angle = self.facingLeft ? 180 : 0;
                                        }
                                        break;
                                    }
                                    self.angle = 90;
                                    break;
                                }
                                self.angle = 270;
                                break;
                            }
                            self.resetMotion();
                            self.setAnimState(0, false, false);
                            break;
                        // Dash at 18 px per tick. On each tick of frame 1 a type-102 effect is
                        // left behind, and the attack key queues state 13, which starts with the
                        // frame offset applied when the dash ends.
                        case 3:
                            canAttack = 0;
                            canSkill = 1;
                            self.angle = self.facingLeft ? 180 : 0;
                            if (self.frameIndex == 1) {
                                self.spawnChild(102, LevelData.sheetIds[0], 27, 200, self.x, self.y);
                            }
                            self.setSpeed(4608, true, true);
                            if (canAct != 0 && GameCanvas.isKeyPressed(65568)) {
                                self.pendingAction = 13;
                            }
                            if (self.isAnimDone()) {
                                if (self.pendingAction != 13) {
                                    self.resetMotion();
                                    self.pendingAction = -1;
                                    self.setAnimState(0, false, false);
                                    break;
                                }
                                self.resetMotion();
                                self.pendingAction = -1;
                                self.setAnimState(13, false, true);
                            }
                            break;
                        // Hurt reactions set by hurtPlayer. State 4 drops the child and returns to
                        // idle, and state 5 passes into state 6 with its frame offset applied.
                        case 4:
                            self.angle = self.facingLeft ? 180 : 0;
                            if (self.isAnimDone()) {
                                self.child = null;
                                self.resetMotion();
                                self.pendingAction = -1;
                                self.setAnimState(0, false, false);
                            }
                            break;
                        case 5:
                            self.angle = self.facingLeft ? 180 : 0;
                            if (self.isAnimDone()) {
                                self.resetMotion();
                                self.pendingAction = -1;
                                self.setAnimState(6, false, true);
                            }
                            break;
                        case 6:
                            self.angle = self.facingLeft ? 180 : 0;
                            self.resetMotion();
                            if (self.isAnimDone()) {
                                self.resetMotion();
                                self.setAnimState(0, false, false);
                            }
                            break;
                        // When the death animation ends, deathCount grows and the game switches to
                        // state 24.
                        case 7:
                            self.angle = self.facingLeft ? 180 : 0;
                            if (self.isAnimDone()) {
                                deathCount++;
                                GameCanvas.setState(24);
                            }
                            break;
                        // Combo states 8 to 12. A key matching the table queues the next state,
                        // which starts with the frame offset applied when the current one ends;
                        // with nothing queued the player returns to idle.
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            {
                                canAttack = 0;
                                canSkill = 1;
                                self.angle = self.facingLeft ? 180 : 0;
                                if (self.pendingAction == -1) {
                                    // First half of the table holds combo states, second half the keys that continue them.
                                    int[] chain = GameConstants.comboChain;
                                    // With a table of length 9, half is 5 and index runs from 0 to
                                    // 3: state chain[0] moves to chain[1] when key chain[5] is
                                    // pressed, and so on. chain[half - 1] is never matched, so the
                                    // last combo state ends the chain.
                                    int half = (chain.length + 1) / 2;
                                    int index = 0;
                                    while (index < half - 1) {
                                        if (self.state == chain[index] && GameCanvas.isKeyPressed(chain[index + half])) {
                                            self.pendingAction = chain[index + 1];
                                            break;
                                        }
                                        index++;
                                    }
                                }
                                if (self.isAnimDone()) {
                                    if (self.pendingAction != -1) {
                                        self.setAnimState(self.pendingAction, false, true);
                                        self.pendingAction = -1;
                                    } else {
                                        self.resetMotion();
                                        self.pendingAction = -1;
                                        self.setAnimState(0, false, true);
                                    }
                                }
                                // These raw masks equal the unreversed left, right and up values,
                                // so combo cancels ignore reverse mode. Pressing toward the facing
                                // cancels into a dash that queues state 13, pressing away turns
                                // and plays state 15, and up plays state 16.
                                if (canAct != 0 && GameCanvas.isKeyPressed(4112)) {
                                    if (self.facingLeft) {
                                        self.pendingAction = 13;
                                        self.angle = self.facingLeft ? 180 : 0;
                                        self.setAnimState(3, false, false);
                                    } else {
                                        self.facingLeft = true;
                                        self.angle = self.facingLeft ? 180 : 0;
                                        self.pendingAction = -1;
                                        self.setAnimState(15, false, false);
                                    }
                                } else if (canAct != 0 && GameCanvas.isKeyPressed(8256)) {
                                    if (!self.facingLeft) {
                                        self.pendingAction = 13;
                                        self.angle = self.facingLeft ? 180 : 0;
                                        self.setAnimState(3, false, false);
                                    } else {
                                        self.facingLeft = false;
                                        self.angle = self.facingLeft ? 180 : 0;
                                        self.pendingAction = -1;
                                        self.setAnimState(15, false, false);
                                    }
                                } else if (canAct != 0 && GameCanvas.isKeyPressed(16388)) {
                                    self.pendingAction = -1;
                                    self.setAnimState(16, false, false);
                                }
                                // Tells GameCanvas that an attack is in progress this tick.
                                GameCanvas.attacking = true;
                                break;
                            }
                        // Guard launch. On frame 1 every empty slot gets a type-101 projectile, so
                        // up to three leave at once; slots that are still filled are skipped.
                        case 13:
                            canAttack = 0;
                            canSkill = 0;
                            self.angle = self.facingLeft ? 180 : 0;
                            if (self.frameIndex == 1) {
                                for (int slot = 0; slot < guardSlots.length; slot++) {
                                    if (guardSlots[slot] == null) {
                                        self.spawnChild(101, LevelData.sheetIds[0], 14, 200, self.x, self.y);
                                        guardSlots[slot] = current;
                                        guardSlots[slot].variant = slot;
                                    }
                                }
                            }
                            if (self.isAnimDone()) {
                                self.resetMotion();
                                self.pendingAction = -1;
                                self.setAnimState(0, false, false);
                            }
                            GameCanvas.attacking = true;
                            break;
                        case 15:
                            canAttack = 0;
                            canSkill = 1;
                            self.angle = self.facingLeft ? 180 : 0;
                            if (self.isAnimDone()) {
                                self.resetMotion();
                                self.pendingAction = -1;
                                self.setAnimState(0, false, false);
                            }
                            break;
                        case 16:
                            canAttack = 0;
                            canSkill = 1;
                            self.angle = self.facingLeft ? 180 : 0;
                            if (self.isAnimDone()) {
                                self.resetMotion();
                                self.pendingAction = -1;
                                self.setAnimState(0, false, false);
                            }
                            GameCanvas.attacking = true;
                            break;
                        // Skill A. When the animation ends a decoy is spawned in front of the
                        // player and the player returns to idle.
                        case 17:
                            canAttack = 1;
                            canSkill = 1;
                            self.angle = self.facingLeft ? 180 : 0;
                            if (self.isAnimDone()) {
                                // The previous decoy is sent to its end state before the new one
                                // takes its place.
                                if (decoy != null) {
                                    decoy.setAnimState(20, false, false);
                                }
                                self.spawnChild(100, LevelData.sheetIds[0], 18, 200, self.x, self.y);
                                self.resetMotion();
                                self.pendingAction = -1;
                                self.setAnimState(0, false, false);
                            }
                            break;
                        // Skill B. Frame 1 sets stormTicks to 30 and places the storm actor 120 px
                        // into the view at world y 320; the player then waits in state 22.
                        case 21:
                            canAttack = 0;
                            canSkill = 0;
                            self.angle = self.facingLeft ? 180 : 0;
                            if (self.frameIndex == 1) {
                                stormTicks = 30;
                                self.spawnChild(104, LevelData.sheetIds[0], 23, 200, GameCanvas.cameraX + 120, 320);
                            }
                            if (self.isAnimDone()) {
                                self.setAnimState(22, false, false);
                            }
                            break;
                        case 22:
                            canAttack = 0;
                            canSkill = 0;
                            self.angle = self.facingLeft ? 180 : 0;
                            // The player stays in state 22 until type 104 has used up stormTicks.
                            if (stormTicks <= 0) {
                                // Clears bit value 4 of InputFlags.mask once the storm has run
                                // out.
                                InputFlags.mask &= ~4;
                                self.resetMotion();
                                self.pendingAction = -1;
                                self.setAnimState(0, false, false);
                            }
                            break;
                        case 26:
                            canAttack = 0;
                            canSkill = 0;
                            self.angle = self.facingLeft ? 180 : 0;
                            if (self.isAnimDone()) {
                                self.resetMotion();
                                self.pendingAction = -1;
                                self.setAnimState(0, false, false);
                            }
                            break;
                        // Skill C plays state 28 first and then state 26, during which checkHits
                        // reads the player's frame tag to choose each enemy's reaction.
                        case 28:
                            self.angle = self.facingLeft ? 180 : 0;
                            if (self.isAnimDone()) {
                                self.setAnimState(26, false, false);
                            }
                            break;
                        default:
                            self.setAnimState(0, false, false);
                            break;
                    }
                    // With no health left the player enters the death state; repeating this on
                    // later ticks changes nothing, because setAnimState ignores an unchanged
                    // state.
                    if (energy <= 0) {
                        self.child = null;
                        self.resetMotion();
                        self.setAnimState(7, false, false);
                    }
                    // The combo survives 70 ticks without a landed hit.
                    if (sinceHit < 70) {
                        sinceHit++;
                    } else {
                        combo = 0;
                    }
                    if (reverseTicks > 0) {
                        reverseTicks--;
                    }
                    // The attack key starts the combo at state 8. If a dash began earlier this
                    // same tick, it starts state 13 instead, and it overrides any other state
                    // chosen above.
                    if (canAct != 0 && canAttack != 0 && GameCanvas.isKeyPressed(65568)) {
                        self.resetMotion();
                        if (self.state == 3) {
                            self.setAnimState(13, false, false);
                        } else {
                            self.setAnimState(8, false, false);
                        }
                    }
                    // Each skill has a key and a 40x40 touch area. The cost depends on the skill
                    // level. When stamina is short, the cost is shown as float text instead.
                    if (canAct != 0 && canSkill != 0) {
                        // Only one skill starts per tick: A is checked first, then B, then C, each
                        // by key or by touch.
                        if (!GameCanvas.isKeyPressed(2) && !GameCanvas.isTouched(55, 275, 40, 40)) {
                            if (!GameCanvas.isKeyPressed(8) && !GameCanvas.isTouched(100, 275, 40, 40)) {
                                if (GameCanvas.isKeyPressed(512) || GameCanvas.isTouched(145, 275, 40, 40)) {
                                    if (stamina >= GameConstants.skillCCost[skillCLevel]) {
                                        self.spawnChild(102, LevelData.sheetIds[0], 27, 200, self.x, self.y);
                                        self.resetMotion();
                                        // Target choice: the last enemy hit if it is still on
                                        // screen; otherwise the first active on-screen actor in
                                        // actor order that is a boss of type 20 to 22, an ordinary
                                        // enemy, or a turret in state 2 or 4.
                                        Actor target = null;
                                        if (GameCanvas.lastHitEnemy != null && GameCanvas.lastHitEnemy.isOnScreen()) {
                                            target = GameCanvas.lastHitEnemy;
                                        } else if (liveCount > 0) {
                                            for (int i = 0; i < GameCanvas.actorCount; i++) {
                                                if (GameCanvas.actors[i] != null && GameCanvas.actors[i].active
                                                        && GameCanvas.actors[i].isOnScreen()) {
                                                    if (GameCanvas.actors[i].type == 20 || GameCanvas.actors[i].type == 21
                                                            || GameCanvas.actors[i].type == 22) {
                                                        target = GameCanvas.actors[i];
                                                        break;
                                                    }
                                                    if (GameCanvas.actors[i].type == 10 || GameCanvas.actors[i].type == 12
                                                            || GameCanvas.actors[i].type == 11
                                                            || GameCanvas.actors[i].type == 13) {
                                                        target = GameCanvas.actors[i];
                                                        break;
                                                    }
                                                    if (GameCanvas.actors[i].type == 23 && (GameCanvas.actors[i].state == 2
                                                            || GameCanvas.actors[i].state == 4)) {
                                                        target = GameCanvas.actors[i];
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        if (target != null) {
                                            int aimX;
                                            int aimY;
                                            // The turret is aimed at the centre of its body, every
                                            // other target at its position.
                                            if (target.type == 23) {
                                                aimX = target.bounds[0] + (target.bounds[2] - target.bounds[0] >> 1);
                                                aimY = target.bounds[1] + (target.bounds[3] - target.bounds[1] >> 1);
                                            } else {
                                                aimX = target.x;
                                                aimY = target.y;
                                            }
                                            boolean toLeft;
                                            int landX;
                                            // The player lands 60 px from the target on the
                                            // player's own side when that spot is more than 20 px
                                            // inside the view, facing the target; otherwise the
                                            // player goes to the far side facing back. With
                                            // cameraX 0, player 100 and target 200 give landX 140,
                                            // so the player faces right at 140; player 250 and
                                            // target 200 give landX 260, past 220, so the player
                                            // goes to 140 facing right.
                                            if ((landX = (toLeft = aimX - self.x < 0) ? aimX + 60 : aimX - 60)
                                                    > GameCanvas.cameraX + 20 && landX < GameCanvas.cameraX + 240 - 20) {
                                                self.facingLeft = toLeft;
                                                self.x = landX;
                                            } else {
                                                self.facingLeft = !toLeft;
                                                self.x = self.facingLeft ? aimX + 60 : aimX - 60;
                                            }
                                            self.y = aimY;
                                            // The cost is paid whether or not a target was found.
                                            addStamina(-GameConstants.skillCCost[skillCLevel], false);
                                            self.setAnimState(28, false, false);
                                        } else {
                                            addStamina(-GameConstants.skillCCost[skillCLevel], false);
                                            self.setAnimState(28, false, false);
                                        }
                                    } else {
                                        // Without enough stamina the skill's cost is queued as
                                        // float text with label 66.
                                        self.queueFloatText(66, GameConstants.skillCCost[skillCLevel]);
                                    }
                                }
                            } else if (stamina >= GameConstants.skillBCost[skillBLevel]) {
                                self.resetMotion();
                                addStamina(-GameConstants.skillBCost[skillBLevel], false);
                                self.setAnimState(21, false, false);
                            } else {
                                self.queueFloatText(66, GameConstants.skillBCost[skillBLevel]);
                            }
                        } else if (stamina >= GameConstants.skillACost[skillALevel]) {
                            self.resetMotion();
                            addStamina(-GameConstants.skillACost[skillALevel], false);
                            self.setAnimState(17, false, false);
                        } else {
                            self.queueFloatText(66, GameConstants.skillACost[skillALevel]);
                        }
                    }
                    // Candidate spots on both sides of the player that enemies walk toward.
                    int[] columns = {2, 4, 6};
                    int[] rows = {-1, 0, 1};
                    // Example: with the player at (200, 300), slot 0 uses column 2 and row -1,
                    // giving the left spot (155, 270) and the right spot (245, 270), each shifted
                    // left 8 bits into fixed point.
                    for (int i = 0; i < 9; i++) {
                        slotLeft[i][0] = self.x - 5 - 20 * columns[i / 3] << 8;
                        slotLeft[i][1] = self.y + 30 * rows[i % 3] << 8;
                    }
                    for (int i = 0; i < 9; i++) {
                        slotRight[i][0] = self.x + 5 + 20 * columns[i / 3] << 8;
                        slotRight[i][1] = slotLeft[i][1];
                    }
                    for (int i = 0; i < 9; i++) {
                        // Only the upper and lower rows are tested against the 20 px tiles; the
                        // row level with the player, where i % 3 is 1, is always kept.
                        if (i % 3 != 1) {
                            if (isSolidCode(GameCanvas.tileAt((slotLeft[i][0] >> 8) / 20, (slotLeft[i][1] >> 8) / 20))) {
                                slotLeft[i][0] = -1;
                                slotLeft[i][1] = -1;
                            }
                            if (isSolidCode(GameCanvas.tileAt((slotRight[i][0] >> 8) / 20, (slotRight[i][1] >> 8) / 20))) {
                                slotRight[i][0] = -1;
                                slotRight[i][1] = -1;
                            }
                        }
                    }
                    return;
                }
            // Camera areas. The lock an area set is released first whenever the lock still equals
            // its own edge, and set again below if the area is still in view, so each lock lasts
            // only while its area is visible.
            case 1:
                {
                    Actor self = this;
                    if (subtype == 10 && self.bounds[0] == GameCanvas.lockLeft) {
                        GameCanvas.lockLeft = 0;
                    }
                    if (self.subtype == 11 && self.bounds[2] == GameCanvas.lockRight) {
                        GameCanvas.lockRight = 0;
                    }
                    if (self.subtype == 12 && self.bounds[1] == GameCanvas.lockTop) {
                        GameCanvas.lockTop = 0;
                    }
                    if (self.subtype == 13 && self.bounds[3] == GameCanvas.lockBottom) {
                        GameCanvas.lockBottom = 0;
                    }
                    if (MathUtil.intersects(self.bounds, GameCanvas.viewRect)) {
                        Actor player = GameCanvas.player;
                        switch (self.subtype) {
                            // Subtype 3 acts once: on player contact it sets each camera offset to
                            // the camera target's coordinate minus the stored size where that size
                            // is nonzero, and then removes itself.
                            case 3:
                                if (MathUtil.intersects(player.bounds, self.bounds)) {
                                    if (self.hitBounds[2] - self.x != 0) {
                                        GameCanvas.cameraOffsetX = GameCanvas.cameraTarget.x - (self.hitBounds[2] - self.x);
                                    }
                                    if (self.hitBounds[3] - self.y != 0) {
                                        GameCanvas.cameraOffsetY = GameCanvas.cameraTarget.y - (self.hitBounds[3] - self.y);
                                    }
                                    GameCanvas.removeActor(self);
                                    break dispatch;
                                }
                                break;
                            case 10:
                                if (MathUtil.intersects(self.bounds, GameCanvas.viewRect)) {
                                    GameCanvas.lockLeft = self.bounds[0];
                                    break dispatch;
                                }
                                break;
                            case 11:
                                if (MathUtil.intersects(self.bounds, GameCanvas.viewRect)) {
                                    GameCanvas.lockRight = self.bounds[2];
                                    break dispatch;
                                }
                                break;
                            case 12:
                                if (MathUtil.intersects(self.bounds, GameCanvas.viewRect)) {
                                    GameCanvas.lockTop = self.bounds[1];
                                    break dispatch;
                                }
                                break;
                            case 13:
                                if (MathUtil.intersects(self.bounds, GameCanvas.viewRect)) {
                                    GameCanvas.lockBottom = self.bounds[3];
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    return;
                }
            // Level triggers. The state chosen in level data selects the action, and most actions
            // fire on contact or once triggerTarget has set triggered.
            case 2:
                {
                    Actor self = this;
                    // While the screen fades or is dark only the room-change state 28 runs.
                    if (state != 28 && (InputFlags.fading || InputFlags.dark)) {
                        break;
                    }
                    switch (self.state) {
                        // Talk: needs contact or a trigger, a press of key mask 1, no open dialog
                        // and enabled controls. It opens dialog subtype and does not consume the
                        // trigger.
                        case 1:
                            if (!GameCanvas.menuOpen && !InputFlags.fading && !InputFlags.dark && !InputFlags.tintEnabled) {
                                if (!self.triggered && !MathUtil.intersects(GameCanvas.player.bounds, self.bounds)
                                        || GameCanvas.dialogActive || !GameCanvas.controlsEnabled
                                        || !GameCanvas.isKeyPressed(1)) {
                                    break;
                                }
                                GameCanvas.dialogLine = 0;
                                GameCanvas.dialogId = self.subtype;
                                GameCanvas.dialogActive = true;
                            }
                            break dispatch;
                        // States 2 and 4 switch the game to state 23 or 24, and state 3 starts
                        // cutscene refA once the tint has reached its target; each then calls
                        // finishSequence.
                        case 2:
                            if (!self.triggered && !MathUtil.intersects(GameCanvas.player.bounds, self.bounds)) {
                                break;
                            }
                            GameCanvas.setState(23);
                            self.finishSequence();
                            break dispatch;
                        case 3:
                            if (!GameCanvas.menuOpen && !InputFlags.fading && !InputFlags.dark
                                    && InputFlags.tintLevel == InputFlags.tintTarget) {
                                if (!self.triggered && !MathUtil.intersects(GameCanvas.player.bounds, self.bounds)) {
                                    break;
                                }
                                Cutscene.reset();
                                Cutscene.start(self.refA);
                                self.finishSequence();
                            }
                            break dispatch;
                        case 4:
                            if (!self.triggered && !MathUtil.intersects(GameCanvas.player.bounds, self.bounds)) {
                                break;
                            }
                            GameCanvas.setState(24);
                            self.finishSequence();
                            break dispatch;
                        case 6:
                            // Checkpoint, by contact only: stores the room, the centre of the area
                            // and a copy of the upgrade state, then saves under the name
                            // "checkpoint".
                            if (MathUtil.intersects(GameCanvas.player.bounds, self.bounds)) {
                                GameCanvas.checkpointRoom = GameCanvas.roomId;
                                GameCanvas.checkpointX = self.bounds[0] + (self.bounds[2] - self.bounds[0] >> 1);
                                GameCanvas.checkpointY = self.bounds[1] + (self.bounds[3] - self.bounds[1] >> 1);
                                GameCanvas.checkpointAttackLevel = attackLevel;
                                GameCanvas.checkpointArmorLevel = armorLevel;
                                GameCanvas.checkpointSkillALevel = skillALevel;
                                GameCanvas.checkpointSkillBLevel = skillBLevel;
                                GameCanvas.checkpointSkillCLevel = skillCLevel;
                                GameCanvas.checkpointCoins = coins;
                                GameCanvas.checkpointHealthLevel = healthLevel;
                                GameCanvas.checkpointStaminaLevel = staminaLevel;
                                GameCanvas.checkpointGearLevel = gearLevel;
                                GameCanvas.checkpointGearLevelB = gearLevelB;
                                GameCanvas.checkpointUpgradeFlags[0] = upgradeFlags[0];
                                MathUtil.save("checkpoint");
                                self.finishSequence();
                                break dispatch;
                            }
                            break;
                        case 9:
                            if (!self.triggered && !MathUtil.intersects(GameCanvas.player.bounds, self.bounds)) {
                                break;
                            }
                            // State 9 queues music track subtype, state 12 shakes the screen with
                            // strength subtype, and state 20 plays sound refD to refE.
                            InputFlags.pendingTrack = self.subtype;
                            self.finishSequence();
                            break dispatch;
                        case 12:
                            if (!self.triggered && !MathUtil.intersects(GameCanvas.player.bounds, self.bounds)) {
                                break;
                            }
                            GameCanvas.shake(self.subtype);
                            self.finishSequence();
                            break dispatch;
                        case 20:
                            if (!GameCanvas.menuOpen && !InputFlags.fading && !InputFlags.dark && !InputFlags.tintEnabled) {
                                if (!self.triggered && !MathUtil.intersects(GameCanvas.player.bounds, self.bounds)) {
                                    break;
                                }
                                SoundPlayer.play(1, self.refD, self.refE);
                                self.finishSequence();
                            }
                            break dispatch;
                        // Room change, by trigger only. It starts a fade, remembers this trigger's
                        // position and switches roomId to subtype; once the screen is dark it
                        // moves the player there, reloads and clears runtime actors, and when the
                        // fade has cleared it resets itself.
                        case 28:
                            if (self.triggered) {
                                if (!inTransition) {
                                    InputFlags.startFade(50, 0);
                                    savedX = self.x;
                                    savedY = self.y;
                                    GameCanvas.player.resetMotion();
                                    GameCanvas.roomId = self.subtype;
                                    self.active = true;
                                    inTransition = true;
                                }
                                if (!InputFlags.fading && InputFlags.dark) {
                                    GameCanvas.player.x = savedX;
                                    GameCanvas.player.y = savedY;
                                    GameCanvas.player.resetMotion();
                                    GameCanvas.player.setAnimState(0, false, false);
                                    GameCanvas.loadRoom(GameCanvas.currentRoom);
                                    for (int i = 0; i < GameCanvas.actorCount; i++) {
                                        // After the reload arenas and triggers have visible
                                        // cleared, and every runtime actor except spawner and trap
                                        // cells is removed.
                                        if (GameCanvas.actors[i] != null) {
                                            if (GameCanvas.actors[i].type == 3) {
                                                GameCanvas.actors[i].visible = false;
                                            } else if (GameCanvas.actors[i].type == 2) {
                                                GameCanvas.actors[i].visible = false;
                                            }
                                            if (GameCanvas.actors[i].isSpawned && GameCanvas.actors[i].type != 602
                                                    && GameCanvas.actors[i].type != 603) {
                                                GameCanvas.removeActor(GameCanvas.actors[i]);
                                            }
                                        }
                                    }
                                    break;
                                }
                                if (!InputFlags.fading && !InputFlags.dark) {
                                    self.active = false;
                                    self.triggered = false;
                                    inTransition = false;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
            // Arena: started by player contact with its hitBounds or by an event arming it, then
            // runs waves until none is left.
            case 3:
                {
                    Actor self = this;
                    if (!InputFlags.fading && !InputFlags.dark) {
                        switch (self.phase) {
                            case 0:
                                if (!self.armed && !MathUtil.intersects(GameCanvas.player.bounds, self.hitBounds)) {
                                    break;
                                }
                                GameCanvas.startArena(self);
                                wave = 0;
                                lastWave = 0;
                                // This activates wave 0 and records the highest wave number in
                                // lastWave.
                                self.activateWave();
                                arenaRunning = true;
                                self.phase = 2;
                                break dispatch;
                            case 2:
                                // A wave ends when liveCount reaches 0, that is when every
                                // activated enemy has passed through finishEnemy.
                                if (liveCount == 0) {
                                    if (wave < lastWave) {
                                        wave++;
                                        self.activateWave();
                                        break dispatch;
                                    }
                                    self.phase = 3;
                                    break dispatch;
                                }
                                break;
                            case 3:
                                self.finishArena(true);
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                }
            // Scripted event. eventPhase runs: 0 wait, optional dialog (5), 1 start, 2 watch,
            // then 3 or 4, with dialogs 7 and 6 in front of them.
            case 4:
                {
                    Actor self = this;
                    if (!InputFlags.fading && !InputFlags.dark) {
                        switch (self.eventPhase) {
                            case 0:
                                if (!self.trigger && !MathUtil.intersects(GameCanvas.player.bounds, self.bounds)) {
                                    break;
                                }
                                if (self.refE >= 0 && !GameCanvas.dialogActive) {
                                    GameCanvas.dialogLine = 0;
                                    GameCanvas.dialogId = self.refE;
                                    GameCanvas.dialogActive = true;
                                    self.eventPhase = 5;
                                    break dispatch;
                                }
                                self.eventPhase = 1;
                                break dispatch;
                            case 1:
                                {
                                    // The sign of variant picks the timer path: a positive value
                                    // gives a time limit that leads to phase 3 and target refB, a
                                    // negative value a wait that leads to phase 4 and target refC.
                                    // refD sets a kill goal counted from the current killCount.
                                    if (self.variant > 0) {
                                        GameCanvas.eventTimer = self.variant;
                                    } else if (self.variant < 0) {
                                        GameCanvas.eventTimer = -self.variant;
                                    }
                                    if (self.refD > 0) {
                                        GameCanvas.killBase = killCount;
                                        GameCanvas.killGoal = self.refD;
                                    }
                                    Actor linked;
                                    if (self.refA > 0 && (linked = GameCanvas.findActor(self.refA)) != null && linked.type == 3) {
                                        linked.armed = true;
                                    }
                                    self.active = true;
                                    self.eventPhase = 2;
                                    break dispatch;
                                }
                            case 2:
                                {
                                    if (self.variant > 0 && GameCanvas.eventTimer == 0) {
                                        if (self.refG >= 0 && !GameCanvas.dialogActive) {
                                            GameCanvas.dialogLine = 0;
                                            GameCanvas.dialogId = self.refG;
                                            GameCanvas.dialogActive = true;
                                            self.eventPhase = 7;
                                            break dispatch;
                                        }
                                        self.eventPhase = 3;
                                        break dispatch;
                                    }
                                    if (self.variant < 0 && GameCanvas.eventTimer == 0) {
                                        if (self.refF >= 0) {
                                            GameCanvas.dialogLine = 0;
                                            GameCanvas.dialogId = self.refF;
                                            GameCanvas.dialogActive = true;
                                            self.eventPhase = 6;
                                            break dispatch;
                                        }
                                        self.eventPhase = 4;
                                        break dispatch;
                                    }
                                    // Phase 4 is reached when the kill goal is met and, if refA
                                    // names an actor, the player touches it; only a type-4 marker
                                    // counts, and it is removed on contact.
                                    int goalReached = 1;
                                    if (self.refD > 0 && killCount - GameCanvas.killBase < GameCanvas.killGoal) {
                                        goalReached = 0;
                                    }
                                    Actor linked;
                                    if (self.refA > 0 && (linked = GameCanvas.findActor(self.refA)) != null) {
                                        if (linked.type == 4 && MathUtil.intersects(GameCanvas.player.bounds, linked.bounds)) {
                                            GameCanvas.removeActor(linked);
                                        } else {
                                            goalReached = 0;
                                        }
                                    }
                                    if (goalReached != 0) {
                                        if (self.refF >= 0) {
                                            GameCanvas.dialogLine = 0;
                                            GameCanvas.dialogId = self.refF;
                                            GameCanvas.dialogActive = true;
                                            self.eventPhase = 6;
                                            break dispatch;
                                        }
                                        self.eventPhase = 4;
                                        break dispatch;
                                    }
                                    break;
                                }
                            // Phase 3 stops the event timer and the kill goal and triggers refB.
                            case 3:
                                GameCanvas.eventTimer = 0;
                                GameCanvas.killGoal = 0;
                                triggerTarget(self.refB);
                                break;
                            case 4:
                                {
                                    Actor linked;
                                    // If refA names an arena, its enemies are ended: active ones
                                    // drop to 0 hp and state 6, dormant ones inside this event's
                                    // bounds are removed, and the arena finishes as cleared.
                                    if (self.refA > 0 && (linked = GameCanvas.findActor(self.refA)) != null && linked.type == 3) {
                                        for (int i = 0; i < GameCanvas.actorCount; i++) {
                                            if (GameCanvas.actors[i] != null && (GameCanvas.actors[i].type == 10
                                                    || GameCanvas.actors[i].type == 12 || GameCanvas.actors[i].type == 11
                                                    || GameCanvas.actors[i].type == 13)) {
                                                if (GameCanvas.actors[i].active) {
                                                    GameCanvas.actors[i].hp = 0;
                                                    GameCanvas.actors[i].setAnimState(6, false, false);
                                                } else if (GameCanvas.actors[i].visible
                                                        && MathUtil.intersects(self.bounds, GameCanvas.actors[i].bounds)) {
                                                    GameCanvas.removeActor(GameCanvas.actors[i]);
                                                }
                                            }
                                        }
                                        linked.finishArena(true);
                                    }
                                    GameCanvas.eventTimer = 0;
                                    GameCanvas.killGoal = 0;
                                    triggerTarget(self.refC);
                                    GameCanvas.removeActor(self);
                                    break dispatch;
                                }
                            case 5:
                                if (!GameCanvas.dialogActive) {
                                    self.eventPhase = 1;
                                    break dispatch;
                                }
                                break;
                            case 6:
                                if (!GameCanvas.dialogActive) {
                                    self.eventPhase = 4;
                                    break dispatch;
                                }
                                break;
                            case 7:
                                if (!GameCanvas.dialogActive) {
                                    self.eventPhase = 3;
                                    break dispatch;
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                }
            case 5:
                {
                    Actor self = this;
                    if (!InputFlags.fading && !InputFlags.dark) {
                        switch (self.lessonPhase) {
                            case 0:
                                if (!self.lessonTriggered && !MathUtil.intersects(GameCanvas.player.bounds, self.bounds)) {
                                    break;
                                }
                                if (self.refD >= 0) {
                                    SoundPlayer.play(1, self.refD, self.refE);
                                    self.lessonPhase = 4;
                                    break dispatch;
                                }
                                self.lessonPhase = 1;
                                break dispatch;
                            case 1:
                                {
                                    Actor linked;
                                    // The linked enemy is woken with respawn on, so it returns
                                    // each time it is beaten during the lesson.
                                    if (self.refA > 0 && (linked = GameCanvas.findActor(self.refA)) != null) {
                                        linked.activate(true);
                                        self.child = linked;
                                    }
                                    self.lessonPhase = 2;
                                    lessonActive = true;
                                    break dispatch;
                                }
                            case 2:
                                // The linked enemy heals 10 per tick up to maxHp, and the player
                                // gains 5 health and 5 stamina per tick, so both keep refilling
                                // while the lesson runs.
                                if (self.child != null && self.child.hp < self.child.maxHp) {
                                    self.child.hp += 10;
                                    if (self.child.hp > self.child.maxHp) {
                                        self.child.hp = self.child.maxHp;
                                    }
                                }
                                addHealth(5, false);
                                addStamina(5, false);
                                // state selects the lesson. Lessons 0-8 show a type-72 prompt in
                                // the given state, unless one is already attached. A lesson is met
                                // when the player enters the matching state. Lesson 10 needs a
                                // combo of at least variant.
                                switch (self.state) {
                                    case 0:
                                        if (GameCanvas.player.child == null || GameCanvas.player.child.type != 72) {
                                            GameCanvas.player.spawnTemp(72, 34, 10, 200);
                                        }
                                        if (GameCanvas.player.state == 2) {
                                            self.lessonDone = true;
                                        }
                                        break;
                                    case 1:
                                        if (GameCanvas.player.child == null || GameCanvas.player.child.type != 72) {
                                            GameCanvas.player.spawnTemp(72, 34, 11, 200);
                                        }
                                        if (GameCanvas.player.state == 3) {
                                            self.lessonDone = true;
                                        }
                                        break;
                                    case 2:
                                        if (GameCanvas.player.child == null || GameCanvas.player.child.type != 72) {
                                            GameCanvas.player.spawnTemp(72, 34, 12, 200);
                                        }
                                        if (GameCanvas.player.state != 8 && GameCanvas.player.state != 9
                                                && GameCanvas.player.state != 10 && GameCanvas.player.state != 11
                                                && GameCanvas.player.state != 12) {
                                            break;
                                        }
                                        self.lessonDone = true;
                                        break;
                                    case 3:
                                        if (GameCanvas.player.child == null || GameCanvas.player.child.type != 72) {
                                            GameCanvas.player.spawnTemp(72, 34, 13, 200);
                                        }
                                        if (GameCanvas.player.state == 16) {
                                            self.lessonDone = true;
                                        }
                                        break;
                                    case 4:
                                        if (GameCanvas.player.child == null || GameCanvas.player.child.type != 72) {
                                            GameCanvas.player.spawnTemp(72, 34, 14, 200);
                                        }
                                        if (GameCanvas.player.state == 13) {
                                            self.lessonDone = true;
                                        }
                                        break;
                                    case 5:
                                        if (GameCanvas.player.child == null || GameCanvas.player.child.type != 72) {
                                            GameCanvas.player.spawnTemp(72, 34, 16, 200);
                                        }
                                        if (GameCanvas.player.state == 15) {
                                            self.lessonDone = true;
                                        }
                                        break;
                                    case 6:
                                        if (GameCanvas.player.child == null || GameCanvas.player.child.type != 72) {
                                            GameCanvas.player.spawnTemp(72, 34, 18, 200);
                                        }
                                        if (GameCanvas.player.state == 17) {
                                            self.lessonDone = true;
                                        }
                                        break;
                                    case 7:
                                        if (GameCanvas.player.child == null || GameCanvas.player.child.type != 72) {
                                            GameCanvas.player.spawnTemp(72, 34, 19, 200);
                                        }
                                        if (GameCanvas.player.state == 21) {
                                            self.lessonDone = true;
                                        }
                                        break;
                                    case 8:
                                        if (GameCanvas.player.child == null || GameCanvas.player.child.type != 72) {
                                            GameCanvas.player.spawnTemp(72, 34, 20, 200);
                                        }
                                        if (GameCanvas.player.state == 26) {
                                            self.lessonDone = true;
                                        }
                                        break;
                                    case 9:
                                        if (GameCanvas.player.state == 13) {
                                            self.lessonDone = true;
                                        }
                                        break;
                                    case 10:
                                        if (combo >= self.variant) {
                                            self.lessonDone = true;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // A lesson ends only once the player is back in state 0. The
                                // prompt child is dropped first, then the closing sound plays if
                                // refF is set.
                                if (self.lessonDone && GameCanvas.player.state == 0) {
                                    if (GameCanvas.player.child != null && GameCanvas.player.child.type == 72) {
                                        GameCanvas.player.child = null;
                                    }
                                    if (self.refF >= 0) {
                                        SoundPlayer.play(1, self.refF, self.refG);
                                        self.lessonPhase = 5;
                                        break dispatch;
                                    }
                                    self.lessonPhase = 3;
                                    break dispatch;
                                }
                                break;
                            case 3:
                                triggerTarget(self.refC);
                                GameCanvas.removeActor(self);
                                lessonActive = false;
                                break dispatch;
                            case 4:
                                if (self.child != null && self.child.hp < self.child.maxHp) {
                                    self.child.hp += 10;
                                    if (self.child.hp > self.child.maxHp) {
                                        self.child.hp = self.child.maxHp;
                                    }
                                }
                                if (!SoundPlayer.playing) {
                                    self.lessonPhase = 1;
                                    break dispatch;
                                }
                                break;
                            case 5:
                                if (self.child != null && self.child.hp < self.child.maxHp) {
                                    self.child.hp += 10;
                                    if (self.child.hp > self.child.maxHp) {
                                        self.child.hp = self.child.maxHp;
                                    }
                                }
                                if (!SoundPlayer.playing) {
                                    self.lessonPhase = 3;
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                }
            // Enemies, bosses, projectiles and hazards all run through updateAi.
            case 10:
            case 11:
            case 12:
            case 13:
            case 20:
            case 21:
            case 22:
            case 23:
            case 33:
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            case 300:
            case 301:
            case 302:
            case 400:
            case 500:
            case 600:
            case 601:
            case 602:
            case 603:
                updateAi();
                return;
            case 14:
                // Type 14 has no logic of its own here beyond motion and animation.
                return;
            case 30:
                updateSpawner();
                return;
            case 32:
                updateReverser();
                return;
            case 34:
                updateTrap();
                return;
            case 50:
                updateSimple();
                return;
            case 60:
                updateDoor();
                return;
            case 70:
                updateSwitch();
                return;
            case 71:
                updatePickup();
                return;
            case 72:
                updateFollower();
                break;
            case 100:
                {
                    Actor self = this;
                    updateShape();
                    // The decoy slides and slows by 3 px per tick: speeds 15, 12, 9, 6 and 3 px,
                    // then it stops after 45 px.
                    if (self.velX > 768) {
                        self.velX -= 768;
                    } else if (self.velX < -768) {
                        self.velX += 768;
                    } else {
                        self.velX = 0;
                    }
                    switch (self.state) {
                        case 18:
                            if (self.isAnimDone()) {
                                self.setAnimState(19, false, false);
                                break dispatch;
                            }
                            break;
                        case 19:
                            // The decoy stays in state 19 for skillADuration ticks, counted in the
                            // static decoyTicks, which is reset at each spawn.
                            if (++decoyTicks >= GameConstants.skillADuration[skillALevel]) {
                                self.setAnimState(20, false, false);
                                break dispatch;
                            }
                            break;
                        case 20:
                            if (self.isAnimDone()) {
                                GameCanvas.removeActor(self);
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 101:
                {
                    Actor self = this;
                    // The projectile flies until its extent leaves the view, then frees its slot.
                    updateShape();
                    if (!MathUtil.intersects(GameCanvas.viewRect, self.extentBounds)) {
                        guardSlots[self.variant] = null;
                        GameCanvas.removeActor(self);
                    }
                    return;
                }
            case 102:
                {
                    // One-shot effects remove themselves when their animation ends.
                    if (isAnimDone()) {
                        GameCanvas.removeActor(this);
                    }
                    return;
                }
            case 103:
                {
                    if (isAnimDone()) {
                        GameCanvas.removeActor(this);
                    }
                    return;
                }
            case 104:
                {
                    Actor self = this;
                    switch (state) {
                        case 23:
                            if (self.isAnimDone()) {
                                self.setAnimState(24, false, false);
                                break dispatch;
                            }
                            break;
                        case 24:
                            // On even ticks the storm drops a strike effect at a random spot in
                            // the lower 120 px of the view, so the 30 storm ticks give 15 strikes.
                            if (stormTicks > 0) {
                                if ((GameCanvas.tick & 1) == 0) {
                                    self.spawnChild(103, LevelData.sheetIds[0], 25, 200,
                                            MathUtil.random(GameCanvas.cameraX, GameCanvas.cameraX + 240),
                                            MathUtil.random(GameCanvas.cameraY + 320 - 120, GameCanvas.cameraY + 320));
                                }
                                stormTicks--;
                                break dispatch;
                            }
                            GameCanvas.removeActor(self);
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 700:
                // Effects of types 700, 702, 703 and 705 remove themselves when their animation
                // ends; type 701 does nothing here.
                updateSimple();
                return;
            case 701:
                return;
            case 702:
                updateSimple();
                return;
            case 703:
                updateSimple();
                return;
            case 705:
                updateSimple();
                return;
            case 800:
                updateLootOrb();
                return;
            default:
                break;
        }
    }

    @Override
    public final void draw() {
        // Dead actors still animate during cutscenes: update skips them, so draw resyncs the
        // fixed-point copies, advances the frame and rebuilds the rectangles here.
        if (Cutscene.playing && dead) {
            fixX = x << 8;
            fixY = y << 8;
            fixH = height << 8;
            advanceFrame();
            updateShape();
        }
        // Nothing is drawn while hidden is true. Dormant enemies start this way, activate clears
        // it, and type 200 toggles it to blink.
        if (hidden) {
            return;
        }
        if (type == 0 || type == 100 || type == 10 || type == 11 || type == 12 || type == 13 || type == 500 || type == 14
                || type == 20 || type == 21 || type == 22 || type == 301 || type == 400 || type == 601 || type == 600
                || type == 800 || type == 71) {
            Actor self = this;
            // Shadow ellipse under the actor.
            int shadowX = bounds[0] - GameCanvas.cameraX;
            int shadowY = self.y - GameCanvas.cameraY - 5;
            int shadowW;
            // Narrow bodies get a 34 px shadow centred on them: a 20 px body moves shadowX 7 px
            // left.
            if ((shadowW = self.bounds[2] - self.bounds[0]) < 34) {
                shadowX -= 34 - shadowW >> 1;
                shadowW = 34;
            }
            // A partly transparent black.
            GameCanvas.directGraphics.setARGBColor(0xBB000000);
            // fillArc over 360 degrees draws a filled ellipse 15 px high.
            graphics.fillArc(shadowX, shadowY, shadowW, 15, 0, 360);
        }
        // On level 3 types 40 and 41 draw with palette 1; the palette is set back to 0 afterwards
        // so later draws from the same sheet use the default.
        if (GameCanvas.level == 3 && (type == 40 || type == 41)) {
            sheet.palette = 1;
            drawSprite(GameCanvas.cameraX, GameCanvas.cameraY);
            sheet.palette = 0;
            return;
        }
        if (type != 10 && type != 11 && type != 12 && type != 13 && type != 500) {
            // Orbs tint by kind: health uses palette 1, stamina palette 2, coins the default.
            if (type == 800) {
                if (orbKind == 2) {
                    sheet.palette = 1;
                    drawSprite(GameCanvas.cameraX, GameCanvas.cameraY);
                    sheet.palette = 0;
                    return;
                }
                if (orbKind == 1) {
                    sheet.palette = 2;
                    drawSprite(GameCanvas.cameraX, GameCanvas.cameraY);
                    sheet.palette = 0;
                    return;
                }
                drawSprite(GameCanvas.cameraX, GameCanvas.cameraY);
                return;
            }
            drawSprite(GameCanvas.cameraX, GameCanvas.cameraY);
            return;
        }
        // Ordinary enemies and their thrown objects draw with refE as palette.
        sheet.palette = refE;
        drawSprite(GameCanvas.cameraX, GameCanvas.cameraY);
        sheet.palette = 0;
    }

    /**
     * Draws at the actor's position raised by half its height, mirrored when facing left. The
     * sheet call depends on which counters are non-negative: a timed frame of an animation, a
     * whole animation, or a single frame.
     */
    private void drawSprite(int cameraX, int cameraY) {
        if (sheet == null) {
            return;
        }
        int mirror;
        if (facingLeft) {
            mirror = 1;
        } else {
            mirror = 0;
        }
        if (subFrame >= 0) {
            sheet.drawAnimFrame(graphics, state, frameIndex, x, y - (height >> 1), mirror, cameraX, cameraY);
            return;
        }
        if (state >= 0) {
            sheet.drawAnim(graphics, state, x, y - (height >> 1), mirror);
            return;
        }
        if (frameIndex >= 0) {
            sheet.drawFrame(graphics, frameIndex, x, y - (height >> 1), mirror, cameraX, cameraY);
        }
    }

    /**
     * Switches to newState and restarts it at frame 0. A repeat of the current state is ignored
     * unless force is set, so calling it every tick is harmless. With shift, the old frame's
     * horizontal offset, mirrored by facing, is first added to x, carrying movement drawn into the
     * animation into the position; the player then resolves walls.
     */
    public final void setAnimState(int newState, boolean force, boolean shift) {
        if (!force && this.state == newState) {
            return;
        }
        if (shift) {
            Actor self = this;
            // This reads the old state's frame, so shift needs a sheet and a state of 0 or more.
            int frame = sheet.animStart[self.state] + self.frameIndex;
            int offset;
            if (self.facingLeft) {
                offset = -self.sheet.frameOffsetX[frame];
            } else {
                offset = self.sheet.frameOffsetX[frame];
            }
            this.x += offset;
            if (type == 0) {
                collideAndSlide(true, true);
            }
        }
        this.state = newState;
        frameIndex = 0;
        subFrame = 0;
        frameTotal = 0;
        animPaused = false;
        // Rebuilds the rectangles for frame 0 of the new state.
        updateShape();
    }

    /**
     * True on the last frame once its last tick is reached; a frame with duration 0 counts as done
     * as soon as it is reached. Example: with three frames of 4 ticks it is true when frameIndex
     * is 2 and subFrame is 3.
     */
    private boolean isAnimDone() {
        if (frameIndex != sheet.frameCount(state) - 1) {
            return false;
        }
        int duration;
        if ((duration = sheet.frameDuration(state, frameIndex)) != 0 && subFrame != duration - 1) {
            return false;
        }
        return true;
    }

    /**
     * Counts ticks within the frame and moves on when the count reaches the frame's duration,
     * while duration 0 holds the frame. After the last frame it wraps to frame 0, so the state
     * logic has to leave a one-shot state when isAnimDone turns true.
     */
    public final void advanceFrame() {
        if (!animPaused && sheet != null && subFrame >= 0) {
            int duration;
            if ((duration = sheet.frameDuration(state, frameIndex)) == 0) {
                return;
            }
            subFrame++;
            frameTotal++;
            if (duration > subFrame) {
                return;
            }
            subFrame = 0;
            frameIndex++;
            if (frameIndex >= sheet.frameCount(state)) {
                frameIndex = 0;
                // Finishing the last frame also ends any hit stop.
                hitStopTicks = 0;
            }
            return;
        }
    }

    /**
     * For every type not listed here, the three rectangles are rebuilt each call from the current
     * sprite frame: body box 0 into bounds, box 1 into hitBounds, box -1 into extentBounds. The
     * listed types keep the rectangles the constructor built from level data.
     */
    public final void updateShape() {
        if (type != 1 && type != 2 && type != 3 && type != 4 && type != 5 && type != 30 && type != 31 && type != 32
                && type != 34 && type != 70 && type != 60) {
            // Runtime actors get their rectangles on first use.
            if (bounds == null) {
                bounds = new short[4];
                hitBounds = new short[4];
                extentBounds = new short[4];
            }
            if (sheet != null) {
                int mirror;
                if (facingLeft) {
                    mirror = 1;
                } else {
                    mirror = 0;
                }
                // The sheet fills the rectangles relative to the sprite origin: box 0 from the
                // body, box 1 from the attack, box -1 from the extent. The additions below shift
                // all three by the position.
                if (subFrame >= 0) {
                    sheet.getAnimFrameRect(bounds, state, frameIndex, 0, mirror, 0, 0);
                } else if (state >= 0) {
                    sheet.getAnimRect(bounds, state);
                } else if (frameIndex >= 0) {
                    sheet.getFrameRect(bounds, frameIndex, 0, mirror, 0, 0);
                }
                if (subFrame >= 0) {
                    sheet.getAnimFrameRect(hitBounds, state, frameIndex, 1, mirror, 0, 0);
                } else {
                    sheet.getFrameRect(hitBounds, state, 1, mirror, 0, 0);
                }
                if (subFrame >= 0) {
                    sheet.getAnimFrameRect(extentBounds, state, frameIndex, -1, mirror, 0, 0);
                } else {
                    sheet.getFrameRect(extentBounds, state, -1, mirror, 0, 0);
                }
            }
            bounds[0] += x;
            bounds[1] += y;
            bounds[2] += x;
            bounds[3] += y;
            hitBounds[0] += x;
            hitBounds[1] += y;
            hitBounds[2] += x;
            hitBounds[3] += y;
            extentBounds[0] += x;
            extentBounds[1] += y;
            extentBounds[2] += x;
            extentBounds[3] += y;
            return;
        }
    }

    /**
     * Stops planar motion only; velH and gravity are left for the caller.
     */
    public final void resetMotion() {
        velY = 0;
        velX = 0;
        dragY = 0;
        dragX = 0;
    }

    /**
     * Turns toward the destination and snaps onto it when it is at least a pixel away and
     * MathUtil.isNear accepts it within speed + 512, two pixels beyond one step. Returns true on
     * that snap.
     */
    private boolean moveTo(int destX, int destY) {
        faceTarget(destX, destY);
        if (MathUtil.distance(destX - this.fixX, destY - this.fixY) >> 8 != 0
                && MathUtil.isNear(this.fixX, this.fixY, destX, destY, speed + 512)) {
            this.fixX = destX;
            this.fixY = destY;
            return true;
        }
        return false;
    }

    /**
     * Aims angle at a fixed-point destination using whole-pixel deltas; when both deltas are 0 the
     * angle is kept.
     */
    private void faceTarget(int destX, int destY) {
        int dx = destX - fixX >> 8;
        int dy = destY - fixY >> 8;
        if (dx != 0 || dy != 0) {
            angle = MathUtil.angleOf(dx, dy);
        }
    }

    /**
     * Splits speed into velX and velY along angle, in 1/256 px per tick, then resolves walls on
     * the chosen axes.
     */
    private void setSpeed(int speed, boolean collideX, boolean collideY) {
        this.speed = speed;
        velX = speed * MathUtil.cos(angle) >> 8;
        velY = speed * MathUtil.sin(angle) >> 8;
        if (collideX || collideY) {
            collideAndSlide(collideX, collideY);
        }
    }

    /**
     * Probes only the sides the heading moves toward, limited by collideX and collideY. If a
     * blocked side has one free corner, the actor is nudged half a step along that side toward the
     * free corner so it slides around edges; if something blocked and no slide happened, this
     * tick's move is undone.
     */
    private void collideAndSlide(boolean collideX, boolean collideY) {
        updateShape();
        short left = bounds[0];
        short top = bounds[1];
        short right = bounds[2];
        short bottom = bounds[3];
        blockedFlag = false;
        int slid = 0;
        int checkLeft = 0;
        int checkRight = 0;
        int checkUp = 0;
        int checkDown = 0;
        // Exact axis headings probe one side, diagonal headings the two sides they move toward.
        if (angle == 180) {
            checkLeft = 1;
        } else if (angle == 0) {
            checkRight = 1;
        } else if (angle == 270) {
            checkUp = 1;
        } else if (angle == 90) {
            checkDown = 1;
        } else if (angle > 0 && angle < 90) {
            checkDown = 1;
            checkRight = 1;
        } else if (angle > 270) {
            checkRight = 1;
            checkUp = 1;
        } else if (angle > 180 && angle < 270) {
            checkUp = 1;
            checkLeft = 1;
        } else if (angle > 90 && angle < 180) {
            checkLeft = 1;
            checkDown = 1;
        }
        if (!collideX) {
            checkLeft = 0;
            checkRight = 0;
        }
        if (!collideY) {
            checkUp = 0;
            checkDown = 0;
        }
        // Bit 0x80: start corner blocked, 0x40: end corner blocked, 0x20: edge blocked.
        int hitLeft;
        if (checkLeft != 0 && (hitLeft = probeX(this, left, top, bottom)) != 0) {
            blockedFlag = true;
            // A blocked left or right side slides up when the top corner is free, or down when
            // only the bottom corner is free.
            if ((hitLeft & 0x80) == 0) {
                nudgeAlong(270);
                slid = 1;
            } else if ((hitLeft & 0x40) == 0) {
                nudgeAlong(90);
                slid = 1;
            }
        }
        int hitRight;
        if (checkRight != 0 && (hitRight = probeX(this, right, top, bottom)) != 0) {
            blockedFlag = true;
            if ((hitRight & 0x80) == 0) {
                nudgeAlong(270);
                slid = 1;
            } else if ((hitRight & 0x40) == 0) {
                nudgeAlong(90);
                slid = 1;
            }
        }
        int hitUp;
        if (checkUp != 0 && (hitUp = probeY(this, left, top, right)) != 0) {
            blockedFlag = true;
            if ((hitUp & 0x80) == 0) {
                nudgeAlong(180);
                slid = 1;
            } else if ((hitUp & 0x40) == 0) {
                nudgeAlong(0);
                slid = 1;
            }
        }
        int hitDown;
        if (checkDown != 0 && (hitDown = probeY(this, left, bottom, right)) != 0) {
            blockedFlag = true;
            if ((hitDown & 0x80) == 0) {
                nudgeAlong(180);
                slid = 1;
            } else if ((hitDown & 0x40) == 0) {
                nudgeAlong(0);
                slid = 1;
            }
        }
        // Example: walking right into a wall that covers both corners sets 0xE0 with no slide, so
        // x and y return to prevX and prevY and the rectangles are rebuilt.
        if (blockedFlag && slid == 0) {
            x = prevX;
            y = prevY;
            updateShape();
        }
    }

    /**
     * Tests the column of 20 px tiles at the given x: bit 0x80 for the tile at top, 0x20 for any
     * tile the loop reaches from top downward, 0x40 for the tile at bottom. Example: top 35 and
     * bottom 78 give end 60, so the loop checks y 35 and 55, tile rows 1 and 2, and tile row 3 is
     * checked as the bottom corner.
     */
    private static int probeX(Actor actor, int column, int top, int bottom) {
        int result = 0;
        if (isSolidCode(GameCanvas.tileAt(column / 20, top / 20))) {
            result = 128;
        }
        int end = bottom / 20 * 20;
        for (int row = top; row <= end; row += 20) {
            if (isSolidCode(GameCanvas.tileAt(column / 20, row / 20))) {
                result |= 0x20;
            }
        }
        if (isSolidCode(GameCanvas.tileAt(column / 20, bottom / 20))) {
            result |= 0x40;
        }
        return result;
    }

    /**
     * The same test along a row: 0x80 for the left tile, 0x40 for the right tile, 0x20 for any
     * tile the loop reaches from left to right.
     */
    private static int probeY(Actor actor, int left, int row, int right) {
        int result = 0;
        if (isSolidCode(GameCanvas.tileAt(left / 20, row / 20))) {
            result = 128;
        }
        int end = right / 20 * 20;
        for (int column = left; column <= end; column += 20) {
            if (isSolidCode(GameCanvas.tileAt(column / 20, row / 20))) {
                result |= 0x20;
            }
        }
        if (isSolidCode(GameCanvas.tileAt(right / 20, row / 20))) {
            result |= 0x40;
        }
        return result;
    }

    /**
     * Tile codes 20 and 21 block movement; every other code is open.
     */
    private static boolean isSolidCode(int code) {
        boolean solid = false;
        if (code == 20 || code == 21) {
            solid = true;
        }
        return solid;
    }

    /**
     * Sets x and y half a step along newAngle from the fixed-point position, then restores the
     * heading. update folds the new x and y into the fixed-point values on the next tick.
     */
    private void nudgeAlong(int newAngle) {
        int oldAngle = this.angle;
        this.angle = newAngle;
        int halfSpeed = speed >> 1;
        x = fixX + (halfSpeed * MathUtil.cos(this.angle) >> 8) >> 8;
        y = fixY + (halfSpeed * MathUtil.sin(this.angle) >> 8) >> 8;
        this.angle = oldAngle;
    }

    /**
     * Applies the attacker's damage unless the player is in a hurt, death or skill state. Armor is
     * subtracted with a minimum loss of 1: damage 12 against armor 5 costs 7, damage 4 costs 1.
     * Then come a reaction by attacker type, a combo reset and a hit flash; returns whether damage
     * was applied.
     */
    private static boolean hurtPlayer(Actor attacker) {
        if (GameCanvas.player.state != 4 && GameCanvas.player.state != 5 && GameCanvas.player.state != 6
                && GameCanvas.player.state != 7 && GameCanvas.player.state != 17 && GameCanvas.player.state != 21
                && GameCanvas.player.state != 22 && GameCanvas.player.state != 26) {
            if (attacker.damage <= GameConstants.armor[armorLevel]) {
                addHealth(-1, false);
            } else {
                addHealth(-(attacker.damage - GameConstants.armor[armorLevel]), false);
            }
            // Types 33 and 603 hurt without a reaction. Type-12 lunges and the heavy projectiles
            // knock the player into state 5; other attackers stagger the player into state 4
            // unless the player is dashing.
            switch (attacker.type) {
                case 12:
                    GameCanvas.player.resetMotion();
                    if (attacker.state == 11) {
                        GameCanvas.player.setAnimState(5, false, false);
                        break;
                    }
                    if (GameCanvas.player.state != 3) {
                        GameCanvas.player.setAnimState(4, false, false);
                    }
                    break;
                case 23:
                case 204:
                case 302:
                case 400:
                case 602:
                    GameCanvas.player.resetMotion();
                    GameCanvas.player.setAnimState(5, false, false);
                    break;
                case 33:
                case 603:
                    break;
                default:
                    if (GameCanvas.player.state != 3) {
                        GameCanvas.player.resetMotion();
                        GameCanvas.player.setAnimState(4, false, false);
                    }
                    break;
            }
            combo = 0;
            hitsTaken++;
            GameCanvas.player.spawnHitFlash();
            return true;
        }
        return false;
    }

    /**
     * Counts progress toward the two collection achievements: collected items, cleared levels, and
     * health and stamina levels above 3 and 2. Example: 2 items, 1 level, healthLevel 5 and
     * staminaLevel 3 give 6. It returns at once when bit 14 is already set.
     */
    public static void checkUnlocks() {
        if (MathUtil.isBitSet(unlockFlags, 14)) {
            return;
        }
        int count = 0;
        for (int i = 0; i < GameTables.itemDrops.length; i++) {
            if (MathUtil.isBitSet(collectedItems, i)) {
                count++;
            }
        }
        for (int i = 0; i < LevelData.levels.length; i++) {
            if (MathUtil.isBitSet(clearedLevels, i)) {
                count++;
            }
        }
        int total = count + (healthLevel - 3) + (staminaLevel - 2);
        if (!MathUtil.isBitSet(unlockFlags, 13) && total >= LevelData.itemGoalA) {
            GameCanvas.unlockAchievement(13);
        }
        if (!MathUtil.isBitSet(unlockFlags, 14) && total >= LevelData.itemGoalB) {
            GameCanvas.unlockAchievement(14);
        }
    }

    /**
     * Clears the skill helpers and refills health and stamina to caps taken from the upgrade
     * levels: 40 per health level and 20 per stamina level.
     */
    public static void resetGame() {
        hitsEnabled = true;
        reverseTicks = 0;
        decoy = null;
        decoyTicks = 0;
        stormTicks = 0;
        for (int i = 0; i < guardSlots.length; i++) {
            guardSlots[i] = null;
        }
        maxEnergy = healthLevel * 40;
        maxStamina = staminaLevel * 20;
        energy = maxEnergy;
        stamina = maxStamina;
    }

    /**
     * Clamps health into 0 to maxEnergy; the float text shows the requested amount, not the amount
     * applied.
     */
    public static void addHealth(int amount, boolean showText) {
        if ((energy += amount) < 0) {
            energy = 0;
        } else if (energy > maxEnergy) {
            energy = maxEnergy;
        }
        if (showText) {
            GameCanvas.player.queueFloatText(11, amount);
        }
    }

    /**
     * Changes stamina within 0 to maxStamina and updates each skill icon whose affordability
     * changed: state 3 with its timer reset when the skill became unaffordable, state 2 when it
     * became affordable. Example: skill A costing 30 with stamina 35 and amount -10 leaves 25, so
     * A's icon goes to state 3.
     */
    public static void addStamina(int amount, boolean showText) {
        int hadSkillA = 1;
        int hadSkillB = 1;
        int hadSkillC = 1;
        if (stamina < GameConstants.skillACost[skillALevel]) {
            hadSkillA = 0;
        }
        if (stamina < GameConstants.skillBCost[skillBLevel]) {
            hadSkillB = 0;
        }
        if (stamina < GameConstants.skillCCost[skillCLevel]) {
            hadSkillC = 0;
        }
        if ((stamina += amount) < 0) {
            stamina = 0;
        } else if (stamina > maxStamina) {
            stamina = maxStamina;
        }
        if (showText) {
            GameCanvas.player.queueFloatText(12, amount);
        }
        if (hadSkillA != 0 && stamina < GameConstants.skillACost[skillALevel]) {
            GameCanvas.skillAIconTimer = 0;
            GameCanvas.skillAIconState = 3;
        } else if (hadSkillA == 0 && stamina >= GameConstants.skillACost[skillALevel]) {
            GameCanvas.skillAIconTimer = 0;
            GameCanvas.skillAIconState = 2;
        }
        if (hadSkillB != 0 && stamina < GameConstants.skillBCost[skillBLevel]) {
            GameCanvas.skillBIconTimer = 0;
            GameCanvas.skillBIconState = 3;
        } else if (hadSkillB == 0 && stamina >= GameConstants.skillBCost[skillBLevel]) {
            GameCanvas.skillBIconTimer = 0;
            GameCanvas.skillBIconState = 2;
        }
        if (hadSkillC != 0 && stamina < GameConstants.skillCCost[skillCLevel]) {
            GameCanvas.skillCIconTimer = 0;
            GameCanvas.skillCIconState = 3;
            return;
        }
        if (hadSkillC == 0 && stamina >= GameConstants.skillCCost[skillCLevel]) {
            GameCanvas.skillCIconTimer = 0;
            GameCanvas.skillCIconState = 2;
        }
    }

    /**
     * Wakes a dormant enemy or boss: shows it, restores full health and the start state, and
     * counts it live. The early return keeps a second call from counting it twice. Bosses also
     * reset the static counters of their type, which all bosses of that type share.
     */
    private void activate(boolean respawn) {
        if (active) {
            return;
        }
        visible = false;
        active = true;
        hidden = false;
        if (type == 20) {
            extraSlams = 0;
        } else if (type == 21) {
            afterimage = null;
            summonTimer = 0;
            summonSoundPlayed = false;
            summonDialogShown = false;
            summon70Done = false;
            summon50Done = false;
            summon30Done = false;
            for (int i = 0; i < minions.length; i++) {
                minions[i] = null;
            }
            minionCount = 0;
            minionsActive = false;
            rageCooldown = 0;
            rageCount = 0;
            rageTimer = 0;
            rageOn = false;
        } else if (type == 22) {
            cannonRef = null;
            volleyCooldown = 0;
            shockwaveCount = 0;
            volley70Done = false;
            volley50Done = false;
            volley30Done = false;
        } else if (type == 23) {
            reinforceCooldown = 0;
            barrageCooldown = 0;
        }
        // Activation restores full health and the start state, and counts the actor as live until
        // finishEnemy.
        hp = maxHp;
        shownHp = hp;
        hitThisFrame = false;
        this.respawnOnFinish = respawn;
        state = startState;
        liveCount++;
        if (type == 13) {
            liveType13Count++;
        }
    }

    /**
     * Runs enemies, bosses and hostile objects. Types 10 to 23 continue to the shared tail, which
     * applies gravity, clamps height and eases the health bar; every other case returns before it.
     */
    private void updateAi() {
        updateShape();
        hitThisFrame = false;
        dispatch: switch (type) {
            case 10:
                {
                    Actor self = this;
                    int canBeHit = 1;
                    boolean onScreen = self.isOnScreen();
                    if (self.thinkTimer > 0) {
                        self.thinkTimer--;
                    }
                    // In idle and while walking the enemy sets facingLeft when the player is to
                    // its right, and the side logic below relies on that meaning.
                    if (self.state == 0 || self.state == 5) {
                        self.facingLeft = GameCanvas.player.x > self.x;
                    }
                    switch (self.state) {
                        case 0:
                            // Thinking pauses during dialogs, prompts and sounds.
                            if (!GameCanvas.dialogActive && InputState.mode == 0 && !SoundPlayer.playing) {
                                if (self.timer > 0) {
                                    self.timer--;
                                }
                                if (self.timer <= 0) {
                                    // Off screen the enemy walks back into view; the walk state
                                    // then aims 20 px inside the screen edge on the enemy's side.
                                    if (!onScreen) {
                                        self.setAnimState(5, false, false);
                                        self.chooseSlot(false, 0, 8);
                                        break;
                                    }
                                    int attacked = 0;
                                    if (self.thinkTimer > 0) {
                                        attacked = 0;
                                    } else {
                                        // These are percent chances for attacks 9, 10 and 11 by
                                        // difficulty. At difficulty 0, attack10Chance of 0 rules out
                                        // attack 10.
                                        int attack9Chance = 60;
                                        int attack10Chance = 0;
                                        int attack11Chance = 80;
                                        if (self.difficulty == 1) {
                                            attack9Chance = 80;
                                            attack10Chance = 90;
                                            attack11Chance = 50;
                                        } else if (self.difficulty == 2) {
                                            attack9Chance = 50;
                                            attack10Chance = 60;
                                            attack11Chance = 90;
                                        }
                                        // Each attack has its own distance window and its own
                                        // roll: attack 9 needs 25 to 60 px, attack 10 up to 70 and
                                        // attack 11 up to 80, all within 25 px vertically. Example
                                        // at difficulty 0 and 65 px: attack 9 is out of range and
                                        // attack 10 has chance 0, so attack 11 is tried at 80
                                        // percent.
                                        if (MathUtil.abs(self.x - GameCanvas.player.x) > 25 && MathUtil.abs(self.x - GameCanvas.player.x) < 60
                                                && MathUtil.abs(self.y - GameCanvas.player.y) < 25 && MathUtil.random(0, 99) < attack9Chance) {
                                            self.setAnimState(9, false, false);
                                            attacked = 1;
                                        } else if (MathUtil.abs(self.x - GameCanvas.player.x) > 25 && MathUtil.abs(self.x - GameCanvas.player.x) < 70
                                                && MathUtil.abs(self.y - GameCanvas.player.y) < 25 && MathUtil.random(0, 99) < attack10Chance) {
                                            self.setAnimState(10, false, false);
                                            attacked = 1;
                                        } else if (MathUtil.abs(self.x - GameCanvas.player.x) > 25 && MathUtil.abs(self.x - GameCanvas.player.x) < 80
                                                && MathUtil.abs(self.y - GameCanvas.player.y) < 25 && MathUtil.random(0, 99) < attack11Chance) {
                                            self.setAnimState(11, false, false);
                                            attacked = 1;
                                        }
                                    }
                                    // Without an attack the enemy walks to a random spot on the
                                    // far side of the player.
                                    if (attacked == 0) {
                                        self.setAnimState(5, false, false);
                                        self.chooseSlot(false, 0, 8);
                                        break;
                                    }
                                    // At least 20 ticks pass before the next attack roll.
                                    self.thinkTimer = 20;
                                }
                            }
                            break;
                        // Stagger: when it ends the enemy returns to idle, or falls into state 6
                        // if the hit emptied its health.
                        case 1:
                            if (self.isAnimDone()) {
                                if (self.hp <= 0) {
                                    self.setAnimState(6, false, false);
                                    break;
                                }
                                self.resetMotion();
                                self.setAnimState(0, false, false);
                            }
                            break;
                        // States 3 and 2 form a launch: state 3 rises until velH turns negative,
                        // state 2 falls, and reaching height 0 leads to state 6.
                        case 2:
                            if (self.height <= 0) {
                                self.setAnimState(6, false, false);
                            }
                            break;
                        case 3:
                            if (self.velH < 0) {
                                self.resetMotion();
                                self.setAnimState(2, false, false);
                            }
                            if (self.height <= 0) {
                                self.setAnimState(6, false, false);
                            }
                            break;
                        // After an air hit the enemy ends in the dying state 8 or the getting-up
                        // state 7, with the frame offset applied.
                        case 4:
                            if (self.isAnimDone()) {
                                if (self.hp <= 0) {
                                    self.resetMotion();
                                    self.setAnimState(8, false, true);
                                    break;
                                }
                                self.resetMotion();
                                self.setAnimState(7, false, true);
                            }
                            break;
                        // Walks at 5 px per tick toward the target spot, then waits 5 to 40 ticks
                        // in idle; a -1 target from a blocked spot ends the walk at once.
                        case 5:
                            if (!onScreen) {
                                if (!self.facingLeft) {
                                    self.targetX = GameCanvas.cameraX + 240 - 20 << 8;
                                } else {
                                    self.targetX = GameCanvas.cameraX + 20 << 8;
                                }
                                self.targetY = self.fixY;
                            }
                            self.setSpeed(1280, false, false);
                            if (!self.moveTo(self.targetX, self.targetY) && self.targetX != -1 && self.targetY != -1) {
                                break;
                            }
                            self.timer = MathUtil.random(5, 40);
                            self.resetMotion();
                            self.setAnimState(0, false, false);
                            break;
                        // Down and not hittable: at 0 hp dying starts on the last frame, otherwise
                        // the enemy gets up through state 7.
                        case 6:
                            canBeHit = 0;
                            if (self.frameIndex == self.sheet.frameCount(self.state) - 1 && self.hp <= 0) {
                                self.resetMotion();
                                self.setAnimState(8, false, false);
                                break;
                            }
                            if (self.isAnimDone()) {
                                self.resetMotion();
                                self.setAnimState(7, false, false);
                            }
                            break;
                        case 7:
                            canBeHit = 0;
                            if (self.isAnimDone()) {
                                self.setAnimState(0, false, false);
                            }
                            break;
                        // Dying leaves dust every tick; when the animation ends the enemy drops
                        // loot and possibly an item and ends. break dispatch skips checkHits.
                        case 8:
                            self.spawnDust();
                            if (self.isAnimDone()) {
                                self.dropLoot();
                                dropItem(5 + self.refE);
                                self.finishEnemy();
                            }
                            break dispatch;
                        case 9:
                        case 10:
                        case 11:
                            // Hurts the player on the first tick of each attack frame whose box is
                            // non-empty and overlaps the player.
                            if (self.hitBounds[0] != self.hitBounds[2] && MathUtil.intersects(GameCanvas.player.bounds, self.hitBounds)
                                    && self.subFrame == 0) {
                                hurtPlayer(self);
                            }
                            if (self.isAnimDone()) {
                                self.timer = MathUtil.random(5, 40);
                                self.resetMotion();
                                self.setAnimState(0, false, false);
                            }
                            break;
                        default:
                            break;
                    }
                    // checkHits runs after the state logic, so a hit this tick overrides the state
                    // chosen above.
                    if (canBeHit != 0) {
                        self.checkHits();
                    }
                    break;
                }
            case 11:
                {
                    Actor self = this;
                    int canBeHit = 1;
                    boolean onScreen = self.isOnScreen();
                    if (self.thinkTimer > 0) {
                        self.thinkTimer--;
                    }
                    if (self.state == 0 || self.state == 5) {
                        self.facingLeft = GameCanvas.player.x > self.x;
                    }
                    switch (self.state) {
                        case 0:
                            if (!GameCanvas.dialogActive && InputState.mode == 0 && !SoundPlayer.playing) {
                                if (self.timer > 0) {
                                    self.timer--;
                                }
                                if (self.timer <= 0) {
                                    if (!onScreen) {
                                        self.setAnimState(5, false, false);
                                        self.chooseSlot(false, 0, 8);
                                        break;
                                    }
                                    int attacked = 0;
                                    if (self.thinkTimer > 0) {
                                        attacked = 0;
                                    } else {
                                        int attack9Chance = 60;
                                        int attack10Chance = 0;
                                        int attack11Chance = 80;
                                        if (self.difficulty == 1) {
                                            attack9Chance = 80;
                                            attack10Chance = 90;
                                            attack11Chance = 50;
                                        } else if (self.difficulty == 2) {
                                            attack9Chance = 50;
                                            attack10Chance = 60;
                                            attack11Chance = 90;
                                        }
                                        // One roll serves the lunge and attack 9, and attack 10
                                        // rolls again. The lunge needs more than 100 px and aims
                                        // along the enemy's own row.
                                        int roll = MathUtil.random(0, 99);
                                        if (MathUtil.abs(self.x - GameCanvas.player.x) > 100 && MathUtil.abs(self.y - GameCanvas.player.y) < 25
                                                && roll < attack11Chance) {
                                            self.faceTarget(GameCanvas.player.fixX, self.fixY);
                                            self.setAnimState(11, false, false);
                                            attacked = 1;
                                        } else if (MathUtil.abs(self.x - GameCanvas.player.x) > 35 && MathUtil.abs(self.x - GameCanvas.player.x) < 80
                                                && MathUtil.abs(self.y - GameCanvas.player.y) < 25) {
                                            if (roll < attack9Chance) {
                                                self.setAnimState(9, false, false);
                                                attacked = 1;
                                            } else if (MathUtil.random(0, 99) < attack10Chance) {
                                                self.setAnimState(10, false, false);
                                                attacked = 1;
                                            }
                                        }
                                    }
                                    // Without an attack, 90 percent of walks go to the far side of
                                    // the player and the rest to the near side.
                                    if (attacked == 0) {
                                        if (MathUtil.random(0, 99) < 90) {
                                            self.setAnimState(5, false, false);
                                            self.chooseSlot(false, 0, 8);
                                            break;
                                        }
                                        self.setAnimState(5, false, false);
                                        self.chooseSlot(true, 0, 8);
                                        break;
                                    }
                                    self.thinkTimer = 20;
                                }
                            }
                            break;
                        case 1:
                            if (self.isAnimDone()) {
                                if (self.hp <= 0) {
                                    self.setAnimState(6, false, false);
                                    break;
                                }
                                self.resetMotion();
                                self.setAnimState(0, false, false);
                            }
                            break;
                        case 2:
                            if (self.height <= 0) {
                                self.setAnimState(6, false, false);
                            }
                            break;
                        case 3:
                            if (self.velH < 0) {
                                self.resetMotion();
                                self.setAnimState(2, false, false);
                            }
                            if (self.height <= 0) {
                                self.setAnimState(6, false, false);
                            }
                            break;
                        case 4:
                            if (self.isAnimDone()) {
                                if (self.hp <= 0) {
                                    self.resetMotion();
                                    self.setAnimState(8, false, true);
                                    break;
                                }
                                self.resetMotion();
                                self.setAnimState(7, false, true);
                            }
                            break;
                        case 5:
                            if (!onScreen) {
                                if (!self.facingLeft) {
                                    self.targetX = GameCanvas.cameraX + 240 - 20 << 8;
                                } else {
                                    self.targetX = GameCanvas.cameraX + 20 << 8;
                                }
                                self.targetY = self.fixY;
                            }
                            self.setSpeed(1024, false, false);
                            if (!self.moveTo(self.targetX, self.targetY) && self.targetX != -1 && self.targetY != -1) {
                                break;
                            }
                            self.timer = MathUtil.random(5, 40);
                            self.resetMotion();
                            self.setAnimState(0, false, false);
                            break;
                        case 6:
                            canBeHit = 0;
                            if (self.isAnimDone()) {
                                if (self.hp <= 0) {
                                    self.resetMotion();
                                    self.setAnimState(8, false, false);
                                    break;
                                }
                                self.resetMotion();
                                self.setAnimState(7, false, false);
                            }
                            break;
                        case 7:
                            canBeHit = 0;
                            if (self.isAnimDone()) {
                                self.setAnimState(0, false, false);
                            }
                            break;
                        case 8:
                            self.spawnDust();
                            if (self.isAnimDone()) {
                                self.dropLoot();
                                dropItem(3 + self.refE);
                                self.finishEnemy();
                            }
                            break dispatch;
                        case 9:
                        case 10:
                            if (self.hitBounds[0] != self.hitBounds[2] && MathUtil.intersects(GameCanvas.player.bounds, self.hitBounds)
                                    && self.subFrame == 0) {
                                hurtPlayer(self);
                            }
                            if (self.isAnimDone()) {
                                self.timer = MathUtil.random(5, 40);
                                self.resetMotion();
                                self.setAnimState(0, false, false);
                            }
                            break;
                        case 11:
                            // Lunge at 6 px per tick along the aimed heading; the return to idle
                            // applies the frame offset.
                            self.setSpeed(1536, false, false);
                            if (self.hitBounds[0] != self.hitBounds[2] && MathUtil.intersects(GameCanvas.player.bounds, self.hitBounds)
                                    && self.subFrame == 0) {
                                hurtPlayer(self);
                            }
                            if (self.isAnimDone()) {
                                self.timer = MathUtil.random(5, 40);
                                self.resetMotion();
                                self.setAnimState(0, false, true);
                            }
                            break;
                        default:
                            break;
                    }
                    if (canBeHit != 0) {
                        self.checkHits();
                    }
                    break;
                }
            case 12:
                {
                    Actor self = this;
                    int canBeHit = 1;
                    boolean onScreen = self.isOnScreen();
                    if (self.thinkTimer > 0) {
                        self.thinkTimer--;
                    }
                    if (self.state == 0 || self.state == 5) {
                        self.facingLeft = GameCanvas.player.x > self.x;
                    }
                    switch (self.state) {
                        case 0:
                            if (!GameCanvas.dialogActive && InputState.mode == 0 && !SoundPlayer.playing) {
                                if (self.timer > 0) {
                                    self.timer--;
                                }
                                if (self.timer <= 0) {
                                    if (!onScreen) {
                                        self.setAnimState(5, false, false);
                                        self.chooseSlot(false, 0, 8);
                                        break;
                                    }
                                    int attacked = 0;
                                    if (self.thinkTimer > 0) {
                                        attacked = 0;
                                    } else {
                                        int attack9Chance = 60;
                                        int attack10Chance = 0;
                                        int attack11Chance = 80;
                                        if (self.difficulty == 1) {
                                            attack9Chance = 80;
                                            attack10Chance = 90;
                                            attack11Chance = 50;
                                        } else if (self.difficulty == 2) {
                                            attack9Chance = 50;
                                            attack10Chance = 60;
                                            attack11Chance = 90;
                                        }
                                        // Same scheme as type 11, with a 30 to 70 px window for
                                        // the close attacks and slower moves: a 3 px walk and a 5
                                        // px lunge.
                                        int roll = MathUtil.random(0, 99);
                                        if (MathUtil.abs(self.x - GameCanvas.player.x) > 100 && MathUtil.abs(self.y - GameCanvas.player.y) < 25
                                                && roll < attack11Chance) {
                                            self.faceTarget(GameCanvas.player.fixX, self.fixY);
                                            self.setAnimState(11, false, false);
                                            attacked = 1;
                                        } else if (MathUtil.abs(self.x - GameCanvas.player.x) > 30 && MathUtil.abs(self.x - GameCanvas.player.x) < 70
                                                && MathUtil.abs(self.y - GameCanvas.player.y) < 25) {
                                            if (roll < attack9Chance) {
                                                self.setAnimState(9, false, false);
                                                attacked = 1;
                                            } else if (MathUtil.random(0, 99) < attack10Chance) {
                                                self.setAnimState(10, false, false);
                                                attacked = 1;
                                            }
                                        }
                                    }
                                    if (attacked == 0) {
                                        if (MathUtil.random(0, 99) < 90) {
                                            self.setAnimState(5, false, false);
                                            self.chooseSlot(false, 0, 8);
                                            break;
                                        }
                                        self.setAnimState(5, false, false);
                                        self.chooseSlot(true, 0, 8);
                                        break;
                                    }
                                    self.thinkTimer = 20;
                                }
                            }
                            break;
                        case 1:
                            if (self.isAnimDone()) {
                                if (self.hp <= 0) {
                                    self.setAnimState(6, false, false);
                                    break;
                                }
                                self.resetMotion();
                                self.setAnimState(0, false, false);
                            }
                            break;
                        case 2:
                            if (self.height <= 0) {
                                self.setAnimState(6, false, false);
                            }
                            break;
                        case 3:
                            if (self.velH < 0) {
                                self.resetMotion();
                                self.setAnimState(2, false, false);
                            }
                            if (self.height <= 0) {
                                self.setAnimState(6, false, false);
                            }
                            break;
                        case 4:
                            if (self.isAnimDone()) {
                                if (self.hp <= 0) {
                                    self.resetMotion();
                                    self.setAnimState(8, false, true);
                                    break;
                                }
                                self.resetMotion();
                                self.setAnimState(7, false, true);
                            }
                            break;
                        case 5:
                            if (!onScreen) {
                                if (!self.facingLeft) {
                                    self.targetX = GameCanvas.cameraX + 240 - 20 << 8;
                                } else {
                                    self.targetX = GameCanvas.cameraX + 20 << 8;
                                }
                                self.targetY = self.fixY;
                            }
                            self.setSpeed(768, false, false);
                            if (!self.moveTo(self.targetX, self.targetY) && self.targetX != -1 && self.targetY != -1) {
                                break;
                            }
                            self.timer = MathUtil.random(5, 40);
                            self.resetMotion();
                            self.setAnimState(0, false, false);
                            break;
                        case 6:
                            canBeHit = 0;
                            if (self.isAnimDone()) {
                                if (self.hp <= 0) {
                                    self.resetMotion();
                                    self.setAnimState(8, false, false);
                                    break;
                                }
                                self.resetMotion();
                                self.setAnimState(7, false, false);
                            }
                            break;
                        case 7:
                            canBeHit = 0;
                            if (self.isAnimDone()) {
                                self.setAnimState(0, false, false);
                            }
                            break;
                        case 8:
                            self.spawnDust();
                            if (self.isAnimDone()) {
                                self.dropLoot();
                                dropItem(6 + self.refE);
                                self.finishEnemy();
                            }
                            break dispatch;
                        case 9:
                        case 10:
                            if (self.hitBounds[0] != self.hitBounds[2] && MathUtil.intersects(GameCanvas.player.bounds, self.hitBounds)
                                    && self.subFrame == 0) {
                                hurtPlayer(self);
                            }
                            if (self.isAnimDone()) {
                                self.timer = MathUtil.random(5, 40);
                                self.resetMotion();
                                self.setAnimState(0, false, false);
                            }
                            break;
                        case 11:
                            self.setSpeed(1280, false, false);
                            if (self.hitBounds[0] != self.hitBounds[2] && MathUtil.intersects(GameCanvas.player.bounds, self.hitBounds)
                                    && self.subFrame == 0) {
                                hurtPlayer(self);
                            }
                            if (self.isAnimDone()) {
                                self.timer = MathUtil.random(5, 40);
                                self.resetMotion();
                                self.setAnimState(0, false, true);
                            }
                            break;
                        // Recovery from the block that checkHits gives this type against plain
                        // strikes.
                        case 12:
                            if (self.isAnimDone()) {
                                self.timer = MathUtil.random(5, 40);
                                self.setAnimState(0, false, false);
                            }
                            break;
                        default:
                            break;
                    }
                    if (canBeHit != 0) {
                        self.checkHits();
                    }
                    break;
                }
            case 13:
                {
                    Actor self = this;
                    int canBeHit = 1;
                    boolean onScreen = self.isOnScreen();
                    if (self.thinkTimer > 0) {
                        self.thinkTimer--;
                    }
                    if (self.state == 0 || self.state == 5) {
                        self.facingLeft = GameCanvas.player.x > self.x;
                    }
                    switch (self.state) {
                        case 0:
                            if (!GameCanvas.dialogActive && InputState.mode == 0 && !SoundPlayer.playing) {
                                if (self.timer > 0) {
                                    self.timer--;
                                }
                                if (self.timer <= 0) {
                                    if (!onScreen) {
                                        self.setAnimState(5, false, false);
                                        self.chooseSlot(false, 0, 8);
                                        break;
                                    }
                                    int attacked = 0;
                                    if (self.thinkTimer > 0) {
                                        attacked = 0;
                                    } else {
                                        int attack9Chance = 90;
                                        int attack10Chance = 50;
                                        int attack11Chance = 50;
                                        if (self.difficulty == 1) {
                                            attack9Chance = 50;
                                            attack10Chance = 90;
                                            attack11Chance = 70;
                                        } else if (self.difficulty == 2) {
                                            attack9Chance = 70;
                                            attack10Chance = 80;
                                            attack11Chance = 90;
                                        }
                                        // One roll serves three choices: a close attack at 20 to
                                        // 50 px, a throw beyond 60 px, and a clone when below 30
                                        // percent health with fewer than three type-13 enemies
                                        // live.
                                        int roll = MathUtil.random(0, 99);
                                        if (MathUtil.abs(self.x - GameCanvas.player.x) > 20 && MathUtil.abs(self.x - GameCanvas.player.x) < 50
                                                && MathUtil.abs(self.y - GameCanvas.player.y) < 25 && roll < attack9Chance) {
                                            self.setAnimState(9, false, false);
                                            attacked = 1;
                                        } else if (MathUtil.abs(self.x - GameCanvas.player.x) > 60
                                                && MathUtil.abs(self.y - GameCanvas.player.y) < 25 && roll < attack10Chance) {
                                            self.setAnimState(10, false, false);
                                            attacked = 1;
                                        } else if (self.hp < self.maxHp * 30 / 100 && liveType13Count < 3 && roll < attack11Chance) {
                                            self.setAnimState(11, false, false);
                                            attacked = 1;
                                        }
                                    }
                                    if (attacked == 0) {
                                        // Type 13 prefers the near side: 80 percent of its walks
                                        // go there.
                                        if (MathUtil.random(0, 99) < 20) {
                                            self.chooseSlot(false, 0, 8);
                                        } else {
                                            self.chooseSlot(true, 0, 8);
                                        }
                                        self.setAnimState(5, false, false);
                                        break;
                                    }
                                    self.thinkTimer = 20;
                                }
                            }
                            break;
                        case 1:
                            if (self.isAnimDone()) {
                                if (self.hp <= 0) {
                                    self.setAnimState(6, false, false);
                                    break;
                                }
                                self.resetMotion();
                                self.setAnimState(0, false, false);
                            }
                            break;
                        case 2:
                            if (self.height <= 0) {
                                self.setAnimState(6, false, false);
                            }
                            break;
                        case 3:
                            if (self.velH < 0) {
                                self.resetMotion();
                                self.setAnimState(2, false, false);
                            }
                            if (self.height <= 0) {
                                self.setAnimState(6, false, false);
                            }
                            break;
                        case 4:
                            if (self.isAnimDone()) {
                                if (self.hp <= 0) {
                                    self.resetMotion();
                                    self.setAnimState(8, false, true);
                                    break;
                                }
                                self.resetMotion();
                                self.setAnimState(7, false, true);
                            }
                            break;
                        case 5:
                            if (!onScreen) {
                                if (!self.facingLeft) {
                                    self.targetX = GameCanvas.cameraX + 240 - 20 << 8;
                                } else {
                                    self.targetX = GameCanvas.cameraX + 20 << 8;
                                }
                                self.targetY = self.fixY;
                            }
                            self.setSpeed(1024, false, false);
                            if (!self.moveTo(self.targetX, self.targetY) && self.targetX != -1 && self.targetY != -1) {
                                break;
                            }
                            self.timer = MathUtil.random(5, 40);
                            self.resetMotion();
                            self.setAnimState(0, false, false);
                            break;
                        case 6:
                            canBeHit = 0;
                            if (self.isAnimDone()) {
                                if (self.hp <= 0) {
                                    self.resetMotion();
                                    self.setAnimState(8, false, false);
                                    break;
                                }
                                self.resetMotion();
                                self.setAnimState(7, false, false);
                            }
                            break;
                        case 7:
                            canBeHit = 0;
                            if (self.isAnimDone()) {
                                self.setAnimState(0, false, false);
                            }
                            break;
                        case 8:
                            self.spawnDust();
                            if (self.isAnimDone()) {
                                self.dropLoot();
                                dropItem(4 + self.refE);
                                self.finishEnemy();
                            }
                            break dispatch;
                        case 9:
                            if (self.hitBounds[0] != self.hitBounds[2] && MathUtil.intersects(GameCanvas.player.bounds, self.hitBounds)
                                    && self.subFrame == 0) {
                                hurtPlayer(self);
                            }
                            if (self.isAnimDone()) {
                                self.timer = MathUtil.random(5, 40);
                                self.resetMotion();
                                self.setAnimState(0, false, false);
                            }
                            break;
                        case 10:
                            // The first tick of each frame with an attack box throws a type-500
                            // object.
                            if (self.hitBounds[0] != self.hitBounds[2] && self.subFrame == 0) {
                                self.spawnChild(500, LevelData.sheetIds[13], 12, 200, self.x, self.y);
                            }
                            if (self.isAnimDone()) {
                                self.timer = MathUtil.random(5, 40);
                                self.resetMotion();
                                self.setAnimState(0, false, false);
                            }
                            break;
                        case 11:
                            // The clone appears on the last tick of the animation, which is also
                            // when isAnimDone is true, so the return to idle happens on the same
                            // tick.
                            if (self.frameIndex == self.sheet.frameCount(11) - 1
                                    && self.subFrame == self.sheet.frameDuration(11, self.frameIndex) - 1) {
                                self.spawnChild(13, LevelData.sheetIds[13], 0, 200, self.x, self.y);
                                if (self.isAnimDone()) {
                                    self.timer = MathUtil.random(5, 40);
                                    self.resetMotion();
                                    self.setAnimState(0, false, false);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    if (canBeHit != 0) {
                        self.checkHits();
                    }
                    break;
                }
            case 20:
                {
                    Actor self = this;
                    // canBeHit starts at 0 and only states 0 to 3, 8 and 9 set it, so the close
                    // stomp and states 4 to 6 ignore hits.
                    int canBeHit = 0;
                    int canThink = 0;
                    boolean onScreen = self.isOnScreen();
                    if (self.thinkTimer > 0) {
                        self.thinkTimer--;
                    }
                    if (self.state == 0 || self.state == 3) {
                        self.facingLeft = GameCanvas.player.x > self.x;
                    }
                    switch (self.state) {
                        case 0:
                            canBeHit = 1;
                            canThink = 1;
                            if (!GameCanvas.dialogActive && InputState.mode == 0 && !SoundPlayer.playing) {
                                if (self.timer > 0) {
                                    self.timer--;
                                }
                                if (self.timer <= 0) {
                                    // When its timer runs out the boss walks to a random slot: 20
                                    // percent of the time on the near side if on screen, otherwise
                                    // on the far side.
                                    if (MathUtil.random(0, 99) >= 80 && onScreen) {
                                        self.chooseSlot(true, 0, 8);
                                    } else {
                                        self.chooseSlot(false, 0, 8);
                                    }
                                    self.setAnimState(3, false, false);
                                }
                            }
                            break;
                        case 1:
                        case 2:
                            canBeHit = 1;
                            // Hit reactions: a killing hit starts slow motion and leads to state
                            // 4, state 2 also leads to 4, and state 1 returns to idle.
                            if (self.isAnimDone()) {
                                if (self.hp <= 0) {
                                    startSlowMotion(3);
                                    self.setAnimState(4, false, false);
                                } else if (self.state == 2) {
                                    self.setAnimState(4, false, false);
                                } else {
                                    if (self.thinkTimer > 0) {
                                        self.thinkTimer--;
                                    }
                                    self.timer = MathUtil.random(5, 10);
                                    self.resetMotion();
                                    self.setAnimState(0, false, false);
                                }
                            }
                            break;
                        case 3:
                            canBeHit = 1;
                            canThink = 1;
                            // Walks move 3 px per tick until arrival or a blocked target. The boss
                            // then stands and waits for the animation to end.
                            if (!self.moveTo(self.targetX, self.targetY) && self.targetX != -1 && self.targetY != -1) {
                                self.setSpeed(768, false, false);
                                break;
                            }
                            self.resetMotion();
                            if (self.isAnimDone()) {
                                self.timer = MathUtil.random(5, 10);
                                self.setAnimState(0, false, false);
                            }
                            break;
                        // After state 4 the boss either dies through state 6, with slow motion
                        // ended and a shake when refF is set, or recovers through state 5.
                        case 4:
                            if (self.isAnimDone()) {
                                if (self.hp <= 0) {
                                    stopSlowMotion();
                                    if (self.refF != 0) {
                                        InputFlags.startShake(30, 0);
                                    }
                                    self.resetMotion();
                                    self.setAnimState(6, false, false);
                                } else {
                                    self.resetMotion();
                                    self.setAnimState(5, false, false);
                                }
                            }
                            break;
                        case 5:
                            if (self.isAnimDone()) {
                                self.thinkTimer = 0;
                                self.timer = MathUtil.random(5, 10);
                                self.setAnimState(0, false, false);
                            }
                            break;
                        case 6:
                            // Death drops item 0 and ends the boss.
                            if (self.isAnimDone()) {
                                dropItem(0);
                                self.finishEnemy();
                            }
                            break dispatch;
                        case 7:
                            // Close stomp: hurts on contact and shakes the screen.
                            if (self.hitBounds[0] != self.hitBounds[2] && MathUtil.intersects(GameCanvas.player.bounds, self.hitBounds)
                                    && self.subFrame == 0) {
                                hurtPlayer(self);
                                GameCanvas.shake(2);
                            }
                            if (self.isAnimDone()) {
                                self.timer = MathUtil.random(5, 10);
                                self.setAnimState(0, false, false);
                            }
                            break;
                        case 8:
                            canBeHit = 1;
                            // Ground wave: the first tick of each frame with an attack box sends a
                            // type-600 wave; above difficulty 0 the wave uses state 3, which also
                            // sheds debris.
                            if (self.hitBounds[0] != self.hitBounds[2] && self.subFrame == 0) {
                                if (self.difficulty == 0) {
                                    self.spawnChild(600, LevelData.sheetIds[31], 0, 200, self.x, self.y);
                                } else {
                                    self.spawnChild(600, LevelData.sheetIds[31], 3, 200, self.x, self.y);
                                }
                                GameCanvas.shake(2);
                            }
                            if (self.isAnimDone()) {
                                self.timer = MathUtil.random(5, 10);
                                self.setAnimState(0, false, false);
                            }
                            break;
                        case 9:
                            canBeHit = 1;
                            // Slam: hurts within reach and drops a rock on the player, which uses
                            // state 4 above difficulty 0.
                            if (self.hitBounds[0] != self.hitBounds[2] && self.subFrame == 0) {
                                if (MathUtil.intersects(GameCanvas.player.bounds, self.hitBounds) && self.subFrame == 0) {
                                    hurtPlayer(self);
                                }
                                if (self.difficulty == 0) {
                                    self.spawnChild(601, LevelData.sheetIds[31], 1, 200, self.x, self.y);
                                } else {
                                    self.spawnChild(601, LevelData.sheetIds[31], 4, 200, self.x, self.y);
                                }
                                GameCanvas.shake(4);
                            }
                            if (self.isAnimDone()) {
                                // The static extraSlams counter replays the slam. Setting it to 2
                                // gives three slams in a row.
                                if (extraSlams <= 0) {
                                    self.timer = MathUtil.random(5, 10);
                                    self.setAnimState(0, false, false);
                                    break;
                                }
                                extraSlams--;
                                self.setAnimState(9, true, false);
                            }
                            break;
                        default:
                            break;
                    }
                    // Attack choice: the stomp within 80 px and a 20 px row, the ground wave
                    // beyond 70 px within a 30 px row, otherwise a slam. Below a third of health a
                    // slam chains two more when random(0, 2) returns 0. The next choice comes
                    // after 50 to 80 ticks.
                    if (canThink != 0 && onScreen && self.thinkTimer <= 0) {
                        if (MathUtil.abs(self.y - GameCanvas.player.y) < 20 && MathUtil.abs(self.x - GameCanvas.player.x) < 80) {
                            self.resetMotion();
                            self.setAnimState(7, false, false);
                        } else if (MathUtil.abs(self.y - GameCanvas.player.y) < 30 && MathUtil.abs(self.x - GameCanvas.player.x) > 70) {
                            self.resetMotion();
                            self.setAnimState(8, false, false);
                        } else {
                            self.resetMotion();
                            self.setAnimState(9, false, false);
                            if (self.hp < self.maxHp / 3 && MathUtil.random(0, 2) == 0) {
                                extraSlams = 2;
                                self.setAnimState(9, false, false);
                            }
                        }
                        self.thinkTimer = MathUtil.random(50, 80);
                    }
                    if (canBeHit != 0) {
                        self.checkHits();
                    }
                    break;
                }
            case 21:
                updateGuard();
                break;
            case 22:
                updateArcher();
                break;
            case 23:
                updateTurret();
                break;
            case 33:
                {
                    Actor self = this;
                    // Debris: states 2 and 4 appear and then go to state 0, states 0 and 1 hurt on
                    // contact, and spawned pieces count their timer down before fading in state 3;
                    // states 3 and 5 remove themselves when done.
                    if (state != 2 && self.state != 4) {
                        if (self.state != 0 && self.state != 1) {
                            if ((self.state == 3 || self.state == 5) && self.isAnimDone()) {
                                GameCanvas.removeActor(self);
                            }
                        } else {
                            if (self.hitBounds[0] != self.hitBounds[2] && MathUtil.intersects(GameCanvas.player.bounds, self.hitBounds)) {
                                hurtPlayer(self);
                            }
                            if (self.isSpawned) {
                                if (self.timer > 0) {
                                    self.timer--;
                                    return;
                                }
                                self.setAnimState(3, false, false);
                                return;
                            }
                        }
                    } else if (self.isAnimDone()) {
                        self.setAnimState(0, false, false);
                        return;
                    }
                    return;
                }
            case 200:
                {
                    Actor self = this;
                    // Blink once the guard sets the timer: from 6 it shows at 5, hides at 4, shows
                    // at 3, hides at 2, and at 1 clears afterimage and removes itself. With timer
                    // 0 it simply stays.
                    if (timer > 0) {
                        self.timer--;
                        if ((self.timer & 1) == 0) {
                            self.hidden = true;
                            return;
                        }
                        if (self.timer > 1) {
                            self.hidden = false;
                            return;
                        }
                        afterimage = null;
                        GameCanvas.removeActor(self);
                    }
                    return;
                }
            case 201:
                {
                    Actor self = this;
                    if (isAnimDone()) {
                        if (self.state == 4) {
                            self.setAnimState(5, false, false);
                            return;
                        }
                        if (self.state == 7) {
                            self.setAnimState(8, false, false);
                            return;
                        }
                        GameCanvas.removeActor(self);
                    }
                    return;
                }
            case 202:
                {
                    Actor self = this;
                    // When its 400 ticks run out, a minion ends minionsActive and the reversal and
                    // plays its leaving state.
                    if (timer > 0) {
                        self.timer--;
                    } else if (self.state != 21) {
                        minionsActive = false;
                        reverseTicks = 0;
                        self.setAnimState(21, false, false);
                    }
                    // State 18 leads to 19, state 19 waits for minionsActive and then orbits in
                    // 20, and 21 frees the slot when done.
                    if (self.state == 18) {
                        if (self.isAnimDone()) {
                            self.setAnimState(19, false, false);
                            return;
                        }
                    } else if (self.state == 19) {
                        if (minionsActive) {
                            self.setAnimState(20, false, false);
                            return;
                        }
                    } else {
                        if (self.state == 20) {
                            // While orbiting, each minion follows the boss with table offsets
                            // chosen by the tick, except during the boss's dash, and sets
                            // reverseTicks to 2 so the player's controls stay reversed as long as
                            // one orbits.
                            if (minionsActive && self.parent.state != 3) {
                                self.x = self.parent.x + GameTables.minionOffsetX[GameCanvas.tick % GameTables.minionOffsetX.length][self.variant];
                                self.height = GameTables.minionHeight[GameCanvas.tick % GameTables.minionHeight.length][self.variant];
                                self.y = self.parent.y + 1;
                            }
                            reverseTicks = 2;
                            return;
                        }
                        if (self.state == 21 && self.isAnimDone()) {
                            minionCount--;
                            minions[self.variant] = null;
                            GameCanvas.removeActor(self);
                        }
                    }
                    return;
                }
            case 203:
            case 204:
                {
                    Actor self = this;
                    // The type-203 marker sits at the player's spot. After its intro it counts 5
                    // ticks and on the fourth spawns the strike, type 204, in a random state 24 to
                    // 26. The strike hurts on contact, ends the rage, and removes itself and its
                    // marker when done.
                    if (state == 22) {
                        if (self.isAnimDone()) {
                            self.timer = 5;
                            self.setAnimState(23, false, false);
                            return;
                        }
                    } else if (self.state == 23) {
                        if (self.timer > 0) {
                            self.timer--;
                            if (self.timer == 1) {
                                self.spawnChild(204, LevelData.sheetIds[21], MathUtil.random(24, 26), 200, self.x, self.y);
                                return;
                            }
                        }
                    } else if (self.state == 24 || self.state == 25 || self.state == 26) {
                        if (self.hitBounds[0] != self.hitBounds[2] && MathUtil.intersects(GameCanvas.player.bounds, self.hitBounds)) {
                            hurtPlayer(self);
                            rageOn = false;
                        }
                        if (self.isAnimDone()) {
                            GameCanvas.removeActor(self.parent);
                            GameCanvas.removeActor(self);
                        }
                    }
                    return;
                }
            case 300:
                {
                    Actor self = this;
                    // Arrows stay after a hit and hurt on every overlapping tick, but hurtPlayer
                    // does nothing while the player is in hurt state 4.
                    if (MathUtil.intersects(hitBounds, GameCanvas.player.bounds)) {
                        hurtPlayer(self);
                        return;
                    }
                    if (!MathUtil.intersects(GameCanvas.viewRect, self.extentBounds)) {
                        GameCanvas.removeActor(self);
                    }
                    return;
                }
            case 301:
                {
                    Actor self = this;
                    switch (state) {
                        // Cannonball: state 13 leads to 14, which rises until the archer fires it
                        // into state 15; state 16 is the burst.
                        case 13:
                            if (self.isAnimDone()) {
                                self.setAnimState(14, false, false);
                                return;
                            }
                            break;
                        case 14:
                            // It stops rising at 140 px and hovers until fired.
                            if (self.height >= 140) {
                                self.velH = 0;
                                self.resetMotion();
                                return;
                            }
                            break;
                        case 15:
                            // Once fired it sinks 20 px per tick from the velH the archer set,
                            // about 7 ticks from 140 px. It bursts when it reaches the target low
                            // enough or touches the player within 10 px of the ground.
                            if (self.height <= 0) {
                                self.height = 0;
                                self.velH = 0;
                            }
                            if (self.height <= 10 && MathUtil.intersects(self.hitBounds, GameCanvas.player.bounds)) {
                                hurtPlayer(self);
                                self.resetMotion();
                                self.setAnimState(16, false, false);
                                return;
                            }
                            // It homes in on the target the archer set and bursts on arrival when
                            // 10 px up or lower.
                            if (self.moveTo(self.targetX, self.targetY)) {
                                self.resetMotion();
                                if (self.height <= 10) {
                                    self.setAnimState(16, false, false);
                                    return;
                                }
                                break;
                            }
                            // setSpeed keeps the cannonball flying along the heading that moveTo
                            // has just aimed.
                            self.setSpeed(self.speed, false, false);
                            return;
                        case 16:
                            if (self.isAnimDone()) {
                                GameCanvas.removeActor(self);
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 302:
                {
                    Actor self = this;
                    if (MathUtil.intersects(hitBounds, GameCanvas.player.bounds)) {
                        hurtPlayer(self);
                    }
                    if (self.isAnimDone()) {
                        GameCanvas.removeActor(self);
                    }
                    return;
                }
            case 400:
                updateShell();
                return;
            case 500:
                {
                    Actor self = this;
                    // Thrown object: it hits the player when below 100 px and within 25 px across
                    // and 20 px of row, or bursts on reaching the ground.
                    if (state == 12) {
                        if (self.height < 100 && MathUtil.abs(self.x - GameCanvas.player.x) < 25
                                && MathUtil.abs(self.y - GameCanvas.player.y) < 20) {
                            self.velH = 0;
                            self.resetMotion();
                            self.setAnimState(13, false, false);
                            hurtPlayer(self);
                            return;
                        }
                        if (self.height <= 0) {
                            self.velH = 0;
                            self.resetMotion();
                            self.setAnimState(13, false, false);
                            return;
                        }
                    } else if (self.state == 13 && self.isAnimDone()) {
                        GameCanvas.removeActor(self);
                    }
                    return;
                }
            case 600:
                {
                    Actor self = this;
                    if (state == 3) {
                        // (tick & 5) == 0 holds when bits 0 and 2 are clear, two ticks in every
                        // eight; rolls 0 and 1 of 0 to 3 then drop debris.
                        if ((GameCanvas.tick & 5) == 0) {
                            int roll;
                            if ((roll = MathUtil.random(0, 3)) == 0) {
                                self.spawnChild(33, LevelData.sheetIds[33], 2, 200, self.x, self.y);
                            } else if (roll == 1) {
                                self.spawnChild(33, LevelData.sheetIds[33], 4, 200, self.x, self.y);
                            }
                        }
                        // A hit within 20 px across and a 25 px row stops the wave and shakes the
                        // screen.
                        if (MathUtil.abs(self.y - GameCanvas.player.y) < 25 && MathUtil.abs(self.x - GameCanvas.player.x) < 20) {
                            self.resetMotion();
                            self.setAnimState(5, false, false);
                            hurtPlayer(self);
                            GameCanvas.shake(2);
                            return;
                        }
                        // The wave is removed once it is 50 px beyond the far edge of the view.
                        if (!self.facingLeft && self.x < GameCanvas.cameraX - 50
                                || self.facingLeft && self.x > GameCanvas.cameraX + 240 + 50) {
                            GameCanvas.removeActor(self);
                            return;
                        }
                    } else if (self.state == 0) {
                        // In state 0 the wave breaks on the player's attack box without harming
                        // the player; direct contact still hurts.
                        if (MathUtil.intersects(self.bounds, GameCanvas.player.hitBounds)) {
                            self.resetMotion();
                            self.setAnimState(2, false, false);
                        }
                        if (MathUtil.abs(self.y - GameCanvas.player.y) < 25 && MathUtil.abs(self.x - GameCanvas.player.x) < 20) {
                            self.resetMotion();
                            self.setAnimState(2, false, false);
                            hurtPlayer(self);
                            GameCanvas.shake(2);
                            return;
                        }
                        if (!self.facingLeft && self.x < GameCanvas.cameraX - 50
                                || self.facingLeft && self.x > GameCanvas.cameraX + 240 + 50) {
                            GameCanvas.removeActor(self);
                            return;
                        }
                    } else if ((self.state == 5 || self.state == 2) && self.isAnimDone()) {
                        GameCanvas.removeActor(self);
                    }
                    return;
                }
            case 601:
                {
                    Actor self = this;
                    if (state == 4) {
                        // The rock speeds up by 3 px per tick each tick; fixH + velH is the height
                        // it would have next tick.
                        self.velH -= 768;
                        if (self.fixH + self.velH <= 0) {
                            self.velH = 0;
                            self.height = 0;
                            self.resetMotion();
                            self.setAnimState(5, false, false);
                            GameCanvas.shake(2);
                            // On landing it breaks into up to three debris pieces: rolls 0 and 2
                            // spawn one, roll 1 spawns nothing.
                            for (int i = 0; i < 3; i++) {
                                int roll;
                                if ((roll = MathUtil.random(0, 2)) == 0) {
                                    self.spawnChild(33, LevelData.sheetIds[33], 2, 200, self.x, self.y);
                                } else if (roll == 2) {
                                    self.spawnChild(33, LevelData.sheetIds[33], 4, 200, self.x, self.y);
                                }
                            }
                        } else if (self.fixH + self.velH <= 25600 && MathUtil.abs(self.y - GameCanvas.player.y) < 25
                                && MathUtil.abs(self.x - GameCanvas.player.x) < 20) {
                            self.velH = 0;
                            self.height = 100;
                            self.resetMotion();
                            self.setAnimState(5, false, false);
                            hurtPlayer(self);
                            GameCanvas.shake(2);
                            return;
                        }
                    } else if (self.state == 1) {
                        self.velH -= 768;
                        if (self.fixH + self.velH < 0) {
                            self.velH = 0;
                            self.height = 0;
                            self.resetMotion();
                            self.setAnimState(2, false, false);
                            GameCanvas.shake(2);
                            return;
                        }
                        if (self.fixH + self.velH < 25600 && MathUtil.abs(self.y - GameCanvas.player.y) < 25
                                && MathUtil.abs(self.x - GameCanvas.player.x) < 20) {
                            self.velH = 0;
                            self.height = 100;
                            self.resetMotion();
                            self.setAnimState(2, false, false);
                            hurtPlayer(self);
                            GameCanvas.shake(2);
                            return;
                        }
                    } else if ((self.state == 5 || self.state == 2) && self.isAnimDone()) {
                        GameCanvas.removeActor(self);
                    }
                    return;
                }
            case 602:
                {
                    Actor self = this;
                    // Spawner cells wait in states 0 and 3, hurt while firing in 1 and 4, and are
                    // removed after 2 and 5.
                    switch (state) {
                        case 0:
                        case 3:
                            return;
                        case 1:
                            if (MathUtil.intersects(self.hitBounds, GameCanvas.player.bounds)) {
                                hurtPlayer(self);
                            }
                            if (self.isAnimDone()) {
                                self.setAnimState(0, false, false);
                                return;
                            }
                            break;
                        case 2:
                        case 5:
                            if (self.isAnimDone()) {
                                GameCanvas.removeActor(self);
                                return;
                            }
                            break;
                        case 4:
                            if (MathUtil.intersects(self.hitBounds, GameCanvas.player.bounds)) {
                                hurtPlayer(self);
                            }
                            if (self.isAnimDone()) {
                                self.setAnimState(3, false, false);
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 603:
                {
                    Actor self = this;
                    // Trap cells hurt in states 0 to 2 and also trigger their refA target on
                    // contact, then rest in state 3.
                    switch (state) {
                        case 0:
                        case 1:
                        case 2:
                            if (MathUtil.intersects(self.hitBounds, GameCanvas.player.bounds)) {
                                hurtPlayer(self);
                                triggerTarget(self.refA);
                            }
                            if (self.isAnimDone()) {
                                self.setAnimState(3, false, false);
                            }
                            break;
                        case 3:
                            return;
                        default:
                            break;
                    }
                    return;
                }
            default:
                break;
        }
        // Gravity pulls at 9 px per tick per tick while airborne. During the player's skill state
        // 26, on frames not tagged 35, the current gravity is left as it is, so enemies launched
        // without gravity hang at their maxHeight until a frame tagged 35.
        if (height > 0) {
            if (GameCanvas.player.state != 26) {
                gravity = -2304;
            } else if (GameCanvas.player.sheet.frameTag(GameCanvas.player.state, GameCanvas.player.frameIndex) == 35) {
                gravity = -2304;
            }
        }
        // Height stays within 0 to maxHeight, and touching the ground clears vertical motion.
        if (height > maxHeight) {
            height = maxHeight;
        } else if (height < 0) {
            height = 0;
            velH = 0;
            gravity = 0;
        }
        ticksSinceHurt++;
        if (hitThisFrame) {
            ticksSinceHurt = 0;
        }
        // The displayed health bar catches up with the real value a few frames after a hit.
        if (hp != shownHp && ticksSinceHurt > 3) {
            // Example: hp 50 and shownHp 80 lower the bar by 3 to 77; once the gap is under 10 it
            // falls by 1 per tick.
            if (shownHp - hp < 10) {
                shownHp--;
            } else {
                shownHp -= (shownHp - hp) / 10;
            }
            if (shownHp < hp) {
                shownHp = hp;
            }
        }
    }

    /**
     * Ends an enemy: lowers the live counts the arena waits on, counts the kill, fires refA unless
     * a lesson runs, and then either hides it at its start for a later respawn or removes it.
     */
    private void finishEnemy() {
        liveCount--;
        if (type == 13) {
            liveType13Count--;
        }
        killCount++;
        // Clears the skill-C target so the player does not aim at a finished enemy.
        GameCanvas.lastHitEnemy = null;
        if (!lessonActive) {
            triggerTarget(refA);
        }
        if (respawnOnFinish) {
            hidden = true;
            visible = true;
            active = false;
            x = startX;
            y = startY;
            updateShape();
            return;
        }
        GameCanvas.removeActor(this);
    }

    /**
     * Picks one of the nine spots at random as the walk target.
     */
    private void chooseSlot(boolean sameSide, int rangeStart, int rangeEnd) {
        randomSlot = MathUtil.random(0, 8);
        // With sameSide set, the spot is on the enemy's own side of the player. Otherwise it is on
        // the far side. facingLeft is true when the player is to the right.
        if (sameSide) {
            if (!facingLeft) {
                targetX = slotRight[randomSlot][0];
                targetY = slotRight[randomSlot][1];
                return;
            }
            targetX = slotLeft[randomSlot][0];
            targetY = slotLeft[randomSlot][1];
            return;
        }
        if (facingLeft) {
            targetX = slotRight[randomSlot][0];
            targetY = slotRight[randomSlot][1];
            return;
        }
        targetX = slotLeft[randomSlot][0];
        targetY = slotLeft[randomSlot][1];
    }

    /**
     * Tests the position, not the rectangle, against a 240 by 320 view, edges included.
     */
    private boolean isOnScreen() {
        int screenX = x - GameCanvas.cameraX;
        int screenY = y - GameCanvas.cameraY;
        if (screenX < 0) {
            return false;
        }
        if (screenX > 240) {
            return false;
        }
        if (screenY < 0) {
            return false;
        }
        if (screenY > 320) {
            return false;
        }
        return true;
    }

    /**
     * Gathers every hit source touching this actor this tick: the player's attack box, guard
     * projectiles, the decoy and skill B's storm. The last source found sets hitAction, so the
     * storm wins over the decoy, the decoy over guards and guards over the player, while hitCount
     * adds all of them to the combo. A hit then picks a reaction, spawns effects, updates combos
     * and achievements, and applies damage and hit stop.
     */
    private void checkHits() {
        if (!hitsEnabled) {
            return;
        }
        int hitCount = 0;
        int hitAction = -1;
        if (MathUtil.intersects(bounds, GameCanvas.player.hitBounds)) {
            // During skill C the player's frame tag sets the reaction: tag 27 launches, tag 35
            // slams down, and other frames hit as action 26.
            if (GameCanvas.player.state == 26) {
                int tag;
                if ((tag = GameCanvas.player.sheet.frameTag(GameCanvas.player.state, GameCanvas.player.frameIndex)) == 27) {
                    hitCount++;
                    hitAction = 27;
                } else if (tag == 35) {
                    hitCount++;
                    hitAction = 28;
                } else {
                    hitCount++;
                    hitAction = 26;
                }
            } else {
                hitCount++;
                hitAction = GameCanvas.player.state;
            }
        }
        if (guardSlots != null) {
            for (int i = 0; i < guardSlots.length; i++) {
                // A guard projectile is used up on contact.
                if (guardSlots[i] != null && MathUtil.intersects(bounds, guardSlots[i].hitBounds)) {
                    GameCanvas.removeActor(guardSlots[i]);
                    guardSlots[i] = null;
                    hitCount++;
                    hitAction = 13;
                }
            }
        }
        if (decoy != null && MathUtil.intersects(bounds, decoy.hitBounds)) {
            hitCount++;
            hitAction = 17;
        }
        // During skill B (player state 21), once the type-104 actor has started counting stormTicks
        // down, every enemy running checkHits is hit on even ticks, wherever it stands.
        if (GameCanvas.player.state == 21 && stormTicks < 30 && (GameCanvas.tick & 1) == 0) {
            hitCount++;
            hitAction = 21;
        }
        if (hitAction != -1) {
            GameCanvas.lastHitEnemy = this;
            // Except for the turret, a struck actor stops and loses any queued action, and combo
            // strikes 8 to 11 push it 8 px away from the player.
            if (type != 23) {
                resetMotion();
                pendingAction = -1;
                if (hitAction == 8 || hitAction == 9 || hitAction == 10 || hitAction == 11) {
                    x += GameCanvas.player.x > x ? -8 : 8;
                }
            }
            switch (type) {
                case 10:
                case 11:
                case 12:
                case 13:
                    if (hitAction != 26) {
                        if (hitAction == 27) {
                            // Launch: 17920 is 70 px per tick upward, with a 200 px ceiling.
                            velH = 17920;
                            maxHeight = 200;
                            setAnimState(3, true, false);
                            break;
                        }
                        if (hitAction == 28) {
                            // Slam: driven down at 70 px per tick into state 4.
                            velH = -17920;
                            setAnimState(4, true, false);
                            break;
                        }
                        // Grounded enemies use hitReactions and airborne ones use airHitReactions
                        // with the frame offset; every matching row is applied in order.
                        if (state != 2 && state != 3 && state != 4) {
                            // Type 12 blocks plain strikes: any action other than 12, 13, 16, 17
                            // and 21 sets state 12 and returns before damage, effects and combo.
                            if (type == 12 && hitAction != 12 && hitAction != 13 && hitAction != 16 && hitAction != 17
                                    && hitAction != 21) {
                                setAnimState(12, true, false);
                                return;
                            }
                            for (int i = 0; i < GameTables.hitReactions.length; i++) {
                                if (hitAction == GameTables.hitReactions[i][0]) {
                                    setAnimState(GameTables.hitReactions[i][1], true, false);
                                }
                            }
                        } else {
                            for (int i = 0; i < GameTables.airHitReactions.length; i++) {
                                if (hitAction == GameTables.airHitReactions[i][0]) {
                                    setAnimState(GameTables.airHitReactions[i][1], true, true);
                                }
                            }
                        }
                        // The new state sets the launch: state 1 stays grounded, state 2 rises to
                        // 100 px, state 4 to 50 px and state 3 to 250 px, each starting at 70 px
                        // per tick against 9 px per tick of gravity. Unchecked, that climb would
                        // exceed 300 px, so maxHeight sets each peak.
                        if (state == 1) {
                            velH = 0;
                            gravity = 0;
                            maxHeight = 0;
                            break;
                        }
                        if (state == 2) {
                            velH = 17920;
                            gravity = -2304;
                            maxHeight = 100;
                            break;
                        }
                        if (state == 4) {
                            velH = 17920;
                            gravity = -2304;
                            maxHeight = 50;
                            break;
                        }
                        if (state == 3) {
                            velH = 17920;
                            gravity = -2304;
                            maxHeight = 250;
                        }
                        break;
                    }
                    setAnimState(1, true, false);
                    break;
                // The first boss enters state 4 on action 12 without a restart, state 2 on decoy
                // or storm hits, and state 1 on anything else.
                case 20:
                    if (hitAction == 12) {
                        setAnimState(4, false, false);
                        break;
                    }
                    if (hitAction != 17 && hitAction != 21) {
                        if (hitAction != 26) {
                            setAnimState(1, true, false);
                            break;
                        }
                        setAnimState(1, true, false);
                        break;
                    }
                    setAnimState(2, true, false);
                    break;
                // The guard and archer bosses enter state 9 and state 3 on action 12 or a skill-C
                // slam, state 2 on decoy or storm hits, and state 1 otherwise.
                case 21:
                    if (hitAction == 12) {
                        setAnimState(9, false, false);
                        break;
                    }
                    if (hitAction != 17 && hitAction != 21) {
                        if (hitAction == 28) {
                            setAnimState(9, true, false);
                            break;
                        }
                        setAnimState(1, true, false);
                        break;
                    }
                    setAnimState(2, true, false);
                    break;
                case 22:
                    if (hitAction == 12) {
                        setAnimState(3, false, false);
                        break;
                    }
                    if (hitAction != 17 && hitAction != 21) {
                        if (hitAction == 28) {
                            setAnimState(3, true, false);
                            break;
                        }
                        setAnimState(1, true, false);
                        break;
                    }
                    setAnimState(2, true, false);
                    break;
                default:
                    break;
            }
            spawnHitFlash();
            Actor self = this;
            // The impact effect is a temporary child from sheet 8 in layer 300. A child from that
            // sheet is reused, and it is placed on the body: higher for type 13 and at the body
            // centre for the turret.
            if (child == null || self.child.sheet != GameCanvas.getSheet(8)) {
                self.spawnTemp(700, 8, 0, 300);
            }
            if (self.type == 13) {
                self.child.x = self.x;
                self.child.y = self.y;
                self.child.height = self.height + 40;
                self.child.height += 80;
            } else if (self.type == 23) {
                self.child.x = self.bounds[0] + (self.bounds[2] - self.bounds[0] >> 1);
                self.child.y = self.bounds[1] + (self.bounds[3] - self.bounds[1] >> 1);
                self.child.height = 0;
            } else {
                self.child.x = self.x;
                self.child.y = self.y;
                self.child.height = self.height + 40;
            }
            // A random state 0 to 2 varies the impact, and force restarts it on every hit.
            self.child.setAnimState(MathUtil.random(0, 2), true, false);
            self.child.facingLeft = self.facingLeft;
            self.child.visible = false;
            self.child.hidden = false;
            self.child.active = true;
            hitThisFrame = true;
            sinceHit = 0;
            combo += hitCount;
            // comboFlash is only set while it is 0, so a running flash is not restarted.
            if (GameCanvas.comboFlash == 0) {
                GameCanvas.comboFlash = 2;
            }
            if (combo > 999) {
                combo = 999;
            }
            if (bestCombo < combo) {
                bestCombo = combo;
            }
            if (peakCombo < combo) {
                peakCombo = combo;
            }
            // arenaPeakCombo is the highest combo since the last finishArena. dropLoot uses it to
            // pick a loot tier.
            if (arenaPeakCombo < combo) {
                arenaPeakCombo = combo;
            }
            // At most one combo achievement is requested per hit, the highest not yet held first:
            // above 200, above 100, above 40.
            if (!MathUtil.isBitSet(unlockFlags, 8) && combo > 200) {
                GameCanvas.unlockAchievement(8);
            } else if (!MathUtil.isBitSet(unlockFlags, 7) && combo > 100) {
                GameCanvas.unlockAchievement(7);
            } else if (!MathUtil.isBitSet(unlockFlags, 6) && combo > 40) {
                GameCanvas.unlockAchievement(6);
            }
            int dealt = 0;
            // Damage depends on the level of the move used. Actions outside this list deal
            // 0 but still count toward the combo.
            switch (hitAction) {
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 15:
                case 16:
                    dealt = GameConstants.attackDamage[attackLevel];
                    break;
                case 17:
                    dealt = GameConstants.attackDamage[attackLevel] * 50 / 100;
                    break;
                case 21:
                    dealt = GameConstants.skillBDamage[skillBLevel];
                    break;
                case 26:
                case 27:
                case 28:
                    dealt = GameConstants.skillCDamage[skillCLevel];
                    break;
                default:
                    break;
            }
            // A roll under critChance for the attack level doubles the damage and shakes the
            // screen, and skill damage can be doubled too: 12 becomes 24.
            if (MathUtil.random(0, 99) < GameConstants.critChance[attackLevel]) {
                GameCanvas.shake(2);
                dealt <<= 1;
            }
            this.hp -= dealt;
            if (this.hp < 0) {
                this.hp = 0;
            }
            // Hit stop comes from the first hitStops row for this action: column 1 holds the
            // player's ticks, column 2 this actor's, column 3 a shake strength. Without a matching
            // row both stay 0.
            GameCanvas.player.hitStopTicks = 0;
            hitStopTicks = 0;
            for (int i = 0; i < GameConstants.hitStops.length; i++) {
                if (hitAction == GameConstants.hitStops[i][0]) {
                    if (GameConstants.hitStops[i][3] > 0) {
                        GameCanvas.shake(GameConstants.hitStops[i][3]);
                    }
                    GameCanvas.player.hitStopTicks = GameConstants.hitStops[i][1];
                    hitStopTicks = GameConstants.hitStops[i][2];
                    return;
                }
            }
        }
    }

    /**
     * Boss type 21, a teleporting fighter that summons minions and calls down strikes. A queued
     * summon runs first: on level 1 a sound and then a dialog play once each before state 15, and
     * each step returns so only one happens per tick.
     */
    private void updateGuard() {
        int canBeHit = 0;
        int canThink = 0;
        boolean onScreen = isOnScreen();
        if (pendingAction == 15) {
            if (!GameCanvas.dialogActive && InputState.mode == 0 && !SoundPlayer.playing) {
                if (!summonSoundPlayed && GameCanvas.level == 1) {
                    SoundPlayer.play(1, 146, 146);
                    summonSoundPlayed = true;
                    return;
                }
                if (!summonDialogShown && GameCanvas.level == 1) {
                    GameCanvas.dialogLine = 0;
                    GameCanvas.dialogId = 124;
                    GameCanvas.dialogActive = true;
                    summonDialogShown = true;
                    return;
                }
                if (state != 15) {
                    resetMotion();
                    pendingAction = -1;
                    setAnimState(15, false, false);
                }
                return;
            }
            return;
        }
        // After the first marker from state 16, another marker lands on the player every 8 ticks
        // until rageCount reaches 3 or a strike hits.
        if (rageTimer <= 0 && rageCount > 0 && rageOn) {
            spawnChild(203, LevelData.sheetIds[21], 22, 100, GameCanvas.player.x, GameCanvas.player.y);
            rageTimer = 8;
            if (++rageCount >= 3) {
                rageOn = false;
            }
        }
        if (thinkTimer > 0) {
            thinkTimer--;
            // While the minions are active every fourth tick gives back the tick just counted, so
            // these timers run at three quarters speed.
            if (minionsActive && (GameCanvas.tick & 3) == 0) {
                thinkTimer++;
            }
        }
        if (summonTimer > 0) {
            summonTimer--;
        }
        if (rageCooldown > 0) {
            rageCooldown--;
            if (minionsActive && (GameCanvas.tick & 3) == 0) {
                rageCooldown++;
            }
        }
        if (rageTimer > 0) {
            rageTimer--;
        }
        if (state == 0) {
            facingLeft = GameCanvas.player.x > this.x;
        }
        switch (state) {
            case 0:
                canBeHit = 1;
                canThink = 1;
                if (!GameCanvas.dialogActive && InputState.mode == 0 && !SoundPlayer.playing) {
                    // When the player is attacking within 140 px and a 30 px row and no minions
                    // are out, half the time the boss dashes at 20 px per tick for 2 to 3 ticks
                    // and keeps going until it is more than 140 px from the player.
                    if (!minionsActive && (GameCanvas.player.state == 8 || GameCanvas.player.state == 9
                            || GameCanvas.player.state == 10 || GameCanvas.player.state == 11
                            || GameCanvas.player.state == 12 || GameCanvas.player.state == 13
                            || GameCanvas.player.state == 15 || GameCanvas.player.state == 16)
                            && MathUtil.abs(this.x - GameCanvas.player.x) < 140
                            && MathUtil.abs(this.y - GameCanvas.player.y) < 30 && MathUtil.random(0, 99) < 50) {
                        timer = MathUtil.random(2, 3);
                        angle = facingLeft ? 180 : 0;
                        resetMotion();
                        setAnimState(6, false, false);
                    } else {
                        if (timer > 0) {
                            timer--;
                        }
                        // On screen and inside the play band, y from 180 to 20 px above the map
                        // bottom, it drifts at 0 to 2 px per tick in random directions; otherwise
                        // it walks toward the player at 4 px per tick.
                        if (onScreen && this.y >= 180 && this.y <= GameCanvas.mapHeight - 20) {
                            if (timer <= 0) {
                                timer = MathUtil.random(0, 20);
                                setSpeed(MathUtil.random(0, 512), false, false);
                                if ((GameCanvas.tick & 1) == 0) {
                                    angle = MathUtil.random(0, 359);
                                }
                            }
                        } else {
                            faceTarget(GameCanvas.player.fixX, GameCanvas.player.fixY);
                            setSpeed(1024, false, false);
                        }
                    }
                }
                break;
            case 1:
            case 2:
                canBeHit = 1;
                if (isAnimDone()) {
                    if (hp <= 0) {
                        startSlowMotion(3);
                        setAnimState(9, false, false);
                    } else {
                        if (state != 2) {
                            if (thinkTimer > 0) {
                                thinkTimer--;
                            }
                            resetMotion();
                            setAnimState(0, false, false);
                            break;
                        }
                        setAnimState(9, false, false);
                    }
                }
                break;
            case 3:
                // Dash: the afterimage is left at the start, and the boss moves 40 px per tick
                // leaving trail effects. On arrival it attacks if the player is still within 20 px
                // across and 10 px deep of the target; otherwise it swaps places with the
                // afterimage.
                if (frameIndex == 0 && afterimage == null) {
                    spawnChild(200, LevelData.sheetIds[21], state, 200, this.x, this.y);
                }
                setSpeed(10240, false, false);
                spawnChild(201, LevelData.sheetIds[21], 4, 200, this.x, this.y);
                if (moveTo(targetX, targetY)) {
                    resetMotion();
                    if (MathUtil.abs(GameCanvas.player.fixX - targetX) <= 5120 && MathUtil.abs(GameCanvas.player.fixY - targetY) <= 2560) {
                        if (afterimage != null) {
                            afterimage.timer = 6;
                        }
                        if (MathUtil.random(0, 99) < 50) {
                            setAnimState(14, false, false);
                        } else {
                            setAnimState(13, false, false);
                        }
                    } else {
                        thinkTimer = MathUtil.random(30, 50);
                        if (afterimage != null) {
                            // Swap places with the afterimage.
                            int oldX = this.x;
                            int oldY = this.y;
                            this.x = afterimage.x;
                            this.y = afterimage.y;
                            afterimage.x = oldX;
                            afterimage.y = oldY;
                            afterimage.timer = 6;
                        }
                        setAnimState(0, false, false);
                    }
                }
                break;
            case 6:
                setSpeed(5120, false, false);
                spawnChild(201, LevelData.sheetIds[21], 7, 200, this.x, this.y);
                if (timer > 0) {
                    timer--;
                    break;
                }
                if (MathUtil.abs(this.x - GameCanvas.player.x) > 140) {
                    resetMotion();
                    setAnimState(0, false, false);
                }
                break;
            case 9:
                if (isAnimDone()) {
                    if (hp <= 0) {
                        stopSlowMotion();
                        if (refF != 0) {
                            InputFlags.startShake(30, 0);
                        }
                        resetMotion();
                        setAnimState(11, false, false);
                    } else {
                        resetMotion();
                        setAnimState(10, false, false);
                    }
                }
                break;
            case 10:
                if (isAnimDone()) {
                    thinkTimer = 0;
                    setAnimState(0, false, false);
                }
                break;
            case 11:
                if (isAnimDone()) {
                    for (int i = 0; i < 6; i++) {
                        if (minions[i] != null) {
                            minions[i].setAnimState(21, false, false);
                        }
                    }
                    dropItem(1);
                    finishEnemy();
                }
                return;
            case 12:
                canBeHit = 1;
                // Wind-up before a planned action. A dash aims at a point 20 px from the player on
                // the boss's side.
                if (isAnimDone()) {
                    if (pendingAction == 3) {
                        targetX = facingLeft ? GameCanvas.player.fixX - 5120 : GameCanvas.player.fixX + 5120;
                        targetY = GameCanvas.player.fixY;
                        faceTarget(targetX, targetY);
                    }
                    if (pendingAction != -1) {
                        setAnimState(pendingAction, false, false);
                        pendingAction = -1;
                    }
                }
                break;
            case 13:
            case 14:
                if (hitBounds[0] != hitBounds[2] && MathUtil.intersects(GameCanvas.player.bounds, hitBounds) && subFrame == 0) {
                    hurtPlayer(this);
                    GameCanvas.shake(2);
                }
                if (isAnimDone()) {
                    thinkTimer = MathUtil.random(30, 50);
                    setAnimState(0, false, false);
                }
                break;
            case 15:
                // One minion every third tick until six are out; then the minions go active.
                if (timer > 0) {
                    timer--;
                } else if (minionCount < 6 && minions[minionCount] == null) {
                    timer = 2;
                    spawnChild(202, LevelData.sheetIds[21], 18, 200, this.x, this.y);
                }
                if (minionCount == 6 && isAnimDone()) {
                    minionsActive = true;
                    thinkTimer = MathUtil.random(30, 50);
                    setAnimState(0, false, false);
                }
                break;
            case 16:
                if (frameIndex == 0) {
                    spawnChild(203, LevelData.sheetIds[21], 22, 100, GameCanvas.player.x, GameCanvas.player.y);
                    rageTimer = 8;
                    rageCount++;
                }
                if (isAnimDone()) {
                    setAnimState(17, false, false);
                }
                break;
            case 17:
                // After the rage ends, the cooldown depends on health: 150 ticks at 30 percent or
                // less, 300 at 50 percent or less, otherwise 600.
                if (!rageOn) {
                    thinkTimer = MathUtil.random(30, 50);
                    if (hp <= maxHp * 30 / 100) {
                        rageCooldown = 150;
                        setAnimState(0, false, false);
                        break;
                    }
                    if (hp <= maxHp * 50 / 100) {
                        rageCooldown = 300;
                        setAnimState(0, false, false);
                        break;
                    }
                    rageCooldown = 600;
                    setAnimState(0, false, false);
                }
                break;
            default:
                break;
        }
        // Priority: rage at 70 percent health once cooled down; then the 70, 50 and 30 percent
        // summons once each with no minions left; then repeated summons; then a melee wind-up at
        // 40 to 90 px, or a dash beyond 40 px.
        if (canThink != 0 && onScreen && thinkTimer <= 0) {
            if (rageCooldown <= 0 && hp <= maxHp * 70 / 100) {
                resetMotion();
                rageCount = 0;
                rageOn = true;
                setAnimState(16, false, false);
            } else if (!summon70Done && hp <= maxHp * 70 / 100 && hp > maxHp * 50 / 100 && minionCount == 0) {
                summon70Done = true;
                timer = 2;
                summonTimer = difficulty == 0 ? 900 : 800;
                resetMotion();
                pendingAction = 15;
                setAnimState(0, false, false);
            } else if (!summon50Done && hp <= maxHp * 50 / 100 && hp > maxHp * 30 / 100 && minionCount == 0) {
                summon50Done = true;
                timer = 2;
                summonTimer = difficulty == 0 ? 900 : 800;
                resetMotion();
                pendingAction = 15;
                setAnimState(0, false, false);
            } else if (!summon30Done && hp <= maxHp * 30 / 100 && minionCount == 0) {
                summon30Done = true;
                timer = 2;
                summonTimer = difficulty == 0 ? 900 : 800;
                resetMotion();
                pendingAction = 15;
                setAnimState(0, false, false);
            } else if (summon30Done && summonTimer <= 0 && minionCount == 0) {
                // After the third threshold, summons repeat each time summonTimer runs out (900 or
                // 800 ticks) and no minion is left.
                timer = 2;
                summonTimer = difficulty == 0 ? 900 : 800;
                resetMotion();
                pendingAction = 15;
                setAnimState(0, false, false);
            } else if (MathUtil.abs(this.x - GameCanvas.player.x) > 40 && MathUtil.abs(this.x - GameCanvas.player.x) < 90
                    && MathUtil.abs(this.y - GameCanvas.player.y) < 25) {
                if (MathUtil.random(0, 99) < 50) {
                    resetMotion();
                    pendingAction = 14;
                    setAnimState(12, false, false);
                } else {
                    resetMotion();
                    pendingAction = 13;
                    setAnimState(12, false, false);
                }
            } else if (MathUtil.abs(this.x - GameCanvas.player.x) > 40) {
                resetMotion();
                pendingAction = 3;
                setAnimState(12, false, false);
            }
        }
        if (canBeHit != 0) {
            checkHits();
        }
    }

    /**
     * Boss type 22, a ranged fighter that runs to the screen edges to shoot, fires a cannonball,
     * teleports behind the player and sends shockwaves at health thresholds.
     */
    private void updateArcher() {
        int canBeHit = 0;
        int canThink = 0;
        boolean onScreen = isOnScreen();
        if (thinkTimer > 0) {
            thinkTimer--;
        }
        if (volleyCooldown > 0) {
            volleyCooldown--;
        }
        if (state == 0) {
            facingLeft = GameCanvas.player.x > x;
        }
        switch (state) {
            case 0:
                canBeHit = 1;
                canThink = 1;
                if (!GameCanvas.dialogActive && InputState.mode == 0 && !SoundPlayer.playing) {
                    if (timer > 0) {
                        timer--;
                    }
                    if (onScreen && y >= 180 && y <= GameCanvas.mapHeight - 20) {
                        if (timer <= 0) {
                            timer = MathUtil.random(0, 20);
                            setSpeed(MathUtil.random(0, 512), false, false);
                            if ((GameCanvas.tick & 1) == 0) {
                                angle = MathUtil.random(0, 359);
                            }
                        }
                        break;
                    }
                    faceTarget(GameCanvas.player.fixX, GameCanvas.player.fixY);
                    setSpeed(1024, false, false);
                }
                break;
            case 1:
            case 2:
                canBeHit = 1;
                if (isAnimDone()) {
                    if (hp <= 0) {
                        startSlowMotion(3);
                        setAnimState(3, false, false);
                        break;
                    }
                    if (state == 2) {
                        setAnimState(3, false, false);
                        break;
                    }
                    if (thinkTimer > 0) {
                        thinkTimer--;
                    }
                    resetMotion();
                    setAnimState(0, false, false);
                }
                break;
            case 3:
                if (isAnimDone()) {
                    if (hp <= 0) {
                        resetMotion();
                        stopSlowMotion();
                        if (refF != 0) {
                            InputFlags.startShake(30, 0);
                        }
                        setAnimState(22, false, false);
                        break;
                    }
                    resetMotion();
                    setAnimState(4, false, false);
                }
                break;
            case 4:
                if (isAnimDone()) {
                    thinkTimer = 0;
                    setAnimState(0, false, false);
                }
                break;
            case 5:
                canBeHit = 1;
                // Run and shoot, marked by pendingAction 6. The first run goes at 15 px per tick
                // to 15 px inside the edge away from the player, at world y 200. Later shots step
                // down that edge at 10 px per tick while timer runs from 5 to -1, six ticks or 60
                // px, then shoot.
                if (pendingAction == 6) {
                    if (playerOnRight) {
                        facingLeft = true;
                        if (runShotCount == 0) {
                            if (moveTo(GameCanvas.cameraX + 15 << 8, 51200)) {
                                x = GameCanvas.cameraX + 15;
                                resetMotion();
                                runShotCount++;
                                setAnimState(6, false, false);
                                pendingAction = -1;
                                break;
                            }
                            setSpeed(3840, false, false);
                            break;
                        }
                        if (timer < 0) {
                            x = GameCanvas.cameraX + 15;
                            resetMotion();
                            runShotCount++;
                            setAnimState(6, false, false);
                            pendingAction = -1;
                            break;
                        }
                        timer--;
                        x = GameCanvas.cameraX + 15;
                        angle = 90;
                        setSpeed(2560, false, false);
                        break;
                    }
                    facingLeft = false;
                    if (runShotCount == 0) {
                        if (moveTo(GameCanvas.cameraX + 240 - 15 << 8, 51200)) {
                            x = GameCanvas.cameraX + 240 - 15;
                            resetMotion();
                            runShotCount++;
                            setAnimState(6, false, false);
                            pendingAction = -1;
                            break;
                        }
                        setSpeed(3840, false, false);
                        break;
                    }
                    if (timer < 0) {
                        x = GameCanvas.cameraX + 240 - 15;
                        resetMotion();
                        runShotCount++;
                        setAnimState(6, false, false);
                        pendingAction = -1;
                        break;
                    }
                    timer--;
                    x = GameCanvas.cameraX + 240 - 15;
                    angle = 90;
                    setSpeed(2560, false, false);
                    break;
                }
                if (isAnimDone() && pendingAction != -1) {
                    setAnimState(pendingAction, false, false);
                    pendingAction = -1;
                }
                break;
            case 6:
                // The arrow leaves on the first tick of frame 1; after three shots the archer
                // returns to idle.
                if (frameIndex == 1 && subFrame == 0) {
                    spawnChild(300, LevelData.sheetIds[22], 7, 200, x, y);
                }
                if (isAnimDone()) {
                    if (runShotCount < 3) {
                        timer = 5;
                        setAnimState(5, false, false);
                        pendingAction = 6;
                        break;
                    }
                    runShotCount = 0;
                    thinkTimer = MathUtil.random(30, 50);
                    setAnimState(0, false, false);
                }
                break;
            case 8:
                if (MathUtil.intersects(GameCanvas.player.bounds, hitBounds) && subFrame == 0) {
                    hurtPlayer(this);
                    GameCanvas.shake(2);
                }
                if (isAnimDone()) {
                    thinkTimer = MathUtil.random(30, 50);
                    setAnimState(0, false, false);
                }
                break;
            case 9:
                if (isAnimDone()) {
                    // Reappears 80 px behind the player, on the side the player faces away from,
                    // turned toward the player, and follows with a close attack.
                    x = GameCanvas.player.facingLeft ? GameCanvas.player.x + 80 : GameCanvas.player.x - 80;
                    y = GameCanvas.player.y;
                    facingLeft = !GameCanvas.player.facingLeft;
                    setAnimState(10, false, false);
                }
                break;
            case 10:
                if (isAnimDone()) {
                    setAnimState(8, false, false);
                }
                break;
            case 11:
                if (frameIndex == 1 && subFrame == 0) {
                    // A new cannonball replaces the old one, which is told to burst.
                    if (cannonRef != null) {
                        cannonRef.setAnimState(16, false, false);
                    }
                    spawnChild(301, LevelData.sheetIds[22], 13, 200, x, y);
                }
                if (isAnimDone()) {
                    setAnimState(12, false, false);
                }
                break;
            case 12:
                if (frameIndex == 1 && subFrame == 0 && cannonRef != null) {
                    // Fires the cannonball at a point 2 px below the player, sinking 20 px per
                    // tick and flying 20 px per tick.
                    cannonRef.targetX = GameCanvas.player.fixX;
                    cannonRef.targetY = GameCanvas.player.fixY + 512;
                    cannonRef.velH = -5120;
                    cannonRef.speed = 5120;
                    cannonRef.setAnimState(15, false, false);
                }
                if (isAnimDone()) {
                    thinkTimer = MathUtil.random(30, 50);
                    setAnimState(0, false, false);
                }
                break;
            case 17:
                // Each tick with an attack box sends a pair of shockwaves 40 px further out than
                // the last: 30, 70, 110 px to each side.
                if (hitBounds[0] != hitBounds[2]) {
                    spawnChild(302, LevelData.sheetIds[22], 18, 200, x + 30 + 40 * shockwaveCount, y);
                    spawnChild(302, LevelData.sheetIds[22], 18, 200, x - 30 - 40 * shockwaveCount, y);
                    shockwaveCount++;
                }
                if (isAnimDone()) {
                    thinkTimer = MathUtil.random(30, 50);
                    setAnimState(0, false, false);
                }
                break;
            case 22:
                if (isAnimDone()) {
                    finishEnemy();
                }
                return;
            default:
                break;
        }
        // Priority: the health-threshold volleys, then repeat volleys every 200 or 100 ticks, the
        // cannon at 20 or 30 percent, run and shoot at 50 percent, a close attack within 100 px,
        // else a teleport.
        if (canThink != 0 && onScreen && thinkTimer <= 0) {
            int cannonChance = difficulty == 0 ? 20 : 30;
            if (!volley70Done && hp <= maxHp * 70 / 100 && hp > maxHp * 50 / 100) {
                volley70Done = true;
                volleyCooldown = difficulty == 0 ? 200 : 100;
                shockwaveCount = 0;
                resetMotion();
                setAnimState(17, false, false);
            } else if (!volley50Done && hp <= maxHp * 50 / 100 && hp > maxHp * 30 / 100) {
                volley50Done = true;
                volleyCooldown = difficulty == 0 ? 200 : 100;
                shockwaveCount = 0;
                resetMotion();
                setAnimState(17, false, false);
            } else if (!volley30Done && hp <= maxHp * 30 / 100) {
                volley30Done = true;
                volleyCooldown = difficulty == 0 ? 200 : 100;
                shockwaveCount = 0;
                resetMotion();
                setAnimState(17, false, false);
            } else if (volley30Done && volleyCooldown <= 0) {
                volleyCooldown = difficulty == 0 ? 200 : 100;
                shockwaveCount = 0;
                resetMotion();
                setAnimState(17, false, false);
            } else if (MathUtil.random(0, 99) < cannonChance) {
                resetMotion();
                setAnimState(11, false, false);
            } else if (MathUtil.random(0, 99) < 50) {
                resetMotion();
                runShotCount = 0;
                if (GameCanvas.player.x > GameCanvas.cameraX + 120) {
                    playerOnRight = true;
                } else {
                    playerOnRight = false;
                }
                pendingAction = 6;
                setAnimState(5, false, false);
            } else if (MathUtil.abs(x - GameCanvas.player.x) < 100 && MathUtil.abs(y - GameCanvas.player.y) < 25) {
                resetMotion();
                pendingAction = 8;
                setAnimState(5, false, false);
            } else {
                resetMotion();
                setAnimState(9, false, false);
            }
        }
        if (canBeHit != 0) {
            checkHits();
        }
    }

    /**
     * Boss type 23, a fixed turret that sends reinforcements, strikes left or right and fires
     * shell barrages; it can only be hurt in the pauses after a strike.
     */
    private void updateTurret() {
        int canBeHit = 0;
        int canThink = 0;
        if (thinkTimer > 0) {
            thinkTimer--;
        }
        if (reinforceCooldown > 0) {
            reinforceCooldown--;
        }
        if (barrageCooldown > 0) {
            barrageCooldown--;
        }
        // On death every ordinary enemy ends with it: active ones drop to 0 hp and state 6, and
        // dormant ones inside its bounds are removed.
        if (state != 12 && state != 11 && hp <= 0) {
            for (int i = 0; i < GameCanvas.actorCount; i++) {
                if (GameCanvas.actors[i] != null && (GameCanvas.actors[i].type == 10 || GameCanvas.actors[i].type == 12
                        || GameCanvas.actors[i].type == 11 || GameCanvas.actors[i].type == 13)) {
                    if (GameCanvas.actors[i].active) {
                        GameCanvas.actors[i].hp = 0;
                        GameCanvas.actors[i].setAnimState(6, false, false);
                    } else if (GameCanvas.actors[i].visible && MathUtil.intersects(bounds, GameCanvas.actors[i].bounds)) {
                        GameCanvas.removeActor(GameCanvas.actors[i]);
                    }
                }
            }
            resetMotion();
            startSlowMotion(3);
            setAnimState(11, false, false);
        }
        switch (state) {
            case 0:
                canThink = 1;
                if (!GameCanvas.dialogActive && InputState.mode == 0 && !SoundPlayer.playing && reinforceCooldown <= 0) {
                    // A new enemy is spawned only when no enemy but the turret is live. The
                    // 100-tick cooldown restarts either way.
                    if (liveCount <= 1) {
                        int kind = MathUtil.random(10, 12);
                        int statsRow = 0;
                        // The reinforcement is built dormant and then activated; createEntity made
                        // it active, so active is cleared first, or activate would return without
                        // counting it live.
                        spawnChild(kind, LevelData.sheetIds[kind], 0, 200, x, y);
                        // Placed 50 to 100 px to either side by tick parity and 50 to 100 px
                        // lower, with stat level 34 to 39 and difficulty 1 or 2.
                        int offset = MathUtil.random(50, 100);
                        current.x += (GameCanvas.tick & 1) == 0 ? offset : -offset;
                        current.y += MathUtil.random(50, 100);
                        // refA -1 triggers nothing on death, since triggerTarget needs a positive
                        // id.
                        current.refA = -1;
                        current.variant = MathUtil.random(34, 39);
                        current.difficulty = MathUtil.random(1, 2);
                        // The palette is the last nonzero entry of that type's palette table.
                        if (kind == 10) {
                            for (int i = 0; i < GameCanvas.palettes10.length; i++) {
                                if (GameCanvas.palettes10[i] != 0) {
                                    current.refE = i;
                                }
                            }
                            statsRow = 0;
                        } else if (kind == 11) {
                            for (int i = 0; i < GameCanvas.palettes11.length; i++) {
                                if (GameCanvas.palettes11[i] != 0) {
                                    current.refE = i;
                                }
                            }
                            statsRow = 2;
                        } else if (kind == 12) {
                            for (int i = 0; i < GameCanvas.palettes12.length; i++) {
                                if (GameCanvas.palettes12[i] != 0) {
                                    current.refE = i;
                                }
                            }
                            statsRow = 1;
                        } else if (kind == 13) {
                            for (int i = 0; i < GameCanvas.palettes13.length; i++) {
                                if (GameCanvas.palettes13[i] != 0) {
                                    current.refE = i;
                                }
                            }
                            statsRow = 3;
                        }
                        current.maxHp = GameCanvas.enemyStats[statsRow][0][current.variant];
                        current.damage = GameCanvas.enemyStats[statsRow][2][current.variant];
                        current.hidden = true;
                        current.visible = true;
                        current.active = false;
                        current.activate(false);
                    }
                    reinforceCooldown = 100;
                }
                break;
            case 1:
                // Strike to the left (state 1) or right (state 3): it shakes while the attack box
                // is live, then the turret pauses 40 ticks in a hittable state before 60 ticks of
                // cooldown.
                if (hitBounds[0] != hitBounds[2]) {
                    GameCanvas.shake(4);
                }
                if (MathUtil.intersects(GameCanvas.player.bounds, hitBounds) && subFrame == 0) {
                    hurtPlayer(this);
                }
                if (isAnimDone()) {
                    timer = 40;
                    setAnimState(2, false, false);
                }
                break;
            case 2:
                canBeHit = 1;
                if (timer > 0) {
                    timer--;
                    break;
                }
                thinkTimer = 60;
                setAnimState(0, false, false);
                break;
            case 3:
                if (hitBounds[0] != hitBounds[2]) {
                    GameCanvas.shake(4);
                }
                if (MathUtil.intersects(GameCanvas.player.bounds, hitBounds) && subFrame == 0) {
                    hurtPlayer(this);
                }
                if (isAnimDone()) {
                    timer = 40;
                    setAnimState(4, false, false);
                }
                break;
            case 4:
                canBeHit = 1;
                if (timer > 0) {
                    timer--;
                    break;
                }
                thinkTimer = 60;
                setAnimState(0, false, false);
                break;
            case 5:
                if (isAnimDone()) {
                    barrageCooldown = 250;
                    timer = 60;
                    setAnimState(6, false, false);
                }
                break;
            // Barrage over 60 ticks: on every even tick a shell drops inside the arena, in the
            // lower 120 px of the view, and on every eighth tick a falling shell of state 10
            // starts just below the view, 30 and 7 shells in all. The next barrage waits 250
            // ticks.
            case 6:
                if (timer > 0) {
                    if (timer % 2 == 0) {
                        int dropX = MathUtil.random(GameCanvas.arena.bounds[0], GameCanvas.arena.bounds[2]);
                        int dropY = MathUtil.random(GameCanvas.cameraY + 320 - 120, GameCanvas.cameraY + 320);
                        spawnChild(400, LevelData.sheetIds[23], 7, 200, dropX, dropY);
                    }
                    if ((timer & 7) == 0) {
                        int dropX = MathUtil.random(GameCanvas.cameraX, GameCanvas.cameraX + 240);
                        int dropY = GameCanvas.cameraY + 320 + 1;
                        spawnChild(400, LevelData.sheetIds[23], 10, 200, dropX, dropY);
                    }
                    timer--;
                    break;
                }
                setAnimState(0, false, false);
                break;
            case 11:
                if (isAnimDone()) {
                    stopSlowMotion();
                    if (refF != 0) {
                        InputFlags.startShake(30, 0);
                    }
                    setAnimState(12, false, false);
                }
                break;
            case 12:
                if (isAnimDone()) {
                    dropItem(2);
                    finishEnemy();
                }
                return;
            default:
                break;
        }
        // A barrage when cooled down, otherwise a strike toward the player's side; nothing when
        // the player stands level with it.
        if (canThink != 0 && thinkTimer <= 0) {
            if (barrageCooldown <= 0) {
                setAnimState(5, false, false);
            } else if (GameCanvas.player.x > x) {
                setAnimState(3, false, false);
            } else if (GameCanvas.player.x < x) {
                setAnimState(1, false, false);
            }
        }
        if (canBeHit != 0) {
            checkHits();
        }
    }

    /**
     * State-7 shells fall with an extra 3 px per tick per tick, hurt the player when within 100 px
     * of the ground and close, and land into states 8 and 9, which hurt on contact until they end.
     * State-10 shells only fall and vanish at the ground.
     */
    private void updateShell() {
        switch (state) {
            case 7:
                velH -= 768;
                if (fixH + velH <= 0) {
                    velH = 0;
                    height = 0;
                    GameCanvas.shake(2);
                    resetMotion();
                    setAnimState(8, false, false);
                    return;
                }
                if (fixH + velH <= 25600 && MathUtil.abs(y - GameCanvas.player.y) < 25 && MathUtil.abs(x - GameCanvas.player.x) < 20) {
                    hurtPlayer(this);
                    GameCanvas.shake(2);
                    return;
                }
                break;
            case 8:
                if (MathUtil.intersects(hitBounds, GameCanvas.player.bounds)) {
                    hurtPlayer(this);
                }
                if (isAnimDone()) {
                    setAnimState(9, false, false);
                    return;
                }
                break;
            case 9:
                if (MathUtil.intersects(hitBounds, GameCanvas.player.bounds)) {
                    hurtPlayer(this);
                }
                if (isAnimDone()) {
                    GameCanvas.removeActor(this);
                    return;
                }
                break;
            case 10:
                velH -= 768;
                if (fixH + velH <= 0) {
                    GameCanvas.removeActor(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Spawner area. It runs while the player is within 240 px of either edge. On entry it lays its
     * cells and starts firing groups in turn; when the player leaves, its cells are sent to their
     * removal state and the area goes dormant until the player returns.
     */
    private void updateSpawner() {
        if (MathUtil.abs(GameCanvas.player.x - bounds[0]) >= 240 && MathUtil.abs(GameCanvas.player.x - bounds[2]) >= 240) {
            if (spawnActive) {
                Actor self = this;
                for (int i = 0; i < GameCanvas.actorCount; i++) {
                    Actor spawned;
                    if ((spawned = GameCanvas.actors[i]) != null && spawned.parent == self) {
                        if (self.refD == 0) {
                            spawned.setAnimState(2, false, false);
                        } else {
                            spawned.setAnimState(5, false, false);
                        }
                    }
                }
                self.spawnActive = false;
                self.active = false;
            }
        } else if (!spawnActive) {
            Actor self = this;
            visible = false;
            self.active = true;
            self.damage = 10;
            int[][] pattern = MapData.spawnPatterns[self.variant];
            // The pattern grid is stretched over the bounds, and each positive cell gets a
            // type-602 cell at its centre: 200 px and 5 columns give 40 px cells centred 20 px in.
            int cellWidth = (self.bounds[2] - self.bounds[0]) / pattern[0].length;
            int cellHeight = (self.bounds[3] - self.bounds[1]) / pattern.length;
            int cellY = self.bounds[1];
            self.spawnMax = 0;
            for (int row = 0; row < pattern.length; row++) {
                int cellX = self.bounds[0];
                for (int col = 0; col < pattern[row].length; col++) {
                    if (MapData.spawnPatterns[self.variant][row][col] > 0) {
                        if (self.refD == 0) {
                            self.spawnChild(602, 37, 0, 200, cellX + (cellWidth >> 1), cellY + (cellHeight >> 1));
                            current.id = -MapData.spawnPatterns[self.variant][row][col];
                        } else {
                            self.spawnChild(602, 37, 3, 200, cellX + (cellWidth >> 1), cellY + (cellHeight >> 1));
                            current.id = -MapData.spawnPatterns[self.variant][row][col];
                        }
                        if (pattern[row][col] > self.spawnMax) {
                            self.spawnMax = pattern[row][col];
                        }
                    }
                    cellX += cellWidth;
                }
                cellY += cellHeight;
            }
            // Starting 10 below refE makes the first group fire 11 ticks after entry and then
            // every refE + 1 ticks: with refE 30, after 11 ticks and then every 31.
            self.spawnTimer = self.refE - 10;
            self.spawnIndex = 1;
            self.spawnActive = true;
        }
        if (spawnTimer > refE) {
            for (int i = 0; i < GameCanvas.actorCount; i++) {
                if (GameCanvas.actors[i] != null && GameCanvas.actors[i].parent == this && GameCanvas.actors[i].id == -spawnIndex) {
                    if (refD == 0) {
                        GameCanvas.actors[i].setAnimState(1, false, false);
                    } else {
                        GameCanvas.actors[i].setAnimState(4, false, false);
                    }
                }
            }
            spawnIndex++;
            if (spawnIndex > spawnMax) {
                spawnIndex = 1;
            }
            spawnTimer = 0;
        }
        spawnTimer++;
    }

    /**
     * Works like updateSpawner with type-603 cells, but leaving removes the cells, and each firing
     * group gets a random state 0 to 2. spawnTimer starts at refD, so the first group fires on the
     * next tick and then every refD + 1 ticks.
     */
    private void updateTrap() {
        if (MathUtil.abs(GameCanvas.player.x - bounds[0]) >= 240 && MathUtil.abs(GameCanvas.player.x - bounds[2]) >= 240) {
            if (spawnActive) {
                Actor self = this;
                for (int i = 0; i < GameCanvas.actorCount; i++) {
                    Actor spawned;
                    if ((spawned = GameCanvas.actors[i]) != null && spawned.parent == self) {
                        GameCanvas.removeActor(spawned);
                    }
                }
                self.spawnActive = false;
                self.active = false;
            }
        } else if (!spawnActive) {
            Actor self = this;
            active = true;
            self.damage = 5;
            int[][] pattern = MapData.spawnPatterns[self.variant];
            int cellWidth = (self.bounds[2] - self.bounds[0]) / pattern[0].length;
            int cellHeight = (self.bounds[3] - self.bounds[1]) / pattern.length;
            int cellY = self.bounds[1];
            self.spawnMax = 0;
            for (int row = 0; row < pattern.length; row++) {
                int cellX = self.bounds[0];
                for (int col = 0; col < pattern[row].length; col++) {
                    if (MapData.spawnPatterns[self.variant][row][col] > 0) {
                        self.spawnChild(603, 40, 0, 200, cellX + (cellWidth >> 1), cellY + (cellHeight >> 1));
                        current.id = -MapData.spawnPatterns[self.variant][row][col];
                        if (pattern[row][col] > self.spawnMax) {
                            self.spawnMax = pattern[row][col];
                        }
                    }
                    cellX += cellWidth;
                }
                cellY += cellHeight;
            }
            self.spawnTimer = self.refD;
            self.spawnIndex = 1;
            self.spawnActive = true;
        }
        if (spawnTimer > refD) {
            for (int i = 0; i < GameCanvas.actorCount; i++) {
                Actor spawned;
                if ((spawned = GameCanvas.actors[i]) != null && spawned.parent == this && spawned.id == -spawnIndex) {
                    spawned.setAnimState(MathUtil.random(0, 2), false, false);
                }
            }
            spawnIndex++;
            if (spawnIndex > spawnMax) {
                spawnIndex = 1;
            }
            spawnTimer = 0;
        }
        spawnTimer++;
    }

    /**
     * Variant -1 reverses the controls while the player stands inside, refreshed to 2 ticks. Other
     * variants restart the reversal for variant * 16 ticks whenever it has run out: 48 ticks for
     * variant 3.
     */
    private void updateReverser() {
        if (variant == -1) {
            if (MathUtil.contains(GameCanvas.player.x, GameCanvas.player.y, bounds)) {
                reverseTicks = 2;
                return;
            }
        } else if (reverseTicks <= 0) {
            reverseTicks = variant << 4;
        }
    }

    /**
     * Ends the arena, unblocks switches and controls, and resets the arena combo used for loot
     * tiers.
     */
    public final void finishArena(boolean cleared) {
        arenaRunning = false;
        switchReady = true;
        GameCanvas.controlsEnabled = true;
        arenaPeakCombo = 0;
        GameCanvas.endArena();
        if (cleared) {
            // Arena 97 on level 5 picks its follow-up by unlock bits 13 and 5: target 177 with
            // both, otherwise 151.
            if (GameCanvas.level == 5 && id == 97) {
                if (MathUtil.isBitSet(unlockFlags, 13) && MathUtil.isBitSet(unlockFlags, 5)) {
                    triggerTarget(177);
                } else {
                    triggerTarget(151);
                }
            } else {
                triggerTarget(refA);
            }
            // The level's own arena is the first entry of its levels row. Clearing it marks the
            // level cleared and checks the level-count achievements at 3 and 6.
            if (id == LevelData.levels[GameCanvas.level][0]) {
                levelCleared = true;
                MathUtil.setBit(clearedLevels, GameCanvas.level, true);
                GameCanvas.unlockAchievement(-1);
                int clearedCount = 0;
                for (int i = 0; i < LevelData.levels.length; i++) {
                    if (MathUtil.isBitSet(clearedLevels, i)) {
                        clearedCount++;
                    }
                }
                if (!MathUtil.isBitSet(unlockFlags, 9) && clearedCount >= 3) {
                    GameCanvas.unlockAchievement(9);
                }
                if (!MathUtil.isBitSet(unlockFlags, 10) && clearedCount >= 6) {
                    GameCanvas.unlockAchievement(10);
                }
                checkUnlocks();
            }
            // Arenas in state 2 stay for another run, dormant and disarmed; all others are
            // removed.
            if (state != 2) {
                GameCanvas.removeActor(this);
                return;
            }
            active = false;
            visible = true;
            armed = false;
            phase = 0;
            return;
        }
        // Without a clear the arena stays in place, unarmed and back in phase 0.
        active = false;
        armed = false;
        phase = 0;
    }

    /**
     * This activates the current wave. Ordinary enemies inside the bounds whose refD equals
     * wave are activated, and they respawn when this arena is in state 2.
     */
    private void activateWave() {
        for (int i = 0; i < GameCanvas.actorCount; i++) {
            if (GameCanvas.actors[i] != null && MathUtil.contains(GameCanvas.actors[i].x, GameCanvas.actors[i].y, bounds)) {
                if (GameCanvas.actors[i].type == 10 || GameCanvas.actors[i].type == 12 || GameCanvas.actors[i].type == 11
                        || GameCanvas.actors[i].type == 13) {
                    // lastWave is gathered only on wave 0, from the highest refD inside the bounds.
                    if (wave == 0 && GameCanvas.actors[i].refD > lastWave) {
                        lastWave = GameCanvas.actors[i].refD;
                    }
                    if (GameCanvas.actors[i].refD == wave) {
                        GameCanvas.actors[i].activate(state == 2);
                    }
                }
                // Bosses inside the bounds wake on every wave; activate ignores those already
                // active.
                if (GameCanvas.actors[i].type == 20 || GameCanvas.actors[i].type == 21 || GameCanvas.actors[i].type == 22
                        || GameCanvas.actors[i].type == 23) {
                    GameCanvas.actors[i].activate(false);
                }
                // Open doors inside the arena close: their state goes back by 4 and doorPhase
                // becomes 2, and updateDoor reopens them once arenaRunning clears.
                if (GameCanvas.actors[i].type == 60 && GameCanvas.actors[i].doorPhase == 1) {
                    GameCanvas.actors[i].setAnimState(GameCanvas.actors[i].state - 4, false, false);
                    GameCanvas.actors[i].doorPhase = 2;
                }
            }
        }
        // Switches and talk triggers stay blocked until finishArena.
        switchReady = false;
        GameCanvas.controlsEnabled = false;
    }

    /**
     * One-shot triggers, with refF 0, remove themselves; the others go dormant and fire again only
     * on a new trigger.
     */
    private void finishSequence() {
        if (refF == 0) {
            GameCanvas.removeActor(this);
            return;
        }
        active = false;
        visible = true;
        triggered = false;
    }

    /**
     * Switch: key mask 1 in contact shows a prompt, an accepted prompt triggers refA once and
     * leaves the switch spent, and a declined prompt returns to waiting.
     */
    private void updateSwitch() {
        if (!switchReady) {
            return;
        }
        switch (switchPhase) {
            case 0:
                if (MathUtil.intersects(GameCanvas.player.bounds, bounds) && GameCanvas.isKeyPressed(1)) {
                    InputState.show(variant, refD);
                    switchPhase = 2;
                    return;
                }
                break;
            case 1:
                return;
            case 2:
                if (InputState.mode == 0) {
                    if (InputState.accepted) {
                        switchPhase = 3;
                        return;
                    }
                    switchPhase = 0;
                    return;
                }
                break;
            case 3:
                triggerTarget(refA);
                switchPhase = 1;
                return;
            case 4:
                switchPhase = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Door: triggerTarget opens a closed door, and an open door takes the player when entered in
     * doorDir. The door then fades, moves the player beside the exit door and loads the exit's
     * room.
     */
    private void updateDoor() {
        switch (doorPhase) {
            case 0:
                return;
            case 1:
                {
                    // An open door needs contact, doors enabled, and an existing exit door with id
                    // refA.
                    if (doorsEnabled && MathUtil.intersects(GameCanvas.player.bounds, bounds) && refA > 0
                            && GameCanvas.findActor(refA) != null) {
                        // Entry needs movement along one axis only, in doorDir: 0 up, 1 down, 2
                        // left, 3 right.
                        switch (doorDir) {
                            case 0:
                                if (GameCanvas.player.velX == 0 && GameCanvas.player.velY < 0) {
                                    inTransition = true;
                                    active = true;
                                    doorPhase = 3;
                                    return;
                                }
                                break;
                            case 1:
                                if (GameCanvas.player.velX == 0 && GameCanvas.player.velY > 0) {
                                    inTransition = true;
                                    active = true;
                                    doorPhase = 3;
                                    return;
                                }
                                break;
                            case 2:
                                if (GameCanvas.player.velX < 0 && GameCanvas.player.velY == 0) {
                                    inTransition = true;
                                    active = true;
                                    doorPhase = 3;
                                    return;
                                }
                                break;
                            case 3:
                                if (GameCanvas.player.velX > 0 && GameCanvas.player.velY == 0) {
                                    inTransition = true;
                                    active = true;
                                    doorPhase = 3;
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                }
            case 2:
                if (!arenaRunning) {
                    setAnimState(state + 4, false, false);
                    doorPhase = 1;
                    return;
                }
                break;
            case 3:
                {
                    // Sets up the fade and the arrival point beside the exit, and the exit's
                    // variant becomes the room id.
                    Actor exit;
                    if (refA > 0 && (exit = GameCanvas.findActor(refA)) != null) {
                        InputFlags.startFade(50, 0);
                        switch (exit.doorDir) {
                            case 0:
                                // The player arrives beside the exit door, outside it by one
                                // player height or width, on the side given by the exit's own
                                // doorDir.
                                savedX = exit.bounds[0] + exit.bounds[2] >> 1;
                                // Example: exit bounds from 100 to 140 across and 200 to 220 down,
                                // with a 30 px tall player, give savedX 120 and savedY 250.
                                savedY = exit.bounds[3] + (GameCanvas.player.bounds[3] - GameCanvas.player.bounds[1]);
                                break;
                            case 1:
                                savedX = exit.bounds[0] + exit.bounds[2] >> 1;
                                savedY = exit.bounds[1] - (GameCanvas.player.bounds[3] - GameCanvas.player.bounds[1]);
                                break;
                            case 2:
                                savedX = exit.bounds[2] + (GameCanvas.player.bounds[2] - GameCanvas.player.bounds[0]);
                                savedY = GameCanvas.player.y;
                                break;
                            case 3:
                                savedX = exit.bounds[0] - (GameCanvas.player.bounds[2] - GameCanvas.player.bounds[0]);
                                savedY = GameCanvas.player.y;
                                break;
                            default:
                                break;
                        }
                        GameCanvas.player.resetMotion();
                        GameCanvas.roomId = exit.variant;
                        doorPhase = 4;
                        return;
                    }
                    break;
                }
            case 4:
                // Once the fade has gone dark, the player is moved, the room reloaded and runtime
                // actors cleared; when the fade has cleared, the door is open and waiting again.
                if (!InputFlags.fading && InputFlags.dark) {
                    GameCanvas.player.x = savedX;
                    GameCanvas.player.y = savedY;
                    GameCanvas.player.resetMotion();
                    GameCanvas.player.setAnimState(0, false, false);
                    GameCanvas.loadRoom(GameCanvas.currentRoom);
                    for (int i = 0; i < GameCanvas.actorCount; i++) {
                        if (GameCanvas.actors[i] != null) {
                            if (GameCanvas.actors[i].type == 3) {
                                GameCanvas.actors[i].visible = false;
                            } else if (GameCanvas.actors[i].type == 2) {
                                GameCanvas.actors[i].visible = false;
                            }
                            if (GameCanvas.actors[i].isSpawned && GameCanvas.actors[i].type != 602
                                    && GameCanvas.actors[i].type != 603) {
                                GameCanvas.removeActor(GameCanvas.actors[i]);
                            }
                        }
                    }
                    break;
                }
                if (!InputFlags.fading && !InputFlags.dark) {
                    active = false;
                    inTransition = false;
                    doorPhase = 1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loot orb: bursts out, floats, then homes on the player and pays out on arrival before its
     * collect animation.
     */
    private void updateLootOrb() {
        updateShape();
        switch (orbPhase) {
            case 0:
                if (speed <= 0) {
                    if (timer > 0) {
                        timer--;
                    } else {
                        setAnimState(1, false, false);
                        orbPhase = 1;
                    }
                } else {
                    // Slows by 1 px per tick each tick, so 5 px per tick stops after 5 ticks.
                    speed = (speed >> 8) - 1 << 8;
                    setSpeed(speed, false, false);
                    facingLeft = velX > 0;
                }
                // Floats between 90 and 110 px, 23040 and 28160 in fixed point, nudging velH by 1
                // px per tick toward that band.
                if (fixH > 28160) {
                    velH = (velH >> 8) - 1 << 8;
                    return;
                }
                if (fixH < 23040) {
                    velH = (velH >> 8) + 1 << 8;
                    return;
                }
                velH = 0;
                return;
            case 1:
                // Homes on a point 5 px below the player, speeding up by 1 px per tick to at most
                // 20 px.
                if (moveTo(GameCanvas.player.fixX, GameCanvas.player.fixY + 1280)) {
                    switch (orbKind) {
                        case 0:
                            {
                                int amount = this.orbAmount;
                                if ((coins += amount) < 0) {
                                    coins = 0;
                                } else if (coins > 999999) {
                                    coins = 999999;
                                }
                                GameCanvas.coinFlash = 5;
                                GameCanvas.player.queueFloatText(-1, amount);
                                break;
                            }
                        case 1:
                            addStamina(this.orbAmount, true);
                            break;
                        case 2:
                            addHealth(this.orbAmount, true);
                            break;
                        default:
                            break;
                    }
                    velH = 0;
                    resetMotion();
                    setAnimState(2, false, false);
                    orbPhase = 2;
                } else {
                    if (speed < 5120) {
                        speed = (speed >> 8) + 1 << 8;
                    }
                    setSpeed(speed, false, false);
                    facingLeft = velX > 0;
                }
                if (fixH > 28160) {
                    velH = (velH >> 8) - 1 << 8;
                    return;
                }
                if (fixH < 23040) {
                    velH = (velH >> 8) + 1 << 8;
                    return;
                }
                velH = 0;
                return;
            case 2:
                if (isAnimDone()) {
                    GameCanvas.removeActor(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Upgrade pickup: on contact it raises a level, then plays its collect state on the player and
     * records the level's bit when done.
     */
    private void updatePickup() {
        if (MathUtil.intersects(GameCanvas.player.bounds, bounds)) {
            if (state == 0) {
                // State 0 raises the health level up to 10, adding 40 to the cap and refilling
                // health; state 1 raises the stamina level up to 7, adding 20. The amounts match
                // resetGame's 40 and 20 per level.
                if (healthLevel < 10) {
                    healthLevel++;
                    maxEnergy += 40;
                    GameCanvas.player.queueFloatText(9, 40);
                    addHealth(maxEnergy - energy, true);
                }
                x = GameCanvas.player.x;
                y = GameCanvas.player.y + 1;
                setAnimState(2, false, false);
                return;
            }
            if (state == 1) {
                if (staminaLevel < 7) {
                    staminaLevel++;
                    maxStamina += 20;
                    GameCanvas.player.queueFloatText(10, 20);
                    addStamina(maxStamina - stamina, true);
                }
                x = GameCanvas.player.x;
                y = GameCanvas.player.y + 1;
                setAnimState(2, false, false);
                return;
            }
        } else if (state == 2) {
            x = GameCanvas.player.x;
            y = GameCanvas.player.y + 1;
            if (isAnimDone()) {
                // The level's bit in upgradeFlags stops the constructor from building this pickup
                // again, so each level holds one.
                MathUtil.setBit(upgradeFlags, GameCanvas.level, true);
                GameCanvas.removeActor(this);
                checkUnlocks();
            }
        }
    }

    /**
     * This spawns loot orbs from the tier row that the current arenaPeakCombo falls under.
     */
    private void dropLoot() {
        int healthRoll;
        // Health only rolls below half health, and stamina only when not full; otherwise the roll
        // is 100, which fails any chance of 100 or less.
        if (energy < maxEnergy * 50 / 100) {
            healthRoll = MathUtil.random(0, 99);
        } else {
            healthRoll = 100;
        }
        int staminaRoll;
        if (stamina != maxStamina) {
            staminaRoll = MathUtil.random(0, 99);
        } else {
            staminaRoll = 100;
        }
        int coinRoll = MathUtil.random(0, 99);
        int tier = 0;
        // Row layout: [0] combo threshold, [1..3] health min, max and percent chance, [4..6]
        // stamina, [7..9] coins. If arenaPeakCombo passes every threshold, nothing drops.
        while (tier < GameCanvas.dropTable.length) {
            if (arenaPeakCombo >= GameCanvas.dropTable[tier][0]) {
                tier++;
                continue;
            }
            // Health and stamina exclude each other, and coins roll on their own. Amounts are
            // scaled by the level's dropScale column: 0 for coins, 1 for health, 2 for stamina. A
            // range of 2 to 4 with scale 5 gives 10 to 20.
            if (healthRoll < GameCanvas.dropTable[tier][3]) {
                spawnChild(800, 35, 0, 200, x, y);
                current.orbAmount = MathUtil.random(GameCanvas.dropTable[tier][1], GameCanvas.dropTable[tier][2])
                        * LevelData.dropScale[GameCanvas.level][1];
                current.orbKind = 2;
            } else if (staminaRoll < GameCanvas.dropTable[tier][6]) {
                spawnChild(800, 35, 0, 200, x, y);
                current.orbAmount = MathUtil.random(GameCanvas.dropTable[tier][4], GameCanvas.dropTable[tier][5])
                        * LevelData.dropScale[GameCanvas.level][2];
                current.orbKind = 1;
            }
            if (coinRoll < GameCanvas.dropTable[tier][9]) {
                spawnChild(800, 35, 0, 200, x, y);
                current.orbAmount = MathUtil.random(GameCanvas.dropTable[tier][7], GameCanvas.dropTable[tier][8])
                        * LevelData.dropScale[GameCanvas.level][0];
                current.orbKind = 0;
                return;
            }
            break;
        }
    }

    /**
     * Grants item index at most once: if it is not collected and a roll beats the chance in column
     * 2, it shows text 170 joined with the item's text from column 0, sets the bit and checks the
     * achievements.
     */
    private static void dropItem(int index) {
        if (index >= 0 && index < GameTables.itemDrops.length) {
            if (!MathUtil.isBitSet(collectedItems, index) && MathUtil.random(0, 99) < GameTables.itemDrops[index][2]) {
                TextFont font = GameCanvas.fonts[0];
                GameCanvas.showMessage(TextFont.join(font.texts[170], font.texts[GameTables.itemDrops[index][0]]));
                MathUtil.setBit(collectedItems, index, true);
                GameCanvas.unlockAchievement(-1);
                checkUnlocks();
            }
            return;
        }
    }

    private void updateSimple() {
        if (isAnimDone()) {
            GameCanvas.removeActor(this);
        }
    }

    /**
     * Prompts follow their parent. States 14 to 17 are mirrored pairs that track the player's
     * facing.
     */
    private void updateFollower() {
        if (parent != null) {
            x = parent.x;
            y = parent.y;
        }
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return;
            case 9:
                if (GameCanvas.isTouched(x - GameCanvas.cameraX - 20, y - GameCanvas.cameraY - 20, 40, 40)) {
                    // Touching the prompt in state 9 acts as a press of the 0 key.
                    cMidlet.canvas.keyPressed(GameCanvas.KEY_NUM0);
                    return;
                }
                break;
            case 10:
                return;
            case 11:
                return;
            case 12:
                return;
            case 13:
                return;
            case 14:
                if (!GameCanvas.player.facingLeft) {
                    setAnimState(15, false, false);
                    return;
                }
                break;
            case 15:
                if (GameCanvas.player.facingLeft) {
                    setAnimState(14, false, false);
                    return;
                }
                break;
            case 16:
                if (!GameCanvas.player.facingLeft) {
                    setAnimState(17, false, false);
                    return;
                }
                break;
            case 17:
                if (GameCanvas.player.facingLeft) {
                    setAnimState(16, false, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts the actor with id targetId by its type: triggers, events and lessons are flagged,
     * enemies and bosses are activated without respawn, and closed doors open. Other types and ids
     * of 0 or less do nothing.
     */
    private static void triggerTarget(int targetId) {
        Actor target;
        if (targetId > 0 && (target = GameCanvas.findActor(targetId)) != null) {
            switch (target.type) {
                case 2:
                    target.active = true;
                    target.triggered = true;
                    return;
                case 4:
                    target.active = true;
                    target.trigger = true;
                    return;
                case 5:
                    target.active = true;
                    target.lessonTriggered = true;
                    break;
                case 10:
                case 11:
                case 12:
                case 13:
                case 20:
                case 21:
                case 22:
                case 23:
                    target.activate(false);
                    return;
                case 60:
                    if (target.doorPhase == 0) {
                        target.setAnimState(target.state + 4, false, false);
                        target.doorPhase = 1;
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Turns on slow motion at factor 3 and starts a tint toward 35 in steps of 10.
     */
    private static void startSlowMotion(int level) {
        InputFlags.tintTarget = 35;
        InputFlags.tintStep = 10;
        InputFlags.tintEnabled = true;
        slowMo = true;
        slowFactor = 3;
    }

    /**
     * Ends slow motion and fades the tint back to 0; slowFactor keeps 3 but is only read while
     * slowMo is set.
     */
    private static void stopSlowMotion() {
        InputFlags.tintTarget = 0;
        InputFlags.tintStep = 10;
        InputFlags.tintEnabled = true;
        slowMo = false;
    }

    /**
     * Up to five numbers are queued, each starting 15 px below the one before. Extra numbers are
     * dropped. Kind -1 shows only the number.
     */
    private void queueFloatText(int kind, int value) {
        if (floatCount < 5) {
            floatKind[floatCount] = kind;
            floatValue[floatCount] = value;
            if (floatCount > 0) {
                floatY[floatCount] = floatY[floatCount - 1] - 15;
            } else {
                floatY[floatCount] = 80;
            }
            floatCount++;
        }
    }

    /**
     * Each entry rises 3 px per draw and is drawn only above 80 px, so the first shows after one
     * draw and each later one, starting 15 px lower, appears five draws after the one before. When
     * the first reaches 110 px, after 10 draws, it is dropped and the rest shift down.
     */
    public final void drawFloatTexts() {
        for (int i = 0; i < floatCount; i++) {
            if (floatY[i] > 80) {
                int textX = x - GameCanvas.cameraX;
                if (floatKind[i] >= 0) {
                    // With a label, the number is drawn where drawText returns, after the label;
                    // with kind -1 it starts at the actor's screen x.
                    textX = GameCanvas.fonts[0].drawText(graphics, GameCanvas.fonts[0].texts[floatKind[i]], x - GameCanvas.cameraX,
                            y - GameCanvas.cameraY - floatY[i], Graphics.TOP | Graphics.HCENTER);
                }
                GameCanvas.drawNumber(graphics, floatValue[i], textX, y - GameCanvas.cameraY - floatY[i], Graphics.TOP | Graphics.LEFT, 1);
            }
            floatY[i] += 3;
        }
        if (floatY[0] >= 110) {
            floatKind[0] = 0;
            floatY[0] = 0;
            floatValue[0] = 0;
            for (int i = 0; i < floatCount - 1; i++) {
                floatValue[i] = floatValue[i + 1];
                floatY[i] = floatY[i + 1];
                floatKind[i] = floatKind[i + 1];
            }
            floatCount--;
        }
    }

    /**
     * Dust at the actor's feet, from sheet 5.
     */
    private void spawnDust() {
        spawnChild(702, 5, 0, 200, x, y);
    }

    /**
     * Hit flash near the body: up to 20 px to either side and 60 px up, or 140 px up for type 13,
     * and at the body centre for the turret.
     */
    private void spawnHitFlash() {
        spawnChild(705, 3, 0, 200, x, y);
        if (type == 13) {
            current.x += MathUtil.random(-20, 20);
            current.y++;
            current.height += 60;
            current.height += 80;
            return;
        }
        if (type == 23) {
            current.x = bounds[0] + (bounds[2] - bounds[0] >> 1);
            current.y = bounds[1] + (bounds[3] - bounds[1] >> 1);
            current.height = 0;
            return;
        }
        current.x += MathUtil.random(-20, 20);
        current.y++;
        current.height += 60;
    }
}
