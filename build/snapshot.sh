#!/usr/bin/env bash
# Copies the class path and the generated R classes to /tmp/mima (for build/check.sh), so that checks
# keep working while target/ is rebuilt.
set -euo pipefail
cd "$(dirname "$0")/.."
rm -rf /tmp/mima.new; mkdir -p /tmp/mima.new
cp -r target/classes /tmp/mima.new/classes; cp -r target/generated-sources/r /tmp/mima.new/r
cp target/cp.txt /tmp/mima.new/cp.txt
rm -rf /tmp/mima; mv /tmp/mima.new /tmp/mima
