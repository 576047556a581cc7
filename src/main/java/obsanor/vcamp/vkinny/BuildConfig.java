package obsanor.vcamp.vkinny;

/**
 * The build's constants that the code reads (written by hand: the Maven build generates none).
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String FLAVOR = "";
}
