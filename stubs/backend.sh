#!/usr/bin/env bash
# Runs a command against the app's local backend: installs what a clean machine lacks (PostgreSQL 15
# with PostGIS, and the aapt and framework resources the build uses, from Debian; the npm packages
# of this folder), starts PostgreSQL on 127.0.0.1 and Parse Server on 127.0.0.1:1337/app, runs the
# command, then stops what it started by pid.
# Mails and pushes the stand-ins receive are appended to $MAIL_LOG and $PUSH_LOG.
# Usage: stubs/backend.sh <command> [args...]
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
pgbin=/usr/lib/postgresql/15/bin
pgport=54329

as_root() { if [ "$(id -u)" = 0 ]; then "$@"; else sudo "$@"; fi; }
need=()
[ -x "$pgbin/initdb" ] || need+=(postgresql-15)
[ -f /usr/share/postgresql/15/extension/postgis.control ] || need+=(postgresql-15-postgis-3)
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v curl >/dev/null || need+=(curl)
if [ ${#need[@]} -gt 0 ]; then
  as_root apt-get update -qq
  as_root env DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}" >/dev/null
fi
[ -d "$here/node_modules/parse-server" ] || (cd "$here" && npm ci --no-audit --no-fund --loglevel=error)

work=$(mktemp -d)
export MAIL_LOG="$work/mail.log" PUSH_LOG="$work/push.log"
touch "$MAIL_LOG" "$PUSH_LOG"
chmod 755 "$work"
pg=() # PostgreSQL refuses to run as root, so it runs as the postgres user then.
if [ "$(id -u)" = 0 ]; then pg=(runuser -u postgres --); mkdir "$work/pg" && chown postgres "$work/pg"; fi
pgpid= parsepid=
stop() {
  status=$?
  [ -z "$parsepid" ] || { kill "$parsepid" && wait "$parsepid"; } 2>/dev/null || true
  [ -z "$pgpid" ] || { kill "$pgpid" && wait "$pgpid"; } 2>/dev/null || true
  rm -rf "$work"
  exit $status
}
trap stop EXIT

"${pg[@]}" "$pgbin/initdb" -D "$work/pg/data" -U postgres -A trust --locale=C.UTF-8 >/dev/null
"${pg[@]}" "$pgbin/postgres" -D "$work/pg/data" -h 127.0.0.1 -p $pgport -k "$work/pg" >"$work/postgres.log" 2>&1 &
pgpid=$!
until "$pgbin/pg_isready" -q -h 127.0.0.1 -p $pgport; do sleep 0.2; done
psql -q -h 127.0.0.1 -p $pgport -U postgres -c 'create database marketplace'
psql -q -h 127.0.0.1 -p $pgport -U postgres -d marketplace -c 'create extension postgis'

export DATABASE_URI="postgres://postgres@127.0.0.1:$pgport/marketplace"
export PARSE_MASTER_KEY="$(od -An -N16 -tx1 /dev/urandom | tr -d ' \n')"
(cd "$work" && exec node "$here/server.js") >"$work/parse.log" 2>&1 &
parsepid=$!
for _ in $(seq 300); do
  curl -sf http://127.0.0.1:1337/app/health >/dev/null && break
  kill -0 "$parsepid" 2>/dev/null || { cat "$work/parse.log"; exit 1; }
  sleep 0.2
done

"$@"
