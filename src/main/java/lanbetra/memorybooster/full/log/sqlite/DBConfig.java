/*
 * Names and version of the log database, its table and its asset schema file; oldVersion starts at
 * -1.
 */
package lanbetra.memorybooster.full.log.sqlite;

public class DBConfig {
	
	public final static String SCHEMA_PATH = "BoostlogSchema";
	public final static String DB_NAME = "Boostlog.db";
	public final static int DB_VERSION = 1;
	public final static String SCHEMA_NAME = "BoostlogSchema.sql";
	public final static String TB_NAME = "Boostlog";
	
	public static int oldVersion = -1;
}
