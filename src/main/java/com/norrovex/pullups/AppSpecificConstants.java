/*
 * Holds the app's built-in catalogue as static tables: six exercises, thirteen workouts and eight
 * challenges. Each group is a set of parallel arrays or string rows that line up by index. Four
 * maps are built once, when the class is initialised, and turn text keys into resource ids: raw
 * resources for exercises and drawables for challenges, each in an "_m" and an "_f" set. Callers
 * read an entry by using the same index in every array of its group, or by adding "_m" or "_f" to
 * a row's key and looking that key up in the matching map.
 */
package com.norrovex.pullups;

import java.util.HashMap;
import java.util.Map;

public class AppSpecificConstants {

    /**
     * This field and workoutredesign1_versionnum both hold 15, so code reading either one sees the
     * same number.
     */
    public static int version_where_we_redesignedworkouts1 = 15;
    public static int version_where_we_reassigned_videosids1 = 17;
    public static String SKU_PROVERSION = "com.norrovex.pullups.proversion";
    public static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    public static String exerciseType = "pullup";
    public static String exerciseTypePlural  = "pullups";

    /**
     * These ids, 1 to 6, match the first cell of the builtin_exercises rows, in the same order.
     */
    public static int[] builtin_exercises_ids = new int[]{1, 2, 3, 4, 5, 6};
    /**
     * This array is empty, as are challenges_excluded_exo and oldUnwantedExercises, so any loop
     * over them runs zero times.
     */
    public static int[] builtin_onesided_exercises_ids = new int[]{};
    public static int[] challenges_excluded_exo = new int[]{};
    public static int[] oldUnwantedExercises = new int[]{};

    /**
     * Each row has nine string cells. The first cell is the id from builtin_exercises_ids. The
     * third is a key such as "pullups_classic", and adding "_m" or "_f" to it gives a key of
     * builtin_exercises_ids_m or builtin_exercises_ids_f. The remaining cells are the same in
     * every row.
     */
    public static String[][] builtin_exercises = {
            {"1", "Classic", "pullups_classic", "1", "", "1", "2", "chest", "1f"},
            {"2", "Low-Bar", "pullups_lowbar", "1", "", "1", "2", "chest", "1f"},
            {"3", "Narrow", "pullups_narrow", "1", "", "1", "2", "chest", "1f"},
            {"4", "Raised-Legs", "pullups_raisedlegs", "1", "", "1", "2", "chest", "1f"},
            {"5", "Reverse", "pullups_reverse", "1", "", "1", "2", "chest", "1f"},
            {"6", "Wide", "pullups_wide", "1", "", "1", "2", "chest", "1f"}
    };
    /**
     * Filled during class initialisation. Being final fixes only the reference, so the HashMap's
     * entries can still be changed through it.
     */
    public static final Map<String, Integer> builtin_exercises_ids_m = createMapM();
    public static final Map<String, Integer> builtin_exercises_ids_f = createMapF();

    /**
     * Empty, so there are no exercise rows beyond builtin_exercises.
     */
    public static String[][] builtin_newexercises = new String[][]{};

    public static int workoutredesign1_versionnum = 15;
    /**
     * The four workout arrays are parallel: index i in names, intensity, total reps and breaks
     * describes one workout, so all four must keep thirteen entries in the same order. For
     * example, index 8 is "Short-Breaks 100 Workout": Intermediate, 100 reps, break value 10.
     */
    public static String[] builtin_workouts_names = new String[]{
            "Starter Workout",
            "Trainee Workout",
            "5 Minutes Workout",
            "Mid-Level Workout",
            "40 Reps Workout",
            "Cardio Pull-Ups",
            "Shredded Back",
            "80 Reps Workout",
            "Short-Breaks 100 Workout",
            "High Intensity Workout",
            "Ripped Back Workout",
            "Back Blasting Workout",
            "Savage Back Workout"
    };
    /**
     * Three workouts per level from Beginner through Advanced, then one Pro, lining up with the
     * thirteen names.
     */
    public static String[] builtin_workouts_intensity = new String[]{
            "Beginner",
            "Beginner",
            "Beginner",
            "Average",
            "Average",
            "Average",
            "Intermediate",
            "Intermediate",
            "Intermediate",
            "Advanced",
            "Advanced",
            "Advanced",
            "Pro"
    };
    /**
     * Totals rise with the index, from 20 for the first workout to 200 for the last.
     */
    public static Integer[] builtin_workouts_total_reps = new Integer[]{
            20,
            25,
            30,
            35,
            40,
            45,
            50,
            80,
            100,
            120,
            150,
            180,
            200
    };
    /**
     * Every entry is 30 except index 8, which is 10.
     */
    public static Integer[] builtin_workouts_breaks = new Integer[]{
            30,
            30,
            30,
            30,
            30,
            30,
            30,
            30,
            10,
            30,
            30,
            30,
            30
    };

    // there are as many challenges as: images, times, target, progress types, intensities
    public static Integer[] builtin_challenges_length = new Integer[]{
            15,
            30,
            60,
            90,
            365, 365, 365, 365,
    };
    /**
     * Example at index 4: length 365, target 25, "constant", Beginner, image "challenge5". The
     * first four challenges are "progressive", with lengths from 15 to 90.
     */
    public static Integer[] builtin_challenges_target = new Integer[]{
            5,
            10,
            20,
            30,
            25, 50, 75, 100
    };
    public static String[] builtin_challenges_progresstype = new String[]{
            "progressive",
            "progressive",
            "progressive",
            "progressive",
            "constant",
            "constant",
            "constant",
            "constant",
    };
    public static String[] builtin_challenges_intensity = new String[]{
            "Beginner",
            "Intermediate",
            "Advanced",
            "Pro",
            "Beginner",
            "Intermediate",
            "Advanced",
            "Pro",
    };
    /**
     * Each name plus "_m" or "_f" is a key in the matching challenge image map; for example
     * "challenge1" becomes "challenge1_m".
     */
    public static String[] builtin_challenges_images = new String[]{
            "challenge1",
            "challenge2",
            "challenge3",
            "challenge4",
            "challenge5",
            "challenge6",
            "challenge7",
            "challenge8",
    };

    /**
     * The keys are written out as literals in the builder methods below. Renaming an entry in
     * builtin_challenges_images without also changing those literals makes a lookup of the new
     * name return null.
     */
    public static final Map<String, Integer> builtin_challenges_images_ids_m = createChallengesImagesIdsMapM();
    public static final Map<String, Integer> builtin_challenges_images_ids_f = createChallengesImagesIdsMapF();

    /**
     * Maps each exercise key, with "_m" added, to its R.raw resource id. A key not listed here
     * gets null from get.
     */
    private static Map createMapM() {
        Map myMap = new HashMap<String, Integer>();
        myMap.put("pullups_classic_m", R.raw.pullups_classic_m);
        myMap.put("pullups_lowbar_m", R.raw.pullups_lowbar_m);
        myMap.put("pullups_narrow_m", R.raw.pullups_narrow_m);
        myMap.put("pullups_raisedlegs_m", R.raw.pullups_raisedlegs_m);
        myMap.put("pullups_reverse_m", R.raw.pullups_reverse_m);
        myMap.put("pullups_wide_m", R.raw.pullups_wide_m);

        return myMap;
    }

    /**
     * Same exercise keys with "_f" added, pointing to the "_f" raw resources.
     */
    private static Map createMapF() {
        Map myMap = new HashMap<String, Integer>();
        myMap.put("pullups_classic_f", R.raw.pullups_classic_f);
        myMap.put("pullups_lowbar_f", R.raw.pullups_lowbar_f);
        myMap.put("pullups_narrow_f", R.raw.pullups_narrow_f);
        myMap.put("pullups_raisedlegs_f", R.raw.pullups_raisedlegs_f);
        myMap.put("pullups_reverse_f", R.raw.pullups_reverse_f);
        myMap.put("pullups_wide_f", R.raw.pullups_wide_f);

        return myMap;
    }

    /**
     * Maps "challenge1_m" through "challenge8_m" to their drawable resource ids.
     */
    private static Map createChallengesImagesIdsMapM() {
        Map myMap = new HashMap<String, Integer>();
        myMap.put("challenge1_m", R.drawable.challenge1_m);
        myMap.put("challenge2_m", R.drawable.challenge2_m);
        myMap.put("challenge3_m", R.drawable.challenge3_m);
        myMap.put("challenge4_m", R.drawable.challenge4_m);
        myMap.put("challenge5_m", R.drawable.challenge5_m);
        myMap.put("challenge6_m", R.drawable.challenge6_m);
        myMap.put("challenge7_m", R.drawable.challenge7_m);
        myMap.put("challenge8_m", R.drawable.challenge8_m);

        return myMap;
    }

    /**
     * The "_f" counterpart of the map above, covering the same eight challenge numbers.
     */
    private static Map createChallengesImagesIdsMapF() {
        Map myMap = new HashMap<String, Integer>();
        myMap.put("challenge1_f", R.drawable.challenge1_f);
        myMap.put("challenge2_f", R.drawable.challenge2_f);
        myMap.put("challenge3_f", R.drawable.challenge3_f);
        myMap.put("challenge4_f", R.drawable.challenge4_f);
        myMap.put("challenge5_f", R.drawable.challenge5_f);
        myMap.put("challenge6_f", R.drawable.challenge6_f);
        myMap.put("challenge7_f", R.drawable.challenge7_f);
        myMap.put("challenge8_f", R.drawable.challenge8_f);

        return myMap;
    }


}
