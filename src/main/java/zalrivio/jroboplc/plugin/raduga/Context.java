/*
 * Holds the shared state of one raduga module instance: environment, module, data service, tag
 * table, lines, repository tags and periods. setModule must run before moduleName or tagtable is
 * read, because it copies both from the module. now() reads service, so setDataService must be
 * called before it.
 */
package zalrivio.jroboplc.plugin.raduga;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zalrivio.jroboplc.core.TagTable;
import zalrivio.jroboplc.core.api.Environment;
import zalrivio.jroboplc.core.api.Tag;

public class Context
{
	public Environment env;
	public RadugaModule module;
	public DataService service;
	public String moduleName;
	public TagTable tagtable;
	
	public final List<Line> lines = new ArrayList<>();
	public final List<Tag> repoTags = new ArrayList<>();
	
	public final Periods periods = new Periods();
	
	public boolean emulated;
	public String databaseModuleName;
	public Tag tagConnected;
	
	public boolean deleteOtherStuff;
	
	public void setModule(RadugaModule m)
	{
		module = m;
		moduleName = m.getName();
		tagtable = m.getTagTable();
	}
	
	public Line getLine(String name)
	{
		// Searches the lines in order and returns the first one whose name equals the argument
		// exactly, or null when none matches.
		return lines.stream().filter(line -> line.getName().equals(name)).findFirst().orElse(null);
	}
	
	public List<Line> getSiblingLines(String name)
	{
		return null;
	}
	
	public void addRepoTags(Tag... tags)
	{
		Collections.addAll(repoTags, tags);
	}
	
	public void setDataService(DataService s)
	{
		service = s;
	}
	
	public void setEnvironment(Environment environment)
	{
		env = environment;
	}
	
	public LocalDateTime now()
	{
		// Without a database it falls back to the local clock; otherwise it uses the time the
		// database returns.
		if (service.getDb() == null)
			return LocalDateTime.now();
		return service.getDb().getServerDatetime();
	}
}
