#!/usr/bin/env python3
"""Finds the source files that compile, and writes the others into the pom's compiler excludes.

Each round compiles the included files alone (no sourcepath), so that a file that names an
excluded one fails too; files with errors are excluded, until a round has none.
Needs `mvn generate-sources` and target/cp.txt (mvn dependency:build-classpath) first.
Usage: build/excludes.py [--dry]"""
import os, re, subprocess, sys, tempfile

os.chdir(os.path.join(os.path.dirname(__file__), ".."))
ROOTS = ["src/main/java"] + [s.replace("${project.build.directory}", "target")
                             for s in re.findall(r"<source>([^<]+)</source>", open("pom.xml").read())]
cp = open("target/cp.txt").read().strip() + ":target/classes"
files = sorted({os.path.join(d, f) for r in ROOTS for d, _, fs in os.walk(r) for f in fs if f.endswith(".java")})
bad = set()
while True:
    todo = [f for f in files if f not in bad]
    with tempfile.TemporaryDirectory() as out, tempfile.NamedTemporaryFile("w", suffix=".txt") as lst:
        lst.write("\n".join(todo)); lst.flush()
        p = subprocess.run(["javac", "-nowarn", "-Xmaxerrs", "100000", "-proc:none", "-encoding", "UTF-8",
                            "-implicit:none", "-sourcepath", "", "-cp", cp, "-d", out, "@" + lst.name],
                           capture_output=True, text=True)
    now = {os.path.normpath(m.group(1)) for m in re.finditer(r"^(\S+\.java):\d+: error", p.stderr, re.M)}
    print(f"{len(todo)} files, {len(now)} with errors", file=sys.stderr)
    if not now:
        if p.returncode:
            sys.exit(p.stderr[-3000:])
        break
    bad |= now
gen = [f for f in sorted(bad) if f.startswith("target/")]
if gen:
    sys.exit("generated files fail: " + " ".join(gen))
ex = sorted({os.path.relpath(f, max((r for r in ROOTS if f.startswith(r + "/")), key=len)) for f in bad})
print(f"{len(files) - len(bad)} compile, {len(ex)} excluded", file=sys.stderr)
if "--dry" in sys.argv:
    print("\n".join(ex)); sys.exit()
pom = open("pom.xml").read()
block = "".join(f"            <exclude>{e}</exclude>\n" for e in ex)
pom = re.sub(r"(<!-- EXCLUDES START[^\n]*\n).*?(<!-- EXCLUDES END)", lambda m: m.group(1) + block + m.group(2), pom, flags=re.S)
open("pom.xml", "w").write(pom)
