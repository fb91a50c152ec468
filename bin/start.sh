#!/usr/bin/env bash
# Starts SecuLogic from the repo root: builds when needed, starts Elasticsearch when it is not up,
# then runs com.quavilix.Main start (HTTP on http.port, default 8800). `start.sh stop` deletes
# jetty.<port>/temp/start.pid, which the running server watches and exits on.
set -euo pipefail
cd "$(dirname "$0")/.."
if [ "${1:-start}" = stop ]; then
  port=$(sed -n 's/.*-Dhttp\.port=\([0-9]*\).*/\1/p' <<< "${JAVA_OPTS:-}")
  rm -f "jetty.${port:-8800}/temp/start.pid"
  exit 0
fi
bash bin/elasticsearch.sh
if [ ! -f target/classpath.txt ] || [ -n "$(find src pom.xml -newer target/classpath.txt -print -quit)" ]; then
  mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
fi
export ELASTICSEARCH_HTTP_HOSTS="${ELASTICSEARCH_HTTP_HOSTS:-http://127.0.0.1:9200}"
export ELASTICSEARCH_CLUSTER_NAME="${ELASTICSEARCH_CLUSTER_NAME:-seculogic}"
export ELASTICSEARCH_INDEX_PREFIX="${ELASTICSEARCH_INDEX_PREFIX:-seculogic}"
export ELASTICSEARCH_USER_ID="${ELASTICSEARCH_USER_ID:-elastic}"
export ELASTICSEARCH_PASSWORD="${ELASTICSEARCH_PASSWORD:-elastic}"
exec java ${JAVA_OPTS:-} -cp "target/classes:$(cat target/classpath.txt)" com.quavilix.Main start
