#!/usr/bin/env bash
# Starts the display stand-in and the example for one logical name of jpos.xml, then prints in hex
# the bytes that the display received.
# Usage: example/run.sh <logical name> <line>...
set -e
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
pty=$(sed -n "/logicalName=\"$1\"/,/<\/JposEntry>/s/.*name=\"portName\".*value=\"\([^\"]*\)\".*/\1/p" jpos.xml)
out=target/display-$1.bin
stubs/display.sh start "$pty" "$out"
trap 'stubs/display.sh stop "$pty"' EXIT
java -cp "target/classes:$(cat target/classpath.txt)" \
  -Djpos.config.regPopulatorClass=jpos.config.simple.xml.SimpleXmlRegPopulator \
  -Djpos.config.populatorFile=jpos.xml -Dgnu.io.rxtx.SerialPorts="$pty" \
  example/ShowText.java "$@" 2> "target/example-$1.log"
sleep 0.5
od -An -tx1 "$out"
