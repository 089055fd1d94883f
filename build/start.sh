#!/usr/bin/env bash
# Starts the app's server stand-in (stubs/server) on 127.0.0.1:$PORT, then the app at the launcher
# activity its manifest names, under Robolectric (src/test/java/com/zalrivio/client/LauncherExample.java):
# it prints the texts on the screen and saves target/launcher.png.
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${PORT:-8080}
mvn -q -B test-compile
mvn -q -B exec:java -Dexec.mainClass=com.zalrivio.server.StubServer -Dexec.classpathScope=test -Dport="$PORT" &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 1 120); do
    (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null && break
    sleep 1
done
mvn -q -B surefire:test -Dtest=LauncherExample -Dserver.url="http://127.0.0.1:$PORT/"
