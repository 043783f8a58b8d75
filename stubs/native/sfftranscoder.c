/*
 * Stand-in for the app's native sfftranscoder library, for running the app on this machine:
 * each of MainActivity's three JNI calls hands its work to Debian's ffmpeg command, run with an
 * argument array (no shell), waits for it and returns its exit code.
 */
#include <jni.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <sys/wait.h>

extern char **environ;

static int ffmpeg(char **argv)
{
    pid_t pid;
    int status;

    if (posix_spawnp(&pid, "ffmpeg", NULL, NULL, argv, environ) != 0 || waitpid(pid, &status, 0) < 0)
        return -1;
    return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}

/* "mm:ss" or "hh:mm:ss", as Utils.getFomattedTime writes it, in seconds */
static long seconds(const char *time)
{
    long sec = 0;
    char *end;

    do {
        sec = sec * 60 + strtol(time, &end, 10);
        time = end + 1;
    } while (*end == ':');
    return sec;
}

#define UTF(s) (*env)->GetStringUTFChars(env, s, NULL)
#define RELEASE(s, c) (*env)->ReleaseStringUTFChars(env, s, c)

JNIEXPORT jint JNICALL Java_com_briroto_videoeffect_MainActivity_VideoThumb(JNIEnv *env, jclass cls,
        jstring input, jstring out)
{
    const char *in = UTF(input), *to = UTF(out);
    char *argv[] = {"ffmpeg", "-nostdin", "-v", "error", "-y", "-i", (char *)in, "-frames:v", "1", (char *)to, NULL};
    int ret = ffmpeg(argv);

    RELEASE(input, in);
    RELEASE(out, to);
    return ret;
}

/* Crops to the rectangle w x h at (x, y), the order of ffmpeg's crop filter. */
JNIEXPORT jint JNICALL Java_com_briroto_videoeffect_MainActivity_VideoCrop(JNIEnv *env, jclass cls,
        jstring input, jstring out, jstring w, jstring h, jstring x, jstring y)
{
    const char *in = UTF(input), *to = UTF(out), *cw = UTF(w), *ch = UTF(h), *cx = UTF(x), *cy = UTF(y);
    char crop[256];
    char *argv[] = {"ffmpeg", "-nostdin", "-v", "error", "-y", "-i", (char *)in, "-vf", crop, (char *)to, NULL};
    int ret;

    snprintf(crop, sizeof(crop), "crop=%s:%s:%s:%s", cw, ch, cx, cy);
    ret = ffmpeg(argv);
    RELEASE(input, in);
    RELEASE(out, to);
    RELEASE(w, cw);
    RELEASE(h, ch);
    RELEASE(x, cx);
    RELEASE(y, cy);
    return ret;
}

/*
 * In ToolFragment's order: the source with the RGB clip laid over it, keyed by the alpha clip's
 * brightness and both scaled to the source's size, from the start time for the clip's length;
 * the sound mixed into the source's audio from then on, or alone where the source has none.
 */
JNIEXPORT jint JNICALL Java_com_briroto_videoeffect_MainActivity_VideoMix(JNIEnv *env, jclass cls,
        jstring source, jstring out, jstring alpha, jstring rgb, jstring start, jstring sound)
{
    const char *src = UTF(source), *to = UTF(out), *a = UTF(alpha), *c = UTF(rgb), *t = UTF(start), *s = UTF(sound);
    long sec = seconds(t);
    char video[512], delay[64], mixed[640], alone[96];
    char *mix[] = {"ffmpeg", "-nostdin", "-v", "quiet", "-y", "-i", (char *)src, "-i", (char *)a, "-i", (char *)c,
            "-i", (char *)s, "-filter_complex", mixed, "-map", "[v]", "-map", "[a]", (char *)to, NULL};
    char *solo[] = {"ffmpeg", "-nostdin", "-v", "error", "-y", "-i", (char *)src, "-i", (char *)a, "-i", (char *)c,
            "-i", (char *)s, "-filter_complex", video, "-map", "[v]", "-map", "3:a", "-af", alone, "-shortest",
            (char *)to, NULL};
    int ret;

    snprintf(video, sizeof(video), "[2:v][0:v]scale2ref[rgb][ref];[1:v][ref]scale2ref[key][main];"
            "[rgb][key]alphamerge,setpts=PTS-STARTPTS+%ld/TB[fx];[main][fx]overlay=eof_action=pass[v]", sec);
    snprintf(delay, sizeof(delay), "adelay=delays=%ld:all=1", sec * 1000);
    snprintf(mixed, sizeof(mixed), "%s;[3:a]%s[fxa];[0:a][fxa]amix=inputs=2:duration=first[a]", video, delay);
    snprintf(alone, sizeof(alone), "%s,apad", delay);
    /* the first form fails where the source has no audio to mix into */
    ret = ffmpeg(mix);
    if (ret != 0)
        ret = ffmpeg(solo);
    RELEASE(source, src);
    RELEASE(out, to);
    RELEASE(alpha, a);
    RELEASE(rgb, c);
    RELEASE(start, t);
    RELEASE(sound, s);
    return ret;
}
