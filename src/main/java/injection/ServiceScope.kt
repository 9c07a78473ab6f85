package injection

import javax.inject.Scope

/** The lifetime of one service's graph (ServiceComponent). */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ServiceScope
