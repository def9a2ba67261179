#!/usr/bin/env bash
# Starts the app as its host would: builds it, starts the stub servers and prosody (those not
# already running), launches the manifest's MAIN/LAUNCHER activity under Robolectric and prints its screen.
# With "servers" as its argument it only starts the servers and leaves them running.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
started=""
if ! (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null; then
	java -cp "target/test-classes:$(cat target/cp.txt)" stubserver.StubServer stubs/data.json > target/stub-server.log 2>&1 &
	started="$started $!"
	for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null && break; sleep 0.2; done
fi
if ! (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
	mkdir -p /tmp/tgc-prosody
	prosody --config "$PWD/stubs/prosody.cfg.lua" > target/prosody.log 2>&1 &
	started="$started $!"
	for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && break; sleep 0.2; done
fi
if [ "${1:-}" = servers ]; then exit 0; fi
trap '[ -z "$started" ] || kill $started' EXIT
mvn -q surefire:test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=true 2>&1 | grep -v "^\[Robolectric\]\|^WARNING"
