#!/usr/bin/env bash
# Starts the app (README): builds it if needed, then runs br.welvora.app.start.Start, which launches SplashActivity
# under Robolectric against the backend replacement on 127.0.0.1 and reports the screen it reaches.
# Usage: bash build/start.sh [EMAIL PASSWORD] [SCREENSHOT.png]
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
app="$root/build/app"
if [ ! -f "$app/target/start.classpath" ] || [ ! -f "$app/target/test-classes/br/welvora/app/start/Start.class" ] || [ -n "$(find "$root/src" "$root/stubs" -newer "$app/target/test-classes/br/welvora/app/start/Start.class" -type f | head -n 1)" ]; then
  (cd "$root" && mvn -q -ntp -DskipTests install)
fi
[ -f "$app/target/start.classpath" ] || (cd "$app" && mvn -q -ntp dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/start.classpath)
email=${1:-} password=${2:-} screenshot=${3:-$PWD/welvora-screen.png}
exec java -Xmx3g -Drobolectric.usePreinstrumentedJars=false -Dwelvora.email="$email" -Dwelvora.password="$password" \
  -Dwelvora.screenshot="$screenshot" -cp "$app/target/test-classes:$app/target/classes:$(cat "$app/target/start.classpath")" \
  br.welvora.app.start.Start
