/**
 * Something the game loop runs once per tick and draws once per frame.
 */
public interface Renderable {
    void update();

    void draw();
}
