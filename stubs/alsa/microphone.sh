#!/usr/bin/env bash
# Runs a command (the game, from the project's root) with the microphone stand-in of asound.conf.
# It makes recording.raw on its first run: a voice saying a short word about every two seconds, for
# about a minute and a half, as 16-bit signed little-endian mono at 22050 Hz, the format that the
# game records in. While the command runs, the recording goes into the named pipe that asound.conf
# captures from, over and over, at 44100 bytes a second, the pace of a microphone.
# Needs Debian's espeak-ng, sox and pv.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)

if [ ! -f "$here/recording.raw" ]; then
    work=$(mktemp -d)
    espeak-ng -w "$work/word.wav" "hop"
    sox "$work/word.wav" -r 22050 -c 1 "$work/beat.wav" pad 0 1.2
    sox "$work/beat.wav" -t raw -e signed-integer -b 16 -L "$here/recording.raw" repeat 45
    rm -rf "$work"
fi

rm -f "$here/microphone"
mkfifo "$here/microphone"
(while [ -p "$here/microphone" ]; do pv -q -L 44100 "$here/recording.raw" > "$here/microphone" || true; done) &
feeder=$!
trap 'rm -f "$here/microphone"; pkill -P $feeder || true' EXIT

ALSA_CONFIG_PATH="$here/asound.conf" "$@"
