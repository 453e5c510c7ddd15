#!/bin/sh
# Stand-in for the app's PHP backend (for tests and local runs): compiles the JDK-only server into
# target/backend and runs it. Usage: stubs/backend/run.sh [port]   (default 8080; prints its base URL)
set -e
cd "$(dirname "$0")"
rm -rf target/backend
mkdir -p target/backend
javac -encoding UTF-8 -d target/backend $(find java -name '*.java')
exec java -cp target/backend com.dortatec.backend.BackendServer "${1:-8080}"
