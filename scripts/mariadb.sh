#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when it is missing, starts it on 127.0.0.1,
# creates the database weixin and its user, and loads the schema. Safe to run again.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v mariadbd >/dev/null; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
    service mariadb start
fi
mariadb -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS weixin DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'weixin'@'%' IDENTIFIED BY 'weixin';
GRANT ALL PRIVILEGES ON weixin.* TO 'weixin'@'%';
SQL
mariadb -uroot weixin < src/main/resources/weixin_config.sql
