/*
 * Stands in for the editor's bundled FFmpeg executable, libffmpegexec.so, that FfmpegExecutor runs
 * from the app's native library folder: like the mobile-ffmpeg stand-in, it hands its arguments to
 * the machine's ffmpeg program (by its full path, as the executor gives it no PATH).
 */
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>

int main(int argc, char **argv) {
    char **args = calloc(argc + 2, sizeof(char *));
    if (args == NULL) {
        return 1;
    }
    args[0] = "ffmpeg";
    args[1] = "-hide_banner";
    for (int i = 1; i < argc; i++) {
        args[i + 1] = argv[i];
    }
    execv("/usr/bin/ffmpeg", args);
    perror("/usr/bin/ffmpeg");
    return 127;
}
