package injection;

/** How the services build their graph: InjectorBuilder.builder().youtubeAnalyticsModule(..).appComponent(..).build(). */
public final class InjectorBuilder {
    private InjectorBuilder() {
    }

    public static DaggerServiceComponent.Builder builder() {
        return DaggerServiceComponent.builder();
    }
}
