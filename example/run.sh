#!/usr/bin/env bash
# Builds the modules, then runs the example as the host would.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q install -DskipTests
classpath() {
    mvn -B -q dependency:build-classpath -pl "$1" -Dmdep.outputFile=target/classpath.txt >/dev/null
    echo "$1/target/classes:$(cat "$1/target/classpath.txt")"
}
java -cp "$(classpath example/drs-client)" cn.valbetor.edsp.example.DrsClientExample
