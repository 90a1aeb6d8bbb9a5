/*
 * Stand-in for the game's native library (the Cocos2d-x game's C++ side). It binds each native
 * callback the Java bridge calls and prints the call with its arguments through System.out, as the
 * game would receive it. C's stdio is not used: it would write past the test runner's channel.
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *call, const char *values, jstring a, jstring b, jstring c, jstring d)
{
    char buf[256];
    jstring parts[4] = { a, b, c, d };
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, sys,
            (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
    jclass sb = (*env)->FindClass(env, "java/lang/StringBuilder");
    jobject text = (*env)->NewObject(env, sb, (*env)->GetMethodID(env, sb, "<init>", "()V"));
    jmethodID append = (*env)->GetMethodID(env, sb, "append",
            "(Ljava/lang/String;)Ljava/lang/StringBuilder;");
    int i;
    snprintf(buf, sizeof buf, "[game] %s(%s", call, values);
    (*env)->CallObjectMethod(env, text, append, (*env)->NewStringUTF(env, buf));
    for (i = 0; i < 4 && parts[i] != NULL; i++) {
        (*env)->CallObjectMethod(env, text, append,
                (*env)->NewStringUTF(env, (i > 0 || values[0] != '\0') ? ", \"" : "\""));
        (*env)->CallObjectMethod(env, text, append, parts[i]);
        (*env)->CallObjectMethod(env, text, append, (*env)->NewStringUTF(env, "\""));
    }
    (*env)->CallObjectMethod(env, text, append, (*env)->NewStringUTF(env, ")"));
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out),
            "println", "(Ljava/lang/Object;)V"), text);
}

JNIEXPORT void JNICALL Java_com_fentezo_bloodwulin2_Sdk_nativeOnSDKInit(JNIEnv *env, jclass c, jstring channel)
{ say(env, "nativeOnSDKInit", "", channel, NULL, NULL, NULL); }

JNIEXPORT void JNICALL Java_com_fentezo_bloodwulin2_Sdk_nativeOnSDKLogin(JNIEnv *env, jclass c,
        jstring openuid, jstring token, jstring account, jstring mobile)
{ say(env, "nativeOnSDKLogin", "", openuid, token, account, mobile); }

JNIEXPORT void JNICALL Java_com_fentezo_bloodwulin2_Sdk_nativeOnSDKLogout(JNIEnv *env, jclass c)
{ say(env, "nativeOnSDKLogout", "", NULL, NULL, NULL, NULL); }

JNIEXPORT void JNICALL Java_com_fentezo_bloodwulin2_Sdk_nativeOnSDKFacai(JNIEnv *env, jclass c, jboolean result)
{ say(env, "nativeOnSDKFacai", result ? "true" : "false", NULL, NULL, NULL, NULL); }

JNIEXPORT void JNICALL Java_com_fentezo_bloodwulin2_Sdk_nativeOnSDKLeave(JNIEnv *env, jclass c, jboolean relogin)
{ say(env, "nativeOnSDKLeave", relogin ? "true" : "false", NULL, NULL, NULL, NULL); }

JNIEXPORT void JNICALL Java_com_fentezo_bloodwulin2_Sdk_nativeOnSDKExtend(JNIEnv *env, jclass c, jint type, jstring json)
{
    char buf[16];
    snprintf(buf, sizeof buf, "%d", (int) type);
    say(env, "nativeOnSDKExtend", buf, json, NULL, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_fentezo_bloodwulin2_AccountSdk_nativeOnAccountSDKLogin(JNIEnv *env, jclass c,
        jstring openid, jstring token, jstring time, jstring ext)
{ say(env, "nativeOnAccountSDKLogin", "", openid, token, time, ext); }

JNIEXPORT void JNICALL Java_com_fentezo_bloodwulin2_AccountSdk_nativeOnAccountSDKLogout(JNIEnv *env, jclass c)
{ say(env, "nativeOnAccountSDKLogout", "", NULL, NULL, NULL, NULL); }

JNIEXPORT void JNICALL Java_com_fentezo_bloodwulin2_BatteryBroadcastReceiver_nativeOnBatteryChange(JNIEnv *env,
        jobject self, jint level)
{
    char buf[16];
    snprintf(buf, sizeof buf, "%d", (int) level);
    say(env, "nativeOnBatteryChange", buf, NULL, NULL, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_fentezo_bloodwulin2_NetworkChangeReceiver_nativeOnNetworkChange(JNIEnv *env,
        jobject self, jint type, jint subtype)
{
    char buf[32];
    snprintf(buf, sizeof buf, "%d, %d", (int) type, (int) subtype);
    say(env, "nativeOnNetworkChange", buf, NULL, NULL, NULL, NULL);
}
