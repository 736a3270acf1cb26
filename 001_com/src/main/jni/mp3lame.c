/*
 * JNI wrapper of LAME for com.engine.sdk.VoiceSDK: encodes the recognizer's 16-bit mono PCM
 * file to MP3. Built against Debian's libmp3lame into libmp3lame.so (System.loadLibrary("mp3lame")).
 */
#include <jni.h>
#include <stdio.h>
#include <lame/lame.h>

static lame_global_flags *lame = NULL;

JNIEXPORT jint JNICALL Java_com_engine_sdk_VoiceSDK_lameInit(JNIEnv *env, jobject obj, jint quality, jint mode)
{
    if (lame != NULL) {
        lame_close(lame);
    }
    lame = lame_init();
    /* VoiceSDK passes its sample rate as the second argument. */
    lame_set_in_samplerate(lame, mode);
    lame_set_out_samplerate(lame, mode);
    lame_set_num_channels(lame, 1);
    lame_set_mode(lame, MONO);
    lame_set_quality(lame, quality);
    return lame_init_params(lame);
}

JNIEXPORT jint JNICALL Java_com_engine_sdk_VoiceSDK_lameEncode(JNIEnv *env, jobject obj, jstring input, jstring output)
{
    if (lame == NULL) {
        return -1;
    }
    const char *in_path = (*env)->GetStringUTFChars(env, input, NULL);
    const char *out_path = (*env)->GetStringUTFChars(env, output, NULL);
    FILE *in = fopen(in_path, "rb");
    FILE *out = in ? fopen(out_path, "wb") : NULL;
    (*env)->ReleaseStringUTFChars(env, input, in_path);
    (*env)->ReleaseStringUTFChars(env, output, out_path);
    if (out == NULL) {
        if (in) fclose(in);
        return -1;
    }

    short pcm[8192];
    unsigned char mp3[8192 * 5 / 4 + 7200];
    int total = 0, written;
    size_t samples;
    while ((samples = fread(pcm, sizeof(short), 8192, in)) > 0) {
        written = lame_encode_buffer(lame, pcm, NULL, (int) samples, mp3, sizeof(mp3));
        if (written < 0) {
            total = -1;
            break;
        }
        fwrite(mp3, 1, written, out);
        total += written;
    }
    if (total >= 0) {
        written = lame_encode_flush(lame, mp3, sizeof(mp3));
        fwrite(mp3, 1, written, out);
        total += written;
    }
    fclose(in);
    fclose(out);
    return total;
}

JNIEXPORT void JNICALL Java_com_engine_sdk_VoiceSDK_lameDestroy(JNIEnv *env, jobject obj)
{
    if (lame != NULL) {
        lame_close(lame);
        lame = NULL;
    }
}
