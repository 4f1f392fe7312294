/*
 * Stores temperature samples and event records for the plugin in a Firebird database through the
 * shared base service. prepare must run first: it resolves the database module, loads the script
 * resource, and builds the table names and an insert statement sized to the sensor count. init
 * then runs the schema script, adds missing sensor columns and reads the current row count. Each
 * cycle, saveTemper and deleteOldRecords change rows inside a transaction, and commit or rollback
 * settles the in-memory counters that keep the table near maxRecordCount.
 */
package zalrivio.jroboplc.plugin.arctrm;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import zalrivio.jroboplc.core.DatabaseProtoServiceImpl;
import zalrivio.jroboplc.core.api.Database;
import zalrivio.jroboplc.core.api.EnvironmentInst;
import zalrivio.jroboplc.plugin.database.FirebirdDatabaseModule;
import zalrivio.utils.ParamsMap;

/**
 * Database service for Arctrm timeseries.
 */
class ArctrmDataService extends DatabaseProtoServiceImpl {
	
	public static final String TABLE_EVENTLOG = "EVENTLOG";
	public static final String TABLE_TEMPER = "TEMPER";
	
	private static final String TABLE_PODVES = "PODVES";
	public static final String SQL_TEMPER_INSERT = "insert into %s (podves_id, dt, %s) values (?, ?, %s)";
	
	private final Logger logger = LoggerFactory.getLogger(ArctrmDataService.class);

	private static final String DBSCR_ARCTRM = "dbscr/dbscr.arctrm.yml";
	public static final String ARCTRM_INIT_1 = "arctrm.init1";

	public String databaseModuleName;
	public String schema;
	public long maxRecordCount;
	
	private String tblPodves;
	private String tblEventlog;
	private String tblTemper;
	
	private String sqlTemperInsert;;
	
	/**
	 * recordCount tracks committed TEMPER rows, uncommitedCount counts rows inserted since the
	 * last commit, and deleteCount counts rows removed in the pending transaction.
	 */
	private long recordCount;
	private long uncommitedCount;
	private long deleteCount;
	
	public ArctrmDataService() {
	}
	
	public void prepare(int sensorCount) throws ArctrmException {
		db = EnvironmentInst.get().getModuleManager().getModule(databaseModuleName, Database.class);
		if ( db == null )
			throw new ArctrmException("Database module is not found: " + databaseModuleName);
		
		if ( !(db instanceof FirebirdDatabaseModule) )
			throw new ArctrmException("Database type must be Firebird: " + databaseModuleName);
		
		if ( db.loadScriptFromResource(ArctrmPlugin.class, DBSCR_ARCTRM) == null )
			throw new ArctrmException("Failed to load database script");
		
		tblEventlog = db.makeSchemaObjectName(schema, TABLE_EVENTLOG).toUpperCase();
		tblPodves = db.makeSchemaObjectName(schema, TABLE_PODVES).toUpperCase();
		tblTemper = db.makeSchemaObjectName(schema, TABLE_TEMPER).toUpperCase();
		
		// For sensorCount 3 this yields columns T0, T1, T2 and placeholders ?, ?, ?, giving insert
		// into <temper table> (podves_id, dt, T0, T1, T2) values (?, ?, ?, ?, ?).
		var temperFields = IntStream.range(0, sensorCount)
				.mapToObj(i -> "T" + i)
				.collect(Collectors.joining(", "));
		var temperPlaceholders = IntStream.range(0, sensorCount)
				.mapToObj(i -> "?")
				.collect(Collectors.joining(", "));
		
		sqlTemperInsert = String.format(SQL_TEMPER_INSERT, tblTemper, temperFields, temperPlaceholders);
	}
	
	public void init(int sensorCount) throws SQLException, ArctrmException {
		var params = new ParamsMap("schema=" + schema);
		if ( !db.executeScript(ARCTRM_INIT_1, params).success ) 
			throw new ArctrmException("Failed to execute database script");
		
		ensureSensorColumns(sensorCount);
		recordCount = getRecordCount(tblTemper);
		uncommitedCount = 0L;
		deleteCount = 0;
	}
	
	/** Ensure sensor columns added to TEMPER table if needed.
	 */
	public void ensureSensorColumns(int sensorCount) throws SQLException {
		if ( sensorCount == 0 ) return;
		
		// Missing columns T0 up to T(sensorCount-1) are added as integer, while existing ones and
		// any beyond that range are left as they are.
		var set = loadColumnNames(tblTemper);
		for ( int i = 0; i < sensorCount; i++ ) {
			var colname = "T" + i;
			if ( !set.contains(colname) ) {
				var sql = String.format("alter table %s add %s integer", tblTemper, colname);
				try ( var st = db.getConnection().createStatement() ) {
					st.executeUpdate(sql);
				}
				
				set.add(colname);
			}
		}
	}
	
	/** Add or update Podves record if needed.
	 * @return Podves ID
	 */
	public int syncPodves(String name, String descr) throws SQLException {
		// Firebird update or insert matched on name reuses the row for a known name, updating its
		// description, and returns its id either way.
		sql = String.format("update or insert into %s (name, descr) values (?, ?) matching (name) returning id", tblPodves);
		try ( var ps = db.getConnection().prepareStatement(sql) ) {
			ps.setString(1, name);
			ps.setString(2, descr);
			return executeWithReturning(ps);
		}
	}
	
	public void saveEvent(int code, String message) throws SQLException {
		sql = String.format("insert into %s (dt, event_code, message) values (?, ?, ?)", tblEventlog);
		try ( var ps = db.getConnection().prepareStatement(sql) ) {
			// The event time comes from the database server clock, unlike saveTemper, which stores
			// the caller's timestamp.
			ps.setTimestamp(1, Timestamp.valueOf(db.getServerDatetime()));
			ps.setInt(2, code);
			ps.setString(3, message);
			ps.executeUpdate();
		}
	}
	
	public void saveTemper(LocalDateTime dt, int podvesId, List<Integer> sensorValues) throws SQLException {
		openPreparedStatement(sql = sqlTemperInsert);
		// Parameters 1 and 2 are the podves id and time, so sensor i binds at index 3 + i, and the
		// list should hold as many values as the sensorCount given to prepare.
		pst.setInt(1, podvesId);
		pst.setTimestamp(2, Timestamp.valueOf(dt));
		for ( int i = 0; i < sensorValues.size(); i++ ) {
			pst.setInt(3 + i, sensorValues.get(i));
		}
		pst.executeUpdate();
		uncommitedCount++;
	}
	
	public void deleteOldRecords() throws SQLException {
		// With 1000 committed rows, 5 uncommitted and a limit of 1000, deleteCount is 5; below the
		// limit it clamps to 0 and no delete runs.
		deleteCount = Math.max(0, recordCount + uncommitedCount - maxRecordCount);
		if ( deleteCount == 0 ) return;
		
		openStatement();
		// Firebird rows N with order by id removes the N lowest ids, which are the oldest samples.
		sql = String.format("delete from %s order by id rows %d", tblTemper, deleteCount);
		st.executeUpdate(sql);
	}
	
	@Override
	public void commit() throws SQLException {
		super.commit();
		// Counters change only after the base commit succeeds, so in the example above 1000 + 5 -
		// 5 leaves recordCount at 1000.
		recordCount += uncommitedCount - deleteCount;
		uncommitedCount = 0;
		deleteCount = 0;
	}
	
	@Override
	public void rollback() {
		// recordCount stays as is because the discarded inserts and deletes were never added to
		// it.
		super.rollback();
		uncommitedCount = 0;
		deleteCount = 0;
	}
	
	public LocalDateTime getLastDt() throws SQLException {
		sql = String.format("select first 1 dt from %s order by id desc", tblTemper);
		try ( var st = db.getConnection().createStatement() ) {
			try ( var rs = st.executeQuery(sql) ) {
				if ( rs.next() )
					return rs.getTimestamp(1).toLocalDateTime();
			}
		}
		// LocalDateTime.MIN marks an empty table, so it compares earlier than any real sample.
		return LocalDateTime.MIN;
	}

	long getRecordCount() {
		return recordCount;
	}
	
	public LocalDateTime now() {
		return db.getServerDatetime();
	}
}
