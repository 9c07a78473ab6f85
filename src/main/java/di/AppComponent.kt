package di

import co.valmera.app.ValmeraApplication
import dagger.Component
import javax.inject.Singleton
import modules.AppModule

/** The application's Dagger graph (DaggerAppComponent is generated from it). */
@Singleton
@Component(modules = [AppModule::class])
interface AppComponent {
    fun inject(application: ValmeraApplication)
}
