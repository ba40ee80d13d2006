#!/usr/bin/env bash
# The start: builds what is missing, then runs the app with its stand-ins (README: commands on
# standard input). Arguments go to AppStart: [--files DIR] [key=value ...] for the server stand-in.
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.fensavio.tssqwhc.AppStart "$@"
