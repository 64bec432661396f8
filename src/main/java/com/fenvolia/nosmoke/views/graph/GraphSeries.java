/*
 * Wraps an array of GraphData points as one chart series.
 */
package com.fenvolia.nosmoke.views.graph;

public class GraphSeries {
    GraphData[] mValues;

    public GraphSeries(GraphData[] values) {
        mValues = values;
    }
}
