/*
 * Stand-in for the board's libjni_logmgr (jp.co.beltelio.xcp.sys.LogmgrImpl),
 * the board's log manager. Modules, their levels, outputs and prefixes are
 * kept here; enabled messages go to standard output (System.out) and to
 * syslog(3), which also copies them to standard error since no syslog daemon
 * may run here.
 */
#define _GNU_SOURCE
#include <errno.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <syslog.h>
#include <time.h>

#include "xcpjni.h"

#define MAX_MODULES 64
#define NUM_LEVELS 6

/* bits as in LogmgrImpl */
#define OUT_SYSLOG 1
#define OUT_STDOUT 2

static const char *levelNames[NUM_LEVELS] = { "error", "warning", "info", "debug1", "debug2", "debug3" };
static const int levelPriorities[NUM_LEVELS] = { LOG_ERR, LOG_WARNING, LOG_INFO, LOG_DEBUG, LOG_DEBUG, LOG_DEBUG };
static const char *outNames[2] = { "syslog", "stdout" };
static const char *prefixNames[4] = { "taskname", "time", "datetime", "errno" };

typedef struct {
    char name[64];
    int levels;
    int outs;
    int prefixes;
    int levelOuts[NUM_LEVELS];
} module;

static module modules[MAX_MODULES];
static int moduleCount = 0;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_once_t syslogOpened = PTHREAD_ONCE_INIT;

static int find_name(const char *names[], int count, const char *name)
{
    int i;
    for (i = 0; i < count; i++) {
        if (strcmp(names[i], name) == 0) {
            return i;
        }
    }
    return -1;
}

/* The module of that name, registered with everything on if it is new. */
static int module_id(const char *name)
{
    int i, id = -1;
    pthread_mutex_lock(&lock);
    for (i = 0; i < moduleCount; i++) {
        if (strcmp(modules[i].name, name) == 0) {
            id = i + 1;
        }
    }
    if (id < 0 && moduleCount < MAX_MODULES) {
        module *m = &modules[moduleCount];
        snprintf(m->name, sizeof m->name, "%s", name);
        m->levels = (1 << NUM_LEVELS) - 1;
        m->outs = OUT_SYSLOG | OUT_STDOUT;
        m->prefixes = 0xf;
        for (i = 0; i < NUM_LEVELS; i++) {
            m->levelOuts[i] = OUT_SYSLOG | OUT_STDOUT;
        }
        id = ++moduleCount;
    }
    pthread_mutex_unlock(&lock);
    return id;
}

static void set_bit(int *flags, int bit, int enable)
{
    *flags = enable ? (*flags | bit) : (*flags & ~bit);
}

static void open_syslog(void)
{
    openlog("xcp", LOG_PID | LOG_PERROR, LOG_USER);
}

static void append_prefixes(char *line, size_t size, int prefixes)
{
    char buffer[64];
    time_t now = time(NULL);
    struct tm tm;
    localtime_r(&now, &tm);
    if (prefixes & 1) {
        if (pthread_getname_np(pthread_self(), buffer, sizeof buffer) != 0) {
            strcpy(buffer, "?");
        }
        snprintf(line + strlen(line), size - strlen(line), "[%s] ", buffer);
    }
    if (prefixes & 2) {
        strftime(buffer, sizeof buffer, "%H:%M:%S ", &tm);
        snprintf(line + strlen(line), size - strlen(line), "%s", buffer);
    }
    if (prefixes & 4) {
        strftime(buffer, sizeof buffer, "%Y/%m/%d %H:%M:%S ", &tm);
        snprintf(line + strlen(line), size - strlen(line), "%s", buffer);
    }
    if (prefixes & 8) {
        snprintf(line + strlen(line), size - strlen(line), "errno=%d ", errno);
    }
}

/* Writes the message if its level is on, to the outputs and with the prefixes that are on. */
static void put(JNIEnv *env, int id, int levelBit, int outs, int prefixes, jstring tag, jstring msg)
{
    int level, enabledOuts, enabledPrefixes;
    char line[1024], name[64];
    const char *tagChars, *msgChars;

    for (level = 0; level < NUM_LEVELS && (1 << level) != levelBit; level++) {
    }
    pthread_mutex_lock(&lock);
    if (id < 1 || id > moduleCount || level == NUM_LEVELS || !(modules[id - 1].levels & levelBit)) {
        pthread_mutex_unlock(&lock);
        return;
    }
    enabledOuts = outs & modules[id - 1].outs & modules[id - 1].levelOuts[level];
    enabledPrefixes = prefixes & modules[id - 1].prefixes;
    snprintf(name, sizeof name, "%s", modules[id - 1].name);
    pthread_mutex_unlock(&lock);

    line[0] = '\0';
    append_prefixes(line, sizeof line, enabledPrefixes);
    tagChars = (*env)->GetStringUTFChars(env, tag, NULL);
    msgChars = (*env)->GetStringUTFChars(env, msg, NULL);
    snprintf(line + strlen(line), sizeof line - strlen(line), "%s:%s:%s: %s",
            name, levelNames[level], tagChars, msgChars);
    (*env)->ReleaseStringUTFChars(env, tag, tagChars);
    (*env)->ReleaseStringUTFChars(env, msg, msgChars);

    if (enabledOuts & OUT_STDOUT) {
        xcp_println(env, line);
    }
    if (enabledOuts & OUT_SYSLOG) {
        pthread_once(&syslogOpened, open_syslog);
        syslog(levelPriorities[level], "%s", line);
    }
}

#define NATIVE(name) Java_jp_co_beltelio_xcp_sys_LogmgrImpl_##name

JNIEXPORT jint JNICALL NATIVE(LogRegister)(JNIEnv *env, jclass cls, jstring name, jint ringId)
{
    const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
    int id = module_id(chars);
    (*env)->ReleaseStringUTFChars(env, name, chars);
    return id;
}

JNIEXPORT void JNICALL NATIVE(LogSetConfig)(JNIEnv *env, jclass cls, jstring name, jstring key, jint enable)
{
    const char *nameChars = (*env)->GetStringUTFChars(env, name, NULL);
    const char *keyChars = (*env)->GetStringUTFChars(env, key, NULL);
    int id = module_id(nameChars);
    char levelName[32];
    const char *at = strchr(keyChars, '@');
    int i;

    pthread_mutex_lock(&lock);
    if (id > 0) {
        module *m = &modules[id - 1];
        if (at != NULL) {
            snprintf(levelName, sizeof levelName, "%.*s", (int) (at - keyChars), keyChars);
            i = find_name(levelNames, NUM_LEVELS, levelName);
            if (i >= 0 && find_name(outNames, 2, at + 1) >= 0) {
                set_bit(&m->levelOuts[i], 1 << find_name(outNames, 2, at + 1), enable);
            }
        } else if ((i = find_name(levelNames, NUM_LEVELS, keyChars)) >= 0) {
            set_bit(&m->levels, 1 << i, enable);
        } else if ((i = find_name(outNames, 2, keyChars)) >= 0) {
            set_bit(&m->outs, 1 << i, enable);
        } else if ((i = find_name(prefixNames, 4, keyChars)) >= 0) {
            set_bit(&m->prefixes, 1 << i, enable);
        }
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, name, nameChars);
    (*env)->ReleaseStringUTFChars(env, key, keyChars);
}

JNIEXPORT void JNICALL NATIVE(LogPutError)(JNIEnv *env, jclass cls, jint id, jstring tag, jstring msg)
{
    put(env, id, 1 << 0, OUT_SYSLOG | OUT_STDOUT, 0xf, tag, msg);
}

JNIEXPORT void JNICALL NATIVE(LogPutWarning)(JNIEnv *env, jclass cls, jint id, jstring tag, jstring msg)
{
    put(env, id, 1 << 1, OUT_SYSLOG | OUT_STDOUT, 0xf, tag, msg);
}

JNIEXPORT void JNICALL NATIVE(LogPutInfo)(JNIEnv *env, jclass cls, jint id, jstring tag, jstring msg)
{
    put(env, id, 1 << 2, OUT_SYSLOG | OUT_STDOUT, 0xf, tag, msg);
}

JNIEXPORT void JNICALL NATIVE(LogPutDebug)(JNIEnv *env, jclass cls, jint id, jint level, jstring tag, jstring msg)
{
    put(env, id, level, OUT_SYSLOG | OUT_STDOUT, 0xf, tag, msg);
}

JNIEXPORT void JNICALL NATIVE(LogPut)(JNIEnv *env, jclass cls, jint id, jint level, jint outs, jint prefixes,
        jstring tag, jstring msg)
{
    put(env, id, level, outs, prefixes, tag, msg);
}
