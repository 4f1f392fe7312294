/*
 * Declares the database operations behind Context.service. These cover statement creation, commit
 * and rollback, and sync methods for lines, dosers, feeders, bunkers, params, dispensers and
 * feeder-bunker links, each returning an int. They also link a line id to lists of doser and param
 * ids, and read and write task, execution and control records.
 */
package zalrivio.jroboplc.plugin.raduga;

import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import zalrivio.jroboplc.core.api.Database;

public interface DataService
{
	void setDb(Database db);
	/**
	 * May return null; Context.now treats that as "no database" and uses the local clock instead.
	 */
	Database getDb();
	Statement createStatement() throws SQLException;
	
	void commit() throws SQLException;
	void rollback();
	
	void startSync();
	void finishSync(boolean hasErrors) throws SQLException;
	
	int syncLine(String dbModuleName, String lineName, boolean enabled) throws SQLException;
	int syncDoser(String lineName) throws SQLException;
	int syncDoser(String lineName, int displayOrder) throws SQLException;
	int syncFeeder(int no, int productId) throws SQLException;
	int syncBunker(String bunkerName) throws SQLException;
	int syncParam(String lineName, String paramName, String defaultValue) throws SQLException;
	
	int syncDispenser(int no, String lineName, String devName) throws SQLException;
	
	void syncLineDosers(int line_id, List<Integer> dosers_id) throws SQLException;
	void syncLineParams(int line_id, List<Integer> params_id) throws SQLException;
	
	int syncFeederBunker(int product_id, String bunker_name) throws SQLException;
	
	int generateCycleId() throws SQLException;
	
	Task getTask(int taskId) throws SQLException;
	void saveTaskExec(Task.Exec exec) throws SQLException;
	void saveTaskExecDsp(Task.ExecDsp exec) throws SQLException;
	/**
	 * Optional lets callers tell a missing value apart from a stored weight of zero.
	 */
	Optional<Long> getTaskExecLastSumWeightEnd(int lineId) throws SQLException;
	
	void saveTaskCtl(int lineId, int cycleId, int command, LocalDateTime time, long sum_weight_end) throws SQLException;
	
	String getLastSql();
	void setArcSize(int arcId, int lineId, int bunkerId, int size);
	
	String getProductName(int productId) throws SQLException;
}
