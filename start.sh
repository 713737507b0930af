#!/usr/bin/env bash
# Starts the server stand-in in its own process, then the app in its host (Robolectric) at the
# launcher activity, and prints what the first screen shows.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DskipTests test-compile
mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt
java -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" standin.ServerStandIn 8642 &
server=$!
trap 'kill $server' EXIT
mvn -B -q surefire:test -Dtest=Launcher
