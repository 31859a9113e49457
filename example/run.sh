#!/usr/bin/env bash
# Builds the modules, starts ZooKeeper and the DRS server stand-in on this machine (the registry
# address in drs-impl's drs.properties), runs the examples as the host would, and stops what it
# started.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q install -DskipTests
classpath() {
    mvn -B -q dependency:build-classpath -pl "$1" -Dmdep.outputFile=target/classpath.txt >/dev/null
    echo "$1/target/classes:$(cat "$1/target/classpath.txt")"
}
work=$(mktemp -d)
pids=()
stop() {
    for pid in "${pids[@]}"; do kill "$pid" 2>/dev/null || true; done
    for pid in "${pids[@]}"; do wait "$pid" 2>/dev/null || true; done
    rm -rf "$work"
}
trap stop EXIT
# start NAME CONDITION MAIN ARGS...: runs a main in the background until CONDITION holds (30 s at most)
start() {
    local name=$1 condition=$2; shift 2
    java "$@" >"$work/$name.log" 2>&1 &
    pids+=($!)
    for _ in $(seq 60); do
        if eval "$condition"; then echo "$name started"; return; fi
        kill -0 "${pids[-1]}" 2>/dev/null || break
        sleep 0.5
    done
    echo "$name did not start:" >&2; cat "$work/$name.log" >&2; exit 1
}

conf=drs-impl/src/main/resources/drs.properties
registry=$(sed -n 's/^registry\.address=//p' "$conf")
zk=${registry#*://}
server_cp=$(classpath stubs/drs-server)
zk_cp=$(classpath drs-impl) # with its tests' dependencies: the ZooKeeper server and what it needs
printf 'dataDir=%s\nclientPort=%s\nclientPortAddress=%s\nadmin.enableServer=false\n' \
    "$work/zookeeper" "${zk##*:}" "${zk%:*}" >"$work/zoo.cfg"
zk_up="(exec 3<>/dev/tcp/${zk%:*}/${zk##*:}) 2>/dev/null"
if eval "$zk_up"; then echo "$zk is taken: stop what listens there first" >&2; exit 1; fi
start zookeeper "$zk_up" \
    -cp "$zk_cp" org.apache.zookeeper.server.ZooKeeperServerMain "$work/zoo.cfg"
start drs-server "grep -q 'DRS stand-in exported' $work/drs-server.log" \
    -cp "$server_cp" cn.valbetor.edsp.midware.drs.server.DRSServer "$conf"

# the examples, each in a JVM of its own
java -Dorg.slf4j.simpleLogger.defaultLogLevel=warn -cp "$(classpath example/drs-client)" \
    cn.valbetor.edsp.example.DrsClientExample
java -Dorg.slf4j.simpleLogger.defaultLogLevel=warn -cp "$(classpath example/component-consumer)" \
    cn.valbetor.edsp.example.ComponentConsumerExample "$conf"
