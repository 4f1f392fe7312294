/*
 * Runs an operating-hours module in the PLC cycle, bound to a database module named in
 * configuration. loadModule reads the emulate flag and database name and creates the connected
 * tag. prepareModule finds the database, hands it to the data service, subscribes to signals and
 * loads the SQL script resource, which arms init. executeModule runs init when it is armed, then
 * commits the service's transaction on each cycle while the tag is true. A failed commit rolls
 * back, drops the tag and re-arms init. In emulated mode no database is used and only tag writes
 * are accepted.
 */
package zalrivio.jroboplc.plugin.operhour;

import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import zalrivio.jroboplc.core.AbstractModule;
import zalrivio.jroboplc.core.api.Configuration;
import zalrivio.jroboplc.core.api.Database;
import zalrivio.jroboplc.core.api.EnvironmentInst;
import zalrivio.jroboplc.core.api.Module;
import zalrivio.jroboplc.core.api.Plugin;
import zalrivio.jroboplc.core.api.Signal;

public class OperhourModule extends AbstractModule implements Signal.Listener  {

	private final Logger logger = LoggerFactory.getLogger(OperhourModule.class);


	public final static String DBSCR_OPERHOUR = "dbscr/dbscr.operhour.yml";
	/**
	 * Script name passed to executeScript in init.
	 */
	public final static String OPERHOUR_INIT_1 = "operhour.init1";
	public final static String TABLE_REPO = "OH_REPO";

	private Database database;
	/**
	 * Set by prepare, by a connect signal and by a failed cycle; init clears it.
	 */
	private boolean needInit;
	private Context ctx = new Context() ;


	public OperhourModule(Plugin plugin, String name) {
		super(plugin, name);
		ctx.setModule(this);
		ctx.setDataService(new DataServiceImpl());
		ctx.setEnvironment(EnvironmentInst.get());
	}

	@Override
	public final boolean loadModule(Object conf) {
		Configuration cm = env.getConfiguration();
		ctx.emulated = cm.get(conf, "emulate", false);
    	ctx.databaseModuleName = cm.get(conf, "database", "db");
		ctx.tagConnected = tagtable.createBool("connected", false);
		return true;
	}

	@Override
	public final boolean prepareModule() {
		// Emulated modules never look up a database, so database stays null and init returns at
		// once.
		if (ctx.emulated)	return true;

		database = env.getModuleManager().getModule(ctx.databaseModuleName, Database.class);
    	if (database == null) {
    		env.printError(logger, name,  "Database not found:", ctx.databaseModuleName);
    		return false;
    	}

    	ctx.service.setDb(database);
    	addAsSignalListerToAllOthers();
    	boolean res = true;
    	res &= database.loadScriptFromResource(OperhourPlugin.class, DBSCR_OPERHOUR) != null;
    	// init is armed only when the script resource loaded.
    	needInit = res;
		return res;
	}


	@Override
	public void onSignal(Module sender, Signal signal) {
		// A connect signal re-arms init only while the tag is false, so a repeated signal after a
		// successful init does not run it again.
		if (sender == database && signal.type == Signal.SignalType.CONNECTED
				&& !ctx.tagConnected.getBool()) {
			needInit = true;
		}
		else if (sender == database && signal.type == Signal.SignalType.DISCONNECTED) {
			ctx.tagConnected.setBool(false);
		}
		else if (signal.type == Signal.SignalType.RELOADED) {

		}
	}

	/**
	 * The tag stays false while this runs and then takes the result of the script and its commit.
	 * needInit is cleared even on failure, so a failed init is not retried on every cycle.
	 */
	private void init() {
		ctx.tagConnected.setBool(false);
		// On this early return needInit stays true, so init is tried again on a later cycle.
		if (ctx.emulated || database == null || !database.isConnected())	return;

		boolean res = database.executeScript(OPERHOUR_INIT_1).success;

		if (res) {
			DataService svc = ctx.service;
			try (Statement st = svc.createStatement()) {
				svc.startSync();
				svc.finishSync(ctx.deleteOtherStuff);
				svc.commit();
			} catch (Exception e) {
				env.printError(logger, e, name);
				svc.rollback();
				res = false;
			}
		}

		if (!res) env.printError(logger, name, "Initialization error");

		ctx.tagConnected.setBool(res);
		needInit = false;
	}

	@Override
	public boolean executeModule() {
		if (ctx.emulated ) {
			tagtable.acceptWriteValues();
			return true;
		}
		// While the database is down the cycle returns early and needInit keeps its value until
		// the connection returns.
		if (database == null || !database.isConnected()) return true;

		if (needInit) init();

		// A failed init leaves the tag false, so no commits run until something re-arms init.
		if (!ctx.tagConnected.getBool())	return true;

        try ( Statement st = ctx.service.createStatement() ) {
        	ctx.service.commit();

        } catch (Exception e) {
        	env.printError(logger, e, name, ", Last sql =", ctx.service.getLastSql());
        	ctx.service.rollback();
			ctx.tagConnected.setBool(false);
			// The next connected cycle runs init again, which then sets the tag again.
			needInit = true;
        }

        return true;
	}

	@Override
	public boolean closedownModule() {
		ctx.tagConnected.setBool(false);
        removeAsSignalListerFromAllOthers();
		return true;
	}


	@Override
	public String getInfo() {
		if (!enable)	return "disabled";
		if (ctx.emulated) return "emulated";
    	return "";
	}


	@Override
	public String check() {
	   	return "";
	}


	@Override
    protected boolean reload () {
		// A temporary module with its own Context checks the new configuration first. Only if it
		// loads is this module shut down and updated. Only the emulate flag and database name are
		// copied, and this module keeps its own connected tag. prepare then looks up the database
		// again.
		OperhourModule tmp = new OperhourModule(plugin, name);
        if ( !tmp.load() )		return false;
        closedown();
        copySettingsFrom (tmp);
        ctx.emulated = tmp.ctx.emulated;
        ctx.databaseModuleName = tmp.ctx.databaseModuleName;
        return prepare();
	}
}
