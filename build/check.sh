#!/usr/bin/env bash
# Compiles the given .java files with the whole tree as sourcepath and prints only the errors that
# stand in those files (errors in other files they reach are left out). Needs build/snapshot.sh once.
# Usage: build/check.sh FILE...   (R may be stale: resource errors `cannot find symbol ... R.` are expected
# until the resources exist; set R=my/r/dir to use an R of your own)
set -uo pipefail
cd "$(dirname "$0")/.."
out=$(mktemp -d); trap 'rm -rf "$out"' EXIT
javac -nowarn -Xmaxerrs 100000 -proc:none -encoding UTF-8 -implicit:none -XDshould-stop.ifError=FLOW \
  -sourcepath "src/main/java:stubs:$(printf '%s:' stubs/*/)${R:-/tmp/mima/r}" -cp "$(cat /tmp/mima/cp.txt):/tmp/mima/classes${EXTRA_CP:+:$EXTRA_CP}" \
  -d "$out" "$@" 2>&1 | python3 -c '
import sys, re, os
want = {os.path.normpath(a) for a in sys.argv[1:]}
keep = False; n = 0
for line in sys.stdin:
    m = re.match(r"^(\S+\.java):\d+: (error|warning)", line)
    if m:
        keep = os.path.normpath(m.group(1)) in want and m.group(2) == "error"
        n += keep
    elif re.match(r"^\d+ (errors?|warnings?)", line):
        keep = False
    if keep: sys.stdout.write(line)
print(f"{n} errors in the given files")
' "$@"
