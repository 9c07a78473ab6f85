package grow

/** The parent home's name for the server-described page of its grow, home and store tabs. */
typealias GrowFragment = config.RemoteConfig
