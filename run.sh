#!/bin/bash
# bash run.sh test                 installs what is missing, brings up PostgreSQL and the Parse
#                                  server, builds and runs all tests, and stops the servers.
# bash run.sh start <file of calls> [<row.json>]
#                                  the same set-up, puts the JSON object of row.json into SystemConfig,
#                                  then starts AppActivity under Robolectric and runs the launcher on
#                                  the calls, with the app's log on standard output (see README.md).
set -euo pipefail
cd "$(dirname "$0")"
ROOT=$PWD
PG_PORT=54329

install_missing() {
    local packages=()
    command -v aapt >/dev/null || packages+=(aapt)
    [ -f /usr/share/android-framework-res/framework-res.apk ] || packages+=(android-framework-res)
    ls /usr/lib/postgresql/*/bin/initdb >/dev/null 2>&1 || packages+=(postgresql)
    command -v node >/dev/null || packages+=(nodejs npm)
    command -v mvn >/dev/null || packages+=(maven)
    command -v curl >/dev/null || packages+=(curl)
    if [ ${#packages[@]} -gt 0 ]; then
        local sudo=""
        [ "$(id -u)" = 0 ] || sudo=sudo
        $sudo apt-get update -qq
        $sudo env DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${packages[@]}" >/dev/null
    fi
    [ -d stubs/parse-server/node_modules ] || (cd stubs/parse-server && npm ci --no-audit --no-fund)
}

# PostgreSQL does not run as root: there it runs as the postgres user.
as_pg() {
    if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}

start_servers() {
    PG_BIN=$(dirname "$(ls /usr/lib/postgresql/*/bin/initdb | sort -V | tail -1)")
    PG_DATA=$(mktemp -d /tmp/monsterstunts-pg.XXXXXX)
    [ "$(id -u)" = 0 ] && chown postgres "$PG_DATA"
    trap stop_servers EXIT
    as_pg "$PG_BIN/initdb" -D "$PG_DATA/data" -U postgres -A trust >/dev/null
    as_pg "$PG_BIN/pg_ctl" -D "$PG_DATA/data" -l "$PG_DATA/data/postgres.log" -w \
        -o "-p $PG_PORT -k $PG_DATA/data -c listen_addresses=localhost" start >/dev/null
    as_pg "$PG_BIN/createdb" -h localhost -p $PG_PORT -U postgres parse
    (cd stubs/parse-server && exec node index.js >"$PG_DATA/parse-server.log" 2>&1) &
    PARSE_PID=$!
    for _ in $(seq 60); do
        curl -sf http://localhost:1337/parse/health >/dev/null && return 0
        sleep 1
    done
    cat "$PG_DATA/parse-server.log"
    return 1
}

stop_servers() {
    [ -n "${PARSE_PID:-}" ] && kill "$PARSE_PID" 2>/dev/null || true
    as_pg "$PG_BIN/pg_ctl" -D "$PG_DATA/data" -m fast -w stop >/dev/null 2>&1 || true
    rm -rf "$PG_DATA"
}

install_missing
case "${1:-}" in
    test)
        start_servers
        mvn -B -Dstyle.color=never test
        ;;
    start)
        calls=$(realpath "${2:?give a file of calls}")
        start_servers
        if [ -n "${3:-}" ]; then
            curl -sf -o /dev/null -X POST -H "Content-Type: application/json" --data-binary @"$3" \
                -H "X-Parse-Application-Id: $(node -p "require('./stubs/parse-server/config.json').appId")" \
                -H "X-Parse-Master-Key: $(node -p "require('./stubs/parse-server/config.json').masterKey")" \
                http://localhost:1337/parse/classes/SystemConfig
        fi
        mvn -B -q -Dstyle.color=never test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false -Dcalls="$calls" \
            -Drobolectric.logging=stdout 2>&1 \
            | sed 's/\x1b\[[0-9;]*m//g'
        ;;
    *)
        sed -n '2,8p' "$0"
        exit 2
        ;;
esac
