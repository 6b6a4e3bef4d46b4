CREATE TABLE IF NOT EXISTS Boostlog (time INTEGER, mode INTEGER, killAmount INTEGER, killReleased INTEGER, cacheAmount INTEGER, cacheReleased INTEGER);
