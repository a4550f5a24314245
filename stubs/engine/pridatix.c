/*
 * Stand-in for the app's native engine, libPridatix.so (the renderer is not rebuilt here).
 * It keeps the luma of the captured frames, composes them into the grid in grey when asked to
 * save, writes the picture and a smaller preview as BMP files and reports through
 * Engine.callback. Effect thumbnails get one plain colour each. There is no GL surface and no
 * audio: surface, draw, pause, resume and playSound do nothing.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "com_pridatix_icam_Engine.h"

#define MAX_CELLS 9

static jobject engine;
static int loaded;
static int cols = 1, rows = 1, fx;

static struct {
    unsigned char *luma;
    int width, height;
} frames[MAX_CELLS];
static int frameCount;

JNIEXPORT void JNICALL Java_com_pridatix_icam_Engine_create(JNIEnv *env, jobject thiz, jobject context,
                                                            jobject assets, jstring filesDir) {
    engine = (*env)->NewGlobalRef(env, thiz);
}

JNIEXPORT void JNICALL Java_com_pridatix_icam_Engine_surface(JNIEnv *env, jobject thiz, jint width, jint height) {
}

JNIEXPORT void JNICALL Java_com_pridatix_icam_Engine_load(JNIEnv *env, jobject thiz) {
    loaded = 1;
}

JNIEXPORT jboolean JNICALL Java_com_pridatix_icam_Engine_isLoaded(JNIEnv *env, jobject thiz) {
    return loaded ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_pridatix_icam_Engine_reset(JNIEnv *env, jobject thiz) {
    for (int i = 0; i < frameCount; i++) {
        free(frames[i].luma);
    }
    frameCount = 0;
}

JNIEXPORT void JNICALL Java_com_pridatix_icam_Engine_draw(JNIEnv *env, jobject thiz) {
}

static int intField(JNIEnv *env, jobject object, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, object);
    return (*env)->GetIntField(env, object, (*env)->GetFieldID(env, cls, name, "I"));
}

JNIEXPORT void JNICALL Java_com_pridatix_icam_Engine_setSettings(JNIEnv *env, jobject thiz, jobject settings) {
    cols = intField(env, settings, "mCols");
    rows = intField(env, settings, "mRows");
    fx = intField(env, settings, "mFx");
}

/* Only capture frames are kept, one a grid cell; the others are previews. */
JNIEXPORT void JNICALL Java_com_pridatix_icam_Engine_frame(JNIEnv *env, jobject thiz, jbyteArray bytes, jint width,
                                                           jint height, jint rotation, jboolean mirrored,
                                                           jboolean capture) {
    if (!capture || frameCount >= cols * rows || frameCount >= MAX_CELLS
        || (*env)->GetArrayLength(env, bytes) < width * height) {
        return;
    }
    unsigned char *luma = malloc((size_t)width * height);
    (*env)->GetByteArrayRegion(env, bytes, 0, width * height, (jbyte *)luma);
    frames[frameCount].luma = luma;
    frames[frameCount].width = width;
    frames[frameCount].height = height;
    frameCount++;
}

JNIEXPORT void JNICALL Java_com_pridatix_icam_Engine_pause(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_pridatix_icam_Engine_resume(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_pridatix_icam_Engine_playSound(JNIEnv *env, jobject thiz, jstring name) {
}

static void putLe(unsigned char *at, unsigned value, int size) {
    for (int i = 0; i < size; i++) {
        at[i] = (unsigned char)(value >> (8 * i));
    }
}

/* Grey value of the grid picture at (x, y): each square cell shows the centre square of its frame. */
static unsigned char sample(int x, int y, int cell) {
    int index = (y / cell) * cols + x / cell;
    if (index >= frameCount) {
        return 0;
    }
    int side = frames[index].width < frames[index].height ? frames[index].width : frames[index].height;
    int fx0 = (frames[index].width - side) / 2 + (x % cell) * side / cell;
    int fy0 = (frames[index].height - side) / 2 + (y % cell) * side / cell;
    return frames[index].luma[fy0 * frames[index].width + fx0];
}

/* Writes the grid, cell pixels a cell, as a 24-bit BMP; returns 0 when the file cannot be written. */
static int writeGrid(const char *path, int cell) {
    int width = cols * cell, height = rows * cell;
    int stride = (width * 3 + 3) & ~3;
    unsigned char header[54] = {'B', 'M'};
    putLe(header + 2, 54 + stride * height, 4);
    putLe(header + 10, 54, 4);
    putLe(header + 14, 40, 4);
    putLe(header + 18, width, 4);
    putLe(header + 22, height, 4);
    putLe(header + 26, 1, 2);
    putLe(header + 28, 24, 2);
    putLe(header + 34, stride * height, 4);

    FILE *file = fopen(path, "wb");
    if (file == NULL) {
        return 0;
    }
    unsigned char *row = calloc(stride, 1);
    int ok = fwrite(header, sizeof header, 1, file) == 1;
    for (int y = height - 1; ok && y >= 0; y--) {
        for (int x = 0; x < width; x++) {
            memset(row + 3 * x, sample(x, y, cell), 3);
        }
        ok = fwrite(row, stride, 1, file) == 1;
    }
    free(row);
    return fclose(file) == 0 && ok;
}

JNIEXPORT void JNICALL Java_com_pridatix_icam_Engine_save(JNIEnv *env, jobject thiz, jstring path,
                                                          jstring previewPath, jint maxWidth) {
    int cell = maxWidth / (cols > rows ? cols : rows);
    if (cell < 1) {
        cell = 1;
    }
    const char *imageFile = (*env)->GetStringUTFChars(env, path, NULL);
    const char *previewFile = (*env)->GetStringUTFChars(env, previewPath, NULL);
    int ok = writeGrid(imageFile, cell) && writeGrid(previewFile, cell > 1 ? cell / 2 : 1);
    (*env)->ReleaseStringUTFChars(env, path, imageFile);
    (*env)->ReleaseStringUTFChars(env, previewPath, previewFile);

    jmethodID callback = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, engine), "callback",
                                             "(IIILjava/lang/String;Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, engine, callback, 1, ok ? 0 : -1, 0, ok ? path : (*env)->NewStringUTF(env, ""),
                           (*env)->NewStringUTF(env, ok ? "" : "write"));
}

/* One plain colour an effect: 24 hues 15 degrees apart, alternately bright and dark. */
JNIEXPORT void JNICALL Java_com_pridatix_icam_Engine_loadThumb(JNIEnv *env, jobject thiz, jint type, jobject bitmap) {
    int hue = (type % 24) * 15, value = type % 2 ? 160 : 255;
    int rise = value * (hue % 60) / 60, fall = value - rise;
    int rgb[6][3] = {{value, rise, 0}, {fall, value, 0}, {0, value, rise},
                     {0, fall, value}, {rise, 0, value}, {value, 0, fall}};
    int *c = rgb[hue / 60];
    jint argb = (jint)(0xff000000u | (unsigned)c[0] << 16 | (unsigned)c[1] << 8 | (unsigned)c[2]);
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "eraseColor", "(I)V"), argb);
}
