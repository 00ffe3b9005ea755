/*
 * Holds the app's shared fixed values as public static fields: exercise and progression type keys,
 * input validation regexes, server and third-party URLs, request and API names, share targets and
 * user-facing strings. Every field is final except default_fontsize_increment, and the URL
 * constants are built by plain string concatenation when the class loads.
 */
package com.norrovex.pullups.helpers;

public class Constants {

    /**
     * Same text as companyname below, but a separate constant, so changing one leaves the other as
     * it is.
     */
    public static final String TAG = "ExampleCo";

    /**
     * Not final, so any code can reassign it and every later reader sees the new value; the
     * literal 10 is stored as 10.0f.
     */
    public static float default_fontsize_increment = 10;

    /**
     * Lowercase keys; Java String equality is case-sensitive, so "Pullup" would not match
     * ACTIVITY_TYPE_PULLUP.
     */
    public static final String ACTIVITY_TYPE_ABS = "abs";
    public static final String ACTIVITY_TYPE_PULLUP = "pullup";
    public static final String ACTIVITY_TYPE_PUSHUP = "pushup";
    public static final String ACTIVITY_TYPE_RUNNING = "running";
    public static final String ACTIVITY_TYPE_WALKING = "walking";
    public static final String ACTIVITY_TYPE_SQUAT = "squat";

    //Workout Progression types
    public static final String CONSTANT_PROGRESSTYPE = "constant";
    /**
     * With CONSTANT_PROGRESSTYPE these lowercase keys name the progression types, and each must
     * stay distinct for string comparisons to tell them apart.
     */
    public static final String PROGRESSIVE_PROGRESSTYPE = "progressive";
    public static final String VARYING_PROGRESSTYPE = "varying";

    //integer result codes for completed async tasks
    public static final int resultOK = 1, resultError = 0;

    //input validation patterns
    public static final String REPS_PATTERN = "^[0-9]{1,3}$",
            TITLE_PATTERN = "^[\\.a-zA-Z\u00C0-\u00ff0-9 _-]{3,20}$",
            DESCRIPTION_PATTERN = "^.{10,1000}$",
            DESCRIPTION_PATTERN2 = "^.{10,200}$",
            USERNAME_PATTERN = "^[a-zA-Z0-9_-]{4,10}$",
            PASSWORD_PATTERN = "^.{5,30}$";

    //company and website names
    public static final String companyname = "ExampleCo";
    public static final String website_name = "SampleSite.example";

    /**
     * Both server roots end with a slash; SERVER_URL uses https and SERVER_URL2 uses http, and
     * Dialogs.webviewDialog uses SERVER_URL2 as its base URL.
     */
    public static final String SERVER_URL = "https://www.server.example/";
    public static final String SERVER_URL2 = "http://www.site.example/";
    /**
     * Relative segment that only has meaning after a server root, as in PHOTO_URL and
     * PROFILEPHOTO_URL.
     */
    public static final String API_BASE_URL = "api/";
    /**
     * Ends in "id=", so a caller gets the full request by appending the id; PHOTO_URL and
     * PROFILEPHOTO_URL differ only in the t and s query values (photo/original versus user/thumb).
     */
    public static final String PHOTO_URL = SERVER_URL + API_BASE_URL + "/showphoto?t=photo&s=original&id=";
    public static final String PROFILEPHOTO_URL = SERVER_URL + API_BASE_URL + "/showphoto?t=user&s=thumb&id=";
    public static final int MIN_MAX_OFFSET = 5;

    public static final String PRIVACY_POLICY_URL = SERVER_URL2 + "/privacy-policy.php";
    public static final String FORCE_UPDATE_MESSAGE = "FORCE_UPDATE";
    public static final String WARNING_UPDATE_MESSAGE = "WARNING_UPDATE";

    //constants for messages
    public static final String UPDATE_MESSAGE_INTENT = "UPDATE_MESSAGE_INTENT";
    public static final String UPDATE_MESSAGE_EXTRA = "UPDATE_MESSAGE_EXTRA";

    //constants for request type
    public static final String LOGIN_REQUEST = "login";
    public static final String SIGNUP_REQUEST = "signup";
    public static final String UPDATEPROFILEINFO_REQUEST = "updateprofileinfo";
    public static final String PASSRESET_REQUEST = "resetpass";

    public static final String PHOTOUPLOAD_REQUEST = "uploadphoto";

    public static final String GETAPPS_REQUEST = "getapps";
    public static final String CHECKUSERNAME_REQUEST = "checkusername";

    //constants for type of photo
    public static final String PHOTOTYPE_USER = "user";


    //API Names
    public static final String LOGIN_API = "login";
    /**
     * Request names and API names are separate sets: login and signup share values, but the
     * password reset request is "resetpass" while its API is "passresetrequest", and the photo
     * upload request is "uploadphoto" while its API is "upload", so one set can't stand in for the
     * other.
     */
    public static final String SIGNUP_API = "signup";
    public static final String PASSRESETREQUEST_API = "passresetrequest";
    public static final String APPS_API = "apps";
    public static final String USER_API = "user";
    public static final String WORKOUT_API = "workout";

    public static final String PHOTOUPLOAD_API = "upload";

    //Activity Actions
    public static final String ADDEXERCISE_ACTION = "addexercisetoworkout";
    public static final String ADDNOTE_ACTION = "addnotetoexercise";

    //constant for string values entered for Gender
    public static final String MALE = "male";
    /**
     * Lowercase gender values; text compared against them must use the same case to match.
     */
    public static final String FEMALE = "female";

    /**
     * No trailing slash because BITLY_SHORTEN_URL starts with one, so joining the two gives a
     * single separator.
     */
    public static final String BITLY_BASE_URL = "https://api-ssl.bitly.com";
    //sub url for shortening
    public static final String BITLY_SHORTEN_URL = "/v3/shorten?domain=bit.ly&format=json"
            + "&access_token=YOUR_BITLY_ACCESS_TOKEN";

    //Social Media Platforms Constants
    public static final String
            EMAIL = "Email",
            OTHERAPPS = "Other Apps",
            FACEBOOK = "Facebook",
            INSTAGRAM = "Instagram",
            TWITTER = "Twitter";

    //Request Type for Web APIs
    public static final String
            SELECTCHALLENGEEXERCISES = "selectchallengeexercises",
            SAVEWORKOUT_REQUEST = "saveworkout",
            DELETEWORKOUT_REQUEST = "deleteworkout";

    public static final String hint_numberofreps = "Reps";

    public static final int num_columns_exercises = 2;
    public static final int progress = 2;

    //Error messages

    public static final String no_internet_connectivity = "No internet connectivity.";
    public static final String ACCESS_DENIED = "Access Denied";



    //LinkedIn API constants
    public static final String personByIdBaseUrl = "https://api.linkedin.com/v1/people/id=";
    /**
     * Field selector beginning with ":(", meant to follow directly after the id appended to
     * personByIdBaseUrl so that only these five profile fields are asked for.
     */
    public static final String personProjection = ":(first-name,last-name,location,headline,picture-url)";
    public static final String linkedInShareBaseUrl = "https://api.linkedin.com/v1/people/~/shares";

    //Google Analytic Section
    //event labels
    public final static String GA_ADD_NOTE = "Add Note";
    public final static String GA_PRIVACY_POLICY = "Privacy Policy";

}
