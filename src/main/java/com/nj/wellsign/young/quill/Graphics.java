package com.nj.wellsign.young.quill;

public class Graphics {
    /** A point in page coordinates. */
    public static class Point {
        public float x, y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
