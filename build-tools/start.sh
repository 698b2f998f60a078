#!/usr/bin/env bash
# The start (README "Start"): builds the app and runs it under Robolectric against the local shop
# server, printing each screen; with a script (one user action a line) it plays it too.
# Usage: build-tools/start.sh [script [-Dsetting=value ...]]      (e.g. build-tools/start.sh build-tools/start-example.txt)
set -euo pipefail
cd "$(dirname "$0")/.."
export JAVA_HOME="${JAVA_HOME:-$(bash build-tools/pick-jdk.sh)}"
script=()
[ $# -gt 0 ] && script=("-Dstart.script=$(realpath "$1")") && shift
exec mvn -B -q test -Dtest=Start "${script[@]}" "$@"
