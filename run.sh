#!/usr/bin/env bash
# Builds the applet, serves the example page, its JNLP and the jar on localhost:8123 and runs the
# applet in IcedTea-Web's javaws; the server stops when javaws exits.
set -eu
cd "$(dirname "$0")"
mvn -B -q -DskipTests package
dir=$(mktemp -d)
cp example/outline.html example/outline.jnlp target/outline.jar "$dir"
python3 -m http.server 8123 --bind 127.0.0.1 --directory "$dir" >/dev/null 2>&1 &
server=$!
trap 'kill $server; rm -rf "$dir"' EXIT
sleep 1
javaws -Xnofork http://localhost:8123/outline.jnlp
