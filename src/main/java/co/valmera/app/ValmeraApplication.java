/*
 * Builds process-wide state when the app starts. onCreate stores the context statics, starts the
 * Facebook SDK only if an id and token were saved, creates the event buses, and builds the Dagger
 * component, which fills the injected fields. It then sets up image loading, lifecycle observation
 * and analytics. For offline media, a database provider, a SimpleCache in the download directory,
 * and a DownloadManager with its DownloadTracker are each created lazily on first request. Cached
 * media are written through an AES cipher sink and read through an AES cipher source, keyed by the
 * MD5 hex of a string from a native library. dataSourceMode picks the key used on the read side.
 */
package co.valmera.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.camera.camera2.Camera2Config;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSourceFactory;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.CacheDataSink;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.offline.DefaultDownloadIndex;
import androidx.media3.exoplayer.offline.DefaultDownloaderFactory;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadNotificationHelper;

import co.valmera.app.data.model.chatV2.events.SocketEventRxBus;
import co.valmera.app.data.model.dynamiccards.safetynet.SafetyNetResponse;
import co.valmera.app.ui.common.offline.manager.DownloadTracker;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import downloads.RemoteConfig;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import androidx.media3.common.util.Util;

import config.BuildVariantChecker;

import analytics.AnalyticsManager;

import androidx.media3.datasource.AesCipherDataSink;
import androidx.media3.datasource.AesCipherDataSource;
import androidx.media3.datasource.DataSink;

import androidx.media3.datasource.cache.NoOpCacheEvictor;
import androidx.media3.database.DatabaseProvider;
import androidx.media3.database.StandaloneDatabaseProvider;

import network.DownloadProgressRelay;

import androidx.camera.core.CameraXConfig;
import androidx.multidex.MultiDex;

import chat.ChatRepository;

import modules.AppModule;

import data.DataManager;

import scheduler.SchedulerProvider;

import events.RxBus;

import analytics.AnalyticsTracker;

import config.AppConfig;

import utils.ViewUtils;

import di.AppComponent;
import di.DaggerAppComponent;

/**
 * CameraX finds its configuration through this provider interface and calls getCameraXConfig
 * instead of using its own default.
 */
public class ValmeraApplication extends Application implements CameraXConfig.Provider {

    public static boolean isFirstRun = true;

    /**
     * Assigned in onCreate and never cleared. Static callers see null only before onCreate has
     * run.
     */
    public static ValmeraApplication instance;

    public static AnalyticsManager analyticsManager;
    /**
     * Holds the application itself, assigned at the very start of onCreate. getAndroidId and
     * getAppContext depend on it being set.
     */
    public static Context appContext;
    /** The same application context as appContext, under the name Kotlin callers use. */
    public static Context context;
    /** Sent with every request ("isReviewerOn" header). */
    public static boolean isReviewerOn = false;

    @Inject
    public DataManager preferenceStore;

    @Inject
    public ChatRepository dataManager;

    @Inject
    public DownloadProgressRelay networkHelper;

    @Inject
    public SchedulerProvider fetchManager;

    @Inject
    public RemoteConfig remoteConfig;

    @Inject
    public BuildVariantChecker environment;

    public boolean isInitialized = true;
    public boolean isSyncEnabled = true;
    public boolean isCacheEnabled = true;

    public DatabaseProvider databaseProvider;
    public File downloadDirectory;
    public Cache downloadCache;
    public DownloadManager downloadManager;
    public DownloadNotificationHelper notificationHelper;
    public DownloadTracker offlineManager;
    public static String deviceId;
    public RxBus primaryEvents;
    public RxBus secondaryEvents;
    public RxBus sessionEvents;
    public RxBus uiEvents;
    public String userAgent;

    public AppComponent appComponent;

    public SocketEventRxBus socketEventBus;
    public SocketEventRxBus chatSocketBus;

    public static String buildFlavor;
    // the conversation open on screen, null when none
    public static String activeConversationId;
    public SafetyNetResponse safetyNetResult = null;

    public static Boolean isDebugMode = true;
    public static Boolean isLoggedIn = false;
    public static boolean isFacebookInitialized;
    public static Boolean isRtl = false;
    public static int modeOverride = -1;
    /**
     * Chooses how createUpstreamFactory reads cached data. 0 reads plain files; 1 decrypts with
     * the getMagicHash key; any other value, including the default 2, decrypts with the
     * getNewMagicHash key. The write side in createCacheSource always uses getNewMagicHash.
     */
    public static int dataSourceMode = 2;
    /**
     * Set by setMagicSuffix and appended to getMagic() before hashing in getMagicHash. It only
     * affects read mode 1.
     */
    public static String magicSuffix = "";
    public static int renderMode = 0;
    public static Boolean isPlayerReady = false;
    public int currentSessionId = -1;
    public static String appOpenEventName = "APP_OPEN";

    public static int errorCount = 0;
    public static boolean isChatEnabled = false;

    // home: the login screen checks for an app update once per run; an in-app update in progress
    // stops it from offering another
    public static boolean shouldCheckForUpdate = true;
    public boolean shouldShowUpdate = true;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        System.loadLibrary("api-keys");
    }

    /**
     * Implemented in the native library loaded above. Only its MD5 hex, not the raw string, is
     * used as key material.
     */
    public static native String getMagic();

    public static String getMagicHash() {
        return md5(getMagic() + magicSuffix);
    }

    public static native String getNewMagic();

    public static String getNewMagicHash() {
        return md5(getNewMagic());
    }

    /**
     * Returns the lowercase hex of the MD5 digest of s, always 32 characters for the 16-byte
     * digest. The string's bytes come from the platform default charset. A null s throws
     * NullPointerException. If the MD5 algorithm is unavailable, the stack trace is printed and an
     * empty string is returned.
     */
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++) {
                // The 0xFF mask stops sign extension. Byte -1 becomes 255 and then "ff", not
                // "ffffffff". Byte 0x0A gives "a", which the loop pads to "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static DataSource createUpstreamFactory() {
        switch (dataSourceMode) {
            case 0:
                return new FileDataSource();
            case 1: {
                // The key is the UTF-8 encoding of the 32-character hex digest, so it is 32 bytes
                // long. It is recomputed, including the native call, every time a source is
                // created.
                return new AesCipherDataSource(Util.getUtf8Bytes(getMagicHash()),
                        new FileDataSource());
            }
            default: {
                return new AesCipherDataSource(
                        Util.getUtf8Bytes(getNewMagicHash()),
                        new FileDataSource());
            }
        }
    }

    public static DataSink createCacheSource(Cache cache) {
        CacheDataSink cacheDataSink =
                new CacheDataSink(cache, 5 * 1024 * 1024, 20 * 1024);
        // Encryption uses the getNewMagicHash key whatever dataSourceMode is set to. Because a 10
        // KiB scratch array is supplied, the sink encrypts into that array instead of overwriting
        // the caller's buffer.
        return new AesCipherDataSink(
                Util.getUtf8Bytes(getNewMagicHash()),
                cacheDataSink, new byte[10 * 1024]);
    }

    public static DataSource.Factory getDefaultDataSourceFactory() {
        // Each call to the returned factory builds a new source, so dataSourceMode is read when a
        // source is opened, not when the factory is created. Changing the mode later affects only
        // sources created after the change.
        return () -> createUpstreamFactory();
    }

    public static DataSink.Factory getCacheDataSourceFactory(Cache cache) {
        // Likewise, each call builds a new encrypting sink bound to the given cache.
        return () -> createCacheSource(cache);
    }


    public static Context getAppContext() {
        return appContext;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        // Uses appContext, so calling this before onCreate has set it throws NullPointerException.
        return Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /** home: the device fingerprint sent with sign-in requests (the Android id). */
    public static String getFingerprintId() {
        return getAndroidId();
    }

    /** The device id sent with every request; set in onCreate from AppConfig. */
    public static String getDeviceIdNew() {
        return deviceId != null ? deviceId : "";
    }

    public static synchronized ValmeraApplication getInstance() {
        return instance;
    }

    public DownloadProgressRelay getNetworkHelper() {
        return networkHelper;
    }

    public RxBus getSessionEvents() {
        return sessionEvents;
    }

    public SocketEventRxBus getSocketEventBus() {
        return socketEventBus;
    }

    public ChatRepository getDataManager() {
        return dataManager;
    }

    /**
     * Always false, so createRenderersFactory always picks EXTENSION_RENDERER_MODE_OFF and its
     * preferExtensionDecoders argument has no effect.
     */
    public boolean isExtensionsEnabled() {
        return false;
    }

    /**
     * Synchronized and null-guarded so the manager and tracker are built once, even when
     * getDownloadManager and getOfflineManager are called from different threads. The downloader
     * writes through createCacheFactory, which encrypts, using a fixed pool of 6 threads. The
     * tracker gets the read-only createOfflineFactory. preferenceStore and fetchManager must
     * already be injected.
     */
    public final synchronized void initDownloadManager() {
        if (downloadManager == null) {
            DefaultDownloadIndex defaultDownloadIndex =
                    new DefaultDownloadIndex(this.getDatabaseProvider());
            downloadManager =
                    new DownloadManager(
                            this,
                            defaultDownloadIndex,
                            new DefaultDownloaderFactory(
                                    this.createCacheFactory(),
                                    Executors.newFixedThreadPool(6)));

            offlineManager =
                    new DownloadTracker(
                            this,
                            createOfflineFactory(),
                            this.downloadManager,
                            this.preferenceStore,
                            this.fetchManager);
        }
    }

    /**
     * Configures the image loader singleton; it runs once, from onCreate. Default images use
     * RGB_565 and are cached in memory and on disk, with disk file names taken from MD5 hashes of
     * the URIs. Three threads serve the loads, newest request first (LIFO), and only one size of
     * each image is kept in memory.
     */
    public final void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer())
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Makes sure the tracker exists, then asks it to remove every download.
     */
    public void startOfflineManager() {
        if (offlineManager == null) {
            initDownloadManager();
        }
        offlineManager.removeAllDownloads();
    }

    public void setDataSourceMode(int mode) {
        dataSourceMode = mode;
    }

    public void setModeOverride(int mode) {
        modeOverride = mode;
    }

    public void setMagicSuffix(String suffix) {
        magicSuffix = suffix;
    }

    /**
     * Returns 0 while the cache has not yet been created. Otherwise it returns the bytes the cache
     * currently uses.
     */
    public long getCacheSize() {
        if (downloadCache != null) {
            return downloadCache.getCacheSpace();
        }
        return 0;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, which runs before onCreate, so classes in secondary dex
        // files can be loaded by the time onCreate runs.
        MultiDex.install(this);
    }

    public CacheDataSource.Factory createCacheFactory() {
        DefaultDataSourceFactory
                upstream = new DefaultDataSourceFactory(this,
                createHttpFactory());
        // Reads try the cache first through getDefaultDataSourceFactory, decrypting according to
        // dataSourceMode. On a miss, data comes from HTTP and is written back through the
        // encrypting sink. With FLAG_IGNORE_CACHE_ON_ERROR, a cache error makes later reads bypass
        // the cache instead of failing.
        return new CacheDataSource.Factory()
                .setCache(getDownloadCache())
                .setCacheWriteDataSinkFactory(getCacheDataSourceFactory(getDownloadCache()))
                .setCacheReadDataSourceFactory(getDefaultDataSourceFactory())
                .setUpstreamDataSourceFactory(upstream)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }

    public HttpDataSource.Factory createHttpFactory() {
        // userAgent is set in onCreate, so a factory made before then carries a null user agent.
        return new DefaultHttpDataSource.Factory().setUserAgent(userAgent);
    }

    public DataSource.Factory createOfflineFactory() {
        DefaultDataSourceFactory upstream = new DefaultDataSourceFactory(this, createHttpFactory());
        // Same layering as createCacheFactory, except the null sink factory makes this source
        // read-only: data fetched from upstream is never written into the cache.
        return new CacheDataSource.Factory()
                .setCache(getDownloadCache())
                .setUpstreamDataSourceFactory(upstream)
                .setCacheReadDataSourceFactory(getDefaultDataSourceFactory())
                .setCacheWriteDataSinkFactory(null)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }

    public RenderersFactory createRenderersFactory(boolean preferExtensionDecoders) {
        @DefaultRenderersFactory.ExtensionRendererMode
        int extensionRendererMode =
                isExtensionsEnabled()
                        ? (preferExtensionDecoders
                        ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
        DefaultRenderersFactory factory = new DefaultRenderersFactory(this)
                .setExtensionRendererMode(extensionRendererMode);
        // getPreferenceStore must already be injected. When its async-queueing flag passes
        // ViewUtils.isEnabled, media codec input is queued asynchronously.
        if (ViewUtils.isEnabled(getPreferenceStore().getAsyncQueueingFlag())) {
            factory.forceEnableMediaCodecAsynchronousQueueing();
        }
        return factory;
    }

    @NonNull
    @Override
    public CameraXConfig getCameraXConfig() {
        // Uses the Camera2 default configuration, with CameraX logging limited to ERROR.
        return CameraXConfig.Builder
                .fromConfig(Camera2Config.defaultConfig())
                .setMinimumLoggingLevel(android.util.Log.ERROR)
                .build();
    }

    public RxBus getPrimaryEvents() {
        return primaryEvents;
    }

    /** The bus the homes and the store post app events on (player actions, store refresh): the primary one. */
    public RxBus getRxBus() {
        return primaryEvents;
    }

    /** Set when the student home should fetch the feedback survey again on opening (its initial data already has one). */
    public boolean fetchCustomerFeedback = false;

    public AppComponent getAppComponent() {
        return appComponent;
    }

    public DataManager getPreferenceStore() {
        return preferenceStore;
    }

    public final DatabaseProvider getDatabaseProvider() {
        // Not synchronized itself, but its callers initDownloadManager and getDownloadCache both
        // hold this object's lock, so only one provider is created on those paths.
        if (databaseProvider == null) {
            databaseProvider = new StandaloneDatabaseProvider(this);
        }
        return databaseProvider;
    }

    public RxBus getSecondaryEvents() {
        return secondaryEvents;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        context = this;

        // Both values come from the "valmera_pref" preferences. The SDK is started only when both
        // are present, and the id and token are set before sdkInitialize. Otherwise
        // isFacebookInitialized stays false and no SDK call is made here.
        String fbId = getSharedPreferences("valmera_pref", MODE_PRIVATE)
                .getString("PREF_KEY_CURRENT_FACEBOOK_APP_ID", null);
        String fbToken = getSharedPreferences("valmera_pref", MODE_PRIVATE)
                .getString("PREF_KEY_CURRENT_FACEBOOK_CLIENT_TOKEN", null);

        if (fbId != null && fbToken != null) {
            isFacebookInitialized = true;
            FacebookSdk.setApplicationId(fbId);
            FacebookSdk.setClientToken(fbToken);
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this);
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        }

        // From this point getInstance returns this object.
        instance = this;
        analyticsManager = AnalyticsManager.getInstance(this);
        // Builds the user agent string that createHttpFactory sets on every HTTP data source.
        userAgent =
                Util.getUserAgent(this, "ExoPlayerDemo");
        // A new set of buses is created for each process start. The matching getters return null
        // until these lines have run.
        primaryEvents = new RxBus();
        secondaryEvents = new RxBus();
        sessionEvents = new RxBus();
        socketEventBus = new SocketEventRxBus();
        chatSocketBus = new SocketEventRxBus();
        uiEvents = new RxBus();
        appComponent =
                DaggerAppComponent.builder()
                        .appModule(new AppModule(this))
                        .build();
        // Fills every @Inject field. environment is used on the next lines, so injection must come
        // first.
        appComponent.inject(this);
        Log.v("ENV:", "Application " +environment);
        environment.init();

        // Read after injection. Until this line runs, getDeviceIdNew returns an empty string.
        deviceId = AppConfig.INSTANCE.getDeviceId();
        initImageLoader();
        // Registered on ProcessLifecycleOwner, so the observer receives foreground and background
        // events for the whole process, not for a single activity.
        AppLifecycleObserver appLifecycleObserver = new AppLifecycleObserver(preferenceStore);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(appLifecycleObserver);
        // Analytics starts only when the stored preference does not disable it. The user id, org
        // id and user type passed in all come from that same preference store.
        if (!preferenceStore.isAnalyticsDisabled()) {
            AnalyticsTracker.Analytics.initialize(
                    getPreferenceStore().getAnalyticsUserId(),
                    getPreferenceStore().getAnalyticsOrgId(),
                    getPreferenceStore().getAnalyticsUserType(),
                    getApplicationContext()
            );
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public synchronized Cache getDownloadCache() {
        if (downloadCache == null) {
            // The cache lives in a "downloads" folder under the download directory.
            // NoOpCacheEvictor never evicts, so the cache only shrinks when content is removed. A
            // SimpleCache locks its folder, so the synchronized null check also keeps a second
            // instance from being created on the same folder.
            File downloadContentDirectory = new File(getDownloadDirectory(), "downloads");
            downloadCache =
                    new SimpleCache(
                            downloadContentDirectory,
                            new NoOpCacheEvictor(),
                            getDatabaseProvider());
        }
        return downloadCache;
    }

    public final File getDownloadDirectory() {
        if (downloadDirectory == null) {
            // getExternalFilesDir returns null when external storage is unavailable. In that case
            // the app's internal files directory is used, and the choice is then kept for the life
            // of the process.
            downloadDirectory = getExternalFilesDir(null);
            if (downloadDirectory == null) {
                downloadDirectory = getFilesDir();
            }
        }
        return downloadDirectory;
    }

    public DownloadManager getDownloadManager() {
        // Builds the download manager on first use. Later calls just return the same instance.
        initDownloadManager();
        return downloadManager;
    }

    public DownloadNotificationHelper getNotificationHelper() {
        if (notificationHelper == null) {
            // Created lazily on first use. Notifications are posted on the
            // "offline_download_channel" channel id.
            notificationHelper =
                    new DownloadNotificationHelper(this,
                            "offline_download_channel");
        }
        return notificationHelper;
    }

    public DownloadTracker getOfflineManager() {
        // Ensures the tracker exists before returning it. It is therefore never null once the
        // database and cache can be created.
        this.initDownloadManager();
        return offlineManager;
    }

    public RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public RxBus getUiEvents() {
        return uiEvents;
    }

    public SocketEventRxBus getChatSocketBus() {
        return chatSocketBus;
    }
}
