package constants;

/**
 * The YouTube API key used when the organisation gives none. It is a setting of the machine
 * (system property {@code youtube.key}), empty when unset.
 */
public enum YoutubeKeys {
    Defaults;

    public String getKey() {
        return System.getProperty("youtube.key", "");
    }
}
