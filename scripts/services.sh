#!/usr/bin/env bash
# Starts the services Back end needs, each only when it is not running, installing it with apt-get
# when it is absent: MariaDB (database wisdommedical), a cluster-mode Redis on 127.0.0.1:7000 holding
# all 16384 slots, and RabbitMQ (guest/guest).
set -euo pipefail

REDIS_PORT=7000
REDIS_DIR=/var/lib/redis-cluster-$REDIS_PORT
apt_updated=0

install() {
  if [ "$apt_updated" = 0 ]; then apt-get update -qq; apt_updated=1; fi
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "$@" >/dev/null
}

wait_for() { # description, command
  for _ in $(seq 1 60); do
    if eval "$2" >/dev/null 2>&1; then return 0; fi
    sleep 1
  done
  echo "services.sh: $1 did not come up" >&2
  return 1
}

# MariaDB
command -v mariadbd >/dev/null 2>&1 || [ -x /usr/sbin/mariadbd ] || install mariadb-server
if ! mariadb -uroot -e 'SELECT 1' >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
  start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd -- --user=mysql
  wait_for MariaDB "mariadb -uroot -e 'SELECT 1'"
fi
mariadb -uroot -e 'CREATE DATABASE IF NOT EXISTS wisdommedical DEFAULT CHARACTER SET utf8mb4'

# Redis in cluster mode, one node with every slot
command -v redis-server >/dev/null 2>&1 || install redis-server
if ! redis-cli -p $REDIS_PORT ping >/dev/null 2>&1; then
  mkdir -p $REDIS_DIR
  redis-server --port $REDIS_PORT --bind 127.0.0.1 --cluster-enabled yes \
    --cluster-config-file $REDIS_DIR/nodes.conf --dir $REDIS_DIR --save "" --appendonly no \
    --daemonize yes --logfile $REDIS_DIR/redis.log
  wait_for Redis "redis-cli -p $REDIS_PORT ping"
fi
if ! redis-cli -p $REDIS_PORT cluster info | grep -q 'cluster_slots_assigned:16384'; then
  redis-cli -p $REDIS_PORT cluster addslotsrange 0 16383 >/dev/null
fi
wait_for 'Redis cluster' "redis-cli -p $REDIS_PORT cluster info | grep -q 'cluster_state:ok'"

# RabbitMQ
command -v rabbitmq-server >/dev/null 2>&1 || install rabbitmq-server
if ! rabbitmqctl -q status >/dev/null 2>&1; then
  rabbitmq-server -detached
  wait_for RabbitMQ "rabbitmqctl -q status"
fi
rabbitmqctl -q await_startup >/dev/null 2>&1 || true
echo "services.sh: MariaDB, Redis cluster node 127.0.0.1:$REDIS_PORT and RabbitMQ are running"
