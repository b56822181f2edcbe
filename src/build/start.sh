#!/usr/bin/env bash
# README's start command: builds, starts the backend stand-in (its own process, port 18080) and the stand-in
# speaker (network namespace, as root), then launches the app under Robolectric from the manifest's launcher
# (src/test/java/com/xh/starloop/StartApp.java), which prints what the home screen shows and saves screenshots
# under target/screens/. The stand-ins are stopped on exit.
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -o -q -B test-compile
mvn -o -q -B dependency:build-classpath -Dmdep.outputFile=target/start.classpath
CP="target/classes:$(cat target/start.classpath)"

java -cp "$CP" stubs.backend.Backend 18080 >target/backend.log 2>&1 &
BACKEND=$!
trap 'kill $BACKEND 2>/dev/null || true; stubs/device/netns.sh stop target/device.log; stubs/device/netns.sh down' EXIT
until grep -q 'backend stand-in on' target/backend.log; do
    kill -0 $BACKEND 2>/dev/null || { cat target/backend.log >&2; exit 1; }
    sleep 0.1
done
STARLOOP_DEVICE_OPTS=-Dstarloop.device.timeCheck=false stubs/device/netns.sh start target/device.log "$CP"

# the app on the classes just built (surefire alone, with the build's test settings)
rm -rf target/screens
mvn -o -B surefire:test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
    -Dstarloop.api.url=http://127.0.0.1:18080/ -Dstarloop.video.url=http://127.0.0.1:18080/
