/**
 * Per-level data: the sprite sheet of each actor type, each level's main arena and its loot scale.
 * The rooms themselves are read from /levels/N.txt.
 */
public interface LevelData {
    /**
     * The sheet id for each actor type; -1 = no sheet.
     */
    int[] sheetIds = {
            0, -1, -1, -1, -1, -1, -1, -1, -1, -1, 10, 11,
            12, 13, 14, -1, -1, -1, -1, -1, 20, 21, 22, 23,
            -1, -1, -1, -1, -1, -1, -1, 31, -1, 33, -1, -1,
            -1, -1, -1, -1, 80, 81, 82, 83, 84, 85, 86, 87,
            88, -1, 50, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            60, -1, -1, -1, -1, -1, -1, -1, -1, -1, 70, 71,
            34};
    /**
     * One row per level: [0] the id of the level's main arena.
     */
    int[][] levels = {{50}, {60}, {70}, {80}, {90}, {97}};
    /**
     * Per level: coin, health and stamina multipliers for loot.
     */
    int[][] dropScale = {{1, 1, 1}, {1, 1, 1}, {2, 1, 1}, {2, 2, 1}, {3, 2, 2}, {3, 2, 2}};
    /**
     * checkUnlocks totals (items found + levels cleared + levels gained) for achievements 13 and 14.
     */
    int itemGoalA = 10;
    int itemGoalB = 15;
}
