/*
 * Declares the database operations the module relies on: transaction control, a sync pass that
 * reconciles lines, dosers, feeders, bunkers, params and dispensers with stored rows, and task
 * execution records. A sync pass runs startSync, any sync calls, finishSync and then commit, with
 * rollback if a step throws. The single-item sync methods return ints that match the lineId,
 * feederId and expectedIds parameters of the other calls.
 */
package zalrivio.jroboplc.plugin.operhour;

import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import zalrivio.jroboplc.core.api.Database;
import zalrivio.jroboplc.plugin.raduga.Task;

public interface DataService {

	void setDb(Database database);
	/**
	 * A null result means no database has been set yet, and Context.now then falls back to the
	 * local clock.
	 */
	Database getDb();

	Statement createStatement() throws SQLException;

	void commit() throws SQLException;
	void rollback();

	void startSync();
	/**
	 * The flag comes from Context.deleteOtherStuff.
	 */
	void finishSync(boolean deleteOtherStuff)  throws SQLException;

	int syncLine(String name, String custom1, boolean recipe) throws SQLException;
	int syncDoser(String tagName) throws SQLException;
	int syncDoser(String tagName, int custom1) throws SQLException;
	int syncFeeder(int lineId, int index)  throws SQLException;
	int syncBunker(String name) throws SQLException;
	int syncParam(String lineName, String pspName,String plcName) throws SQLException;
	int syncDispenser(int lineId, String tagName, String dsType) throws SQLException;

	void syncLineDosers(int lineId, List<Integer> expectedIds) throws SQLException;
	void syncLineParams(int lineId, List<Integer> expectedIds) throws SQLException;
	int syncFeederBunker(int feederId, String bunkerTagName) throws SQLException;


	int generateCycleId() throws SQLException;

	Task getTask(int lineId) throws SQLException;
	void saveTaskExec(Task.Exec e) throws SQLException;
	void saveTaskExecDsp(Task.ExecDsp e) throws SQLException;
	Optional<Long> getTaskExecLastSumWeightEnd(int taskId) throws SQLException;

	void saveTaskCtl(int taskId, int tskCtlId, int ctlIndex, LocalDateTime date, long sumWeight)	throws SQLException;

	/**
	 * Appended to the error log when a cycle's commit fails.
	 */
	String getLastSql();
	void setArcSize(int lineId, int arcSize, int tranCtl, int maxRecords);
	String getProductName(int productId) throws SQLException;

}
