#!/usr/bin/env bash
# Local Azure Storage emulator (Azurite's blob service) for the app's blob-storage mode (CustomAzureStorageManager with the
# file-server settings blank and KEY_SERVER_STORAGE_CONNECTION_STRING = standin.BlobSeed.CONNECTION), used by BlobStorageTest.
# Installs azurite (package.json) under stubs/azurite/node_modules when missing, starts it in the background on
# 127.0.0.1:10000 with its data in a new temporary directory (unless one already answers there), waits for it and seeds it with
# the stand-in's seed (standin.BlobSeed, through Maven; extra arguments go to mvn, e.g. -o -Dbuild.dir=/tmp/x).
# Host-style URLs (falconlocal.blob.localhost): the name must resolve to loopback; run as root, this adds it to /etc/hosts.
set -euo pipefail
cd "$(dirname "$0")/../.."
HOST=falconlocal.blob.localhost
PORT=10000
DIR=stubs/azurite

[ -x "$DIR/node_modules/.bin/azurite-blob" ] || (cd "$DIR" && npm ci --no-audit --no-fund)
if ! getent hosts "$HOST" >/dev/null; then
  if [ "$(id -u)" = 0 ]; then echo "127.0.0.1 $HOST" >> /etc/hosts
  else echo "$HOST does not resolve: add '127.0.0.1 $HOST' to /etc/hosts" >&2; exit 1; fi
fi

up() { (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; }
if ! up; then
  DATA=$(mktemp -d "${TMPDIR:-/tmp}/azurite.XXXXXX")
  # the account of standin.BlobSeed.CONNECTION (name:key)
  AZURITE_ACCOUNTS="falconlocal:ZmFsY29uLWxvY2FsLWVtdWxhdG9yLWtleS1mb3ItdGVzdHMtb25seQ==" \
    nohup "$DIR/node_modules/.bin/azurite-blob" --blobHost 127.0.0.1 --blobPort "$PORT" --location "$DATA" \
    --skipApiVersionCheck --loose --disableTelemetry > "$DATA/azurite.log" 2>&1 &
  echo "Azurite started (pid $!), data and log in $DATA"
  for _ in $(seq 1 120); do up && break; sleep 0.5; done
  up || { echo "Azurite did not answer on 127.0.0.1:$PORT" >&2; exit 1; }
fi

mvn -q test-compile exec:java -Dexec.mainClass=standin.BlobSeed -Dexec.classpathScope=test "$@"
