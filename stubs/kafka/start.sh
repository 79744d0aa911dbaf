#!/usr/bin/env bash
# Starts Apache Kafka's broker (kafka_2.13 from Maven Central, see pom.xml beside this script) as
# one KRaft node on localhost:9092. Its data lives in kafka-data/ at the project root (ignored);
# the storage is formatted on the first start only.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
data="$here/../../kafka-data"
mvn -B -q -f "$here/pom.xml" dependency:build-classpath -Dmdep.outputFile="$here/target/classpath.txt"
cp=$(cat "$here/target/classpath.txt")
mkdir -p "$data"
{ cat "$here/server.properties"; echo "log.dirs=$data/logs"; } > "$data/server.properties"
if [ ! -f "$data/logs/meta.properties" ]; then
  java -cp "$cp" kafka.tools.StorageTool format --standalone -t "$(java -cp "$cp" kafka.tools.StorageTool random-uuid)" -c "$data/server.properties"
fi
exec java -cp "$cp" kafka.Kafka "$data/server.properties"
