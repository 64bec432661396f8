package com.fenvolia.nosmoke.views.graph;

/**
 * One point of a GraphView series: x is the column's label (the day of the month), y the value
 * drawn in that column.
 */
public class GraphData {
    double mX;
    double mY;

    public GraphData(double x, double y) {
        mX = x;
        mY = y;
    }

    public double getX() {
        return mX;
    }

    public double getY() {
        return mY;
    }
}
