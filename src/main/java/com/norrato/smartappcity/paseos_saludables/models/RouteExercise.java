package com.norrato.smartappcity.paseos_saludables.models;

/**
 * Exercise of a healthy route (1 walking, 2 running, 3 cycling).
 */
public class RouteExercise {
    public int exercise_id;
    public String exercise_name;

    public RouteExercise(int exercise_id, String exercise_name) {
        this.exercise_id = exercise_id;
        this.exercise_name = exercise_name;
    }
}
