#!/usr/bin/env bash
# Starts (or stops) the local PostgreSQL model database of the module.
# Installs Debian's postgresql if it is absent, keeps its cluster under target/pgdata,
# listens on 127.0.0.1 only and runs as the non-root user "postgres".
# Usage: bin/postgres.sh start|stop
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=55432
DATA="$PWD/target/pgdata"
LOG="$PWD/target/postgres.log"
PGBIN=$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1 || true)
if [ -z "$PGBIN" ] || [ ! -x "$PGBIN/postgres" ]; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
  PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
fi
as_pg() {
  if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}
case "${1:-start}" in
  start)
    mkdir -p target
    if [ ! -f "$DATA/PG_VERSION" ]; then
      mkdir -p "$DATA"
      if [ "$(id -u)" = 0 ]; then
        chown postgres:postgres "$DATA" && touch "$LOG" && chown postgres:postgres "$LOG"
        # the postgres user must be able to reach the cluster: let it pass the folders above
        dir="$PWD/target"
        while [ "$dir" != / ]; do
          runuser -u postgres -- test -x "$dir" || chmod o+x "$dir"
          dir=$(dirname "$dir")
        done
      fi
      as_pg "$PGBIN/initdb" -D "$DATA" -U postgres -A trust -E UTF8 >/dev/null
    fi
    if ! as_pg "$PGBIN/pg_ctl" -D "$DATA" status >/dev/null 2>&1; then
      as_pg "$PGBIN/pg_ctl" -D "$DATA" -l "$LOG" -w \
        -o "-c listen_addresses=127.0.0.1 -p $PORT -k /tmp" start >/dev/null
    fi
    PSQL=("$PGBIN/psql" -h 127.0.0.1 -p "$PORT" -U postgres -v ON_ERROR_STOP=1 -qtA)
    if [ -z "$(as_pg "${PSQL[@]}" -c "SELECT 1 FROM pg_roles WHERE rolname='exam'")" ]; then
      as_pg "${PSQL[@]}" -c "CREATE ROLE exam LOGIN PASSWORD 'exam'"
    fi
    if [ -z "$(as_pg "${PSQL[@]}" -c "SELECT 1 FROM pg_database WHERE datname='exam'")" ]; then
      as_pg "${PSQL[@]}" -c "CREATE DATABASE exam OWNER exam"
    fi
    echo "PostgreSQL runs on 127.0.0.1:$PORT"
    ;;
  stop)
    if [ -f "$DATA/PG_VERSION" ]; then
      as_pg "$PGBIN/pg_ctl" -D "$DATA" -m fast stop >/dev/null 2>&1 || true
    fi
    ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
