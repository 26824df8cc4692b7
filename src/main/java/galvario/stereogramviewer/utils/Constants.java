/*
 * Static fields with no logic: timings, storage key names, asset counts, and collection and
 * product identifiers. Only the last group is final; every other field is public and mutable, so
 * any class can reassign it at runtime.
 */
package galvario.stereogramviewer.utils;

public class Constants {

    // Timings
    public static int BUTTON_ANIMATION_TIME = 2000;
    public static int SPLASH_ANIMATION_TIME = 300;
    public static int SPLASH_TIME = 2000;
    public static int GIF_TIME = 19200;

    // Keys
    public static String TUTORIAL_SHOWN = "tutorialShown";

    public static String TOTAL_IMAGE_TO_DOWNLOAD = "98w7jcjskjagjhavsds";
    public static String LAST_IMAGE_DOWNLOADED = "dffgbngf";

    public static String PATTERNS_LOADED = "09qwjsajfik";
    public static String LAST_PATTERN_IMAGE_DOWNLOADED = "6tghasa";

    public static String DEPTH_MASKS_LOADED = "uhbf3oehi";

    public static String LAST_DEPTH_IMAGE_DOWNLOADED = "00sdhshst";
    public static String GENERATOR_TUTORIAL_SHOWN = "legsggfuy3uusdd";
    public static String GENERATOR_UNLOCKED = "83ubjfbjksjuwsf";
    public static String ADS_REMOVED = "49hgkdfsjbkuesa3445y";
    public static String SAMPLES_GENERATED = "3487gycjhskjaqiidj";

    // Counts
    public static int TOTAL_IMAGES = 385;
    public static int TOTAL_PATTERN_IMAGES = 50;
    public static int TOTAL_DEPTHMASK_IMAGES = 25;
    public static int DEFAULT_IMAGES = 20;
    public static int IMAGES_TO_DOWNLOAD = 8;

    // Collections and SKUs
    public static final String COLLECTION_STEREOGRAMS = "Stereograms";
    public static final String COLLECTION_PATTERNS = "Patterns";
    public static final String COLLECTION_MASKS = "Masks";
    public static final String COLLECTION_USERS = "Users";
    public static final String SKU_REMOVE_ADS = "remove_ads";
    public static final String SKU_UNLOCK_GENERATOR = "stereogram_generate";
}
