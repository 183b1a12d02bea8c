#!/usr/bin/env bash
# Serialised compile for several people working in one tree: one Maven run at a time.
cd "$(dirname "$0")/.."
exec flock /tmp/decto-build.lock mvn -q -o -B ${GOALS:-compile} "$@"
