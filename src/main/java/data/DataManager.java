package data;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.jwplayer.JWSignatureData;
import co.valmera.app.data.model.splash.OrgSettingsResponse;
import com.google.gson.JsonObject;
import io.reactivex.Observable;

/**
 * The app's one access point to its data: preferences (SharedPreferences "valmera_pref") and the
 * backend API. Implemented by AppDataManager; Dagger provides it. Declared in Java so that Kotlin
 * callers may use both getAccessToken() and accessToken.
 */
public interface DataManager {

    // ----- session (preferences) -----

    String getAccessToken();

    void setAccessToken(String token);

    /** The logged-in user's id, -1 when nobody is logged in. */
    int getUserId();

    void saveUserId(int userId);

    /** A session is valid while an access token is stored. */
    boolean isSessionValid();

    // ----- org settings -----

    OrgSettingsResponse getOrgSettings();

    void setOrgSettings(OrgSettingsResponse orgSettings);

    // ----- analytics -----

    boolean isAnalyticsDisabled();

    String getAnalyticsUserId();

    String getAnalyticsOrgId();

    String getAnalyticsUserType();

    // ----- player -----

    /** Whether the player forces asynchronous codec queueing (AppConstants.YesNo value). */
    int getAsyncQueueingFlag();

    /** Keeps the offline licence of a downloaded DRM content. */
    void saveOfflineLicense(String contentId, String manifestUrl, String licenseUrl, String assetId);

    // ----- API -----

    Observable<JWSignatureData> getJwSignature(String token, String url, String contentId, boolean isDownload);

    Observable<BaseResponseModel> saveOfflineData(String token, JsonObject body);
}
