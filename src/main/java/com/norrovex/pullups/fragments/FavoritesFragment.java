package com.norrovex.pullups.fragments;

/**
 * The exercises screen for favorite exercises. ExercisesFragment tells it apart by class name.
 */
public class FavoritesFragment extends ExercisesFragment {

}
