#!/bin/sh
# The project's own network namespace for the stand-in speaker / TV box
# (stubs/java/stubs/device/SpeakerDevice.java). The app binds UDP 44654 on every address of this
# host, so the device lives behind a veth pair: host end sl-host 10.231.7.1/30, device end sl-dev
# 10.231.7.2/30 in namespace starloop-dev. Nothing is routed anywhere else. Run as root.
#   netns.sh up | down                    set up / tear down (both idempotent)
#   netns.sh start <logfile> <classpath>  up, then the device in the background (pid in <logfile>.pid);
#                                         -D options (e.g. -Dstarloop.device.layout=7.1Max) go in
#                                         $STARLOOP_DEVICE_OPTS
#   netns.sh stop <logfile>               stop the device started with that log
set -e
NS=starloop-dev
HOST_IF=sl-host
DEV_IF=sl-dev
HOST_IP=10.231.7.1
DEV_IP=10.231.7.2

up() {
    ip netns list | awk '{print $1}' | grep -qx "$NS" || ip netns add "$NS"
    ip link show "$HOST_IF" >/dev/null 2>&1 || ip link add "$HOST_IF" type veth peer name "$DEV_IF" netns "$NS"
    # IPv4 only: no IPv6 link-local traffic on the pair
    echo 1 >"/proc/sys/net/ipv6/conf/$HOST_IF/disable_ipv6" 2>/dev/null || true
    ip netns exec "$NS" sh -c "echo 1 >/proc/sys/net/ipv6/conf/$DEV_IF/disable_ipv6" 2>/dev/null || true
    ip addr replace "$HOST_IP/30" dev "$HOST_IF"
    ip link set "$HOST_IF" up
    ip -n "$NS" addr replace "$DEV_IP/30" dev "$DEV_IF"
    ip -n "$NS" link set "$DEV_IF" up
    ip -n "$NS" link set lo up
}

down() {
    ip link del "$HOST_IF" 2>/dev/null || true
    ip netns del "$NS" 2>/dev/null || true
}

start() {
    log=$1
    up
    # one device at a time: a device left by an earlier run holds the namespace's ports
    ip netns pids "$NS" | xargs -r kill 2>/dev/null || true
    while [ -n "$(ip netns pids "$NS")" ]; do sleep 0.1; done
    rm -f "$log"
    # shellcheck disable=SC2086
    ip netns exec "$NS" "${JAVA:-java}" $STARLOOP_DEVICE_OPTS -cp "$2" stubs.device.SpeakerDevice "$DEV_IP" "$log" \
        >"$log.out" 2>&1 &
    echo $! >"$log.pid"
    i=0
    until grep -q '^READY' "$log" 2>/dev/null; do
        if ! kill -0 "$(cat "$log.pid")" 2>/dev/null || [ $i -ge 300 ]; then
            cat "$log.out" >&2
            echo "stand-in device did not start" >&2
            exit 1
        fi
        i=$((i + 1))
        sleep 0.1
    done
}

stop() {
    [ -f "$1.pid" ] || return 0
    pid=$(cat "$1.pid")
    kill "$pid" 2>/dev/null || true
    i=0
    while kill -0 "$pid" 2>/dev/null && [ $i -lt 50 ]; do
        i=$((i + 1))
        sleep 0.1
    done
    kill -9 "$pid" 2>/dev/null || true
    rm -f "$1.pid"
}

case "$1" in
    up) up ;;
    down) down ;;
    start) [ $# -eq 3 ] || { echo "usage: $0 start <logfile> <classpath>" >&2; exit 2; }; start "$2" "$3" ;;
    stop) [ $# -eq 2 ] || { echo "usage: $0 stop <logfile>" >&2; exit 2; }; stop "$2" ;;
    *) echo "usage: $0 up | down | start <logfile> <classpath> | stop <logfile>" >&2; exit 2 ;;
esac
