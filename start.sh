#!/usr/bin/env bash
# Starts the exchange stand-in (stubs/ExchangeServer.java with the data of stubs/sample) and the app
# in Robolectric as Android's launcher would, pointed at it, then prints the texts of the first screen.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8089}
java stubs/ExchangeServer.java stubs/sample "$port" me@example.com:secret 2fa@example.com:secret:2fa &
server=$!
trap 'kill $server' EXIT
until (echo > /dev/tcp/127.0.0.1/$port) 2>/dev/null; do sleep 0.2; done
mvn -q -B test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false -Dalretor.server=http://127.0.0.1:$port
