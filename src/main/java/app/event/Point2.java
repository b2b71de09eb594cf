package app.event;

/**
 * Mutable int pair; the public fields are read and written directly.
 */
public class Point2 {
    public int x;
    public int y;

    public Point2(int x,int y){
        this.x = x;
        this.y = y;
    }
}
