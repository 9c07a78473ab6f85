/*
 * Wraps the ServiceComponent builder that Dagger generates. Each InjectorBuilder holds its own
 * Dagger builder: builder() and getInstance() both return a new one, and module(..) forwards to
 * youtubeAnalyticsModule(..). The setters return this so calls can be chained, and build() returns
 * whatever the Dagger builder builds.
 */
package injection;

import di.AppComponent;
import modules.YoutubeAnalyticsModule;

/**
 * How the started services build their graph (ServiceComponent):
 * InjectorBuilder.builder() or getInstance(), then youtubeAnalyticsModule(..) or module(..), appComponent(..), build().
 */
public final class InjectorBuilder {
    private final DaggerServiceComponent.Builder builder = DaggerServiceComponent.builder();

    private InjectorBuilder() {
    }

    public static InjectorBuilder builder() {
        return new InjectorBuilder();
    }

    /**
     * Not a singleton: like builder(), it creates a new instance on each call.
     */
    public static InjectorBuilder getInstance() {
        return new InjectorBuilder();
    }

    public InjectorBuilder youtubeAnalyticsModule(YoutubeAnalyticsModule module) {
        builder.youtubeAnalyticsModule(module);
        return this;
    }

    public InjectorBuilder module(YoutubeAnalyticsModule module) {
        return youtubeAnalyticsModule(module);
    }

    public InjectorBuilder appComponent(AppComponent appComponent) {
        builder.appComponent(appComponent);
        return this;
    }

    public ServiceComponent build() {
        return builder.build();
    }
}
