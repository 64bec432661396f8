package com.fenvolia.nosmoke.views;

/**
 * The three panels of the calendar's monthly summary: each switches the statistics page to its
 * mode (workout, drinking, smoking).
 */
public interface StatisticsButtonListener {
    void onButtonExercise();

    void onButtonDrinking();

    void onButtonSmoking();
}
