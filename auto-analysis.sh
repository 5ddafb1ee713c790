#!/usr/bin/env bash
# Auto Analysis Tool: page reports (-s -e -p [-m -c -f]) and baselines (-b -s -e [-d dir]).
# Runs aaer's RumMetricCommonAnalyzingScript from the built war (mvn package), its classes
# (WEB-INF/classes) ahead of dorrerio's (WEB-INF/lib). NS_WDIR defaults to ./work beside this script.
here=$(cd "$(dirname "$0")" && pwd)
export NS_WDIR=${NS_WDIR:-$here/work}
app=$here/aaer/target/aaer/WEB-INF
exec java -DNS_WDIR="$NS_WDIR" -cp "$app/classes:$app/lib/*" com.dorrerio.rum.aaer.RumMetricCommonAnalyzingScript "$@"
