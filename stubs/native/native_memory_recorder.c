/*
 * Stand-in for the product's native allocation recorder (libnative_memory_recorder), which hooks the
 * device's allocator and unwinds stacks and can't be had here. This one keeps the settings that
 * nInit gets and writes the process's native heap as glibc's mallinfo2 reports it when each call
 * runs: snapshots to snapshot_<n>.txt and the record to record.txt, both in the folder given.
 */
#include <jni.h>
#include <malloc.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

static int g_filter_size;
static int g_depth;
static int g_enable_snapshot;
static int g_enable_record;
static char g_path[4096];
static int g_snapshot_count;
static int g_recording;
static size_t g_mark;

static FILE *open_in_folder(const char *name, const char *mode) {
    char file[sizeof g_path + 64];
    snprintf(file, sizeof file, "%s/%s", g_path, name);
    return fopen(file, mode);
}

/* appends to the record file the bytes in use now and their change since the mark, then moves the mark */
static void append_record(const char *what) {
    size_t in_use = mallinfo2().uordblks;
    FILE *record = open_in_folder("record.txt", "a");
    if (record != NULL) {
        fprintf(record, "%s in_use=%zu change=%+lld\n", what, in_use, (long long) in_use - (long long) g_mark);
        fclose(record);
    }
    g_mark = in_use;
}

JNIEXPORT void JNICALL Java_com_norlelor_apm2_nativememoryrecorder_NativeMemoryRecorder_nInit(
        JNIEnv *env, jclass clazz, jint filter_size, jint depth, jboolean enable_snapshot,
        jboolean enable_record, jstring path) {
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(g_path, sizeof g_path, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, path, chars);
    g_filter_size = filter_size;
    g_depth = depth;
    g_enable_snapshot = enable_snapshot;
    g_enable_record = enable_record;
    for (char *slash = strchr(g_path + 1, '/'); slash != NULL; slash = strchr(slash + 1, '/')) {
        *slash = '\0';
        mkdir(g_path, 0777);
        *slash = '/';
    }
    mkdir(g_path, 0777);
}

JNIEXPORT void JNICALL Java_com_norlelor_apm2_nativememoryrecorder_NativeMemoryRecorder_nPrintSnapshot(
        JNIEnv *env, jclass clazz) {
    if (!g_enable_snapshot) {
        return;
    }
    struct mallinfo2 info = mallinfo2();
    char name[64];
    snprintf(name, sizeof name, "snapshot_%d.txt", ++g_snapshot_count);
    FILE *snapshot = open_in_folder(name, "w");
    if (snapshot == NULL) {
        return;
    }
    fprintf(snapshot, "filter_size=%d depth=%d enable_snapshot=%d enable_record=%d\n",
            g_filter_size, g_depth, g_enable_snapshot, g_enable_record);
    fprintf(snapshot, "in_use=%zu free=%zu mmapped=%zu\n", info.uordblks, info.fordblks, info.hblkhd);
    fclose(snapshot);
}

JNIEXPORT void JNICALL Java_com_norlelor_apm2_nativememoryrecorder_NativeMemoryRecorder_nStartRecord(
        JNIEnv *env, jclass clazz) {
    if (g_enable_record) {
        g_mark = mallinfo2().uordblks;
        g_recording = 1;
    }
}

JNIEXPORT void JNICALL Java_com_norlelor_apm2_nativememoryrecorder_NativeMemoryRecorder_nPrintAndResetRecord(
        JNIEnv *env, jclass clazz) {
    if (g_recording) {
        append_record("record");
    }
}

JNIEXPORT void JNICALL Java_com_norlelor_apm2_nativememoryrecorder_NativeMemoryRecorder_nStopRecord(
        JNIEnv *env, jclass clazz) {
    if (g_recording) {
        append_record("stop");
        g_recording = 0;
    }
}
