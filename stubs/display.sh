#!/usr/bin/env bash
# Stand-in for the serial line display, a device that is absent here: a pty made by socat whose
# other end drains every byte the service writes into a file, to be read back.
#   stubs/display.sh start <pty path> <file>   starts it; its pid goes to <pty path>.pid
#   stubs/display.sh stop <pty path>           stops it
# The JVM that opens the port needs -Dgnu.io.rxtx.SerialPorts=<pty path>.
set -e
case "$1" in
  start)
    socat -u "pty,raw,echo=0,link=$2" "OPEN:$3,creat,trunc" &
    echo $! > "$2.pid"
    for i in $(seq 50); do [ -e "$2" ] && exit 0; sleep 0.1; done
    echo "display.sh: no pty at $2" >&2; exit 1 ;;
  stop)
    kill "$(cat "$2.pid")" 2>/dev/null || true
    rm -f "$2.pid" ;;
  *)
    echo "usage: $0 start <pty path> <file> | stop <pty path>" >&2; exit 2 ;;
esac
