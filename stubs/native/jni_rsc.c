/*
 * Stand-in for the board's libjni_rsc (jp.co.beltelio.xcp.sys.RscImpl), the
 * board's resource table. Resources are read from the file named by
 * XCP_RSC_FILE (default rsc.properties in the working directory), one per line:
 *     <chain>.<link>=<BYTE|SHORT|INTEGER|LONG|BYTES>:<value>
 * with a decimal value, or hex bytes for BYTES; write stores the value back.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "xcpjni.h"

/* type codes as in RscImpl */
static const char *typeNames[] = { "NULL", "BYTE", "SHORT", "INTEGER", "LONG", "BYTES" };
static const int typeSizes[] = { 0, 1, 2, 4, 8, 0 };

typedef struct {
    char **lines;   /* every line of the file, whatever their number and length */
    int count;
    int found;      /* line of the resource, or -1 */
    int type;       /* its type code */
    char *value;    /* its value text within that line */
} table;

static const char *table_path(void)
{
    const char *path = getenv("XCP_RSC_FILE");
    return path != NULL ? path : "rsc.properties";
}

static int get_int_field(JNIEnv *env, jobject obj, const char *name)
{
    return (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "I"));
}

static void free_table(table *t)
{
    int i;
    for (i = 0; i < t->count; i++) {
        free(t->lines[i]);
    }
    free(t->lines);
    free(t);
}

/* Reads the table and finds the resource of the Rsc object. */
static table *load(JNIEnv *env, jobject rsc)
{
    table *t = calloc(1, sizeof(table));
    char key[32];
    FILE *in = fopen(table_path(), "r");
    size_t keyLength, size = 0;
    char *line = NULL;

    t->found = -1;
    if (in == NULL) {
        return t;
    }
    snprintf(key, sizeof key, "%d.%d=", get_int_field(env, rsc, "chain_no"), get_int_field(env, rsc, "link_no"));
    keyLength = strlen(key);
    while (getline(&line, &size, in) != -1) {
        line[strcspn(line, "\r\n")] = '\0';
        t->lines = realloc(t->lines, (t->count + 1) * sizeof(char *));
        t->lines[t->count] = line;
        if (t->found < 0 && strncmp(line, key, keyLength) == 0) {
            char *colon = strchr(line + keyLength, ':');
            int i;
            for (i = 1; colon != NULL && i <= 5; i++) {
                if ((size_t) (colon - line - keyLength) == strlen(typeNames[i])
                        && strncmp(line + keyLength, typeNames[i], strlen(typeNames[i])) == 0) {
                    t->found = t->count;
                    t->type = i;
                    t->value = colon + 1;
                }
            }
        }
        t->count++;
        line = NULL;
        size = 0;
    }
    free(line);
    fclose(in);
    return t;
}

static int hex_digit(char c)
{
    return c >= '0' && c <= '9' ? c - '0' : c >= 'a' && c <= 'f' ? c - 'a' + 10 : c >= 'A' && c <= 'F' ? c - 'A' + 10 : -1;
}

/* Decodes the hex bytes of a BYTES value into bytes (if not NULL); returns their count. */
static int parse_bytes(const char *text, jbyte *bytes)
{
    int count = 0;
    while (*text != '\0') {
        if (hex_digit(text[0]) >= 0 && hex_digit(text[1]) >= 0) {
            if (bytes != NULL) {
                bytes[count] = (jbyte) (hex_digit(text[0]) * 16 + hex_digit(text[1]));
            }
            count++;
            text += 2;
        } else {
            text++;
        }
    }
    return count;
}

static void set_field(JNIEnv *env, jobject obj, const char *name, const char *sig, jvalue value)
{
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, sig);
    switch (sig[0]) {
    case 'I': (*env)->SetIntField(env, obj, f, value.i); break;
    case 'Z': (*env)->SetBooleanField(env, obj, f, value.z); break;
    case 'J': (*env)->SetLongField(env, obj, f, value.j); break;
    default: (*env)->SetObjectField(env, obj, f, value.l); break;
    }
}

static jobject box(JNIEnv *env, const char *className, const char *sig, jvalue value)
{
    jclass cls = (*env)->FindClass(env, className);
    jmethodID valueOf = (*env)->GetStaticMethodID(env, cls, "valueOf", sig);
    return (*env)->CallStaticObjectMethodA(env, cls, valueOf, &value);
}

#define NATIVE(name) Java_jp_co_beltelio_xcp_sys_RscImpl_##name

JNIEXPORT jint JNICALL NATIVE(getLengthAndType)(JNIEnv *env, jclass cls, jobject rsc)
{
    table *t = load(env, rsc);
    jint type = t->found < 0 ? -1 : t->type;
    jvalue v;
    if (type > 0) {
        int bits = typeSizes[type] * 8;
        v.i = type == 5 ? parse_bytes(t->value, NULL) : typeSizes[type];
        set_field(env, rsc, "size", "I", v);
        v.z = type != 5;
        set_field(env, rsc, "signed", "Z", v);
        v.z = JNI_FALSE;
        set_field(env, rsc, "string", "Z", v);
        v.j = type == 5 ? -1 : bits == 64 ? (jlong) (1ULL << 63) : -(1LL << (bits - 1));
        set_field(env, rsc, "min_value", "J", v);
        v.j = type == 5 ? -1 : bits == 64 ? (jlong) ~(1ULL << 63) : (1LL << (bits - 1)) - 1;
        set_field(env, rsc, "max_value", "J", v);
    }
    free_table(t);
    return type;
}

JNIEXPORT jint JNICALL NATIVE(read)(JNIEnv *env, jclass cls, jobject rsc, jint type)
{
    table *t = load(env, rsc);
    jvalue v, number;
    if (t->found < 0) {
        free_table(t);
        return -1;
    }
    number.j = strtoll(t->value, NULL, 10);
    switch (t->type) {
    case 1: number.b = (jbyte) number.j; v.l = box(env, "java/lang/Byte", "(B)Ljava/lang/Byte;", number); break;
    case 2: number.s = (jshort) number.j; v.l = box(env, "java/lang/Short", "(S)Ljava/lang/Short;", number); break;
    case 3: number.i = (jint) number.j; v.l = box(env, "java/lang/Integer", "(I)Ljava/lang/Integer;", number); break;
    case 4: v.l = box(env, "java/lang/Long", "(J)Ljava/lang/Long;", number); break;
    default: {
        jbyte *bytes = malloc(strlen(t->value) / 2 + 1);
        int count = parse_bytes(t->value, bytes);
        v.l = (*env)->NewByteArray(env, count);
        (*env)->SetByteArrayRegion(env, (jbyteArray) v.l, 0, count, bytes);
        free(bytes);
    }
    }
    set_field(env, rsc, "value", "Ljava/lang/Object;", v);
    free_table(t);
    return 0;
}

JNIEXPORT jint JNICALL NATIVE(write)(JNIEnv *env, jclass cls, jobject rsc, jint type)
{
    table *t = load(env, rsc);
    jobject value = (*env)->GetObjectField(env, rsc,
            (*env)->GetFieldID(env, (*env)->GetObjectClass(env, rsc), "value", "Ljava/lang/Object;"));
    char *text;
    FILE *out;
    int i;
    if (t->found < 0 || value == NULL) {
        free_table(t);
        return -1;
    }
    if (t->type == 5) {
        jsize count = (*env)->GetArrayLength(env, (jbyteArray) value);
        jbyte *bytes = malloc(count + 1);
        (*env)->GetByteArrayRegion(env, (jbyteArray) value, 0, count, bytes);
        text = malloc(2 * count + 1);
        text[0] = '\0';
        for (i = 0; i < count; i++) {
            sprintf(text + 2 * i, "%02x", bytes[i] & 0xff);
        }
        free(bytes);
    } else {
        jmethodID longValue = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Number"), "longValue", "()J");
        text = malloc(32);
        snprintf(text, 32, "%lld", (long long) (*env)->CallLongMethod(env, value, longValue));
    }
    out = fopen(table_path(), "w");
    if (out == NULL) {
        free(text);
        free_table(t);
        return -4;
    }
    for (i = 0; i < t->count; i++) {
        if (i == t->found) {
            /* the key and type of the line, then the new value */
            fprintf(out, "%.*s%s\n", (int) (t->value - t->lines[i]), t->lines[i], text);
        } else {
            fprintf(out, "%s\n", t->lines[i]);
        }
    }
    fclose(out);
    free(text);
    free_table(t);
    return 0;
}
