/*
 * Holds the shared state of one operating-hours module: its environment, data service, tag table,
 * lines, repository tags, periods and the flags read from configuration. OperhourModule creates
 * one per module and fills it in its constructor through setModule, setDataService and
 * setEnvironment. loadModule then sets the emulate flag, the database module name and the
 * connected tag.
 */
package zalrivio.jroboplc.plugin.operhour;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zalrivio.jroboplc.core.TagTable;
import zalrivio.jroboplc.core.api.Environment;
import zalrivio.jroboplc.core.api.Tag;
import zalrivio.jroboplc.plugin.raduga.Line;
import zalrivio.jroboplc.plugin.raduga.Periods;

public class Context {

	public Environment env;
	public OperhourModule module;
	public DataService service;
	public String moduleName;
	public TagTable tagtable;

	public final List<Line> lines = new ArrayList<>();
	public final List<Tag> repoTags = new ArrayList<>();
	public final Periods periods = new Periods();

	public boolean emulated;
	public String databaseModuleName;

	/**
	 * True only after a successful init; the module clears it on disconnect, on a failed cycle and
	 * on closedown.
	 */
	public Tag tagConnected;

	/**
	 * Passed to finishSync during init.
	 */
	public boolean deleteOtherStuff;

	/**
	 * Copies the name and tag table as they are at call time, so later reads of moduleName and
	 * tagtable see these copies.
	 */
	public void setModule(OperhourModule module) {
		this.module = module;
		this.moduleName = module.getName();
		this.tagtable = module.getTagTable();
	}

	/**
	 * Linear scan by exact name: with duplicate names the first line wins, and an unknown name
	 * yields null.
	 */
	public Line getLine(String lineName) {
		return lines.stream()
				.filter( (ln) -> ln.getName().equals(lineName) )
				.findFirst().orElse(null);
	}

	public void addRepoTags(Tag...tags) {
		Collections.addAll(repoTags, tags);
	}

	public void setDataService(DataService service) {
		this.service = service;
	}

	public void setEnvironment(Environment environment) {
		this.env = environment;
	}

	/**
	 * The service must already be set. Until it has a database the local clock is used, and after
	 * that the database server's time.
	 */
	public LocalDateTime now() {
		if (service.getDb() == null) {
			return LocalDateTime.now();
		}
		return service.getDb().getServerDatetime();
	}

	public List<Line> getSiblingLines(String lnm) {
		return null;
	}


}
