/**
 * Combat constants. The level-indexed arrays have an entry for each attack, armor or skill
 * level, from 0.
 */
public interface GameConstants {
    /**
     * The combo states in order, then the key that carries each state to the next.
     */
    int[] comboChain = {8, 9, 10, 11, 12, 65568, 65568, 65568, 65568};
    /**
     * [action, player freeze ticks, enemy freeze ticks, shake]. The first row for the action applies.
     */
    int[][] hitStops = {
            {8, 1, 2, 0}, {9, 1, 2, 0}, {10, 1, 3, 0}, {11, 2, 3, 0}, {12, 3, 5, 2}, {13, 2, 4, 0}, {15, 1, 3, 0},
            {16, 3, 5, 2}, {17, 0, 2, 0}, {21, 0, 1, 0}, {26, 1, 3, 0}, {27, 2, 4, 0}, {28, 3, 6, 4}};
    int[] attackDamage = {10, 13, 16, 20, 25};
    int[] critChance = {5, 8, 11, 14, 18};
    int[] armor = {2, 4, 6, 8, 10};
    int[] skillACost = {20, 18, 16, 14, 12};
    int[] skillADuration = {90, 110, 130, 150, 180};
    int[] skillBCost = {35, 32, 29, 26, 23};
    int[] skillBDamage = {3, 4, 5, 6, 8};
    int[] skillCCost = {30, 27, 24, 21, 18};
    int[] skillCDamage = {20, 25, 30, 36, 45};
}
