#!/usr/bin/env bash
# Builds the MIDlet suite and starts it in MicroEmulator on the handset stand-in
# (stubs/device/device.xml). Where no display is set, the game runs on an Xvfb display (:99).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DskipTests package dependency:build-classpath \
	-Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime
jar="$PWD/target/mansion-1.0.0.jar"
jad="$PWD/target/mansion.jad"
# The suite's descriptor: the jar's MIDlet attributes and where the jar is.
unzip -p "$jar" META-INF/MANIFEST.MF | tr -d '\r' | grep -E '^(MIDlet-|MicroEdition-)' > "$jad"
echo "MIDlet-Jar-URL: file://$jar" >> "$jad"
if [ -z "${DISPLAY:-}" ]; then
	export DISPLAY=:99
	Xvfb "$DISPLAY" -screen 0 800x600x24 >/dev/null 2>&1 &
	sleep 1
fi
exec java -cp "$(cat target/classpath.txt):stubs" org.microemu.app.Main \
	--device device/device.xml --quit -Xautotest:"file://$jad"
