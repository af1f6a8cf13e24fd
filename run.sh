#!/bin/sh
# Builds the game and starts it in MicroEmulator (a 240x320 phone) with the JAD's properties,
# beside the score service stand-in. Arguments go on to MicroEmulator (e.g. --rms memory).
cd "$(dirname "$0")" || exit 1
mvn -q package -DskipTests || exit 1
CP="target/classes:$(cat target/classpath.txt)"
java -cp "$CP" ScoreServer 8480 2>/dev/null &
SERVER=$!
java -cp "$CP" org.microemu.app.Main --appclassloader system --resizableDevice 240 320 "$@" \
   --propertiesjad src/main/resources/NET_Lizard.jad NET_Lizard
kill $SERVER 2>/dev/null
