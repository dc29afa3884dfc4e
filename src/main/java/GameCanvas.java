import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

/**
 * The engine: the fixed-tick loop, input, the room's actor list, the level map and rooms, the
 * camera, dialogs, the pause menu, the HUD and the game states.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * A game state asked for during the tick: 23 ends the level, 24 goes back to the checkpoint.
     */
    private static int nextState;
    public static boolean running;
    public static int tick;

    // Input: bit n (0..9) is keypad digit n, bits 12-16 are LEFT, RIGHT, UP, DOWN and FIRE.
    private static int keysHeld;
    private static int keysPressed;
    private static int pressLatch;
    private static int doubleTapped;
    private static int[] lastPressTick = {-9, -9, -9, -9, -9, -9, -9, -9, -9, -9, -9, -9, -9, -9, -9, -9, -9};
    private static boolean touchLatch;
    private static boolean touched;
    private static int touchX;
    private static int touchY;

    public static Actor[] actors = new Actor[128];
    public static int actorCount;
    public static Actor player;
    public static Actor cameraTarget;
    public static Actor arena;
    public static Actor lastHitEnemy;

    public static int level;
    public static int roomId;
    public static int currentRoom;
    /**
     * The level's tile codes, [row][col].
     */
    private static byte[][] map;
    public static int mapHeight;
    /**
     * Each room's rectangle [left, top, right, bottom] in world pixels.
     */
    private static short[][] rooms;

    public static int cameraX;
    public static int cameraY;
    public static int cameraOffsetX = 120;
    public static int cameraOffsetY = 220;
    public static short lockLeft;
    public static short lockRight;
    public static short lockTop;
    public static short lockBottom;
    public static short[] viewRect = new short[4];
    private static int shakeTicks;

    private static SpriteSheet[] sheets = new SpriteSheet[100];
    public static DirectGraphics directGraphics;
    private static Graphics lastGraphics;
    public static TextFont[] fonts;
    private static int[][] dialogs;

    public static boolean dialogActive;
    public static int dialogId;
    public static int dialogLine;
    public static boolean menuOpen;
    public static boolean controlsEnabled = true;
    public static boolean attacking;
    public static int eventTimer;
    public static int killBase;
    public static int killGoal;
    public static int comboFlash;
    public static int coinFlash;
    public static int skillAIconTimer;
    public static int skillBIconTimer;
    public static int skillCIconTimer;
    public static int skillAIconState;
    public static int skillBIconState;
    public static int skillCIconState;
    /**
     * The message shown now, and those waiting for it to go.
     */
    private static short[] message;
    private static int messageTicks;
    private static short[][] waiting = new short[4][];
    private static int waitingCount;

    public static int checkpointRoom;
    public static int checkpointX;
    public static int checkpointY;
    public static byte checkpointAttackLevel;
    public static byte checkpointArmorLevel;
    public static byte checkpointSkillALevel;
    public static byte checkpointSkillBLevel;
    public static byte checkpointSkillCLevel;
    public static int checkpointCoins;
    public static byte checkpointHealthLevel;
    public static byte checkpointStaminaLevel;
    public static byte checkpointGearLevel;
    public static byte checkpointGearLevelB;
    public static byte[] checkpointUpgradeFlags = new byte[1];

    /**
     * [row][column][level]: rows for types 10, 12, 11, 13; column 0 hp, 1 speed, 2 damage.
     */
    public static int[][][] enemyStats = new int[4][3][50];
    /**
     * Loot tiers: [0] combo threshold, [1..3] health min, max, %, [4..6] stamina, [7..9] coins.
     */
    public static int[][] dropTable = {
            {10, 5, 10, 40, 5, 10, 50, 1, 3, 80},
            {30, 10, 15, 50, 10, 15, 60, 2, 5, 90},
            {100, 15, 25, 60, 15, 20, 70, 4, 8, 100},
            {32767, 20, 30, 70, 20, 25, 80, 6, 12, 100}};
    /**
     * Non-zero where the level places an enemy of that type with that palette.
     */
    public static int[] palettes10 = new int[4];
    public static int[] palettes11 = new int[4];
    public static int[] palettes12 = new int[4];
    public static int[] palettes13 = new int[4];

    static {
        int[] hp = {60, 90, 70, 80};
        int[] damage = {6, 9, 7, 8};
        for (int row = 0; row < 4; row++) {
            for (int lv = 0; lv < 50; lv++) {
                enemyStats[row][0][lv] = hp[row] + lv * hp[row] / 8;
                enemyStats[row][1][lv] = 2 + lv / 10;
                enemyStats[row][2][lv] = damage[row] + lv / 2;
            }
        }
    }

    private Thread thread;

    public GameCanvas() {
        fonts = new TextFont[] {new TextFont("/texts.txt")};
        dialogs = TextFont.loadDialogs("/dialogs.txt");
    }

    /**
     * Reads the saved progress, or starts a new game on level 0, and starts the loop.
     */
    public void start() {
        Actor.healthLevel = 3;
        Actor.staminaLevel = 2;
        byte[] saved = MathUtil.load("checkpoint");
        if (saved != null && loadData(saved)) {
            restoreCheckpoint();
        } else {
            loadLevel(0);
            setCheckpointHere();
            Actor.resetGame();
        }
        thread = new Thread(this);
        running = true;
        thread.start();
    }

    @Override
    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            update();
            repaint();
            serviceRepaints();
            // A tick lasts 66 ms.
            long wait = 66 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 5 ? wait : 5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private int maskOf(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 1 << keyCode - KEY_NUM0;
        }
        int action;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
        switch (action) {
            case LEFT:
                return 1 << 12;
            case RIGHT:
                return 1 << 13;
            case UP:
                return 1 << 14;
            case DOWN:
                return 1 << 15;
            case FIRE:
                return 1 << 16;
            default:
                return 0;
        }
    }

    @Override
    public void keyPressed(int keyCode) {
        // The soft keys open and close the pause menu.
        if (keyCode == -6 || keyCode == -7) {
            menuOpen = !menuOpen;
            return;
        }
        int mask = maskOf(keyCode);
        for (int b = 0; b < 17; b++) {
            if ((mask & 1 << b) != 0) {
                // A second press within five ticks of the first is a double tap, kept while held.
                if (tick - lastPressTick[b] <= 5) {
                    doubleTapped |= 1 << b;
                }
                lastPressTick[b] = tick;
            }
        }
        pressLatch |= mask;
        keysHeld |= mask;
    }

    @Override
    protected void keyReleased(int keyCode) {
        int mask = maskOf(keyCode);
        keysHeld &= ~mask;
        doubleTapped &= ~mask;
    }

    @Override
    protected void pointerPressed(int x, int y) {
        touchX = x;
        touchY = y;
        touchLatch = true;
    }

    /**
     * True on the tick a key in mask was pressed.
     */
    public static boolean isKeyPressed(int mask) {
        return (keysPressed & mask) != 0;
    }

    /**
     * True while a key in mask is held, from the tick after its press.
     */
    public static boolean isKeyHeld(int mask) {
        return (keysHeld & ~keysPressed & mask) != 0;
    }

    public static boolean isKeyDoubleTapped(int mask) {
        return (doubleTapped & keysHeld & mask) != 0;
    }

    /**
     * True on the tick the screen was touched inside that screen rectangle.
     */
    public static boolean isTouched(int x, int y, int w, int h) {
        return touched && touchX >= x && touchX < x + w && touchY >= y && touchY < y + h;
    }

    /**
     * Keys used by a dialog, prompt or cutscene are not seen by the actors on that tick.
     */
    private static void consumeKeys() {
        keysPressed = 0;
        touched = false;
    }

    public static void addActor(Actor a) {
        if (actorCount == actors.length) {
            Actor[] grown = new Actor[actors.length * 2];
            System.arraycopy(actors, 0, grown, 0, actorCount);
            actors = grown;
        }
        actors[actorCount++] = a;
    }

    /**
     * The slot is left null, so loops over the list that are running go on safely; the list is
     * packed after the tick. A temp child, which is never in the list, is detached from its parent.
     */
    public static void removeActor(Actor a) {
        if (a == null) {
            return;
        }
        if (a.isTemp) {
            if (a.parent != null && a.parent.child == a) {
                a.parent.child = null;
            }
            return;
        }
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] == a) {
                actors[i] = null;
            }
        }
    }

    public static Actor findActor(int id) {
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] != null && actors[i].id == id) {
                return actors[i];
            }
        }
        return null;
    }

    private static void packActors() {
        int n = 0;
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] != null) {
                actors[n++] = actors[i];
            }
        }
        for (int i = n; i < actorCount; i++) {
            actors[i] = null;
        }
        actorCount = n;
    }

    /**
     * Dormant actors (visible and not active) wait; live actors run, and so do the markers,
     * triggers, arenas, doors and switches that start neither visible nor active.
     */
    private static void updateActors() {
        for (int i = 0; i < actorCount; i++) {
            Actor a = actors[i];
            if (a == null || !a.active && a.visible) {
                continue;
            }
            a.update();
            if (a.child != null && a.child.isTemp) {
                a.child.update();
            }
        }
        packActors();
    }

    public static SpriteSheet getSheet(int id) {
        if (sheets[id] == null) {
            sheets[id] = new SpriteSheet(id);
        }
        return sheets[id];
    }

    /**
     * Reads /levels/N.txt: the tile map between "map" and "end" ('#' is code 20, '=' 21, ',' 1,
     * anything else 0), "room id left top right bottom" lines, and "actor" lines holding one level
     * record each. Every actor of the level is built; the rooms are parts of one map.
     */
    public static void loadLevel(int n) {
        level = n;
        String[] lines = TextFont.readLines("/levels/" + n + ".txt");
        actorCount = 0;
        actors = new Actor[128];
        player = null;
        arena = null;
        lastHitEnemy = null;
        palettes10 = new int[4];
        palettes11 = new int[4];
        palettes12 = new int[4];
        palettes13 = new int[4];
        resetRoomState();
        byte[][] rows = new byte[64][];
        int rowCount = 0;
        short[][] roomList = new short[16][];
        boolean inMap = false;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.length() == 0 || line.charAt(0) == '#' && !inMap) {
                continue;
            }
            if (inMap) {
                if (line.equals("end")) {
                    inMap = false;
                    continue;
                }
                byte[] row = new byte[line.length()];
                for (int c = 0; c < row.length; c++) {
                    char ch = line.charAt(c);
                    row[c] = (byte) (ch == '#' ? 20 : ch == '=' ? 21 : ch == ',' ? 1 : 0);
                }
                rows[rowCount++] = row;
            } else if (line.equals("map")) {
                inMap = true;
            } else if (line.startsWith("room ")) {
                short[] v = parseShorts(line.substring(5));
                roomList[v[0]] = new short[] {v[1], v[2], v[3], v[4]};
            } else if (line.startsWith("actor ")) {
                addRecord(parseShorts(line.substring(6)));
            }
        }
        map = new byte[rowCount][];
        System.arraycopy(rows, 0, map, 0, rowCount);
        mapHeight = rowCount * 20;
        rooms = roomList;
        cameraTarget = player;
        roomId = roomOf(player.x, player.y);
        loadRoom(roomId);
    }

    private static void addRecord(short[] data) {
        Actor a = new Actor(data);
        // A collected upgrade returns from its constructor without bounds and is left out.
        if (a.bounds == null) {
            return;
        }
        if (a.type == 0) {
            player = a;
        } else if (a.type >= 10 && a.type <= 13) {
            int[] used = a.type == 10 ? palettes10 : a.type == 11 ? palettes11 : a.type == 12 ? palettes12 : palettes13;
            if (data[12] >= 0 && data[12] < used.length) {
                used[data[12]] = 1;
            }
        }
        addActor(a);
    }

    /**
     * The counters Actor never resets, set as a fresh room needs them.
     */
    private static void resetRoomState() {
        nextState = 0;
        shakeTicks = 0;
        InputFlags.shakeTicks = 0;
        Actor.liveCount = 0;
        Actor.liveType13Count = 0;
        Actor.arenaRunning = false;
        Actor.inTransition = false;
        Actor.slowMo = false;
        Actor.lessonActive = false;
        Actor.switchReady = true;
        Actor.wave = 0;
        Actor.combo = 0;
        Actor.levelCleared = false;
        Actor.peakCombo = 0;
        controlsEnabled = true;
        dialogActive = false;
        menuOpen = false;
        eventTimer = 0;
        killGoal = 0;
        arena = null;
        InputFlags.tintEnabled = false;
        InputFlags.tintLevel = 0;
        InputFlags.tintTarget = 0;
    }

    private static int roomOf(int x, int y) {
        for (int r = 0; r < rooms.length; r++) {
            if (rooms[r] != null && MathUtil.contains(x, y, rooms[r])) {
                return r;
            }
        }
        return 0;
    }

    /**
     * Called while the screen is dark, after a door or room exit has moved the player: the room in
     * roomId becomes current and the camera is set there. The level's actors and the player stay.
     */
    public static void loadRoom(int leaving) {
        currentRoom = roomId;
        lockLeft = 0;
        lockRight = 0;
        lockTop = 0;
        lockBottom = 0;
        cameraOffsetX = 120;
        cameraOffsetY = 220;
        updateCamera(true);
    }

    /**
     * Tile codes at tile coordinates; outside the map everything is wall.
     */
    public static int tileAt(int col, int row) {
        if (row < 0 || row >= map.length || col < 0 || col >= map[row].length) {
            return 20;
        }
        return map[row][col];
    }

    private static void updateCamera(boolean snap) {
        if (cameraTarget == null) {
            return;
        }
        int wantX = cameraTarget.x - cameraOffsetX;
        int wantY = cameraTarget.y - cameraOffsetY;
        if (lockLeft != 0 && wantX < lockLeft) {
            wantX = lockLeft;
        }
        if (lockRight != 0 && wantX + 240 > lockRight) {
            wantX = lockRight - 240;
        }
        if (lockTop != 0 && wantY < lockTop) {
            wantY = lockTop;
        }
        if (lockBottom != 0 && wantY + 320 > lockBottom) {
            wantY = lockBottom - 320;
        }
        short[] room = rooms[currentRoom];
        wantX = Math.max(room[0], Math.min(wantX, room[2] - 240));
        wantY = Math.max(room[1], Math.min(wantY, room[3] - 320));
        if (snap) {
            cameraX = wantX;
            cameraY = wantY;
        } else {
            int stepX = (wantX - cameraX) / 3;
            int stepY = (wantY - cameraY) / 3;
            cameraX = stepX != 0 ? cameraX + stepX : wantX;
            cameraY = stepY != 0 ? cameraY + stepY : wantY;
        }
        viewRect[0] = (short) cameraX;
        viewRect[1] = (short) cameraY;
        viewRect[2] = (short) (cameraX + 240);
        viewRect[3] = (short) (cameraY + 320);
    }

    public static void shake(int n) {
        shakeTicks = Math.max(shakeTicks, n * 3);
    }

    public static void startArena(Actor a) {
        arena = a;
    }

    public static void endArena() {
        arena = null;
    }

    /**
     * Asks for a game state; it is entered after the actors of this tick have run.
     */
    public static void setState(int state) {
        nextState = state;
    }

    private static void enterState(int state) {
        if (state == 23) {
            // The level is over: the next one starts in its first room, the player's stats kept.
            loadLevel(level + 1 < LevelData.levels.length ? level + 1 : 0);
            setCheckpointHere();
            MathUtil.save("checkpoint");
        } else if (state == 24) {
            restoreCheckpoint();
        }
    }

    /**
     * The level start counts as a checkpoint until the player reaches one.
     */
    private static void setCheckpointHere() {
        checkpointRoom = roomId;
        checkpointX = player.x;
        checkpointY = player.y;
        checkpointAttackLevel = Actor.attackLevel;
        checkpointArmorLevel = Actor.armorLevel;
        checkpointSkillALevel = Actor.skillALevel;
        checkpointSkillBLevel = Actor.skillBLevel;
        checkpointSkillCLevel = Actor.skillCLevel;
        checkpointCoins = Actor.coins;
        checkpointHealthLevel = Actor.healthLevel;
        checkpointStaminaLevel = Actor.staminaLevel;
        checkpointGearLevel = Actor.gearLevel;
        checkpointGearLevelB = Actor.gearLevelB;
        checkpointUpgradeFlags[0] = Actor.upgradeFlags[0];
    }

    /**
     * Back to the last checkpoint: its level rebuilt, the player there with its stats.
     */
    private static void restoreCheckpoint() {
        Actor.attackLevel = checkpointAttackLevel;
        Actor.armorLevel = checkpointArmorLevel;
        Actor.skillALevel = checkpointSkillALevel;
        Actor.skillBLevel = checkpointSkillBLevel;
        Actor.skillCLevel = checkpointSkillCLevel;
        Actor.coins = checkpointCoins;
        Actor.healthLevel = checkpointHealthLevel;
        Actor.staminaLevel = checkpointStaminaLevel;
        Actor.gearLevel = checkpointGearLevel;
        Actor.gearLevelB = checkpointGearLevelB;
        Actor.upgradeFlags[0] = checkpointUpgradeFlags[0];
        loadLevel(level);
        player.x = checkpointX;
        player.y = checkpointY;
        player.updateShape();
        roomId = checkpointRoom;
        loadRoom(roomId);
        Actor.resetGame();
    }

    /**
     * The progress record: the level, the checkpoint and Actor's lasting counters and bits.
     */
    static byte[] saveData() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(level);
            out.writeInt(checkpointRoom);
            out.writeInt(checkpointX);
            out.writeInt(checkpointY);
            out.writeByte(checkpointAttackLevel);
            out.writeByte(checkpointArmorLevel);
            out.writeByte(checkpointSkillALevel);
            out.writeByte(checkpointSkillBLevel);
            out.writeByte(checkpointSkillCLevel);
            out.writeInt(checkpointCoins);
            out.writeByte(checkpointHealthLevel);
            out.writeByte(checkpointStaminaLevel);
            out.writeByte(checkpointGearLevel);
            out.writeByte(checkpointGearLevelB);
            out.writeByte(checkpointUpgradeFlags[0]);
            out.writeByte(Actor.clearedLevels[0]);
            out.write(Actor.collectedItems);
            out.write(Actor.unlockFlags);
            out.write(Actor.statsA);
            out.writeInt(Actor.deathCount);
            out.writeInt(Actor.bestCombo);
            out.writeInt(Actor.killCount);
            out.writeInt(Actor.hitsTaken);
            out.writeInt(Actor.bonusCount);
            out.writeInt(Actor.extraScore);
        } catch (java.io.IOException e) {
            return new byte[0];
        }
        return bytes.toByteArray();
    }

    /**
     * Restores a progress record. A record shorter than saveData writes, or with a level out of
     * range, is refused before anything is changed.
     */
    static boolean loadData(byte[] data) {
        if (data.length < saveData().length || data[0] < 0 || data[0] >= LevelData.levels.length) {
            return false;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            level = in.readByte();
            checkpointRoom = in.readInt();
            checkpointX = in.readInt();
            checkpointY = in.readInt();
            checkpointAttackLevel = in.readByte();
            checkpointArmorLevel = in.readByte();
            checkpointSkillALevel = in.readByte();
            checkpointSkillBLevel = in.readByte();
            checkpointSkillCLevel = in.readByte();
            checkpointCoins = in.readInt();
            checkpointHealthLevel = in.readByte();
            checkpointStaminaLevel = in.readByte();
            checkpointGearLevel = in.readByte();
            checkpointGearLevelB = in.readByte();
            checkpointUpgradeFlags[0] = in.readByte();
            Actor.clearedLevels[0] = in.readByte();
            in.readFully(Actor.collectedItems);
            in.readFully(Actor.unlockFlags);
            in.readFully(Actor.statsA);
            Actor.deathCount = in.readInt();
            Actor.bestCombo = in.readInt();
            Actor.killCount = in.readInt();
            Actor.hitsTaken = in.readInt();
            Actor.bonusCount = in.readInt();
            Actor.extraScore = in.readInt();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sets achievement n, announces it and saves; -1 only saves the progress.
     */
    public static void unlockAchievement(int n) {
        if (n >= 0) {
            MathUtil.setBit(Actor.unlockFlags, n, true);
            showMessage(fonts[0].texts[100 + n]);
        }
        MathUtil.save("checkpoint");
    }

    public static void showMessage(short[] text) {
        if (messageTicks == 0) {
            message = text;
            messageTicks = 45;
        } else if (waitingCount < waiting.length) {
            waiting[waitingCount++] = text;
        }
    }

    public static void update() {
        tick++;
        keysPressed = pressLatch;
        pressLatch = 0;
        touched = touchLatch;
        touchLatch = false;
        attacking = false;
        if (menuOpen) {
            return;
        }
        InputFlags.update();
        SoundPlayer.update();
        if (Cutscene.playing) {
            Cutscene.update();
            consumeKeys();
        }
        if (InputState.mode != 0) {
            InputState.update();
            consumeKeys();
        }
        if (dialogActive) {
            if (isKeyPressed(1 | 65568)) {
                dialogLine++;
            }
            int[] lines = dialogId >= 0 && dialogId < dialogs.length ? dialogs[dialogId] : null;
            if (lines == null || dialogLine >= lines.length) {
                dialogActive = false;
            }
            consumeKeys();
        }
        if (eventTimer > 0) {
            eventTimer--;
        }
        updateActors();
        if (nextState != 0) {
            enterState(nextState);
            nextState = 0;
        }
        if (Actor.levelCleared) {
            Actor.levelCleared = false;
            showMessage(fonts[0].texts[7]);
        }
        updateCamera(false);
        if (shakeTicks > 0) {
            shakeTicks--;
        }
        if (comboFlash > 0) {
            comboFlash--;
        }
        if (coinFlash > 0) {
            coinFlash--;
        }
        if (messageTicks > 0 && --messageTicks == 0 && waitingCount > 0) {
            showMessage(waiting[0]);
            System.arraycopy(waiting, 1, waiting, 0, --waitingCount);
        }
        skillAIconTimer++;
        skillBIconTimer++;
        skillCIconTimer++;
    }

    @Override
    protected void paint(Graphics g) {
        if (player == null) {
            return;
        }
        if (g != lastGraphics) {
            lastGraphics = g;
            directGraphics = DirectUtils.getDirectGraphics(g);
        }
        Actor.graphics = g;
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        int dx = 0;
        int dy = 0;
        if (shakeTicks > 0 || InputFlags.shakeTicks > 0) {
            dx = MathUtil.random(-3, 3);
            dy = MathUtil.random(-3, 3);
        }
        g.translate(dx, dy);
        drawMap(g);
        drawActors();
        player.drawFloatTexts();
        g.translate(-dx, -dy);
        if (InputFlags.tintLevel > 0) {
            shade(g, 0xFF2000, InputFlags.tintLevel * 3);
        }
        drawHud(g);
        if (messageTicks > 0 && message != null) {
            g.setColor(0x202040);
            g.fillRect(10, 110, 220, 24);
            fonts[0].drawText(g, message, 120, 115, Graphics.TOP | Graphics.HCENTER);
        }
        if (dialogActive && dialogId >= 0 && dialogId < dialogs.length && dialogs[dialogId] != null
                && dialogLine < dialogs[dialogId].length) {
            g.setColor(0x000030);
            g.fillRect(5, 200, 230, 60);
            g.setColor(0xFFFFFF);
            g.drawRect(5, 200, 229, 59);
            fonts[0].drawText(g, fonts[0].texts[dialogs[dialogId][dialogLine]], 12, 208, Graphics.TOP | Graphics.LEFT);
        }
        if (InputState.mode != 0) {
            InputState.draw(g);
        }
        if (Cutscene.playing) {
            Cutscene.draw(g);
        }
        if (InputFlags.fadeLevel > 0) {
            shade(g, 0, InputFlags.fadeLevel);
        }
        if (menuOpen) {
            shade(g, 0, 160);
            fonts[0].drawText(g, fonts[0].texts[50], 120, 140, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private static int[] shadeRow = new int[240 * 16];
    private static Image shadeImage;

    /**
     * Covers the screen with colour at alpha 0..255.
     */
    private static void shade(Graphics g, int color, int alpha) {
        int argb = Math.min(255, alpha) << 24 | color;
        if (shadeImage == null || shadeRow[0] != argb) {
            for (int i = 0; i < shadeRow.length; i++) {
                shadeRow[i] = argb;
            }
            shadeImage = Image.createRGBImage(shadeRow, 240, 16, true);
        }
        for (int y = 0; y < 320; y += 16) {
            g.drawImage(shadeImage, 0, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    private static void drawMap(Graphics g) {
        int c0 = Math.max(0, cameraX / 20);
        int r0 = Math.max(0, cameraY / 20);
        for (int r = r0; r <= r0 + 16 && r < map.length; r++) {
            for (int c = c0; c <= c0 + 12 && c < map[r].length; c++) {
                int code = map[r][c];
                int color = code == 20 ? 0x4A3828 : code == 21 ? 0x283848 : (r + c & 1) == 0 ? 0x6E6E6E : 0x646464;
                if (code == 1) {
                    color = 0x7A7060;
                }
                g.setColor(color);
                g.fillRect(c * 20 - cameraX, r * 20 - cameraY, 20, 20);
            }
        }
    }

    private static Actor[] drawList = new Actor[128];

    /**
     * Floor scenery (drawLayer 0 and 1) first, then by the y of the feet, the sparks (drawLayer 300)
     * last.
     */
    private static void drawActors() {
        int n = 0;
        if (drawList.length < actorCount * 2) {
            drawList = new Actor[actorCount * 2];
        }
        for (int i = 0; i < actorCount; i++) {
            Actor a = actors[i];
            if (a == null || a.bounds == null || a.x < cameraX - 200 || a.x > cameraX + 440
                    || a.y < cameraY - 200 || a.y > cameraY + 720) {
                continue;
            }
            drawList[n++] = a;
            if (a.child != null && a.child.isTemp && a.child.bounds != null) {
                drawList[n++] = a.child;
            }
        }
        for (int i = 1; i < n; i++) {
            Actor a = drawList[i];
            int key = drawKey(a);
            int j = i - 1;
            while (j >= 0 && drawKey(drawList[j]) > key) {
                drawList[j + 1] = drawList[j];
                j--;
            }
            drawList[j + 1] = a;
        }
        for (int i = 0; i < n; i++) {
            drawList[i].draw();
            drawList[i] = null;
        }
    }

    private static int drawKey(Actor a) {
        return a.drawLayer <= 1 ? -100000 + a.drawLayer : a.drawLayer == 300 ? 100000 : a.y;
    }

    /**
     * Draws a number and returns the x just past it.
     */
    public static int drawNumber(Graphics g, int value, int x, int y, int anchor, int style) {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, style == 1 ? Font.SIZE_SMALL : Font.SIZE_MEDIUM);
        String s = String.valueOf(value);
        g.setFont(font);
        g.setColor(style == 1 ? 0xFFFF80 : 0xFFFFFF);
        g.drawString(s, x, y, anchor);
        int w = font.stringWidth(s);
        return (anchor & Graphics.RIGHT) != 0 ? x : (anchor & Graphics.HCENTER) != 0 ? x + w / 2 : x + w;
    }

    /**
     * The HUD, drawn over the room from the values Actor keeps.
     */
    private static void drawHud(Graphics g) {
        drawBar(g, 5, 5, 100, Actor.energy, Actor.energy, Actor.maxEnergy, 0xD02020);
        drawBar(g, 5, 15, 100, Actor.stamina, Actor.stamina, Actor.maxStamina, 0x2080E0);
        // Coins flash while coinFlash runs.
        g.setColor(coinFlash > 0 && (coinFlash & 1) != 0 ? 0xFFFFFF : 0xE0B000);
        g.fillArc(170, 5, 10, 10, 0, 360);
        drawNumber(g, Actor.coins, 184, 3, Graphics.TOP | Graphics.LEFT, 0);
        // The combo count jumps up while comboFlash runs.
        if (Actor.combo > 1) {
            drawNumber(g, Actor.combo, 230, 60 - comboFlash * 3, Graphics.TOP | Graphics.RIGHT, 0);
        }
        Actor enemy = lastHitEnemy;
        if (enemy != null && enemy.maxHp > 0 && enemy.shownHp > 0) {
            drawBar(g, 70, 26, 100, enemy.hp, enemy.shownHp, enemy.maxHp, 0xE06000);
        }
        if (eventTimer > 0) {
            // The seconds left, rounded up, at 66 ms a tick.
            drawNumber(g, (eventTimer * 66 + 999) / 1000, 120, 38, Graphics.TOP | Graphics.HCENTER, 0);
        }
        if (killGoal > 0) {
            int x = drawNumber(g, Math.min(Actor.killCount - killBase, killGoal), 5, 26, Graphics.TOP | Graphics.LEFT, 1);
            g.drawString("/", x + 1, 26, Graphics.TOP | Graphics.LEFT);
            drawNumber(g, killGoal, x + 8, 26, Graphics.TOP | Graphics.LEFT, 1);
        }
        drawSkillButton(g, 55, 1, GameConstants.skillACost[Actor.skillALevel], skillAIconState, skillAIconTimer);
        drawSkillButton(g, 100, 3, GameConstants.skillBCost[Actor.skillBLevel], skillBIconState, skillBIconTimer);
        drawSkillButton(g, 145, 9, GameConstants.skillCCost[Actor.skillCLevel], skillCIconState, skillCIconTimer);
    }

    /**
     * A 40x40 skill button at the touch area the player tests, greyed while stamina is short; state 2
     * (became affordable) flashes white and 3 (became unaffordable) flashes red for ten ticks.
     */
    private static void drawSkillButton(Graphics g, int x, int key, int cost, int state, int timer) {
        int color = Actor.stamina >= cost ? 0x3060A0 : 0x505050;
        if (timer < 10 && (timer & 2) != 0) {
            color = state == 2 ? 0xFFFFFF : state == 3 ? 0xC02020 : color;
        }
        g.setColor(color);
        g.fillRoundRect(x, 275, 40, 40, 8, 8);
        g.setColor(0xFFFFFF);
        g.drawRoundRect(x, 275, 39, 39, 8, 8);
        drawNumber(g, key, x + 20, 278, Graphics.TOP | Graphics.HCENTER, 0);
        drawNumber(g, cost, x + 20, 296, Graphics.TOP | Graphics.HCENTER, 1);
    }

    /**
     * A bar of value out of max, with trail (the value it drains from) drawn lighter behind it.
     */
    private static void drawBar(Graphics g, int x, int y, int w, int value, int trail, int max, int color) {
        g.setColor(0x202020);
        g.fillRect(x, y, w, 7);
        if (max > 0) {
            g.setColor(0xF0E060);
            g.fillRect(x, y, w * Math.max(0, Math.min(trail, max)) / max, 7);
            g.setColor(color);
            g.fillRect(x, y, w * Math.max(0, Math.min(value, max)) / max, 7);
        }
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, w, 7);
    }

    /**
     * A record line's numbers, padded with zeros to the longest layout so every slot read exists.
     */
    static short[] parseShorts(String line) {
        int[] values = TextFont.parseInts(line);
        short[] out = new short[Math.max(values.length, 21)];
        for (int i = 0; i < values.length; i++) {
            out[i] = (short) values[i];
        }
        return out;
    }
}
