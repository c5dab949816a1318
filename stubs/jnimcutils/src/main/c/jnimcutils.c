/*
 * Stand-in for the PocketPC native library jnimcutils, which ConnManager and SystemPPC load.
 * It provides their eight natives on this machine:
 *   nativeEnumNetworks    this machine's network interface names, NULL past the last;
 *   nativeEstablishConn   gives a handle, which nativeConnStatus reports connected (0x10)
 *                         until nativeReleaseConn; nativeSetConnPriority keeps its priority;
 *   nativeExec            starts a program without waiting for it;
 *   nativeSetTime         reports the time on stderr and returns true; the clock is not changed;
 *   nativeSysInfo         platform (0x101) and make (0x102) of this machine.
 */
#include <fcntl.h>
#include <jni.h>
#include <net/if.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/utsname.h>
#include <sys/wait.h>
#include <unistd.h>

#define MAX_CONNS 16
#define STATUS_CONNECTED 0x10
#define STATUS_DISCONNECTED 0x20

static jlong heldHandles[MAX_CONNS];
static jint priorities[MAX_CONNS];
static jlong nextHandle = 1;

static int findHandle(jlong h)
{
    for (int i = 0; i < MAX_CONNS; i++)
        if (heldHandles[i] == h && h > 0)
            return i;
    return -1;
}

JNIEXPORT jstring JNICALL Java_org_jaltetix_util_ConnManager_nativeEnumNetworks(JNIEnv *env, jobject self, jint i)
{
    jstring result = NULL;
    struct if_nameindex *names = if_nameindex();
    if (names == NULL)
        return NULL;
    for (int n = 0; names[n].if_index != 0; n++)
        if (n == i)
            result = (*env)->NewStringUTF(env, names[n].if_name);
    if_freenameindex(names);
    return result;
}

JNIEXPORT jlong JNICALL Java_org_jaltetix_util_ConnManager_nativeEstablishConn(JNIEnv *env, jobject self, jstring dest, jint priority, jint flags)
{
    int slot = -1;
    for (int i = 0; slot < 0 && i < MAX_CONNS; i++)
        if (heldHandles[i] == 0)
            slot = i;
    if (slot < 0)
        return -1;
    heldHandles[slot] = nextHandle++;
    priorities[slot] = priority;
    return heldHandles[slot];
}

JNIEXPORT jint JNICALL Java_org_jaltetix_util_ConnManager_nativeConnStatus(JNIEnv *env, jobject self, jlong h)
{
    return findHandle(h) >= 0 ? STATUS_CONNECTED : STATUS_DISCONNECTED;
}

JNIEXPORT void JNICALL Java_org_jaltetix_util_ConnManager_nativeSetConnPriority(JNIEnv *env, jobject self, jlong h, jint priority)
{
    int slot = findHandle(h);
    if (slot >= 0)
        priorities[slot] = priority;
}

JNIEXPORT void JNICALL Java_org_jaltetix_util_ConnManager_nativeReleaseConn(JNIEnv *env, jobject self, jlong h, jboolean terminate)
{
    int slot = findHandle(h);
    if (slot >= 0)
        heldHandles[slot] = 0;
}

/* Arguments are split at spaces, as SystemPPC joins them. */
JNIEXPORT jboolean JNICALL Java_org_jaltetix_util_SystemPPC_nativeExec(JNIEnv *env, jobject self, jstring app, jstring cmds)
{
    if (app == NULL)
        return JNI_FALSE;
    const char *appStr = (*env)->GetStringUTFChars(env, app, NULL);
    char *args = cmds ? strdup((*env)->GetStringUTFChars(env, cmds, NULL)) : NULL;
    int argc = 1;
    char *argv[256];
    argv[0] = strdup(appStr);
    for (char *tok = args ? strtok(args, " ") : NULL; tok != NULL && argc < 255; tok = strtok(NULL, " "))
        argv[argc++] = tok;
    argv[argc] = NULL;
    int fds[2];
    if (pipe(fds) != 0)
        return JNI_FALSE;
    pid_t child = fork();
    if (child == 0) {
        /* the grandchild runs the program, so nobody waits for it */
        if (fork() == 0) {
            close(fds[0]);
            /* closed by a successful exec, so the read below ends as soon as the program starts */
            fcntl(fds[1], F_SETFD, FD_CLOEXEC);
            execvp(argv[0], argv);
            write(fds[1], "x", 1);
        }
        _exit(0);
    }
    close(fds[1]);
    int status;
    if (child > 0)
        waitpid(child, &status, 0);
    char failed;
    jboolean started = child > 0 && read(fds[0], &failed, 1) == 0;
    close(fds[0]);
    (*env)->ReleaseStringUTFChars(env, app, appStr);
    free(argv[0]);
    free(args);
    return started;
}

JNIEXPORT jboolean JNICALL Java_org_jaltetix_util_SystemPPC_nativeSetTime(JNIEnv *env, jobject self, jint year, jint month, jint day, jint hour, jint minute, jint second, jint millisecond)
{
    fprintf(stderr, "jnimcutils: nativeSetTime %04d-%02d-%02d %02d:%02d:%02d.%03d UTC\n",
            year, month, day, hour, minute, second, millisecond);
    fflush(stderr);
    return JNI_TRUE;
}

static void readLine(const char *path, char *buf, size_t size)
{
    FILE *f = fopen(path, "r");
    buf[0] = '\0';
    if (f != NULL) {
        if (fgets(buf, (int)size, f) != NULL)
            buf[strcspn(buf, "\n")] = '\0';
        fclose(f);
    }
}

JNIEXPORT jstring JNICALL Java_org_jaltetix_util_SystemPPC_nativeSysInfo(JNIEnv *env, jobject self, jint cmd)
{
    char info[512];
    struct utsname u;
    if (cmd == 0x101 && uname(&u) == 0) {
        snprintf(info, sizeof info, "%s %s", u.sysname, u.machine);
    } else if (cmd == 0x102) {
        char vendor[200], product[200];
        readLine("/sys/class/dmi/id/sys_vendor", vendor, sizeof vendor);
        readLine("/sys/class/dmi/id/product_name", product, sizeof product);
        if (vendor[0] == '\0' && product[0] == '\0' && uname(&u) == 0)
            snprintf(info, sizeof info, "%s", u.nodename);
        else
            snprintf(info, sizeof info, "%s %s", vendor, product);
    } else {
        return NULL;
    }
    return (*env)->NewStringUTF(env, info);
}
