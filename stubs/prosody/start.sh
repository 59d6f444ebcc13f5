#!/usr/bin/env bash
# Starts prosody (the app's XMPP server) on 127.0.0.1:5222 with the seeded users, in the background.
# Usage: stubs/prosody/start.sh [run folder, default /tmp/mlplayer-prosody]; an old instance there is stopped first.
set -eu
DIR=${1:-/tmp/mlplayer-prosody}
CFG=$DIR/prosody.cfg.lua
if [ -f "$DIR/prosody.pid" ]; then
  PID=$(cat "$DIR/prosody.pid")
  if grep -q prosody "/proc/$PID/cmdline" 2>/dev/null; then
    kill "$PID"
    for i in $(seq 50); do kill -0 "$PID" 2>/dev/null || break; sleep 0.1; done
    kill -9 "$PID" 2>/dev/null || true
  fi
fi
rm -rf "$DIR" && mkdir -p "$DIR/data" "$DIR/certs"
sed "s#<folder>#$DIR#g" "$(dirname "$0")/prosody.cfg.lua" > "$CFG"
for u in zhangsan lisi admin; do prosodyctl --config "$CFG" register "$u" localhost 123456; done
nohup prosody -F --config "$CFG" > "$DIR/console.log" 2>&1 &
echo $! > "$DIR/prosody.pid"
for i in $(seq 100); do
  if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then echo "prosody on 127.0.0.1:5222 ($DIR)"; exit 0; fi
  kill -0 "$(cat "$DIR/prosody.pid")" 2>/dev/null || break
  sleep 0.1
done
echo "prosody did not start, see $DIR/console.log $DIR/prosody.log" >&2
exit 1
