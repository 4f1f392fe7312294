/*
 * Implements DataService on the connection of the Database passed to setDb. Statements, commit and
 * rollback fetch db.getConnection() on every call, so after a reconnect they use the new
 * connection. A sync pass does nothing in startSync; finishSync(true) deletes all rows of the
 * repository table and keeps that SQL in lastSql. Every other member throws
 * UnsupportedOperationException.
 */
package zalrivio.jroboplc.plugin.operhour;

import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import zalrivio.jroboplc.core.api.Database;
import zalrivio.jroboplc.plugin.raduga.Task;

/**
 * DataService over the connection of a database module. Only what OperhourModule calls is done
 * here; the other members are not supported.
 */
public class DataServiceImpl implements DataService {

	private final Logger logger = LoggerFactory.getLogger(DataServiceImpl.class);

	/**
	 * setDb must come before any other call, or the calls below throw NullPointerException.
	 */
	private Database db;
	private String lastSql = "";

	@Override
	public void setDb(Database database) {
		db = database;
	}

	@Override
	public Database getDb() {
		return db;
	}

	@Override
	public Statement createStatement() throws SQLException {
		// The caller closes the statement; with no connection this throws NullPointerException.
		return db.getConnection().createStatement();
	}

	@Override
	public void commit() throws SQLException {
		// With autocommit off, the commit covers everything done on this connection since the last
		// commit or rollback.
		db.getConnection().commit();
	}

	@Override
	public void rollback() {
		// Catching Exception means rollback never throws, even with no connection; a failure is
		// only logged.
		try {
			db.getConnection().rollback();
		} catch (Exception e) {
			logger.error("Rollback failed", e);
		}
	}

	/**
	 * No sync member is supported here, so a pass syncs nothing.
	 */
	@Override
	public void startSync() {
	}

	/**
	 * Nothing was synced in the pass, so deleting the other stuff empties the repository table.
	 */
	@Override
	public void finishSync(boolean deleteOtherStuff) throws SQLException {
		if (!deleteOtherStuff)	return;
		// Set before running, so getLastSql names this statement even when executeUpdate throws.
		lastSql = "delete from " + OperhourModule.TABLE_REPO;
		try (Statement st = createStatement()) {
			// There is no commit here: the caller's commit keeps the delete and its rollback
			// undoes it.
			st.executeUpdate(lastSql);
		}
	}

	@Override
	public String getLastSql() {
		return lastSql;
	}

	@Override public int syncLine(String name, String custom1, boolean recipe) { throw new UnsupportedOperationException(); }
	@Override public int syncDoser(String tagName) { throw new UnsupportedOperationException(); }
	@Override public int syncDoser(String tagName, int custom1) { throw new UnsupportedOperationException(); }
	@Override public int syncFeeder(int lineId, int index) { throw new UnsupportedOperationException(); }
	@Override public int syncBunker(String name) { throw new UnsupportedOperationException(); }
	@Override public int syncParam(String lineName, String pspName, String plcName) { throw new UnsupportedOperationException(); }
	@Override public int syncDispenser(int lineId, String tagName, String dsType) { throw new UnsupportedOperationException(); }
	@Override public void syncLineDosers(int lineId, List<Integer> expectedIds) { throw new UnsupportedOperationException(); }
	@Override public void syncLineParams(int lineId, List<Integer> expectedIds) { throw new UnsupportedOperationException(); }
	@Override public int syncFeederBunker(int feederId, String bunkerTagName) { throw new UnsupportedOperationException(); }
	@Override public int generateCycleId() { throw new UnsupportedOperationException(); }
	@Override public Task getTask(int lineId) { throw new UnsupportedOperationException(); }
	@Override public void saveTaskExec(Task.Exec e) { throw new UnsupportedOperationException(); }
	@Override public void saveTaskExecDsp(Task.ExecDsp e) { throw new UnsupportedOperationException(); }
	@Override public Optional<Long> getTaskExecLastSumWeightEnd(int taskId) { throw new UnsupportedOperationException(); }
	@Override public void saveTaskCtl(int taskId, int tskCtlId, int ctlIndex, LocalDateTime date, long sumWeight) { throw new UnsupportedOperationException(); }
	@Override public void setArcSize(int lineId, int arcSize, int tranCtl, int maxRecords) { throw new UnsupportedOperationException(); }
	@Override public String getProductName(int productId) { throw new UnsupportedOperationException(); }
}
