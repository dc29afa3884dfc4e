/**
 * Spawner and trap grids: [pattern][row][col], each cell 0 (empty) or the group number that fires it.
 */
public interface MapData {
    int[][][] spawnPatterns = {
            {{1, 2, 3, 4}, {4, 3, 2, 1}},
            {{1, 0, 1}, {0, 2, 0}, {1, 0, 1}},
            {{1, 1, 1}, {2, 2, 2}, {3, 3, 3}}};
}
