#!/usr/bin/env bash
# Builds the app and starts it under Robolectric, with the Unity console on standard input.
# Arguments are JVM options, e.g. bash start.sh -Djavax.net.ssl.trustStore=/path/to/store.jks
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >&2
# the console and Robolectric's settings only: the tests' own fakes stay out of a run
rm -rf target/console-classes && mkdir -p target/console-classes/com/tencent/tmgp
cp -r target/test-classes/com/tencent/tmgp/console target/console-classes/com/tencent/tmgp/
cp target/test-classes/robolectric.properties target/console-classes/
# Android sends a Host header that the app sets; the JDK drops it unless allowed
exec java -Drobolectric.usePreinstrumentedJars=false -Dsun.net.http.allowRestrictedHeaders=true \
  --add-opens java.base/java.io=ALL-UNNAMED "$@" \
  -cp "target/console-classes:target/classes:target/aar/monitor/classes.jar:$(cat target/cp.txt)" \
  com.tencent.tmgp.console.UnityConsole
