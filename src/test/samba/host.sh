#!/usr/bin/env bash
# The samba test's hosts: Debian's smbd and nmbd in a network namespace
# of their own (server FMTEST at 10.77.0.1, workgroup WORKGROUP, guest share "public" = DIR/share),
# and stubs/mount.cifs as /sbin/mount.cifs. Needs root.
# Usage: host.sh start DIR (returns once the network can be browsed) | host.sh stop DIR
set -u
cmd=$1 dir=$2 ns=fmtest
stubs=$(cd "$(dirname "$0")/../../../stubs" && pwd)
if [ "$cmd" = stop ]; then
  for p in $(awk '$2 ~ /\/samba\/FMTEST_/ {print $2}' /proc/mounts); do umount "$p"; done
  ip netns pids $ns 2>/dev/null | xargs -r kill -9
  ip link del fm1 2>/dev/null
  ip netns del $ns 2>/dev/null
  grep -qs "$stubs/mount.cifs" /sbin/mount.cifs && rm -f /sbin/mount.cifs
  exit 0
fi
set -e
rm -rf "$dir"
mkdir -p "$dir"/share "$dir"/run "$dir"/lock "$dir"/state "$dir"/cache "$dir"/private "$dir"/ncalrpc "$dir"/log
chmod 777 "$dir/share"
dir=$(cd "$dir" && pwd)
cat > "$dir/smb.conf" <<CONF
[global]
  workgroup = WORKGROUP
  netbios name = FMTEST
  interfaces = fm0
  bind interfaces only = yes
  server min protocol = NT1
  map to guest = Bad User
  wins support = yes
  local master = yes
  preferred master = yes
  domain master = yes
  os level = 65
  load printers = no
  pid directory = $dir/run
  lock directory = $dir/lock
  state directory = $dir/state
  cache directory = $dir/cache
  private dir = $dir/private
  ncalrpc dir = $dir/ncalrpc
  log file = $dir/log/%m.log
[public]
  path = $dir/share
  guest ok = yes
  read only = no
CONF
ip netns add $ns
ip link add fm1 type veth peer name fm0 netns $ns
ip addr add 10.77.0.2/24 dev fm1
ip link set fm1 up
ip netns exec $ns ip addr add 10.77.0.1/24 dev fm0
ip netns exec $ns ip link set fm0 up
ip netns exec $ns ip link set lo up
for d in smbd nmbd; do
  ip netns exec $ns $d --foreground --no-process-group -s "$dir/smb.conf" > "$dir/log/$d.out" 2>&1 &
done
printf '#!/bin/sh\nexec %s %s "$@"\n' "$stubs/mount.cifs" "$dir/smb.conf" > /sbin/mount.cifs
chmod +x /sbin/mount.cifs
# nmbd needs some 45 s to become the workgroup's master browser and list FMTEST
end=$((SECONDS + 120))
while [ $SECONDS -lt $end ]; do
  smbclient --option='client min protocol=NT1' -m NT1 -N -g -L //10.77.0.1 2>/dev/null \
    | grep -q '^Workgroup|WORKGROUP|FMTEST' && exit 0
  sleep 1
done
echo "host.sh: the samba test host did not come up" >&2
exit 1
