/*
 * Runs once each time the execute tag is written nonzero, and clears that tag before scanning. It
 * looks at every tag matching the filter argument. For each _Control tag whose low two bits equal
 * 3 and whose paired _Flags tag has low two bits 0 or 1, it sets bit 8 in Control.
 */
package zalrivio.jroboplc.plugin.script.utils;

import java.util.Map;

import zalrivio.jroboplc.core.api.EnvironmentInst;
import zalrivio.jroboplc.core.api.ModuleManager;
import zalrivio.jroboplc.core.api.Tag;
import zalrivio.jroboplc.core.tags.Ref;
import zalrivio.jroboplc.plugin.script.ScriptJava;

public class MchbKillerScript extends ScriptJava
{
	// Для mchbtanks_new 
	// установить значение Control = 8 -- в случае отсутствия защиты (Flags = 0/1), но с заданием перекачки (Control = 3)
	
	private static final String TAG_EXECUTE = "execute";
	private static final String ARG_FILTER = "filter";
	
	private static final String SUFFIX_CONTROL = "_Control";
	private static final String SUFFIX_FLAGS = "_Flags";
	
	private static final int VALUE_CONTROL_MANUAL_START = 3;
	private static final int VALUE_FLAGS_TYPE1 = 0;
	private static final int VALUE_FLAGS_TYPE2 = 1;
	
	private static final int MASK_CONTROL_FORCE_ALARM = 8;
	private static final int MASK_FLAGS_TYPE = 3;
	private static final int MASK_CONTROL_MANUAL = 3;
	
	Ref tagExecute;
	String filter;
	
	@Override
	public boolean load()
	{
		// The tag starts at 0, so no scan happens until something writes a nonzero value.
		tagExecute = createTag(TAG_EXECUTE, 0);
		filter = getArg(ARG_FILTER, "");
		return true;
	}
	
	@Override
	public void execute()
	{
		if (tagExecute.getInt() == 0)
			return;
		tagExecute.setInt(0);
		
		ModuleManager mm = EnvironmentInst.get().getModuleManager();
		Map<String, Tag> tags = mm.getTagsAll(filter);
		
		for (Map.Entry<String, Tag> entry : tags.entrySet())
		{
			String name = entry.getKey();
			// Only Control tags drive the loop; a Flags partner missing from the filtered map
			// causes a skip.
			if (!name.endsWith(SUFFIX_CONTROL))
				continue;
			Tag control = entry.getValue();
			int oldValue = control.getInt();
			
			// Если насос не на перекачке
			if ((oldValue & MASK_CONTROL_MANUAL) != VALUE_CONTROL_MANUAL_START)
				continue;
			
			// Swaps the suffix, so Pump1_Control pairs with Pump1_Flags.
			String flagsName = name.substring(0, name.length() - SUFFIX_CONTROL.length()) +
					SUFFIX_FLAGS;
			Tag flags = tags.get(flagsName);
			if (flags == null)
				continue;
			
			int flagBits = flags.getInt() & MASK_FLAGS_TYPE;
			
			// Если не Flags типа 1 или типа 2
			if (flagBits != VALUE_FLAGS_TYPE1 && flagBits != VALUE_FLAGS_TYPE2)
				continue;
			
			// OR keeps every existing bit; 3 becomes 11, and a tag that already has bit 8 is
			// rewritten unchanged.
			control.setInt(oldValue | MASK_CONTROL_FORCE_ALARM);
		}
	}
}
