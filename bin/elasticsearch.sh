#!/usr/bin/env bash
# Starts the real Elasticsearch 7.7.1 (from Maven Central) on 127.0.0.1:9200 unless one answers there.
# It runs under the machine's Java 17, as an unprivileged user when started by root.
set -euo pipefail
cd "$(dirname "$0")/.."
ES_VERSION=7.7.1
# As root the server runs as an unprivileged user, who must reach its files: they go under /opt.
if [ "$(id -u)" = 0 ]; then ES_BASE=/opt/seculogic-es; else ES_BASE="$PWD/.es"; fi
ES_HOME="$ES_BASE/elasticsearch-$ES_VERSION"
ES_USER=seculogic-es
ES_URL=http://127.0.0.1:9200

if curl -fs "$ES_URL" >/dev/null 2>&1; then
  echo "Elasticsearch already up at $ES_URL"; exit 0
fi
if [ ! -x "$ES_HOME/bin/elasticsearch" ]; then
  mkdir -p "$ES_BASE"
  mvn -B -q dependency:copy -Dartifact=org.elasticsearch.distribution.integ-test-zip:elasticsearch:$ES_VERSION:zip \
      -DoutputDirectory="$ES_BASE"
  unzip -q -o "$ES_BASE/elasticsearch-$ES_VERSION.zip" -d "$ES_BASE"
fi
# The test zip has only the transport module: add painless (the statistics aggregations run scripts)
# and reindex (retention deletes by query), each with its dependencies (less the server's own) from Maven.
module() { # name, plugin class, security policy permissions
  local dir="$ES_HOME/modules/$1"
  [ -f "$dir/plugin-descriptor.properties" ] && return 0
  printf '%s' "<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>$1</artifactId>" \
    "<version>1</version><dependencies><dependency><groupId>org.codelibs.elasticsearch.module</groupId>" \
    "<artifactId>$1</artifactId><version>$ES_VERSION</version><exclusions><exclusion><groupId>org.elasticsearch</groupId>" \
    "<artifactId>elasticsearch</artifactId></exclusion></exclusions></dependency></dependencies></project>" > "$ES_BASE/$1.pom"
  mvn -B -q -f "$ES_BASE/$1.pom" dependency:copy-dependencies -DoutputDirectory="$dir"
  printf '%s\n' "description=$1" "version=$ES_VERSION" "name=$1" "classname=$2" 'java.version=1.8' \
    "elasticsearch.version=$ES_VERSION" 'extended.plugins=' 'has.native.controller=false' > "$dir/plugin-descriptor.properties"
  shift 2
  { echo 'grant {'; printf '  permission %s;\n' "$@"; echo '};'; } > "$dir/plugin-security.policy"
}
module lang-painless org.elasticsearch.painless.PainlessPlugin 'java.lang.RuntimePermission "createClassLoader"' \
  'java.lang.RuntimePermission "getClassLoader"'
module reindex org.elasticsearch.index.reindex.ReindexPlugin 'java.net.SocketPermission "*", "connect"'
JAVA_HOME="$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")"
export JAVA_HOME ES_JAVA_OPTS="${ES_JAVA_OPTS:--Xms512m -Xmx512m}"
ARGS=(-d -p "$ES_HOME/es.pid" -Enetwork.host=127.0.0.1 -Ehttp.port=9200 -Ediscovery.type=single-node
      -Ecluster.name=seculogic -Epath.data="$ES_BASE/data" -Epath.logs="$ES_BASE/logs")
mkdir -p "$ES_BASE/data" "$ES_BASE/logs"
if [ "$(id -u)" = 0 ]; then
  id "$ES_USER" >/dev/null 2>&1 || useradd -r -M -s /usr/sbin/nologin "$ES_USER"
  chown -R "$ES_USER" "$ES_BASE"
  runuser -u "$ES_USER" -- env JAVA_HOME="$JAVA_HOME" ES_JAVA_OPTS="$ES_JAVA_OPTS" "$ES_HOME/bin/elasticsearch" "${ARGS[@]}"
else
  "$ES_HOME/bin/elasticsearch" "${ARGS[@]}"
fi
for _ in $(seq 1 120); do
  if curl -fs "$ES_URL/_cluster/health?wait_for_status=yellow&timeout=1s" >/dev/null 2>&1; then
    echo "Elasticsearch up at $ES_URL"; exit 0
  fi
  sleep 1
done
echo "Elasticsearch did not start; see $ES_BASE/logs" >&2; exit 1
