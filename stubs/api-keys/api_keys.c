/*
 * Stand-in for the app's native library "api-keys" (libapi-keys.so), which holds the product's hidden
 * values and can't be had. It replaces the natives of co.valmera.app.ValmeraApplication (getMagic,
 * getNewMagic) and co.valmera.app.data.network.NetworkSingleton (getPublicKey, getPublicKeyNew,
 * getPinnedUrlApi, getPinnedUrlChatApi). Each returns the Java system property "api-keys.<function>"
 * of this machine (e.g. -Dapi-keys.getMagic=...), or "" when it is unset. It holds and decodes nothing.
 * Built by the Maven build with gcc for this machine.
 */
#include <jni.h>

/* System.getProperty(name, "") */
static jstring property(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    if (system == NULL) return NULL;
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    if (get == NULL) return NULL;
    jstring key = (*env)->NewStringUTF(env, name);
    jstring unset = (*env)->NewStringUTF(env, "");
    if (key == NULL || unset == NULL) return NULL;
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, key, unset);
}

/* co.valmera.app.ValmeraApplication: public static native String ...() */
JNIEXPORT jstring JNICALL Java_co_valmera_app_ValmeraApplication_getMagic(JNIEnv *env, jclass c) {
    return property(env, "api-keys.getMagic");
}

JNIEXPORT jstring JNICALL Java_co_valmera_app_ValmeraApplication_getNewMagic(JNIEnv *env, jclass c) {
    return property(env, "api-keys.getNewMagic");
}

/* co.valmera.app.data.network.NetworkSingleton: private external fun ...(): String (instance) */
JNIEXPORT jstring JNICALL Java_co_valmera_app_data_network_NetworkSingleton_getPublicKey(JNIEnv *env, jobject o) {
    return property(env, "api-keys.getPublicKey");
}

JNIEXPORT jstring JNICALL Java_co_valmera_app_data_network_NetworkSingleton_getPublicKeyNew(JNIEnv *env, jobject o) {
    return property(env, "api-keys.getPublicKeyNew");
}

JNIEXPORT jstring JNICALL Java_co_valmera_app_data_network_NetworkSingleton_getPinnedUrlApi(JNIEnv *env, jobject o) {
    return property(env, "api-keys.getPinnedUrlApi");
}

JNIEXPORT jstring JNICALL Java_co_valmera_app_data_network_NetworkSingleton_getPinnedUrlChatApi(JNIEnv *env, jobject o) {
    return property(env, "api-keys.getPinnedUrlChatApi");
}
